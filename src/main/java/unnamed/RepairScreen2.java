/*
 * Lists the bag entries for which isConsumable holds, shows each one's durability, and asks the
 * server to restore it. The state field drives every method: 0 is list navigation, 1 is the cost
 * prompt, 2 waits for the server reply, and 3 shows a result message. enter fills items and
 * itemIndices from the bag, and onIdleKey checks durability and cost. startRepair sends the
 * request, and update polls BattleData until the reply arrives. paint draws the list in every
 * state and adds the overlay that belongs to that state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 装备修理
public final class RepairScreen2 extends Screen
{
    /**
     * Passed to GameMenu.setCards in enter and to drawCardRow in paintRepairList.
     */
    public static final byte[] frame = { 5 };

    private SceneManager2 manager;
    private byte state;
    private byte itemCount;
    private byte[] itemIndices;
    private Item2[] items;
    /**
     * Reset to 0 on each selection; repairItem, canRepair and repairCost act only while it is 0.
     * startRepair sends it as the third value of the request.
     */
    private byte busy;
    /**
     * Bag index of the chosen item, taken from itemIndices. It is unrelated to Item2.slot, which
     * holds durability.
     */
    private byte slot;
    private int cost;

    public RepairScreen2(SceneManager2 manager)
    {
        this.manager = manager;
    }

    /**
     * Two passes: the first counts matching entries to size the arrays, and the second fills them
     * so that itemIndices[k] is the bag index of items[k]. For example, if only bag entries 1 and
     * 4 match, itemIndices is {1, 4}. items holds references to the bag's own Item2 objects, so
     * setSlot in repairItem changes the bag entry.
     */
    public final void enter()
    {
        this.state = 0;
        PlayerState2 playerState = PlayerState2.getInstance();
        this.itemCount = 0;
        for (int i = 0; i < playerState.bagSize; ++i)
            if (playerState.bag[i].isConsumable())
                ++this.itemCount;

        this.itemIndices = new byte[this.itemCount];
        this.items = new Item2[this.itemCount];
        this.itemCount = 0;
        for (byte index = 0; index < playerState.bagSize; ++index)
            if (playerState.bag[index].isConsumable()) {
                this.itemIndices[this.itemCount] = index;
                this.items[this.itemCount] = PlayerState2.getInstance().bag[index];
                ++this.itemCount;
            }

        // Rows are 21 pixels high, the same height paintRepairList uses for the stripes and the
        // box.
        GameMenu.setPageSize(this.itemCount, (byte)21);
        GameMenu.setCards(frame);
        GameMenu.setupMarquee();
        this.updateTitle();
        this.state = 0;
    }

    /**
     * Shows the cached name and current/maximum durability, where the maximum is the count of the
     * item's ObjectCache entry. For example, slot 30 and count 100 give "Прочность:30/100". The
     * message is empty when the list is empty.
     */
    private void updateTitle()
    {
        if (GameMenu.itemCount > 0) {
            StringBuffer buffer = new StringBuffer();
            Item2 item = this.items[GameMenu.cursorRow];
            buffer.append(StringCache.getText(item.code));
            buffer.append("  ");
            int maxDur = ObjectCache.getById(item.code).count;
            buffer.append(new StringBuffer("Прочность:").append(item.slot).append("/").append(maxDur).toString());
            GameMenu.message = buffer.toString();
        } else {
            GameMenu.message = "";
        }
    }
    // state == 2 && 修理 finished:
    // result 0 -> call repairItem() (restores item), OK
    // result 1 -> insufficient money
    // else -> cannot repair
    public final void update()
    {
        // Acts only in state 2, once the reply is ready. Every result moves to state 3, and
        // onResultKey returns to state 0.
        if (this.state == 2 && BattleData.isRepairReady())
        {
            byte result = BattleData.getRepairResult();
            if (result == 0) {
                this.repairItem();
                this.state = 3;
                GameMenu.showMessage("Отремонтировано!");
            } else if (result == 1) {
                this.state = 3;
                GameMenu.showMessage("Недостаточно денег!");
            } else {
                this.state = 3;
                GameMenu.showMessage("Невозможно отремонтировать");
            }
        }
    }

    // Set selected item slot = its def count (max durability)
    private void repairItem()
    {
        if (this.busy != 0) return;
        short cursor = GameMenu.cursorRow;
        Item2 item = this.items[cursor];
        SceneData info = ObjectCache.getById(item.code);
        // Sets durability back to the maximum locally after the server reports success.
        item.setSlot(info.count);
    }

    // Can repair if def.count > current slot
    private boolean canRepair()
    {
        if (this.busy != 0) return false;
        short cursor = GameMenu.cursorRow;
        Item2 item = this.items[cursor];
        SceneData info = ObjectCache.getById(item.code);
        // A full item, where slot equals count, makes onIdleKey show "Ремонт ненужен" instead of a
        // prompt.
        if (info.count > item.slot) return true;
        return false;
    }

    // Returns repair cost = sellPrice of item
    private int repairCost()
    {
        int cost = 0;
        if (this.busy == 0) {
            short cursor = GameMenu.cursorRow;
            Item2 item = this.items[cursor];
            // The quoted cost is the item's sell price as GameMenu.calcSellPrice computes it.
            cost = cost + GameMenu.calcSellPrice(item);
        }
        return cost;
    }

    private void startRepair()
    {
        // Clears the BattleData repair flag before sending; update then reads the reply through
        // isRepairReady and getRepairResult.
        BattleData.setRepairing(false);
        int stage = PlayerState2.getInstance().stage;
        short sid = SceneManager2.getSessionId();
        // Sends the stage, the session id from SceneManager2, busy, the constant 1, and the bag
        // index.
        PacketRouter.sendShortThreeBytes(stage, sid, this.busy, (byte)1, slot);
        RenderUtil.frameTick = 0;
        this.state = 2;
    }

    private void showRepairPrompt()
    {
        String msg = new StringBuffer("Ремонт? Расходы ").append(GameMenu.formatMoney(cost)).toString();
        GameMenu.showPrompt(msg);
        this.state = 1;
    }

    /**
     * Keys in state 2 fall through with no effect until update has handled the reply.
     */
    public final void handleKey(int key)
    {
        if (this.state == 0) {
            this.onIdleKey(key);
            return;
        }
        if (this.state == 3) {
            this.onResultKey(key);
            return;
        }
        if (this.state != 1) return;
        this.onConfirmKey(key);
    }

    private void onConfirmKey(int key)
    {
        // Keys 5 and 21 confirm, the same as in onIdleKey; GameMenu.handleBackKey decides whether
        // a key cancels back to the list.
        if (key == 5 || key == 21) {
            this.startRepair();
            return;
        }
        if (GameMenu.handleBackKey(key)) {
            this.state = 0;
        }
    }

    private void onResultKey(int key)
    {
        if (GameMenu.handleKey(key)) {
            this.state = 0;
        }
    }

    private void onIdleKey(int key)
    {
        if (key == 5 || key == 21) {
            // Confirm does nothing on an empty list, so cursorRow is never used to index empty
            // arrays.
            if (this.itemCount <= 0) return;
            this.busy = 0;
            this.slot = this.itemIndices[GameMenu.cursorRow];
            if (this.canRepair()) {
                this.cost = this.repairCost();
                this.showRepairPrompt();
            } else {
                this.state = 3;
                GameMenu.showMessage("Ремонт ненужен");
            }
        } else if (key == 22) {
            // Drops the cached repair screen (scene 12) and switches to scene 11.
            this.manager.removeScene(12);
            this.manager.changeScene(11);
        } else {
            GameMenu.handleListNav(key);
        }
    }

    public final void paint(Graphics g)
    {
        if (this.state == 0) {
            this.paintRepairList(g);
        } else if (this.state == 2) {
            this.paintRepairList(g);
            GameMenu.drawWaitDialog(g);
        } else if (this.state == 3) {
            this.paintRepairList(g);
            GameMenu.drawMessage(g);
        } else if (this.state == 1) {
            this.paintRepairList(g);
            GameMenu.drawPrompt(g);
        }
    }

    private void paintRepairList(Graphics g)
    {
        GameMenu.drawCardRow(g, frame);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4).
        g.drawImage(UiImages.getWeixianzhedi02(), GameData.screenWidth - 19 - 42, 0, 20);
        // Shows the number of listed items against the total bag capacity.
        GameMenu.drawNumberSeparated(g, GameMenu.itemCount,
            PlayerState2.getInstance().bag.length, GameData.screenWidth - 54, 7);
        GameMenu.drawPanel(g, (byte)1, 0, 22,
            GameData.screenWidth, GameData.screenHeight - 42, 600379);
        // 重绘列表边框
        int boxY = GameData.screenWidth - 6;
        // Covers pageRows rows of 21 pixels plus one line; for example, 5 rows give 106.
        int boxH = GameMenu.pageRows * 21 + 1;
        byte[] stripe = new byte[2];
        stripe[1] = 1;
        RenderUtil.drawStripedBackground(g, 3, 28, boxY, boxH, 21, stripe);
        // 物品列表
        GameMenu.drawItemList(g, this.items, (byte)0);
        GameMenu.drawMarquee(g);
        // 底提示
        GameMenu.drawHint(g,
            "ОК - ремонт 1- вперёд 3 - назад",
            4456259);
        // 金钱
        int allMoney = PlayerState2.getInstance().storage.value;
        // Splits the stored money by 10000: 123456 becomes 12 and 3456.
        int gold = allMoney / 10000;
        int sov = allMoney - gold * 10000;
        GameMenu.drawPriceRow(g, gold, sov);
        // 底栏
        g.setColor(930922);
        g.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        g.setColor(4948694);
        g.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomBar(g);
    }
}
