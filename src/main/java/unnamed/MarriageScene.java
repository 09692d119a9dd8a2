/*
 * Runs a scene that fetches a list of marriage candidates and sends the chosen one. enter sends a
 * request and sets state 1 (waiting). When GameSettings2 reports an update, removeChoice copies
 * four parallel lists, drops the player's own entry, and moves to state 0 (list) or state 2
 * (message). Confirming in the list stores the row in GameSettings2, sends it and waits in state 4
 * until isLocked turns true. A positive difficulty then closes the scene; otherwise it moves to
 * state 3. Leaving always removes scene 30, switches to scene 0 and drops the static lists.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MarriageScene extends Screen {

	private SceneManager2 owner;
	private byte state;
	/**
	 * Number of live rows in the four parallel arrays below; every array is indexed by the same
	 * row.
	 */
	private static byte count = -1;
	private static int[] targetNameOffsets = null;
	private static int[] targetNameLengths = null;
	private static String[] targetNames = null;
	private static String[] targetDescriptions = null;

	public MarriageScene(SceneManager2 owner) {
		this.owner = owner;
	}

	public final void enter() {
		this.state = 1;
		RenderUtil.frameTick = 0;
		GameSettings2.setLocked(false);
		// The player's stage value identifies the request.
		PacketRouter.sendSimpleL(PlayerState2.getInstance().stage);
	}

	private void removeChoice() {
		count = GameSettings2.getMapId();
		targetNameOffsets = GameSettings2.getScores();
		targetNameLengths = GameSettings2.getRanks();
		targetNames = GameSettings2.getMessages();
		targetDescriptions = GameSettings2.getMenuLabels();
		byte i = 0;
		while (i < count) {
			int teamId;
			// An entry matches when the player's stage equals either of its two ids. Only the
			// first match is removed, because of the break.
			if ((teamId = PlayerState2.getInstance().stage) != targetNameOffsets[i]
					&& teamId != targetNameLengths[i]) {
				i++;
				continue;
			}
			// Shifts later rows down by one. With count 3 and a match at row 1, row 2 moves to 1,
			// count becomes 2, and slot 2's texts become empty strings.
			for (byte j = i; j < count - 1; j++) {
				targetNameOffsets[j] = targetNameOffsets[j + 1];
				targetNameLengths[j] = targetNameLengths[j + 1];
				targetNames[j] = targetNames[j + 1];
				targetDescriptions[j] = targetDescriptions[j + 1];
			}
			count--;
			targetNames[count] = "";
			targetDescriptions[count] = "";
			break;
		}
		// With no rows left, the scene shows a message (state 2) instead of the list, and any of
		// keys 5, 21 or 22 then closes it.
		if (count > 0) {
			GameMenu.setPageSizeReset(true, count, (byte) 21);
			GameMenu.setupMarquee();
			this.state = 0;
		} else {
			this.state = 2;
			GameMenu.showMessage("\u041d\u0435\u0442 \u0436\u0435\u043b\u0430\u044e\u0449\u0438\u0445 \u0443\u0441\u0442\u0440\u043e\u0438\u0442\u044c \u0441\u0432\u0430\u0434\u044c\u0431\u0443",
					(byte) 1);
		}
	}

	private static void clearLists() {
		targetNameOffsets = null;
		targetNameLengths = null;
		targetNames = null;
		targetDescriptions = null;
	}

	public final void update() {
		if (this.state == 1) {
			if (GameSettings2.getHasUpdate()) {
				GameSettings2.setHasUpdate(false);
				removeChoice();
				return;
			}
		} else if (this.state == 4 && GameSettings2.isLocked()) {
			GameSettings2.setLocked(false);
			// Difficulty here carries the reply; a positive value ends the scene, while zero or
			// less moves to state 3.
			if (GameSettings2.getDifficulty() > 0) {
				this.owner.removeScene(30);
				this.owner.changeScene(0);
				clearLists();
				return;
			}
			RenderUtil.frameTick = 0;
			this.state = 3;
		}
	}

	public final void handleKey(int key) {
		switch (this.state) {
			case 0:
				handleList(key);
				break;
			case 1:
				break;
			case 2:
				handleConfirm(key);
				break;
			default:
				break;
		}
	}

	public final void paint(Graphics g) {
		switch (this.state) {
			case 0:
				drawList(g);
				break;
			case 1:
			case 3:
			case 4:
				GameMenu.drawWaitDialog(g);
				break;
			case 2:
				drawConfirm(g);
				break;
			default:
				break;
		}
	}

	private static void drawList(Graphics g) {
		GameMenu.drawHeader(g, "\u0421\u043f\u0438\u0441\u043e\u043a", null);
		GameMenu.drawPanel(g, (byte) 1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
		int w = GameData.screenWidth - 6;
		// Rows are 21 pixels high, matching the row height passed to setPageSizeReset, plus one
		// pixel for the last divider.
		int h = GameMenu.pageRows * 21 + 1;
		byte[] flags = new byte[2];
		flags[1] = 1;
		RenderUtil.drawStripedBackground(g, 3, 28, w, h, 21, flags);
		GameMenu.drawScrollList(g, targetNames, null);
		GameMenu.drawMarquee(g);
		GameMenu.drawHint(g, "\u041e\u041a - \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0435 1 - \u0432\u043f\u0435\u0440\u0451\u0434 3 - \u043d\u0430\u0437\u0430\u0434", 4456259);
		g.setColor(930922);
		g.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
		g.setColor(4948694);
		g.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
		GameMenu.drawBottomBar(g);
	}

	private void confirm() {
		RenderUtil.frameTick = 0;
		// cursorRow indexes all four parallel arrays, so they must still be filled; clearLists
		// runs only when the scene closes.
		GameSettings2.setSelectedIndex(targetNameOffsets[GameMenu.cursorRow]);
		GameSettings2.setTargetIndex(targetNameLengths[GameMenu.cursorRow]);
		GameSettings2.setServerUrl(targetNames[GameMenu.cursorRow]);
		GameSettings2.setSessionToken(targetDescriptions[GameMenu.cursorRow]);
		// Cleared before sending, so state 4 moves on only after isLocked becomes true again.
		GameSettings2.setLocked(false);
		PacketRouter.sendIntD(PlayerState2.getInstance().stage, targetNameOffsets[GameMenu.cursorRow]);
		this.state = 4;
	}

	private void handleList(int key) {
		// Keys 5 and 21 confirm, key 22 closes the scene, and any other key goes to list
		// navigation.
		if (key != 5 && key != 21) {
			if (key == 22) {
				this.owner.removeScene(30);
				this.owner.changeScene(0);
				clearLists();
			} else {
				GameMenu.handleListNav(key);
			}
		} else {
			confirm();
		}
	}

	private void handleConfirm(int key) {
		if (key == 21 || key == 5 || key == 22) {
			this.owner.removeScene(30);
			this.owner.changeScene(0);
			clearLists();
		}
	}

	private void drawConfirm(Graphics g) {
		this.owner.homeScene.paintOverlay(g, true);
		GameMenu.drawMessage(g);
	}
}
