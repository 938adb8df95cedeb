/*
 * Decides at most once a day, separately for each SDK tag and for the global case, whether a
 * heartbeat should be sent, and records the send time when it says yes. Both public checks map to
 * a preferences key and share one private check-and-record step, under the lock of the single
 * shared instance.
 */
package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps, in the app's preferences, when each heartbeat was last sent: one time per SDK tag and
 * one global time. A heartbeat is due when none was recorded within the last day.
 */
class HeartBeatStore {

	private static final String PREFERENCES_NAME = "HeartBeatStore";
	private static final String GLOBAL_KEY = "global";
	private static final String SDK_KEY_PREFIX = "sdk:";
	private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * Created on the first getInstance call; later calls get this same object whatever context
	 * they pass.
	 */
	private static HeartBeatStore instance = null;
	private final SharedPreferences preferences;

	private HeartBeatStore(Context context) {
		this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	static synchronized HeartBeatStore getInstance(Context context) {
		if (instance == null) {
			// The application context is stored so that the single instance never holds on to the
			// first caller's activity.
			instance = new HeartBeatStore(context.getApplicationContext());
		}
		return instance;
	}

	synchronized boolean shouldSendSdkHeartBeat(String tag, long now) {
		return shouldSend(SDK_KEY_PREFIX + tag, now);
	}

	synchronized boolean shouldSendGlobalHeartBeat(long now) {
		return shouldSend(GLOBAL_KEY, now);
	}

	/**
	 * Reads and writes in one step: a yes also stores now. With a stored 1,000, now 86,400,999
	 * gives false and now 86,401,000 gives true and stores 86,401,000. A stored time later than
	 * now gives a negative gap and also false. apply updates the in-memory values at once, so the
	 * next call sees the new time.
	 */
	private boolean shouldSend(String key, long now) {
		if (preferences.contains(key) && now - preferences.getLong(key, -1) < ONE_DAY_MILLIS) {
			return false;
		}
		preferences.edit().putLong(key, now).apply();
		return true;
	}
}
