/*
 * Runs an equipment upgrade screen as a state machine driven by enter, update, handleKey and
 * paint. enter requests upgrade info and sets state 0. update polls BattleData until the reply
 * arrives and shows the costs (state 2). A confirming key brings up a payment prompt (3), and
 * accepting it lists the bag's rare items (4). Choosing a row sends an upgrade request (5); update
 * then applies the reply to money, bag and list, and shows a message (1) that returns to the list
 * on a key. Code 22 at the prompt or list removes scene 40 and switches to scene 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PurchaseScreen extends Screen {
    private SceneManager2 controller;
    /**
     * Step: 0 waiting for info, 2 showing costs, 3 prompt, 4 item list, 5 waiting for the upgrade
     * result, 1 showing that result.
     */
    private byte state;
    /**
     * Number of list rows found by collectItems. While it is 0, the list keys other than 22 do
     * nothing.
     */
    private byte count;
    private Item2[] items;
    /**
     * Bag slot of each list row, so items[r] was copied from bag[itemIndexes[r]].
     */
    private byte[] itemIndexes;

    public PurchaseScreen(SceneManager2 scene) {
        this.controller = scene;
    }

    public final void enter() {
        RenderUtil.frameTick = 0;
        // The ready flag is cleared before the request, so update waits for this reply rather than
        // acting on an earlier one.
        BattleData.setUpgradeInfoReady(false);
        PacketRouter.requestUpgradeInfo(PlayerState2.getInstance().stage, SceneManager2.getSessionId());
        GameMenu.setupMarquee();
        this.state = 0;
    }

    public final void update() {
        if (this.state == 0) {
            if (BattleData.hasUpgradeInfo()) {
                BattleData.setUpgradeInfoReady(false);
                StringBuffer sb = new StringBuffer();
                byte count = BattleData.getUpgradeInfoCount();
                byte[] levels = BattleData.getUpgradeLevels();
                int[] costs = BattleData.getUpgradeCosts();
                // Entries are joined with "/m" with nothing before the first, e.g. two entries
                // give level, text, cost, "/m", level, text, cost.
                for (byte i = 0; i < count; i++) {
                    if (i != 0) sb.append("/m");
                    sb.append(levels[i]);
                    sb.append("\u041d\u0443\u0436\u043d\u043e \u0443\u043b\u0443\u0447\u0448\u0438\u0442\u044c");
                    sb.append(GameMenu.formatMoney(costs[i]));
                }
                GameMenu.showMessage(sb.toString(), (byte) 1);
                this.state = 2;
            }
        } else if (this.state == 5 && BattleData.hasUpgradeResult()) {
            BattleData.setUpgradeResultReady(false);
            byte rc = BattleData.getUpgradeResult();
            Item2 newItem = null;
            StringBuffer msg = new StringBuffer();
            if (rc == 0 || rc == 1) {
                int money;
                // Results 0 and 1 both set the wallet value and storage value to the money
                // BattleData reports.
                PlayerState2.getInstance().wallet.value = money = BattleData.getMoney();
                PlayerState2.getInstance().storage.value = money;
                if (rc == 0) {
                    // GameMenu.cursorRow is the row chosen in state 4. itemIndexes turns it into a
                    // bag slot, and the upgraded item replaces both that slot and the list row,
                    // keeping the list in step with the bag.
                    byte ix = this.itemIndexes[GameMenu.cursorRow];
                    newItem = BattleData.getUpgradedItem();
                    PlayerState2.getInstance().bag[ix] = newItem;
                    this.items[GameMenu.cursorRow] = newItem;
                }
            }
            // Codes 0 to 4 each append their own message; any other code appends nothing before
            // showMessage is called.
            if (rc == 0) {
                msg.append("\u0423\u0441\u043f\u0435\u0445");
                msg.append(StringCache.getText(newItem.code));
            } else if (rc == 1) {
                msg.append("\u041d\u0435\u0443\u0434\u0430\u0447\u0430, \u0432\u0435\u0449\u0438 \u0443\u0442\u0440\u0430\u0447\u0435\u043d\u044b!");
            } else if (rc == 2) {
                msg.append("\u041d\u0435\u043f\u043e\u0434\u0445\u043e\u0434\u044f\u0449\u0430\u044f \u044d\u043a\u0438\u043f\u0435\u0440\u043e\u0432\u043a\u0430!");
            } else if (rc == 3) {
                msg.append("\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u0434\u0435\u043d\u0435\u0433!");
            } else if (rc == 4) {
                msg.append("\u041d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e!");
            }
            GameMenu.showMessage(msg.toString());
            this.state = 1;
        }
    }

    public final void handleKey(int keyCode) {
        if (this.state == 2) {
            // Codes 21, 5 and 22 all lead to the prompt, so 22 cannot leave the screen from this
            // cost message.
            if (keyCode == 21 || keyCode == 5 || keyCode == 22) {
                GameMenu.showPrompt("\u0417\u0430\u043f\u043b\u0430\u0442\u0438\u0442\u044c?");
                this.state = 3;
            } else if (keyCode == 3) {
                GameMenu.scrollMessageUp();
            } else if (keyCode == 1) {
                GameMenu.scrollMessageDown();
            }
        } else if (this.state == 3) {
            if (keyCode == 21 || keyCode == 5) {
                this.collectItems();
            } else if (keyCode == 22) {
                this.controller.removeScene(40);
                this.controller.changeScene(0);
            }
        } else if (this.state == 4) {
            if (keyCode == 5 || keyCode == 21) {
                // With no collected items, confirming does nothing.
                if (this.count > 0) {
                    byte index = this.itemIndexes[GameMenu.cursorRow];
                    Item2 sel = PlayerState2.getInstance().bag[index];
                    int stage = PlayerState2.getInstance().stage;
                    RenderUtil.frameTick = 0;
                    BattleData.setUpgradeResultReady(false);
                    // Sends the bag slot and the item held there, not the list copy, then waits in
                    // state 5 for update to read the result.
                    PacketRouter.requestUpgrade(stage, SceneManager2.getSessionId(), index, sel);
                    this.state = 5;
                }
            } else if (keyCode == 22) {
                this.controller.removeScene(40);
                this.controller.changeScene(0);
            } else if (this.count > 0) {
                GameMenu.handleListNav(keyCode);
            }
        } else if (this.state == 1) {
            if (keyCode == 21 || keyCode == 5 || keyCode == 22) {
                this.state = 4;
            } else if (keyCode == 3) {
                GameMenu.scrollMessageUp();
            } else if (keyCode == 1) {
                GameMenu.scrollMessageDown();
            }
        }
    }

    public final void paint(Graphics g) {
        if (this.state == 0) {
            GameMenu.drawWaitDialog(g);
        } else if (this.state == 2) {
            GameMenu.drawMessage(g);
        } else if (this.state == 3) {
            GameMenu.drawPrompt(g);
        } else if (this.state == 4 || this.state == 5 || this.state == 1) {
            GameMenu.drawHeader(g, " \u041f\u043b\u0430\u0442\u0430", null);
            GameMenu.drawPanel(g, (byte) 1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 0x092A3B);
            int detailX = GameData.screenWidth - 6;
            // Striped area height is 21 pixels per page row plus 1, e.g. 8 rows give 169. The 21
            // matches the row height given to setPageSize.
            int detailY = GameMenu.pageRows * 21 + 1;
            byte[] pattern = new byte[2];
            pattern[1] = 1;
            // Pattern {0, 1} alternates the stripe from one 21-pixel row to the next.
            RenderUtil.drawStripedBackground(g, 3, 28, detailX, detailY, 21, pattern);
            GameMenu.drawItemList(g, this.items, (byte) 0);
            GameMenu.drawMarquee(g);
            GameMenu.drawHint(g, "\u041e\u041a - \u0432\u044b\u0431\u043e\u0440 1 - \u0432\u043f\u0435\u0440\u0451\u0434 3 - \u043d\u0430\u0437\u0430\u0434", 0x43FF43);
            // Fills the bottom 20 pixels and rules its top edge before drawBottomBar paints over
            // that strip.
            g.setColor(0x0E346A);
            g.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
            g.setColor(0x4B82D6);
            g.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
            GameMenu.drawBottomBar(g);
            if (this.state == 5) {
                GameMenu.drawWaitDialog(g);
            } else if (this.state == 1) {
                GameMenu.drawMessage(g);
            }
        }
    }

    // gathers copies of the upgradable bag items and remembers their bag slots
    private void collectItems() {
        // Makes two passes over the first bagSize slots. The first counts matching items to size
        // both arrays; the second fills them, reusing count as the write position. For example,
        // rare items in slots 1 and 3 give count 2 and itemIndexes {1, 3}, so list row 1 maps to
        // bag slot 3.
        PlayerState2 player = PlayerState2.getInstance();
        this.count = 0;
        for (byte i = 0; i < player.bagSize; i++) {
            if (isUpgradable(player.bag[i])) {
                this.count++;
            }
        }
        this.items = new Item2[this.count];
        this.itemIndexes = new byte[this.count];
        this.count = 0;
        for (byte i = 0; i < player.bagSize; i++) {
            Item2 item;
            if (isUpgradable(item = player.bag[i])) {
                this.items[this.count] = item.copy();
                this.itemIndexes[this.count] = i;
                this.count++;
            }
        }
        // setPageSize receives the final count, so paging covers exactly the collected rows.
        GameMenu.setPageSize(this.count, (byte) 21);
        this.state = 4;
    }

    /**
     * An item qualifies exactly when its isRare returns true.
     */
    private static boolean isUpgradable(Item2 item) {
        return item.isRare();
    }
}
