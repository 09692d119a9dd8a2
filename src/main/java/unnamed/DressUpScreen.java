/*
 * Runs the equipment screen as a state machine kept in the state field. enter() starts a wait
 * state, update() loads the player's equipped items after two ticks, and handleKey() and paint()
 * both branch on the same state value. From the slot list the player opens a slot's info and then
 * takes its item off into the bag, puts on a fitting bag item, or, for slot 8, picks or drops a
 * pet from SlotTable; the pet table is requested and then polled until it is loaded. Each change
 * is applied to PlayerState2 and sent through PacketRouter.sendByteParamC with the slot and a
 * target index. The bag and pet lists reuse GameMenu's shared cursor, scroll and page size, so
 * every return to the slot list restores them from savedScrollTop and selectedSlot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DressUpScreen extends Screen {
	
	/**
	 * state values: 0 waits after enter, 1 slot list, 4 option menu, 5 result message, 6 bag list,
	 * 8 bag item options, 9 error over the bag list, 10 waiting for the pet table, 11 pet list, 12
	 * message over the pet list; 2 ignores keys and draws only the empty-slot line.
	 */
	private SceneManager sceneManager; private int state; private byte waitTicks;
	/**
	 * Set to PlayerState2.reserve and indexed by slot; loadEquipment reassigns it after each
	 * change.
	 */
	public static Item2[] equipment;
	/**
	 * matchingItems and matchingBagIndexes are parallel arrays of equal length built by
	 * listBagItems; hasEquipment is set by showSlotInfo and read by drawNoEquipment.
	 */
	private byte matchCount; private Item2[] matchingItems; private byte[] matchingBagIndexes; private boolean hasEquipment;
	/**
	 * Index into SLOT_NAMES of the highlighted slot; it follows GameMenu.cursorRow while the slot
	 * list is navigated and is read by every action and draw.
	 */
	public static byte selectedSlot;
	/**
	 * savedScrollTop keeps the slot list's scroll so it can be put back after the bag or pet list
	 * has changed GameMenu's shared scroll.
	 */
	private byte savedScrollTop; private static final String[] EQUIP_OPTIONS = {"1 одеть", "3 выбросить"};
	private static final String[] BAG_OPTIONS = {"1 экиперовка"};
	private static final String[] PET_OPTIONS = {"1 питомец", "3 выбросить"};
	public MenuView menu;
	private static String hint;
	/**
	 * Eleven slots, where index 8 is the pet slot served by SlotTable instead of equipment, and
	 * indexes 5 and 6 share a name; SLOT_ICONS is indexed in parallel.
	 */
	public static final String[] SLOT_NAMES;
	public static final int[] SLOT_ICONS;
	
	public DressUpScreen(SceneManager sceneManager) {
		// The marquee is sized to the screen width minus 22 pixels.
		this.sceneManager = sceneManager; state = 1; resetSelection();
		RenderUtil.initMarquee(hint, RenderUtil.hintStyle, GameData.screenWidth - 22);
	}
	
	public final void enter() {
		// State 0 makes paint show a wait dialog until update() reaches its second tick.
		SlotTable.reset(); waitTicks = 0; state = 0;
		RenderUtil.marqueeOffset = 0; GameMenu.setCards(LocationScreen.tileIds);
		// The slot list gets one row per slot, each 21 pixels high.
		GameMenu.cardSelected = 1; GameMenu.setPageSize((byte) SLOT_NAMES.length, (byte) 21);
		GameMenu.setupMarquee();
		// The menu is created on the first entry and reused on later ones.
		if (menu == null) {
			menu = new MenuView();
		}
		menu.setItems(EQUIP_OPTIONS);
	}
	
	/**
	 * Passing false keeps the cursor on the slot just changed, as performAction does after each
	 * move.
	 */
	private static void loadEquipment(boolean resetSelection) {
		equipment = PlayerState2.getInstance().reserve;
		if (resetSelection) {
			selectedSlot = 0;
		}
	}
	
	public final void update() {
		if (state == 0) {
			++waitTicks;
			// Comparing with 2 works because enter() sets waitTicks to 0 and it stops counting
			// once state leaves 0.
			if (waitTicks == 2) {
				state = 1; loadEquipment(true);
			}
		}
		
		// Polled each update while the pet table requested by openPetList is pending; once loaded,
		// openPetList moves to state 11.
		if (state == 10 && SlotTable.isLoaded()) {
			openPetList();
		}
	}
	
	/**
	 * Only the handler for the current state sees the key; in states 0 and 10 keys have no effect.
	 */
	public final void handleKey(int key) {
		if (state == 1) {
			handleSlotListKey(key); return;
		}
		
		if (state == 4) {
			handleEquipOptionKey(key); return;
		}
		
		if (state == 5) {
			handleResultMessageKey(key); return;
		}
		
		if (state == 6) {
			handleBagListKey(key); return;
		}
		
		if (state == 8) {
			handleBagOptionKey(key); return;
		}
		
		if (state == 2) {
			return;
		}
		
		if (state == 9) {
			handleErrorMessageKey(key); return;
		}
		
		if (state == 11) {
			handlePetListKey(key); return;
		}
		
		// GameMenu.handleKey returning true is taken as the message being dismissed, which returns
		// to the pet list.
		if (state == 12 && GameMenu.handleKey(key) == true) {
			state = 11;
		}
	}
	
	/**
	 * Keys 5, 21 and 6 all put on the highlighted bag item; 22 goes back to the bag list.
	 */
	private void handleBagOptionKey(int key) {
		switch (key) {
		case 5: 
		case 21: {
			performAction(2); return;
		}
		case 6: {
			performAction(2); return;
		}
		case 22: {
			state = 6; return;
		}
		default: {
			GameMenu.moveOption(key);
		}
		}
	}
	
	/**
	 * Dismissing a rejection goes back to the bag list rather than the slot list, so another item
	 * can be chosen.
	 */
	private void handleErrorMessageKey(int key) {
		if (GameMenu.handleKey(key) == true) {
			state = 6;
		}
	}
	
	private void handleResultMessageKey(int key) {
		if (GameMenu.handleKey(key) == true) {
			state = 1; GameMenu.setPageSize((byte) SLOT_NAMES.length, (byte) 21);
			GameMenu.scrollStep = savedScrollTop; GameMenu.cursorRow = selectedSlot;
		}
	}
	
	/**
	 * Serves both the equipped item menu and the pet menu: option 0 runs action 0 and any other
	 * option action 1, with keys 6 and 8 as direct shortcuts.
	 */
	private void handleEquipOptionKey(int key) {
		switch (key) {
		case 5: 
		case 21: {
			GameMenu.setHidden(false);
			if (GameMenu.getOptionIndex() == 0) {
				performAction(0); return;
			}
			
			performAction(1); return;
		}
		case 6: {
			performAction(0); return;
		}
		case 8: {
			performAction(1); return;
		}
		case 22: {
			state = 1; GameMenu.setHidden(false); return;
		}
		default: {
			GameMenu.moveOption(key);
		}
		}
	}
	
	private void handleSlotListKey(int key) {
		switch (key) {
		case 0: {
			sceneManager.removeScene(2); sceneManager.setScene(11); return;
		}
		case 5: 
		case 21: {
			showSlotInfo(); return;
		}
		case 22: {
			sceneManager.removeScene(2);
			// A frame delay of -1 hands control to GameEngine state 1 instead of changing scene.
			if (SceneManager.getFrameDelay() == -1) {
				GameEngine.setState(1);
				return;
			}
			
			sceneManager.changeScene(1); return;
		}
		default: {
			// Other keys move the cursor, and the new cursor and scroll are copied back so
			// selectedSlot tracks the highlight.
			GameMenu.handleListNav(key);
			savedScrollTop = (byte) GameMenu.scrollStep;
			selectedSlot = (byte) GameMenu.cursorRow;
		}
		}
	}
	
	// 0: pick an item for the slot, 1: take off into the bag, 2: put on the chosen bag item
	private void performAction(int action) {
		PlayerState2 gameState;
		switch (action) {
		case 0: {
			if (selectedSlot == 8) {
				openPetList(); return;
			} else {
				listBagItems();
				return;
			}
		}
		case 1: {
			gameState = PlayerState2.getInstance();
			// PlayerState2.stage is the first argument of every packet this screen sends.
			int playerId = gameState.stage;
			if (selectedSlot == 8) {
				// Clearing the fallback flag makes drawSlotScreen show slot 8 as empty at once.
				SlotTable.setFallbackActive(false);
				// Dropping the pet sends SlotTable.getMode() + 1 as the target instead of a bag
				// index.
				PacketRouter.sendByteParamC(playerId, selectedSlot, (byte) (SlotTable.getMode() + 1));
				GameMenu.showMessage("Питомец выброшен!");
				state = 5;
				return;
			}
			
			byte bagSize;
			// bagSize is read before the move, so with 3 of 10 places used the packet names target
			// index 3; when bagSize equals bag.length only the full-bag message is shown.
			if ((bagSize = gameState.bagSize) < gameState.bag.length) {
				try {
					gameState.fetchFromReserve(selectedSlot);
				} catch (Exception e) {
				}
				
				PacketRouter.sendByteParamC(playerId, selectedSlot, bagSize);
				loadEquipment(false);
				GameMenu.showMessage("Вещь в рюкзаке");
				state = 5;
				return;
			}
			
			GameMenu.showMessage("Рюкзак полон");
			state = 5;
			break;
		}
		case 2: {
			gameState = PlayerState2.getInstance();
			int playerId = gameState.stage;
			// cursorRow indexes matchingItems because listBagItems sized the page to that array.
			Item2 item = matchingItems[GameMenu.cursorRow];
			SceneData info = ObjectCache.getById(item.code);
			// 3 means the item fits any class
			if ((info.animFrame != gameState.wallet.primary) & (info.animFrame != 3)) {
				GameMenu.showMessage("Невозможно, у Вас другой класс!");
				state = 9;
				return;
			}
			
			// The second class field is checked against wallet.secondary in the same way, with 3
			// also matching any value.
			if ((info.direction != gameState.wallet.secondary) & (info.direction != 3)) {
				GameMenu.showMessage("Невозможно, у Вас другой класс!");
				state = 9;
				return;
			}
			
			// Level check: with item flags 10, a wallet tag of 9 is refused and 10 passes.
			if (gameState.wallet.tag < info.flags) {
				GameMenu.showMessage("Недостаточный уровень!");
				state = 9;
				return;
			}
			
			// The packet carries the item's index in the bag, not its row in the filtered list.
			byte bagIndex = matchingBagIndexes[GameMenu.cursorRow];
			try {
				gameState.swapWithReserve(selectedSlot, bagIndex);
			} catch (Exception e) {
			}
			
			PacketRouter.sendByteParamC(playerId, selectedSlot, bagIndex);
			loadEquipment(false);
			GameMenu.showMessage("Вещь одета");
			state = 5;
			return;
		}
		default:
			break;
		}
		
	}
	
	/**
	 * With no matches, confirm and navigation do nothing and only key 22 leaves the list.
	 */
	private void handleBagListKey(int key) {
		if (key != 5 && key != 21) {
			if (key == 22) {
				state = 1; GameMenu.setPageSize((byte) SLOT_NAMES.length, (byte) 21);
				GameMenu.cursorRow = selectedSlot; GameMenu.scrollStep = savedScrollTop;
				return;
			}
			
			if (matchCount > 0) {
				GameMenu.handleListNav(key);
			}
		} else if (matchCount > 0) {
			showBagItemOptions();
		}
	}
	
	private void handlePetListKey(int key) {
		if (key == 5 || key == 21) {
			if (SlotTable.getCount() > 0) {
				// The row findSelectableSlot returns is the pet already worn, so choosing it shows
				// a message in state 12 and sends nothing.
				if (GameMenu.cursorRow == SlotTable.findSelectableSlot()) {
					GameMenu.showMessage("Питомец уже одет");
					state = 12; return;
				}
				
				byte kind = 0;
				// The flag of the pet worn before is cleared first: kinds below 2 are in the head
				// table, the rest in the tail table.
				if (SlotTable.isFallbackActive()) {
					kind = SlotTable.getFallbackKind();
					if (kind < 2) {
						SlotTable.getFallbackHead().stackable = false;
					} else {
						SlotTable.getFallbackTail().activeFlag = false;
					}
				}
				
				// The packet names the chosen pet row as the target index.
				PacketRouter.sendByteParamC(PlayerState2.getInstance().stage, selectedSlot, (byte) GameMenu.cursorRow);
				SlotTable.setFallbackKind(kind = SlotTable.getKinds()[GameMenu.cursorRow]);
				// Kinds 0 and 1 take the head entry and any other kind the tail entry, the same
				// split drawSlotScreen and showSlotInfo use.
				if (kind != 0 && kind != 1) {
					SlotTable.getTails()[GameMenu.cursorRow].activeFlag = true;
					SlotTable.setFallbackTail(SlotTable.getTails()[GameMenu.cursorRow]);
				} else {
					SlotTable.getHeads()[GameMenu.cursorRow].stackable = true;
					SlotTable.setFallbackHead(SlotTable.getHeads()[GameMenu.cursorRow]);
				}
				
				SlotTable.setFallbackActive(true);
				state = 1; GameMenu.setPageSize((byte) SLOT_NAMES.length, (byte) 21);
				GameMenu.scrollStep = savedScrollTop; GameMenu.cursorRow = selectedSlot;
			}
		} else if (key == 22) {
			state = 1; GameMenu.setPageSize((byte) SLOT_NAMES.length, (byte) 21);
			GameMenu.scrollStep = savedScrollTop; GameMenu.cursorRow = selectedSlot;
		} else if (SlotTable.getCount() > 0) {
			GameMenu.handleListNav(key);
		}
	}
	
	/**
	 * State 1 draws only the slot screen, since no later branch matches it; state 10 draws the
	 * wait dialog over that screen.
	 */
	public final void paint(Graphics graphics) {
		if (state == 0) {
			GameMenu.drawWaitDialog(graphics);
		} else {
			if (state == 1) {
				drawSlotScreen(graphics);
			}
			
			if (state == 2) {
				drawNoEquipment(graphics); return;
			}
			
			// The result message is drawn over drawNoEquipment, which prints only when the last
			// slot opened had nothing equipped.
			if (state == 5) {
				drawNoEquipment(graphics);
				GameMenu.drawMessage(graphics);
				return;
			}
			
			if (state == 4) {
				drawSlotScreen(graphics);
				drawEquipOptions(graphics);
				return;
			}
			
			if (state == 6) {
				drawBag(graphics); return;
			}
			
			if (state == 8) {
				drawBag(graphics);
				drawBagOptions(graphics);
				return;
			}
			
			if (state == 9) {
				drawErrorMessage(graphics); return;
			}
			
			if (state == 10) {
				drawSlotScreen(graphics);
				GameMenu.drawWaitDialog(graphics);
				return;
			}
			
			if (state == 11 || state == 12) {
				drawPetList(graphics);
				if (state == 12) {
					GameMenu.drawMessage(graphics);
				}
			}
			
		}
	}
	
	/**
	 * Lists the pets from GameMenu's string list under a header, with the marquee, hint and bottom
	 * bar.
	 */
	private static void drawPetList(Graphics graphics) {
		GameMenu.drawHeader(graphics, "Питомец в рюкзаке", null);
		GameMenu.drawPanel(graphics, (byte) 1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
		RenderUtil.drawStripedBackground(graphics, 3, 28, GameData.screenWidth - 6, GameMenu.pageRows * 21 + 1, 21, new byte[]{0, 1});
		GameMenu.drawStringList(graphics, null, (byte) 1);
		GameMenu.drawMarquee(graphics);
		GameMenu.drawHint(graphics, "ОК - экиперовка 1 - вперёд 3 - назад", 4456259);
		graphics.setColor(930922);
		graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
		graphics.setColor(4948694);
		graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
		GameMenu.drawBottomBar(graphics);
	}
	
	private static void drawBagOptions(Graphics graphics) {
		GameMenu.drawOptionMenu(graphics);
	}
	
	private static void drawErrorMessage(Graphics graphics) {
		GameMenu.drawMessage(graphics);
	}
	
	/**
	 * Public so the pet to show in slot 8 can be passed in, either as a head record or as a tail
	 * record.
	 */
	public static void drawSlots(Graphics graphics, ItemRecord headPet, SaveHeader tailPet) {
		GameMenu.drawPanel(graphics, (byte) 1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
		RenderUtil.drawStripedBackground(graphics, 3, 28, GameData.screenWidth - 6, GameMenu.pageRows * 21 + 1, 21, new byte[]{0, 1});
		// The scroll bar position is a percentage: scrollStep 2 with 11 items and 7 rows gives 2 *
		// 100 / 4 = 50.
		GameMenu.drawPanelFrame(graphics, GameData.screenWidth - 19, 28, GameMenu.pageRows * GameMenu.rowHeight + 1, GameMenu.scrollStep * 100 / (GameMenu.itemCount - GameMenu.pageRows));
		
		// Draws only the visible window, each row 21 pixels below the last from y 29; slot 5 with
		// scrollStep 2 lands at 29 + 3 * 21 = 92.
		for (int slot = GameMenu.scrollStep; slot < SLOT_NAMES.length && slot < GameMenu.scrollStep + GameMenu.pageRows; ++slot) {
			if (slot == selectedSlot) {
				RenderUtil.fillLayerBackground(graphics, RenderUtil.buildTileGrid(GameData.screenWidth - 8 - 15, 22), 4, 28 + GameMenu.rowHeight * (slot - GameMenu.scrollStep), 2, GameData.codeValues[2]);
			}
			
			// Slot 8 shows the head pet's name, else the tail pet's name, else a greyed
			// placeholder.
			if (slot == 8) {
				if (headPet != null) {
					PetIcons.drawArrowLeft(graphics, 10, 29 + (slot - GameMenu.scrollStep) * 21);
					graphics.setColor(16777215);
					graphics.drawString(headPet.name, 37, 29 + (slot - GameMenu.scrollStep) * 21, 20);
				} else if (tailPet != null) {
					PetIcons.drawArrowMiddle(graphics, 10, 29 + (slot - GameMenu.scrollStep) * 21);
					graphics.setColor(16777215);
					graphics.drawString(tailPet.name, 37, 29 + (slot - GameMenu.scrollStep) * 21, 20);
				} else {
					PetIcons.drawArrowFarLeft(graphics, 10, 29 + (slot - GameMenu.scrollStep) * 21);
					graphics.setColor(9867661);
					graphics.drawString(SLOT_NAMES[slot] + "У Вас нет питомца", 37, 29 + (slot - GameMenu.scrollStep) * 21, 20);
				}
			} else {
				Item2 item;
				// A slot counts as filled only when it holds an item with a nonzero code.
				boolean equipped = (item = equipment[slot]) != null && item.code != 0;
				if (equipped) {
					ItemIcons.drawItemIcon(graphics, ObjectCache.getByRef(item), 10, 29 + (slot - GameMenu.scrollStep) * 21, item.isBroken());
					graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
					graphics.setColor(Item2.rarityColor(item));
					// The name is looked up once and then cached on the item.
					if (item.name == null) {
						item.name = ItemStore.getInstance().getItemName(item.code);
					}
					
					// Bound items show only their icon; unbound items with stock above zero show
					// it as a plus suffix, such as a name followed by +3.
					if (!item.isBound()) {
						if (item.stock > 0) {
							graphics.drawString(item.name + "+" + item.stock, 37, 29 + (slot - GameMenu.scrollStep) * 21, 20);
						} else {
							graphics.drawString(item.name, 37, 29 + (slot - GameMenu.scrollStep) * 21, 20);
						}
					}
				} else {
					UiImages.drawItemIcon(graphics, SLOT_ICONS[slot], 10, 29 + (slot - GameMenu.scrollStep) * 21);
					graphics.setColor(9867661);
					graphics.drawString(SLOT_NAMES[slot] + ":Нет экиперовки", 37, 29 + (slot - GameMenu.scrollStep) * 21, 20);
				}
			}
		}
		
		// Whatever clip the row drawing leaves, the bottom bar is drawn under a full-screen clip.
		graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		graphics.setColor(930922);
		graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
		graphics.setColor(4948694);
		graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
		GameMenu.drawBottomBar(graphics);
		graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
	}
	
	/**
	 * Picks which pet slot 8 shows, then draws the card row, the slots, the marquee and the hint.
	 */
	private static void drawSlotScreen(Graphics graphics) {
		GameMenu.drawCardRow(graphics, LocationScreen.tileIds);
		ItemRecord headPet = null;
		SaveHeader tailPet = null;
		// A pet is shown only while SlotTable.isFallbackActive(). The fallback kind picks head or tail.
		if (SlotTable.isFallbackActive()) {
			byte kind = SlotTable.getFallbackKind();
			if (kind != 0 && kind != 1) {
				tailPet = SlotTable.getFallbackTail();
			} else {
				headPet = SlotTable.getFallbackHead();
			}
		}
		
		drawSlots(graphics, headPet, tailPet);
		GameMenu.drawMarquee(graphics);
		GameMenu.drawHint(graphics, "ОК - инфо 1 - вперёд 3 - назад", 4456259);
	}
	
	/**
	 * The header shows GameMenu.itemCount against the bag's capacity.
	 */
	private void drawBag(Graphics graphics) {
		GameMenu.drawHeader(graphics, "Рюкзак", null);
		graphics.drawImage(UiImages.getWeixianzhedi02(), GameData.screenWidth - 19 - 42, 0, 20);
		GameMenu.drawNumberSeparated(graphics, GameMenu.itemCount, PlayerState2.getInstance().bag.length, GameData.screenWidth - 54, 7);
		GameMenu.drawPanel(graphics, (byte) 1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
		RenderUtil.drawStripedBackground(graphics, 3, 28, GameData.screenWidth - 6, GameMenu.pageRows * 21 + 1, 21, new byte[]{0, 1});
		GameMenu.drawItemList(graphics, matchingItems, (byte) 0);
		GameMenu.drawMarquee(graphics);
		GameMenu.drawHint(graphics, "ОК - инфо 1 - вперёд 3 - назад", 4456259);
		graphics.setColor(930922);
		graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
		graphics.setColor(4948694);
		graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
		GameMenu.drawBottomBar(graphics);
	}
	
	private static void drawEquipOptions(Graphics graphics) {
		GameMenu.drawOptionMenu(graphics);
	}
	
	/**
	 * An active pet or an equipped item opens the option menu in state 4; slot 8 with no pet opens
	 * the pet list, and an empty equipment slot goes straight to the matching bag items.
	 */
	private void showSlotInfo() {
		if (selectedSlot == 8) {
			if (SlotTable.isFallbackActive()) {
				byte kind = SlotTable.getFallbackKind();
				StringBuffer info;
				if (kind != 0 && kind != 1) {
					info = CreatureInfoFormatter.describeCard(SlotTable.getFallbackTail());
				} else {
					info = CreatureInfoFormatter.describeCreature(SlotTable.getFallbackHead(), kind);
				}
				
				GameMenu.openOptionMenu(info.toString(), PET_OPTIONS, PET_OPTIONS.length, 16777215);
				state = 4;
			} else {
				openPetList();
			}
		} else {
			Item2 item = equipment[selectedSlot];
			hasEquipment = false;
			if (item != null && item.code != 0) {
				hasEquipment = true;
			}
			
			if (hasEquipment) {
				short code;
				StringBuffer info;
				// The same info text is shown as a message and used again as the option menu's
				// text.
				GameMenu.showMessage((info = GameMenu.buildItemInfo(StringCache.getText(code = item.code), GameMenu.getLocalizedText(code), item, false)).toString(), Item2.rarityColor(item));
				GameMenu.openOptionMenu(info.toString(), EQUIP_OPTIONS, EQUIP_OPTIONS.length, Item2.rarityColor(item));
				state = 4;
			} else {
				listBagItems();
			}
		}
	}
	
	/**
	 * The pet table is requested only while SlotTable is not loaded; update() calls back here once
	 * it is.
	 */
	private void openPetList() {
		if (!SlotTable.isLoaded()) {
			RenderUtil.marqueeOffset = 0;
			PacketRouter.sendSimpleW(PlayerState2.getInstance().stage);
			state = 10;
		} else {
			GameMenu.setPageSizeReset(true, SlotTable.getCount(), (byte) 21);
			GameMenu.setupMarquee();
			state = 11;
		}
	}
	
	/**
	 * Builds the highlighted bag item's info and opens the bag options in state 8.
	 */
	private void showBagItemOptions() {
		Item2 item = matchingItems[GameMenu.cursorRow];
		short code;
		StringBuffer info = GameMenu.buildItemInfo(StringCache.getText(code = item.code), GameMenu.getLocalizedText(code), item, false);
		info.append("/m");
		// The count is added only for bound items.
		if (item.isBound()) {
			info.append("Кол-во: ");
			info.append(item.count);
		}
		
		GameMenu.openOptionMenu(info.toString(), BAG_OPTIONS, BAG_OPTIONS.length, Item2.rarityColor(item));
		state = 8;
	}
	
	// Counts the bag items that fit the selected slot, then collects them with their bag indexes
	private void listBagItems() {
		PlayerState2 gameState = PlayerState2.getInstance();
		this.matchCount = 0;
		
		// Entries below bagSize are dereferenced without a null check, so they must all hold
		// items.
		for (byte index = 0; index < gameState.bagSize; index++) {
			Item2 item;
			SceneData info;
			if (((item = gameState.bag[index]).isRare() || item.isArmor()) && (info = ObjectCache.getById(item.code)) != null) {
				byte[] slots = info.data;
				byte slot = selectedSlot;
				// info.data holds one or two 1-based slot numbers, so data {6, 7} matches slots 5
				// and 6; with a single entry secondSlot stays -1 and never matches.
				int firstSlot = slots[0] - 1;
				int secondSlot = -1;
				if (slots.length > 1) {
					secondSlot = slots[1] - 1;
				}
				
				if (slot == firstSlot || slot == secondSlot) {
					this.matchCount++;
				}
			}
		}
		
		// The first pass only counts, so both arrays are sized exactly before the second pass
		// fills them in the same order.
		matchingItems = new Item2[this.matchCount];
		matchingBagIndexes = new byte[this.matchCount];
		this.matchCount = 0;
		
		for (byte index = 0; index < gameState.bagSize; index++) {
			Item2 item;
			SceneData info;
			if (((item = gameState.bag[index]).isRare() || item.isArmor()) && (info = ObjectCache.getById(item.code)) != null) {
				byte[] slots = info.data;
				byte slot = selectedSlot;
				int firstSlot = slots[0] - 1;
				int secondSlot = -1;
				if (slots.length > 1) {
					secondSlot = slots[1] - 1;
				}
				
				if (slot == firstSlot || slot == secondSlot) {
					matchingItems[this.matchCount] = item.copy();
					matchingBagIndexes[this.matchCount] = index;
					this.matchCount++;
				}
			}
		}
		
		// The page is sized to the match count, which may be 0; the bag list handlers then ignore
		// confirm and navigation.
		GameMenu.setPageSize((byte) matchingItems.length, (byte) 21);
		state = 6;
	}
	
	/**
	 * Static, so the slot cursor can be reset without an instance.
	 */
	public static void resetSelection() {
		selectedSlot = 0;
	}
	
	/**
	 * Uses hasEquipment from the last showSlotInfo call, not the current state of the slot.
	 */
	private void drawNoEquipment(Graphics graphics) {
		if (hasEquipment == false) {
			graphics.setColor(16777215);
			graphics.drawString(SLOT_NAMES[selectedSlot] + "Нет экиперовки", 11, 115, 20);
		}
		
	}
	
	static {
		(new String[1])[0] = "1 экиперовка";
		// hint is the text the constructor passes to the marquee.
		hint = "ОК - выбор";
		SLOT_NAMES = new String[]{"Оружие ", "Шлем", "Одежда", "Ботинки", "Перчатки", "Кольцо", "Кольцо", "Амулет", "Питомец", "Сокровище", "Сокровище"};
		// Icon ids for empty slots, in SLOT_NAMES order.
		SLOT_ICONS = new int[]{1, 5, 11, 10, 6, 7, 7, 8, 18, 17, 17};
	}
}
