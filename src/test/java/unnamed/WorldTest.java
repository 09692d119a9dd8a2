package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.EmulatorHarness.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A location of a table made here loads through GameFlow (states 6, then 1) on the
 * server's kind-5640 record; on it a wall stops the player, and his blow lowers the hit points of
 * the monster in front of him only.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {
    static final int MAP = 2, WOLF = 11, WOLF_HP = 60;
    /** '#' a wall tile; a wolf stands in the pockets (2, 1) and (6, 2); the player starts on (4, 2). */
    static final String[] TILES = {"########", "##.#..##", "#.#..#.#", "##....##", "########"};

    @BeforeClass
    public static void load() throws Exception {
        enterWorld();
        try {
            waitUntil("", 3000, GameEngine::getDialogOpen);
            tap(SOFT_LEFT);
        } catch (AssertionError noDialog) {
        }
        GameFlow.data = bytes(out -> {
            out.writeShort(1);
            out.writeShort(MAP);
            byte[] map = bytes(m -> {
                m.write(new byte[] {0, 8, 5, 1, 0}); // cols, rows, tileset 1 (little-endian)
                for (String row : TILES) for (char c : row.toCharArray()) m.writeByte(c == '#' ? 0x81 : 0);
            });
            out.writeShort(map.length);
            out.write(map);
            // .mdp: 3 bytes, title "W", counts of objects, NPCs, monsters, exits, images; the wolves
            out.writeShort(18);
            out.write(new byte[] {0, 0, 0, 1, 'W', 0, 0, 2, 0, 0, WOLF, 0, 2, 1, WOLF, 0, 6, 2});
            out.write(new byte[] {1, 0, 9, 0, 3}); // one exit: to location 9, entry point 3
            // the wolf: name "Wolf", level 1, hp, mp, attack, magic attack, accuracy, aggro range, not aggressive, physical
            out.writeShort(1);
            out.writeShort(WOLF);
            out.write(new byte[] {1, 0, 9, 1});
            for (int v : new int[] {WOLF_HP, 0, 0, 0, 0}) out.writeShort(v);
            out.write(new byte[] {0, 0, 1});
        });
        ByteReader enter = new ByteReader();
        enter.kind = 5640;
        enter.mode = 0;
        enter.data = new byte[] {MAP, 0, 4, 2, 0}; // the location (little-endian), the cell, facing left
        GameThread.postMessage(enter);
        waitUntil("the location", 20000, () -> GameEngine.state == 1 && !GameThread.needsRebuild
                && unit(0) != null && unit(0).startTick == 4 * 16 + 8);
    }

    interface Writer {
        void write(DataOutputStream out) throws IOException;
    }

    static byte[] bytes(Writer writer) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writer.write(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    static GameState unit(int i) {
        return EntryTable.getEntry(i);
    }

    @Test
    public void theLocationLoadsAndItsWallStopsThePlayer() {
        assertEquals(9, GameFlow.mapIds[0]);
        assertEquals(3, GameFlow.entryIds[0]);
        assertEquals("the foot of cell (4, 2)", 2 * 16 + 16, unit(0).endTick);
        keyDown(LEFT);
        try {
            waitUntil("a step", 5000, () -> unit(0).startTick < 4 * 16 + 8);
            waitUntil("", 1000, () -> unit(0).startTick < 3 * 16);
        } catch (AssertionError stopped) {
        } finally {
            keyUp(LEFT);
        }
        assertEquals("stopped in cell (3, 2), by the wall", 3 * 16 + 8, unit(0).startTick);
    }

    @Test
    public void aBlowLowersTheHitPointsOfTheMonsterInFrontOnly() {
        GameState front = unit(1), behind = unit(2);
        waitUntil("the wolves", 10000, () -> front.kind == 1 && behind.kind == 1);
        assertEquals(WOLF_HP, front.tileWidth);
        keyDown(FIRE);
        try {
            waitUntil("the wolf in front hurt", 5000, () -> front.tileWidth < WOLF_HP);
        } finally {
            keyUp(FIRE);
        }
        assertEquals("the wolf behind is out of reach", WOLF_HP, behind.tileWidth);
        screenshot(); // the map paints with the hit's number
    }

    @Test
    public void theWolfTurnedOnTheHeroBitesHimFromJustAboveHisFoot() {
        GameState hero = unit(0), wolf = unit(2);
        wolf.startTick = hero.startTick;
        wolf.endTick = hero.endTick - 2; // in its chase box, where it turns to face down
        wolf.phase = 1;
        wolf.slot = 5;
        wolf.partnerId = 0;
        wolf.mode = 3;
        // its bite reaches the lower half of his body: a hit or a miss enters his damage history
        waitUntil("a bite", 10000, () -> hero.cells[0] != null);
    }
}
