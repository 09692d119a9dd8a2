/*
 * Builds and runs a scrollable action menu for the current session. enter reads a bit mask, a
 * category and a label for the session id from BattleData, appends one or more action codes per
 * set bit into actionCodes, and derives the parallel labels and flags arrays from them. handleKey
 * turns key presses into list navigation or into runAction, which maps each action code to a scene
 * on the shared SceneManager2 controller, or to a fixed six-entry sub-menu kept in mode 1. labels
 * and flags are only assigned in enter, so enter must run before handleKey, leave or paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Screen {
    /**
     * Scene stack that runAction and the back key push to or remove from.
     */
    private SceneManager2 controller;
    /**
     * Index into actionCodes and labels of the highlighted row; copied back from
     * GameMenu.selectedRow after navigation.
     */
    private int selected;
    /**
     * First visible row, copied back from GameMenu.firstRow after navigation.
     */
    private int scroll;
    /**
     * Action codes in menu order. The array is sized to menuTitles.length (29), which is exactly
     * enough because enter appends each of the codes 0 to 28 at most once.
     */
    private byte[] actionCodes;
    /**
     * Per-row marker, 1 for codes 4, 5, 8 and 27. Such rows also run on game action 5, and the
     * array is passed to GameMenu.drawList.
     */
    private byte[] flags;
    /**
     * Display text for each row, looked up as menuTitles[actionCodes[i]].
     */
    private String[] labels;
    /**
     * Number of valid entries in actionCodes; equals labels.length once enter has run.
     */
    public byte itemCount;
    /**
     * Indexed by action code, so the position of each title must match the code that runAction
     * handles for it.
     */
    private static final String[] menuTitles = {
        "Спрос", "Торг", "Склад", "Бой", "Крафт", "Вопрос", "Квест", "Клан",
        "Арена", "Упоминать", "Брак", "Свадьба", "Развод", "Запрос ", "Осада",
        "Налоги", "Награда", "Вход", "Дать", "Ранг", "Эволюция", "Скрещ", "Торг",
        "Позиция", "Награда ", "Блок", "Ремонт", "Ремонт", "Повышение"
    };
    /**
     * Fixed entries of the mode 1 sub-menu; entry i is run by runSubAction(i).
     */
    private static final String[] subMenuLabels = {
        "Скрещ", "Повышение", "Лвл", "Повышение", "Точка", "Хар-а"
    };
    /**
     * Session id read in enter; -1 until enter has run.
     */
    private short currentCode;
    /**
     * While true, mode 0 key presses only go to dismissing the GameMenu message.
     */
    private boolean showingMessage = false;
    /**
     * 0 shows the main action list and 1 the sub-menu; any other value makes handleKey and
     * paintOverlay do nothing.
     */
    private int mode;
    /**
     * Sub-menu scroll and selection, both reset to 0 each time code 4 opens it.
     */
    private int subScroll;
    private int subSelected;

    /**
     * Allocates the code buffer once; labels and flags stay null until enter builds them.
     */
    public MenuScreen(SceneManager2 controller) {
        this.controller = controller;
        this.actionCodes = new byte[menuTitles.length];
        this.itemCount = 0;
        this.selected = 0;
        this.scroll = 0;
        this.currentCode = -1;
    }

    /**
     * Rebuilds the whole menu from the session data every time the screen is entered. Row order
     * follows the order of the if blocks, not the bit values. Example: a mask of 0x84 sets bits
     * 0x80 and 4, giving codes [0, 1, 25, 4, 27], itemCount 5 and flags [0, 0, 0, 1, 1].
     */
    public final void enter() {
        this.selected = 0;
        this.scroll = 0;
        this.itemCount = 0;
        this.currentCode = SceneManager2.getSessionId();
        this.selected = 0;
        short mask = BattleData.getFlags(this.currentCode);
        byte category = BattleData.getCategory(this.currentCode);
        String label = BattleData.getLabel(this.currentCode);
        // Stores the session's category and label on SceneManager2 as static session state.
        SceneManager2.setSessionType(category);
        SceneManager2.setSessionName(label);
        // The first entry is always present; the rest depend on the bits of the mask
        this.actionCodes[this.itemCount] = 0;
        this.itemCount = (byte)(this.itemCount + 1);
        if ((mask & 0x80) == 128) {
            this.actionCodes[this.itemCount] = 1;
            this.itemCount = (byte)(this.itemCount + 1);
        }
        if ((mask & 0x40) == 64) {
            this.actionCodes[this.itemCount] = 2;
            this.itemCount = (byte)(this.itemCount + 1);
        }
        if ((mask & 0x20) == 32) {
            this.actionCodes[this.itemCount] = 3;
            this.itemCount = (byte)(this.itemCount + 1);
        }
        if ((mask & 4) == 4) {
            this.actionCodes[this.itemCount] = 25;
            this.itemCount = (byte)(this.itemCount + 1);
            this.actionCodes[this.itemCount] = 4;
            this.itemCount = (byte)(this.itemCount + 1);
            this.actionCodes[this.itemCount] = 27;
            this.itemCount = (byte)(this.itemCount + 1);
        }
        if ((mask & 8) == 8) {
            this.actionCodes[this.itemCount] = 5;
            this.itemCount = (byte)(this.itemCount + 1);
        }
        if ((mask & 0x10) == 16) {
            this.actionCodes[this.itemCount] = 6;
            this.itemCount = (byte)(this.itemCount + 1);
        }
        if ((mask & 2) == 2) {
            this.actionCodes[this.itemCount] = 7;
            this.itemCount = (byte)(this.itemCount + 1);
        }
        if ((mask & 1) == 1) {
            this.actionCodes[this.itemCount] = 8;
            this.itemCount = (byte)(this.itemCount + 1);
        }
        if ((mask & 0x800) == 2048) {
            this.actionCodes[this.itemCount] = 9;
            this.itemCount = (byte)(this.itemCount + 1);
            this.actionCodes[this.itemCount] = 10;
            this.itemCount = (byte)(this.itemCount + 1);
            this.actionCodes[this.itemCount] = 11;
            this.itemCount = (byte)(this.itemCount + 1);
            this.actionCodes[this.itemCount] = 12;
            this.itemCount = (byte)(this.itemCount + 1);
        }
        if ((mask & 0x400) == 1024) {
            this.actionCodes[this.itemCount] = 13;
            this.itemCount = (byte)(this.itemCount + 1);
            this.actionCodes[this.itemCount] = 14;
            this.itemCount = (byte)(this.itemCount + 1);
            this.actionCodes[this.itemCount] = 15;
            this.itemCount = (byte)(this.itemCount + 1);
            this.actionCodes[this.itemCount] = 16;
            this.itemCount = (byte)(this.itemCount + 1);
            this.actionCodes[this.itemCount] = 17;
            this.itemCount = (byte)(this.itemCount + 1);
            this.actionCodes[this.itemCount] = 18;
            this.itemCount = (byte)(this.itemCount + 1);
            this.actionCodes[this.itemCount] = 19;
            this.itemCount = (byte)(this.itemCount + 1);
        }
        if ((mask & 0x100) == 256) {
            this.actionCodes[this.itemCount] = 28;
            this.itemCount = (byte)(this.itemCount + 1);
        }
        if ((mask & 0x200) == 512) {
            this.actionCodes[this.itemCount] = 20;
            this.itemCount = (byte)(this.itemCount + 1);
            this.actionCodes[this.itemCount] = 21;
            this.itemCount = (byte)(this.itemCount + 1);
            this.actionCodes[this.itemCount] = 22;
            this.itemCount = (byte)(this.itemCount + 1);
            this.actionCodes[this.itemCount] = 23;
            this.itemCount = (byte)(this.itemCount + 1);
        }
        if ((mask & 0x1000) == 4096) {
            this.actionCodes[this.itemCount] = 24;
            this.itemCount = (byte)(this.itemCount + 1);
        }
        if ((mask & 0x2000) == 8192) {
            this.actionCodes[this.itemCount] = 26;
            this.itemCount = (byte)(this.itemCount + 1);
            // Bit 0x2000 also drives the static SceneManager2.locked flag; the else branch clears
            // it, so a value from an earlier session does not carry over.
            SceneManager2.locked = true;
        } else {
            SceneManager2.locked = false;
        }
        // Allocated to exactly itemCount, so labels.length can serve as the row count elsewhere.
        this.flags = new byte[this.itemCount];
        this.labels = new String[this.itemCount];
        for (int ix = 0; ix < this.itemCount; ix++) {
            switch (this.actionCodes[ix]) {
                case 4:
                case 5:
                case 8:
                case 27: {
                    this.flags[ix] = 1;
                    break;
                }
                default: {
                    this.flags[ix] = 0;
                }
            }
            this.labels[ix] = menuTitles[this.actionCodes[ix]];
        }
        // Resets GameMenu's list state for the new row count.
        GameMenu.initList(this.itemCount, 0);
        // Clears any pending message and returns to the main list, so a sub-menu left open on exit
        // is not restored.
        this.showingMessage = false;
        this.mode = 0;
    }

    /**
     * Re-initialises GameMenu's list for the main rows only when leaving from mode 0; in mode 1
     * the list state is left as it is.
     */
    public final void leave() {
        if (this.mode == 0) {
            GameMenu.initList(this.labels.length, 0);
        }
    }

    public final void update() {
    }

    /**
     * The game action comes from MainCanvas.gameAction; the raw key is only forwarded to GameMenu.
     * In mode 0 the checks run in order: a pending message, then action 8 or 21 runs the
     * highlighted row, action 5 runs it only when its flag is 1, 22 or 2 leaves, 1 or 6 move the
     * cursor, and any other action is tried as a digit shortcut.
     */
    public final void handleKey(int key) {
        if (this.mode == 0) {
            if (this.showingMessage) {
                if (GameMenu.handleKey(key)) {
                    this.showingMessage = false;
                }
                return;
            }
            int action = MainCanvas.gameAction;
            if (action == 8 || action == 21) {
                this.runAction(this.actionCodes[this.selected]);
                return;
            }
            if (action == 5 & this.flags[this.selected] == 1) {
                this.runAction(this.actionCodes[this.selected]);
                return;
            }
            if (action == 22 || action == 2) {
                // Leaving removes scene 0 from the controller and sets GameEngine state 1.
                this.controller.removeScene(0);
                GameEngine.setState(1);
                return;
            }
            if (action == 1 || action == 6) {
                // Row and scroll are copied back only when handleListKey returns true.
                if (GameMenu.handleListKey(key, this.labels.length, this.scroll, this.selected)) {
                    this.selected = GameMenu.selectedRow;
                    this.scroll = GameMenu.firstRow;
                }
                return;
            }
            // keyToDigit yields a row index for the given row count, or -1. A hit runs that row
            // directly without moving the highlight.
            int idx = MainCanvas.keyToDigit(action, this.labels.length);
            if (idx != -1) {
                this.runAction(this.actionCodes[idx]);
                return;
            }
        } else if (this.mode == 1) {
            // Same order as mode 0 but without flags or message handling; back only returns to the
            // main list and does not leave the screen.
            int action = MainCanvas.gameAction;
            if (action == 8 || action == 21) {
                this.runSubAction(this.subSelected);
                return;
            }
            if (action == 22 || action == 2) {
                this.mode = 0;
                return;
            }
            if (action == 1 || action == 6) {
                if (GameMenu.handleListKey(key, subMenuLabels.length, this.subScroll, this.subSelected)) {
                    this.subSelected = GameMenu.selectedRow;
                    this.subScroll = GameMenu.firstRow;
                }
                return;
            }
            int idx = MainCanvas.keyToDigit(action, subMenuLabels.length);
            if (idx != -1) {
                this.runSubAction(idx);
            }
        }
    }

    /**
     * Indexes 0 and 1 both open scene 1 and differ only in BackpackScreen's fast mode; 2 and 4
     * both open scene 23 and differ only in CrystalUpgradeScreen's high-level flag. An index
     * outside 0 to 5 does nothing.
     */
    private void runSubAction(int index) {
        switch (index) {
            case 0: {
                BackpackScreen.setFastMode(false);
                this.controller.setScene(1);
                break;
            }
            case 1: {
                BackpackScreen.setFastMode(true);
                this.controller.setScene(1);
                break;
            }
            case 2: {
                CrystalUpgradeScreen.setHighLevel(false);
                this.controller.setScene(23);
                break;
            }
            case 3: {
                this.controller.setScene(27);
                break;
            }
            case 4: {
                CrystalUpgradeScreen.setHighLevel(true);
                this.controller.setScene(23);
                break;
            }
            case 5: {
                this.controller.setScene(46);
                break;
            }
        }
    }

    /**
     * Maps each action code to a scene on the controller; code 4 opens the sub-menu instead. Codes
     * 9 to 12 need GameSettings.debugMode, 13 to 19 need vibrateOn, and 20 to 23 need autoSave;
     * when the flag is off the unavailable message is shown instead. Codes 2 and 5 remove scene 0
     * before setting the new scene. A code with no branch does nothing.
     */
    private void runAction(int code) {
        if (code == 0) {
            this.controller.setScene(3);
            return;
        }
        if (code == 1) {
            this.controller.setScene(7);
            return;
        }
        if (code == 2) {
            this.controller.removeScene(0);
            this.controller.setScene(9);
            return;
        }
        if (code == 3) {
            this.controller.setScene(5);
            return;
        }
        if (code == 4) {
            // The sub-menu opens at its first entry.
            this.subScroll = 0;
            this.subSelected = 0;
            this.mode = 1;
            return;
        }
        if (code == 5) {
            this.controller.removeScene(0);
            this.controller.setScene(4);
            return;
        }
        if (code == 6) {
            this.controller.setScene(2);
            return;
        }
        if (code == 7) {
            this.controller.setScene(16);
            return;
        }
        if (code == 8) {
            this.controller.setScene(28);
            return;
        }
        if (code == 9) {
            if (!GameSettings.debugMode) {
                this.showUnavailable();
            } else {
                this.controller.setScene(29);
            }
            return;
        }
        if (code == 10) {
            if (!GameSettings.debugMode) {
                this.showUnavailable();
            } else {
                this.controller.setScene(30);
            }
            return;
        }
        if (code == 11) {
            if (!GameSettings.debugMode) {
                this.showUnavailable();
            } else {
                this.controller.setScene(31);
            }
            return;
        }
        if (code == 12) {
            if (!GameSettings.debugMode) {
                this.showUnavailable();
            } else {
                this.controller.setScene(32);
            }
            return;
        }
        if (code == 13) {
            if (!GameSettings.vibrateOn) {
                this.showUnavailable();
            } else {
                this.controller.setScene(33);
            }
            return;
        }
        if (code == 14) {
            if (!GameSettings.vibrateOn) {
                this.showUnavailable();
            } else {
                this.controller.setScene(34);
            }
            return;
        }
        if (code == 15) {
            if (!GameSettings.vibrateOn) {
                this.showUnavailable();
            } else {
                this.controller.setScene(35);
            }
            return;
        }
        if (code == 16) {
            if (!GameSettings.vibrateOn) {
                this.showUnavailable();
            } else {
                this.controller.setScene(36);
            }
            return;
        }
        if (code == 17) {
            if (!GameSettings.vibrateOn) {
                this.showUnavailable();
            } else {
                this.controller.setScene(37);
            }
            return;
        }
        if (code == 18) {
            if (!GameSettings.vibrateOn) {
                this.showUnavailable();
            } else {
                this.controller.setScene(38);
            }
            return;
        }
        if (code == 19) {
            if (!GameSettings.vibrateOn) {
                this.showUnavailable();
            } else {
                this.controller.setScene(39);
            }
            return;
        }
        if (code == 28) {
            this.controller.setScene(40);
            return;
        }
        if (code == 20) {
            if (!GameSettings.autoSave) {
                this.showUnavailable();
            } else {
                this.controller.setScene(41);
            }
            return;
        }
        if (code == 21) {
            if (!GameSettings.autoSave) {
                this.showUnavailable();
            } else {
                this.controller.setScene(42);
            }
            return;
        }
        if (code == 22) {
            if (!GameSettings.autoSave) {
                this.showUnavailable();
            } else {
                this.controller.setScene(43);
            }
            return;
        }
        if (code == 23) {
            if (!GameSettings.autoSave) {
                this.showUnavailable();
            } else {
                this.controller.setScene(44);
            }
            return;
        }
        if (code == 24) {
            this.controller.setScene(47);
            return;
        }
        if (code == 25) {
            this.controller.setScene(48);
            return;
        }
        if (code == 27) {
            this.controller.setScene(11);
            return;
        }
        if (code == 26) {
            this.controller.setScene(49);
            return;
        }
    }

    /**
     * Draws the main list with its flags and any pending message in mode 0, or the sub-menu list
     * in mode 1.
     */
    public final void paintOverlay(Graphics g, boolean overlay) {
        if (this.mode == 0) {
            GameMenu.drawList(g, this.labels.length, this.labels, this.flags, this.scroll, this.selected);
            if (this.showingMessage) {
                GameMenu.drawMessage(g);
            }
        } else if (this.mode == 1) {
            GameMenu.drawList(g, subMenuLabels.length, subMenuLabels, this.subScroll, this.subSelected);
        }
    }

    /**
     * Delegates all drawing to paintOverlay.
     */
    public final void paint(Graphics g) {
        this.paintOverlay(g, false);
    }

    /**
     * Sets showingMessage along with the message, so the next mode 0 key presses dismiss it before
     * anything else runs.
     */
    private void showUnavailable() {
        GameMenu.showMessage("Функция недоступна", (byte)1);
        this.showingMessage = true;
    }
}
