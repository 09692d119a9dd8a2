/*
 * Runs a pet-column purchase with the server as a small state machine: enter asks for the price,
 * and update polls SlotTable reply flags. A price reply (code 0) becomes a yes/no prompt (state
 * 1). Confirming sends the purchase (state 3), and its reply is shown as a message (state 2); any
 * other first reply goes straight to a message. Dismissing the message or declining the prompt
 * removes scene 41 and switches the owner to scene 0. paint layers the dialog for the current
 * state over the home scene.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PetColumnScreen extends Screen {

    private SceneManager2 owner;
    /**
     * 0 = waiting for the price reply, 1 = price prompt, 2 = result message, 3 = waiting for the
     * purchase reply.
     */
    private byte state;

    public PetColumnScreen(SceneManager2 owner) {
        this.owner = owner;
    }

    public final void enter() {
        RenderUtil.frameTick = 0;
        // Cleared before the request is sent, so update waits for this reply and not for a flag
        // left over from an earlier one.
        SlotTable.setScrolling(false);
        PacketRouter.requestPetColumnInfo(PlayerState2.getInstance().stage);
        this.state = 0;
    }

    public final void update() {
        if (this.state == 0) {
            if (SlotTable.getScrolling()) {
                SlotTable.setScrolling(false);
                // Result code: 0 carries the price from getWidth, while 1 and 2 are refusals. A
                // code above 2 leaves the text empty but still moves to state 2.
                byte result = SlotTable.getScrollPos();
                StringBuffer buffer = new StringBuffer();
                if (result == 0) {
                    buffer.append("Расходы").append(SlotTable.getWidth()).append("Q деньги").append("Продолжить?");
                } else if (result == 1) {
                    buffer.append("Колонка питомцев полна");
                } else if (result == 2) {
                    buffer.append("Временно не работает");
                }

                if (result == 0) {
                    GameMenu.showPrompt(buffer.toString());
                    this.state = 1;
                    return;
                } else {
                    GameMenu.showMessage(buffer.toString(), (byte)1);
                    this.state = 2;
                    return;
                }
            }
        } else if (this.state == 3 && SlotTable.getEnabled()) {
            SlotTable.setEnabled(false);
            // 0 means bought: the amount from getOpacity is also stored with setMode, and the text
            // adds the balance from getHeight. Codes 1 to 4 are refusals, and any other code shows
            // an empty message.
            byte result = SlotTable.getTint();
            StringBuffer buffer = new StringBuffer();
            if (result == 0) {
                SlotTable.setMode(SlotTable.getOpacity());
                buffer.append("Куплено").append(SlotTable.getOpacity()).append("Колонка питомцев: ");
                buffer.append("/m");
                buffer.append("Остаток").append(SlotTable.getHeight()).append("Q деньги").append(".");
            } else if (result == 1) {
                buffer.append("Колонка питомцев полна");
            } else if (result == 2) {
                buffer.append("Необходимио купить или освободить слот");
            } else if (result == 3) {
                buffer.append("Q деньги").append("Недостаточно");
            } else if (result == 4) {
                buffer.append("Временно не работает");
            }

            GameMenu.showMessage(buffer.toString(), (byte)1);
            this.state = 2;
        }

    }

    public final void handleKey(int key) {
        if (this.state == 1) {
            if (key == 21 || key == 5) {
                RenderUtil.frameTick = 0;
                // The reply flag is cleared before sending, for the same reason as the scrolling
                // flag in enter.
                SlotTable.setEnabled(false);
                // The count sent is the stored mode plus one, e.g. mode 2 sends 3.
                byte count = (byte)(SlotTable.getMode() + 1);
                PacketRouter.buyPetColumns(PlayerState2.getInstance().stage, count);
                this.state = 3;
                return;
            }

            if (key == 22) {
                this.owner.removeScene(41);
                this.owner.changeScene(0);
                return;
            }
        } else if (this.state == 2 && GameMenu.handleKey(key)) {
            // The screen is left only once GameMenu.handleKey reports the message closed; other
            // keys keep it showing.
            this.owner.removeScene(41);
            this.owner.changeScene(0);
        }

    }

    public final void paint(Graphics g) {
        this.owner.homeScene.paintOverlay(g, true);
        // States 0 and 3 both wait on the server, so they share the wait dialog.
        if (this.state != 0 && this.state != 3) {
            if (this.state == 1) {
                GameMenu.drawPrompt(g);
                return;
            }

            if (this.state == 2) {
                GameMenu.drawMessage(g);
            }
        } else {
            GameMenu.drawWaitDialog(g);
        }

    }
}
