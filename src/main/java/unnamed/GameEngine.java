/*
 * Runs the game's scene state machine: the static state number selects which view object receives
 * each tick's update, each render call and each key, and enterState performs one-time setup after
 * a change made by setState or applyStateArg. Views are built and wired to this engine in the
 * constructor, which also stores the instance that the static setStateArg needs. Shared static
 * fields carry a message queue shown as a modal dialog in state 1, and a counted, timed request
 * cycle between states 1 and 11. When the network worker stops or handleDisconnect runs, state 12
 * tears down the session over several ticks and then opens the screen chosen by pendingAction.
 */
package unnamed;

import com.evrabex.tumo2.Tumo2MIDlet;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The constructor stores itself in the static instance field, so the static setStateArg only works
 * once an engine has been built.
 */
public final class GameEngine {
    // ── Core references ──────────────────────────────────────────────────
    private static GameEngine instance;

    // ── UI scenes and views ──────────────────────────────────────────────
    public BattleScreen3 mapView;
    public GameFlow menuView;
    public MainMenuScreen2 bossView;
    public SceneManager battleView;
    public SceneManager2 shopView;
    public BattleScreen fieldView;
    public InviteHandler panelView;
    /**
     * Created lazily on the first entry to state 8 in enterState, so it stays null until then;
     * update and render in state 8 depend on that entry having run.
     */
    public LevelView subScreen;

    // ── State machine ────────────────────────────────────────────────────
    public static int state;        // Current scene
    public static int prevState;    // Previous scene before last transition
    public static short speed = 1;
    private static boolean paused;

    // Screen chosen after the disconnect transition (read in its last step)
    public static int pendingAction = 0;
    // Selected map waypoint index used by the level-info prompt
    public static int selectedIndex = -1;
    // True while the level-info prompt is showing
    public static boolean infoOpen = false;

    // ── Message dialog system ────────────────────────────────────────────
    private static boolean dialogOpen = false;
    /**
     * Kept equal to the size of messageQueue: queueMessage raises both, the state 1 update lowers
     * both, and resetState clears both together.
     */
    private static int pendingMessages = 0;
    /**
     * One dialog is reused for every message, so showMessage replaces whatever text it held.
     */
    private static MessageDialog messageBox = new MessageDialog();
    private static Vector messageQueue = new Vector();

    // ── Overlay / toast ──────────────────────────────────────────────────
    private static boolean overlayVisible = false;
    /**
     * Counts down by one per render call while the overlay shows, and hides it once it reaches
     * zero or below.
     */
    private static int overlayTimer = 0;

    // ── Retry and send state ──────────────────────────────────────────────
    private static byte markDirtyTimer;
    /**
     * The first field counts request attempts and stops the timed request at 3; the second counts
     * ticks in state 1 and triggers a send at 300. Because startLevel seeds the tick count at 250,
     * the first send comes 50 ticks after a level starts.
     */
    private static int markDirtyTimer2;
    /**
     * True from the moment a request is sent until its caption is shown in state 11; while it is
     * set, keys in state 11 are discarded and a wait dialog is drawn.
     */
    private static boolean awaitingReply;
    private static boolean infoShown;

    // Step counter of the disconnect transition screen (state 12)
    private int transitionStep;

    // ── Constructor ──────────────────────────────────────────────────────

    public GameEngine() {
        // Assigned before anything else so that static callers of setStateArg reach this engine.
        instance = this;
        PlayerState2.getInstance();
        mapView = new BattleScreen3();
        menuView = new GameFlow(this);
        bossView = new MainMenuScreen2();
        panelView = new InviteHandler();
        battleView = new SceneManager();
        shopView = new SceneManager2();
        fieldView = BattleScreen.getInstance();
        // Back-references are wired here; the field view draws against the map view, and the scene
        // managers and invite panel call back into this engine.
        fieldView.host = mapView;
        battleView.engine = this;
        shopView.ui = this;
        panelView.owner = this;
        ItemIcons.resetIconStates();
        ObjectCache.clear();
        RenderUtil.random = new Random();
        UiImages.loadAll();
        PetIcons.loadDandanSprites();
        RenderUtil.loadSetupInfo();
        RenderUtil.loadSettingInfo();
        // resetState does not change state, so the scene shown at startup depends only on the
        // initial value of state.
        resetState();
    }

