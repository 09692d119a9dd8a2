/*
 * Holds the input and output buffers and byte counters of a decompression stream and hands the
 * work to an InflateEngine. initInflate must run before inflate, and end releases the engine.
 */
package unnamed;

public final class ZStream {
    public byte[] inBuf;
    public int inPos;
    public int inAvail;
    public long totalIn;
    public byte[] outBuf;
    public int outPos;
    public int outAvail;
    public long totalOut;
    public InflateEngine engine;
    public long checksum;
    public Adler32 tree = new Adler32();

    /**
     * Starts the engine with 15 bits and the wrapper expected; a nowrap start passes the bits
     * negated.
     */
    public final int initInflate() {
        return this.initWithBits(15);
    }

    private int initWithBits(int bits) {
        return this.startEngine(bits, false);
    }

    private int startEngine(int bits, boolean nowrap) {
        this.engine = new InflateEngine();
        return this.engine.start(this, nowrap ? -bits : bits);
    }

    /**
     * Returns -2 before any start or after end.
     */
    public final int inflate(int flush) {
        if (this.engine == null) {
            return -2;
        }
        return InflateEngine.inflate(this, flush);
    }

    public final int end() {
        int rc;
        if (this.engine == null) {
            return -2;
        }
        rc = this.engine.finish(this);
        this.engine = null;
        return rc;
    }
}
