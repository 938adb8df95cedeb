/*
 * Stand-in for the phone that hosts the app: Robolectric plays the device. The start brings up
 * the stand-in shop server, has the host create the launcher activity (Splash), starts each
 * activity that one starts in turn, and prints the text of the screen it reaches.
 * Run: mvn -B test -Dtest=AppStart            (a fresh install: the language choice)
 *      mvn -B test -Dtest=AppStart -Dstart.language=English   (that choice made: the home screen)
 */
package stubs.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

import stubs.server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		ShopServer.start();
		String language = System.getProperty("start.language", "");
		Activity activity = Robolectric.buildActivity(com.fenvitia.freshlist.activity.Splash.class).setup().get();
		Intent next;
		while ((next = nextStarted(activity, 6000)) != null) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			// Robolectric only records a started intent and never launches its activity, unlike a
			// device. Each next activity is therefore built here from that intent.
			activity = Robolectric.buildActivity(type, next).setup().get();
			if (!language.isEmpty() && activity instanceof com.fenvitia.freshlist.activity.ChooseLanguage) {
				activity.getWindow().getDecorView().findViewWithTag(language).performClick();
				activity.findViewById(com.fenvitia.freshlist.R.id.choose_languages_b_continue).performClick();
			}
		}
		settle(4000);
		StringBuilder text = new StringBuilder("Screen: " + activity.getClass().getSimpleName() + "\n");
		collect(activity.getWindow().getDecorView(), text);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			text.append("Dialog:\n");
			collect(dialog.getWindow().getDecorView(), text);
		}
		System.out.println(text);
	}

	/** Runs the main looper until the activity starts another one, or the time is up. */
	static Intent nextStarted(Activity activity, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Robolectric's paused main looper runs posted work only when idled here, whereas a
			// device's looper runs it continuously.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	/** Runs the main looper for a while, so that the server's answers arrive. */
	static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}
}
