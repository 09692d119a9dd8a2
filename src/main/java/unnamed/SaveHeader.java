/*
 * Holds fields with -1, false or an empty name meaning unset, and reports their encoded byte size.
 */
package unnamed;

public final class SaveHeader
{
    public String name = "";
    public byte sexCode = -1;
    public int cityIndex = -1;
    public int churchIndex = -1;
    public short rankA = -1;
    public byte rankB = -1;
    public short levelA = -1;
    public byte levelB = -1;
    public short scoreA = -1;
    public byte scoreB = -1;
    public short tierA = -1;
    public byte tierB = -1;
    public short posA = -1;
    public byte posB = -1;
    public short stockA = -1;
    public byte stockB = -1;
    public byte flagA = -1;
    public short countA = -1;
    public boolean activeFlag = false;
    public byte extraByte = -1;
    public boolean doneFlag = false;

    public final int getSize()
    {
        int total = 0;
        // The name takes its encodeString length: a prefix byte, the UTF-8 bytes and a terminator.
        // For "abc" that is 5, giving 11 + 5 + 14 + 8 = 38.
        total += 11 + ByteUtil.encodeString(name).length;
        total += 14;
        total += 8;
        return total;
    }
}
