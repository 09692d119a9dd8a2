/*
 * Part of the stand-in game server: the data archive that the client downloads after login
 * (kind 9, answered by kind 10 with "bin.con" and "bin.szip"). bin.szip is one zlib stream of the
 * client's five data tables back to back; bin.con holds their lengths, as RenderUtil.unpackArchive
 * reads them. The tables are built here from the sample world.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

public class Archive {

    /**
     * The string table: every name and text of the tables below and of the jar's /bin/item.bin is
     * an index into it (STRREF: a count byte, then that many short indices). item.bin is a fixed
     * file, so indices 1 to 8 stay its items' names and descriptions.
     */
    static final String[] STRINGS = {
        "Valley",
        "Sword", "A plain iron sword.",
        "Armour", "Light leather armour.",
        "HP potion", "Restores hit points.",
        "MP potion", "Restores mana.",
        "Wolf",
        "Strike", "A plain blow with the weapon in hand.",
        "Power strike", "A heavy blow that costs mana.",
        "Clan scroll", "Supplies for the clan's capital.",
        "Ore", "Small crystal", "Small charm", "Crystal", "Charm", "Emerald",
        "Red thread", "Love token", "Wedding stone", "Divorce book", "Siege flag",
        "A material for an NPC service.",
        "Attribute stone", "Closed stone",
        "Water", "Spring water", "Blessing stone", "Chest", "Chest key", "Hatching charm", "Syrup", "Flower",
        "An item to use from the bag.",
        "Species crystal", "Breeding crystal", "Pet charm", "Pet aid",
    };
    static final int MAP_NAME = 0;
    static final int WOLF_NAME = 9;
    static final int STRIKE = 10;
    static final int POWER_STRIKE = 12;
    /** Item.bin's later items, named by the strings from 16 on (27 their description): the craft materials, then the marriage and siege items. */
    static final int ORE = 3328, SMALL_CRYSTAL = 4620, SMALL_CHARM = 4621, CRYSTAL = 4622, CHARM = 4623, EMERALD = 4642;
    static final int RED_THREAD = 5387, WEDDING_STONE = 4624, DIVORCE_BOOK = 4625, SIEGE_FLAG = 3295;
    /** The stones of StoneUpgradePage (4649 to 4662, here the first) and StoneEquipMenu, named by strings 28 and 29. */
    static final int ATTRIBUTE_STONE = 4649, CLOSED_STONE = 4689;
    /**
     * The bag's items for character, bag, skills and pets, named by strings 30 to 37 (38 their description): the water
     * that takes a point back and the one that resets a skill, the blessing stone of grade 1, a chest
     * and its key, the hatching charm, syrup, and a flower (kind 22, given to a player here).
     */
    static final int WATER = 4608, SKILL_WATER = 4609, BLESSING_STONE = 4612, CHEST = 4616, CHEST_KEY = 4617;
    static final int HATCHING_CHARM = 4627, SYRUP = 4632, FLOWER = 0x1601;
    /**
     * What the pet services take, named by strings 39 to 42 (27 their description):
     * evolving takes the species crystal and a pet charm (kind 14), breeding the breeding crystal,
     * and both an aid (3840 to 3844).
     */
    static final int SPECIES_CRYSTAL = 4630, BREEDING_CRYSTAL = 4631, PET_CHARM = 0x0E00, PET_AID = 0x0F00;

    /**
     * The item codes of /bin/item.bin (the high byte is the kind: 0 weapon, 2 clothes, 11 potion;
     * equipment stays below 2500). Item.bin names the sword's and the armour's equipment slots 1
     * and 3; the armour's icon is cell {1, 1} of its sheet.
     */
    static final int SWORD = 0x0001;
    static final int ARMOUR = 0x0201;
    static final int HP_POTION = 0x0B01;
    static final int MP_POTION = 0x0B02;
    /** Skill ids of the skill table: 1 to 4 the plain blows, 5 the power strike. */
    static final int POWER_STRIKE_SKILL = 5;

    /** The sample location's size in tiles; its edge tiles are walls. */
    static final int MAP_COLS = 24;
    static final int MAP_ROWS = 22;
    /** The tileset map/1.png: cell 0 floor, cell 1 wall. */
    static final int TILESET = 1;
    /** The one exit: its tile, and the location and entry point it leads to. */
    static final int[] EXIT = {22, 10, Sample.MAP_ID, 0};
    /** Monsters: id (sprite n<id>), home tile (col, row). */
    static final int WOLF = 11;
    static final int[][] MONSTERS = {{WOLF, 12, 11}, {WOLF, 15, 5}};

    /**
     * The five tables, in the order unpackArchive returns them and GameScreen hands them on: the
     * map names, the skills, the entry names, the strings and the locations.
     */
    static byte[][] tables() throws IOException {
        return new byte[][] {mapNames(), skills(), entryNames(), strings(), locations()};
    }

    /** A STRREF naming one string. */
    static void text(DataOutputStream out, int index) throws IOException {
        out.writeByte(1);
        out.writeShort(index);
    }

    /** The map name table: count, then per map id, name, 21 bytes, n + n x 3 bytes, 8 bytes. */
    static byte[] mapNames() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        out.writeShort(Sample.MAP_ID);
        text(out, MAP_NAME);
        out.write(new byte[21]);
        out.writeByte(0);
        out.write(new byte[8]);
        return bytes.toByteArray();
    }

    /**
     * The skill table as BattleScreen3.loadSkillInfo reads it: count, then per skill its id, name,
     * text, seven bytes (rank 0, stage, target, mode, tier, mana cost, top level), the counted lists
     * and single fields in the order of that reader. Ids 1 to 4 are the classes' plain blows;
     * above 4 a skill has a cooldown. No list has a second entry, so no skill names an effect
     * sprite.
     */
    static byte[] skills() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(5);
        for (int id = 1; id <= 4; id++) {
            skill(out, id, STRIKE, 0, 0, 8);
        }
        skill(out, POWER_STRIKE_SKILL, POWER_STRIKE, 5, 3, 20);
        return bytes.toByteArray();
    }

    static void skill(DataOutputStream out, int id, int name, int manaCost, int cooldown, int damage) throws IOException {
        out.writeShort(id);
        text(out, name);
        text(out, name + 1);
        out.write(new byte[] {0, 1, 1, 0, 1, (byte) manaCost, 1});
        out.write(new byte[] {1, 1});          // effect types: hit points
        out.writeByte(1);                      // effect count
        out.write(new byte[] {1, 1});          // effect signs: lower
        out.writeByte(1);
        out.writeShort(damage);                // effect values
        out.write(new byte[] {0, 3});          // the rank needed, the subclass slot (3 any)
        out.write(new byte[] {2, 1, 1});       // the reach in tiles, width and depth (the attack box)
        out.write(new byte[] {0, 1});          // level count, phase
        out.write(new byte[] {1, 1});          // frame weights
        out.write(new byte[] {1, 1});          // hit frames
        out.write(new byte[] {1, (byte) cooldown}); // cooldowns, in 16-frame units
        out.writeByte(1);
        out.writeShort(0);                     // damage list
        out.writeByte(1);
        out.writeShort(0);                     // cast animation list
        out.writeShort(3328 + id - 1);         // icon: cell id - 1 of skill/skill.png
        out.writeByte(0);                      // sounds
        out.writeInt(0);
        out.writeByte(0);                      // ranges
        out.writeByte(0);                      // subclass logic
        out.writeByte(1);
        out.writeShort(0);                     // hit animation list
        out.write(new byte[] {0, 1});          // kind, hit count
        out.writeByte(0);                      // second effect values
        out.writeByte(0);                      // third effect values
    }

    /** The entry name table: count, then per entry its id, name and 5 bytes; here the sample NPCs. */
    static byte[] entryNames() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(Sample.NPCS.length);
        for (Object[] npc : Sample.NPCS) {
            out.writeShort((Integer) npc[0]);
            text(out, indexOf((String) npc[2]));
            out.write(new byte[5]);
        }
        return bytes.toByteArray();
    }

    /** The string table: count, then each string as modified UTF-8; the NPC names follow STRINGS. */
    static byte[] strings() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(STRINGS.length + Sample.NPCS.length);
        for (String s : STRINGS) {
            out.writeUTF(s);
        }
        for (Object[] npc : Sample.NPCS) {
            out.writeUTF((String) npc[2]);
        }
        return bytes.toByteArray();
    }

    static int indexOf(String npcName) {
        for (int i = 0; i < Sample.NPCS.length; i++) {
            if (Sample.NPCS[i][2].equals(npcName)) {
                return STRINGS.length + i;
            }
        }
        throw new IllegalArgumentException(npcName);
    }

    /**
     * GameFlow's location table: count, then per location its id, its .map and .mdp files (each
     * with a short length) and its exits (count byte, then the location and entry point of each);
     * then the monster count and per monster its id, name, level, hit points, mana, attack, magic
     * attack and accuracy (shorts), aggro range in tiles, aggressive and attack kind (bytes).
     */
    static byte[] locations() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        out.writeShort(Sample.MAP_ID);
        byte[] map = mapFile();
        out.writeShort(map.length);
        out.write(map);
        byte[] events = eventFile();
        out.writeShort(events.length);
        out.write(events);
        out.writeByte(1);
        out.writeShort(EXIT[2]);
        out.writeShort(EXIT[3]);
        out.writeShort(1);
        out.writeShort(WOLF);
        text(out, WOLF_NAME);
        out.writeByte(2);
        out.writeShort(60);
        out.writeShort(0);
        out.writeShort(8);
        out.writeShort(0);
        out.writeShort(5);
        out.write(new byte[] {3, 0, 1});
        return bytes.toByteArray();
    }

    /** A little-endian short, as the .map and .mdp files hold them. */
    static void le(DataOutputStream out, int v) throws IOException {
        out.writeByte(v);
        out.writeByte(v >> 8);
    }

    /**
     * The .map file (MapView.loadMapData): a byte, cols, rows, the tileset id, then a tile byte per
     * cell row by row (bits 0-5 the cell, bit 7 blocked).
     */
    static byte[] mapFile() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0);
        out.writeByte(MAP_COLS);
        out.writeByte(MAP_ROWS);
        le(out, TILESET);
        for (int row = 0; row < MAP_ROWS; row++) {
            for (int col = 0; col < MAP_COLS; col++) {
                boolean edge = row == 0 || col == 0 || row == MAP_ROWS - 1 || col == MAP_COLS - 1;
                out.writeByte(edge ? 0x81 : 0);
            }
        }
        return bytes.toByteArray();
    }

    /**
     * The .mdp file (MapView.loadEventData): 3 bytes, the title (length byte, UTF-8), the counts of
     * objects, NPCs, monsters, exits and object images, then the NPCs (flag, id, col, row; in the
     * order of the 5888 snapshot's NPCs), the monsters (id, col, row) and the exits (col, row, 4
     * bytes). The ids are little-endian shorts.
     */
    static byte[] eventFile() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[3]);
        byte[] title = STRINGS[MAP_NAME].getBytes("UTF-8");
        out.writeByte(title.length);
        out.write(title);
        out.write(new byte[] {0, (byte) Sample.NPCS.length, (byte) MONSTERS.length, 1, 0});
        for (Object[] npc : Sample.NPCS) {
            out.writeByte(0);
            le(out, (Integer) npc[npc.length > 5 ? 5 : 0]);
            out.writeByte((Integer) npc[3]);
            out.writeByte((Integer) npc[4]);
        }
        for (int[] monster : MONSTERS) {
            le(out, monster[0]);
            out.writeByte(monster[1]);
            out.writeByte(monster[2]);
        }
        out.write(new byte[] {(byte) EXIT[0], (byte) EXIT[1], 0, 0, 0, 0});
        return bytes.toByteArray();
    }

    /** The kind-10 body: the block count, then bin.con and bin.szip, each with its int size. */
    static Wire blobReply() {
        try {
            byte[][] tables = tables();
            ByteArrayOutputStream con = new ByteArrayOutputStream();
            DataOutputStream lengths = new DataOutputStream(con);
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            for (byte[] table : tables) {
                lengths.writeInt(table.length);
                plain.write(table);
            }
            Deflater deflater = new Deflater();
            deflater.setInput(plain.toByteArray());
            deflater.finish();
            ByteArrayOutputStream szip = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (!deflater.finished()) {
                szip.write(buffer, 0, deflater.deflate(buffer));
            }
            byte[] conBytes = con.toByteArray();
            byte[] szipBytes = szip.toByteArray();
            return new Wire().b(2).i(conBytes.length).raw(conBytes).i(szipBytes.length).raw(szipBytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
