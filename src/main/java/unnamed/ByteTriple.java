package unnamed;

// Value class holding three bytes
public final class ByteTriple
{
    /**
     * Public fields with no checks; each holds -128 to 127.
     */
    public byte first;
    public byte second;
    public byte third;
}
