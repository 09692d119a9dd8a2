/*
 * Holds one player's data in a lazily created shared instance: money records, a skill list,
 * location and map target, and three item stores, a 40-slot bag, a 50-slot chest and an 11-slot
 * reserve. Items whose isBound() is true stack by code up to 99 per stack; other items take one
 * slot each. countItem and indexOfItem read every bag slot below bagSize, so they need no null
 * holes there; most removal methods null a slot and then call compactBag or compactChest.
 */
package unnamed;

import java.util.Vector;

public final class PlayerState2 {
    private static PlayerState2 instance;
    public byte kind;
    public PlayerStats wallet;
    public PlayerStats storage;
    public Slot skills;
    public String title;
    public String description;
    public String tag;
    /**
     * Number of skills, which is also the length of ids and of the parallel array amounts that
     * holds each skill's level.
     */
    public byte count = 0;
    public short[] ids;
    public byte[] amounts;
    public boolean locked;
    public boolean visible;
    public byte tier = 0;
    public byte rank = 0;
    public short[] consts;
    /**
     * Levels of the four skills named in consts, filled by updateProtection.
     */
    public byte[] constLevels = new byte[4];
    public int[] counts = new int[20];
    public short[] ranks = new short[20];
    public short[][] grid = new short[20][3];
    public byte slotCount;
    public int[] costs = new int[20];
    public short[] timers = new short[20];
    public short[] weights = new short[20];
    public byte phase;
    public byte shift = 0;
    public int[] bonuses = new int[4];
    public int[] penalties = new int[4];
    public Item2[] reserve = new Item2[11];
    public Item2[] bag = new Item2[40];
    public Item2[] chest = new Item2[50];
    /**
     * Count of used bag slots, and the index where addItem puts the next new entry.
     */
    public byte bagSize;
    public byte chestSize;
    public int stage;
    public Shop shop;
    public short slotId;
    public String label;
    public byte cursorX;
    public byte cursorY;
    /**
     * targetX of -1 means no target, as hasTarget reads it.
     */
    public int targetX;
    public int targetY;
    public byte flags;
    public int[] xpTable = new int[15];
    public int[] lvTable = new int[15];
    public int[] levelCaps = new int[15];
    public byte selected = 0;
    public byte hover = 0;
    public short weightLimit;
    public short weightSoftCap;
    /**
     * Stays -1 until setSeed is first called.
     */
    private static short seed_light = -1;
    /**
     * Each queue holds at most 15 entries; the enqueue methods drop anything beyond that.
     */
    public static Vector queueA = new Vector();
    public static Vector queueB = new Vector();
    public int tick = 0;
    /** Current hit and mana points, kept between locations. */
    public int hp;
    public int mp;
    /** The facing on the map. */
    public byte direction;
    /** Frames left to show the level-up effect. */
    public int timer;

    public final void setCursor(byte tx, byte ty) {
        cursorX = tx;
        cursorY = ty;
    }

    public final void setTarget(int tx, int ty) {
        targetX = tx;
        targetY = ty;
    }

