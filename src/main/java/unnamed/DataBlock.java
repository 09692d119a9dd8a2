/*
 * Plain mutable holder for a step count, flags, a kind byte, short values and child records.
 */
package unnamed;

public final class DataBlock {
    public short stepCount;
    public short flags;
    public byte kind;
    public short[] values;
    public RecordData[] children;
}
