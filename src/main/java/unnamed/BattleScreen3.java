/*
 * Runs one battle screen. update() advances one frame of game logic, paint() draws that frame, and
 * handleKey() and keyReleased() turn input into player actions or screen changes. update() first
 * handles the static pending flags set through the setters, then buffs, potion ticks,
 * regeneration, the random group bonus, skill charge and player input, and ends with waves and the
 * renderer's unit, camera, visibility, depth and spawn passes. The chat log, toast and notice
 * queues are static, so every instance shares them and they last until reset() clears them. Skill,
 * name, map and item records are read on demand by scanning binary tables with DataInputStream.
 * init() allocates the chat log arrays that addLogEntry() writes, and while the player state is
 * flagged locked it also builds the skill templates that paintSkillBar() reads.
 */
package unnamed;

import com.evrabex.tumo2.Tumo2MIDlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static fields hold queues and flags that static methods reach without an instance, such as
 * addLogEntry, showToast, queueWave and the pending setters. Instance fields hold per-screen
 * drawing and input state.
 */
public final class BattleScreen3 {
    /**
     * Supplies mapData (unit count, roster arrays, title, map size), the camera fields that
     * updateCamera() moves, and the minimap drawing.
     */
    public MapView       battleMap;
    /**
     * The constructor links this back through renderer.hud. unitIndex sets the order in which
     * paintUnits() visits entries. templates and the two sprite arrays are rebuilt by init() while
     * the player state is locked.
     */
    public UnitManager  renderer;

    /**
     * Number of chat entries in use in the parallel arrays below. Index 0 is the entry paintChat()
     * is showing, and addLogEntry() keeps at most nine after each call.
     */
    private static byte         logCount  = 0;
    /**
     * Full chat line with its channel prefix, sender and text, as built by addLogEntry().
     */
    private static String[]     logTexts;
    /**
     * Face icon number for each chat entry. paintChat() turns it into a 1-based cell of a sheet
     * laid out four per row.
     */
    private static byte[]       logLevels;
    /**
     * Channel of each chat entry, which picks the text colour in paintChat().
     */
    private static byte[]       logKinds;
    /**
     * Number of queued toasts. While it is above zero, paintHud() and paintTarget() move their
     * content 20 px down, below the toast strip.
     */
    private static byte         toastCount = 0;
    /**
     * Toast texts with the head at index 0. reset() sets this to null, and init() or showToast()
     * recreates it.
     */
    private static String[]     toastTexts;
    /**
     * Face icon number per toast. 0 draws no icon.
     */
    private static byte[]       toastKinds;
    /**
     * Frames left for the head toast. It also sets the head's x position in paintToast().
     */
    private static short        toastTimer = 0;
    /**
     * Frames left for the head chat entry. addLogEntry() and paintChat() set it to 60 for each new
     * head.
     */
    public static byte          logTimer   = 0;
    /**
     * Frames left to draw the message icon in paintChat(), which counts it down.
     */
    public static short         flashTimer = 0;
    /**
     * Cached word-wrapped lines of the head chat entry. Null makes paintChat() wrap the text again
     * on its next frame.
     */
    private String[]            logLines;
    /**
     * Entry index whose name and HP bar paintTarget() draws while showTarget is set.
     */
    public byte                 targetId;
    /**
     * Cleared by paintTarget() as soon as the target entry is no longer active.
     */
    public boolean              showTarget;
    /**
     * Set when a direction action repeats the last released one. While set, the next action 5
     * stops the player (index -1) instead of setting index 5, and keyReleased() does not stop
     * movement.
     */
    public boolean              directionHeld;
    /**
     * Each pending flag is set through its static setter and acted on in update() only while
     * GameEngine.state is 1. Every handler clears its own flag, except addLastUnit() when the
     * roster is empty.
     */
    private static boolean       placeUnitsPending;
    private static boolean       refreshPending;
    private static boolean       removePending;
    private static boolean       updatePending;
    private static boolean       clearPending;
    /**
     * Face numbers drawn in a column at the left of the HUD while IdNameTable is active. It must
     * hold valid indices into UiImages.getFaces().
     */
    public static byte[]         statusIcons;
    /**
     * Makes update() call updateTargets() each frame until that call finds an active end entry and
     * clears the flag.
     */
    public static boolean        targetsPending;
    public byte					 kind;
    /**
     * When true, casting a skill in update() does not take its duration cost out of the player's
     * tileHeight.
     */
    public boolean               freeCast;
    /**
     * Frame countdown of the random group bonus in updateBonus(). It is set to 1200 after each
     * roll, the bonus is reversed when it reaches 10, and a new roll happens once it is at or
     * below 0.
     */
    public short                 skillCooldown;
    /**
     * Stat type code of the bonus now applied, 0 for none. updateBonus() subtracts bonusValue from
     * the matching wallet fields when the bonus ends.
     */
    public static byte           bonusType;
    public static short          bonusValue;
    /**
     * Makes the next update() switch to the canvas, enter state 5 and skip the rest of that frame,
     * then clears itself.
     */
    public static boolean        returnToMenu;
    /**
     * Counts painted frames of the current notice up to 80. showNotice() sets it back to 0.
     */
    public static short          messageTimer;
    public static String         messageText;
    public static boolean        showMessage;
    /**
     * Counts update() calls since init() or since the limit last passed. idleLimit is 3000 frames.
     */
    public static short          idleCounter;
    public static short          idleLimit  = 3000;
    /**
     * Remaining over-time ticks of the last potion, taken from its item record's flags byte. One
     * tick is applied every 11 frames by updatePotion().
     */
    public byte                  pendingTicks;
    /**
     * Frames to wait before the next potion tick. It is set back to 10 after each tick.
     */
    public short                 tickDelay;
    /**
     * Amount added per potion tick. For pendingKind 3 it holds the MP part, but updatePotion()
     * adds nothing for that kind.
     */
    public short                 pendingValue;
    /**
     * 1 ticks HP (tileWidth), 2 ticks MP (tileHeight), 3 is set by combined potions, and 0 means
     * no tick effect.
     */
    public byte                  pendingKind;
    public byte                  mode;
    /**
     * Overlay drawn over skill slots 1 to 3 when the slot's skill id is above 4. It is indexed by
     * slot - 1.
     */
    public static Image[]        rangeImages;
	/**
	 * Evaluated once when the class loads, so GameData.screenHeight and RenderUtil.bottomMargin must be set
	 * before first use. Height 320 and margin 0 give 280.
	 */
	public final static int hudTop = GameData.screenHeight - 40 - RenderUtil.bottomMargin;
    public Image[][]             cardImages;
    /**
     * Sheet for the current wave, loaded on first draw. startWave() sets it to null so each wave
     * loads the sheet its kind uses, "effect/0" for kinds 1 to 3 and "effect/1" for kinds 4 to 6.
     */
    public Image                 effectImage;
    /**
     * Four-frame shine sheet, loaded on first use and then kept.
     */
    public Image                 shineImage;
    /**
     * 0 when no wave is running. Kinds 1 to 3 draw 74 px effect cells and kinds 4 to 6 draw 26 by
     * 22 sprite cells.
     */
    private short                waveKind;
    /**
     * FIFO of up to 10 wave types, where 0 marks a free slot. queueWave() fills it and
     * updateWave() takes from the head.
     */
    private static short[]       spawnQueue = new short[10];
    /**
     * Number of elements in the current wave: 30, 11 or 3 by type.
     */
    private static short         waveCount;
    /**
     * Per-element frame counter. It starts at a random 0 to 19 so elements appear staggered, and
     * it rises once per frame while the wave runs.
     */
    private static short[]       waveTimers;
    private static short[]       waveHits;
    /**
     * Frames left in the current wave. startWave() sets it to 40.
     */
    private static short         waveDelay;
    /**
     * Row of the effect sheet for each element, a random 0 or 1 for kinds 1 and 2, otherwise 0.
     */
    private static short[]       waveEffects;
    /**
     * Top-left screen position of each wave element, a random point within the screen.
     */
    public static short[][]      spawnPositions;
    /**
     * Counts 0 to 30 so that updateRecovery() regenerates once every 31 frames.
     */
    public byte           blinkCounter   = 0;
    /**
     * Set by key 6. The next update() calls useHpPotion() and clears it.
     */
    private boolean              pendingSkill;
    /**
     * 0 counts frames in state 1, and at 5000 it becomes 1 and the prompt opens. While it is 1,
     * handleKey() only answers the prompt.
     */
    public static int            tutorialStep;
    public static int            tutorialTimer;
    public static int            selection;
    public static int            savedSelection;
    /**
     * Raw skill table that loadSkillInfo() parses. It must be set before any skill lookup.
     */
    public static byte[]         skillTable;
    /**
     * Raw name table read by readEntryName().
     */
    public static byte[]         nameTable;
    public static byte[]         shopTable;
    /**
     * Current x of the scrolling map title on the minimap. init() starts it so that the title ends
     * 2 px from the right edge.
     */
    private int                  hudTextX         = 0;
    /**
     * Half-size of the minimap player cursor. It shrinks from 5 to 1 and starts again, which makes
     * the cursor pulse.
     */
    private int                  cursorSize        = 0;
    /**
     * Marker size factor, alternating between 1 and 0 every six frames so the minimap markers
     * blink.
     */
    private int                  pulseSize         = 0;
    /**
     * Counts paintHud() calls from 1 to 100 and then wraps. It paces the cursor and marker
     * animation.
     */
    private int                  frameTick      = 0;
    /**
     * Both flags start true, so the first drop to 2/5 of maximum shows the notice. Each flag is
     * set again only once its value is back above the threshold.
     */
    private boolean              hpWarned   = true;
    private boolean              mpWarned   = true;

    /**
     * Creates the map view and unit manager. The back link lets the renderer reach this HUD.
     */
    public BattleScreen3() {
        this.battleMap = new MapView();
        this.renderer = new UnitManager();
        this.renderer.hud = this;
    }

    /**
     * Prepares the screen for a battle. The chat arrays are created only once and kept across
     * later calls, and the skill templates are rebuilt only while the player state is flagged
     * locked.
     */
    public final void init() {
        this.hudTextX = GameData.screenWidth - RenderUtil.defaultFont.stringWidth(this.battleMap.mapData.title) - 2;
        this.cursorSize = 5;
        this.pulseSize = 1;
        this.frameTick = 0;
        this.pendingSkill = false;
        this.showTarget = false;
        // logTexts is never set back to null in the shown code, so existing chat entries survive a
        // new init().
        if (logTexts == null) {
            logTexts = new String[10];
            logLevels = new byte[10];
            logKinds = new byte[10];
        }
        if (toastTexts == null) {
            toastTexts = new String[10];
        }
        final PlayerState2 playerState = PlayerState2.getInstance();
        // The four skill slots are rebuilt from playerState.consts. A slot with id 0 keeps a null
        // template.
        if (playerState.locked) {
            this.renderer.templates = null;
            this.renderer.templates = new ItemEffects[4];
            playerState.constLevels = null;
            playerState.constLevels = new byte[4];
            // Must fill constLevels before the cooldown step below. When costs has more than one
            // entry, constLevels[i] - 1 is used as the index, so a level of 0 would index -1.
            playerState.updateProtection();
            for (byte i = 0; i < 4; ++i) {
                // Skill ids 1 to 4 only get a template. Ids above 4 also get a cooldown and
                // sprites.
                if (playerState.consts[i] > 0) {
                    this.renderer.templates[i] = loadSkillInfo(playerState.consts[i]);
                    if (playerState.consts[i] > 4) {
                        // Because the loop runs upward, shift ends as the highest slot whose id is
                        // above 4.
                        playerState.shift = i;
                        if (this.renderer.templates[i].costs.length > 1) {
                            // Stores the full charge needed, in frames. With costs {3, 5, 8} and
                            // level 2, penalties is 5 * 16 = 80, so chargeSkills() needs 80 frames
                            // to make the slot ready.
                            playerState.penalties[i] = this.renderer.templates[i].costs[playerState.constLevels[i] - 1] * 16;
                        }
                        else {
                            playerState.penalties[i] = this.renderer.templates[i].costs[0] * 16;
                        }
                    }
                }
            }
            // Sprites are named after the template's second maxValues and lengths entries, so
            // templates with one entry or none leave their sprite slot null.
            this.renderer.itemSprites = new SpriteData[4];
            this.renderer.effectSprites = new SpriteData[4];
            for (byte i = 0; i < playerState.consts.length; ++i) {
                if (playerState.consts[i] > 4) {
                    if (this.renderer.templates[i].maxValues.length > 1) {
                        this.renderer.itemSprites[i] = new SpriteData("b" + this.renderer.templates[i].maxValues[1]);
                    }
                    if (this.renderer.templates[i].lengths.length > 1) {
                        this.renderer.effectSprites[i] = new SpriteData("c" + this.renderer.templates[i].lengths[1]);
                    }
                }
            }
            // Cleared so that later init() calls keep the templates and cooldowns built here.
            playerState.locked = false;
        }
        // Entry 0 is the local player. Its name and title are refreshed on every init().
        EntryTable.getEntry(0).name = playerState.label;
        EntryTable.getEntry(0).title = GameState2.getTitle();
        GameEngine.setPaused(false);
        idleCounter = 0;
    }

