/*
 * Lets the user pick the app language on first run. The saved language preselects a radio button,
 * and a listener maps later picks to a language code. Continue stores the code, marks the
 * first-language step done with "yes", applies the locale to this app's resources and moves on to
 * MainActivity.
 */
package com.fenvitia.freshlist.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.UserPreferences;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Locale;

public class ChooseLanguage extends AppCompatActivity {
	RadioGroup languageGroup;
	RadioButton englishButton,hindiButton,marathiButton;
	FloatingActionButton continueButton;
	Locale locale;
	String selectedLanguage = "";
	UserPreferences session;

	private void openMainActivity(){
		Intent mainIntent = new Intent(ChooseLanguage.this, MainActivity.class);
		startActivity(mainIntent);
		// The transition override follows startActivity so it applies to this switch, and finish
		// keeps back from returning to the picker.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	/**
	 * Replaces the locale in the current resource configuration, so later lookups through these
	 * resources use the chosen language's strings.
	 */
	public void setAppLocale(String localeCode){
		locale = new Locale(localeCode);
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration config = resources.getConfiguration();
		config.locale = locale;
		resources.updateConfiguration(config, dm);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		session = new UserPreferences(this);
		// Window features must be requested before setContentView, which is why the layout is set
		// after them.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_choose_language);

		languageGroup = findViewById(R.id.choose_languages_radioGroup);
		englishButton = findViewById(R.id.choose_languages_rdo_english);
		hindiButton = findViewById(R.id.choose_languages_rdo_hindi);
		marathiButton = findViewById(R.id.choose_languages_rdo_marathi);
		continueButton = findViewById(R.id.choose_languages_b_continue);

		// Preselect the saved language
		if (session.getLanguage().equalsIgnoreCase("en"))
		{
			// Set before the listener is attached, so no callback fires here and the code is
			// copied by hand.
			englishButton.setChecked(true);
			selectedLanguage = session.getLanguage();
		}
		else if (session.getLanguage().equalsIgnoreCase("hi"))
		{
			hindiButton.setChecked(true);
			selectedLanguage = session.getLanguage();
		}
		else if (session.getLanguage().equalsIgnoreCase("mr"))
		{
			marathiButton.setChecked(true);
			selectedLanguage = session.getLanguage();
		}

		languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton checkRadioButton = group.findViewById(checkedId);

				// Buttons are told apart by their tag strings, not their ids; a tag other than
				// these three leaves the previous code in place.
				if (checkRadioButton.getTag().equals("English")){
					selectedLanguage = "en";
				}
				if (checkRadioButton.getTag().equals("Hindi")){
					selectedLanguage = "hi";
				}
				if (checkRadioButton.getTag().equals("Marathi")){
					selectedLanguage = "mr";
				}

			}
		});

		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// RadioGroup reports -1 when no button is checked.
				if (languageGroup.getCheckedRadioButtonId() == -1){
					Toast.makeText(getApplicationContext(), "Please Select Language", Toast.LENGTH_SHORT).show();
				}
				else {
					session.setLanguage(selectedLanguage);
					session.setFirstLanguage("yes");
					// The locale is applied before MainActivity starts, so its layout inflates in
					// the new language.
					setAppLocale(selectedLanguage);
					openMainActivity();
				}
			}
		});

	}



}
