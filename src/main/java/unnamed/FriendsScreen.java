/*
 * A friends list with an action menu for each friend. On entry the screen sets mode 5, and the
 * next update sends the C request and waits in mode 3 until PlayerState reports active. It then
 * copies names, flags and statuses out of PlayerState and shows the list in mode 0. Confirm opens
 * the action selector in mode 1, removal goes through a prompt in mode 4, and the back key runs a
 * timed exit in mode 6. runAction saves the scroll position before it opens a friend's info scene,
 * and leave restores it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FriendsScreen extends Screen {
    private SceneManager navigator;
    /**
     * Holds the action codes offered for the highlighted friend, as set by refreshList. The
     * selector's index is looked up here, so with defaultIds index 0 means action 1.
     */
    private int[] visibleIds;
    private static String[] actionLabels = new String[]{"Чат", "Снять", "Инфо", "Команда"};
    private static int[] actionCodes = new int[]{0, 1, 2, 3};
    private static int[] defaultIds = new int[]{1};
    /**
     * Modes: 0 list, 1 action selector, 2 message, 3 waiting for the list, 4 removal prompt, 5
     * about to request, 6 leaving.
     */
    private byte mode;
    /**
     * Counts update ticks during the exit in mode 6 and is set to 0 when that mode starts.
     */
    private byte actionStep;
    /**
     * One entry per PlayerState item, parallel to names and statuses. An entry is true when the
     * item's type is not 1, and its status is then empty.
     */
    private boolean[] flags;
    private String[] names;
    private String[] statuses;
    private MenuView list;
    /**
     * runAction's info action writes these from GameMenu.scrollStep and cursorRow, and leave
     * writes them back.
     */
    private int savedIndex;
    private int savedOffset;

    public FriendsScreen(SceneManager nav) {
        this.navigator = nav;
        this.mode = 0;
    }

    public final void enter() {
        // Sets the list to zero rows so nothing stale shows while the request is pending.
        GameMenu.setPageSize((short)0, (byte)21);
        this.mode = 5;
        RenderUtil.frameTick = 0;
        // The MenuView instance is fetched once and reused on later entries.
        if (this.list == null) {
            this.list = MenuView.getInstance();
        }

        this.list.setItems(actionLabels);
    }

    public final void leave() {
        GameMenu.setPageSize((byte)PlayerState.getItemCount(), (byte)21);
        GameMenu.scrollStep = (byte)this.savedIndex;
        GameMenu.cursorRow = (byte)this.savedOffset;
    }

    private void refreshList() {
        // A type 0 entry gets only defaultIds, the single code 1, so removal is its only action.
        // Any other type gets all four codes.
        if (PlayerState.getItemType(GameMenu.cursorRow) == 0) {
            this.visibleIds = defaultIds;
        } else {
            this.visibleIds = actionCodes;
        }

        this.list.reset();
    }

    public final void handleKey(int keyCode) {
        if (this.mode == 0) {
            if (keyCode != 5 && keyCode != 21) {
                if (keyCode == 22) {
                    this.actionStep = 0;
                    RenderUtil.frameTick = 0;
                    this.mode = 6;
                } else {
                    GameMenu.handleListNav(keyCode);
                    // Navigation can move the highlight, so the codes are recomputed for the new
                    // friend. This is skipped on an empty list, where there is no row to read.
                    if (GameMenu.itemCount > 0) {
                        this.refreshList();
                    }
                }
            } else if (GameMenu.itemCount > 0) {
                this.refreshList();
                this.mode = 1;
            } else {
                GameMenu.showMessage("У Вас нет друзей!");
                this.mode = 2;
            }
        } else if (this.mode == 1) {
            if (keyCode == 22) {
                this.mode = 0;
            } else {
                int choice;
                // keyToIndexLimited returns -1 when the key picks nothing, which keeps the
                // selector open. The limit is the number of codes currently offered.
                if ((choice = this.list.keyToIndexLimited(MainCanvas.gameAction, this.visibleIds.length)) != -1) {
                    this.runAction(this.visibleIds[choice]);
                }
            }
        } else if (this.mode == 2) {
            if (GameMenu.handleKey(keyCode)) {
                this.mode = 0;
            }
        } else if (this.mode == 4) {
            if (keyCode == 5 || keyCode == 21) {
                // The id is read before removeItem, which changes which entry sits at cursorRow.
                int friendId = PlayerState.getItemId(GameMenu.cursorRow);
                PacketRouter.sendIntB(PlayerState2.getInstance().stage, friendId);
                PlayerState.removeItem(GameMenu.cursorRow);
                int index;
                short itemValue;
                int row;
                // The three parallel arrays are rebuilt from the entries that remain, using the
                // same steps as update's mode 3.
                if (PlayerState.getItemCount() > 0) {
                    this.flags = new boolean[PlayerState.getItemCount()];
                    this.names = new String[PlayerState.getItemCount()];
                    this.statuses = new String[PlayerState.getItemCount()];

                    for(index = 0; index < PlayerState.getItemCount(); ++index) {
                        this.names[index] = PlayerState.getItemName(index);
                        itemValue = PlayerState.getItemValue(index);
                        if (PlayerState.getItemType(index) == 1) {
                            this.flags[index] = false;

                            // A type 1 entry's value is matched against column 0 of locationTable.
                            // The matching row gives [2] as the row and [1] as the column into
                            // cardNames.
                            for(int recipe = 0; recipe < GameData.locationTable.length; ++recipe) {
                                // Example: a table row {7, 2, 4} gives an entry with value 7 the
                                // status cardNames[4][2].
                                if (itemValue == GameData.locationTable[recipe][0]) {
                                    row = GameData.locationTable[recipe][2];
                                    int column = GameData.locationTable[recipe][1];
                                    this.statuses[index] = GameData.cardNames[row][column];
                                    break;
                                }
                            }
                        } else {
                            this.flags[index] = true;
                            this.statuses[index] = "";
                        }
                    }
                } else {
                    // With no friends left, the list is sized to zero rows and the arrays become
                    // empty.
                    GameMenu.setPageSize((short)0, (byte)21);
                    this.flags = new boolean[PlayerState.getItemCount()];
                    this.names = new String[PlayerState.getItemCount()];
                    this.statuses = new String[PlayerState.getItemCount()];
                }

                if (PlayerState.getItemCount() == 0) {
                    GameMenu.message = "Его нет в игре";
                } else {
                    // Dropping the row from GameMenu keeps its item count in step with
                    // PlayerState. The codes are then recomputed for the friend now highlighted.
                    GameMenu.removeItem();
                    if (GameMenu.itemCount > 0) {
                        this.refreshList();
                    }
                }

                this.mode = 0;
            } else if (keyCode == 22) {
                this.mode = 0;
            }
        }

    }

    private void runAction(int action) {
        // Both values come from the row highlighted when the action is chosen.
        int friendId = PlayerState.getItemId(GameMenu.cursorRow);
        String friendName = PlayerState.getItemName(GameMenu.cursorRow);
        if (action == 0) {
            // Chat: repaint is held off and the frame delay set to 3. The chat form gets the
            // friend's name and type 5, then scene 3 is removed before scene 6 is set.
            GameThread.repaintPending = false;
            SceneManager.setFrameDelay(3);
            ChatSettingsForm.setSavedName(friendName);
            ChatSettingsForm.setChatType((byte)5);
            this.navigator.removeScene(3);
            this.navigator.setScene(6);
        } else if (action == 1) {
            GameMenu.showPrompt("Удалить" + friendName + "Что?");
            this.mode = 4;
        } else if (action == 2) {
            // Saved so leave can return the list to the same row after scene 20.
            this.savedIndex = GameMenu.scrollStep;
            this.savedOffset = GameMenu.cursorRow;
            BattleScreen4.setBattleId(friendId);
            BattleScreen4.setBattleTitle(friendName);
            BattleScreen4.setReturnScreen((byte)3);
            this.mode = 0;
            this.navigator.setScene(20);
        } else if (action == 3) {
            // The team invite is refused while PlayerState3's round index is anything but -1, or
            // while GameSettings reports an earlier invitation still pending. Every branch ends in
            // mode 2 so the message stays up.
            if (PlayerState3.getRoundIndex() != -1) {
                GameMenu.showMessage("В данный момент невозможно");
                this.mode = 2;
            } else if (!GameSettings.isNotBlocked()) {
                GameMenu.showMessage("Подождите результатов последнего приглашения");
                this.mode = 2;
            } else {
                TeamInviteManager.setTargetId(friendId);
                TeamInviteManager.setTargetName(friendName);
                TeamInviteManager.sendInviteRequest();
                GameMenu.showMessage("Запрос послан, ждите ответа");
                this.mode = 2;
            }
        }

    }

    public final void update() {
        GameThread.repaintPending = true;
        if (this.mode == 5) {
            // This is a one-tick step. active is cleared before sending so that mode 3 sees only
            // the reply to this request.
            PlayerState.setActive(false);
            this.mode = 3;
            RenderUtil.frameTick = 0;
            PacketRouter.sendSimpleC(PlayerState2.getInstance().stage);
        } else if (this.mode == 3) {
            // Page size and marquee are refreshed on every tick while waiting, not only when the
            // reply has arrived.
            GameMenu.setPageSize((byte)PlayerState.getItemCount(), (byte)21);
            GameMenu.setupMarquee();
            if (PlayerState.getActive()) {
                GameMenu.setPageSize((byte)PlayerState.getItemCount(), (byte)21);
                if (PlayerState.getItemCount() == 0) {
                    GameMenu.message = "Его нет в игре";
                } else {
                    int index;
                    if (PlayerState.getItemCount() > 0) {
                        this.flags = new boolean[PlayerState.getItemCount()];
                        this.names = new String[PlayerState.getItemCount()];
                        this.statuses = new String[PlayerState.getItemCount()];

                        for(index = 0; index < PlayerState.getItemCount(); ++index) {
                            this.names[index] = PlayerState.getItemName(index);
                            short itemValue = PlayerState.getItemValue(index);
                            if (PlayerState.getItemType(index) == 1) {
                                this.flags[index] = false;

                                for(int recipe = 0; recipe < GameData.locationTable.length; ++recipe) {
                                    if (itemValue == GameData.locationTable[recipe][0]) {
                                        int row = GameData.locationTable[recipe][2];
                                        int column = GameData.locationTable[recipe][1];
                                        this.statuses[index] = GameData.cardNames[row][column];
                                        break;
                                    }

                                    // Each non-matching row writes an empty status before the next
                                    // row is tried. A value with no match ends empty, and a match
                                    // overwrites the empty status just before break.
                                    this.statuses[index] = "";
                                }
                            } else {
                                this.flags[index] = true;
                                this.statuses[index] = "";
                            }
                        }
                    }

                    this.refreshList();
                }

                this.mode = 0;
            }
        } else if (this.mode == 6) {
            // The exit runs over ticks: step 0 resets PlayerState, steps 1 to 3 do nothing, and
            // from step 4 on the tick removes scene 3 and switches to scene 0.
            if (this.actionStep == 0) {
                PlayerState.reset();
            } else if (this.actionStep != 1 && this.actionStep != 2 && this.actionStep != 3) {
                this.navigator.removeScene(3);
                this.navigator.changeScene(0);
            }

            ++this.actionStep;
        }

    }

    public final void paint(Graphics g) {
        // In modes 5, 3 and 6 only the wait dialog is drawn. Every other mode draws the list with
        // its overlay on top.
        if (this.mode != 5 && this.mode != 3 && this.mode != 6) {
            this.paintList(g);
            if (this.mode == 1) {
                this.paintSelector(g);
            }

            if (this.mode == 2) {
                GameMenu.drawMessage(g);
            } else if (this.mode == 4) {
                GameMenu.drawPrompt(g);
            }

        } else {
            GameMenu.drawWaitDialog(g);
        }
    }

    private void paintList(Graphics g) {
        GameMenu.drawHeader(g, "Друг", (String)null);
        GameMenu.drawPanel(g, (byte)1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
        int width = GameData.screenWidth - 6;
        int height = GameMenu.pageRows * 21 + 1;
        byte[] stripes;
        (stripes = new byte[2])[1] = 1;
        RenderUtil.drawStripedBackground(g, 3, 28, width, height, 21, stripes);
        GameMenu.drawScrollList(g, this.names, this.flags, this.statuses);
        GameMenu.drawMarquee(g);
        GameMenu.drawHint(g, "ОК - действие 1 - вперёд 3 - назад", 4456259);
        g.setColor(930922);
        g.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        g.setColor(4948694);
        g.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomBar(g);
    }

    private void paintSelector(Graphics g) {
        // Example: a 240-pixel screen puts the selector at x 160. With cursorRow 5, scrollStep 3
        // and fontHeight 16, y is 34 + 2 * 16 = 66.
        int x = GameData.screenWidth * 2 / 3;
        int y = 34 + (GameMenu.cursorRow - GameMenu.scrollStep) * RenderUtil.fontHeight;
        this.list.drawIndexedMenu(g, this.visibleIds, x, y);
    }
}
