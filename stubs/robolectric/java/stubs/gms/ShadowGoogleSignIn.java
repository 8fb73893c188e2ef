// Stand-in for GoogleSignIn.getLastSignedInAccount, whose real form caches its first answer for the
// whole process: reads the library's Storage on every call, so sign-in and sign-out show at once.
package stubs.gms;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.Storage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleSignIn.class)
public class ShadowGoogleSignIn {
    @Implementation
    protected static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return Storage.getInstance(context).getSavedDefaultGoogleSignInAccount();
    }
}
