package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.n;

public class HeartBeatInfoStorage implements HeartBeatInfo {
	private HeartBeatStore storage;

	HeartBeatInfoStorage(Context context) {
		this.storage = HeartBeatStore.getInstance(context);
	}

	public static com.google.firebase.components.d_2<HeartBeatInfo> getComponent() {
		com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.a(HeartBeatInfo.class);
		builder.b(n.g(Context.class));
		builder.f(HeartBeatInfoFactory.getInstance());
		return builder.d();
	}

	@Override
	public HeartBeatInfo.HeartBeat getHeartBeat(String str) {
		long now = System.currentTimeMillis();
		boolean sdkFirst = this.storage.shouldSendSdkHeartBeat(str, now);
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
