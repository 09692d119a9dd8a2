/*
 * Fetches a list of clans, lets the player pick one, sends a join request and shows the reply.
 * enter clears the saved flag and sends the request; update waits for that flag, then shows either
 * the list or an empty-list message that leaves on the next key. Joining runs from the list to a
 * prompt (state 3), a wait (state 4) and a result message (state 5), after which the list is shown
 * again. GameState2.getCoins gives the row count, getDescriptions the row texts and getPrices the
 * value sent for the chosen row, so all three are read with the same cursor row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ClanScreen2 extends Screen {

    private SceneManager2 owner;
    private byte state;

    public ClanScreen2(SceneManager2 owner) {
        this.owner = owner;
    }

    public final void enter() {
        // Cleared before the request goes out so update reacts only to this request's reply.
        GameState2.setSaved(false);
        PacketRouter.sendShortByteD(
                PlayerState2.getInstance().stage, SceneManager2.getSessionId(), (byte) 1
        );
        this.state = 0;
        RenderUtil.frameTick = 0;
        // Set again in update once isSaved is true, so the list ends up sized by the count read
        // after the reply.
        GameMenu.setPageSizeReset(true, GameState2.getCoins(), (byte) 21);
        GameMenu.setupMarquee();
    }

    public final void update() {
        if (this.state == 0) {
            if (GameState2.isSaved()) {
                // A count of zero or less shows the message in state 2, from which keys 5, 21 and
                // 22 leave the screen.
                if (GameState2.getCoins() > 0) {
                    this.state = 1;
                    GameMenu.setPageSizeReset(true, GameState2.getCoins(), (byte) 21);
                } else {
                    GameMenu.showMessage("Клан не создан", (byte) 1);
                    this.state = 2;
                }
            }
        } else if (this.state == 4 && GameState2.isMuted()) {
            GameState2.setMuted(false);
            // Levels 0 to 6 each pick a message, and any other value gives the generic error text.
            byte level = GameState2.getLevel();
            StringBuffer msg = new StringBuffer();
            if (level == 0) {
                msg.append("Ждите результатов запроса");
            } else if (level == 1) {
                msg.append("Вы уже в клане");
            } else if (level == 2) {
                msg.append("Такой клан не существует");
            } else if (level == 3) {
                msg.append("Клан не создан");
            } else if (level == 4) {
                msg.append("Вы уже в клане");
            } else if (level == 5) {
                msg.append("Глава клана и его помошники заняты или не находятся в игре.");
            } else if (level == 6) {
                msg.append("Клан полон");
            } else {
                msg.append("Неожиданная ошибка");
            }
            GameMenu.showMessage(msg.toString(), (byte) 1);
            this.state = 5;
        }
    }

    public final void handleKey(int key) {
        // Every key press asks for a repaint, even when the key changes nothing.
        GameThread.repaintPending = true;
        if (this.state == 1) {
            if (key == 5 || key == 21) {
                // A positive getState blocks joining and shows the current clan title instead of
                // the prompt.
                if (GameState2.getState() > 0) {
                    StringBuffer msg = new StringBuffer();
                    msg.append("Вы уже состоите");
                    msg.append(GameState2.getTitle());
                    msg.append("Удалите свой клан, затем вступайте в другой");
                    GameMenu.showMessage(msg.toString(), (byte) 1);
                    this.state = 5;
                } else {
                    StringBuffer msg = new StringBuffer();
                    msg.append("Вступить в клан?");
                    GameMenu.showPrompt(msg.toString());
                    this.state = 3;
                }
            } else if (key == 22) {
                // Leaving removes scene 19 and switches to scene 16; the empty-list message uses
                // the same pair.
                this.owner.removeScene(19);
                this.owner.changeScene(16);
            } else {
                GameMenu.handleListNav(key);
            }
        } else if (this.state == 2) {
            if (key == 5 || key == 21 || key == 22) {
                this.owner.removeScene(19);
                this.owner.changeScene(16);
            }
        } else if (this.state == 3) {
            if (key == 5 || key == 21) {
                // Cleared before sending so that the state 4 check in update waits for this
                // request's reply.
                GameState2.setMuted(false);
                PacketRouter.sendClanJoin(
                        PlayerState2.getInstance().stage,
                        SceneManager2.getSessionId(),
                        GameState2.getPrices()[GameMenu.cursorRow]
                );
                this.state = 4;
                RenderUtil.frameTick = 0;
            } else if (key == 22) {
                this.state = 1;
            }
        } else if (this.state == 5) {
            // After a result message, keys return to the list instead of leaving.
            if (key == 5 || key == 21 || key == 22) {
                this.state = 1;
            }
        }
    }

    public final void paint(Graphics g) {
        if (this.state == 0) {
            GameMenu.drawWaitDialog(g);
        } else {
            // Everything but the initial wait is drawn over the home scene's overlay.
            this.owner.homeScene.paintOverlay(g, true);
            if (this.state == 2) {
                GameMenu.drawMessage(g);
            } else if (this.state == 1 || this.state == 3
                    || this.state == 4 || this.state == 5) {
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                GameMenu.drawHeader(g, "Список кланов", null);
                g.setColor(16777215);
                GameMenu.drawPanel(g, (byte) 1, 0, 22,
                        GameData.screenWidth, GameData.screenHeight - 42, 600379);
                RenderUtil.drawStripedBackground(g, 3, 28,
                        GameData.screenWidth - 6, GameMenu.pageRows * 21 + 1,
                        21, new byte[]{0, 1});
                GameMenu.drawScrollList(g, GameState2.getDescriptions(), null);
                GameMenu.drawMarquee(g);
                GameMenu.drawHint(g,
                        "ОК - инфо 1 - вперёд 3 - назад", 4456259);
                g.setColor(930922);
                g.fillRect(0, GameData.screenHeight - 20,
                        GameData.screenWidth, 20);
                g.setColor(4948694);
                g.drawLine(0, GameData.screenHeight - 20,
                        GameData.screenWidth, GameData.screenHeight - 20);
                GameMenu.drawBottomBar(g);
                if (this.state == 3) {
                    GameMenu.drawPrompt(g);
                } else if (this.state == 4) {
                    GameMenu.drawWaitDialog(g);
                } else if (this.state == 5) {
                    GameMenu.drawMessage(g);
                }
            }
        }
    }
}
