/*
 * Routes update, key and paint calls to the current screen, kept in a static array of 30 slots
 * indexed by scene id. setScene clears held-key state, then creates the screen for the id on first
 * use and calls its enter each time. changeScene only switches the id and calls leave on a cached
 * screen. Ids 6, 16 and 27 are handled directly rather than through the array. removeScene empties
 * a slot so the screen is built afresh on the next setScene.
 */
package unnamed;

import com.evrabex.tumo2.Tumo2MIDlet;

import javax.microedition.lcdui.Graphics;

public final class SceneManager {

	public GameEngine engine;
	private static SceneManager instance;
	public int currentId;
	private static int frameDelay = 4;
	private static int sceneCount = 30;
	/**
	 * Static, so cached screens persist across SceneManager instances; getMapScene and
	 * getBattleScene read from it without an instance.
	 */
	private static Screen[] scenes = new Screen[sceneCount];
	public MainMenu mainMenu;
	private ChatSettingsForm chatSettingsForm;

	public SceneManager() {
		instance = this;
		this.currentId = -1;
	}

	public static SceneManager getInstance() {
		return instance;
	}

	private void resetScene() {
		removeScene(0);
	}

	public final void update() {
		// Id 27 never gets a slot filled; it is driven through RechargeForm instead.
		if (this.currentId == 27) {
			RechargeForm.getInstance().showResult();
		} else {
			Screen scene;
			if (this.currentId < sceneCount && (scene = scenes[this.currentId]) != null) {
				scene.update();
				return;
			}
		}
	}

	public final void onKey(int key) {
		// Scene 16 only shows a message: any key removes it and sets the engine state to 1.
		if (this.currentId == 16) {
			removeScene(16);
			GameEngine.setState(1);
			return;
		}
		Screen scene;
		if (this.currentId < sceneCount && (scene = scenes[this.currentId]) != null) {
			scene.handleKey(key);
		}
	}

	public final void paint(Graphics g) {
		if (this.currentId == 16) {
			GameMenu.drawMessage(g);
			return;
		}
		Screen scene;
		if (this.currentId < sceneCount && (scene = scenes[this.currentId]) != null) {
			scene.paint(g);
		}
	}

	/**
	 * Enter and exit hooks read currentId, not an argument, so they act on whatever scene is
	 * current when called.
	 */
	private void runEnterHook() {
		if (this.currentId == 19) {
			UiImages.loadTeamleader();
		}
	}

	private void runExitHook() {
		if (this.currentId == 15) {
			UiImages.unloadQianKuang();
		}
	}

