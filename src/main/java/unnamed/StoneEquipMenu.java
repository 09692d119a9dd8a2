/*
 * Lets the player fill two slots from the backpack and send both to the server. Row 0 accepts
 * items with the broken bit and row 1 accepts only code 4689. With subCursor 0 the cursor moves
 * between the slot rows, and with subCursor 1 it moves between two buttons: confirm and exit.
 * Picking a slot opens a candidate list (state 1). Confirming sends copies of both bag items and
 * waits in state 2, where update applies the server result. While GameMenu's dismissed flag is
 * set, keys only close the result message.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Stone enhancement menu: the player picks an item (row 0) and a stone
 * (row 1) from the backpack, then sends both slots to the server.
 */
public final class StoneEquipMenu
extends Screen {
    /**
     * Row labels passed to the slot grid, one for each slot row.
     */
    private static final String[] labels = new String[]{"\u042d\u043a\u0438\u043f\u0435\u0440\u043e\u0432\u043a\u0430", "\u0417\u0430\u043a\u0440\u044b\u0442\u044b\u0439 \u043a\u0430\u043c\u0435\u043d\u044c"};
    private SceneManager2 host;
    private byte state;
    /**
     * Bag index per slot row, with -1 meaning empty. slotValues holds the count sent with each
     * item, which is 1 once a row is picked and 0 when empty.
     */
    private byte[] slotIds;
    private byte[] slotValues;
    /**
     * Depending on subCursor, this selects a slot row (0 or 1) or a button (0 confirm, 1 exit). It
     * also decides which filter buildCandidates applies.
     */
    private byte cursorPos;
    private byte subCursor;
    private byte candidateCount;
    private Item2[] candidates;
    /**
     * Maps each candidate list row back to its bag index.
     */
    private byte[] candidateIndexes;

    public StoneEquipMenu(SceneManager2 host) {
        this.host = host;
        this.slotIds = new byte[2];
        this.slotValues = new byte[2];
    }

    /**
     * Each entry clears both slots and the cursors, so no earlier selection is kept.
     */
    public final void enter() {
        this.slotIds[0] = -1;
        this.slotIds[1] = -1;
        this.slotValues[0] = 0;
        this.slotValues[1] = 0;
        this.cursorPos = 0;
        this.subCursor = 0;
        GameMenu.setDismissed(false);
        this.state = 0;
    }

    public final void update() {
        // Only a pending request in state 2 is handled. Clearing resultReady makes each result
        // apply once.
        if (this.state != 2 || !BattleData.resultReady) {
            return;
        }
        BattleData.resultReady = false;
        this.cursorPos = 0;
        this.subCursor = 0;
        byte code = BattleData.resultCode;
        StringBuffer buf = new StringBuffer();
        if (code == 0) {
            buf.append("\u0423\u0441\u043f\u0435\u0445");
            // On success, the server's item replaces the bag entry of slot 0, the stone is removed
            // by its count, and both slots are emptied.
            PlayerState2.getInstance().bag[this.slotIds[0]] = BattleData.resultItem;
            PlayerState2.getInstance().removeItemAt(this.slotIds[1], this.slotValues[1]);
            this.slotIds[0] = -1;
            this.slotIds[1] = -1;
            this.slotValues[0] = 0;
            this.slotValues[1] = 0;
        } else if (code == 2) {
            buf.append("\u041d\u0435\u043f\u043e\u0434\u0445\u043e\u0434\u044f\u0449\u0430\u044f \u044d\u043a\u0438\u043f\u0435\u0440\u043e\u0432\u043a\u0430");
        } else if (code == 3) {
            buf.append("\u041d\u0435\u043f\u043e\u0434\u0434\u0445\u043e\u0434\u044f\u0449\u0438\u0439 \u043a\u0430\u043c\u0435\u043d\u044c");
        } else if (code == 4) {
            // Code 4 removes the stone but leaves the item in the bag, then empties both slots.
            // Codes 2, 3 and others keep the selection so it can be changed and sent again.
            buf.append("\u041d\u0435\u0443\u0434\u0430\u0447\u0430, \u043a\u0430\u043c\u0435\u043d\u044c \u0441\u043b\u043e\u043c\u0430\u043d");
            PlayerState2.getInstance().removeItemAt(this.slotIds[1], this.slotValues[1]);
            this.slotIds[0] = -1;
            this.slotIds[1] = -1;
            this.slotValues[0] = 0;
            this.slotValues[1] = 0;
        } else {
            buf.append("\u041d\u0435\u043e\u0436\u0438\u0434\u0430\u043d\u043d\u0430\u044f \u043e\u0448\u0438\u0431\u043a\u0430");
        }
        BattleData.resultItem = null;
        GameMenu.showMessage(buf.toString(), (byte)1);
        // Setting dismissed makes handleKey send keys to cancelOnKey and makes paint draw the
        // message until it is closed.
        GameMenu.setDismissed(true);
        this.state = 0;
    }

    public final void handleKey(int key) {
        if (GameMenu.isDismissed()) {
            StoneEquipMenu.cancelOnKey(key);
            return;
        }
        if (this.state == 0) {
            this.onNavKey(key);
            return;
        }
        if (this.state == 1) {
            this.onSelectKey(key);
            return;
        }
        if (this.state == 4) {
            this.onPickKey(key);
        }
    }

    private void onPickKey(int key) {
        if (GameMenu.handleKey(key)) {
            this.state = 1;
        }
    }

    private static void cancelOnKey(int key) {
        if (GameMenu.handleKey(key)) {
            GameMenu.setDismissed(false);
        }
    }

    private void onSelectKey(int key) {
        if (key == 5 || key == 21) {
            if (this.candidateCount <= 0) return;
            byte row = this.cursorPos;
            // The pick list's cursor row indexes candidateIndexes, and the bag index it holds is
            // stored in the row being edited with a count of 1.
            this.slotIds[row] = this.candidateIndexes[GameMenu.cursorRow];
            this.slotValues[row] = 1;
            this.state = 0;
            return;
        }
        if (key == 22) {
            this.state = 0;
            return;
        }
        if (this.candidateCount <= 0) return;
        GameMenu.handleListNav(key);
    }

    private void onNavKey(int key) {
        if (key == 5 || key == 21) {
            // With subCursor 0, confirm opens the candidate list for the current row. With
            // subCursor 1, cursorPos 0 sends the request and cursorPos 1 leaves through setScene.
            if (this.subCursor == 0) {
                this.buildCandidates();
                return;
            }
            if (this.subCursor != 1) return;
            if (this.cursorPos == 0) {
                this.confirmEquip();
                return;
            }
            if (this.cursorPos != 1) return;
            this.host.removeScene(23);
            this.host.setScene(0);
            return;
        }
        // Key 22 leaves through changeScene, while the exit button uses setScene.
        if (key == 22) {
            this.host.removeScene(23);
            this.host.changeScene(0);
            return;
        }
        // Keys 3 and 1 move between the slot rows and the buttons, and entering the buttons resets
        // cursorPos to 0. Keys 0 and 2 move cursorPos within 0..1.
        if (key == 3) {
            if (this.subCursor <= 0) return;
            this.subCursor = (byte)(this.subCursor - 1);
            return;
        }
        if (key == 1) {
            if (this.subCursor >= 1) return;
            this.subCursor = (byte)(this.subCursor + 1);
            if (this.subCursor != 1) return;
            this.cursorPos = 0;
            return;
        }
        if (key == 0) {
            if (this.cursorPos <= 0) return;
            this.cursorPos = (byte)(this.cursorPos - 1);
            return;
        }
        if (key != 2) return;
        if (this.cursorPos != 0) return;
        this.cursorPos = (byte)(this.cursorPos + 1);
    }

    private void confirmEquip() {
        // Nothing is sent unless both slots hold a bag index.
        if (((this.slotIds[0] != -1 ? 1 : 0) & (this.slotIds[1] != -1 ? 1 : 0)) == 0) return;
        // Copies are used so that overriding count does not change the items in the bag.
        Item2 slot0 = PlayerState2.getInstance().bag[this.slotIds[0]].copy();
        BattleData.setCraftBusy(false);
        slot0.count = this.slotValues[0];
        Item2 slot1 = PlayerState2.getInstance().bag[this.slotIds[1]].copy();
        slot1.count = this.slotValues[1];
        int playerId = PlayerState2.getInstance().stage;
        int sessionId = SceneManager2.getSessionId();
        // The request sends stage, the session narrowed to short, and each bag index followed by
        // its item copy. State 2 keeps the wait message until update sees the result.
        PacketRouter.sendTwoSlotsShortC(playerId, (short) sessionId, this.slotIds[0], slot0, this.slotIds[1], slot1);
        this.state = 2;
        GameMenu.showMessage("\u041f\u043e\u0434\u043e\u0436\u0434\u0438\u0442\u0435...", (byte)1);
    }

    public final void paint(Graphics g) {
        if (this.state == 0) {
            this.renderSlots(g);
        } else if (this.state == 2) {
            this.renderSlots(g);
            GameMenu.drawMessage(g);
        } else if (this.state == 1) {
            this.renderPick(g);
        } else if (this.state == 4) {
            this.renderPick(g);
            GameMenu.drawMessage(g);
        }
        // The dismissed message is drawn last so it sits on top of whichever state view was
        // painted.
        if (GameMenu.isDismissed()) {
            GameMenu.drawMessage(g);
        }
    }

    private void renderPick(Graphics g) {
        GameMenu.drawHeader(g, "\u0420\u044e\u043a\u0437\u0430\u043a", null);
        int lineY = GameData.screenHeight - 42;
        GameMenu.drawPanel(g, (byte)1, 0, 22, GameData.screenWidth, lineY, 600379);
        int lx = GameData.screenWidth - 6;
        int ly = GameMenu.pageRows * 21 + 1;
        byte[] pal = new byte[2];
        pal[1] = 1;
        RenderUtil.drawStripedBackground(g, 3, 28, lx, ly, 21, pal);
        GameMenu.drawItemList(g, this.candidates, (byte)0);
        GameMenu.drawMarquee(g);
        GameMenu.drawHint(g, "\u041e\u041a - \u0432\u044b\u0431\u043e\u0440 1 - \u0432\u043f\u0435\u0440\u0451\u0434 3 - \u043d\u0430\u0437\u0430\u0434", 4456259);
        g.setColor(930922);
        g.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        g.setColor(4948694);
        g.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomBar(g);
    }

    private void renderSlots(Graphics g) {
        BackpackScreen.drawSlotGrid(g, this.slotIds, this.slotValues, labels, this.cursorPos, this.subCursor);
    }

    /**
     * The first pass counts matches so the arrays have exact lengths, and the second pass fills
     * them in bag order. For example, if bag indexes 2 and 5 match, candidateIndexes becomes {2,
     * 5}. The page is then sized to the count and state 1 starts the pick.
     */
    private void buildCandidates() {
        PlayerState2 ps = PlayerState2.getInstance();
        this.candidateCount = 0;
        for (byte idx = 0; idx < ps.bagSize; ++idx) {
            if (!this.matchesFilter(ps.bag[idx])) continue;
            this.candidateCount = (byte)(this.candidateCount + 1);
        }
        this.candidates = new Item2[this.candidateCount];
        this.candidateIndexes = new byte[this.candidateCount];
        this.candidateCount = 0;
        for (byte idx = 0; idx < ps.bagSize; ++idx) {
            Item2 it = ps.bag[idx];
            if (!this.matchesFilter(it)) continue;
            this.candidates[this.candidateCount] = it.copy();
            this.candidateIndexes[this.candidateCount] = idx;
            this.candidateCount = (byte)(this.candidateCount + 1);
        }
        GameMenu.setPageSizeReset(true, this.candidateCount, (byte)21);
        GameMenu.setupMarquee();
        this.state = 1;
    }

    private boolean matchesFilter(Item2 it) {
        // Row 0 accepts items whose broken bit (0x20) is set. Row 1 accepts only code 4689. Any
        // other cursorPos matches nothing.
        if (this.cursorPos == 0) {
            if (it.isBroken()) return true;
            return false;
        }
        if (this.cursorPos != 1) return false;
        short code = it.code;
        if (code != 4689) return false;
        return true;
    }
}