    /**
     * One game frame. Early returns for returning to the menu or for player death skip the later
     * steps, including the renderer passes.
     */
    public final void update() {
        ++idleCounter;
        // Outside state 2, once more than 3000 frames have passed, a packet is sent about the last
        // bag slot and the counter starts over. With an empty bag only the counter is reset.
        if (idleCounter > idleLimit && GameEngine.state != 2) {
            idleCounter = 0;
            if (PlayerState2.getInstance().bagSize > 0) {
                final byte last = (byte)(PlayerState2.getInstance().bagSize - 1);
                final Item2 item = PlayerState2.getInstance().bag[last];
                LocationScreen.rollPending = false;
                PacketRouter.sendSlotByteB(PlayerState2.getInstance().stage, last, item, (byte)1);
            }
        }
        scrollMessages();
        // Key 6 only sets the flag, so the HP potion is used here on the next frame, after the
        // floating texts have scrolled.
        if (this.pendingSkill) {
            useHpPotion();
            this.pendingSkill = false;
        }
        if (returnToMenu) {
            // The canvas is made current both before and after setState(5), so it is the current
            // display when the method returns. MainCanvas.shown is set only by the first switch.
            if (Tumo2MIDlet.display.getCurrent() != GameThread.canvas) {
                Tumo2MIDlet.display.setCurrent(GameThread.canvas);
                MainCanvas.shown = true;
            }
            GameEngine.setState(5);
            if (Tumo2MIDlet.display.getCurrent() != GameThread.canvas) {
                Tumo2MIDlet.display.setCurrent(GameThread.canvas);
            }
            returnToMenu = false;
            return;
        }
        final PlayerState2 playerState = PlayerState2.getInstance();
        final GameState player = EntryTable.getEntry(0);
        // kind -1 marks the player as dead. The server is told, state 7 is entered paused, and hp
        // and mp are restored from the wallet's health and speed totals.
        if (player.kind == -1) {
            if (IdNameTable.isActive()) {
                PacketRouter.sendByte(PlayerState2.getInstance().stage, (byte)1);
                IdNameTable.setActive(false);
            }
            PacketRouter.requestExperienceLoss(playerState.stage);
            GameEngine.setState(7);
            GameEngine.setPaused(true);
            playerState.hp = playerState.wallet.health;
            playerState.mp = playerState.wallet.speed;
            return;
        }
        // A positive value counts down one per frame. At 0 the acknowledgement is sent and the
        // value becomes -1, so the toast appears only once. Negative values do nothing.
        if (GameSettings.getSpeed() > 0) {
            GameSettings.setSpeed((short)(GameSettings.getSpeed() - 1));
        }
        else if (GameSettings.getSpeed() == 0) {
            PacketRouter.requestPartyAck(playerState.stage);
            GameSettings.setSpeed((short)(-1));
            GameSettings.setVisible(false);
            showToast("Приглашение отклонено");
        }
        // The order matters: when place and clear are both pending in the same frame, clearUnits()
        // runs after placeUnits() and resets the slots that were just filled.
        if (GameEngine.state == 1) {
            if (updatePending) {
                updateUnit();
            }
            if (placeUnitsPending) {
                placeUnits();
            }
            if (clearPending) {
                clearUnits();
            }
            if (refreshPending) {
                addLastUnit();
            }
            if (removePending) {
                removeNamedUnit();
            }
        }
        // These run every frame, in every state, unless an earlier return skipped them.
        updateBuffs();
        updatePotion();
        updateRecovery();
        updateBonus();
        chargeSkills();
        if (targetsPending) {
            updateTargets();
        }
        // Input moves the player only in state 1, with neither GameSettings2 flag set, while not
        // paused and while the player state is not locked. MainCanvas.lastAction stays set after
        // most actions, so a held direction is applied again each frame.
        if (MainCanvas.lastAction != -1 && GameEngine.state == 1 && !GameSettings2.isSoundEnabled() && !GameEngine.getPaused() && !PlayerState2.getInstance().locked) {
            // Keeps the previous action index in count before it may change.
            player.count = player.index;
            // Player index values 6 to 9 block new input. A cast sets 6 + tier, which gives 7 to
            // 9.
            if (player.index < 6 || player.index > 9) {
                if (MainCanvas.lastAction >= 0 && MainCanvas.lastAction <= 3) {
                    // Actions 0 to 3 are the four directions and are copied straight into the
                    // player index.
                    player.index = MainCanvas.lastAction;
                    if (MainCanvas.lastAction == MainCanvas.lastReleased) {
                        this.directionHeld = true;
                    }
                }
                else if (MainCanvas.lastAction == 5 && (player.index < 5 || player.index > 9)) {
                    if (this.directionHeld) {
                        this.directionHeld = false;
                        player.index = -1;
                    }
                    else {
                        player.index = 5;
                    }
                    MainCanvas.lastAction = -1;
                }
                else if (MainCanvas.lastAction == 11) {
                    if (playerState.consts[1] > 4 && (player.index < 6 || player.index > 9) && playerState.tier != 1) {
                        playerState.rank = playerState.tier;
                        playerState.tier = 1;
                    }
                }
                else if (MainCanvas.lastAction == 10) {
                    if (playerState.consts[2] > 4 && (player.index < 6 || player.index > 9) && playerState.tier != 2) {
                        playerState.rank = playerState.tier;
                        playerState.tier = 2;
                    }
                }
                else if (MainCanvas.lastAction == 12 && playerState.consts[3] > 4 && (player.index < 6 || player.index > 9) && playerState.tier != 3) {
                    playerState.rank = playerState.tier;
                    playerState.tier = 3;
                }
                // A cast needs the selected slot's skill id above 4, its charge at full cooldown,
                // and the player's tileHeight at least the skill's duration. For example, duration
                // 12 and tileHeight 30 leave 18 unless freeCast is set.
                if (playerState.tier > 0) {
                    if (MainCanvas.lastAction == 10 || MainCanvas.lastAction == 11 || MainCanvas.lastAction == 12) {
                        if (playerState.consts[playerState.tier] > 4 && playerState.bonuses[playerState.tier] >= playerState.penalties[playerState.tier] && player.tileHeight >= loadSkillInfo(playerState.consts[playerState.tier]).duration) {
                            if (!this.freeCast) {
                                player.tileHeight -= loadSkillInfo(playerState.consts[playerState.tier]).duration;
                            }
                            player.index = 6 + playerState.tier;
                        }
                    }
                }
            }
        }
        // The prompt countdown only runs at step 0 and in state 1. At 5000 frames it moves to step
        // 1, which sends keys to the prompt branch of handleKey().
        if (GameEngine.state == 1 && tutorialStep == 0) {
            tutorialTimer++;
            if (tutorialTimer == 5000) {
                tutorialStep = 1;
                GameMenu.showPrompt("Зарегистрировать?");
            }
        }
        // Units move before the camera follows them, and visibility and depth order are worked out
        // from the new positions. Depth sorting gets true in state 5.
        updateWave();
        this.renderer.updateUnits(this.battleMap.mapData.level);
        updateCamera();
        this.renderer.updateVisibility(this.battleMap.mapData.level);
        this.renderer.sortByDepth(this.battleMap.mapData.level, (GameEngine.state == 5));
        this.renderer.spawnUnits(this.battleMap.mapData.mode);
    }

    /**
     * Clears only the first active entry whose name equals clanNameCache, so a repeated name needs
     * a second request. The flag is cleared whether or not a match is found.
     */
    private void removeNamedUnit() {
        // Player slots start after the NPCs, markers and objects of the map
        final short base = (short)(this.battleMap.mapData.mode + this.battleMap.mapData.focusRow + this.battleMap.mapData.count + 3);
        for (short i = 0; i < 20; ++i) {
            final short index = (short)(i + base);
            GameState unit;
            if (EntryTable.isActive(index) && (unit = EntryTable.getEntry(index)).name != null && unit.name.equals(this.battleMap.mapData.clanNameCache)) {
                EntryTable.getEntry(index).clearState();
                removePending = false;
                return;
            }
        }
        removePending = false;
    }

    /**
     * All 20 player slots are reset, whether or not they are active.
     */
    private void clearUnits() {
        final short base = (short)(this.battleMap.mapData.mode + this.battleMap.mapData.focusRow + this.battleMap.mapData.count + 3);
        for (short i = 0; i < 20; ++i) {
            EntryTable.resetEntry((short)(i + base));
        }
        clearPending = false;
    }

    private void addLastUnit() {
        // With playersSetting 1, other players are not shown and the request is dropped.
        if (SettingsForm.playersSetting == 1) {
            refreshPending = false;
            return;
        }
        // With an empty roster the flag is left set, so the call is retried each state-1 frame
        // until the roster has an entry.
        if (this.battleMap.mapData.clanIds.length <= 0) {
            return;
        }
        // Only the roster's last member is handled. If that name is already in one of the 20
        // slots, nothing changes. Otherwise it takes the first inactive slot, and it is dropped
        // when all 20 slots are busy.
        final short base = (short)(this.battleMap.mapData.mode + this.battleMap.mapData.focusRow + this.battleMap.mapData.count + 3);
        final short last = (short)(this.battleMap.mapData.clanIds.length - 1);
        final String name = this.battleMap.mapData.memberNames[last];
        for (short i = 0; i < 20; ++i) {
            if (EntryTable.isNamedAt((short)(i + base), name)) {
                refreshPending = false;
                return;
            }
        }
        for (short i = 0; i < 20; ++i) {
            final short index = (short)(i + base);
            if (!EntryTable.isActive(index)) {
                this.placeUnit(index, last);
                refreshPending = false;
                return;
            }
        }
        refreshPending = false;
    }

    private void placeUnits() {
        // At most 20 roster members get a slot. Members beyond the first 20 are not placed.
        final byte length = (this.battleMap.mapData.clanIds.length < 20) ? ((byte)this.battleMap.mapData.clanIds.length) : 20;
        final short base = (short)(this.battleMap.mapData.mode + this.battleMap.mapData.focusRow + this.battleMap.mapData.count + 3);
        // Entries already active are refreshed first, even when placement is skipped below.
        for (byte i = 0; i < 20; ++i) {
            final short index = (short)(i + base);
            if (EntryTable.isActive(index)) {
                EntryTable.updateEntry(index);
            }
        }
        if (SettingsForm.playersSetting == 1) {
            placeUnitsPending = false;
            return;
        }
        // Roster member i goes to slot base + i and overwrites whatever that slot held.
        for (byte i = 0; i < length; ++i) {
            this.placeUnit((short)(i + base), i);
        }
        final short count = this.battleMap.mapData.level;
        // Draw order is reset to identity for all unitCount units, so renderer.unitIndex must hold at
        // least unitCount entries.
        for (int i = 0; i < count; ++i) {
            this.renderer.unitIndex[i] = i;
        }
        placeUnitsPending = false;
    }

    /**
     * Refreshes the lock, title and colour of the unit named selectedName, using the roster data
     * at selectedIndex.
     */
    private void updateUnit() {
        final byte length = (this.battleMap.mapData.clanIds.length < 20) ? ((byte)this.battleMap.mapData.clanIds.length) : 20;
        final short base = (short)(this.battleMap.mapData.mode + this.battleMap.mapData.focusRow + this.battleMap.mapData.count + 3);
        for (byte i = 0; i < length; ++i) {
            final short index = (short)(i + base);
            final GameState unit = EntryTable.getEntry(index);
            // This compares references, so only an entry that holds the same String object as
            // selectedName matches. An equal copy does not.
            if (unit.name == this.battleMap.mapData.selectedName) {
                // Unlike placeUnit(), the lock here does not depend on the GameSettings2 flags.
                if (this.battleMap.mapData.clanLevels[this.battleMap.mapData.selectedIndex] == 1) {
                    unit.locked = true;
                }
                else {
                    unit.locked = false;
                }
                unit.title = this.battleMap.mapData.clanTitles[this.battleMap.mapData.selectedIndex];
                this.setUnitColor(unit, this.battleMap.mapData.selectedIndex);
            }
        }
        updatePending = false;
    }

    /**
     * Draws back to front: fill, map, tiled backdrop in state 5, units, HUD, the tutorial prompt,
     * and last the wave effects, which are drawn when not in state 5 and effects2Setting is 0.
     */
    public final void paint(final Graphics graphics) {
        RenderUtil.fillBackground(graphics, 0);
        this.battleMap.paint(graphics);
        MapMarker.tick();
        paintBackground(graphics);
        this.paintUnits(graphics);
        this.paintHud(graphics);
        if (tutorialStep == 1) {
        	GameMenu.drawPrompt(graphics);
        }
        if (GameEngine.state != 5 && SettingsForm.effects2Setting == 0) {
            this.paintWave(graphics);
        }
    }

    /**
     * In state 5, units are drawn only while the observer view is shown. Units are visited in
     * renderer.unitIndex, so later entries cover earlier ones.
     */
    private void paintUnits(final Graphics graphics) {
        if (GameEngine.state == 5 && !BattleScreen.isActive()) {
            return;
        }
        // Returns quietly until the map data and the renderer's draw order exist.
        if (this.battleMap == null || this.renderer == null) {
            return;
        }
        if (this.battleMap.mapData == null || this.renderer.unitIndex == null) {
            return;
        }
        for (short count = this.battleMap.mapData.level, i = 0; i < count; ++i) {
            final int index = this.renderer.unitIndex[i];
            if (EntryTable.isActive(index)) {
                final GameState unit = EntryTable.getEntry(index);
                // Only entries with paused set are drawn. updateTargets() and placeUnit() use this
                // flag to show or hide entries.
                if (unit.paused) {
                    this.renderer.paintUnit(index, graphics);
                    // Damage numbers are drawn only for unit kinds 0, 1 and 4.
                    if (unit.kind == 0 || unit.kind == 1 || unit.kind == 4) {
                        this.renderer.paintDamageNumbers(graphics, unit);
                    }
                    // Overlays need the effect sprites that init() creates while rebuilding
                    // skills.
                    if (unit.dirty && this.renderer.effectSprites != null) {
                        this.renderer.paintOverlay(graphics, unit);
                    }
                }
            }
        }
    }

    /**
     * In state 5 the whole screen is tiled over the map before units are drawn.
     */
    private static void paintBackground(final Graphics graphics) {
        if (GameEngine.state == 5) {
            UiImages.fillTiles(graphics, 0, 0, GameData.screenWidth, GameData.screenHeight);
        }
    }

