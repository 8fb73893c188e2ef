/*
 * Lets the user pick a recovery question from the questions_list array and type an answer, saving
 * both to Pref as "saveQues" and "saveAnswer" before opening HomeActivity and finishing. On
 * opening, the saved question is looked up by its text to preselect it, and the saved answer is
 * put back in the field. The answer is kept with its spaces removed, and both saving and the back
 * key end at HomeActivity.
 */
package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.shakeCloseUtils.ShakeClose;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

public class MainQuesActivity extends AppCompatActivity {

    Spinner spinner;
    String[] questions;
    EditText answerTxt;
    TextView save;
    /**
     * Stays 0 when no question is saved or none of the items matches it, so the first question is
     * preselected.
     */
    int selectedIndex;
    /**
     * Filled only by the spinner listener; it stays empty until the spinner reports a selection.
     */
    String selectedQuestion = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ques);

        Constant.addActivities("MainQuesActivity", this);
        Constant.applyLanguage(this, Pref.getStringValue(getApplicationContext(), "language", "en"));

        spinner = findViewById(R.id.spinner);
        answerTxt = findViewById(R.id.answer_txt);
        save = findViewById(R.id.save);

        questions = getResources().getStringArray(R.array.questions_list);

        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(MainQuesActivity.this, R.layout.spinner_item_selected, questions);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        spinner.setAdapter(spinnerArrayAdapter);

        String savedQuestion = Pref.getStringValue(getApplicationContext(), "saveQues", "");
        if (!savedQuestion.equalsIgnoreCase("")) {
            // The match is exact and case-sensitive; if the same text appears twice the last index
            // wins.
            for (int i = 0; i < spinner.getCount(); i++) {
                if (spinner.getItemAtPosition(i).equals(savedQuestion)) {
                    selectedIndex = i;
                }
            }
        }
        // The spinner reports its first selection to the listener below once laid out, which fills
        // selectedQuestion.
        spinner.setSelection(selectedIndex);
        // The field is filled with the stored answer, which has no spaces.
        if (!Pref.getStringValue(getApplicationContext(), "saveAnswer", "").equalsIgnoreCase("")) {
            answerTxt.setText(Pref.getStringValue(getApplicationContext(), "saveAnswer", ""));
        }

        spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                selectedQuestion = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {

            }
        });
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An answer that is empty once its spaces are removed, as it is stored, is
                // rejected.
                if (answerTxt.getText().toString().replace(" ", "").equals("")) {
                    Toast.makeText(MainQuesActivity.this, getResources().getString(R.string.empty_answer_msg), Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager inputManager = (InputMethodManager) MainQuesActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only when the input service exists, is active, and
                    // some view has focus.
                    if (inputManager != null && inputManager.isActive() && getCurrentFocus() != null)
                        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                    // The question is saved as its text, not its index, which is why onCreate
                    // matches it back by text.
                    Pref.setStringValue(getApplicationContext(), "saveQues", selectedQuestion);
                    // Spaces are removed before saving, so "my dog" is stored as "mydog".
                    Pref.setStringValue(getApplicationContext(), "saveAnswer", answerTxt.getText().toString().replace(" ", ""));
                    // HomeActivity is started and this screen finished, so back from home does not
                    // return here.
                    startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                    Toast.makeText(MainQuesActivity.this, getResources().getString(R.string.save_recovery_password_msg), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
        // The shake sensor made here is resumed in onResume and paused in onPause.
        ShakeClose.sensorCreate(this);

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen; HomeActivity is started as well, so back
        // always lands there.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Shake detection is resumed before super.onResume, and the language is applied again from
        // the preference.
        ShakeClose.resume();
        super.onResume();
        Constant.applyLanguage(this, Pref.getStringValue(getApplicationContext(), "language", "en"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShakeClose.Pause();
    }
}
