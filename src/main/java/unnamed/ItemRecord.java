/*
 * Item record whose fields start at -1, false or an empty name, and which reports its encoded
 * length through byteSize.
 */
package unnamed;

public final class ItemRecord {
    public String name = "";
    public byte kind=-1;
    public int value=-1;
    public int maxValue=-1;

    public byte level=-1;

    public byte slot=-1;

    public byte quality=-1;

    public byte durability=-1;

    public byte rarity=-1;

    public byte amount=-1;

    public byte wear=-1;

    public boolean stackable=false;

    public boolean locked =false;

    public final int byteSize() {
        int unused = 0;
        // Ten fixed bytes plus the encoded name, then eight more: a name encoding to 4 bytes gives
        // 22.
        int size = 10 + ByteUtil.encodeString(this.name).length;
        size += 8;
        return size;
    }
}
