/*
 * Singleton Firebase component factory: every create call builds a new HeartBeatInfoStorage from
 * the container's Context, and the shared factory instance holds no state of its own.
 */
package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class HeartBeatInfoFactory implements ComponentFactory {

	private static final HeartBeatInfoFactory instance = new HeartBeatInfoFactory();

	private HeartBeatInfoFactory() {
	}

	public static ComponentFactory getInstance() {
		return instance;
	}

	@Override
	public Object create(ComponentContainer container) {
		return new HeartBeatInfoStorage(container.get(Context.class));
	}

}
