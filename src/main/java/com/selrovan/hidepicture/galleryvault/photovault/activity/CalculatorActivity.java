/*
 * A working calculator that also serves as the vault's cover and entrance. onCreate registers a
 * screen on/off receiver on the application context and, when the appVault_flag preference is set
 * (its default), sends the user straight to PassLockActivity and finishes; otherwise a long press
 * on the app_vault view does so, passing on any media handed in through the intent. Every button
 * goes to onClick, which keeps the display text and ans equal and records in operatorPositions the
 * index of the last digit before each operator. Equals evaluates those pieces strictly left to
 * right, with no precedence, and leaves the formatted result as the start of the next entry.
 */
package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.selrovan.hidepicture.galleryvault.photovault.InitApplication;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.receiver.ScreenReceiver;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;

public class CalculatorActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Holds the same characters as the display; onClick changes both together, and equals reads
     * this copy.
     */
    private String ans = "";
    TextView textView;
    /**
     * Set back to true on every onCreate; being public and static, other screens can read or
     * change it.
     */
    public static boolean galleryInterstitialAds = true;
    ImageView appVault;
    /**
     * For each operator typed, the index of the character just before it, in typing order. Equals
     * adds one more entry for the end of the expression, so n operators give n + 1 entries and n
     * operations.
     */
    ArrayList<Integer> operatorPositions = new ArrayList<>();
    boolean ok = false;
    boolean getMedia;
    ArrayList<String> selectedMedia = new ArrayList<>();
    ArrayList<String> docList = new ArrayList<>();

    boolean openGalleryVault = true;

    /**
     * The latest calculator instance, assigned in onCreate after its buttons are wired;
     * getCalActivity hands it to other code.
     */
    public static Activity activity;

    /**
     * The screen receiver registered on the application. Each onCreate unregisters the one before
     * it, so a single receiver stays registered after the calculator itself finishes.
     */
    static BroadcastReceiver mReceiver;

    public static Activity getCalActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // From API 21 the status bar is painted white with the light-status-bar flag set, so it
        // matches the calculator's light screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
        }

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        if (mReceiver != null)
            getApplicationContext().unregisterReceiver(mReceiver);
        // Built with this activity but registered on the application context, so it keeps
        // receiving screen on and off after the calculator closes.
        mReceiver = new ScreenReceiver(this);
        getApplicationContext().registerReceiver(mReceiver, intentFilter);

        galleryInterstitialAds = true;
        // When the flag is on (true if never stored), the lock screen is opened at once and the
        // calculator finished. The rest of onCreate still runs, which keeps super.onCreate called
        // as the framework requires, and openGalleryVault set to false stops the hint from
        // showing.
        if (Pref.getBooleanValue(getApplicationContext(), "appVault_flag", true)) {

            Intent intent = new Intent(getApplicationContext(), PassLockActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            openGalleryVault = false;
            finish();
        }

        if (InitApplication.isDarkModeEnabled())
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        else
            AppCompatDelegate.setDefaultNightMode( AppCompatDelegate.MODE_NIGHT_NO);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);

        textView = findViewById(R.id.textView1);
        appVault = findViewById(R.id.app_vault);

        findViewById(R.id.buttonClearText).setOnClickListener(this);
        findViewById(R.id.buttonDelete).setOnClickListener(this);
        findViewById(R.id.buttonPercentage).setOnClickListener(this);
        findViewById(R.id.buttonDivide).setOnClickListener(this);
        findViewById(R.id.buttonAdd).setOnClickListener(this);
        findViewById(R.id.buttonSubtraction).setOnClickListener(this);
        findViewById(R.id.buttonMultiply).setOnClickListener(this);
        findViewById(R.id.buttonEqual).setOnClickListener(this);
        findViewById(R.id.buttonSquare).setOnClickListener(this);
        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.button3).setOnClickListener(this);
        findViewById(R.id.button4).setOnClickListener(this);
        findViewById(R.id.button5).setOnClickListener(this);
        findViewById(R.id.button6).setOnClickListener(this);
        findViewById(R.id.button7).setOnClickListener(this);
        findViewById(R.id.button8).setOnClickListener(this);
        findViewById(R.id.button9).setOnClickListener(this);
        findViewById(R.id.buttonPoint).setOnClickListener(this);
        findViewById(R.id.buttonZero).setOnClickListener(this);

        Constant.addActivities("CalculatorActivity", this);
        activity = this;

        // A launch with EXIT set closes the calculator right after it is set up.
        boolean isFinish = getIntent().getBooleanExtra("EXIT", false);
        if (isFinish)
            finish();

        getMedia = getIntent().getBooleanExtra("getMedia", false);
        // getStringArrayListExtra gives null when the extra is absent, so both lists may be null
        // here; they are only forwarded, never read item by item.
        selectedMedia = getIntent().getStringArrayListExtra("selectedMedia");
        docList = getIntent().getStringArrayListExtra("docList");

        appVault.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Media forwarding only happens for a getMedia launch: a non-empty selectedMedia
                // is passed on, otherwise docList is passed on, even if it is null.
                if (getMedia) {
                    if (selectedMedia != null && selectedMedia.size() > 0) {
                        startActivity(new Intent(getApplicationContext(), PassLockActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .putExtra("getMedia", true)
                                .putExtra("selectedMedia", selectedMedia));
                    } else {
                        startActivity(new Intent(getApplicationContext(), PassLockActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .putExtra("getMedia", true)
                                .putExtra("docList", docList));
                    }
                } else {
                    startActivity(new Intent(getApplicationContext(), PassLockActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
                finish();
                return true;
            }
        });


        if (openGalleryVault) {
            // The pref is turned off right after the guide is shown, so the hint appears only
            // once, however quickly it is dismissed.
            if (Pref.getBooleanValue(getApplicationContext(), "open_galleryVault_hint", true)) {
                new GuideView.Builder(this)
                        .setTitle("")
                        .setContentText("Click Long press to open Gallery Vault")
                        .setTargetView(appVault)
                        .setContentTextSize(12)
                        .setTitleTextSize(1)
                        .setIndicatorHeight(5)
                        .setIndicatorWidthSize(5)
                        .setDismissType(DismissType.outside)
                        .build()
                        .show();
                Pref.setBooleanValue(getApplicationContext(), "open_galleryVault_hint", false);
            }
        }
    }

    /**
     * A chain of separate if blocks rather than else-if; since each tests a different view id, at
     * most one runs per click.
     */
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.buttonClearText)
        {
            ans = "";
            textView.setText("");
            operatorPositions.clear();
        }
        if (i == R.id.button1)
        {
            ans += "1";
            textView.setText(textView.getText() + "1");
        }
        if (i == R.id.button2)
        {
            ans += "2";
            textView.setText(textView.getText() + "2");
        }
        if (i == R.id.button3)
        {
            ans += "3";
            textView.setText(textView.getText() + "3");
        }
        if (i == R.id.button4)
        {
            ans += "4";
            textView.setText(textView.getText() + "4");
        }
        if (i == R.id.button5)
        {
            ans += "5";
            textView.setText(textView.getText() + "5");
        }
        if (i == R.id.button6)
        {
            ans += "6";
            textView.setText(textView.getText() + "6");
        }
        if (i == R.id.button7)
        {
            ans += "7";
            textView.setText(textView.getText() + "7");
        }
        if (i == R.id.button8)
        {
            ans += "8";
            textView.setText(textView.getText() + "8");
        }
        if (i == R.id.button9)
        {
            ans += "9";
            textView.setText(textView.getText() + "9");
        }
        if (i == R.id.buttonZero)
        {
            ans += "0";
            textView.setText(textView.getText() + "0");
        }
        if (i == R.id.buttonPoint)
        {
            // Until a non-empty vaultPassword is stored, point, square and the five operators only
            // show an error toast; digits, delete, clear and equals always work.
            if (!Pref.getStringValue(getApplicationContext(),"vaultPassword", "").equalsIgnoreCase(""))
            {
                if (!textView.getText().toString().isEmpty())
                {
                    String string = textView.getText().toString();
                    char current = string.charAt(string.length() - 1);
                    // A point is added only after a digit and only if the whole line has none yet,
                    // so "1.5+2" takes no second point.
                    if ((!string.contains(".")) && (current != '+') && ((current != '-')) && (current != '%') && (current != '*') && (current != '/') && current != '.') {
                        ans += ".";
                        textView.setText(textView.getText() + ".");
                    }
                }
            }
            else
            {
                Toast.makeText(this, getResources().getString(R.string.cal_character_error), Toast.LENGTH_SHORT).show();
            }
        }
        if (i == R.id.buttonSquare)
        {
            if (!Pref.getStringValue(getApplicationContext(), "vaultPassword", "").equalsIgnoreCase(""))
            {
                if (!textView.getText().toString().isEmpty())
                {
                    String string = textView.getText().toString();
                    // Square works only on a plain number: "16" becomes "4.0", printed by
                    // Double.toString, and replaces ans; any operator in the line gives "Invalid".
                    if ((!string.contains("*")) && (!string.contains("/")) && (!string.contains("-")) && (!string.contains("+")) && (!string.contains("%")))
                    {
                        double number = Double.parseDouble(string);
                        number = Math.sqrt(number);
                        textView.setText(Double.toString(number));
                        ans = Double.toString(number);
                    }
                    else
                    {
                        Toast.makeText(this, "Invalid", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else
            {
                Toast.makeText(this, getResources().getString(R.string.cal_character_error), Toast.LENGTH_SHORT).show();
            }
        }
        // Drops the last character and copies the result back into ans, so "125" becomes "12" in
        // both. A dropped operator takes its stored position with it.
        if (i == R.id.buttonDelete)
        {
            if (!textView.getText().toString().isEmpty())
            {
                String string = textView.getText().toString();
                StringBuilder trimmed = new StringBuilder();
                for (int k = 0; k < string.length() - 1; k++) {
                    char c = string.charAt(k);
                    trimmed.append(c);
                }
                String trimmedText = trimmed.toString();
                // Integer.valueOf makes this remove(Object), removing the value rather than the
                // element at that index. A stored position equals length - 2 only when the last
                // character is an operator: "12+" drops position 1, while "12+3" removes nothing.
                operatorPositions.remove(Integer.valueOf(string.length() - 2));
                ans = trimmedText;
                textView.setText(trimmedText);
            }
        }
        if (i == R.id.buttonDivide)
        {
            if (!Pref.getStringValue(getApplicationContext(), "vaultPassword", "").equalsIgnoreCase(""))
            {
                if (!textView.getText().toString().isEmpty())
                {
                    String string = textView.getText().toString();
                    char current = string.charAt(string.length() - 1);
                    // An operator is accepted only after a digit, so a second operator in a row is
                    // ignored without a message. Typing "/" after "12" stores position 1 and shows
                    // "12/".
                    if ((current != '+') && (current != '-') && (current != '%') && (current != '*') && (current != '/') && (current != '.'))
                    {
                        operatorPositions.add(string.length() - 1);
                        ans += "/";
                        textView.setText(textView.getText() + "/");
                    }
                }
            }
            else
            {
                Toast.makeText(this, getResources().getString(R.string.cal_character_error), Toast.LENGTH_SHORT).show();
            }
        }
        if (i == R.id.buttonMultiply)
        {
            if (!Pref.getStringValue(getApplicationContext(), "vaultPassword", "").equalsIgnoreCase(""))
            {
                if (!textView.getText().toString().isEmpty())
                {
                    String string = textView.getText().toString();
                    char current = string.charAt(string.length() - 1);
                    if ((current != '+') && ((current != '-')) && (current != '%') && (current != '*') && (current != '/') && current != '.')
                    {
                        // Stored before the "*" is appended, so the value is the index of the last
                        // digit of the operand before it.
                        operatorPositions.add(string.length() - 1);
                        ans += "*";
                        textView.setText(textView.getText() + "*");
                    }
                }
            }
            else
            {
                Toast.makeText(this, getResources().getString(R.string.cal_character_error), Toast.LENGTH_SHORT).show();
            }
        }
        if (i == R.id.buttonSubtraction)
        {
            if (!Pref.getStringValue(getApplicationContext(), "vaultPassword", "").equalsIgnoreCase(""))
            {
                if (!textView.getText().toString().isEmpty())
                {
                    String string = textView.getText().toString();
                    char current = string.charAt(string.length() - 1);
                    if ((current != '+') && ((current != '-')) && (current != '%') && (current != '*') && (current != '/') && (current != '.'))
                    {
                        // A minus needs a digit before it, so a line cannot start with a negative
                        // number.
                        operatorPositions.add(string.length() - 1);
                        ans += "-";
                        textView.setText(textView.getText() + "-");
                    }
                }
            }
            else
            {
                Toast.makeText(this, getResources().getString(R.string.cal_character_error), Toast.LENGTH_SHORT).show();
            }
        }
        if (i == R.id.buttonAdd)
        {
            if (!Pref.getStringValue(getApplicationContext(), "vaultPassword", "").equalsIgnoreCase(""))
            {
                if (!textView.getText().toString().isEmpty())
                {
                    String string = textView.getText().toString();
                    char current = string.charAt(string.length() - 1);
                    if ((current != '+') && ((current != '-')) && (current != '%') && (current != '*') && (current != '/') && (current != '.'))
                    {
                        operatorPositions.add(string.length() - 1);
                        ans += "+";
                        textView.setText(textView.getText() + "+");
                    }
                }
            }
            else
            {
                Toast.makeText(this, getResources().getString(R.string.cal_character_error), Toast.LENGTH_SHORT).show();
            }
        }
        if (i == R.id.buttonPercentage)
        {
            if (!Pref.getStringValue(getApplicationContext(),"vaultPassword", "").equalsIgnoreCase(""))
            {
                if (!textView.getText().toString().isEmpty())
                {
                    String string = textView.getText().toString();
                    char current = string.charAt(string.length() - 1);
                    if ((current != '+') && ((current != '-')) && (current != '%') && (current != '*') && (current != '/') && current != '.')
                    {
                        // Percent is stored like any other operator and applied by equals in its
                        // left-to-right turn.
                        operatorPositions.add(string.length() - 1);
                        ans += "%";
                        textView.setText(textView.getText() + "%");
                    }
                }
            }
            else {
                Toast.makeText(this, getResources().getString(R.string.cal_character_error), Toast.LENGTH_SHORT).show();
            }
        }
        if (i == R.id.buttonEqual)
        {
            if (!textView.getText().toString().isEmpty())
            {
                // An expression ending in an operator or point is refused with "Invalid" and left
                // as it was.
                char current = ans.charAt(ans.length() - 1);
                if ((current == '+') || (current == '-') || (current == '%') || (current == '*') || (current == '/') || (current == '.'))
                {
                    Toast.makeText(getApplicationContext(), "Invalid", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // The closing entry marks the last digit of the final operand. For "12+3*2"
                    // the positions become 1, 3 and 5, and whole is "12+3*2=".
                    operatorPositions.add(ans.length() - 1);
                    String whole = ans + "=";

                    String firstOperand;
                    if (whole.length() > (operatorPositions.get(0) + 1))
                    {
                        // The first operand runs up to and including the first position: "12" in
                        // the example.
                        firstOperand = whole.substring(0, operatorPositions.get(0) + 1);
                    }
                    else
                    {
                        firstOperand = "0";
                    }
                    if (firstOperand.contains("="))
                    {
                        firstOperand.replace("=", "");
                    }
                    double result = Double.parseDouble(firstOperand);
                    // Each pair of neighbouring positions gives one step: the operator sits at the
                    // first position + 1 and its operand runs from the first position + 2 through
                    // the second position. For the example, step one reads "+" and "3" and gives
                    // 15, step two reads "*" and "2" and gives 30, not 18.
                    for (int iterate = 0; iterate < operatorPositions.size() - 1; iterate++)
                    {
                        String operandText;
                        if ((operatorPositions.get(iterate) + 2) < (operatorPositions.get(iterate + 1) + 1))
                        {
                            operandText = whole.substring(operatorPositions.get(iterate) + 2, operatorPositions.get(iterate + 1) + 1);
                        }
                        else
                        {
                            operandText = "0";
                        }
                        double num2 = Double.parseDouble(operandText);
                        if (whole.charAt(operatorPositions.get(iterate) + 1) == '+')
                        {
                            result += num2;
                        }
                        else if (whole.charAt(operatorPositions.get(iterate) + 1) == '-')
                        {
                            result -= num2;
                        }
                        else if (whole.charAt(operatorPositions.get(iterate) + 1) == '/')
                        {
                            result /= num2;
                        }
                        else if (whole.charAt(operatorPositions.get(iterate) + 1) == '*')
                        {
                            result *= num2;
                        }
                        else if (whole.charAt(operatorPositions.get(iterate) + 1) == '%')
                        {
                            // A percent step multiplies and divides by 10000, so "50%20" gives 50
                            // * 20 / 10000 = 0.1.
                            result = (result * num2) / 10000;
                        }
                    }
                    // "0.#" keeps at most one decimal, so 10/4 shows "2.5" and 1/3 shows "0.3",
                    // with a point in every locale so the result parses again. The positions are
                    // then cleared for the next entry.
                    DecimalFormat decfor = new DecimalFormat("0.#", new DecimalFormatSymbols(Locale.US));
                    String string = decfor.format(result);
                    operatorPositions.clear();
                    // Dividing by zero leaves no number to go on with, so it is rejected and the
                    // entry cleared.
                    if (Double.isInfinite(result) || Double.isNaN(result))
                    {
                        Toast.makeText(getApplicationContext(), "Invalid", Toast.LENGTH_SHORT).show();
                        string = "";
                    }
                    // A result that formats as "0", such as "5-5" or "0.04", leaves the display
                    // empty rather than showing 0.
                    if (string.equals("0"))
                    {
                        string = "";
                    }
                    textView.setText(string);
                    // ans takes the result, so further keys continue from it: after "30", typing
                    // "+1" and equals gives 31, while a digit is appended, giving "305".
                    ans = string;
                }
            }
        }
    }


}
