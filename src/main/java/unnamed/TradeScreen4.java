/*
 * Runs a two-party trade screen: the player picks up to three marked bag items, an optional fourth
 * entry from SlotTable, and a gold amount, while the partner's offer arrives through GameState3
 * and is shown in the top row. update polls network flags each frame and finishes or aborts the
 * trade; handleKey and paint both dispatch on the same state byte, so a key handler that changes
 * state also changes what the next paint draws. Item picks move entries between the tradable
 * arrays and the three selected slots, and sendOffer transmits the current picks. enter must run
 * before any other call, because it builds the tradable arrays from the bag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * States used by handleKey and paint: 0 main grid, 1 own item list, 2 item info prompt, 3 quantity
 * entry, 4 and 5 messages over the grid, 6 waiting for SlotTable, 7 slot list, 8 message over the
 * slot list, 9 slot info prompt.
 */
public final class TradeScreen4 extends Screen {

    /**
     * Used to drop scene 15 and switch to scene 16 whenever the trade ends or fails.
     */
    private SceneManager navigator;

    /**
     * Focused cell within the current panel: 0..3 in the two item rows, where 3 is the SlotTable
     * entry, and 0..1 in the gold row.
     */
    private byte focusIndex;

    /**
     * 0 is the partner's item row, 1 the player's item row, 2 the player's gold fields; key
     * handling and focus frames depend on it.
     */
    private byte panelIndex;
    /**
     * Set after the final confirm byte has been sent; while true, cancel is refused and the final
     * confirm cannot be sent again.
     */
    private boolean localConfirmed;
    /**
     * Set once sendOffer has run; it locks the player's row and gold fields against edits and
     * draws the lock overlay on that row.
     */
    private boolean ownConfirmed;
    /**
     * Set each time a partner offer is read in update, which also clears localConfirmed so the
     * player must confirm again against the new offer.
     */
    private boolean partnerConfirmed;

    private byte state;
    private Item2[] items;
    private byte itemCount;
    /**
     * Partner's gold as one number; paint splits it the same way as goldHigh and goldLow, e.g.
     * 50000 shows as 5 and 0.
     */
    private int offerTotal;
    private byte offeredCount;
    private Item2[] partnerItems;

    /**
     * 1 means the partner filled the fourth slot; partnerLevel then chooses between
     * partnerBuilding for 0 or 1 and partnerDefense for any other value.
     */
    private byte partnerKind;

    private byte partnerLevel;

    private ItemRecord partnerBuilding;

    private SaveHeader partnerDefense;

    /**
     * The player's gold offer is goldHigh * 10000 + goldLow, each part typed as at most four
     * digits.
     */
    private int goldHigh;

    private int goldLow;
    /**
     * Number of non -1 entries in selectedSlots; sendOffer sizes its arrays with it.
     */
    private int selectedCount;
    /**
     * Bag index picked for each of the first three own slots, or -1 when empty; selectedCounts
     * holds the amount, 0 for items taken whole.
     */
    private int[] selectedSlots;

    private int[] selectedCounts;
    /**
     * Live length of tradableIndices and tradableQuantities; entries past it are leftovers. Taking
     * an item shrinks it and returning one appends, so it never exceeds the array length set in
     * enter.
     */
    private int tradableCount;

    private int[] tradableIndices;

    private int[] tradableQuantities;

    /**
     * Despite the names, these three fields and ownBuilding or ownDefense describe the player's
     * own fourth-slot pick from SlotTable: they are sent in sendOffer and drawn in the player's
     * row.
     */
    private byte partnerHasBuilding;

    private byte partnerBuildingIndex;

    private byte partnerBuildingType;

    private ItemRecord ownBuilding;

    private SaveHeader ownDefense;
    /**
     * Static so other code can query it through isTradeActive; enter sets it and the menu results
     * in update clear it.
     */
    private static boolean tradeActive = false;

    /**
     * Pixel offsets {x, y} from the top-left of the 176-wide panel: row 0 partner slots, row 1 own
     * slots, rows 2 and 3 arrow and gold field positions for partner and player, row 4 the divider
     * bar.
     */
    public short[][][] layout = {
        {{23, 14}, {51, 14}, {77, 14}, {126, 14}},
        {{23, 94}, {51, 94}, {77, 94}, {126, 94}},
        {{23, 55}, {43, 56}, {89, 56}, {109, 56}},
        {{23, 135}, {43, 136}, {89, 136}, {109, 136}},
        {{20, 83}}
    };

    public TradeScreen4(SceneManager navigator) {
        this.navigator = navigator;
        state = 0;
    }

