/*
 * Reads and writes values in a byte array through a single cursor, position. Each read decodes at
 * the cursor and advances it by the bytes consumed, and the write methods copy in at that same
 * cursor. Instances come only from create, which refuses to build one until setProtocolFlag has
 * stored a value other than -1.
 */
package unnamed;

public final class ByteReader {
    public short kind = (short)-1;
    public int index = 0;
    public short flags = 0;
    public byte mode = (byte)-1;
    public byte sub = 0;
    /**
     * Kept as a short, so offsets above 32767 wrap to negative values.
     */
    public short position = 0;
    public byte[] data;
    /**
     * -1 means unset; create returns null while it holds -1.
     */
    private static byte ready = -1;

    /**
     * Returns null until setProtocolFlag has stored a value other than -1. The new reader has no data
     * array, so data must be assigned before any read or write.
     */
    public static ByteReader create(int index) {
        if(ready == -1) {
            return null;
        } else {
            ByteReader reader;
            (reader = new ByteReader()).kind = 2;
            reader.index = index;
            reader.flags = (short)0;
            reader.mode = 0;
            return reader;
        }
    }

    /**
     * Returns the constant 16 regardless of any instance state.
     */
    public static byte getSize() {
        return 16;
    }

    public final byte readByte() {
        byte value = this.data[this.position];
        ++this.position;
        return value;
    }

    public final short readShort() {
        short value = ByteUtil.readShort(this.position, this.data);
        this.position = (short)(this.position + 2);
        return value;
    }

    public final int readNumber() {
        // Masking turns the signed short into 0..65535; a stored -1 comes back as 65535.
        return this.readShort() & '\uffff';
    }

    public final int readInt() {
        int value = ByteUtil.readInt(this.position, this.data);
        this.position += 4;
        return value;
    }

    public final String readString() {
        String text = ByteUtil.readString(this.position, this.data);
        // the first byte holds the unsigned length
        int length;
        if((length = this.data[this.position]) < 0) {
            length += 256;
        }

        // The cursor skips two bytes past the length; a length byte of -56 becomes 200, so
        // position moves by 202.
        this.position += length + 2;
        return text;
    }

    public final String readUtf8(int length) {
        String text;
        try {
            byte[] bytes;
            // When the three marker bytes are present, only length - 3 bytes after them are
            // decoded.
            if(this.data[this.position] == -17 && this.data[this.position + 1] == -69 && this.data[this.position + 2] == -65) {
                // skip the UTF-8 byte order mark
                bytes = new byte[length - 3];
                System.arraycopy(this.data, this.position + 3, bytes, 0, bytes.length);
            } else {
                bytes = new byte[length];
                System.arraycopy(this.data, this.position, bytes, 0, bytes.length);
            }

            text = new String(bytes, "UTF-8");
            // Trimming drops leading and trailing whitespace and control characters from the
            // decoded text.
            text = text.trim();
        } catch (Exception e) {
            // Any exception, such as running off the end of data, yields this fixed fallback text;
            // the cursor still advances below.
            text = "\u0412\u043e\u043f\u0440\u043e\u0441";
        }

        // Advances by the full length, marker bytes included, whichever branch ran.
        this.position += length;
        return text;
    }

    public final String readLongString() {
        // Same length-byte rule as readString, but the text comes from ByteUtil.readStringRaw.
        String text = ByteUtil.readStringRaw(this.position, this.data);
        // the first byte holds the unsigned length
        int length;
        if((length = this.data[this.position]) < 0) {
            length += 256;
        }

        this.position += length + 2;
        return text;
    }

    public final byte[] readBytes(short count) {
        byte[] bytes = new byte[count];
        // Throws if fewer than count bytes remain, and a negative count already fails when the
        // array is created.
        System.arraycopy(this.data, this.position, bytes, 0, count);
        this.position += count;
        return bytes;
    }

    public final void writeBytes(byte[] bytes) {
        // data is never grown, so the caller must size it to hold position plus bytes.length.
        System.arraycopy(bytes, 0, this.data, this.position, bytes.length);
        this.position += bytes.length;
    }

    public final void writeByte(byte value) {
        byte[] bytes;
        (bytes = new byte[1])[0] = value;
        this.writeBytes(bytes);
    }


    public static void setProtocolFlag(byte value) {
        ready = value;
    }
    public static byte getReady() {
        return ready;
    }
}