	public final void setScene(int sceneIndex) {
		// Resets remembered input so a key held during the switch is not replayed in the new
		// scene.
		MainCanvas.lastAction = -1;
		MainCanvas.lastKey = -1;
		MainCanvas.keyHeld = false;
		this.currentId = sceneIndex;
		runEnterHook();
		// Id 6 replaces the canvas with an LCDUI form; the form object is reused and rebuilt each
		// time.
		if (this.currentId == 6) {
			if (this.chatSettingsForm == null) {
				this.chatSettingsForm = new ChatSettingsForm(this);
			}
			this.chatSettingsForm.buildItems();
			MainCanvas.lastAction = -1;
			Tumo2MIDlet.display.setCurrent(this.chatSettingsForm);
			return;
		}
		if (this.currentId == 27) {
			RechargeForm.getInstance().reset();
			RechargeForm.setMode((byte) 1);
			return;
		} else if (this.currentId < sceneCount) {
			Screen scene;
			if ((scene = scenes[this.currentId]) == null) {
				// Ids 10, 13, 14, 16, 17, 18 and 29 have no branch, so their slots stay null and
				// no enter runs.
				if (this.currentId == 0) {
					this.mainMenu = new MainMenu(this);
					scenes[this.currentId] = this.mainMenu;
					scene = this.mainMenu;
				} else if (this.currentId == 4) {
					scenes[this.currentId] = new SettingsScreen(this);
					scene = scenes[this.currentId];
				} else if (this.currentId == 3) {
					scenes[this.currentId] = new FriendsScreen(this);
					scene = scenes[this.currentId];
				} else if (this.currentId == 2) {
					scenes[this.currentId] = new DressUpScreen(this);
					scene = scenes[this.currentId];
				} else if (this.currentId == 1) {
					scenes[this.currentId] = new MainMenuScreen(this);
					scene = scenes[this.currentId];
				} else if (this.currentId == 5) {
					scenes[this.currentId] = new PlayerListScreen(this);
					scene = scenes[this.currentId];
				} else if (this.currentId == 7) {
					scenes[this.currentId] = new ChatRoomScreen(this);
					scene = scenes[this.currentId];
				} else if (this.currentId == 8) {
					scenes[this.currentId] = new CharacterScreen(this);
					scene = scenes[this.currentId];
				} else if (this.currentId == 9) {
					scenes[this.currentId] = new QuestScreen3(this);
					scene = scenes[this.currentId];
				} else if (this.currentId == 11) {
					scenes[this.currentId] = new LocationScreen(this);
					scene = scenes[this.currentId];
				} else if (this.currentId == 12) {
					scenes[this.currentId] = new SkillScreen(this);
					scene = scenes[this.currentId];
				} else if (this.currentId == 15) {
					scenes[this.currentId] = new TradeScreen4(this);
					scene = scenes[this.currentId];
				} else if (this.currentId == 19) {
					scenes[this.currentId] = new MenuScreen2(this);
					scene = scenes[this.currentId];
				} else if (this.currentId == 20) {
					scenes[this.currentId] = new BattleScreen4(this);
					scene = scenes[this.currentId];
				} else if (this.currentId == 21) {
					scenes[this.currentId] = new TeamScreen(this);
					scene = scenes[this.currentId];
				} else if (this.currentId == 22) {
					scenes[this.currentId] = new ImageMenu(this);
					scene = scenes[this.currentId];
				} else if (this.currentId == 23) {
					scenes[this.currentId] = new HelpScreen(this);
					scene = scenes[this.currentId];
				} else if (this.currentId == 24) {
					scenes[this.currentId] = new StatsScreen(this);
					scene = scenes[this.currentId];
				} else if (this.currentId == 25) {
					scenes[this.currentId] = new PetScreen(this);
					scene = scenes[this.currentId];
				} else if (this.currentId == 26) {
					scenes[this.currentId] = new TradeScreen3(this);
					scene = scenes[this.currentId];
				} else if (this.currentId == 28) {
					scenes[this.currentId] = new ShopScreen(this);
					scene = scenes[this.currentId];
				}
			}
			// enter runs on every setScene that has a screen, whether the screen is new or cached.
			if (scene != null) {
				scene.enter();
			}
		}
	}

	public final void changeScene(int sceneIndex) {
		// Unlike setScene, this keeps the input state and never creates a screen. A cached screen
		// gets leave; otherwise slot 0 is reset and the engine state is set to 1.
		this.currentId = sceneIndex;
		runEnterHook();
		if (this.currentId < sceneCount) {
			Screen scene;
			if ((scene = scenes[this.currentId]) != null) {
				scene.leave();
				return;
			}
			resetScene();
			GameEngine.setState(1);
		}
	}

	public final void removeScene(int index) {
		runExitHook();
		// The guard checks currentId, not index: while scene 0 is current, nothing is removed. For
		// example, resetScene during changeScene(0) leaves slot 0 intact.
		if (this.currentId != 0 && this.currentId < sceneCount) {
			scenes[index] = null;
		}
	}

	public static MainMenuScreen getMapScene() {
		// Returns null until scene 1 has been created by setScene.
		return (MainMenuScreen) scenes[1];
	}

	public static void setFrameDelay(int frameDelay) {
		SceneManager.frameDelay = frameDelay;
	}

	public static int getFrameDelay() {
		return frameDelay;
	}

	public static SkillScreen getBattleScene() {
		return (SkillScreen) scenes[12];
	}
}
