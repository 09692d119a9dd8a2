/*
 * A clan-support screen driven by the byte step, run as a request, a list, a prompt, a request and
 * a result. enter clears the saved flag and sends a request with byte 0. update waits for the
 * flag, then shows the list when coins are positive, or otherwise a message that leaves to scene
 * 16. Confirming a row opens a yes/no prompt, and accepting it sends the row's price. The screen
 * then waits on the sound flag and reads the result code from getHealth to pick a message. paint
 * always draws the home overlay, then for steps 1, 3, 4 and 5 draws the list with that step's
 * dialog on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ClanSupportScreen extends Screen {
    private SceneManager2 owner;
    /**
     * Step values: 0 waits for the list, 1 shows the list, 2 shows the no-list message, 3 shows
     * the confirmation prompt, 4 waits for the reply, 5 shows the result.
     */
    private byte step;

    public ClanSupportScreen(SceneManager2 sceneManager) {
        owner = sceneManager;
    }

    public final void enter() {
        // Clearing the flag before the request keeps update at step 0 until the flag is set true
        // again.
        GameState2.setSaved(false);
        PacketRouter.sendShortByteD(PlayerState2.getInstance().stage, SceneManager2.getSessionId(), (byte) 0);
        step = 0;
        RenderUtil.frameTick = 0;
        GameMenu.setPageSizeReset(true, GameState2.getCoins(), (byte) 21);
        GameMenu.setupMarquee();
    }

    public final void update() {
        if (step == 0) {
            if (GameState2.isSaved()) {
                if (GameState2.getCoins() > 0) {
                    step = 1;
                    // Sized again from the coin count read after the reply, with the same 21-pixel
                    // row height that paint uses.
                    GameMenu.setPageSizeReset(true, GameState2.getCoins(), (byte) 21);
                } else {
                    GameMenu.showMessage("\u041d\u0435\u0442 \u043d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e\u0441\u0442\u0438 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u0442\u044c \u044d\u0442\u043e\u0442 \u043a\u043b\u0430\u043d", (byte) 1);
                    step = 2;
                }
            }
        } else if (step == 4 && GameState2.isSound()) {
            // getHealth supplies the result code. Codes 0 to 5 each select a fixed message, with 3
            // and 5 giving the same text, and any other value selects the last message.
            byte resultCode = GameState2.getHealth();
            StringBuffer buffer = new StringBuffer();
            if (resultCode == 0) {
                buffer.append("\u0423\u0441\u043f\u0435\u0448\u043d\u043e \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u0430\u043b\u0438 \u043a\u043b\u0430\u043d");
            } else if (resultCode == 1) {
                buffer.append("\u041a\u043b\u0430\u043d\u044b");
            } else if (resultCode == 2) {
                buffer.append("\u041a\u043b\u0430\u043d \u043d\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442");
            } else if (resultCode == 3) {
                buffer.append("\u0412\u044b \u0443\u0436\u0435 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u0430\u043b\u0438 \u044d\u0442\u043e\u0442 \u043a\u043b\u0430\u043d");
            } else if (resultCode == 4) {
                buffer.append("\u041a\u043b\u0430\u043d \u0441\u043e\u0437\u0434\u0430\u043d");
            } else if (resultCode == 5) {
                buffer.append("\u0412\u044b \u0443\u0436\u0435 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u0430\u043b\u0438 \u044d\u0442\u043e\u0442 \u043a\u043b\u0430\u043d");
            } else {
                buffer.append("\u041d\u0435\u043e\u0436\u0438\u0434\u0430\u043d\u043d\u0430\u044f \u043e\u0448\u0438\u0431\u043a\u0430");
            }
            // Step 5 leaves the list drawn under the result message.
            GameMenu.showMessage(buffer.toString(), (byte) 1);
            step = 5;
        }
    }

    public final void handleKey(int key) {
        GameThread.repaintPending = true;
        if (step == 1) {
            // Keys 5 and 21 confirm. In step 1 they open a prompt instead of sending at once, so
            // nothing is sent until the prompt is accepted.
            if (key == 5 || key == 21) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("\u041f\u043e\u0441\u043b\u0435 \u0441\u043e\u0437\u0434\u0430\u043d\u0438\u044f \u043a\u043b\u0430\u043d\u0430 \u0432\u044b \u0441\u0442\u0430\u043d\u0435\u0442\u0435 \u0435\u0451 \u0447\u043b\u0435\u043d\u043e\u043c, \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u0430\u0442\u044c?");
                GameMenu.showPrompt(buffer.toString());
                step = 3;
                return;
            }
            // Key 22 removes scene 18 and returns to scene 16.
            if (key == 22) {
                owner.removeScene(18);
                owner.changeScene(16);
                return;
            }
            // Other keys move the list cursor.
            GameMenu.handleListNav(key);
        } else if (step == 2) {
            // The no-list message closes on any of the three action keys and leaves the same way
            // as key 22 in step 1.
            if (key == 5 || key == 21 || key == 22) {
                owner.removeScene(18);
                owner.changeScene(16);
                return;
            }
        } else if (step == 3) {
            if (key == 5 || key == 21) {
                GameState2.setSound(false);
                // Sends the price of the row still under the cursor, since the prompt does not
                // move it.
                PacketRouter.sendShortPairD(PlayerState2.getInstance().stage, SceneManager2.getSessionId(), GameState2.getPrices()[GameMenu.cursorRow]);
                step = 4;
                // Restarts the shared frame counter for the wait dialog drawn in step 4.
                RenderUtil.frameTick = 0;
                return;
            }
            if (key == 22) {
                // Declining the prompt returns to the list without sending anything.
                step = 1;
            }
        } else if (step == 5 && (key == 5 || key == 21 || key == 22)) {
            // Any action key dismisses the result and returns to the list, so the player can
            // choose again.
            step = 1;
        }
    }

    public final void paint(Graphics graphics) {
        // Only the wait dialog is drawn while the list is loading.
        if (step == 0) {
            GameMenu.drawWaitDialog(graphics);
            return;
        }
        owner.homeScene.paintOverlay(graphics, true);
        if (step == 2) {
            GameMenu.drawMessage(graphics);
            return;
        }
        // Steps 3, 4 and 5 draw the full list first, so the prompt, wait dialog or message appears
        // on top of it.
        if (step == 1 || step == 3 || step == 4 || step == 5) {
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            GameMenu.drawHeader(graphics, "\u041f\u043e\u0434\u0434\u0435\u0440\u0436\u0430\u0442\u044c \u043a\u043b\u0430\u043d", null);
            graphics.setColor(16777215);
            GameMenu.drawPanel(graphics, (byte) 1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
            int panelX = GameData.screenWidth - 6;
            // One 21-pixel stripe per visible row plus one pixel; 4 rows give 85.
            int panelY = GameMenu.pageRows * 21 + 1;
            byte[] pattern = new byte[2];
            // The pattern {0, 1} alternates the stripe kind on each row.
            pattern[1] = 1;
            RenderUtil.drawStripedBackground(graphics, 3, 28, panelX, panelY, 21, pattern);
            GameMenu.drawScrollList(graphics, GameState2.getDescriptions(), null);
            GameMenu.drawMarquee(graphics);
            GameMenu.drawHint(graphics, "\u041e\u041a - \u0432\u044b\u0431\u043e\u0440 1 - \u0432\u043f\u0435\u0440\u0451\u0434 3 - \u043d\u0430\u0437\u0430\u0434", 4456259);
            graphics.setColor(930922);
            // This 20-pixel bar fills the space left below the panel, which ends 20 pixels above
            // the bottom edge.
            graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
            graphics.setColor(4948694);
            graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
            GameMenu.drawBottomBar(graphics);
            if (step == 3) {
                GameMenu.drawPrompt(graphics);
            } else if (step == 4) {
                GameMenu.drawWaitDialog(graphics);
            } else if (step == 5) {
                GameMenu.drawMessage(graphics);
            }
        }
    }
}