    /**
     * Clearing the SlotTable and GameState3 flags first makes confirmTrade request the slot list
     * again and keeps update from reacting to events left from an earlier trade.
     */
    public final void enter() {
        SlotTable.setLoaded(false);
        UiImages.loadWupingkuang();
        RenderUtil.loadImage("72");
        tradeActive = true;
        GameState3.setSceneReady(false);
        GameState3.setRoomLoaded(false);
        // The bag array is shared rather than copied, so finishTrade edits the player's real bag
        // in place.
        items = PlayerState2.getInstance().bag;
        itemCount = PlayerState2.getInstance().bagSize;
        localConfirmed = false;
        ownConfirmed = false;
        partnerConfirmed = false;
        offerTotal = 0;
        offeredCount = 0;
        partnerItems = null;
        partnerKind = 0;
        partnerLevel = -1;
        partnerBuilding = null;
        partnerDefense = null;
        goldHigh = goldLow = 0;
        selectedCount = 0;
        selectedSlots = new int[3];
        selectedCounts = new int[3];

        // -1 marks an empty slot everywhere else in this class, so all three start empty.
        for (int i = 0; i < 3; i++) {
            selectedSlots[i] = -1;
            selectedCounts[i] = 0;
        }

        tradableCount = 0;

        // Two passes: the first counts marked items to size the arrays, the second fills them.
        // With marked items at bag slots 1 and 4, tradableIndices becomes {1, 4} and
        // tradableQuantities their counts.
        for (int i = 0; i < itemCount; i++) {
            if (items[i].isMarked()) {
                tradableCount++;
            }
        }
        tradableIndices = new int[tradableCount];
        tradableQuantities = new int[tradableCount];
        tradableCount = 0;

        for (int i = 0; i < itemCount; i++) {
            if (items[i].isMarked()) {
                tradableIndices[tradableCount] = i;
                tradableQuantities[tradableCount] = items[i].count;
                tradableCount++;
            }
        }

        partnerHasBuilding = 0;
        partnerBuildingIndex = -1;
        partnerBuildingType = -1;
        ownBuilding = null;
        ownDefense = null;
        focusIndex = 0;

        // Focus starts on the player's own row, first cell.
        panelIndex = 1;
        state = 0;
    }
    
    /**
     * Dropping the bag reference also stops paint and the key handlers from reading it after the
     * trade ends.
     */
    private void resetTrade() {
    	GameState3.clearRoomMembers();
    	items = null;
    	itemCount = 0;
    }

