/*
 * Shows a wait dialog until GameState2 reports confirming, then shows a scrollable status message
 * built from GameState2's title. enter() clears the confirming flag, calls
 * PacketRouter.sendSimpleJ with the player's stage and returns to state 0. update() makes the
 * single switch to state 1, and paint draws whichever of the two views matches the state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends Screen
{

    private SceneManager game;
    private int state;

    public HelpScreen(SceneManager game)
    {
        this.game = game;
    }

    public final void enter()
    {
        GameState2.setConfirming(false);
        PacketRouter.sendSimpleJ(PlayerState2.getInstance().stage);
        state = 0;
        RenderUtil.frameTick = 0;
    }

    public final void handleKey(int keyCode)
    {
        // Keys are ignored in state 0, so the message cannot be scrolled or closed before it has
        // been built.
        if (state != 1) {
            return;
        }
        if (keyCode == 5 || keyCode == 21 || keyCode == 22) {
            // Codes 5, 21 or 22 close the screen by removing scene 23 and then switching to scene
            // 22.
            game.removeScene(23);
            game.changeScene(22);
        } else if (keyCode == 3) {
            GameMenu.scrollMessageUp();
        } else if (keyCode == 1) {
            GameMenu.scrollMessageDown();
        }
    }

    public final void update()
    {
        if (state == 0 && GameState2.isConfirming()) {
            StringBuffer buf = GameState2.buildStatusText(true, GameState2.getTitle());
            GameMenu.showMessage(buf.toString());
            state = 1;
        }
    }

    public final void paint(Graphics g)
    {
        if (state == 0) {
            GameMenu.drawWaitDialog(g);
        } else if (state == 1) {
            GameMenu.drawMessage(g);
            GameMenu.drawBottomBar(g);
        }
    }
}
