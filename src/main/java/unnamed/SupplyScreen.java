/*
 * Lets the player submit clan scrolls from the bag, identified by item codes 3186, 3187 and 3188,
 * and reports the clan stat change the server returns. enter collects copies of the matching bag
 * items along with their bag slots. Selecting one either asks for a quantity, when isBound is
 * true, or sends the whole stack. beginTrade sends the request and waits in state 3 for
 * GameState2.isPromoted(); update then removes the accepted count from the bag and shows a result
 * message in state 4, after which any of keys 5, 21 or 22 returns to scene 16.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// ========== 氏族卷轴 ==========
// 提交氏族卷轴以增加氏族储备
public final class SupplyScreen extends Screen {
    private SceneManager2 host;
    /**
     * 0 list, 1 quantity input, 2 message over the list, 3 waiting for the server, 4 final message
     * before leaving.
     */
    private int state;
    private byte count;
    private Item2[] units;
    /**
     * Bag slot of each entry in units, at the same index, used to remove items from the right slot
     * afterwards.
     */
    private byte[] unitSlots;
    private Item2 selectedUnit;
    private byte selectedSlot;
    private String[] categoryNames;

    public SupplyScreen(SceneManager2 n) {
        this.categoryNames = new String[]{"Капитал", "Оружие", "Материальные ресурсы"};
        this.host = n;
    }

    public final void enter() {
        final PlayerState2 player = PlayerState2.getInstance();
        this.count = 0;
        // The first pass only counts matches so the arrays can be sized exactly; the second pass
        // fills them.
        for (byte b = 0; b < player.bagSize; ++b) {
            final int i = (player.bag[b]).code;
            if (i == 3187 || i == 3188 || i == 3186) {
                ++this.count;
            }
        }
        this.units = new Item2[this.count];
        this.unitSlots = new byte[this.count];
        // With nothing to submit, the screen goes straight to state 4, where any of keys 5, 21 or
        // 22 leaves.
        if (this.count == 0) {
            GameMenu.showMessage("Вы не имеете клан-свитки", (byte) 1);
            this.state = 4;
            return;
        }
        this.count = 0;
        for (byte b2 = 0; b2 < player.bagSize; ++b2) {
            final int j = (player.bag[b2]).code;
            if (j == 3187 || j == 3188 || j == 3186) {
                // The entries are copies, so changing count for a partial submit leaves the bag
                // item untouched.
                this.units[this.count] = (player.bag[b2]).copy();
                this.unitSlots[this.count] = b2;
                ++this.count;
            }
        }
        GameMenu.setPageSizeReset(true, (byte) this.units.length, (byte) 21);
        GameMenu.setupMarquee();
        this.state = 0;
    }

    public final void update() {
        if (this.state == 3 && GameState2.isPromoted()) {
            final byte result = GameState2.getStatusKind();
            final StringBuffer sb2 = new StringBuffer();
            // Status 0 removes the whole submitted count. Status 2 removes count minus
            // getNotice(); for example, submitting 10 with a notice of 3 removes 7. Status 1 and
            // unknown values remove nothing.
            if (result == 0) {
                PlayerState2.getInstance().removeItemAt(this.selectedSlot, this.selectedUnit.count);
                // getStatusSubKind indexes categoryNames, so it must be 0, 1 or 2.
                final String techName = this.categoryNames[GameState2.getStatusSubKind()];
                sb2.append("Ваш клан ");
                sb2.append(techName);
                sb2.append("Популярность увеличина ");
                sb2.append(GameState2.getStatusValue());
                sb2.append("Популярность увеличена.");
                sb2.append(GameState2.getStatusLimit());
            } else if (result == 1) {
                sb2.append("Все товары и изделия неправельны.");
            } else if (result == 2) {
                final String msg = this.categoryNames[GameState2.getStatusSubKind()];
                sb2.append("Ваш клан ");
                sb2.append(msg);
                sb2.append("Популярность увеличина ");
                sb2.append(GameState2.getStatusValue());
                sb2.append("Популярность увеличена.");
                sb2.append(GameState2.getStatusLimit());
                sb2.append(".");
                final short msgCode = this.selectedUnit.code;
                if (msgCode == 3187) {
                    sb2.append("Сегодня лимит материальных запасов, зайте запасы завтра");
                } else if (msgCode == 3188) {
                    sb2.append("Сегодня лимит капитала, зайте запасы завтра");
                } else if (msgCode == 3186) {
                    sb2.append("Сегодня лимит оружейных запасов, зайте запасы завтра");
                }
                final byte notice = GameState2.getNotice();
                PlayerState2.getInstance().removeItemAt(this.selectedSlot, (byte) (this.selectedUnit.count - notice));
            } else {
                sb2.append("Неожиданная ошибка");
            }
            GameMenu.showMessage(sb2.toString(), (byte) 1);
            this.state = 4;
        }
    }

    public final void handleKey(final int n) {
        if (this.state == 4) {
            if (n == 5 || n == 21 || n == 22) {
                this.host.removeScene(26);
                this.host.changeScene(16);
            } else if (n == 3) {
                GameMenu.scrollMessageUp();
            } else if (n == 1) {
                GameMenu.scrollMessageDown();
            }
        } else if (this.state == 0) {
            if (n == 5 || n == 21) {
                final Item2 item = this.units[GameMenu.cursorRow];
                // Items for which isBound returns true go through number input capped at the stack
                // count; the rest submit the entire stack.
                if (item.isBound()) {
                    GameMenu.startNumberInput(1, item.count);
                    this.state = 1;
                } else {
                    this.selectedUnit = item;
                    this.selectedSlot = this.unitSlots[GameMenu.cursorRow];
                    this.beginTrade();
                }
            } else if (n == 22) {
                this.host.removeScene(26);
                this.host.changeScene(16);
            } else {
                GameMenu.handleListNav(n);
            }
        } else if (this.state == 1) {
            if (n == 21 || n == 5) {
                // The entered number is cast to a byte before comparison; a value of 0 or less
                // leaves the screen in input mode.
                final byte b = (byte) GameMenu.getEnteredNumber();
                final Item2 item2 = this.units[GameMenu.cursorRow];
                if (b > item2.count) {
                    GameMenu.showMessage("Недостаточно", (byte) 1);
                    return;
                }
                if (b > 0) {
                    (this.selectedUnit = item2.copy()).count = b;
                    this.selectedSlot = this.unitSlots[GameMenu.cursorRow];
                    this.beginTrade();
                    return;
                }
            } else if (n == 22) {
                // Key 22 deletes a digit first and returns to the list only when popDigit returns
                // false.
                if (!GameMenu.popDigit()) {
                    this.state = 0;
                }
            } else {
                final int lastKey;
                // lastKey codes 48 to 57 are the characters '0' to '9', so subtracting 48 gives
                // the digit.
                if (n != -1 && (lastKey = MainCanvas.lastKey) >= 48 & lastKey <= 57) {
                    GameMenu.pushDigit(lastKey - 48);
                }
            }
        } else if (this.state == 2) {
            if (n == 5 || n == 21 || n == 22) {
                this.state = 0;
            } else if (n == 3) {
                GameMenu.scrollMessageUp();
            } else if (n == 1) {
                GameMenu.scrollMessageDown();
            }
        }
    }

    private void beginTrade() {
        // The flag is cleared before sending, so state 3 waits until it is set again.
        GameState2.setPromoted(false);
        PacketRouter.requestClanRoles(PlayerState2.getInstance().stage, SceneManager2.getSessionId(), this.selectedSlot, this.selectedUnit);
        this.state = 3;
        RenderUtil.frameTick = 0;
    }

    public final void paint(final Graphics graphics) {
        // While waiting or showing the final message, the home scene is painted underneath instead
        // of the list.
        if (this.state == 4) {
            this.host.homeScene.paintOverlay(graphics, true);
            GameMenu.drawMessage(graphics);
        } else if (this.state == 0 || this.state == 1 || this.state == 2) {
            GameMenu.drawHeader(graphics, "Запасы увеличены", null);
            GameMenu.drawPanel(graphics, (byte) 1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
            RenderUtil.drawStripedBackground(graphics, 3, 28, GameData.screenWidth - 6, GameMenu.pageRows * 21 + 1, 21, new byte[]{0, 1});
            GameMenu.drawItemList(graphics, this.units, (byte) 0);
            GameMenu.drawMarquee(graphics);
            GameMenu.drawHint(graphics, "ОК - выбор 1 - вперёд 3 - назад", 4456259);
            graphics.setColor(930922);
            graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
            graphics.setColor(4948694);
            graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
            GameMenu.drawBottomBar(graphics);
            if (this.state == 1) {
                GameMenu.drawNumberInput(graphics);
            } else if (this.state == 2) {
                GameMenu.drawMessage(graphics);
            }
        } else if (this.state == 3) {
            this.host.homeScene.paintOverlay(graphics, true);
            GameMenu.drawWaitDialog(graphics);
        }
    }
}
