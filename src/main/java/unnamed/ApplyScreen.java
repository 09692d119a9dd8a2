/*
 * Runs a small state machine over the home scene to submit a siege application. State 0 shows a
 * message, state 1 a yes/no prompt, and state 2 a wait dialog while the request is outstanding.
 * enter picks the opening state from GameState2, and handleKey sends the request and moves to
 * state 2. update then polls PlayerState3 for the reply, maps its code to a message and drops back
 * to state 0, where the next accepted key closes scene 34. paint always draws the home overlay
 * first, then the dialog that matches the state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ApplyScreen extends Screen {
    private SceneManager2 manager;
    /**
     * Holds 0 (message shown), 1 (prompt shown) or 2 (waiting for the server reply); paint and
     * handleKey branch on it.
     */
    private byte state;
    private String impossibleMsg = "Невозможно!";
    private String noRightsMsg = "У Вас нет прав!";
    private String payMsg = "Заплтить 20золота на осаду?";
    /**
     * Deducted from both wallet and storage only when the reply code is 0.
     */
    private int fee = 500;

    public ApplyScreen(SceneManager2 manager) {
        this.manager = manager;
    }

    public final void enter() {
        // Checks run in order, so a state of 0 wins over a wrong kind; only kind 2 reaches the
        // payment prompt.
        if(GameState2.getState() == 0) {
            GameMenu.showMessage(this.impossibleMsg, (byte)1);
            this.state = 0;
        } else if(GameState2.getKind() != 2) {
            GameMenu.showMessage(this.noRightsMsg, (byte)1);
            this.state = 0;
        } else {
            GameMenu.showPrompt(this.payMsg);
            this.state = 1;
        }
    }

    public final void update() {
        if(this.state == 2) {
            // Nothing happens until the flag is set again; handleKey cleared it just before
            // sending, so only a fresh reply passes.
            if(PlayerState3.isAutoSave()) {
                byte result = PlayerState3.getSlotIndex();
                StringBuffer buffer = new StringBuffer();
                if(result == 0) {
                    buffer.append("Заявка подана!");
                    // On success the fee is deducted from wallet and storage, and their values are
                    // then set to the tick count reported by PlayerState3.
                    PlayerState2.getInstance().wallet.addValue(-this.fee);
                    PlayerState2.getInstance().storage.addValue(-this.fee);
                    PlayerState2.getInstance().wallet.value = PlayerState3.getTickCount();
                    PlayerState2.getInstance().storage.value = PlayerState3.getTickCount();

                } else if(result == 1) {
                    buffer.append(this.impossibleMsg);
                } else if(result == 2) {
                    buffer.append(this.noRightsMsg);
                } else if(result == 3) {
                    buffer.append("Уже есть заявка!");
                } else if(result == 4) {
                    buffer.append("Невозможно подать заявку, город в осаде");
                } else if(result == 5) {
                    buffer.append("Вы уже подали заявку!");
                } else if(result == 6) {
                    buffer.append("Вы проиграли!");
                } else if(result == 7) {
                    buffer.append("Недостаточно денег!");
                } else {
                    buffer.append("Неожиданная ошибка");
                }

                GameMenu.showMessage(buffer.toString(), (byte)1);
                // Returning to state 0 lets the next key that GameMenu accepts close the screen.
                this.state = 0;
            }

        }
    }

    public final void handleKey(int key) {
        if(state == 0) {
            if(GameMenu.handleKey(key)) {
                manager.removeScene(34);
                manager.changeScene(0);
            }
        } else if(state == 1) {
            // Keys 21 and 5 confirm and 22 cancels; any other key is ignored while the prompt is
            // up.
            if(key == 21 || key == 5) {
                // The tick counter and flag are reset before the request goes out, so update waits
                // for the reply to this request.
                RenderUtil.frameTick = 0;
                PlayerState3.setAutoSave(false);
                PacketRouter.sendSimpleU(PlayerState2.getInstance().stage);
                state = 2;
            } else if(key == 22)
            {
                manager.removeScene(34);
                manager.changeScene(0);
            }
        }

    }

    public final void paint(Graphics graphics) {
        this.manager.homeScene.paintOverlay(graphics, true);
        if(this.state == 0) {
            GameMenu.drawMessage(graphics);
        } else if(this.state == 1) {
            GameMenu.drawPrompt(graphics);
        } else if(this.state == 2) {
            GameMenu.drawWaitDialog(graphics);
        }
    }
}
