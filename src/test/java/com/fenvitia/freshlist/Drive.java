package com.fenvitia.freshlist;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvitia.freshlist.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import stubs.server.ShopServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the stand-in server, the main looper driven until an answer arrives, the views' text. */
public final class Drive {

	private Drive() {
	}

	private static ActivityController<MainActivity> last;

	/** MainActivity as the host starts it, with the stand-in server up; the one before it is closed. */
	public static MainActivity main() {
		ShopServer.start();
		if (last != null) {
			try {
				last.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already closed by its own test
			}
		}
		last = Robolectric.buildActivity(MainActivity.class).setup();
		return last.get();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper until the view's text holds the given words. */
	public static void untilText(View view, String words) {
		until(() -> text(view).contains(words));
	}

	/** The fragment now in MainActivity's container. */
	public static Fragment current(MainActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** All visible text under the view. */
	public static String text(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
