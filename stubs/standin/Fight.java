/*
 * Part of the stand-in game server: the replies for moving and fighting in the world (jobs 12 to 17).
 */
package standin;

import java.io.ByteArrayOutputStream;

public class Fight {

    /** The experience (the 8448 record's stats weight) that kills add to and deaths take from. */
    static int exp = 1000;
    /** A kill's reward, the experience share a death takes, and the fare of a world-map journey. */
    static final int KILL_EXP = 30;
    static final int KILL_MONEY = 50;
    static final int DEATH_SHARE = 10;
    static final int FARE = 40;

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
                Wire w = new Wire().b(1).b(0);
                Sample.item(w, Archive.HP_POTION, 1, 0, 1, 50);
                w.i(KILL_EXP).i(exp).s(0).i(KILL_MONEY);
                for (int n = 0; n < 11; n++) {
                    w.s(n);
                }
                Wire.record(out, 9473, 0, w);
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
            default:
                return false;
        }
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
