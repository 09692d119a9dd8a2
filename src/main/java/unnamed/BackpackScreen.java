/*
 * Runs a four-slot combining screen: the player fills slots from bag items that pass a per-slot
 * filter, submits them, and then sees the outcome. handleKey sends each key to a handler chosen by
 * the state byte: 0 moves around the slot grid, 1 picks from a filtered list, 3 takes a typed
 * amount and 4 closes an error before returning to the list. submitSelection sends copies of the
 * slotted items and sets state 2. Each update then calls BattleData.v() until it returns true,
 * settles the result by removing used items from the shared PlayerState2 bag, adding any returned
 * item and updating the stored money, and goes back to state 0. The static fastMode flag switches
 * the slot titles, the filters and some settlement rules.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Backpack combining screen: items are placed into four slots and submitted together.
public final class BackpackScreen extends Screen {

    /**
     * Scene manager used when leaving: back from the grid, or the second button on its bottom row,
     * removes scene 1 and switches to scene 0.
     */
    private SceneManager2 matchController;

   // Flow state: 0=grid browsing, 1=select from list, 2=waiting/result, 3=amount input, 4=error
    private byte state;

    private byte[] slotItems;                // backpack index in each slot, -1 = empty
    /**
     * Amount placed in each slot, at the same index as slotItems; 0 while the slot is empty.
     */
    private byte[] slotCounts;
    /**
     * row 0 and 1 address the four slots as slot = column + row*2, and row 2 is the button row,
     * where column 0 submits and column 1 exits.
     */
    private byte column, row;                // selection in the recipe-grid

    /**
     * Number of entries in candidates and candidateIndices; buildCandidates sizes both arrays to
     * exactly this count.
     */
    private byte candidateCount;
    private Item2[] candidates;              // filtered copies
    /**
     * Lets a list choice be stored in slotItems as a bag position even though the list holds
     * copies of the items.
     */
    private byte[] candidateIndices;         // backpack index of each candidate

    /**
     * Indexed directly by the result code read from BattleData.w() in update; a code outside
     * 0..length-1 shows a separate fixed text instead.
     */
    private static final String[] messages = {"\u0423\u0441\u043f\u0435\u0445",
            "\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u043f\u0440\u0435\u0434\u043c\u0435\u0442\u043e\u0432",
            "\u041d\u0435\u0442 \u043f\u043b\u0430\u043d\u0430",
            "\u041d\u0435\u0443\u0434\u0430\u0447\u0430, \u0432\u0435\u0449\u0438 \u0443\u0442\u0440\u0430\u0447\u0435\u043d\u044b",
            "\u0420\u044e\u043a\u0437\u0430\u043a \u043f\u043e\u043b\u043e\u043d",
            "\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u0434\u0435\u043d\u0435\u0433",
            "\u041d\u0435\u043f\u043e\u0434\u0445\u043e\u0434\u044f\u0449\u0430\u044f \u0444\u043e\u0440\u043c\u0443\u043b\u0430",
            "\u041d\u0435\u0443\u0434\u0430\u0447\u0430",
            "\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c"};

    // item codes with a rule hint for the first slot
    private static final int[] ruleKeys = {
        4620, 4622, 3338, 3339, 3340, 3328, 3329, 3330, 3331, 3332,
        3333, 3334, 3335, 4649
    };
    // item codes with a rule hint for the second slot
    private static final int[] altRuleKeys = {
        3768, 3769, 3770
    };
    /**
     * Looked up by position: when the item code matches ruleKeys[k], lookupHint returns
     * ruleTexts[k].
     */
    private static final String[] ruleTexts = {"15\u043a\u0430\u043c\u043d\u0435\u0439=1\u043a\u0440\u0438\u0441\u0442\u0430\u043b\u043b",
            "10\u4e2a\u76d8\u53e4\u77f3\u4e00\u5b9a\u51e0\u7387\u5408\u62101\u4e2a\u76d8\u53e4\u6676\u77f3\u3002",
            "3\u0443\u0433\u043b\u044f=1\u0443\u0433\u043b\u044e 2\u0443\u0440",
            "3\u0443\u0433\u043b\u044f 2\u0443\u0440=1\u0443\u0433\u043b\u044e 3\u0443\u0440",
            "3\u0443\u0433\u043b\u044f 3\u0443\u0440=1\u041f\u043b\u043e\u0445\u043e\u0439\u0421\u0448\u0435\u0448\u041a\u0440\u0438\u0441\u0442",
            "3\u041f\u043b\u043e\u0445\u043e\u0439\u0421\u043c\u0435\u0448\u041a\u0440\u0438\u0441\u0442=1\u041e\u0431\u044b\u0447\u043d\u044b\u0439\u0421\u043c\u0435\u0448\u041a\u0440\u0438\u0441\u0442",
            "3\u041f\u043b\u043e\u0445\u043e\u0439\u0421\u043c\u0435\u0448\u041a\u0440\u0438\u0441\u0442=1\u041e\u0431\u044b\u0447\u043d\u044b\u0439\u0421\u043c\u0435\u0448\u041a\u0440\u0438\u0441\u0442",
            "3\u041f\u043b\u043e\u0445\u043e\u0439\u0421\u043c\u0435\u0448\u041a\u0440\u0438\u0441\u0442=1\u041e\u0431\u044b\u0447\u043d\u044b\u0439\u0421\u043c\u0435\u0448\u041a\u0440\u0438\u0441\u0442",
            "3\u041f\u043b\u043e\u0445\u043e\u0439\u0421\u043c\u0435\u0448\u041a\u0440\u0438\u0441\u0442=1\u041e\u0431\u044b\u0447\u043d\u044b\u0439\u0421\u043c\u0435\u0448\u041a\u0440\u0438\u0441\u0442",
            "3\u041f\u043b\u043e\u0445\u043e\u0439\u0421\u043c\u0435\u0448\u041a\u0440\u0438\u0441\u0442=1\u041e\u0431\u044b\u0447\u043d\u044b\u0439\u0421\u043c\u0435\u0448\u041a\u0440\u0438\u0441\u0442",
            "3\u041f\u043b\u043e\u0445\u043e\u0439\u0421\u043c\u0435\u0448\u041a\u0440\u0438\u0441\u0442=1\u041e\u0431\u044b\u0447\u043d\u044b\u0439\u0421\u043c\u0435\u0448\u041a\u0440\u0438\u0441\u0442",
            "3\u041f\u043b\u043e\u0445\u043e\u0439\u0421\u043c\u0435\u0448\u041a\u0440\u0438\u0441\u0442=1\u041e\u0431\u044b\u0447\u043d\u044b\u0439\u0421\u043c\u0435\u0448\u041a\u0440\u0438\u0441\u0442",
            "3\u041f\u043b\u043e\u0445\u043e\u0439\u0421\u043c\u0435\u0448\u041a\u0440\u0438\u0441\u0442=1\u041e\u0431\u044b\u0447\u043d\u044b\u0439\u0421\u043c\u0435\u0448\u041a\u0440\u0438\u0441\u0442",
            "4\u043a\u0430\u043c\u043d\u044f \u043f\u0440\u0438\u0431\u0430\u0432\u043b\u044f\u044e\u0442 1 \u0445\u0430\u0440-\u043a\u0443"};
    /**
     * Position k is returned when the item code equals altRuleKeys[k]; used only for the slot at
     * cell 1.
     */
    private static final String[] altRuleTexts = {"3\u0447\u0430\u0440\u043c\u044b1\u0443\u0440=1\u0447\u0430\u0440\u043c\u04301\u0443\u0440",
            "3\u0447\u0430\u0440\u043c\u044b1\u0443\u0440=1\u0447\u0430\u0440\u043c\u04302\u0443\u0440",
            "3\u0447\u0430\u0440\u043c\u044b1\u0443\u0440=1\u0447\u0430\u0440\u043c\u04303\u0443\u0440"};

    /**
     * Set by buildCandidates and by list movement in handleSelectKey; null makes paintPanel draw
     * the generic instruction line instead.
     */
    private String hint;                    // hint text shown under the item list
    // slot titles shown when a slot is empty (indices 0..3)
    private static final String[] slotTitles = {"\u0420\u0443\u0434\u0430", "\u0427\u0430\u0440\u043c\u0430",
            "\u0412\u0441\u043f\u043e\u043c\u043e\u0433\u0430\u0442\u0435\u043b\u044c\u043d\u044b\u0439",
            "\u0427\u0430\u0440\u043c\u0430"};
    // slot titles used in the alternate mode
    private static final String[] altSlotTitles = {"\u041a\u0440\u0438\u0441\u0442\u0430\u043b\u043b",
            "\u041a\u0440\u0438\u0441\u0442\u0430\u043b\u043b", "\u0411\u0443\u0440\u0438\u0442\u044c",
            "\u042d\u043a\u0438\u043f\u0435\u0440\u043e\u0432\u043a\u0430"};

    /**
     * Static, so it is shared by every instance and keeps its value between visits to the screen
     * until setFastMode changes it.
     */
    private static boolean fastMode = false;

    /**
     * Slot arrays are always four long, so drawSlotGrid takes its four-slot layout when called
     * from paintSlots.
     */
    public BackpackScreen(SceneManager2 d) {
        matchController = d;
        slotItems  = new byte[4];
        slotCounts = new byte[4];
    }

    /**
     * Clears all four slots and puts the cursor on the first slot before the screen is shown; the
     * dismissed flag is cleared so no stale message takes the first key.
     */
    public final void enter() {
        slotItems[0] = slotItems[1] = slotItems[2] = slotItems[3] = -1;
        slotCounts[0] = slotCounts[1] = slotCounts[2] = slotCounts[3] = 0;
        column = 0; row = 0;
        GameMenu.setDismissed(false);
    }

    public final void leave() {
    }

    public final void update() {
        // Only does work while waiting for a submission (state 2) and once BattleData.v() returns
        // true; otherwise every frame returns here at once.
        if (state != 2 || !BattleData.v()) return;

        int delta;
        byte result = BattleData.w();
        StringBuffer buf = new StringBuffer();

        if (result < messages.length && result >= 0) {
            buf.append(messages[result]);
        } else {
            buf.append("\u041d\u0435\u043e\u0436\u0438\u0434\u0430\u043d\u043d\u0430\u044f \u043e\u0448\u0438\u0431\u043a\u0430");
        }

        // Code 0: the message text from the table is dropped and rebuilt below from the item
        // returned by BattleData.x().
        if (result == 0) {
            buf.delete(0, buf.length());

            // True only in normal mode when the first slot alone is filled and holds code 4620 or
            // 4622; it exempts that slot from the rounding below. The non-short-circuit &
            // evaluates every comparison, while the bag lookup stays inside the guarded block.
            boolean singlePangusuiRose = false;
            if (!fastMode
            		& slotItems[0] != -1
            	 & slotItems[1] == -1
            	 & slotItems[2] == -1
            	 & slotItems[3] == -1)
            {
                short code = PlayerState2.getInstance().bag[slotItems[0]].code;
                singlePangusuiRose =  (code == 4620 || code == 4622);
            }

            for (int k = 0; k < slotItems.length; k++) {
                if (slotItems[k] == -1) continue;
                byte bagIdx = slotItems[k];
                byte cnt    = slotCounts[k];

                // In normal mode the first slot is rounded down to a multiple of three before
                // removal, so the remainder stays in the bag. Example: 8 slotted gives 8 % 3 = 2,
                // so 6 are dropped.
                if (!fastMode && k == 0 && !singlePangusuiRose) {
                    cnt -= (byte)(cnt % 3);
                }

                // Items are removed by the bag position recorded when the slot was filled, and the
                // slot is then emptied so a later update cannot remove it again.
                PlayerState2.getInstance().dropItemAt(bagIdx, cnt);
                slotItems[k]  = -1;
                slotCounts[k] = 0;
            }

            // Compaction runs once after every slot has been handled, so the loop works on the bag
            // positions recorded when the slots were filled.
            PlayerState2.getInstance().compactBag();

            Item2 reward = BattleData.x();
            if (fastMode) {
                buf.append("\u0423\u0441\u043f\u0435\u0445");
            } else {
                buf.append("\u0423\u0441\u043f\u0435\u0445");
            }
            buf.append(StringCache.getText(reward.code));
            // A bound result reports its own count; any other result is reported as a single
            // piece.
            if (reward.isBound()) {
                buf.append("*").append(reward.count);
            } else {
                buf.append("*1");
            }

            PlayerState2.getInstance().addItem(reward);

        } else if (result == 3) {
            // Code 3: every filled slot is removed in full, except that in fast mode the slot at
            // index 3 stays in the bag while still being cleared from the grid.
            for (int k = 0; k < slotItems.length; k++) {
                if (slotItems[k] == -1) continue;
                byte bagIdx = slotItems[k];
                byte cnt    = slotCounts[k];

                if (!fastMode || k != 3) {
                    PlayerState2.getInstance().dropItemAt(bagIdx, cnt);
                }
                slotItems[k]  = -1;
                slotCounts[k] = 0;
            }
            PlayerState2.getInstance().compactBag();

        } else if (result == 5) {
            // Code 5 appends the amount from BattleData.P(), formatted by GameMenu.formatMoney,
            // after the table message.
            buf.append("\u041d\u0443\u0436\u043d\u043e");
            buf.append(GameMenu.formatMoney(BattleData.P()));

        } else if (result == 7) {
            // Code 7 clears only the first slot whose bag item has the same code as the item from
            // BattleData.x(); the break leaves the later slots filled. Other codes leave every
            // slot as it was.
            for (int k = 0; k < slotItems.length; k++) {
                byte bagIdx = slotItems[k];
                if (bagIdx != -1
                		&& PlayerState2.getInstance().bag[bagIdx].code == BattleData.x().code)
                {
                    PlayerState2.getInstance().removeItemAt(bagIdx, slotCounts[k]);
                    slotItems[k]  = -1;
                    slotCounts[k] = 0;
                    break;
                }
            }
        }

        // For every result code, the stored money value is replaced with BattleData.I() and the
        // difference is shown. Example: old 500, new 350 gives delta -150, so the spending label
        // is followed by formatMoney(150).
        int oldValue = PlayerState2.getInstance().storage.value;
        int newValue = BattleData.I();

        PlayerState2.getInstance().storage.value = newValue;

        if ((delta = newValue - oldValue) > 0) {
            buf.append("\u041f\u043e\u043b\u0443\u0447\u0438\u0442\u0435");
            buf.append(GameMenu.formatMoney(delta));
        } else if (delta < 0) {
            buf.append("\u0420\u0430\u0441\u0445\u043e\u0434\u044b");
            buf.append(GameMenu.formatMoney(-delta));
        }

        // The message is marked dismissed-pending and state returns to 0, so the next key closes
        // the message through handleDismissCancel before any grid input.
        BattleData.J();
        GameMenu.showMessage(buf.toString(), (byte)1);
        GameMenu.setDismissed(true);
        state = 0;
    }

    // Key intake

    public final void handleKey(int key) {
        // An open message takes every key before the state is checked. State 2 has no branch, so
        // keys are ignored while waiting for a result.
        if (GameMenu.isDismissed()) {
            handleDismissCancel(key);
        } else if (state == 0) {
            handleGridKey(key);
        } else if (state == 1) {
            handleSelectKey(key);
        } else if (state == 3) {
            handleConfirmKey(key);
        } else if (state == 4) {
            handleCancelKey(key);
        }
    }

    /** State 4: GameMenu.handleKey → return to list (1). */
    private void handleCancelKey(int key) {
        // Leaves the error only when GameMenu.handleKey reports the message handled, then shows
        // the item list again.
        if (GameMenu.handleKey(key)) {
            state = 1;
        }
    }

    /** State 3: amount input inside the sub-panel. */
    private void handleConfirmKey(int key) {
        byte n;
        // Keys 5 and 21 both accept the typed amount, here as in the list and grid handlers.
        if (key == 21 || key == 5) {
            // The entered number is narrowed to a byte, so values from 128 to 255 become negative,
            // pass the upper check and then fail n > 0, which leaves the input open.
            n = (byte) GameMenu.getEnteredNumber();
            // The limit is the count of the highlighted list copy; more than that shows an error
            // and moves to state 4, which returns to the list.
            if (n <= candidates[GameMenu.cursorRow].count) {
                // Zero is accepted as within the count but changes nothing, so the input stays
                // open.
                if (n > 0) {
                    // Same slot formula as the grid: for example row 1, column 1 gives slot 3.
                    byte slot = (byte)(column + (row << 1));
                    slotItems[slot]  = candidateIndices[GameMenu.cursorRow];
                    slotCounts[slot] = n;
                    state = 0;
                }
            } else {
                GameMenu.showMessage("\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e\u0435 \u043a\u043e\u043b-\u0432\u043e", (byte)1);
                state = 4;
            }
        } else if (key == 22) {
            if (!GameMenu.popDigit()) {
                state = 1;                                // nothing left to erase: back to the list
            }
        } else if (key != -1 && 48 <= MainCanvas.lastKey && MainCanvas.lastKey <= 57) {
            // Digits come from MainCanvas.lastKey compared with the character codes '0' (48)
            // through '9' (57); key -1 is skipped.
            GameMenu.pushDigit(MainCanvas.lastKey - 48);
        }
    }

    /** Closes the shown message once its key is handled. */
    private static void handleDismissCancel(int key) {
        // Static because it touches only GameMenu's shared message state; the flag is cleared once
        // the message consumes a key.
        if (GameMenu.handleKey(key)) {
            GameMenu.setDismissed(false);
        }
    }

    /** State 1: item-select list. */
    private void handleSelectKey(int key) {
        // Any key other than 5 or 21 is navigation: 22 returns to the grid, and list movement only
        // applies when the list has entries.
        if (key != 5 && key != 21) {
            if (key == 22) {
                state = 0;
            } else if (candidateCount > 0) {
                short prev = GameMenu.cursorRow;
                GameMenu.handleListNav(key);
                // The hint is recomputed only when the cursor row actually changed, and only the
                // slots at cells 0 and 1 have hint tables.
                if (prev != GameMenu.cursorRow) {
                    short cur = this.row;
                    short col = this.column;
                    int cell = (cur << 1) + col;
                    if (cell == 0) {
                        hint = (candidateCount > 0)
                            ? lookupHint(cell, candidates[GameMenu.cursorRow].code)
                            : null;
                    } else if (cell == 1) {
                        hint = (candidateCount > 0)
                            ? lookupHint(cell, candidates[GameMenu.cursorRow].code)
                            : null;
                    } else {
                        hint = null;
                    }
                    // Called after each cursor change along with the new hint.
                    GameMenu.setupMarquee();
                }
            }
        } else if (candidateCount > 0) {
            Item2 item = candidates[GameMenu.cursorRow];
            // Only bound items can open the amount input, and only for kinds 13 and 14 and codes
            // 4620 and 4622; every other choice fills the slot with a count of 1.
            if (item.isBound()) {
                byte kind = item.getKind();
                short code = item.code;
                if (kind == 13 || kind == 14 || code == 4620 || code == 4622) {
                    // The input range is 1 to the copy's count, and state 3 makes handleConfirmKey
                    // receive the following keys.
                    GameMenu.startNumberInput(1, item.count);
                    state = 3;
                } else {
                    short slot = (short)(column + (row << 1));
                    slotItems[slot]  = candidateIndices[GameMenu.cursorRow];
                    slotCounts[slot] = 1;
                    state = 0;
                }
            } else {
                // The list is only opened from rows 0 and 1, so this gives the same slot as column
                // + row*2, for example row 1, column 0 gives slot 2.
                byte slot = 0;
                if (row == 0) {
                    slot = column;
                } else if (row == 1) {
                    slot = (byte)(column + 2);
                }
                slotItems[slot]  = candidateIndices[GameMenu.cursorRow];
                slotCounts[slot] = 1;
                state = 0;
            }
        }
    }

    /** State 0: grid navigation and activation. */
    private void handleGridKey(int key) {
        // Keys 5 and 21 activate the cell under the cursor; every other key moves the cursor or
        // leaves.
        if (key != 5 && key != 21) {
            if (key == 22) {
                matchController.removeScene(1);
                matchController.changeScene(0);
            } else if (key == 3) {                // up
                if (row > 0) row--;
            } else if (key == 1) {                // down
                // Row is kept within 0..2; moving onto row 2 resets the column so the cursor lands
                // on its first button.
                if (row < 2) {
                    row++;
                    if (row == 2) column = 0;     // bottom row starts at its first button
                }
            } else if (key == 0) {                // left
                if (column > 0) column--;
            } else if (key == 2 && column == 0) { // right
                // Column only takes the values 0 and 1: right works only from column 0 and left
                // stops at 0.
                column = 1;
            }
        } else if (row == 0 || row == 1) {
            // Both slot rows open the filtered list for the slot under the cursor.
            buildCandidates();                    // populates list & switches to state 1
        } else if (row == 2) {
            if (column == 0) {
                submitSelection();
            } else if (column == 1) {
                matchController.removeScene(1);
                matchController.setScene(0);
            }
        }
    }

    // submit / reset

    private void submitSelection() {
        // Nothing is sent while all four slots are empty, and the state stays 0.
        if (slotItems[0] == -1 && slotItems[1] == -1 && slotItems[2] == -1 && slotItems[3] == -1) return;

        BattleData.h(false);

        // All four entries are always filled: a slotted item becomes a copy carrying the slotted
        // count instead of the bag count, and an empty slot gets a fresh Item2.
        Item2[] ingredients = new Item2[4];
        if (slotItems[0] != -1) {
            ingredients[0] = PlayerState2.getInstance().bag[slotItems[0]].copy();
            ingredients[0].count = slotCounts[0];
        } else {
            ingredients[0] = new Item2();
        }
        if (slotItems[1] != -1) {
            ingredients[1] = PlayerState2.getInstance().bag[slotItems[1]].copy();
            ingredients[1].count = slotCounts[1];
        } else {
            ingredients[1] = new Item2();
        }
        if (slotItems[2] != -1) {
            ingredients[2] = PlayerState2.getInstance().bag[slotItems[2]].copy();
            ingredients[2].count = slotCounts[2];
        } else {
            ingredients[2] = new Item2();
        }
        if (slotItems[3] != -1) {
            ingredients[3] = PlayerState2.getInstance().bag[slotItems[3]].copy();
            ingredients[3].count = slotCounts[3];
        } else {
            ingredients[3] = new Item2();
        }

        // The slot positions go out with the ingredient copies, together with the player's stage
        // and the session id from SceneManager2.
        PacketRouter.sendSlotArray(PlayerState2.getInstance().stage, SceneManager2.getSessionId(), slotItems, ingredients);

        // From here update polls for the outcome, and the waiting message is drawn by paint in
        // state 2.
        state = 2;
        if (fastMode) {
            GameMenu.showMessage("\u041f\u043e\u0434\u043e\u0436\u0434\u0438\u0442\u0435...", (byte)1);
        } else {
            GameMenu.showMessage("\u041f\u043e\u0434\u043e\u0436\u0434\u0438\u0442\u0435...", (byte)1);
        }
    }

    //  paint

    public final void paint(Graphics g) {
        // States 0 and 2 draw the slot grid, while 1, 3 and 4 draw the list panel with the number
        // input or message on top for 3 and 4.
        switch (state) {
            case 0: paintSlots(g); break;
            case 2: paintSlots(g); GameMenu.drawMessage(g); break;
            case 1: paintPanel(g); break;
            case 3: paintPanel(g); GameMenu.drawNumberInput(g); break;
            case 4: paintPanel(g); GameMenu.drawMessage(g);
            break;
        }
        // A result message waiting to be closed is drawn last, over whichever view the state
        // chose.
        if (GameMenu.isDismissed()) {
            GameMenu.drawMessage(g);
        }
    }

    private void paintPanel(Graphics g) {
        GameMenu.drawHeader(g, "\u0420\u044e\u043a\u0437\u0430\u043a", null);
        // main panel
        GameMenu.drawPanel(g, (byte)1, 0, 22, GameData.screenWidth,
            GameData.screenHeight - 42, 600379);
        // striped rows behind the item list
        int ox = GameData.screenWidth - 6;
        // The striped area is as tall as one page of 21-pixel list rows plus 1; for example 8 rows
        // give 169.
        int oy = (GameMenu.pageRows * 21) + 1;
        byte[] overlay = {0, 1};
        // Stripes start at x 3, y 28 and are ox wide, which leaves a 3-pixel margin on both sides
        // of the panel.
        RenderUtil.drawStripedBackground(g, 3, 28, ox, oy, 21, overlay);

        // item list
        GameMenu.drawItemList(g, candidates, (byte)0);
        // Drawn after the list so the scrolling text of the highlighted row appears over it.
        GameMenu.drawMarquee(g);

        // if no hint, show generic instructions
        if (hint == null) {
            GameMenu.drawHint(g, "\u041e\u041a - \u0432\u044b\u0431\u043e\u0440 1 - \u0432\u043f\u0435\u0440\u0451\u0434 3 - \u043d\u0430\u0437\u0430\u0434", 4456259);
        } else {
        	GameMenu.drawHint(g, hint, 4456259);
        }

        // generic bottom bar
        g.setColor(930922);
        // The 20-pixel bottom bar is filled first and then given a one-pixel top border line
        // before GameMenu draws its contents.
        g.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        g.setColor(4948694);
        g.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomBar(g);
    }

    /**
     * Passes the column and row cursors so the grid can highlight either a slot or one of the two
     * bottom buttons.
     */
    private void paintSlots(Graphics g) {
        drawSlotGrid(g, slotItems, slotCounts,
            (fastMode ? altSlotTitles : slotTitles),
            this.column, this.row);
    }
    /** Draws the recipe grid into the current region. */
	public static void drawSlotGrid(Graphics g, byte[] slots, byte[] counts, String[] superscriptTexts, int color, int row)
	{
		// slots: bag index in each slot (-1 = empty); counts: item count per slot
		// superscriptTexts: titles of empty slots; color: column cursor, row: row cursor
		int cgX = (GameData.screenWidth - 110) >> 1;
		// The 110x119 grid panel is centred on screen. For example, screenWidth 240 gives cgX 65.
		int cgY = (GameData.screenHeight - 119) >> 1;
		// Only slot arrays of length 4 or 2 have layouts below; row 2 is the button row for four
		// slots and row 1 for two.
		final int count = slots.length;

		// Main panel
		GameMenu.drawPanel(g, (byte) 3, cgX, cgY, 110, 119, 2695725);
		// The bar at y + 87 runs between the slot area and the button row.
		RenderUtil.drawBar(g, cgX + 4, cgY + 87, 102,(byte)1);

		// Each button image is drawn from a strip clipped to 26 pixels; a non-highlighted button
		// shifts the strip 52 pixels left to show a different frame.
		boolean leftExtensionExpanded = false, rightExtensionExpanded = false;

		// left button is highlighted when the cursor is on it
		if (count == 4) {
			if (row == 2 & color == 0)
				leftExtensionExpanded = true;
		} else if (count == 2 && (row == 1 & color == 0)) {
			leftExtensionExpanded = true;
		}

		g.setClip(cgX+6, cgY+95, 26, 17);//clip to the left button
		// Anchor 0x14 is Graphics.TOP | Graphics.LEFT.
		g.drawImage(UiImages.getQianKuang(), 6+cgX - (leftExtensionExpanded ? 0 : 52),
				95 + cgY, 0x14);

		// right button is highlighted when the cursor is on it
		if (count == 4) {
			if (row == 2 & color == 1)
				rightExtensionExpanded = true;
		} else if (count == 2 && (row == 1 & color == 1)) {
			rightExtensionExpanded = true;
		}

		g.setClip(78+cgX, cgY+95, 26, 17);//clip to the right button
		// The right button uses the same strip offset 26 pixels further left, so it shows a
		// different part of the image than the left button in the same state.
		g.drawImage(UiImages.getQianKuang(), 78+cgX-26 - (rightExtensionExpanded ? 0 : 52),
				95 + cgY, 0x14);
		// The clip is reset to the full screen before the plus images are drawn.
		g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

		if (count == 4) {
			g.drawImage(UiImages.getAdd(),50+cgX,17+cgY,0x14);//Top

			g.drawImage(UiImages.getAdd(),26+cgX,40+cgY,0x14);//Left
			g.drawImage(UiImages.getAdd(),70+cgX,40+cgY,0x14);//right

			g.drawImage(UiImages.getAdd(),50+cgX,63+cgY,0x14);//bottom
		} else if (count == 2){
			g.drawImage(UiImages.getAdd(),0+cgX,0+cgY,0x14);
			g.drawImage(UiImages.getAdd(),0+cgX,0+cgY,0x14);
		}


		int[] xOffsets = null;
		int[] yOffsets = null;

		// Slot positions are offsets inside the 110x119 panel, with four slots in a two-by-two
		// grid and two slots in one row.
		if (count == 4) {
			xOffsets = new int[] { 18, 66, 18, 66};
			yOffsets = new int[] { 8, 8, 50, 50 };
		} else if(count == 2){
			xOffsets = new int[] { 18, 66 };
			yOffsets = new int[] { 30, 30 };
		}

		for (int i = 0; i < count; i++) {
			// The slot under the cursor satisfies i == column + row*2; on the button row this is 4
			// or more for four slots, so no slot is highlighted.
			boolean isSml = i == color + row * 2;//slot under the cursor
			int slotX = cgX + xOffsets[i];
			int slotY = cgY + yOffsets[i];
			g.setClip(slotX, slotY, 24, 32);
			// The frame image is clipped to 24x32 at the slot, and a highlighted slot shifts it 24
			// pixels left to show the next frame.
			g.drawImage(UiImages.getWupingkuang(), slotX - (isSml ? 1 : 0) * 24, slotY, 20);
			// Filled slots look up the bag item by the stored position and draw its icon 3 pixels
			// right and 7 pixels down inside the frame.
			if (slots[i] != -1) {
				ItemIcons.drawItemIcon(g,
						ObjectCache.getById(PlayerState2.getInstance().bag[slots[i]].code),
						slotX + 3, slotY + 7, false);
			}
		}

		// The tooltip pass runs after every frame is drawn so the label is not covered by a later
		// slot.
		for (int i = 0; i < count; i++) {
			boolean isSml = i == color + row * 2;//slot under the cursor
			if (isSml) {
				int tipX = cgX + xOffsets[i];
				int tipY = cgY + yOffsets[i];
				// The first loop leaves the clip on the last slot, so it is widened to the full
				// screen before the tooltip.
				g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
				StringBuffer label = new StringBuffer();
				if (slots[i] != -1) {
					label.append(StringCache.getText(PlayerState2.getInstance().bag[slots[i]].code));//item name
					label.append("*").append(counts[i]);//item count
				} else {
					label.append(superscriptTexts[i]);//empty slot title
				}
				// The label shows the item name and count when the slot is filled, or the title of
				// the empty slot; the panel's x and width are passed with it.
				TradeScreen4.drawTooltip(g, label.toString(), tipX, tipY, cgX, 110);
			}
		}
	}

    // hint lookup helpers

    private static String lookupHint(int cell, int code) {
        // Cell 0 searches ruleKeys and every other cell searches altRuleKeys; no match returns
        // null, which gives the generic instruction line.
        if (cell == 0) {
            for (int k = 0; k < ruleKeys.length; k++) {
                if (code == ruleKeys[k]) return ruleTexts[k];
            }
            return null;
        } else {
            for (int k = 0; k < altRuleKeys.length; k++) {
                if (code == altRuleKeys[k]) return altRuleTexts[k];
            }
            return null;
        }
    }

    // candidate builder

    private void buildCandidates() {
        PlayerState2 player = PlayerState2.getInstance();
        // Two passes over the bag: the first counts matches so both arrays can be allocated at
        // their exact size, the second fills them.
        candidateCount = 0;

        for (byte k = 0; k < player.bagSize; k++) {
            if (matchesFilter(player.bag[k])) candidateCount++;
        }
        candidates      = new Item2[candidateCount];
        candidateIndices = new byte[candidateCount];

        candidateCount = 0;
        for (byte k = 0; k < player.bagSize; k++) {
            Item2 it = player.bag[k];
            if (matchesFilter(it)) {
                // The list keeps copies, so the list and the number input work on copies rather
                // than the bag entries; the bag position is kept alongside.
                candidates[candidateCount]      = it.copy();
                candidateIndices[candidateCount] = k;
                candidateCount++;
            }
        }

        // Sets up the list with the match count and a row height of 21, the same height used by
        // the striped background in paintPanel.
        GameMenu.setPageSizeReset(true, candidateCount, (byte) 21);
        GameMenu.setupMarquee();

        // Only the slots at cells 0 and 1 get an initial hint, and only when the list is not
        // empty.
        int cell = (row << 1) + column;
        if (cell == 0) {
            if (candidateCount > 0) {
                hint = lookupHint(cell, candidates[GameMenu.cursorRow].code);
            } else {
                hint = null;
            }
        } else if (cell == 1) {
            if (candidateCount > 0) {
                hint = lookupHint(cell, candidates[GameMenu.cursorRow].code);
            } else {
                hint = null;
            }
        } else {
            hint = null;
        }

        // The list view is shown and handleSelectKey takes the following keys.
        state = 1;                              // switch to list-select state
    }

    /** Whether an item may go into the slot under the cursor. */
    private boolean matchesFilter(Item2 it) {
        byte kind = it.getKind();
        short code = it.code;
        // The filter depends on the cursor cell, so the same item can match one slot and not
        // another.
        int cell = (row << 1) + column;

        // Normal mode filters mostly by item kind, with code 3845 kept out of cell 2, while fast
        // mode accepts fixed codes in the first three cells.
        if (!fastMode) {
            // ---------- normal-mode filters ----------
            if (cell == 0) {                 // top-left: ore
                if (kind == 13 || code == 4620 || code == 4622) return true;
            } else if (cell == 1) {          // top-right: charm
                if (kind == 14) return true;
            } else if (cell == 2) {          // bottom-left: auxiliary
                if (kind == 15 && code != 3845) return true;
            } else if (cell == 3) {          // bottom-right: charm
                if (kind == 17) return true;
            }
        } else {
            // ---------- alternate-mode filters ----------
            if (cell == 0) {
                if (code == 4621) return true;
            } else if (cell == 1) {
                if (code == 4623) return true;
            } else if (cell == 2) {
                if (code == 3845) return true;
            } else if (cell == 3) {
                // Cell 3 in fast mode accepts items for which isRare() is true and isGem() is
                // false; both methods are always called.
                if (it.isRare() & !it.isGem()) return true;
            }
        }
        return false;
    }

    /**
     * The flag is read on every paint, filter and settlement, so a change also affects an instance
     * already on screen.
     */
    public static void setFastMode(boolean on) {
        fastMode = on;
    }
}
