/*
 * Lists clan rows with their duty, lets the user make a row head or ordinary member, and shows the
 * server's answer. A byte state drives the whole flow. enter sets 4. update then sends the list
 * request and moves to 3, and waits there until GameState2 reports the list. After that, 0 is
 * browsing, 1 is the assign/dismiss menu, 5 waits for the duty result and 2 shows a message until
 * dismissed. handleKey, update and paint each branch on that state, while the rows, cursor and
 * status text live in the static GameState2 and GameMenu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AssignDutyScreen extends Screen {
    private SceneManager2 host;
    /**
     * Order matters: index 0 is assign and sends 1, index 1 is dismiss and sends 0, as applyDuty
     * and the result branch in update expect.
     */
    private static String[] options = {"Назначить", "Отстранить"};
    /**
     * Phase codes: 4 request not yet sent, 3 waiting for the list, 0 browsing, 1 action menu open,
     * 2 message shown, 5 waiting for the duty result.
     */
    private byte state;
    /**
     * One flag per row, true where that row's price in GameState2 is 0, passed to drawScrollList.
     * It stays null until the first list arrives, and paint treats null as still loading.
     */
    private boolean[] canAssign;
    /**
     * Title per row from its level: 2 gives the helper title, 1 the head title, anything else the
     * member title. It is updated alongside setItemLevelAt after a successful change.
     */
    private String[] titles;
    /**
     * Menu index last chosen; update reads it to tell which change the server accepted.
     */
    private int selected;
    private MenuView menu;

    public AssignDutyScreen(SceneManager2 sceneManager2) {
        this.host = sceneManager2;
    }

    @Override
    public final void enter() {
        // Starting at 4 defers the request to the next update, so the list is requested again
        // every time the screen opens.
        this.state = (byte) 4;
        RenderUtil.frameTick = 0;
        // The shared menu instance is fetched once, but its items are set on every enter.
        if (this.menu == null) {
            this.menu = MenuView.getInstance();
        }
        this.menu.setItems(options);
    }

    private static void clearSelection() {
        GameState2.clearItems();
    }

    private void handleListKey(int i) {
        // Keys 5 or 21 confirm, 22 goes back, and any other key moves the cursor.
        if (i == 5 || i == 21) {
            // cursorRow -1 means no row, so nothing opens. A row whose id equals the player's
            // stage value is also skipped.
            if (GameMenu.cursorRow != -1) {
                int player = GameState2.getItemIds()[GameMenu.cursorRow];
                if (player == PlayerState2.getInstance().stage) {
                    return;
                }
                this.state = (byte) 1;
                return;
            }
            return;
        }
        if (i == 22) {
            // Back clears the list, drops scene 21, switches to scene 20 and re-initialises
            // GameMenu's list from homeScene.itemCount.
            clearSelection();
            this.host.removeScene(21);
            this.host.changeScene(20);
            GameMenu.initList(this.host.homeScene.itemCount, 0);
            return;
        }
        // Refreshes the status line for the new row. The count check matters because titles is
        // empty when the list is.
        if (GameMenu.handleListNav(i) && GameState2.getCount() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("Должность:").append(this.titles[GameMenu.cursorRow]);
            GameMenu.message = stringBuffer.toString();
        }
    }

    private void handleMenuKey(int i) {
        // Key 22 closes the menu. Otherwise the choice comes from MainCanvas.gameAction, not from
        // i, and keyToIndex gives -1 when nothing matches.
        if (i == 22) {
            this.state = (byte) 0;
            return;
        }
        int keyToIndex = this.menu.keyToIndex(MainCanvas.gameAction);
        if (keyToIndex != -1) {
            this.selected = keyToIndex;
            applyDuty(keyToIndex);
        }
    }

    private void applyDuty(int i) {
        // Level 2 rows are refused, as are assigning a level 1 row and dismissing a level 0 row;
        // each shows a message in state 2. Otherwise the row id is sent with 1 or 0 and state 5
        // waits. Example: option 1 on a level 1 row sends 0.
        int i2 = GameState2.getItemIds()[GameMenu.cursorRow];
        byte b = GameState2.getItemLevels()[GameMenu.cursorRow];
        if (b == 2) {
            GameMenu.showMessage("Неподходящий помошник");
            this.state = (byte) 2;
            return;
        }
        if (i == 0) {
            if (b == 1) {
                GameMenu.showMessage("Вы уже глава");
                this.state = (byte) 2;
                return;
            } else {
                // The lock is cleared before sending so that update in state 5 waits for isLocked
                // to turn true again after this request.
                GameState2.setLocked(false);
                PacketRouter.sendByteShortInt(PlayerState2.getInstance().stage, (byte) 1, SceneManager2.getSessionId(), i2);
                this.state = (byte) 5;
                RenderUtil.frameTick = 0;
                return;
            }
        }
        if (i == 1) {
            if (b == 0) {
                GameMenu.showMessage("Он уже отстранён");
                this.state = (byte) 2;
            } else {
                GameState2.setLocked(false);
                PacketRouter.sendByteShortInt(PlayerState2.getInstance().stage, (byte) 0, SceneManager2.getSessionId(), i2);
                this.state = (byte) 5;
                RenderUtil.frameTick = 0;
            }
        }
    }

    @Override
    public final void handleKey(int i) {
        // States 3, 4 and 5 ignore keys, so nothing changes while a request is in flight.
        if (this.state == 0) {
            handleListKey(i);
            return;
        }
        if (this.state == 1) {
            handleMenuKey(i);
        } else if (this.state == 2 && GameMenu.handleKey(i)) {
            this.state = (byte) 0;
        }
    }

    @Override
    public final void update() {
        if (this.state == 4) {
            // The tutorial flag is cleared before the request, so state 3 ends only when
            // isTutorial turns true afterwards.
            GameState2.setTutorial(false);
            this.state = (byte) 3;
            RenderUtil.frameTick = 0;
            PacketRouter.sendSimpleG(PlayerState2.getInstance().stage);
        }
        if (this.state == 3) {
            if (GameState2.isTutorial()) {
                // Pages are sized to the row count with 21-pixel rows. With no rows both arrays
                // are made empty rather than left null, so paint stops showing the wait dialog.
                GameMenu.setPageSize(GameState2.getCount(), (byte) 21);
                GameMenu.setupMarquee();
                if (GameState2.getCount() > 0) {
                    this.canAssign = new boolean[GameState2.getCount()];
                    this.titles = new String[GameState2.getCount()];
                    for (int i = 0; i < GameState2.getCount(); i++) {
                        byte b = GameState2.getItemLevels()[i];
                        if (b == 2) {
                            this.titles[i] = "Помошник";
                        } else if (b == 1) {
                            this.titles[i] = "Глава";
                        } else {
                            this.titles[i] = "Состав";
                        }
                        this.canAssign[i] = GameState2.getItemPrices()[i] == 0;
                    }
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append("Должность:").append(this.titles[GameMenu.cursorRow]);
                    GameMenu.message = stringBuffer.toString();
                } else {
                    this.canAssign = new boolean[0];
                    this.titles = new String[0];
                    GameMenu.message = "Вы не состоите в клане";
                }
                this.state = (byte) 0;
                return;
            }
            return;
        }
        // The dutyResult byte is the result code. On 0 the local level and title are updated so the
        // list shows the change without another fetch, and 1 to 5 map to fixed error texts.
        if (this.state == 5 && GameState2.isLocked()) {
            byte dutyResult = GameState2.getDutyResult();
            StringBuffer stringBuffer2 = new StringBuffer();
            if (dutyResult == 0) {
                stringBuffer2.append(GameState2.getItemNames()[GameMenu.cursorRow]);
                if (this.selected == 0) {
                    stringBuffer2.append(" Стал Главой");
                    GameState2.setItemLevelAt(GameMenu.cursorRow, (byte) 1);
                    this.titles[GameMenu.cursorRow] = "Глава";
                } else if (this.selected == 1) {
                    stringBuffer2.append(" Стал рядовым сокланом");
                    GameState2.setItemLevelAt(GameMenu.cursorRow, (byte) 0);
                    this.titles[GameMenu.cursorRow] = "Состав";
                }
            } else if (dutyResult == 1) {
                stringBuffer2.append("Вы не помошник");
            } else if (dutyResult == 2) {
                stringBuffer2.append("Его нет в игре");
            } else if (dutyResult == 3) {
                stringBuffer2.append("Наберите людей");
            } else if (dutyResult == 4) {
                stringBuffer2.append("Ошибка");
            } else if (dutyResult == 5) {
                stringBuffer2.append("Невозможно");
            } else {
                stringBuffer2.append("Неожиданная ошибка");
            }
            GameMenu.showMessage(stringBuffer2.toString());
            this.state = (byte) 2;
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        // Until canAssign is built, only the wait dialog is drawn, whatever the state.
        if (this.state == 4 || this.state == 3 || this.canAssign == null) {
            GameMenu.drawWaitDialog(graphics);
            return;
        }
        // The list is always drawn first, and the wait dialog, menu or message is layered over it.
        paintAssign(graphics);
        if (this.state == 5) {
            GameMenu.drawWaitDialog(graphics);
        } else if (this.state == 1) {
            paintMenu(graphics);
        } else if (this.state == 2) {
            GameMenu.drawMessage(graphics);
        }
    }

    private void paintAssign(Graphics graphics) {
        GameMenu.drawHeader(graphics, "Состав помошников", null);
        GameMenu.drawPanel(graphics, (byte) 1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
        // {0, 1} alternates two stripe styles over pageRows rows of 21 pixels plus one.
        byte[] rowStyles = new byte[2];
        rowStyles[1] = 1;
        RenderUtil.drawStripedBackground(graphics, 3, 28, GameData.screenWidth - 6, (GameMenu.pageRows * 21) + 1, 21, rowStyles);
        GameMenu.drawScrollList(graphics, GameState2.getItemNames(), this.canAssign, this.titles);
        GameMenu.drawMarquee(graphics);
        GameMenu.drawHint(graphics, GameMenu.message, 4456259);
        // A 20-pixel bar with a separator line is filled at the bottom before drawBottomBar draws
        // on it.
        graphics.setColor(930922);
        graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        graphics.setColor(4948694);
        graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomBar(graphics);
    }

    private void paintMenu(Graphics graphics) {
        // Centres an 80-pixel-wide menu. For example, screenWidth 240 gives x = 80.
        int i = (GameData.screenWidth / 2) - 40;
        // Places the menu below the cursor row, capped at pageRows rows. With fontHeight 16 and
        // pageRows 5, cursorRow 3 gives 34 + 48 = 82 and cursorRow 8 gives 34 + 80 = 114.
        int i2 = 34 + (GameMenu.cursorRow > GameMenu.pageRows ? GameMenu.pageRows * RenderUtil.fontHeight : GameMenu.cursorRow * RenderUtil.fontHeight);
        this.menu.drawMenuAt(graphics, i, i2);
    }
}
