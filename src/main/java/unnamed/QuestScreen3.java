/*
 * Loads the player's quests, splits them into two tabs by whether PlayerState reports each as
 * done, and lets the player view a quest's details or abandon it. The state field runs from 5
 * (request pending) to 2 (waiting for PlayerState's locked flag) to 0 (the list). From the list, a
 * popup (6) leads either to a details request (3) and its message (1), or to an abandon prompt
 * (7). Tab 0 shows the quests not done and tab 1 the done ones, and the index arrays built by
 * splitItems map each visible row back to its PlayerState position. When both tabs are empty,
 * GameMenu's dismissed flag routes keys and drawing to the no-quests message.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class QuestScreen3 extends Screen {

    private SceneManager owner;
    /**
     * Starts at 2, so paint shows the wait dialog until the list is ready.
     */
    private byte state;
    /**
     * Names and PlayerState positions of done quests, shown on tab 1; built together, so row r of
     * the names matches position r of the indexes.
     */
    private String[] availableNames;
    private int[] availableIndexes;
    /**
     * Quests not done, shown on tab 0, paired the same way as the arrays above.
     */
    private String[] unavailableNames;
    private int[] unavailableIndexes;
    /**
     * Passed to setCards and drawCardRow for the two tabs.
     */
    public static final byte[] highlightMask = new byte[]{0, 1};
    /**
     * Popup entries; index 0 requests details and index 1 asks to abandon.
     */
    private static final String[] tabLabels = new String[]{"Инфо", "Отказ"};

    public QuestScreen3(SceneManager owner) {
        this.owner = owner;
        this.state = 2;
    }

    public final void enter() {
        // The list starts empty until splitItems fills it.
        GameMenu.setPageSize((short) 0, (byte) 21);
        this.state = 5;
        RenderUtil.frameTick = 0;
        GameMenu.setCards(highlightMask);
    }

    public final void update() {
        // The request goes out on the first update after enter, with the locked flag cleared first
        // so only its reply ends state 2.
        if (this.state == 5) {
            this.state = 2;
            RenderUtil.frameTick = 0;
            PlayerState.setLocked(false);
            PacketRouter.sendSimpleB(PlayerState2.getInstance().stage);
        } else {
            String msg;
            if (this.state == 2) {
                if (PlayerState.getLocked()) {
                    splitItems();
                    // Tab 0 opens first, sized to the quests not done.
                    GameMenu.setPageSize((byte) unavailableIndexes.length, (byte) 21);
                    GameMenu.setupMarquee();
                    this.state = 0;
                    // nothing on the first tab: switch to the second one
                    if (unavailableNames.length == 0) {
                        GameMenu.cardSelected = 1;
                        GameMenu.setPageSize((byte) availableIndexes.length, (byte) 21);
                        // With both tabs empty, the message is shown and marked dismissed, which
                        // hands later keys to GameMenu.handleKey.
                        if (availableIndexes.length == 0) {
                            GameMenu.showMessage("Квестов нет");
                            GameMenu.setDismissed(true);
                        }
                    }
                }
            } else if (this.state == 3 && PlayerState.getConfirmed()) {
                msg = PlayerState.buildRewardText();
                GameMenu.showMessage(msg);
                this.state = 1;
            }
        }
    }

    /**
     * Makes two passes over the same PlayerState quests: the first counts each group so the arrays
     * get their exact size, and the second fills them in order. For example, done flags true,
     * false, true give done positions {0, 2} and not-done positions {1}.
     */
    private void splitItems() {
        int availableCount = 0;
        int unavailableCount = 0;
        for (int k = 0; k < PlayerState.getQuestCount(); k++) {
            if (PlayerState.isQuestDone((byte) k)) {
                availableCount++;
            } else {
                unavailableCount++;
            }
        }
        this.availableNames = new String[availableCount];
        this.availableIndexes = new int[availableCount];
        this.unavailableNames = new String[unavailableCount];
        this.unavailableIndexes = new int[unavailableCount];
        int availablePos = 0;
        int unavailablePos = 0;
        for (int m = 0; m < PlayerState.getQuestCount(); m++) {
            if (PlayerState.isQuestDone((byte) m)) {
                this.availableNames[availablePos] = PlayerState.getQuestName((byte) m);
                this.availableIndexes[availablePos++] = m;
            } else {
                this.unavailableNames[unavailablePos] = PlayerState.getQuestName((byte) m);
                this.unavailableIndexes[unavailablePos++] = m;
            }
        }
    }

    public final void handleKey(int key) {
        if (this.state == 0) {
            handleListKey(key);
        } else if (this.state == 1) {
            handleConfirmKey(key);
        } else if (this.state == 6) {
            // The popup reads MainCanvas.gameAction rather than the key argument; action 22 closes
            // it.
            int action = MainCanvas.gameAction;
            if (action == 22) {
                this.state = 0;
            } else {
                // Both branches send the same request and differ only in which index array turns
                // the cursor row into a quest position.
                int cmd = MenuView.getInstance().keyToIndex(action);
                if (cmd == 0) {
                    byte questByte;
                    if (GameMenu.cardSelected == 0) {
                        questByte = (byte) this.unavailableIndexes[GameMenu.cursorRow];
                        this.state = 3;
                        RenderUtil.frameTick = 0;
                        PlayerState.setConfirmed(false);
                        PacketRouter.sendShortD(
                                PlayerState2.getInstance().stage,
                                PlayerState.getQuestId(questByte)
                        );
                    } else {
                        questByte = (byte) this.availableIndexes[GameMenu.cursorRow];
                        this.state = 3;
                        RenderUtil.frameTick = 0;
                        PlayerState.setConfirmed(false);
                        PacketRouter.sendShortD(
                                PlayerState2.getInstance().stage,
                                PlayerState.getQuestId(questByte)
                        );
                    }
                } else if (cmd == 1) {
                    GameMenu.showPrompt("Отказаться от квеста?");
                    this.state = 7;
                }
            }
        } else if (this.state == 7) {
            if (key == 21 || key == 5) {
                byte questByte;
                // The chosen quest's position comes from the tab shown, as in the popup.
                if (GameMenu.cardSelected == 0) {
                    questByte = (byte) this.unavailableIndexes[GameMenu.cursorRow];
                } else {
                    questByte = (byte) this.availableIndexes[GameMenu.cursorRow];
                }
                // The id is read before removeQuest so it belongs to the chosen quest; then the
                // list row is dropped and both tabs are rebuilt from PlayerState.
                short questId = PlayerState.getQuestId(questByte);
                PacketRouter.sendShortE(PlayerState2.getInstance().stage, questId);
                PlayerState.removeQuest(questByte);
                GameMenu.removeItem();
                splitItems();
                this.state = 0;
            } else if (key == 22) {
                this.state = 0;
            }
        }
    }

    private void handleListKey(int key) {
        // Once dismissed, every key goes to GameMenu.handleKey and the list takes none.
        if (!GameMenu.isDismissed()) {
            if (key == 5 || key == 21) {
                if (GameMenu.cardSelected == 0) {
                    // The popup opens only when the shown tab has rows, so the cursor indexes a
                    // real entry.
                    if (this.unavailableIndexes.length > 0) {
                        MenuView.getInstance().setItems(tabLabels);
                        this.state = 6;
                    }
                } else if (this.availableIndexes.length > 0) {
                    MenuView.getInstance().setItems(tabLabels);
                    this.state = 6;
                }
            } else if (key == 22) {
                this.owner.removeScene(9);
                this.owner.changeScene(0);
            } else if (key != 0 && key != 2) {
                GameMenu.handleListNav(key);
            } else {
                GameMenu.moveCard(key);
                if (GameMenu.cardSelected == 0) {
                    GameMenu.setPageSize((byte) unavailableIndexes.length, (byte) 21);
                } else {
                    GameMenu.setPageSize((byte) availableIndexes.length, (byte) 21);
                }
            }
        } else {
            GameMenu.handleKey(key);
        }
    }

    private void handleConfirmKey(int key) {
        if (GameMenu.handleKey(key)) {
            this.state = 0;
        }
    }

    public final void paint(Graphics g) {
        // States 5 and 2 draw only the wait dialog; the rest draw the list and then at most one
        // overlay, with the dismissed message taking priority.
        if (this.state == 5 || this.state == 2) {
            GameMenu.drawWaitDialog(g);
        } else {
            paintList(g);
            if (GameMenu.isDismissed()) {
                GameMenu.drawMessage(g);
            } else if (this.state == 3) {
                GameMenu.drawWaitDialog(g);
            } else if (this.state == 6) {
                MenuView mv = MenuView.getInstance();
                // The popup is drawn right of center, at the height of the cursor row.
                mv.drawMenuAt(g,
                        GameData.screenWidth / 2 + 40,
                        GameMenu.getCursorY());
            } else if (this.state == 1) {
                paintEmpty(g);
            } else if (this.state == 7) {
                GameMenu.drawPrompt(g);
            }
        }
    }

    private static void paintEmpty(Graphics g) {
        GameMenu.drawMessage(g);
    }

    private void paintList(Graphics g) {
        GameMenu.drawCardRow(g, highlightMask);
        GameMenu.drawPanel(g, (byte) 1, 0, 22,
                GameData.screenWidth, GameData.screenHeight - 42, 600379);
        RenderUtil.drawStripedBackground(g, 3, 28,
                GameData.screenWidth - 6, GameMenu.pageRows * 21 + 1,
                21, new byte[]{0, 1});
        if (GameMenu.cardSelected == 0) {
            GameMenu.drawScrollList(g, this.unavailableNames, null);
        } else {
            GameMenu.drawScrollList(g, this.availableNames, null);
        }
        GameMenu.drawMarquee(g);
        GameMenu.drawHint(g,
                "1 - просмотр  3 - назад", 4456259);
        g.setColor(930922);
        g.fillRect(0, GameData.screenHeight - 20,
                GameData.screenWidth, 20);
        g.setColor(4948694);
        g.drawLine(0, GameData.screenHeight - 20,
                GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomBar(g);
    }
}
