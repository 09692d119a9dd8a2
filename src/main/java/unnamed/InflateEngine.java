package unnamed;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The inflate engine behind ZStream. The decoding itself is done by java.util.zip.Inflater; this
 * class moves ZStream's buffer positions and totals and keeps its Adler-32 checksum of the output.
 * Return codes are zlib's: 0 progress, 1 end of stream, 2 a dictionary is needed, -3 bad data,
 * -5 no progress possible.
 */
public final class InflateEngine {
    private Inflater inflater;
    private boolean nowrap;

    /**
     * Negative bits select raw deflate with no zlib header.
     */
    public final int start(ZStream z, int bits) {
        this.nowrap = bits < 0;
        this.inflater = new Inflater(this.nowrap);
        z.totalIn = 0;
        z.totalOut = 0;
        z.checksum = 1L;
        return 0;
    }

    public static int inflate(ZStream z, int flush) {
        Inflater inflater = z.engine.inflater;
        inflater.setInput(z.inBuf, z.inPos, z.inAvail);
        int produced;
        try {
            produced = inflater.inflate(z.outBuf, z.outPos, z.outAvail);
        } catch (DataFormatException ex) {
            return -3;
        }
        int consumed = z.inAvail - inflater.getRemaining();
        z.inPos += consumed;
        z.inAvail -= consumed;
        z.totalIn += consumed;
        if (!z.engine.nowrap) {
            z.checksum = Adler32.updateAdler32(z.checksum, z.outBuf, z.outPos, produced);
        }
        z.outPos += produced;
        z.outAvail -= produced;
        z.totalOut += produced;
        if (inflater.finished()) {
            return 1;
        }
        if (inflater.needsDictionary()) {
            return 2;
        }
        if (produced == 0 && consumed == 0) {
            return -5;
        }
        return 0;
    }

    public final int finish(ZStream z) {
        this.inflater.end();
        this.inflater = null;
        return 0;
    }
}
