/*
 * Drives the screens reached from settings and the home drawer through their real views under
 * Robolectric: calculator disguise arithmetic and its long-press unlock, swapping the launcher
 * entry, drawer rows, language and dark mode, uninstall protection via device admin,
 * shake-to-close and screen-off, notes, more apps and privacy. Static app state shared between
 * tests (Constant.openScreens, HomeActivity.modeChange, HideItemActivity.itemSelected) is reset
 * before each test, and the default locale is restored after it. Screens that recreate themselves
 * are fetched again from Constant.openScreens, not through old references. Small helpers press
 * buttons, open drawer items, toggle components and send broadcasts.
 */
package com.selrovan.hidepicture.galleryvault.photovault;

import static com.selrovan.hidepicture.galleryvault.photovault.AppFlow.idle;
import static com.selrovan.hidepicture.galleryvault.photovault.AppFlow.row;
import static com.selrovan.hidepicture.galleryvault.photovault.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.selrovan.hidepicture.galleryvault.photovault.activity.AppDisguiseActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.CalculatorActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.HideItemActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.HomeActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.IntruderSettingActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.MainQuesActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.MoreAppActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.NoteActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.PassLockActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.PrivacyActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.SettingActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.UninstallProtectionActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.UnlockSettingActivity;
import com.selrovan.hidepicture.galleryvault.photovault.database.DatabaseHelper;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.receiver.ScreenReceiver;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Settings hub, calculator and app disguise, uninstall protection, shake/screen-off, notes, more apps, privacy. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String PKG = "com.selrovan.hidepicture.galleryvault.photovault";
    /**
     * Taken once per test instance and shared by every helper below.
     */
    private final Application app = AppFlow.app();
    @Rule
    public final TestRule destroysActivities = AppFlow.destroysActivities();
    /**
     * Saved in setUp and restored in tearDown because the calculator test switches the default
     * locale to German.
     */
    private Locale locale;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        // Null tells drawer() that no Home is open, so it starts a fresh one.
        Constant.openScreens = null;
        HomeActivity.modeChange = false;
        HideItemActivity.itemSelected = false;
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void calculatorDisguiseComputesAndLongPressOpensLockWithSharedMedia() throws Exception {
        // Disabling the real activity and enabling the alias makes the launcher resolve to the
        // calculator, as the disguise would.
        component(".activity.CalculatorActivity", PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        component(".CalcActivityAlias", PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        Pref.setBooleanValue(app, "appVault_flag", false);
        Activity calc = AppFlow.launch();
        assertEquals(CalculatorActivity.class, calc.getClass());
        assertTrue(text(calc.getWindow().getDecorView()).contains("Long press to open Gallery Vault"));

        // Pressed before any vault password is stored, the operator is refused with the error
        // toast and the display keeps 2.
        press(calc, R.id.button2, R.id.buttonAdd);
        assertEquals(app.getString(R.string.cal_character_error), ShadowToast.getTextOfLatestToast());
        assertEquals("2", display(calc));

        Pref.setStringValue(app, "vaultPassword", "1234");
        // From 2 this builds 2+3×4; the result 20 equals (2+3)×4, so operators are applied left to
        // right with no precedence.
        press(calc, R.id.buttonAdd, R.id.button3, R.id.buttonMultiply, R.id.button4, R.id.buttonEqual);
        assertEquals("20", display(calc));
        // The square key gives the square root here: 16 becomes 4.0, and a following = formats it
        // as 4.
        press(calc, R.id.buttonClearText, R.id.button1, R.id.button6, R.id.buttonSquare);
        assertEquals("4.0", display(calc));
        press(calc, R.id.buttonEqual);
        assertEquals("4", display(calc));
        // Root then addition: √16 + 9 = 4 + 9 = 13.
        press(calc, R.id.buttonClearText, R.id.button1, R.id.button6, R.id.buttonSquare, R.id.buttonAdd, R.id.button9, R.id.buttonEqual);
        assertEquals("13", display(calc));
        // Delete removes the trailing +, leaving 12, then 12×3 = 36.
        press(calc, R.id.buttonClearText, R.id.button1, R.id.button2, R.id.buttonAdd, R.id.buttonDelete, R.id.buttonMultiply, R.id.button3, R.id.buttonEqual);
        assertEquals("36", display(calc));
        // 5÷0 shows the Invalid toast; pressing +2= afterwards gives 2, so the failed result is
        // not carried forward.
        press(calc, R.id.buttonClearText, R.id.button5, R.id.buttonDivide, R.id.buttonZero, R.id.buttonEqual, R.id.buttonAdd, R.id.button2, R.id.buttonEqual);
        assertEquals("Invalid", ShadowToast.getTextOfLatestToast());
        assertEquals("2", display(calc));
        // Under a German locale the result still shows a dot, 5÷2 = 2.5, not a decimal comma.
        Locale.setDefault(Locale.GERMANY);
        press(calc, R.id.buttonClearText, R.id.button5, R.id.buttonDivide, R.id.button2, R.id.buttonEqual);
        assertEquals("2.5", display(calc));

        ArrayList<String> shared = new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg"));
        // Reached through the alias with shared media extras, as when another app shares a photo
        // to the disguised calculator.
        calc = AppFlow.start(new Intent().setComponent(new ComponentName(PKG, PKG + ".CalcActivityAlias"))
                .putExtra("getMedia", true).putExtra("selectedMedia", shared));
        // The long-press hint was shown on the first launch in this test and must not show again.
        assertFalse("hint shows once", text(calc.getWindow().getDecorView()).contains("Long press"));
        // Long press hands the getMedia flag and the same path list on to PassLockActivity, then
        // finishes the calculator.
        calc.findViewById(R.id.app_vault).performLongClick();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(PassLockActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("getMedia", false));
        assertEquals(shared, lock.getStringArrayListExtra("selectedMedia"));
        assertTrue(calc.isFinishing());
    }

    @Test
    public void appDisguiseSwitchesLauncherEntry() throws Exception {
        Pref.setStringValue(app, "vaultPassword", "1234");
        Activity settings = AppFlow.start(new Intent(app, SettingActivity.class));
        settings.findViewById(R.id.setting_disguise).performClick();
        Activity disguise = AppFlow.next();
        assertEquals(AppDisguiseActivity.class, disguise.getClass());

        // Choosing calculator clears appVault_flag and flips the two components, so launch lands
        // on a calculator that stays open.
        disguise.findViewById(R.id.calc).performClick();
        assertFalse(Pref.getBooleanValue(app, "appVault_flag", true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(".CalcActivityAlias"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(".activity.CalculatorActivity"));
        Activity launched = AppFlow.launch();
        assertEquals(CalculatorActivity.class, launched.getClass());
        assertFalse(launched.isFinishing());

        // Choosing gallery reverses both component states and the flag, and launch then goes to
        // the lock screen.
        disguise.findViewById(R.id.gallery).performClick();
        assertTrue(Pref.getBooleanValue(app, "appVault_flag", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(".CalcActivityAlias"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(".activity.CalculatorActivity"));
        assertEquals(PassLockActivity.class, AppFlow.launch().getClass());
    }

    @Test
    public void settingRowsFromHomeDrawerOpenTheirScreens() throws Exception {
        Activity settings = drawer(R.id.nav_setting);
        assertEquals(SettingActivity.class, settings.getClass());
        // Rows and screens are paired by index, so both arrays must keep the same length and
        // order.
        int[] rows = {R.id.setting_unlock, R.id.setting_intruder, R.id.setting_disguise, R.id.setting_uninstall, R.id.setting_question};
        Class<?>[] screens = {UnlockSettingActivity.class, IntruderSettingActivity.class, AppDisguiseActivity.class,
                UninstallProtectionActivity.class, MainQuesActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i], AppFlow.next().getClass());
        }
    }

    @Test
    public void languageChoiceShowsSpanishScreens() throws Exception {
        Activity settings = AppFlow.start(new Intent(app, SettingActivity.class));
        assertTrue(text(settings.findViewById(android.R.id.content)).contains("Unlock Setting"));
        settings.findViewById(R.id.setting_language).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recycler);
        // Row 1 of the language list maps to the stored code es once OK is pressed.
        row(list, 1).performClick();
        row(list, 1);
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
        assertEquals("es", Pref.getStringValue(app, "language", "en"));

        // The settings screen is read again from openScreens because the language change replaces
        // it; the earlier reference would show the old text.
        settings = Constant.openScreens.get("SettingActivity");
        String shown = text(settings.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("Ajustes de desbloqueo"));
        assertTrue(shown, shown.contains("Modo oscuro"));
        settings.findViewById(R.id.setting_intruder).performClick();
        Activity intruder = AppFlow.next();
        assertTrue(text(intruder.findViewById(android.R.id.content)).contains("Selfi del intruso"));
    }

    @Test
    public void darkModeSwitchRecreatesScreensAtNight() throws Exception {
        // Shared media makes Home show a dialog, which is cancelled here; the dialog count is then
        // noted to compare after recreation.
        Activity home = home(new Intent(app, HomeActivity.class).putExtra("getMedia", true)
                .putExtra("selectedMedia", new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg"))));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        int dialogs = ShadowDialog.getShownDialogs().size();
        Activity settings = drawer(R.id.nav_setting);
        // One idle runs the recreation; both Settings and a new Home instance must then report the
        // night UI mode.
        settings.findViewById(R.id.switch_dark_mode).performClick();
        idle();
        assertTrue(InitApplication.isDarkModeEnabled());
        assertTrue(Pref.getBooleanValue(app, InitApplication.DARK_MODE, false));
        settings = Constant.openScreens.get("SettingActivity");
        assertTrue(night(settings));
        Activity newHome = Constant.openScreens.get("HomeActivity");
        assertTrue(newHome != home && night(newHome));
        // modeChange is cleared once the recreated Home has handled it.
        assertFalse(HomeActivity.modeChange);
        // Equal counts mean the recreated Home did not reopen the shared media dialog from its old
        // intent.
        assertEquals("recreated Home does not take the shared media again", dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void uninstallProtectionAsksDeviceAdminAndTurnsOffWhenRefused() throws Exception {
        Activity settings = AppFlow.start(new Intent(app, SettingActivity.class));
        settings.findViewById(R.id.setting_uninstall).performClick();
        Activity screen = AppFlow.next();
        TextView toggle = screen.findViewById(R.id.switch_uninstall);
        ComponentName admin = new ComponentName(app, DeviceAdmin.class);

        // Turning the switch on asks for device admin through startActivityForResult, naming the
        // DeviceAdmin component.
        toggle.performClick();
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // A cancelled result must reset the switch, store uninstall as false and show the
        // permission toast.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertFalse(((android.widget.Switch) toggle).isChecked());
        assertFalse(Pref.getBooleanValue(app, "uninstall", true));
        assertEquals("Without permission Protection will not work", ShadowToast.getTextOfLatestToast());

        toggle.performClick();
        ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The admin is made active before the enabled broadcast and the OK result, as the system
        // would do on consent.
        shadowOf(dpm).setActiveAdmin(admin);
        broadcast(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
        assertEquals("Gallery Vault Device Admin Enabled", ShadowToast.getTextOfLatestToast());
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(Pref.getBooleanValue(app, "uninstall", false));

        // With protection on, a third click removes the admin at once; the disabled broadcast then
        // brings its toast.
        toggle.performClick();
        assertFalse(dpm.isAdminActive(admin));
        broadcast(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED);
        assertEquals("Gallery Vault Device Admin Disabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shakeClosesVaultOnlyWithFlagOn() throws Exception {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric has no accelerometer by default; adding one lets the app register its shake
        // listener.
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accel);
        Activity settings = AppFlow.start(new Intent(app, SettingActivity.class));
        Activity privacy = AppFlow.start(new Intent(app, PrivacyActivity.class));

        // With shakeClose_flag off a shake must start nothing and leave the screens open.
        shake(sm, accel);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(settings.isFinishing());

        settings.findViewById(R.id.switch_shake_close).performClick();
        assertTrue(Pref.getBooleanValue(app, "shakeClose_flag", false));
        SecurityManager before = System.getSecurityManager();
        // Replaces System.exit with an exception carrying the status; checkPermission allows
        // everything so the manager can be swapped back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) { }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            shake(sm, accel);
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            // Restored in finally so later tests run without the throwing manager, even when no
            // exit happened.
            System.setSecurityManager(before);
        }
        // Status 1 plus a HOME intent and both screens finishing confirm the shake-close path ran
        // in full.
        assertEquals("exit 1", exit);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(settings.isFinishing() && privacy.isFinishing());
    }

    /** As on a device, the receivers registered on the activity itself go when it is destroyed. */
    public static class CalculatorOnDevice extends CalculatorActivity {
        /**
         * Holds only receivers added through the two-argument registerReceiver on this activity.
         */
        private final List<BroadcastReceiver> own = new ArrayList<>();

        @Override
        public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            own.add(receiver);
            return super.registerReceiver(receiver, filter);
        }

        @Override
        protected void onDestroy() {
            // The base class is destroyed first; then every recorded receiver is unregistered.
            super.onDestroy();
            for (BroadcastReceiver receiver : own) unregisterReceiver(receiver);
        }
    }

    @Test
    public void screenOffFinishesVaultScreensAfterTheCalculatorIsGone() throws Exception {
        Pref.setStringValue(app, "vaultPassword", "1234");
        // Two create-and-destroy cycles; afterwards exactly one ScreenReceiver is still
        // registered, so it outlives both calculators and is not added twice.
        Robolectric.buildActivity(CalculatorOnDevice.class).setup().destroy();
        Robolectric.buildActivity(CalculatorOnDevice.class).setup().destroy();
        assertEquals("one screen receiver stays registered", 1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver() instanceof ScreenReceiver).count());
        // With a password stored, the calculator had started the lock screen, which is now the
        // next activity.
        Activity lock = AppFlow.next();
        assertEquals(PassLockActivity.class, lock.getClass());
        Activity settings = AppFlow.start(new Intent(app, SettingActivity.class));
        // Screen on must leave screens open; only screen off finishes the lock and settings
        // screens.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertFalse(settings.isFinishing());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(lock.isFinishing());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void notesAreWrittenCheckedEditedAndDeletedInNoteFolder() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DatabaseHelper db = new DatabaseHelper(app);
        // The Note folder path makes HideItemActivity list and add notes instead of media.
        Intent open = new Intent(app, HideItemActivity.class).putExtra("selectedFolderPath", app.getFilesDir() + "/hideFolders/Note");
        ActivityController<HideItemActivity> folder = Robolectric.buildActivity(HideItemActivity.class, open).setup();

        // An empty name is refused with a toast and the note screen stays open.
        Activity note = addNote(folder.get(), "", "text");
        assertEquals(app.getString(R.string.note_empty_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(note.isFinishing());
        note = addNote(folder.get(), "Shopping", "milk");
        assertTrue(note.isFinishing());
        // A second note named Shopping is refused as existing, so the database keeps one note.
        note = addNote(folder.get(), "Shopping", "bread");
        assertEquals(app.getString(R.string.note_exists_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getAllNotes().size());

        // Pausing and resuming reloads the folder so the saved note appears as row 0.
        folder.pause().resume();
        RecyclerView list = folder.get().findViewById(R.id.recycler);
        View row = row(list, 0);
        assertTrue(text(row).contains("Shopping"));
        row.performClick();
        note = AppFlow.next();
        assertEquals("milk", ((EditText) note.findViewById(R.id.note_text)).getText().toString());
        ((EditText) note.findViewById(R.id.note_text)).setText("milk, eggs");
        // Saving an opened note updates its text in the database rather than adding a second row.
        note.findViewById(R.id.save).performClick();
        assertEquals("milk, eggs", db.getAllNotes().get(0).getNote());

        folder.pause().resume();
        // Long press enters selection mode; notes have no original location, so restore is hidden.
        row(list, 0).performLongClick();
        assertEquals("notes have nowhere to restore to", View.GONE, folder.get().findViewById(R.id.restore).getVisibility());
        folder.get().findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // Deletion finishes after the confirm click, so the count is polled up to 50 times 20 ms
        // with idles.
        for (int i = 0; i < 50 && db.getAllNotes().size() > 0; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(0, db.getAllNotes().size());
    }

    @Test
    public void moreAppsRowOpensStoreLink() throws Exception {
        Activity more = drawer(R.id.more_app);
        assertEquals(MoreAppActivity.class, more.getClass());
        RecyclerView list = more.findViewById(R.id.recycler);
        View row = row(list, 1);
        // Row 1 must show the second entry of Constant.appsName and open the matching entry of
        // Constant.appsLink.
        assertTrue(text(row).contains(Constant.appsName[1]));
        row.performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Constant.appsLink[1], store.getDataString());
    }

    @Test
    public void privacyFromDrawerShowsPolicy() throws Exception {
        Activity privacy = drawer(R.id.nav_privacy);
        assertEquals(PrivacyActivity.class, privacy.getClass());
        String shown = text(privacy.getWindow().getDecorView());
        assertTrue(shown.contains("Privacy Policy"));
        assertTrue(shown.contains("This privacy policy explains"));
    }

    private Activity addNote(Activity folder, String name, String body) throws Exception {
        folder.findViewById(R.id.add_item).performClick();
        Activity note = AppFlow.next();
        assertEquals(NoteActivity.class, note.getClass());
        ((EditText) note.findViewById(R.id.note_name)).setText(name);
        ((EditText) note.findViewById(R.id.note_text)).setText(body);
        note.findViewById(R.id.save).performClick();
        return note;
    }

    private Activity home(Intent intent) throws Exception {
        // Stores the first-run flags as already done and sets the ad load time to now before Home
        // starts.
        Pref.setBooleanValue(app, "isFirstTimeLoadAds", false);
        Pref.setLongValue(app, "adsLoadTime", System.currentTimeMillis());
        Pref.setBooleanValue(app, "ifFirstTimeShowTips", false);
        Pref.setIsFirstLaunch(app, false);
        return AppFlow.start(intent);
    }

    /** Picks a drawer item on Home as NavigationView does, and starts the screen it opens. */
    private Activity drawer(int item) throws Exception {
        // Reuses a Home already tracked in openScreens, so drawer items open from the same Home;
        // otherwise one is started.
        Activity home = Constant.openScreens != null && Constant.openScreens.get("HomeActivity") != null ? Constant.openScreens.get("HomeActivity") : home(new Intent(app, HomeActivity.class));
        NavigationView nav = home.findViewById(R.id.navigation);
        // Runs the item's selected listener as a real tap would, without opening the drawer.
        nav.getMenu().performIdentifierAction(item, 0);
        return AppFlow.next();
    }

    private void component(String name, int state) {
        // DONT_KILL_APP keeps the running test process alive while the component state changes.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(PKG, PKG + name), state, PackageManager.DONT_KILL_APP);
    }

    private int state(String name) {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(PKG, PKG + name));
    }

    private void broadcast(String action) {
        // The explicit component delivers the broadcast only to DeviceAdmin; the idle lets its
        // onReceive post the toast.
        app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, DeviceAdmin.class)));
        idle();
    }

    private static void shake(SensorManager sm, Sensor accel) {
        // One reading of 30 on the x axis, sent to every registered listener.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[]{30f, 0f, 0f}).build());
    }

    private static boolean night(Activity a) {
        // Masks uiMode down to its night bits, so only UI_MODE_NIGHT_YES counts as night.
        return (a.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    private static void press(Activity a, int... keys) {
        // Clicks each key in order, as typing on the calculator pad.
        for (int key : keys) a.findViewById(key).performClick();
    }

    /**
     * textView1 is the calculator's result display.
     */
    private static String display(Activity calc) {
        return ((TextView) calc.findViewById(R.id.textView1)).getText().toString();
    }



}
