// Stand-in for Google's sign-in screen (SignInHubActivity of Play services, not on this machine):
// answers the app's sign-in Intent as that screen does, for a given name and email, or with a cancel.
package stubs.gms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.robolectric.shadows.ShadowActivity;

public final class SignInHub {
    private SignInHub() {
    }

    /** Signs in as name/email: the account is stored as the library stores it and sent back with RESULT_OK. */
    public static void signIn(Activity activity, String name, String email) {
        Intent request = request(activity);
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        GoogleSignInAccount account = account(name, email, options);
        Storage.getInstance(activity).saveDefaultGoogleSignInAccount(account, options);
        Intent data = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
    }

    /** The user backs out of the sign-in screen. */
    public static void cancel(Activity activity) {
        shadowOf(activity).receiveResult(request(activity), Activity.RESULT_CANCELED, null);
    }

    private static Intent request(Activity activity) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        if (next == null || !"com.google.android.gms.auth.NO_IMPL".equals(next.intent.getAction())
                || !next.intent.getComponent().getClassName().endsWith(".SignInHubActivity")) {
            throw new IllegalStateException("the app opened no sign-in screen");
        }
        return next.intent;
    }

    // GoogleSignInAccount's public factories set no name; its parcel form (fields 1..12) does.
    private static GoogleSignInAccount account(String name, String email, GoogleSignInOptions options) {
        Parcel p = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(p);
        SafeParcelWriter.writeInt(p, 1, 3);
        SafeParcelWriter.writeString(p, 2, "id-" + email, false);
        SafeParcelWriter.writeString(p, 4, email, false);
        SafeParcelWriter.writeString(p, 5, name, false);
        SafeParcelWriter.writeLong(p, 8, System.currentTimeMillis() / 1000 + 3600);
        SafeParcelWriter.writeString(p, 9, "id-" + email, false);
        SafeParcelWriter.writeTypedList(p, 10, options.getScopes(), false);
        SafeParcelWriter.finishObjectHeader(p, header);
        p.setDataPosition(0);
        GoogleSignInAccount account = GoogleSignInAccount.CREATOR.createFromParcel(p);
        p.recycle();
        return account;
    }
}
