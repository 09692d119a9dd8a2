/*
 * Drives a two-slot page over the player's bag. Slot 0 takes one item filtered by rarity, gem flag
 * and grade, slot 1 takes a counted item with code 4649 to 4662, and the player either sends both
 * for an upgrade or only slot 1 for a combine request. The state field routes keys and painting
 * between the slot grid, a candidate list, numeric count entry, a message over the list, and two
 * waiting states. In the waiting states update polls BattleData for the reply, applies it to
 * PlayerState2's bag and gold, and shows the outcome. While GameMenu.isDismissed() is true a
 * message is shown and keys only close or scroll it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StoneUpgradePage extends Screen {

    private SceneManager2 sceneManager;
    // 0 = slot grid, 1 = item list, 2 = waiting for upgrade, 4 = message over list,
    // 5 = waiting for combine, 6 = number input
    private byte state;
    /**
     * Bag index chosen for each slot, -1 when empty; slotCounts holds the matching amounts, and
     * slot 0's amount is always 1.
     */
    private byte[] slotIndexes;
    private byte[] slotCounts;
    /**
     * Grid cursor: row 0 holds the two slots and row 1 the actions; column is 0 or 1 in both rows
     * and also picks which slot the candidate list fills.
     */
    private byte column;
    private byte row;
    /**
     * Length of candidates and candidateSlots; candidateSlots[i] is the bag index of
     * candidates[i].
     */
    private byte candidateCount;
    private Item2[] candidates;
    private byte[] candidateSlots;
    private static final String[] tabNames = {
        "\u042d\u043a\u0438\u043f\u0435\u0440\u043e\u0432\u043a\u0430", "\u041a\u0440\u0438\u0441\u0442\u0430\u043b\u043b"
    };
    private String hint;

    public StoneUpgradePage(SceneManager2 sceneManager) {
        this.sceneManager = sceneManager;
        this.slotIndexes = new byte[2];
        this.slotCounts = new byte[2];
    }

    /**
     * Resets both slots, the cursor and the message flag, returning to the grid.
     */
    public final void enter() {
        this.slotIndexes[0] = -1;
        this.slotIndexes[1] = -1;
        this.slotCounts[0] = 0;
        this.slotCounts[1] = 0;
        this.column = 0;
        this.row = 0;
        GameMenu.setDismissed(false);
        this.state = 0;
    }

    public final void update() {
        StringBuffer msg;
        byte buyResult;
        int goldNow;
        byte resultCode;
        // Waiting for an upgrade reply; nothing changes until BattleData reports one.
        if (this.state == 2) {
            if (BattleData.hasStoneResult()) {
                this.column = 0;
                this.row = 0;
                resultCode = BattleData.getStoneResultCode();
                msg = new StringBuffer();
                // Code 0 replaces the equipment in its bag slot with the upgraded item and
                // consumes the stones; code 6 consumes the stones but keeps the equipment; other
                // codes leave both slots as they were.
                if (resultCode == 0) {
                    msg.append("\u0423\u0441\u043f\u0435\u0445");
                    PlayerState2.getInstance().bag[this.slotIndexes[0]] = BattleData
                            .getUpgradedItem();
                    PlayerState2.getInstance().removeItemAt(this.slotIndexes[1],
                            this.slotCounts[1]);
                    this.slotIndexes[0] = -1;
                    this.slotIndexes[1] = -1;
                    this.slotCounts[0] = 0;
                    this.slotCounts[1] = 0;
                } else if (resultCode == 2) {
                    msg.append(
                            "\u041d\u0435\u043f\u043e\u0434\u0445\u043e\u0434\u044f\u0449\u0430\u044f \u044d\u043a\u0438\u043f\u0435\u0440\u043e\u0432\u043a\u0430");
                } else if (resultCode == 3) {
                    msg.append(
                            "\u041d\u0435\u043f\u043e\u0434\u0445\u043e\u0434\u044f\u0449\u0438\u0439 \u043a\u0430\u043c\u0435\u043d\u044c");
                } else if (resultCode == 4) {
                    msg.append(
                            "\u041d\u0423\u0436\u0435 \u043d\u0430\u0438\u0432\u044b\u0441\u0448\u0438\u0439 \u043f\u043e\u043a\u0430\u0437\u0430\u0442\u0435\u043b\u044c");
                } else if (resultCode == 5) {
                    msg.append(
                            "\u042d\u043a\u0438\u043f\u0435\u0440\u043e\u0432\u043a\u0430 \u0443\u0436\u0435 \u0438\u043c\u0435\u0435\u0442 \u0430\u0442\u0440\u0438\u0431\u0443\u0442");
                } else if (resultCode == 6) {
                    msg.append(
                            "\u041d\u0435\u0443\u0434\u0430\u0447\u0430, \u043a\u0430\u043c\u0435\u043d\u044c \u0443\u0442\u0440\u0430\u0447\u0435\u043d");
                    PlayerState2.getInstance().removeItemAt(this.slotIndexes[1],
                            this.slotCounts[1]);
                    this.slotIndexes[0] = -1;
                    this.slotIndexes[1] = -1;
                    this.slotCounts[0] = 0;
                    this.slotCounts[1] = 0;
                } else {
                    msg.append(
                            "\u041d\u0435\u043e\u0436\u0438\u0434\u0430\u043d\u043d\u0430\u044f \u043e\u0448\u0438\u0431\u043a\u0430");
                }
                // The result is cleared before returning to the grid, so the same reply is not
                // handled twice.
                BattleData.clearStoneResult();
                GameMenu.showMessage(msg.toString(), (byte) 1);
                GameMenu.setDismissed(true);
                this.state = 0;
                return;
            }
            return;
        }
        // Waiting for a combine reply.
        if (this.state == 5) {
            if (BattleData.hasBuyResult()) {
                buyResult = BattleData.getBuyResultCode();
                msg = new StringBuffer();
                // On success the stones in slot 1 are removed and the returned item is added to
                // the bag; slot 0 is left as it was.
                if (buyResult == 0) {
                    PlayerState2.getInstance().removeItemAt(this.slotIndexes[1],
                            this.slotCounts[1]);
                    this.slotIndexes[1] = -1;
                    this.slotCounts[1] = 0;
                    Item2 boughtItem = BattleData.getBoughtItem();
                    msg.append("\u0423\u0441\u043f\u0435\u0445");
                    msg.append(StringCache.getText(boughtItem.code));
                    // When isBound() is true the item's count follows the asterisk; otherwise *1
                    // is shown.
                    if (boughtItem.isBound()) {
                        msg.append("*");
                        msg.append(boughtItem.count);
                    } else {
                        msg.append("*1");
                    }
                    PlayerState2.getInstance().addItem(boughtItem);
                } else if (buyResult == 4) {
                    msg.append(
                            "\u041d\u0435\u0442 \u043c\u0435\u0441\u0442\u0430");
                } else if (buyResult == 5) {
                    msg.append(
                            "\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u0434\u0435\u043d\u0435\u0433");
                    msg.append(
                            "\u041d\u0443\u0436\u043d\u043e ");
                    msg.append(
                            GameMenu.formatMoney(BattleData.getRequiredMoney()));
                } else if (buyResult == 6) {
                    msg.append(
                            "\u041d\u0435\u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u0430\u044f \u0444\u043e\u0440\u043c\u0443\u043b\u0430");
                }
                // Gold is taken from the reply whatever the result code. From 500 to 300 the
                // difference is -200, so the negative branch appends 200; an unchanged amount
                // appends nothing.
                int goldBefore = PlayerState2.getInstance().storage.value;
                goldNow = BattleData.getGoldNow();
                PlayerState2.getInstance().storage.value = goldNow;
                int goldDiff = goldNow - goldBefore;
                if (goldDiff > 0) {
                    msg.append(
                            " \u041f\u043e\u043b\u0443\u0447\u0438\u0442\u044c");
                    msg.append(GameMenu.formatMoney(goldDiff));
                } else if (goldDiff < 0) {
                    msg.append(
                            "\u0420\u0430\u0441\u0445\u043e\u0434");
                    msg.append(GameMenu.formatMoney(-goldDiff));
                }
                BattleData.clearBuyResult();
                GameMenu.showMessage(msg.toString(), (byte) 1);
                GameMenu.setDismissed(true);
                this.state = 0;
                return;
            }
            return;
        }
    }

    /**
     * States 2 and 5 take no keys, so input is ignored while a request is pending.
     */
    public final void handleKey(int keyCode) {
        if (GameMenu.isDismissed()) {
            handleMenuKey(keyCode);
            return;
        }
        if (this.state == 0) {
            handleMainKey(keyCode);
            return;
        }
        if (this.state == 1) {
            handleAttrKey(keyCode);
            return;
        }
        if (this.state == 4) {
            handleWaitKey(keyCode);
            return;
        }
        if (this.state == 6) {
            handleStoneKey(keyCode);
            return;
        }
    }

    /**
     * Handles count entry for slot 1 against the candidate under the list cursor.
     */
    private void handleStoneKey(int keyCode) {
        if (keyCode == 21 || keyCode == 5) {
            // The entry is narrowed to a byte, so 200 becomes -56 and is then ignored by the check
            // below.
            byte amount = (byte) GameMenu.getEnteredNumber();
            Item2 item = this.candidates[GameMenu.cursorRow];
            // An amount above the candidate's count shows a message in state 4, from which keys
            // return to the list.
            if (amount > item.count) {
                GameMenu.showMessage(
                        "\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e\u0435 \u043a\u043e\u043b-\u0432\u043e",
                        (byte) 1);
                this.state = 4;
                return;
            }
            // Zero or negative amounts keep the entry open.
            if (amount <= 0) return;
            this.slotIndexes[1]  = this.candidateSlots[GameMenu.cursorRow];
            this.slotCounts[1] = amount;
            this.state = 0;
            return;
        }
        if (keyCode == 22) {
            // Key 22 deletes a digit first and leaves the entry only when popDigit reports that
            // nothing was removed.
            if (GameMenu.popDigit()) return;
            this.state = 1;
            return;
        }
        // -1 means no action, so the digit check is skipped.
        if (keyCode == -1)
            return;
        // Digits come from the raw lastKey, not from the action code.
        if (MainCanvas.lastKey < '0') return;
        if (MainCanvas.lastKey > '9') return;
        int digit = MainCanvas.lastKey - '0';
        GameMenu.pushDigit(digit);
        return;
    }

    private void handleWaitKey(int keyCode) {
        if (keyCode == 5 || keyCode == 21 || keyCode == 22) {
            this.state = 1;
        }
    }

    /**
     * Keys 5, 21 and 22 close the message; keys 3 and 1 scroll it.
     */
    private static void handleMenuKey(int keyCode) {
        if (keyCode == 5 || keyCode == 21 || keyCode == 22) {
            GameMenu.setDismissed(false);
        } else if (keyCode == 3) {
            GameMenu.scrollMessageUp();
        } else if (keyCode == 1) {
            GameMenu.scrollMessageDown();
        }
    }

    private void handleAttrKey(int keyCode) {
        // With an empty list confirm does nothing; key 22 still returns to the grid.
        if (keyCode == 5 || keyCode == 21) {
            if (this.candidateCount <= 0)
                return;
            // Slot 0 always takes exactly one item; slot 1 asks for a count between 1 and the
            // candidate's count.
            if (this.column == 0) {
                this.slotIndexes[this.column] = this.candidateSlots[GameMenu.cursorRow];
                this.slotCounts[this.column] = 1;
                this.state = 0;
                return;
            }
            if (this.column != 1)
                return;
            GameMenu.startNumberInput(1,
                    this.candidates[GameMenu.cursorRow].count);
            this.state = 6;
            return;
        }
        if (keyCode == 22) {
            this.state = 0;
            return;
        }
        if (this.candidateCount <= 0) return;
        // The hint is recomputed only when navigation actually moved the cursor.
        byte oldCursor = (byte) GameMenu.cursorRow;
        GameMenu.handleListNav(keyCode);
        if (oldCursor == GameMenu.cursorRow)
            return;
        Item2 candidate = this.candidates[GameMenu.cursorRow];
        // Item code 4649 gets a fixed hint; every other code clears it.
        if (candidate.code == 4649) {
            this.hint = "4 \u0441\u043f\u043e\u0441\u043e\u0431\u043d\u044b \u0443\u0432\u0435\u043b\u0438\u0447\u0438\u0442\u044c 1 \u0430\u0442\u0440\u0438\u0431\u0443\u0442";
            return;
        } else this.hint = null;
        return;
    }

    private void handleMainKey(int keyCode) {
        if (keyCode == 5 || keyCode == 21) {
            // On row 0, confirm opens the candidate list for the slot under column.
            if (this.row == 0) {
                loadCandidates();
                return;
            }
            if (this.row == 1) {
                // Row 1, column 0 is the action: both slots filled sends an upgrade, but only with
                // exactly one stone; only slot 1 filled sends a combine; only slot 0 filled does
                // nothing.
                if (this.column == 0) {
                    if (this.slotIndexes[0] != -1
                            & this.slotIndexes[1] != -1) {
                        if (this.slotCounts[1] == 1) {
                            confirmForge();
                            return;
                        }
                        GameMenu.showMessage(
                                "\u041d\u0443\u0436\u0435\u043d 1 \u043a\u0430\u043c\u0435\u043d\u044c",
                                (byte) 1);
                        GameMenu.setDismissed(true);
                        return;
                    }
                    if (this.slotIndexes[0] == -1
                            & this.slotIndexes[1] != -1) {
                        startCombine();
                        return;
                    }
                } else {
                    // Row 1, column 1 leaves through setScene, while key 22 leaves through
                    // changeScene; both first remove scene 23.
                    if (this.column == 1) {
                        this.sceneManager.removeScene(23);
                        this.sceneManager.setScene(0);
                    }
                    return;
                }
            }
        } else if (keyCode == 22) {
            this.sceneManager.removeScene(23);
            this.sceneManager.changeScene(0);
        } else if (keyCode == 3) {
            if (this.row <= 0)
                return;
            this.row--;
        } else if (keyCode == 1) {
            if (this.row >= 1)
                return;
            this.row++;
            // Moving down to row 1 always resets column to 0.
            if (this.row != 1)
                return;
            this.column = 0;
        } else if (keyCode == 0) {
            if (this.column <= 0)
                return;
            this.column--;
        } else {
            // Column moves right only from 0, so it stays within 0 and 1.
            if (keyCode != 2
                    || this.column != 0)
                return;
            this.column++;
        }
    }

    /**
     * Sends both bag indexes with copies of their items, each copy's count replaced by the chosen
     * amount, together with the player's stage and the session id, then waits in state 2 until
     * update sees the reply.
     */
    private void confirmForge() {
        Item2 equipment = PlayerState2.getInstance().bag[this.slotIndexes[0]].copy();
        BattleData.setMenuLocked(false);
        equipment.count = this.slotCounts[0];
        Item2 stone = PlayerState2.getInstance().bag[this.slotIndexes[1]].copy();
        stone.count = this.slotCounts[1];
        int locationId = PlayerState2.getInstance().stage;
        RenderUtil.frameTick = 0;
        PacketRouter.sendTwoSlotsShortB(locationId, SceneManager2.getSessionId(),
                this.slotIndexes[0], equipment, this.slotIndexes[1], stone);
        this.state = 2;
    }

    /**
     * Builds four-entry arrays of which only the first entry is filled: the stone's bag index and
     * a copy carrying the chosen count; the rest are -1 indexes and empty Item2 objects.
     */
    private void startCombine() {
        byte[] combineSlots = new byte[4];
        combineSlots[0] = this.slotIndexes[1];
        combineSlots[1] = -1;
        combineSlots[2] = -1;
        combineSlots[3] = -1;
        Item2[] combineItems = new Item2[4];
        combineItems[0] = PlayerState2.getInstance().bag[this.slotIndexes[1]].copy();
        combineItems[0].count = this.slotCounts[1];
        combineItems[1] = new Item2();
        combineItems[2] = new Item2();
        combineItems[3] = new Item2();
        RenderUtil.frameTick = 0;
        BattleData.setCombineLocked(false);
        int locationId = PlayerState2.getInstance().stage;
        PacketRouter.sendSlotArray(locationId, SceneManager2.getSessionId(),
                combineSlots, combineItems);
        this.state = 5;
    }

    /**
     * States 2 and 5 draw the grid under a wait dialog; states 1, 4 and 6 draw the list with
     * nothing, a message or the number input on top.
     */
    public final void paint(Graphics g) {
        if (this.state == 0) {
            paintTabs(g);
        } else if (this.state == 2 || this.state == 5) {
            paintTabs(g);
            GameMenu.drawWaitDialog(g);
        } else if (this.state == 1) {
            paintStoneSelect(g);
        } else if (this.state == 4) {
            paintStoneSelect(g);
            GameMenu.drawMessage(g);
        } else if (this.state == 6) {
            paintStoneSelect(g);
            GameMenu.drawNumberInput(g);
        }

        // A message flagged through GameMenu is drawn last, over whichever view is active.
        if (GameMenu.isDismissed()) {
            GameMenu.drawMessage(g);
        }
    }

    /**
     * Rows are 21 pixels high, the same row height passed to setPageSizeReset, so the striped area
     * spans pageRows rows plus one pixel.
     */
    private void paintStoneSelect(Graphics g) {
        GameMenu.drawHeader(g, "\u0420\u044e\u043a\u0437\u0430\u043a", null);
        GameMenu.drawPanel(g, (byte) 1, 0, 22, GameData.screenWidth,
                GameData.screenHeight - 42, 600379);
        int stripeX = GameData.screenWidth - 6;
        int stripeY = GameMenu.pageRows * 21 + 1;
        byte[] argb = new byte[2];
        argb[1] = 1;
        RenderUtil.drawStripedBackground(g, 3, 28, stripeX, stripeY, 21, argb);
        GameMenu.drawItemList(g, candidates, (byte) 0);
        GameMenu.drawMarquee(g);
        if (this.hint == null) {
            GameMenu.drawHint(g,
                    "\u041e\u041a - \u0432\u044b\u0431\u043e\u0440 1 - \u0432\u043f\u0435\u0440\u0451\u0434 3 - \u043d\u0430\u0437\u0430\u0434",
                    4456259);
        } else {
            GameMenu.drawHint(g, this.hint, 4456259);
        }
        // A 20-pixel strip at the bottom is filled and outlined before drawBottomBar draws over
        // it.
        g.setColor(930922);
        g.fillRect(0, GameData.screenHeight - 20,
                GameData.screenWidth, 20);
        g.setColor(4948694);
        g.drawLine(0, GameData.screenHeight - 20,
                GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomBar(g);
    }

    private void paintTabs(Graphics g) {
        BackpackScreen.drawSlotGrid(g, this.slotIndexes, this.slotCounts,
                tabNames, this.column, this.row);
    }

    /**
     * Both passes filter with isCandidate under the current column, so the list depends on which
     * slot the cursor was on.
     */
    private void loadCandidates() {
        PlayerState2 player = PlayerState2.getInstance();
        // first pass counts matching bag items, second pass copies them
        this.candidateCount = 0;
        for (byte slot = 0; slot < player.bagSize; slot++) {
            if (isCandidate(player.bag[slot])) {
                this.candidateCount++;
            }
        }
        this.candidates = new Item2[this.candidateCount];
        this.candidateSlots = new byte[this.candidateCount];
        this.candidateCount = 0;
        for (byte slot = 0; slot < player.bagSize; slot++) {
            Item2 bagItem = player.bag[slot];
            if (!isCandidate(bagItem))
                continue;
            this.candidates[this.candidateCount] = bagItem.copy();
            this.candidateSlots[this.candidateCount] = slot;
            this.candidateCount++;
        }

        // The list is set up with 21-pixel rows before the cursor is read for the first hint.
        GameMenu.setPageSizeReset(true, this.candidateCount, (byte) 21);
        GameMenu.setupMarquee();
        if (this.candidateCount > 0) {
            Item2 c = this.candidates[GameMenu.cursorRow];
            if (c.code == 4649) {
                this.hint = "4 \u0441\u043f\u043e\u0441\u043e\u0431\u043d\u044b \u0443\u0432\u0435\u043b\u0438\u0447\u0438\u0442\u044c 1 \u0430\u0442\u0440\u0438\u0431\u0443\u0442";
            } else {
                this.hint = null;
            }
        } else {
            this.hint = null;
        }
        // The list state is entered even when no candidate matched.
        this.state = 1;
    }

    /**
     * Column 0 accepts items that are rare, not gems and below grade 3; column 1 accepts codes
     * 4649 to 4662 inclusive. The item's fields are read directly, so each bag entry up to bagSize
     * must be non-null.
     */
    private boolean isCandidate(Item2 item) {
        if (this.column == 0) {
            if (item.isRare() & !item.isGem() & item.grade < 3) {
                return true;
            }
        } else if (this.column == 1) {
            short code = item.code;
            if (code >= 4649 & code <= 4662) {
                return true;
            }
        }
        return false;
    }
}
