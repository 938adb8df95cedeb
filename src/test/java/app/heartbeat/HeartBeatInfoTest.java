/*
 * Robolectric tests check which heartbeat kind HeartBeatInfo reports for a library tag, based on
 * the records kept in HeartBeatStore. setUp clears the store's static singleton and builds
 * HeartBeatInfo through a Firebase ComponentRuntime given the application Context, so each test
 * starts with no record. The tests write records through the store and then read the outcome
 * through info. Each getHeartBeat call also records what it reports, so the order of calls
 * matters.
 */
package app.heartbeat;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatInfoTest {

	private Context context;
	private HeartBeatInfo info;

	@Before
	public void setUp() throws Exception {
		// each test starts on a fresh install: no heartbeat recorded yet
		Field instance = HeartBeatStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The static field is reset by reflection; otherwise getInstance would return the store an
		// earlier test filled.
		instance.set(null, null);
		context = RuntimeEnvironment.getApplication();
		// Runnable::run runs component work on the calling thread. The Context component is what
		// HeartBeatInfoStorage's component needs in order to be built.
		ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
				Component.of(context, Context.class), HeartBeatInfoStorage.getComponent());
		info = runtime.get(HeartBeatInfo.class);
	}

	@Test
	public void firstCallOfTheDayIsCombinedThenNone() {
		assertEquals(HeartBeatInfo.HeartBeat.COMBINED, info.getHeartBeat("fire-core"));
		assertEquals(HeartBeatInfo.HeartBeat.NONE, info.getHeartBeat("fire-core"));
	}

	@Test
	public void onlyTheDueHeartBeatIsSent() {
		long now = System.currentTimeMillis();
		HeartBeatStore store = HeartBeatStore.getInstance(context);
		store.shouldSendSdkHeartBeat("fire-iid", now);
		assertEquals(HeartBeatInfo.HeartBeat.GLOBAL, info.getHeartBeat("fire-iid"));
		// fire-iid's SDK record leaves only GLOBAL due. That call records the global heartbeat, so
		// fire-analytics then owes only its SDK heartbeat.
		assertEquals(HeartBeatInfo.HeartBeat.SDK, info.getHeartBeat("fire-analytics"));
	}

	@Test
	public void aRecordOlderThanADayIsDueAgain() {
		HeartBeatStore store = HeartBeatStore.getInstance(context);
		// Exactly 24 hours ago counts as due again for both records, as the COMBINED result shows.
		long dayAgo = System.currentTimeMillis() - 24L * 60 * 60 * 1000;
		store.shouldSendSdkHeartBeat("fire-core", dayAgo);
		store.shouldSendGlobalHeartBeat(dayAgo);
		assertEquals(HeartBeatInfo.HeartBeat.COMBINED, info.getHeartBeat("fire-core"));
	}
}
