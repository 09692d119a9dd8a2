/*
 * Converts fixed-layout binary records to and from game objects, using one ByteReader as a shared
 * cursor. Each read method pulls fields in a set order and leaves position just past the record.
 * Each write method copies encoded fields into the reader's data array at position through
 * writeBytes. Some fields are read and thrown away only to keep the cursor aligned. The turn,
 * player and map records have write methods that list fields in exactly the order their read
 * methods consume them, so a change to one side must be made to the other.
 */
package unnamed;

public final class GameDataCodec {

    /**
     * Reads a short id followed by a byte level; the cursor moves past exactly those two fields.
     */
    public static RecordData readUnitRecord(ByteReader reader) {
        RecordData unit = new RecordData();
        unit.id = reader.readShort();
        unit.level = reader.readByte();
        return unit;
    }

    /**
     * Reads, in order: a type byte, one ignored short, three slotsA bytes, count, one ignored
     * byte, three slotsB bytes, flag, one ignored byte, tier, then three shorts into values. Each
     * array is built fresh here, so the returned record shares no storage with earlier calls.
     */
    public static RecordData readUnitDetails(ByteReader reader) {
        RecordData unit = new RecordData();
        unit.type = reader.readByte();
        reader.readShort();

        byte[] slotsA = new byte[3];
        int i;
        for (i = 0; i < 3; i++) {
            slotsA[i] = reader.readByte();
        }
        unit.slotsA = slotsA;

        unit.count = reader.readByte();
        reader.readByte();

        byte[] slotsB = new byte[3];
        for (i = 0; i < 3; i++) {
            slotsB[i] = reader.readByte();
        }
        unit.slotsB = slotsB;

        unit.flag = reader.readByte();
        reader.readByte();
        unit.tier = reader.readByte();

        short[] values = new short[3];
        for (i = 0; i < 3; i++) {
            values[i] = reader.readShort();
        }
        unit.values = values;

        return unit;
    }

    /**
     * Reads a fixed stats block. Fields with no destination are still read, so the fields after
     * them stay at their offsets.
     */
    public static PlayerStats readPlayerStats(ByteReader reader) {
        PlayerStats stats = new PlayerStats();
        stats.primary = reader.readByte();
        stats.secondary = reader.readByte();
        reader.readByte();
        stats.tag = reader.readByte();
        stats.setUnsignedValue(reader.readByte());
        stats.rank = reader.readByte();
        stats.power = reader.readShort();
        stats.speed = reader.readShort();
        stats.health = reader.readShort();
        // Three shorts between health and armor are read and dropped.
        reader.readShort();
        reader.readShort();
        reader.readShort();
        stats.armor = reader.readShort();
        stats.damage = reader.readShort();
        stats.defense = reader.readShort();
        stats.agility = reader.readShort();
        stats.luck = reader.readShort();
        stats.charm = reader.readShort();
        stats.strength = reader.readShort();
        stats.wisdom = reader.readShort();
        stats.endurance = reader.readShort();
        stats.dexterity = reader.readShort();
        stats.vitality = reader.readShort();
        // A short and two bytes after vitality are discarded, then flagsA and flagsB follow.
        reader.readShort();
        reader.readByte();
        reader.readByte();
        stats.flagsA = reader.readByte();
        stats.flagsB = reader.readByte();
        // Two more bytes are skipped by moving position directly instead of reading them. Three
        // ints then close the block.
        reader.position += 2;
        stats.addValue(reader.readInt());
        stats.weight = reader.readInt();
        stats.extra = reader.readInt();
        return stats;
    }

