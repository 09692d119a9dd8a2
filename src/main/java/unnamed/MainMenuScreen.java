/*
 * Runs a five-item menu screen. handleKey sends confirm actions to activateItem, back actions out
 * of the screen, up and down to GameMenu's list handling, and any other action to a direct pick by
 * number. activateItem turns an index into a scene change through the navigator. Selection and
 * scroll are static, so they survive leaving and re-entering the screen, but a new instance sets
 * both back to 0. A pending message acts as a modal state: it swallows input until it is dismissed
 * and is painted over the list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends Screen {
    private SceneManager navigator;

    public static int lastSelection = 0;
    public static int scrollOffset = 0;
    private boolean showingMessage;

    private Image[] icons;

    private static final String[] MENU_LABELS = {
        "Хар-и", "Навык", "Вещи", "Ранг", "Пэт"
    };

    public MainMenuScreen(SceneManager navigator) {
        this.navigator = navigator;
        scrollOffset = 0;
        lastSelection = 0;
    }

    public final void enter() {
        // The icon array is created only on the first enter and is kept across later entries.
        if (icons == null) {
            icons = new Image[MENU_LABELS.length];
        }
        showingMessage = false;
    }

    public final void update() {
    }

    public final void handleKey(int keyCode) {
        // While a message is up, only raw key codes 5, 21 and 22 dismiss it, and every other key
        // is dropped.
        if (showingMessage) {
            if (keyCode == 5 || keyCode == 21 || keyCode == 22) {
                showingMessage = false;
            }
            return;
        }

        // Apart from the message test and handleListKey, routing uses MainCanvas's current game
        // action rather than the keyCode argument.
        int ga = MainCanvas.gameAction;
        if (ga == 8 || ga == 21) {
            activateItem(lastSelection);
            return;
        }
        if (ga == 22 || ga == 2) {
            // Scene 1 is removed before the switch to scene 0.
            navigator.removeScene(1);
            navigator.setScene(0);
            return;
        }
        if (ga == 1 || ga == 6) {
            // The new row and scroll are copied from GameMenu's static fields only when
            // handleListKey returns true.
            if (GameMenu.handleListKey(
                    keyCode, MENU_LABELS.length, scrollOffset, lastSelection)) {
                lastSelection = GameMenu.selectedRow;
                scrollOffset = GameMenu.firstRow;
            }
            return;
        }
        // keyToDigit yields -1 for no usable item, and any other result is passed as the menu
        // index.
        int key = MainCanvas.keyToDigit(ga, MENU_LABELS.length);
        if (key != -1) {
            activateItem(key);
        }
    }

    private void activateItem(int selected) {
        if (selected == 0) {
            CharacterScreen.setPendingAction(1);
            navigator.setScene(8);
        } else if (selected == 1) {
            SceneManager.setFrameDelay(1);
            navigator.setScene(12);
        } else if (selected == 2) {
            SceneManager.setFrameDelay(1);
            navigator.setScene(11);
        } else if (selected == 3) {
            navigator.setScene(24);
        } else if (selected == 4) {
            // Item 4 needs GameSettings.autoSave; without it a message is shown and the scene
            // stays put.
            if (!GameSettings.autoSave) {
                GameMenu.showMessage("Функция недоступна", (byte) 1);
                showingMessage = true;
                return;
            }
            navigator.setScene(25);
        }
    }

    public final void paintOverlay(Graphics g, boolean flag) {
        GameMenu.drawList(g, MENU_LABELS.length, MENU_LABELS, 0, lastSelection);
        if (showingMessage) {
            GameMenu.drawMessage(g);
        }
    }

    public final void paint(Graphics g) {
        paintOverlay(g, false);
    }
}
