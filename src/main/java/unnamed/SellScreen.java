/*
 * Runs the sell screen as a state machine over the player's bag. From the list (state 0) confirm
 * shows item details (1), then a sell prompt (6). For counted items a quantity entry (3) follows;
 * sellItem then sends the request and waits (4). update polls for the server's answer in state 4,
 * credits the price, removes the sold goods and shows the result (5); refusals use state 2.
 * handleKey and paint both dispatch on the same state field, so a new state needs a branch in
 * each.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SellScreen extends Screen {
   private SceneManager2 navigator;
   /**
    * 0 list, 1 details, 2 refusal message, 3 quantity entry, 4 waiting for the server, 5 result
    * message, 6 sell prompt.
    */
   private int state;
   private Item2[] items;
   private byte lastBagSize;
   private byte sellCount;
   /**
    * Index 0 is the success text, followed by the formatted income; index 1 is the failure text.
    */
   private static final String[] messages = new String[]{"Продажа завершина. Доход ", "Продажа не удалась"};
   public static final byte[] softKeys = new byte[]{20, 21};

   public SellScreen(SceneManager2 navigator) {
      this.navigator = navigator;
      this.state = 0;
   }

   /**
    * The bag and its size are read fresh on every entry. lastBagSize holds the bag size,
    * and the list page size is built from it.
    */
   public final void enter() {
      this.items = PlayerState2.getInstance().bag;
      this.lastBagSize = PlayerState2.getInstance().bagSize;
      this.state = 0;
      GameMenu.setCards(softKeys);
      GameMenu.cardSelected = 1;
      GameMenu.setPageSizeReset(true, this.lastBagSize, (byte)21);
      GameMenu.setupMarquee();
   }

   private void reset() {
      this.items = null;
      this.lastBagSize = 0;
   }

   public final void update() {
      // Runs only while waiting; until isResultReady is true each frame does nothing, and
      // showMessage then leaves state 4.
      if(this.state == 4 && BattleData.isResultReady()) {
         String msg = messages[BattleData.getResultCode() == 0?0:1];
         if(BattleData.getResultCode() == 0) {
            Item2 item = this.items[GameMenu.cursorRow];
            byte rate = SceneManager2.getSessionType();
            // Example: xp 200, rate 50, slot 30, count 60 gives 200*50*30/6000 = 50 by integer
            // division. A counted item sold three at a time then yields 150.
            int baseValue = ObjectCache.getById(item.code).count;
            short value = item.slot;
            // A zero base count would divide by zero, so both factors become 1 and the price
            // reduces to xp*rate/100, e.g. 200*50/100 = 100.
            if(baseValue == 0) {
               baseValue = 1;
               value = 1;
            }

            // scaled sale price, multiplied by the sold count for counted items
            int unitPrice = item.xp * rate * value / (100 * baseValue);
            // sellCount is 0 for uncounted items, so the factor is forced to 1 instead.
            int price = unitPrice * (item.isBound()?this.sellCount:(byte)1);
            PlayerState2.getInstance().storage.addValue(price);
            PlayerState2.getInstance().removeItemAt((int)GameMenu.cursorRow, this.sellCount);
            // A list row is dropped only when the bag shrank, meaning the slot emptied rather than
            // only losing part of a stack.
            if(this.lastBagSize > PlayerState2.getInstance().bagSize) {
               GameMenu.removeItem();
            }

            // The bag is read again so later indexing by cursorRow sees the new contents.
            this.items = PlayerState2.getInstance().bag;
            this.lastBagSize = PlayerState2.getInstance().bagSize;
            msg = (new StringBuffer(String.valueOf(msg))).append(GameMenu.formatMoney(price)).toString();
         }

         this.showMessage(msg);
      }

   }

   /**
    * Builds the text for the item under the cursor; counted items get an extra quantity line.
    */
   private void showItemInfo() {
      Item2 item = this.items[GameMenu.cursorRow];
      short itemId = item.code;
      String hex = StringCache.getText(itemId);
      String name = GameMenu.getLocalizedText(itemId);
      StringBuffer info = GameMenu.buildItemInfo(hex, name, item, true, false, SceneManager2.getSessionType());
      info.append("/m");
      if(item.isBound()) {
         info.append("Кол-во: ");
         info.append(item.count);
      }

      GameMenu.showMessage(info.toString());
      this.state = 1;
   }

   private void showMessage(String msg) {
      GameMenu.showMessage(msg, (byte)1);
      this.state = 5;
   }

   /**
    * State 4 has no branch, so keys are ignored while the server answer is awaited.
    */
   public final void handleKey(int keyCode) {
      if(this.state == 0) {
         this.handleIdleKey(keyCode);
      } else if(this.state == 1) {
         this.handleInfoKey(keyCode);
      } else if(this.state == 2) {
         this.handleMessageKey(keyCode);
      } else if(this.state == 3) {
         this.handleCountKey(keyCode);
      } else if(this.state == 5) {
         this.handleResultKey(keyCode);
      } else if(this.state == 6) {
         if(GameMenu.handleBackKey(keyCode)) {
            this.state = 0;
            return;
         }

         // Checks run in order: a quest item and an item failing isHidden both end in a refusal
         // message (state 2) and are never sent.
         if(keyCode == 5 || keyCode == 21) {
            Item2 item = this.items[GameMenu.cursorRow];
            if(item.isLocked()) {
               GameMenu.showMessage("Невозможно продать, Вещь нужна для выполнения квеста", (byte)1);
               this.state = 2;
               return;
            }

            if(!item.isHidden()) {
               GameMenu.showMessage("Вещь невозможно продать", (byte)1);
               this.state = 2;
               return;
            }

            // Uncounted items are sent at once with count 0, which leaves the item's own count
            // untouched in sellItem.
            if(!item.isBound()) {
               this.sellCount = 0;
               this.sellItem((byte)0);
               return;
            }

            this.state = 3;
            GameMenu.startNumberInput((int)item.count, (int)item.count);
         }
      }

   }

   /**
    * 22 leaves to scene 0 and 0 opens scene 7, both first dropping scene 6 and the bag reference;
    * other keys move the list.
    */
   private void handleIdleKey(int keyCode) {
      if(keyCode != 5 && keyCode != 21) {
         if(keyCode == 22) {
            this.reset();
            this.navigator.removeScene(6);
            this.navigator.changeScene(0);
         } else if(keyCode == 0) {
            this.reset();
            this.navigator.removeScene(6);
            this.navigator.setScene(7);
         } else {
            GameMenu.handleListNav(keyCode);
         }
      } else if(GameMenu.cursorRow != -1) {
         BattleData.setInputLocked(false);
         this.showItemInfo();
      }

   }

   /**
    * Switches to waiting before sending, so update starts polling on the next frame.
    */
   private void sellItem(byte count) {
      this.state = 4;
      RenderUtil.frameTick = 0;
      BattleData.setInputLocked(false);
      int stage = PlayerState2.getInstance().stage;
      Item2 item = PlayerState2.getInstance().itemAt((byte)GameMenu.cursorRow);
      // A non-zero count overwrites the bag item's count so the packet carries the quantity
      // chosen.
      if(count != 0) {
         item.count = count;
      }

      PacketRouter.sendSlotByte(stage, SceneManager2.getSessionId(), (byte)GameMenu.cursorRow, item);
   }

   private void handleInfoKey(int keyCode) {
      if(keyCode == 22) {
         this.state = 0;
      } else if(keyCode != 5 && keyCode != 21) {
         if(keyCode == 3) {
            GameMenu.scrollMessageUp();
         } else if(keyCode == 1) {
            GameMenu.scrollMessageDown();
         }
      } else {
         GameMenu.showPrompt("Продать? ");
         this.state = 6;
      }
   }

   private void handleMessageKey(int keyCode) {
      if(GameMenu.handleKey(keyCode)) {
         this.state = 0;
      }

   }

   /**
    * The number is cast to byte: 200 becomes -56, fails both tests, and the screen stays in entry.
    * A count above the stock shows an error (state 5), and 0 also leaves entry open.
    */
   private void handleCountKey(int keyCode) {
      if(keyCode == 21 || keyCode == 5) {
         byte count = (byte)GameMenu.getEnteredNumber();
         if(count > this.items[GameMenu.cursorRow].count) {
            this.showMessage("Число неадекватно, нельзя продать");
            return;
         }

         if(count > 0) {
            this.sellCount = count;
            this.sellItem(count);
         }

         return;
      } else if(keyCode == 22) {
         // When popDigit returns false, back closes entry and returns to the list.
         if(!GameMenu.popDigit()) {
            this.state = 0;
         }

         return;
      }

      // Digits come from the raw lastKey, 48 to 57, giving 0 to 9, since the action code passed in
      // no longer holds the digit.
      if(keyCode != -1) {
         int n = MainCanvas.lastKey;
         if(n >= 48 & n <= 57) {
            int num = n - 48;
            GameMenu.pushDigit(num);
         }
      }

   }

   private void handleResultKey(int keyCode) {
      if(keyCode == 5 || keyCode == 21 || keyCode == 22) {
         this.state = 0;
      }

   }

   /**
    * Every state but 4 draws the list first and overlays its dialog; state 4 shows only the wait
    * dialog.
    */
   public final void paint(Graphics g) {
      if(this.state == 4) {
         GameMenu.drawWaitDialog(g);
      } else if(this.state == 0) {
         this.drawSaleScreen(g);
      } else if(this.state == 1) {
         this.drawSaleScreen(g);
         drawStatus(g);
      } else if(this.state == 2) {
         this.drawSaleScreen(g);
         GameMenu.drawMessage(g);
      } else if(this.state == 3) {
         this.drawSaleScreen(g);
         drawStatus(g);
         GameMenu.drawNumberInput(g);
      } else if(this.state == 5) {
         this.drawSaleScreen(g);
         GameMenu.drawMessage(g);
      } else if(this.state == 6) {
         this.drawSaleScreen(g);
         GameMenu.drawPrompt(g);
      }

   }

   private void drawSaleScreen(Graphics g) {
      GameMenu.drawCardRow(g, softKeys);
      // The panel starts 22 pixels down and leaves 20 at the bottom for the bar, e.g. a
      // 208-pixel-high screen gives a 166-pixel panel.
      GameMenu.drawPanel(g, (byte)1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
      int panelW = GameData.screenWidth - 6;
      int panelH = GameMenu.pageRows * 21 + 1;
      byte[] flags = new byte[2];
      flags[1] = 1;
      // Stripes are 21 pixels high, one per visible row plus one pixel, with 3-pixel side margins.
      RenderUtil.drawStripedBackground(g, 3, 28, panelW, panelH, 21, flags);
      GameMenu.drawItemList(g, this.items, (byte)3);
      GameMenu.drawMarquee(g);
      GameMenu.drawHint(g, "1 продать", 4456259);
      g.setColor(930922);
      // This bar is the bottom 20 pixels of the screen.
      g.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
      g.setColor(4948694);
      g.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
      GameMenu.drawBottomBar(g);
      // The stored value is split by 10000, e.g. 123456 is passed as 12 and 3456.
      GameMenu.drawPriceRow(g, PlayerState2.getInstance().storage.value / 10000, PlayerState2.getInstance().storage.value % 10000);
   }

   private static void drawStatus(Graphics g) {
      GameMenu.drawMessage(g);
   }
}
