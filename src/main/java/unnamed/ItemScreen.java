/*
 * Shows the player's chest as a scrolling list and lets the player inspect, take or discard items,
 * driven by a state number. The states are 0 browsing, 1 item info, 2 quantity entry, 3 waiting
 * for a take or discard reply, 4 result message, 6 and 7 action menus, 8 discard confirmation, and
 * 9 waiting after the key-10 request. The list has chestSize plus one rows, capped at 51, and the
 * extra row after the last item has its own menu. A take or discard sends the row and quantity
 * through PacketRouter, and update polls BattleData for the reply. On success, finishDrop applies
 * the change to the local chest and moves the cursor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemScreen extends Screen {
    private SceneManager2 host;
    private int state;
    /**
     * Menu for the extra row, shown in state 6. Its index 0 opens scene 8.
     */
    private static final String[] dropOptions = {"Ложить"};
    /**
     * Menu for an item row, shown in state 7: index 0 shows info, 1 takes and 2 asks to discard.
     */
    private static final String[] takeOptions = {"Инфо", "Взять", "Брошено"};
    /**
     * Indexed by the reply code read in update. Index 1 is also shown locally when canStoreItem
     * refuses a take before any request is sent.
     */
    private static final String[] resultMessages = {"Успешно", "Рюкзак полон", "Неподходящий предмет"};
    public static final byte[] BACK_KEYS = {22};
    /**
     * slotRow and slotIndex hold the chest row and the quantity of the request in flight.
     * finishDrop reads them back when the reply arrives.
     */
    private byte slotRow;
    private byte slotIndex;
    /**
     * True for a discard request (mode 2) and false for a take (mode 1). finishDrop copies the
     * item to the player only when it is false.
     */
    private boolean dropPending;
    private byte savedPage;
    private byte savedIndex;
    /**
     * Set when the key-10 request goes out; state 9 waits until it is cleared.
     */
    public static boolean busy = false;

    public ItemScreen(SceneManager2 host) {
        this.host = host;
    }

    public final void enter() {
        this.savedPage = 0;
        this.savedIndex = 0;
        busy = false;
        // One row per stored item plus the extra row, capped at 51. For example, chestSize 12
        // gives 13 rows and chestSize 60 gives 51.
        int i = PlayerState2.getInstance().chestSize + 1;
        if (i > 51) {
            i = 51;
        }
        GameMenu.setPageSize((short)i, (byte) 21);
        GameMenu.setCards(BACK_KEYS);
        GameMenu.scrollStep = this.savedPage;
        GameMenu.cursorRow = this.savedIndex;
        // The info text must be rebuilt after the cursor moves, because the footer text follows
        // GameMenu.cursorRow.
        GameMenu.setupMarquee();
        showItemInfo(false, 0);
        this.state = 0;
    }

    /**
     * Rebuilds the list the same way as enter, using the saved position. It then moves the cursor
     * to the last row and scrolls so that row sits on the bottom line of the page.
     */
    public final void leave() {
        short cursor;
        int i = PlayerState2.getInstance().chestSize + 1;
        if (i > 51) {
            i = 51;
        }
        GameMenu.setPageSize((short)i, (byte) 21);
        GameMenu.setCards(BACK_KEYS);
        GameMenu.scrollStep = this.savedPage;
        GameMenu.cursorRow = this.savedIndex;
        GameMenu.setupMarquee();
        showItemInfo(false, 0);
        this.state = 0;
        // place the cursor on the last slot
        if (PlayerState2.getInstance().chestSize < 50) {
            // Below 50 items the cursor lands on the extra row (index chestSize). From 50 items
            // on, it lands on the last item instead.
            cursor = (short)PlayerState2.getInstance().chestSize;
        } else {
            cursor = (short)(PlayerState2.getInstance().chestSize - 1);
        }
        GameMenu.cursorRow = cursor;
        // Scrolls so the cursor is the bottom row of the page, so cursor 30 with 6 page rows gives
        // top row 25. A cursor inside the first page yields a negative value, which is clamped to
        // 0.
        GameMenu.scrollStep = (short)(GameMenu.cursorRow - GameMenu.pageRows + 1);
        if (GameMenu.scrollStep < 0) {
            GameMenu.scrollStep = 0;
        }
    }

    public final void update() {
        byte result;
        StringBuffer stringBuffer;
        // State 3 waits for BattleData to report the reply, and code 0 applies the change locally
        // before the message is shown. A code outside the table, such as -1 or 3, shows the
        // generic error. The message then waits in state 4.
        if (this.state == 3) {
            if (BattleData.isDone()) {
                if ((result = BattleData.getResultCode()) == 0) {
                    finishDrop();
                }
                stringBuffer = new StringBuffer();
                if (result < resultMessages.length && result >= 0) {
                    stringBuffer.append(resultMessages[result]);
                } else {
                    stringBuffer.append("Неожиданная ошибка");
                }
                GameMenu.showMessage(stringBuffer.toString());
                this.state = 4;
                return;
            }
        } else if (this.state == 9 && !busy) {
            int i = PlayerState2.getInstance().chestSize + 1;
            if (i > 51) {
                i = 51;
            }
            GameMenu.setPageSize((short)i, (byte) 21);
            GameMenu.setCards(BACK_KEYS);
            GameMenu.scrollStep = this.savedPage;
            GameMenu.cursorRow = this.savedIndex;
            GameMenu.setupMarquee();
            showItemInfo(false, 0);
            this.state = 0;
        }
    }

    /**
     * Applies a successful reply. For a take, the taken quantity is first copied to the player's
     * items. Then the chest row shrinks or empties, and the page size follows the new chest size.
     */
    private void finishDrop() {
        if (!this.dropPending) {
            // For a stackable item (isBound), the copy keeps only the requested quantity. Other
            // items keep their own count.
            Item2 copy2 = PlayerState2.getInstance().chest[this.slotRow].copy();
            if (copy2.isBound()) {
                copy2.count = (byte) this.slotIndex;
            }
            try {
                // Failures in addItem are caught and ignored, so the chest is still reduced below.
                PlayerState2.getInstance().addItem(copy2);
            } catch (Exception e) {
            }
        }
        // Cursor and top row are read before the removal, because the removal can leave the old
        // cursor row empty.
        short cursor = GameMenu.cursorRow;
        short top = GameMenu.scrollStep;
        removeFromSlot(this.slotRow, this.slotIndex);
        GameMenu.setPageSize((short)(PlayerState2.getInstance().chestSize + 1), (byte) 21);
        // keep the cursor on an occupied slot after the removal
        if (PlayerState2.getInstance().chest[cursor] == null) {
            if (cursor == top) {
                top = (short)(top - GameMenu.pageRows);
                if (top < 0) {
                    cursor = 0;
                    top = 0;
                } else {
                    cursor = (short)((GameMenu.pageRows + top) - 1);
                }
            } else {
                cursor = (short)(cursor - 1);
            }
        }
        GameMenu.cursorRow = cursor;
        GameMenu.scrollStep = top;
        showItemInfo(false, 0);
    }

    /**
     * A stackable slot loses count items and is emptied when the whole stack goes: 5 minus 5
     * clears it, while 5 minus 2 leaves 3. A non-stackable item is cleared at GameMenu.cursorRow.
     * compactChest then closes the gap.
     */
    private static void removeFromSlot(byte row, byte count) {
        PlayerState2 gameState = PlayerState2.getInstance();
        Item2 slot = gameState.chest[row];
        if (slot.isBound()) {
            byte stackCount = gameState.chest[row].count;
            gameState.chest[row].count = (byte)(stackCount - count);
            if (stackCount == count) {
                gameState.chest[row] = null;
            }
        } else {
            gameState.chest[GameMenu.cursorRow] = null;
        }
        gameState.compactChest();
    }

    /**
     * On the extra row (cursor at or past chestSize), this only sets the fixed footer text and
     * opens no dialog, even when showPrompt is true.
     */
    private void showItemInfo(boolean showPrompt, int type) {
        if (GameMenu.cursorRow >= PlayerState2.getInstance().chestSize) {
            GameMenu.message = "Хранение";
            return;
        }
        Item2 ability = PlayerState2.getInstance().chest[GameMenu.cursorRow];
        short iconId = ability.code;
        StringBuffer stringBuffer = GameMenu.buildItemInfo(StringCache.getText(iconId), GameMenu.getLocalizedText(iconId), ability);
        stringBuffer.append("/m");
        // Stackable items show their stack count; others count as one.
        byte quantity = ability.isBound() ? ability.count : 1;
        stringBuffer.append(new StringBuffer("Кол-во:").append(quantity).toString());
        // Type 1 opens a prompt and type 0 a message. Either way the state becomes 1, where
        // onKeyInfo handles the keys.
        if (showPrompt) {
            if (type == 1) {
                GameMenu.showPrompt(stringBuffer.toString());
            } else if (type == 0) {
                GameMenu.showMessage(stringBuffer.toString());
            }
            this.state = 1;
        }
        // The dialog keeps the /m separator. GameMenu.message gets the stripped text.
        GameMenu.stripSlashes(stringBuffer);
        GameMenu.message = stringBuffer.toString();
    }

    public final void handleKey(int keyCode) {
        if (this.state == 0) {
            onKeyIdle(keyCode);
        } else if (this.state == 1) {
            onKeyInfo(keyCode);
        } else if (this.state == 2) {
            onKeyQuantity(keyCode);
        } else if (this.state == 4) {
            onKeyAck(keyCode);
        } else if (this.state == 5) {
            onKeyConfirm(keyCode);
        } else if (this.state == 6) {
            // Key 22 closes the menu and returns to browsing.
            if (keyCode == 22) {
                this.state = 0;
            } else if (MenuView.getInstance().keyToIndex(MainCanvas.gameAction) == 0) {
                // The byte casts fit because the list has at most 51 rows.
                this.savedPage = (byte) GameMenu.scrollStep;
                this.savedIndex = (byte) GameMenu.cursorRow;
                this.host.setScene(8);
            }
        } else if (this.state == 7) {
            if (keyCode == 22) {
                this.state = 0;
            } else {
                int keyToIndex = MenuView.getInstance().keyToIndex(MainCanvas.gameAction);
                // Each action needs at least one stored item. For a take, showItemInfo sets up the
                // prompt and state 1, and startPick then replaces that state with 2 or 3.
                if (keyToIndex == 1 && PlayerState2.getInstance().chestSize > 0) {
                    showItemInfo(true, 1);
                    startPick();
                } else if (keyToIndex == 0 && PlayerState2.getInstance().chestSize > 0) {
                    showItemInfo(true, 0);
                } else if (keyToIndex == 2 && PlayerState2.getInstance().chestSize > 0) {
                    // A discard asks first, and state 8 sends the request on OK.
                    GameMenu.showPrompt("Выбросить?");
                    this.state = 8;
                }
            }
        } else if (this.state == 8) {
            if (GameMenu.handleBackKey(keyCode)) {
                this.state = 0;
                return;
            }
            // Only keys 21 and 5 confirm; any other key leaves the prompt open.
            if (keyCode != 21 && keyCode != 5) {
                return;
            }
            Item2 ability2 = PlayerState2.getInstance().chest[GameMenu.cursorRow];
            // A discard sends the whole stack for a stackable item, or one for any other item.
            if (ability2.isBound()) {
                startPlace(ability2.count, true);
            } else {
                startPlace((byte) 1, true);
            }
        }
    }

    private void onKeyIdle(int keyCode) {
        // OK opens the action menu that matches the row: dropOptions for the extra row (cursorRow
        // equal to chestSize) and takeOptions for an item row.
        if (((keyCode == 5) | (keyCode == 21) ? 1 : 0) != 0) {
            if (GameMenu.cursorRow == PlayerState2.getInstance().chestSize) {
                MenuView.getInstance().setItems(dropOptions);
                this.state = 6;
                return;
            } else {
                MenuView.getInstance().setItems(takeOptions);
                this.state = 7;
                return;
            }
        }
        // Back removes scene 9 and sets the host's current scene to 0 directly.
        if (keyCode == 22) {
            this.host.removeScene(9);
            this.host.currentScene = 0;
            return;
        }
        // Key 10 sends a mode-2 request for the last stored item and waits in state 9 with busy
        // set. With an empty chest, the key is ignored.
        if (keyCode == 10) {
            if (PlayerState2.getInstance().chestSize <= 0) {
                return;
            }
            byte lastSlot = (byte) (PlayerState2.getInstance().chestSize - 1);
            Item2 ability = PlayerState2.getInstance().chest[lastSlot];
            PacketRouter.sendSlotByteB(PlayerState2.getInstance().stage, lastSlot, ability, (byte) 2);
            this.state = 9;
            busy = true;
        } else {
            GameMenu.handleListNav(keyCode);
        }
    }

    private void onKeyInfo(int keyCode) {
        // While the dialog is shown, OK or back closes it and keys 3 and 1 scroll its text. When
        // GameMenu reports it hidden, paint shows the prompt instead. With selection 0, OK then
        // starts a mode-2 request for the whole stack.
        if (!GameMenu.isHidden()) {
            if (((keyCode == 5) | (keyCode == 21)) || keyCode == 22) {
                this.state = 0;
                return;
            } else if (keyCode == 3) {
                GameMenu.scrollMessageUp();
                return;
            } else if (keyCode == 1) {
                GameMenu.scrollMessageDown();
                return;
            } else {
                return;
            }
        }
        if (GameMenu.getSelectedIndex() == 0) {
            if (GameMenu.handleBackKey(keyCode)) {
                GameMenu.setHidden(false);
                return;
            }
            if ((keyCode == 5) | (keyCode == 21)) {
                GameMenu.setHidden(false);
                Item2 ability2 = PlayerState2.getInstance().chest[GameMenu.cursorRow];
                if (ability2.isBound()) {
                    startPlace(ability2.count, true);
                } else {
                    startPlace((byte) 1, true);
                }
            }
        }
    }

    /**
     * A stackable item asks for a quantity from 1 to its stack count in state 2. Any other item is
     * taken one at a time straight away.
     */
    private void startPick() {
        Item2 ability = PlayerState2.getInstance().chest[GameMenu.cursorRow];
        if (ability.isBound()) {
            this.state = 2;
            GameMenu.startNumberInput(1, ability.count);
            return;
        }
        startPlace((byte) 1, false);
    }

    /**
     * Records the row and quantity, sends a copy of the item carrying that count, and waits in
     * state 3. BattleData is disabled first, and state 3 then waits on its isDone.
     */
    private void startPlace(byte quantity, boolean ack) {
        BattleData.setEnabled(false);
        int stage = PlayerState2.getInstance().stage;
        this.slotRow = (byte) GameMenu.cursorRow;
        this.slotIndex = quantity;
        Item2 copy = PlayerState2.getInstance().chest[GameMenu.cursorRow].copy();
        copy.count = (byte) this.slotIndex;
        this.dropPending = ack;
        // a true result from canStoreItem is reported as a full backpack
        if (!this.dropPending && PlayerState2.getInstance().canStoreItem(copy)) {
            GameMenu.showMessage(resultMessages[1]);
            this.state = 4;
            return;
        }
        byte mode;
        // Mode 2 is used for a discard (ack true) and mode 1 for a take.
        if (ack) {
            mode = 2;
        } else {
            mode = 1;
        }
        PacketRouter.sendShortSlot(stage, SceneManager2.getSessionId(), mode, this.slotRow, copy);
        // The chest is updated and the result shown once the server reply arrives in state 3.
        this.state = 3;
    }

    private void onKeyQuantity(int keyCode) {
        if (!(((keyCode == 21) | (keyCode == 5) ? 1 : 0) != 0)) {
            if (keyCode == 22) {
                // Back deletes the last digit. With no digit left to delete, it returns to
                // browsing.
                if (!GameMenu.popDigit()) {
                    this.state = 0;
                    return;
                }
                return;
            }
            int lastKey = MainCanvas.lastKey;
            // digit keys '0'..'9'
            if (keyCode != -1 && lastKey >= 48 && lastKey <= 57) {
                GameMenu.pushDigit(lastKey - 48);
            }
            return;
        }
        byte enteredNumber = (byte) GameMenu.getEnteredNumber();
        // A zero quantity is ignored, and the input stays open.
        if (enteredNumber == 0) {
            return;
        }
        startPlace(enteredNumber, false);
    }

    private void onKeyAck(int keyCode) {
        if (GameMenu.handleKey(keyCode)) {
            this.state = 0;
        }
    }

    private void onKeyConfirm(int keyCode) {
        if (GameMenu.handleKey(keyCode)) {
            this.state = 2;
        }
    }

    /**
     * The list background is drawn in every state, with the state's dialog or menu over it.
     */
    public final void paint(Graphics graphics) {
        renderBackground(graphics);
        if (this.state == 3 || this.state == 9) {
            GameMenu.drawWaitDialog(graphics);
        } else if (this.state == 1) {
            renderInfo(graphics);
        } else if (this.state == 2) {
            GameMenu.drawNumberInput(graphics);
        } else if (this.state == 4) {
            GameMenu.drawMessage(graphics);
        } else if (this.state == 5) {
            GameMenu.drawMessage(graphics);
        } else if ((this.state == 7) | (this.state == 6)) {
            // The action menu is drawn 40 pixels right of centre, at the height of the cursor row.
            MenuView.getInstance().drawMenuAt(graphics, (GameData.screenWidth / 2) + 40, GameMenu.getCursorY());
        } else if (this.state == 8) {
            GameMenu.drawPrompt(graphics);
        }
    }

    private static void renderBackground(Graphics graphics) {
        GameMenu.drawCardRow(graphics, BACK_KEYS);
        graphics.drawImage(UiImages.getWeixianzhedi02(), (GameData.screenWidth - 19) - 42, 0, 20);
        GameMenu.drawNumberSeparated(graphics, GameMenu.itemCount - 1, PlayerState2.getInstance().chest.length, GameData.screenWidth - 54, 7);
        GameMenu.drawPanel(graphics, (byte) 1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
        int listWidth = GameData.screenWidth - 6;
        int listHeight = GameMenu.pageRows * 21;
        // Rows are 21 pixels high here and in setPageSize. The striped area is pageRows such rows
        // plus one pixel.
        byte[] bArr = new byte[2];
        bArr[1] = 1;
        RenderUtil.drawStripedBackground(graphics, 3, 28, listWidth, listHeight + 1, 21, bArr);
        GameMenu.drawItemList(graphics, PlayerState2.getInstance().chest, (byte) 6);
        GameMenu.drawBottomBar(graphics);
        GameMenu.drawHint(graphics, "ОК - работа 1 - вперёд 3 - назад", 4456259);
        graphics.setColor(930922);
        graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        graphics.setColor(5937151);
        graphics.drawString("0 - упорядочить", 6, (GameData.screenHeight - 40) - RenderUtil.fontHeight, 36);
        graphics.setColor(4948694);
        graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomRows(graphics);
        GameMenu.drawPriceRow(graphics, PlayerState2.getInstance().wallet.value / 10000, PlayerState2.getInstance().wallet.value % 10000);
        // The prompt is drawn over the list whenever GameMenu reports hidden, whatever the state.
        if (GameMenu.isHidden()) {
            GameMenu.drawPrompt(graphics);
        }
    }

    private static void renderInfo(Graphics graphics) {
        if (GameMenu.isHidden()) {
            GameMenu.drawPrompt(graphics);
        } else {
            GameMenu.drawMessage(graphics);
        }
    }
}
