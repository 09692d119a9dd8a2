package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.EmulatorHarness.*;

import org.junit.Test;

/** Job 11 from a fresh start: guest play needs the data archive that only a login loaded before. */
public class JobsGuestTest {
    @Test
    public void guestPlayFromTheTitle() throws Exception {
        standin.GameServer server = startGame();
        server.world.command("guest on");
        tap(FIRE); // Логин: the news offers guest play
        waitUntil("the news", 15000, () -> GameScreen.screenId == 17 && !GameThread.needsRebuild);
        tap(FIRE);
        waitUntil("the world", 20000, () -> GameThread.mode == 2 && GameEngine.state == 1);
        assertEquals("Guest", EntryTable.getEntry(0).name);
    }
}
