/*
 * Part of the stand-in game server: the replies for clan, marriage and castle siege,
 * all given by the sample NPC "Elder". It keeps the hero's clan (id, name, rank), its notice, and the
 * clans that applied for the siege.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Clan {

    /** The clans: one that asks for support before it is founded, one that takes members. */
    static final int SUPPORTED = 9;
    static final String SUPPORTED_NAME = "Elfs";
    static final int OPEN = 7;
    static final String OPEN_NAME = "Orcs";
    /** The id that a newly founded clan gets. */
    static final int NEW = 20;
    /** The clan scroll that the clan reward gives and the clan takes as supplies (capital). */
    public static final int SCROLL = 3186;

    /** The siege: the fee to apply (20 gold, as ApplyScreen asks), the tribute that the city pays, and the clans that applied. */
    static final int SIEGE_FEE = 20 * 10000;
    static final int TRIBUTE = 300;
    static final List<String> applicants = new ArrayList<String>(Arrays.asList(OPEN_NAME));
    /** The siege flags that the hero's clan handed in: the city lets it in once there are some. */
    static int flags;

    /** The woman at the sample location (Sample.snapshot) who says yes to a proposal; the wedding venue and its price in stones. */
    static final int BRIDE = 2004;
    static final String BRIDE_NAME = "Cara";
    static final int VENUE = 1;
    static final int VENUE_PRICE = 2;

    /** The hero's clan: id (0 none), name and rank (2 the helper who leads it, 0 a member). */
    static int clan;
    static String name = "";
    static int rank;
    static String notice = "Welcome";

    /** Answers the request if it is one of this part's kinds; false otherwise. */
    static boolean handle(World world, short kind, int index, byte mode, Wire in, ByteArrayOutputStream out) {
        switch (kind) {
            case -32512: {
                // found a clan: the name, 1 to 4 characters; the founder becomes its helper
                in.s();
                String wanted = in.str();
                int result = clan != 0 ? 5 : wanted.equals(OPEN_NAME) || wanted.equals(SUPPORTED_NAME) ? 4 : 0;
                Wire.record(out, -32511, result, new Wire());
                if (result == 0) {
                    joined(out, NEW, wanted, 2);
                }
                return true;
            }
            case -32502: {
                // mode byte 0: the clans that ask for support; 1: the clans to join or look at
                in.s();
                boolean support = in.b() == 0;
                Wire.record(out, -32501, 0, new Wire().b(1).s(support ? SUPPORTED : OPEN).str(support ? SUPPORTED_NAME : OPEN_NAME));
                return true;
            }
            case -32510:
                // support a clan
                Wire.record(out, -32509, 0, new Wire());
                return true;
            case -32508:
                // join a clan: the request is taken and the clan's helper accepts at once
                Wire.record(out, -32509, clan != 0 ? 1 : 0, new Wire());
                if (clan == 0) {
                    joined(out, OPEN, OPEN_NAME, 0);
                }
                return true;
            case -32495:
                // leave
                Wire.record(out, -32494, rank == 2 ? 1 : 0, new Wire());
                if (rank != 2) {
                    clan = 0;
                }
                return true;
            case -32493:
                // disband (the helper only)
                Wire.record(out, -32507, rank == 2 ? 0 : 1, new Wire());
                if (rank == 2) {
                    clan = 0;
                }
                return true;
            case -32474:
            case 10790: {
                // a clan's attributes: level, members, most members, defence, most defence, popularity,
                // materials, capital and weapons
                Wire.record(out, kind + 1, 0, new Wire().b(2).b(2).b(20).b(3).b(10).i(500).i(40).i(300).i(20));
                return true;
            }
            case 10764:
                Wire.record(out, 10765, 0, new Wire().str(notice));
                return true;
            case 10773:
                // the members: id, name, rank, online
                Wire.record(out, 10774, 0, new Wire().b(2).i(world.hero.id).str(world.hero.nick).b(rank).b(1)
                        .i(Social.ALLY).str(Social.ALLY_NAME).b(0).b(1));
                return true;
            case -32489:
                // the clan notice
                in.s();
                notice = in.str();
                Wire.record(out, -32461, 0, new Wire());
                return true;
            case -32498:
                // appoint (1) or dismiss (0) a member
                Wire.record(out, -32486, 0, new Wire());
                return true;
            case -32487:
                // expel a member
                Wire.record(out, -32492, 0, new Wire());
                return true;
            case -32476:
                // the clan's next level
                Wire.record(out, -32475, 0, new Wire().b(3).b(0).b(0));
                return true;
            case -32478:
                // the clan reward: one clan scroll
                Wire.record(out, -32477, 0, Sample.item(new Wire().b(1), SCROLL, 1, 0));
                return true;
            case -32462:
                // hand the helper's post to a member: the hero becomes a plain member
                Wire.record(out, -32496, 0, new Wire());
                rank = 0;
                return true;
            case -32472: {
                // clan supplies: a scroll raises the clan's capital (type 0) and popularity
                in.s();
                in.b();
                int count = new Wire(in.item()).s() == SCROLL ? 1 : 0;
                Wire.record(out, -32471, count == 0 ? 1 : 0, new Wire().b(0).i(100 * count).i(400).b(0));
                return true;
            }
            case -28921:
                // the weddings now: Ally and Bella
                Wire.record(out, -28920, 0, new Wire().b(1).i(Social.ALLY).i(2003).str(Social.ALLY_NAME).str("Bella"));
                return true;
            case -28919:
                // join a wedding: its ceremony is over
                Wire.record(out, -28918, 1, new Wire());
                return true;
            case -28663:
                // the Phoenix city: its owner, and the siege of today at 20:00 and its general
                Wire.record(out, -28662, 0, new Wire().i(0).s(0).str("").str(OPEN_NAME).b(0).i(0)
                        .b(1).b(1).b(20).b(0).i(0).s(0).str("").str(Social.ALLY_NAME).s(0));
                return true;
            case -28656:
                // apply for the siege: the fee is taken, the new gold sent back; 7 when the hero has too little
                if (world.hero.gold < SIEGE_FEE) {
                    Wire.record(out, -28668, 7, new Wire());
                    return true;
                }
                world.hero.gold -= SIEGE_FEE;
                applicants.add(name);
                Wire.record(out, -28668, 0, new Wire().i(world.hero.gold).i(0));
                return true;
            case -28661: {
                Wire w = new Wire().b(applicants.size());
                for (String clanName : applicants) {
                    w.str(clanName);
                }
                Wire.record(out, -28660, 0, w);
                return true;
            }
            case -28669:
                // the tribute
                world.hero.gold += TRIBUTE;
                Wire.record(out, -28655, 0, new Wire().i(TRIBUTE));
                return true;
            case -28667:
                // the owner's store: held 3 days, no items
                Wire.record(out, -28666, 0, new Wire().b(3).i(0).i(0).b(0).b(0));
                return true;
            case -28665:
                // the owner's reward: money, then experience
                Wire.record(out, -28664, 0, new Wire().i(TRIBUTE).i(50));
                return true;
            case -28659:
                // enter the city: not at this hour, until the clan has handed in its flags; then the
                // city (the sample location) loads
                Wire.record(out, -28658, flags > 0 ? 0 : 1, new Wire());
                if (flags > 0) {
                    Fight.enter(out, Sample.MAP_ID);
                }
                return true;
            case -28671: {
                // hand in siege flags: the count, taken from the bag (5378 mode 1)
                int count = in.b();
                flags += count;
                world.belongings.take(world.belongings.row(Archive.SIEGE_FLAG), count);
                Wire.record(out, 5378, 1, Sample.item(new Wire().b(1), Archive.SIEGE_FLAG, count, 0));
                Wire.record(out, -28670, 0, new Wire());
                return true;
            }
            case 4608: {
                // a marriage proposal (code 21) by name, to the only woman here: the bride says yes (4614
                // phase 0) and the engagement follows (-28926: phase 1 and the partner); the other
                // invitations are Social's
                if (mode != 21) {
                    return false;
                }
                in.b();
                boolean bride = BRIDE_NAME.equals(in.str());
                Wire.record(out, 4611, bride ? 0 : 2, new Wire());
                if (bride) {
                    world.pushes.add(Social.bytes(4614, 0, new Wire()));
                    world.pushes.add(Social.bytes(-28926, 0, new Wire().b(1).i(BRIDE).str(BRIDE_NAME)));
                }
                return true;
            }
            case -28925:
                // the wedding venues: place id, an id, name, two bytes, the price in stones
                Wire.record(out, -28924, 0, new Wire().b(1).b(VENUE).s(Sample.MAP_ID).str("Chapel").b(0).b(0).b(VENUE_PRICE));
                return true;
            case -28923:
                // book the venue: the stones are taken, and the couple goes there (the sample location)
                in.b();
                world.belongings.take(world.belongings.row(Archive.WEDDING_STONE), VENUE_PRICE);
                Wire.record(out, 5378, 1, Sample.item(new Wire().b(1), Archive.WEDDING_STONE, VENUE_PRICE, 0));
                Wire.record(out, -28922, 0, new Wire().b(0));
                Fight.enter(out, Sample.MAP_ID);
                return true;
            case -28915:
                // divorce: the book is taken
                world.belongings.take(world.belongings.row(Archive.DIVORCE_BOOK), 1);
                Wire.record(out, 5378, 1, Sample.item(new Wire().b(1), Archive.DIVORCE_BOOK, 1, 0));
                Wire.record(out, -28914, 0, new Wire());
                return true;
            default:
                return false;
        }
    }

    /** The hero is now in this clan (10781: id, name, rank). */
    static void joined(ByteArrayOutputStream out, int id, String clanName, int clanRank) {
        clan = id;
        name = clanName;
        rank = clanRank;
        Wire.record(out, 10781, 0, new Wire().s(id).str(clanName).b(clanRank));
    }
}