    /**
     * Reads a fixed head (code, tier, grade, flags, count, slot), then a pair of shorts whose
     * meaning depends on tier. After that come two extras bytes, three interleaved material
     * code/count pairs, stock and xp.
     */
    public static Item2 readTurnRecord(ByteReader reader) {
        Item2 item = new Item2();
        item.code = reader.readShort();
        byte tier = reader.readByte();
        item.tier = tier;
        item.grade = reader.readByte();
        item.flags = reader.readByte();
        item.count = reader.readByte();
        item.setSlot(reader.readShort());

        // Tier decides where the pair of shorts lands: 0 discards it, 1 fills attack and defense,
        // 2 speed and luck, 3 weight and durability. Any other tier reads no pair at all, so that
        // record is two shorts shorter; writeTurnRecord follows the same rule, which keeps the two
        // sides in step.
        if (tier == 0) {
            reader.readShort();
            reader.readShort();
        } else if (tier == 1) {
            item.attack = reader.readShort();
            item.defense = reader.readShort();
        } else if (tier == 2) {
            item.speed = reader.readShort();
            item.luck = reader.readShort();
        } else if (tier == 3) {
            item.weight = reader.readShort();
            item.durability = reader.readShort();
        }

        // extras is not allocated here; the two bytes go into the array the new Item2 already
        // holds.
        item.extras[0] = reader.readByte();
        item.extras[1] = reader.readByte();

        byte[] materials = new byte[3];
        short[] materialCounts = new short[3];
        int i;
        // On the wire each material is a byte code followed by its short count, slot 0 first, then
        // slot 1, then slot 2. They are split into two parallel arrays of length 3 that share the
        // same index.
        for (i = 0; i < 3; i++) {
            byte materialCode = reader.readByte();
            short materialCount = reader.readShort();
            materials[i] = materialCode;
            materialCounts[i] = materialCount;
        }
        item.materials = materials;
        item.materialCounts = materialCounts;
        item.stock = reader.readByte();
        item.xp = reader.readInt();
        return item;
    }

    /**
     * Copies the whole array into data at position and advances position by its length, so
     * successive calls lay fields end to end. System.arraycopy throws IndexOutOfBoundsException if
     * data has fewer than bytes.length slots left from position, and position is then left
     * unchanged.
     */
    public static void writeBytes(byte[] bytes, ByteReader reader) {
        System.arraycopy(bytes, 0, reader.data, reader.position, bytes.length);
        reader.position += bytes.length;
    }

    /**
     * Writes an Item2 in the layout readTurnRecord reads, through the same ByteReader cursor the
     * readers use.
     */
    public static void writeTurnRecord(Item2 item, ByteReader writer) {
        byte[] s = ByteUtil.shortToBytes(item.code);
        writeBytes(s, writer);
        byte tier = item.tier;
        s = ByteUtil.byteToBytes(tier);
        writeBytes(s, writer);
        byte grade = item.grade;
        s = ByteUtil.byteToBytes(grade);
        writeBytes(s, writer);
        s = ByteUtil.byteToBytes(item.flags);
        writeBytes(s, writer);
        s = ByteUtil.byteToBytes(item.count);
        writeBytes(s, writer);
        s = ByteUtil.shortToBytes(item.slot);
        writeBytes(s, writer);
        // Tier 0 writes two zero shorts where the reader discards a pair, so a tier 0 record keeps
        // its full length. Tiers outside 0 to 3 write no pair, matching the reader.
        if (tier == 0) {
            s = ByteUtil.shortToBytes((short)0);
            writeBytes(s, writer);
            s = ByteUtil.shortToBytes((short)0);
            writeBytes(s, writer);
        } else if (tier == 1) {
            s = ByteUtil.shortToBytes(item.attack);
            writeBytes(s, writer);
            s = ByteUtil.shortToBytes(item.defense);
            writeBytes(s, writer);
        } else if (tier == 2) {
            s = ByteUtil.shortToBytes(item.speed);
            writeBytes(s, writer);
            s = ByteUtil.shortToBytes(item.luck);
            writeBytes(s, writer);
        } else if (tier == 3) {
            s = ByteUtil.shortToBytes(item.weight);
            writeBytes(s, writer);
            s = ByteUtil.shortToBytes(item.durability);
            writeBytes(s, writer);
        }
        // The whole extras array is written as is, so it must hold exactly two bytes, the number
        // the reader takes, or every later field shifts.
        byte[] materials = item.extras;
        writeBytes(materials, writer);
        materials = item.materials;
        short[] materialCounts = item.materialCounts;
        int i;
        // The loop length comes from materials, so materialCounts must be at least as long; the
        // reader expects exactly three pairs.
        for (i = 0; i < materials.length; i++) {
            byte materialCode = materials[i];
            s = ByteUtil.byteToBytes(materialCode);
            writeBytes(s, writer);
            short materialCount = materialCounts[i];
            s = ByteUtil.shortToBytes(materialCount);
            writeBytes(s, writer);
        }
        byte stock = item.stock;
        s = ByteUtil.byteToBytes(stock);
        writeBytes(s, writer);
        int xp = item.xp;
        s = ByteUtil.intToBytes(xp);
        writeBytes(s, writer);
    }

