/*
 * Part of the stand-in game server: the client's little-endian wire values, read from a request
 * body or written into a reply record (STR = length byte, UTF-8 bytes, one trailer byte).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class Wire {

    private final byte[] data;
    private int pos;
    private final ByteArrayOutputStream out;

    /** Reads a body. */
    public Wire(byte[] data) {
        this.data = data;
        this.out = null;
    }

    /** Writes a body. */
    public Wire() {
        this.data = null;
        this.out = new ByteArrayOutputStream();
    }

    public byte b() {
        return data[pos++];
    }

    public short s() {
        short v = (short) ((data[pos] & 0xff) | (data[pos + 1] << 8));
        pos += 2;
        return v;
    }

    public int i() {
        int v = (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8 | (data[pos + 2] & 0xff) << 16 | data[pos + 3] << 24;
        pos += 4;
        return v;
    }

    public String str() {
        int length = data[pos] & 0xff;
        String v;
        try {
            v = new String(data, pos + 1, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        pos += length + 2;
        return v;
    }

    /** An ITEM as the client writes it (GameDataCodec.writeTurnRecord): 28 bytes, 24 from tier 4 on, which sends no stat pair. */
    public byte[] item() {
        return bytes(data[pos + 2] < 4 ? 28 : 24);
    }

    public byte[] bytes(int length) {
        byte[] v = new byte[length];
        System.arraycopy(data, pos, v, 0, length);
        pos += length;
        return v;
    }

    public Wire b(int v) {
        out.write(v);
        return this;
    }

    public Wire s(int v) {
        out.write(v);
        out.write(v >> 8);
        return this;
    }

    public Wire i(int v) {
        s(v);
        return s(v >> 16);
    }

    public Wire str(String v) {
        byte[] text;
        try {
            text = v.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        out.write(text.length);
        out.write(text, 0, text.length);
        out.write(69);
        return this;
    }

    public Wire raw(byte[] v) {
        out.write(v, 0, v.length);
        return this;
    }

    public byte[] toBytes() {
        return out.toByteArray();
    }

    /** Appends one reply record: kind, body length, index 0, mode, then the body. */
    public static void record(ByteArrayOutputStream to, int kind, int mode, Wire body) {
        byte[] payload = body.toBytes();
        Wire header = new Wire().s(kind).s(payload.length).i(0).b(16).b(0).b(mode).b(0);
        to.write(header.toBytes(), 0, 12);
        to.write(payload, 0, payload.length);
    }
}
