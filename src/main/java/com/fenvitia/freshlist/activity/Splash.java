/*
 * Shows the splash screen, with a font from the assets applied to the title. A thread advances the
 * progress bar while reapplying the saved locale. It then opens ChooseLanguage if the
 * first-language flag reads "no", or MainActivity otherwise.
 */
package com.fenvitia.freshlist.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.UserPreferences;

import java.util.Locale;

public class Splash extends AppCompatActivity {

	private ProgressBar progressBar;
	private TextView titleView;
	String languageSelected = "";
	Locale locale;
	String selectedLanguage = "";
	UserPreferences session;

	/**
	 * Steps i by 2 from 0 to 98 with a 50 ms sleep each, so the 50 steps take about 2.5 seconds
	 * and the bar stops at 98.
	 */
	private void runLoading(){
		int i = 0;
		while (i < 100){
			try {
				Thread.sleep(50);
				progressBar.setProgress(i);
				// The saved language is applied on every step, so its current value is in place
				// before the next activity starts.
				selectedLanguage = session.getLanguage();
				setAppLocale(selectedLanguage);
			}
			catch (Exception e){
				e.printStackTrace();
			}
			i += 2;
		}
	}

	private void navigateNext(){
		Intent nextIntent;
		// Only the exact string "no" leads to the language picker; any other stored value,
		// including the "yes" ChooseLanguage saves, goes straight to MainActivity.
		if (languageSelected.equals("no")){
			nextIntent = new Intent(Splash.this, ChooseLanguage.class);
		}
		else {
			nextIntent = new Intent(Splash.this, MainActivity.class);
		}

		startActivity(nextIntent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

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

		languageSelected = session.getFirstLanguage();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);

		titleView = findViewById(R.id.splash_screen_txt_app_name);
		progressBar = findViewById(R.id.splash_screen_progress_bar);

		Typeface myFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/shaded.ttf");
		titleView.setTypeface(myFont);

		// runLoading and navigation run on this new thread, so onCreate returns without waiting
		// out the delay.
		Thread splashTread = new Thread(new Runnable() {
			@Override
			public void run() {
				runLoading();
				navigateNext();
				finish();
			}
		});
		splashTread.start();
	}
}
