// Stand-in for Play services' token service behind GoogleAuthUtil.getToken: an access token for the
// account; like the real one it refuses the main thread.
package stubs.gms;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleAuthUtil.class)
public class ShadowGoogleAuthUtil {
    @Implementation
    protected static String getToken(Context context, String accountName, String scope) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        return "token-" + accountName;
    }
}
