/*
 * Runs a breeding screen where the player fills three item slots from the bag and one pet slot
 * from a server-supplied list, sends them, and shows the server's verdict. The phase byte drives
 * everything: handleKey sends keys to a handler by phase, update polls SlotTable while waiting
 * (phase 2 for the pet list, phase 8 for the result), and paint picks the grid, a list or a dialog
 * by phase. Chosen items are kept as bag positions in selectedIds. A success, or a failure that
 * still costs money, drops those items and clears all choices.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BreedScreen2 extends Screen {
  private SceneManager2 sceneManager;
  
  /**
   * Screen state: 0 slot grid, 1 message over the grid, 2 waiting for the pet list, 3 pet list, 4
   * message over the pet list, 5 bag item list, 7 item list with a message, 8 waiting for the
   * breed result.
   */
  private byte phase;
  
  /**
   * Bag indexes for the three item slots (crystal, charm, auxiliary), -1 when empty.
   */
  private byte[] selectedIds;
  
  /**
   * Per item slot, 1 when the chosen item was bound and 0 otherwise; commitBreed sends it as the
   * item's count and saveResults passes it to dropItemAt.
   */
  private byte[] selectedFlags;
  
  /**
   * Row of the chosen pet in SlotTable, or -1 when no pet is chosen.
   */
  private byte selectedSlot;
  
  /**
   * Grid row, 0 or 1; handleSlotKey never moves it outside that range.
   */
  private byte selectedRow;
  
  /**
   * Grid column, 0 to 2; column 2 holds the start button (row 0) and exit (row 1) instead of
   * slots.
   */
  private byte selectedCol;
  
  private byte candidateCount;
  
  private Item2[] candidates;
  
  /**
   * Parallel to candidates: the bag index each list row came from, so a pick can be stored as a
   * bag position.
   */
  private byte[] candidateIndexes;
  
  /**
   * Captions for the four grid slots, handed with the slot array to the shared layout drawer.
   */
  private static final String[] labels = new String[] { "Кристалл", "Чарма", "Вспомогательный", "Питомец" };

  
  private String failText = "Яйцо не может эволюционировать!";
  
  /**
   * Only item code accepted in the crystal slot (column 0, row 0).
   */
  private static short baseSpeciesId = 4630;
  
  /**
   * First of five consecutive codes (this one through four above it) accepted in the auxiliary
   * slot.
   */
  private static short baseIdRangeStart = 3840;
  
  public BreedScreen2(SceneManager2 sceneManager) {
    this.sceneManager = sceneManager;
    this.selectedIds = new byte[3];
    this.selectedFlags = new byte[3];
  }
  
  /**
   * Clears the slot table and every choice, so each visit starts on an empty grid at column 0, row
   * 0.
   */
  public final void enter() {
    SlotTable.reset();
    clearPairs();
    this.selectedRow = 0;
    this.selectedCol = 0;
    this.phase = 0;
  }
  
  /**
   * An empty table is requested from the server and waited for in phase 2, and update calls this
   * again once it loads with pets, or returns to the grid if it loaded empty. Otherwise the list
   * opens in phase 3.
   */
  private void checkBreedingReady() {
    if (SlotTable.getCount() <= 0) {
      RenderUtil.frameTick = 0;
      SlotTable.setLoaded(false);
      PacketRouter.sendSimpleW(PlayerState2.getInstance().stage);
      this.phase = 2;
    } else {
      // 21 is the row height, the same pitch as the striped rows drawn by drawRemoveScreen.
      GameMenu.setPageSizeReset(true, SlotTable.getCount(), (byte)21);
      GameMenu.setupMarquee();
      this.phase = 3;
    } 
  }
  
  /**
   * Marks all three item slots and the pet slot empty with -1 and resets the bound flags.
   */
  private void clearPairs() {
    this.selectedIds[0] = -1;
    this.selectedIds[1] = -1;
    this.selectedIds[2] = -1;
    this.selectedFlags[0] = 0;
    this.selectedFlags[1] = 0;
    this.selectedFlags[2] = 0;
    this.selectedSlot = -1;
  }
  
  public final void update() {
    // Waits until SlotTable reports the list loaded; an empty list falls back to the grid instead
    // of sending another request.
    if (this.phase == 2) {
      if (SlotTable.isLoaded()) {
        if (SlotTable.getCount() <= 0) {
          this.phase = 0;
          return;
        }
        checkBreedingReady();
        return;
      }
    } else if (this.phase == 8 && SlotTable.getHovered()) {
      SlotTable.setHovered(false);
      // Server result code: 0 success, 7 a failure that still costs money; every other code only
      // shows a message.
      byte result = SlotTable.getRank();
      StringBuffer buffer = new StringBuffer();
      if (result == 0) {
        buffer.append("Эволюционировал!");
        // The pet row is written before clearPairs resets selectedSlot to -1, and saveResults must
        // run before clearPairs while selectedIds still hold the bag indexes.
        SlotTable.writeSecondSlot(this.selectedSlot);
        saveResults();
        clearPairs();
      } else if (result == 1) {
        buffer.append("Питомец неправельно расположен!");
      } else if (result == 2) {
        buffer.append("Неподходящая вещь!");
      } else if (result == 3) {
        buffer.append(this.failText);
      } else if (result == 4) {
        buffer.append("Неподходящая формула");
      } else if (result == 5) {
        buffer.append("Недостаточно денег!");
      } else if (result == 6) {
        buffer.append("Недостаточно предметов!");
      } else if (result == 7) {
        buffer.append("Неудача, вычтены деньги!");
        saveResults();
        clearPairs();
      } else if (result == 8) {
        buffer.append("Недостаточный уровень!");
      } else if (result == 9) {
        buffer.append("Невозможно!");
      } else {
        buffer.append("Неожиданная ошибка");
      } 
      // Only the two results that consumed items update money; storage and wallet both take the
      // new total from the server.
      if (result == 0 || result == 7) {
        int previous = PlayerState2.getInstance().storage.value;
        int current = SlotTable.getScore();
        PlayerState2.getInstance().storage.value = current;
        PlayerState2.getInstance().wallet.value = current;
        buffer.append("Расходы:");
        // 10000 copper make one gold
        int spent = Math.abs(current - previous);
        // Example: previous 35000 and current 10000 give spent 25000, shown as 2 gold and 5000
        // copper; abs keeps the figure positive whichever way the total moved.
        int gold = spent / 10000;
        int copper = spent % 10000;
        if (gold > 0)
          buffer.append((new StringBuffer(String.valueOf(gold))).append("Золото").toString()); 
        if (copper > 0)
          buffer.append((new StringBuffer(String.valueOf(copper))).append("Медь").toString()); 
      } 
      GameMenu.showMessage(buffer.toString(), (byte)1);
      // Phase 1 shows the message over the grid until GameMenu.handleKey reports it dismissed.
      this.phase = 1;
    } 
  }
  
  /**
   * Drops each chosen bag position with its bound flag, then compacts the bag once, after all
   * three drops.
   */
  private void saveResults() {
    for (int i = 0; i < 3; i++)
      PlayerState2.getInstance().dropItemAt((int)this.selectedIds[i], this.selectedFlags[i]); 
    PlayerState2.getInstance().compactBag();
  }
  
  /**
   * Phases 2 and 8 ignore keys, so a pending server reply cannot be interrupted.
   */
  public final void handleKey(int key) {
    if (this.phase == 0) {
      handleSlotKey(key);
    } else if (this.phase == 5) {
      handleSelectKey(key);
    } else if (this.phase == 7) {
      handleStartKey(key);
    } else if (this.phase == 3) {
      handlePickKey(key);
    } else if (this.phase == 4) {
      waitKey(key);
    } else if (this.phase == 1 && GameMenu.handleKey(key)) {
      this.phase = 0;
    } 
  }
  
  /**
   * Dismisses the failure message over the pet list and goes back to that list.
   */
  private void waitKey(int key) {
    if (GameMenu.handleKey(key))
      this.phase = 3; 
  }
  
  /**
   * Confirm picks the pet under the list cursor, accepting only kinds 0 and 1; other kinds show
   * failText and wait in phase 4. Cancel (22) returns to the grid and keeps any earlier pet
   * choice.
   */
  private void handlePickKey(int key) {
    if (key == 5 || key == 21) {
      // With no pets in the table, confirm is ignored.
      if (SlotTable.getCount() <= 0) {
        return;
      }
      byte kind = SlotTable.getKinds()[GameMenu.cursorRow];
      if (kind != 0 && kind != 1) {
        GameMenu.showMessage(this.failText, (byte)1);
        this.phase = 4;
        return;
      } 
      this.selectedSlot = (byte)GameMenu.cursorRow;
      this.phase = 0;
    } else if (key == 22) {
      this.phase = 0;
    } else {
      GameMenu.handleListNav(key);
    } 
  }
  
  /**
   * Any confirm or cancel key goes back to the item list in phase 5.
   */
  private void handleStartKey(int key) {
    if (key == 5 || key == 21 || key == 22) {
      this.phase = 5;
      return;
    } 
  }
  
  /**
   * Confirm stores the bag index of the chosen row in the slot under the grid cursor and returns
   * to the grid; cancel returns without storing.
   */
  private void handleSelectKey(int key) {
    if (key == 5 || key == 21) {
      if (this.candidateCount <= 0) {
        return;
      }
      Item2 item = this.candidates[GameMenu.cursorRow];
      if (item.isBound()) {
        // The slot is row + 2 * column: column 0 gives 0 or 1, and column 1 row 0 gives 2; column
        // 1 row 1 is the pet slot and never opens this list.
        int slot = this.selectedRow + 2 * this.selectedCol;
        this.selectedIds[slot] = this.candidateIndexes[GameMenu.cursorRow];
        this.selectedFlags[slot] = 1;
        this.phase = 0;
      } else {
        // Unbound items reach the same slots through a case split, with flag 0.
        byte slot = 0;
        if (this.selectedCol == 0) {
          slot = this.selectedRow;
        } else if (this.selectedCol == 1) {
          slot = 2;
        } 
        this.selectedIds[slot] = this.candidateIndexes[GameMenu.cursorRow];
        this.selectedFlags[slot] = 0;
        this.phase = 0;
      } 
    } else {
      if (key == 22) {
        this.phase = 0;
        return;
      } 
      GameMenu.handleListNav(key);
    } 
  }
  
  /**
   * Key 3 lowers and key 1 raises the column within 0 to 2, keys 0 and 2 move the row between 0
   * and 1, and 22 leaves the screen.
   */
  private void handleSlotKey(int key) {
    if (key == 5 || key == 21) {
      if (this.selectedCol == 0 || this.selectedCol == 1) {
        confirmCross();
      } else if (this.selectedCol == 2) {
        if (this.selectedRow == 0) {
          commitBreed();
        } else if (this.selectedRow == 1) {
          // Exit removes this scene (41) and changes to scene 0, the same as the back key.
          this.sceneManager.removeScene(41);
          this.sceneManager.changeScene(0);
        } 
      } 
    } else if (key == 22) {
      this.sceneManager.removeScene(41);
      this.sceneManager.changeScene(0);
    } else if (key == 3) {
      if (this.selectedCol > 0)
        this.selectedCol--; 
    } else if (key == 1) {
      if (this.selectedCol < 2) {
        this.selectedCol++;
        // Entering column 2 snaps to row 0, the start button.
        if (this.selectedCol == 2)
          this.selectedRow = 0; 
      } 
    } else if (key == 0) {
      if (this.selectedRow > 0)
        this.selectedRow--; 
    } else if (key == 2 && 
      this.selectedRow == 0) {
      this.selectedRow++;
      return;
    } 
  }
  
  private void confirmCross() {
    // Column 1 row 1 is the pet slot, filled from the server list; every other slot is filled from
    // the bag.
    boolean petSlot = ((this.selectedRow == 1) ? true : false) & ((this.selectedCol == 1) ? true : false);
    if (!petSlot) {
      findCandidates();
    } else {
      checkBreedingReady();
    } 
  }
  
  public final void paint(Graphics graphics) {
    if (this.phase == 0 || this.phase == 2 || this.phase == 8 || this.phase == 1) {
      drawSlots(graphics);
      // While a server reply is pending, the wait dialog covers the grid.
      if (this.phase == 2 || this.phase == 8) {
        GameMenu.drawWaitDialog(graphics);
        return;
      } 
      if (this.phase == 1)
        GameMenu.drawMessage(graphics); 
    } else {
      if (this.phase == 5) {
        drawChooseScreen(graphics);
        return;
      } 
      if (this.phase == 7) {
        drawChooseScreen(graphics);
        GameMenu.drawMessage(graphics);
        return;
      } 
      if (this.phase == 3 || this.phase == 4) {
        drawRemoveScreen(graphics);
        if (this.phase == 4)
          GameMenu.drawMessage(graphics); 
      } 
    } 
  }
  
  private static void drawRemoveScreen(Graphics graphics) {
    GameMenu.drawHeader(graphics, "Снять", null);
    GameMenu.drawPanel(graphics, (byte)1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
    RenderUtil.drawStripedBackground(graphics, 3, 28, GameData.screenWidth - 6, GameMenu.pageRows * 21 + 1, 21, new byte[] { 0, 1 });
    GameMenu.drawStringList(graphics, (String[])null, (byte)1);
    GameMenu.drawMarquee(graphics);
    GameMenu.drawHint(graphics, "ОК - инфо 1 - вперёд 3 - назад", 4456259);
    graphics.setColor(930922);
    graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
    graphics.setColor(4948694);
    graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
    GameMenu.drawBottomBar(graphics);
  }
  
  /**
   * Packs the three item bag indexes and the pet row into one array for the shared layout, with -1
   * marking an empty slot.
   */
  private void drawSlots(Graphics graphics) {
    byte[] slots = new byte[4];
    slots[0] = this.selectedIds[0];
    slots[1] = this.selectedIds[1];
    slots[2] = this.selectedIds[2];
    slots[3] = this.selectedSlot;
    BreedScreen.drawSlotLayout(graphics, slots, labels, this.selectedRow, this.selectedCol, (byte)1);
  }
  
  private void drawChooseScreen(Graphics graphics) {
    GameMenu.drawHeader(graphics, "Рюкзак", null);
    GameMenu.drawPanel(graphics, (byte)1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
    RenderUtil.drawStripedBackground(graphics, 3, 28, GameData.screenWidth - 6, GameMenu.pageRows * 21 + 1, 21, new byte[] { 0, 1 });
    GameMenu.drawItemList(graphics, this.candidates, (byte)0);
    GameMenu.drawMarquee(graphics);
    GameMenu.drawHint(graphics, "ОК - выбор 1 - вперёд 3 - назад", 4456259);
    graphics.setColor(930922);
    graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
    graphics.setColor(4948694);
    graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
    GameMenu.drawBottomBar(graphics);
  }
  
  /**
   * Fills candidates with copies of matching bag items and candidateIndexes with their bag
   * positions. It then opens the list in phase 5, or shows the wrong-formula message in phase 1
   * when nothing matches.
   */
  private void findCandidates() {
    PlayerState2 player = PlayerState2.getInstance();
    // first pass counts matching bag items, second pass collects them
    this.candidateCount = 0;
    byte index;
    for (index = 0; index < player.bagSize; index++) {
      if (matches(player.bag[index].getKind(), player.bag[index].code))
        this.candidateCount++; 
    } 
    this.candidates = new Item2[this.candidateCount];
    this.candidateIndexes = new byte[this.candidateCount];
    this.candidateCount = 0;
    for (index = 0; index < player.bagSize; index++) {
      Item2 item = player.bag[index];
      if (matches(item.getKind(), player.bag[index].code)) {
        this.candidates[this.candidateCount] = item.copy();
        this.candidateIndexes[this.candidateCount] = index;
        this.candidateCount++;
      } 
    } 
    if (this.candidateCount == 0) {
      GameMenu.showMessage("Неподходящая формула");
      this.phase = 1;
    } else {
      GameMenu.setPageSizeReset(true, this.candidateCount, (byte)21);
      GameMenu.setupMarquee();
      this.phase = 5;
    } 
  }
  
  /**
   * Decides by grid cursor: column 0 row 0 needs code baseSpeciesId; column 0 row 1 needs kind 14
   * except codes 3768 to 3770; column 1 row 0 needs a code from 3840 to 3844; any other cursor
   * matches nothing.
   */
  private boolean matches(short kind, short code) {
    if (this.selectedCol == 0) {
      if (this.selectedRow == 0) {
        if (code == baseSpeciesId)
          return true; 
      } else if (this.selectedRow == 1) {
        boolean charm = ((kind == 14) ? true : false) & ((code != 3768) ? true : false) & ((code != 3769) ? true : false) & ((code != 3770) ? true : false);
        if (charm)
          return true; 
      } 
    } else if (this.selectedCol == 1 && 
      this.selectedRow == 0) {
      if (code >= baseIdRangeStart && code <= baseIdRangeStart + 4)
        return true; 
    } 
    return false;
  }
  
  /**
   * Sends only when the pet and all three item slots are filled; otherwise the key does nothing.
   */
  private void commitBreed() {
    boolean ready = ((this.selectedSlot >= 0) ? true : false) & ((this.selectedIds[0] >= 0) ? true : false) & ((this.selectedIds[1] >= 0) ? true : false) & ((this.selectedIds[2] >= 0) ? true : false);
    if (ready) {
      RenderUtil.frameTick = 0;
      Item2[] items = new Item2[3];
      byte index = 0;
      while (true) {
        boolean inRange = (index < 3) ? true : false;
        if (inRange) {
          // Each sent item is a copy of the bag entry, with its count field set to that slot's
          // bound flag.
          items[index] = PlayerState2.getInstance().bag[this.selectedIds[index]].copy();
          items[index].count = this.selectedFlags[index];
          index++;
          continue;
        } 
        break;
      } 
      // Hovered is cleared before sending, so update only reacts to the reply to this request.
      SlotTable.setHovered(false);
      PacketRouter.sendSlotsBytes(PlayerState2.getInstance().stage, this.selectedSlot, this.selectedIds, items);
      this.phase = 8;
    } 
  }
}
