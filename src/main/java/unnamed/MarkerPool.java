/*
 * Keeps a fixed pool of twenty reusable MapMarker objects and a live count. allocate sets the
 * count and creates any missing markers, clear resets the live ones, and get returns null outside
 * 0..count-1.
 */
package unnamed;

public final class MarkerPool {

	private static byte count = 0;
	private static MapMarker[] markers = new MapMarker[20];

	public static MapMarker get(byte index) {
		if (index >= 0 & index < count) {
			return markers[index];
		}
		return null;
	}

	public static void clear() {
		for (byte i = 0; i < count; i++) {
			if (markers[i] != null) {
				markers[i].reset();
			}
		}
		count = 0;
	}

	public static byte getCount() {
		return count;
	}

	/**
	 * Markers are kept and reused across calls; a count above 20 overruns the array.
	 */
	public static void allocate(byte count) {
		MarkerPool.count = count;
		for (int i = 0; i < count; i++) {
			if (markers[i] == null) {
				markers[i] = new MapMarker();
			}
		}
	}

}
