/*
 * Robolectric tests of how the app starts. On a fresh install Splash goes to ChooseLanguage; with
 * a saved language it goes straight to MainActivity and applies that locale. ChooseLanguage's
 * Continue button is tested both with and without a choice made. The language and first-language
 * flag saved through UserPreferences before Splash is built decide which activity Splash starts.
 */
package com.fenvitia.freshlist.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ProgressBar;

import com.fenvitia.freshlist.Drive;
import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start at Splash, and the language choice. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {

	/**
	 * Drive.until's condition also stores the intent it reads, so the first started intent found
	 * is returned. The one-element array lets the lambda hand that result out, which a local
	 * variable could not.
	 */
	private static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		Drive.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void aFreshInstallGoesFromSplashToTheLanguageChoice() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Intent next = nextStarted(splash);
		assertEquals(ChooseLanguage.class.getName(), next.getComponent().getClassName());
		// By the time Splash hands over, its progress bar must stand at 98.
		assertEquals(98, ((ProgressBar) splash.findViewById(R.id.splash_screen_progress_bar)).getProgress());
	}

	@Test
	public void aChosenLanguageIsAppliedAndMainActivityOpens() {
		UserPreferences session = new UserPreferences(RuntimeEnvironment.getApplication());
		// A saved language together with the first-language flag "yes" makes Splash skip the
		// language choice.
		session.setLanguage("mr");
		session.setFirstLanguage("yes");
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Intent next = nextStarted(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Splash must have applied the saved "mr" to its own resources' locale.
		assertEquals("mr", splash.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void continueWithNothingChosenAsksForALanguage() {
		ChooseLanguage choose = Robolectric.buildActivity(ChooseLanguage.class).setup().get();
		choose.findViewById(R.id.choose_languages_b_continue).performClick();
		assertEquals("Please Select Language", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(choose).getNextStartedActivity() == null);
	}

	@Test
	public void choosingHindiSavesItAndOpensMainActivity() {
		ChooseLanguage choose = Robolectric.buildActivity(ChooseLanguage.class).setup().get();
		// Choosing Hindi must save both "hi" and the "yes" flag, the pair the second test shows
		// makes Splash skip the choice later.
		choose.findViewById(R.id.choose_languages_rdo_hindi).performClick();
		choose.findViewById(R.id.choose_languages_b_continue).performClick();
		UserPreferences session = new UserPreferences(choose);
		assertEquals("hi", session.getLanguage());
		assertEquals("yes", session.getFirstLanguage());
		assertEquals("hi", choose.getResources().getConfiguration().locale.getLanguage());
		assertEquals(MainActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
		// ChooseLanguage must finish itself after starting MainActivity.
		assertTrue(choose.isFinishing());
	}
}