    // ── State reset (used on startup and after a disconnect) ─────────

    private static void resetState() {
        // Clears the message queue together with its counter and the dialog flag so that they stay
        // consistent; phase 1 of the disconnect transition reuses this method.
        overlayVisible = false;
        IdNameTable.reset();
        ChatLog.clearAll();
        SceneManager2.setSessionId((short) -1);
        TeamInviteManager.setBusy(false);
        GameSettings2.setSoundEnabled(false);
        GameSettings2.setVibrationEnabled(false);
        dialogOpen = false;
        pendingMessages = 0;
        messageQueue.removeAllElements();
        PlayerState3.setRoundIndex((byte) -1);
        BattleScreen3.returnToMenu = false;
    }

    // ── Static helpers ───────────────────────────────────────────────────

    public static void showMessage(String text) {
        // Loads the text only; the dialog appears once dialogOpen is set, as the state 1 update
        // and handleError do.
        messageBox.setup(text, (byte) 0, 16777215);
    }

    public static void setDialogOpen(boolean flag) {
        dialogOpen = flag;
    }

    // ── Scene entry (called when transitioning to a new state) ────────

    public final void enterState() {
        // Runs once after a state change, for the states that need setup; states not listed here
        // only get the repaint flag.
        switch (state) {
            case 1:
                mapView.init();
                break;
            case 5:
                fieldView.startBattle();
                break;
            case 6:
                menuView.init();
                break;
            case 7:
                RenderUtil.frameTick = 0;
                break;
            case 8:
                if (subScreen == null) {
                    subScreen = new LevelView();
                    subScreen.view = bossView;
                }
                // setupLevel runs on every entry to state 8, not only when the view is first
                // created.
                subScreen.setupLevel();
                LevelView.openedFrom = 1;
                break;
            case 12:
                // Restarting at zero restarts both the teardown phases and the loading bar drawn
                // in render.
                transitionStep = 0;
                break;
        }
        // Set after the scene's setup, whereas setState and applyStateArg clear it.
        GameThread.repaintPending = true;
    }

    // ── Main update loop ──────────────────────────────────────────────

