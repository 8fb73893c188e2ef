/*
 * Runs a keypad screen that collects a four-digit code twice and stores it when both entries
 * match. Each digit press in onClick appends to both password and enteredDigits and then calls
 * updateDots, which mirrors the length onto four toggles. submitPassword runs from the done key.
 * On the first full entry it parks the code in firstPassword, retitles the screen and clears the
 * keypad. On the second it either saves the code and finishes, or shows a toast and clears for
 * another try. Saving empties the stored gesture key, which makes the numeric code the active
 * unlock method.
 */
package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.selrovan.hidepicture.galleryvault.photovault.InitApplication;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.shakeCloseUtils.ShakeClose;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

import java.util.ArrayList;

public class SetPassActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The ten digit keys all share this activity as click listener, and onClick tells them apart
     * by view id.
     */
    TextView button0, button1, button2, button3, button4, button5,
            button6, button7, button8, button9;
    /**
     * password and enteredDigits grow and shrink together. password is the string that is compared
     * and saved, while enteredDigits is what the delete and clear paths test for emptiness.
     */
    String password = "";
    ArrayList<String> enteredDigits = new ArrayList<>();

    /**
     * The four toggles act as entry dots, and updateDots is the only place that changes their
     * checked state.
     */
    ToggleButton toggle1, toggle2, toggle3, toggle4;
    ImageView donePoint, removePoint;
    /**
     * firstPassword is empty during the first entry and holds the first accepted four-digit code
     * after that. A mismatch leaves it in place, so later attempts are still checked against it.
     */
    String firstPassword = "";
    TextView lockTitleText;
    ArrayList<String> selectedMedia = new ArrayList<>();
    ArrayList<String> docList = new ArrayList<>();
    /**
     * forgotPass decides whether HomeActivity is opened after a successful save. getMedia is read
     * from the intent along with it.
     */
    boolean forgotPass,getMedia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Night mode is chosen before super.onCreate and setContentView, so the layout is inflated
        // with the matching theme.
        if (InitApplication.isDarkModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_set);

        // The activity is registered with Constant under its name, and the stored language
        // (default "en") is applied before the views are looked up.
        Constant.addActivities("SetPassActivity",this);
        String languageToLoad = Pref.getStringValue(getApplicationContext(), "language", "en");
        Constant.applyLanguage(this, languageToLoad);

        toggle1 = findViewById(R.id.toggle1);
        toggle2 = findViewById(R.id.toggle2);
        toggle3 = findViewById(R.id.toggle3);
        toggle4 = findViewById(R.id.toggle4);

        button0 = findViewById(R.id.buttonZero);
        button1 = findViewById(R.id.button1);
        button2 = findViewById(R.id.button2);
        button3 = findViewById(R.id.button3);
        button4 = findViewById(R.id.button4);
        button5 = findViewById(R.id.button5);
        button6 = findViewById(R.id.button6);
        button7 = findViewById(R.id.button7);
        button8 = findViewById(R.id.button8);
        button9 = findViewById(R.id.button9);
        donePoint = findViewById(R.id.done_point);
        removePoint = findViewById(R.id.remove_point);
        lockTitleText = findViewById(R.id.lockTitleText);

        button0.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        donePoint.setOnClickListener(this);
        removePoint.setOnClickListener(this);
        forgotPass = getIntent().getBooleanExtra("forgotPass", false);
        getMedia = getIntent().getBooleanExtra("getMedia", false);
        // These extras replace the lists created at the field declarations.
        selectedMedia = getIntent().getStringArrayListExtra("selectedMedia");
        docList = getIntent().getStringArrayListExtra("docList");
        // ShakeClose is set up here. It is then resumed in onResume before super.onResume and
        // paused in onPause after super.onPause.
        ShakeClose.sensorCreate(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonZero:
                // Each digit case appends only while fewer than four digits are held, so extra
                // presses are ignored. For example, after "1234" a press on 5 changes nothing.
                if (password.length() < 4) {
                    enteredDigits.add("0");
                    password += "0";
                    updateDots();
                }
                break;
            case R.id.button1:
                if (password.length() < 4) {
                    enteredDigits.add("1");
                    password += "1";
                    updateDots();
                }
                break;
            case R.id.button2:
                if (password.length() < 4) {
                    enteredDigits.add("2");
                    password += "2";
                    updateDots();
                }
                break;
            case R.id.button3:
                if (password.length() < 4) {
                    enteredDigits.add("3");
                    password += "3";
                    updateDots();
                }
                break;
            case R.id.button4:
                if (password.length() < 4) {
                    enteredDigits.add("4");
                    password += "4";
                    updateDots();
                }
                break;
            case R.id.button5:
                if (password.length() < 4) {
                    enteredDigits.add("5");
                    password += "5";
                    updateDots();
                }
                break;
            case R.id.button6:
                if (password.length() < 4) {
                    enteredDigits.add("6");
                    password += "6";
                    updateDots();
                }
                break;
            case R.id.button7:
                if (password.length() < 4) {
                    enteredDigits.add("7");
                    password += "7";
                    updateDots();
                }
                break;
            case R.id.button8:
                if (password.length() < 4) {
                    enteredDigits.add("8");
                    password += "8";
                    updateDots();
                }
                break;
            case R.id.button9:
                if (password.length() < 4) {
                    enteredDigits.add("9");
                    password += "9";
                    updateDots();
                }
                break;
            case R.id.remove_point:
                // Drop the last entered digit; the last remaining one clears everything
                if (!enteredDigits.isEmpty()) {
                    if (enteredDigits.size() != 1) {
                        // The regex .$ matches only the final character, so "123" becomes "12"
                        // while the list drops its last element in step.
                        password = password.replaceFirst(".$", "");
                        enteredDigits.remove(enteredDigits.size() - 1);
                        updateDots();
                        if (!enteredDigits.isEmpty()) {
                            break;
                        }
                    }
                    enteredDigits.clear();
                    password = "";
                    updateDots();
                    break;
                }
                break;
            // The done key always reaches submitPassword, which does nothing for codes shorter
            // than four digits.
            case R.id.done_point:
                submitPassword();
                break;
        }
    }

    /**
     * The dots are set purely from password.length(). The digit cases cap the length at four, so
     * the default branch is never reached from the keypad.
     */
    void updateDots() {
        switch (password.length()) {
            case 0:
                toggle1.setChecked(false);
                toggle2.setChecked(false);
                toggle3.setChecked(false);
                toggle4.setChecked(false);
                return;
            case 1:
                toggle1.setChecked(true);
                toggle2.setChecked(false);
                toggle3.setChecked(false);
                toggle4.setChecked(false);
                return;
            case 2:
                toggle1.setChecked(true);
                toggle2.setChecked(true);
                toggle3.setChecked(false);
                toggle4.setChecked(false);
                return;
            case 3:
                toggle1.setChecked(true);
                toggle2.setChecked(true);
                toggle3.setChecked(true);
                toggle4.setChecked(false);
                return;
            case 4:
                toggle1.setChecked(true);
                toggle2.setChecked(true);
                toggle3.setChecked(true);
                toggle4.setChecked(true);
                return;
            default:
                return;
        }
    }

    /**
     * Here is a trace of the two-pass flow. Entering 1,2,3,4 and pressing done stores "1234" in
     * firstPassword and clears the keypad. Entering 1,2,3,4 again saves it. Entering 1,2,3,5
     * instead shows the mismatch toast and clears, and the next try is still compared with "1234".
     */
    void submitPassword() {
        if (password.length() == 4) {
            if (firstPassword.equals("")) {
                firstPassword = password;
                lockTitleText.setText("Confirm Password");
                clearPassword();
                return;
            }
            // A mismatch falls to the else branch, which resets only the current entry and keeps
            // firstPassword.
            if (firstPassword.equals(password)) {
                // The code is stored under "vaultPassword" and "gesture_pwd_key" is set empty.
                // UnlockSettingActivity treats an empty gesture key as password mode.
                Pref.setStringValue(getApplicationContext(), "vaultPassword", firstPassword);
                Pref.setStringValue(getApplicationContext(), "gesture_pwd_key", "");
                // FirstTime defaults to true when it has never been stored. The first save flips
                // it to false and opens MainQuesActivity, and later saves skip that step.
                if (Pref.getBooleanValue(getApplicationContext(), "FirstTime", true)) {
                    Pref.setBooleanValue(getApplicationContext(), "FirstTime", false);
                    startActivity(new Intent(getApplicationContext(), MainQuesActivity.class));
                }

                if (forgotPass) {
                    startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                }
                // finish runs on every matching save, whether or not another activity was started
                // above.
                finish();
            } else {
                Toast.makeText(this, getResources().getString(R.string.not_match_firstPass), Toast.LENGTH_SHORT).show();
                clearPassword();
            }
        }
    }

    /**
     * The reset happens only when at least one digit has been entered. With nothing entered, the
     * fields and dots are already empty.
     */
    public void clearPassword() {
        if (!enteredDigits.isEmpty()) {
            enteredDigits.clear();
            password = "";
            updateDots();
        }
    }

    @Override
    protected void onResume() {
        // The language is read again on every resume, so a value changed while this screen was
        // paused is applied here.
        ShakeClose.resume();
        super.onResume();
        String languageToLoad = Pref.getStringValue(getApplicationContext(), "language", "en");
        Constant.applyLanguage(this, languageToLoad);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShakeClose.Pause();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
