/*
 * Holds a fixed pool of 100 GameState slots and a live count. Each accessor checks the index
 * against 0 and count before touching a slot. Slots past count are ignored, but their objects stay
 * in place for reuse. setCount widens or narrows the live range, creating missing slots and
 * setting level to -1 on reused ones. clearAll clears each live slot and drops the count to zero.
 */
package unnamed;

public final class EntryTable {
    private static int count = 0;
    private static GameState[] entries = new GameState[100];

    public static boolean isNamedAt(int i, String str) {
        return (isActive(i) && entries[i].name != null && entries[i].name.equals(str));
    }

    public static boolean isActive(int i) {
        // Each comparison becomes 0 or 1 and the two are combined with bitwise AND, so the test
        // passes only for 0 <= i < count. For example, i = -1 or i = count gives false.
        return ((i < 0 ? 0 : 1) & (i < count ? 1 : 0)) != 0 && entries[i] != null && entries[i].active;
    }

    public static GameState getEntry(int i) {
        if (((i >= 0 ? 1 : 0) & (i < count ? 1 : 0)) != 0) {
            return entries[i];
        }
        return null;
    }

    public static void clearAll() {
        // Each slot below count is non-null here, because setCount fills every index it makes
        // live.
        for (int i = 0; i < count; i++) {
            entries[i].clearState();
        }
        count = 0;
    }

    public static void updateEntry(int i) {
        if (((i >= 0 ? 1 : 0) & (i < count ? 1 : 0)) != 0 && entries[i] != null) {
            entries[i].clearState();
        }
    }

    public static void resetEntry(int i) {
        if (((i >= 0 ? 1 : 0) & (i < count ? 1 : 0)) != 0 && entries[i] != null) {
            entries[i].setActive(false);
            entries[i].setKind(-1);
        }
    }

    public static int getCount() {
        return count;
    }

    /**
     * newCount must not exceed the 100 slots of entries.
     */
    public static void setCount(int newCount) {
        count = newCount;
        for (int index = 0; index < newCount; index++) {
            if (entries[index] == null) {
                entries[index] = new GameState();
            } else {
                entries[index].level = -1;
            }
        }
    }
}
