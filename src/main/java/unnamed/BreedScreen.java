/*
 * Drives a screen where the player places two pets and two material items into a 2x2 grid, sends
 * the combination to the server and shows the outcome. A byte state selects both key handling and
 * drawing. Pets are held as SlotTable indices and materials as bag indices, each -1 while empty,
 * and a request can only be sent once all four are set. handleKey moves between the grid, the pet
 * list, the bag list and the syrup prompt. update() polls SlotTable while the screen waits for the
 * pet table to load or for the server's answer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BreedScreen extends Screen {
    /**
     * Used only to leave the screen: scene 41 is removed and scene 0 shown.
     */
    private SceneManager2 navigator;
    /**
     * Screen mode: 0 grid, 1 message, 2 loading pets, 3 pet list, 4 pet list with error, 5 bag
     * list, 7 bag list with message, 8 awaiting result, 9 syrup prompt.
     */
    private byte state;
    /**
     * Bag indices of the materials in grid cells 2 and 3, -1 while empty.
     */
    private byte[] selectedIndices;
    /**
     * 1 when the chosen material is bound, else 0; submit() sends this in place of the item count.
     */
    private byte[] selectedTypes;
    /**
     * SlotTable index of the pet in grid cell 0, -1 while empty; secondItem is the same for cell
     * 1.
     */
    private byte firstItem;
    private byte secondItem;
    /**
     * Grid cursor: column is 0 or 1 and row 0 to 2, and the cell number is column + 2 * row, so
     * row 2 gives cells 4 and 5, which are the two buttons rather than slots.
     */
    private byte column;
    private byte row;
    private byte candidateCount;
    /**
     * Copies of the bag items that pass matchesFilter; candidateIndices holds each one's bag
     * position at the same list index.
     */
    private Item2[] candidates;
    private byte[] candidateIndices;
    /**
     * Tooltip text for grid cells 0 to 3 in order.
     */
    private static final String[] labels = {"Питомец", "Вещи для питомца", "Кристалл", "Вспомогательный"};
    private String failMessage = "Невозможно вылупить!";
    /**
     * Item code of which one unit is removed after a success when the syrup prompt was accepted.
     */
    private static short rewardId = 4641;
    /**
     * Only item code accepted for the material in grid column 0.
     */
    private static short targetId = 4631;
    /**
     * Column 1 accepts codes from this value up to four above it, so 3840 to 3844.
     */
    private static short rangeStart = 3840;
    /**
     * Answer to the syrup prompt; sent with the request and checked again when a success arrives.
     */
    private boolean confirmed;

    /**
     * The two selection arrays are allocated once; enter() fills them with the empty marker.
     */
    public BreedScreen(SceneManager2 navigator) {
        this.navigator = navigator;
        selectedIndices = new byte[2];
        selectedTypes = new byte[2];
    }

    /**
     * Resets the pet table and the selection, and starts in the grid with cell 0 selected.
     */
    public final void enter() {
        SlotTable.reset();
        resetSelection();
        column = 0;
        row = 0;
        state = 0;
    }

    private void begin() {
        // An empty slot table triggers a request and state 2. update() calls back here once the
        // table reports loaded with slots, and returns to the grid if it loaded empty.
        if (SlotTable.getCount() <= 0) {
            RenderUtil.frameTick = 0;
            SlotTable.setLoaded(false);
            PacketRouter.sendSimpleW(PlayerState2.getInstance().stage);
            state = 2;
            return;
        }
        // Row height 21 matches the 21-pixel stripes and pageRows * 21 used by paintHelp when
        // drawing this list.
        GameMenu.setPageSizeReset(true, SlotTable.getCount(), (byte) 21);
        GameMenu.setupMarquee();
        state = 3;
    }

    /**
     * -1 marks an empty cell; paintSlots skips drawing such cells and the submit check requires
     * all four to be set.
     */
    private void resetSelection() {
        selectedIndices[0] = -1;
        selectedIndices[1] = -1;
        selectedTypes[0] = 0;
        selectedTypes[1] = 0;
        firstItem = -1;
        secondItem = -1;
    }

    /**
     * Only states 2 and 8 do anything here; every other state leaves update() without effect.
     */
    public final void update() {
        if (state == 2) {
            if (SlotTable.isLoaded()) {
                // A load that returns no pets drops back to the grid without a message.
                if (SlotTable.getCount() <= 0) {
                    state = 0;
                    return;
                }
                // The count is now positive, so begin() sets up the list and moves to state 3.
                begin();
                return;
            }
        } else if (state == 8 && SlotTable.getConfirmed()) {
            SlotTable.setConfirmed(false);
            // 0 is success and 7 is a failure that still consumes the materials; every other code
            // leaves the selection as it was so the player can adjust and retry.
            byte result = SlotTable.getChosen();
            StringBuffer buffer = new StringBuffer();
            if (result == 0) {
                buffer.append("Успех!");
                byte slot;
                // On success the first pet's table entry is rewritten and the second pet's entry
                // removed, then both materials leave the bag.
                SlotTable.writeThirdSlot(slot = firstItem);
                SlotTable.removeSlot(secondItem);
                applySelection();
                // The syrup is taken only when the player accepted the prompt.
                if (confirmed) {
                    PlayerState2.getInstance().removeItemCount(rewardId, (byte) 1);
                }
                resetSelection();
            } else if (result == 1) {
                buffer.append("Неподходящий питомец!");
            } else if (result == 2) {
                buffer.append("Неподходящий предмет!");
            } else if (result == 3) {
                buffer.append(failMessage);
            } else if (result == 4) {
                buffer.append("Неподходящая формула!");
            } else if (result == 5) {
                buffer.append("Недостаточно денег");
            } else if (result == 6) {
                buffer.append("Недостаточно предметов!");
            } else if (result == 7) {
                buffer.append("Неудача, вычтены деньги!");
                applySelection();
                resetSelection();
            } else if (result == 8) {
                buffer.append("Недостаточный уровень!");
            } else if (result == 9) {
                buffer.append("Питомец не изменился!");
            } else if (result == 10) {
                buffer.append("Яйцо в неправельном местонахождении");
            } else if (result == 11) {
                buffer.append("Питомец не созрел!");
            } else if (result == 12) {
                buffer.append("Недостаточный уровень!");
            } else if (result == 13) {
                buffer.append("Неподходящий...");
            } else if (result == 14) {
                buffer.append("Питомец не может вылупится!");
            } else if (result == 15) {
                buffer.append("У Вас нет сиропа!");
            } else if (result == 16) {
                buffer.append("Не привышайте лимит 100 эволюций!");
            } else {
                buffer.append("Неожиданная ошибка");
            }
            // The new money amount from SlotTable.getDelay() replaces both storage and wallet, and
            // the cost shown is the absolute change split by 10000: 125000 before and 100000 after
            // gives 25000, shown as 2 gold and 5000 copper.
            if (result == 0 || result == 7) {
                int previousValue = PlayerState2.getInstance().storage.value;
                int current = SlotTable.getDelay();
                PlayerState2.getInstance().storage.value = current;
                PlayerState2.getInstance().wallet.value = current;
                buffer.append("Расходы:");
                int abs;
                int gold = (abs = Math.abs(current - previousValue)) / 10000;
                int copper = abs % 10000;
                if (gold > 0) {
                    buffer.append(new StringBuffer(String.valueOf(gold)).append("Золото").toString());
                }
                // A zero part is left out, so a cost of exactly 20000 shows only gold, and no
                // change shows nothing after the label.
                if (copper > 0) {
                    buffer.append(new StringBuffer(String.valueOf(copper)).append("Медь").toString());
                }
            }
            // Every result ends in a message; state 1 returns to the grid once it is dismissed.
            GameMenu.showMessage(buffer.toString(), (byte) 1);
            state = 1;
        }
    }

    /**
     * Drops both materials by the bag position and bound flag recorded when they were picked;
     * compaction runs once, after both drops.
     */
    private void applySelection() {
        for (int index = 0; index < 2; index++) {
            PlayerState2.getInstance().dropItemAt(selectedIndices[index], selectedTypes[index]);
        }
        PlayerState2.getInstance().compactBag();
    }

    /**
     * Keys 5 and 21 confirm, 22 backs out, and 0 to 3 move the cursor. States 2 and 8 have no
     * branch, so keys are ignored while waiting.
     */
    public final void handleKey(int key) {
        if (state == 0) {
            handleMenu(key);
            return;
        }
        if (state == 5) {
            handlePick(key);
            return;
        }
        if (state == 7) {
            handleIntro(key);
            return;
        }
        if (state == 3) {
            handleSlotPick(key);
            return;
        }
        if (state == 4) {
            handleRetry(key);
            return;
        }
        // Returns to the grid once GameMenu reports the message dismissed.
        if (state == 1) {
            if (GameMenu.handleKey(key)) {
                state = 0;
                return;
            }
        } else if (state == 9) {
            handleConfirm(key);
        }
    }

    /**
     * Both answers submit the request: confirm sends it with syrup and back (22) sends it without;
     * other keys leave the prompt open.
     */
    private void handleConfirm(int key) {
        if (key == 5 || key == 21) {
            confirmed = true;
            submit();
        } else if (key == 22) {
            confirmed = false;
            submit();
        }
    }

    /**
     * Returns to the pet list once the error message is dismissed.
     */
    private void handleRetry(int key) {
        if (GameMenu.handleKey(key)) {
            state = 3;
        }
    }

    /**
     * Picks a pet for grid cell column + 2 * row; row is 0 here, so the cell is 0 or 1 and the pet
     * in the other cell is the one to compare against.
     */
    private void handleSlotPick(int key) {
        if (key == 5 || key == 21) {
            if (SlotTable.getCount() > 0) {
                int slotIndex = column + 2 * row;
                // The list cursor row is used directly as the SlotTable index.
                byte selected = (byte) GameMenu.cursorRow;
                byte kind = SlotTable.getKinds()[selected];
                // The pet returned by findSelectableSlot, pets of kind 0 or 1, and the pet already
                // in the other cell are all refused with a message in state 4, so cells 0 and 1
                // never hold the same index.
                if (SlotTable.findSelectableSlot() == selected) {
                    GameMenu.showMessage("Невозможно одеть питомца!", (byte) 1);
                    state = 4;
                } else if (kind == 0 || kind == 1) {
                    GameMenu.showMessage(failMessage, (byte) 1);
                    state = 4;
                } else {
                    byte other;
                    if ((other = slotIndex == 0 ? secondItem : firstItem) == selected) {
                        GameMenu.showMessage("Невозможно взять такого же питомца!", (byte) 1);
                        state = 4;
                        return;
                    }
                    if (slotIndex == 0) {
                        firstItem = selected;
                    } else if (slotIndex == 1) {
                        secondItem = selected;
                    }
                    state = 0;
                }
            }
        } else if (key == 22) {
            // Back returns to the grid and leaves the cell unchanged.
            state = 0;
        } else {
            // Other keys move through the list.
            GameMenu.handleListNav(key);
        }
    }

    /**
     * Any confirm or back key closes the message and leaves the bag list it was drawn over.
     */
    private void handleIntro(int key) {
        if (key == 5 || key == 21 || key == 22) {
            state = 5;
        }
    }

    /**
     * Stores the chosen item for material cell column + 2 * row - 2; row is 1 here, so column 0
     * fills selectedIndices[0] and column 1 fills selectedIndices[1].
     */
    private void handlePick(int key) {
        if (key == 5 || key == 21) {
            if (candidateCount > 0) {
                int index = GameMenu.cursorRow;
                Item2 item = candidates[index];
                // grid slots 2 and 3 hold material indices 0 and 1
                int bound = column + 2 * row - 2;
                if (item.isBound()) {
                    selectedIndices[bound] = candidateIndices[index];
                    selectedTypes[bound] = 1;
                    state = 0;
                } else {
                    selectedIndices[bound] = candidateIndices[index];
                    selectedTypes[bound] = 0;
                    state = 0;
                }
            }
        } else if (key == 22) {
            state = 0;
        } else {
            GameMenu.handleListNav(key);
        }
    }

    /**
     * Keys other than confirm move the cursor or leave the screen; confirm acts on the current
     * row.
     */
    private void handleMenu(int key) {
        if (key != 5 && key != 21) {
            if (key == 22) {
                // Back leaves the screen the same way as the exit button at row 2, column 1.
                navigator.removeScene(41);
                navigator.changeScene(0);
                return;
            }
            if (key == 3) {
                if (row > 0) {
                    row--;
                }
            } else if (key == 1) {
                if (row < 2) {
                    row++;
                    // Entering row 2 always lands on the left button, so cell 4 is selected first.
                    if (row == 2) {
                        column = 0;
                    }
                }
            } else if (key == 0) {
                if (column > 0) {
                    column--;
                }
            } else if (key == 2 && column == 0) {
                // Right moves only from column 0, which keeps column at 0 or 1.
                column++;
            }
        } else if (row == 0 || row == 1) {
            handleActivate();
        } else if (row == 2) {
            if (column == 0) {
                // The bitwise AND of four 0-or-1 flags is nonzero only when both pets and both
                // materials are chosen; otherwise the press does nothing.
                if (((firstItem >= 0 ? 1 : 0) & (secondItem >= 0 ? 1 : 0) & (selectedIndices[0] >= 0 ? 1 : 0) & (selectedIndices[1] >= 0 ? 1 : 0)) != 0) {
                    GameMenu.showPrompt("Применить сироп?");
                    state = 9;
                }
            } else if (column == 1) {
                navigator.removeScene(41);
                navigator.changeScene(0);
                return;
            }
        }
    }

    /**
     * Row 0 opens the pet list, loading it first if it is empty; row 1 opens the bag list filtered
     * for the current column.
     */
    private void handleActivate() {
        if (row == 0) {
            begin();
        } else {
            loadCandidates();
        }
    }

    /**
     * States 0, 1, 2, 8 and 9 draw the grid with an overlay: a wait dialog for 2 and 8, a message
     * for 1 and a prompt for 9. States 3 and 4 draw the pet list, and 5 and 7 the bag list.
     */
    public final void paint(Graphics graphics) {
        if (state != 0 && state != 2 && state != 8 && state != 1 && state != 9) {
            if (state == 5) {
                paintBackpack(graphics);
            } else if (state == 7) {
                paintBackpack(graphics);
                GameMenu.drawMessage(graphics);
            } else if (state == 3 || state == 4) {
                paintHelp(graphics);
                if (state == 4) {
                    GameMenu.drawMessage(graphics);
                }
            }
        } else {
            paintSlots(graphics);
            if (state == 2 || state == 8) {
                GameMenu.drawWaitDialog(graphics);
            } else if (state == 1) {
                GameMenu.drawMessage(graphics);
            } else if (state == 9) {
                GameMenu.drawPrompt(graphics);
            }
        }
    }

    /**
     * Draws the pet list from GameMenu's current list state in 21-pixel striped rows, between a
     * 22-pixel header and a 20-pixel bottom bar.
     */
    private static void paintHelp(Graphics graphics) {
        GameMenu.drawHeader(graphics, "Снять", (String) null);
        GameMenu.drawPanel(graphics, (byte) 1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
        int x = GameData.screenWidth - 6;
        // The striped area covers pageRows rows of 21 pixels plus one.
        int y = GameMenu.pageRows * 21 + 1;
        byte[] stripes = new byte[2];
        stripes[1] = 1;
        RenderUtil.drawStripedBackground(graphics, 3, 28, x, y, 21, stripes);
        GameMenu.drawStringList(graphics, (String[]) null, (byte) 1);
        GameMenu.drawMarquee(graphics);
        GameMenu.drawHint(graphics, "ОК - инфо 1 - вперёд 3 - назад", 4456259);
        graphics.setColor(930922);
        graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        graphics.setColor(4948694);
        graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomBar(graphics);
    }

    /**
     * Cells 0 and 1 carry SlotTable indices and cells 2 and 3 carry bag indices; drawSlotLayout in
     * mode 0 reads them that way.
     */
    private void paintSlots(Graphics graphics) {
        byte[] slots;
        (slots = new byte[4])[0] = firstItem;
        slots[1] = secondItem;
        slots[2] = selectedIndices[0];
        slots[3] = selectedIndices[1];
        drawSlotLayout(graphics, slots, labels, column, row, (byte) 0);
    }

    private void paintBackpack(Graphics graphics) {
        GameMenu.drawHeader(graphics, "Рюкзак", (String) null);
        GameMenu.drawPanel(graphics, (byte) 1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
        int x = GameData.screenWidth - 6;
        int y = GameMenu.pageRows * 21 + 1;
        byte[] stripes = new byte[2];
        stripes[1] = 1;
        RenderUtil.drawStripedBackground(graphics, 3, 28, x, y, 21, stripes);
        GameMenu.drawItemList(graphics, candidates, (byte) 0);
        GameMenu.drawMarquee(graphics);
        GameMenu.drawHint(graphics, "ОК - выбор 1 - вперёд 3 - назад", 4456259);
        graphics.setColor(930922);
        graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        graphics.setColor(4948694);
        graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomBar(graphics);
    }

    /**
     * Builds the bag list in two passes: the first counts matches so both arrays get their exact
     * size, and the second copies each match and records its bag position.
     */
    private void loadCandidates() {
        PlayerState2 playerState = PlayerState2.getInstance();
        candidateCount = 0;
        for (byte index = 0; index < playerState.bagSize; index++) {
            if (matchesFilter(playerState.bag[index].code)) {
                candidateCount++;
            }
        }
        candidates = new Item2[candidateCount];
        candidateIndices = new byte[candidateCount];
        candidateCount = 0;
        for (byte index = 0; index < playerState.bagSize; index++) {
            Item2 item = playerState.bag[index];
            if (matchesFilter(playerState.bag[index].code)) {
                candidates[candidateCount] = item.copy();
                candidateIndices[candidateCount] = index;
                candidateCount++;
            }
        }
        // When no item matches, a message is shown and the screen returns to the grid instead of
        // opening an empty list.
        if (candidateCount == 0) {
            GameMenu.showMessage("Неподходящая формула");
            state = 1;
        } else {
            GameMenu.setPageSizeReset(true, candidateCount, (byte) 21);
            GameMenu.setupMarquee();
            state = 5;
        }
    }

    /**
     * Column 0 accepts only targetId, column 1 accepts rangeStart to rangeStart + 4 inclusive, and
     * any other column accepts nothing.
     */
    private boolean matchesFilter(short code) {
        if (column == 0) {
            if (code == targetId) {
                return true;
            }
        } else if (column == 1 && code >= rangeStart && code <= rangeStart + 4) {
            return true;
        }
        return false;
    }

    /**
     * Sends both pets, the material bag indices and copies of the two material items, each with
     * its count replaced by the bound flag, together with the syrup answer, then waits in state 8.
     * It is reached only after all four cells are set, since the bag array lookup would throw for
     * an index of -1.
     */
    private void submit() {
        RenderUtil.frameTick = 0;
        Item2[] items = new Item2[2];
        for (int index = 0; index < 2; index++) {
            items[index] = PlayerState2.getInstance().bag[selectedIndices[index]].copy();
            items[index].count = selectedTypes[index];
        }
        // Cleared before sending so that update() reacts only to the answer to this request.
        SlotTable.setConfirmed(false);
        PacketRouter.sendSlotsFlag(PlayerState2.getInstance().stage, firstItem, secondItem, selectedIndices, items, confirmed);
        state = 8;
    }

    /**
     * Draws a 110 by 119 panel centred on the screen, with four item cells, the plus signs between
     * them, two buttons and a tooltip for the selected cell. In mode 0 cells 0 and 1 hold
     * SlotTable indices drawn as pet icons; in mode 1 only cell 3 does; all other cells hold bag
     * indices drawn by item code.
     */
    public static void drawSlotLayout(Graphics graphics, byte[] slots, String[] labels, int column, int row, byte mode) {
        // The shift applies after the subtraction, so a 240-pixel-wide screen gives (240 - 110) >>
        // 1 = 65.
        int originX = GameData.screenWidth - 110 >> 1;
        int originY = GameData.screenHeight - 119 >> 1;
        int length = slots.length;
        int unused = 0;
        GameMenu.drawPanel(graphics, (byte) 3, originX, originY, 110, 119, 2695725);
        RenderUtil.drawBar(graphics, originX + 4, originY + 87, 102, (byte) 1);
        int leftActive = 0;
        if (((row == 2 ? 1 : 0) & (column == 0 ? 1 : 0)) != 0) {
            leftActive = 1;
        }
        graphics.setClip(originX + 6, originY + 95, 26, 17);
        // The clip shows one 26-pixel frame of the image: the left button uses image offset 0 when
        // selected and 52 otherwise, and the right button below uses 26 and 78. Anchor 20 is TOP |
        // LEFT.
        graphics.drawImage(UiImages.getDocancel(), originX + 6 - (leftActive != 0 ? 0 : 52), originY + 95, 20);
        int rightActive = 0;
        if (((row == 2 ? 1 : 0) & (column == 1 ? 1 : 0)) != 0) {
            rightActive = 1;
        }
        graphics.setClip(originX + 78, originY + 95, 26, 17);
        graphics.drawImage(UiImages.getDocancel(), originX + 78 - 26 - (rightActive != 0 ? 0 : 52), originY + 95, 20);
        // The full-screen clip is restored before drawing the plus signs, which are not clipped.
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        graphics.drawImage(UiImages.getAdd(), originX + 50, originY + 17, 20);
        graphics.drawImage(UiImages.getAdd(), originX + 26, originY + 40, 20);
        graphics.drawImage(UiImages.getAdd(), originX + 70, originY + 40, 20);
        graphics.drawImage(UiImages.getAdd(), originX + 50, originY + 63, 20);
        // Cells 0 and 1 are the top pair and cells 2 and 3 the bottom pair, matching column + 2 *
        // row.
        int[] xOffsets = {18, 66, 18, 66};
        int[] yOffsets = {8, 8, 50, 50};
        for (int index = 0; index < length; index++) {
            int selected = index == column + row * 2 ? 1 : 0;
            int x = originX + xOffsets[index];
            int y = originY + yOffsets[index];
            graphics.setClip(x, y, 24, 32);
            // The frame image is clipped to 24 pixels; a selected cell shifts it left by 24 to
            // show its second frame.
            graphics.drawImage(UiImages.getWupingkuang(), x - (selected != 0 ? 1 : 0) * 24, y, 20);
            if (slots[index] != -1) {
                int highlight = 0;
                if (mode == 0) {
                    if (index == 0 || index == 1) {
                        highlight = 1;
                    }
                } else if (mode == 1 && index == 3) {
                    highlight = 1;
                }
                if (highlight != 0) {
                    byte kind;
                    // Pets of kind 0 or 1 get a different icon from all other pets.
                    if ((kind = SlotTable.getKinds()[slots[index]]) == 0 || kind == 1) {
                        PetIcons.drawArrowLeft(graphics, x + 3, y + 7);
                    } else {
                        PetIcons.drawArrowMiddle(graphics, x + 3, y + 7);
                    }
                } else {
                    ItemIcons.drawItemIcon(graphics, ObjectCache.getById(PlayerState2.getInstance().bag[slots[index]].code), x + 3, y + 7, false);
                }
            }
        }
        // Tooltips are drawn in a second pass with the clip reset, so they sit above every cell;
        // with the cursor on row 2 the cell index is 4 or 5, and no tooltip appears.
        for (int index = 0; index < length; index++) {
            int selected;
            if ((selected = index == column + row * 2 ? 1 : 0) != 0) {
                int x = originX + xOffsets[index];
                int y = originY + yOffsets[index];
                graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                TradeScreen4.drawTooltip(graphics, labels[index], x, y, originX, 110);
            }
        }
    }
}
