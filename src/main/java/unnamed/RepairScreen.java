/*
 * Shows the player's non-empty reserve items in a paged list and repairs either the selected one
 * or all of them through a server request. Control runs as a small state machine: 1 is the list, 2
 * the cost prompt, 3 waiting for the server, 4 a result message, with handleKey, update and paint
 * each branching on state. A repair is applied locally only after update sees result code 0, when
 * each eligible item's slot is raised to the ObjectCache count for its code. mode and slot, set by
 * the key handlers, decide what is priced, sent and repaired.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Equipment repair / durability restoration screen.
 * Lists the reserve items and restores their durability for a fee.
 */
public final class RepairScreen extends Screen {
    private SceneManager2 game;
    /**
     * Screen state: 1 list, 2 confirm prompt, 3 awaiting the server's result, 4 message; paint
     * also handles 0 with a wait dialog.
     */
    private byte state;
    private byte mode; // 0 single repair, 1 all repair
    /**
     * Reserve index sent with the request: the chosen item's original index in mode 0, and 0 in
     * mode 1.
     */
    private byte slot;
    /**
     * Price shown in the prompt, taken from totalCost just before the prompt opens.
     */
    private int cost;
    /**
     * Number of listed items; enter also uses it as the running fill index.
     */
    private byte count;
    private byte[] indices; // original reserve indices of the listed items
    private Item2[] items; // non-empty reserve items
    /**
     * Single card id passed to both setCards and drawCardRow.
     */
    public static final byte[] ICON = new byte[]{6};

    public RepairScreen(SceneManager2 game) {
        this.game = game;
    }

    public final void enter() {
        this.count = (byte) 0; // number of non-empty reserve items
        // Two passes over the reserve: the first counts non-null entries with a non-zero code so
        // the arrays can be sized exactly, the second fills them. Both passes must apply the same
        // test so they agree on the count.
        for (int i = 0; i < PlayerState2.getInstance().reserve.length; ++i) {
            Item2 item;
            if ((item = PlayerState2.getInstance().reserve[i]) != null && item.code != 0) {
                ++this.count;
            }
        }
        this.indices = new byte[this.count];
        this.items = new Item2[this.count];
        this.count = (byte) 0;
        for (int i = 0; i < PlayerState2.getInstance().reserve.length; ++i) {
            Item2 item;
            if ((item = PlayerState2.getInstance().reserve[i]) != null && item.code != 0) {
                this.indices[this.count] = (byte) i;
                this.items[this.count] = PlayerState2.getInstance().reserve[i];
                this.count++;
            }
        }
        GameMenu.setPageSize(this.count, (byte) 21);
        GameMenu.setCards(ICON);
        GameMenu.setupMarquee();
        // The status text needs the list set up first, since it reads GameMenu.itemCount and
        // cursorRow.
        this.refreshStatus();
        this.state = (byte) 1;
    }

    public final void update() {
        // Acts only in state 3 once BattleData reports a result. Code 0 applies the repair locally
        // and refreshes the durability text, 1 means not enough money, any other code is a
        // refusal; every path ends in state 4.
        if (this.state == 3 && BattleData.isResultReady()) {
            byte result;
            if ((result = BattleData.getResultCode()) == 0) {
                this.repairItems();
                this.refreshStatus();
                this.state = (byte) 4;
                GameMenu.showMessage("Отремонтировано!");
            } else {
                if (result == 1) {
                    this.state = (byte) 4;
                    GameMenu.showMessage("Недостаточно денег!");
                } else {
                    this.state = (byte) 4;
                    GameMenu.showMessage("Ремонт невозможен!");
                }
            }
        }
    }

    private void refreshStatus() {
        // Sets GameMenu.message to the selected item's name and its slot over the ObjectCache
        // count, e.g. slot 30 with count 50 gives "Прочность: 30/50"; an empty list or a null
        // entry clears it.
        if (GameMenu.itemCount > 0) {
            Item2 item;
            if ((item = this.items[GameMenu.cursorRow]) != null) {
                StringBuffer buffer;
                (buffer = new StringBuffer()).append(StringCache.getText(item.code));
                buffer.append("  ");
                int durability = ObjectCache.getById(item.code).count;
                buffer.append(new StringBuffer("Прочность: ").append(item.slot).append("/").append(durability).toString());
                GameMenu.message = buffer.toString();
            } else {
                GameMenu.message = "";
            }
        } else {
            GameMenu.message = "";
        }
    }

