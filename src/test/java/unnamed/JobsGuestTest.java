package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.EmulatorHarness.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Guest play from a fresh start: needs the data archive that only a login loaded before. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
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

    /** The guest who answers Да to "Зарегистрировать?" is taken through the teardown to the server list. */
    @Test
    public void guestRegistersOnThePrompt() {
        BattleScreen3.tutorialTimer = 4990; // the last frames of the 5000 on the map
        waitUntil("the prompt", 5000, () -> BattleScreen3.tutorialStep == 1);
        assertEquals("Зарегистрировать?", JobsAccountTest.dialog("confirm"));
        tap(FIRE);
        JobsAccountTest.screen(8);
    }
}
