/*
 * Exposes heartbeat classification as a Firebase component. getComponent declares a required
 * Context and hands construction to HeartBeatInfoFactory. The storage it builds answers
 * getHeartBeat by combining two checks from the shared HeartBeatStore.
 */
package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.Dependency;
import com.google.firebase.components.Component;

public class HeartBeatInfoStorage implements HeartBeatInfo {
	private HeartBeatStore storage;

	HeartBeatInfoStorage(Context context) {
		this.storage = HeartBeatStore.getInstance(context);
	}

	public static Component<HeartBeatInfo> getComponent() {
		Component.Builder builder = Component.builder(HeartBeatInfo.class);
		builder.add(Dependency.required(Context.class));
		builder.factory(HeartBeatInfoFactory.getInstance());
		return builder.build();
	}

	@Override
	public HeartBeatInfo.HeartBeat getHeartBeat(String tag) {
		long now = System.currentTimeMillis();
		// Both checks always run with one timestamp before branching: both true gives COMBINED,
		// only global gives GLOBAL, only SDK gives SDK, and neither gives NONE.
		boolean sdkFirst = this.storage.shouldSendSdkHeartBeat(tag, now);
		boolean globalFirst = this.storage.shouldSendGlobalHeartBeat(now);
		if (sdkFirst && globalFirst) {
			return HeartBeatInfo.HeartBeat.COMBINED;
		}
		else if (globalFirst) {
			return HeartBeatInfo.HeartBeat.GLOBAL;
		}
		else {
			return sdkFirst ? HeartBeatInfo.HeartBeat.SDK : HeartBeatInfo.HeartBeat.NONE;
		}
	}
}
