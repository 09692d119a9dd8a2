/*
 * Keeps a static table of Screen objects indexed by scene id and forwards update, key and paint
 * calls to the one at currentScene. setScene resets the canvas key state, builds the screen for
 * the id on first use, caches it, and calls enter. Scene 17 is handled differently: it shows
 * NameInputForm. changeScene switches to an already built screen without creating one. removeScene
 * drops a cached screen so that the next setScene builds a fresh one. The static session id, type
 * and name are shared values; RepairScreen2, for example, sends the session id with its request.
 */
package unnamed;

import com.evrabex.tumo2.Tumo2MIDlet;

import javax.microedition.lcdui.Graphics;

public final class SceneManager2
{
    public GameEngine ui;
    private static short sessionId;
    private static byte sessionType;
    private static String sessionName;
    // scene indices:
    // 0: MenuScreen (home)
    // 1: BackpackScreen
    // 2: QuestScreen2
    // 3: InfoScreen
    // 4: QuestionScreen
    // 5: ConfirmScreen
    // 6: SellScreen
    // 7: TradeScreen
    // 9: ItemScreen
    // 8: StorageScreen
    // 11: ChoiceScreen
    // 12: RepairScreen2
    // 13: RepairScreen
    // 14: QuestScreen
    // 16: ClanMenu
    // 18: ClanSupportScreen
    // 19: ClanScreen2
    // 20: ClanScreen
    // 21: AssignDutyScreen
    // 22: ExpelScreen
    // 23: CrystalUpgradeScreen
    // 24: ClanCreateScreen
    // 25: ResultScreen
    // 26: SupplyScreen
    // 27: TradeScreen2
    // 28: BattleScreen2
    // 29: MarriageScreen2
    // 30: MarriageScene
    // 31: MarriageScreen
    // 32: MarriageScreen3
    // 33: ResultScreen2
    // 34: ApplyScreen
    // 35: RewardScreen
    // 36: OwnerScene
    // 37: CityEntryScreen
    // 38: FlagScreen
    // 39: RequestScreen
    // 40: PurchaseScreen
    // 41: BreedScreen2
    // 42: BreedScreen
    // 43: PetTradeScreen
    // 44: PetColumnScreen
    // 45: ClanMemberScreen
    // 46: StoneUpgradePage
    // 47: VictoryScreen
    // 48: StoneEquipMenu
    // 49: TradeMenuScreen
    // 50: BetScreen
    // 17: NameInputForm (handled separately)
    private static int SCENE_COUNT;
    /**
     * Static, so cached screens survive a new SceneManager2 and can be reached through getScene16,
     * getScene20 and getScene49 without an instance.
     */
    private static Screen[] scenes;
    public MenuScreen homeScene;
    /**
     * -1 after construction means no scene, and update and paint skip it.
     */
    public int currentScene;
    /**
     * Points to the most recently constructed manager.
     */
    private static SceneManager2 instance;
    public static boolean locked = false;

    static
    {
        // Covers ids 0..51; id 17 goes to NameInputForm and is never stored here.
        SCENE_COUNT = 52;
        scenes = new Screen[SCENE_COUNT];
    }

    public SceneManager2()
    {
        currentScene = -1;
        instance = this;
    }

    public static SceneManager2 getInstance()
    {
        return instance;
    }

    public final void update()
    {
        // 更新当前场景
        if (this.currentScene >= 0 && this.currentScene < SCENE_COUNT) {
            Screen scene = scenes[this.currentScene];
            if (scene != null) {
                scene.update();
            }
        }
    }

    /** Dispatch key event to current active scene */
    public final void onKey(int keyCode)
    {
        if (this.currentScene < SCENE_COUNT) {
            Screen scene = scenes[this.currentScene];
            if (scene != null) {
                scene.handleKey(keyCode);
            }
        }
    }

    /** Render current scene */
    public final void paint(Graphics g)
    {
        if (this.currentScene >= 0 && this.currentScene < SCENE_COUNT) {
            Screen scene = scenes[this.currentScene];
            if (scene != null) {
                scene.paint(g);
            }
        }
    }

    /**
     * Ids 1, 23, 27, 40, 41, 42, 46 and 48 load the three images. releaseSceneAssets unloads the
     * same set, chosen by currentScene at the moment it is called.
     */
    private void prepareSceneAssets()
    {
        if (this.currentScene == 1 || this.currentScene == 23
            || this.currentScene == 46 || this.currentScene == 48
            || this.currentScene == 27 || this.currentScene == 40
            || this.currentScene == 41 || this.currentScene == 42) {
            UiImages.loadAdd();
            UiImages.loadDocancel();
            UiImages.loadWupingkuang();
        }
    }

    private void releaseSceneAssets()
    {
        if (this.currentScene == 1 || this.currentScene == 23
            || this.currentScene == 46 || this.currentScene == 48
            || this.currentScene == 27 || this.currentScene == 40
            || this.currentScene == 41 || this.currentScene == 42) {
            UiImages.unloadAdd();
            UiImages.unloadDocancel();
            UiImages.unloadWupingkuang();
        }
    }