    public final void update() {
        // If in the transition screen (state 12), advance the transition sequence
        if (state == 12) {
            // Returning early here means no input routing, invite checks, stat bonuses or clamping
            // happen during the teardown.
            updateTransition();
            return;
        }

        // Disconnect check — show the message and start the transition screen
        if (GameThread.getInstance().isWorkerStopped()) {
            // The worker is restarted rather than stopped, and pendingAction 2 makes phase 6 of
            // the transition pick screen 14, or screen 8 when the tutorial step is 2.
            GameThread.getInstance().restartWorker();
            GameMenu.showMessage("Разъединение", (byte) 2);
            GameScreen.showPopup = true;
            pendingAction = 2;
            overlayVisible = false;
            setState(12);
            return;
        }

        // ── Route input to the current scene ── 
        int handled;
        // States 2, 3, 4, 9 and 10 take their input here in the tick, while the other states take
        // it through handleKey. Input waits while a dialog is open, and a consumed action is
        // cleared so that the next tick does not replay it.
        if ((handled = MainCanvas.lastAction) != -1 && !dialogOpen) {
            boolean consumed = false;
            switch (state) {
                case 2:
                case 3:
                    battleView.onKey(handled);
                    consumed = true;
                    break;
                case 4:
                    shopView.onKey(handled);
                    consumed = true;
                    break;
                case 9:
                    bossView.handleKey(handled);
                    consumed = true;
                    break;
                case 10:
                    panelView.handleKey(handled);
                    consumed = true;
                    break;
            }
            if (consumed) {
                MainCanvas.keyHeld = false;
                MainCanvas.lastKey = -1;
                MainCanvas.lastAction = -1;
            }
        }

        // Clears the released action on every tenth tick, for example at frameTick 0, 10 and 20.
        if (RenderUtil.frameTick % 10 == 0) {
            MainCanvas.releasedAction = -1;
        }

        // ── Apply queued stat bonuses ──
        PlayerState2 player;
        // The visible flag marks a pending bonus; clearing it at the end applies each bonus once.
        // Types 8 and 17 add the value to two fields each, and the casts to short wrap on
        // overflow, so 32767 + 1 becomes -32768.
        if ((player = PlayerState2.getInstance()).visible) {
            byte statType = BattleScreen3.bonusType;
            short statValue = BattleScreen3.bonusValue;

            // Apply the stat bonus to the correct field
            switch (statType) {
                case 2:
                    player.wallet.health = (short) (player.wallet.health + statValue);
                    break;
                case 4:
                    player.wallet.speed = (short) (player.wallet.speed + statValue);
                    break;
                case 8:
                    player.wallet.agility = (short) (player.wallet.agility + statValue);
                    player.wallet.luck = (short) (player.wallet.luck + statValue);
                    break;
                case 10:
                    player.wallet.wisdom = (short) (player.wallet.wisdom + statValue);
                    break;
                case 14:
                    player.wallet.vitality = (short) (player.wallet.vitality + statValue);
                    break;
                case 17:
                    player.wallet.charm = (short) (player.wallet.charm + statValue);
                    player.wallet.strength = (short) (player.wallet.strength + statValue);
                    break;
            }

            // Re-apply the queued stat buffs and skill effects
            byte count = player.phase;
            byte i;
            for (i = 0; i < count; i++) {
                BattleScreen3.addStat(player.timers[i], player.weights[i]);
            }

            count = player.slotCount;
            for (i = 0; i < count; i++) {
                ItemEffects cfg;
                BattleScreen3.applySkillEffects(cfg = BattleScreen3.loadSkillInfo(player.ranks[i]), i);
            }

            player.visible = false;
        }

        // ── Incoming invite check (suppress during certain scenes) ──
        if (state != 6 && state != 5 && state != 7) {
            boolean shouldCheck = true;
            if (state == 4) {
                if (shopView.currentScene == 4) {
                    shouldCheck = false;
                }
            } else if (state == 2) {
                if (battleView.currentId == 12) {
                    shouldCheck = SceneManager.getBattleScene().isInteractive();
                }
            } else if (infoOpen) {
                shouldCheck = false;
            }

            // An invite is only taken while the main canvas is the current display; applyStateArg
            // then moves to state 10 and shows the panel's prompt.
            if (shouldCheck && InviteHandler.hasPendingInvite() && Tumo2MIDlet.display.getCurrent() == MainCanvas.getInstance()) {
                panelView.checkIncoming();
                applyStateArg(10, -1);
            }
        }

        // ── Main state switch (runs every tick) ──
        switch (state) {
            case 0:
            case 7:
            case 12:
                break;

            // With fewer than 3 attempts the map runs a timed request: after 300 ticks it sends
            // the stage with the attempt number markDirtyTimer + 1 (1 on the first try) and waits
            // in state 11. At 3 the tick counter is no longer used.
            case 1:
                // Timed request while fewer than three attempts were made
                if (markDirtyTimer < 3) {
                    markDirtyTimer2++;
                    if (markDirtyTimer2 >= 300) {
                        markDirtyTimer2 = 0;
                        RenderUtil.frameTick = 0;
                        awaitingReply = true;
                        GameSettings.setReady(false);
                        PacketRouter.sendByteM(PlayerState2.getInstance().stage, (byte) (markDirtyTimer + 1));
                        setState(11);
                    }
                    mapView.update();
                    break;
                }
                // Normal in-game update: show the next queued message
                if (!dialogOpen) {
                    // Messages are shown one at a time, oldest first; the map stops updating while
                    // a dialog is open.
                    if (pendingMessages > 0) {
                        showMessage((String) messageQueue.elementAt(0));
                        dialogOpen = true;
                        messageQueue.removeElementAt(0);
                        pendingMessages--;
                    }
                    mapView.update();
                }
                break;

            case 2:
            case 3:
                battleView.update();
                break;

            case 4:
                shopView.update();
                break;

            case 5:
                fieldView.update();
                break;

            case 6:
                menuView.step();
                break;

            case 8:
                subScreen.update();
                break;

            case 9:
                bossView.update();
                break;

            case 10:
                panelView.onOtherCancelled();
                break;

            // The caption is shown once, because clearing the ready flag and awaitingReply stops
            // this branch from repeating.
            case 11:
                // Waiting for the reply; show its caption once it is ready
                if (awaitingReply && GameSettings.isReady()) {
                    GameSettings.setReady(false);
                    GameMenu.showMessage(GameSettings.getCaption(), (byte) 2);
                    awaitingReply = false;
                }
                break;

            // Any state number without a case here shows a notice and falls back to the wait state
            // 7.
            default:
                BattleScreen3.showNotice("Плохая связь, попробуйте ещё раз");
                setState(7);
        }

        // ── Clamp HP/MP to their maximums (keep GameState table in sync) ──
        if (state != 6 && state != 5) {
            if (player.storage.weight > player.wallet.weight) {
                player.storage.weight = 0;
            }
            GameState gameState;
            if ((gameState = EntryTable.getEntry(0)).mapRows != player.wallet.health) {
                gameState.mapRows = player.wallet.health;
            }
            if (gameState.mapCols != player.wallet.speed) {
                gameState.mapCols = player.wallet.speed;
            }
            if (gameState.tileWidth > gameState.mapRows) {
                gameState.tileWidth = gameState.mapRows;
            }
            if (gameState.tileHeight > gameState.mapCols) {
                gameState.tileHeight = gameState.mapCols;
            }
        }

        // Invite responses and pending team invites are processed in every state except 7.
        if (state != 7) {
            panelView.handleResponse();
            TeamInviteManager.processPending();
        }
    }

