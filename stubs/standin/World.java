/*
 * Part of the stand-in game server: the small sample world and the reply to each request kind,
 * in the layouts that the client's PacketDispatcher reads. It keeps only the state that a later
 * reply reads back (accounts, characters, the bag and gold, chat lines).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class World {

    /** Sample accounts, login to password. */
    final Map<String, String> accounts = new HashMap<String, String>();
    /** Accounts that still need SMS activation: their login is answered with reply 16. */
    final List<String> unactivated = new ArrayList<String>();
    final List<Hero> heroes = new ArrayList<Hero>();
    /** Records pushed on the next kind-2 poll. */
    final List<byte[]> pushes = new ArrayList<byte[]>();
    final int port;
    int nextHeroId = 1002;
    Hero hero;
    /** The news (kind 36); a line typed to the server makes it offer guest play, or refuse the client as outdated. */
    static final String NEWS = "News: the stand-in world is open";
    boolean guestOffered;
    boolean clientOutdated;
    /** The pets and other things that the replies of Belongings keep. */
    final Belongings belongings = new Belongings();
    /** The market shelf that the replies of Market keep. */
    final Market market = new Market();
    /** Friends, team and the other player's open invitation, which the replies of Social keep. */
    final Social social = new Social();

    static class Hero {
        int id;
        String account;
        String nick;
        short race;
        short gender;
        short level;
        /** The money (the second STATS60's value; 10000 make a gold), kept by the replies that spend or pay it. */
        int gold = 205000;
        /** The repair points (PlayerState2.tick) that the wheel's trade row is paid in. */
        int repairPoints = 100;

        Hero(int id, String account, String nick, int race, int gender, int level) {
            this.id = id;
            this.account = account;
            this.nick = nick;
            this.race = (short) race;
            this.gender = (short) gender;
            this.level = (short) level;
        }
    }

    World(int port) {
        this.port = port;
        accounts.put("player1", "secret1");
        accounts.put("newbie1", "secret2");
        unactivated.add("newbie1");
        heroes.add(new Hero(1001, "player1", "Hero", 1, 1, 5));
    }

    void handle(short kind, int index, byte mode, Wire in, ByteArrayOutputStream out) {
        switch (kind) {
            case 35:
                if (clientOutdated) {
                    Wire.record(out, 36, 1, new Wire().str("Outdated client"));
                    break;
                }
                // the news text, the announcement, then the guest-play offer (GameData3.mode)
                Wire.record(out, 36, 0, new Wire().s(1)
                        .s(1).s(port).str("Stand-in").str("127.0.0.1").b(0)
                        .str(NEWS).str("Stand-in server").b(guestOffered ? 1 : 0).i(0));
                break;
            case 16: {
                String login = in.str();
                String password = in.str();
                int result = !password.equals(accounts.get(login)) ? 4 : unactivated.contains(login) ? 16 : 0;
                Wire.record(out, 17, result, new Wire());
                break;
            }
            case 18: {
                String login = in.str();
                String password = in.str();
                int result = accounts.containsKey(login) ? 5 : 0;
                if (result == 0) {
                    // registration is paid by SMS: the new account waits for its activation
                    accounts.put(login, password);
                    unactivated.add(login);
                }
                Wire.record(out, 19, result, new Wire());
                break;
            }
            case 9:
                Wire.record(out, 10, 0, Archive.blobReply());
                break;
            case 20: {
                String account = in.str();
                Wire list = new Wire();
                int n = 0;
                for (Hero h : heroes) {
                    if (h.account.equals(account)) {
                        n++;
                    }
                }
                list.s(n);
                for (Hero h : heroes) {
                    if (h.account.equals(account)) {
                        list.i(h.id).s(h.race).s(h.gender).s(h.level).str(h.nick);
                    }
                }
                Wire.record(out, 21, 0, list);
                break;
            }
            case 22: {
                String account = in.str();
                String nick = in.str();
                short race = in.s();
                short gender = in.s();
                int result = 0;
                for (Hero h : heroes) {
                    if (h.nick.equals(nick)) {
                        result = 5;
                    }
                }
                if (result == 0) {
                    heroes.add(new Hero(nextHeroId++, account, nick, race, gender, 1));
                }
                Wire.record(out, 23, result, new Wire());
                break;
            }
            case 24:
                // index 0 without an account is guest play: a level-1 hero that no account keeps
                hero = index == 0 ? new Hero(0, "", "Guest", 1, 1, 1) : null;
                for (Hero h : heroes) {
                    if (h.id == index) {
                        hero = h;
                    }
                }
                if (hero == null) {
                    Wire.record(out, 25, 5, new Wire());
                    break;
                }
                Wire.record(out, 25, 0, new Wire().i(hero.id).str("").b(1).b(0).b(0).b(0)); // 0 turns on marriage, siege and the pet entries
                Wire.record(out, 8448, 0, Sample.playerData(hero));
                Wire.record(out, 5888, 0, Sample.snapshot());
                break;
            default:
                if (!Fight.handle(this, kind, index, mode, in, out) && !Services.handle(this, kind, index, mode, in, out)
                        && !Clan.handle(this, kind, index, mode, in, out) && !Belongings.handle(this, kind, index, mode, in, out)
                        && !Social.handle(this, kind, index, mode, in, out)) {
                    Market.handle(this, kind, index, mode, in, out);
                }
                break;
        }
    }

    /** Ally's invitations by the word typed after "invite": the InviteHandler codes; "join" asks to join my clan. */
    static final String[] INVITATIONS = {"duel", "trade", "clan", "marriage", "team", "join"};
    static final int[] INVITATION_CODES = {16, 17, 20, 21, 24, 10779};

    /**
     * One line typed on the server's standard input, for what comes from other players or the
     * server's own state: "invite duel|trade|clan|marriage|team|join", "cancel", "guest on|off",
     * "outdated on|off". Returns what the server prints back.
     */
    public synchronized String command(String line) {
        String[] words = line.trim().split("\\s+");
        String word = words.length > 1 ? words[1] : "";
        if (words[0].equals("invite") && Arrays.asList(INVITATIONS).contains(word)) {
            Social.invite(this, INVITATION_CODES[Arrays.asList(INVITATIONS).indexOf(word)]);
            return "Ally's invitation (" + word + ") comes on the next poll";
        } else if (words[0].equals("cancel") && social.invited != 0) {
            social.invited = 0;
            pushes.add(Social.bytes(4613, 0, new Wire()));
            return "Ally cancels his invitation";
        } else if (words[0].equals("guest") && (word.equals("on") || word.equals("off"))) {
            guestOffered = word.equals("on");
            return "guest play " + word;
        } else if (words[0].equals("outdated") && (word.equals("on") || word.equals("off"))) {
            clientOutdated = word.equals("on");
            return "outdated client " + word;
        }
        return "lines: invite duel|trade|clan|marriage|team|join, cancel, guest on|off, outdated on|off";
    }

    void flushPushes(ByteArrayOutputStream out) {
        for (byte[] record : pushes) {
            out.write(record, 0, record.length);
        }
        pushes.clear();
    }
}
