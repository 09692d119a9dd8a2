/*
 * Part of the stand-in game server: the replies for other players, team, friends, chat and trade.
 * The sample location holds one other player, Ally, who answers what the user does: accepts a team or a trade,
 * refuses a duel or a clan, replies to private chat, and offers 100 gold in a trade. Ally's own invitations and
 * their cancelling come from lines typed to the server (World.command), which queue them for the next poll.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class Social {

    /** The other player at the sample location, in the 5888 snapshot. */
    public static final int ALLY = 2001;
    public static final String ALLY_NAME = "Ally";
    /** Friends: id to name; Ally is online at the sample location, the others are offline. */
    final Map<Integer, String> friends = new LinkedHashMap<Integer, String>();
    /** The code of Ally's open invitation (16 duel, 17 trade, 20 clan, 21 marriage, 24 team), 0 for none. */
    int invited;
    /** The hero's last trade offer: each item's bag row and count. */
    int[][] offer = {};
    /** The money in the hero's last trade offer. */
    int offerGold;

    Social() {
        friends.put(2002, "Oldpal");
    }

    /** Queues Ally's invitation of this code for the next poll (10779: Ally asks to join my clan). */
    static void invite(World world, int code) {
        if (code == 10779) {
            world.pushes.add(bytes(10779, 0, new Wire().i(ALLY).str(ALLY_NAME).b(0).b(1).b(1)));
            return;
        }
        Wire body = new Wire().i(ALLY).str(ALLY_NAME).b(1).b(1).b(0);
        if (code == 20) {
            body.s(1).str("Stand-in clan");
        }
        world.social.invited = code;
        world.pushes.add(bytes(4609, code, body));
    }

    static byte[] bytes(int kind, int mode, Wire body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Wire.record(out, kind, mode, body);
        return out.toByteArray();
    }

    /** The team list: the hero (captain) and Ally. */
    static Wire teamList(World world) {
        return new Wire().b(2).i(world.hero.id).str(world.hero.nick).b(1).b(1).b(world.hero.level)
                .i(ALLY).str(ALLY_NAME).b(1).b(1).b(7).i(world.hero.id);
    }

    /** Answers the request if it is one of this part's kinds; false otherwise. */
    static boolean handle(World world, short kind, int index, byte mode, Wire in, ByteArrayOutputStream out) {
        Social social = world.social;
        switch (kind) {
            case 4608: {
                // an invitation from the user: Ally is the only player here
                boolean ally = in.b() == 1 ? ALLY_NAME.equals(in.str()) : in.i() == ALLY;
                Wire.record(out, 4611, ally ? 0 : 2, new Wire());
                if (ally) {
                    // Ally joins a team and trades; refuses a duel or a clan (Clan answers the marriage proposals)
                    boolean yes = mode == 24 || mode == 17;
                    world.pushes.add(bytes(4614, yes ? 0 : 1, new Wire()));
                    if (mode == 24) {
                        world.pushes.add(bytes(6144, 0, teamList(world)));
                    }
                }
                return true;
            }
            case 4610:
                // the user's answer to Ally's invitation: 0 accepts
                Wire.record(out, 3, 0, new Wire());
                if (mode == 0 && social.invited != 0) {
                    // Ally goes ahead (phase 0), but calls a duel off: the stand-in holds no duel battle
                    world.pushes.add(bytes(4614, social.invited == 16 ? 1 : 0, new Wire()));
                    if (social.invited == 24) {
                        world.pushes.add(bytes(6144, 0, teamList(world)));
                    }
                }
                social.invited = 0;
                return true;
            case 10780:
                Wire.record(out, 3, 0, new Wire());
                return true;
            case 6145:
            case 6149: {
                // leave (the hero leaves) or kick (the member leaves)
                int member = kind == 6145 ? world.hero.id : in.i();
                Wire.record(out, 6146, 0, new Wire().i(member));
                return true;
            }
            case 5380: {
                int id = in.i();
                if (id != ALLY && !social.friends.containsKey(id)) {
                    Wire.record(out, 5381, 1, new Wire());
                    return true;
                }
                // Ally's gear (a sword), married to "Bella", and a pet "Pup"
                Wire w = Sample.stats(new Wire(), 1, 1, 7);
                Sample.item(w, Archive.SWORD, 1, 0);
                for (int n = 1; n < 11; n++) {
                    Sample.item(w, 0, 0, n);
                }
                w.str("").b(2).i(2003).str("Bella").b(1).b(0);
                w.str("Pup").b(0).i(10).i(10).b(3).b(0).b(1).b(50).b(1).b(1).b(0).b(0).b(0);
                Wire.record(out, 5381, 0, w);
                return true;
            }
            case 8192: {
                Wire w = new Wire().b(social.friends.size());
                for (Map.Entry<Integer, String> f : social.friends.entrySet()) {
                    w.i(f.getKey()).str(f.getValue());
                    if (f.getKey() == ALLY) {
                        w.b(1).s(Sample.MAP_ID);
                    } else {
                        w.b(0);
                    }
                }
                Wire.record(out, 8193, 0, w);
                return true;
            }
            case 8194: {
                int id = in.i();
                String name = in.str();
                int result = id != ALLY && !ALLY_NAME.equals(name) ? 1 : social.friends.containsKey(ALLY) ? 2 : 0;
                if (result == 0) {
                    social.friends.put(ALLY, ALLY_NAME);
                }
                Wire.record(out, 8198, result, new Wire());
                return true;
            }
            case 8195:
                social.friends.remove(in.i());
                Wire.record(out, 8197, 0, new Wire());
                return true;
            case 4864: {
                // chat: mode is the channel; a private line (5) names its receiver after the text
                in.b();
                String text = in.str();
                String to = mode == 5 && in.b() != 0 ? in.str() : "";
                if (mode == 5 && !ALLY_NAME.equals(to)) {
                    Wire.record(out, 4865, 2, new Wire());
                    return true;
                }
                Wire.record(out, 4865, 0, new Wire());
                if (mode == 5 || mode == 3) {
                    world.pushes.add(bytes(4866, 0, new Wire().b(mode).i(ALLY).str(ALLY_NAME).b(0).str("Re: " + text)));
                }
                return true;
            }
            case 4867:
                // the chat filter's channel flags
                Wire.record(out, 4868, 0, new Wire());
                return true;
            case 4352: {
                // the user's trade offer (gold, the count, the items' bag rows, the items); Ally answers with 100 gold
                social.offerGold = in.i();
                byte[] rows = in.bytes(in.b());
                social.offer = new int[rows.length][];
                for (int n = 0; n < rows.length; n++) {
                    social.offer[n] = new int[] {rows[n], in.item()[5]};
                }
                Wire.record(out, 4353, 0, new Wire());
                world.pushes.add(bytes(4354, 0, new Wire().i(100).b(0).b(0)));
                return true;
            }
            case 4355:
                // 0 confirms (Ally confirms too: the trade is done), 1 cancels
                Wire.record(out, 4356, 0, new Wire());
                if (mode == 0) {
                    world.pushes.add(bytes(4358, 0, new Wire()));
                    world.hero.gold += 100 - social.offerGold;
                    // the offered items leave the bag, the highest row first, as the client drops them before it closes the gaps
                    for (int row = world.belongings.bag.size() - 1; row >= 0; row--) {
                        for (int[] item : social.offer) {
                            if (item[0] == row) {
                                world.belongings.take(row, item[1]);
                            }
                        }
                    }
                }
                return true;
            default:
                return false;
        }
    }
}
