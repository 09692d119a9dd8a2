/*
 * A clan-creation screen driven by the byte step. enter clears the saved flag and sends a request,
 * and update polls that flag until it turns true. It then shows either a selectable list, when the
 * coin count is positive, or a message that leads back to scene 16. Confirming a row sends that
 * row's price, and the screen waits for the confirming flag before it shows a result message.
 * Dismissing that message returns to the list. paint draws the wait dialog, the list or a message
 * over the home scene overlay, according to step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ClanCreateScreen extends Screen {
    private SceneManager2 owner;
    /**
     * Step values used here: 0 waits for the list, 1 shows the list, 2 shows the empty-list
     * message, 4 waits for the purchase result, 5 shows that result.
     */
    private byte step;

    public ClanCreateScreen(SceneManager2 sceneManager) {
        owner = sceneManager;
    }

    public final void enter() {
        // Clearing the flag first makes update stay at step 0 until the flag is set true again; a
        // true flag left from an earlier visit would skip the wait.
        GameState2.setSaved(false);
        PacketRouter.sendShortByteD(PlayerState2.getInstance().stage, SceneManager2.getSessionId(), (byte) 1);
        step = 0;
        // Resets RenderUtil's shared frame counter at the start of each wait.
        RenderUtil.frameTick = 0;
        // The 21 matches the row height that paint uses for the stripes and the panel height.
        GameMenu.setPageSizeReset(true, GameState2.getCoins(), (byte) 21);
        GameMenu.setupMarquee();
    }

    public final void update() {
        if (step == 0) {
            if (GameState2.isSaved()) {
                if (GameState2.getCoins() > 0) {
                    step = 1;
                    // Sized again from the coin count read after the flag turned true, because the
                    // value read in enter came before the reply.
                    GameMenu.setPageSizeReset(true, GameState2.getCoins(), (byte) 21);
                } else {
                    GameMenu.showMessage("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0441\u043e\u0437\u0434\u0430\u0442\u044c \u043a\u043b\u0430\u043d", (byte) 1);
                    step = 2;
                }
            }
        } else if (step == 4 && GameState2.isConfirming()) {
            byte dialogId = GameState2.getDialogId();
            StringBuffer buffer = new StringBuffer();
            if (dialogId == 0) {
                // cursorRow indexes the price and description arrays in parallel. For example, if
                // the row's price is 50 and getState returns 50, success is true.
                short price = GameState2.getPrices()[GameMenu.cursorRow];
                String desc = GameState2.getDescriptions()[GameMenu.cursorRow];
                boolean success = price == GameState2.getState();
                buffer = GameState2.buildStatusText(success, desc);
            } else if (dialogId == 1) {
                buffer.append("\u041a\u043b\u0430\u043d \u043d\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442");
            } else {
                buffer.append("\u041d\u0435\u043e\u0436\u0438\u0434\u0430\u043d\u043d\u0430\u044f \u043e\u0448\u0438\u0431\u043a\u0430");
            }
            GameMenu.showMessage(buffer.toString());
            // Step 5 shows the message until a key that GameMenu.handleKey accepts sends the
            // screen back to step 1.
            step = 5;
        }
    }

    public final void handleKey(int key) {
        // Every key press requests a repaint, whatever the step.
        GameThread.repaintPending = true;
        if (step == 1) {
            if (key == 5 || key == 21) {
                // Cleared before sending, so update waits at step 4 for a fresh true value.
                GameState2.setConfirming(false);
                PacketRouter.sendShortPairE(PlayerState2.getInstance().stage, SceneManager2.getSessionId(), GameState2.getPrices()[GameMenu.cursorRow]);
                step = 4;
                RenderUtil.frameTick = 0;
                return;
            }
            // Key 22 leaves by removing scene 24 and switching to scene 16.
            if (key == 22) {
                owner.removeScene(24);
                owner.changeScene(16);
                return;
            }
            // Any other key moves the list cursor.
            GameMenu.handleListNav(key);
        } else {
            if (step == 2) {
                // Only a key that GameMenu.handleKey reports as handled closes the message; this
                // path removes scene 19, not 24.
                if (GameMenu.handleKey(key)) {
                    owner.removeScene(19);
                    owner.changeScene(16);
                    return;
                }
                return;
            }
            if (step == 5 && GameMenu.handleKey(key)) {
                step = 1;
            }
        }
    }

    public final void paint(Graphics graphics) {
        // While the list is loading, only the wait dialog is drawn, without the home overlay.
        if (step == 0) {
            GameMenu.drawWaitDialog(graphics);
            return;
        }
        owner.homeScene.paintOverlay(graphics, true);
        if (step == 2) {
            GameMenu.drawMessage(graphics);
            return;
        }
        // Step 5 falls through here, so its message is drawn over the home overlay without the
        // list.
        if (step != 1 && step != 4) {
            if (step == 5) {
                GameMenu.drawMessage(graphics);
            }
            return;
        }
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        GameMenu.drawHeader(graphics, "\u041a\u043b\u0430\u043d \u0441\u043e\u0437\u0434\u0430\u043d", null);
        graphics.setColor(16777215);
        GameMenu.drawPanel(graphics, (byte) 1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
        int panelX = GameData.screenWidth - 6;
        // The stripe area is one row per page row plus one pixel; with 5 rows it is 106 pixels
        // high.
        int panelY = GameMenu.pageRows * 21 + 1;
        // The pattern {0, 1} alternates the two stripe kinds from row to row.
        byte[] pattern = new byte[2];
        pattern[1] = 1;
        RenderUtil.drawStripedBackground(graphics, 3, 28, panelX, panelY, 21, pattern);
        GameMenu.drawScrollList(graphics, GameState2.getDescriptions(), null);
        GameMenu.drawMarquee(graphics);
        GameMenu.drawHint(graphics, "\u041e\u041a - \u0432\u044b\u0431\u043e\u0440 1 - \u0432\u043f\u0435\u0440\u0451\u0434 3 - \u043d\u0430\u0437\u0430\u0434", 4456259);
        graphics.setColor(930922);
        // The panel starts at y 22 and is 42 pixels shorter than the screen, which leaves this
        // 20-pixel bottom bar. With a height of 320 the panel covers 22 to 300 and the bar covers
        // 300 to 320.
        graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        graphics.setColor(4948694);
        graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomBar(graphics);
        // While the purchase reply is pending, the wait dialog is drawn on top of the list.
        if (step == 4) {
            GameMenu.drawWaitDialog(graphics);
        }
    }
}
