/*
 * Covers first-run PIN and security-question setup, PIN, pattern and fingerprint unlock, the
 * forgot-password reset and intruder photos, all by tapping real views in screens started through
 * AppFlow. Stored state goes through Pref: storePin seeds a PIN, and pref reads a string back with
 * "" as its default. Before each test, reset clears static screen state and the ad-load
 * preferences. Helpers turn a PIN string into taps on the digit buttons and a list of cells into
 * one touch gesture on the pattern view.
 */
package com.selrovan.hidepicture.galleryvault.photovault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.selrovan.hidepicture.galleryvault.photovault.activity.ForgotActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.HomeActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.IntruderSettingActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.MainQuesActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.PassLockActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.PatternLockActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.SetPassActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.SetPatternActivity;
import com.selrovan.hidepicture.galleryvault.photovault.activity.UnlockSettingActivity;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.pattern.PatternLockerView;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 1-6 and 17: first-run setup, PIN, pattern and fingerprint unlock, forgot password, intruder photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenTest {
    @Rule
    public final TestRule destroysActivities = AppFlow.destroysActivities();

    /**
     * Indexed by digit value, so DIGITS[c - '0'] turns the char '7' into button7; entry 0 is
     * buttonZero.
     */
    private static final int[] DIGITS = {R.id.buttonZero, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    private final Context app = AppFlow.app();
    private Vibrator vibrator;

    @Before
    public void reset() {
        // Static screen state outlives a test, so it is cleared before each one.
        Constant.openScreens = null;
        HomeActivity.modeChange = false;
        // Home would fetch the promo JSON from an unreachable host on its first start.
        Pref.setBooleanValue(app, "isFirstTimeLoadAds", false);
        Pref.setLongValue(app, "adsLoadTime", System.currentTimeMillis());
        // Kept so tests can ask its shadow whether a wrong entry made it vibrate.
        vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void firstRunFromLauncherSetsPinAndQuestionThenOpensHome() throws Exception {
        Activity setPass = AppFlow.launch();
        assertEquals(SetPassActivity.class, setPass.getClass());
        // 5678 does not match the pending 1234, so a toast shows and nothing is stored; the first
        // PIN stays pending, and one more entry of 1234 stores it.
        pin(setPass, "1234");
        pin(setPass, "5678");
        assertEquals(str(R.string.not_match_firstPass), ShadowToast.getTextOfLatestToast());
        assertEquals("", pref("vaultPassword"));
        pin(setPass, "1234");
        assertEquals("1234", pref("vaultPassword"));

        Activity ques = AppFlow.next();
        assertEquals(MainQuesActivity.class, ques.getClass());
        ques.findViewById(R.id.save).performClick();
        assertEquals(str(R.string.empty_answer_msg), ShadowToast.getTextOfLatestToast());
        ((EditText) ques.findViewById(R.id.answer_txt)).setText("my dog");
        // The answer is stored with its space removed ("my dog" becomes "mydog"), and the question
        // defaults to the first entry of questions_list.
        ques.findViewById(R.id.save).performClick();
        assertEquals(app.getResources().getStringArray(R.array.questions_list)[0], pref("saveQues"));
        assertEquals("mydog", pref("saveAnswer"));
        assertEquals(HomeActivity.class, AppFlow.next().getClass());
    }

    @Test
    public void pinUnlockForwardsSharedMediaToHomeAndWrongPinVibratesWhenOn() throws Exception {
        storePin();
        ArrayList<String> media = new ArrayList<>(Arrays.asList(app.getFilesDir() + "/a.jpg"));
        // Starts the lock screen as a share into the vault would, with the getMedia flag and lists
        // that must reach Home unchanged.
        Activity lock = AppFlow.start(new Intent(app, PassLockActivity.class).putExtra("getMedia", true)
                .putExtra("selectedMedia", media).putExtra("docList", new ArrayList<String>()));

        // The vibrate preference is read on each wrong PIN: when it is off only the toast appears,
        // and when it is on the device also vibrates.
        Pref.setBooleanValue(app, "pass_vibrate_flag", false);
        pin(lock, "1111");
        assertEquals(str(R.string.lock_wrong_pin), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(vibrator).isVibrating());
        Pref.setBooleanValue(app, "pass_vibrate_flag", true);
        pin(lock, "1111");
        assertTrue(shadowOf(vibrator).isVibrating());
        // Wrong PINs open no other screen.
        assertNull(shadowOf(AppFlow.app()).peekNextStartedActivity());

        pin(lock, "1234");
        Activity home = AppFlow.next();
        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(home.getIntent().getBooleanExtra("getMedia", false));
        assertEquals(media, home.getIntent().getStringArrayListExtra("selectedMedia"));
        assertTrue(home.getIntent().hasExtra("docList"));
    }

    @Test
    public void patternSetInUnlockSettingThenUnlocksFromLauncher() throws Exception {
        storePin();
        Activity settings = AppFlow.start(new Intent(app, UnlockSettingActivity.class));
        // Backing straight out of pattern setup, followed by a pause and resume of the settings
        // screen, must start no other screen.
        settings.findViewById(R.id.pattern_check).performClick();
        AppFlow.next().onBackPressed();
        pauseResume(settings);
        assertNull("backing out of setup starts no other", shadowOf(AppFlow.app()).peekNextStartedActivity());
        settings.findViewById(R.id.pattern_check).performClick();
        Activity setPattern = AppFlow.next();
        assertEquals(SetPatternActivity.class, setPattern.getClass());
        TextView title = setPattern.findViewById(R.id.patternTitleText);
        // Three cells are rejected as too short; the four-cell patterns below are accepted for
        // confirmation.
        draw(setPattern, 0, 1, 2);
        assertEquals(str(R.string.lock_pattern_too_short), title.getText().toString());
        // A second drawing that differs from the first gives the mismatch message and stores no
        // pattern.
        draw(setPattern, 0, 1, 2, 5);
        draw(setPattern, 0, 1, 2, 4);
        assertEquals(str(R.string.lock_pattern_mismatch), title.getText().toString());
        assertEquals("", pref("gesture_pwd_key"));
        // Two matching drawings of cells 0, 1, 2, 5 store the key as those cell digits in order,
        // "0125".
        draw(setPattern, 0, 1, 2, 5);
        draw(setPattern, 0, 1, 2, 5);
        assertEquals(str(R.string.lock_pattern_saved), title.getText().toString());
        assertEquals("0125", pref("gesture_pwd_key"));
        // The setup screen finishes after a delay, and two seconds of looper time is enough to
        // cover it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(setPattern.isFinishing());

        // Toggles the pattern-visible switch before the launch; the pixel check below reads the
        // result back on the lock screen.
        settings.findViewById(R.id.switch_pattern_visible).performClick();
        // With a pattern stored, the launch ends on the pattern lock rather than the PIN lock.
        Activity lock = AppFlow.launch();
        assertEquals(PatternLockActivity.class, lock.getClass());
        draw(lock, 0, 3, 6, 7);
        assertEquals(str(R.string.lock_pattern_wrong), ((TextView) lock.findViewById(R.id.patternTitleText)).getText().toString());
        assertTrue(shadowOf(vibrator).isVibrating());
        PatternLockerView view = lock.findViewById(R.id.pattern_lock_view);
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // After a wrong pattern, the centre of the top-left cell, at width/6 and height/6, must be
        // gray.
        assertEquals(Color.GRAY, shot.getPixel(view.getWidth() / 6, view.getHeight() / 6));
        draw(lock, 0, 1, 2, 5);
        assertEquals(HomeActivity.class, AppFlow.next().getClass());
    }

    @Test
    public void fingerprintUnlocksAndAFailedFingerToasts() throws Exception {
        storePin();
        shadowOf(AppFlow.app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        // Hardware and one enrolled fingerprint are set before the launch, so the lock screen
        // starts with a fingerprint available.
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        assertEquals(PassLockActivity.class, AppFlow.launch().getClass());

        // A failed finger only shows a toast and opens nothing; a successful one goes on to Home.
        finger.authenticationFails();
        assertEquals(str(R.string.authentication_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(AppFlow.app()).peekNextStartedActivity());
        finger.authenticationSucceeds();
        assertEquals(HomeActivity.class, AppFlow.next().getClass());
    }

    @Test
    public void forgotPasswordChecksTheAnswerThenResetsPinOrPattern() throws Exception {
        storePin();
        Pref.setStringValue(app, "saveQues", "Q?");
        Pref.setStringValue(app, "saveAnswer", "mydog");
        Activity lock = AppFlow.launch();
        lock.findViewById(R.id.forgot_pass).performClick();
        Activity forgot = AppFlow.next();
        assertEquals(ForgotActivity.class, forgot.getClass());
        assertEquals("Q?", ((TextView) forgot.findViewById(R.id.question_txt)).getText().toString());
        // An empty answer and a wrong one each show a toast and keep the screen. "my dog" then
        // matches the stored "mydog", so spaces do not count in the check.
        assertEquals(str(R.string.forgot_instert_answer), answer(forgot, ""));
        assertEquals(str(R.string.not_match_answer), answer(forgot, "my cat"));
        answer(forgot, "my dog");
        Activity setPass = AppFlow.next();
        assertEquals(SetPassActivity.class, setPass.getClass());
        pin(setPass, "4321");
        pin(setPass, "4321");
        assertEquals("4321", pref("vaultPassword"));
        assertEquals(HomeActivity.class, AppFlow.next().getClass());

        // With a pattern key stored, the same forgot-password path leads to pattern setup instead
        // of PIN setup.
        Pref.setStringValue(app, "gesture_pwd_key", "0125");
        AppFlow.launch().findViewById(R.id.forgot_pass).performClick();
        answer(AppFlow.next(), "mydog");
        Activity setPattern = AppFlow.next();
        assertEquals(SetPatternActivity.class, setPattern.getClass());
        draw(setPattern, 2, 4, 6, 8);
        draw(setPattern, 2, 4, 6, 8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("2468", pref("gesture_pwd_key"));
        assertEquals(HomeActivity.class, AppFlow.next().getClass());
    }

    @Test
    public void intruderPhotoAfterSetNumberOfWrongPinsIsListed() throws Exception {
        storePin();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a front camera at index 0 so the intruder capture has a camera to open.
        ShadowCamera.addCameraInfo(0, front);
        Activity settings = AppFlow.start(new Intent(app, IntruderSettingActivity.class));
        settings.findViewById(R.id.intruder_switch).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(settings).getLastRequestedPermission();
        // A denial is fed to the callback; getting the same request object back afterwards shows
        // that no second request was made.
        settings.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame("a denial is not asked again", ask, shadowOf(settings).getLastRequestedPermission());
        shadowOf(AppFlow.app()).grantPermissions(Manifest.permission.CAMERA);
        settings.findViewById(R.id.intruder_switch).performClick();
        settings.findViewById(R.id.incorrect_code_entered).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Picks position 2 in the count list, which is stored as "3".
        list.performItemClick(null, 2, 2);
        assertEquals("3", pref("incorrectCodeEnteredTime"));

        Activity lock = AppFlow.launch();
        File gallery = new File(app.getFilesDir(), "IncorrectPassGallery");
        // With the limit at 3, two wrong PINs leave no gallery directory, and the third writes
        // exactly one photo.
        pin(lock, "1111");
        pin(lock, "2222");
        assertFalse(gallery.exists());
        pin(lock, "3333");
        assertEquals(1, gallery.list().length);

        settings.findViewById(R.id.intruder_list).performClick();
        Activity selfies = AppFlow.next();
        assertEquals(1, ((RecyclerView) selfies.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals(View.GONE, selfies.findViewById(R.id.empty_intruder).getVisibility());
        // A long press, then a pause and resume, then another long press must leave one item
        // selected, as the toolbar title shows.
        AppFlow.row((RecyclerView) selfies.findViewById(R.id.recycler), 0).performLongClick();
        pauseResume(selfies);
        AppFlow.row((RecyclerView) selfies.findViewById(R.id.recycler), 0).performLongClick();
        assertEquals("1 " + str(R.string.selected), ((Toolbar) selfies.findViewById(R.id.toolbar)).getTitle().toString());
    }

    /**
     * Seeds PIN 1234 and clears FirstTime, so a launch lands on the lock screen instead of
     * first-run setup.
     */
    private void storePin() {
        Pref.setStringValue(app, "vaultPassword", "1234");
        Pref.setBooleanValue(app, "FirstTime", false);
    }

    /**
     * Uses the ActivityController that Robolectric keeps on the activity's shadow to pause and
     * resume the screen in place.
     */
    private static void pauseResume(Activity screen) {
        ((ActivityController<?>) ReflectionHelpers.getField(Shadow.extract(screen), "controller")).pause().resume();
    }

    private String pref(String key) {
        return Pref.getStringValue(app, key, "");
    }

    private String str(int id) {
        return app.getString(id);
    }

    /**
     * Taps each digit and then done_point. Every char must be '0' to '9', because any other char
     * indexes DIGITS out of range.
     */
    private static void pin(Activity screen, String digits) {
        for (char c : digits.toCharArray()) screen.findViewById(DIGITS[c - '0']).performClick();
        screen.findViewById(R.id.done_point).performClick();
    }

    /**
     * Returns the latest toast; if this step shows none, the toast from an earlier step is
     * returned instead.
     */
    private static CharSequence answer(Activity forgot, String text) {
        ((EditText) forgot.findViewById(R.id.answer_txt)).setText(text);
        forgot.findViewById(R.id.reset_pass).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Drags a finger over the given cells (0..8, row by row) of the screen's pattern view. */
    private static void draw(Activity screen, int... cells) {
        PatternLockerView view = screen.findViewById(R.id.pattern_lock_view);
        // Rows use the same cell size as columns, taken from the width alone, so the grid is laid
        // out as square cells.
        float cell = view.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        // Sends cells.length + 1 events. For cells 0, 1, 2, 5 that is DOWN on 0, MOVE on 1, 2 and
        // 5, then UP repeated on 5; a single cell gives DOWN and then UP on it.
        for (int i = 0; i <= cells.length; i++) {
            int id = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Cell 5 sits at column 5 % 3 = 2 and row 5 / 3 = 1, so its centre is (2.5 × cell, 1.5
            // × cell); event times step by 20 ms from the shared down time.
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, action, (id % 3 + 0.5f) * cell, (id / 3 + 0.5f) * cell, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
