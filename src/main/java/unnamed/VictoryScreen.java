/*
 * Shows the victory flow over the home scene. enter clears victoryPending and sends an
 * acknowledgement, then waits in state 0. update sees victoryPending set again, moves to state 2
 * and opens NameInputForm in mode 4. showResult sends the entered text and shows a message in
 * state 4. A key that dismisses that message removes scene 47 and returns to scene 0, which
 * gogoBack does directly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Победа VictoryScreen
public final class VictoryScreen extends Screen {

    /**
     * Set by the latest constructor call; getInstance returns null before any instance exists.
     */
    private static VictoryScreen instance;
    private SceneManager2 owner;
    private byte state;

    public VictoryScreen(SceneManager2 owner) {
        this.owner = owner;
        instance = this;
    }

    public static VictoryScreen getInstance() {
        return instance;
    }

    public final void enter() {
        RenderUtil.frameTick = 0;
        // Cleared before sending, so only a value set after this acknowledgement moves the screen
        // on.
        BattleData.victoryPending = false;
        PacketRouter.sendVictoryAck(PlayerState2.getInstance().stage, SceneManager2.getSessionId());
        state = 0;
    }

    public final void update() {
        if (state == 0 && BattleData.victoryPending) {
            BattleData.victoryPending = false;
            state = 2;
            NameInputForm.setMode(4);
            NameInputForm.getInstance().show();
        }
    }

    public final void handleKey(int key) {
        if (state == 4 && GameMenu.handleKey(key)) {
            owner.removeScene(47);
            owner.changeScene(0);
        }
    }

    /**
     * State 2 draws nothing from this method.
     */
    public final void paint(Graphics g) {
        if (state == 0) {
            owner.homeScene.paintOverlay(g, true);
            GameMenu.drawWaitDialog(g);
        } else if (state == 4) {
            owner.homeScene.paintOverlay(g, true);
            GameMenu.drawMessage(g);
        }
    }

    public final void showResult(String text) {
        PacketRouter.sendResultText(PlayerState2.getInstance().stage, SceneManager2.getSessionId(), text);
        GameMenu.showMessage("Успех", (byte) 1);
        state = 4;
    }

    public final void goBack() {
        owner.removeScene(47);
        owner.changeScene(0);
    }
}
