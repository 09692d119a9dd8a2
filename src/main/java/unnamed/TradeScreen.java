/*
 * Shows a shop item list received from the server and runs a buy, or, when SceneManager2.locked is
 * set, a repair/listing exchange, for the selected item. enter sends the list request and update
 * polls BattleData until it arrives. The player then moves from item info to a confirm prompt and,
 * for bound items, to a quantity entry. startTrade sends the request, and update polls again for
 * the result code, applies the cost locally and shows a message. The locked flag selects the
 * header, labels, pay mode, exit scene and the money display.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TradeScreen extends Screen {
	private SceneManager2 host;
	// 5 = loading list, 0 = list, 1 = item info, 6 = confirm prompt, 2 = quantity input, 3 = waiting for result, 4 = result message
	private int state;
	private static final String[] resultMessages;
	private static final String[] buyLabels;
	private static final String[] exchangeLabels;
	/**
	 * True only while buildItemInfo runs inside showItemInfo.
	 */
	public static boolean detailMode = false;
	/**
	 * 1 when the item's xp is 0, 0 otherwise, 2 in locked mode; update uses 2 to choose repair
	 * accounting over purchase accounting.
	 */
	private byte payMode;
	/**
	 * Set from a byte cast of the typed number, so entries above 127 wrap (200 becomes -56).
	 */
	private byte quantity;

	public TradeScreen(SceneManager2 host) {
		this.host = host;
		this.state = 5;
	}

	public final void enter() {
		this.state = 5;
		RenderUtil.frameTick = 0;
		// The loaded flag is cleared before the request so update waits for the new reply rather
		// than an earlier list.
		BattleData.setListLoaded(false);
		PacketRouter.requestClanNotice(PlayerState2.getInstance().stage, SceneManager2.getSessionId());
		GameMenu.setCards(SellScreen.softKeys);
	}

	private static void clearSelection() {
		BattleData.clearItems();
	}

	public final void update() {
		if (this.state == 5 && BattleData.isListLoaded()) {
			this.state = 0;
			GameMenu.setCards(SellScreen.softKeys);
			GameMenu.cardSelected = 0;
			GameMenu.setPageSizeReset(true, BattleData.getItemCount(), (byte) 21);
			GameMenu.setupMarquee();
		}

		if (this.state == 3 && BattleData.isResultReady()) {
			BattleData.setResultReady(false);
			byte result = BattleData.getResultCode();
			StringBuffer message = new StringBuffer();
			Item2 item;
			int repairCost;
			int cost;
			// Only the length of resultMessages is used here; codes 0–5 get their own text and
			// anything else the generic error.
			if (result >= 0 && result < resultMessages.length) {
				if (result == 0) {
					if (this.payMode != 2) {
						PlayerState2.getInstance().addItem(BattleData.boughtItem);
						// The cost uses cursorRow at result time, which stays put because
						// handleKey ignores keys in states 3 and 5. For example, xp 150 and
						// quantity 3 deduct 450 from storage.
						cost = (item = BattleData.getItem(GameMenu.cursorRow)).xp * this.quantity;
						PlayerState2.getInstance().storage.addValue(-cost);
						message.append(new StringBuffer("Покупка завершена успешно, расходы ").append(GameMenu.formatMoney(cost)).toString());
					} else {
						PlayerState2.getInstance().addItem(BattleData.boughtItem);
						// The repair price per unit times quantity is subtracted from tick instead
						// of storage.
						repairCost = BattleData.repairPrices[GameMenu.cursorRow] * this.quantity;
						PlayerState2.getInstance().tick -= repairCost;
						message.append(new StringBuffer("Успех").append(repairCost).toString());
						message.append("Ремонт");
					}
				} else if (result == 1) {
					message.append("Недостаточно денег");
				} else if (result == 2) {
					message.append("Переполнено ");
				} else if (result == 3) {
					message.append("Нет вещей");
				} else if (result == 4) {
					message.append("Невозможно купить из-за плохого соединения");
				} else if (result == 5) {
					message.append("Ремонт невозможен");
				}
			} else {
				message.append("Неожиданная ошибка");
			}

			GameMenu.showMessage(message.toString(), (byte) 1);
			this.state = 4;
		}

	}

	private void showItemInfo() {
		Item2 item;
		short code;
		String name = StringCache.getText(code = (item = BattleData.getItem(GameMenu.cursorRow)).code);
		String text = GameMenu.getLocalizedText(code);
		detailMode = true;
		// Passing !locked tells buildItemInfo whether it is in buy mode; locked mode appends the
		// repair price and uses the exchange labels.
		StringBuffer info = GameMenu.buildItemInfo(name, text, item, !SceneManager2.locked, false, (byte) 100);
		detailMode = false;
		if (SceneManager2.locked) {
			info.append("/m");
			info.append("Атрибут - [???]");
			info.append("/m");
			info.append("Ремонт").append(BattleData.repairPrices[GameMenu.cursorRow]);
			GameMenu.openOptionMenu(info.toString(), exchangeLabels, 1, 13861375);
		} else {
			GameMenu.openOptionMenu(info.toString(), buyLabels, 1, Item2.rarityColor(item));
		}

		this.state = 1;
	}

	public final void handleKey(int key) {
		if (this.state == 0) {
			this.onMenuKey(key);
		} else if (this.state == 1) {
			this.onBuyKey(key);
		} else if (this.state == 2) {
			this.onQuantityKey(key);
		} else if (this.state == 4) {
			this.onConfirmKey(key);
		} else if (this.state == 6) {
			// A back key returns to the list. OK on an unbound item trades exactly one, and a
			// bound item first asks for a quantity. Other keys are ignored.
			if (!GameMenu.handleBackKey(key)) {
				if (key == 5 || key == 21) {
					Item2 item;
					if (!(item = BattleData.getItem(GameMenu.cursorRow)).isBound()) {
						this.startTrade((byte) 1);
						return;
					}

					this.state = 2;
					GameMenu.startNumberInput(1, -1);
				}

				return;
			}

			this.state = 0;
		}

	}

	private void onMenuKey(int key) {
		if (key != 5 && key != 21) {
			// Key 22 leaves to scene 49 in locked mode and scene 0 otherwise; key 2 switches to
			// scene 6 only outside locked mode.
			if (key == 22) {
				clearSelection();
				this.host.removeScene(7);
				if (SceneManager2.locked) {
					this.host.changeScene(49);
				} else {
					this.host.changeScene(0);
				}
			} else {
				if (key == 2) {
					if (!SceneManager2.locked) {
						clearSelection();
						this.host.removeScene(7);
						this.host.setScene(6);
					}

					return;
				}

				GameMenu.handleListNav(key);
			}

		} else {
			this.showItemInfo();
		}
	}

	private void onBuyKey(int key) {
		if (key != 5 && key != 21) {
			if (GameMenu.handleKey(key)) {
				this.state = 0;
			}

		} else {
			if (!SceneManager2.locked) {
				GameMenu.showPrompt("Купить?");
			} else {
				GameMenu.showPrompt("Выставить?");
			}

			this.state = 6;
		}
	}

	private void startTrade(byte amount) {
		// State 3 and the cleared result flag are set before sending, so update reads only the
		// reply to this request.
		this.state = 3;
		RenderUtil.frameTick = 0;
		BattleData.setResultReady(false);
		int stage = PlayerState2.getInstance().stage;
		Item2 item = BattleData.getItem(GameMenu.cursorRow);
		if (!SceneManager2.locked) {
			this.payMode = (byte) (item.xp == 0 ? 1 : 0);
			this.quantity = amount;
			PacketRouter.sendShortBlock(stage, SceneManager2.getSessionId(), this.payMode, item.code, amount);
		} else {
			this.payMode = 2;
			this.quantity = amount;
			PacketRouter.sendShortBlock(stage, SceneManager2.getSessionId(), this.payMode, item.code, amount);
		}

	}

	private void onQuantityKey(int key) {
		if (key == 21 || key == 5) {
			byte amount;
			// An entered 0 keeps the input open.
			if ((amount = (byte) GameMenu.getEnteredNumber()) != 0) {
				this.startTrade(amount);
				return;
			}
		} else if (key == 22) {
			// popDigit returns false once nothing is left to delete, and then the input is
			// abandoned.
			if (!GameMenu.popDigit()) {
				this.state = 0;
			}
		} else {
			int pressed;
			// lastKey holds the character code, so '7' (55) pushes digit 7.
			if (key != -1 && (pressed = MainCanvas.lastKey) >= 48 & pressed <= 57) {
				GameMenu.pushDigit(pressed - 48);
			}
		}

	}

	private void onConfirmKey(int key) {
		if (GameMenu.handleKey(key)) {
			this.state = 0;
		}

	}

	public final void paint(Graphics graphics) {
		if (this.state == 5) {
			this.drawFrame(graphics);
			GameMenu.drawWaitDialog(graphics);
		} else if (this.state == 3) {
			GameMenu.drawWaitDialog(graphics);
		} else if (this.state == 0) {
			this.drawFrame(graphics);
			GameMenu.drawBottomBar(graphics);
		} else if (this.state == 1) {
			this.drawFrame(graphics);
			drawHint(graphics);
		} else if (this.state == 2) {
			this.drawFrame(graphics);
			drawHint(graphics);
			GameMenu.drawNumberInput(graphics);
		} else if (this.state == 4) {
			this.drawFrame(graphics);
			GameMenu.drawMessage(graphics);
		} else if (this.state == 6) {
			this.drawFrame(graphics);
			GameMenu.drawPrompt(graphics);
		}

	}

	private void drawFrame(Graphics graphics) {
		if (SceneManager2.locked) {
			GameMenu.drawHeader(graphics, "Ремонтировать", (String) null);
		} else {
			GameMenu.drawCardRow(graphics, SellScreen.softKeys);
		}

		GameMenu.drawPanel(graphics, (byte) 1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
		int stripeWidth = GameData.screenWidth - 6;
		int stripeHeight = GameMenu.pageRows * 21 + 1;
		byte[] stripes = new byte[]{0, 1};
		RenderUtil.drawStripedBackground(graphics, 3, 28, stripeWidth, stripeHeight, 21, stripes);
		// The list is hidden while loading because BattleData has no items yet.
		if (this.state != 5) {
			int listMode = SceneManager2.locked ? 2 : 1;
			GameMenu.drawStringList(graphics, BattleData.getItemNames(), (byte) listMode);
		}

		GameMenu.drawMarquee(graphics);
		GameMenu.drawHint(graphics, "ОК - просмотр 1 - вперёд 3 назад", 4456259);
		graphics.setColor(930922);
		graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
		graphics.setColor(4948694);
		graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
		GameMenu.drawBottomBar(graphics);
		if (SceneManager2.locked) {
			GameMenu.drawRepairLabel(graphics, PlayerState2.getInstance().tick);
		} else {
			// The stored value is split into the part above and below 10000; for example, 123456
			// shows as 12 and 3456.
			GameMenu.drawPriceRow(graphics, PlayerState2.getInstance().storage.value / 10000, PlayerState2.getInstance().storage.value % 10000);
		}

	}

	private static void drawHint(Graphics graphics) {
		GameMenu.drawOptionMenu(graphics);
	}

	static {
		// Only the array's length is read (in update); the messages shown come from literals
		// there.
		String[] messages = new String[]{"Покупка завершена, расходы ", "Недостаточно денег", "Переполнено ", "Нет вещей", "Невозможно купить из-за плохого соединения", "Ремонт невозможен"};
		resultMessages = messages;
		String[] buy = new String[]{"Купить"};
		buyLabels = buy;
		String[] exchange = new String[]{"Обмен"};
		exchangeLabels = exchange;
	}
}
