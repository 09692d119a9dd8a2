/*
 * Part of the stand-in game server: the replies for the NPC services, given by the
 * sample NPCs "Master" and "Wheel". It keeps the state a later reply reads back: the money (in the
 * hero), the warehouse, the accepted quests and the paid city attack.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Services {

    /** The shop: item code, flags (0x80 stacked, 0x10 sellable, 0x02 repairable), tier, price; the sword costs more than the hero has (its price times 100 x 100 still an int, as the client shows it); then the craft materials. */
    static final int[][] SHOP = {
        {Archive.HP_POTION, 0x90, 4, 50},
        {Archive.ARMOUR, 0x12, 3, 300},
        {Archive.SWORD, 0x12, 1, 210000},
        {Archive.ORE, 0x90, 0, 20},
        {Archive.SMALL_CRYSTAL, 0x90, 0, 80},
        {Archive.CHARM, 0x90, 0, 150},
        {Archive.EMERALD, 0x90, 0, 400},
    };
    /** The quests: id, reward money, reward experience. */
    static final int[][] QUESTS = {{7, 120, 80}};
    static final String QUEST_NAME = "Wolves";
    /** The quiz: question id and its right answer; every answer earns this much experience. */
    static final int[][] QUIZ = {{1, 0}, {2, 1}};
    static final int QUIZ_EXP = 10;
    /** The arena's entry fee, the wheel's price, the paid upgrade's costs (the sword's more than the hero has). */
    static final int ARENA_FEE = 100;
    static final int WHEEL_PRICE = 200;
    static final int[] UPGRADE_COSTS = {500, 800000};
    /** The craft's recipes, as the client's rule texts give them: so many of the first slot's item make one of the product (the upgrade mode's first slot takes one small charm); each craft costs the fee. */
    static final int[][] RECIPES = {{Archive.ORE, Archive.SMALL_CRYSTAL, 3}, {Archive.SMALL_CHARM, Archive.CRYSTAL, 1}};
    static final int CRAFT_FEE = 100;
    /**
     * The two-slot upgrades: request kind, the stones that fit it (lowest and highest code), the
     * ITEM byte changed (23 the level, 3 the grade, 4 the flags) and by how much. The sample world's
     * upgrades always succeed; another stone is "unsuitable" (mode 3).
     */
    static final int[][] UPGRADES = {
        {-29439, Archive.SMALL_CRYSTAL, Archive.SMALL_CRYSTAL, 23, 1}, // crystal, below level 9
        {-29431, Archive.EMERALD, Archive.EMERALD, 23, 1}, // emerald, from level 9
        {-29437, Archive.CRYSTAL, Archive.CHARM, 3, 1},
        {-29429, Archive.ATTRIBUTE_STONE, 4662, 3, 1}, // the attribute stones
        {-29427, Archive.CLOSED_STONE, Archive.CLOSED_STONE, 4, -0x20}, // the closed stone mends a broken item (flag 0x20)
    };
    /** The warehouse's items in ITEM layout (code, flags, count), and the accepted quests. */
    static final List<int[]> chest = new ArrayList<int[]>();
    static final List<Integer> accepted = new ArrayList<Integer>();
    /** Whether the city attack has been paid for (the arena's battle and reward need it). */
    static boolean attacked;

    /** Answers the request if it is one of this part's kinds; false otherwise. */
    static boolean handle(World world, short kind, int index, byte mode, Wire in, ByteArrayOutputStream out) {
        World.Hero hero = world.hero;
        switch (kind) {
            case -31484: {
                Wire w = new Wire().b(SHOP.length);
                for (int[] row : SHOP) {
                    item(w, row[0], row[1], row[2], 1, row[3]);
                }
                for (int[] row : SHOP) {
                    w.i(row[3] / 10);
                }
                Wire.record(out, -31483, 0, w);
                return true;
            }
            case -31488: {
                // the pay mode: 0 money (1 an item of price 0), 2 the wheel's row, paid in repair points at the listed rate
                in.s();
                byte pay = in.b();
                short code = in.s();
                byte count = in.b();
                for (int[] row : SHOP) {
                    if (row[0] == code) {
                        int cost = (pay == 2 ? row[3] / 10 : row[3]) * count;
                        if (cost > (pay == 2 ? hero.repairPoints : hero.gold)) {
                            Wire.record(out, -31487, 1, new Wire());
                        } else {
                            if (pay == 2) {
                                hero.repairPoints -= cost;
                            } else {
                                hero.gold -= cost;
                            }
                            Wire item = item(new Wire(), code, row[1], row[2], count, row[3]);
                            world.belongings.give(item.toBytes());
                            Wire.record(out, -31487, 0, item);
                        }
                        return true;
                    }
                }
                Wire.record(out, -31487, 3, new Wire());
                return true;
            }
            case -31486: {
                // the income the client shows: the price times the NPC's rate (60 %) and the share of durability left, per item sold;
                // the bag row gives up what was sold
                in.s();
                byte row = in.b();
                short code = in.s();
                byte tier = in.b();
                in.b();
                byte flags = in.b();
                byte count = in.b();
                int left = in.s();
                int most = durability(code);
                if (most == 0) {
                    most = 1;
                    left = 1;
                }
                in.bytes(tier < 4 ? 16 : 12);
                hero.gold += in.i() * 60 * left / (100 * most) * ((flags & 0x80) != 0 ? count : 1);
                world.belongings.take(row, count);
                Wire.record(out, -31485, 0, new Wire());
                return true;
            }
            case -29936: {
                // deposit (mode 0: the bag row), take (1) or throw away (2: the warehouse's slot), then the item moved
                in.s();
                byte move = in.b();
                byte slot = in.b();
                byte[] moved = in.item();
                Wire item = new Wire(moved);
                short code = item.s();
                item.b();
                item.b();
                byte flags = item.b();
                byte count = item.b();
                if (move == 0) {
                    chest.add(new int[] {code, flags, count});
                    world.belongings.take(slot, count);
                } else if (slot < chest.size()) {
                    chest.remove(slot);
                }
                if (move == 1) {
                    world.belongings.give(moved);
                }
                Wire.record(out, -29935, 0, new Wire());
                return true;
            }
            case -29695: {
                // repair one item (mode 0) or all (1) of the bag (1: its row) or the worn gear (0:
                // its slot): the repairable rows of the bag or the gear, at the cost the client shows
                // (GameMenu.calcSellPrice)
                in.s();
                boolean all = in.b() == 1;
                List<int[]> rows = in.b() == 1 ? world.belongings.bag : Arrays.asList(world.belongings.gear);
                byte slot = in.b();
                List<int[]> repaired = new ArrayList<int[]>();
                int cost = 0;
                for (int n = 0; n < rows.size(); n++) {
                    int[] row = rows.get(n);
                    if ((all || n == slot) && row != null && (row[2] & 0x02) != 0) {
                        int most = durability(row[0]);
                        cost += row[7] * (most - row[6]) * 30 / (most * 100);
                        repaired.add(row);
                    }
                }
                if (repaired.isEmpty()) {
                    Wire.record(out, -29694, 2, new Wire());
                    return true;
                }
                if (cost > hero.gold) {
                    Wire.record(out, -29694, 1, new Wire());
                    return true;
                }
                hero.gold -= cost;
                for (int[] row : repaired) {
                    row[6] = durability(row[0]);
                }
                Wire.record(out, -29694, 0, new Wire());
                // the hero's stats (5408): the money's block first, then the other, as 8448 holds them
                Wire w = Sample.stats(new Wire(), hero.race, hero.gender, hero.level, hero.gold, Fight.exp);
                Sample.stats(w, hero.race, hero.gender, hero.level).b(0).b(0).b(0).b(0).b(0).s(0);
                Wire.record(out, 5408, 0, w.i(hero.repairPoints));
                return true;
            }
            case -30970: {
                // mode 0: the quests offered; mode 1: the accepted ones, to hand in
                Wire w = new Wire();
                List<int[]> list = new ArrayList<int[]>();
                for (int[] quest : QUESTS) {
                    if (accepted.contains(quest[0]) == (mode == 1)) {
                        list.add(quest);
                    }
                }
                w.b(list.size());
                for (int[] quest : list) {
                    w.s(quest[0]).b(0).str(QUEST_NAME).str("Drive the wolves out of the valley.");
                    w.s(Archive.HP_POTION).b(2).b(0);
                    for (int n = 1; n < 5; n++) {
                        w.s(0).b(0).b(0);
                    }
                    // the choices stand in slots 0 and 2, with an empty slot between
                    w.s(Archive.MP_POTION).b(1).b(0).s(0).b(0).b(0).s(Archive.HP_POTION).b(1).b(0);
                    for (int n = 3; n < 5; n++) {
                        w.s(0).b(0).b(0);
                    }
                    w.i(quest[1]).i(quest[2]).s(0);
                }
                Wire.record(out, -30969, 0, w);
                return true;
            }
            case -30974: {
                in.s();
                accepted.add((int) in.s());
                Wire.record(out, -30973, 0, new Wire());
                return true;
            }
            case -30976: {
                in.s();
                short id = in.s();
                byte choice = in.b();
                for (int[] quest : QUESTS) {
                    if (quest[0] == id && accepted.remove((Integer) (int) id)) {
                        hero.gold += quest[1];
                        Wire.record(out, -30975, 0, new Wire().i(quest[2]).i(quest[1]).i(1000 + quest[2]).i(0).i(0));
                        // the reward the player picked goes into the bag
                        byte[] reward = Sample.item(new Wire(), choice == 2 ? Archive.HP_POTION : Archive.MP_POTION, 1, 0).toBytes();
                        world.belongings.give(reward);
                        Wire.record(out, 5378, 0, new Wire().b(1).raw(reward));
                        return true;
                    }
                }
                Wire.record(out, -30975, 1, new Wire());
                return true;
            }
            case -30719: {
                // the category: 0 money (premium Q coins, refused), 1 question, 2 free
                in.s();
                byte category = in.b();
                if (category == 0) {
                    Wire.record(out, -30718, 1, new Wire());
                    return true;
                }
                Wire w = new Wire().i(0).b(0).b(QUIZ.length);
                for (int[] question : QUIZ) {
                    w.s(question[0]).b(2).str("Question " + question[0]).str("Yes").str("No");
                }
                Wire.record(out, -30718, 0, w);
                return true;
            }
            case -30717: {
                in.s();
                in.b();
                int n = in.b();
                Wire w = new Wire().b(n);
                int total = 0;
                for (int q = 0; q < n; q++) {
                    byte answer = in.b();
                    boolean right = q < QUIZ.length && QUIZ[q][1] == answer;
                    w.b(right ? 1 : 0).i(right ? QUIZ_EXP : 0).s(right ? 1 : 0);
                    total += right ? QUIZ_EXP : 0;
                }
                Wire.record(out, -30716, 0, w.i(total));
                return true;
            }
            case -29179:
                Wire.record(out, -29178, 0, new Wire().b(1).i(1001).str("Hero").b(1).s(1));
                return true;
            case -29177:
                if (hero.gold < ARENA_FEE) {
                    Wire.record(out, -29176, 4, new Wire());
                } else {
                    hero.gold -= ARENA_FEE;
                    attacked = true;
                    Wire.record(out, -29176, 0, new Wire().i(ARENA_FEE));
                }
                return true;
            case -29183:
                // the battle: only after the attack has been paid for
                Wire.record(out, -29182, attacked ? 0 : 4, new Wire());
                return true;
            case -29181:
                if (!attacked) {
                    Wire.record(out, -29180, 4, new Wire());
                    return true;
                }
                attacked = false;
                hero.gold += 300;
                Wire.record(out, -29180, 0, new Wire().i(300).i(50).i(1050));
                return true;
            case -27904:
                Wire.record(out, -27903, 0, new Wire().str("Your name"));
                return true;
            case -27902:
                Wire.record(out, -27901, 0, new Wire());
                return true;
            case 12547:
                // the wheel's price: kind 1, money
                Wire.record(out, 12548, 0, new Wire().b(1).i(WHEEL_PRICE).s(0).b(0));
                return true;
            case 12549:
                if (hero.gold < WHEEL_PRICE) {
                    Wire.record(out, 12550, 2, new Wire());
                    return true;
                }
                hero.gold -= WHEEL_PRICE;
                // the prize: kind 0, experience, and the experience total; then the money left
                Wire.record(out, 12550, 0, new Wire().b(0).i(25).i(1025).i(hero.gold));
                return true;
            case -29435: {
                Wire w = new Wire().b(UPGRADE_COSTS.length);
                for (int n = 0; n < UPGRADE_COSTS.length; n++) {
                    w.b(n + 1).i(UPGRADE_COSTS[n]);
                }
                Wire.record(out, -29434, 0, w);
                return true;
            }
            case -29433: {
                // the bag slot and the item: the sword's upgrade is the dearer one; the item comes back to its row
                in.s();
                byte row = in.b();
                byte[] item = in.item();
                int cost = UPGRADE_COSTS[new Wire(item).s() == Archive.SWORD ? 1 : 0];
                if (cost > hero.gold) {
                    Wire.record(out, -29432, 3, new Wire());
                    return true;
                }
                hero.gold -= cost;
                item[3]++;
                world.belongings.bag.set(row, Belongings.unpack(item));
                Wire.record(out, -29432, 0, new Wire().i(hero.gold).raw(item));
                return true;
            }
            case -31744: {
                // the combine: four bag slots (-1 empty), then their four items; the first one is the ingredient
                in.s();
                byte[] slots = in.bytes(4);
                byte[][] items = {in.item(), in.item(), in.item(), in.item()};
                Wire first = new Wire(items[0]);
                short code = first.s();
                first.bytes(3);
                byte count = first.b();
                for (int[] recipe : RECIPES) {
                    if (recipe[0] != code) {
                        continue;
                    }
                    if (count < recipe[2]) {
                        Wire.record(out, -31743, 1, new Wire().i(hero.gold));
                    } else if (hero.gold < CRAFT_FEE) {
                        Wire.record(out, -31743, 5, new Wire().i(CRAFT_FEE).i(hero.gold));
                    } else {
                        hero.gold -= CRAFT_FEE;
                        // the first slot's items are used in whole recipes, the others' all (the highest row first,
                        // as the client drops them before it closes the gaps); then the product goes into the bag
                        for (int row = world.belongings.bag.size() - 1; row >= 0; row--) {
                            for (int k = 0; k < 4; k++) {
                                if (slots[k] == row) {
                                    world.belongings.take(row, k == 0 ? count / recipe[2] * recipe[2] : items[k][5]);
                                }
                            }
                        }
                        Wire product = item(new Wire(), recipe[1], 0x80, 0, count / recipe[2], 0);
                        world.belongings.give(product.toBytes());
                        Wire.record(out, -31743, 0, product.i(hero.gold));
                    }
                    return true;
                }
                Wire.record(out, -31743, 2, new Wire().i(hero.gold));
                return true;
            }
            case -29439:
            case -29431:
            case -29437:
            case -29429:
            case -29427: {
                // the equipment's bag slot and ITEM, then the stone's; the reply (kind + 1) gives the item back changed,
                // to its row, and the stones are used
                in.s();
                byte row = in.b();
                byte[] item = in.item();
                byte stoneRow = in.b();
                byte[] stones = in.item();
                short stone = new Wire(stones).s();
                for (int[] rule : UPGRADES) {
                    if (rule[0] != kind) {
                        continue;
                    }
                    if (stone < rule[1] || stone > rule[2]) {
                        Wire.record(out, kind + 1, 3, new Wire());
                    } else {
                        item[rule[3]] += rule[4];
                        world.belongings.bag.set(row, Belongings.unpack(item));
                        world.belongings.take(stoneRow, stones[5]);
                        Wire.record(out, kind + 1, 0, new Wire().raw(item));
                    }
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** ITEM at full durability, with the tier pair 0/50, the price in its xp field. */
    static Wire item(Wire w, int code, int flags, int tier, int count, int price) {
        w.s(code).b(tier).b(0).b(flags).b(count).s(durability(code));
        if (tier < 4) {
            w.s(0).s(50);
        }
        w.b(0).b(0);
        for (int n = 0; n < 3; n++) {
            w.b(0).s(0);
        }
        return w.b(0).i(price);
    }

    /** The item's full durability, item.bin's count of it as the client reads it (BattleScreen3.loadItemInfo); 0 for none. */
    static int durability(int code) {
        try (DataInputStream in = new DataInputStream(Services.class.getResourceAsStream("/bin/item.bin"))) {
            for (int n = in.readShort(); n > 0; n--) {
                short id = in.readShort();
                skipText(in);
                in.skipBytes(10);
                in.skipBytes(in.readByte() > 1 ? 6 : 2);
                skipText(in);
                int count = in.readInt();
                if (id == code) {
                    return count;
                }
                in.skipBytes(in.readByte());
                in.skipBytes(8 * in.readByte() + 1);
            }
        } catch (IOException e) {
        }
        return 0;
    }

    /** Passes over a STRREF: a count byte, then that many short indices. */
    static void skipText(DataInputStream in) throws IOException {
        int count = in.readByte();
        in.skipBytes(2 * (count < 0 ? 128 - count : count));
    }
}