    // ── Transition sequence after a disconnect (staged teardown) ──

    private void updateTransition() {
        // Work happens only on odd steps, so phase n runs at step 2n + 1 and every other tick only
        // advances the count. Phases 0 to 6 finish at step 13, and render draws the bar at
        // transitionStep / 2 sixths of its width. Past phase 6 the odd steps only clear messages.
        if (transitionStep % 2 == 1) {
            GameThread.clearMessages();
            int phase;
            if ((phase = transitionStep / 2) == 0) {
                // Phase 0 brings the game canvas back to the display before the teardown
                // continues.
                if (Tumo2MIDlet.display.getCurrent() != GameThread.canvas) {
                    Tumo2MIDlet.display.setCurrent(GameThread.canvas);
                }
            } else if (phase == 1) {
                resetState();
                PacketDispatcher.received = false;
            } else if (phase == 2) {
                GameFlow.resetWaypoints();
            } else if (phase == 3) {
                for (int i = 0; GameData3.scores != null && i < GameData3.scores.length; i++) {
                    // Only the first score equal to the current stage is updated, and nothing
                    // happens if none matches or a guest never got the list. The slot is read
                    // before the player state is reset below.
                    if (GameData3.scores[i] == PlayerState2.getInstance().stage) {
                        GameData3.ranges[i] = PlayerState2.getInstance().storage.tag;
                        break;
                    }
                }
                // The map view, both player queues and the player state are cleared only after the
                // score slot above has been written.
                mapView.reset();
                PlayerState2.queueA.removeAllElements();
                PlayerState2.queueB.removeAllElements();
                PlayerState2.getInstance().reset();
            } else if (phase == 4) {
                mapView.renderer.reset();
            } else if (phase == 5) {
                GameSettings.setSoundOn(false);
                GameState2.setPaused(false);
                UiImages.unloadAll();
            } else if (phase == 6) {
                // Reading and then zeroing pendingAction means a later transition defaults to
                // action 0, which opens screen 9. Action 1 opens screen 8, and action 2 ends on
                // screen 8 when the tutorial step is 2 and on screen 14 otherwise. Any other value
                // only clears the send queue.
                int action = pendingAction;
                pendingAction = 0;
                if (action == 0) {
                    GameScreen.setScreen(9);
                } else if (action == 1) {
                    GameScreen.setScreen(8);
                } else if (action == 2) {
                    GameScreen.setScreen(14);
                    // The site prompt is offered only when the data flag allows it and no popup
                    // was raised; both disconnect paths set showPopup, so they skip it.
                    if (GameData.allowedFlag && !GameScreen.showPopup) {
                        GameMenu.showPrompt("Перейти на сайт?");
                        GameScreen.showSiteLink = true;
                    }
                    if (BattleScreen3.tutorialStep == 2) {
                        GameScreen.setScreen(8);
                    } else {
                        GameScreen.setScreen(14);
                    }
                } else {
                    PacketSender.clearQueue();
                }
                // The worker is stopped and the thread mode switched once the next screen has been
                // chosen.
                GameThread.setMode(1);
                GameThread.getInstance().stopWorker();
            }
        }
        transitionStep++;
    }