    /**
     * Clearing the MainCanvas key fields keeps a key pressed on the previous scene from acting on
     * the new one.
     */
    public final void setScene(int sceneId)
    {
        MainCanvas.lastAction = -1;
        MainCanvas.lastKey = -1;
        MainCanvas.keyHeld = false;
        this.currentScene = sceneId;
        this.prepareSceneAssets();
        // Scene 17 builds the form's fields and then makes the form the current displayable; no
        // Screen is created or cached for it.
        if (this.currentScene == 17) {
            NameInputForm.getInstance().buildFields();
            MainCanvas.lastAction = -1;
            Tumo2MIDlet.display.setCurrent(NameInputForm.getInstance());
        } else if (this.currentScene < SCENE_COUNT) {
            // The screen is built on first visit only. Later calls reuse the cached screen, and
            // enter runs again to reinitialise it; RepairScreen2.enter, for instance, rebuilds its
            // list each time. Scene 0 is also stored in homeScene.
            Screen screen = scenes[this.currentScene];
            if (screen == null) {
                if (this.currentScene == 0) {
                    this.homeScene = new MenuScreen(this);
                    screen = this.homeScene;
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 1) {
                    screen = new BackpackScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 2) {
                    screen = new QuestScreen2(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 3) {
                    screen = new InfoScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 4) {
                    screen = new QuestionScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 5) {
                    screen = new ConfirmScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 6) {
                    screen = new SellScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 7) {
                    screen = new TradeScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 9) {
                    screen = new ItemScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 8) {
                    screen = new StorageScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 11) {
                    screen = new ChoiceScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 12) {
                    screen = new RepairScreen2(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 13) {
                    screen = new RepairScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 14) {
                    screen = new QuestScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 16) {
                    screen = new ClanMenu(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 18) {
                    screen = new ClanSupportScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 19) {
                    screen = new ClanScreen2(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 20) {
                    screen = new ClanScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 21) {
                    screen = new AssignDutyScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 22) {
                    screen = new ExpelScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 23) {
                    screen = new CrystalUpgradeScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 24) {
                    screen = new ClanCreateScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 25) {
                    screen = new ResultScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 26) {
                    screen = new SupplyScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 27) {
                    screen = new TradeScreen2(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 28) {
                    screen = new BattleScreen2(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 46) {
                    screen = new StoneUpgradePage(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 29) {
                    screen = new MarriageScreen2(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 30) {
                    screen = new MarriageScene(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 31) {
                    screen = new MarriageScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 32) {
                    screen = new MarriageScreen3(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 33) {
                    screen = new ResultScreen2(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 34) {
                    screen = new ApplyScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 35) {
                    screen = new RewardScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 36) {
                    screen = new OwnerScene(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 37) {
                    screen = new CityEntryScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 38) {
                    screen = new FlagScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 39) {
                    screen = new RequestScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 40) {
                    screen = new PurchaseScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 41) {
                    screen = new BreedScreen2(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 42) {
                    screen = new BreedScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 43) {
                    screen = new PetTradeScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 44) {
                    screen = new PetColumnScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 45) {
                    screen = new ClanMemberScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 47) {
                    screen = new VictoryScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 48) {
                    screen = new StoneEquipMenu(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 49) {
                    screen = new TradeMenuScreen(this);
                    scenes[this.currentScene] = screen;
                } else if (this.currentScene == 50) {
                    screen = new BetScreen(this);
                    scenes[this.currentScene] = screen;
                }
            }
            // Runs on every setScene, whether the screen was just created or taken from the cache.
            screen.enter();
        }
    }

    /**
     * Sets currentScene and prepares assets but builds nothing. If the screen was never created or
     * was removed, it returns with currentScene already changed. It calls leave on the target
     * screen, and calls enter again only for scenes 16 and 20.
     */
    public final void changeScene(int sceneId)
    {
        this.currentScene = sceneId;
        this.prepareSceneAssets();
        if (this.currentScene < SCENE_COUNT) {
            Screen scene = scenes[this.currentScene];
            if (scene == null) {
                return;
            }
            scene.leave();
            if (this.currentScene == 16 || this.currentScene == 20) {
                scene.enter();
            }
        }
    }

    /**
     * Clears slot sceneId only while the current scene is not 0. The assets released are chosen by
     * currentScene, not by sceneId.
     */
    public final void removeScene(int sceneId)
    {
        this.releaseSceneAssets();
        if (this.currentScene != 0 && this.currentScene < SCENE_COUNT) {
            scenes[sceneId] = null;
        }
    }

    /**
     * Read by RepairScreen2.startRepair and sent with the repair request.
     */
    public static short getSessionId()
    {
        return sessionId;
    }

    public static void setSessionId(short sessionId)
    {
        SceneManager2.sessionId = sessionId;
    }

    /**
     * Returns null until scene 49 has been built by setScene, or after removeScene has cleared it;
     * getScene16 and getScene20 behave the same way, with a cast.
     */
    public static Screen getScene49()
    {
        return scenes[49];
    }

    public static byte getSessionType()
    {
        return sessionType;
    }

    public static void setSessionType(byte sessionType)
    {
        SceneManager2.sessionType = sessionType;
    }

    public static String getSessionName()
    {
        return sessionName;
    }

    public static void setSessionName(String sessionName)
    {
        SceneManager2.sessionName = sessionName;
    }

    public static ClanMenu getScene16()
    {
        return (ClanMenu)scenes[16];
    }

    public static ClanScreen getScene20()
    {
        return (ClanScreen)scenes[20];
    }
}
