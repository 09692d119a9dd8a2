/*
 * Static helpers that turn shorts and ints into little-endian byte arrays and read them back, read
 * and write length-prefixed strings, and pack a ByteReader's fields into two fixed record layouts.
 * Every multi-byte value is stored low byte first, so readShort and readInt undo shortToBytes and
 * intToBytes. The two record encoders write a fixed header and then a payload whose size comes
 * from the record's flags field, not from the data array's length.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class ByteUtil
{
    public static short readShort(int offset, byte[] data)
    {
        // The post-increments make the first argument data[offset] (low byte) and the second
        // data[offset+1] (high byte), so {0x34, 0x12} reads as 0x1234.
        return combineBytes(data[offset++], data[offset]);
    }

    // Length-prefixed UTF-8 bytes followed by a terminator byte (69)
    public static byte[] encodeString(String text)
    {
        byte[] encoded = (byte[]) null;
        try
        {
            encoded = text.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
        }
        byte[] result = new byte[encoded.length + 1 + 1];
        // The length prefix is one byte, so only the low 8 bits of the length survive; readString
        // adds 256 to negative prefixes, so lengths up to 255 read back correctly. Example: "abc"
        // gives {3, 'a', 'b', 'c', 69}.
        result[0] = (byte) encoded.length;
        System.arraycopy(encoded, 0, result, 1, encoded.length);
        result[result.length - 1] = 69;
        return result;
    }

    private static short combineBytes(byte low, byte high)
    {
        // Masking low with 0xff stops a negative low byte from filling the high bits. Sign bits
        // shifted in from high land above bit 15 and are dropped by the cast. Example: low -1
        // (0xFF) with high 1 gives 0x01FF = 511.
        return (short) ((high << 8) | (low & 0xff));
    }

    public static String readString(int offset, byte[] data)
    {
        int length;
        // The prefix byte is treated as unsigned, so a stored -56 means 200 bytes of text.
        if ((length = data[offset++]) < 0)
        {
            length += 256;
        }
        String parsed;
        try
        {
            // trim strips leading and trailing whitespace and control characters. Any failure,
            // such as a length running past the array, returns a fixed fallback message instead of
            // throwing.
            parsed = (new String(data, offset, length, "UTF-8")).trim();
        }
        catch (Exception e)
        {
            parsed = "Подождите";
        }
        return parsed;
    }

    public static String readStringRaw(int offset, byte[] data)
    {
        int length;
        if ((length = data[offset++]) < 0)
        {
            length += 256;
        }
        // Unlike readString, this decodes with the platform default charset and lets exceptions
        // propagate to the caller.
        String parsed = new String(data, offset, length);
        return parsed.trim();
    }

    public static byte[] shortToBytes(short value)
    {
        byte[] result = new byte[2];
        // The low byte goes first, matching the order combineBytes reads.
        result[0] = (byte) (value & 255);
        result[1] = (byte) ((value >> 8) & 255);
        return result;
    }

    public static byte[] byteToBytes(byte value)
    {
        byte[] result = new byte[1];
        result[0] = value;
        return result;
    }

    public static byte[] encodeFullRecord(ByteReader recordData)
    {
        // Layout: bytes 0-1 kind, 2-3 data length (0 when data is null), 4-7 index, 8
        // ByteReader.getSize(), 9 sub, 10 mode, 11 ByteReader.getReady(), then the payload from
        // 12.
        byte[] buffer = new byte[12 + recordData.flags];
        System.arraycopy(shortToBytes(recordData.kind), 0, buffer, 0, 2);
        if (recordData.data != null)
        {
            System.arraycopy(shortToBytes((short) recordData.data.length), 0, buffer, 2, 2);
        }
        else
        {
            System.arraycopy(shortToBytes((short) 0), 0, buffer, 2, 2);
        }
        System.arraycopy(intToBytes(recordData.index), 0, buffer, 4, 4);
        buffer[8] = ByteReader.getSize();
        buffer[9] = recordData.sub;
        buffer[10] = recordData.mode;
        buffer[11] = ByteReader.getReady();
        if (recordData.data != null)
        {
            // Copies buffer.length - 12 bytes, which is exactly flags bytes, taken from the start
            // of data.
            System.arraycopy(recordData.data, 0, buffer, 12, buffer.length - 12);
        }
        return buffer;
    }

    public static byte[] encodeShortRecord(ByteReader recordData)
    {
        // Layout: bytes 0-1 data length, 2-3 kind, 4-7 index, 8 mode, then flags bytes of payload
        // from 9. The length and kind sit in the opposite order from encodeFullRecord.
        byte[] buffer = new byte[9 + recordData.flags];
        if (recordData.data != null)
        {
            System.arraycopy(shortToBytes((short) recordData.data.length), 0, buffer, 0, 2);
        }
        else
        {
            System.arraycopy(shortToBytes((short) 0), 0, buffer, 0, 2);
        }
        System.arraycopy(shortToBytes(recordData.kind), 0, buffer, 2, 2);
        System.arraycopy(intToBytes(recordData.index), 0, buffer, 4, 4);
        buffer[8] = recordData.mode;
        if (recordData.data != null)
        {
            System.arraycopy(recordData.data, 0, buffer, 9, buffer.length - 9);
        }
        return buffer;
    }

    // Little-endian encoding
    public static byte[] intToBytes(int value)
    {
        int remaining = value;
        byte[] result = new byte[4];
        for (int i = 0; i < result.length; ++i)
        {
            // Each pass keeps the low 8 bits and then shifts right, so 0x12345678 becomes {0x78,
            // 0x56, 0x34, 0x12}. Negative values also work, because only four bytes are kept.
            result[i] = (new Integer(remaining & 255)).byteValue();
            remaining >>= 8;
        }
        return result;
    }

    public static int readInt(int offset, byte[] data)
    {
        // Each shifted byte is masked to its own 8-bit lane (0xFF, 0xFF00, 0xFF0000, 0xFF000000),
        // so sign extension from a negative byte cannot spill into the higher lanes.
        return data[offset++] & 255
                | (data[offset++] << 8) & '\uff00'
                | (data[offset++] << 16) & 16711680
                | (data[offset] << 24) & -16777216;
    }
}
