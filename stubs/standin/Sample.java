/*
 * Part of the stand-in game server: the sample world's records in the client's layouts (STATS60,
 * ITEM, the 8448 player record and the 5888 location snapshot).
 */
package standin;

import java.util.Arrays;

public class Sample {

    /** The sample location: its map id, the player's start cell and facing. */
    static final int MAP_ID = 1;
    static final int START_X = 5;
    static final int START_Y = 5;
    /** NPCs of the sample location: id, type, name, cell (col, row), flags (bit 7 active, bit 6 visible). */
    static final Object[][] NPCS = {
        {1, 1, "Trader", 3, 3},
        {2, 2, "Keeper", 8, 3},
        {3, 3, "Smith", 3, 8},
        // The id is the NPC's service mask (MenuScreen.enter): trade, storage, craft, quiz, quest,
        // arena, upgrade and reward.
        {0x11DD, 60, "Master", 4, 4},
        // Service mask 0x2000: the wheel, a cell below the start and one to the left of it.
        {0x2000, 60, "Wheel", 4, 7},
        // Service mask 0x200: the pet services (evolve, breed, exchange, pet column), five cells below the start.
        {0x200, 2, "Breeder", 5, 10},
        // Service mask 0xC02: clan, marriage and castle siege, four cells above the start.
        {0xC02, 2, "Elder", 5, 1},
        // Service mask 0x20: the NPC fight, two cells right of and below the start; his
        // look (the .mdp id: image npc/2, battle sprite n2) and the text of his battle offer.
        {0x20, 2, "Warrior", 7, 7, 2, "Fight me!"},
    };

    /** The experience that the next level needs (the wallet block's weight), above the hero's. */
    static final int NEXT_LEVEL = 2000;

    /**
     * The hero's bag at the start: code, count, flags (0x80 a stack, 0x20 broken, 0x08 tradable,
     * 0x02 repairable), grade, and a potion's effect (1 hit points, 3 mana) and value; a repairable
     * row then its durability and price (the sword is worn), and a row may end in its level
     * (ITEM's stock). Besides the sword and potions it holds what the jobs take: the craft materials
     * and stones and a broken armour, the red thread, wedding stones and divorce book, siege flags,
     * the waters, a graded tradable armour of level 9 (the emerald's) and its blessing stone, a
     * chest and its key, the hatching charm, syrup and a flower to give, and what evolving and
     * breeding pets take: the species and the breeding crystal, a pet charm and two aids (a stack).
     */
    static final int[][] BAG = {
        {Archive.SWORD, 1, 0x02, 0, 0, 0, 90, 210000},
        {Archive.HP_POTION, 5, 0x80, 0, 1, 50},
        {Archive.MP_POTION, 5, 0x80, 0, 3, 30},
        {Archive.ORE, 5, 0x80, 0, 0, 0},
        {Archive.SMALL_CHARM, 2, 0x80, 0, 0, 0},
        {Archive.CHARM, 1, 0x80, 0, 0, 0},
        {Archive.ATTRIBUTE_STONE, 2, 0x80, 0, 0, 0},
        {Archive.CLOSED_STONE, 1, 0x80, 0, 0, 0},
        {Archive.ARMOUR, 1, 0x20, 0, 0, 0},
        {Archive.RED_THREAD, 1, 0x80, 0, 0, 0},
        {Archive.WEDDING_STONE, 3, 0x80, 0, 0, 0},
        {Archive.DIVORCE_BOOK, 1, 0x80, 0, 0, 0},
        {Archive.SIEGE_FLAG, 3, 0x80, 0, 0, 0},
        {Archive.WATER, 1, 0x80, 0, 0, 0},
        {Archive.SKILL_WATER, 1, 0x80, 0, 0, 0},
        {Archive.ARMOUR, 1, 0x08, 1, 0, 0, 0, 0, 9},
        {Archive.BLESSING_STONE, 1, 0x80, 0, 0, 0},
        {Archive.CHEST, 1, 0, 0, 0, 0},
        {Archive.CHEST_KEY, 1, 0x80, 0, 0, 0},
        {Archive.HATCHING_CHARM, 1, 0x80, 0, 0, 0},
        {Archive.SYRUP, 2, 0x80, 0, 0, 0},
        {Archive.FLOWER, 1, 0, 0, 0, 0},
        {Archive.SPECIES_CRYSTAL, 1, 0x80, 0, 0, 0},
        {Archive.BREEDING_CRYSTAL, 1, 0x80, 0, 0, 0},
        {Archive.PET_CHARM, 1, 0x80, 0, 0, 0},
        {Archive.PET_AID, 2, 0x80, 0, 0, 0},
    };

