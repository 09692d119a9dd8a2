/*
 * Runs a four-entry battle menu. Picking an entry sends a request through PacketRouter and leaves
 * the screen waiting until BattleData flags a reply. update() then turns that reply into a
 * message, a paged level list or a reward summary. The state byte steers handleKey and paint: 0 is
 * the menu, 5 waits for a reply, 3 shows the paged list and 6 shows a message over the menu.
 * BattleData is static shared state: enter() clears its pending flag, and leaving the screen nulls
 * its arrays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Сцена боя.
public final class BattleScreen2 extends Screen {
    /**
     * Used only on exit, to remove scene 28 and then switch to scene 0.
     */
    public SceneManager2 canvas;
    /**
     * Names the outstanding request: 1 attack, 2 battle, 3 list, 4 reward. startAction sets it,
     * and update reads it only while state is 5.
     */
    private byte pendingAction;
    private byte state;
    /**
     * cursor and scroll copy GameMenu.selectedRow and firstRow after list navigation, so paint
     * redraws the same selection.
     */
    private byte cursor;
    /**
     * Index of the two-row page in the level list. Only a list request resets it to 0, so it
     * survives reopening the list otherwise.
     */
    private byte page;
    private byte scroll;
    /**
     * Indexed by BattleData.getOutcome() after an attack reply, so the outcome must stay within
     * 0..7.
     */
    private final String[] attackMessages = {
            "Захватите город в течении 5 минут",
            "Война неизбежна",
            "Следите за итогами",
            "Атака успешно завершена",
            "Все должны внести плату...",
            "Арена закрыта",
            "Ваше время вышло, попробуйте в следующий раз",
            "Вы уже атаковали...300"
    };
    /**
     * Read for battle replies. Valid outcomes are 0..5.
     */
    private final String[] resultMessages = {
            "Подготовтесь к бою",
            "Вы испугались и сбежали",
            "Вызвал вас на повторный бой чтобы отомстить",
            "Не приходят новости? Ошибка в клиенте",
            "Вы ещё не атаковали, нападите на город",
            "Арена закрыта"
    };
    /**
     * Prefix of the reward summary, indexed by outcome. Only outcome 0 adds details after it.
     */
    private final String[] medalMessages = {
            "Вознаграждение ",
            "Бой закончен, получите награду",
            "Действуйте",
            "Рюкзак полон",
            "Невозможно получить награду",
            "Вы уже брали награду"
    };
    /**
     * The order matches the startAction indices 0..3, which digit shortcuts also reach.
     */
    private static final String[] menuItems = {
            "Список",
            "Атаковать",
            "Атака",
            "Награда"
    };

    public BattleScreen2(SceneManager2 canvas) {
        this.canvas = canvas;
    }

    /**
     * Clearing the pending flag matters: a flag left over from earlier would make the next request
     * read a stale outcome at once.
     */
    public final void enter() {
        this.state = 0;
        this.pendingAction = 0;
        this.cursor = 0;
        this.scroll = 0;
        GameMenu.initList(menuItems.length, 0);
        BattleData.setPending(false);
    }

    /**
     * Polled each frame. A reply is consumed only while waiting, and the flag is cleared after any
     * action, including unknown ones.
     */
    public final void update() {
        if (this.state == 5 && BattleData.isPending()) {
            switch (this.pendingAction) {
                case 1: {
                    this.state = 6;
                    GameMenu.showMessage(this.attackMessages[BattleData.getOutcome()], (byte) 1);
                    break;
                }
                case 2: {
                    this.state = 6;
                    GameMenu.showMessage(this.resultMessages[BattleData.getOutcome()], (byte) 1);
                    break;
                }
                // Switches straight to the paged view. paint reads the list data from BattleData
                // itself.
                case 3: {
                    this.state = 3;
                    break;
                }
                case 4: {
                    this.state = 6;
                    StringBuffer sb = new StringBuffer("");
                    // Example: gold 50, exp 0 and one drop give "Деньги:50/m" plus one drop line.
                    // Each entry ends with the /m marker that also joins the header to the
                    // details.
                    if (BattleData.getOutcome() == 0) {
                        if (BattleData.getGold() > 0) {
                            sb.append("Деньги:");
                            sb.append(BattleData.getGold() + "");
                            sb.append("/m");
                            // Gold is credited when the reply is displayed. This runs once per
                            // reply because the pending flag is cleared afterwards.
                            PlayerState2.getInstance().storage.addValue(BattleData.getGold());
                        }
                        if (BattleData.getExp() > 0) {
                            sb.append("Опыт:");
                            sb.append(BattleData.getExp() + "");
                            sb.append("/m");
                        }
                        if (BattleData.getDrops() != null) {
                            Item2[] drops = BattleData.getDrops();
                            byte dropCount = (byte) BattleData.getDrops().length;
                            // Both the counter and the length are bytes, so this relies on the
                            // drop array staying small.
                            for (byte k = 0; k < dropCount; k = (byte) (k + 1)) {
                                sb.append("Одержали побед:");
                                sb.append(StringCache.getText(drops[k].code));
                                sb.append(drops[k].count + "");
                                sb.append("/m");
                            }
                        }
                    }
                    GameMenu.showMessage("" + this.medalMessages[BattleData.getOutcome()] + "/m" + sb.toString(), (byte) 1);
                    break;
                }
                default: {
                    break;
                }
            }
            BattleData.setPending(false);
        }
    }

    /**
     * In state 0 the code switches on MainCanvas.gameAction rather than n. Other states test n
     * directly, and state 5 ignores every key.
     */
    public final void handleKey(int n) {
        if (this.state == 0) {
            int action = MainCanvas.gameAction;
            switch (action) {
                case 1:
                case 6: {
                    // handleListKey returns true only when the selection changed. Only then are
                    // the new row and first visible row copied back.
                    if (!GameMenu.handleListKey(n, menuItems.length, this.scroll, this.cursor)) break;
                    this.cursor = (byte) GameMenu.selectedRow;
                    this.scroll = (byte) GameMenu.firstRow;
                    break;
                }
                case 2:
                case 22: {
                    // BattleData arrays are nulled before the scene switch, so the next visit
                    // starts without old list or reward data.
                    BattleScreen2.clearBattleData();
                    this.canvas.removeScene(28);
                    this.canvas.changeScene(0);
                    break;
                }
                case 8:
                case 21: {
                    this.startAction(this.cursor);
                    break;
                }
                default: {
                    // Any other action may map to a menu digit. A return of -1 means it has no
                    // mapping and nothing happens.
                    int digit = MainCanvas.keyToDigit(action, menuItems.length);
                    if (digit != -1) {
                        this.startAction(digit);
                    }
                }
            }
        } else if (this.state == 3) {
            // Key 22 returns to the menu, 0 pages back and 2 pages forward. Both are bounded to
            // 0..lastPage.
            if (n != 22) {
                if (n == 0) {
                    if (this.page > 0) {
                        this.page = (byte) (this.page - 1);
                    }
                } else if (n == 2) {
                    // Two slots per page. Example: 5 slots give lastPage 2 (pages 0, 1, 2), 4
                    // slots give 1, and 0 slots give -1, so no forward page.
                    int lastPage = BattleData.getSlotCount() % 2 == 0 ? BattleData.getSlotCount() / 2 - 1 : BattleData.getSlotCount() / 2;
                    if (this.page < lastPage) {
                        this.page = (byte) (this.page + 1);
                    }
                }
            } else {
                this.state = 0;
            }
        } else if (this.state == 6) {
            // While a message shows, keys 3 and 1 scroll it, and any other key closes it back to
            // the menu.
            if (n == 3) {
                GameMenu.scrollMessageUp();
            } else if (n == 1) {
                GameMenu.scrollMessageDown();
            } else {
                this.state = 0;
            }
        }
    }

    /**
     * Each entry sends its request with the player's stage and the session id, enters state 5 and
     * restarts RenderUtil.frameTick. An n outside 0..3 does nothing.
     */
    private void startAction(int n) {
        switch (n) {
            case 0: {
                PacketRouter.sendListRequest(PlayerState2.getInstance().stage, SceneManager2.getSessionId());
                this.state = 5;
                RenderUtil.frameTick = 0;
                this.pendingAction = 3;
                this.page = 0;
                break;
            }
            case 1: {
                PacketRouter.sendAttackRequest(PlayerState2.getInstance().stage, SceneManager2.getSessionId());
                this.state = 5;
                RenderUtil.frameTick = 0;
                this.pendingAction = 1;
                break;
            }
            case 2: {
                PacketRouter.sendBattleRequest(PlayerState2.getInstance().stage, SceneManager2.getSessionId());
                this.state = 5;
                RenderUtil.frameTick = 0;
                this.pendingAction = 2;
                break;
            }
            case 3: {
                PacketRouter.sendRewardRequest(PlayerState2.getInstance().stage, SceneManager2.getSessionId());
                this.state = 5;
                RenderUtil.frameTick = 0;
                this.pendingAction = 4;
            }
        }
    }

    private static void clearBattleData() {
        BattleData.setDrops(null);
        BattleData.setTags(null);
        BattleData.setMessages(null);
        BattleData.setIds(null);
        BattleData.setAmounts(null);
    }

    public final void paint(Graphics g) {
        if (this.state == 0) {
            GameMenu.drawList(g, menuItems.length, menuItems, this.scroll, this.cursor);
        } else if (this.state == 3) {
            int panelWidth = GameData.screenWidth;
            // Screens up to 128 wide use the full width, and wider ones use three quarters.
            // Example: 240 gives 180 with panelX 30.
            panelWidth = panelWidth <= 128 ? GameData.screenWidth : GameData.screenWidth * 3 >> 2;
            // Six font lines plus 40 pixels of padding, clamped to the screen height.
            int panelHeight = g.getFont().getHeight() * 6 + 40;
            panelHeight = panelHeight <= GameData.screenHeight ? panelHeight : GameData.screenHeight;
            int panelX = GameData.screenWidth - panelWidth >> 1;
            int panelY = GameData.screenHeight - panelHeight >> 1;
            GameMenu.drawPanel(g, (byte) 3, panelX, panelY, panelWidth, panelHeight, 0x4C2F1F);
            g.setColor(0xFFFFFF);
            int y = (short) (panelY + 10);
            short row = (short) (this.page * 2);
            short rowEnd = (short) (this.page * 2 + 2);
            // Two level ranges are shown per page
            for (; row < rowEnd; row++) {
                // Rows beyond the levels array, or any row when rank names are missing, are
                // skipped. The count and minute arrays are indexed by the same row.
                if (row < BattleData.getLevels().length && BattleData.getRankNames() != null) {
                    int x = panelX + 22;
                    // Label for the level range of this row: row 0 shows "1--10Lv:" and row 1
                    // shows "11--20Lv:".
                    g.drawString(row * 10 + 1 + "--" + (row * 10 + 10) + "Lv:", x, y, 20);
                    int valueX = x + (RenderUtil.defaultFont.stringWidth(row * 10 + 1 + "--" + (row * 10 + 10) + "Lv:") + 5);
                    g.drawString(BattleData.getRankNames()[row], valueX, y, 20);
                    y = y + (RenderUtil.defaultFont.getHeight() + 2);
                    // The second and third lines start from GameMenu.rowPadding, not from panelX.
                    x = GameMenu.rowPadding + 22;
                    g.drawString("Кол-во побед:", x, y, 20);
                    valueX = x + (RenderUtil.defaultFont.stringWidth("Кол-во побед:") + 5);
                    g.drawString(BattleData.getPlayerCounts()[row] + "Люди", valueX, y, 20);
                    y = y + (RenderUtil.defaultFont.getHeight() + 2);
                    x = GameMenu.rowPadding + 22;
                    g.drawString("Время атаки:", x, y, 20);
                    valueX = x + (RenderUtil.defaultFont.stringWidth("Время атаки:") + 5);
                    g.drawString(BattleData.getAttackMinutes()[row] + "Мин.", valueX, y, 20);
                    y = y + (RenderUtil.defaultFont.getHeight() + 2);
                }
            }
            // Arrows sit 16 pixels above the bottom edge of the panel, at the left and right
            // sides.
            if (this.page > 0) {
                UiImages.drawArrowLeft(g, panelX + 15, panelY + panelHeight + -16);
            }
            // This must match the formula in handleKey, or the arrow would appear where paging is
            // refused.
            int lastPage = BattleData.getSlotCount() % 2 == 0 ? BattleData.getSlotCount() / 2 - 1 : BattleData.getSlotCount() / 2;
            if (this.page < lastPage) {
                UiImages.drawArrowRight(g, panelX + panelWidth - 22, panelY + panelHeight + -16);
            }
        } else if (this.state == 6) {
            // The message and the wait dialog are both drawn over the menu list, so the menu stays
            // visible underneath.
            GameMenu.drawList(g, menuItems.length, menuItems, this.scroll, this.cursor);
            GameMenu.drawMessage(g);
        } else if (this.state == 5) {
            GameMenu.drawList(g, menuItems.length, menuItems, this.scroll, this.cursor);
            GameMenu.drawWaitDialog(g);
        }
    }
}
