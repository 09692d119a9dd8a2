/*
 * Runs a two-slot item upgrade: slot 0 takes an equipment item and slot 1 takes an item picked by
 * code, both chosen from the bag. state drives keys and drawing. In state 0 the player moves
 * between slots and actions, state 1 lists matching bag items, state 2 waits for the server result
 * that update polls from BattleData, and state 4 is a list with a message drawn over it. The
 * static highLevel flag, set through setHighLevel, picks which stock range and item codes qualify,
 * and the same thresholds are used when listing and when sending. While GameMenu's dismissed flag
 * is set, a message covers the screen and takes every key first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CrystalUpgradeScreen extends Screen
{
   private SceneManager2 canvas;
   private byte         state;
   /**
    * Bag index for each slot, or -1 when empty; index 0 is the equipment slot and 1 the second
    * item.
    */
   private byte[]       slotIndices;   //Слоты с предметами
   /**
    * 0 for an empty slot and 1 once chosen. The value is also sent as the item count and passed to
    * removeItemAt.
    */
   private byte[]       slotFlags;   //флаги со статусом
   /**
    * Which slot (0 or 1) is focused; it also selects what isCandidate accepts.
    */
   private byte         stage;   //стадия меню
   /**
    * 0 opens the candidate list for the focused slot, and 1 runs the action.
    */
   private byte         subCursor;   //выбранный пункт меню
   private byte         candidateCount;
   private Item2[]      candidates;
   /**
    * Maps each row of candidates back to its bag index.
    */
   private byte[]       candidateIndices;
   private static final String[] labels =
   {
      "\u042D\u043A\u0438\u043F\u0438\u0440\u043E\u0432\u043A\u0430",
      "\u041A\u0440\u0438\u0441\u0442\u0430\u043B\u043B"
   };
   private static boolean highLevel = false;
   
   public CrystalUpgradeScreen(SceneManager2 canvas)
   {
      this.canvas = canvas;
      slotIndices = new byte[2];
      slotFlags = new byte[2];
   }
   
   public final void enter()
   {
        slotIndices[0] = -1;
        slotIndices[1] = -1;
        slotFlags[0] = 0;
        slotFlags[1] = 0;
        stage = 0;
        subCursor = 0;
        GameMenu.setDismissed(false);
        state = 0;
   }
   
   public final void update()
   {
        // Only acts while waiting (state 2) and once BattleData has a result, so the result is
        // applied exactly once before clearResult.
        if(state != 2 || !BattleData.hasResult())
            return;
        stage = 0;
        subCursor = 0;
        byte result = BattleData.getResult();
        StringBuffer stringbuffer = new StringBuffer();
        if(result == 0) //Уствновили кристалл
        {
            stringbuffer.append(highLevel ? "\u041F\u0435\u0440\u0435\u0440\u0430\u0431\u043E\u0442\u043A\u0430":"\u041F\u0435\u0440\u0435\u0440\u0430\u0431\u043E\u0442\u043A\u0430");
            stringbuffer.append("\u0423\u0441\u043F\u0435\u0445");
            // Results 0 and 6 put the returned item into the equipment's bag position, and 0, 1
            // and 6 remove the second item. Slot indices are read before they are reset below.
            PlayerState2.getInstance().bag[slotIndices[0]] = BattleData.takeUpgradedItem();
            PlayerState2.getInstance().removeItemAt(slotIndices[1], slotFlags[1]);
            slotIndices[0] = -1;
            slotIndices[1] = -1;
            slotFlags[0] = 0;
            slotFlags[1] = 0;
        } else
        if(result == 1) //Не уствновили кристалл
        {
            stringbuffer.append(highLevel ? "\u041F\u0435\u0440\u0435\u0440\u0430\u0431\u043E\u0442\u043A\u0430":"\u041F\u0435\u0440\u0435\u0440\u0430\u0431\u043E\u0442\u043A\u0430");
            stringbuffer.append("\u041D\u0435\u0443\u0434\u0430\u0447\u0430");
            PlayerState2.getInstance().removeItemAt(slotIndices[1], slotFlags[1]);
            slotIndices[0] = -1;
            slotIndices[1] = -1;
            slotFlags[0] = 0;
            slotFlags[1] = 0;
        } else
        if(result == 2)
            stringbuffer.append("\u041D\u0435\u043F\u043E\u0434\u0445\u043E\u0434\u044F\u0449\u0430\u044F \u044D\u043A\u0438\u043F\u0435\u0440\u043E\u0432\u043A\u0430");
        else
        if(result == 3)
            stringbuffer.append("\u041D\u0435\u043F\u043E\u0434\u0445\u043E\u0434\u044F\u0449\u0438\u0439 \u043A\u0430\u043C\u0435\u043D\u044C");
        else
        if(result == 4) //Невозможность улучшить эту шку
        {
            stringbuffer.append("\u042D\u043A\u0438\u043F\u0435\u0440\u043E\u0432\u043A\u0430 \u0443\u0436\u0435 \u0438\u043C\u0435\u0435\u0442\u0441\u044F");
            stringbuffer.append(highLevel ? "\u041F\u0435\u0440\u0435\u0440\u0430\u0431\u043E\u0442\u043A\u0430":"\u041F\u0435\u0440\u0435\u0440\u0430\u0431\u043E\u0442\u043A\u0430");
            stringbuffer.append("\u041D\u0430\u0438\u0432\u044B\u0441\u0448\u0438\u0439");
        } else
        if(result == 5)
        {
            stringbuffer.append("\u041D\u0435\u043F\u043E\u0434\u0445\u043E\u0434\u044F\u0449\u0430\u044F \u044D\u043A\u0438\u043F\u0435\u0440\u043E\u0432\u043A\u0430");
            stringbuffer.append(highLevel ? "\u041F\u0435\u0440\u0435\u0440\u0430\u0431\u043E\u0442\u043A\u0430":"\u041F\u0435\u0440\u0435\u0440\u0430\u0431\u043E\u0442\u043A\u0430");
        } else
        if(result == 6)
        {
            stringbuffer.append(highLevel ? "\u041F\u0435\u0440\u0435\u0440\u0430\u0431\u043E\u0442\u043A\u0430":"\u041F\u0435\u0440\u0435\u0440\u0430\u0431\u043E\u0442\u043A\u0430");
            stringbuffer.append("\u041D\u0435\u0443\u0434\u0430\u0447\u0430, \u0430\u0442\u0440\u0438\u0431\u0443\u0442\u044B \u0443\u043C\u0435\u043D\u044C\u0448\u0435\u043D\u044B");
            PlayerState2.getInstance().bag[slotIndices[0]] = BattleData.takeUpgradedItem();
            PlayerState2.getInstance().removeItemAt(slotIndices[1], slotFlags[1]);
            slotIndices[0] = -1;
            slotIndices[1] = -1;
            slotFlags[0] = 0;
            slotFlags[1] = 0;
        } else
        { //Непонятная ошибка
            // Any result code outside 0 to 6 ends up here. It still clears the result and returns
            // to state 0 so the screen cannot stay stuck waiting.
            stringbuffer.append("\u041D\u0435\u043E\u0436\u0438\u0434\u0430\u043D\u043D\u0430\u044F \u043E\u0448\u0438\u0431\u043A\u0430");
        }
        BattleData.clearResult();
        GameMenu.showMessage(stringbuffer.toString(), (byte)1);
        GameMenu.setDismissed(true);
        state = 0;
   }
   
   public final void handleKey(int i)
   {
        if(GameMenu.isDismissed())
        {
            handleMenuKey(i);
            return;
        }
        if(state == 0)
        {
            handleListKey(i);
            return;
        }
        if(state == 1)
        {
            handleSelectKey(i);
            return;
        }
        if(state == 4)
        {
            handleWaitKey(i);
            return;
        }
   }
   
   /**
    * Every listed key (5, 21 or 22) returns from state 4 to the list in state 1.
    */
   private void handleWaitKey(int i)
   {
        if(i == 5 || i == 21)
            state = 1;
        else
        if(i == 22)
            state = 1;
   }
   
   /**
    * Key codes 5, 21 and 22 close the message, while 3 and 1 scroll it.
    */
   private static void handleMenuKey(int j)
   {
        if(j == 5 || j == 21 || j == 22)
            GameMenu.setDismissed(false);
        else if(j == 3)
            GameMenu.scrollMessageUp();
        else if(j == 1)
            GameMenu.scrollMessageDown();
   }
   
   private void handleSelectKey(int i)
   {
        if(i == 5 || i == 21)
        {
            if(candidateCount <= 0)
                return;
            byte ci = stage;
            // GameMenu.cursorRow indexes candidateIndices, so this must not run on an empty list;
            // the count check above prevents that.
            slotIndices[ci] = candidateIndices[GameMenu.cursorRow];
            slotFlags[ci] = 1;
            state = 0;
            return;
        } else
        if(i == 22)
        {
            state = 0;
            return;
        }
        // Any other key moves the list cursor, but only when there is something to move over.
        if(candidateCount > 0)
            GameMenu.handleListNav(i);
   }
   
   private void handleListKey(int i)
   {
        if(i == 5 || i == 21)
        {
            if(subCursor == 0)
            {
                buildCandidates();
                return;
            }
            // The action depends on the focused slot: with stage 0 it sends the upgrade request,
            // and with stage 1 it leaves to scene 0.
            if(subCursor == 1)
            {
                if(stage == 0)
                {
                    attemptUpgrade();
                    return;
                }
                if(stage == 1)
                {
                    canvas.removeScene(23);
                    canvas.setScene(0);
                    return;
                }
            }
        } else
        if(i == 22)
        {
            canvas.removeScene(23);
            canvas.changeScene(0);
            return;
        } else
        if(i == 3)
        {
            if(subCursor > 0)
            {
                subCursor--;
                return;
            }
        } else
        if(i == 1)
        {
            if(subCursor < 1)
            {
                subCursor++;
                // Moving down to the action row always refocuses slot 0.
                if(subCursor == 1)
                {
                    stage = 0;
                    return;
                }
            }
        } else
        if(i == 0)
        {
            if(stage > 0)
            {
                stage--;
                return;
            }
        } else
        if(i == 2 && stage == 0)
        {
            stage++;
            return;
        }
   }
   
   private void attemptUpgrade()
   {
        // Does nothing unless both slots hold a bag index.
        if((slotIndices[0] != (byte)-1) & (slotIndices[1] != (byte)-1))
        {
            Item2 item = PlayerState2.getInstance().bag[slotIndices[0]].copy();
            boolean flag = false;
            // A stock below 9 is needed without highLevel, and 9 or more with it; this matches
            // isCandidate's stage 0 test.
            if(!highLevel)
            {
                if(item.stock < 9)
                {
                    flag = true;
                } else
                {
                    GameMenu.showMessage("\u0423\u0436\u0435 \u043D\u0430\u0438\u0432\u044B\u0441\u0448\u0438\u0439 \u0443\u0440\u043E\u0432\u0435\u043D\u044C", (byte)1);
                    GameMenu.setDismissed(true);
                    state = 0;
                }
            } else
            {
                if(item.stock >= 9)
                {
                    flag = true;
                } else
                {
                    GameMenu.showMessage("\u041D\u0435\u0434\u043E\u0441\u0442\u0430\u0442\u043E\u0447\u043D\u044B\u0439 \u0443\u0440\u043E\u0432\u0435\u043D\u044C", (byte)1);
                    GameMenu.setDismissed(true);
                    state = 0;
                }
            }
            if(flag)
            {
                BattleData.setUpgradeLock(false);
                // Counts are set on the objects returned by copy(), and the bag entries are only
                // changed later in update.
                item.count = slotFlags[0];
                Item2 item1;
                (item1 = PlayerState2.getInstance().bag[slotIndices[1]].copy()).count = slotFlags[1];
                // This local holds the player's stage and hides the field of the same name inside
                // this block.
                int stage = PlayerState2.getInstance().stage;
                PacketRouter.sendTwoSlotsFlag(highLevel, stage, SceneManager2.getSessionId(), slotIndices[0], item, slotIndices[1], item1);
                // state 2 makes update start polling for the server's answer.
                state = 2;
                GameMenu.showMessage("\u041F\u043E\u0434\u043E\u0436\u0434\u0438\u0442\u0435...", (byte)1);
            }
        }
   }
   
   public final void paint(Graphics graphics)
   {
        if(state == 0)
            renderSlots(graphics);
        else if(state == 2)
        {
            renderSlots(graphics);
            GameMenu.drawMessage(graphics);
        } else if(state == 1)
            renderSelect(graphics);
        else if(state == 4)
        {
            renderSelect(graphics);
            GameMenu.drawMessage(graphics);
        }
        // Drawn after the state-specific view so the message stays on top.
        if(GameMenu.isDismissed())
            GameMenu.drawMessage(graphics);
   }
   
   private void renderSelect(Graphics graphics)
   {
      GameMenu.drawHeader(graphics, "\u0420\u044E\u043A\u0437\u0430\u043A", null);
      GameMenu.drawPanel(graphics, (byte)1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 0x09293B);
      int i = GameData.screenWidth - 6;
      // The striped area covers pageRows rows, each 21 pixels high, plus one pixel.
      int j = GameMenu.pageRows * 21 + 1;
      byte abyte0[] = new byte[2];
      abyte0[1] = 1;
      RenderUtil.drawStripedBackground(graphics, 3, 28, i, j, 21, abyte0);
      GameMenu.drawItemList(graphics, candidates, (byte)0);
      GameMenu.drawMarquee(graphics);
      GameMenu.drawHint(graphics, "\u041E\u041A - \u0432\u044B\u0431\u043E\u0440 1 - \u0432\u043F\u0435\u0440\u0451\u0434 3 - \u043D\u0430\u0437\u0430\u0434", 0x43FF43);
      graphics.setColor(0x0E346A);
      graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
      graphics.setColor(0x4B82D6);
      graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
      GameMenu.drawBottomBar(graphics);
   }
   
   private void renderSlots(Graphics graphics)
   {
        BackpackScreen.drawSlotGrid(graphics, slotIndices, slotFlags, labels, stage, subCursor);
   }
   
   /**
    * Uses two passes over the bag: the first counts matches so the arrays can be sized exactly,
    * and the second fills them in the same order. This keeps candidates and candidateIndices
    * aligned row by row. It then resets GameMenu's list to count rows of height 21 and switches to
    * state 1.
    */
   private void buildCandidates()
   {
      PlayerState2 playerState2 = PlayerState2.getInstance();
      //Собираем предметы рюкзака, подходящие для выбранного слота
      byte count = 0;
      for(byte i = 0; i < playerState2.bagSize; i++)
         if(isCandidate(playerState2.bag[i]))
            count++;
      candidates = new Item2[count];
      candidateIndices = new byte[count];
      count = 0;
      for(byte i = 0; i < playerState2.bagSize; i++)
      {
         Item2 item;
         if(isCandidate(item = playerState2.bag[i]))
         {
             candidates[count] = item.copy();
             candidateIndices[count] = i;
             count++;
         }
      }
      candidateCount = count;
      GameMenu.setPageSizeReset(true, count, (byte)21);
      GameMenu.setupMarquee();
      state = 1;
   }
   
   /**
    * Stage 0 accepts rare, non-gem items, with stock of 9 or more under highLevel and below 9
    * otherwise. Stage 1 accepts only the listed item codes for the current highLevel setting.
    */
   private boolean isCandidate(Item2 item)
   {
      if(stage == 0)
      {
         if(highLevel)
         {
            if(item.isRare() & !item.isGem() && item.stock > 8)
               return true;
         } else
         {
             if(item.isRare() & !item.isGem() && item.stock < 9)
                return true;
         }
      } else
      if(stage == 1)
      {
          short code = item.code;
          if(!highLevel)
          {
              if(code == 4620 || code == 4621)
                  return true;
          } else
          {
              if(code == 4642)
                  return true;
          }
      }
      return false;
   }
   
   /**
    * Static, so the choice persists across instances and should be set before enter or
    * buildCandidates.
    */
   public static void setHighLevel(boolean flag)
   {
      highLevel = flag;
   }
}
