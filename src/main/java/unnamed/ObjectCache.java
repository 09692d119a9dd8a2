/*
 * Caches up to 30 SceneData objects by short id in two parallel arrays. On a miss it loads through
 * BattleScreen3.loadItemInfo into nextSlot, overwriting slots in round-robin order no matter how
 * often an entry is used.
 */
package unnamed;

public final class ObjectCache {
    private static final byte CACHE_SIZE = 30;
    private static SceneData[] entries = new SceneData[CACHE_SIZE];
    private static short[] keys = new short[CACHE_SIZE];
    private static byte nextSlot = 0;

    public static void clear() {
        // Only the keys are reset to -1; the stored SceneData references and nextSlot stay as they
        // are.
        for (int i = 0; i < 30; ++i) {
            keys[i] = -1;
        }
    }

    public static SceneData getById(short id) {
        byte slot;
        return (slot = findOrLoadSlot(id)) == -1 ? null : entries[slot];
    }

    public static SceneData getByRef(Item2 item) {
        // A null item or a code of 0 returns null without searching or loading.
        if(item != null && item.code != 0) {
            return getById(item.code);
        } else {
            return null;
        }
    }

    private static byte findOrLoadSlot(short id) {
        byte slot = 0;
        byte i = 0;
        // Linear scan over all 30 keys, so the first matching slot wins.
        while(i < CACHE_SIZE) {
            if(keys[i] == id) {
                slot = i;
                return slot;
            }
            ++i;
        }

        // not cached: load it into the next slot, replacing the oldest entry
        try {
            SceneData scene = BattleScreen3.loadItemInfo(id);
            entries[nextSlot] = scene;
            keys[nextSlot] = id;
            slot = nextSlot;
            // Wraps around, for example from 29 to 0, so the 31st distinct load replaces the entry
            // in slot 0.
            nextSlot = (byte)((nextSlot + 1) % CACHE_SIZE);
        } catch (Exception e) {
            // A failed load changes no slot, and getById turns -1 into null.
            slot = -1;
        }

        return slot;
    }
}
