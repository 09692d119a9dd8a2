/*
 * Part of the stand-in game server: the replies for moving and fighting in the world.
 */
package standin;

import java.io.ByteArrayOutputStream;

public class Fight {

    /** The experience (the 8448 record's stats weight) that kills add to and deaths take from. */
    static int exp = 1000;
    /**
     * A kill's reward (a wolf's or the Warrior's), the experience share a death takes, and the fare of
     * a world-map journey.
     */
    static final int KILL_EXP = 30;
    static final int KILL_MONEY = 50;
    static final int DEATH_SHARE = 10;
    static final int FARE = 40;
    /**
     * The NPC fight: both sides' hit points, the hero's blow and the Warrior's (which fells
     * the hero in four rounds, unless he drinks a potion), the NPC's code and the hit points left
     * while it runs.
     */
    static final int HERO_HP = 120;
    static final int FOE_HP = 60;
    static final int BLOW = 12;
    static final int FOE_BLOW = 30;
    static short foe;
    static int heroHp;
    static int foeHp;

    /** Answers the request if it is one of this part's kinds; false otherwise. */
    static boolean handle(World world, short kind, int index, byte mode, Wire in, ByteArrayOutputStream out) {
        switch (kind) {
            case 9480: {
                // The exit's location and entry point; the rare-monster notice uses the same kind
                // with a random id and gets no answer.
                short map = in.s();
                short entry = in.s();
                if (entry != Archive.EXIT[3]) {
                    return false;
                }
                enter(out, map);
                return true;
            }
            case 9472: {
                exp += KILL_EXP;
                world.hero.gold += KILL_MONEY;
                byte[] potion = Sample.item(new Wire(), Archive.HP_POTION, 1, 0, 1, 50).toBytes();
                world.belongings.give(potion);
                Wire w = new Wire().b(1).b(0).raw(potion);
                w.i(KILL_EXP).i(exp).s(0).i(KILL_MONEY);
                Wire.record(out, 9473, 0, worn(world, w));
                return true;
            }
            case 5636: {
                int lost = exp / DEATH_SHARE;
                exp -= lost;
                Wire.record(out, 5637, 0, new Wire().i(lost));
                Wire.record(out, 5888, 0, Sample.snapshot());
                return true;
            }
            case 5655: {
                // World-map travel: only the sample location exists, and the fare is in copper.
                short target = in.s();
                if (target != Sample.MAP_ID) {
                    Wire.record(out, 5656, 1, new Wire().b(0).i(0).str(""));
                } else if (world.hero.gold < FARE) {
                    Wire.record(out, 5656, 7, new Wire().b(1).i(FARE).str(""));
                } else {
                    world.hero.gold -= FARE;
                    Wire.record(out, 5656, 0, new Wire().b(1).i(FARE).str(""));
                    ByteArrayOutputStream push = new ByteArrayOutputStream();
                    enter(push, target);
                    world.pushes.add(push.toByteArray());
                }
                return true;
            }
            case -30463: {
                // ConfirmScreen's OK on an NPC's "Бой" (shown for the fight bit of his mask): wait, then
                // the battle (4096); side 0 slot 0 the hero (level 0: id, name, look), side 1 the NPC
                // (level 1: his session code, which names his marker)
                foe = in.s();
                heroHp = HERO_HP;
                foeHp = FOE_HP;
                Wire.record(out, -30462, 0, new Wire());
                Wire w = new Wire().b(2);
                w.s(0).s(HERO_HP).b(0).i(world.hero.id).str(world.hero.nick).b(world.hero.race).b(world.hero.gender);
                w.s(0x100).s(FOE_HP).b(1).s(foe);
                Wire.record(out, 4096, 0, w);
                return true;
            }
            case 4097: {
                // A battle move: mode 0 a skill (-1 flees, which always succeeds here), 1 a bag
                // item (its bag index: an HP potion, else an MP potion; one is used); the round.
                byte action = in.b();
                short what = in.s();
                in.s();
                byte round = in.b();
                if (action == 0 && what == -1) {
                    Wire.record(out, 4103, 1, worn(world, new Wire()));
                    return true;
                }
                Wire.record(out, 4098, 0, new Wire());
                // the round: a bag item is a move on the hero; a skill, the hero's blow and, if the
                // NPC still stands, his
                Wire w = new Wire().b(round).b(action);
                if (action == 1) {
                    boolean hp = world.belongings.bag.get(what)[0] == Archive.HP_POTION;
                    world.belongings.take(what, 1);
                    heroHp = hp ? Math.min(HERO_HP, heroHp + 50) : heroHp;
                    effect(w.s(world.hero.id).b(1), hp ? 1 : 3, 2, hp ? 50 : 30).b(0);
                } else {
                    foeHp -= BLOW;
                    effect(w.b(foeHp > 0 ? 2 : 1).s(world.hero.id).b(0).s(what).b(1).s(foe), 1, 1, BLOW);
                    if (foeHp > 0) {
                        heroHp -= FOE_BLOW;
                        effect(w.s(foe).b(0).s(1).b(1).s(world.hero.id), 1, 1, FOE_BLOW);
                    }
                }
                Wire.record(out, 4100, 0, w);
                // the NPC's fall ends the battle with the win (mode 0: a kill's experience and
                // money), the hero's with the loss (mode 1)
                if (foeHp <= 0) {
                    exp += KILL_EXP;
                    world.hero.gold += KILL_MONEY;
                    Wire.record(out, 4103, 0, worn(world, new Wire()).b(1).b(0).i(KILL_EXP).i(exp).i(KILL_MONEY));
                } else if (heroHp <= 0) {
                    Wire.record(out, 4103, 1, worn(world, new Wire()));
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** The durability of each worn gear slot after a battle, as the 8448 record gives it (Sample.item). */
    static Wire worn(World world, Wire w) {
        for (int n = 0; n < 11; n++) {
            int[] row = world.belongings.gear[n];
            w.s(row != null && (row[2] & 0x02) != 0 ? row[6] : n);
        }
        return w;
    }

    /** A battle effect (GameDataCodec.readUnitDetails): on the first stat (1 HP, 3 MP), sign 2 raise, 1 lower. */
    static Wire effect(Wire w, int stat, int sign, int value) {
        return w.b(0).s(0).b(stat).b(0).b(0).b(1).b(0).b(sign).b(0).b(0).b(0).b(0).b(0).s(value).s(0).s(0);
    }

    /** The location-enter reply: the sample location at its start cell, any other refused. */
    static void enter(ByteArrayOutputStream out, int map) {
        if (map != Sample.MAP_ID) {
            Wire.record(out, 5640, 4, new Wire());
            return;
        }
        Wire.record(out, 5640, 0, new Wire().s(map).b(Sample.START_X).b(Sample.START_Y).b(1));
    }
}
