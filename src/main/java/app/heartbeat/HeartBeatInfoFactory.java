package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.e_2;
import com.google.firebase.components.g;

final class HeartBeatInfoFactory implements g {

	private static final HeartBeatInfoFactory instance = new HeartBeatInfoFactory();

	private HeartBeatInfoFactory() {
	}

	public static g getInstance() {
		return instance;
	}

	@Override
	public Object a(e_2 container) {
		return new HeartBeatInfoStorage(container.a(Context.class));
	}

}