    /**
     * Keys that break out of the switch are consumed by the reset below. Keys that return leave
     * MainCanvas.lastAction set so update() can still act on them; this is how 10, 11 and 12 reach skill
     * selection.
     */
    public final void handleKey(final int key) {
        // The tutorial prompt takes every key while tutorialStep is 1. The normal key handling is
        // below.
        if (tutorialStep != 1) {
            // With either GameSettings2 flag set, keys are ignored here and left unconsumed.
            if (GameSettings2.isSoundEnabled() || GameSettings2.isVibrationEnabled()) {
                return;
            }
            switch (key) {
                case 5: {
                    // Consumed only when trySleep() succeeds. Otherwise the key is left set so
                    // update() treats it as action 5.
                    if (this.renderer.trySleep()) {
                        break;
                    }
                    return;
                }
                case 6: {
                    // Not consumed, but update() has no case for action 6, so only the flag has an
                    // effect.
                    this.pendingSkill = true;
                    return;
                }
                case 7:
                case 9: {
                    // Keys 7 and 9 each run a configurable action. Values 0 to 2 open scenes 8, 12
                    // and 11 under state 2, value 3 hides the canvas and opens scene 6, value 4
                    // enters state 8, and value 5 enters state 2 with argument 7. Any other value
                    // only consumes the key.
                    byte action = SettingsForm.access7Setting;
                    if (key == 9) {
                        action = SettingsForm.access9Setting;
                    }
                    if (action == 0) {
                        GameEngine.setStateArg(2, 0);
                        SceneManager.getInstance().setScene(8);
                        SceneManager.setFrameDelay(-1);
                        break;
                    }
                    if (action == 1) {
                        GameEngine.setStateArg(2, 0);
                        SceneManager.getInstance().setScene(12);
                        SceneManager.setFrameDelay(-1);
                        break;
                    }
                    if (action == 2) {
                        GameEngine.setStateArg(2, 0);
                        SceneManager.getInstance().setScene(11);
                        SceneManager.setFrameDelay(-1);
                        break;
                    }
                    if (action == 3) {
                        MainCanvas.shown = false;
                        SceneManager.setFrameDelay(-1);
                        GameEngine.setState(2);
                        SceneManager.getInstance().setScene(6);
                        break;
                    }
                    if (action == 4) {
                        GameEngine.setState(8);
                        break;
                    }
                    if (action == 5) {
                        GameEngine.setStateArg(2, 7);
                        break;
                    }
                    break;
                }
                case 8: {
                    // Unlike key 6, the MP potion is used at once inside the key handler.
                    this.useMpPotion();
                    return;
                }
                case 10: {
                    return;
                }
                case 11: {
                    return;
                }
                case 12: {
                    return;
                }
                case 21: {
                    GameEngine.setStateArg(2, 0);
                    break;
                }
                case 22: {
                    GameEngine.setStateArg(9, -1);
                    break;
                }
                default: {
                    return;
                }
            }
            // Clears the action, the key and the held flag, so update() sees no input from this
            // key.
            MainCanvas.lastAction = -1;
            MainCanvas.lastAction = -1;
            MainCanvas.lastKey = -1;
            MainCanvas.keyHeld = false;
            return;
        }
        switch (key) {
            // Accepting the prompt clears messages, pings the server, resets the canvas and starts
            // the teardown through state 12.
            case 5:
            case 21: {
                GameThread.clearMessages();
                PacketRouter.sendPing(PlayerState2.getInstance().stage);
                MainCanvas.getInstance().reset();
                GameEngine.setState(12);
                // Step 2 is neither 0 nor 1, so the countdown in update() stops and the prompt
                // does not return; with pendingAction 2 the teardown's last phase then opens the
                // server list (screen 8).
                GameEngine.pendingAction = 2;
                tutorialStep = 2;
                tutorialTimer = 0;
                break;
            }
            case 22: {
                // Declining goes back to step 0 with the timer at zero, which starts another
                // 5000-frame countdown in state 1.
                tutorialStep = 0;
                tutorialTimer = 0;
                break;
            }
        }
        // Keys other than 5, 21 and 22 are consumed as well while the prompt is open.
        MainCanvas.lastAction = -1;
        MainCanvas.lastAction = -1;
        MainCanvas.lastKey = -1;
        MainCanvas.keyHeld = false;
    }

