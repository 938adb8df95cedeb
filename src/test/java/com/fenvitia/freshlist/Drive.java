/*
 * Test helper shared by the job tests. It starts MainActivity with ShopServer running, sets up
 * users, carts and orders over HTTPS form posts, and drives Robolectric's main looper until the UI
 * shows an expected state. until polls by idling the looper, testing a condition and sleeping,
 * because server replies are not delivered by idling alone. The object ShopServer.start() returns
 * also serves as a lock: holding it delays replies, which leaveAfter and the tests' tap use to
 * change screens, and withoutFlag uses to change product data safely. text flattens the visible
 * TextViews into newline-ended lines for contains checks.
 */
package com.fenvitia.freshlist;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvitia.freshlist.activity.MainActivity;
import com.fenvitia.freshlist.utils.ImageCacheManager;
import com.fenvitia.freshlist.utils.UserPreferences;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import stubs.server.ShopServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the stand-in server and its users, the main looper driven until an answer arrives, the views' text. */
public final class Drive {

	private Drive() {
	}

	/**
	 * Holds the controller of the activity main() built last, so the next call can close it.
	 */
	private static ActivityController<MainActivity> last;

	/**
	 * The range runs from 7000000000 to 7899999999, which is always ten digits, so separate runs
	 * are unlikely to start from the same number. mobile() then counts up from it.
	 */
	private static long nextMobile = 7_000_000_000L + new Random().nextInt(900_000_000);

	/** MainActivity as the host starts it, with the stand-in server up; the one before it is closed. */
	public static MainActivity main() {
		ShopServer.start();
		if (last != null) {
			try {
				// The previous activity goes through pause, stop and destroy. A RuntimeException
				// here is taken to mean its own test already closed it.
				last.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already closed by its own test
			}
		}
		// setup takes the new activity through create, start and resume, and makes it visible.
		last = Robolectric.buildActivity(MainActivity.class).setup();
		return last.get();
	}

	/** Posts form fields to the stand-in server, as the app does, and returns its answer. */
	public static String post(String file, String... fields) throws Exception {
		HttpsURLConnection c = (HttpsURLConnection) new URL("https://shop.example/app/" + file).openConnection();
		c.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		// fields alternate name and value, and an odd count throws at the last name. Only values
		// are URL-encoded, so post(f, "a", "1", "b", "x y") sends a=1&b=x+y.
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		c.getOutputStream().write(body.toString().getBytes(UTF_8));
		// Reading the input stream sends the request and returns the whole reply as UTF-8. An
		// error status makes getInputStream throw IOException.
		return new String(c.getInputStream().readAllBytes(), UTF_8);
	}

	/** A mobile number that no user has registered yet. */
	public static synchronized String mobile() {
		// The method is synchronized, so concurrent callers never get the same number.
		return String.valueOf(nextMobile++);
	}

	/** Registers a fresh user on the server, logs them in on the device with the address, returns the id. */
	public static int newUser(Activity activity, String address) throws Exception {
		String mobile = mobile();
		// The id is read from data.user_id in the JSON reply. A reply without it throws
		// JSONException and fails the test.
		int id = new JSONObject(post("app_user_login_register.php", "action", "Register", "full_name", "Ravi Kale",
				"mobile", mobile, "email", "ravi@example.in", "password", "pw")).getJSONObject("data").getInt("user_id");
		UserPreferences user = new UserPreferences(activity);
		user.saveUser(id, "Ravi Kale", mobile, "ravi@example.in");
		// An empty address leaves the user with no delivery address, which
		// deliveryAddressNeedsAnAddress relies on.
		user.setAddress(address);
		return id;
	}

	/** The stand-in server's products; a test changes them only while it holds the server. */
	@SuppressWarnings("unchecked")
	public static List<JSONObject> products() throws Exception {
		Field products = ShopServer.class.getDeclaredField("products");
		products.setAccessible(true);
		// Field.get returns the server's own list object, so changes to its products alter what
		// the server serves.
		return (List<JSONObject>) products.get(ShopServer.start());
	}

	/** Runs the body with the flag ("offer", "new_launch") cleared on the server's products, then sets it again. */
	public static void withoutFlag(String flag, Runnable body) throws Exception {
		List<JSONObject> flagged = new ArrayList<>();
		synchronized (ShopServer.start()) {
			for (JSONObject p : products()) {
				if (p.optBoolean(flag)) {
					// JSONObject.put returns the same object, so flagged collects exactly the
					// products whose flag was cleared.
					flagged.add(p.put(flag, false));
				}
			}
		}
		// The body runs outside the lock so the app's requests can be answered. The finally block
		// restores only the cleared flags, even when an assertion throws.
		try {
			body.run();
		} finally {
			synchronized (ShopServer.start()) {
				for (JSONObject p : flagged) {
					p.put(flag, true);
				}
			}
		}
	}

	/**
	 * Takes the step and leaves its screen by back while the server holds its answer (its handler is
	 * synchronized on it), and returns the dialog the step showed once the screen is detached.
	 */
	public static Dialog leaveAfter(MainActivity activity, Runnable step) {
		FragmentManager fragments = activity.getSupportFragmentManager();
		synchronized (ShopServer.start()) {
			step.run();
			fragments.executePendingTransactions();
			Dialog shown = ShadowDialog.getLatestDialog();
			// The fragment is captured before the pop so the wait below can watch for it to be
			// detached.
			Fragment left = fragments.findFragmentById(R.id.fragment_container);
			// A step that pushed nothing onto the back stack fails here, because there is nothing
			// to pop.
			assertTrue(fragments.popBackStackImmediate());
			// until idles the looper while the lock is still held, so the reply cannot arrive
			// before the screen has lost its activity.
			until(() -> left.getActivity() == null);
			return shown;
		}
	}

	/** Counts the app's requests to the .php file that finish from now on, answered or failed. */
	public static AtomicInteger answered(Activity activity, String file) {
		AtomicInteger count = new AtomicInteger();
		// The listener is never removed here. It counts any finished request whose URL ends with
		// the file name.
		ImageCacheManager.getInstance(activity).getRequestQueue().addRequestFinishedListener(r -> {
			if (r.getUrl().endsWith(file)) {
				count.incrementAndGet();
			}
		});
		return count;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void until(BooleanSupplier condition) {
		// The ten-second limit is measured in wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 10_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is tested before the deadline, so a condition that is true on the last
			// pass still succeeds.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// The short sleep gives requests answered off the main thread time to post their
				// results to the looper.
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
		// Idling first lets pending fragment transactions commit, so the container holds the
		// newest fragment.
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
		// An invisible or gone view is skipped along with all of its children, and null children
		// are tolerated.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// Each text ends with a newline, so tests can match neighbouring views as A\nB.
			// EditTexts and buttons are TextViews and are included.
			out.append(((TextView) view).getText()).append('\n');
		}
		// Children are visited in index order, which is the order the lines appear in the result.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
