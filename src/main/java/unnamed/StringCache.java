/*
 * Keeps the names of up to 20 item ids, loading a missing one from ItemStore into the next slot in
 * round-robin order.
 */
package unnamed;

// 物品名称缓存
public final class StringCache
{
    /**
     * names and ids are parallel: names[i] belongs to ids[i].
     */
    private static String[] names = new String[20];
    private static short[] ids = new short[20];
    private static byte nextSlot = 0;

    /** Returns name of item by id, caching it. */
    public static String getText(short id)
    {
        byte slot = findSlot(id);
        if (slot == -1) {
            return null;
        }
        return names[slot];
    }

    /**
     * Scans all 20 ids. On a miss it overwrites slot nextSlot and advances it modulo 20, so the
     * 21st distinct id evicts the oldest entry; for example, a load into slot 19 makes slot 0 the
     * next one used.
     */
    private static byte findSlot(short id)
    {
        byte index = 0;
        while (true) {
            if (index >= 20) {
                // Not found: load name from ItemStore
                names[nextSlot] = ItemStore.getInstance().getItemName(id);
                ids[nextSlot] = id;
                byte slot = nextSlot;
                nextSlot = (byte)((nextSlot + 1) % 20);
                return slot;
            }
            if (ids[index] == id) {
                return index;
            }
            index++;
        }
    }
}
