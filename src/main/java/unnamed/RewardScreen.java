/*
 * Runs as three states. State 2 shows the prompt, and key 21 or 5 sends the request and moves to
 * state 0. State 0 waits for PlayerState3 to turn dirty, then builds the result message and moves
 * to state 1. Closing that message, or key 22 at the prompt, removes scene 35 and returns to scene
 * 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Tribute collection screen: asks for confirmation, sends the request
 * and shows the result message.
 */
public final class RewardScreen
extends Screen {
    private SceneManager2 host;
    /**
     * 2 means the prompt, 0 waits for the reply, and 1 shows the result.
     */
    private byte state;

    public RewardScreen(SceneManager2 host) {
        this.host = host;
    }

    public final void enter() {
        GameMenu.showPrompt("\u0417\u0430\u0431\u0440\u0430\u0442\u044c \u0434\u0430\u043d\u044c?");
        this.state = 2;
    }

    public final void update() {
        if (this.state != 0) return;
        if (!PlayerState3.isDirty()) return;
        StringBuffer buf = new StringBuffer();
        // Cursor position 0 takes the value path. The timer value is added to both wallet and
        // storage even when it is zero, and only a positive value gets the first text with the
        // amount.
        if (PlayerState3.getCursorPos() == 0) {
            int gold = PlayerState3.getTimerValue();
            PlayerState2.getInstance().wallet.addValue(gold);
            PlayerState2.getInstance().storage.addValue(gold);
            if (gold > 0) {
                buf.append("\u0423\u0441\u043f\u0435\u0445");
                buf.append(GameMenu.formatMoney(gold));
            } else {
                buf.append("\u0412\u044b \u043d\u0435 \u043c\u043e\u0436\u0435\u0442\u0435 \u043f\u043e\u043b\u0443\u0447\u0438\u0442\u044c \u0434\u0430\u043d\u044c");
            }
        } else {
            buf.append("\u0423 \u0412\u0430\u0441 \u043d\u0435\u0442 \u043f\u0440\u0430\u0432!");
        }
        GameMenu.showMessage(buf.toString(), (byte)1);
        this.state = 1;
    }

    public final void handleKey(int key) {
        if (this.state == 1) {
            if (!GameMenu.handleKey(key)) return;
            this.host.removeScene(35);
            this.host.changeScene(0);
            return;
        }
        if (this.state != 2) return;
        if (key == 21) {
            // The dirty flag is cleared before the request so that update only reacts to the reply
            // to this request. Keys 21 and 5 both run this same code.
            PlayerState3.setDirty(false);
            RenderUtil.frameTick = 0;
            PacketRouter.sendSimpleO(PlayerState2.getInstance().stage);
            this.state = 0;
            return;
        }
        if (key == 5) {
            PlayerState3.setDirty(false);
            RenderUtil.frameTick = 0;
            PacketRouter.sendSimpleO(PlayerState2.getInstance().stage);
            this.state = 0;
            return;
        }
        if (key != 22) return;
        this.host.removeScene(35);
        this.host.changeScene(0);
    }

    public final void paint(Graphics g) {
        // The home scene's overlay is painted first in every state, under the dialogs.
        this.host.homeScene.paintOverlay(g, true);
        if (this.state == 1) {
            GameMenu.drawMessage(g);
            return;
        }
        if (this.state == 0) {
            GameMenu.drawWaitDialog(g);
            return;
        }
        if (this.state != 2) return;
        GameMenu.drawPrompt(g);
    }
}