    /**
     * Five leading bytes are consumed and dropped; only the short after them is kept as the slot
     * id.
     */
    public static Slot readSmallRecord(ByteReader reader) {
        Slot slot = new Slot();
        reader.readByte();
        reader.readByte();
        reader.readByte();
        reader.readByte();
        reader.readByte();
        slot.id = reader.readShort();
        return slot;
    }

    /**
     * Reads a string name, the kind byte, the value and maxValue ints, seven single bytes from
     * level to wear, then two flag bytes.
     */
    public static ItemRecord readPlayerRecord(ByteReader reader) {
        ItemRecord item = new ItemRecord();
        item.name = reader.readString();
        item.kind = reader.readByte();
        item.value = reader.readInt();
        item.maxValue = reader.readInt();
        item.level = reader.readByte();
        item.slot = reader.readByte();
        item.quality = reader.readByte();
        item.durability = reader.readByte();
        item.rarity = reader.readByte();
        item.amount = reader.readByte();
        item.wear = reader.readByte();

        // Only a byte equal to 1 gives true; 0, 2 or any other value gives false, so writing the
        // record back turns a 2 into 0.
        byte currentFlag;
        currentFlag = reader.readByte();
        item.stackable = currentFlag == 1;

        currentFlag = reader.readByte();
        item.locked = currentFlag == 1;

        return item;
    }

    /**
     * Mirrors readPlayerRecord field for field. The local kind is reused as scratch for every byte
     * field, not only item.kind.
     */
    public static void writePlayerRecord(ItemRecord item, ByteReader writer) {
        String s = item.name;
        byte[] d = ByteUtil.encodeString(s);
        writeBytes(d, writer);
        byte kind = item.kind;
        d = ByteUtil.byteToBytes(kind);
        writeBytes(d, writer);
        int i = item.value;
        d = ByteUtil.intToBytes(i);
        writeBytes(d, writer);
        i = item.maxValue;
        d = ByteUtil.intToBytes(i);
        writeBytes(d, writer);
        kind = item.level;
        d = ByteUtil.byteToBytes(kind);
        writeBytes(d, writer);
        kind = item.slot;
        d = ByteUtil.byteToBytes(kind);
        writeBytes(d, writer);
        kind = item.quality;
        d = ByteUtil.byteToBytes(kind);
        writeBytes(d, writer);
        kind = item.durability;
        d = ByteUtil.byteToBytes(kind);
        writeBytes(d, writer);
        kind = item.rarity;
        d = ByteUtil.byteToBytes(kind);
        writeBytes(d, writer);
        kind = item.amount;
        d = ByteUtil.byteToBytes(kind);
        writeBytes(d, writer);
        kind = item.wear;
        d = ByteUtil.byteToBytes(kind);
        writeBytes(d, writer);
        // Booleans go out as 1 or 0, the only values readPlayerRecord maps back unchanged.
        kind = (byte)(item.stackable ? 1 : 0);
        d = ByteUtil.byteToBytes(kind);
        writeBytes(d, writer);
        kind = (byte)(item.locked ? 1 : 0);
        d = ByteUtil.byteToBytes(kind);
        writeBytes(d, writer);
    }