    // ── Main render dispatcher ────────────────────────────────────────

    public final void render(Graphics g) {
        // Most scenes draw the map first and their own view over it; states 6 and 8 draw only
        // their own view.
        switch (state) {
            case 1:
                mapView.paint(g);
                if (state != 6) {
                    mapView.paintChat(g);
                    BattleScreen3.paintToast(g);
                }
                break;
            case 2:
            case 3:
                mapView.paint(g);
                battleView.paint(g);
                if (SceneManager.getInstance().currentId == 15) {
                    BattleScreen3.paintToast(g);
                }
                break;
            case 4:
                mapView.paint(g);
                shopView.paint(g);
                break;
            case 5:
                mapView.paint(g);
                fieldView.paint(g);
                break;
            case 6:
                menuView.render(g);
                break;
            case 7:
                mapView.paint(g);
                GameMenu.drawWaitDialog(g);
                break;
            case 8:
                subScreen.paint(g);
                break;
            case 9:
                mapView.paint(g);
                bossView.render(g);
                break;
            case 10:
                mapView.paint(g);
                panelView.paint(g);
                break;
            case 11:
                mapView.paint(g);
                if (awaitingReply) {
                    GameMenu.drawWaitDialog(g);
                } else if (infoShown) {
                    GameMenu.drawMessage(g);
                } else {
                    GameMenu.drawMessage(g);
                }
                break;
            case 12:
                // Draws a black loading screen. The bar is revealed by a clip of phase * width / 6
                // pixels, so a 120-pixel image shows 60 pixels at phase 3. Anchor 20 is TOP |
                // LEFT, and because minus binds tighter than >>, each x value is centred.
                g.setColor(0);
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
                g.drawImage(UiImages.getLoadFrame(), GameData.screenWidth - UiImages.getLoadFrame().getWidth() >> 1, GameData.screenHeight - 50, 20);
                int phase;
                g.setClip(GameData.screenWidth - UiImages.getLoad().getWidth() >> 1, GameData.screenHeight - 45, (phase = transitionStep / 2) * UiImages.getLoad().getWidth() / 6, 4);
                g.drawImage(UiImages.getLoad(), GameData.screenWidth - UiImages.getLoad().getWidth() >> 1, GameData.screenHeight - 45, 20);
                g.setColor(65280);
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                String message = "Подождите...";
                g.drawString(message, GameData.screenWidth - RenderUtil.defaultFont.stringWidth(message) >> 1, GameData.screenHeight - 50 - RenderUtil.defaultFont.getHeight(), 20);
        }

        // ── Draw dialog / overlay on top ──
        if (overlayVisible) {
            GameMenu.drawMessage(g);
            overlayTimer--;
            if (overlayTimer <= 0) {
                overlayVisible = false;
            }
        }
        if (dialogOpen) {
            messageBox.paint(g);
        }
        if (infoOpen) {
            GameMenu.drawPrompt(g);
        }
    }