    public PlayerState2() {
        // The constructor creates only wallet.
        wallet = new PlayerStats();
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized PlayerState2 getInstance() {
        if (instance == null) {
            instance = new PlayerState2();
        }
        return instance;
    }

    /**
     * Drops the shared instance so the next getInstance builds a new object; this object's
     * per-slot arrays shrink from 20 entries to 8.
     */
    public final void reset() {
        if (instance != null) instance = null;
        counts = null;
        counts = new int[8];
        ranks = null;
        ranks = new short[8];
        grid = null;
        grid = new short[8][3];
        slotCount = 0;
        costs = null;
        costs = new int[8];
        timers = null;
        timers = new short[8];
        weights = null;
        weights = new short[8];
        phase = 0;
    }

    /**
     * Puts an item in the bag and returns false if no slot is left. A bound item first tops up
     * stacks with the same code and flags, then places the remainder as a new stack.
     */
    public final boolean addItem(Item2 item2) {
        if (item2.isBound()) {
            byte countCopy = item2.count;
            for (int i = 0; i < bagSize; i++) {
                if (bag[i] == null) {
                    continue;
                }
                if (item2.code == bag[i].code
                        && item2.flags == bag[i].flags) {
                    if (bag[i].count + countCopy <= 99) {
                        bag[i].count += countCopy;
                        return true;
                    } else {
                        // Example: a stack of 95 plus 10 is capped at 99 and 6 carry on to later
                        // stacks or a new one.
                        countCopy = (byte) (bag[i].count + countCopy - 99);
                        bag[i].count = 99;
                    }
                }
            }
            // When the bag is full this returns false, but stacks already topped up above stay
            // topped up.
            if (bagSize < bag.length) {
                bag[bagSize] = item2.copy();
                bag[bagSize].count = countCopy;
                bagSize++;
                return true;
            }
        } else {
            if (bagSize < bag.length) {
                bag[bagSize] = item2.copy();
                bagSize++;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the item does not fit: the bag is full and, for a bound item, no stack
     * with its code can absorb the whole count.
     */
    public final boolean canStoreItem(Item2 item2) {
        boolean result = false;
        if (bagSize < bag.length) {
            return false;
        }
        if (item2.isBound()) {
            byte countCopy = item2.count;
            for (int i = 0; i < bagSize; i++) {
                if (bag[i] == null) {
                    continue;
                }
                // Only the code is compared here, not flags as in addItem.
                if (item2.code == bag[i].code) {
                    if (bag[i].count + countCopy <= 99) {
                        return false;
                    } else {
                        countCopy = (byte) (bag[i].count + countCopy - 99);
                    }
                }
            }
            result = true;
        } else {
            return true;
        }
        return result;
    }

    /**
     * The chest version of canStoreItem: true when the chest is full and no stack with the same
     * code can take the whole count.
     */
    public final boolean cannotChestItem(Item2 item2) {
        boolean result = false;
        if (chestSize < chest.length) {
            return false;
        }
        if (item2.isBound()) {
            byte countCopy = item2.count;
            for (int i = 0; i < chestSize; i++) {
                if (chest[i] == null) {
                    continue;
                }
                if (item2.code == chest[i].code) {
                    if (chest[i].count + countCopy <= 99) {
                        return false;
                    } else {
                        countCopy = (byte) (chest[i].count + countCopy - 99);
                    }
                }
            }
            result = true;
        } else {
            return true;
        }
        return result;
    }

    /**
     * Takes count off a bound stack and removes it at zero or below; an unbound item is removed
     * whole. Indices outside 0 to bagSize-1 are ignored.
     */
    public final void removeItemAt(int index, byte count) {
        if (index >= 0 && index < bagSize) {
            if (bag[index].isBound()) {
                bag[index].count -= count;
                if (bag[index].count <= 0) {
                    bag[index] = null;
                    compactBag();
                }
            } else {
                bag[index] = null;
                compactBag();
            }
        }
    }

    /**
     * Unlike removeItemAt, this neither checks the index nor compacts, so the emptied slot stays
     * null and bagSize is unchanged.
     */
    public final void dropItemAt(int index, byte count) {
        if (bag[index].isBound()) {
            bag[index].count -= count;
            if (bag[index].count <= 0) {
                bag[index] = null;
            }
        } else {
            bag[index] = null;
        }
    }

    public final void removeItem(short code) {
        removeItemCount(code, ((byte) (1)));
    }

    /**
     * Removes count units of an item code across slots. Example: asking for 5 from stacks of 3 and
     * 4 empties the first stack, leaves 2 to remove, and reduces the second stack to 2.
     */
    public final void removeItemCount(short code, byte count) {
        boolean compact = false;
        for (int i = 0; i < bagSize; i++) {
            Item2 itm = bag[i];
            if (itm == null) {
                continue;
            }
            if (itm.code == code) {
                if (!itm.isBound()) {
                    compact = true;
                    bag[i] = null;
                    // Each unbound match counts as a single unit.
                    count -= 1;
                } else {
                    byte cnt = (byte) (itm.count - count);
                    if (cnt > 0) {
                        itm.count = cnt;
                        break;
                    } else if (cnt == 0) {
                        bag[i] = null;
                        compact = true;
                        break;
                    } else {
                        bag[i] = null;
                        compact = true;
                        count = (byte) -cnt;
                    }
                }
            }
            if (count <= 0) {
                break;
            }
        }
        // Compacting once after the loop keeps indices fixed while the scan runs.
        if (compact) {
            compactBag();
        }
    }

    /**
     * The argument is used as a bag index, and the caller gets a copy, not the stored item.
     */
    public final Item2 itemAt(byte itemCode) {
        return bag[itemCode].copy();
    }

    /**
     * A bound stack adds its count and an unbound item adds 1.
     */
    public final int countItem(short code) {
        int count = 0;
        for (byte i = 0; i < bagSize; i++) {
            if (bag[i].code == code) {
                if (bag[i].isBound()) {
                    count += bag[i].count;
                } else {
                    count++;
                }
            }
        }
        return count;
    }

    public final byte indexOfItem(short code) {
        for (byte i = 0; i < bagSize; i++) {
            if (bag[i].code == code) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the bag item at itemCode into reserve slot itemCodeR. An empty reserve slot (null or
     * code 0) takes it, and the bag closes the gap; otherwise the two items trade places as
     * copies.
     */
    public final void swapWithReserve(byte itemCodeR, byte itemCode) {
        Item2 tmp;
        if (reserve[itemCodeR] == null ||
            reserve[itemCodeR].code == 0) {
            reserve[itemCodeR] = bag[itemCode].copy();
            bag[itemCode] = null;
            bagSize--;
            for (byte i = itemCode; i < bagSize; i++) {
                bag[i] = bag[i + 1];
            }
            return;
        }
        tmp = reserve[itemCodeR].copy();
        reserve[itemCodeR] = bag[itemCode].copy();
        bag[itemCode] = tmp.copy();
    }

    /**
     * Appends the reserve item to the bag end and puts a new Item2 in its slot; the bag must have
     * fewer than 40 entries or the store goes out of the array's bounds.
     */
    public final void fetchFromReserve(byte itemCodeR) {
        bag[bagSize] = reserve[itemCodeR].copy();
        reserve[itemCodeR] = new Item2();
        bagSize++;
    }

    /**
     * Moving to a different location clears the map target, so hasTarget turns false.
     */
    public final void setSlotId(short slotId) {
        if (this.slotId != slotId) {
            this.setTarget(-1, -1);
        }
        this.slotId = slotId;
    }

    /**
     * Finds the first null below bagSize, shifts the tail down one, shrinks bagSize, nulls the
     * freed last slot and scans again until no null is left.
     */
    public final void compactBag() {
        boolean restart;
        do {
            restart = false;
            for (int i = 0; i < bagSize; i++) {
                if (bag[i] == null) {
                    restart = true;
                    bagSize--;
                    for (int j = i; j < bagSize; j++) {
                        bag[j] = bag[j + 1];
                    }
                    bag[bagSize] = null;
                    break;
                }
            }
        } while (restart);
    }

    public final void compactChest() {
        boolean reProceed;
        do {
            reProceed = false;
            for (int i = 0; i < chestSize; i++) {
                if (chest[i] == null) {
                    reProceed = true;
                    chestSize--;
                    for (int j = i; j < chestSize; j++) {
                        chest[j] = chest[j + 1];
                    }
                    chest[chestSize] = null;
                    break;
                }
            }
        } while (reProceed);
    }

    /**
     * Adds a skill at level 1, growing both parallel arrays by one and copying the old entries; an
     * id already present is ignored.
     */
    public final void addSkill(short id) {
        byte i;
        for (i = 0; i < this.count; i++) {
            if (this.ids[i] == id) return;
        }
        this.count++;
        short[] oldIds = this.ids;
        byte[] oldLevels = this.amounts;
        this.ids = new short[this.count];
        this.amounts = new byte[this.count];

        for (i = 0; i < this.count - 1; i++) {
            this.ids[i] = oldIds[i];
            this.amounts[i] = oldLevels[i];
        }
        this.ids[this.count - 1] = id;
        this.amounts[this.count - 1] = 1;
    }

    /**
     * Puts an item into the chest. A bound item whose code has no stack goes in as a new copy;
     * otherwise it tops up stacks with matching code and flags, capped at 99, and any remainder
     * becomes a new stack.
     */
    public final void addToChest(Item2 item2) {
        if (item2.isBound()) {
            boolean contains = false;
            byte cnt = item2.count;
            // This scan stops at the first null slot, so only the filled prefix is searched.
            for (int i = 0; i < chest.length; i++) {
                if (!contains && chest[i] != null) {
                    if (item2.code == chest[i].code) {
                        contains = true;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (!contains) {
                chest[chestSize] = item2.copy();
                chestSize++;
                return;
            }
            for (int i = 0; i < chest.length; i++) {
                if (chest[i] != null
                        && item2.code == chest[i].code
                        && item2.flags == chest[i].flags) {
                    if (chest[i].count + cnt <= 99) {
                        chest[i].count += cnt;
                        return;
                    } else {
                        // Example: a stack of 90 receiving 15 fills to 99 and leaves 6 for the
                        // next stack.
                        cnt -= 99 - chest[i].count;
                        chest[i].count = 99;
                    }
                }
            }
            if (cnt > 0) {
                chest[chestSize] = item2.copy();
                chest[chestSize].count = cnt;
                chestSize++;
            }
        } else {
            // An unbound item takes the first null slot and stores the passed object itself, not a
            // copy.
            for (int i = 0; i < chest.length; i++) {
                if (chest[i] == null) {
                    chest[i] = item2;
                    chestSize++;
                    return;
                }
            }
        }
    }

    /**
     * For each of the four consts ids, copies the level of the matching skill; a const with no
     * matching skill keeps its previous level.
     */
    public final void updateProtection() {
        byte tempCount;
        byte i, j;
        for (i = 0; i < 4; i++) {
            tempCount = count;
            for (j = 0; j < tempCount; j++) {
                if (consts[i] == ids[j]) {
                    constLevels[i] = amounts[j];
                }
            }
        }
    }

    public final boolean hasTarget() {
        if (this.targetX == -1) return false;
        return true;
    }

    public static short getSeed() { return seed_light; }

    /**
     * Example: s = 100 gives 23*(2 + 30) + 17*(26 + 1) = 736 + 459 = 1195.
     */
    public static void setSeed(short s) {
        seed_light = (short) (23 * (s / 39 + s % 70) + 17 * (s % 37 + s / 100));
    }

    public static void enqueueA(Vector v) {
        if (queueA.size() < 15) queueA.addElement(v);
    }

    public static void enqueueB(Vector v) {
        if (queueB.size() < 15) queueB.addElement(v);
    }
}
