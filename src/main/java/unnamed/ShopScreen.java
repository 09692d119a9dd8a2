/*
 * Runs a shop screen as a state machine keyed by step: enter asks for the shop data, update polls
 * ResourceStore until the page for the selected card arrives, handleKey routes input by step, and
 * paint draws the list plus an overlay for the current step. A purchase goes from the item details
 * menu through an optional quantity entry to confirmPurchase, which sends the request; update then
 * waits for the result, adds the item to PlayerState2 and subtracts its cost from the funds held
 * in ResourceStore. The field items holds the page currently on screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShopScreen extends Screen
{
	private static void resetFunds()
	{
		ResourceStore.clearPages();
	}
	
	/**
	 * Card codes for the tab row, handed to GameMenu in enter and drawn again by renderList.
	 */
	private static final byte[] menuCodes =
											  {
											  7, 8, 6,
											  9,
											  10,
											  11,
											  12};
	private static final String[] actions =
											  {
											  "1 купить"};
	/**
	 * Result texts indexed by ResourceStore.getLastKind in update; entry 1 is also shown directly
	 * when the local checks find the funds too low.
	 */
	private static final String[] messages =
											   {
											   "Куплено, расходы Q денег",
											   "Недостаточно Q денег",
											   "Рюкзак полон",
											   "Нет в наличии",
											   "Расходы "};
	private SceneManager navigator;
	/**
	 * Step values: 6 sends the data request on the next update, 5 waits for data, 0 browses, 1
	 * shows the option menu, 2 takes a quantity, 3 waits for a purchase result, 4 shows a message,
	 * 7 shows the error that leaves the screen, 8 reloads the page after a delay.
	 */
	private int			 step;
	private Item2[]		 items;
	/**
	 * Number of update calls to skip in step 8 before the page is reloaded.
	 */
	private byte		 retryCount;
	
	public ShopScreen(SceneManager manager)
	{
		navigator = manager;
		// Starting in step 5 means an update before enter only polls for data and sends nothing.
		step	  = 5;
	}
	
	public final void enter()
	{
		step = 6;
		RenderUtil.frameTick = 0;
		GameMenu.setCards(menuCodes);
		GameMenu.setupMarquee();
		// Zero rows until the page arrives; 21 is the row height that renderList also uses to
		// space rows.
		GameMenu.setPageSize((short) 0, (byte) 21);
	}
	
	public final void leave()
	{
	}
	
	public final void update()
	{
		// Because of the else-if, moving from 6 to 5 checks for data only on the next update,
		// while the step 3 and step 8 checks below still run in this same call.
		if (step == 6)
		{
			step				 = 5;
			RenderUtil.frameTick = 0;
			ResourceStore.setInitialized(false);
			PacketRouter.sendByteC(PlayerState2.getInstance().stage, (byte) 100);
		}
		else
		if (step == 5)
		{
			if (ResourceStore.getInitialized())
			{
				// A nonzero page index counts as failure: the error message is shown and step 7
				// waits for a key before leaving the screen.
				if (ResourceStore.getPageIndex() == 0)
				{
					items = ResourceStore.getPage(GameMenu.cardSelected);
					GameMenu.setPageSize((byte) items.length, (byte) 21);
					step = 0;
				}
				else
				{
					GameMenu.showMessage("Ошибка");
					step = 7;
				}
			}
		}
		if (step == 3)
		{
			// confirmPurchase cleared this flag before sending, so seeing it true again marks the
			// result of that purchase.
			if (ResourceStore.isLoading())
			{
				byte t = ResourceStore.getLastKind();
				StringBuffer sb = new StringBuffer();
				// The bounds check keeps a result kind outside 0..4 from indexing messages; such
				// kinds get the generic error text instead.
				if (t < messages.length && t >= 0)
				{
					sb.append(messages[t]);
				}
				else
				{
					sb.append("Неожиданная ошибка");
				}
				Item2 item = items[GameMenu.cursorRow];
				if (t == 0)
				{
					PlayerState2.getInstance().addItem(item);
					int cost;
					// A bound item charges count times price, so 5 units at 20 deduct 100; any
					// other item charges its price once.
					if (item.isBound())
					{
						cost = item.count * item.price;
					}
					else
					{
						cost = item.price;
					}
					int c = ResourceStore.getPageCount();
					ResourceStore.setPageCount(
							   c - cost);
					sb.append(cost);
				}
				GameMenu.showMessage(sb.toString(), (byte) 0);
				step = 4;
			}
		}
		if (step == 8)
		{
			if (retryCount > 0)
			{
				retryCount--;
				return;
			}
			items = ResourceStore.getPage(GameMenu.cardSelected);
			GameMenu.setPageSize((byte) items.length, (byte) 21);
			step = 0;
		}
	}
	
	private void showItemDetails()
	{
		if (items.length > 0)
		{
			Item2			   item = items[GameMenu.cursorRow];
			StringBuffer sb =
							   GameMenu.buildItemInfo(
										  StringCache.getText(item.code),
										  GameMenu.getLocalizedText(
													 item.code),
										  item, false, true);
			GameMenu.openOptionMenu(sb.toString(), actions, 1,
									   16777215);
			step = 1;
		}
	}
	
	public final void handleKey(int keyId)
	{
		if (step == 0)
		{
			handleMainKey(keyId);
			return;
		}
		if (step == 1)
		{
			handleListKey(keyId);
			return;
		}
		if (step == 2)
		{
			handleQuantityKey(keyId);
			return;
		}
		if (step == 4)
		{
			handleMessageKey(keyId);
			return;
		}
		if (step == 7)
		{
			handleExitKey(keyId);
			return;
		}
	}
	
	private void handleMainKey(int keyId)
	{
		if (keyId == 5 || keyId == 21)
		{
			showItemDetails();
			return;
		}
		if (keyId == 22)
		{
			ShopScreen.resetFunds();
			navigator.removeScene(28);
			navigator.changeScene(0);
			return;
		}
		if (keyId == 0 || keyId == 2)
		{
			GameMenu.moveCard(keyId);
			items = ResourceStore.getPage(GameMenu.cardSelected);
			GameMenu.setPageSize((byte) items.length, (byte) 21);
			step = 0;
			return;
		}
		GameMenu.handleListNav(keyId);
	}
	
	private void handleListKey(int keyId)
	{
		if (keyId == 6)
		{
			Item2 item = items[GameMenu.cursorRow];
			// One unit must be affordable before either path below continues.
			if (item.price > ResourceStore.getPageCount())
			{
				GameMenu.showMessage(messages[1]);
				step = 4;
				return;
			}
			if (item.isBound() == false)
			{
				confirmPurchase((byte) 0);
			}
			else
			{
				step = 2;
				// The upper limit of the quantity entry is what the funds can pay for, capped at
				// 99: funds 250 at price 3 give 83, funds 500 at price 1 give 500, capped to 99.
				// The cap also keeps the later byte cast of the entered number in range.
				int t = ResourceStore.getPageCount() / item.price;
				if (t > 99)
				{
					t = 99;
				}
				GameMenu.startNumberInput(1, t);
				return;
			}
			return;
		}
		if (keyId == 5 || keyId == 21 || keyId == 22)
		{
			step = 0;
			return;
		}
		GameMenu.moveOption(keyId);
	}
	
	/**
	 * A qty of 0 keeps the item's own count; any other value is written into item.count of the
	 * Item2 inside items, and update later reads that count to compute the cost.
	 */
	private void confirmPurchase(byte qty)
	{
		step				 = 3;
		RenderUtil.frameTick = 0;
		ResourceStore.setLoading(false);
		int stage = PlayerState2.getInstance().stage;
		Item2 item = items[GameMenu.cursorRow];
		if (qty != 0)
		{
			item.count = qty;
		}
		PacketRouter.sendSlot(stage,
								 ResourceStore.dataBytes[GameMenu.
								 cardSelected], item);
	}
	
	private void handleQuantityKey(int keyId)
	{
		int t = MainCanvas.gameAction;
		if (keyId == 21 || t == 8)
		{
			// Entry was limited to 1..99 by startNumberInput, so the cast to byte keeps the value.
			byte q = (byte) GameMenu.getEnteredNumber();
			if (q != 0)
			{
				Item2 item = items[GameMenu.cursorRow];
				int cost = item.price * q;
				if (cost > ResourceStore.getPageCount())
				{
					GameMenu.showMessage(messages[1]);
					step = 4;
					return;
				}
				confirmPurchase((byte) q);
				return;
			}
			return;
		}
		if (keyId == 22)
		{
			// If popDigit returns false, quantity entry is abandoned and the details menu reopens
			// in step 1.
			if (GameMenu.popDigit() == false)
			{
				showItemDetails();
			}
			return;
		}
		if (keyId == -1)
		{
			return;
		}
		// only the digit keys '0'..'9' add to the quantity
		int code = MainCanvas.lastKey;
		if (code < 48 || code > 57)
		{
			return;
		}
		// Subtracting 48 turns the key code into its digit, so code 55 pushes 7.
		GameMenu.pushDigit(code - 48);
	}
	
	private void handleMessageKey(int keyId)
	{
		if (GameMenu.handleKey(keyId))
		{
			step = 0;
			return;
		}
	}
	
	private void handleExitKey(int keyId)
	{
		if (GameMenu.handleKey(keyId))
		{
			// The error path leaves with setScene, while the normal exit in handleMainKey uses
			// changeScene.
			navigator.removeScene(28);
			navigator.setScene(0);
			step = 0;
			return;
		}
	}
	
	/**
	 * Steps 0 and 8 match no branch below and show only the list.
	 */
	public final void paint(Graphics g)
	{
		this.renderList(g);
		if (step == 6 || step == 5)
		{
			GameMenu.drawWaitDialog(g);
		}
		else
		if (step == 3)
		{
			GameMenu.drawWaitDialog(g);
		}
		else
		if (step == 1)
		{
			ShopScreen.renderFooter(g);
		}
		else
		if (step == 2)
		{
			ShopScreen.renderFooter(g);
			GameMenu.drawNumberInput(g);
		}
		else
		if (step == 4 || step == 7)
		{
			GameMenu.drawMessage(g);
		}
	}
	
	private void renderList(Graphics g)
	{
		GameMenu.drawCardRow(g, ShopScreen.menuCodes);
		GameMenu.drawPanel(g, (byte) 1, 0, 22,
							  GameData.screenWidth, GameData.screenHeight - 42,
							  600379);
		int box_w = GameData.screenWidth - 6;
		int itemCount = GameMenu.pageRows;
		// Height of the striped area: with 5 rows it is 5 * 21 + 1 = 106 pixels.
		int infoTop = itemCount * 21 + 1;
		byte[] shades = new byte[2];
		shades[1] = 1;
		RenderUtil.drawStripedBackground(g, 3, 28, box_w, infoTop, 21,
											shades);
		// Until the first page arrives items is null, so only the frame and stripes are drawn.
		if (items == null)
		{
			return;
		}
		if (items.length == 0)
		{
			int dx;
			int dy;
			dy = 28;
			dx = 4;
			g.setColor(
					   16777215);
			// Anchor 20 is Graphics.TOP | Graphics.LEFT, so the text hangs from its top-left
			// corner at (4, 28).
			g.drawString("<Нет в наличии>", dx, dy,
							20);
		}
		else
		{
			GameMenu.drawItemList(g, items, (byte) 4);
		}
		int cnt = ResourceStore.getPageCount();
		int pet_tab_base_y = GameData.screenHeight - 71;
		int cur_tab_x = GameMenu.drawNumberLeft(g, cnt,
													   GameData.screenWidth - 27,
													   GameData.screenHeight -
													   69, 0);
		int pet_tab_width = cur_tab_x - 17;
		UiImages.drawCoinIcon(g, pet_tab_width,
								 pet_tab_base_y);
		int menuStep = step;
		// The price bubble beside the selected row is drawn only when step is not 8, the screen is
		// narrower than 240 and the page has entries.
		if (!(menuStep != 8))
		{
		}
		else
		if (GameData.screenWidth < 240 && items.length > 0)
		{
			Item2 item = items[GameMenu.cursorRow];
			int desc_x = GameData.screenWidth - 20;
			int curOption = 36;
			int curTab = GameMenu.cursorRow;
			// The bubble follows the selected row on screen: with cursorRow 4 and scrollStep 2 it
			// sits at 36 + 2 * 21 = 78.
			int desc_y = curOption + (curTab - GameMenu.scrollStep) * 21;
			int curMap = item.price;
			int num_digits = RenderUtil.countDigits(curMap);
			int num_w = num_digits * 5;
			// The width grows 5 pixels per digit: price 250 has 3 digits, giving 15 plus 40, so
			// the panel is 55 wide.
			int panel_w = 40 + num_w;
			int finalDescW = desc_x - panel_w;
			GameMenu.drawPanel(g, (byte) 3, finalDescW, desc_y, panel_w,
									24, 2695725);
			int coinCount = item.price;
			pet_tab_base_y = desc_y + 5;
			cur_tab_x = desc_x - 7;
			pet_tab_width = GameMenu.drawNumberLeft(g, coinCount,
													   cur_tab_x,
													   desc_y + 8, 0) - 17;
			UiImages.drawCoinIcon(g, pet_tab_width, pet_tab_base_y);
		}
		GameMenu.drawMarquee(g);
		GameMenu.drawHint(g,
								  "ОК - инфо 1 - вперёд 3 - назад",
								  4456259);
		int bar_y = GameData.screenHeight - 20;
		g.setColor(930922);
		int t9 = GameData.screenHeight - 20;
		g.fillRect(0, bar_y, GameData.screenWidth, 20);
		g.setColor(4948694);
		g.drawLine(0, t9, GameData.screenWidth, t9);
		GameMenu.drawBottomBar(g);
	}
	
	private static void renderFooter(Graphics g)
	{
		GameMenu.drawOptionMenu(g);
	}
}