    // ── Key handler ──────────────────────────────────────────────────────

    public final void handleKey(int key) {
        // Keys are discarded while the overlay shows.
        if (overlayVisible) return;

        // ── Level-info prompt ──
        if (infoOpen) {
            // Keys 5 and 21 accept and 22 closes. Accepting copies entry 0's tile sizes into hp
            // and mp and sends the waypoint at selectedIndex, so selectedIndex must point into
            // GameFlow's arrays; the game then waits in state 7.
            if (key == 5 || key == 21) {
                infoOpen = false;
                GameState gameState = EntryTable.getEntry(0);
                PlayerState2 player;
                (player = PlayerState2.getInstance()).hp = gameState.tileWidth;
                player.mp = gameState.tileHeight;
                PacketRouter.sendTwoShorts(player.stage, GameFlow.mapIds[selectedIndex], GameFlow.entryIds[selectedIndex]);
                setState(7);
            } else if (key == 22) {
                infoOpen = false;
            }
            MainCanvas.keyHeld = false;
            MainCanvas.lastAction = -1;
            MainCanvas.lastKey = -1;
            return;
        }

        // ── Message dialog input ──
        if (dialogOpen) {
            // Keys 5, 21 and 22 close the dialog, and keys 3 and 1 scroll it. The key fields are
            // cleared so that nothing reaches the scene underneath.
            if (key == 5 || key == 21 || key == 22) {
                dialogOpen = false;
            } else if (key == 3) {
                messageBox.scrollUp();
            } else if (key == 1) {
                messageBox.scrollDown();
            }
            MainCanvas.keyHeld = false;
            MainCanvas.lastAction = -1;
            MainCanvas.lastKey = -1;
            return;
        }

        // ── Route key to current scene ──
        switch (state) {
            case 1:
                mapView.handleKey(key);
                break;
            case 5:
                fieldView.onKey(key);
                MainCanvas.lastAction = -1;
                MainCanvas.keyHeld = false;
                break;
            case 7:
                MainCanvas.lastAction = -1;
                MainCanvas.keyHeld = false;
                break;
            case 8:
                subScreen.onKey(key);
                MainCanvas.lastAction = -1;
                MainCanvas.keyHeld = false;
                break;
            // When GameMenu.handleKey returns true, the attempt count rises: below 3 the help
            // notice is shown, and at 3 (for example, going from 2 to 3) the game returns to state
            // 1, where the timed request no longer runs. While the notice shows, keys 5, 21 or 22
            // resend at once with the next attempt number.
            case 11:
                if (!awaitingReply) {
                    if (!infoShown) {
                        if (GameMenu.handleKey(key)) {
                            markDirtyTimer++;
                            if (markDirtyTimer < 3) {
                                GameMenu.showMessage("Информацию можно посмотреть в пункте Помощь", (byte) 2);
                                infoShown = true;
                                MainCanvas.lastAction = -1;
                                MainCanvas.keyHeld = false;
                                break;
                            }
                            markDirtyTimer2 = 0;
                            setState(1);
                        }
                        MainCanvas.lastAction = -1;
                        MainCanvas.keyHeld = false;
                    } else {
                        if (key == 5 || key == 21 || key == 22) {
                            infoShown = false;
                            RenderUtil.frameTick = 0;
                            awaitingReply = true;
                            GameSettings.setReady(false);
                            PacketRouter.sendByteM(PlayerState2.getInstance().stage, (byte) (markDirtyTimer + 1));
                            setState(11);
                        }
                        MainCanvas.lastAction = -1;
                        MainCanvas.keyHeld = false;
                    }
                } else {
                    MainCanvas.lastAction = -1;
                    MainCanvas.keyHeld = false;
                }
        }
        // Key fields are kept only while the key is still held, which lets a held key repeat.
        if (!MainCanvas.keyHeld) {
            MainCanvas.lastAction = -1;
            MainCanvas.lastKey = -1;
        }
    }

