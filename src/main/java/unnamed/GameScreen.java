/*
 * Runs the game's front end before play starts: splash and memory check, main menu, login and
 * registration forms, settings, server list, character slots, class choice for a new character,
 * activation prompts and a wait screen that reacts to server replies. The static screenId selects
 * the active screen; tick, paint and handleKey each switch on it, and initScreen builds that
 * screen's layout, images and cursor limits. Key handlers keep typed values in static fields, send
 * a request through PacketRouter and call setScreen(11), which also records the sending screen in
 * previousScreenId. On screen 11, handleAction polls PacketDispatcher.received and lastOpcode,
 * picks the next screen from previousScreenId and the reply, and then resets both dispatcher
 * fields so each reply is handled once.
 */
package unnamed;

import com.evrabex.tumo2.Tumo2MIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
	/**
	 * Sent as the client version with the registration request in handleRegisterKey.
	 */
	public static String versionCode = "100";

	// Images
	private Image backgroundImage;
	/**
	 * backgroundImage (image id 0) is shown for the first 30 splash frames and splashImage after
	 * that; splashImage is loaded only when GameData.enabledFlag is set. Both are dropped when the
	 * main menu opens or a menu command runs.
	 */
	private Image splashImage;
	/**
	 * Main menu art: index 0 is drawn at the top, 1 at the bottom left, 2 to 5 are the four menu
	 * entries and 6 is the marker beside the highlighted entry. Menu commands 0 and 1 send their
	 * request only while this array is non-null and then set it to null, so a second confirm
	 * before screen 14 is set up again sends nothing.
	 */
	private Image[] uiImages = new Image[7];

	// State flags
	private boolean connecting = false;
	/**
	 * Only startDataLoad assigns this, and only to true, after every table is unpacked; once it is
	 * true neither the login path nor the enter-game path calls startDataLoad again.
	 */
	private static boolean dataLoaded = false;

	// Game mode
	public byte mode = 0;
	/**
	 * Shared selection index whose meaning depends on the screen: the input field on forms 4 and
	 * 5, the row in settings and in the server list, the slot 0 to 3 on the slot list, and on the
	 * class screen the slot being filled. initScreen resets it to 0 before any per-screen value is
	 * applied.
	 */
	private byte cursor;

	// Screen navigation
	public static int screenId;
	/**
	 * setScreen copies the old screenId here. On the wait screen handleAction switches on it to
	 * know which request the awaited reply belongs to; a created character makes handleAction set
	 * it to 8 by hand.
	 */
	public static int previousScreenId;

	// State flags
	public static boolean logoutFlag = false;
	/**
	 * Singleton form used for alerts, for validating typed fields, as the displayable shown for
	 * nickname entry, and for submit(), which tick calls on every screen except 11.
	 */
	private NicknameForm alertFactory;
	/**
	 * Highlighted main menu entry, 0 to 3 with wrap-around; being static, the highlight survives
	 * leaving and re-entering the menu.
	 */
	private static byte menuIndex;

	// Feature flags
	public static boolean needsUpdate = false;
	/**
	 * Handled like needsUpdate but opening a fixed address; checked only when needsUpdate is
	 * false.
	 */
	public static boolean showSiteLink = false;
	/**
	 * While set, the main menu draws GameMenu's message and hands keys to GameMenu.handleKey until
	 * it returns true.
	 */
	public static boolean showPopup = false;

	// List scroll
	public int scrollOffset;
	/**
	 * Number of server rows drawn, recomputed on each paint as the smaller of the server count and
	 * 4.
	 */
	public int visibleCount;

	// Animation
	public static int animTick = 0;
	/**
	 * Largest width seen of a selected entry too wide for its cell; it only grows and sets the
	 * scroll period in paintOptionList.
	 */
	public static int maxTextWidth = 0;

	// Registration
	public byte activationCode;
	/**
	 * 0 while the activation prompt is shown, 1 once the sent confirmation is shown.
	 */
	private int registrationStep;

	// Class data
	public String[] classNames;

	// Saved credentials
	public static String savedAccount = "13900000000";
	/**
	 * savedAccount and savedPassword hold the account used for requests. If
	 * RenderUtil.loadLoginInfo reports success the constructor copies them into the input fields;
	 * submitting a form overwrites them with the typed values, and they are written to storage
	 * when a character is entered.
	 */
	public static String savedPassword = "PASSWORD_PLACEHOLDER";

	// Sprites
	public Image[] spriteSheets;
	/**
	 * Parallel to spriteSheets: entry i describes the frames and part rectangles of sheet i, for
	 * the sprite index 0 to 3 that paintClassList derives for a slot.
	 */
	public SpriteData[] spriteDefs;
	/**
	 * Row of SpriteData.actions played by the highlighted slot; other slots show the first frame
	 * of row 1.
	 */
	public byte animState;
	/**
	 * Position within that action row, advanced once per paint of the highlighted slot and wrapped
	 * to 0 at the row's length.
	 */
	public byte frameIndex;
	/**
	 * Frame id taken from the action row at frameIndex and handed to paintSprite.
	 */
	public short currentFrame;

	// Selection
	public byte lastSelected;
	/**
	 * Class chosen on the class screen, 0 to maxIndex with wrap-around; initScreen does not reset
	 * it, so the last choice is shown again on return.
	 */
	public byte classIndex;
	/**
	 * Slot whose empty entry opened the class screen; initScreen for screen 10 puts the cursor on
	 * it, and a non-zero value on return to screen 9 moves the cursor to the last existing
	 * character and clears it.
	 */
	public byte pendingCreateSlot;
	/**
	 * Highest cursor index before wrap-around: 1 on the login form and settings, 3 on
	 * registration, the slot list and the class screen, and the last server index in the server
	 * list.
	 */
	public byte maxIndex;

	/**
	 * When true, typed keys go through RenderUtil.applyMultiTapKey instead of appendKeyDigit; key
	 * 11 toggles it and moving to the registration phone field forces it off.
	 */
	public static boolean capsModeFlag;

	/**
	 * teamSide is 1 for classes 0 and 1 and 2 for classes 2 and 3; teamSlot is 1 for even classes
	 * and 2 for odd ones, so class 3 gives side 2, slot 2. This is the pairing refreshClassInfo
	 * reads back, where a costs value of 1 means class 0 or 1 and a levels value of 1 means class
	 * 0 or 2.
	 */
	public static byte teamSide;
	public static byte teamSlot;

	// UI layout
	public int cellWidth;
	/**
	 * Option cells are cellWidth wide (screen width minus 30, fixed at construction) and
	 * cellHeight 22 high; paintOptionList spaces rows 24 apart, leaving a 2 pixel gap.
	 */
	public int cellHeight;
	/**
	 * Tile grid for one option cell, built on first use from cellWidth and cellHeight and kept
	 * afterwards.
	 */
	public short[][] cellImage;
	/**
	 * Full-screen gradient built once by initScreen and reused by every form; releaseResources
	 * drops it and the next initScreen rebuilds it.
	 */
	public Image screenBackground;
	/**
	 * Cell background colours indexed by style: 0 for normal rows, 2 for the selected row and for
	 * input frames; index 1 keeps its default 0.
	 */
	public int[] rowColors;
	/**
	 * Tile grid behind each labelled input field, rebuilt by initScreen for forms 4 and 5 with
	 * that form's rowHeight.
	 */
	public short[][] inputFrame;
	/**
	 * Top of the login field frame on form 4, set by initScreen; passwordFieldY below is the top
	 * of the password frame.
	 */
	public int loginFieldY;
	public int passwordFieldY;
	/**
	 * Frame height of one input field: default font height plus 28 on the login form,
	 * RenderUtil.fontHeight plus 18 on registration.
	 */
	public int rowHeight;
	/**
	 * commandBar frames the name and level panel of the slot list and bottomBar the description
	 * area; paintClassList draws nothing until bottomBar exists.
	 */
	public short[][] commandBar;
	public short[][] bottomBar;
	/**
	 * Description area as x, y, width, height, passed to GameMenu.showTicker; the hint text is
	 * drawn at its bottom edge.
	 */
	public int[] textRect;
	/**
	 * Extra line under the description: a class-choice hint on screen 10, an OK hint for an empty
	 * slot, otherwise empty.
	 */
	public String hintText;

	// Text input
	public static boolean errorPending = false;
	/**
	 * Typed field values, static so they survive screen changes; initScreen clears all four when
	 * the registration form opens, and the login form reuses loginInput and passwordInput.
	 */
	public static String phoneInput = new String();
	public static String loginInput = new String();
	public static String passwordInput = new String();
	public static String confirmInput = new String();

	/**
	 * Toggled by key 12 only while letter entry is on; the forms show it as a case label next to
	 * the letter-mode label.
	 */
	public static boolean uppercaseMode;
	/**
	 * Blink counter for the highlighted slot, cycling 0 to 6 once per paint; the lit frame is used
	 * for 0 to 2, so the slot is lit for 3 of every 7 paints. Moving between slots resets it so
	 * the new slot starts lit.
	 */
	public int animIndex;

	/**
	 * x, y, width and height of each of the four character slots; width 43 and height 57 match one
	 * frame of the slot image.
	 */
	public final short[][] slotBounds;

	/**
	 * Sets the layout defaults, takes the NicknameForm singleton, starts on the splash screen 1,
	 * resets PacketSender.requestCount and then restores the stored login and settings.
	 */
	public GameScreen() {
		String[] titles = { "\u041b\u043e\u0433\u0438\u043d",
				"\u0420\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u044f",
				"\u0412\u044b\u0439\u0442\u0438 \u0438\u0437 \u0438\u0433\u0440\u044b" };
		scrollOffset = 0;
		visibleCount = 4;
		this.classNames = new String[] {
				"\u041d\u0430\u0447\u0430\u043b\u044c\u043d\u044b\u0435 \u0425\u0430\u0440-\u043a\u0438: \u0421\u0438\u043b\u0430: 15/ \u041b\u043e\u0432\u043a\u043e\u0441\u0442\u044c: 25/ \u0418\u043d\u0442\u0435\u043b\u043b\u0435\u043a\u0442: 10              \u0421\u0430\u043c\u0443\u0440\u0430\u0438 - \u042d\u0442\u043e \u0441\u0438\u043b\u044c\u043d\u044b\u0435, \u0430 \u0433\u043b\u0430\u0432\u043d\u043e\u0435 \u0431\u044b\u0441\u0442\u0440\u044b\u0435 \u0432\u043e\u0438\u043d\u044b. \u041e\u043d\u0438 \u0434\u0435\u0440\u0443\u0442\u0441\u044f \u043c\u0435\u0442\u043a\u043e \u0438 \u043b\u043e\u0432\u043a\u043e, \u0438 \u0438\u0445 \u0433\u043b\u0430\u0432\u043d\u044b\u0439 \u043a\u043e\u043d\u0451\u043a - \u0441\u043a\u043e\u0440\u043e\u0441\u0442\u044c.",
				"\u041d\u0430\u0447\u0430\u043b\u044c\u043d\u044b\u0435 \u0425\u0430\u0440-\u043a\u0438: \u0421\u0438\u043b\u0430: 10 / \u041b\u043e\u0432\u043a\u043e\u0441\u0442\u044c: 15 / \u0418\u043d\u0442\u0435\u043b\u043b\u0435\u043a\u0442: 25        \u0412\u043e\u043b\u0448\u0435\u0431\u043d\u0438\u0446\u0430 \u043e\u0447\u0435\u043d\u044c \u0441\u0438\u043b\u044c\u043d\u044b\u0439 \u0432\u0440\u0430\u0433. \u0412\u0441\u0435\u0433\u0434\u0430 \u043c\u0430\u0433\u0438\u044f \u043f\u0440\u0435\u0432\u043e\u0441\u0445\u043e\u0434\u0438\u043b\u043e \u043e\u0441\u0442\u0430\u043b\u044c\u043d\u044b\u0435 \u0432\u0438\u0434\u044b \u043e\u0440\u0443\u0436\u0435\u044f.",
				"\u041d\u0430\u0447\u0430\u043b\u044c\u043d\u044b\u0435 \u0425\u0430\u0440-\u043a\u0438: \u0421\u0438\u043b\u0430: 25 / \u041b\u043e\u0432\u043a\u043e\u0441\u0442\u044c: 15 / \u0418\u043d\u0442\u0435\u043b\u043b\u0435\u043a\u0442: 10              \u0414\u044c\u0432\u043e\u043b \u043d\u0430\u0438\u0441\u0438\u043b\u044c\u043d\u0435\u0439\u0448\u0438\u0439 \u043a\u043b\u0430\u0441\u0441 \u0432 \u0438\u0433\u0440\u0435, \u0435\u0434\u0438\u043d\u0441\u0442\u0432\u0435\u043d\u043d\u044b\u0439 \u043d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u043a - \u043c\u0435\u0434\u043b\u0438\u0442\u0435\u043b\u044c\u043d\u043e\u0441\u0442\u044c.",
				"\u041d\u0430\u0447\u0430\u043b\u044c\u043d\u044b\u0435 \u0425\u0430\u0440-\u043a\u0438: \u0421\u0438\u043b\u0430: 15 / \u041b\u043e\u0432\u043a\u043e\u0441\u0442\u044c: 10 / \u0418\u043d\u0442\u0435\u043b\u043b\u0435\u043a\u0442: 25              \u0412\u0435\u0434\u044c\u043c\u0430 \u043e\u0447\u0435\u043d\u044c \u0441\u0438\u043b\u044c\u043d\u0430 \u0432 \u043f\u043b\u0430\u043d\u0435 \u0447\u0435\u0440\u043d\u043e\u0439 \u043c\u0430\u0433\u0438\u0438, \u043f\u0430\u0440\u0443 \u0440\u0430\u0437\u0440\u044f\u0434\u043e\u0432 \u0438\u043b\u0438 \u0444\u0430\u0435\u0440\u0431\u043e\u043b\u043e\u0432 \u0431\u044b\u0441\u0442\u0440\u043e \u0443\u043c\u0435\u0440\u0442\u0432\u043b\u044f\u044e\u0442 \u043f\u0440\u043e\u0442\u0438\u0432\u043d\u0438\u043a\u0430, \u0430 \u0442\u0430\u043a\u0436\u0435 \u043e\u043d\u0430 \u043c\u043e\u0436\u0435\u0442 \u0432\u044b\u0437\u044b\u0432\u0430\u0442\u044c \u0434\u0443\u0445\u043e\u0432 \u0441\u0435\u0431\u0435 \u0432 \u043f\u043e\u043c\u043e\u0449\u044c." };
		this.animState = 1;
		this.cellWidth = GameData.screenWidth - 30;
		this.cellHeight = 22;
		int[] colors = new int[3];
		colors[0] = 599867;
		colors[2] = 3874057;
		this.rowColors = colors;
		this.textRect = new int[4];
		this.hintText = "";
		this.animIndex = 0;
		this.slotBounds = new short[][] { { 16, 29, 43, 57 }, { 73, 29, 43, 57 }, { 127, 29, 43, 57 },
				{ 183, 29, 43, 57 } };
		this.alertFactory = NicknameForm.getInstance();
		screenId = 1;
		PacketSender.requestCount = 0;

		// Stored credentials reach the inputs only when loadLoginInfo returns true; otherwise the
		// fields stay empty.
		if (RenderUtil.loadLoginInfo()) {
			loginInput = savedAccount;
			passwordInput = savedPassword;
		}
		RenderUtil.loadSetupInfo();
	}

	/**
	 * Builds the state of the screen named by screenId: cursor and lastSelected are reset, the
	 * shared gradient is created if missing, the per-screen layout and images are set, and the
	 * four class sprites are loaded unless the screen is 12. It ends by requesting a repaint.
	 */
	public final void initScreen() {
		this.cursor = 0;
		this.lastSelected = -1;

		if (this.screenBackground == null) {
			this.screenBackground = RenderUtil.createGradientImage(new int[] { 0x22, 0x3C, 0x42 },
					new int[] { 0x06, 0x1C, 0x1A }, GameData.screenWidth, GameData.screenHeight);
		}

		switch (screenId) {
		case 1:
			this.backgroundImage = RenderUtil.loadImageById(0);

			// The second logo is loaded only with GameData.enabledFlag, matching paintSplash and
			// the longer 60 frame splash wait in tick.
			if (GameData.enabledFlag) {
				splashImage = RenderUtil.loadImage("cologo");
			}
			break;
		case 4:
			this.connecting = false;
			PacketRouter.setAddress("http://game.example:11110");

			// Example with a 16 pixel font on a 320 pixel high screen: rowHeight is 44, the login
			// frame starts at 160 - 44 = 116 and the password frame at 180.
			this.rowHeight = RenderUtil.defaultFont.getHeight() + 20 + 8;
			this.inputFrame = RenderUtil.buildTileGrid(GameData.screenWidth, this.rowHeight);

			this.loginFieldY = (GameData.screenHeight >> 1) - this.rowHeight;
			this.passwordFieldY = (GameData.screenHeight >> 1) + 20;
			this.maxIndex = 1;
			break;

		case 5:
			this.maxIndex = 3;
			// Opening registration clears all four inputs, including login values restored from
			// storage.
			loginInput = "";
			phoneInput = "";
			passwordInput = "";
			confirmInput = "";

			this.rowHeight = RenderUtil.fontHeight + 18;
			this.inputFrame = RenderUtil.buildTileGrid(GameData.screenWidth, this.rowHeight);

			// Example with fontHeight 16 on a 320 pixel screen: rowHeight is 34, loginFieldY is
			// 320 - 102 + 6 - 34 = 190 and passwordFieldY is 227.
			this.loginFieldY = GameData.screenHeight - this.rowHeight * 3 + 6 - this.rowHeight;
			this.passwordFieldY = this.loginFieldY + this.rowHeight + 3;
			break;

		case 7:
			GameMenu.setPageSizeReset(false, (short) 5, (byte) 21);

			this.maxIndex = 1;

			break;

		case 8:

			this.maxIndex = 3;
			// The server list starts scrolled to the top; the cursor was already reset to 0 above.
			this.scrollOffset = 0;
			break;

		case 9:
			this.maxIndex = 3;

			// coming back from class selection: put the cursor on the last slot
			if (pendingCreateSlot > 0) {
				// GameData3.scores holds one entry per existing character, so this is the index of
				// the last one.
				this.cursor = (byte) (GameData3.scores.length - 1);
				this.pendingCreateSlot = 0;
			} else {
				this.cursor = 0;
			}

			// Both panel grids are sized from the screen width; textRect places the description
			// from y 152 with a height that shrinks as the font grows.
			this.commandBar = RenderUtil.buildTileGrid(GameData.screenWidth - 12, 48);
			this.bottomBar = RenderUtil.buildTileGrid(GameData.screenWidth, 158);

			this.textRect = new int[] { 5, 152, GameData.screenWidth - 10, 148 - RenderUtil.fontHeight };
			// Called once the cursor is final so the ticker describes the slot under the cursor.
			this.refreshClassInfo();
			break;

		case 10:
			// The cursor is pinned to the slot being filled so paintClassList highlights it and
			// previews classIndex there.
			this.cursor = this.pendingCreateSlot;
			this.maxIndex = 3;
			this.refreshClassInfo();
			break;

		case 11:
			RenderUtil.frameTick = 0;
			break;
		case 14:
			// Entering the main menu points the router at the game server, drops any reply flag
			// left from before, starts music track 0, releases the splash images and loads the
			// seven menu images ui/b1 to ui/b7.
			PacketRouter.setAddress("http://game.example:11110");
			PacketDispatcher.received = false;
			MusicManager.play(0);

			RenderUtil.frameTick = 0;

			this.backgroundImage = null;
			this.splashImage = null;
			this.uiImages = new Image[7];

			for (int index = 0; index < this.uiImages.length; index++) {
				this.uiImages[index] = RenderUtil.loadImage(new StringBuffer().append("ui/b").append(index + 1).toString());
			}
			break;

		default:
			break;
		}

		// Definitions are kept once built; sheets are reloaded after releaseResources has cleared
		// them.
		if (screenId != 12) {
			if (this.spriteDefs == null) {
				this.spriteDefs = new SpriteData[4];

				this.spriteDefs[0] = new SpriteData("a1", "1");
				this.spriteDefs[1] = new SpriteData("a15", "3");
				this.spriteDefs[2] = new SpriteData("a27", "5");
				this.spriteDefs[3] = new SpriteData("a40", "7");
			}

			if (this.spriteSheets == null) {
				this.spriteSheets = new Image[4];

				this.spriteSheets[0] = RenderUtil.loadSpriteImage("1");
				this.spriteSheets[1] = RenderUtil.loadSpriteImage("3");
				this.spriteSheets[2] = RenderUtil.loadSpriteImage("5");
				this.spriteSheets[3] = RenderUtil.loadSpriteImage("7");
			}
		}

		GameThread.repaintPending = true;
	}

	/**
	 * Picks the class shown in the description ticker. On screen 10 it is classIndex. Elsewhere it
	 * comes from the cursor slot's GameData3.costs and levels: costs 1 with levels 1 gives 0,
	 * costs 1 otherwise gives 1, other costs with levels 1 gives 2, else 3; costs 2 with levels 1
	 * gives class 2. A cursor past the last character selects no class, so the ticker is empty and
	 * the OK hint is set.
	 */
	private void refreshClassInfo() {
		byte classIdx = -1;
		String hint;

		if (screenId == 10) {
			classIdx = classIndex;
			this.hintText = "\u0412\u0432\u0435\u0440\u0445/\u0412\u043d\u0438\u0437 \u0432\u044b\u0431\u043e\u0440 \u043a\u043b\u0430\u0441\u0441\u0430";
		} else {
			if (GameData3.costs.length > this.cursor) {
				if (GameData3.costs[this.cursor] == 1) {
					if (GameData3.levels[this.cursor] == 1) {
						classIdx = 0;
					} else {
						classIdx = 1;
					}
				} else if (GameData3.levels[this.cursor] == 1) {
					classIdx = 2;
				} else {
					classIdx = 3;
				}

				this.hintText = "";
			} else {
				this.hintText = "\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u041e\u041a";
			}
		}

		if (classIdx >= 0) {
			hint = this.classNames[classIdx];
		} else {
			hint = "";
		}

		GameMenu.showTicker(hint, this.textRect[0], this.textRect[1], this.textRect[2], this.textRect[3]);
	}

	/**
	 * Called once per frame. It restarts a stopped network worker and returns to the main menu
	 * with an alert, then handles a pending outdated-client error, then the timed splash and
	 * low-memory screens, and finally either polls replies on the wait screen or lets the nickname
	 * form submit.
	 */
	public final void tick() {
		RenderUtil.typedCount++;

		if (GameThread.getInstance().isWorkerStopped()) {
			GameThread.getInstance().restartWorker();
			Tumo2MIDlet.display.setCurrent(this.alertFactory.createAlert("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
					"\u041f\u043b\u043e\u0445\u0430\u044f \u0441\u0432\u044f\u0437\u044c, \u043f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0435\u0449\u0451 \u0440\u0430\u0437",
					AlertType.INFO, 2000), GameThread.canvas);
			// No return here, so the rest of the tick runs with screenId already 14.
			setScreen(14);
		}

		if (errorPending) {
			errorPending = false;
			StringBuffer message;
			(message = new StringBuffer())
					.append("\u041e\u0448\u0438\u0431\u043a\u0430, \u0441\u043a\u0430\u0447\u0430\u0439\u0442\u0435 \u043d\u043e\u0432\u044b\u0439 \u043a\u043b\u0438\u0435\u043d\u0442!");
			GameMenu.showPrompt(message.toString());

			needsUpdate = true;

			setScreen(14);
			// The early return skips the splash checks and reply polling for this tick.
			return;
		} else {
			switch (screenId) {
			case 1:
				// The splash lasts more than 60 frames with the second logo and 40 without,
				// counted by RenderUtil.frameTick, which setScreen zeroes.
				if (RenderUtil.frameTick > (GameData.enabledFlag ? 60 : 40)) {
					// Both runtime figures must clear their limits, 300000 free and 700000 total
					// bytes; otherwise the low-memory warning is shown first.
					if (Runtime.getRuntime().freeMemory() >= 300000L
							&& Runtime.getRuntime().totalMemory() >= 700000L) {
						setScreen(14);
					} else {
						setScreen(99);
					}
				}
				break;

			case 99:
				// The warning stays for 20 frames and then continues to the main menu anyway.
				if (RenderUtil.frameTick > 20) {
					setScreen(14);
				}
				break;
			}
		}

		// The nickname form's submit is not run while a reply is awaited.
		if (screenId == 11) {
			handleAction();
		} else {
			this.alertFactory.submit();
		}
	}

	/**
	 * Runs only on the wait screen. previousScreenId names the screen that sent the request; each
	 * branch waits for its reply, reacts to the opcode with an alert and a screen change, then
	 * sets lastOpcode to -1 and received to false so the same reply is not handled again. Until a
	 * reply arrives nothing changes and the wait dialog stays up.
	 */
	private void handleAction() {
		switch (screenId) {
		case 11:
			switch (previousScreenId) {
			case 8:
				// The server-list request is judged by GameData3.dirty and phase rather than by
				// received; phase 0 opens the slot list, any other phase alerts and returns to the
				// menu.
				if (GameData3.dirty) {
					switch (GameData3.phase) {
					case 0:
						setScreen(9);
						break;
					default:
						Tumo2MIDlet.display.setCurrent(
								this.alertFactory.createAlert("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
										"\u041f\u0440\u043e\u0438\u0437\u043e\u0448\u043b\u0430 \u043e\u0448\u0438\u0431\u043a\u0430",
										AlertType.INFO, 2000), GameThread.canvas);
						setScreen(14);
						break;
					}

					PacketDispatcher.lastOpcode = -1;
					PacketDispatcher.received = false;
				}
				break;
			case 9:
				if (PacketDispatcher.received) {
					switch (PacketDispatcher.lastOpcode) {
					case 0:
						// Opcode 0 means the character was accepted: the credentials are stored
						// and the front-end images freed, and screenId is not changed in this
						// method.
						RenderUtil.saveLoginInfo(savedAccount, savedPassword);

						releaseResources();
						break;
					case 5:
						Tumo2MIDlet.display.setCurrent(this.alertFactory.createAlert("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
								"\u0422\u0430\u043a\u043e\u0439 \u043b\u043e\u0433\u0438\u043d \u0443\u0436\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442",
								AlertType.INFO, 2000), GameThread.canvas);
						setScreen(9);
						break;
					case 6:
						Tumo2MIDlet.display.setCurrent(this.alertFactory.createAlert("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
								"\u0421\u0435\u0440\u0432\u0435\u0440 \u043f\u0435\u0440\u0435\u043f\u043e\u043b\u043d\u0435\u043d",
								AlertType.INFO, 2000), GameThread.canvas);
						setScreen(9);
						break;
					case 7:
						Tumo2MIDlet.display.setCurrent(this.alertFactory.createAlert("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
								"\u041f\u0440\u043e\u0438\u0437\u043e\u0448\u043b\u0430 \u043e\u0448\u0438\u0431\u043a\u0430",
								AlertType.INFO, 2000), GameThread.canvas);
						setScreen(9);
						break;
					default:
						// Unknown opcodes only alert; the screen stays 11 with received cleared,
						// so it waits for another reply.
						Tumo2MIDlet.display.setCurrent(this.alertFactory.createAlert("\u041f\u0440\u0435\u0434\u0443\u043f\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u0435",
								"\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u0430\u044f \u043e\u0448\u0438\u0431\u043a\u0430",
								AlertType.INFO, 2000), GameThread.canvas);
						break;
					}

					PacketDispatcher.lastOpcode = -1;
					PacketDispatcher.received = false;
				}
				break;
			case 5:
				if (PacketDispatcher.received) {
					// This first switch chooses the alert; the switch after it chooses the next
					// screen.
					switch (PacketDispatcher.lastOpcode) {
					case 0:
						Tumo2MIDlet.display.setCurrent(this.alertFactory.createAlert("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
								"\u0417\u0430\u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0438\u0440\u043e\u0432\u0430\u043d",
								AlertType.INFO, 2000), GameThread.canvas);
						break;
					case 1:
						Tumo2MIDlet.display.setCurrent(this.alertFactory.createAlert("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
								"\u041d\u0430 \u044d\u0442\u043e\u043c \u0441\u0435\u0440\u0432\u0435\u0440\u0435 \u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u044f \u0437\u0430\u043a\u0440\u044b\u0442\u0430",
								AlertType.INFO, 2000), GameThread.canvas);
						break;
					case 3:
						Tumo2MIDlet.display.setCurrent(this.alertFactory.createAlert("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
								"\u041e\u0448\u0438\u0431\u043a\u0430, \u043d\u0435 \u0437\u0430\u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0438\u0440\u043e\u0432\u0430\u043b\u0441\u044f",
								AlertType.INFO, 2000), GameThread.canvas);
						break;
					case 5:
						Tumo2MIDlet.display.setCurrent(this.alertFactory.createAlert("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
								"\u0422\u0430\u043a\u043e\u0439 \u043b\u043e\u0433\u0438\u043d \u0443\u0436\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442",
								AlertType.INFO, 2000), GameThread.canvas);
						break;
					default:
						Tumo2MIDlet.display.setCurrent(this.alertFactory.createAlert("\u041f\u0440\u0435\u0434\u0443\u043f\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u0435",
								"\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u0430\u044f \u043e\u0448\u0438\u0431\u043a\u0430",
								AlertType.INFO, 2000), GameThread.canvas);
						break;
					}

					switch (PacketDispatcher.lastOpcode) {
					case 0:
						// registered: log in with the new account right away
						screenId = 4;
						// Success assigns screenId 4 directly, then handleLoginKey2(21) takes the
						// submit path with the registration values still in loginInput and
						// passwordInput, sends the login and calls setScreen(11), which records 4
						// so the login branch handles the next reply.
						handleLoginKey2(21);
						break;
					case 5:
						// Assigned directly, without setScreen, so previousScreenId, frameTick and
						// needsRebuild are left as they were.
						screenId = 5;
						break;
					default:
						screenId = 5;
						break;
					}

					PacketDispatcher.lastOpcode = -1;
					PacketDispatcher.received = false;
				}
				break;
			case 12:
				if (PacketDispatcher.received) {
					switch (PacketDispatcher.lastOpcode) {
					case 0:
						Tumo2MIDlet.display.setCurrent(this.alertFactory.createAlert("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
								"\u041f\u0435\u0440\u0441 \u0441\u043e\u0437\u0434\u0430\u043d", AlertType.INFO, 2000),
								GameThread.canvas);

						// A created character makes this branch act as if the server list sent the
						// request and asks for the name again, so the next ticks use the dirty and
						// phase check and open the refreshed slot list.
						previousScreenId = 8;
						GameData3.dirty = false;
						PacketRouter.sendName(savedAccount);
						break;
					case 1:
						Tumo2MIDlet.display.setCurrent(this.alertFactory.createAlert("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
								"\u041d\u0438\u043a \u0441\u043e\u0434\u0435\u0440\u0436\u0438\u0442 \u043d\u0435\u0434\u043e\u043f\u0443\u0441\u0442\u0438\u043c\u044b\u0435 \u0441\u0438\u043c\u0432\u043e\u043b\u044b",
								AlertType.INFO, 2000), GameThread.canvas);
						// The two second sleep keeps the error alert up before returning to the
						// class screen.
						GameThread.sleepMillis((short) 2000);
						setScreen(10);
						break;
					case 5:
						Tumo2MIDlet.display.setCurrent(this.alertFactory.createAlert("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
								"\u0422\u0430\u043a\u043e\u0439 \u043d\u0438\u043a \u0443\u0436\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442",
								AlertType.INFO, 2000), GameThread.canvas);
						GameThread.sleepMillis((short) 2000);
						setScreen(10);
						break;
					case 7:
						Tumo2MIDlet.display.setCurrent(this.alertFactory.createAlert("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
								"\u041f\u0440\u043e\u0438\u0437\u043e\u0448\u043b\u0430 \u043e\u0448\u0438\u0431\u043a\u0430",
								AlertType.INFO, 2000), GameThread.canvas);
						GameThread.sleepMillis((short) 2000);
						setScreen(10);
						break;
					default:
						Tumo2MIDlet.display.setCurrent(this.alertFactory.createAlert("\u041f\u0440\u0435\u0434\u0443\u043f\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u0435",
								"\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u0430\u044f \u043e\u0448\u0438\u0431\u043a\u0430",
								AlertType.INFO, 2000), GameThread.canvas);

						break;
					}
					// After every reply the canvas is made the current display again, taking the
					// display back from the nickname form.
					Tumo2MIDlet.display.setCurrent(GameThread.canvas);
					PacketDispatcher.lastOpcode = -1;
					PacketDispatcher.received = false;
				}
				break;
			case 4:
				if (PacketDispatcher.received) {
					switch (PacketDispatcher.lastOpcode) {
					case 0:
						// Login accepted; the screen change happens in the connecting check below.
						this.connecting = true;
						break;
					case 1:
						// Opcode 1 shows the text supplied in GameData3.message, for 4 seconds
						// instead of 2.
						Tumo2MIDlet.display.setCurrent(this.alertFactory.createAlert("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
								GameData3.message, AlertType.INFO, 4000), GameThread.canvas);

						setScreen(14);
						break;
					case 2:
						Tumo2MIDlet.display.setCurrent(this.alertFactory.createAlert("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
								"\u0412\u0435\u0440\u0441\u0438\u044f \u0443\u0441\u0442\u0430\u0440\u0435\u043b\u0430, \u0441\u043a\u0430\u0447\u0430\u0439\u0442\u0435 \u043d\u043e\u0432\u044b\u0439 \u043a\u043b\u0438\u0435\u043d\u0442",
								AlertType.INFO, 2000), GameThread.canvas);

						setScreen(14);
						break;
					case 3:
						Tumo2MIDlet.display.setCurrent(this.alertFactory.createAlert("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
								"\u041e\u0448\u0438\u0431\u043a\u0430 \u0432 \u0432\u0432\u043e\u0434\u0435",
								AlertType.INFO, 2000), GameThread.canvas);

						setScreen(14);
						break;
					case 4:
						Tumo2MIDlet.display.setCurrent(this.alertFactory.createAlert("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
								"\u041d\u0435\u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u044b\u0439 \u043f\u0430\u0440\u043e\u043b\u044c \u0438\u043b\u0438 \u043b\u043e\u0433\u0438\u043d",
								AlertType.INFO, 2000), GameThread.canvas);

						setScreen(14);
						break;
					case 5:
						Tumo2MIDlet.display.setCurrent(this.alertFactory.createAlert("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
								"\u041b\u043e\u0433\u0438\u043d \u0437\u0430\u043c\u043e\u0440\u043e\u0436\u0435\u043d",
								AlertType.INFO, 2000), GameThread.canvas);

						setScreen(14);
						break;
					case 7:
						Tumo2MIDlet.display.setCurrent(this.alertFactory.createAlert("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
								"\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u0435\u0440\u0432\u0435\u0440\u0430",
								AlertType.INFO, 2000), GameThread.canvas);

						setScreen(14);
						break;
					case 16:
					case 17:
					case 18:
					case 19:
					case 20:
					case 21:
					case 22:
					case 23:
					case 24:
					case 25:
					case 26:
						// the account needs activation messages first
						this.activationCode = (byte) (PacketDispatcher.lastOpcode - 15);
						// Opcodes 16 to 26 ask for activation: activationCode becomes the opcode
						// minus 15, so 18 gives 3 messages, and sendActivation opens screen 15.
						sendActivation();
						break;
					default:
						break;
					}

					PacketDispatcher.lastOpcode = -1;
					PacketDispatcher.received = false;
				}

				// Runs on every tick while on screen 11, so startDataLoad is polled until the
				// archive is unpacked; the return holds the screen until then, after which the
				// server list opens.
				if (this.connecting) {
					if (!dataLoaded) {
						startDataLoad();
						return;
					}

					setScreen(8);
				}
				break;
			case 14:
				// Link state 2 gets an alert and a return to the menu before any reply is read.
				if (PacketSender.getLinkState() == 2) {
					Tumo2MIDlet.display.setCurrent(this.alertFactory.createAlert("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
							"\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0439\u0442\u0435 \u0442\u0435\u043b\u0435\u0444\u043e\u043d \u0434\u043b\u044f \u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u0438\u0433\u0440\u044b",
							AlertType.INFO, 2000), GameThread.canvas);

					setScreen(14);
				} else if (PacketDispatcher.received) {
					// Opcode 0 shows GameData3.title and opens the enter-game screen 17; any other
					// opcode is treated as an outdated client.
					if (PacketDispatcher.lastOpcode == 0) {
						GameMenu.showMessage(GameData3.title);
						setScreen(17);
					} else {
						StringBuffer message;
						(message = new StringBuffer())
								.append("\u041e\u0448\u0438\u0431\u043a\u0430, \u0441\u043a\u0430\u0447\u0430\u0439\u0442\u0435 \u043d\u043e\u0432\u044b\u0439 \u043a\u043b\u0438\u0435\u043d\u0442!");

						GameMenu.showPrompt(message.toString());

						needsUpdate = true;

						setScreen(14);
					}
				}
				break;
			case 17:
				// guest play: the data archive first, as after a login, then the guest's hero
				if (!dataLoaded) {
					// dataLoaded turns true on the call that unpacks the archive, and in that same
					// tick the guest entry request is sent.
					startDataLoad();
					if (dataLoaded) {
						PacketRouter.sendStringPair(0, null, null);
					}
				}
				break;
			}

			break;
		}
	}

	/**
	 * Loads the data archive in two steps tracked by the dispatcher's ready and pending flags. A
	 * call with ready false sets ready, clears pending and requests two files; later calls do
	 * nothing until pending is set, then clear both flags, unpack the received blobs and hand five
	 * tables to their users. Callers keep calling until dataLoaded is true.
	 */
	private static void startDataLoad() {
		// first call requests the data files, a later call unpacks them once they arrived
		if (!PacketDispatcher.isReady()) {
			PacketDispatcher.setPending(false);
			PacketDispatcher.setReady(true);
			RenderUtil.frameTick = 0;
			// frameTick restarts so the wait screen's timing begins with the request.
			PacketRouter.sendStrings((byte) 2, new String[] { "bin.con", "bin.szip" });
		} else if (PacketDispatcher.isPending()) {
			PacketDispatcher.setReady(false);
			PacketDispatcher.setPending(false);

			// The second blob is passed to unpackArchive first and the first blob second.
			byte[][] blobs = PacketDispatcher.getBlobs();
			byte[] archive0 = blobs[0];
			byte[] archive1 = blobs[1];

			byte[][] unpacked = RenderUtil.unpackArchive(archive1, archive0);

			MapView.unusedData = unpacked[0];
			BattleScreen3.skillTable = unpacked[1];
			BattleScreen3.nameTable = unpacked[2];
			BattleScreen3.shopTable = unpacked[3];
			GameFlow.data = unpacked[4];

			// Set last, after every table is assigned, so a caller that sees dataLoaded finds the
			// tables filled.
			dataLoaded = true;
		}
	}

	/**
	 * Main menu frame: the menu art, then the prompt when an update or site link is pending, then
	 * the popup message on top.
	 */
	private void paintAll(Graphics graphics) {
		paintBackground(graphics);
		if (needsUpdate || showSiteLink) {
			GameMenu.drawPrompt(graphics);
		}

		if (showPopup) {
			GameMenu.drawMessage(graphics);
		}
	}

	private void paintBackground(Graphics graphics) {
		// Nothing is drawn after a menu command releases the images or before screen 14 loads
		// them.
		if (this.uiImages == null || this.uiImages[0] == null) {
			return;
		}

		graphics.setColor(11524607);

		graphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
		// Anchor 17 is Graphics.TOP | HCENTER and 20 is TOP | LEFT, so image 0 is centred at y 5
		// and image 1 sits flush with the bottom-left corner.
		graphics.drawImage(this.uiImages[0], GameData.screenWidth >> 1, 5, 17);
		graphics.drawImage(this.uiImages[1], 0, GameData.screenHeight - this.uiImages[1].getHeight(), 20);

		for (int item = 0; item < 4; item++) {
			// Entries sit 25 pixels apart from y 205: 205, 230, 255 and 280.
			graphics.drawImage(this.uiImages[item + 2], GameData.screenWidth >> 1, 205 + item * 25, 17);

			if (item == menuIndex) {
				// Anchor 6 is VCENTER | LEFT, so the marker is centred 11 pixels below the entry's
				// top, at x 47.
				graphics.drawImage(this.uiImages[6], 47, 205 + item * 25 + 11, 6);
			}
		}
	}

	private void paintSplash(Graphics graphics) {
		// Returns until initScreen for screen 1 has loaded the first image.
		if (this.backgroundImage == null) {
			return;
		}

		graphics.setColor(0);
		graphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);

		if (GameData.enabledFlag) {
			if (RenderUtil.frameTick < 30) {
			}

			graphics.setColor(0);
			graphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);

			// The first image shows until frame 30, then the second logo.
			RenderUtil.drawImageCentered(graphics, RenderUtil.frameTick < 30 ? this.backgroundImage : this.splashImage);
		} else {
			RenderUtil.drawImageCentered(graphics, this.backgroundImage);
		}
	}

	private static void paintLowMemory(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
		graphics.setColor(16777215);
		// Shift binds looser than subtraction, so this is (screen width - text width) >> 1, the
		// centred x; every centred box in this class uses the same form.
		graphics.drawString("\u041f\u0440\u0435\u0434\u0443\u043f\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u0435",
				GameData.screenWidth
						- RenderUtil.defaultFont.stringWidth("\u041f\u0440\u0435\u0434\u0443\u043f\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u0435") >> 1,
				20, 20);
		graphics.drawString("\u041d\u0435\u0445\u0432\u0430\u0442\u043a\u0430 \u043f\u0430\u043c\u044f\u0442\u0438", 32, 60, 20);
		graphics.drawString(" ", 2, 80, 20);
		graphics.drawString("\u041e\u0442\u043a\u043b\u044e\u0447\u0438\u0442\u0435 \u043d\u0435\u043d\u0443\u0436\u043d\u044b\u0435 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f",
				2, 100, 20);
		graphics.drawString("\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u043f\u0430\u043c\u044f\u0442\u0438", 2,
				120, 20);
	}

	/**
	 * Draws the current screen. Nothing is drawn while the game thread is stopped or a screen
	 * change still awaits its rebuild; otherwise animTick advances and the screen's painter runs.
	 * Screens 12, 13, 16 and unknown ids draw nothing here.
	 */
	public final void paint(Graphics graphics) {
		if (!GameThread.running || GameThread.needsRebuild) {
			return;
		}

		animTick += 2;

		switch (screenId) {
		case 4:
			this.paintLoginForm(graphics);
			return;
		case 5:
			this.paintRegisterForm(graphics);
			return;
		case 7:
			this.paintSettings(graphics);
			return;
		case 8:
			this.paintServerList(graphics);
			return;
		case 9:
			this.paintClassList(graphics);
			return;
		case 15:
			this.paintMessage(graphics);
			return;
		case 17:
			this.paintEnterGame(graphics);
			return;
		case 1:
			this.paintSplash(graphics);
			return;
		case 99:
			paintLowMemory(graphics);
			return;
		case 11:
			GameMenu.drawWaitDialog(graphics);
			return;
		case 14:
			this.paintAll(graphics);
			// A dismissed GameMenu state draws the message again over the menu, as set by
			// showUnknownError.
			if (GameMenu.isDismissed()) {
				GameMenu.drawMessage(graphics);
				return;
			}
			break;
		case 10:
			this.paintClassList(graphics);
			break;
		default:
			break;
		}
	}

	/**
	 * Routes a key code to the current screen's handler and then requests a repaint; -1 is
	 * ignored.
	 */
	public final void handleKey(int key) {
		if (key == -1) {
			return;
		}

		switch (screenId) {
		case 4:

			this.handleLoginKey2(key);
			break;

		case 5:
			this.handleRegisterKey(key);
			break;

		case 7:

			handleSettingsKey(key);
			break;

		case 8:

			this.handleServerKey(key);
			break;

		case 9:
			this.handleClassKey(key);
			break;

		case 10:
			this.handleTeamKey(key);
			break;

		case 14:

			this.handleDialogKey(key);
			break;

		case 15:

			this.handleActivationKey(key);
			break;

		case 17:

			this.handleLoginKey(key);
			break;

		default:
			break;

		}

		GameThread.repaintPending = true;
	}

	/**
	 * Main menu keys in priority order: the update prompt, the site link prompt, the popup, then
	 * the menu itself. Keys 5 and 21 confirm, 22 dismisses a prompt, 3 and 1 move the highlight.
	 */
	private void handleDialogKey(int key) {
		if (needsUpdate) {

			if (key == 5 || key == 21) {
				needsUpdate = false;

				try {
					StringBuffer url;
					(url = new StringBuffer()).append("http://download.example:8080/client/GAME_");
					// The address ends with GameData.currentText followed by .jad.
					url.append(GameData.currentText);
					url.append(".jad");
					// The game stops only when platformRequest returns; on
					// ConnectionNotFoundException the prompt is already cleared and the game keeps
					// running.
					GameThread.midlet.platformRequest(url.toString());
					GameThread.running = false;
				} catch (ConnectionNotFoundException ex) {
					;
				}
			} else if (key == 22) {
				needsUpdate = false;
			}
		} else if (showSiteLink) {
			if (key == 5 || key == 21) {
				showSiteLink = false;

				try {
					GameThread.midlet.platformRequest("http://portal.example");
					GameThread.running = false;
				} catch (ConnectionNotFoundException ex) {
					;
				}
			} else if (key == 22) {
				showSiteLink = false;
			}
		} else if (showPopup) {
			if (GameMenu.handleKey(key)) {
				showPopup = false;
			}
		} else {
			if (key == 5 || key == 21) {
				this.handleMenuCommand(menuIndex);
				return;
			}

			if (key == 3) {
				// From entry 0, key 3 gives -1, which wraps to 3; from entry 3, key 1 wraps to 0.
				--menuIndex;

				if (menuIndex < 0) {
					menuIndex = 3;
				}
			} else if (key == 1) {
				++menuIndex;

				if (menuIndex > 3) {
					menuIndex = 0;
				}
			}
		}
	}

	/**
	 * Switches screens: the old id goes to previousScreenId, frameTick restarts at 0 and
	 * GameThread.needsRebuild is raised, which keeps paint idle until it is cleared. Screens 12,
	 * 13 and 16 clear repaintPending instead of setting it; 12 is entered while the nickname form
	 * covers the canvas.
	 */
	public static void setScreen(int screenId2) {
		RenderUtil.frameTick = 0;
		previousScreenId = GameScreen.screenId;
		GameScreen.screenId = screenId2;
		GameThread.needsRebuild = true;

		if (screenId2 != 12 && screenId2 != 13 && screenId2 != 16) {
			GameThread.repaintPending = true;
		} else {
			GameThread.repaintPending = false;
		}
	}

	/**
	 * Drops the front-end images and sprite sheets and asks for garbage collection; spriteDefs are
	 * kept, and initScreen reloads what it needs if the front end is shown again.
	 */
	public final void releaseResources() {
		this.uiImages = null;
		this.screenBackground = null;
		this.backgroundImage = null;
		this.splashImage = null;

		UiImages.unloadLoginImages();

		this.spriteSheets = null;

		System.gc();
	}

	/**
	 * Runs the highlighted menu entry. Entries 0 and 1 store the chosen mode, ask the game server
	 * for its list and wait on screen 11; the reply is handled under previousScreenId 14 and leads
	 * to screen 17. Entry 2 opens settings and entry 3 stops the game thread.
	 */
	private void handleMenuCommand(byte commandId) {
		switch (commandId) {

		// 登录游戏
		case 0:
			this.mode = 0;
			GameData3.mode = 0;

			if (this.uiImages != null) {
				// received is cleared before sending so only the reply to this request is read.
				PacketDispatcher.received = false;
				PacketRouter.setAddress("http://game.example:11110");
				PacketRouter.requestShopList();

				setScreen(11);

				this.uiImages = null;
				this.backgroundImage = null;
				this.splashImage = null;
			}
			break;

		// 账号注册
		case 1:
			this.mode = 1;
			GameData3.mode = 0;

			if (this.uiImages != null) {
				PacketDispatcher.received = false;
				PacketRouter.setAddress("http://game.example:11110");
				PacketRouter.requestShopList();

				setScreen(11);

				this.uiImages = null;
				this.backgroundImage = null;
				this.splashImage = null;
			}
			break;

		case 2:
			this.backgroundImage = null;
			this.splashImage = null;
			logoutFlag = true;

			setScreen(7);
			break;

		case 3:
			GameThread.running = false;
			break;
		}
	}

	/**
	 * Paints the slot list (screen 9) and the class screen (10): a title strip, four slots with
	 * sprites, the name and level panel and the class description. It returns until initScreen for
	 * screen 9 builds bottomBar, which screen 10 reuses.
	 */
	private void paintClassList(Graphics graphics) {
		if (this.bottomBar == null) {
			return;
		}

		this.animIndex++;

		if (this.animIndex > 6) {
			this.animIndex = 0;
		}

		int selectedClass = 0;
		short selectedLevel = 0;

		graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		graphics.drawImage(this.screenBackground, 0, 0, 20);

		GameMenu.drawBottomBar(graphics);

		// Tiles to cover the strip: for a 240 pixel screen (236 + 17) / 18 = 14. The first 13 are
		// drawn left to right and the last is placed flush with the right end, so the row ends
		// inside the clip.
		int tileCount = (GameData.screenWidth - 4 + 17) / 18;

		graphics.setClip(2, 2, GameData.screenWidth - 4, 18);

		for (int col = 0; col < tileCount - 1; col++) {
			RenderUtil.drawImageFrame(graphics, UiImages.getLoginTl(), 0, 0, 2 + col * 18, 2, 18, 18, 0, 0);
		}

		RenderUtil.drawImageFrame(graphics, UiImages.getLoginTl(), 0, 0, 2 + GameData.screenWidth - 4 - 18, 2, 18, 18, 0, 0);

		RenderUtil.drawImageFrame(graphics, UiImages.getLoginTl(), 18, 0, GameData.screenWidth - 65 >> 1, 2, 65, 18, 0, 0);

		// These locals take GameData3.costs, ranges, levels and captions under other names; ranges
		// supplies the level number shown for the highlighted slot.
		short[] races = GameData3.costs;
		short[] levels = GameData3.ranges;
		short[] genders = GameData3.levels;
		String[] names = GameData3.captions;

		for (int slot = 0; slot < 4; slot++) {
			short x = this.slotBounds[slot][0];
			short y = this.slotBounds[slot][1];
			int frame;

			// frame 0: existing character, 1: empty slot, +2: highlighted
			if (races.length > slot) {
				frame = 0;

				if (slot == this.cursor) {
					selectedLevel = levels[this.cursor];
				}
			} else {
				frame = 1;
			}

			if (slot == this.cursor) {
				if (this.animIndex < 3) {
					frame += 2;
				}

				if (screenId == 10) {
					// On the class screen two marks from the question-mark image are drawn above
					// and below the highlighted slot.
					RenderUtil.drawImageFrame(graphics, UiImages.getWenhao(), 7, 0, x, y, 7, 5, 18, -6);
					RenderUtil.drawImageFrame(graphics, UiImages.getWenhao(), 0, 0, x, y, 7, 5, 18,
							this.slotBounds[slot][3] + 2);
				}
			}

			// Each frame is a 43 pixel column of the slot image; frame 3 starts at x 129.
			RenderUtil.drawImageFrame(graphics, UiImages.getLogin1(), 43 * frame, 0, x, y, 43, 57, 0, 0);

			int sprite = 0;

			// Empty slots get no sprite, except the highlighted slot on the class screen, which
			// previews classIndex.
			if ((frame & 1) == 1) {
				if (slot != this.cursor || screenId != 10) {
					continue;
				}

				if (this.classIndex == 0) {
					sprite = 0;
				} else if (this.classIndex == 1) {
					sprite = 1;
				} else if (this.classIndex == 2) {
					sprite = 2;
				} else if (this.classIndex == 3) {
					sprite = 3;
				}
			} else if (races[slot] == 1) {
				// Filled slots use the same costs and levels mapping as refreshClassInfo.
				if (genders[slot] == 1) {
					sprite = 0;
				} else {
					sprite = 1;
				}
			} else if (genders[slot] == 1) {
				sprite = 2;
			} else {
				sprite = 3;
			}

			if (slot == this.cursor) {
				// selectedClass is sprite + 1 so that 0 can mean no class.
				selectedClass = sprite + 1;
				this.frameIndex++;

				// The highlighted sprite plays its animState row, one frame per paint.
				if (this.frameIndex >= this.spriteDefs[sprite].actions[this.animState].length) {
					this.frameIndex = 0;
				}

				this.currentFrame = this.spriteDefs[sprite].actions[this.animState][this.frameIndex];
				// Sprites stand at the slot's bottom centre less 3: slot 0 gives x 16 + 21 = 37
				// and y 29 + 57 - 3 = 83.
				this.paintSprite(graphics, (byte) sprite, this.slotBounds[slot][0] + this.slotBounds[slot][2] / 2,
						this.slotBounds[slot][1] + this.slotBounds[slot][3] - 3, this.currentFrame);
			} else {
				short idleFrame = this.spriteDefs[sprite].actions[1][0];
				this.paintSprite(graphics, (byte) sprite, this.slotBounds[slot][0] + this.slotBounds[slot][2] / 2,
						this.slotBounds[slot][1] + this.slotBounds[slot][3] - 3, idleFrame);
			}
		}

		// The panel sits on top of the bottom bar, both stacked above a 20 pixel strip at the
		// screen's foot.
		int barY = GameData.screenHeight - 20 - RenderUtil.getLayerHeight(this.bottomBar) - RenderUtil.getLayerHeight(this.commandBar);

		drawTiledStrip(graphics, 9, barY + 3, RenderUtil.getLayerWidth(this.commandBar) - 6,
				RenderUtil.getLayerHeight(this.commandBar) - 6, new byte[] { 6, 6 });

		RenderUtil.drawLayers(graphics, this.commandBar, 6, barY, 4);

		String name;

		// A name is shown only for an existing character on screen 9; otherwise a question mark.
		if (selectedClass != 0 && screenId != 10) {
			name = names[this.cursor];
		} else {
			name = "?";
		}

		int tabX = (GameData.screenWidth >> 1) - 10;

		int textWidth = graphics.getFont().stringWidth(name);
		int extraWidth = textWidth + 10 - 30;
		// Middle tiles of the name tab, ceil((textWidth - 20) / 30): a 70 pixel name gives (60 +
		// 29) / 30 = 2 tiles, a 90 pixel tab and text starting 10 pixels in; names of 20 pixels or
		// less give 0 tiles.
		int tabTiles = (extraWidth + 29) / 30;

		for (int tile = 0; tile < tabTiles; tile++) {
			RenderUtil.drawImageFrame(graphics, UiImages.getLogin2(), 15, 0, tabX, barY, 30, 20, 15 + tile * 30, 5);
		}

		RenderUtil.drawImageFrame(graphics, UiImages.getLogin2(), 0, 0, tabX, barY, 15, 20, 0, 5);
		RenderUtil.drawImageFrame(graphics, UiImages.getLogin2(), 45, 0, tabX, barY, 15, 20, 15 + tabTiles * 30, 5);

		int tabWidth = tabTiles * 30 + 30;

		graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		graphics.setColor(16777215);
		graphics.drawString(name, tabX + (tabWidth - textWidth >> 1),
				barY + 5 + (20 - graphics.getFont().getHeight() >> 1), 20);

		RenderUtil.drawImageFrame(graphics, UiImages.getZydj(), 0, 0, tabX - 36 >> 1, barY, 36, 13, 0, 8);

		int iconY = barY + RenderUtil.getLayerHeight(this.commandBar) - 5 - 17;

		RenderUtil.drawImageFrame(graphics, UiImages.getLoginDi(), 0, 0, 11, iconY, 44, 17, 0, 0);

		if (selectedClass > 0) {
			// Icons are 13 pixel rows of the image: row selectedClass * 13 for a class, row 65
			// next to a level and row 78 when there is no value.
			RenderUtil.drawImageFrame(graphics, UiImages.getZydj(), 0, selectedClass * 13, 11, iconY, 24, 13, 46, 2);
		} else {
			RenderUtil.drawImageFrame(graphics, UiImages.getZydj(), 0, 78, 11, iconY, 12, 13, 46, 2);
		}

		int levelX = (GameData.screenWidth >> 1) - 5;

		RenderUtil.drawImageFrame(graphics, UiImages.getLoginDi(), 44, 0, levelX, iconY, 44, 17, 0, 0);

		// The level number is drawn only when ranges gives a positive value for the highlighted
		// slot.
		if (selectedLevel > 0) {
			GameMenu.drawNumberLeft(graphics, selectedLevel, levelX + 46 + 20, iconY + 4, 0);
			RenderUtil.drawImageFrame(graphics, UiImages.getZydj(), 0, 65, levelX, iconY, 12, 13, 66, 2);
		} else {
			RenderUtil.drawImageFrame(graphics, UiImages.getZydj(), 0, 78, levelX, iconY, 12, 13, 66, 2);
		}

		int bottomY = GameData.screenHeight - 20 - RenderUtil.getLayerHeight(this.bottomBar);

		RenderUtil.fillLayerBackground(graphics, this.bottomBar, 0, bottomY, 3, 2695725);

		GameMenu.drawTicker(graphics);

		graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		graphics.setColor(16776960);

		graphics.drawString(this.hintText, this.textRect[0], this.textRect[1] + this.textRect[3], 20);
	}

	/**
	 * Enter-game screen: the message over the background and a fixed prompt wrapped to the screen
	 * width in a band at the bottom.
	 */
	private void paintEnterGame(Graphics graphics) {
		graphics.setColor(16777215);
		graphics.drawImage(this.screenBackground, 0, 0, 20);
		GameMenu.drawMessage(graphics);
		graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

		String[] lines = RenderUtil.wrapText(
				"\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u041e\u041a \u0434\u043b\u044f \u0432\u0445\u043e\u0434\u0430 \u0432 \u0438\u0433\u0440\u0443",
				graphics.getFont(), GameData.screenWidth);

		graphics.setColor(4278658);
		graphics.fillRect(0, GameData.screenHeight - graphics.getFont().getHeight() * lines.length, GameData.screenWidth,
				graphics.getFont().getHeight() * lines.length);
		graphics.setColor(6422432);

		for (int line = 0; line < lines.length; line++) {
			// Line i of n is drawn at screenHeight - fontHeight * (n - i): with 2 lines of 16
			// pixels at H - 32 and H - 16, filling the band exactly.
			graphics.drawString(lines[line], GameData.screenWidth >> 1, GameData.screenHeight
					- graphics.getFont().getHeight() * (lines.length - line), 17);
		}
	}

	/**
	 * Draws the background, a centred title at y 10, a bar below it and the bottom command bar;
	 * only the clip is reset before the background exists.
	 */
	private void paintTitle(Graphics graphics, String title) {
		graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

		if (this.screenBackground == null) {
			return;
		}

		graphics.drawImage(this.screenBackground, 0, 0, 20);
		graphics.setColor(16777215);
		graphics.drawString(title, GameData.screenWidth >> 1, 10, 17);

		RenderUtil.drawBar(graphics, 5, 31, GameData.screenWidth - 10, (byte) 1);
		graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		GameMenu.drawBottomBar(graphics);
	}

	/**
	 * Draws count rows of items starting at items[offset], 24 pixels apart from listY. The row
	 * whose index equals selected gets style 2, the highlight colour and two arrows, and an
	 * overlong selected text scrolls with scroll as its position. items must hold at least offset
	 * + count entries.
	 */
	private void paintOptionList(Graphics graphics, String[] items, int listX, int listY, int selected,
			int offset, int count, int scroll) {
		graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

		if (count <= 0) {
			return;
		}

		if (this.cellImage == null) {
			this.cellImage = RenderUtil.buildTileGrid(this.cellWidth, this.cellHeight);
		}

		for (int row = 0; row < count; row++) {
			int style = 0;
			int textColor = 4456259;

			if (selected == row + offset) {
				style = 2;
				textColor = 14065483;

				// The arrows move 0 to 2 pixels outward with animTick modulo 3.
				RenderUtil.drawIcon(graphics, listX - 13 - animTick % 3,
						listY + 24 * row + (this.cellHeight - 12 >> 1), 2);
				RenderUtil.drawIcon(graphics, listX + this.cellWidth + 1 + animTick % 3,
						listY + 24 * row + (this.cellHeight - 12 >> 1), 0);
			}

			int background = this.rowColors[style];

			RenderUtil.fillLayerBackground(graphics, this.cellImage, listX, listY + 24 * row, style, background);

			graphics.setColor(textColor);

			int textWidth = graphics.getFont().stringWidth(items[offset + row]);

			int textX;
			int textY = listY + 24 * row + (this.cellHeight - graphics.getFont().getHeight() >> 1);

			// Only the selected row scrolls, and only when its text is wider than the cell less 20
			// pixels.
			if (selected == row + offset && textWidth > this.cellWidth - 20) {
				if (textWidth > maxTextWidth) {
					maxTextWidth = textWidth;
				}

				// long selected entries scroll inside the cell
				graphics.setClip(listX + 4, listY + 24 * row, this.cellWidth - 8, this.cellHeight);

				// The position wraps with period maxTextWidth + cellWidth. With maxTextWidth 300
				// and cellWidth 210, scroll 0 gives listX + 92, scroll 100 gives listX - 8, and at
				// scroll 300 the text jumps to listX + 302, entering again from the right.
				textX = listX + 2 + maxTextWidth - (scroll + this.cellWidth) % (maxTextWidth + this.cellWidth);
			} else {
				// Text that fits, or any unselected row, is centred in the cell.
				textX = listX + (this.cellWidth - textWidth >> 1);
			}

			graphics.drawString(items[offset + row], textX, textY, 20);
		}
	}

	/**
	 * Server list: the title, then up to 4 server names centred vertically; nothing below the
	 * title until GameData3.names is set.
	 */
	private void paintServerList(Graphics graphics) {
		this.paintTitle(graphics, "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0441\u0435\u0440\u0432\u0435\u0440");
		graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

		if (GameData3.names == null) {
			return;
		}

		int serverCount = GameData3.counts.length;

		// The row count comes from GameData3.counts while the text comes from names, so both need
		// the same length.
		this.visibleCount = serverCount < 4 ? serverCount : 4;

		int listX = GameData.screenWidth - this.cellWidth >> 1;
		int listY = GameData.screenHeight - this.visibleCount * 24 >> 1;

		this.paintOptionList(graphics, GameData3.names, listX, listY, this.cursor, this.scrollOffset, this.visibleCount, animTick);
	}

	/**
	 * Registration form: a scrolling hint for the active field at the top, four labelled boxes 30
	 * pixels apart for login, phone, password and confirmation, a cursor blinking on even frames
	 * in the active box, the command bar and the letter-mode label.
	 */
	private void paintRegisterForm(Graphics graphics) {
		graphics.drawImage(this.screenBackground, 0, 0, 20);
		graphics.setColor(16776960);
		graphics.setClip(10, 3, GameData.screenWidth - 20, graphics.getFont().getHeight());

		String prompt = null;

		if (this.cursor == 0) {
			prompt = "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043b\u043e\u0433\u0438\u043d \u043e\u0442 6 \u0434\u043e 16 \u0441\u0438\u043c\u0432\u043e\u043b\u043e\u0432";
		} else if (this.cursor == 1) {
			prompt = "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u043e\u043c\u0435\u0440 \u0438\u0437 11\u0441\u0438\u043c\u0432\u043e\u043b\u043e\u0432";
		} else if (this.cursor == 2) {
			prompt = "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0432 \u043f\u0430\u0440\u043e\u043b\u044c \u043e\u0442 6 - \u0434\u043e 10 \u0441\u0438\u043c\u0432\u043e\u043b\u043e\u0432!";
		} else if (this.cursor == 3) {
			prompt = "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043f\u0430\u0440\u043e\u043b\u044c \u0434\u0432\u0430\u0436\u0434\u044b";
		}

		RenderUtil.drawScrollingText(graphics, prompt, 176, 3, 0, 140, 0, 4, 16776960);

		int fieldY = 3 + (RenderUtil.fontHeight + 12);

		graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

		int frameColor = this.rowColors[2];

		RenderUtil.fillLayerBackground(graphics, this.inputFrame, 0, fieldY, 2, frameColor);
		graphics.setColor(14065483);
		graphics.drawString("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043b\u043e\u0433\u0438\u043d", GameData.screenWidth >> 1,
				fieldY + 1, 17);

		int loginY = fieldY + RenderUtil.fontHeight;
		// Typed text is centred assuming 6 pixels per character.
		int loginWidth = 6 * loginInput.length();

		graphics.setColor(599867);
		// The boxes are 106, 76, 130 and 130 pixels wide, each centred.
		graphics.fillRect(GameData.screenWidth - 106 >> 1, loginY, 106, 14);
		graphics.setColor(1069179);
		graphics.drawRect(GameData.screenWidth - 106 >> 1, loginY, 106, 14);

		if (loginInput.length() > 0) {
			RenderUtil.drawAlphaText(graphics, loginInput, GameData.screenWidth - loginWidth >> 1, loginY + 4);
		}

		loginY += 30;

		RenderUtil.fillLayerBackground(graphics, this.inputFrame, 0, loginY, 2, frameColor);
		graphics.setColor(14065483);
		graphics.drawString("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u043e\u043c\u0435\u0440 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430",
				GameData.screenWidth >> 1, loginY + 1, 17);

		int phoneY = loginY + RenderUtil.fontHeight;
		int phoneWidth = 6 * phoneInput.length();

		graphics.setColor(599867);
		graphics.fillRect(GameData.screenWidth - 76 >> 1, phoneY, 76, 14);
		graphics.setColor(1069179);
		graphics.drawRect(GameData.screenWidth - 76 >> 1, phoneY, 76, 14);

		if (phoneInput.length() > 0) {
			RenderUtil.drawAlphaText(graphics, phoneInput, GameData.screenWidth - phoneWidth >> 1, phoneY + 4);
		}

		phoneY += 30;

		RenderUtil.fillLayerBackground(graphics, this.inputFrame, 0, phoneY, 2, frameColor);
		graphics.setColor(14065483);
		graphics.drawString("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043f\u0430\u0440\u043e\u043b\u044c",
				GameData.screenWidth >> 1, phoneY + 1, 17);

		int passwordY = phoneY + RenderUtil.fontHeight;
		int passwordWidth = 6 * passwordInput.length();

		graphics.setColor(599867);
		graphics.fillRect(GameData.screenWidth - 130 >> 1, passwordY, 130, 14);
		graphics.setColor(1069179);
		graphics.drawRect(GameData.screenWidth - 130 >> 1, passwordY, 130, 14);

		if (passwordInput.length() > 0) {
			RenderUtil.drawAlphaText(graphics, passwordInput, GameData.screenWidth - passwordWidth >> 1, passwordY + 4);
		}

		graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

		passwordY += 30;

		RenderUtil.fillLayerBackground(graphics, this.inputFrame, 0, passwordY, 2, frameColor);
		graphics.setColor(14065483);
		graphics.drawString("\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u0435 \u043f\u0430\u0440\u043e\u043b\u044c",
				GameData.screenWidth >> 1, passwordY + 1, 17);

		int confirmY = passwordY + RenderUtil.fontHeight;
		int confirmWidth = 6 * confirmInput.length();

		graphics.setColor(599867);
		graphics.fillRect(GameData.screenWidth - 130 >> 1, confirmY, 130, 14);
		graphics.setColor(1069179);
		graphics.drawRect(GameData.screenWidth - 130 >> 1, confirmY, 130, 14);

		if (confirmInput.length() > 0) {
			RenderUtil.drawAlphaText(graphics, confirmInput, GameData.screenWidth - confirmWidth >> 1, confirmY + 4);
		}

		graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

		// blinking cursor in the active field
		if (RenderUtil.frameTick % 2 == 0) {
			// Cursor y is 19 + 2 * fontHeight + cursor * (rowHeight + 12). With fontHeight 16 and
			// rowHeight 34 this gives 51 for the login box and 97 for the phone box, the y of the
			// text in each, because rowHeight + 12 equals the 30 pixel step plus one font height.
			if (this.cursor == 0) {
				RenderUtil.drawCursor(graphics, loginInput, GameData.screenWidth - loginWidth >> 1,
						19 + 2 * RenderUtil.fontHeight + this.cursor * (this.rowHeight + 12), 2293538);
			} else if (this.cursor == 1) {
				RenderUtil.drawCursor(graphics, phoneInput, GameData.screenWidth - phoneWidth >> 1,
						19 + 2 * RenderUtil.fontHeight + this.cursor * (this.rowHeight + 12), 2293538);
			} else if (this.cursor == 2) {
				RenderUtil.drawCursor(graphics, passwordInput, GameData.screenWidth - passwordWidth >> 1,
						19 + 2 * RenderUtil.fontHeight + this.cursor * (this.rowHeight + 12), 2293538);
			} else if (this.cursor == 3) {
				RenderUtil.drawCursor(graphics, confirmInput, GameData.screenWidth - confirmWidth >> 1,
						19 + 2 * RenderUtil.fontHeight + this.cursor * (this.rowHeight + 12), 2293538);
			}
		}

		GameMenu.drawBottomBar(graphics);

		if (GameData.activeFlag) {
			graphics.setClip(30, 10, 116, 16);

			RenderUtil.drawScrollingText(graphics,
					"\u0421\u0432\u043e\u0431\u043e\u0434\u043d\u0430\u044f \u043f\u043e\u0441\u0442\u043e\u044f\u043d\u043d\u0430\u044f \u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u044f, \u0443 \u0432\u0430\u0441 \u0437\u043e\u0431\u0435\u0440\u0443\u0442 6 \u044e\u0430\u043d\u0435\u0439, \u0438 \u0432\u0430\u043c \u0431\u0443\u0434\u0443\u0442 \u0434\u0430\u0432\u0430\u0442\u044c \u0432 \u0434\u0435\u043d\u044c \u0431\u043e\u043b\u044c\u0448\u0435 2 000 \u043c\u043e\u043d\u0435\u0442 \u0432 \u0434\u0435\u043d\u044c",
					GameData.screenWidth, 10, 0, 160, 30, 4, 6160538);
		}

		graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		graphics.setColor(16777215);

		// Letter mode shows its label and the case; otherwise a blank string is drawn.
		if (capsModeFlag) {
			graphics.drawString("\u041f\u0438\u0441\u044c\u043c\u043e", GameData.screenWidth - 5 * RenderUtil.cjkCharWidth,
					GameData.screenHeight - 40, 20);

			if (uppercaseMode) {
				graphics.drawString("/\u0417\u0430\u0433\u043b\u0430\u0432\u043d\u044b\u0435",
						GameData.screenWidth - 3 * RenderUtil.cjkCharWidth, GameData.screenHeight - 40, 20);
			} else {
				graphics.drawString("/\u041f\u0440\u043e\u043f\u0438\u0441\u043d\u044b\u0435",
						GameData.screenWidth - 3 * RenderUtil.cjkCharWidth, GameData.screenHeight - 40, 20);
			}
		} else {
			graphics.drawString(" ", GameData.screenWidth - 2 * RenderUtil.cjkCharWidth, GameData.screenHeight - 40, 20);
		}
	}

	/**
	 * Login form: two labelled boxes at loginFieldY and passwordFieldY from initScreen, a cursor
	 * blinking on even frames in the active box, a scrolling key help line at the top, the command
	 * bar and the letter-mode label.
	 */
	private void paintLoginForm(Graphics graphics) {
		graphics.drawImage(this.screenBackground, 0, 0, 20);

		RenderUtil.drawBar(graphics, 5, 20 + graphics.getFont().getHeight(), GameData.screenWidth - 10, (byte) 1);

		int frameColor = this.rowColors[2];

		RenderUtil.fillLayerBackground(graphics, this.inputFrame, 0, this.loginFieldY, 2, frameColor);
		graphics.setColor(14065483);
		graphics.drawString("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043b\u043e\u0433\u0438\u043d", GameData.screenWidth >> 1,
				this.loginFieldY + 1, 17);

		int loginBoxY = this.loginFieldY + RenderUtil.fontHeight;
		int loginWidth = 6 * loginInput.length();

		graphics.setColor(599867);
		graphics.fillRect(GameData.screenWidth - 106 >> 1, loginBoxY, 106, 14);
		graphics.setColor(1069179);
		graphics.drawRect(GameData.screenWidth - 106 >> 1, loginBoxY, 106, 14);

		if (loginInput.length() > 0) {
			RenderUtil.drawAlphaText(graphics, loginInput, GameData.screenWidth - loginWidth >> 1, loginBoxY + 4);
		}

		RenderUtil.fillLayerBackground(graphics, this.inputFrame, 0, this.passwordFieldY, 2, frameColor);
		graphics.setColor(14065483);

		graphics.drawString("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043f\u0430\u0440\u043e\u043b\u044c",
				GameData.screenWidth >> 1, this.passwordFieldY + 1, 17);

		int passwordBoxY = this.passwordFieldY + RenderUtil.fontHeight;

		graphics.setColor(599867);

		int passwordWidth = 6 * passwordInput.length();

		graphics.fillRect(GameData.screenWidth - 130 >> 1, passwordBoxY, 130, 14);
		graphics.setColor(1069179);

		graphics.drawRect(GameData.screenWidth - 130 >> 1, passwordBoxY, 130, 14);

		if (passwordInput.length() > 0) {
			RenderUtil.drawAlphaText(graphics, passwordInput, GameData.screenWidth - passwordWidth >> 1, passwordBoxY + 4);
		}

		graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

		if (RenderUtil.frameTick % 2 == 0) {
			if (this.cursor == 0) {
				RenderUtil.drawCursor(graphics, loginInput, GameData.screenWidth - loginWidth >> 1,
						this.loginFieldY + 5 + graphics.getFont().getHeight() + 2, 2293538);
			} else {
				RenderUtil.drawCursor(graphics, passwordInput, GameData.screenWidth - passwordWidth >> 1,
						this.passwordFieldY + graphics.getFont().getHeight() + 3, 2293538);
			}
		}

		// The clip is one text line at y 10, so the help text scrolls inside that band.
		graphics.setClip(0, 10, GameData.screenWidth, graphics.getFont().getHeight());
		RenderUtil.drawScrollingText(graphics,
				"* - \u043f\u0435\u0440\u0435\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435: \u0431\u0443\u043a\u0432\u044b/\u0446\u0438\u0444\u0440\u044b # - \u043f\u0435\u0440\u0435\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435: \u0437\u0430\u0433\u043b\u0430\u0432\u043d\u044b\u0445/\u0441\u0442\u0440\u043e\u0447\u043d\u044b\u0445 \u0431\u0443\u043a\u0432       \u041f\u0435\u0440\u0435\u0432\u0451\u043b \u0418\u0432\u0430\u043d",
				GameData.screenWidth, 10, 0, 140, 0, 4, 16777215);

		GameMenu.drawBottomBar(graphics);

		graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		graphics.setColor(16777215);

		if (capsModeFlag) {
			graphics.drawString("\u041f\u0438\u0441\u044c\u043c\u043e", GameData.screenWidth - 5 * RenderUtil.cjkCharWidth,
					GameData.screenHeight - 40, 20);

			if (uppercaseMode) {
				graphics.drawString("/\u0417\u0430\u0433\u043b\u0430\u0432\u043d\u044b\u0435",
						GameData.screenWidth - 3 * RenderUtil.cjkCharWidth, GameData.screenHeight - 40, 20);
			} else {
				graphics.drawString("/\u041f\u0440\u043e\u043f\u0438\u0441\u043d\u044b\u0435",
						GameData.screenWidth - 3 * RenderUtil.cjkCharWidth, GameData.screenHeight - 40, 20);
			}
		} else {
			graphics.drawString(" ", GameData.screenWidth - 2 * RenderUtil.cjkCharWidth, GameData.screenHeight - 40, 20);
		}
	}

	/**
	 * Settings: sound from MusicManager.enabled and the connection type from
	 * NetConfig.loggingEnabled as a two-row option list, centred vertically since 48 is two 24
	 * pixel rows; scroll 0 keeps long labels still.
	 */
	private void paintSettings(Graphics graphics) {
		graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

		this.paintTitle(graphics, "\u0421\u043e\u0437\u0434\u0430\u0442\u044c");

		String sound;

		if (MusicManager.enabled) {
			sound = "\u0417\u0432\u0443\u043a: \u0412\u043a\u043b";
		} else {
			sound = "\u0417\u0432\u0443\u043a: \u0412\u044b\u043a\u043b";
		}

		String connection;

		if (NetConfig.loggingEnabled) {
			connection = "\u0421\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435 WAP";
		} else {
			connection = "\u0421\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435 NET";
		}

		int listX = GameData.screenWidth - this.cellWidth >> 1;
		int listY = GameData.screenHeight - 48 >> 1;

		this.paintOptionList(graphics, new String[] { sound, connection }, listX, listY, this.cursor, 0, 2, 0);
	}

	/**
	 * Activation screen: the prompt at step 0, the sent confirmation at step 1.
	 */
	private void paintMessage(Graphics graphics) {
		if (registrationStep == 0) {
			GameMenu.drawPrompt(graphics);
		} else if (registrationStep == 1) {
			GameMenu.drawMessage(graphics);
		}
	}

	/**
	 * Registration keys. Every key is first offered to the field under the cursor, with limits 16
	 * for the login, 11 digits for the phone and 20 for each password; then game actions 1 and 6
	 * (the values of Canvas.UP and DOWN) move between fields with wrap-around, keys 11 and 12
	 * switch letter mode and case, 22 returns to the menu, and 21 or game action 8 submits.
	 */
	private void handleRegisterKey(int key) {
		if (this.cursor == 0) {
			if (capsModeFlag) {
				loginInput = RenderUtil.applyMultiTapKey(loginInput, (byte) 16);
			} else {
				loginInput = RenderUtil.appendKeyDigit(loginInput, (byte) 16);
			}
		} else if (this.cursor == 1) {
			// The phone field never goes through multi-tap letters.
			phoneInput = RenderUtil.appendKeyDigit(phoneInput, (byte) 11);
		} else if (this.cursor == 2) {
			if (capsModeFlag) {
				passwordInput = RenderUtil.applyMultiTapKey(passwordInput, (byte) 20);
			} else {
				passwordInput = RenderUtil.appendKeyDigit(passwordInput, (byte) 20);
			}
		} else if (this.cursor == 3) {
			if (capsModeFlag) {
				confirmInput = RenderUtil.applyMultiTapKey(confirmInput, (byte) 20);
			} else {
				confirmInput = RenderUtil.appendKeyDigit(confirmInput, (byte) 20);
			}
		}

		if (MainCanvas.gameAction == 1) {
			this.cursor--;

			if (this.cursor < 0) {
				this.cursor = this.maxIndex;
			}

			// the phone field only takes digits
			if (this.cursor == 1) {
				capsModeFlag = false;
			}
		} else if (MainCanvas.gameAction == 6) {
			this.cursor++;

			if (this.cursor > this.maxIndex) {
				this.cursor = 0;
			}

			if (this.cursor == 1) {
				capsModeFlag = false;
			}
		} else if (key == 11) {
			// Letter mode cannot be switched on in the phone field.
			if (this.cursor != 1) {
				capsModeFlag = !capsModeFlag;
			}
		} else if (key == 12) {
			if (capsModeFlag) {
				uppercaseMode = !uppercaseMode;
			}
		} else if (key != 21 && MainCanvas.gameAction != 8) {
			if (key == 22) {
				// Backing out also makes the canvas the current display.
				setScreen(14);
				Tumo2MIDlet.display.setCurrent(GameThread.canvas);
			}
		} else if (this.alertFactory.validateInput(loginInput, passwordInput, confirmInput, phoneInput)) {
			// Once validation passes, the typed login and password become the saved credentials
			// for later requests.
			if (GameData.activeFlag) {
				RenderUtil.initDefaults();
			}

			savedAccount = loginInput;
			savedPassword = passwordInput;

			byte channel;

			// The channel is the index of GameData.currentText in productCodes plus one: a match
			// at index 0 sends 1, no match sends productCodes.length + 1.
			for (channel = 0; channel < GameData.productCodes.length && !GameData.currentText.equals(GameData.productCodes[channel]); channel++) {
			}

			PacketRouter.sendAuth(loginInput, passwordInput, (byte) (channel + 1), versionCode, phoneInput);
			// The reply is handled under previousScreenId 5.
			setScreen(11);
		}
	}

	/**
	 * Enter-game keys. Keys 3 and 1 scroll the message and other keys except 21, 5 and 22 are
	 * ignored. With GameData3.mode 1, 22 clears the mode and a confirm enters the game, sending
	 * the request at once if the archive is loaded and otherwise letting the wait screen load it
	 * first; with any other mode the form chosen in the menu opens.
	 */
	private void handleLoginKey(int key) {
		if (key != 21 && key != 5 && key != 22) {
			if (key == 3) {
				GameMenu.scrollMessageUp();
			} else if (key == 1) {
				GameMenu.scrollMessageDown();
			}

			return;
		}

		if (GameData3.mode == 1) {
			if (key == 22) {
				GameData3.mode = 0;
				return;
			}

			RenderUtil.frameTick = 0;
			GameData3.dirty = false;

			lastSelected = cursor;
			// setScreen records 17 so handleAction takes the enter-game branch.
			setScreen(11);
			if (dataLoaded) {
				PacketRouter.sendStringPair(0, null, null);
			}
		} else {
			GameData3.mode = 0;

			if (mode == 0) {
				setScreen(4);
			} else if (mode == 1) {
				setScreen(5);
			}
		}
	}

	/**
	 * Server list keys: 1 moves down and 3 up, both with wrap-around and scrolling, 22 returns to
	 * the login form, and 21 or 5 connects to the selected server.
	 */
	private void handleServerKey(int key) {
		if (GameData3.descriptions != null) {
			// maxIndex is recomputed from GameData3.descriptions on every key.
			maxIndex = (byte) (GameData3.descriptions.length - 1);
		} else {
			maxIndex = 0;
		}

		if (key != 21 && key != 5) {
			if (key == 22) {
				setScreen(4);
				return;
			}

			if (key == 1) {
				animTick = 0;

				if (GameData3.descriptions == null) {
					return;
				}

				if (cursor >= GameData3.descriptions.length - 1) {
					scrollOffset = 0;
					cursor = 0;
					return;
				}

				cursor++;

				// Scrolls once the cursor reaches the last visible row while rows remain below.
				// With 4 of 6 rows shown at offset 0, moving to row 3 gives 3 >= 3 and 4 < 6, so
				// the offset becomes 1 and one row stays visible below the cursor.
				if (cursor >= visibleCount + scrollOffset - 1 && visibleCount + scrollOffset < GameData3.descriptions.length) {
					scrollOffset++;
				}
			} else if (key == 3) {
				animTick = 0;

				if (GameData3.descriptions == null) {
					return;
				}

				if (cursor > 0) {
					cursor--;

					// The matching rule going up: the offset drops once the cursor reaches the top
					// visible row.
					if (cursor < scrollOffset + 1 && scrollOffset > 0) {
						scrollOffset--;
					}
				} else {
					// wrap around to the last entry
					cursor = (byte) (GameData3.descriptions.length - 1);

					if (visibleCount < GameData3.descriptions.length) {
						// Wrapping to the last entry shows the final full window, offset 2 for 6
						// servers and 4 rows.
						scrollOffset = GameData3.descriptions.length - visibleCount;
					}
				}
			}
		} else if (maxIndex >= 0 && GameData3.descriptions != null) {
			GameData3.dirty = false;
			lastSelected = cursor;
			setScreen(11);
			PacketRouter.setAddress(new StringBuffer().append("http://").append(GameData3.descriptions[lastSelected])
					.append(":").append(GameData3.values[lastSelected]).toString());
			PacketRouter.sendName(savedAccount);
		}
	}

	/**
	 * Slot list keys: 0 and 2 move between the four slots with wrap-around and refresh the
	 * description, 22 goes back to the server list, and 21 or 5 opens class selection for an empty
	 * slot or enters the game with the chosen character.
	 */
	private void handleClassKey(int key) {
		// Slots up to scores.length - 1 hold characters; with no characters this is -1 and every
		// slot counts as empty.
		byte lastCharacter = (byte) (GameData3.scores.length - 1);

		if (key != 21 && key != 5) {
			if (key == 22) {
				setScreen(8);
				return;
			}

			if (key == 0) {
				this.animIndex = 0;
				this.cursor--;

				if (cursor < 0) {
					this.cursor = this.maxIndex;
				}

				refreshClassInfo();
				return;
			}

			if (key == 2) {
				this.animIndex = 0;
				this.cursor++;

				if (cursor > this.maxIndex) {
					this.cursor = 0;
				}

				refreshClassInfo();
			}

			return;
		}

		lastSelected = cursor;

		// an empty slot opens class selection for a new character
		if (lastSelected > lastCharacter) {
			setScreen(10);
			// The empty slot is remembered so the class screen highlights it and the slot list can
			// place its cursor on return.
			pendingCreateSlot = cursor;
			return;
		}

		int characterId = GameData3.scores[lastSelected];

		PetIcons.setSelection((byte) -1);
		RenderUtil.frameTick = 0;

		PlayerState2.getInstance().stage = characterId;

		// Sends the character id with the saved credentials; the reply is handled under
		// previousScreenId 9.
		PacketRouter.sendStringPair(characterId, savedAccount, savedPassword);
		setScreen(11);
	}

	/**
	 * Class screen keys: 3 and 1 step through classes 0 to maxIndex with wrap-around, 22 returns
	 * to the slot list, and 21 or 5 records the class as teamSide and teamSlot and puts the
	 * nickname form on the display.
	 */
	private void handleTeamKey(int key) {
		if (key != 21 && key != 5) {
			if (key == 22) {
				setScreen(9);
				return;
			}

			if (key == 3) {
				classIndex--;

				if (classIndex < 0) {
					classIndex = maxIndex;
				}

				refreshClassInfo();
				return;
			}

			if (key == 1) {
				classIndex++;

				if (classIndex > maxIndex) {
					classIndex = 0;
				}

				refreshClassInfo();
			}

			return;
		}

		// setScreen(12) runs before the form is shown, so no repaint is requested while the form
		// covers the canvas.
		setScreen(12);

		lastSelected = classIndex;

		if (lastSelected > 1) {
			teamSide = 2;
		} else {
			teamSide = 1;
		}

		if (lastSelected % 2 == 0) {
			teamSlot = 1;
		} else {
			teamSlot = 2;
		}

		alertFactory.onShow();
		Tumo2MIDlet.display.setCurrent(alertFactory);
	}

	/**
	 * Settings keys: 5 toggles the row under the cursor, 21 or 22 saves the settings and returns
	 * to the menu, 3 and 1 move between the two rows with wrap-around.
	 */
	private void handleSettingsKey(int key) {
		if (key == 5) {
			if (cursor == 0) {
				MusicManager.toggle();
			} else {
				NetConfig.loggingEnabled = !NetConfig.loggingEnabled;
			}

			if (MusicManager.enabled && NetConfig.loggingEnabled) {
				return;
			}

			if (MusicManager.enabled && !NetConfig.loggingEnabled) {
				return;
			}

			if (!MusicManager.enabled && NetConfig.loggingEnabled) {
				return;
			}

			if (!MusicManager.enabled && !NetConfig.loggingEnabled) {
				return;
			}
		} else {
			if (key == 21 || key == 22) {
				RenderUtil.saveSetupInfo();

				if (logoutFlag) {
				}

				setScreen(14);

				return;
			}

			if (key == 3) {
				cursor -= 1;

				if (cursor < 0) {
					cursor = maxIndex;
				}
			} else if (key == 1) {
				cursor += 1;

				if (cursor > maxIndex) {
					cursor = 0;
				}
			}
		}
	}

	private void handleLoginKey2(int key) {
		if (cursor == 0) {
			if (capsModeFlag) {
				loginInput = RenderUtil.applyMultiTapKey(loginInput, (byte) 16);
			} else {
				loginInput = RenderUtil.appendKeyDigit(loginInput, (byte) 16);
			}
		} else if (this.cursor == 1) {
			if (capsModeFlag) {
				passwordInput = RenderUtil.applyMultiTapKey(passwordInput, (byte) 20);
			} else {
				passwordInput = RenderUtil.appendKeyDigit(passwordInput, (byte) 20);
			}
		}

		if (MainCanvas.gameAction == 1) {
			this.cursor -= 1;

			if (this.cursor < 0) {
				this.cursor = this.maxIndex;
			}
		} else if (MainCanvas.gameAction == 6) {
			this.cursor += 1;

			if (this.cursor > this.maxIndex) {
				this.cursor = 0;
			}
		} else if (key == 11) {
			capsModeFlag = !capsModeFlag;
		} else if (key == 12) {
			if (capsModeFlag) {
				uppercaseMode = !uppercaseMode;
			}
		} else if (key != 21 && MainCanvas.gameAction != 8) {
			if (key == 22) {
				setScreen(14);
			}
		} else if (this.alertFactory.validateInput(loginInput, passwordInput, null, null)) {
			// server address without the "http://" prefix
			RenderUtil.email = NetConfig.serverUrl.substring(7);
			savedAccount = loginInput;
			savedPassword = passwordInput;

			byte channel;

			// Same channel lookup as registration: the index in productCodes plus one.
			for (channel = 0; channel < GameData.productCodes.length && !GameData.currentText.equals(GameData.productCodes[channel]); channel++) {
			}

			PacketRouter.sendLogin(loginInput, passwordInput, (byte) (channel + 1));
			// connecting stays false until the login reply with opcode 0.
			connecting = false;

			setScreen(11);
		}
	}

	/**
	 * Shows the activation prompt with the number of messages left, opens screen 15 and resets
	 * registrationStep to 0 for the next confirm.
	 */
	private void sendActivation() {
		GameMenu.showPrompt(new StringBuffer()
				.append("\u041e\u0442\u043f\u0440\u0430\u0432\u0442\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u0434\u043b\u044f \u0430\u043a\u0442\u0438\u0432\u0430\u0446\u0438\u0438 \u0443\u0447\u0435\u0442\u043d\u043e\u0439 \u0437\u0430\u043f\u0438\u0441\u0438")
				.append(this.activationCode)
				.append("\u041f\u0440\u043e\u0447\u0438\u0442\u0430\u0439\u0442\u0435 \u0438\u0433\u0440\u043e\u0432\u044b\u0435 \u043d\u043e\u0432\u043e\u0441\u0442\u0438")
				.toString());

		setScreen(15);

		this.registrationStep = 0;
	}

	/**
	 * Activation keys. At step 0, 21 or 5 calls RenderUtil.initAuthKeys, lowers activationCode and
	 * shows the confirmation, while 22 returns to the login form. At step 1, 21, 5 or 22 shows the
	 * next prompt while messages remain, else returns to the login form. With 2 messages: prompt,
	 * confirm, confirmation, confirm, prompt, confirm, confirmation, confirm, login form.
	 */
	private void handleActivationKey(int key) {
		if (registrationStep == 0) {
			if (key == 21 || key == 5) {
				RenderUtil.initAuthKeys();
				activationCode--;

				GameMenu.showMessage(
						"\u041a\u043e\u0440\u043e\u0442\u043a\u043e\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u0443\u0441\u043f\u0435\u0448\u043d\u043e \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e!",
						(byte) 2);
				registrationStep = 1;
				return;
			}

			if (key != 22) {
				return;
			}
		} else {
			if (registrationStep != 1 || key != 21 && key != 5 && key != 22) {
				return;
			}

			// more messages still to send
			if (activationCode > 0) {
				sendActivation();
				return;
			}
		}

		setScreen(4);
	}

	/**
	 * Fills a rectangle with the NPC arrow tile. The clip is set first and stays on the rectangle
	 * even when tiles is null or empty, in which case nothing is drawn.
	 */
	private static void drawTiledStrip(Graphics graphics, int x, int y, int width, int height, byte[] tiles) {
		graphics.setClip(x, y, width, height);

		if (tiles == null || tiles.length < 1) {
			return;
		}

		int tileWidth = UiImages.getNpcArrow().getWidth();
		int tileHeight = UiImages.getNpcArrow().getHeight();

		// rows overlap by one pixel
		int rows = (height + (tileHeight - 3)) / (tileHeight - 1);
		// Rows step by tile height minus 1 so they overlap; with 10 pixel tiles a 40 pixel strip
		// needs (40 + 7) / 9 = 5 rows at offsets 0, 9, 18, 27 and 36. Columns are the width
		// divided by the tile width, rounded up.
		int cols = (width + tileWidth - 1) / tileWidth;

		for (int row = 0; row < rows; row++) {
			int drawY = row * (tileHeight - 1) + y;

			for (int col = 0; col < cols; col++) {
				graphics.drawImage(UiImages.getNpcArrow(), col * tileWidth + x, drawY, 20);
			}
		}
	}

	/**
	 * Draws one frame of a class sprite anchored at x, y. It returns without drawing when the
	 * sheets or definitions are missing, the id or frame is out of range, or the chosen entry is
	 * null; the checks run in that order so each index is tested before it is used.
	 */
	private void paintSprite(Graphics graphics, byte spriteId, int x, int y, short frame) {
		if (spriteDefs == null || spriteSheets == null) {
			return;
		}

		if (!(spriteId >= 0 & spriteId < spriteDefs.length & spriteId < spriteSheets.length)) {
			return;
		}

		SpriteData sprite = spriteDefs[spriteId];

		if (!(sprite != null & spriteSheets[spriteId] != null)) {
			return;
		}

		if (!(frame >= 0 & frame < sprite.frames.length)) {
			return;
		}

		int partCount = sprite.frames[frame].length;

		for (int part = 0; part < partCount; part++) {
			// a negative part id means the part is drawn mirrored
			boolean flipped = sprite.frames[frame][part][0] < 0;
			// Each part row holds a part id, negative for a mirrored part, then x and y offsets
			// from the anchor; partTable gives the part's x, y, width and height in the sheet.
			short partId = (short) Math.abs(sprite.frames[frame][part][0]);
			short drawX = (short) (x + sprite.frames[frame][part][1]);
			short drawY = (short) (y + sprite.frames[frame][part][2]);

			RenderUtil.drawImageRegion(graphics, spriteSheets[spriteId], sprite.partTable[partId][0],
					sprite.partTable[partId][1], drawX, drawY, sprite.partTable[partId][2],
					sprite.partTable[partId][3], flipped);
		}
	}

	/**
	 * Shows an unknown-error message on the main menu; marking GameMenu dismissed makes paint draw
	 * the message over the menu.
	 */
	public static void showUnknownError() {
		setScreen(14);
		GameMenu.showMessage("\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u0430\u044f \u043e\u0448\u0438\u0431\u043a\u0430");
		GameMenu.setDismissed(true);
	}
}
