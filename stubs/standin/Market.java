/*
 * Part of the stand-in game server: the replies for market, shops, money, the system menu and logging out.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Market {

    /** The player market's listings of category 0 (weapons): item code and price; the second costs more than the hero has. */
    static final int[][] LISTINGS = {{Archive.ARMOUR, 300}, {Archive.SWORD, 99999999}};
    /** The fee for putting an item on the shelf, as the client shows it: a twentieth of the price, 500 at least, 10000 at most. */
    static final int MIN_FEE = 500;
    static final int MAX_FEE = 10000;
    /** The Q-shop's price of a potion, in Q money; the sample account holds none. */
    static final int Q_PRICE = 20;
    /** The experience service's monthly price in Q money. */
    static final int SERVICE_PRICE = 30;

    /** The hero's own shelf: each listing's 28-byte ITEM and its price. */
    final List<Object[]> shelf = new ArrayList<Object[]>();

    /** ITEM with the flag 8 that lets a bought item go on the shelf again. */
    static byte[] tradeable(int code) {
        byte[] item = Sample.item(new Wire(), code, 1, 0).toBytes();
        item[4] = 8;
        return item;
    }

    /** A market listing: id, ITEM, item name, price, seller id and name, two shorts. */
    static void listing(Wire w, int id, byte[] item, int price, String seller) {
        w.s(id).raw(item).str("").i(price).i(7).str(seller).s(0).s(0);
    }

    /** Answers the request if it is one of this part's kinds; false otherwise. */
    static boolean handle(World world, short kind, int index, byte mode, Wire in, ByteArrayOutputStream out) {
        Market self = world.market;
        switch (kind) {
            case 10496: {
                // Rankings: the top ten of the tab (mode), then the hero's own place.
                Wire w = new Wire();
                for (int n = 1; n <= 10; n++) {
                    w.str("Top" + mode + "-" + n).i(1000 * (11 - n));
                }
                Wire.record(out, 10497, 0, w.i(42));
                return true;
            }
            case 10246:
                // Help topics 4 to 24, and the newcomer tips 1 to 3: a text each.
                Wire.record(out, 10247, 0, new Wire().str("Help " + in.b()));
                return true;
            case 10244: {
                // The Q-shop: the hero's Q money (none), then its seven pages; the first sells a potion.
                Wire w = new Wire().i(0).b(7);
                int[] types = {7, 8, 6, 9, 10, 11, 12};
                for (int n = 0; n < 7; n++) {
                    w.b(types[n]).b(n == 0 ? 1 : 0);
                    if (n == 0) {
                        Sample.item(w, Archive.HP_POTION, 1, 0).i(Q_PRICE);
                    }
                }
                Wire.record(out, 10245, 0, w);
                return true;
            }
            case 10240:
                // Buying in the Q-shop: not enough Q money.
                Wire.record(out, 10241, 1, new Wire());
                return true;
            case 12295: {
                in.b();
                Wire w = new Wire();
                if (in.b() == 0) {
                    w.b(LISTINGS.length);
                    for (int n = 0; n < LISTINGS.length; n++) {
                        listing(w, n, tradeable(LISTINGS[n][0]), LISTINGS[n][1], "Seller");
                    }
                } else {
                    w.b(0);
                }
                Wire.record(out, 12296, 0, w);
                return true;
            }
            case 12293: {
                // Buying a listing: the gold left, or 2 when the hero has too little; the item goes into the bag.
                int[] listing = LISTINGS[in.s()];
                int price = listing[1];
                if (price > world.hero.gold) {
                    Wire.record(out, 12294, 2, new Wire());
                    return true;
                }
                world.hero.gold -= price;
                world.belongings.give(tradeable(listing[0]));
                Wire.record(out, 12294, 0, new Wire().i(world.hero.gold));
                return true;
            }
            case 12289: {
                // Putting a bag item on the shelf: row, ITEM, price, hours; the fee is paid in gold, and the item leaves the bag.
                byte row = in.b();
                byte[] item = in.item();
                int price = in.i();
                int fee = Math.min(MAX_FEE, Math.max(MIN_FEE, price / 20));
                if (fee > world.hero.gold) {
                    Wire.record(out, 12290, 3, new Wire());
                    return true;
                }
                world.hero.gold -= fee;
                self.shelf.add(new Object[] {item, price});
                world.belongings.take(row, item[5]);
                Wire.record(out, 12290, 0, new Wire().i(world.hero.gold));
                return true;
            }
            case 12297: {
                Wire w = new Wire().b(self.shelf.size());
                for (int n = 0; n < self.shelf.size(); n++) {
                    listing(w, n, (byte[]) self.shelf.get(n)[0], (Integer) self.shelf.get(n)[1], world.hero.nick);
                }
                Wire.record(out, 12298, 0, w);
                return true;
            }
            case 12291: {
                // Taking an unsold item back: it goes to the warehouse.
                Object[] listing = self.shelf.remove(in.s());
                Wire.record(out, 12292, 0, new Wire().raw((byte[]) listing[0]));
                return true;
            }
            case 12804:
                // The experience service's status: not subscribed, so the client offers it.
                Wire.record(out, 12805, 0, new Wire());
                return true;
            case 12802:
                // Claiming experience without the service: kind 1, the offer to subscribe.
                Wire.record(out, 12803, 1, new Wire().b(0));
                return true;
            case 12800:
                // Subscribing costs Q money, which the sample account has none of.
                Wire.record(out, 12801, 1, new Wire().b(0).i(SERVICE_PRICE).i(0));
                return true;
            default:
                return false;
        }
    }
}
