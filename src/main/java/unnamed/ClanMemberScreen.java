/*
 * Shows the player's clan member list and lets them act on a selected member, driven by the byte
 * state machine in state. enter sets state 4. update then sends the list request and waits in
 * state 3 for GameState2 to flag the reply. It then builds per-row role labels and availability
 * flags and settles in state 0 for input. A confirmed selection sends a request and waits in state
 * 5 for the result, which is shown as a message in state 2 until a key dismisses it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ClanMemberScreen extends Screen {
    private SceneManager2 host;
    /**
     * Values: 4 request not yet sent, 3 awaiting list, 0 list takes keys, 5 awaiting action
     * result, 2 message shown.
     */
    private byte state;
    /**
     * One flag per member row, true where that row's item price is 0.
     */
    private boolean[] available;
    /**
     * Role labels index-aligned with GameState2's item arrays; null until the first reply, which
     * keeps paint on the wait dialog.
     */
    private String[] roles;

    public ClanMemberScreen(SceneManager2 surface) {
        this.host = surface;
    }


    @Override
    public final void enter() {
        // Starts with zero rows; update sets the real count once the list arrives.
        GameMenu.setPageSize((short) 0, (byte) 21);
        this.state = 4;
        RenderUtil.frameTick = 0;
    }

    /**
     * Empties the shared item lists on leaving; the next enter requests and rebuilds them.
     */
    private static void refreshClan() {
        GameState2.clearItems();
    }

    private void handleAction(int i) {
        // Keys 5 and 21 act on the selected row, 22 leaves, and any other key goes to list
        // navigation.
        if (i == 5 || i == 21) {
            // A cursorRow of -1 means no row is selected, so the key does nothing.
            if (GameMenu.cursorRow != -1) {
                // Only kind 2 may act; any other kind gets the no-rights message.
                if (GameState2.getKind() == 2) {
                    byte price;
                    // The selected row's price must be exactly 1 to send; any other value gets the
                    // absence message.
                    if ((price = GameState2.getItemPrices()[GameMenu.cursorRow]) == 1) {
                        RenderUtil.frameTick = 0;
                        int fromScene = PlayerState2.getInstance().stage;
                        int toScene = GameState2.getItemIds()[GameMenu.cursorRow];
                        // A target equal to the current stage is refused locally and no packet is
                        // sent.
                        if (fromScene == toScene) {
                            GameMenu.showMessage("Невозможно!");
                            this.state = 2;
                            return;
                        }
                        // The reply to this packet is read in update while state is 5.
                        PacketRouter.sendShortIntB(
                                fromScene,
                                SceneManager2.getSessionId(),
                                toScene
                        );
                        this.state = 5;
                        return;
                    }
                    GameMenu.showMessage("Глава и его помощники в данный момент отсутствуют");
                    this.state = 2;
                    return;
                }
                GameMenu.showMessage("У Вас нет прав!");
                this.state = 2;
                return;
            }
            return;
        } else if (i == 22) {
            refreshClan();
            host.removeScene(21);
            host.changeScene(20);
            return;
        } else {
            // The hint is updated only when navigation moved and the list is non-empty; with zero
            // members roles is empty and has no row to read.
            if (GameMenu.handleListNav(i) && GameState2.getCount() > 0) {
                GameMenu.message = new StringBuffer("Должность: ")
                        .append(this.roles[GameMenu.cursorRow])
                        .toString();
            }
        }
    }

    @Override
    public final void handleKey(int i) {
        // Keys in the waiting states 3, 4 and 5 are dropped.
        if (this.state == 0) {
            handleAction(i);
        } else if (this.state == 2) {
            // GameMenu.handleKey returns true once the message is dismissed, which reopens the
            // list.
            if (GameMenu.handleKey(i)) {
                this.state = 0;
            }
        }
    }

    @Override
    public final void update() {
        if (state == 4) {
            // Clears the reply flag before sending, so a flag left from an earlier reply is not
            // taken as this list's answer.
            GameState2.setTutorial(false);
            state = 3;
            RenderUtil.frameTick = 0;
            PacketRouter.sendSimpleG(PlayerState2.getInstance().stage);
        }
        if (state == 3) {
            // Polled on each update call until the flag cleared above is set again.
            if (GameState2.isTutorial()) {
                GameMenu.setPageSize(GameState2.getCount(), (byte) 21);
                GameMenu.setupMarquee();
                if (GameState2.getCount() > 0) {
                    available = new boolean[GameState2.getCount()];
                    roles = new String[GameState2.getCount()];
                    // Example: levels {2,0,1} with prices {0,1,0} give roles {Помошник, Член,
                    // Защита} and available {true,false,true}.
                    for (int i = 0; i < GameState2.getCount(); i++) {
                        byte role = GameState2.getItemLevels()[i];
                        if (role == 2) {
                            roles[i] = "Помошник";
                        } else if (role == 1) {
                            roles[i] = "Защита";
                        } else {
                            roles[i] = "Член";
                        }
                        available[i] = GameState2.getItemPrices()[i] == 0;
                    }
                    GameMenu.message = new StringBuffer("Должность: ")
                            .append(this.roles[GameMenu.cursorRow])
                            .toString();
                } else {
                    // Empty arrays rather than null, so paint draws the empty list with this hint
                    // instead of the wait dialog.
                    available = new boolean[0];
                    roles = new String[0];
                    GameMenu.message = "Вы не состоите в клане";
                }
                this.state = 0;
                return;
            }
        } else if (state == 5) {
            // Result codes 0 to 3 each pick a message; any other code picks the generic error.
            if (GameState2.isEventActive()) {
                byte result = GameState2.getAlert();
                StringBuffer messageBuf;
                messageBuf = new StringBuffer();
                if (result == 0) {
                    messageBuf.append("Помошник назначен");
                    messageBuf.append(GameState2.getItemNames()[GameMenu.cursorRow]);
                    // Kind is set to 0 on success, so a further attempt gets the no-rights message
                    // from handleAction.
                    GameState2.setKind((byte) 0);
                } else if (result == 1) {
                    messageBuf.append("У Вас нет прав");
                } else if (result == 2) {
                    messageBuf.append("Глава и его помощники в данный момент отсутствуют");
                } else if (result == 3) {
                    messageBuf.append("Покинуть клан");
                } else {
                    messageBuf.append("Неожиданная ошибка");
                }
                GameMenu.showMessage(messageBuf.toString());
                state = 2;
            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        // The list is painted only in states 0 and 2, with the message drawn over it in state 2.
        if (state == 4 || state == 3 || state == 5) {
            GameMenu.drawWaitDialog(g);
        } else if (roles == null) {
            GameMenu.drawWaitDialog(g);
        } else {
            paintMembers(g);
            if (state == 2) {
                GameMenu.drawMessage(g);
            }
        }
    }

    private void paintMembers(Graphics g) {
        GameMenu.drawHeader(g, "Список", null);
        // The panel ends at screenHeight - 20, where the bottom band begins.
        GameMenu.drawPanel(g, (byte) 1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
        int w = GameData.screenWidth - 6;
        // Rows are 21 pixels high; e.g. 5 page rows give a 106-pixel striped area from y 28.
        int h = GameMenu.pageRows * 21 + 1;
        RenderUtil.drawStripedBackground(g, 3, 28, w, h, 21, new byte[]{0, 1});
        GameMenu.drawScrollList(g, GameState2.getItemNames(), available, roles);
        GameMenu.drawMarquee(g);
        GameMenu.drawHint(g, GameMenu.message, 4456259);
        // A 20-pixel band along the bottom with a line across its top edge, under the bottom bar.
        g.setColor(930922);
        g.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        g.setColor(4948694);
        g.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomBar(g);
    }
}
