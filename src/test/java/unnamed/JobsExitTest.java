package unnamed;

import static unnamed.EmulatorHarness.*;

import org.junit.Test;

/** The title menu's exit ends the game thread and destroys the MIDlet. */
public class JobsExitTest {

    @Test
    public void exitFromTheTitle() throws Exception {
        proxyTo(9);
        Thread game = (Thread) field(start("com.evrabex.tumo2.Tumo2MIDlet"), "gameThread");
        waitUntil("the title screen", 15000, () -> GameScreen.screenId == 14 && !GameThread.needsRebuild);
        tap(UP);
        tap(FIRE);
        waitUntil("the game to end", 5000, () -> !game.isAlive());
    }
}
