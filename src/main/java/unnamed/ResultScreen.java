/*
 * Sends a request on entry and, once GameState2 reports a reply, turns it into a message, adding
 * each returned item to the player on success. In state 0 update polls, keys are ignored and paint
 * shows a wait dialog; in state 1 the message is shown, keys 1 and 3 scroll it, and keys 5, 21 or
 * 22 close it by clearing the shop items and switching from scene 25 to scene 20. The home scene's
 * overlay is painted underneath in both states.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ResultScreen extends Screen {
    private SceneManager2 game;
    private int state;

    public ResultScreen(SceneManager2 gc) {
        this.game = gc;
    }

    public final void enter() {
        // Cleared before the request, so update waits until it turns true again.
        GameState2.setPendingSale(false);
        PacketRouter.sendShortH(PlayerState2.getInstance().stage, SceneManager2.getSessionId());
        this.state = 0;
        RenderUtil.frameTick = 0;
    }

    public final void update() {
        if (this.state == 0 && GameState2.isPendingSale()) {
            byte result = GameState2.getStorageResult();
            StringBuffer buf = new StringBuffer();
            // result is the reply code. 0 is success only if maxQty > 0, 1 to 3 are specific
            // refusals, and anything else is unexpected.
            if (result == 0) {
                byte maxQty;
                if ((maxQty = GameState2.getMaxQuantity()) > 0) {
                    buf.append("Успех!");
                    Item2[] items = GameState2.getShopItems();
                    // The first maxQty entries of getShopItems are added; each is listed as "/m",
                    // its name, "*" and its count for items with isBound() or 1 otherwise, e.g.
                    // "/m<name>*5".
                    for (int i = 0; i < maxQty; ++i) {
                        Item2 item = items[i];
                        PlayerState2.getInstance().addItem(item);
                        buf.append("/m");
                        buf.append(StringCache.getText(item.code));
                        buf.append("*");
                        buf.append(item.isBound() ? item.count : 1);
                    }
                } else {
                    buf.append("Недостаточный уровень");
                }
            } else if (result == 1) {
                buf.append("У Вас нет прав");
            } else if (result == 2) {
                buf.append("Невозможно получить");
            } else if (result == 3) {
                buf.append("Недостаточно мест");
            } else {
                buf.append("Неожиданная ошибка");
            }
            GameMenu.showMessage(buf.toString(), (byte) 1);
            this.state = 1;
        }
    }

    public final void handleKey(int key) {
        // Keys are ignored until the reply message is shown.
        if (this.state != 1) {
            return;
        }
        if (key == 5 || key == 21 || key == 22) {
            GameState2.clearShopItems();
            this.game.removeScene(25);
            this.game.changeScene(20);
        } else if (key == 3) {
            GameMenu.scrollMessageUp();
        } else if (key == 1) {
            GameMenu.scrollMessageDown();
        }
    }

    public final void paint(Graphics canvas) {
        this.game.homeScene.paintOverlay(canvas, true);
        if (this.state == 0) {
            GameMenu.drawWaitDialog(canvas);
        } else if (this.state == 1) {
            GameMenu.drawMessage(canvas);
        }
    }
}