    /**
     * After name, sexCode and two int indexes come six short-then-byte pairs (rank, level, score,
     * tier, pos, stock). Then come flagA, the short countA, and the activeFlag, extraByte and
     * doneFlag bytes.
     */
    public static SaveHeader readMapRecord(ByteReader reader) {
        SaveHeader item = new SaveHeader();
        item.name = reader.readString();
        item.sexCode = reader.readByte();
        item.cityIndex = reader.readInt();
        item.churchIndex = reader.readInt();
        item.rankA = reader.readShort();
        item.rankB = reader.readByte();
        item.levelA = reader.readShort();
        item.levelB = reader.readByte();
        item.scoreA = reader.readShort();
        item.scoreB = reader.readByte();
        item.tierA = reader.readShort();
        item.tierB = reader.readByte();
        item.posA = reader.readShort();
        item.posB = reader.readByte();
        item.stockA = reader.readShort();
        item.stockB = reader.readByte();
        item.flagA = reader.readByte();
        item.countA = reader.readShort();

        // A flag is true only when its byte is 1. extraByte sits between the two flag bytes, so it
        // must stay between them here and in writeMapRecord.
        byte currentFlag;
        currentFlag = reader.readByte();
        item.activeFlag = currentFlag == 1;
        item.extraByte = reader.readByte();

        currentFlag = reader.readByte();
        item.doneFlag = currentFlag == 1;

        return item;
    }

    /**
     * Writes fields in readMapRecord's order. stat carries each short and status each byte, and
     * the two booleans are stored as 1 or 0.
     */
    public static void writeMapRecord(SaveHeader item, ByteReader writer) {
        String s = item.name;
        byte[] d = ByteUtil.encodeString(s);
        writeBytes(d, writer);
        byte sex = item.sexCode;
        d = ByteUtil.byteToBytes(sex);
        writeBytes(d, writer);
        int index = item.cityIndex;
        d = ByteUtil.intToBytes(index);
        writeBytes(d, writer);
        index = item.churchIndex;
        d = ByteUtil.intToBytes(index);
        writeBytes(d, writer);
        short stat = item.rankA;
        d = ByteUtil.shortToBytes(stat);
        writeBytes(d, writer);
        byte status = item.rankB;
        d = ByteUtil.byteToBytes(status);
        writeBytes(d, writer);
        stat = item.levelA;
        d = ByteUtil.shortToBytes(stat);
        writeBytes(d, writer);
        status = item.levelB;
        d = ByteUtil.byteToBytes(status);
        writeBytes(d, writer);
        stat = item.scoreA;
        d = ByteUtil.shortToBytes(stat);
        writeBytes(d, writer);
        status = item.scoreB;
        d = ByteUtil.byteToBytes(status);
        writeBytes(d, writer);
        stat = item.tierA;
        d = ByteUtil.shortToBytes(stat);
        writeBytes(d, writer);
        status = item.tierB;
        d = ByteUtil.byteToBytes(status);
        writeBytes(d, writer);
        stat = item.posA;
        d = ByteUtil.shortToBytes(stat);
        writeBytes(d, writer);
        status = item.posB;
        d = ByteUtil.byteToBytes(status);
        writeBytes(d, writer);
        stat = item.stockA;
        d = ByteUtil.shortToBytes(stat);
        writeBytes(d, writer);
        status = item.stockB;
        d = ByteUtil.byteToBytes(status);
        writeBytes(d, writer);
        status = item.flagA;
        d = ByteUtil.byteToBytes(status);
        writeBytes(d, writer);
        stat = item.countA;
        d = ByteUtil.shortToBytes(stat);
        writeBytes(d, writer);
        status = (byte)(item.activeFlag ? 1 : 0);
        d = ByteUtil.byteToBytes(status);
        writeBytes(d, writer);
        status = item.extraByte;
        d = ByteUtil.byteToBytes(status);
        writeBytes(d, writer);
        status = (byte)(item.doneFlag ? 1 : 0);
        d = ByteUtil.byteToBytes(status);
        writeBytes(d, writer);
    }
}
