/*
 * Checks the byte codec by encoding records and strings and reading them back. One test checks the
 * 12-byte record header field by field. One checks that a 200-character string keeps its length.
 * One writes an item record into a buffer sized by byteSize and reads every field back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ByteCodecTest {

    @Test
    public void recordHeaderAndStringReadBack() {
        ByteReader.setProtocolFlag((byte) 1);
        ByteReader record = ByteReader.create(77);
        byte[] text = ByteUtil.encodeString("Ab");
        record.kind = 16;
        record.data = text;
        // flags is set to the encoded payload length, which the header repeats as its second
        // short: 4 for "Ab".
        record.flags = (short) text.length;
        record.sub = 3;

        byte[] wire = ByteUtil.encodeFullRecord(record);
        // 12 header bytes plus the encoded "Ab"; encoding adds two bytes to the text, as the 202
        // below shows, so the payload is 4.
        assertEquals(12 + 4, wire.length);
        assertEquals(16, ByteUtil.readShort(0, wire));
        assertEquals(4, ByteUtil.readShort(2, wire));
        assertEquals(77, ByteUtil.readInt(4, wire));
        assertEquals(16, wire[8]);
        assertEquals(3, wire[9]);
        assertEquals(0, wire[10]);
        assertEquals(1, wire[11]);
        assertEquals("Ab", ByteUtil.readString(12, wire));

        ByteReader reader = new ByteReader();
        reader.data = wire;
        // Offset 12 skips the header, so reading the string must end exactly at the wire's end.
        reader.position = 12;
        assertEquals("Ab", reader.readString());
        assertEquals(wire.length, reader.position);
    }

    @Test
    public void lengthByteIsUnsigned() {
        StringBuffer longText = new StringBuffer();
        for (int i = 0; i < 200; i++) {
            longText.append('x');
        }
        ByteReader reader = new ByteReader();
        reader.data = ByteUtil.encodeString(longText.toString());
        assertEquals(longText.toString(), reader.readString());
        // 200 is beyond the signed byte range, so a signed read of the length would fail here; 202
        // means two bytes come before the text.
        assertEquals(202, reader.position);
    }

    @Test
    public void itemRecordRoundTrip() {
        ItemRecord item = new ItemRecord();
        item.name = "Sword";
        item.kind = 2;
        item.value = 1500;
        item.maxValue = -3;
        item.level = 9;
        item.amount = 4;
        item.stackable = true;

        ByteReader writer = new ByteReader();
        writer.data = new byte[item.byteSize()];
        GameDataCodec.writePlayerRecord(item, writer);
        // A buffer of exactly byteSize bytes, fully used, shows the writer and byteSize agree.
        assertEquals(writer.data.length, writer.position);

        writer.position = 0;
        ItemRecord back = GameDataCodec.readPlayerRecord(writer);
        assertEquals("Sword", back.name);
        assertEquals(2, back.kind);
        assertEquals(1500, back.value);
        assertEquals(-3, back.maxValue);
        assertEquals(9, back.level);
        assertEquals(4, back.amount);
        assertTrue(back.stackable);
        // locked was never set, so it must come back false.
        assertFalse(back.locked);
    }
}
