/*
 * Shows the chat log as a scrolling list of wrapped display lines, where the selection always
 * covers every display line of one chat entry. enter must run first: it rebuilds the lines from
 * ChatLog, sets the window and the friendList menu, and sets loaded, which gates update and paint.
 * Each update polls ChatLog.buildLines and jumps the window to the newest entry when the returned
 * id changes. mode routes keys and drawing: 0 is the list, 1 is the two-item action menu for the
 * selected line, and 2 shows a GameMenu message until GameMenu.handleKey reports it closed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChatRoomScreen extends Screen
{
   private SceneManager controller;
   private int   rowHeight;   //высота текстовой строки
   private int   visibleRows;   //видимые, строки
   private int   topPadding;   //Простр над списком
   private int   headerHeight;
   private int   firstRow;   //первая видимая строка
   private int   selectedIndex;   //текущая выбранная строка
   public static final String[] tabNames = {"\u0427\u0430\u0442", "\u0414\u0440\u0443\u0433"};
   private byte mode;   //текущее состояние
   /**
    * Static finals are computed once, when the class is initialized, so the GameData screen sizes
    * must already be set by then.
    */
   private static final int listBottom = GameData.screenHeight * 3 / 4;
   public static final int listWidth = GameData.screenWidth - 40;
   /**
    * Static, so it outlives a single screen instance; enter resets it before rebuilding the lines.
    */
   private static int lastRowId = -1;
   private boolean loaded = false;
   private MenuView friendList;
   
   public ChatRoomScreen(SceneManager controller)
   {
      this.controller = controller;
      mode = 0;
      rowHeight = RenderUtil.fontHeight;
      topPadding = 2;
      headerHeight = 1 + rowHeight + 20;
      // Example: screenHeight 320 and font height 16 give listBottom 240, headerHeight 37, and
      // (240 - 2 - 37) / 16 = 12 rows.
      visibleRows = (listBottom - topPadding - headerHeight) / rowHeight;
      firstRow = -1;
      selectedIndex = -1;
   }
   
   /**
    * Keeps firstRow and selectedIndex consistent with ChatLog. A firstRow of -1 means no window
    * yet, so the window is placed on the newest entry. Otherwise it scrolls just enough to keep
    * the whole selected entry visible.
    */
   private void refreshWindow(boolean reset)
   {
      if(reset)
      {
         firstRow = -1;
      }
        int linesCount = ChatLog.lineCount();
        if(linesCount == 0)
        {
            firstRow = -1;
            selectedIndex = -1;
            return;
        }
        if(firstRow == -1)
        {
            // linesCount is reused below to hold an entry id and then a line count, not only the
            // total.
            linesCount = ChatLog.lineCount();
            selectedIndex = linesCount - 1;
            firstRow = selectedIndex - visibleRows + 1;
            if(firstRow < 0)
            {
                firstRow = 0;
            }
            linesCount = ChatLog.lineIdAt(selectedIndex);
            // Moves the selection back to the first display line of the last entry. Example: 12
            // lines and 8 visible rows give selectedIndex 11 and firstRow 4; if the last entry
            // spans 3 lines, selectedIndex becomes 9.
            selectedIndex = selectedIndex - ChatLog.countLinesFor(linesCount) + 1;
            return;
        }
        linesCount = ChatLog.lineIdAt(selectedIndex);
        linesCount = ChatLog.countLinesFor(linesCount);
        if(selectedIndex - firstRow < 0)  //Первая вид строка стала больше чем выделенная
        {
            firstRow = selectedIndex;
            return;
        }
        // Example: firstRow 3, 8 rows, and the selection at 10 spanning 2 lines gives 12 > 11, so
        // firstRow becomes 4 and the entry's last line sits on the bottom row.
        if(selectedIndex + linesCount > firstRow + visibleRows)
        {
            firstRow = selectedIndex + linesCount - visibleRows;
            return;
        }
   }
   
   public final void enter()
   {
      loaded = false;
        ChatLog.clearLines();
        //Подготавливаем строки чата
        lastRowId = -1;
        lastRowId = ChatLog.buildLines(lastRowId);
        refreshWindow(true);
        mode = 0;
        if(friendList == null)
           friendList = MenuView.getInstance();
        friendList.setItems(tabNames);
        loaded = true;
   }
   
   public final void update()
   {
      GameThread.repaintPending = true;
        if(loaded && mode == 0)
        {
            int lastrowId;
            // buildLines returns the id it reached, so a change means new chat arrived and the
            // view is reset to the newest entry.
            if((lastrowId = ChatLog.buildLines(lastRowId)) != lastRowId)
            {
                lastRowId = lastrowId;
                refreshWindow(true);
                return;
            }
        }
   }
   
   public final void handleKey(int i)
   {
        if(mode == 0)
        {
            handleListKey(i);
            return;
        }
        if(mode == 1)
        {
            handleSendKey(i);
            return;
        }
        if(mode == 2)
        {
            handleConfirmKey(i);
            return;
        }
   }
   
   private void handleConfirmKey(int i)
   {
        if(GameMenu.handleKey(i))
            mode = 0;
   }
   
   private void handleSendKey(int i)
   {
      if(i == 22)
      {
         mode = 0;
         return;
      }
      // Reads the menu choice from MainCanvas.gameAction rather than from the key code i. Any
      // index other than 0 or 1 leaves mode at 1.
      int j = friendList.keyToIndex(MainCanvas.gameAction);
      int k = ChatLog.lineChannel(selectedIndex);
      String s = ChatLog.lineSource(selectedIndex);
      if(j == 0)
      {
         if(PlayerState2.getInstance().stage != k)
         {
            GameThread.repaintPending = false;
            // Stores 7 as the scene to come back to; handleListKey's exit reads it through
            // getFrameDelay.
            SceneManager.setFrameDelay(7);
            ChatSettingsForm.setSavedName(s);
            ChatSettingsForm.setChatType(5);
            controller.removeScene(7);
            controller.setScene(6);
            return;
         }
         GameMenu.showMessage("\u0412\u044B \u043D\u0435 \u043C\u043E\u0436\u0435\u0442\u0435 \u0433\u043E\u0432\u043E\u0440\u0438\u0442\u044C \u0432 \u041C\u0438\u0440\u043E\u0432\u043E\u0439 \u0447\u0430\u0442");
      } else if(j == 1)
      {
         if(PlayerState2.getInstance().stage != k)
         {
            PacketRouter.sendIntString(PlayerState2.getInstance().stage, k, s);
            GameMenu.showMessage("\u0417\u0430\u043F\u0440\u043E\u0441 \u043F\u043E\u0441\u043B\u0430\u043D");
         } else
         {
            GameMenu.showMessage("\u041D\u0435\u043B\u044C\u0437\u044F \u0434\u043E\u0431\u0430\u0432\u0438\u0442\u044C \u0441\u0435\u0431\u044F \u0432 \u0441\u043F\u0438\u0441\u043E\u043A \u0434\u0440\u0443\u0437\u0435\u0439");
         }
      } else
      {
         return;
      }
      // Both branches end with a message, so mode 2 waits for GameMenu to report it closed.
      mode = 2;
   }
   
   private void handleListKey(int i)
   {
        // Key codes 5 and 21 both open the action menu. This only happens when lines exist and the
        // selected line's channel is non-zero and differs from the player's stage; an equal value
        // shows a message instead.
        if(i == 5 || i == 21)
        {
            if(ChatLog.lineCount() <= 0)
            {
                return;
            }
            int j;
            if((j = ChatLog.lineChannel(selectedIndex)) == 0)
            {
                return;
            }
            if(PlayerState2.getInstance().stage != j)
            {
                mode = 1;
                return;
            }
            GameMenu.showMessage("\u041D\u0435\u0434\u043E\u0441\u0442\u0443\u043F\u043D\u043E");
            mode = 2;
            return;
        }
        if(i != 22)
        {
            int k;
            if(i == 3)
            {
                if(ChatLog.lineCount() <= 0)
                {
                    return;
                }
                // The boundary finders return -1 at either end of the log, which leaves the
                // selection where it is.
                if((k = ChatLog.findPrevLineBoundary(selectedIndex)) != -1)
                {
                    selectedIndex = k;
                    refreshWindow(false);
                    return;
                }
            } else
            {
                int l;
                if(i == 1 && ChatLog.lineCount() > 0 && (l = ChatLog.findNextLineBoundary(selectedIndex)) != -1)
                {
                    selectedIndex = l;
                    refreshWindow(false);
                    return;
                }
            }
        } else
        {
            loaded = false;
            controller.removeScene(7);
            // A stored return scene wins; without one (-1) the engine switches to state 1.
            if(SceneManager.getFrameDelay() != -1)
            {
                controller.changeScene(SceneManager.getFrameDelay());
                return;
            }
            GameEngine.setState(1);
        }
   }
   
   public final void paint(Graphics graphics)
   {
      if(!loaded)
      {
         return;
      }
      graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
      GameMenu.drawHeader(graphics, "\u0427\u0430\u0442-\u043A\u043E\u043C\u043D\u0430\u0442\u0430", null);
      GameMenu.drawPanel(graphics, (byte)1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 0x09293B);
      // The list starts 40 pixels down, below the header, plus topPadding.
      int i = 20 * 2;
      i += topPadding;
      int j;
      for(j = 0; (j < ChatLog.lineCount()) & (j < visibleRows); j++)
      {
         // Rows from selectedIndex up to selectedIndex + l all belong to the selected entry and
         // get the highlight colour.
         int l = ChatLog.countLinesFor(ChatLog.lineIdAt(selectedIndex));
         if((j + firstRow) >= selectedIndex & (j + firstRow) < (selectedIndex + l))
         {
             graphics.setColor(0x93FFB9);
         }
         else
         {
             graphics.setColor(0xFFFFFF);
         }
         String s = ChatLog.lineText(j + firstRow);
         GameMenu.drawRichText(graphics, 15, i + j * rowHeight, s);
      }
      j = GameData.screenWidth / 2 - 5;
      int i1 = GameData.screenHeight / 2 - 80;
      // The arrow at y 35 marks lines above the window, and the second arrow marks lines below it.
      // The lower arrow is placed one font row further down unless the screen is 240 wide.
      if(firstRow > 0) //Есть строки выше
      {
         UiImages.drawArrowDown(graphics, j, 35);
      }
      if((firstRow + visibleRows) < ChatLog.lineCount()) //Есть строки ниже
      {
         i1 += visibleRows * RenderUtil.fontHeight;
         if(GameData.screenWidth == 240)
            UiImages.drawArrowUp(graphics, j, i1);
         else
            UiImages.drawArrowUp(graphics, j, i1 + RenderUtil.fontHeight);
      }
      graphics.setColor(0x0E346A);
      graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
      graphics.setColor(0x4B82D6);
      graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
      GameMenu.drawBottomBar(graphics);
      if(mode == 2)
      {
         GameMenu.drawMessage(graphics);
         return;
      }
      if(mode == 1)
      {
         renderOverlay(graphics);
         return;
      }
   }
   
   private void renderOverlay(Graphics graphics)
   {
        // The action menu is drawn only for a non-empty log and a selected line with a positive
        // channel, matching the check in handleListKey.
        if(ChatLog.lineCount() == 0)
        {
            return;
        }
        int i;
        if((i = ChatLog.lineChannel(selectedIndex)) <= 0)
        {
            return;
        } else
        {
            friendList.drawMenu(graphics);
            return;
        }
   }
}
