/*
 * A clan management menu with seven rows. Each row either hands off to another scene through the
 * SceneManager2 host or sends a server request and waits for the reply. The state field drives
 * update, handleKey and paint: 0 is the list, 1 shows a message, 2 waits for the clan-message
 * reply, 3 waits for the level-up reply and 4 shows the level-up prompt. Each request clears a
 * GameState2 flag before it is sent, and update polls that flag every frame. Once the flag is set,
 * the reply becomes a message and the state drops to 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ClanScreen extends Screen {
    private SceneManager2 host;
    private int state;
    /**
     * handleKey picks the action by GameMenu.cursorRow, so the order of this array must match the
     * row branches there.
     */
    public static final String[] menuItems = {"Сообщение", "Назначить/уволить", " Вступил в клан ", "Выгнать", "След.Lv", "Вознаграждение", "Инфо"};

    public ClanScreen(SceneManager2 host) {
        this.host = host;
    }

    public final void enter() {
        this.state = 0;
        // The H request goes out only when GameState2.getState() is above 0. The menu is then
        // sized to the seven rows, with 21 as the row size that paint also uses for the stripes.
        if (GameState2.getState() > 0) {
            GameState2.setBusy(false);
            PacketRouter.sendSimpleH(PlayerState2.getInstance().stage);
        }
        GameMenu.setPageSizeReset(true, (byte) menuItems.length, (byte) 21);
    }

    public final void update() {
        GameThread.repaintPending = true;
        if (GameState2.isBusy()) {
            GameState2.setBusy(false);
            String text;
            BattleScreen3.showToast(text = "Сообщение: " + GameState2.getHint());
            BattleScreen3.showToast(text);
        }

        if (this.state == 2) {
            if (GameState2.isDropped()) {
                // Only read once isDropped turns true. Code 0 and code 1 each have their own
                // message, and any other value gets the generic error text.
                byte result = GameState2.getFood();
                StringBuffer buffer = new StringBuffer();
                if (result == 0) {
                    buffer.append("Сообщение изменено");
                } else if (result == 1) {
                    buffer.append("Недостаточно помошников");
                } else {
                    buffer.append("Неожиданная ошибка");
                }

                GameMenu.showMessage(buffer.toString(), (byte) 1);
                this.state = 1;
            }
        } else if (this.state == 3 && GameState2.isShopOpen()) {
            GameMenu.showMessage(GameState2.buildActionMessage().toString(), (byte) 1);
            this.state = 1;
        }

    }

    public final void handleKey(int keyCode) {
        if (this.state == 0) {
            // Keys 5 and 21 act on the highlighted row. Key 22 removes scene 20 and switches to
            // scene 16. Every other key goes to list navigation.
            if (keyCode == 5 || keyCode == 21) {
                if (GameMenu.cursorRow == 0) {
                    // Rows 0 and 2 both open the name input scene 17 and differ only in mode 1 or
                    // 2. The return state 20 is the same id that key 22 removes.
                    NameInputForm.setReturnState(20);
                    NameInputForm.setMode(1);
                    this.host.setScene(17);
                } else if (GameMenu.cursorRow == 1) {
                    // Rows 1 and 3 go on only when GameState2.getKind() is 2. Otherwise a message
                    // is shown and state 1 waits for a key.
                    if (GameState2.getKind() != 2) {
                        String text = "У Вас нет прав назначать";
                        GameMenu.showMessage("У Вас нет прав назначать", (byte) 1);
                        this.state = 1;
                    } else {
                        this.host.setScene(21);
                    }
                } else if (GameMenu.cursorRow == 2) {
                    NameInputForm.setReturnState(20);
                    NameInputForm.setMode(2);
                    this.host.setScene(17);
                } else if (GameMenu.cursorRow == 3) {
                    if (GameState2.getKind() != 2) {
                        String text = "Невозможно выгнать";
                        GameMenu.showMessage("Невозможно выгнать", (byte) 1);
                        this.state = 1;
                    } else {
                        this.host.setScene(22);
                    }
                } else if (GameMenu.cursorRow == 4) {
                    GameMenu.showPrompt("Улучшить?");
                    this.state = 4;
                } else if (GameMenu.cursorRow == 5) {
                    this.host.setScene(25);
                } else if (GameMenu.cursorRow == 6) {
                    this.host.setScene(45);
                }
            } else if (keyCode == 22) {
                this.host.removeScene(20);
                this.host.changeScene(16);
            } else {
                GameMenu.handleListNav(keyCode);
            }
        } else if (this.state == 1) {
            if (keyCode == 5 || keyCode == 21 || keyCode == 22) {
                this.state = 0;
            }
        } else if (this.state == 4) {
            if (keyCode == 5 || keyCode == 21) {
                // The flag is cleared before sending so that state 3 reacts only to the reply to
                // this request.
                GameState2.setShopOpen(false);
                PacketRouter.sendShortI(PlayerState2.getInstance().stage, SceneManager2.getSessionId());
                this.state = 3;
                RenderUtil.frameTick = 0;
            } else if (keyCode == 22) {
                this.state = 0;
            }
        }

    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        GameMenu.drawHeader(g, "Управление", null);
        GameMenu.drawPanel(g, (byte)1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
        int width = GameData.screenWidth - 6;
        // The stripes cover every visible row plus one pixel. With pageRows 5 this is 5 * 21 + 1 =
        // 106 pixels, starting at y 28.
        int height = GameMenu.pageRows * 21 + 1;
        byte[] stripes;
        (stripes = new byte[2])[1] = 1;
        RenderUtil.drawStripedBackground(g, 3, 28, width, height, 21, stripes);
        GameMenu.drawScrollList(g, menuItems, null);
        GameMenu.drawMarquee(g);
        GameMenu.drawHint(g, "ОК - выбор 1 - вперёд 3 - назад", 4456259);
        // The list is drawn in every state, and the overlay for the current state goes on top of
        // it.
        if (this.state == 1) {
            GameMenu.drawMessage(g);
        } else if (this.state == 2) {
            GameMenu.drawWaitDialog(g);
        } else if (this.state == 3) {
            GameMenu.drawWaitDialog(g);
        } else if (this.state == 4) {
            GameMenu.drawPrompt(g);
        }

    }

    /**
     * Called with the new clan message. The reply flag is cleared before sending, and the screen
     * then waits in state 2.
     */
    public final void assignMember(String name) {
        GameState2.setDropped(false);
        PacketRouter.sendShortStringB(PlayerState2.getInstance().stage, SceneManager2.getSessionId(), name);
        this.state = 2;
        RenderUtil.frameTick = 0;
    }

    public final void sendInvite(String name) {
        // The invitation is sent only when GameSettings.isNotBlocked() is true. Either way state 1
        // shows a message until a key dismisses it.
        if (GameSettings.isNotBlocked()) {
            TeamInviteManager.setTargetName(name);
            TeamInviteManager.sendLeaveRequest();
            GameMenu.showMessage("Приглашение послано", (byte) 1);
            this.state = 1;
        } else {
            GameMenu.showMessage("Ждите результатов последнего приглашения", (byte) 1);
            this.state = 1;
        }

    }
}