    //修理物品
    private void repairItems() {
        // Restores durability by setting slot to the ObjectCache count, and only items whose
        // isConsumable() is true change. Mode 0 touches the row under the cursor, mode 1 every
        // listed item.
        if (this.mode == 0) {

            short n = GameMenu.cursorRow;
            Item2 item;
            if ((item = this.items[n]) != null && item.code != 0) {
                if (item.isConsumable()) {
                    item.setSlot(ObjectCache.getById(item.code).count);
                }
            }
        } else if (this.mode == 1) {
            for (int i = 0; i < this.count; ++i) {
                Item2 item;
                if ((item = this.items[i]) != null && item.code != 0) {
                    if (item.isConsumable()) {
                        item.setSlot(ObjectCache.getById(item.code).count);
                    }
                }
            }
        }
    }

    //是否有需要修理的装备
    private boolean needsRepair() {
        // True when at least one eligible item's slot is below its ObjectCache count: the cursor
        // row in mode 0, any listed item in mode 1. A false result skips the prompt and the server
        // call.
        if (this.mode == 0) {

            short n = GameMenu.cursorRow;

            Item2 item;
            if ((item = this.items[n]) != null && item.code != 0 && item.isConsumable() && ObjectCache.getById(item.code).count > item.slot) {
                return true;
            }
        } else if (this.mode == 1) {
            for (int i = 0; i < this.items.length; i++) {
                Item2 item;
                if ((item = this.items[i]) != null && item.code != 0 && item.isConsumable() && ObjectCache.getById(item.code).count > item.slot) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    //总花费
    private int totalCost() {
        // Sums GameMenu.calcSellPrice for each consumable item in scope: the cursor row in mode 0,
        // every listed item in mode 1, whatever its current slot.
        int costs = 0;
        if (this.mode == 0) {

            short n = GameMenu.cursorRow;
            Item2 item;
            if ((item = this.items[n]) != null && item.code != 0 && item.isConsumable()) {
                costs += GameMenu.calcSellPrice(item);
            }
        } else if (mode == 1) {
            for (int i = 0; i < this.items.length; i++) {
                Item2 item;
                if ((item = this.items[i]) != null && item.code != 0) {
                    if (item.isConsumable()) {
                        costs += GameMenu.calcSellPrice(item);
                    }
                }
            }
            return costs;
        }
        return costs;
    }

    //开始修理
    private void startRepair() {
        // The request carries the stage, session id, mode, a zero byte and slot. State 3 then
        // makes update wait for BattleData's result, and paint puts the wait dialog over the list.
        BattleData.setWaiting(false);
        int mapId = PlayerState2.getInstance().stage;
        PacketRouter.sendShortThreeBytes(mapId, SceneManager2.getSessionId(), this.mode, (byte) 0, this.slot);
        RenderUtil.frameTick = 0;
        state = (byte) 3;
    }

    //修理?
    private void showConfirm() {
        String prompt;
        // Prompt is the question plus cost formatted by GameMenu.formatMoney; state 2 routes the
        // next keys to onConfirmKey.
        GameMenu.showPrompt(prompt = new StringBuffer("Ремонт? Расходы ").append(GameMenu.formatMoney(this.cost)).toString());
        state = (byte) 2;
    }

    public final void handleKey(int key) {
        // States 0 and 3 ignore keys, so the cursor cannot move while a request is outstanding;
        // this matters because repairItems reads cursorRow in mode 0 when the reply arrives.
        if (this.state == 1) {
            onMenuKey(key);
        } else if (this.state == 4) {
            onResultKey(key);
        } else if (this.state == 2) {
            onConfirmKey(key);
        }
    }

    private void onConfirmKey(int key) {
        // Keys 5 and 21 confirm and send the request; any other key returns to the list only when
        // GameMenu.handleBackKey returns true.
        if (key != 5 && key != 21) {
            if (GameMenu.handleBackKey(key)) {
                this.state = (byte) 1;
            }
        } else {
            this.startRepair();
        }
    }

    private void onResultKey(int key) {
        // Returns to the list when GameMenu.handleKey returns true.
        if (GameMenu.handleKey(key)) {
            this.state = (byte) 1;
        }
    }

    private void onMenuKey(int key) {
        if (key != 5 && key != 21) {
            // Key 22 leaves by removing scene 13 and switching to scene 11; key 10 prices a repair
            // of every listed item; other keys move the list cursor.
            if (key == 22) {
                this.game.removeScene(13);
                this.game.changeScene(11);
            } else if (key == 10) {
                this.mode = (byte) 1;
                this.slot = (byte) 0;
                if (needsRepair()) {
                    this.cost = this.totalCost();
                    this.showConfirm();
                } else {
                    this.state = (byte) 4;

                    if (this.count == 0) {
                        GameMenu.showMessage("Ремонт ненужен");
                    } else {
                        GameMenu.showMessage("Ремонт ненужен", (byte) 1);
                    }
                }
            } else {
                GameMenu.handleListNav(key);
            }
        } else if (GameMenu.itemCount > 0) {
            // Select on a row: a non-consumable item cannot be repaired, a consumable one already
            // at full slot needs none, otherwise mode 0 with the item's original reserve index as
            // slot goes to the cost prompt.
            short n = GameMenu.cursorRow;
            Item2 item;
            if ((item = this.items[n]) != null && item.code != 0) {
                if (item.isConsumable()) {
                    this.mode = (byte) 0;
                    this.slot = (byte) this.indices[n];
                    if (needsRepair()) {
                        this.cost = this.totalCost();
                        this.showConfirm();
                    } else {
                        this.state = (byte) 4;
                        GameMenu.showMessage("Ремонт ненужен");
                    }
                } else {
                    this.state = (byte) 4;
                    GameMenu.showMessage("Ремонт невозможен");
                }
            }
        }
    }

    public final void paint(Graphics graphics) {
        // Every state except 0 draws the list first, then layers the wait dialog, message or
        // prompt over it.
        if (this.state == 0) {
            GameMenu.drawWaitDialog(graphics);
        } else if (this.state == 1) {
            this.drawRepairScreen(graphics);
        } else if (this.state == 3) {
            this.drawRepairScreen(graphics);
            GameMenu.drawWaitDialog(graphics);
        } else if (this.state == 4) {
            this.drawRepairScreen(graphics);
            GameMenu.drawMessage(graphics);
        } else if (this.state == 2) {
            this.drawRepairScreen(graphics);
            GameMenu.drawPrompt(graphics);
        }
    }

    private void drawRepairScreen(Graphics graphics) {
        GameMenu.drawCardRow(graphics, ICON);


        graphics.drawImage(UiImages.getWeixianzhedi02(), GameData.screenWidth - 19 - 42, 0, 20);
        // Header counter shows the listed count against the reserve's capacity.
        GameMenu.drawNumberSeparated(graphics, GameMenu.itemCount, PlayerState2.getInstance().reserve.length, GameData.screenWidth - 54, 7);
        GameMenu.drawPanel(graphics, (byte) 1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
        int x = GameData.screenWidth - 6;
        // Striped rows cover pageRows rows of 21 pixels plus one.
        int y = GameMenu.pageRows * 21 + 1;
        byte[] bs = new byte[2];
        bs[1] = 1;
        RenderUtil.drawStripedBackground(graphics, 3, 28, x, y, 21, bs);
        GameMenu.drawItemList(graphics, this.items, (byte) 0);


        GameMenu.drawMarquee(graphics);
        GameMenu.drawHint(graphics, "0 - ремонт 1 - вперёд 3 - назад", 4456259);

        int v;
        // The storage value is split for drawPriceRow into the parts above and below 10000, e.g.
        // 123456 gives 12 and 3456.
        int i2 = (v = PlayerState2.getInstance().storage.value) / 10000;
        int vl = v - i2 * 10000;
        GameMenu.drawPriceRow(graphics, i2, vl);


        graphics.setColor(930922);
        graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        graphics.setColor(4948694);
        graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        graphics.setColor(5937151);
        // Anchor 36 is BOTTOM|LEFT in MIDP Graphics, so the text's bottom edge sits at the given
        // y.
        graphics.drawString("0 - ремонт всего", 6, GameData.screenHeight - 40 - RenderUtil.fontHeight, 36);
        GameMenu.drawBottomBar(graphics);
    }
}
