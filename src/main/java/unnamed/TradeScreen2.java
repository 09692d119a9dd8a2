/*
 * Runs a two-slot combine screen. The player fills slot 0 with a rare non-gem bag item and slot 1
 * with a stone item, then confirms to send both in a request through PacketRouter. The byte state
 * drives the flow: 0 shows the slots, 1 lists bag candidates for the slot under cursorTab, and 2
 * waits until BattleData holds a result, which update applies to PlayerState2's bag before
 * returning to 0. While GameMenu.isDismissed is true, its message takes keys and drawing on top of
 * any state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TradeScreen2
extends Screen {
    private SceneManager2 controller;
    /**
     * 0 is the slot view, 1 the candidate list and 2 waiting for a result; handleKey and paint
     * also handle 4.
     */
    private byte state;
    /**
     * Bag index chosen for each slot, -1 while the slot is empty.
     */
    private byte[] slotIndex;
    /**
     * Count sent for each slot's item; 1 once chosen, 0 while empty.
     */
    private byte[] slotValue;
    /**
     * Slot column (0 or 1) under the cursor. It also picks the candidate filter and, on the button
     * row, which button is meant.
     */
    private byte cursorTab;
    /**
     * Cursor row: 0 is the slots and 1 the buttons.
     */
    private byte cursorItem;
    private byte candidateCount;
    /**
     * Copies of the qualifying bag items shown in the list.
     */
    private Item2[] candidates;
    /**
     * Maps each list row back to its bag index.
     */
    private byte[] candidateIndex;
    /**
     * Captions for the two slots, passed to the slot grid.
     */
    private static final String[] tabNames = new String[]{"Экиперовка", "Изумруд"};

    public TradeScreen2(SceneManager2 controller) {
        this.controller = controller;
        this.slotIndex = new byte[2];
        this.slotValue = new byte[2];
    }

    /**
     * Empties both slots, puts the cursor on the first slot and clears the message flag each time
     * the screen is entered.
     */
    public final void enter() {
        this.slotIndex[0] = -1;
        this.slotIndex[1] = -1;
        this.slotValue[0] = 0;
        this.slotValue[1] = 0;
        this.cursorTab = 0;
        this.cursorItem = 0;
        GameMenu.setDismissed(false);
    }

    /**
     * Polls every frame while waiting. Code 0 puts the returned item into slot 0's bag entry and
     * removes slot 1's stone. Code 1 only consumes the stone. Code 5 drops both items and compacts
     * the bag. Codes 2, 3, 4 and unknown codes leave the bag and the slots unchanged. Every result
     * is cleared, shown as a message, and returns the screen to state 0.
     */
    public final void update() {
        if (this.state == 2 && BattleData.hasResult()) {
            byte result = BattleData.getResultCode();
            StringBuffer sb = new StringBuffer();
            if (result == 0) {
                sb.append("Успех");
                // The item name comes from StringCache by the result item's code.
                sb.append(StringCache.getText(BattleData.getResultItem().code));
                PlayerState2.getInstance().bag[this.slotIndex[0]] = BattleData.getResultItem();
                PlayerState2.getInstance().removeItemAt(this.slotIndex[1], this.slotValue[1]);
                this.slotIndex[0] = -1;
                this.slotIndex[1] = -1;
                this.slotValue[0] = 0;
                this.slotValue[1] = 0;
            } else if (result == 1) {
                sb.append("Неудача");
                PlayerState2.getInstance().removeItemAt(this.slotIndex[1], this.slotValue[1]);
                this.slotIndex[0] = -1;
                this.slotIndex[1] = -1;
                this.slotValue[0] = 0;
                this.slotValue[1] = 0;
            } else if (result == 2) {
                sb.append("Экиперовка не установлена");
            } else if (result == 3) {
                sb.append("Не установлен камень");
            } else if (result == 4) {
                sb.append("Невозможно улучшить");
            } else if (result == 5) {
                sb.append("Неудача, вещи испорчены");
                PlayerState2.getInstance().dropItemAt(this.slotIndex[0], this.slotValue[0]);
                PlayerState2.getInstance().dropItemAt(this.slotIndex[1], this.slotValue[1]);
                // Compaction runs after both drops, so the slot indexes are used before the bag
                // shifts. The slots are then cleared because they no longer point at these items.
                PlayerState2.getInstance().compactBag();
                this.slotIndex[0] = -1;
                this.slotIndex[1] = -1;
                this.slotValue[0] = 0;
                this.slotValue[1] = 0;
            } else {
                sb.append("Неожиданная ошибка");
            }
            // Clearing the result keeps the next update from applying it a second time.
            BattleData.clearResult();
            GameMenu.showMessage(sb.toString(), (byte)1);
            GameMenu.setDismissed(true);
            this.state = 0;
        }
    }

    /**
     * An open message takes every key first; otherwise the key goes to the handler for the current
     * state.
     */
    public final void handleKey(int key) {
        if (GameMenu.isDismissed()) {
            TradeScreen2.handleDialogKey(key);
            return;
        }
        if (this.state == 0) {
            this.handleTabKey(key);
            return;
        }
        if (this.state == 1) {
            this.handleSelectKey(key);
            return;
        }
        if (this.state == 4) {
            this.handleConfirmKey(key);
        }
    }

    /**
     * Keys 5, 21 and 22 all return to the candidate list.
     */
    private void handleConfirmKey(int key) {
        if (key == 5 || key == 21 || key == 22) {
            this.state = 1;
            return;
        }
    }

    /**
     * Keys 5, 21 and 22 close the message; 3 and 1 scroll its text.
     */
    private static void handleDialogKey(int key) {
        if (key == 5 || key == 21 || key == 22) {
            GameMenu.setDismissed(false);
            return;
        } else {
            if (key == 3) {
                GameMenu.scrollMessageUp();
                return;
            }
            if (key == 1) {
                GameMenu.scrollMessageDown();
                return;
            }
        }
    }

    /**
     * Confirm stores the bag index of the row at GameMenu.cursorRow into the current slot with
     * count 1; with no candidates, confirm does nothing. Key 22 returns to the slots without
     * changing them.
     */
    private void handleSelectKey(int key) {
        if (key == 5 || key == 21) {
            if (this.candidateCount > 0) {
                byte cursorRow = this.cursorTab;
                this.slotIndex[cursorRow] = this.candidateIndex[GameMenu.cursorRow];
                cursorRow = this.cursorTab;
                this.slotValue[cursorRow] = 1;
                this.state = 0;
                return;
            }
            return;
        } else if (key == 22) {
            this.state = 0;
            return;
        } else if (this.candidateCount > 0) {
            GameMenu.handleListNav(key);
            return;
        }
    }

    /**
     * Moves over a 2x2 grid: keys 3 and 1 move between the slot row and the button row, and 0 and
     * 2 between the two columns, each stopping at its edge. Confirm on a slot lists its
     * candidates. On the button row, column 0 sends the pair and column 1 leaves to scene 0, as
     * key 22 does.
     */
    private void handleTabKey(int key) {
        if (key == 5 || key == 21) {
            if (this.cursorItem == 0) {
                this.buildCandidates();
                return;
            } else if (this.cursorItem == 1) {
                if (this.cursorTab == 0) {
                    this.confirmPair();
                    return;
                } else if (this.cursorTab == 1) {
                    this.controller.removeScene(27);
                    this.controller.setScene(0);
                    return;
                }
            }
        } else if (key == 22) {
            this.controller.removeScene(27);
            this.controller.changeScene(0);
            return;
        } else if (key == 3) {
            if (this.cursorItem > 0) {
                this.cursorItem = (byte)(this.cursorItem - 1);
                return;
            }
            return;
        } else if (key == 1) {
            if (this.cursorItem < 1) {
                this.cursorItem = (byte)(this.cursorItem + 1);
                // Entering the button row always lands on column 0.
                if (this.cursorItem == 1) {
                    this.cursorTab = 0;
                    return;
                }
            }
            return;
        } else if (key == 0) {
            if (this.cursorTab > 0) {
                this.cursorTab = (byte)(this.cursorTab - 1);
                return;
            }
            return;
        } else if (key == 2) {
            if (this.cursorTab == 0) {
                this.cursorTab = (byte)(this.cursorTab + 1);
                return;
            }
            return;
        }
    }

    /**
     * Does nothing until both slots are filled. Both items are copies with their count set from
     * slotValue, so the bag is untouched until update sees the result.
     */
    private void confirmPair() {
        if (this.slotIndex[0] != -1 & this.slotIndex[1] != -1) {
            Item2 first = PlayerState2.getInstance().bag[this.slotIndex[0]].copy();
            BattleData.setLocked(false);
            first.count = this.slotValue[0];
            Item2 second = PlayerState2.getInstance().bag[this.slotIndex[1]].copy();
            second.count = this.slotValue[1];
            int stage = PlayerState2.getInstance().stage;
            short battleId = SceneManager2.getSessionId();
            // Sends the stage, the session id, and both bag indexes with their copies.
            PacketRouter.requestWarehouseUpdate(stage, battleId, this.slotIndex[0], first, this.slotIndex[1], second);
            this.state = 2;
            GameMenu.showMessage("Подождите...", (byte)1);
            return;
        }
    }

    /**
     * State 2 draws the waiting message over the slots, and state 4 draws a message over the list.
     * When the message flag is set, the message is drawn again on top.
     */
    public final void paint(Graphics g) {
        if (this.state == 0) {
            this.paintSlots(g);
        } else if (this.state == 2) {
            this.paintSlots(g);
            GameMenu.drawMessage(g);
        } else if (this.state == 1) {
            this.paintSelect(g);
        } else if (this.state == 4) {
            this.paintSelect(g);
            GameMenu.drawMessage(g);
        }
        if (GameMenu.isDismissed()) {
            GameMenu.drawMessage(g);
        }
    }

    private void paintSelect(Graphics g) {
        GameMenu.drawHeader(g, "Рюкзак", null);
        int panelTop = 22;
        // The panel starts at 22 and has height screenHeight - 42, so it ends at screenHeight - 20,
        // where the hint bar begins.
        GameMenu.drawPanel(g, (byte)1, 0, panelTop, GameData.screenWidth, GameData.screenHeight - 42, 600379);
        int listWidth = GameData.screenWidth - 6;
        // The list area is inset 3 px on each side and starts at y 28. Its height is pageRows rows
        // of 21 px plus 1, so 5 rows give 106 px.
        int listHeight = GameMenu.pageRows * 21 + 1;
        byte[] rowFlags = new byte[]{0, 1};
        RenderUtil.drawStripedBackground(g, 3, 28, listWidth, listHeight, 21, rowFlags);
        GameMenu.drawItemList(g, this.candidates, (byte)0);
        GameMenu.drawMarquee(g);
        GameMenu.drawHint(g, "ОК - выбор 1 - вперёд 3 - назад", 4456259);
        // The bottom bar covers the last 20 px, for example from y 300 on a screen 320 px tall.
        int hintTop = GameData.screenHeight - 20;
        g.setColor(930922);
        g.fillRect(0, hintTop, GameData.screenWidth, 20);
        g.setColor(4948694);
        g.drawLine(0, hintTop, GameData.screenWidth, hintTop);
        GameMenu.drawBottomBar(g);
    }

    private void paintSlots(Graphics g) {
        BackpackScreen.drawSlotGrid(g, this.slotIndex, this.slotValue, tabNames, this.cursorTab, this.cursorItem);
    }

    /**
     * Makes two passes over the bag: the first counts matches so both arrays get their exact size,
     * and the second fills them. Example: if bag slots 1 and 3 match, candidates holds two copies
     * and candidateIndex is [1, 3]. GameMenu's list is then reset for that count with 21 px rows,
     * and state becomes 1.
     */
    private void buildCandidates() {
        PlayerState2 state = PlayerState2.getInstance();
        this.candidateCount = 0;
        for (byte i = 0; i < state.bagSize; i = (byte)(i + 1)) {
            if (!this.isCandidate(state.bag[i])) continue;
            this.candidateCount = (byte)(this.candidateCount + 1);
        }
        this.candidates = new Item2[this.candidateCount];
        this.candidateIndex = new byte[this.candidateCount];
        this.candidateCount = 0;
        for (byte i = 0; i < state.bagSize; i = (byte)(i + 1)) {
            Item2 item = state.bag[i];
            if (!this.isCandidate(item)) continue;
            this.candidates[this.candidateCount] = item.copy();
            this.candidateIndex[this.candidateCount] = i;
            this.candidateCount = (byte)(this.candidateCount + 1);
        }
        GameMenu.setPageSizeReset(true, this.candidateCount, (byte)21);
        GameMenu.setupMarquee();
        this.state = 1;
    }

    /**
     * Filters by the slot under the cursor: slot 0 takes items that are rare and not gems.
     */
    private boolean isCandidate(Item2 item) {
        if (this.cursorTab == 0) {
            if (item.isRare() & !item.isGem()) {
                return true;
            }
        } else if (this.cursorTab == 1) {
            // Only the two stone item codes fit the second slot
            short code = item.code;
            if (code == 4622 || code == 4623) {
                return true;
            }
        }
        return false;
    }
}
