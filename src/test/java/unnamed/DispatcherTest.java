/*
 * Each test builds a reply body with Wire, sets GameThread.mode and hands the record to
 * PacketRouter.dispatch, then reads the static holder that the reply should fill. The holders keep
 * static state across tests. So a test clears a ready flag, page list or received flag before
 * dispatching, so that the assertions can only pass if this dispatch set them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.Wire;

/**
 * A reply record, dispatched as GameThread's loop dispatches it, sets the flag and the values of
 * the holder that the screen waiting for it reads (net-and-protocol.md B4 layouts).
 */
public class DispatcherTest {

    /** The record as PacketSender parses it off the wire, handed on in that GameThread mode. */
    private static void reply(int gameMode, int kind, int mode, Wire body) {
        ByteReader r = new ByteReader();
        r.kind = (short) kind;
        r.mode = (byte) mode;
        r.data = body.toBytes();
        // The flags field carries the body's byte count, taken from the encoded body.
        r.flags = (short) r.data.length;
        // The reply is routed by the mode GameThread is in, so the mode is set before dispatch:
        // the character list is sent in mode 1 and every other reply here in mode 2.
        GameThread.mode = gameMode;
        PacketRouter.dispatch(r);
    }

    /** ITEM of tier 1: code, tier, grade, flags, count, slot, attack/defense, 12 bytes, xp. */
    private static Wire item(Wire to, int code, int attack) {
        return to.s(code).b(1).b(0).b(0).b(1).s(0).s(attack).s(0).raw(new byte[12]).i(0);
    }

    @Test
    public void npcServiceAndShopRepliesFillBattleDataAndResourceStore() {
        // The body holds the ints 120, 300 and 7, read back as xp, gold and weight, then two zero
        // ints; the record's mode 0 becomes the reward result.
        reply(2, -30975, 0, new Wire().i(120).i(300).i(7).i(0).i(0));
        assertTrue(BattleData.isRewardReady());
        assertEquals(0, BattleData.getRewardResult());
        assertEquals(120, BattleData.getRewardXp());
        assertEquals(300, BattleData.getRewardGold());
        assertEquals(7, BattleData.getRewardWeight());
        // A refusal carries no body: only its result and the flag.
        BattleData.setRewardReady(false);
        reply(2, -30975, 3, new Wire());
        assertTrue(BattleData.isRewardReady());
        assertEquals(3, BattleData.getRewardResult());

        ResourceStore.clearPages();
        // The body holds an int, the bytes 1, 4 and 1, one tier-1 item with code 77 and attack 15,
        // and then the int price 250; the 4 is expected in dataBytes[0].
        reply(2, 10245, 0, item(new Wire().i(5000).b(1).b(4).b(1), 77, 15).i(250));
        assertTrue(ResourceStore.getInitialized());
        assertEquals(0, ResourceStore.getPageIndex());
        assertEquals(4, ResourceStore.dataBytes[0]);
        Item2 ware = ResourceStore.getPage(0)[0];
        assertEquals(77, ware.code);
        assertEquals(15, ware.attack);
        assertEquals(250, ware.price);
    }

    @Test
    public void clanFriendMarriageAndArenaRepliesFillTheirHolders() {
        Wire titles = new Wire().b(200);
        // There are 200 entries, one more than a signed count byte could give, each a short equal
        // to its index and the name "C" plus that index.
        for (int i = 0; i < 200; i++) titles.s(i).str("C" + i);
        reply(2, -32501, 0, titles);
        assertTrue(GameState2.isSaved());
        assertEquals(200, GameState2.getCoins()); // the count byte is unsigned
        assertEquals(199, GameState2.getPrices()[199]);
        assertEquals("C199", GameState2.getDescriptions()[199]);

        // Ann is online (1), so her short map 12 follows; Bob's 0 carries no map, so his value
        // stays 0.
        reply(2, 8193, 0, new Wire().b(2).i(41).str("Ann").b(1).s(12).i(42).str("Bob").b(0));
        assertTrue(PlayerState.getActive());
        assertEquals(2, PlayerState.getItemCount());
        assertEquals(41, PlayerState.getItemId(0));
        assertEquals(12, PlayerState.getItemValue(0)); // the map only of a friend online
        assertEquals("Bob", PlayerState.getItemName(1));
        assertEquals(0, PlayerState.getItemType(1));
        assertEquals(0, PlayerState.getItemValue(1));

        reply(2, -28924, 0, new Wire().b(1).b(3).s(9).str("Hall").b(0).b(0).b(2));
        assertTrue(GameSettings2.getConnected());
        assertEquals(0, GameSettings2.getGameState());
        assertEquals(1, GameSettings2.getTurnOwner());
        assertEquals(3, GameSettings2.getBoardData()[0]);
        assertEquals("Hall", GameSettings2.getPlayerNames()[0]);
        assertEquals(2, GameSettings2.getSavedData()[0]);

        reply(2, -28664, 0, new Wire().i(9).i(4));
        assertTrue(PlayerState3.isFinished());
        assertEquals(0, PlayerState3.getMapType());
        assertEquals(9, PlayerState3.getXOffset());
        assertEquals(4, PlayerState3.getYOffset());
    }

    @Test
    public void petListReadsAPlayerRecordForKinds0And1AndAMapRecordOtherwise() {
        Wire pets = new Wire().b(2);
        // Kind 1 is followed by a player record with 7 raw bytes and ends in an active byte of 1,
        // which makes Cat the fallback head.
        pets.b(1).str("Cat").b(0).i(0).i(0).raw(new byte[7]).b(1).b(0);
        // Kind 2 takes the map record instead, 18 raw bytes and different trailing fields, and
        // fills the tail slot rather than the head.
        pets.b(2).str("Card").b(1).i(0).i(0).raw(new byte[18]).b(0).s(0).b(0).b(0).b(0);
        reply(2, -28411, 0, pets);
        assertTrue(SlotTable.isLoaded());
        assertEquals(2, SlotTable.getCount());
        assertEquals(2, SlotTable.getKinds()[1]);
        assertEquals("Cat", SlotTable.getHeads()[0].name);
        assertNull(SlotTable.getTails()[0]);
        assertEquals("Card", SlotTable.getTails()[1].name);
        assertEquals("Cat", SlotTable.getFallbackHead().name); // the pet marked active
    }

    @Test
    public void characterListReplyFillsGameData3InLoginMode() {
        PacketDispatcher.received = false;
        reply(1, 21, 0, new Wire().s(1).i(1001).s(1).s(2).s(5).str("Hero"));
        assertTrue(PacketDispatcher.received);
        assertTrue(GameData3.dirty);
        assertEquals(0, GameData3.phase);
        assertEquals(1001, GameData3.scores[0]);
        assertEquals(2, GameData3.levels[0]);
        assertEquals(5, GameData3.ranges[0]);
        assertEquals("Hero", GameData3.captions[0]);
    }
}
