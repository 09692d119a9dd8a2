/*
 * Runs the pet management screen as a byte state machine: it requests the pet list, shows it,
 * opens an info panel for one pet, and from there lets the player release, rename, improve or feed
 * that pet. Every request follows one pattern: clear the matching SlotTable reply flag, send
 * through PacketRouter, then switch to a waiting state. update() polls that flag, clears it, turns
 * the result code into a message and moves to a message state. handleKey() routes keys by state to
 * small handlers, and paint() picks a drawing routine by state, layering prompts, messages or wait
 * dialogs over the list or panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PetScreen extends Screen {
	private SceneManager canvas;
	/**
	 * Current step of the state machine: 0 waits for the pet list, 1 is the list, 2 the info
	 * panel, 8 the action menu, 14 and 17 the feed and syrup lists. States 3, 6 and 9 show a
	 * message, 4, 10 and 16 show a yes/no prompt, and 5, 7, 11, 12, 13 and 15 wait for a reply or
	 * the name form.
	 */
	private byte state;
	/**
	 * Row of the action menu: 0 rename, 1 improve, 2 feed. paintItemList also compares it with
	 * line indices to place the arrow.
	 */
	private int selection;
	private String impossibleMessage = "Невозможно!";
	private String noNicknameMessage = "У вас нет камня для переименования!";
	/**
	 * Set by prepareFeedList. List row r maps back to bag[feedableSlots[r]], and feedableItems
	 * holds the entries drawn for each row.
	 */
	private byte feedableCount;
	private Item2[] feedableItems;
	private byte[] feedableSlots;
	/**
	 * Same layout as the feed list, filled by prepareMedicineList with the items isMedicine
	 * accepts.
	 */
	private byte medicineCount;
	private Item2[] medicineItems;
	private byte[] medicineSlots;
	/**
	 * 1 when a syrup was added to the feed request, 0 when the item went alone. update() reads it
	 * on success to decide whether secondSlot is dropped too.
	 */
	private byte secondaryFlag;
	/**
	 * Bag index of the item to feed, taken from feedableSlots in b(). secondSlot is the syrup's
	 * bag index, set in d().
	 */
	private byte selectedSlot;
	private byte secondSlot;
	/**
	 * Holds the most recently constructed screen, which getInstance() returns.
	 */
	private static PetScreen instance;
	/**
	 * Item codes that isMedicine treats as syrup. They are public and mutable, so any change
	 * applies to the next prepareMedicineList.
	 */
	public static short typeIdA = 4632;
	public static short typeIdB = 4638;
	public static short typeIdC = 4639;
	public static short typeIdD = 4640;
	/**
	 * Text colours. Index 0 is for action rows, 1 for other panel lines, 2 for the selected row
	 * and 3 for the key hint.
	 */
	public final int[] palette = new int[]{16771944, 4456259, 16777215, 5937151};
	/**
	 * Index into the SlotTable arrays for the pet on show. It is set when a row is confirmed in
	 * state 1.
	 */
	public byte petIndex;
	/**
	 * Rebuilt by e() for each pet. paint() reads it and g() scrolls it.
	 */
	public ListMenu textPanel;

	public PetScreen(final SceneManager canvas) {
		this.canvas = canvas;
		PetScreen.instance = this;
	}
	
	public static PetScreen getInstance() {
		return PetScreen.instance;
	}

	public final void enter() {
		// Resets the tick that paintItemList uses to bob its scroll arrows.
		RenderUtil.frameTick = 0;
		// The flag is cleared before the request is sent, so a flag left from an earlier visit
		// cannot pass for this reply. State 0 then waits in update() until the flag is set.
		SlotTable.setLoaded(false);
		final PlayerState2 player = PlayerState2.getInstance();
		PacketRouter.sendSimpleW(player.stage);
		this.state = 0;
	}

	@Override
	public final void update() {
		if (this.state == 0) {
			if (SlotTable.isLoaded()) {
				SlotTable.setLoaded(false);
				// Passes SlotTable.getMode() as the list length, the same way prepareFeedList
				// passes its item count, with 21-pixel rows.
				GameMenu.setPageSizeReset(true, SlotTable.getMode(), (byte) 21);
				GameMenu.setupMarquee();
				this.state = 1;
				return;
			}
		} else if (this.state == 5) {
			if (SlotTable.getPaused()) {
				SlotTable.setPaused(false);
				// Result 0 means success and removes the pet's slot. Codes 1 and 2 have fixed
				// messages, and any other code is reported as unexpected.
				final byte result = SlotTable.getReleaseResult();
				final StringBuffer buffer = new StringBuffer();
				if (result == 0) {
					buffer.append("Успешно!");
					final byte petIndex = this.petIndex;
					SlotTable.removeSlot(petIndex);
					if (petIndex >= SlotTable.getCount()) {
					}
				} else if (result == 1) {
					buffer.append("Нет питомца");
				} else if (result == 2) {
					buffer.append("Нет экипировки");
				} else {
					buffer.append("Неожиданная ошибка");
				}
				GameMenu.showMessage(buffer.toString(), (byte) 1);
				// After a release, petIndex may no longer name a pet, so state 6 leads back to the
				// list instead of the info panel.
				this.state = 6;
				return;
			}
		} else if (this.state == 7) {
			if (SlotTable.isPending1()) {
				SlotTable.setPending1(false);
				final byte result = SlotTable.getLevel();
				final StringBuffer buffer = new StringBuffer();
				if (result == 0) {
					// Consumes the item whose count g() checked before sending this request.
					PlayerState2.getInstance().removeItem((short) 4627);
					buffer.append("Успех!");
					SlotTable.writeFirstSlot(this.petIndex);
					// e() rebuilds the panel text from the updated slot and sets state 2. The
					// assignment below must therefore stay after it, so that the message is shown
					// first.
					this.e();
				} else if (result == 1) {
					buffer.append("Нет питомца");
				} else if (result == 2) {
					buffer.append("Питомец уже проходил через это!");
				} else if (result == 3) {
					buffer.append(this.impossibleMessage);
				} else {
					buffer.append("Неожиданная ошибка");
				}
				GameMenu.showMessage(buffer.toString(), (byte) 1);
				// Dismissing the message in state 3 returns to the info panel.
				this.state = 3;
				return;
			}
		} else if (this.state == 12) {
			if (SlotTable.isNameReplyReady()) {
				SlotTable.setNameReplyReady(false);
				final byte result = SlotTable.getStage();
				final StringBuffer buffer = new StringBuffer();
				if (result == 0) {
					if(SlotTable.getSelectedIndex() == 1) {
						PlayerState2.getInstance().removeItemCount((short) 4628, (byte) 1);
					}
					buffer.append("Питомец переименован!");
					// Stores the name taken from the reply, getTitle(), not the one passed to
					// confirmRename, then rebuilds the panel.
					SlotTable.setSlotLabel(this.petIndex, SlotTable.getTitle());
					this.e();
				} else if (result == 1) {
					buffer.append("Нет питомца");
				} else if (result == 2) {
					buffer.append(this.noNicknameMessage);
				} else if (result == 3) {
					buffer.append("Нет экипировки");
				} else {
					buffer.append("Неожиданная ошибка");
				}
				GameMenu.showMessage(buffer.toString(), (byte) 1);
				// State 9 goes back to the action menu once the message is dismissed.
				this.state = 9;
				return;
			}
		} else if (this.state == 13) {
			if (SlotTable.isVisible()) {
				SlotTable.setVisible(false);
				final byte result = SlotTable.getFocus();
				final StringBuffer buffer = new StringBuffer();
				if (result == 0) {
					buffer.append("Успех!");
					final int experience = SlotTable.getTimer();
					final PlayerState2 player = PlayerState2.getInstance();
					// Assigns the value from getTimer() to player.storage.weight, replacing the
					// old value.
					player.storage.weight = experience;
					SlotTable.writeAltSlot(this.petIndex);
					this.e();
				} else if (result == 1) {
					buffer.append("Нет питомца");
				} else if (result == 2) {
					buffer.append("Питомец уже максимального уровня!");
				} else if (result == 3) {
					buffer.append("Недостаточно опыта!");
				} else if (result == 4) {
					buffer.append("Нет экипировки");
				} else {
					buffer.append("Неожиданная ошибка");
				}
				GameMenu.showMessage(buffer.toString(), (byte) 1);
				this.state = 9;
				return;
			}
		} else if (this.state == 15 && SlotTable.isNextPending()) {
			SlotTable.setNextPending(false);
			final byte lastKind = SlotTable.getNextIndex();
			final StringBuffer buffer = new StringBuffer();
			if (lastKind == 0) {
				// Both drops use bag indices captured when the request was sent, so they run
				// before compactBag.
				PlayerState2.getInstance().dropItemAt(this.selectedSlot, (byte) 1);
				if (this.secondaryFlag == 1) {
					PlayerState2.getInstance().dropItemAt(this.secondSlot, (byte) 1);
				}
				PlayerState2.getInstance().compactBag();
				buffer.append("Успех!");
				SlotTable.writeNextSlot(this.petIndex);
				this.e();
			} else if (lastKind == 1) {
				buffer.append("Нет питомца");
			} else if (lastKind == 2) {
				buffer.append("Невозможно!");
			} else if (lastKind == 3) {
				buffer.append("Непод\u0445одящая вещь!");
			} else if (lastKind == 4) {
				buffer.append("Непод\u0445одящий сироп");
			} else if (lastKind == 5) {
				buffer.append("Этим кормить нельзя");
			} else {
				buffer.append("Неожиданная ошибка");
			}
			GameMenu.showMessage(buffer.toString(), (byte) 1);
			this.state = 9;
		}
	}

	@Override
	public final void handleKey(final int key) {
		if (this.state == 1) {
			if (key == 5 || key == 21) {
				// Confirm opens the info panel only when the cursor row names an existing pet.
				// With an empty list, or with the cursor past the end, nothing happens.
				final boolean inRange = GameMenu.cursorRow < SlotTable.getCount();
				final boolean hasPets = SlotTable.getCount() > 0;
				if (inRange & hasPets) {
					this.petIndex = (byte) GameMenu.cursorRow;
					this.e();
				}
				return;
			}
			// Key 22 leaves the screen: scene 25 is removed before scene 1 is shown.
			if (key == 22) {
				canvas.removeScene(25);
				canvas.changeScene(1);
				return;
			}
			GameMenu.handleListNav(key);
			return;
		} else {
			if (this.state == 2) {
				g(key);
				return;
			}
			if (this.state == 3) {
				// GameMenu.handleKey returns true once the message is dismissed, and only then
				// does the state change.
				if (GameMenu.handleKey(key)) {
					this.state = 2;
				}
				return;
			}
			if (this.state == 4) {
				if (key == 5 || key == 21) {
					RenderUtil.frameTick = 0;
					// Clears the flag that update() polls in state 5 before sending the release
					// request for petIndex.
					SlotTable.setPaused(false);
					final PlayerState2 player = PlayerState2.getInstance();
					PacketRouter.sendByteJ(player.stage, this.petIndex);
					this.state = 5;
					return;
				}
				if (key == 22) {
					this.state = 2;
					return;
				}
			} else if (this.state == 6) {
				if (GameMenu.handleKey(key)) {
					this.state = 1;
					// Re-applies the list size, because the list may have lost a pet in a release.
					GameMenu.setPageSizeReset(true, SlotTable.getMode(), (byte) 21);
					return;
				}
			} else {
				if (this.state == 8) {
					f(key);
					return;
				}
				if (this.state == 9) {
					if (GameMenu.handleKey(key)) {
						this.state = 8;
					}
					return;
				}
				if (this.state == 10) {
					e(key);
					return;
				}
				if (this.state == 14) {
					c(key);
					return;
				}
				if (this.state == 17) {
					d(key);
					return;
				}
				if (this.state == 16) {
					b(key);
					return;
				}
			}
		}
	}

	/**
	 * Answers the "use syrup?" prompt over the feed list. Confirm stores the feed slot and opens
	 * the syrup list. Key 22 sends a feed request with that item alone and waits in state 15.
	 */
	private void b(final int key) {
		if (key == 5 || key == 21) {
			this.secondaryFlag = 1;
			this.selectedSlot = this.feedableSlots[GameMenu.cursorRow];
			this.prepareMedicineList();
			return;
		}
		if (key == 22) {
			this.secondaryFlag = 0;
			// The cursor row indexes feedableSlots, which turns it back into the real bag index.
			this.selectedSlot = this.feedableSlots[GameMenu.cursorRow];
			final Item2 item = PlayerState2.getInstance().bag[this.selectedSlot];
			final int stage = PlayerState2.getInstance().stage;
			RenderUtil.frameTick = 0;
			SlotTable.setNextPending(false);
			PacketRouter.requestItemUseSingle(stage, this.petIndex, this.selectedSlot, item);
			this.state = 15;
		}
	}

	/**
	 * Feed list keys. Confirm asks about syrup only when the list has entries, and navigation is
	 * ignored on an empty list, so no cursor row ever indexes an empty feedableSlots.
	 */
	private void c(final int key) {
		if (key == 5 || key == 21) {
			if (this.feedableCount <= 0) {
				return;
			}
			GameMenu.showPrompt("Использовать сироп?");
			this.state = 16;
			return;
		} else if (key == 22) {
			this.state = 8;
			return;
		} else if (this.feedableCount > 0) {
			GameMenu.handleListNav(key);
		}
	}

	/**
	 * Syrup list keys. Confirm sends one request carrying both the feed slot chosen in b() and the
	 * syrup slot under the cursor.
	 */
	private void d(final int key) {
		if (key == 5 || key == 21) {
			if (this.medicineCount <= 0) {
				return;
			}
			// fed is the slot chosen in b(). secondSlot is kept so that update() can drop it after
			// a success.
			final Item2 fed = PlayerState2.getInstance().bag[this.selectedSlot];
			this.secondSlot = this.medicineSlots[GameMenu.cursorRow];
			final Item2 copy = PlayerState2.getInstance().bag[this.secondSlot].copy();
			// Count 1 is set on the value returned by copy(), not on bag[secondSlot], so the
			// request names one unit of syrup. The feed item is sent as the bag holds it.
			copy.count = 1;
			final int stage = PlayerState2.getInstance().stage;
			RenderUtil.frameTick = 0;
			SlotTable.setNextPending(false);
			PacketRouter.sendTwoSlotsByte(stage, this.petIndex, this.selectedSlot, fed, this.secondSlot, copy);
			this.state = 15;
			return;
		} else if (key == 22) {
			this.state = 8;
			return;
		} else if (this.medicineCount > 0) {
			GameMenu.handleListNav(key);
		}
	}

	/**
	 * Answers the prompt of state 10. Selection 1 sends the improve request and waits in state 13,
	 * while selection 2 builds the feed list. Key 22 returns to the action menu.
	 */
	private void e(final int key) {
		if (key == 5 || key == 21) {
			if (this.selection == 1) {
				RenderUtil.frameTick = 0;
				SlotTable.setVisible(false);
				final PlayerState2 player = PlayerState2.getInstance();
				PacketRouter.sendByteI(player.stage, this.petIndex);
				this.state = 13;
				return;
			}
			if (this.selection == 2) {
				this.prepareFeedList();
			}

		} else if (key == 22) {
			this.state = 8;
			return;
		}
	}

	private void f(final int key) {
		if (key == 5 || key == 21) {
			final byte petIndex = this.petIndex;
			final byte kind = SlotTable.getKinds()[petIndex];
			if (this.selection == 0) {
				String name;
				// Kinds 0 and 1 keep their data in getHeads() and other kinds in getTails(). e()
				// makes the same split.
				if (kind != 0 && kind != 1) {
					name = SlotTable.getTails()[petIndex].name;
				} else {
					name = SlotTable.getHeads()[petIndex].name;
				}
				// Nothing in handleKey or update leaves state 11; only confirmRename does.
				this.state = 11;
				NameInputForm.setDefaultKlichka(name);
				NameInputForm.setMode(3);
				NameInputForm.getInstance().show();
				return;
			}
			if (this.selection == 1) {
				if (kind == 0) {
					GameMenu.showMessage("Питомец не может улучшится", (byte) 1);
					this.state = 9;
				} else {
					GameMenu.showPrompt("Улучшить?");
					this.state = 10;
				}
				return;
			}
			if (this.selection == 2) {
				// This reads getHeads() without checking kind. Kinds 2 and 3 never reach selection
				// 2, because f() limits them to two rows.
				if (SlotTable.getHeads()[this.petIndex].wear <= 0) {
					GameMenu.showMessage("Вы не кормили питомца!");
					this.state = 9;
				} else {
					GameMenu.showPrompt("Кормить?");
					this.state = 10;
				}
				return;
			}
		} else if (key == 22) {
			this.state = 2;
			return;
		} else if (key == 3) {
			if (this.selection > 0) {
				--this.selection;
				return;
			}
		} else if (key == 1) {
			// Kinds 2 and 3 have two action rows and the others three, matching headerRows in
			// paintItemList. For example, with kind 2 and selection 1, 1 + 1 < 2 fails and the
			// selection stays.
			int limit = 3;
			final byte kind = SlotTable.getKinds()[this.petIndex];
			if (kind == 2 || kind == 3) {
				limit = 2;
			}
			if (this.selection + 1 < limit) {
				++this.selection;
			}
			return;
		}
	}

	private void g(final int key) {
		if (key == 5 || key == 21) {
			return;
		} else if (key == 22) {
			this.state = 1;
			GameMenu.setPageSizeReset(true, SlotTable.getMode(), (byte) 21);
			return;
		} else {
			if (key == 6) {
				// Kind 0 pets get a single request instead of the action menu, and only while the
				// player holds item 4627, which update() removes on success.
				if (SlotTable.getKinds()[this.petIndex] == 0) {
					if (PlayerState2.getInstance().countItem((short) 4627) > 0) {
						RenderUtil.frameTick = 0;
						SlotTable.setPending1(false);
						final PlayerState2 player = PlayerState2.getInstance();
						PacketRouter.sendByteK(player.stage, this.petIndex);
						this.state = 7;
					} else {
						GameMenu.showMessage(this.impossibleMessage, (byte) 1);
						this.selection = 0;
						this.state = 3;
					}
				} else {
					// Other kinds open the action menu with the panel scrolled back to offset 0,
					// so the action rows at the start of the text are on screen.
					this.textPanel.offset = 0;
					this.state = 8;
					this.selection = 0;
				}
				return;
			}
			if (key == 8) {
				// The pet at findSelectableSlot() cannot be released. Its message goes to state 6,
				// which then returns to the pet list.
				if (this.petIndex == SlotTable.findSelectableSlot()) {
					GameMenu.showMessage("Нет экипировки");
					this.state = 6;
				} else {
					final StringBuffer buffer = new StringBuffer();
					buffer.append("Бросить питомца?");
					GameMenu.showPrompt(buffer.toString());
					this.state = 4;
				}
				return;
			}
			if (key == 3) {
				this.textPanel.moveUp();
				return;
			}
			if (key == 1) {
				this.textPanel.moveDown();
			}
		}
	}

	// Builds the info panel for the selected pet and sizes it to the screen.
	private void e() {
		// With no pets, no panel is built and the state stays as it was.
		if (SlotTable.getCount() > 0) {
			final byte kind = SlotTable.getKinds()[this.petIndex];
			final StringBuffer info;
			if (kind != 0 && kind != 1) {
				info = CreatureInfoFormatter.describeCard(SlotTable.getTails()[this.petIndex]);
			} else {
				info = CreatureInfoFormatter.describeCreature(SlotTable.getHeads()[this.petIndex], kind);
			}
			this.textPanel = new ListMenu();
			this.textPanel.scroller = new TileGrid();
			final int fontHeight = RenderUtil.fontHeight;
			int panelWidth;
			// For example, screenWidth 240 gives width 210 and panelX = (240 - 210) >> 1 = 15. The
			// shift applies after the subtraction.
			if (GameData.screenWidth <= 176) {
				panelWidth = (int) GameData.screenWidth;
			} else {
				panelWidth = (int) GameData.screenWidth - 30;
			}
			final int panelX = (int) GameData.screenWidth - panelWidth >> 1;
			int rows = 0;
			// Rows depend on screen height. For example, screenHeight 208 with a 16-pixel font gives
			// 208 * 5 / 7 = 148, then 148 / 16 = 9 rows. Above 320, rows stays 0.
			if ((int) GameData.screenHeight > 160 && (int) GameData.screenHeight <= 220) {
				rows = (int) GameData.screenHeight * 5 / 7 / fontHeight;
			} else if ((int) GameData.screenHeight > 220 && (int) GameData.screenHeight <= 320) {
				// Taller screens use a fixed 220 pixels of text; a 16-pixel font gives 220 / 16 =
				// 13 rows.
				rows = 220 / fontHeight;
			} else if ((int) GameData.screenHeight <= 160) {
				// Short screens use half their height; 160 pixels with a 16-pixel font gives 160 /
				// 2 / 16 = 5 rows.
				rows = (int) GameData.screenHeight / 2 / fontHeight;
			}
			// One row is held back for the key hint. panelHeight is rows * fontHeight + 10, and
			// paintListScreen puts the hint at minY + panelHeight - 5 - fontHeight. With 9 rows
			// and a 16-pixel font that is 22 + 154 - 5 - 16 = 155, the top of the ninth row (22 +
			// 5 + 8 * 16).
			this.textPanel.visibleCount = rows - 1;
			final int panelHeight = rows * fontHeight + 10;
			this.textPanel.scroller.minX = panelX;
			this.textPanel.scroller.minY = 22;
			this.textPanel.scroller.cells = RenderUtil.buildTileGrid(panelWidth, panelHeight);
			this.textPanel.scroller.height = panelHeight;
			this.textPanel.scroller.width = panelWidth;
			// Text is wrapped 30 pixels narrower than the panel because paintItemList draws each
			// line at minX + 30.
			this.textPanel.items = RenderUtil.wrapText(info.toString(), RenderUtil.getFont(), panelWidth - 30);
			this.textPanel.itemCount = this.textPanel.items.length;
			this.textPanel.cursor = -1;
			this.state = 2;
		}
	}

	@Override
	public final void paint(final Graphics graphics) {
		// State 11 draws nothing here while the name form is open.
		if (this.state == 0) {
			GameMenu.drawWaitDialog(graphics);
		} else if (this.state == 1 || this.state == 6) {
			GameMenu.drawHeader(graphics, "\u0421\u043d\u044f\u0442\u044c", null);
			GameMenu.drawPanel(graphics, (byte) 1, 0, 22, GameData.screenWidth, (int) GameData.screenHeight - 42, 600379);
			final int listWidth = (int) GameData.screenWidth - 6;
			// Matches the 21-pixel stripe rows; for example, 5 page rows give 5 * 21 + 1 = 106
			// pixels.
			final int listHeight = GameMenu.pageRows * 21 + 1;
			final byte[] stripes = new byte[2];
			stripes[1] = 1;
			RenderUtil.drawStripedBackground(graphics, 3, 28, listWidth, listHeight, 21, stripes);
			GameMenu.drawStringList(graphics, (String[]) null, (byte) 1);
			GameMenu.drawMarquee(graphics);
			GameMenu.drawHint(graphics, "\u041e\u041a - \u0438\u043d\u0444\u043e", 4456259);
			graphics.setColor(930922);
			graphics.fillRect(0, (int) GameData.screenHeight - 20, (int) GameData.screenWidth, 20);
			graphics.setColor(4948694);
			final int lineEndX = (int) GameData.screenWidth;
			final int lineStartY = (int) GameData.screenHeight - 20;
			final int lineEndY = (int) GameData.screenHeight - 20;
			graphics.drawLine(0, lineStartY, lineEndX, lineEndY);
			GameMenu.drawBottomBar(graphics);
			if (this.state == 6) {
				GameMenu.drawMessage(graphics);
			}
		} else if (this.state == 2 || this.state == 4 || this.state == 5 || this.state == 3 || this.state == 7) {
			this.paintListScreen(graphics);
		} else if (this.state == 8 || this.state == 9 || this.state == 12 || this.state == 13 || this.state == 15 || this.state == 10) {
			this.paintActionScreen(graphics);
		} else if (this.state == 14 || this.state == 16) {
			this.paintFeedMenu(graphics);
		} else if (this.state == 17) {
			this.paintMedicineMenu(graphics);
		}

	}

	/**
	 * Uses the same layout as paintFeedMenu but lists medicineItems and draws no prompt.
	 */
	private void paintMedicineMenu(final Graphics graphics) {
		GameMenu.drawHeader(graphics, "Выбирите сироп", null);
		GameMenu.drawPanel(graphics, (byte) 1, 0, 22, GameData.screenWidth, (int) GameData.screenHeight - 42, 600379);
		final int listWidth = (int) GameData.screenWidth - 6;
		final int listHeight = GameMenu.pageRows * 21 + 1;
		final byte[] stripes = new byte[2];
		stripes[1] = 1;
		RenderUtil.drawStripedBackground(graphics, 3, 28, listWidth, listHeight, 21, stripes);
		GameMenu.drawItemList(graphics, this.medicineItems, (byte) 0);
		GameMenu.drawMarquee(graphics);
		GameMenu.drawHint(graphics, "\u041e\u041a - \u0438\u043d\u0444\u043e", 4456259);
		graphics.setColor(930922);
		graphics.fillRect(0, (int) GameData.screenHeight - 20, (int) GameData.screenWidth, 20);
		graphics.setColor(4948694);
		final int lineEndX = (int) GameData.screenWidth;
		final int lineStartY = (int) GameData.screenHeight - 20;
		final int lineEndY = (int) GameData.screenHeight - 20;
		graphics.drawLine(0, lineStartY, lineEndX, lineEndY);
		GameMenu.drawBottomBar(graphics);
	}

	private void paintFeedMenu(final Graphics graphics) {
		GameMenu.drawHeader(graphics, "Кормёжка", null);
		GameMenu.drawPanel(graphics, (byte) 1, 0, 22, GameData.screenWidth, (int) GameData.screenHeight - 42, 600379);
		final int listWidth = (int) GameData.screenWidth - 6;
		final int listHeight = GameMenu.pageRows * 21 + 1;
		final byte[] stripes = new byte[2];
		stripes[1] = 1;
		RenderUtil.drawStripedBackground(graphics, 3, 28, listWidth, listHeight, 21, stripes);
		GameMenu.drawItemList(graphics, this.feedableItems, (byte) 0);
		GameMenu.drawMarquee(graphics);
		GameMenu.drawHint(graphics, "\u041e\u041a - \u043a\u043e\u0440\u043c\u0438\u0442\u044c", 4456259);
		graphics.setColor(930922);
		graphics.fillRect(0, (int) GameData.screenHeight - 20, (int) GameData.screenWidth, 20);
		graphics.setColor(4948694);
		final int lineEndX = (int) GameData.screenWidth;
		final int lineStartY = (int) GameData.screenHeight - 20;
		final int lineEndY = (int) GameData.screenHeight - 20;
		graphics.drawLine(0, lineStartY, lineEndX, lineEndY);
		GameMenu.drawBottomBar(graphics);
		// State 16 draws the syrup prompt over the feed list.
		if (this.state == 16) {
			GameMenu.drawPrompt(graphics);
		}
	}

	private void paintActionScreen(final Graphics graphics) {
		// paintListScreen's own overlays cover only states 3, 4 and 5, so here it draws just the
		// panel and hint, and the overlay for this state follows.
		this.paintListScreen(graphics);
		if (this.state == 8) {
			return;
		}
		if (this.state == 9) {
			GameMenu.drawMessage(graphics);
			return;
		}
		if (this.state == 12 || this.state == 13) {
			GameMenu.drawWaitDialog(graphics);
			return;
		}
		if (this.state == 15) {
			GameMenu.drawWaitDialog(graphics);
			return;
		}
		if (this.state == 10) {
			GameMenu.drawPrompt(graphics);
		}
	}

	private void paintListScreen(final Graphics graphics) {
		this.canvas.mainMenu.paintOverlay(graphics, true);
		this.paintItemList(graphics, this.textPanel);
		// Puts the hint in the panel's last row, the one e() leaves out of visibleCount.
		final int hintY = this.textPanel.scroller.minY + this.textPanel.scroller.height - 5 - graphics.getFont().getHeight();
		String keys;
		if (SlotTable.getKinds()[this.petIndex] == 0) {
			keys = "1 - инфо 3 - выбросить";
		} else {
			keys = "1 - использовать 3 - выбросить";
		}
		final String hint = "(" + keys + ")";
		// paintItemList returns with the clip still set to the panel when items is null, so the
		// clip is widened before the hint is drawn.
		graphics.setClip(0, 0, (int) GameData.screenWidth, (int) GameData.screenHeight);
		graphics.setColor(this.palette[3]);
		// Anchor 17 is Graphics.HCENTER | Graphics.TOP, which centres the hint on the screen's
		// midpoint.
		graphics.drawString(hint, (int) GameData.screenWidth >> 1, hintY, 17);
		if (this.state == 4) {
			GameMenu.drawPrompt(graphics);
		} else if (this.state == 5) {
			GameMenu.drawWaitDialog(graphics);
		} else if (this.state == 3) {
			GameMenu.drawMessage(graphics);
		}

	}

	/**
	 * Draws the panel background, then up to visibleCount wrapped lines starting at offset. The
	 * first headerRows lines get the action colour, the selected line gets an arrow outside state
	 * 2, and arrows above or below show that more text exists.
	 */
	private void paintItemList(final Graphics graphics, final ListMenu listMenu) {
		final int width = listMenu.scroller.width;
		final int height = listMenu.scroller.height;
		final int minX = listMenu.scroller.minX;
		final int minY = listMenu.scroller.minY;
		final int visibleCount = listMenu.visibleCount;
		final short[][] cells = listMenu.scroller.cells;
		final int itemCount = listMenu.itemCount;
		final int offset = listMenu.offset;
		final String[] items = listMenu.items;
		final int offsetY = 0;
		graphics.setClip(minX, minY + 0, width, height);
		graphics.setColor(600379);
		graphics.fillRect(minX, minY + offsetY, width, height);
		final int border = 3;
		final int borderColor = 2695725;
		RenderUtil.fillLayerBackground(graphics, cells, minX, minY, border, borderColor);
		if (items == null) {
			return;
		}
		final int innerWidth = width - 8;
		final int clipWidth = innerWidth;
		final byte petIndex = this.petIndex;
		byte headerRows = 3;
		if (SlotTable.getKinds()[petIndex] == 2 || SlotTable.getKinds()[this.petIndex] == 3) {
			headerRows = 2;
		}
		for (int i = offset; i < offset + visibleCount; ++i) {
			// The full-screen clip is restored on each pass because the previous row narrowed it
			// to one line.
			graphics.setClip(0, 0, (int) GameData.screenWidth, (int) GameData.screenHeight);
			if (items.length <= i) {
				break;
			}
			final int rowY = minY + 5 + graphics.getFont().getHeight() * (i - offset) + offsetY;
			graphics.setClip(minX + 6, rowY, clipWidth, graphics.getFont().getHeight());
			if (i < headerRows) {
				graphics.setColor(this.palette[0]);
			} else {
				graphics.setColor(this.palette[1]);
			}
			final int textX = minX + 30;
			// Outside state 2, the line whose index equals selection gets the arrow and
			// palette[2]. Since selection runs only from 0 to 2, only the action rows at the top
			// can be marked.
			if (this.state != 2 && this.selection == i) {
				// (fontHeight - 14) >> 1 centres the 14-pixel-high frame on the line; a 16-pixel
				// font gives 1.
				RenderUtil.drawImageFrame(graphics, UiImages.getJidajiantou(), 0, 0, minX, rowY, 15, 14, 5, graphics.getFont().getHeight() - 14 >> 1);
				graphics.setColor(this.palette[2]);
			}
			// Anchor 20 is Graphics.LEFT | Graphics.TOP.
			graphics.drawString(items[i], textX, rowY, 20);
		}
		// frameTick % 3 shifts each arrow by 0 to 2 pixels. The up arrow moves upward and the down
		// arrow downward as the tick grows.
		if (offset > 0) {
			RenderUtil.drawIcon(graphics, minX + clipWidth - 8, minY + 5 + offsetY + 3 - RenderUtil.frameTick % 3, 3);
		}
		if (offset + visibleCount < itemCount) {
			// The down arrow sits on the last visible line, visibleCount - 1 font heights below
			// the first.
			RenderUtil.drawIcon(graphics, minX + clipWidth - 8, minY + 5 + offsetY + RenderUtil.frameTick % 3 + graphics.getFont().getHeight() * (visibleCount - 1), 1);
		}
		graphics.setColor(16777215);
		graphics.setClip(0, 0, (int) GameData.screenWidth, (int) GameData.screenHeight);
	}

	/**
	 * Ends state 11. When confirmed, it clears the rename reply flag, sends the new name and waits
	 * in state 12; otherwise it returns to the action menu.
	 */
	public final void confirmRename(final String name, final boolean confirmed) {
		if (confirmed) {
			RenderUtil.frameTick = 0;
			SlotTable.setNameReplyReady(false);
			final PlayerState2 player = PlayerState2.getInstance();
			PacketRouter.sendByteString(player.stage, this.petIndex, name);
			this.state = 12;
			return;
		}
		this.state = 8;
	}

	private static boolean canFeed(final Item2 item) {
		// An item is offered for feeding exactly when its isRare() is true.
		return item.isRare();
	}

	private static boolean isMedicine(final Item2 item) {
		return item.code == typeIdA || item.code == typeIdB || item.code == typeIdC || item.code == typeIdD;
	}

	/**
	 * Counts matches, allocates arrays of that size, then fills them in a second pass. The counter
	 * is reset in between, so it ends equal to the array length. With no matches the arrays are
	 * empty, and c() then ignores confirm.
	 */
	private void prepareFeedList() {
		final PlayerState2 player = PlayerState2.getInstance();
		this.feedableCount = 0;
		for (byte slot = 0; slot < player.bagSize; ++slot) {
			if (canFeed(player.bag[slot])) {
				++this.feedableCount;
			}
		}
		this.feedableItems = new Item2[this.feedableCount];
		this.feedableSlots = new byte[this.feedableCount];
		this.feedableCount = 0;
		for (byte slot = 0; slot < player.bagSize; ++slot) {
			final Item2 item = player.bag[slot];
			if (canFeed(item)) {
				this.feedableItems[this.feedableCount] = item.copy();
				this.feedableSlots[this.feedableCount] = slot;
				++this.feedableCount;
			}
		}
		GameMenu.setPageSizeReset(true, (byte) this.feedableCount, (byte) 21);
		this.state = 14;
	}

	private void prepareMedicineList() {
		final PlayerState2 player = PlayerState2.getInstance();
		this.medicineCount = 0;
		for (byte slot = 0; slot < player.bagSize; ++slot) {
			if (isMedicine(player.bag[slot])) {
				++this.medicineCount;
			}
		}
		this.medicineItems = new Item2[this.medicineCount];
		this.medicineSlots = new byte[this.medicineCount];
		this.medicineCount = 0;
		for (byte slot = 0; slot < player.bagSize; ++slot) {
			final Item2 item = player.bag[slot];
			if (isMedicine(item)) {
				this.medicineItems[this.medicineCount] = item.copy();
				this.medicineSlots[this.medicineCount] = slot;
				++this.medicineCount;
			}
		}
		// medicineItems.length equals medicineCount here, since the second pass refills exactly
		// the counted entries.
		GameMenu.setPageSizeReset(true, (byte) this.medicineItems.length, (byte) 21);
		this.state = 17;
	}
}
