/*
 * Plain mutable record of public fields with no behaviour; each field keeps its Java default until
 * a caller assigns it.
 */
package unnamed;

public final class SceneData {
    public boolean visible;
    public short tileId;
    public short posX;
    public short posY;
    public short posZ;
    public byte direction;
    public byte animFrame;
    public byte layer;
    public byte flags;
    public byte[] tiles;
    public byte[] data;
    public int[] colors;
    public int[] offsets;
    public int count;
}
