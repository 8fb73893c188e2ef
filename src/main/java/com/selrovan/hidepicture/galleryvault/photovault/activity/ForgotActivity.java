/*
 * Lets the user reset their lock by answering the stored security question. The question and
 * answer come from Pref under saveQues and saveAnswer. A correct answer opens SetPassActivity or
 * SetPatternActivity, chosen by the setPass extra, with forgotPass set to true, and closes this
 * screen.
 */
package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

public class ForgotActivity extends AppCompatActivity {
	
	TextView resetPass,questionTxt;
	EditText answerTxt;
	boolean setPass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot);
		Constant.addActivities("ForgotActivity",this);
		resetPass = findViewById(R.id.reset_pass);
		questionTxt =  findViewById(R.id.question_txt);
		answerTxt = findViewById(R.id.answer_txt);
		
		// Defaults to true, so without the extra the password screen is opened.
		setPass = getIntent().getBooleanExtra("setPass",true);
		
		questionTxt.setText(Pref.getStringValue(getApplicationContext(), "saveQues",""));
		
		resetPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spaces are stripped from the typed answer only, so typing my dog matches a
				// stored mydog. An empty stored answer never matches.
				String answer = answerTxt.getText().toString().replace(" ","");
				String savedAnswer = Pref.getStringValue(getApplicationContext(), "saveAnswer", "");
				if (!savedAnswer.isEmpty() && answer.equals(savedAnswer)) {
					if (setPass) {
						startActivity(new Intent(getApplicationContext(), SetPassActivity.class).putExtra("forgotPass", true));
						finish();
					} else {
						startActivity(new Intent(getApplicationContext(), SetPatternActivity.class).putExtra("forgotPass", true));
						finish();
					}
				} else if (answerTxt.getText().toString().equals("")){
					Toast.makeText(ForgotActivity.this, getResources().getString(R.string.forgot_instert_answer), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ForgotActivity.this, getResources().getString(R.string.not_match_answer), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
