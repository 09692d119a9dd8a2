/*
 * Shows a scrolling list of action entries and, from its last entry, a second list of chest
 * categories. Picking a row sends one byte code through PacketRouter and waits for a reply. The
 * state field runs 0 (list), then 1 (waiting), then 2 (reply message), then back to 0. subState
 * picks which of the two lists is shown. update turns the wait into the message once GameSettings
 * reports ready, and paint draws from the same two fields plus the shared GameMenu cursor and
 * scroll.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ActionMenuScreen {

    /**
     * The screen whose screenId is set to 0 when key 22 is pressed on the main list.
     */
    private MainMenuScreen2 owner;
    private byte   state;
    private byte   subState;
    /**
     * Cursor row of the main list, saved on entering the chest list; that switch only happens from
     * the last row, so it is always actionNames.length - 1 (18) when set.
     */
    private byte   savedIndex;
    private byte   savedScroll;
    /**
     * Row order fixes the code sent: row r sends 4 + r, so row 0 sends 4 and row 17 sends 21. The
     * last row (18) sends nothing and opens categoryNames instead.
     */
    private String[] actionNames = {
            "Хар-ки",
            "Блок-камень",
            "Экиперовка",
            "Ремонт",
            "Ремонтировать",
            "Радар",
            "Карта",
            "Навыки",
            "Соединение",
            "Очищение",
            "Уровень",
            "Q деньги",
            "Питомец",
            "Яйцо",
            "Эволюция",
            "Вылуп",
            "Ввод",
            "Отправить",
            "Сундуки"
    };
    /**
     * Rows of the chest list; row r sends 22 + r, giving 22 to 24, which carries on right after
     * the main list's last code 21.
     */
    private String[] categoryNames = {"Вещи", "Медикаменты", "Пэт-ящик"};

    public ActionMenuScreen(MainMenuScreen2 owner) {
        this.owner = owner;
    }

    public final void enter() {
        // Only state is reset here; subState keeps its last value across visits.
        this.state = 0;
        GameMenu.setPageSizeReset(true, (byte) actionNames.length, (byte) 21);
        GameMenu.setupMarquee();
    }

    public final void update() {
        // Completes a request sent from handleKey; clearing the flag first keeps the same reply
        // from being shown twice.
        if (this.state == 1 && GameSettings.isReady()) {
            GameSettings.setReady(false);
            GameMenu.showMessage(GameSettings.getCaption());
            this.state = 2;
        }
    }

    public final void handleKey(int key) {
        if (this.state == 0) {
            if (key == 5 || key == 21) {
                if (this.subState == 0) {
                    // the last entry opens the chest category list
                    if (GameMenu.cursorRow == actionNames.length - 1) {
                        this.subState = 1;
                        this.savedIndex = (byte) GameMenu.cursorRow;
                        this.savedScroll = (byte) GameMenu.scrollStep;
                        GameMenu.setPageSizeReset(true, (byte) categoryNames.length, (byte) 21);
                        return;
                    }
                    byte target = (byte) (4 + GameMenu.cursorRow);
                    RenderUtil.frameTick = 0;
                    // The flag is cleared before sending, so only a reply to this request can end
                    // the wait in update.
                    GameSettings.setReady(false);
                    PacketRouter.sendByteM(PlayerState2.getInstance().stage, target);
                    this.state = 1;
                    return;
                } else if (this.subState == 1) {
                    byte target = (byte) (22 + GameMenu.cursorRow);
                    RenderUtil.frameTick = 0;
                    GameSettings.setReady(false);
                    PacketRouter.sendByteM(PlayerState2.getInstance().stage, target);
                    this.state = 1;
                    return;
                }
                return;
            }
            if (key == 22) {
                if (this.subState == 0) {
                    this.owner.screenId = 0;
                    return;
                }
                if (this.subState == 1) {
                    // back to the main list, restoring its cursor and scroll
                    this.subState = 0;
                    // The saved cursor and scroll are written after this call, so they are what
                    // the list shows on return.
                    GameMenu.setPageSizeReset(false, (byte) actionNames.length, (byte) 21);
                    GameMenu.cursorRow = this.savedIndex;
                    GameMenu.scrollStep = this.savedScroll;
                    return;
                }
                return;
            }
            GameMenu.handleListNav(key);
        } else if (this.state == 2) {
            // While the reply is shown, keys 5, 21 and 22 close it and keys 3 and 1 scroll its
            // text.
            if (key == 5 || key == 21 || key == 22) {
                this.state = 0;
                return;
            }
            if (key == 3) {
                GameMenu.scrollMessageUp();
            } else if (key == 1) {
                GameMenu.scrollMessageDown();
            }
        }
    }

    public final void paint(Graphics g) {
        // States 0 and 1 both draw the list, with state 1 adding the wait dialog on top; state 2
        // draws only the message.
        if (this.state != 0 && this.state != 1) {
            if (this.state == 2) {
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                GameMenu.drawMessage(g);
            }
        } else {
            g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            String title = (this.subState == 0) ? "Помощь" : "Сундуки";
            GameMenu.drawHeader(g, title, null);
            GameMenu.drawPanel(g, (byte) 1, 0, 22,
                    GameData.screenWidth, GameData.screenHeight - 42, 600379);
            RenderUtil.drawStripedBackground(g, 3, 28,
                    GameData.screenWidth - 6, GameMenu.pageRows * 21 + 1,
                    21, new byte[]{0, 1});
            GameMenu.drawScrollList(g,
                    (this.subState == 0) ? this.actionNames : this.categoryNames, null);
            GameMenu.drawMarquee(g);
            GameMenu.drawHint(g,
                    "ОК - инфо 1 - вперёд 3 - назад", 4456259);
            g.setColor(930922);
            g.fillRect(0, GameData.screenHeight - 20,
                    GameData.screenWidth, 20);
            g.setColor(4948694);
            g.drawLine(0, GameData.screenHeight - 20,
                    GameData.screenWidth, GameData.screenHeight - 20);
            GameMenu.drawBottomBar(g);
            if (this.state == 1) {
                GameMenu.drawWaitDialog(g);
            }
        }
    }
}
