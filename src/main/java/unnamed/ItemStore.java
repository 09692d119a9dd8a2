/*
 * Reads item records from the packaged item.bin and rebuilds their text from a shared string
 * table. A string in a record holds no characters: it is a byte count followed by that many short
 * indices into the table. loadStrings fills the table from BattleScreen3.shopTable on the first
 * readString or skipString call. getItemName and getItemDescription scan the records in order and
 * skip each non-matching one field by field, so the skip layout must match the file exactly or
 * every later id is read from the wrong offset.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class ItemStore
{

    private static ItemStore instance;
    /**
     * Lazily loaded string table, indexed by the shorts stored in item strings.
     */
    private String strings[];

    public static DataInputStream openBytes(byte[] data)
    {
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    public static ItemStore getInstance()
    {
        if (instance == null) {
            instance = new ItemStore();
        }
        return instance;
    }

    /**
     * With useGameRes false the bytes come from RenderUtil.loadRecord, and null is returned when
     * there are none; with it true the name is looked up under /bin/ in the jar, so item.bin
     * becomes /bin/item.bin.
     */
    public final DataInputStream openStream(boolean useGameRes, String resName)
    {
        if (!useGameRes) {
            byte data[] = RenderUtil.loadRecord(resName);
            if (data == null) {
                return null;
            }
            return new DataInputStream(new ByteArrayInputStream(data));
        } else {
            return new DataInputStream(getClass().getResourceAsStream((new StringBuffer()).append("/bin/").append(resName).toString()));
        }
    }

    /**
     * Looks the name up from the jar root, so a.png becomes /a.png, without the /bin/ prefix that
     * openStream adds.
     */
    public final DataInputStream openResource(String resName)
    {
        return new DataInputStream(getClass().getResourceAsStream((new StringBuffer()).append("/").append(resName).toString()));
    }

    /**
     * Returns the name of the first record whose id equals itemId, or null when no record matches
     * or an IOException occurs; each call reopens the file and scans it from the start.
     */
    public final String getItemName(short itemId)
    {
        try {
            ItemStore cfg = getInstance();
            DataInputStream in = cfg.openStream(true, "item.bin");
            short count = in.readShort();
            for (short i = 0; i < count; i++) {
                short id = in.readShort();
                if (id == itemId) {
                    String name = readString(in);
                    in.close();
                    return name;
                }
                // skip the rest of this item's record
                skipString(in);
                // After the name, a record holds 10 fixed bytes, a counted list of 2-byte entries,
                // the description string, 4 bytes, a counted list of 1-byte entries, a counted
                // list of 8-byte entries and one final byte.
                in.skip(10L);
                byte n = in.readByte();
                for (byte j = 0; j < n; j++) {
                    in.skip(2L);
                }
                skipString(in);
                in.skip(4L);
                byte m = in.readByte();
                for (byte j = 0; j < m; j++) {
                    in.skip(1L);
                }
                byte k = in.readByte();
                for (byte j = 0; j < k; j++) {
                    in.skip(8L);
                }
                in.skip(1L);
            }
            in.close();
        } catch (IOException _ex) {
            return null;
        }
        return null;
    }

    /**
     * Uses the same scan as getItemName, but on a match it skips the name, the 10 fixed bytes and
     * the 2-byte list to reach the description, which is the second string in the record.
     */
    public final String getItemDescription(short itemId)
    {
        try {
            ItemStore cfg = getInstance();
            DataInputStream in = cfg.openStream(true, "item.bin");
            short count = in.readShort();
            for (short i = 0; i < count; i++) {
                short id = in.readShort();
                if (id == itemId) {
                    skipString(in);
                    in.skip(10L);
                    byte p = in.readByte();
                    for (byte j = 0; j < p; j++) {
                        in.skip(2L);
                    }
                    String desc = readString(in);
                    in.close();
                    return desc;
                }
                // skip the rest of this item's record
                skipString(in);
                in.skip(10L);
                byte n = in.readByte();
                for (byte j = 0; j < n; j++) {
                    in.skip(2L);
                }
                skipString(in);
                in.skip(4L);
                byte m = in.readByte();
                for (byte j = 0; j < m; j++) {
                    in.skip(1L);
                }
                byte k = in.readByte();
                for (byte j = 0; j < k; j++) {
                    in.skip(8L);
                }
                in.skip(1L);
            }
            in.close();
        } catch (IOException _ex) {
            return null;
        }
        return null;
    }

    /**
     * Joins the table entries named by the indices, so a count of 2 with indices 5 and 9 yields
     * strings[5] followed by strings[9]; an IOException partway through returns whatever was
     * appended so far.
     */
    public final String readString(DataInputStream in)
    {
        StringBuffer sb = new StringBuffer();
        if (strings == null) {
            strings = loadStrings();
        }
        try {
            short count = in.readByte();
            // A negative count becomes 128 plus its magnitude, so a stored -3 gives 131.
            if (count < 0) {
                count = (short) (128 + Math.abs(count));
            }
            short indices[] = new short[count];
            for (short i = 0; i < count; i++) {
                indices[i] = in.readShort();
                sb.append(strings[indices[i]]);
            }

        } catch (IOException _ex) {
        }
        return sb.toString();
    }

    /**
     * Moves past a string without looking it up; each index is two bytes, so a count of 4 skips 8
     * bytes.
     */
    public final void skipString(DataInputStream in)
    {
        if (strings == null) {
            strings = loadStrings();
        }
        try {
            short count = in.readByte();
            if (count < 0) {
                count = (short) (128 + Math.abs(count));
            }
            in.skipBytes(count * 2);
        } catch (IOException _ex) {
        }
    }

    /**
     * Reads a short entry count and then that many strings from the embedded table; on an
     * IOException it returns the partly filled array, or null if the count itself could not be
     * read.
     */
    private static String[] loadStrings()
    {
        String strs[] = (String[]) null;
        getInstance();
        DataInputStream in = openBytes(BattleScreen3.shopTable);
        try {
            short count = in.readShort();
            strs = new String[count];
            for (short i = 0; i < count; i++) {
                strs[i] = RenderUtil.readUTFOrNull(in);
            }

            in.close();
        } catch (IOException _ex) {
            return strs;
        }
        return strs;
    }
}
