package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorHarness.UP;
import static unnamed.EmulatorHarness.enterWorld;
import static unnamed.EmulatorHarness.keyDown;
import static unnamed.EmulatorHarness.keyUp;
import static unnamed.EmulatorHarness.screenshot;
import static unnamed.EmulatorHarness.waitUntil;

import java.awt.image.BufferedImage;

import org.junit.Test;
import org.microemu.device.j2se.J2SEMutableImage;

/** From the MIDlet's start to the player walking in the world, against the stand-in server. */
public class StartTest {

    @Test
    public void startsLogsInEntersTheWorldAndWalks() throws Exception {
        enterWorld();
        // GameFlow loaded the location: the map, and the stand-in's three NPCs drawn on their cells
        assertEquals("Hero", EntryTable.getEntry(0).name);
        waitUntil("the map and the NPCs drawn", 10000, () -> {
            BufferedImage shot = (BufferedImage) ((J2SEMutableImage) screenshot()).getImage();
            int ground = shot.getRGB(10, 300);
            boolean drawn = (ground & 0xffffff) != 0;
            for (int[] cell : new int[][] {{3, 3}, {8, 3}, {3, 8}}) drawn &= shot.getRGB(cell[0] * 16 + 8, cell[1] * 16 + 4) != ground;
            return drawn;
        });
        // holding "up" walks the player north
        int y = EntryTable.getEntry(0).endTick;
        keyDown(UP);
        waitUntil("the player to walk", 10000, () -> EntryTable.getEntry(0).endTick < y - 16);
        keyUp(UP);
        assertEquals(1, GameEngine.state);
    }
}
