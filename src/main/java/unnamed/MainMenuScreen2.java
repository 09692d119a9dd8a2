/*
 * Runs a seven-entry menu, and screenId picks what is active. Screen 0 is the list itself and
 * screen 5 a view built with the object. Screens 8, 9 and 11 are views created on first use,
 * screen 6 is an LCDUI form put on the display, and screen 7 is a prompt for GameData.portalUrl.
 * update, handleKey and render each dispatch on screenId, while openScreen sets it, clears pending
 * key state and prepares the chosen view. The exit entry instead opens a four-row dialog flagged
 * by dialogOpen; its OK ends the session and hands the chosen row to GameEngine.
 */
package unnamed;

import com.evrabex.tumo2.Tumo2MIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen2 {
    private int menuCursor;
    private int scrollOffset;
    /**
     * The order matters because activateMenuItem maps by index. Index 0 goes to screen 5, 1 to 11,
     * 2 to 8, 3 to 6, 4 to the portal prompt, 5 to 9 and 6 to the exit dialog.
     */
    private static final String[] MENU_LABELS = {"Топ", "Карта", "Помощь", "Опции", "Сайт", "Опыт", "Выйти"};
    public boolean dialogOpen;
    private boolean waitingAck;
    public boolean loginRequested;
    public int screenId;
    private RatingMenu mapView = new RatingMenu(this);
    private SettingsForm topView;
    private ActionMenuScreen ratingView;
    private ServiceMenu profileView;
    private LevelView eventView;

    /**
     * Clears pending key state so a key pressed before the menu appeared does not act in it. It
     * then sizes the list to the seven labels.
     */
    public final void reset() {
        MainCanvas.lastAction = -1;
        MainCanvas.lastKey = -1;
        MainCanvas.keyHeld = false;
        this.dialogOpen = false;
        this.waitingAck = false;
        this.loginRequested = false;
        this.screenId = 0;
        GameMenu.initList(MENU_LABELS.length, 1);
    }

    public final void update() {
        // Screen 6 gets no update, since the display shows the form rather than this menu.
        if (this.screenId == 6) {
            return;
        }
        if (this.screenId == 8) {
            this.ratingView.update();
        } else if (this.screenId == 9) {
            this.profileView.updateResult();
        } else if (this.screenId == 5) {
            // Screen 5 calls enterListState on every tick. Screens without a view of their own
            // just request a repaint.
            this.mapView.enterListState();
        } else if (this.screenId == 11) {
            this.eventView.update();
        } else {
            GameThread.repaintPending = true;
        }
    }

    public final void handleKey(int keyCode) {
        if (this.screenId == 0) {
            onMenuKey(keyCode);
        } else if (this.screenId == 5) {
            this.mapView.keyPressed(keyCode);
        } else if (this.screenId != 6) {
            if (this.screenId == 7) {
                // OK opens GameData.portalUrl through the platform and sets GameThread.running to
                // false. If the platform cannot open it, the exception is swallowed and the menu
                // stays, since screenId is already 0.
                if ((keyCode == 5) || (keyCode == 21)) {
                    this.screenId = 0;
                    try {
                        GameThread.midlet.platformRequest(GameData.portalUrl);
                        GameThread.running = false;
                        return;
                    } catch (ConnectionNotFoundException e) {
                        return;
                    }
                } else if (keyCode == 22) {
                    this.screenId = 0;
                    return;
                } else {
                    return;
                }
            } else if (this.screenId == 8) {
                this.ratingView.handleKey(keyCode);
            } else if (this.screenId == 9) {
                this.profileView.onKey(keyCode);
            } else if (this.screenId == 11) {
                this.eventView.onKey(keyCode);
            }
        }
    }

    private void onMenuKey(int keyCode) {
        int action = MainCanvas.gameAction;
        // While the exit dialog is open, raw key codes confirm or cancel, and game actions 1 and 6
        // move its selection.
        if (this.dialogOpen) {
            // OK in the exit dialog sends an event, stops the session worker and passes the chosen
            // row to GameEngine as it switches state.
            if ((keyCode == 5) || (keyCode == 21)) {
                PacketRouter.sendPing(PlayerState2.getInstance().stage);
                GameThread.getInstance().stopWorker();
                this.dialogOpen = false;
                GameEngine.pendingAction = GameMenu.selectedOption;
                GameEngine.setState(12);
            } else if (keyCode == 22) {
                this.dialogOpen = false;
            } else if (action == 1) {
                GameMenu.moveUp();
            } else if (action == 6) {
                GameMenu.moveDown();
            }
        } else if (this.waitingAck) {
            if (GameMenu.handleKey(keyCode)) {
                this.waitingAck = false;
            }
        } else if ((action == 8) || (action == 21)) {
            activateMenuItem(this.menuCursor);
        } else if ((action == 22) || (action == 2)) {
            GameEngine.setState(1);
        } else if ((action == 1) || (action == 6)) {
            // handleListKey returns true when the selection moved. Only then are the new row and
            // first row copied back.
            if (GameMenu.handleListKey(keyCode, MENU_LABELS.length, this.scrollOffset, this.menuCursor)) {
                this.menuCursor = GameMenu.selectedRow;
                this.scrollOffset = GameMenu.firstRow;
            }
        } else {
            // A result of -1 means no entry matches, and the key is ignored.
            int keyToIndex = MainCanvas.keyToDigit(action, MENU_LABELS.length);
            if (keyToIndex != -1) {
                activateMenuItem(keyToIndex);
            }
        }
    }

    private void activateMenuItem(int index) {
        if (index == 0) {
            openScreen(5);
        } else if (index == 1) {
            // Entry 1 opens only when GameSettings allows it. Otherwise the key does nothing.
            if (GameSettings.isNotBlocked()) {
                openScreen(11);
                this.loginRequested = true;
            }
        } else if (index == 2) {
            openScreen(8);
        } else if (index == 3) {
            openScreen(6);
        } else if (index == 4) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("Разъединение!");
            GameMenu.showPrompt(stringBuffer.toString());
            // The prompt waits in screen 7. OK opens GameData.portalUrl and back returns to the menu.
            this.screenId = 7;
        } else if (index == 5) {
            openScreen(9);
        } else if (index == 6) {
            // The exit dialog lists three choices after a blank first row. selectedOption starts
            // at 0 and goes to GameEngine.pendingAction on OK.
            String[] strArr = new String[4];
            strArr[0] = "  ";
            strArr[1] = "Назад к выбору перса";
            strArr[2] = "Назад к выбору сервера";
            strArr[3] = "Опыт";
            GameMenu.open(strArr, (byte) 3);
            GameMenu.selectedOption = 0;
            this.dialogOpen = true;
        }
    }

    /**
     * Screens 7, 8 and 9 draw the menu beneath their overlay. Screens 5 and 11 draw alone, and
     * screen 6 draws nothing because the form is on the display.
     */
    public final void render(Graphics graphics) {
        if (this.screenId == 0) {
            renderMenu(graphics);
        } else if (this.screenId == 5) {
            this.mapView.paint(graphics);
        } else if (this.screenId == 7) {
            renderMenu(graphics);
            GameMenu.drawPrompt(graphics);
        } else if (this.screenId == 8) {
            renderMenu(graphics);
            this.ratingView.paint(graphics);
        } else if (this.screenId == 9) {
            renderMenu(graphics);
            this.profileView.paint(graphics);
        } else if (this.screenId == 11) {
            this.eventView.paint(graphics);
        }
    }

    private void renderMenu(Graphics graphics) {
        GameMenu.drawList(graphics, MENU_LABELS.length, MENU_LABELS, this.scrollOffset, this.menuCursor);
        if (this.dialogOpen) {
            GameMenu.drawBox(graphics, 1);
        }
        if (this.waitingAck) {
            GameMenu.drawMessage(graphics);
        }
    }

    /**
     * Key state is cleared on every open, so the key that chose the entry does not act in the new
     * screen.
     */
    public final void openScreen(int id) {
        MainCanvas.lastAction = -1;
        MainCanvas.lastKey = -1;
        MainCanvas.keyHeld = false;
        this.screenId = id;
        if (this.screenId == 5) {
            this.mapView.open();
        } else if (this.screenId == 6) {
            // Views 6, 8, 9 and 11 are built once and reused, but each is re-initialised on every
            // open.
            if (this.topView == null) {
                this.topView = new SettingsForm(this);
            }
            this.topView.buildItems();
            MainCanvas.lastAction = -1;
            // setCurrent shows the form in place of the current displayable.
            Tumo2MIDlet.display.setCurrent(this.topView);
        } else if (this.screenId == 8) {
            if (this.ratingView == null) {
                this.ratingView = new ActionMenuScreen(this);
            }
            this.ratingView.enter();
        } else if (this.screenId == 9) {
            if (this.profileView == null) {
                this.profileView = new ServiceMenu(this);
            }
            this.profileView.reset();
        } else if (this.screenId == 11) {
            if (this.eventView == null) {
                this.eventView = new LevelView();
            }
            // The back reference and mode are set on every open, with openedFrom set after setupLevel.
            this.eventView.view = this;
            this.eventView.setupLevel();
            LevelView.openedFrom = 0;
        }
    }
}
