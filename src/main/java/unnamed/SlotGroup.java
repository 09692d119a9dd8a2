/*
 * Bare holder of a slot type, index and RecordData array.
 */
package unnamed;

public final class SlotGroup {
    public byte slotType;
    public RecordData[] items;
    public short slotIndex;
}
