/*
 * Lists the bag and puts a chosen item into the chest through a server request. Placing runs list
 * (state 0), detail prompt (1), amount entry for items with a count (2), then waiting (3); when
 * update sees reply 0, stockItem merges the chosen amount into the chest and it is removed from
 * the bag. selected, amountEntry and GameMenu.cursorRow carry the choice from key handling to the
 * reply. sellItem, reached from digit entry in state 5, sends its request and changes the bag at
 * once, and GameMenu's dismissed flag takes over keys and painting while its message shows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StorageScreen extends Screen {
    private SceneManager2 game;

    //状态
    private int state;
    /**
     * Amount last chosen for placing; commitPlacement removes this many from the bag when the
     * reply arrives.
     */
    private byte amountEntry;

    /**
     * Indexed by reply code 0 to 2 in update; any other code gets a generic error text.
     */
    private static final String[] STATUS_MESSAGES = new String[]{
            "Положено",
            "Склад полон",
            "Ошибка выброса",
    };

    /**
     * Copy of the bag item with count set to the chosen amount; sent with the request and stocked
     * in the chest on success.
     */
    private Item2 selected;
    /**
     * Single card id passed to both setCards and drawCardRow.
     */
    public static final byte[] ICON = new byte[]{5};

    public StorageScreen(SceneManager2 gc) {
        this.game = gc;
        this.state = 0;
    }

    public final void enter() {
        GameMenu.cardSelected = 1;
        GameMenu.setPageSize(PlayerState2.getInstance().bagSize, (byte) 21);
        GameMenu.setCards(ICON);
        GameMenu.setupMarquee();
        // The detail text is built only when the bag has items, since showDetails reads
        // bag[cursorRow].
        if (PlayerState2.getInstance().bagSize > 0) {
            this.showDetails(false);
        } else {
            GameMenu.message = "";
        }
        this.state = 0;
    }

    public final void update() {
        // Acts only in state 3 once BattleData reports a reply. Code 0 commits before the message;
        // any other code leaves bag and chest unchanged but still gets its text. Either way state
        // 4 follows.
        if (this.state == 3 && BattleData.isReplyReady()) {
            byte result;
            if ((result = BattleData.getReplyCode()) == 0) {
                this.commitPlacement();
            }
            StringBuffer buf = new StringBuffer();
            if (result < STATUS_MESSAGES.length && result >= 0) {
                buf.append(STATUS_MESSAGES[result]);
            } else {
                buf.append("Неожиданная ошибка");
            }
            this.showMessage(buf.toString());
        }
    }


    private void commitPlacement() {
        // Uses cursorRow at reply time; handleKey has no branch for state 3, so the cursor stays
        // on the row that was sent. When the bag's size drops below the list's item count,
        // GameMenu.removeItem drops one row.
        StorageScreen.stockItem(this.selected);
        PlayerState2.getInstance().removeItemAt(GameMenu.cursorRow, this.amountEntry);
        if (GameMenu.itemCount > PlayerState2.getInstance().bagSize) {
            GameMenu.removeItem();
        }
    }

    private static void stockItem(Item2 item) {
        PlayerState2 player = PlayerState2.getInstance();
        // Items with isBound() are merged into chest entries of the same code and flags, each
        // capped at 99: e.g. 10 into a stack of 95 fills it to 99 and carries 6 to the next match.
        // Full stacks are skipped, and whatever is left after all matches becomes a new entry at
        // chestSize. Other items are always appended as a copy. The chest array must have room at
        // chestSize.
        if (item.isBound()) {
            byte remaining = item.count;
            for (int i = 0; i < player.chestSize; ++i) {
                if (player.chest[i].code == item.code && player.chest[i].flags == item.flags) {

                    byte stash;
                    if ((stash = player.chest[i].count) < 99) {
                        if (stash + remaining > 99) {
                            player.chest[i].count = 99;
                            remaining = (byte) (stash + remaining - 99);
                        } else {

                            player.chest[i].count += remaining;
                            remaining = 0;
                        }
                    }
                    if (remaining == 0) break;
                }
            }
            // 剩余的作为新条目扩展
            if (remaining > 0) {
                byte index = player.chestSize;
                player.chest[index] = item.copy();
                player.chest[index].count = remaining;
                ++player.chestSize;
            }
            return;
        }
        byte index = player.chestSize;
        player.chest[index] = item.copy();

        ++player.chestSize;
    }

    private void showDetails(boolean isLocked) {
        Item2 item;
        short code;
        StringBuffer info;
        (info = GameMenu.buildItemInfo(StringCache.getText(code = (item = PlayerState2.getInstance().bag[GameMenu.cursorRow]).code), GameMenu.getLocalizedText(code), item)).append("/m");
        byte count = item.isBound() ? item.count : (byte) 1;
        info.append("Кол-во: ");
        info.append(count);
        if (isLocked) {
            GameMenu.showPrompt(info.toString());
            this.state = 1;
        }
        GameMenu.stripSlashes(info);
        GameMenu.message = info.toString();
    }

    private void showMessage(String msg) {
        GameMenu.showMessage(msg);
        this.state = 4;
    }

    public final void handleKey(int key) {
        // While GameMenu's dismissed message is up it takes every key; state 3 has no branch, so
        // keys are ignored while waiting.
        if (GameMenu.isDismissed()) {
            GameMenu.handleKey(key);
        } else if (this.state == 0) {
            this.onListKey(key);
        } else if (this.state == 1) {
            this.onConfirmKey(key);
        } else if (this.state == 2) {
            this.onAmountKey(key);
        } else if (this.state == 4) {
            this.onMessageKey(key);
        } else if (this.state == 7) {
            this.onIdleKey(key);
        } else if (this.state == 5) {
            this.onDigitEntry(key);
        } else if (this.state == 6) {
            this.onAfterAction(key);
        }
    }

    private void onAfterAction(int key) {
        // Keys 5, 21 or 22 close the out-of-range message and return to the detail prompt state.
        if (key == 5 || key == 21 || key == 22) {
            this.state = 1;
        }
    }

    private void onDigitEntry(int key) {
        // Confirm sells the entered amount if it does not exceed the row's count; zero does
        // nothing, and a larger value shows the range message in state 6.
        if (key == 21 || key == 5) {
            byte amount;
            if ((amount = (byte) GameMenu.getEnteredNumber()) <= PlayerState2.getInstance().bag[GameMenu.cursorRow].count) {
                if (amount != 0) {
                    this.sellItem(amount);
                }
            } else {
                GameMenu.showMessage("Не выходите за рамки диапозона цифр!");
                this.state = 6;
            }
        } else if (key == 22) {
            // When popDigit returns false, control goes back to the detail prompt state.
            if (!GameMenu.popDigit()) {
                this.state = 1;
            }
        } else if (key != -1) {
            int c;
            // Digits come from MainCanvas.lastKey as ASCII '0' to '9'; after each digit numInput
            // is clamped to the row's count, e.g. a count of 12 caps an entry of 15 at 12.
            if ((c = MainCanvas.lastKey) >= 48 & c <= 57) {
                GameMenu.pushDigit(c - 48);
                if (GameMenu.numInput > PlayerState2.getInstance().bag[GameMenu.cursorRow].count) {
                    GameMenu.numInput = PlayerState2.getInstance().bag[GameMenu.cursorRow].count;
                }
            }
        }
    }

    private void onListKey(int key) {
        if (key != 5 && key != 21) {
            // Key 22 leaves by removing scene 8 and switching to scene 9; select on a non-empty
            // list opens the detail prompt.
            if (key == 22) {
                this.game.removeScene(8);
                this.game.changeScene(9);
            } else {
                GameMenu.handleListNav(key);
            }
        } else if (GameMenu.itemCount > 0) {
            BattleData.setDialogOpen(false);
            this.showDetails(true);
        }
    }

    /**
     * A copy carries the chosen amount. When cannotChestItem holds, only "Склад" is shown. Otherwise
     * the request is sent and the change is committed in state 3, once the server replies.
     */
    private void placeItem(byte amount) {
        BattleData.setInserting(false);
        int mapId = PlayerState2.getInstance().stage;


        // selected is a copy, so the bag entry stays unchanged until commitPlacement runs.
        this.selected = PlayerState2.getInstance().itemAt((byte) GameMenu.cursorRow).copy();
        this.selected.count = amount;
        if (PlayerState2.getInstance().cannotChestItem(this.selected)) {
            this.showMessage("Склад");
        } else {
            byte slotIdx = (byte) GameMenu.cursorRow;
            PacketRouter.sendShortSlot(mapId, SceneManager2.getSessionId(), (byte) 0, slotIdx, this.selected);
            this.state = 3;
        }
    }

    private void onConfirmKey(int key) {
        // handleBackKey is checked first. For keys 21 or 22, an item without isBound() places
        // exactly 1 at once; others open number entry in state 2, passing count as both values.
        if (GameMenu.handleBackKey(key)) {
            this.state = 0;
        } else if (key == 21 || key == 22) {
            Item2 item;
            if (!(item = PlayerState2.getInstance().bag[GameMenu.cursorRow]).isBound()) {
                this.amountEntry = (byte) 1;
                this.placeItem((byte) 1);
            } else {
                this.state = 2;
                GameMenu.startNumberInput((int) item.count, (int) item.count);
            }
        }
    }

    private void sellItem(byte amount) {
        // The request carries a copy with the chosen count, the row index and flag byte 1. The bag
        // is then changed at once without waiting: amount is removed for items with isBound(), 0
        // otherwise, and any exception from removeItemAt is ignored.
        PlayerState.setAwaitingReply(false);
        Item2 copy;
        (copy = PlayerState2.getInstance().bag[GameMenu.cursorRow].copy()).count = amount;
        PacketRouter.sendSlotByteC(PlayerState2.getInstance().stage, (byte) GameMenu.cursorRow, (byte) 1, copy);
        Item2 check = PlayerState2.getInstance().bag[GameMenu.cursorRow];
        try {
            PlayerState2.getInstance().removeItemAt(GameMenu.cursorRow, check.isBound() ? amount : 0);
        } catch (Exception e) {
        }
        if (GameMenu.itemCount > PlayerState2.getInstance().bagSize) {
            GameMenu.removeItem();
        }
        GameMenu.showMessage("Выброшено");
        // While dismissed is set, handleKey and paint go to the message; state 0 is where control
        // lands after it.
        GameMenu.setDismissed(true);
        this.state = 0;
    }

    private void onAmountKey(int key) {
        // A positive amount is stored in amountEntry for commitPlacement and sent; zero is ignored
        // and entry stays open. Key 22 deletes a digit, returning to the list when popDigit
        // returns false; digits come from MainCanvas.lastKey as ASCII codes.
        if (key == 21 || key == 5) {
            byte amount;
            if ((amount = (byte) GameMenu.getEnteredNumber()) > 0) {
                this.amountEntry = amount;
                this.placeItem(amount);
            }
        } else if (key == 22) {
            if (!GameMenu.popDigit()) {
                this.state = 0;
            }
        } else if (key != -1) {
            int c;
            if ((c = MainCanvas.lastKey) >= 48 & c <= 57) {
                GameMenu.pushDigit(c - 48);
            }
        }
    }

    //状态=4
    private void onMessageKey(int key) {
        if (GameMenu.handleKey(key)) {
            this.state = 0;
        }
    }

    private void onIdleKey(int key) {
        // Key 22 reopens amount entry in state 2.
        if (key == 22) {
            this.state = 2;
        }
    }

    public final void paint(Graphics canvas) {
        // The frame is always drawn first, and the order of checks decides what overlays it: the
        // wait dialog in state 3 comes before a dismissed message, which comes before a hidden
        // prompt and the per-state overlays. State 2 draws the frame a second time before number
        // input.
        StorageScreen.drawFrame(canvas);
        if (this.state == 3) {
            GameMenu.drawWaitDialog(canvas);
        } else if (GameMenu.isDismissed()) {
            GameMenu.drawMessage(canvas);

        } else if (GameMenu.isHidden()) {
            GameMenu.drawPrompt(canvas);
        } else if (this.state == 1) {
            GameMenu.drawPrompt(canvas);
        } else if (this.state == 2) {
            StorageScreen.drawFrame(canvas);
            GameMenu.drawNumberInput(canvas);
        } else if (this.state == 4 || this.state == 7) {

            GameMenu.drawMessage(canvas);
        } else if (this.state == 5) {

            GameMenu.drawNumberInput(canvas);
        } else if (this.state == 6) {

            GameMenu.drawMessage(canvas);
        }
    }

    private static void drawFrame(Graphics graphics) {
        GameMenu.drawCardRow(graphics, ICON);


        graphics.drawImage(UiImages.getWeixianzhedi02(), GameData.screenWidth - 19 - 42, 0, 20);
        // Counter shows the list's item count against the bag's capacity.
        GameMenu.drawNumberSeparated(graphics, GameMenu.itemCount, PlayerState2.getInstance().bag.length, GameData.screenWidth - 54, 7);
        GameMenu.drawPanel(graphics, (byte) 1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);


        int x = GameData.screenWidth - 6;
        int y = GameMenu.pageRows * 21 + 1;
        byte[] bs = new byte[2];
        bs[1] = 1;
        RenderUtil.drawStripedBackground(graphics, 3, 28, x, y, 21, bs);


        GameMenu.drawItemList(graphics, PlayerState2.getInstance().bag, (byte) 0);
        GameMenu.drawMarquee(graphics);
        GameMenu.drawHint(graphics, "ОК - инфо 1 - вперёд 3 - назад", 4456259);

        graphics.setColor(930922);
        graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        graphics.setColor(4948694);
        graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomBar(graphics);
        // Wallet value is split at 10000, e.g. 50250 gives 5 and 250, and drawn after the bottom
        // bar.
        GameMenu.drawPriceRow(graphics, PlayerState2.getInstance().wallet.value / 10000, PlayerState2.getInstance().wallet.value % 10000);
    }
}
