/*
 * Plain public record of stat fields; the setters store an int's low byte and second-lowest byte,
 * e.g. 300 gives 44 and 1.
 */
package unnamed;

public final class StatBlock {
    public int total;
    public byte level;
    public int cost;
    public byte tier;
    public String name;
    public byte lowByte;
    public byte highByte;
    public byte rank;
    public short count;

    public final void setHighByte(int value) {
        this.highByte = (byte)(value >> 8);
    }

    public final void setLowByte(int value) {
        this.lowByte = (byte)(value % 256);
    }
}
