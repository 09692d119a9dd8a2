package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.EmulatorHarness.*;

import org.junit.Test;

/** The client download, which ends the game (so in a JVM of its own, as JobsExitTest). */
public class JobsLinkTest {

    @Test
    public void outdatedClientIsSentToTheDownloadAndTheGameCloses() throws Exception {
        startGame().world.command("outdated on");
        tap(FIRE);
        waitUntil("the update prompt", 15000, () -> GameScreen.needsUpdate);
        assertEquals("Ошибка, скачайте новый клиент!", JobsAccountTest.dialog("confirm"));
        tap(FIRE);
        assertEquals("[http://download.example:8080/client/GAME_" + GameData.currentText + ".jad]", platformRequests.toString());
        waitUntil("the game to close", 5000, () -> !GameThread.running);
    }
}