    /**
     * Checks run in priority order: a menu result first, then a scene event, and only when neither
     * is pending the per-state polling, so a failure or cancel always beats an offer arriving in
     * the same frame.
     */
    public final void update() {
        byte result;
        if (GameState3.isMenuOpen()) {
            result = GameState3.getMenuIndex();
            GameState3.setMenuOpen(false);
            // Menu result 0 applies the trade, 1 shows a failure message, any other value shows an
            // error; every branch ends in scene 16.
            if (result == 0) {
            	tradeActive = false;
                finishTrade();
            } else if (result == 1) {
            	tradeActive = false;
                GameMenu.showMessage("Неудача", (byte) 2);
                resetTrade();
                navigator.removeScene(15);
                navigator.setScene(16);
            } else {
                GameMenu.showMessage("Неожиданная ошибка", (byte) 2);
                resetTrade();
                navigator.removeScene(15);
                navigator.setScene(16);
            }
        } else if (GameState3.isSceneReady()) {
            GameState3.setSceneReady(false);
            // A scene id of 0 means nothing to handle; 1 means the partner cancelled, and other
            // values are treated as errors.
            if ((result = GameState3.getSceneId()) != 0) {
                if (result == 1) {
                	tradeActive = false;
                    GameMenu.showMessage("Сделка отменена", (byte) 2);
                    resetTrade();
                    navigator.removeScene(15);
                    navigator.setScene(16);
                } else {
                    GameMenu.showMessage("Неожиданная ошибка", (byte) 2);
                    resetTrade();
                    navigator.removeScene(15);
                    navigator.setScene(16);
                }
            }
        } else {
            // In state 6 the screen waits for SlotTable to load, then confirmTrade opens the slot
            // list.
            if (state == 6) {
                if (SlotTable.isLoaded()) {
                    confirmTrade();
                }

            } else if (state == 0) {
                try {
                    // Only state 0 accepts a partner offer, so offers arriving while a list or
                    // prompt is open wait until the player returns to the grid.
                    if (GameState3.isRoomLoaded()) {
                        GameState3.setRoomLoaded(false);
                        localConfirmed = false;
                        partnerConfirmed = true;
                        offeredCount = GameState3.getRoomType();
                        offerTotal = GameState3.getRoomId();
                        partnerItems = GameState3.getRoomMembers();
                        partnerKind = GameState3.getPhase();
                        partnerLevel = GameState3.getNextPhase();
                        partnerBuilding = GameState3.getViewState();
                        partnerDefense = GameState3.getMainPanel();
                    }
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * Applies the agreed trade locally: removes or reduces offered items, adds the partner's
     * items, then adjusts gold by the difference.
     */
    private void finishTrade() {
        for (int i = 0; i < 3; i++) {
            int slot;
            if ((slot = selectedSlots[i]) != -1) {
                Item2 item;
                // Items with isBound lose only the chosen count and stay if any remain, e.g. 5
                // minus 3 leaves 2; other items, or bound ones that reach 0, are nulled.
                if ((item = items[slot]).isBound()) {
                    int remaining = item.count - selectedCounts[i];
                    item.count = (byte) remaining;
                    if (remaining != 0) {
                        continue;
                    }
                }

                items[slot] = null;
            }
        }

        // Compacting after the removals closes the null gaps before partner items are added.
        PlayerState2.getInstance().compactBag();

        for (int i = 0; i < offeredCount; i++) {
            PlayerState2.getInstance().addItem(partnerItems[i]);
        }

        SlotTable.setCount((byte) 0);
        // Gold received minus gold given: partner 50000 against an own offer of 12 and 3456 gives
        // 50000 - 123456 = -73456.
        int goldDelta = offerTotal - goldHigh * 10000 - goldLow;
        PlayerState2.getInstance().storage.addValue(goldDelta);
        GameMenu.showMessage("Успешно!", (byte) 1);
        resetTrade();
        navigator.removeScene(15);
        navigator.setScene(16);
    }

    /**
     * State 6 has no branch, so keys are ignored while waiting for SlotTable.
     */
    public final void handleKey(int key) {
        if (state == 0) {
            handleMainKey(key);
        } else {
            if (state == 1) {
                handlePartnerKey(key);
                return;
            }

            if (state == 2) {
                handleRemoveKey(key);
                return;
            }

            if (state == 3) {
                handleQuantityKey(key);
                return;
            }

            if (state == 4) {
                handleNoticeKey(key);
                return;
            }
            if (state == 5) {
            	handleDismissKey(key);
            	return;
            }
            if (state == 7) {
                handleInfoKey(key);
                return;
            }
            if (state == 8) {
            	handleConfirmKey(key);
            } else if (state == 9) {
                handleSlotKey(key);
                return;
            }
        }

    }
    
    /**
     * State 7 list: key 5 or 21 opens info for the highlighted slot only when the table has rows,
     * 22 returns to the grid, other keys move the cursor.
     */
    private void handleInfoKey(int key) {
        if (key == 5 || key == 21) {
            if (SlotTable.getCount() > 0) {
            	showBuildingInfo();
            	return;
            }
        } else if (key == 22) {
            state = 0;
            return;
        } else {
            GameMenu.handleListNav(key);
            return;
        }
    }
    
    /**
     * Leaves the message shown after a refused slot pick and returns to the slot list once
     * GameMenu reports it closed.
     */
    private void handleConfirmKey(int key) {
        if (GameMenu.handleKey(key)) {
        	state = 7;
        }	
    }
    
    private void handleNoticeKey(int key) {
        if (key == 5 || key == 21 || key == 22) {
        	state = 0;
        }	
    }

    /**
     * Amount entry for an item with isBound. A valid amount moves that many units to the focused
     * slot; e.g. with 5 available, 3 leaves 2 in the list, while 5 removes the entry and shifts
     * later entries left by one.
     */
    private void handleQuantityKey(int key) {
        if (key == 21 || key == 5) {
            byte amount;
            // The entered number is cut to a byte before the check; amounts above the available
            // quantity show a message and go to state 4 without changing any selection.
            if ((amount = (byte) GameMenu.getEnteredNumber()) > tradableQuantities[GameMenu.cursorRow]) {
                GameMenu.showMessage("Недостаточно!",
                        (byte) 1);
                state = 4;
                return;
            }

            // Zero or negative amounts keep the screen in state 3 so the player can retype.
            if (amount > 0) {
                byte row = (byte) GameMenu.cursorRow;
                int slot = tradableIndices[row];
                tradableQuantities[row] -= amount;
                if (tradableQuantities[row] == 0) {
                    tradableCount--;
                    tradableIndices[row] = -1;
                    tradableQuantities[row] = 0;

                    // close the gap left by the used-up entry
                    for (int k = row; k < tradableCount; k++) {
                        tradableIndices[k] = tradableIndices[k + 1];
                        tradableQuantities[k] = tradableQuantities[k + 1];
                    }
                }

                state = 0;
                selectedCount++;
                selectedSlots[focusIndex] = slot;
                selectedCounts[focusIndex] = amount;
            }
        } else if (key == 22) {
            // When popDigit returns false, the item info prompt is shown again instead, which sets
            // state 2.
            if (!GameMenu.popDigit()) {
                showItemInfo();
            }
        } else if (key != -1) {
            int pressed = MainCanvas.lastKey;
            // digit keys '0'..'9'
            if (pressed >= 48 && pressed <= 57) {
                GameMenu.pushDigit(pressed - 48);
            }
        }
    }
    
    private void handleDismissKey(int key) {
        if (GameMenu.handleKey(key)) {
        	state = 0;
        }
    }

    /**
     * State 9 info prompt: confirm keys pick the highlighted slot for the fourth cell, other keys
     * go back to the list when handleBackKey accepts them.
     */
    private void handleSlotKey(int key) {
        if (key != 5 && key != 21) {
            if (GameMenu.handleBackKey(key)) {
                state = 7;
            }
            return;
        }

        // The row returned by findSelectableSlot is refused with a message and state 8; any other
        // row is stored.
        if (GameMenu.cursorRow != SlotTable.findSelectableSlot()) {
            partnerHasBuilding = 1;
            partnerBuildingIndex = (byte) GameMenu.cursorRow;
            partnerBuildingType = SlotTable.getKinds()[GameMenu.cursorRow];
            // Kinds 0 and 1 take their record from getHeads, any other kind from getTails;
            // showBuildingInfo and drawTradeScreen use the same split.
            if (partnerBuildingType == 0
                    || partnerBuildingType == 1) {
                ownBuilding = SlotTable.getHeads()[partnerBuildingIndex];
                ownDefense = null;
            } else {
                ownBuilding = null;
                ownDefense = SlotTable.getTails()[partnerBuildingIndex];
            }

            state = 0;
            return;
        }

        GameMenu.showMessage("Невозможно!", (byte) 1);
        state = 8;
    }

    /**
     * State 2 item prompt: confirm takes the highlighted item, other keys return to the list in
     * state 1 once handleBackKey accepts them.
     */
    private void handleRemoveKey(int key) {
        if (key != 5 && key != 21) {
            if (GameMenu.handleBackKey(key)) {
                state = 1;
            }
            return;
        }

        byte row = (byte) GameMenu.cursorRow;
        int slot = tradableIndices[row];
        Item2 item;
        // Items without isBound are taken whole: the list entry is removed at once and the
        // recorded count is 0. Items with isBound first go to quantity entry, limited from 1 to
        // their count.
        if (!(item = items[slot]).isBound()) {
            tradableCount--;
            tradableIndices[row] = -1;
            tradableQuantities[row] = 0;

            for (int k = row; k < tradableCount; k++) {
                tradableIndices[k] = tradableIndices[k + 1];
                tradableQuantities[k] = tradableQuantities[k + 1];
            }

            state = 0;
            selectedCount++;
            selectedSlots[focusIndex] = slot;
            selectedCounts[focusIndex] = 0;
            return;
        }

        state = 3;
        GameMenu.startNumberInput(1, item.count);
    }

    /**
     * State 1 own item list: confirm shows info for the cursor row unless the cursor is -1, 22
     * returns to the grid, and navigation only runs when the list is not empty.
     */
    private void handlePartnerKey(int key) {
        if (key == 5 || key == 21) {
            if (GameMenu.cursorRow == -1) {
                return;
            }

            showItemInfo();
        } else {
            if (key == 22) {
                state = 0;
                return;
            }

            if (tradableCount > 0) {
                GameMenu.handleListNav(key);
            }
        }

    }

    /**
     * Key 10 sends the final confirm only after the player's offer is sent and a partner offer has
     * arrived. It is not returned from, so it also reaches the panel handler below.
     */
    private void handleMainKey(int key) {
        if (key == 10 & !localConfirmed) {
            if (!ownConfirmed) {
                BattleScreen3.showToast("Подтвердите");
            } else if (!partnerConfirmed) {
                BattleScreen3.showToast("Другая сторона не подтвердила.");
            } else {
                PacketRouter.sendByteB(PlayerState2.getInstance().stage, (byte) 0);
                localConfirmed = true;
                BattleScreen3.showToast("Подождите другую сторону");
            }
        }

        if (key == 11) {
            // Sends the offer once; after that ownConfirmed locks the player's side until the
            // screen is entered again.
            if (!localConfirmed & !ownConfirmed) {
                sendOffer();
                ownConfirmed = true;
            }

        } else if (key == 12) {
            // Cancel is allowed only before the final confirm; it notifies the partner with byte 1
            // and leaves through GameEngine instead of the navigator.
            if (!localConfirmed) {
                PacketRouter.sendByteB(PlayerState2.getInstance().stage, (byte) 1);
                resetTrade();
                navigator.removeScene(15);
                GameEngine.setState(1);
            } else {
                BattleScreen3.showToast("Сделка отменена");
            }

        } else {
            if (panelIndex == 0
                    || panelIndex == 1) {
                handleFocusKey(key);
            } else if (panelIndex == 2) {
                handleGoldKey(key);
            }

        }
    }

    /**
     * Gold row: 22 deletes the last digit, digit keys append one, and keys 3, 0 and 2 move focus.
     * Editing is blocked once the offer is sent.
     */
    private void handleGoldKey(int key) {
        int pressed = MainCanvas.lastKey;
        if (key == 22) {
            if (ownConfirmed) {
                return;
            }

            int current = focusIndex == 0 ? goldHigh : goldLow;
            int shortened;
            // Dividing by 10 drops the last digit, e.g. 1234 becomes 123; at 0 the result equals
            // the current value, so nothing changes.
            if ((shortened = current / 10) != -1 & shortened != current) {
                if (focusIndex == 0) {
                    goldHigh = shortened;
                } else {
                    goldLow = shortened;
                }
            }
        } else if (key != -1 & pressed >= 48 & pressed <= 57) {
            if (ownConfirmed) {
                return;
            }

            int digit = pressed - 48;
            int current = focusIndex == 0 ? goldHigh : goldLow;
            int updated = -1;
            // A 0 field is replaced by the digit; fields up to 999 grow by one digit, e.g. 123 and
            // 4 give 1234; at 1000 or more updated stays -1 and the field is unchanged.
            if (current == 0) {
                updated = digit;
            } else if (current <= 999) {
                updated = current * 10 + digit;
            }

            if (updated != -1 & updated != current) {
                if (focusIndex == 0) {
                    goldHigh = updated;
                } else {
                    goldLow = updated;
                }
            }

            // never offer more gold than the player owns
            int gold = PlayerState2.getInstance().storage.value;
            // Clamps to all owned gold split into the two fields, e.g. 123456 owned gives goldHigh
            // 12 and goldLow 3456.
            if (goldHigh * 10000 + goldLow > gold) {
                goldHigh = gold / 10000;
                goldLow = gold - goldHigh * 10000;
            }
        } else {
            // Going back to the player's row maps gold field 0 to item cell 0 and field 1 to cell
            // 2.
            if (key == 3) {
                --panelIndex;
                if (focusIndex == 0) {
                    focusIndex = 0;
                } else {
                    focusIndex = 2;
                }
                return;
            }

            if (key == 1) {
                return;
            }

            if (key == 0) {
                if (focusIndex > 0) {
                    --focusIndex;
                }
            } else if (key == 2 && focusIndex == 0) {
                ++focusIndex;
            }
        }
    }

    /**
     * Handles the partner and player rows: keys 3 and 1 move between rows, 0 and 2 move focus from
     * 0 to 3, and confirm acts on the focused cell.
     */
    private void handleFocusKey(int key) {
        if (key != 5 && key != 21) {
            if (key == 22) {
                return;
            }

            if (key == 3) {
                if (panelIndex == 1) {
                    --panelIndex;
                }

            } else {
                if (key == 1) {
                    // Entering the gold row maps cells 0 and 1 to the first field and cells 2 and
                    // 3 to the second.
                    ++panelIndex;
                    if (panelIndex == 2) {
                        if (focusIndex < 2) {
                            focusIndex = 0;
                        } else {
                            focusIndex = 1;
                        }
                    }

                    return;
                }

                if (key == 0) {
                    if (focusIndex > 0) {
                        --focusIndex;
                    }

                } else if (key == 2
                        && focusIndex < 3) {
                    ++focusIndex;
                }

            }
        } else {
            if (panelIndex == 0) {
                showOfferInfo();
                return;
            }

            if (panelIndex == 1) {
                if (ownConfirmed) {
                    return;
                }

                if (focusIndex < 3) {
                    // A filled slot is emptied and its item goes back to the list: for an item
                    // with isBound still listed, the count is added to that entry, otherwise a new
                    // entry is appended at tradableCount.
                    if (selectedSlots[focusIndex] != -1) {
                        int slot = selectedSlots[focusIndex];
                        boolean merged = false;
                        if (items[slot].isBound()) {
                            for (int k = 0; k < tradableCount; ++k) {
                                if (slot == tradableIndices[k]) {
                                    tradableQuantities[k] += selectedCounts[focusIndex];
                                    merged = true;
                                    break;
                                }
                            }
                        }

                        if (!merged) {
                            tradableIndices[tradableCount] = selectedSlots[focusIndex];
                            tradableQuantities[tradableCount] = selectedCounts[focusIndex];
                            ++tradableCount;
                        }

                        selectedSlots[focusIndex] = -1;
                        selectedCounts[focusIndex] = 0;
                        --selectedCount;
                    } else {
                        // An empty slot opens the item list with one row per tradable entry.
                        GameMenu.setPageSizeReset(true,
                                (byte) tradableCount, (byte) 21);
                        GameMenu.setupMarquee();
                        state = 1;
                    }

                    return;
                }

                if (focusIndex != 3) {
                    return;
                }

                // Confirm on a filled fourth cell clears it; on an empty one it opens the slot
                // list, but only when GameSettings.autoSave is set.
                if (partnerHasBuilding == 1) {
                    partnerHasBuilding = 0;
                    partnerBuildingIndex = -1;
                    partnerBuildingType = -1;
                    ownBuilding = null;
                    ownDefense = null;
                    return;
                }

                if (!GameSettings.autoSave) {
                    GameMenu.showMessage("Функция недоступна",
                            (byte) 1);
                    state = 4;
                    return;
                }

                confirmTrade();
            }

        }
    }

    /**
     * Draws by state; states 3, 4, 5, 6 and 8 draw an overlay on top of the screen that state
     * owns.
     */
    public final void paint(Graphics graphics) {
        if (state == 0) {
            drawTradeScreen(graphics);
        } else {
            if (state == 1) {
                drawItemPanel(graphics);
                return;
            }

            if (state == 2) {
                drawHelp(graphics);
                return;
            }

            if (state == 3) {
                drawItemPanel(graphics);
                GameMenu.drawNumberInput(graphics);
                return;
            }

            if (state == 4) {
                drawTradeScreen(graphics);
                GameMenu.drawMessage(graphics);
                return;
            }
            if (state == 5) {
            	drawTradeScreen(graphics);
            	GameMenu.drawMessage(graphics);
            	return;
            }
            if (state == 9) {
            	drawHelp(graphics);
            	return;
            }
            if (state == 6) {
            	drawTradeScreen(graphics);
            	GameMenu.drawWaitDialog(graphics);
            	return;
            }
            if (state == 7) {
            	drawRemoveHint(graphics);
            	return;
            }
            if (state == 8) {
            	drawHelp(graphics);
            	GameMenu.drawMessage(graphics);
            	return;
            }
        }

    }
    
    /**
     * Draws the SlotTable list for state 7 with the same frame, stripes and footer as
     * drawItemPanel.
     */
    private static void drawRemoveHint(Graphics graphics) {
    	GameMenu.drawHeader(graphics, "Снять", null);
    	GameMenu.drawPanel(graphics, (byte) 1, 0, 22, GameData.screenWidth,
                GameData.screenHeight - 42, 600379);
        int width = GameData.screenWidth - 6;
        int height = GameMenu.pageRows * 21 + 1;
        // Stripe pattern {0, 1}, repeated every 21-pixel row by drawStripedBackground.
        byte[] stripes = new byte[2];
        stripes[1] = 1;
        RenderUtil.drawStripedBackground(graphics, 3, 28, width, height, 21, stripes);
        GameMenu.drawStringList(graphics, (String[]) null, (byte) 1);
        GameMenu.drawMarquee(graphics);
        GameMenu.drawHint(graphics, "ОК - инфо 1 - вперёд 3 - назад", 4456259);
        graphics.setColor(930922);
        graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        graphics.setColor(4948694);
        graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomBar(graphics);
    }
    
    private static void drawHelp(Graphics graphics) {
        GameMenu.drawPrompt(graphics);
    }

    private void drawItemPanel(Graphics graphics) {
        GameMenu.drawHeader(graphics, "Вещи", null);
        GameMenu.drawPanel(graphics, (byte) 1, 0, 22, GameData.screenWidth,
                GameData.screenHeight - 42, 600379);
        int width = GameData.screenWidth - 6;
        int height = GameMenu.pageRows * 21 + 1;
        byte[] stripes = new byte[2];
        stripes[1] = 1;
        RenderUtil.drawStripedBackground(graphics, 3, 28, width, height, 21, stripes);
        // Rows are drawn from tradableIndices, so only the first tradableCount entries of the list
        // are shown.
        GameMenu.drawItemIdList(graphics, tradableIndices,
                tradableCount, (byte) 2);
        GameMenu.drawMarquee(graphics);
        GameMenu.drawHint(graphics, "ОК - инфо 1 - вперёд 3 - назад", 4456259);
        graphics.setColor(930922);
        graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        graphics.setColor(4948694);
        graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomBar(graphics);
    }

    /**
     * Draws a label in a filled box 14 pixels right of the slot, pushed left to stay inside the
     * panel: with area 32 to 208, x 158 and width 60, 172 + 60 passes 208, so the text starts at
     * 148.
     */
    public static void drawTooltip(Graphics graphics, String text, int x, int y, int areaLeft, int areaWidth) {
        int textX = x + 14;
        int textWidth = RenderUtil.measureStringWidth(text, graphics.getFont());
        int areaRight = areaLeft + areaWidth;
        // keep the tooltip inside the panel
        if (textX + textWidth >= areaRight) {
            textX = areaRight - textWidth;
        }

        int height = graphics.getFont().getHeight();
        graphics.setColor(0);
        graphics.fillRect(textX - 1, y + 28 - 1, textWidth + 2, height + 2);
        graphics.setColor(16777215);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        graphics.drawString(text, textX, y + 30, 20);
    }

    private void drawTradeScreen(Graphics graphics) {
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        // Centres a 176 by 190 area; shift binds looser than minus, so a 240-pixel-wide screen
        // gives left = 64 >> 1 = 32.
        int left = GameData.screenWidth - 176 >> 1;
        int top = GameData.screenHeight - 190 >> 1;
        GameMenu.drawPanel(graphics, (byte) 3, left, top - 9, 176, 208, 0);
        RenderUtil.drawBar(graphics,
                left + layout[4][0][0], top + layout[4][0][1], 176 - layout[4][0][0] * 2, (byte) 1);
        String hint = "*-готов 0-ОК #-отмена";
        graphics.setColor(16776960);
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        // Anchor 17 is Graphics.TOP | Graphics.HCENTER, centring the hint on the panel's middle at
        // left + 88.
        graphics.drawString(hint, left + 88, top + 190 - 12 - graphics.getFont().getHeight(), 17);

        int partnerGoldHigh = offerTotal / 10000;
        int partnerGoldLow = offerTotal - partnerGoldHigh * 10000;
        UiImages.drawArrowFacingLeft(graphics, left + layout[2][0][0], top + layout[2][0][1]);
        int fieldX = left + layout[2][1][0];
        int fieldY = top + layout[2][1][1];
        // The gold fields use frame 2 of the 41-pixel-wide strip when the partner has sent an
        // offer, frame 1 for the player's focused field and frame 0 otherwise.
        int frame = partnerConfirmed ? 2 : 0;
        RenderUtil.drawImageFrame(graphics, UiImages.getQianKuang(), frame * 41, 0, fieldX, fieldY, 41, 16, 0, 0);
        GameMenu.drawNumberLeft(graphics, partnerGoldHigh, fieldX + 36, fieldY + 4, 1);
        UiImages.drawArrowFacingRight(graphics, left + layout[2][2][0], top + layout[2][2][1]);
        fieldX = left + layout[2][3][0];
        fieldY = top + layout[2][3][1];
        frame = partnerConfirmed ? 2 : 0;
        RenderUtil.drawImageFrame(graphics, UiImages.getQianKuang(), frame * 41, 0, fieldX, fieldY, 41, 16, 0, 0);
        GameMenu.drawNumberLeft(graphics, partnerGoldLow, fieldX + 36, fieldY + 4, 2);

        int ownGoldHigh = goldHigh;
        int ownGoldLow = goldLow;
        UiImages.drawArrowFacingLeft(graphics, left + layout[3][0][0], top + layout[3][0][1]);
        fieldX = left + layout[3][1][0];
        fieldY = top + layout[3][1][1];
        if (panelIndex == 2 && focusIndex == 0) {
            frame = 1;
        } else {
            frame = 0;
        }
        RenderUtil.drawImageFrame(graphics, UiImages.getQianKuang(), frame * 41, 0, fieldX, fieldY, 41, 16, 0, 0);
        GameMenu.drawNumberLeft(graphics, ownGoldHigh, fieldX + 36, fieldY + 4, 1);
        UiImages.drawArrowFacingRight(graphics, left + layout[3][2][0], top + layout[3][2][1]);
        fieldX = left + layout[3][3][0];
        fieldY = top + layout[3][3][1];
        if (panelIndex == 2 && 1 == focusIndex) {
            frame = 1;
        } else {
            frame = 0;
        }
        RenderUtil.drawImageFrame(graphics, UiImages.getQianKuang(), frame * 41, 0, fieldX, fieldY, 41, 16, 0, 0);
        GameMenu.drawNumberLeft(graphics, ownGoldLow, fieldX + 36, fieldY + 4, 2);

        // Empty slot frames first, frame at x 24 for the focused cell; icons, tooltips and lock
        // overlays are drawn over them afterwards.
        for (int slot = 0; slot < layout[0].length; slot++) {
            int slotX = left + layout[0][slot][0];
            int slotY = top + layout[0][slot][1];
            if (panelIndex == 0 && slot == focusIndex) {
                RenderUtil.drawImageFrame(graphics, UiImages.getWupingkuang(), 24, 0, slotX, slotY, 24, 32, 0, 0);
            } else {
                RenderUtil.drawImageFrame(graphics, UiImages.getWupingkuang(), 0, 0, slotX, slotY, 24, 32, 0, 0);
            }
        }

        for (int slot = 0; slot < layout[1].length; slot++) {
            if (panelIndex == 1 && slot == focusIndex) {
                RenderUtil.drawImageFrame(graphics, UiImages.getWupingkuang(), 24, 0,
                        left + layout[1][slot][0], top + layout[1][slot][1], 24, 32, 0, 0);
            } else {
                RenderUtil.drawImageFrame(graphics, UiImages.getWupingkuang(), 0, 0,
                        left + layout[1][slot][0], top + layout[1][slot][1], 24, 32, 0, 0);
            }
        }

        String label;
        if (offeredCount > 0) {
            // The loop goes over the array's own length rather than offeredCount, and uses the row
            // 0 offsets for each entry.
            for (int slot = 0; slot < partnerItems.length; slot++) {
                Item2 item = partnerItems[slot];
                int slotX = left + layout[0][slot][0];
                int slotY = top + layout[0][slot][1];
                ItemIcons.drawItemIcon(graphics, ObjectCache.getByRef(item), slotX + 3,
                        slotY + 7,
                        item.isBroken());
                if (panelIndex == 0 & slot == focusIndex) {
                    label = StringCache.getText(item.code);
                    if (item.isBound()) {
                        // Items with isBound show "*" and their count after the name.
                        label = (new StringBuffer(String.valueOf(label))).append("*").append(item.count).toString();
                    }

                    drawTooltip(graphics, label, slotX,
                            slotY,
                            left,
                            176);
                }
            }
        }

        if (partnerKind == 1) {
            int slotX = left + layout[0][3][0];
            int slotY = top + layout[0][3][1];
            if (partnerLevel == 0 || partnerLevel == 1) {
                label = partnerBuilding.name;
                PetIcons.drawArrowLeft(graphics, slotX + 3, slotY + 7);
            } else {
                label = partnerDefense.name;
                PetIcons.drawArrowMiddle(graphics, slotX + 3, slotY + 7);
            }

            if (panelIndex == 0 && focusIndex == 3) {
                drawTooltip(graphics, label, slotX,
                        slotY,
                        left,
                        176);
            }
        }

        // The tooltip for the player's own items shows the chosen amount from selectedCounts, not
        // the bag count.
        for (int slot = 0; slot < selectedSlots.length; slot++) {
            int bagIndex;
            if ((bagIndex = selectedSlots[slot]) != -1) {
                Item2 item = items[bagIndex];
                int slotX = left + layout[1][slot][0];
                int slotY = top + layout[1][slot][1];
                ItemIcons.drawItemIcon(graphics, ObjectCache.getByRef(item), slotX + 3,
                        slotY + 7,
                        item.isBroken());
                if (panelIndex == 1 & slot == focusIndex) {
                    label = StringCache.getText(item.code);
                    if (item.isBound()) {
                        label = (new StringBuffer(String.valueOf(label))).append("*")
                                .append(selectedCounts[slot]).toString();
                    }

                    drawTooltip(graphics, label, slotX,
                            slotY,
                            left,
                            176);
                }
            }
        }

        if (partnerHasBuilding == 1) {
            int slotX = left + layout[1][3][0];
            int slotY = top + layout[1][3][1];
            if (partnerBuildingType == 0
                    || partnerBuildingType == 1) {
                label = ownBuilding.name;
                PetIcons.drawArrowLeft(graphics, slotX + 3, slotY + 7);
            } else {
                PetIcons.drawArrowMiddle(graphics, slotX + 3, slotY + 7);
                label = ownDefense.name;
            }

            if (panelIndex == 1 && focusIndex == 3) {
                drawTooltip(graphics, label, slotX,
                        slotY,
                        left,
                        176);
            }
        }

        // Once a side has sent its offer, every cell of its row gets the overlay at x 48, or at x
        // 72 when focused.
        if (partnerConfirmed) {
            for (int slot = 0; slot < layout[0].length; slot++) {
                int slotX = left + layout[0][slot][0];
                int slotY = top + layout[0][slot][1];
                int lockFrame;
                if (panelIndex == 0 && slot == focusIndex) {
                    lockFrame = 72;
                } else {
                    lockFrame = 48;
                }

                RenderUtil.drawImageFrame(graphics, UiImages.getWupingkuang(), lockFrame, 0, slotX, slotY, 24, 32, 0, 0);
            }
        }

        if (ownConfirmed) {
            for (int slot = 0; slot < layout[1].length; slot++) {
                int slotX = left + layout[1][slot][0];
                int slotY = top + layout[1][slot][1];
                int lockFrame;
                if (panelIndex == 1 && slot == focusIndex) {
                    lockFrame = 72;
                } else {
                    lockFrame = 48;
                }

                RenderUtil.drawImageFrame(graphics, UiImages.getWupingkuang(), lockFrame, 0, slotX, slotY, 24, 32, 0, 0);
            }
        }

        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        graphics.setColor(16776960);
        // Anchor 33 is Graphics.BASELINE | Graphics.HCENTER, so the name sits with its baseline 12
        // pixels below the top.
        graphics.drawString(TeamInviteManager.getTargetName(),
                GameData.screenWidth >> 1, top + 12, 33);
        // Owned gold is split with / and % 10000, the same form as the gold fields.
        GameMenu.drawMoneyAt(graphics,
                PlayerState2.getInstance().storage.value / 10000, PlayerState2.getInstance().storage.value % 10000,
                left + 176 - 10, top + 190 + 10 - RenderUtil.fontHeight - 2);
    }
    
    /**
     * Builds the offer from the three slots in order, skipping empty ones, so index runs 0 to
     * selectedCount - 1.
     */
    private void sendOffer() {
        Item2[] offered = new Item2[selectedCount];
        byte[] bagSlots = new byte[selectedCount];
        int index = 0;

        for (int i = 0; i < 3; i++) {
            if (selectedSlots[i] != -1) {
                int slot = selectedSlots[i];
                // Copies are sent so the count change below does not touch the bag item.
                offered[index] = items[slot].copy();
                bagSlots[index] = (byte) slot;
                if (offered[index].isBound()) {
                    offered[index].count = (byte) selectedCounts[i];
                }

                index++;
            }
        }

        PacketRouter.sendUnitFull(PlayerState2.getInstance().stage, goldHigh * 10000 + goldLow,
                (byte) selectedCount, bagSlots, offered,
                partnerHasBuilding, partnerBuildingIndex, partnerBuildingType, ownBuilding, ownDefense);
        // Sending an offer clears any final confirm, so key 10 must be pressed again.
        localConfirmed = false;
    }
    
    /**
     * Reports whether a trade screen was entered and no menu result has yet ended the trade.
     */
    public static boolean isTradeActive() {
        return tradeActive;
    }

    public static void setTradeActive(boolean active) {
        tradeActive = active;
    }
    
    /**
     * When the table is already loaded it opens the list in state 7; otherwise it requests the
     * table and waits in state 6, and update calls this again once the load flag turns true.
     */
    private void confirmTrade() {
        if (SlotTable.isLoaded()) {
            GameMenu.setPageSizeReset(true,
                            SlotTable.getCount(),
                            (byte) 21);
            GameMenu.setupMarquee();
            state = 7;
        } else {
        	RenderUtil.frameTick = 0;
            PacketRouter.sendSimpleW(PlayerState2.getInstance().stage);
            state = 6;
        }
    }
    
    /**
     * Shows the description of the highlighted slot and switches to its prompt in state 9.
     */
    private void showBuildingInfo() {
        byte row = (byte) GameMenu.cursorRow;
        byte kind = SlotTable.getKinds()[row];
        String description;
        if (kind == 0 || kind == 1) {
            description = CreatureInfoFormatter.describeCreature(SlotTable.getHeads()[row], kind).toString();
        } else {
            description = CreatureInfoFormatter.describeCard(SlotTable.getTails()[row]).toString();
        }

        GameMenu.showPrompt(description);
        state = 9;
    }

    /**
     * Describes the item at the list cursor; for items without isBound the amount shown is 1, and
     * the prompt puts the screen in state 2.
     */
    private void showItemInfo() {
        byte row = (byte) GameMenu.cursorRow;
        int slot = tradableIndices[row];
        Item2 item = items[slot];
        short code;
        StringBuffer info = GameMenu.buildItemInfo(StringCache.getText(code = item.code), GameMenu.getLocalizedText(code), item);
        info.append("/m");
        byte amount = item.isBound() ? item.count : (byte) 1;
        info.append("Кол-во:");
        info.append(amount);
        GameMenu.showPrompt(info.toString());
        state = 2;
    }
    
    /**
     * Partner cells 0 to offeredCount - 1 show item info; cell 3 shows the partner's fourth entry
     * only when partnerKind is 1. Any other cell does nothing.
     */
    private void showOfferInfo() {
        if (focusIndex < offeredCount) {
            Item2 item = partnerItems[focusIndex];
            short code;
            StringBuffer info = GameMenu.buildItemInfo(StringCache.getText(code = item.code),
                    GameMenu.getLocalizedText(code), item, false);
            info.append("/m");
            byte amount = item.isBound() ? item.count : (byte) 1;
            info.append("Кол-во:");
            info.append(amount);
            GameMenu.showMessage(info.toString());
            state = 5;
            return;
        }
        if (focusIndex == 3 && partnerKind == 1) {
            String description;
            // Levels below 2 are described as creatures, the rest as cards, matching the 0 or 1
            // split used in drawTradeScreen.
            if (this.partnerLevel < 2) {
                description = CreatureInfoFormatter.describeCreature(partnerBuilding, this.partnerLevel).toString();
            } else {
                description = CreatureInfoFormatter.describeCard(partnerDefense).toString();
            }

            GameMenu.showMessage(description, (byte) -124, (byte) -103);
            state = 5;
        }

    }

}