    /**
     * Draws the HUD from top to bottom. The frame counter it advances paces the minimap animation.
     */
    private void paintHud(final Graphics graphics) {
        ++this.frameTick;
        int top;
        // Everything in the HUD moves 20 px down while the toast strip is showing.
        if (toastCount > 0) {
            top = 20;
        }
        else {
            top = 0;
        }
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        // Centres the UI image, because - binds tighter than >>. With a 240 px screen and a 120 px
        // image, hudX is 60.
        final short hudX = (short)(GameData.screenWidth - UiImages.getUi().getWidth() >> 1);
        final PlayerState2 playerState = PlayerState2.getInstance();
        if (GameEngine.state != 5) {
            if (UiImages.getUi() == null) {
                UiImages.loadUi();
            }
            else {
                graphics.drawImage(UiImages.getUi(), hudX, top, 20);
            }
            final GameState player = EntryTable.getEntry(0);
            // HP, MP and experience bars are drawn as full images clipped to the filled width. HP
            // at 50 of 200 shows 33 * 50 / 200 = 8 px. mapRows, mapCols and wallet.weight must be
            // non-zero.
            graphics.setClip(hudX + 34, top + 1, 33 * player.tileWidth / player.mapRows, 6);
            graphics.drawImage(UiImages.getHp(), hudX + 34, top + 1, 20);
            graphics.setClip(hudX + 68, top + 1, 33 * player.tileHeight / player.mapCols, 6);
            graphics.drawImage(UiImages.getMp(), hudX + 68, top + 1, 20);
            // The experience bar is 88 px wide and 2 px high. storage.weight 30 of wallet.weight
            // 120 fills 22 px.
            graphics.setClip(hudX + 13, top + 8, 88 * playerState.storage.weight / playerState.wallet.weight, 2);
            graphics.drawImage(UiImages.getExp(), hudX + 13, top + 8, 20);
            // Draws the level icon and then wallet.tag in 5 px digit images just to its right.
            graphics.setClip(hudX + 13, top + 1, 8, 5);
            graphics.drawImage(UiImages.getNum(), hudX + 13, top + 1, 20);
            RenderUtil.drawNumberImages(graphics, new StringBuffer().append(playerState.wallet.tag).toString(), hudX + 22, top + 1, 2, UiImages.getNum(), 0, 5, 5, 5, false);
        }
        if (GameEngine.state != 5) {
            this.paintTarget(graphics);
        }
        // The skill bar is shown except in state 5 and except in state 2 while scene 15 is open.
        if ((((GameEngine.state == 2 && SceneManager.getInstance().currentId == 15) ? 0 : 1) & ((GameEngine.state != 5) ? 1 : 0)) != 0) {
            this.paintSkillBar(graphics);
        }
        // States 2, 3, 4, 5 and 9 use the bottom rows. All other states use the bottom bar.
        switch (GameEngine.state) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 9: {
                GameMenu.drawBottomRows(graphics);
                break;
            }
            default: {
                GameMenu.drawBottomBar(graphics);
                break;
            }
        }
        // radarSetting 0 shows the minimap, the pulsing cursor, the markers and the scrolling
        // outlined title. Any other value shows a static shadowed title instead.
        if (SettingsForm.radarSetting == 0) {
            if (GameEngine.state != 5) {
                this.battleMap.paintMiniMap(graphics, top);
                graphics.setClip(GameData.screenWidth - 2 * this.battleMap.mapCols - 3, 16 + top, 2 * this.battleMap.mapCols - 3, 2 * this.battleMap.mapRows);
                graphics.setColor(65280);
                final GameState player = EntryTable.getEntry(0);
                // The minimap draws 2 px per tile. cell packs the tile column and row, and the
                // divide and modulo unpack them. With mapCols 20 and position (48, 80), tile (3,
                // 5) gives cell 4*20*3 + 10 = 250, so the cursor sits 250/40 = 6 px right and
                // 250%40 = 10 px down. The tile row must stay below mapCols, or it spills into
                // the column.
                final int cell = 2 * (player.startTick / 16) * 2 * this.battleMap.mapCols + 2 * (player.endTick / 16);
                final int cursorX = GameData.screenWidth - 2 * this.battleMap.mapCols - 6 + cell / (2 * this.battleMap.mapCols);
                final int cursorY = 16 + top + 3 + cell % (2 * this.battleMap.mapCols);
                graphics.drawRect(cursorX - this.cursorSize, cursorY - this.cursorSize, 2 * this.cursorSize, 2 * this.cursorSize);
                // The cursor shrinks one step every third frame from 5 to 1 and is reset to 5 when
                // it reaches 0, so one pulse lasts about 15 frames.
                if (this.frameTick % 3 == 0) {
                    --this.cursorSize;
                }
                if (this.cursorSize == 0) {
                    this.cursorSize = 5;
                }
                // Markers use the same packing as the cursor, but states and counters already hold
                // tile indices, so there is no divide by 16. There are focusRow markers.
                for (int i = 0; i < this.battleMap.mapData.focusRow; ++i) {
                    final int markerCell = 2 * this.battleMap.mapData.states[i] * 2 * this.battleMap.mapCols + 2 * this.battleMap.mapData.counters[i];
                    final int markerX = GameData.screenWidth - 2 * this.battleMap.mapCols - 6 + markerCell / (2 * this.battleMap.mapCols);
                    final int markerY = 16 + top + 3 + markerCell % (2 * this.battleMap.mapCols);
                    graphics.setColor(65975);
                    graphics.fillRect(markerX - this.pulseSize, markerY - this.pulseSize, 4 * this.pulseSize, 4 * this.pulseSize);
                }
                // At pulseSize 0 the fill is 0 px wide and draws nothing, so the markers blink
                // every six frames.
                if (this.frameTick % 6 == 0) {
                    --this.pulseSize;
                }
                if (this.pulseSize < 0) {
                    this.pulseSize = 1;
                }
                // Four white copies offset by 1 px make the outline, and the coloured copy is
                // drawn on top.
                graphics.setColor(16777215);
                graphics.drawString(this.battleMap.mapData.title, this.hudTextX - 1, top + 17, 20);
                graphics.setColor(16777215);
                graphics.drawString(this.battleMap.mapData.title, this.hudTextX + 1, top + 17, 20);
                graphics.setColor(16777215);
                graphics.drawString(this.battleMap.mapData.title, this.hudTextX, top + 17 - 1, 20);
                graphics.setColor(16777215);
                graphics.drawString(this.battleMap.mapData.title, this.hudTextX, top + 17 + 1, 20);
                graphics.setColor(2384834);
                graphics.drawString(this.battleMap.mapData.title, this.hudTextX, top + 17, 20);
                // The title scrolls left 1 px per frame. Once its right end passes the minimap's
                // left edge, it restarts from GameData.screenWidth - 6.
                --this.hudTextX;
                if (this.hudTextX + RenderUtil.defaultFont.stringWidth(this.battleMap.mapData.title) + 1 < GameData.screenWidth - 2 * this.battleMap.mapCols - 6) {
                    this.hudTextX = GameData.screenWidth - 6;
                }
            }
        }
        else {
            // A dark copy 2 px from the edge, then a light copy 1 px right and 1 px down.
            graphics.setColor(2627339);
            graphics.drawString(this.battleMap.mapData.title, GameData.screenWidth - RenderUtil.defaultFont.stringWidth(this.battleMap.mapData.title) - 2, top + 17, 20);
            graphics.setColor(16774236);
            graphics.drawString(this.battleMap.mapData.title, GameData.screenWidth - RenderUtil.defaultFont.stringWidth(this.battleMap.mapData.title) - 1, top + 17 + 1, 20);
        }
        // Faces are stacked 20 px apart from top + 32, each drawn over a frame image.
        if (IdNameTable.isActive()) {
            final byte count = (byte)statusIcons.length;
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            for (byte i = 0; i < count; ++i) {
                graphics.drawImage(UiImages.getFaceFrame(), 6, top + 32 + i * 20, 20);
                graphics.drawImage(UiImages.getFaces()[statusIcons[i]], 6, top + 32 + i * 20, 20);
            }
        }
        // Messages, the rank-up text and the notice are drawn last so they sit above the bars and
        // the minimap.
        paintMessages(graphics);
        if (GameEngine.state == 1) {
            paintRankUp(graphics);
        }
        if (showMessage) {
            paintNotice(graphics);
        }
        // Wrapping at 100 keeps the tick small. 100 is a multiple of neither 3 nor 6, so the first
        // pulse step after a wrap comes one frame early.
        if (this.frameTick == 100) {
            this.frameTick = 0;
        }
    }

    /**
     * Draws skill slots 1 to 3. Slot 0 is charged but never drawn here.
     */
    private void paintSkillBar(final Graphics graphics) {
        final PlayerState2 playerState = PlayerState2.getInstance();
        short barY;
        // While chat entries exist, the bar moves up 40 px to stay above the 40 px chat panel.
        if (logCount > 0) {
            barY = (short)(GameData.screenHeight - 60);
        }
        else {
            barY = (short)(GameData.screenHeight - 20);
        }
        // With a 240 px screen, barX is (240 - 54) >> 1 = 93 and iconBase is 95, so slots 1, 2 and
        // 3 sit at x 95, 114 and 133, 19 px apart.
        final short barX = (short)(GameData.screenWidth - 54 >> 1);
        final short iconBase = (short)(barX + 2);
        final short slotX = (short)(iconBase - 19);
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        for (byte i = 1; i < 4; ++i) {
            final short skillId = playerState.consts[i];
            final short charge = (short)playerState.bonuses[i];
            final short cooldown = (short)playerState.penalties[i];
            final ItemEffects skill = this.renderer.templates[i];
            if (UiImages.getSkill() != null) {
                if (skillId > 0) {
                    // A charging skill with an id above 4 and a non-zero cooldown shows only the
                    // charged part of its icon. Charge 40 of 80 gives a clip 15 * 40 / 80 = 7 px
                    // wide. Other skills show the full 15 px icon.
                    if (cooldown != 0 && skillId > 4) {
                        if (skillId > 4) {
                            graphics.setClip(slotX + 19 * i, barY, 15 * charge / cooldown, 15);
                            UiImages.drawSkillIcon(graphics, skill.total, slotX + 19 * i, barY, false);
                        }
                    }
                    else {
                        graphics.setClip(slotX + 19 * i, barY, 15, 15);
                        UiImages.drawSkillIcon(graphics, skill.total, slotX + 19 * i, barY, false);
                    }
                    if (skillId > 4) {
                        graphics.drawImage(rangeImages[i - 1], slotX + 19 * i, barY, 20);
                    }
                }
            }
        }
        // The clip is reset to the full screen so later HUD drawing is not cut off.
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    /**
     * Releasing a direction stops the player unless directionHeld is set, in which case movement
     * continues until action 5.
     */
    public final void keyReleased() {
        if (MainCanvas.releasedAction >= 0 && MainCanvas.releasedAction <= 3 && !this.directionHeld) {
            EntryTable.getEntry(0).index = -1;
        }
    }

    /**
     * Each frame every slot's charge moves one step toward its cooldown and stops there. update()
     * treats a slot as ready once charge is at least the cooldown.
     */
    private static void chargeSkills() {
        final PlayerState2 playerState = PlayerState2.getInstance();
        for (byte i = 0; i < 4; ++i) {
            if (playerState.bonuses[i] < playerState.penalties[i]) {
                playerState.bonuses[i]++;
            }
        }
    }

    /**
     * Applies a skill's effects to the wallet, with amounts from playerState.grid[slot]. Sign 2
     * adds and any other sign subtracts. updateBuffs() does the reverse on expiry, adding for sign
     * 1 and subtracting otherwise.
     */
    public static void applySkillEffects(final ItemEffects skill, final byte slot) {
        final PlayerState2 playerState = PlayerState2.getInstance();
        // grid[slot] must have at least as many entries as effectTypes, which loadSkillInfo()
        // always sizes to 3. Types 0 and below are skipped.
        for (byte i = 0; i < skill.effectTypes.length; ++i) {
            if (skill.effectTypes[i] > 0) {
                if (skill.effectTypes[i] == 2) {
                    if (skill.effectSigns[i] == 2) {
                        playerState.wallet.health += playerState.grid[slot][i];
                    }
                    else {
                        playerState.wallet.health -= playerState.grid[slot][i];
                    }
                }
                else if (skill.effectTypes[i] == 4) {
                    if (skill.effectSigns[i] == 2) {
                        playerState.wallet.speed += playerState.grid[slot][i];
                    }
                    else {
                        playerState.wallet.speed -= playerState.grid[slot][i];
                    }
                }
                else if (skill.effectTypes[i] == 5) {
                    if (skill.effectSigns[i] == 2) {
                        playerState.wallet.armor += playerState.grid[slot][i];
                    }
                    else {
                        playerState.wallet.armor -= playerState.grid[slot][i];
                    }
                }
                else if (skill.effectTypes[i] == 6) {
                    if (skill.effectSigns[i] == 2) {
                        playerState.wallet.damage += playerState.grid[slot][i];
                    }
                    else {
                        playerState.wallet.damage -= playerState.grid[slot][i];
                    }
                }
                else if (skill.effectTypes[i] == 7) {
                    if (skill.effectSigns[i] == 2) {
                        playerState.wallet.defense += playerState.grid[slot][i];
                    }
                    else {
                        playerState.wallet.defense -= playerState.grid[slot][i];
                    }
                }
                else if (skill.effectTypes[i] == 8) {
                    // Type 8 changes both agility and luck by the same amount.
                    if (skill.effectSigns[i] == 2) {
                        playerState.wallet.agility += playerState.grid[slot][i];
                        playerState.wallet.luck += playerState.grid[slot][i];
                    }
                    else {
                        playerState.wallet.agility -= playerState.grid[slot][i];
                        playerState.wallet.luck -= playerState.grid[slot][i];
                    }
                }
                else if (skill.effectTypes[i] == 9) {
                    if (skill.effectSigns[i] == 2) {
                        playerState.wallet.dexterity += playerState.grid[slot][i];
                    }
                    else {
                        playerState.wallet.dexterity -= playerState.grid[slot][i];
                    }
                }
                else if (skill.effectTypes[i] == 10) {
                    if (skill.effectSigns[i] == 2) {
                        playerState.wallet.wisdom += playerState.grid[slot][i];
                    }
                    else {
                        playerState.wallet.wisdom -= playerState.grid[slot][i];
                    }
                }
                else if (skill.effectTypes[i] == 12) {
                    if (skill.effectSigns[i] == 2) {
                        playerState.wallet.endurance += playerState.grid[slot][i];
                    }
                    else {
                        playerState.wallet.endurance -= playerState.grid[slot][i];
                    }
                }
                else if (skill.effectTypes[i] == 14) {
                    if (skill.effectSigns[i] == 2) {
                        playerState.wallet.vitality += playerState.grid[slot][i];
                    }
                    else {
                        playerState.wallet.vitality -= playerState.grid[slot][i];
                    }
                }
            }
        }
    }

    /**
     * Buff timers count down once per frame. When one reaches zero, its effects are reversed, one
     * popup per effect is pushed, and the entry is removed. The loop bound drops with each removal,
     * and the freed slot is visited again for the entry moved into it.
     */
    private static void updateBuffs() {
        final PlayerState2 playerState = PlayerState2.getInstance();
        for (byte count = playerState.slotCount, slot = 0; slot < count; ++slot) {
            if (playerState.counts[slot] <= 0) {
                // The template is read again from the skill table using the buff's id in ranks, so
                // the effects reversed are those in the table now.
                final ItemEffects skill = loadSkillInfo(playerState.ranks[slot]);
                for (byte i = 0; i < skill.effectTypes.length; ++i) {
                    if (skill.effectTypes[i] > 0) {
                        if (skill.effectTypes[i] == 2) {
                            if (skill.effectSigns[i] == 1) {
                                playerState.wallet.health += playerState.grid[slot][i];
                            }
                            else {
                                playerState.wallet.health -= playerState.grid[slot][i];
                            }
                        }
                        else if (skill.effectTypes[i] == 4) {
                            if (skill.effectSigns[i] == 1) {
                                playerState.wallet.speed += playerState.grid[slot][i];
                            }
                            else {
                                playerState.wallet.speed -= playerState.grid[slot][i];
                            }
                        }
                        else if (skill.effectTypes[i] == 5) {
                            if (skill.effectSigns[i] == 1) {
                                playerState.wallet.armor += playerState.grid[slot][i];
                            }
                            else {
                                playerState.wallet.armor -= playerState.grid[slot][i];
                            }
                        }
                        else if (skill.effectTypes[i] == 6) {
                            if (skill.effectSigns[i] == 1) {
                                playerState.wallet.damage += playerState.grid[slot][i];
                            }
                            else {
                                playerState.wallet.damage -= playerState.grid[slot][i];
                            }
                        }
                        else if (skill.effectTypes[i] == 7) {
                            if (skill.effectSigns[i] == 1) {
                                playerState.wallet.defense += playerState.grid[slot][i];
                            }
                            else {
                                playerState.wallet.defense -= playerState.grid[slot][i];
                            }
                        }
                        else if (skill.effectTypes[i] == 8) {
                            if (skill.effectSigns[i] == 1) {
                                playerState.wallet.agility += playerState.grid[slot][i];
                                playerState.wallet.luck += playerState.grid[slot][i];
                            }
                            else {
                                playerState.wallet.agility -= playerState.grid[slot][i];
                                playerState.wallet.luck -= playerState.grid[slot][i];
                            }
                        }
                        else if (skill.effectTypes[i] == 9) {
                            if (skill.effectSigns[i] == 1) {
                                playerState.wallet.dexterity += playerState.grid[slot][i];
                            }
                            else {
                                playerState.wallet.dexterity -= playerState.grid[slot][i];
                            }
                        }
                        else if (skill.effectTypes[i] == 10) {
                            if (skill.effectSigns[i] == 1) {
                                playerState.wallet.wisdom += playerState.grid[slot][i];
                            }
                            else {
                                playerState.wallet.wisdom -= playerState.grid[slot][i];
                            }
                        }
                        else if (skill.effectTypes[i] == 12) {
                            if (skill.effectSigns[i] == 1) {
                                playerState.wallet.endurance += playerState.grid[slot][i];
                            }
                            else {
                                playerState.wallet.endurance -= playerState.grid[slot][i];
                            }
                        }
                        else if (skill.effectTypes[i] == 14) {
                            if (skill.effectSigns[i] == 1) {
                                playerState.wallet.vitality += playerState.grid[slot][i];
                            }
                            else {
                                playerState.wallet.vitality -= playerState.grid[slot][i];
                            }
                        }
                        else if (skill.effectTypes[i] == 15) {
                            if (skill.effectSigns[i] == 1) {
                                EntryTable.getEntry(0).walkSpeed += playerState.grid[slot][i];
                            }
                            else {
                                EntryTable.getEntry(0).walkSpeed -= playerState.grid[slot][i];
                            }
                        }
                        else if (skill.effectTypes[i] == 16) {
                            if (skill.effectSigns[i] == 1) {
                                playerState.wallet.dexterity += playerState.grid[slot][i];
                            }
                            else {
                                playerState.wallet.dexterity -= playerState.grid[slot][i];
                            }
                        }
                        else if (skill.effectTypes[i] == 17) {
                            if (skill.effectSigns[i] == 1) {
                                playerState.wallet.charm += playerState.grid[slot][i];
                                playerState.wallet.strength += playerState.grid[slot][i];
                            }
                            else {
                                playerState.wallet.charm -= playerState.grid[slot][i];
                                playerState.wallet.strength -= playerState.grid[slot][i];
                            }
                        }
                        // cells is a five-deep popup stack with the newest at index 0. When index
                        // 0 is taken, entries 0 to 3 move down one place and the oldest, at index
                        // 4, is overwritten.
                        if (EntryTable.getEntry(0).cells[0] != null) {
                            for (byte j = 3; j >= 0; --j) {
                                EntryTable.getEntry(0).cells[j + 1] = EntryTable.getEntry(0).cells[j];
                            }
                        }
                        EntryTable.getEntry(0).cells[0] = RenderUtil.buildUnitFrame(skill.effectTypes[i], playerState.grid[slot][i], (byte)1, false);
                    }
                }
                // Later buffs (id, timer and values) move down one place and the freed id is zeroed.
                final byte last = (byte)(playerState.slotCount - 1);
                for (byte i = slot; i < last; ++i) {
                    playerState.ranks[i] = playerState.ranks[i + 1];
                    playerState.counts[i] = playerState.counts[i + 1];
                    System.arraycopy(playerState.grid[i + 1], 0, playerState.grid[i], 0, Math.min(playerState.grid[i].length, playerState.grid[i + 1].length));
                }
                playerState.ranks[playerState.slotCount - 1] = 0;
                playerState.slotCount--;
                --count;
                --slot;
            }
            else {
                playerState.counts[slot]--;
            }
        }
        // Timed stat changes are kept in four parallel fields: type in timers, amount in weights,
        // frames left in costs, and count in phase. On expiry the amount is subtracted, and only
        // the types listed in the switch change the wallet.
        for (byte count = playerState.phase, slot = 0; slot < count; ++slot) {
            if (playerState.costs[slot] <= 0) {
                switch (playerState.timers[slot]) {
                    case 2: {
                        playerState.wallet.health -= playerState.weights[slot];
                        break;
                    }
                    case 4: {
                        playerState.wallet.speed -= playerState.weights[slot];
                        break;
                    }
                    case 8: {
                        playerState.wallet.agility -= playerState.weights[slot];
                        playerState.wallet.luck -= playerState.weights[slot];
                        break;
                    }
                    case 9: {
                        playerState.wallet.dexterity -= playerState.weights[slot];
                        break;
                    }
                    case 10: {
                        playerState.wallet.wisdom -= playerState.weights[slot];
                        break;
                    }
                    case 12: {
                        playerState.wallet.endurance -= playerState.weights[slot];
                        break;
                    }
                    case 14: {
                        playerState.wallet.vitality -= playerState.weights[slot];
                        break;
                    }
                    case 17: {
                        playerState.wallet.charm -= playerState.weights[slot];
                        playerState.wallet.strength -= playerState.weights[slot];
                        break;
                    }
                }
                // Types, values and timers move down together; the vacated last entry is zeroed
                // after the count drops.
                for (byte i = slot; i < playerState.phase - 1; ++i) {
                    playerState.timers[i] = playerState.timers[i + 1];
                    playerState.weights[i] = playerState.weights[i + 1];
                    playerState.costs[i] = playerState.costs[i + 1];
                }
                playerState.phase--;
                playerState.timers[playerState.phase] = 0;
                playerState.weights[playerState.phase] = 0;
                --count;
                --slot;
            }
            else {
                playerState.costs[slot]--;
            }
        }
    }

    /**
     * Adds value to the wallet fields for the given type code. The codes are the same ones the
     * timed-change expiry in updateBuffs() subtracts. Types outside the switch, such as 5, 6 and
     * 7, change nothing.
     */
    public static void addStat(final short type, final short value) {
        final PlayerState2 playerState = PlayerState2.getInstance();
        switch (type) {
            case 2: {
                playerState.wallet.health += value;
                break;
            }
            case 4: {
                playerState.wallet.speed += value;
                break;
            }
            case 8: {
                playerState.wallet.agility += value;
                playerState.wallet.luck += value;
                break;
            }
            case 9: {
                playerState.wallet.dexterity += value;
                break;
            }
            case 10: {
                playerState.wallet.wisdom += value;
                break;
            }
            case 12: {
                playerState.wallet.endurance += value;
                break;
            }
            case 14: {
                playerState.wallet.vitality += value;
                break;
            }
            case 17: {
                playerState.wallet.charm += value;
                playerState.wallet.strength += value;
                break;
            }
        }
    }

    /**
     * Each floating text moves up 1 px per frame until y reaches GameData.screenHeight - 110 -
     * bottomMargin, then it is removed; that limit is 210 for a 320 px screen with no margin. An
     * emptied group is removed on the next pass. The index steps back after each removal so the
     * following element is not skipped.
     */
    private static void scrollMessages() {
        // Entries move up toward a fixed line and are dropped there. An empty group is dropped on
        // the next pass.
        if (PlayerState2.queueA.size() > 0) {
            for (int n = 0; n < PlayerState2.queueA.size(); ++n) {
                final Vector vector = (Vector)PlayerState2.queueA.elementAt(n);
                if (vector.size() > 0) {
                    for (int i = 0; i < vector.size(); ++i) {
                        final TextInfo text = (TextInfo)vector.elementAt(i);
                        if (text.offset > GameData.screenHeight - 110 - RenderUtil.bottomMargin) {
                            --text.offset;
                        }
                        else {
                            vector.removeElementAt(i);
                            --i;
                        }
                    }
                }
                else {
                    PlayerState2.queueA.removeElementAt(n);
                    --n;
                }
            }
        }
        // The right-hand column gets the same handling as the left.
        if (PlayerState2.queueB.size() > 0) {
            for (int n = 0; n < PlayerState2.queueB.size(); ++n) {
                final Vector vector = (Vector)PlayerState2.queueB.elementAt(n);
                if (vector.size() > 0) {
                    for (int i = 0; i < vector.size(); ++i) {
                        final TextInfo text = (TextInfo)vector.elementAt(i);
                        if (text.offset > GameData.screenHeight - 110 - RenderUtil.bottomMargin) {
                            --text.offset;
                        }
                        else {
                            vector.removeElementAt(i);
                            --i;
                        }
                    }
                }
                else {
                    PlayerState2.queueB.removeElementAt(n);
                    --n;
                }
            }
        }
    }

    /**
     * Text is clipped to the 70 px band above the 40 px chat panel. In Graphics, anchor 20 is
     * LEFT|TOP and 24 is RIGHT|TOP, so the right column is right-aligned to GameData.screenWidth -
     * rightMargin.
     */
    private static void paintMessages(final Graphics graphics) {
        // Each queue has its own column. The left column is anchored at x 3 and the right column
        // is right-aligned.
        if (PlayerState2.queueA.size() > 0) {
            graphics.setClip(1, GameData.screenHeight - 40 - 70, GameData.screenWidth, 70);
            for (int n = 0; n < PlayerState2.queueA.size(); ++n) {
                final Vector vector = (Vector)PlayerState2.queueA.elementAt(n);
                for (int i = 0; i < vector.size(); ++i) {
                    final TextInfo text = (TextInfo)vector.elementAt(i);
                    // TextInfo.length holds the colour. The outline is black when the text is
                    // white (16777215) and white otherwise, and GameData.noOutline skips it.
                    if (!GameData.noOutline) {
                        if (text.length == 16777215) {
                            graphics.setColor(0);
                        }
                        else {
                            graphics.setColor(16777215);
                        }
                        graphics.drawString(text.text.toString(), 4, text.offset, 20);
                        graphics.drawString(text.text.toString(), 2, text.offset, 20);
                        graphics.drawString(text.text.toString(), 3, text.offset + 1, 20);
                        graphics.drawString(text.text.toString(), 3, text.offset - 1, 20);
                    }
                    graphics.setColor(text.length);
                    graphics.drawString(text.text.toString(), 3, text.offset, 20);
                }
            }
        }
        if (PlayerState2.queueB.size() > 0) {
            graphics.setClip(1, GameData.screenHeight - 40 - 70, GameData.screenWidth, 70);
            for (int n = 0; n < PlayerState2.queueB.size(); ++n) {
                final Vector vector = (Vector)PlayerState2.queueB.elementAt(n);
                for (int i = 0; i < vector.size(); ++i) {
                    final TextInfo text = (TextInfo)vector.elementAt(i);
                    if (!GameData.noOutline) {
                        if (text.length == 16777215) {
                            graphics.setColor(0);
                        }
                        else {
                            graphics.setColor(16777215);
                        }
                        graphics.drawString(text.text.toString(), GameData.screenWidth - RenderUtil.rightMargin - 1, text.offset, 24);
                        graphics.drawString(text.text.toString(), GameData.screenWidth - RenderUtil.rightMargin + 1, text.offset, 24);
                        graphics.drawString(text.text.toString(), GameData.screenWidth - RenderUtil.rightMargin, text.offset + 1, 24);
                        graphics.drawString(text.text.toString(), GameData.screenWidth - RenderUtil.rightMargin, text.offset - 1, 24);
                    }
                    graphics.setColor(text.length);
                    graphics.drawString(text.text.toString(), GameData.screenWidth - RenderUtil.rightMargin, text.offset, 24);
                }
            }
        }
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    /**
     * Draws the rank-up text for as long as playerState.timer is positive, moving it up 1 px per
     * frame.
     */
    private static void paintRankUp(final Graphics graphics) {
        final PlayerState2 playerState = PlayerState2.getInstance();
        if (playerState.timer > 0) {
            final GameState player = EntryTable.getEntry(0);
            // At timer 50, HP and MP are refilled to their maximums before the text first appears.
            if (playerState.timer == 50) {
                player.tileWidth = player.mapRows;
                player.tileHeight = player.mapCols;
            }
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            final String s = "Ранг";
            graphics.setColor(16777215);
            // Centred within player.maxHp from x player.energy. The y value starts at exp + hp -
            // 100 + timer, so timer 50 draws 50 px above exp + hp and timer 1 draws 99 px above
            // it.
            graphics.drawString(s, player.energy + (player.maxHp - RenderUtil.defaultFont.stringWidth(s) >> 1) + 1, player.exp + player.hp - 100 + playerState.timer, 20);
            graphics.drawString(s, player.energy + (player.maxHp - RenderUtil.defaultFont.stringWidth(s) >> 1) - 1, player.exp + player.hp - 100 + playerState.timer, 20);
            graphics.drawString(s, player.energy + (player.maxHp - RenderUtil.defaultFont.stringWidth(s) >> 1), player.exp + player.hp - 100 + playerState.timer + 1, 20);
            graphics.drawString(s, player.energy + (player.maxHp - RenderUtil.defaultFont.stringWidth(s) >> 1), player.exp + player.hp - 100 + playerState.timer - 1, 20);
            graphics.setColor(1638623);
            graphics.drawString(s, player.energy + (player.maxHp - RenderUtil.defaultFont.stringWidth(s) >> 1), player.exp + player.hp - 100 + playerState.timer, 20);
            playerState.timer--;
        }
        else {
            // Zero and negative timers are set back to 0, so nothing is drawn.
            playerState.timer = 0;
        }
    }

    /**
     * Returns the name of record number index, counting from 1, in the map table, or null on a
     * read error. Each skipped record is a 2-byte id, a string, 21 fixed bytes, a count byte with
     * that many 3-byte entries, and 8 more bytes.
     */
    public static String readMapName(final short index) {
        ItemStore.getInstance();
        final DataInputStream stream = ItemStore.openBytes(MapView.unusedData);
        try {
            final short count = stream.readShort();
            for (int i = 0; i < index - 1; ++i) {
                if (index > count) {
                    break;
                }
                stream.skip(2L);
                ItemStore.getInstance().skipString(stream);
                stream.skip(21L);
                for (byte length = stream.readByte(), j = 0; j < length; ++j) {
                    stream.skip(3L);
                }
                stream.skip(8L);
            }
            // Skips the 2-byte id of the target record and reads the name that follows.
            stream.skip(2L);
            final String name = ItemStore.getInstance().readString(stream);
            stream.close();
            return name;
        }
        catch (IOException ex) {
            return null;
        }
    }

    /**
     * Returns the name of record number index, counting from 1, or null on a read error. Each
     * record is a 2-byte id, the name string and 5 more bytes. Index 3 skips two records and reads
     * the third record's name.
     */
    public static String readEntryName(final short index) {
        ItemStore.getInstance();
        final DataInputStream stream = ItemStore.openBytes(nameTable);
        try {
            // The record count is read and ignored, so an index past the end is not checked here.
            stream.readShort();
            for (short skipCount = (short)(index - 1), i = 0; i < skipCount; ++i) {
                stream.skip(2L);
                ItemStore.getInstance().skipString(stream);
                stream.skip(5L);
            }
            stream.skip(2L);
            final String name = ItemStore.getInstance().readString(stream);
            stream.close();
            return name;
        }
        catch (IOException ex) {
            return null;
        }
    }

    /**
     * Scans the skill table in order for the record whose id matches and returns a new ItemEffects
     * for it. Returns null when no record matches or a read fails.
     */
    public static ItemEffects loadSkillInfo(final short id) {
        final ItemEffects skill = new ItemEffects();
        ItemStore.getInstance();
        final DataInputStream stream = ItemStore.openBytes(skillTable);
        try {
            final short count = stream.readShort();
            GameData.maxSkills = 87;
            for (short total = count, i = 0; i < total; ++i) {
                final short entryId = stream.readShort();
                if (entryId == id) {
                    skill.baseValue = entryId;
                    skill.name = ItemStore.getInstance().readString(stream);
                    skill.sourceName = ItemStore.getInstance().readString(stream);
                    skill.rank = stream.readByte();
                    skill.stage = stream.readByte();
                    skill.target = stream.readByte();
                    skill.mode = stream.readByte();
                    skill.tier = stream.readByte();
                    skill.duration = stream.readByte();
                    skill.maxLevel = stream.readByte();
                    final byte typeCount = stream.readByte();
                    // effectTypes and effectSigns always have 3 slots, whatever the stored counts,
                    // and slots not read stay 0. applySkillEffects() and updateBuffs() then skip
                    // them because their type is 0.
                    skill.effectTypes = new byte[3];
                    for (byte j = 0; j < typeCount; ++j) {
                        skill.effectTypes[j] = stream.readByte();
                    }
                    skill.effectCount = stream.readByte();
                    final byte signCount = stream.readByte();
                    skill.effectSigns = new byte[3];
                    for (byte j = 0; j < signCount; ++j) {
                        skill.effectSigns[j] = stream.readByte();
                    }
                    final byte valueCount = stream.readByte();
                    // Three rows are allocated here. Row 0 has valueCount entries, and rows 1 and
                    // 2 are replaced near the end of the record.
                    skill.effectValues = new short[3][valueCount];
                    for (byte j = 0; j < valueCount; ++j) {
                        skill.effectValues[0][j] = stream.readShort();
                    }
                    // The rank a skill needs and its slot; the skip branch steps over the two as
                    // one 2-byte block.
                    skill.count = stream.readByte();
                    skill.slot = stream.readByte();
                    final byte requirementCount = stream.readByte();
                    skill.flags = new byte[requirementCount];
                    for (byte j = 0; j < requirementCount; ++j) {
                        skill.flags[j] = stream.readByte();
                    }
                    skill.levelCount = stream.readByte();
                    skill.phase = stream.readByte();
                    final byte frameCount = stream.readByte();
                    skill.weights = new byte[frameCount];
                    for (byte j = 0; j < frameCount; ++j) {
                        skill.weights[j] = stream.readByte();
                    }
                    final byte hitFrameCount = stream.readByte();
                    skill.ranges = new byte[hitFrameCount];
                    for (byte j = 0; j < hitFrameCount; ++j) {
                        skill.ranges[j] = stream.readByte();
                    }
                    final byte cooldownCount = stream.readByte();
                    skill.costs = new byte[cooldownCount];
                    for (byte j = 0; j < cooldownCount; ++j) {
                        skill.costs[j] = stream.readByte();
                    }
                    final byte damageCount = stream.readByte();
                    skill.minValues = new short[damageCount];
                    for (byte j = 0; j < damageCount; ++j) {
                        skill.minValues[j] = stream.readShort();
                    }
                    final byte castAnimCount = stream.readByte();
                    skill.maxValues = new short[castAnimCount];
                    for (byte j = 0; j < castAnimCount; ++j) {
                        skill.maxValues[j] = stream.readShort();
                    }
                    skill.total = stream.readShort();
                    final byte soundCount = stream.readByte();
                    skill.subclassMax = new byte[soundCount];
                    for (byte j = 0; j < soundCount; ++j) {
                        skill.subclassMax[j] = stream.readByte();
                    }
                    // A 4-byte int whose value is read and discarded.
                    stream.readInt();
                    final byte rangeCount = stream.readByte();
                    skill.subclassIds = new short[rangeCount];
                    for (byte j = 0; j < rangeCount; ++j) {
                        skill.subclassIds[j] = stream.readShort();
                    }
                    skill.subclassLogic = stream.readByte();
                    final byte hitAnimCount = stream.readByte();
                    skill.lengths = new short[hitAnimCount];
                    for (byte j = 0; j < hitAnimCount; ++j) {
                        skill.lengths[j] = stream.readShort();
                    }
                    skill.kind = stream.readByte();
                    skill.hitCount = stream.readByte();
                    final byte secondCount = stream.readByte();
                    skill.effectValues[1] = new short[secondCount];
                    for (byte j = 0; j < secondCount; ++j) {
                        skill.effectValues[1][j] = stream.readShort();
                    }
                    final byte thirdCount = stream.readByte();
                    skill.effectValues[2] = new short[thirdCount];
                    for (byte j = 0; j < thirdCount; ++j) {
                        skill.effectValues[2][j] = stream.readShort();
                    }
                    // The stream is closed only on the found path and at the end of the scan.
                    stream.close();
                    return skill;
                }
                // Skip the rest of a non-matching record
                ItemStore.getInstance().skipString(stream);
                // The skip sizes mirror the read branch field by field: 7 bytes for rank through
                // maxLevel, 2 for count and slot, 2 for levelCount and phase, 2
                // for total, 4 for the int, 1 for subclassLogic and 2 for kind and hitCount. A
                // field added to one branch must be added to the other, or every later record is
                // misread.
                ItemStore.getInstance().skipString(stream);
                stream.skip(7L);
                // The loops below are, in order: effect types, effectCount, effect signs, row 0
                // values (2 bytes each), count and slot, flags, levelCount and phase, then
                // weights.
                for (byte length = stream.readByte(), j = 0; j < length; ++j) {
                    stream.skip(1L);
                }
                stream.skip(1L);
                for (byte length = stream.readByte(), j = 0; j < length; ++j) {
                    stream.skip(1L);
                }
                for (byte length = stream.readByte(), j = 0; j < length; ++j) {
                    stream.skip(2L);
                }
                stream.skip(2L);
                for (byte length = stream.readByte(), j = 0; j < length; ++j) {
                    stream.skip(1L);
                }
                stream.skip(2L);
                for (byte length = stream.readByte(), j = 0; j < length; ++j) {
                    stream.skip(1L);
                }
                // Ranges, then costs, then minValues and maxValues at 2 bytes each. total comes
                // next, followed by subclassMax, the int, subclassIds, subclassLogic, lengths,
                // kind and hitCount, and then rows 1 and 2 of effectValues.
                for (byte length = stream.readByte(), j = 0; j < length; ++j) {
                    stream.skip(1L);
                }
                for (byte length = stream.readByte(), j = 0; j < length; ++j) {
                    stream.skip(1L);
                }
                for (byte length = stream.readByte(), j = 0; j < length; ++j) {
                    stream.skip(2L);
                }
                for (byte length = stream.readByte(), j = 0; j < length; ++j) {
                    stream.skip(2L);
                }
                stream.skip(2L);
                for (byte length = stream.readByte(), j = 0; j < length; ++j) {
                    stream.skip(1L);
                }
                stream.skip(4L);
                for (byte length = stream.readByte(), j = 0; j < length; ++j) {
                    stream.skip(2L);
                }
                stream.skip(1L);
                for (byte length = stream.readByte(), j = 0; j < length; ++j) {
                    stream.skip(2L);
                }
                stream.skip(2L);
                for (byte length = stream.readByte(), j = 0; j < length; ++j) {
                    stream.skip(2L);
                }
                for (byte length = stream.readByte(), j = 0; j < length; ++j) {
                    stream.skip(2L);
                }
            }
            stream.close();
            return null;
        }
        catch (IOException ex) {
            return null;
        }
    }

    /**
     * Scans item.bin for the record whose id matches and fills a new SceneData from it. Returns
     * null when no record matches, and passes read errors on to the caller.
     */
    public static SceneData loadItemInfo(final short id) throws IOException {
        final SceneData info = new SceneData();
        final DataInputStream stream = ItemStore.getInstance().openStream(true, "item.bin");
        for (short count = stream.readShort(), i = 0; i < count; ++i) {
            final short entryId = stream.readShort();
            if (entryId == id) {
                ItemStore.getInstance().skipString(stream);
                // direction, posX, posY, posZ, animFrame, layer and flags take 10 bytes, which is
                // what the skip branch jumps over.
                info.direction = stream.readByte();
                info.posX = stream.readShort();
                info.posY = stream.readShort();
                info.posZ = stream.readShort();
                info.animFrame = stream.readByte();
                info.layer = stream.readByte();
                info.flags = stream.readByte();
                final byte paletteCount = stream.readByte();
                info.tileId = stream.readShort();
                // The two optional shorts are stored only when paletteCount is above 1, and each
                // is narrowed to a byte.
                if (paletteCount > 1) {
                    info.tiles = new byte[2];
                    info.tiles[0] = (byte)stream.readShort();
                    info.tiles[1] = (byte)stream.readShort();
                }
                ItemStore.getInstance().skipString(stream);
                info.count = stream.readInt();
                final byte classCount = stream.readByte();
                info.data = new byte[classCount];
                for (byte j = 0; j < classCount; ++j) {
                    info.data[j] = stream.readByte();
                }
                // Colours and offsets are stored as two runs of attrCount ints. The skip branch
                // treats them as 8 bytes per attribute.
                final byte attrCount = stream.readByte();
                if (attrCount > 0) {
                    info.colors = new int[attrCount];
                    info.offsets = new int[attrCount];
                    for (byte j = 0; j < attrCount; ++j) {
                        info.colors[j] = stream.readInt();
                    }
                    for (byte j = 0; j < attrCount; ++j) {
                        info.offsets[j] = stream.readInt();
                    }
                }
                // Only the top bit of the last byte matters. A value of 0x81 gives visible true
                // and 0x01 gives false.
                info.visible = ((stream.readByte() & 0x80) == 0x80);
                stream.close();
                return info;
            }
            ItemStore.getInstance().skipString(stream);
            // Skips the 10 fixed bytes after the name string, then reads paletteCount and the
            // tileId short.
            stream.skip(10L);
            final byte paletteCount = stream.readByte();
            stream.readShort();
            if (paletteCount > 1) {
                stream.skip(4L);
            }
            ItemStore.getInstance().skipString(stream);
            stream.skip(4L);
            for (byte length = stream.readByte(), j = 0; j < length; ++j) {
                stream.skip(1L);
            }
            for (byte length = stream.readByte(), j = 0; j < length; ++j) {
                stream.skip(8L);
            }
            stream.skip(1L);
        }
        stream.close();
        return null;
    }

    /**
     * Appends a chat line with a channel prefix for channels 0 to 5. Other channels get no prefix.
     * logTexts must already exist, which init() makes sure of.
     */
    public static void addLogEntry(final byte channel, final String sender, final String text, final byte face) {
        String prefix = "";
        if (channel == 0) {
            prefix = "[Мир]";
        }
        else if (channel == 1) {
            prefix = "[Раса]";
        }
        else if (channel == 2) {
            prefix = "[Лока]";
        }
        else if (channel == 3) {
            prefix = "[Команда]";
        }
        else if (channel == 4) {
            prefix = "[Клан]";
        }
        else if (channel == 5) {
            prefix = "[Приват]";
        }
        final String string = prefix + sender + ":" + text;
        logLevels[logCount] = face;
        logTexts[logCount] = string;
        logKinds[logCount] = channel;
        // The timer starts only when the log was empty, so a new entry does not extend the time of
        // the head already showing.
        if (logCount == 0) {
            logTimer = 60;
        }
        ++logCount;
        // With 9 entries, the new line goes into index 9 and the count reaches 10. Entries then
        // move down one place, which drops the head at index 0 and leaves 9 entries.
        if (logCount >= 10) {
            for (byte i = 0; i < 9; ++i) {
                logTexts[i] = logTexts[i + 1];
                logKinds[i] = logKinds[i + 1];
                logLevels[i] = logLevels[i + 1];
            }
            --logCount;
        }
    }

    /**
     * Shows the head chat entry in the bottom 40 px panel for 60 frames, then moves to the next
     * entry. The message icon is drawn after the panel.
     */
    public final void paintChat(final Graphics graphics) {
        if (logCount > 0) {
            // When the head expires, the entries move down and the next one starts with 60 frames.
            // On the frame this happens, logLines is null, so only the panel is drawn.
            if (logTimer <= 0) {
                logTexts[0] = null;
                logKinds[0] = 0;
                for (byte count = logCount, i = 1; i < count; ++i) {
                    logTexts[i - 1] = logTexts[i];
                    logKinds[i - 1] = logKinds[i];
                    logLevels[i - 1] = logLevels[i];
                }
                --logCount;
                logTimer = 60;
                this.logLines = null;
            }
            else {
                --logTimer;
                if (this.logLines == null) {
                    // Wrapped to the screen width minus the 16 px face column, and kept until the
                    // head changes.
                    this.logLines = RenderUtil.wrapText(logTexts[0], RenderUtil.defaultFont, GameData.screenWidth - 16);
                }
            }
            graphics.setClip(0, GameData.screenHeight - 40, GameData.screenWidth, 40);
            if (SettingsForm.effectsSetting == 0) {
                UiImages.fillTiles(graphics, 0, GameData.screenHeight - 40, GameData.screenWidth, 40);
            }
            else {
                graphics.setColor(0);
                graphics.fillRect(0, GameData.screenHeight - 40, GameData.screenWidth, 40);
            }
            // Channels 0 and 1 share a colour. Channels outside 0 to 5 keep the colour last set.
            switch (logKinds[0]) {
                case 0:
                case 1: {
                    graphics.setColor(65535);
                    break;
                }
                case 2: {
                    graphics.setColor(16777215);
                    break;
                }
                case 3: {
                    graphics.setColor(13434624);
                    break;
                }
                case 4: {
                    graphics.setColor(14453760);
                    break;
                }
                case 5: {
                    graphics.setColor(2618270);
                    break;
                }
            }
            // Face icons are laid out four per row
            final byte faceCol = (byte)((logLevels[0] - 1) % 4);
            // Face number 6 gives column (6 - 1) % 4 = 1 and row (6 - 1) / 4 = 1. The sheet is
            // then drawn shifted 16 px left and 16 px up, so only that cell is inside the 16 by 16
            // clip.
            final byte faceRow = (byte)((logLevels[0] - 1) / 4);
            if (this.logLines != null) {
                // Above 40 the text slides in from the bottom 2 px per frame: timer 59 draws at
                // GameData.screenHeight - 2 and timer 41 at GameData.screenHeight - 38. Below 20 it slides up out
                // of the panel the same way. In between it rests at GameData.screenHeight - 40.
                if (logTimer > 40) {
                    for (byte i = 0; i < this.logLines.length; ++i) {
                        graphics.drawString(this.logLines[i], 17, GameData.screenHeight - (60 - logTimer) * 2 + RenderUtil.defaultFont.getHeight() * i, 20);
                    }
                    graphics.setClip(0, GameData.screenHeight - (60 - logTimer) * 2, 16, 16);
                    graphics.drawImage(UiImages.getFace(), 0 - faceCol * 16, GameData.screenHeight - (60 - logTimer) * 2 - faceRow * 16, 20);
                }
                else if (logTimer < 20) {
                    for (byte i = 0; i < this.logLines.length; ++i) {
                        graphics.drawString(this.logLines[i], 17, GameData.screenHeight - 40 - (20 - logTimer) * 2 + RenderUtil.defaultFont.getHeight() * i, 20);
                    }
                    graphics.setClip(0, GameData.screenHeight - 40, 16, 16 - (20 - logTimer) * 2);
                    graphics.drawImage(UiImages.getFace(), 0 - faceCol * 16, GameData.screenHeight - 40 - (20 - logTimer) * 2 - faceRow * 16, 20);
                }
                else {
                    for (byte i = 0; i < this.logLines.length; ++i) {
                        graphics.drawString(this.logLines[i], 17, GameData.screenHeight - 40 + RenderUtil.defaultFont.getHeight() * i, 20);
                    }
                    graphics.setClip(0, GameData.screenHeight - 40, 16, 16);
                    graphics.drawImage(UiImages.getFace(), 0 - faceCol * 16, GameData.screenHeight - 40 - faceRow * 16, 20);
                }
            }
        }
        // Drawn at the top right for flashTimer frames, whether or not any chat entry exists.
        if (flashTimer > 0) {
            graphics.drawImage(UiImages.getMessage(), GameData.screenWidth - 18, 24, 20);
            --flashTimer;
        }
    }

    /**
     * Scrolls the head toast across a 20 px strip, 5 px left per frame. The timer starts at (text
     * width + GameData.screenWidth/2)/5 and x is timer*5 - text width. A width of 240 and a 100 px text
     * give timer 44, starting at x 120. At timer 1 the next toast takes over with a fresh timer.
     */
    public static void paintToast(final Graphics graphics) {
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        if (toastCount > 0) {
            // The timer is checked at 1, not 0, so a head whose timer starts at 0 is dropped on
            // the next frame.
            if (toastTimer <= 1) {
                toastTexts[0] = null;
                toastKinds[0] = 0;
                for (byte count = toastCount, i = 1; i < count; ++i) {
                    toastTexts[i - 1] = toastTexts[i];
                    toastKinds[i - 1] = toastKinds[i];
                }
                --toastCount;
                if (toastCount > 0) {
                    toastTimer = (short)((RenderUtil.defaultFont.stringWidth(toastTexts[0]) + GameData.screenWidth / 2) / 5);
                }
            }
            else {
                --toastTimer;
            }
            // effectsSetting 0 fills the strip with tiles. Other values use a plain black fill.
            if (SettingsForm.effectsSetting == 0) {
                UiImages.fillTiles(graphics, 0, 0, GameData.screenWidth, 20);
            }
            else {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameData.screenWidth, 20);
            }
            graphics.setColor(16777215);
            if (toastTexts[0] != null) {
                final byte faceCol = (byte)((toastKinds[0] - 1) % 4);
                final byte faceRow = (byte)((toastKinds[0] - 1) / 4);
                final int textX = toastTimer * 5 - RenderUtil.defaultFont.stringWidth(toastTexts[0]);
                graphics.drawString(toastTexts[0], textX, 0, 20);
                // A face number above 0 draws its 16 px icon just left of the text, using the same
                // sheet packing as the chat panel.
                if (toastKinds[0] > 0) {
                    graphics.setClip(toastTimer * 5 - RenderUtil.defaultFont.stringWidth(toastTexts[0]) - 16, 0, 16, 16);
                    graphics.drawImage(UiImages.getFace(), toastTimer * 5 - RenderUtil.defaultFont.stringWidth(toastTexts[0]) - faceCol * 16 - 16, 0 - faceRow * 16, 20);
                }
            }
        }
    }

    /**
     * Queues a toast with no face icon.
     */
    public static void showToast(final String s) {
        showToast(s, (byte)0);
    }

    /**
     * Queues a toast. The arrays are created on demand, because reset() sets toastTexts to null.
     */
    public static void showToast(final String s, final byte face) {
        if (toastTexts == null) {
            toastTexts = new String[10];
        }
        if (toastKinds == null) {
            toastKinds = new byte[10];
        }
        // While there is room, the text is appended. The timer starts only when the queue was
        // empty, so the head keeps scrolling.
        if (toastCount < 10) {
            toastTexts[toastCount] = s;
            toastKinds[toastCount] = face;
            if (toastCount == 0) {
                toastTimer = (short)((RenderUtil.defaultFont.stringWidth(s) + GameData.screenWidth / 2) / 5);
            }
            ++toastCount;
        }
        else {
            // When full, the head is dropped, the new toast goes last, and the timer restarts for
            // the entry that is now the head.
            toastTexts[0] = null;
            for (byte i = 1; i < toastCount; ++i) {
                toastTexts[i - 1] = toastTexts[i];
                toastKinds[i - 1] = toastKinds[i];
            }
            --toastCount;
            toastTexts[toastCount] = s;
            toastKinds[toastCount] = face;
            ++toastCount;
            toastTimer = (short)((RenderUtil.defaultFont.stringWidth(toastTexts[0]) + GameData.screenWidth / 2) / 5);
        }
    }

    /**
     * Draws the target's name and a 25 px two-line HP bar. HP 30 of 60 fills 25 * 30 / 60 = 12 px.
     * The bar's y offset follows the toast strip like the rest of the HUD.
     */
    private void paintTarget(final Graphics graphics) {
        int top;
        if (toastCount > 0) {
            top = 20;
        }
        else {
            top = 0;
        }
        if (!this.showTarget) {
            return;
        }
        final GameState target = EntryTable.getEntry(this.targetId);
        if (!target.active) {
            this.showTarget = false;
            return;
        }
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        graphics.setColor(6889734);
        graphics.drawString(target.name, 0, top + 15, 20);
        graphics.setColor(0);
        graphics.drawRect(2, top + 30, 26, 3);
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        graphics.setColor(15408141);
        graphics.fillRect(3, top + 31, 25 * target.tileWidth / target.mapRows, 1);
        graphics.setColor(11404550);
        graphics.fillRect(3, top + 32, 25 * target.tileWidth / target.mapRows, 1);
    }

    /**
     * Empties the marker and object pools, the chat log and the toast queue. It also clears the
     * random bonus fields and its cooldown, so the next updateBonus() rolls at once while
     * IdNameTable is active.
     */
    public final void reset() {
        MarkerPool.clear();
        ObjectPool.releaseAll();
        logCount = 0;
        logTimer = 0;
        toastTimer = 0;
        toastTexts = null;
        toastCount = 0;
        bonusType = 0;
        bonusValue = 0;
        this.skillCooldown = 0;
    }

    /**
     * Enters state 7 and sends the reason code to the server only when notify is true.
     */
    public static void exitBattle(final boolean notify, final int reason) {
        GameEngine.setState(7);
        RenderUtil.frameTick = 0;
        final PlayerState2 playerState = PlayerState2.getInstance();
        if (notify) {
            PacketRouter.requestClanUpgradeAck(playerState.stage, (short)reason);
        }
    }

    /**
     * Uses the first bag item of kind 11 that has an HP material. The player must be alive and
     * have HP above 0 and below maximum.
     */
    private void useHpPotion() {
        final PlayerState2 playerState = PlayerState2.getInstance();
        final GameState player = EntryTable.getEntry(0);
        if (player.kind < 0 || player.tileWidth >= player.mapRows || player.tileWidth <= 0) {
            return;
        }
        for (byte count = playerState.bagSize, i = 0; i < count; ++i) {
            if (playerState.bag[i].getKind() == 11) {
                boolean found = false;
                // Within an item, the first matching material wins. Material 1 adds a flat amount,
                // 20 adds a percentage of maximum HP, and 22 adds a percentage to both HP and MP.
                for (byte length = (byte)playerState.bag[i].materials.length, j = 0; j < length && !found; ++j) {
                    switch (playerState.bag[i].materials[j]) {
                        case 1: {
                            player.tileWidth += playerState.bag[i].materialCounts[j];
                            this.pendingKind = 1;
                            this.pendingValue = playerState.bag[i].materialCounts[j];
                            found = true;
                            break;
                        }
                        case 20: {
                            // A percentage of maximum: with mapRows 300 and a count of 20, 300 *
                            // 20 / 100 = 60 HP is added now and kept as the tick amount.
                            player.tileWidth += (short)(player.mapRows * playerState.bag[i].materialCounts[j] / 100);
                            this.pendingKind = 1;
                            this.pendingValue = (short)(player.mapRows * playerState.bag[i].materialCounts[j] / 100);
                            found = true;
                            break;
                        }
                        case 22: {
                            player.tileWidth += (short)(player.mapRows * playerState.bag[i].materialCounts[j] / 100);
                            player.tileHeight += (short)(player.mapCols * playerState.bag[i].materialCounts[j] / 100);
                            this.pendingKind = 3;
                            this.pendingValue = (short)(player.mapCols * playerState.bag[i].materialCounts[j] / 100);
                            found = true;
                            break;
                        }
                    }
                }
                if (found) {
                    try {
                        // The item record's flags byte sets how many more ticks updatePotion()
                        // applies. When the read fails, pendingTicks keeps its old value.
                        this.pendingTicks = loadItemInfo(playerState.bag[i].code).flags;
                    }
                    catch (IOException ex) {}
                    this.tickDelay = 10;
                    // A one-unit copy is taken before removeItemAt() so the server is told which
                    // item was used and that one unit was used.
                    final Item2 used = playerState.bag[i].copy();
                    used.count = 1;
                    playerState.removeItemAt(i, (byte)1);
                    PacketRouter.sendSlotByteC(playerState.stage, i, (byte)1, used);
                    break;
                }
            }
        }
    }

    /**
     * MP version of useHpPotion(). Materials 3 (flat), 19 and 21 (percentage) and 22 (both) count
     * here. The player must be alive with MP below maximum.
     */
    private void useMpPotion() {
        final GameState player = EntryTable.getEntry(0);
        if (player.kind < 0 || player.tileHeight >= player.mapCols) {
            return;
        }
        final PlayerState2 playerState = PlayerState2.getInstance();
        for (byte count = playerState.bagSize, i = 0; i < count; ++i) {
            if (playerState.bag[i].getKind() == 11) {
                boolean found = false;
                for (byte length = (byte)playerState.bag[i].materials.length, j = 0; j < length && !found; ++j) {
                    switch (playerState.bag[i].materials[j]) {
                        case 3: {
                            player.tileHeight += playerState.bag[i].materialCounts[j];
                            this.pendingKind = 2;
                            this.pendingValue = playerState.bag[i].materialCounts[j];
                            found = true;
                            break;
                        }
                        case 19: {
                            player.tileHeight += (short)(player.mapCols * playerState.bag[i].materialCounts[j] / 100);
                            this.pendingKind = 2;
                            this.pendingValue = (short)(player.mapCols * playerState.bag[i].materialCounts[j] / 100);
                            found = true;
                            break;
                        }
                        case 21: {
                            player.tileHeight += (short)(player.mapCols * playerState.bag[i].materialCounts[j] / 100);
                            this.pendingKind = 2;
                            this.pendingValue = (short)(player.mapCols * playerState.bag[i].materialCounts[j] / 100);
                            found = true;
                            break;
                        }
                        case 22: {
                            player.tileWidth += (short)(player.mapRows * playerState.bag[i].materialCounts[j] / 100);
                            player.tileHeight += (short)(player.mapCols * playerState.bag[i].materialCounts[j] / 100);
                            this.pendingKind = 3;
                            this.pendingValue = (short)(player.mapCols * playerState.bag[i].materialCounts[j] / 100);
                            found = true;
                            break;
                        }
                    }
                }
                if (found) {
                    try {
                        this.pendingTicks = loadItemInfo(playerState.bag[i].code).flags;
                    }
                    catch (IOException ex) {}
                    this.tickDelay = 10;
                    final Item2 used = playerState.bag[i].copy();
                    used.count = 1;
                    playerState.removeItemAt(i, (byte)1);
                    PacketRouter.sendSlotByteC(playerState.stage, i, (byte)1, used);
                    break;
                }
            }
        }
    }

    /**
     * Each setter only sets its flag. update() acts on it during the first state-1 frame that
     * follows.
     */
    public static void setUpdatePending(final boolean pending) {
        updatePending = pending;
    }

    public static void setPlaceUnitsPending(final boolean pending) {
        placeUnitsPending = pending;
    }

    public static void setClearPending(final boolean pending) {
        clearPending = pending;
    }

    public static void setRefreshPending(final boolean pending) {
        refreshPending = pending;
    }

    public static void setRemovePending(final boolean pending) {
        removePending = pending;
    }

    /**
     * Cycle of the random group bonus. A roll while IdNameTable is active sets a 1200-frame
     * countdown, the bonus is reversed at 10, and the countdown reaches 0 before the next roll. A
     * bonus therefore lasts 1190 frames.
     */
    private void updateBonus() {
        if (this.skillCooldown == 10) {
            final PlayerState2 playerState = PlayerState2.getInstance();
            final GameState player = EntryTable.getEntry(0);
            // Only the types a roll can set (2, 4, 8, 10, 14 and 17) are reversed here.
            switch (bonusType) {
                case 2: {
                    playerState.wallet.health -= bonusValue;
                    break;
                }
                case 4: {
                    playerState.wallet.speed -= bonusValue;
                    break;
                }
                case 8: {
                    playerState.wallet.luck -= bonusValue;
                    playerState.wallet.agility -= bonusValue;
                    break;
                }
                case 10: {
                    playerState.wallet.wisdom -= bonusValue;
                    break;
                }
                case 14: {
                    playerState.wallet.vitality -= bonusValue;
                    break;
                }
                case 17: {
                    playerState.wallet.charm -= bonusValue;
                    playerState.wallet.strength -= bonusValue;
                    break;
                }
            }
            if (bonusType != 0) {
                if (player.cells[0] != null) {
                    for (byte i = 3; i >= 0; --i) {
                        player.cells[i + 1] = player.cells[i];
                    }
                }
                player.cells[0] = RenderUtil.buildUnitFrame(bonusType, bonusValue, (byte)1, false);
            }
            --this.skillCooldown;
        }
        else if (this.skillCooldown > 0) {
            --this.skillCooldown;
        }
        else if (this.skillCooldown <= 0) {
            final PlayerState2 playerState = PlayerState2.getInstance();
            if (IdNameTable.isActive()) {
                // Counts how often the side byte changes across the other members in list order,
                // starting from 0. Sides 1, 1, 2 give 2 changes. Sides 2, 2 give 1 change with
                // lastSide 2.
                byte sideChanges = 0;
                byte lastSide = 0;
                byte levelSum = 0;
                for (byte count = IdNameTable.getCount(), i = 0; i < count; ++i) {
                    if (IdNameTable.getIds()[i] != playerState.stage) {
                        if (lastSide != IdNameTable.getFirstBytes()[i]) {
                            lastSide = IdNameTable.getFirstBytes()[i];
                            sideChanges++;
                        }
                        levelSum += IdNameTable.getThirdBytes()[i];
                    }
                }
                // The count is taken to include the local player, so at least two members are
                // needed to avoid dividing by zero.
                final byte averageLevel = (byte)(levelSum / (IdNameTable.getCount() - 1));
                int chance;
                // Mixed sides allow rolls 0 to 6, otherwise rolls 0 to 3. A roll above the chance
                // gives no bonus.
                if (sideChanges == 2) {
                    chance = 6;
                }
                else {
                    chance = 3;
                }
                final byte roll;
                if ((roll = (byte)RenderUtil.randomInt(10)) <= chance) {
                    switch (roll) {
                        case 0: {
                            bonusType = 0;
                            break;
                        }
                        // Rolls 1 to 3 pick a different stat when every other member is on side 2.
                        // Level bands are under 15, under 30, and the rest. For example, roll 2
                        // with mixed sides at average 20 adds 30 wisdom as type 10.
                        case 1: {
                            if (sideChanges == 1 && lastSide == 2) {
                                if (averageLevel < 15) {
                                    bonusValue = 10;
                                }
                                else if (averageLevel < 30) {
                                    bonusValue = 15;
                                }
                                else {
                                    bonusValue = 20;
                                }
                                playerState.wallet.health += bonusValue;
                                bonusType = 2;
                                break;
                            }
                            if (averageLevel < 15) {
                                bonusValue = 3;
                            }
                            else if (averageLevel < 30) {
                                bonusValue = 5;
                            }
                            else {
                                bonusValue = 8;
                            }
                            playerState.wallet.luck += bonusValue;
                            playerState.wallet.agility += bonusValue;
                            bonusType = 8;
                            break;
                        }
                        case 2: {
                            if (sideChanges == 1 && lastSide == 2) {
                                if (averageLevel < 15) {
                                    bonusValue = 15;
                                }
                                else if (averageLevel < 30) {
                                    bonusValue = 20;
                                }
                                else {
                                    bonusValue = 25;
                                }
                                playerState.wallet.speed += bonusValue;
                                bonusType = 4;
                                break;
                            }
                            if (averageLevel < 15) {
                                bonusValue = 20;
                            }
                            else if (averageLevel < 30) {
                                bonusValue = 30;
                            }
                            else {
                                bonusValue = 40;
                            }
                            playerState.wallet.wisdom += bonusValue;
                            bonusType = 10;
                            break;
                        }
                        case 3: {
                            if (sideChanges == 1 && lastSide == 2) {
                                if (averageLevel < 15) {
                                    bonusValue = 4;
                                }
                                else if (averageLevel < 30) {
                                    bonusValue = 6;
                                }
                                else {
                                    bonusValue = 9;
                                }
                                playerState.wallet.charm += bonusValue;
                                playerState.wallet.strength += bonusValue;
                                bonusType = 17;
                                break;
                            }
                            if (averageLevel < 15) {
                                bonusValue = 5;
                            }
                            else if (averageLevel < 30) {
                                bonusValue = 10;
                            }
                            else {
                                bonusValue = 15;
                            }
                            playerState.wallet.vitality += bonusValue;
                            bonusType = 14;
                            break;
                        }
                        // Rolls 4 to 6 can only happen with mixed sides, so they have no side
                        // check.
                        case 4: {
                            if (averageLevel < 15) {
                                bonusValue = 10;
                            }
                            else if (averageLevel < 30) {
                                bonusValue = 15;
                            }
                            else {
                                bonusValue = 20;
                            }
                            playerState.wallet.health += bonusValue;
                            bonusType = 2;
                            break;
                        }
                        case 5: {
                            if (averageLevel < 15) {
                                bonusValue = 15;
                            }
                            else if (averageLevel < 30) {
                                bonusValue = 20;
                            }
                            else {
                                bonusValue = 25;
                            }
                            playerState.wallet.speed += bonusValue;
                            bonusType = 4;
                            break;
                        }
                        case 6: {
                            if (averageLevel < 15) {
                                bonusValue = 4;
                            }
                            else if (averageLevel < 30) {
                                bonusValue = 6;
                            }
                            else {
                                bonusValue = 9;
                            }
                            playerState.wallet.charm += bonusValue;
                            playerState.wallet.strength += bonusValue;
                            bonusType = 17;
                            break;
                        }
                    }
                    // A roll of 0 also pushes a popup, with type 0.
                    final GameState player = EntryTable.getEntry(0);
                    if (player.cells[0] != null) {
                        for (byte i = 3; i >= 0; --i) {
                            player.cells[i + 1] = player.cells[i];
                        }
                    }
                    player.cells[0] = RenderUtil.buildUnitFrame(bonusType, bonusValue, (byte)2, false);
                }
                else {
                    bonusType = 0;
                }
                // The countdown starts even when the roll gave nothing, so the next roll is 1200
                // frames later.
                this.skillCooldown = 1200;
            }
        }
    }

    /**
     * Each frame the camera moves a quarter of the way toward centring the player, clamped to the
     * map edges.
     */
    private void updateCamera() {
        final int offsetX = EntryTable.getEntry(0).startTick - (this.battleMap.cameraX + this.battleMap.viewWidth / 2);
        final int offsetY = EntryTable.getEntry(0).endTick - (this.battleMap.cameraY + this.battleMap.viewHeight / 2);
        // With the player at x 400, cameraX 200 and viewWidth 240, the offset is 400 - 320 = 80
        // and the step is 20. Integer division means offsets under 4 px give no step.
        final int stepX = offsetX / 4;
        final int stepY = offsetY / 4;
        final int mapWidth = this.battleMap.mapData.rankA * 16;
        // The map is rankA by rankB tiles of 16 px, and 4 extra pixels are allowed at the bottom.
        final int mapHeight = this.battleMap.mapData.rankB * 16 + 4;
        int dx = stepX;
        int dy = stepY;
        if (this.battleMap.cameraX + stepX > mapWidth - this.battleMap.viewWidth) {
            dx = mapWidth - this.battleMap.viewWidth - this.battleMap.cameraX;
        }
        else if (this.battleMap.cameraX + stepX < 0) {
            dx = 0 - this.battleMap.cameraX;
        }
        if (this.battleMap.cameraY + stepY > mapHeight - this.battleMap.viewHeight) {
            dy = mapHeight - this.battleMap.viewHeight - this.battleMap.cameraY;
        }
        else if (this.battleMap.cameraY + stepY < 0) {
            dy = 0 - this.battleMap.cameraY;
        }
        this.battleMap.scroll(dx, dy);
    }

    /**
     * Applies one potion tick every 11 frames: 10 frames counting tickDelay down, then the tick
     * itself.
     */
    private void updatePotion() {
        if (this.pendingTicks > 0) {
            if (this.tickDelay > 0) {
                --this.tickDelay;
            }
            else if (this.tickDelay == 0) {
                // Kind 3 adds nothing here, but its ticks still count down.
                if (this.pendingKind == 1) {
                    EntryTable.getEntry(0).tileWidth += this.pendingValue;
                }
                else if (this.pendingKind == 2) {
                    EntryTable.getEntry(0).tileHeight += this.pendingValue;
                }
                --this.pendingTicks;
                this.tickDelay = 10;
                // pendingKind goes back to 0 once the last tick is applied.
                if (this.pendingTicks <= 0) {
                    this.pendingKind = 0;
                }
            }
        }
    }

    private void updateRecovery() {
        final GameState player = EntryTable.getEntry(0);
        // The warning threshold is 2/5 of maximum. With mapRows 200, HP at 80 or less shows the
        // notice once, and the warning is armed again above 80.
        if (player.tileWidth > 2 * player.mapRows / 5 && !this.hpWarned) {
            this.hpWarned = true;
        }
        if (player.tileHeight > 2 * player.mapCols / 5 && !this.mpWarned) {
            this.mpWarned = true;
        }
        if (player.tileWidth <= 2 * player.mapRows / 5) {
            if (this.hpWarned) {
                showNotice("1 - НР  3 - МР");
            }
            this.hpWarned = false;
        }
        if (player.tileHeight <= 2 * player.mapCols / 5) {
            if (this.mpWarned) {
                showNotice("1 - НР  3 - МР");
            }
            this.mpWarned = false;
        }
        // Regeneration happens every 31 frames: 2% of maximum when the player is idle (index -1),
        // otherwise 1%. With mapRows 300 that is 6 or 3 HP. A maximum below 50 gives 0 when idle.
        if (this.blinkCounter < 30) {
            ++this.blinkCounter;
        }
        else {
            this.blinkCounter = 0;
            if (player.index == -1) {
                player.tileWidth += player.mapRows / 50;
                player.tileHeight += player.mapCols / 50;
            }
            else {
                player.tileWidth += player.mapRows / 100;
                player.tileHeight += player.mapCols / 100;
            }
        }
    }

    /**
     * Marks the renderer's end entry and the ones after it for the other members. Side 1 gets
     * level 0 and side 2 gets level 1, and each marked entry is drawn.
     */
    private void updateTargets() {
        short base;
        // Waits, leaving targetsPending set, until the end entry is active and is not entry 0.
        if (EntryTable.isActive(base = this.renderer.getEndIndex()) && base != 0) {
            // The first two entries are hidden before the members mark theirs again.
            for (byte i = 0; i < 2; ++i) {
                EntryTable.getEntry(base + i).paused = false;
            }
            for (byte i = 0; i < IdNameTable.getCount(); ++i) {
                if (IdNameTable.getFirstBytes()[i] == 1) {
                    if (IdNameTable.getIds()[i] != PlayerState2.getInstance().stage) {
                        EntryTable.getEntry(base).paused = true;
                        EntryTable.getEntry(base).level = 0;
                        base++;
                    }
                }
                else if (IdNameTable.getFirstBytes()[i] == 2 && IdNameTable.getIds()[i] != PlayerState2.getInstance().stage) {
                    EntryTable.getEntry(base).paused = true;
                    EntryTable.getEntry(base).level = 1;
                    base++;
                }
            }
            targetsPending = false;
        }
    }

    /**
     * Replaces any notice on screen and restarts its 80-frame display.
     */
    public static void showNotice(final String text) {
        showMessage = true;
        messageTimer = 0;
        messageText = text;
    }

    /**
     * Draws the notice centred at y 91 with a black outline. The timer advances once per painted
     * frame, so painting controls how long it shows.
     */
    private static void paintNotice(final Graphics graphics) {
        if (messageTimer < 80) {
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            graphics.setColor(0);
            graphics.drawString(messageText, (GameData.screenWidth - RenderUtil.defaultFont.stringWidth(messageText) >> 1) - 1, 91, 20);
            graphics.drawString(messageText, (GameData.screenWidth - RenderUtil.defaultFont.stringWidth(messageText) >> 1) + 1, 91, 20);
            graphics.drawString(messageText, GameData.screenWidth - RenderUtil.defaultFont.stringWidth(messageText) >> 1, 90, 20);
            graphics.drawString(messageText, GameData.screenWidth - RenderUtil.defaultFont.stringWidth(messageText) >> 1, 92, 20);
            graphics.setColor(5426431);
            graphics.drawString(messageText, GameData.screenWidth - RenderUtil.defaultFont.stringWidth(messageText) >> 1, 91, 20);
            ++messageTimer;
        }
        else {
            messageTimer = 0;
            showMessage = false;
            messageText = null;
        }
    }

    /**
     * Turns roster member slot into an active kind-4 unit at a random walkable tile, with its
     * name, level, lock, title and colour.
     */
    private void placeUnit(final int index, final int slot) {
        final GameState unit = EntryTable.getEntry(index);
        unit.resetDefaults();
        unit.setActive(true);
        unit.setKind(4);
        unit.active = true;
        unit.walkSpeed = 4;
        // With either GameSettings2 flag set, the members matching the selected or target index
        // are made inactive and not drawn.
        if ((GameSettings2.isSoundEnabled() || GameSettings2.isVibrationEnabled()) && (this.battleMap.mapData.clanIds[slot] == GameSettings2.getSelectedIndex() || this.battleMap.mapData.clanIds[slot] == GameSettings2.getTargetIndex())) {
            unit.paused = false;
            unit.setKind(-1);
            unit.active = false;
        }
        byte col = 0;
        byte row = 0;
        boolean found = false;
        // Pick a random tile whose centre and four neighbours are walkable
        while (!found) {
            // Columns come from the first tile row's length and rows from the number of tile rows.
            // The loop only ends once such a tile exists.
            col = (byte)RenderUtil.randomInt(this.battleMap.mapData.tiles[0].length);
            row = (byte)RenderUtil.randomInt(this.battleMap.mapData.tiles.length);
            if (this.battleMap.tileAt(col * 16, row * 16) == 1 && this.battleMap.tileAt(col * 16 - 8, row * 16) == 1 && this.battleMap.tileAt(col * 16 + 8, row * 16) == 1 && this.battleMap.tileAt(col * 16, row * 16 - 8) == 1 && this.battleMap.tileAt(col * 16, row * 16 + 8) == 1) {
                found = true;
            }
        }
        // Positions are in pixels, 16 per tile, and are the same fields that the minimap cursor
        // and updateCamera() read.
        unit.startTick = col * 16;
        unit.endTick = row * 16;
        unit.name = this.battleMap.mapData.memberNames[slot];
        // Role 1 with state 1 gives level 0 and role 1 otherwise gives 1. Other roles give 2 for
        // state 1 and 3 otherwise.
        if (this.battleMap.mapData.memberRoles[slot] == 1) {
            if (this.battleMap.mapData.memberStates[slot] == 1) {
                unit.level = 0;
            }
            else {
                unit.level = 1;
            }
        }
        else if (this.battleMap.mapData.memberStates[slot] == 1) {
            unit.level = 2;
        }
        else {
            unit.level = 3;
        }
        if (this.battleMap.mapData.clanLevels[slot] == 1 && !GameSettings2.isSoundEnabled() && !GameSettings2.isVibrationEnabled()) {
            unit.locked = true;
        }
        else {
            unit.locked = false;
        }
        unit.title = this.battleMap.mapData.clanTitles[slot];
        this.setUnitColor(unit, slot);
    }

    /**
     * Sets counter to one value for clan rank 2 and to another value for every other rank.
     */
    private void setUnitColor(final GameState unit, final int slot) {
        final byte team;
        if ((team = this.battleMap.mapData.clanRanks[slot]) == 2) {
            unit.counter = 16711680;
        }
        else {
            unit.counter = 2228283;
        }
    }

    /**
     * Starts a wave: types 1 and 4 have 30 elements, 2 and 5 have 11, 3 and 6 have 3, and any
     * other type has none. Each element gets a random start delay and a random screen position.
     */
    private void startWave(final int type) {
        int count = 0;
        switch (type) {
            case 1: {
                count = 30;
                break;
            }
            case 2: {
                count = 11;
                break;
            }
            case 3: {
                count = 3;
                break;
            }
            case 4: {
                count = 30;
                break;
            }
            case 5: {
                count = 11;
                break;
            }
            case 6: {
                count = 3;
                break;
            }
        }
        this.waveKind = (short)type;
        waveCount = (short)count;
        waveTimers = new short[count];
        spawnPositions = new short[count][2];
        waveHits = new short[count];
        waveEffects = new short[count];
        waveDelay = 40;
        this.effectImage = null;
        for (byte i = 0; i < count; ++i) {
            waveTimers[i] = (short)RenderUtil.randomInt(20);
            spawnPositions[i][0] = (short)RenderUtil.randomInt((int)GameData.screenWidth);
            spawnPositions[i][1] = (short)RenderUtil.randomInt((int)GameData.screenHeight);
            waveHits[i] = 0;
            if (this.waveKind <= 2) {
                waveEffects[i] = (short)RenderUtil.randomInt(2);
            }
            else {
                waveEffects[i] = 0;
            }
        }
    }

    /**
     * Puts the type in the first free slot. When all 10 slots are full, the type is dropped.
     */
    public static void queueWave(final int type) {
        for (byte length = (byte)spawnQueue.length, i = 0; i < length; ++i) {
            if (spawnQueue[i] == 0) {
                spawnQueue[i] = (short)type;
                break;
            }
        }
    }

    /**
     * With no wave running, the head of the queue starts and the rest move down. A running wave
     * lasts 40 frames, and the next wave starts on the frame after it ends.
     */
    private void updateWave() {
        if (this.waveKind == 0) {
            if (spawnQueue[0] != 0) {
                this.startWave(spawnQueue[0]);
                final byte last = (byte)(spawnQueue.length - 1);
                for (byte i = 0; i < last; ++i) {
                    spawnQueue[i] = spawnQueue[i + 1];
                }
                spawnQueue[spawnQueue.length - 1] = 0;
            }
        }
        else if (waveDelay > 0) {
            --waveDelay;
            for (byte length = (byte)waveTimers.length, i = 0; i < length; ++i) {
                waveTimers[i]++;
            }
        }
        else {
            this.waveKind = 0;
        }
    }

    private void paintWave(final Graphics graphics) {
        if (this.waveKind > 0) {
            for (short count = waveCount, i = 0; i < count; ++i) {
                // Frames are 3 ticks long. Timer 26 gives frame (26 - 20) / 3 = 2.
                final short frame = (short)((waveTimers[i] - 20) / 3);
                if (this.waveKind >= 1 && this.waveKind <= 3) {
                    // Effect kinds draw only while the timer is 20 to 30, which gives frames 0 to
                    // 3.
                    if (waveTimers[i] < 20 || waveTimers[i] > 30) {
                        continue;
                    }
                    this.paintWaveEffect(spawnPositions[i][0], spawnPositions[i][1], graphics, frame, waveEffects[i]);
                }
                else {
                    if (this.waveKind < 4 || this.waveKind > 6) {
                        continue;
                    }
                    short spriteFrame;
                    // Sprite kinds hold on frame 4 once they reach it. Timer 35 gives 5, which is
                    // capped to 4.
                    if ((spriteFrame = frame) > 4) {
                        spriteFrame = 4;
                    }
                    if (waveTimers[i] < 20) {
                        continue;
                    }
                    this.paintWaveSprite(spawnPositions[i][0], spawnPositions[i][1], graphics, spriteFrame);
                }
            }
        }
    }

    /**
     * The sheet is 74 px cells, with column frame and row row.
     */
    private void paintWaveEffect(final short x, final short y, final Graphics graphics, final short frame, final short row) {
        if (this.effectImage == null) {
            this.effectImage = RenderUtil.loadImage("effect/0");
        }
        graphics.setClip(x, y, 74, 74);
        graphics.drawImage(this.effectImage, x - frame * 74, y - row * 74, 20);
    }

    /**
     * The sheet is a row of 26 by 22 px cells, and each drawn cell gets one shine.
     */
    private void paintWaveSprite(final short x, final short y, final Graphics graphics, final short frame) {
        if (this.effectImage == null) {
            this.effectImage = RenderUtil.loadImage("effect/1");
        }
        graphics.setClip(x, y, 26, 22);
        graphics.drawImage(this.effectImage, x - frame * 26, y, 20);
        paintShines(x, y, 26, 22, graphics);
    }

    /**
     * The loop body runs once per call and places one shine fully inside the width by height box.
     */
    private void paintShines(final int x, final int y, final int width, final int height, final Graphics graphics) {
        for (int i = 0; i < 1; i = 1) {
            paintShine((short)(RenderUtil.randomInt(width - 9) + x), (short)(RenderUtil.randomInt(height - 9) + y), graphics);
        }
    }

    /**
     * The shine sheet has four 9 px frames, picked by RenderUtil.frameTick % 4.
     */
    private void paintShine(final int x, final int y, final Graphics graphics) {
        if (this.shineImage == null) {
            this.shineImage = RenderUtil.loadImage("effect/shine");
        }
        graphics.setClip(x, y, 9, 9);
        graphics.drawImage(this.shineImage, x - RenderUtil.frameTick % 4 * 9, y, 20);
    }

    /**
     * Lets other code see whether chat entries are queued.
     */
    public static byte getLogCount() {
        return logCount;
    }
}
