/*
 * Runs a grid map screen on which the player picks a destination location and sends a request for
 * it. setupLevel sizes the grid for the screen width and puts the cursor and the selection marker
 * on the player's current location. onKey moves the cursor between the non-empty cells of
 * GameData.transitionTable, asks for confirmation and sends the request. update waits for the
 * reply fields (paused, lastResult, payType, amount, itemNeeded), reports the outcome and charges
 * the cost. paint draws the grid and the GameMenu overlays. The integer state links these: 0
 * browsing, 1 waiting, 2 reading the reply, 3 after a success.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LevelView {
    /**
     * Owner screen: onKey calls openScreen(0) on it, and both onKey and update clear its
     * loginRequested flag.
     */
    public MainMenuScreen2 view;
    /**
     * Cell under the cursor, as real column and row indices into transitionTable; the movement
     * code only lands it on cells that are not -1.
     */
    public int cursorCol = 0;
    public int cursorRow = 0;
    /**
     * Counts update calls in state 0 and is reset at every third one.
     */
    private int blinkTick = 0;
    /**
     * The player's current location cell. Between the two loops of setupLevel, selCol holds an
     * index among non-empty cells instead of a real column.
     */
    public int selCol = 0;
    public int selRow = 0;
    /**
     * Location id sent on confirmation; it follows the cursor's cell, not selCol/selRow.
     */
    public int selIndex = 0;
    /**
     * Static and toggled by update; the cursor and the selection marker are drawn only while it is
     * true.
     */
    public static boolean blinkOn = true;
    /**
     * One-based position of the cursor's cell among the non-empty cells of its row, counted from
     * column 0; for row [-1,5,-1,7] with the cursor on column 3 it is 2. Its value minus 1 is
     * matched against locationTable's column field and indexes cardNames.
     */
    public int rowCount;
    /**
     * 0 browse and blink, 1 wait for paused, 2 read lastResult, 3 reached after a success; only
     * setupLevel sets it back to 0 from 3.
     */
    private int state = 0;
    /**
     * onKey clears it before each request; update moves from state 1 to 2 once it reads true.
     */
    public static boolean paused = false;
    /**
     * Pixel size of a cell; gapX and gapY are the spaces between cells. Only setupLevel sets them,
     * and only for widths 128, 176, 208 and 240; other widths keep the earlier values, 0 at start.
     */
    public static int cellSize;
    public static int gapX;
    public static int gapY;
    /**
     * Reply code read in state 2: 0 success, 1 to 6 fixed messages, 7 a message built from
     * payType; codes above 7 return to browsing and show nothing.
     */
    public static int lastResult = 0;
    /**
     * Cost of the request: payType 1 splits it into amount/10000 and the remainder, payType 2
     * shows it whole, payType 3 treats it as an item code.
     */
    public static int amount = 0;
    public static byte payType = 0;
    public static String itemNeeded = null;
    /**
     * Chooses where key 22 leaves to while browsing.
     */
    public static int openedFrom = 0;

    /**
     * Recomputes the layout sizes and puts both cursor and selection on the player's location.
     */
    public final void setupLevel() {
        // Back to browsing, so update blinks again and paint drops the wait dialog left from state
        // 3.
        state = 0;
        // Widths not listed keep the sizes set by an earlier call.
        switch (GameData.screenWidth) {
            case 128:
                cellSize = 8;
                gapX = 4;
                gapY = 4;
                break;
            case 176:
            case 208:
                cellSize = 8;
                gapX = 8;
                gapY = 8;
                break;
            case 240:
                cellSize = 12;
                gapX = 12;
                gapY = 12;
                break;
            default:
                break;
        }
        // locationTable rows: {location id, column, row}
        for (int i = 0; i < GameData.locationTable.length; i++) {
            // If slotId is not in the table, selCol and selRow keep their values from the previous
            // call.
            if (PlayerState2.getInstance().slotId == GameData.locationTable[i][0]) {
                selCol = GameData.locationTable[i][1];
                selRow = GameData.locationTable[i][2];
                break;
            }
        }
        // turn the index among non-empty cells into a real column
        int seen = 0;
        // col ends one past the last column the loop examined, and the loop stops only when seen
        // has reached selCol while col is on a non-empty cell. For row [-1,5,-1,7], selCol 0 gives
        // column 1 and selCol 1 gives column 3.
        int col = 0;
        for (int i = 0; i < GameData.transitionTable[selRow].length
                && (seen != selCol || GameData.transitionTable[selRow][col] == -1); i++) {
            col++;
            if (GameData.transitionTable[selRow][i] != -1) {
                seen++;
            }
        }
        selCol = col;
        cursorRow = selRow;
        this.cursorCol = selCol;
        // Recount the cursor's one-based position, so that the location table lookup below can use
        // rowCount - 1.
        rowCount = 0;
        for (int c = this.cursorCol; c >= 0; c--) {
            if (GameData.transitionTable[cursorRow][c] != -1) {
                rowCount++;
            }
        }
        // If no entry matches the cursor's index and row, selIndex keeps its previous value.
        for (int i = 0; i < GameData.locationTable.length; i++) {
            if (GameData.locationTable[i][1] == rowCount - 1 && GameData.locationTable[i][2] == cursorRow) {
                selIndex = GameData.locationTable[i][0];
                return;
            }
        }
    }

    /**
     * Advances the screen: counts blink ticks while browsing, waits in state 1 for paused, then in
     * state 2 turns lastResult into a toast or a message and charges the cost on success. It does
     * nothing while the GameMenu dismissed flag is set.
     */
    public final void update() {
        // While a message is up, the screen is frozen until onKey clears it.
        if (GameMenu.isDismissed()) {
            return;
        }
        // Without paused, state 1 stays put and blinking stays stopped.
        if (state == 1) {
            if (LevelView.paused) {
                state = 2;
                return;
            }
        } else {
            if (state == 2) {
                // Any code above 0 returns to browsing; success leaves the state at 0 only to be
                // set to 3 just below.
                if (lastResult > 0) {
                    state = 0;
                }
                switch (lastResult) {
                    case 0:
                        {
                            // State 3 keeps the wait dialog drawn by paint and stops blinking
                            // until setupLevel runs again.
                            state = 3;
                            StringBuffer buffer;
                            (buffer = new StringBuffer())
                                    .append("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e!");
                            switch (payType) {
                                case 1:
                                    {
                                        // Example: amount 25300 gives 2 and 5300; with amount 900
                                        // the first part is 0 and is left out.
                                        int gold = amount / 10000;
                                        int copper = amount % 10000;
                                        buffer.append("\u0420\u0430\u0441\u0445\u043e\u0434\u044b");
                                        if (gold > 0) {
                                            buffer.append(new StringBuffer(String.valueOf(gold))
                                                    .append("\u0417\u043e\u043b\u043e\u0442\u043e").toString());
                                        }
                                        buffer.append(new StringBuffer(String.valueOf(copper))
                                                .append("\u041c\u0435\u0434\u044c").toString());
                                        // The same amount is taken from both wallet and storage.
                                        PlayerState2.getInstance().wallet.addValue(-amount);
                                        PlayerState2.getInstance().storage.addValue(-amount);
                                        break;
                                    }
                                case 2:
                                    {
                                        // payType 2 is only reported; nothing is deducted here.
                                        buffer.append(new StringBuffer("\u0420\u0430\u0441\u0445\u043e\u0434\u044b")
                                                .append(amount).append("Q \u0434\u0435\u043d\u0435\u0433").toString());
                                        break;
                                    }
                                case 3:
                                    {
                                        buffer.append(new StringBuffer("\u0420\u0430\u0441\u0445\u043e\u0434\u044b1*")
                                                .append(itemNeeded).toString());
                                        // removeItem removes one unit of the item whose code is
                                        // amount.
                                        PlayerState2.getInstance().removeItem((short) amount);
                                        break;
                                    }
                                default:
                                    break;
                            }
                            BattleScreen3.showToast(buffer.toString());
                            view.loginRequested = false;
                            return;
                        }
                    case 1:
                        // Codes 1 to 6 each show a fixed message and set the dismissed flag, which
                        // halts update until onKey clears it.
                        GameMenu.showMessage("\u041b\u043e\u043a\u0430\u0446\u0438\u044f \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u0430!");
                        GameMenu.setDismissed(true);
                        return;
                    case 2:
                        GameMenu.showMessage("\u041b\u043e\u043a\u0430\u0446\u0438\u044f \u043f\u0435\u0440\u0435\u043f\u043e\u043b\u043d\u0435\u043d\u0430!");
                        GameMenu.setDismissed(true);
                        return;
                    case 3:
                        GameMenu.showMessage("\u041b\u043e\u043a\u0430\u0446\u0438\u044f \u0437\u0430\u043a\u0440\u044b\u0442\u0430!");
                        GameMenu.setDismissed(true);
                        return;
                    case 4:
                        GameMenu.showMessage("\u041b\u043e\u043a\u0430\u0446\u0438\u044f \u0435\u0449\u0451 \u043d\u0435 \u043e\u0442\u043a\u0440\u044b\u043b\u0430\u0441\u044c, \u043e\u0442\u043a\u0440\u044b\u0432\u0430\u0435\u0442\u0441\u044f \u0432\u043f\u0435\u0440\u0432\u044b\u0435 10\u043c\u0438\u043d \u0441\u043b\u0435\u0434\u0443\u044e\u0449\u0435\u0433\u043e \u0447\u0430\u0441\u0430!");
                        GameMenu.setDismissed(true);
                        return;
                    case 5:
                        GameMenu.showMessage("\u0412\u044b \u043d\u0435 \u0438\u043c\u0435\u0435\u0442\u0435 \u043f\u0440\u0438\u043a\u0430\u0437\u0430 \u043d\u0430 \u0424\u0435\u043d\u0438\u043a\u0441");
                        GameMenu.setDismissed(true);
                        return;
                    case 6:
                        GameMenu.showMessage("\u0417\u0430\u043d\u044f\u0442!");
                        GameMenu.setDismissed(true);
                        return;
                    case 7:
                        {
                            // Code 7 reports the cost from payType the same way as the success
                            // path, but charges nothing.
                            StringBuffer errorBuf = new StringBuffer();
                            switch (payType) {
                                case 1:
                                    {
                                        errorBuf.append("\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u0434\u0435\u043d\u0435\u0433");
                                        int gold = amount / 10000;
                                        int copper = amount % 10000;
                                        if (gold > 0) {
                                            errorBuf.append(new StringBuffer(String.valueOf(gold))
                                                    .append("\u0417\u043e\u043b\u043e\u0442\u043e").toString());
                                        }
                                        errorBuf.append(new StringBuffer(String.valueOf(copper))
                                                .append("\u041c\u0435\u0434\u044c").toString());
                                        break;
                                    }
                                case 2:
                                    {
                                        errorBuf.append("\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u0434\u0435\u043d\u0435\u0433!");
                                        errorBuf.append(new StringBuffer(String.valueOf(amount))
                                                .append("Q \u0434\u0435\u043d\u0435\u0433").toString());
                                        break;
                                    }
                                case 3:
                                    {
                                        errorBuf.append(new StringBuffer("\u0423 \u0412\u0430\u0441 \u043d\u0435\u0442")
                                                .append(itemNeeded).append("!").toString());
                                        break;
                                    }
                                default:
                                    break;
                            }
                            GameMenu.showMessage(errorBuf.toString());
                            GameMenu.setDismissed(true);
                            break;
                        }
                    default:
                        break;
                }
                return;
            }
            if (state == 0) {
                // The toggle fires on ticks 3, 6, 9 and so on, since the counter is reset each
                // time, so the markers change every three calls.
                blinkTick++;
                if (blinkTick % 3 == 0) {
                    blinkTick = 0;
                    blinkOn = !blinkOn;
                }
            }
        }
    }

    /**
     * Handles one key. An open message (dismissed flag) takes priority, then the confirmation
     * prompt (hidden flag), then browsing in state 0; in states 1 to 3 keys only act on those two
     * overlays.
     */
    public final void onKey(int key) {
        if (GameMenu.isDismissed()) {
            // Keys 5, 21 and 22 close the message; any other key is swallowed.
            if (key == 5 || key == 21 || key == 22) {
                GameMenu.setDismissed(false);
            }
            return;
        }
        if (GameMenu.isHidden()) {
            // Inside the prompt, 22 closes it without sending and other keys are ignored; only 5
            // and 21 confirm.
            if (key != 5 && key != 21) {
                if (key == 22) {
                    GameMenu.setHidden(false);
                }
                return;
            }
            // confirmed: send the travel request and wait for the answer
            state = 1;
            // The reply fields are cleared before sending, so that update waits for a new paused
            // value and does not read the result of an earlier request.
            LevelView.paused = false;
            lastResult = 0;
            amount = 0;
            GameMenu.setHidden(false);
            payType = 0;
            // Sends the cursor's location id together with the player's stage.
            PacketRouter.requestQuestUpdate(PlayerState2.getInstance().stage, (short) selIndex);
            return;
        }
        if (state == 0) {
            if (key == 22) {
                // openedFrom 0 returns to page 0 of the view. Any other value leaves to the map
                // (state 1).
                if (openedFrom == 0) {
                    view.openScreen(0);
                    view.loginRequested = false;
                    return;
                }
                GameEngine.setState(1);
                return;
            }
            if (key == 5 || key == 21) {
                // The prompt names the cursor's cell with the same cardNames entry that drawLabel
                // shows.
                GameMenu.showPrompt(new StringBuffer("\u041e\u041a").append(GameData.cardNames[this.cursorRow][rowCount - 1]).append("\u0427\u0442\u043e?")
                        .toString());
                GameMenu.setHidden(true);
                return;
            }
            if (key == 3 || key == 1 || key == 0 || key == 2) {
                // Stays true when no non-empty cell is found, and then each case leaves the cursor
                // where it was.
                boolean searching = true;
                switch (key) {
                    case 0:
                        {
                            // Key 0 scans left in the same row for the nearest non-empty cell.
                            int col = this.cursorCol;
                            while (col > 0 && searching) {
                                col--;
                                if (GameData.transitionTable[this.cursorRow][col] != -1) {
                                    searching = false;
                                }
                            }
                            if (!searching) {
                                this.cursorCol = col;
                            }
                            break;
                        }
                    case 1:
                        {
                            // Key 1 scans down the same column; vertical moves never change the
                            // column, so the cursor only lands on cells directly below.
                            int savedRow = this.cursorRow;
                            while (this.cursorRow < GameData.transitionTable.length - 1 && searching) {
                                this.cursorRow++;
                                if (GameData.transitionTable[this.cursorRow][this.cursorCol] != -1) {
                                    searching = false;
                                }
                            }
                            // If the loop never ran because the cursor was already on the last
                            // row, the current cell is non-empty and the row stays.
                            if (searching && GameData.transitionTable[this.cursorRow][this.cursorCol] == -1) {
                                this.cursorRow = savedRow;
                            }
                            break;
                        }
                    case 2:
                        {
                            // Key 2 scans right in the same row, as key 0 does leftwards.
                            int col = this.cursorCol;
                            while (col < GameData.transitionTable[this.cursorRow].length - 1 && searching) {
                                col++;
                                if (GameData.transitionTable[this.cursorRow][col] != -1) {
                                    searching = false;
                                }
                            }
                            if (!searching) {
                                this.cursorCol = col;
                            }
                            break;
                        }
                    case 3:
                        {
                            // Key 3 scans up the same column, as key 1 does downwards.
                            int savedRow = this.cursorRow;
                            while (this.cursorRow > 0 && searching) {
                                this.cursorRow--;
                                if (GameData.transitionTable[this.cursorRow][this.cursorCol] != -1) {
                                    searching = false;
                                }
                            }
                            if (searching && GameData.transitionTable[this.cursorRow][this.cursorCol] == -1) {
                                this.cursorRow = savedRow;
                            }
                            break;
                        }
                    default:
                        break;
                }
                // Same recount as in setupLevel: the cursor's non-empty position selects the location
                // id.
                rowCount = 0;
                for (int col = this.cursorCol; col >= 0; col--) {
                    if (GameData.transitionTable[this.cursorRow][col] != -1) {
                        rowCount++;
                    }
                }
                // Only selIndex follows the cursor; selCol and selRow stay, so the selection
                // marker remains on the player's location.
                for (int i = 0; i < GameData.locationTable.length; i++) {
                    if (GameData.locationTable[i][1] == rowCount - 1 && GameData.locationTable[i][2] == this.cursorRow) {
                        selIndex = GameData.locationTable[i][0];
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Draws every non-negative cell of transitionTable as a circle or a square with a red outline,
     * one grid step of cellSize + gap apart.
     */
    private static void drawCells(Graphics g) {
        int startX = 0;
        int y = 4;

        switch (GameData.screenWidth) {
            case 128:
                startX = 5;
                break;
            case 176:
            case 208:
            case 240:
                startX = 8;
                break;
            default:
                break;
        }

        for (int row = 0; row < GameData.transitionTable.length; row++) {
            // Columns before scoreTable[row] are skipped, but x still starts at their offset, so
            // column c always lands at startX + c*(cellSize+gapX); on a 240-wide screen column 3
            // is at 8 + 3*24 = 80, the same x the cursor uses.
            int x = startX + GameData.scoreTable[row] * (cellSize + gapX);
            for (int col = GameData.scoreTable[row]; col < GameData.transitionTable[row].length; col++) {
                // A -1 cell, or a value other than 0 to 2, draws nothing but still advances x.
                if (GameData.transitionTable[row][col] > -1) {
                    switch (GameData.transitionTable[row][col]) {
                        case 0:
                            g.setColor(0x00E8EB);
                            // A 360-degree arc is a full circle, so the start angle of 30 changes
                            // nothing visible.
                            g.fillArc(x, y, cellSize, cellSize, 30, 360);
                            g.setColor(0xFF0000);
                            g.drawArc(x, y, cellSize, cellSize, 30, 360);
                            break;
                        case 1:
                            g.setColor(0xEFEFEF);
                            g.fillRect(x, y, cellSize, cellSize);
                            g.setColor(0xFF0000);
                            g.drawRect(x, y, cellSize, cellSize);
                            break;
                        case 2:
                            g.setColor(0xFE6461);
                            g.fillRect(x, y, cellSize, cellSize);
                            g.setColor(0xFF0000);
                            g.drawRect(x, y, cellSize, cellSize);
                            break;
                        default:
                            break;
                    }
                }

                x += cellSize + gapX;
            }
            y += cellSize + gapY;
        }
    }

    /**
     * Draws link lines outward from the centre of each cell, one line for each bit set in the
     * matching levelRequirements entry.
     */
    private static void drawWalls(Graphics g) {
        g.setColor(0xBD9B5C);

        int startX = 0;
        int x, y;

        switch (GameData.screenWidth) {
            case 128: startX = 5; break;
            case 176: startX = 8; break;
            case 208: startX = 8; break;
            case 240: startX = 8; break;
            default: break;
        }

        // Centre of the first row: 4 + cellSize/2, so 8 on a 240-wide screen where cellSize is
        // 12... plus 4 gives 10.
        y = 4 + cellSize / 2;

        for (int row = 0; row < GameData.levelRequirements.length; row++) {
            x = startX + cellSize / 2;

            // Walls start at column 0 in every row, unlike drawCells, which starts at
            // scoreTable[row].
            for (int col = 0; col < GameData.levelRequirements[row].length; col++) {
                if ((GameData.levelRequirements[row][col] & 1) != 0) {
                    // Bit 1 goes up by cellSize - gapY: 4 pixels at width 128 (8 - 4), and 0 where
                    // the two are equal.
                    g.drawLine(x, y,
                               x, y - (cellSize - gapY));
                }

                if ((GameData.levelRequirements[row][col] & 2) != 0) {
                    // Bit 2 goes down one full step, to the centre of the cell below.
                    g.drawLine(x, y,
                               x, y + (cellSize + gapY));
                }

                if ((GameData.levelRequirements[row][col] & 4) != 0) {
                    // Bit 4 goes left by (cellSize - gapX) + cellSize: 12 pixels at width 128, a
                    // full step, but only cellSize when cellSize equals gapX, such as 8 at width
                    // 176.
                    g.drawLine(x, y,
                               x - (cellSize - gapX) - cellSize, y);
                }

                if ((GameData.levelRequirements[row][col] & 8) != 0) {
                    // Bit 8 goes right one full step, to the next cell's centre.
                    g.drawLine(x, y,
                               x + (cellSize + gapX), y);
                }

                if ((GameData.levelRequirements[row][col] & 16) != 0) {
                    // Both forms give one full step left and one down: at width 128, 4 + 8 = 12;
                    // elsewhere cellSize equals gapX, so 0 + 2*cellSize equals cellSize + gapX.
                    if (GameData.screenWidth == 128)
                        g.drawLine(x, y,
                                   x - (cellSize - gapX) - cellSize, y + (cellSize + gapY));
                    else
                        g.drawLine(x, y,
                                   x - (cellSize - gapX) - 2 * cellSize, y + (cellSize + gapY));
                }

                if ((GameData.levelRequirements[row][col] & 32) != 0) {
                    // Bit 32 goes one full step right and one down.
                    g.drawLine(x, y,
                               x + (cellSize + gapX), y + (cellSize + gapY));
                }

                x += cellSize + gapX;
            }

            y += cellSize + gapY;
        }
    }

    /**
     * Outlines the cursor's cell one pixel outside its square, with the x formula drawCells uses;
     * it is skipped while blinkOn is false.
     */
    private void drawCursor(Graphics g) {
        if (blinkOn) {

            int startX = 0;

            switch (GameData.screenWidth) {
            case 128: startX = 5; break;
            case 176: startX = 8; break;
            case 208: startX = 8; break;
            case 240: startX = 8; break;
            default: break;
            }

            int x = startX + cursorCol * (cellSize + gapX) - 1,
            y = 4 + (cursorRow * (cellSize + gapY) - 1);

            g.setColor(0xFFFF00);
            g.drawRect(x, y, cellSize + 1, cellSize + 1);
        }
    }

    /**
     * Shows the name of the cursor's cell, from the same cardNames entry the confirmation prompt
     * uses.
     */
    private void drawLabel(Graphics g) {
            g.setColor(0x00FF00);
            // y is 6/7 of screenHeight minus 7, so 320 gives 267. rowCount must be at least 1 here.
            g.drawString(GameData.cardNames[cursorRow][rowCount - 1],
                       GameData.screenWidth / 2, GameData.screenHeight * 6 / 7 - 7,
                       Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Fills the player's location cell; it is painted after the cursor, so it covers the cursor
     * when both are on one cell.
     */
    private void drawSelection(Graphics g) {
        if (blinkOn) {

            int startX = 0;

            switch (GameData.screenWidth) {
            case 128: startX = 5; break;
            case 176: startX = 8; break;
            case 208: startX = 8; break;
            case 240: startX = 8; break;
            default: break;
            }

            int x = startX + selCol * (cellSize + gapX) - 1,
            y = 4 + (selRow * (cellSize + gapY) - 1);

            g.setColor(0xAF3BF9);
            g.fillRect(x, y, cellSize + 1, cellSize + 1);
        }
    }

    /**
     * Draws one frame: the black background first, walls under cells, then markers and label, and
     * the GameMenu overlays last so they sit over the grid. The wait dialog shows in states 1 and
     * 3.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);

        drawWalls(g);
        drawCells(g);
        drawCursor(g);
        drawSelection(g);
        drawLabel(g);

        GameMenu.drawBottomBar(g);

        if (GameMenu.isHidden()) {
            GameMenu.drawPrompt(g);
        }

        if (GameMenu.isDismissed()) {
            GameMenu.drawMessage(g);
        }

        if (state == 1 || state == 3) {
            GameMenu.drawWaitDialog(g);
        }
    }
}
