/*
 * Fixed table of up to 20 reusable CharacterRecord objects, of which the first count are live.
 * setCount grows the live range and creates missing records, getItem returns null outside it, and
 * releaseAll frees each live record's buffers and empties the range while keeping the objects for
 * reuse.
 */
package unnamed;

public final class ObjectPool {

    private static CharacterRecord[] pool = new CharacterRecord[20];
    private static byte count = 0;

    public static CharacterRecord getItem(byte index) {
        if (((index >= 0 ? 1 : 0) & (index < count ? 1 : 0)) != 0) {
            return pool[index];
        }
        return null;
    }

    public static CharacterRecord getItemByCode(int code) {
        // Codes are offset by 4, so code 4 maps to slot 0 and codes below 4 give null.
        return getItem((byte) (code - 4));
    }

    public static void releaseAll() {
        for (byte i = 0; i < count; i++) {
            pool[i].releaseBuffers();
        }
        count = 0;
    }

    public static byte getCount() {
        return count;
    }

    /**
     * Records already in the table are kept, so lowering and then raising the count reuses them;
     * newCount must not exceed 20.
     */
    public static void setCount(byte newCount) {
        count = newCount;
        for (int i = 0; i < newCount; i++) {
            if (pool[i] == null) {
                pool[i] = new CharacterRecord();
            }
        }
    }
}
