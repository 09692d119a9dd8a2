/*
 * Runs a two-item menu screen whose confirm action opens one of two scenes. Back is detected from
 * the raw key code 22 rather than the game action, and it removes scene 49 and then changes to
 * scene 0. Up and down move the selection through GameMenu with the first row fixed at 0, so there
 * is no scrolling. Any other action is mapped to a direct pick by number. The selection is per
 * instance and is reset only by the constructor, so it is kept while the screen stays alive.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TradeMenuScreen extends Screen {
    private SceneManager2 navigator;
    private int selectedIndex;

    private static final String[] MENU_LABELS = {
        "Торг", "Игра"
    };

    public TradeMenuScreen(SceneManager2 navigator) {
        this.navigator = navigator;
        selectedIndex = 0;
    }

    public final void enter() {
    }

    public final void update() {
    }

    public final void handleKey(int keyCode) {
        int ga = MainCanvas.gameAction;
        if (ga == 8 || ga == 21) {
            activateItem(selectedIndex);
            return;
        }
        // Tested after the confirm check, so a key whose game action is 8 or 21 never reaches this
        // test.
        if (keyCode == 22) {
            navigator.removeScene(49);
            navigator.changeScene(0);
            return;
        }
        if (ga == 1 || ga == 6) {
            // Only the selected row is copied back, because the list is always drawn from row 0.
            if (GameMenu.handleListKey(keyCode, MENU_LABELS.length, 0, selectedIndex)) {
                selectedIndex = GameMenu.selectedRow;
                return;
            }
        } else {
            int key = MainCanvas.keyToDigit(ga, MENU_LABELS.length);
            if (key != -1) activateItem(key);
        }
    }

    /**
     * Indices other than 0 and 1 are ignored.
     */
    private void activateItem(int selected) {
        if (selected == 0) {
            navigator.setScene(7);
        } else if (selected == 1) {
            navigator.setScene(50);
        }
    }

    public final void paintOverlay(Graphics g, boolean flag) {
        GameMenu.drawList(g, MENU_LABELS.length, MENU_LABELS, 0, selectedIndex);
    }

    public final void paint(Graphics g) {
        paintOverlay(g, false);
    }
}
