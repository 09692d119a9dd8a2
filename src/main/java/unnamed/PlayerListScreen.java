/*
 * Lists the members held in GameData2 and lets the player pick an action for one of them. enter
 * copies the member arrays into this screen and greys out members when a round is running and they
 * stand at a different location. handleKey routes keys by a three-value state: list navigation,
 * the action popup, or a result message. The action set depends on whether the selected member's
 * class matches the player's own. performAction either switches scene (chat, viewing) or sends a
 * request through TeamInviteManager or PacketRouter and shows the outcome.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlayerListScreen extends Screen {
	private SceneManager owner;
	public static String[] actionLabels;
	public static int[] teamActions;
	public static int[] rivalActions;
	public static int[] idleActions;
	/**
	 * 0 = browsing the list, 1 = action popup open, 2 = result message shown; handleKey and paint
	 * both branch on it.
	 */
	private byte state;
	private int[] playerIds;
	private String[] playerNames;
	private byte[] playerClasses;
	private byte[] playerRanks;
	private byte[] busyFlags;
	private short[] playerLocations;
	private boolean[] unavailable;
	private String[] statusTexts;
	/**
	 * Action codes for the selected row, taken from one of the three static sets. performAction
	 * switches on these codes, and drawMenu hands them to the menu whose labels enter installs.
	 */
	private int[] currentActions;
	public MenuView menu;
	/**
	 * Subclass names rebuilt on every update; statusTexts shows them unless the member is busy.
	 */
	private String[] statusCache;

	public PlayerListScreen(SceneManager manager) {
		this.owner = manager;
		this.state = 0;
	}

	public final void enter() {
		if (this.menu == null) {
			this.menu = MenuView.getInstance();
		}

		this.menu.setItems(actionLabels);
		GameData2 data;
		// count comes from clanIds alone, so every other source array must be at least this long
		// or arraycopy throws IndexOutOfBoundsException.
		int count = (data = GameData2.getInstance()).clanIds.length;
		this.playerIds = new int[count];
		this.playerNames = new String[count];
		this.playerClasses = new byte[count];
		this.playerRanks = new byte[count];
		this.busyFlags = new byte[count];
		this.playerLocations = new short[count];
		this.statusCache = new String[count];
		this.unavailable = new boolean[count];
		System.arraycopy(data.clanIds, 0, this.playerIds, 0, count);
		System.arraycopy(data.memberNames, 0, this.playerNames, 0, count);
		System.arraycopy(data.memberRoles, 0, this.playerClasses, 0, count);
		System.arraycopy(data.memberStates, 0, this.playerRanks, 0, count);
		System.arraycopy(data.clanLevels, 0, this.busyFlags, 0, count);
		System.arraycopy(data.clanPoints, 0, this.playerLocations, 0, count);

		// With no round (index -1) every member is available. During a round, a member is
		// unavailable when its location differs from GameState2.getState(); for example, state 7
		// and location 3 give unavailable.
		for(int i = 0; i < count; ++i) {
			if (PlayerState3.getRoundIndex() != -1) {
				short location = this.playerLocations[i];
				int current;
				if ((current = GameState2.getState()) != location) {
					this.unavailable[i] = true;
					continue;
				}
			}

			this.unavailable[i] = false;
		}

		// Marking the message dismissed makes onListKey pass the next keys to GameMenu.handleKey,
		// which can close the scene.
		if (count == 0) {
			GameMenu.showMessage("Локация пуста");
			GameMenu.setDismissed(true);
		}

		this.state = 0;
		this.statusTexts = new String[this.playerNames.length];
		GameMenu.setPageSize((short)this.playerNames.length, (byte)21);
		GameMenu.setupMarquee();
		// cursorRow indexes playerClasses, so the action set is chosen only when at least one row
		// exists.
		if (this.playerNames.length > 0) {
			this.currentActions = pickActions(PlayerState2.getInstance().storage.primary, this.playerClasses[GameMenu.cursorRow]);
		}

	}

	/**
	 * statusTexts, statusCache and unavailable are kept. Every caller removes the scene right
	 * after this, because update and onListKey read playerNames.
	 */
	private void releaseData() {
		this.playerIds = null;
		this.playerNames = null;
		this.playerClasses = null;
		this.playerRanks = null;
		this.busyFlags = null;
		this.playerLocations = null;
	}

	public final void handleKey(int key) {
		if (this.state == 0) {
			this.onListKey(key);
		} else if (this.state == 1) {
			this.onActionKey(key);
		} else if (this.state == 2) {
			this.onResultKey(key);
		}

	}

	private void onResultKey(int key) {
		// Keys 5, 21 and 22 all close the message; 3 and 1 scroll it.
		if (key != 5 && key != 21 && key != 22) {
			if (key == 3) {
				GameMenu.scrollMessageUp();
			} else if (key == 1) {
				GameMenu.scrollMessageDown();
			}
		} else {
			this.state = 0;
		}

	}

	/**
	 * A different class gives rivalActions. The same class gives teamActions only when both
	 * GameState2.getState() and getKind() are positive, otherwise idleActions. The menu is reset
	 * on each call.
	 */
	private int[] pickActions(byte myCls, byte targetCls) {
		this.menu.reset();
		if (myCls != targetCls) {
			return rivalActions;
		} else {
			return GameState2.getState() > 0 && GameState2.getKind() > 0 ? teamActions : idleActions;
		}
	}

	private void onListKey(int key) {
		// While the message is up, list keys go to it, and once handleKey reports it closed the
		// screen exits to scene 0.
		if (GameMenu.isDismissed()) {
			if (GameMenu.handleKey(key)) {
				this.releaseData();
				this.owner.removeScene(5);
				this.owner.setScene(0);
			}

		} else {
			if (key != 5 && key != 21) {
				if (key == 22) {
					this.releaseData();
					this.owner.removeScene(5);
					this.owner.changeScene(0);
				} else {
					// After navigation the cursor may sit on a member of another class, so the
					// action set is picked again.
					GameMenu.handleListNav(key);
					if (GameMenu.itemCount > 0) {
						this.currentActions = pickActions(PlayerState2.getInstance().storage.primary, this.playerClasses[GameMenu.cursorRow]);
					}
				}

			} else if (this.playerNames.length > 0) {
				this.state = 1;
			}

		}
	}

	private void onActionKey(int key) {
		if (key == 22) {
			this.state = 0;
		} else {
			int idx;
			// Returns -1 for keys that map to no entry within the first currentActions.length
			// entries, so nothing happens.
			if ((idx = this.menu.keyToIndexLimited(MainCanvas.gameAction, this.currentActions.length)) != -1) {
				int targetId = this.playerIds[GameMenu.cursorRow];
				this.performAction(this.currentActions[idx], targetId);
			}

		}
	}

	/**
	 * Codes 1, 2, 3/6 and 7 refuse busy members. Each path that sends a request ends in state 2
	 * with a message. Codes 1, 3/6 and 7 fall through to the final "wait" message when
	 * GameSettings.isNotBlocked() is false. Codes outside 0–7 return without effect.
	 */
	private void performAction(int action, int targetId) {
		if (action == 0) {
			GameThread.repaintPending = false;
			SceneManager.setFrameDelay(5);
			ChatSettingsForm.setSavedName(this.playerNames[GameMenu.cursorRow]);
			ChatSettingsForm.setChatType(5);
			this.owner.removeScene(5);
			this.owner.setScene(6);
			return;
		} else if (action == 1) {
			if (this.busyFlags[GameMenu.cursorRow] == 1) {
				GameMenu.showMessage("Занят", (byte) 1);
				this.state = 2;
				return;
			}

			if (PlayerState3.getRoundIndex() != -1) {
				GameMenu.showMessage("Невозможно создать команду", (byte) 1);
				this.state = 2;
				return;
			}

			if (GameSettings.isNotBlocked()) {
				TeamInviteManager.setTargetId(this.playerIds[GameMenu.cursorRow]);
				TeamInviteManager.setTargetName(this.playerNames[GameMenu.cursorRow]);
				TeamInviteManager.sendInviteRequest();
				GameMenu.showMessage("Приглашение отправлено", (byte) 1);
				this.state = 2;
				return;
			}
		} else if (action == 2) {
			if (this.busyFlags[GameMenu.cursorRow] == 1) {
				GameMenu.showMessage("Занят", (byte) 1);
				this.state = 2;
				return;
			}

			if (PlayerState3.getRoundIndex() != -1) {
				GameMenu.showMessage("Невозможно", (byte) 1);
				this.state = 2;
				return;
			}

			if (GameSettings.isNotBlocked()) {
				TeamInviteManager.setTargetId(this.playerIds[GameMenu.cursorRow]);
				TeamInviteManager.setTargetName(this.playerNames[GameMenu.cursorRow]);
				TeamInviteManager.setWaiting(true);
				TeamInviteManager.sendWaitRequest();
				GameMenu.showMessage("Приглашение отправлено", (byte) 1);
				this.state = 2;
				return;
			}

			GameMenu.showMessage("Подождите ответа предыдущего приглашения", (byte) 1);
			this.state = 2;
			return;
		} else if (action == 4) {
			PacketRouter.sendIntString(PlayerState2.getInstance().stage, this.playerIds[GameMenu.cursorRow], this.playerNames[GameMenu.cursorRow]);
			GameMenu.showMessage("Отправлен запрос", (byte) 1);
			this.state = 2;
			return;
		} else if (action == 5) {
			// Unlike the other branches this uses targetId from onActionKey; the return screen 5
			// matches the number this screen passes to removeScene.
			BattleScreen4.setBattleId(targetId);
			BattleScreen4.setBattleTitle(this.playerNames[GameMenu.cursorRow]);
			BattleScreen4.setReturnScreen(5);
			this.state = 0;
			this.owner.setScene(20);
			return;
		} else if (action != 3 && action != 6) {
			if (action == 7) {
				if (this.busyFlags[GameMenu.cursorRow] == 1) {
					GameMenu.showMessage("Занят", (byte) 1);
					this.state = 2;
					return;
				}

				if (GameSettings.isNotBlocked()) {
					TeamInviteManager.setTargetName(this.playerNames[GameMenu.cursorRow]);
					TeamInviteManager.sendLeaveRequest();
					GameMenu.showMessage("Приглашение отправлено", (byte) 1);
					this.state = 2;
					return;
				}
			} else {
				return;
			}
		} else {
			if (this.busyFlags[GameMenu.cursorRow] == 1) {
				GameMenu.showMessage("Занят", (byte) 1);
				this.state = 2;
				return;
			}

			if (PlayerState3.getRoundIndex() != -1) {
				if (GameState2.getState() == this.playerLocations[GameMenu.cursorRow]) {
					GameMenu.showMessage("Невозможно", (byte) 1);
					this.state = 2;
					return;
				}

				if (PlayerState3.getRoundIndex() == 0) {
					GameMenu.showMessage("Сейчас бой невозможен, подождите", (byte) 1);
					this.state = 2;
					return;
				}
			}

			if (GameSettings.isNotBlocked()) {
				TeamInviteManager.setTargetId(this.playerIds[GameMenu.cursorRow]);
				TeamInviteManager.setTargetName(this.playerNames[GameMenu.cursorRow]);
				TeamInviteManager.sendBattleRequest();
				GameMenu.showMessage("Приглашение отправлено", (byte) 1);
				this.state = 2;
				return;
			}
		}

		GameMenu.showMessage("Подождите ответа предыдущего приглашения", (byte) 1);
		this.state = 2;
	}

	/**
	 * Runs each frame: a busy flag of 1 replaces the subclass name with the busy text.
	 */
	public final void update() {
		if (this.playerNames.length > 0) {
			for(int i = 0; i < this.playerNames.length; ++i) {
				this.statusCache[i] = GameMenu.getSubclassName(this.playerClasses[i], this.playerRanks[i]);
				if (this.busyFlags[i] == 1) {
					this.statusTexts[i] = "Занят";
				} else {
					this.statusTexts[i] = this.statusCache[i];
				}
			}
		}

		GameThread.repaintPending = true;
	}

	/**
	 * Layers the popup (state 1) or message (state 2) over the list; the bottom bar is drawn last
	 * so it stays on top.
	 */
	public final void paint(Graphics g) {
		this.drawFrame(g);
		if (this.state == 1) {
			this.drawMenu(g);
		}

		if (this.state == 2) {
			GameMenu.drawMessage(g);
		}

		GameMenu.drawBottomBar(g);
	}

	private void drawFrame(Graphics graphics) {
		GameMenu.drawHeader(graphics, "Лока", (String)null);
		GameMenu.drawPanel(graphics, (byte)1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
		byte[] stripes = new byte[]{0, 1};
		// Stripe height covers the visible rows at 21 px each plus one; for example, 8 rows give
		// 169.
		RenderUtil.drawStripedBackground(graphics, 3, 28, GameData.screenWidth - 6, GameMenu.pageRows * 21 + 1, 21, stripes);
		GameMenu.drawScrollList(graphics, this.playerNames, this.statusTexts, this.unavailable);
		GameMenu.drawMarquee(graphics);
		GameMenu.drawHint(graphics, "ОК - Действие 1 - Вперёд 3 - Назад", 4456259);
		graphics.setColor(930922);
		graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
		graphics.setColor(4948694);
		graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
		GameMenu.drawBottomBar(graphics);
		if (GameMenu.isDismissed()) {
			GameMenu.drawMessage(graphics);
		}

	}

	private void drawMenu(Graphics g) {
		this.menu.drawIndexedMenu(g, this.currentActions, GameData.screenWidth / 2 + 40, GameMenu.getCursorY());
	}

	/**
	 * Reloads the whole list from GameData2 and returns to state 0.
	 */
	public final void leave() {
		this.enter();
	}

	static {
		// Labels are indexed by action code, so code 7 shows the last label. teamActions alone
		// includes 7, rivalActions alone includes 6, and idleActions is teamActions without 7.
		String[] labels = new String[]{"Чат", "Команда", "Сделка", "Инфо", "Друг", "Просмотр ", "Бой", "Пригласить"};
		actionLabels = labels;
		int[] actions = new int[]{0, 5, 1, 2, 3, 4, 7};
		teamActions = actions;
		int[] rival = new int[]{0, 4, 5, 2, 6};
		rivalActions = rival;
		int[] idle = new int[]{0, 5, 1, 2, 3, 4};
		idleActions = idle;
	}
}
