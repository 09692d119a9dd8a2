/*
 * Part of the stand-in game server: the replies for character, bag, skills and pets.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Belongings {

    /** The rank bonuses of reply 5415: level, quality, clothing, pet and title bonus, then the hero's. */
    static final int[] BONUSES = {3, 2, 4, 1, 5};
    static final int HERO_BONUS = 12;
    /** The Q-money price of one more pet column; the sample account holds no Q money. */
    static final int COLUMN_PRICE = 50;
    /** The cubes that each exchange offer costs (item 4633): the first is free, the second isn't. */
    static final String[][] OFFERS = {{"Kitty", "0"}, {"Dragon", "5"}};
    /** Evolving and breeding cost a gold (10000 copper) for each grade of the pets sent, and one more. */
    static final int PET_COST = 10000;

    /** The hero's pets: kind (0 egg, 1 pet, 2 and 3 grown pets, which breed) and name, in the list's order. */
    final List<Object[]> pets = new ArrayList<Object[]>();
    /** The bag as the 8448 record gives it (Sample.BAG's rows), then as the answers change the client's. */
    final List<int[]> bag = new ArrayList<int[]>();
    /** The worn gear by reserve slot, as the 8448 record gives it (Sample.GEAR), then as the client puts gear on and off (5376). */
    final int[][] gear = new int[11][];

    Belongings() {
        pets.add(new Object[] {1, "Rex"});
        pets.add(new Object[] {0, "Egg"});
        pets.add(new Object[] {2, "Fox"});
        pets.add(new Object[] {2, "Lynx"});
        for (int[] row : Sample.BAG) {
            bag.add(row.clone());
        }
        gear[Sample.GEAR_SLOT] = Sample.GEAR.clone();
    }

    /** Takes this many of the bag row's item (the row goes when none are left), as the client does. */
    void take(int row, int count) {
        if ((bag.get(row)[1] -= count) <= 0) {
            bag.remove(row);
        }
    }

    /** Gives an item (ITEM) as the client does: a stack (0x80) fills the rows of its code and flags up to 99, the rest goes to the bag's end. */
    void give(byte[] item) {
        int[] given = unpack(item);
        for (int[] row : bag) {
            if ((given[2] & 0x80) != 0 && row[0] == given[0] && row[2] == given[2]) {
                int moved = Math.min(given[1], 99 - row[1]);
                row[1] += moved;
                given[1] -= moved;
            }
        }
        if ((given[2] & 0x80) == 0 || given[1] > 0) {
            bag.add(given);
        }
    }

    /** The bag row of an ITEM (the tier pair only below tier 4), as Sample.item writes one: the slot and xp are a repairable's durability and price, the stock its level. */
    static int[] unpack(byte[] item) {
        Wire w = new Wire(item);
        int code = w.s();
        int tier = w.b();
        int grade = w.b();
        int flags = w.b() & 0xff;
        int count = w.b();
        int slot = w.s();
        w.bytes(tier < 4 ? 6 : 2);
        int effect = w.b();
        int value = w.s();
        w.bytes(6);
        int level = w.b();
        return new int[] {code, count, flags, grade, effect, value, slot, w.i(), level};
    }

    /** The bag row of this item's code. */
    int row(int code) {
        int row = 0;
        while (bag.get(row)[0] != code) {
            row++;
        }
        return row;
    }

    /**
     * PREC: a pet record; the pet is worn (stackable byte 1) when it is the first. A grown pet's
     * (kind 2 or 3) is the other record: six stats, no skill, worn, no evolutions.
     */
    static Wire pet(Wire w, Object[] pet, boolean worn) {
        w.b((Integer) pet[0]).str((String) pet[1]).b((Integer) pet[0]).i(100).i(1000);
        if ((Integer) pet[0] > 1) {
            for (int n = 0; n < 6; n++) {
                w.s(20).b(0);
            }
            return w.b(0).s(0).b(worn ? 1 : 0).b(0).b(0);
        }
        w.b(5).b(0).b(3).b(50).b(1).b(10).b(5);
        return w.b(worn ? 1 : 0).b(0);
    }

    /** Answers the request if it is one of this part's kinds; false otherwise. */
    static boolean handle(World world, short kind, int index, byte mode, Wire in, ByteArrayOutputStream out) {
        Belongings self = world.belongings;
        switch (kind) {
            case 5414: {
                Wire w = new Wire();
                for (int bonus : BONUSES) {
                    w.b(bonus);
                }
                Wire.record(out, 5415, 0, w.s(HERO_BONUS));
                return true;
            }
            case 5382: {
                // Adding points (flag 1) is applied by the client at once; taking one back (flag 0) waits, and takes a water.
                in.s();
                in.s();
                in.s();
                if (in.b() == 0) {
                    self.take(self.row(Archive.WATER), 1);
                    Wire.record(out, 5386, 0, new Wire());
                }
                return true;
            }
            case 5409:
                // Upgrade (1) or reset (0) a skill: both succeed; the reset takes a spring water.
                in.s();
                if (in.b() == 0) {
                    self.take(self.row(Archive.SKILL_WATER), 1);
                }
                Wire.record(out, 5410, 0, new Wire());
                return true;
            case 5652:
                // A skill put on a hot key: nothing to answer.
                return true;
            case 5394: {
                // Use or drop a bag item: the row, and the item with the count used.
                int row = in.b();
                in.s();
                in.bytes(3);
                self.take(row, in.b());
                Wire.record(out, 5395, 0, new Wire());
                return true;
            }
            case 5376: {
                // Gear put on (the slot and the bag row it comes from, where what the slot held goes)
                // or taken off (the slot and the bag's size: to the bag's end); the pet's slot 8 the client applies itself.
                int slot = in.b();
                int row = in.b();
                if (slot != 8) {
                    int[] worn = self.gear[slot];
                    self.gear[slot] = row < self.bag.size() ? self.bag.remove(row) : null;
                    if (worn != null) {
                        self.bag.add(Math.min(row, self.bag.size()), worn);
                    }
                }
                return true;
            }
            case 5412: {
                // Sort: the bag in its order, and the gold.
                Wire w = new Wire().b(self.bag.size());
                for (int i = 0; i < self.bag.size(); i++) {
                    Sample.item(w, self.bag.get(i), i);
                }
                Wire.record(out, 5413, 1, w.i(world.hero.gold));
                return true;
            }
            case 5416: {
                // Give an item to a player here (the bag row, the item, the player's id): Ally or the bride takes it.
                int row = in.b();
                in.item();
                int id = in.i();
                boolean here = id == Social.ALLY || id == Clan.BRIDE;
                if (here) {
                    self.take(row, 1);
                }
                Wire.record(out, 5417, here ? 0 : 1, new Wire());
                return true;
            }
            case 5650: {
                // Bless (the item's row, the blessing stone's): the item comes back a grade higher.
                int row = in.b();
                int[] item = self.bag.get(row);
                item[3]++;
                Wire.record(out, 5651, 0, Sample.item(new Wire(), item, row));
                self.take(in.b(), 1);
                return true;
            }
            case 12545: {
                // Open a chest (its row and ITEM, then 0 and the key's, or 1 to pay Q money, which
                // the account has none of): the key fits, and the chest holds two HP potions.
                in.bytes(29);
                boolean key = in.b() == 0;
                byte[] potions = Sample.item(new Wire(), Archive.HP_POTION, 2, 0, 1, 50).toBytes();
                if (key) {
                    self.take(self.row(Archive.CHEST), 1);
                    self.take(self.row(Archive.CHEST_KEY), 1);
                    self.give(potions);
                }
                Wire.record(out, 12546, key ? 0 : 6, key ? new Wire().i(0).i(0).raw(potions) : new Wire());
                return true;
            }
            case -28412: {
                Wire w = new Wire().b(self.pets.size());
                for (int i = 0; i < self.pets.size(); i++) {
                    pet(w, self.pets.get(i), i == 0);
                }
                Wire.record(out, -28411, 0, w);
                return true;
            }
            case -28396: {
                int row = in.b();
                String name = in.str();
                self.pets.get(row)[1] = name;
                Wire.record(out, -28395, 0, new Wire().str(name).b(0));
                return true;
            }
            case -28406: {
                // Upgrade: the pet comes back, and the hero's experience after the cost.
                int row = in.b();
                Wire.record(out, -28405, 0, pet(new Wire(), self.pets.get(row), row == 0).i(900));
                return true;
            }
            case -28408: {
                // Feed (the pet's row, the food's row and ITEM, then 1 and a syrup's row): both are used.
                int row = in.b();
                int food = in.b();
                in.item();
                int syrup = in.b() == 1 ? in.b() : -1;
                self.take(Math.max(food, syrup), 1);
                if (syrup >= 0) {
                    self.take(Math.min(food, syrup), 1);
                }
                Wire.record(out, -28407, 0, pet(new Wire(), self.pets.get(row), row == 0));
                return true;
            }
            case -28400:
                self.pets.remove(in.b());
                Wire.record(out, -28399, 0, new Wire());
                return true;
            case -28398: {
                // Hatch the egg: it takes the hatching charm.
                self.take(self.row(Archive.HATCHING_CHARM), 1);
                int row = in.b();
                self.pets.get(row)[0] = 1;
                Wire.record(out, -28397, 0, pet(new Wire(), self.pets.get(row), row == 0));
                return true;
            }
            case -28404:
            case -28402: {
                // Evolve (the pet's row, then three bag rows) or breed (the two pets' rows, then two
                // bag rows): 5 when the hero's gold is short of the cost; else the items are used, the
                // evolved pet grows up (kind 2), the bred one is the first, of kind 3, and the second
                // goes; the gold left and the pet come back.
                boolean breed = kind == -28402;
                Object[] pet = self.pets.get(in.b());
                Object[] other = breed ? self.pets.get(in.b()) : new Object[] {0};
                int[] rows = breed ? new int[] {in.b(), in.b()} : new int[] {in.b(), in.b(), in.b()};
                int cost = PET_COST * (1 + (Integer) pet[0] + (Integer) other[0]);
                if (cost > world.hero.gold) {
                    Wire.record(out, kind + 1, 5, new Wire());
                    return true;
                }
                world.hero.gold -= cost;
                Arrays.sort(rows);
                for (int n = rows.length - 1; n >= 0; n--) {
                    self.take(rows[n], 1);
                }
                pet[0] = breed ? 3 : 2;
                self.pets.remove(other);
                Wire.record(out, kind + 1, 0, pet(new Wire().i(world.hero.gold), pet, self.pets.indexOf(pet) == 0));
                return true;
            }
            case -28416: {
                Wire w = new Wire().b(OFFERS.length);
                for (String[] offer : OFFERS) {
                    w.str(offer[0]).b(Integer.parseInt(offer[1]));
                }
                Wire.record(out, -28415, 0, w);
                return true;
            }
            case -28414: {
                int row = in.b();
                self.pets.add(new Object[] {1, OFFERS[row][0]});
                Wire.record(out, -28413, 0, new Wire());
                return true;
            }
            case -28394:
                Wire.record(out, -28393, 0, new Wire().i(0).i(COLUMN_PRICE));
                return true;
            case -28392:
                // Q money is refused: the account holds none.
                Wire.record(out, -28391, 3, new Wire());
                return true;
            default:
                return false;
        }
    }
}