    // ── State transitions ─────────────────────────────────────────────────

    public static void setState(int newState) {
        // Ignores the change while state 6 is active and GameFlow.state is below 9;
        // handleDisconnect raises GameFlow.state first so that its change goes through.
        if (state == 6 && GameFlow.state < 9) return;
        prevState = state;
        state = newState;
        // State 5 uses a 1000 network timeout and every other state uses 5000.
        if (state == 5) {
            NetConfig.timeout = 1000;
        } else {
            NetConfig.timeout = 5000;
        }
        GameThread.needsRebuild = true;
        GameThread.repaintPending = false;
    }

    /**
     * Does nothing before an engine has been constructed.
     */
    public static void setStateArg(int newState, int arg) {
        if (instance != null) {
            instance.applyStateArg(newState, arg);
        }
    }

    /**
     * Unlike setState, this has no state 6 guard, and it passes arg to the target scene; for state
     * 2 with arg 15 it also brings the game canvas back to the display.
     */
    private void applyStateArg(int newState, int arg) {
        prevState = state;
        state = newState;
        if (state == 5) {
            NetConfig.timeout = 1000;
        } else {
            NetConfig.timeout = 5000;
        }
        if (newState == 2) {
            if (arg == 15 && Tumo2MIDlet.display.getCurrent() != GameThread.canvas) {
                Tumo2MIDlet.display.setCurrent(GameThread.canvas);
            }
            battleView.setScene(arg);
        } else if (newState == 3) {
            battleView.setScene(arg);
        } else if (newState == 4) {
            shopView.setScene(arg);
        } else if (newState == 9) {
            bossView.reset();
        } else if (newState == 10) {
            panelView.showPrompt();
        }
        GameThread.needsRebuild = true;
        GameThread.repaintPending = false;
    }

    public static boolean getPaused() {
        return paused;
    }

    public static void setPaused(boolean flag) {
        paused = flag;
    }

    // ── Message & level-start helpers ────────────────────────────────────

    public static void queueMessage(String text) {
        // Queued messages are only shown by the state 1 update, one per closed dialog.
        messageQueue.addElement(text);
        pendingMessages++;
    }

    /**
     * A wallet tag other than 1, outside mode 1, sets the attempt count to 3, which turns the
     * timed request off. Otherwise the count starts at 0 and the tick counter at 250, so the first
     * request goes out 50 ticks later.
     */
    public static void startLevel() {
        infoShown = false;
        if (PlayerState2.getInstance().wallet.tag != 1 && GameData3.mode != 1) {
            markDirtyTimer = 3;
            return;
        }
        markDirtyTimer = 0;
        markDirtyTimer2 = 250;
    }

    public static boolean getDialogOpen() {
        return dialogOpen;
    }

    /**
     * Returns to the map scene with an error dialog already open; setState's state 6 guard can
     * still block the change.
     */
    public static void handleError() {
        overlayVisible = false;
        setState(1);
        showMessage("Неизвестная ошибка");
        setDialogOpen(true);
    }

    /**
     * Unlike the check in update, this clears the send queue and stops the worker instead of
     * restarting it; pendingAction 2 selects the same end screen.
     */
    public static void handleDisconnect() {
        GameMenu.showMessage("Разъединение", (byte) 2);
        GameScreen.showPopup = true;
        pendingAction = 2;
        PacketSender.clearQueue();
        GameThread.getInstance().stopWorker();
        GameFlow.state = 9;
        setState(12);
    }
}
