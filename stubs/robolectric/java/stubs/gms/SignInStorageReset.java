// Stand-in for a fresh install's empty sign-in store: drops the library's Storage singleton before each
// test, as Robolectric keeps it across tests.
package stubs.gms;

import com.google.android.gms.auth.api.signin.internal.Storage;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class SignInStorageReset implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        for (Field f : Storage.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == Storage.class) {
                try {
                    f.setAccessible(true);
                    f.set(null, null);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