    /** The gear worn at the start, a row as BAG's, and its reserve slot (item.bin's 3 less 1): a worn armour. */
    static final int[] GEAR = {Archive.ARMOUR, 1, 0x02, 0, 0, 0, 80, 300};
    static final int GEAR_SLOT = 2;

    /** STATS60: the player's wallet and stats block. */
    static Wire stats(Wire w, int primary, int secondary, int level) {
        return stats(w, primary, secondary, level, 0, NEXT_LEVEL);
    }

    /** STATS60 whose value field and weight are given: the second block's are the player's money and experience. */
    static Wire stats(Wire w, int primary, int secondary, int level, int value, int weight) {
        w.b(primary).b(secondary).b(0).b(level).b(level).b(0); // the level (tag), the free points
        w.s(10).s(10).s(120).s(120).s(60).s(60);
        for (int n = 0; n < 12; n++) {
            w.s(5);
        }
        w.b(0).b(0).b(0).b(0).s(0);
        // the value, the weight (the experience or the experience that the next level needs), and an extra value
        return w.i(value).i(weight).i(100); // the extra value is a divisor of the character sheet
    }

    /** ITEM: code, tier, grade, flags, count, slot, the tier pair, extras, materials, stock, xp. */
    static Wire item(Wire w, int code, int count, int slot) {
        return item(w, code, count, slot, 0, 0);
    }

    /** ITEM whose first material pair is an effect: a potion's 1 (hit points) or 3 (mana) and value. */
    static Wire item(Wire w, int code, int count, int slot, int effect, int value) {
        w.s(code).b(0).b(0).b(count > 1 ? 0x80 : 0).b(count).s(slot).s(0).s(0); // flag 0x80: a stack, used one by one
        w.b(0).b(0).b(effect).s(value);
        for (int n = 1; n < 3; n++) {
            w.b(0).s(0);
        }
        return w.b(0).i(0);
    }

    /** ITEM of a row of BAG, at this slot; a repairable row's durability and price (the xp) stand in for the slot and 0, a level for the stock. */
    static Wire item(Wire w, int[] row, int slot) {
        boolean repairable = (row[2] & 0x02) != 0;
        byte[] item = item(new Wire(), row[0], row[1], repairable ? row[6] : slot, row[4], row[5]).toBytes();
        item[3] = (byte) row[3];
        item[4] = (byte) row[2];
        item[23] = (byte) (row.length > 8 ? row[8] : 0);
        return w.raw(Arrays.copyOf(item, item.length - 4)).i(repairable ? row[7] : 0);
    }

    static Wire playerData(World.Hero hero) {
        Wire w = new Wire();
        stats(w, hero.race, hero.gender, hero.level);
        stats(w, hero.race, hero.gender, hero.level, hero.gold, Fight.exp);
        for (int n = 0; n < 11; n++) {
            item(w, n == GEAR_SLOT ? GEAR : new int[6], n); // an empty row is code 0
        }
        w.b(BAG.length);
        for (int n = 0; n < BAG.length; n++) {
            item(w, BAG[n], n);
        }
        w.b(0);
        w.b(Archive.POWER_STRIKE_SKILL);
        for (int id = 1; id <= Archive.POWER_STRIKE_SKILL; id++) {
            w.s(id).b(1);
        }
        w.b(START_X).b(START_Y).b(1).s(MAP_ID).b(0);
        w.s(0).s(Archive.POWER_STRIKE_SKILL).s(0).s(0); // skill slots 1 to 3: the power strike on *
        w.b(0).b(0).b(0).b(0).b(0).s(0);
        w.str(hero.nick).s(0).str("").b(0);
        w.b(0).i(0).str("");
        w.b(0);
        return w.s(1).b(3).i(hero.repairPoints); // three pet columns, the repair points
    }

    static Wire snapshot() {
        Wire w = new Wire();
        w.b(0).b(0).s(MAP_ID).b(0).b(START_X).b(START_Y).b(1);
        // two other players, Social's Ally and Clan's bride (a woman): id, cell, facing, name, class, sex, location, title, busy
        w.b(2).i(Social.ALLY).b(0).b(0).b(12).b(12).b(1).str(Social.ALLY_NAME).b(1).b(1).s(MAP_ID).str("").b(0).b(0).b(0);
        w.i(Clan.BRIDE).b(0).b(0).b(11).b(12).b(1).str(Clan.BRIDE_NAME).b(1).b(2).s(MAP_ID).str("").b(0).b(0).b(0);
        w.b(NPCS.length);
        for (Object[] npc : NPCS) {
            int col = (Integer) npc[3];
            int row = (Integer) npc[4];
            w.b(0).s(row << 8 | col).s((Integer) npc[0]).b((Integer) npc[1]).str((String) npc[2]).b(0xc0);
            if (((Integer) npc[0] & 0x20) != 0) {
                w.str((String) npc[6]);
            }
        }
        return w;
    }
}
