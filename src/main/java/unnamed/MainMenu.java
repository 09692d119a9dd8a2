/*
 * Shows the game menu, where the mode field picks which list takes keys and is drawn: 0 is the
 * main list, 2 a two-entry sub list and 3 a five-entry list, while 1 and 4 draw GameMenu's message
 * over a list. Choosing an entry opens another scene through SceneManager, switches mode, or shows
 * a message and sets popupOpen. An open popup takes every key until code 5, 21 or 22 closes it.
 * The main list's cursor and scroll are static, so they survive leaving and re-entering the
 * screen; the other lists keep their position in instance fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MainMenu extends Screen
{

    private SceneManager game;
    public static int cursorIndex;
    public static int scrollOffset;

    private static final String MENU_ITEMS[] = {
        "\u041F\u0430\u0442\u0438", "\u041A\u0432\u0435\u0441\u0442", "\u041F\u0435\u0440\u0441", "\u041B\u043E\u043A\u0430", "\u041C\u0430\u0433\u0430\u0437", "\u0421\u0432\u044F\u0437\u0438", "\u0421\u0438\u0441\u0442\u0435\u043C\u0430"
    };
    /**
     * Flags matching MENU_ITEMS one for one, set in the static block: a 1 lets action 5 activate
     * that entry, and the flags are also passed to drawList.
     */
    private static final byte MENU_FLAGS[];
    /**
     * While true, the popup takes the keys and is drawn on top of whatever the current mode shows.
     */
    private boolean popupOpen;
    private byte mode;
    private static final String SUB_TABS[] = {
        "\u0426\u0435\u043D\u0430", "\u0422\u043E\u0440\u0433"
    };
    private byte tabIndex;
    private int clanScroll;
    private static final String CLAN_WEST[];
    /**
     * Has six slots for five entries, and only indices 1 and 2 are set to 1.
     */
    private static final byte CLAN_FLAGS[];
    /**
     * Row selected in the mode-3 list; enter() does not reset it.
     */
    public int selectedIndex;


    public MainMenu(SceneManager game)
    {
        popupOpen = false;
        this.game = game;
    }

    /**
     * Returns to the main list and closes any popup, but keeps cursorIndex and scrollOffset.
     */
    public final void enter()
    {
        mode = 0;
        popupOpen = false;
        GameMenu.initList(MENU_ITEMS.length, 0);
    }

    public final void leave()
    {
        GameMenu.initList(MENU_ITEMS.length, 0);
    }

    public final void update()
    {
    }

    static {
        // Entries 2, 4, 5 and 6 get flag 1, and the rest stay 0 from array initialisation.
        byte a0[] = new byte[7];
        a0[2] = 1;
        a0[4] = 1;
        a0[5] = 1;
        a0[6] = 1;
        MENU_FLAGS = a0;
        CLAN_WEST = (new String[]{
            "\u0414\u0440\u0443\u0433", "\u0422\u043e\u0440\u0433", "\u041a\u043b\u0430\u043d", "\u0427\u0430\u0442", "\u0412\u0435\u0441\u0442\u0438"
        });
        byte a1[] = new byte[6];
        a1[1] = 1;
        a1[2] = 1;
        CLAN_FLAGS = a1;
    }

    public final void handleKey(int keyCode)
    {
        // The popup is checked before the mode, so while it is open no list sees any key.
        if (popupOpen) {
            if (keyCode == 5 || keyCode == 21 || keyCode == 22) {
                popupOpen = false;
            }

        } else if (mode == 0) {
            handleMainKey(keyCode);
        } else if (mode == 1) {
            handleBackKey(keyCode);
        } else if (mode == 2) {
            handleTabKey(keyCode);
        } else if (mode == 3) {
            handleClanKey(keyCode);
        }
    }

    private void handleClanKey(int keyCode)
    {
        int action;
        // Because of operator precedence, this fires on action 8 or 21, or on action 5 only for an
        // entry flagged 1; action 5 on entry 0 falls through to the later branches instead.
        if ((action = MainCanvas.gameAction) == 8 || action == 21 || action == 5 && CLAN_FLAGS[selectedIndex] == 1) {
            runClanAction(selectedIndex);
        } else if (action == 22 || action == 2) {
            mode = 0;
        } else if (action == 1 || action == 6) {
            // The list position is copied back only when handleListKey reports a change, and the
            // new row and first visible row are read from GameMenu's static fields.
            if (GameMenu.handleListKey(keyCode, CLAN_WEST.length, clanScroll, selectedIndex)) {
                selectedIndex = GameMenu.selectedRow;
                clanScroll = GameMenu.firstRow;
            }
        } else {
            int digit;
            // A mapped digit runs that entry directly, whatever its flag, and does not move the
            // selection.
            if ((digit = MainCanvas.keyToDigit(action, CLAN_WEST.length)) != -1) {
                runClanAction(digit);
            }
        }
    }

    private void handleBackKey(int keyCode)
    {
        // Mode 1 ends only when GameMenu.handleKey returns true.
        if (GameMenu.handleKey(keyCode)) {
            mode = 0;
        }
    }

    private void handleMainKey(int keyCode)
    {
        int action = MainCanvas.gameAction;
        if (action == 8 || action == 21 || action == 5 && MENU_FLAGS[cursorIndex] == 1) {
            runMainAction(cursorIndex);
        } else if (action == 22 || action == 2) {
            // Backing out of the main list does not change mode: it removes scene 0 and sets
            // engine state 1.
            game.removeScene(0);
            GameEngine.setState(1);
        } else if (action == 1 || action == 6) {
            if (GameMenu.handleListKey(keyCode, MENU_ITEMS.length, scrollOffset, cursorIndex)) {
                cursorIndex = GameMenu.selectedRow;
                scrollOffset = GameMenu.firstRow;
            }
        } else {
            int digit;
            if ((digit = MainCanvas.keyToDigit(action, MENU_ITEMS.length)) != -1) {
                runMainAction(digit);
            }
        }
    }

    private void handleTabKey(int keyCode)
    {
        int action;
        // Unlike the other lists, action 5 never activates an entry here, and the scroll offset
        // passed to handleListKey is always 0.
        if ((action = MainCanvas.gameAction) == 8 || action == 21) {
            runTabAction(tabIndex);
        } else if (action == 22 || action == 2) {
            mode = 0;
        } else if (action == 1 || action == 6) {
            if (GameMenu.handleListKey(keyCode, SUB_TABS.length, 0, tabIndex)) {
                tabIndex = (byte) GameMenu.selectedRow;
            }
        } else {
            int digit;
            if ((digit = MainCanvas.keyToDigit(action, SUB_TABS.length)) != -1) {
                runTabAction(digit);
            }
        }
    }

    /**
     * Index 0 opens scene 27, index 1 opens scene 28, and any other index does nothing.
     */
    private void runTabAction(int index)
    {
        if (index == 0) {
            // Scene 27 resets and shows the form (once: MicroEmulator's form shown twice in a row
            // has lost its key focus), and its mode is set to 1 afterwards.
            game.setScene(27);
            RechargeForm.setMode((byte) 1);
        } else if (index == 1) {
            game.setScene(28);
        }
    }

    /**
     * Row 0 opens scene 19 only while IdNameTable.isActive(), otherwise it shows a message; row 2
     * removes scene 0 before opening scene 1; rows 4 and 5 switch to the sub lists; row 6 passes
     * state 9 with argument -1 to GameEngine.
     */
    private void runMainAction(int index)
    {
        if (index == 0) {
            if (IdNameTable.isActive()) {
                game.setScene(19);
            } else {
                GameMenu.showMessage("\u0412\u044b \u043d\u0435 \u0441\u043e\u0441\u0442\u043e\u0438\u0442\u0435 \u0432 \u043a\u043e\u043c\u0430\u043d\u0434\u0435!");
                popupOpen = true;
            }
        } else if (index == 1) {
            game.setScene(9);
        } else if (index == 2) {
            game.removeScene(0);
            game.setScene(1);
        } else if (index == 3) {
            game.setScene(5);
        } else if (index == 4) {
            mode = 2;
        } else if (index == 5) {
            mode = 3;
        } else if (index == 6) {
            GameEngine.setStateArg(9, -1);
        }
    }

    public final void paint(Graphics g)
    {
        paintOverlay(g, false);
    }

    /**
     * Draws the chosen list first and the popup last, so a popup opened from any mode appears
     * above the list.
     */
    public final void paintOverlay(Graphics g, boolean showBottomBar)
    {
        if (mode == 0) {
            drawMainMenu(g);
        } else if (mode == 1) {
            drawMainMenu(g);
            GameMenu.drawMessage(g);
        } else if (mode == 2) {
            GameMenu.drawList(g, SUB_TABS.length, SUB_TABS, 0, tabIndex);
        } else if (mode == 3 || mode == 4) {
            g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            GameMenu.drawList(g, CLAN_WEST.length, CLAN_WEST, CLAN_FLAGS, clanScroll, selectedIndex);
            if (mode == 4) {
                GameMenu.drawMessage(g);
            }
        }
        if (popupOpen) {
            GameMenu.drawMessage(g);
        }
    }

    private static void drawMainMenu(Graphics g)
    {
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        GameMenu.drawList(g, MENU_ITEMS.length, MENU_ITEMS, MENU_FLAGS, scrollOffset, cursorIndex);
    }

    /**
     * Row 2 shows a message instead of opening scene 22 when GameState2.getState() is 0. Row 3
     * clears GameThread.repaintPending and sets the frame delay to -1, then sets engine state 2
     * and scene 4 through the SceneManager singleton instead of the game field. Row 4 sets the
     * frame delay to 0 before opening scene 7.
     */
    private void runClanAction(int index)
    {
        if (index == 0) {
            game.setScene(3);
        } else if (index == 1) {
            game.setScene(26);
        } else if (index == 2) {
            if (GameState2.getState() == 0) {
                GameMenu.showMessage("\u0412\u044b \u043d\u0435 \u0441\u043e\u0441\u0442\u043e\u0438\u0442\u0435 \u0432 \u043a\u043b\u0430\u043d\u0435.");
                popupOpen = true;
            } else {
                game.setScene(22);
            }
        } else if (index == 3) {
            GameThread.repaintPending = false;
            SceneManager.setFrameDelay(-1);
			GameEngine.setState(2);
            SceneManager.getInstance().setScene(4);
        } else if (index == 4) {
            SceneManager.setFrameDelay(0);
            game.setScene(7);
        }
    }
}
