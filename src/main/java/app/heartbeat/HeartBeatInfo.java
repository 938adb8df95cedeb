/*
 * Tags a heartbeat kind with a numeric code; COMBINED's 3 equals SDK's 1 plus GLOBAL's 2.
 */
package app.heartbeat;

public interface HeartBeatInfo {

	HeartBeatInfo.HeartBeat getHeartBeat(String tag);

	public enum HeartBeat {
		NONE(0), SDK(1), GLOBAL(2), COMBINED(3);

		private final int value;

		HeartBeat(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}
}
