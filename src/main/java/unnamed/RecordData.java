/*
 * Plain holder of public fields; each of the three arrays starts with three zeroed elements.
 */
package unnamed;

public final class RecordData {
    public byte type;
    public short id;
    public byte level;
    public byte[] slotsA = new byte[3];
    public byte count;
    public byte[] slotsB = new byte[3];
    public byte flag;
    public byte tier;
    public short[] values = new short[3];
}
