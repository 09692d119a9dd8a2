/*
 * Runs a turn-based battle screen held as a single shared instance. startBattle builds the units
 * from spawns into EntryTable, loads the images and sets up skill cooldowns. update runs every
 * frame and drives a state code: 0 intro, 1 action menu, 2 skill list, 3 bag, 4 and 5 target pick,
 * 6 waiting, 7 round resolution through nextRound, applyPendingMoves, applyEffects and
 * finishEffect, and 9 end animation. paint draws the HUD and the overlay for the current state,
 * and onKey turns input into moves sent with PacketRouter.sendMoveUnit. RenderUtil.frameTick
 * serves as the shared timer and is reset to 0 at each phase change; host, spawns, unitCount and
 * mode must be set before startBattle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Callers reach the screen through getInstance, and buildSkillOrder and paintSkills read skills
 * and progress through getInstance() rather than this, so they only see this object's data while
 * it is that shared instance.
 */
public final class BattleScreen {

    private static BattleScreen instance;
    /**
     * Owner whose renderer and battleMap this screen drives; startBattle, update, reset and
     * finishEffect all dereference host.renderer, so it must be assigned first.
     */
    public BattleScreen3 host;
    /**
     * Battle mode code; value 2 keeps the bag closed in the action menu and makes startBattle load
     * one extra image.
     */
    public byte mode;
    /** Число бойцов в бою. */
    public byte unitCount;
    /**
     * Number of side 0 units, counted in startBattle. Target encoding treats unit indexes below
     * this value as side 0, and for a side 1 unit subtracts it to get the position within that
     * side.
     */
    private byte leftCount;
    /**
     * Number of side 1 units; bounds the random pick in pickTarget and the cursor range in state
     * 4.
     */
    private byte rightCount;
    /** Сторона игрока. */
    private byte side;
    /** Индекс бойца игрока. */
    public byte selected;
    /** Описания бойцов. */
    public StatBlock[] spawns;
    /** Ожидающие применения эффекты. */
    public DataBlock[] pendingEffects;
    /** Ожидающие действия бойцов. */
    public SlotGroup[] pendingMoves;
    /** Режим хода: 0 = навык, 1 = предмет из рюкзака. */
    public byte actionMode;
    /** Идентификатор текущего навыка. */
    public short skillId;
    /** Текущая цель. */
    private short target;
    /**
     * Zeroed at the start of each round and on every menu confirm; the skill list sets it to the
     * chosen skill's duration.
     */
    public short hold;
    /** Состояние экрана боя. */
    public byte state = 0;
    /** Итог боя. */
    public byte endFlag;
    /** Стадия наложения эффектов. */
    private byte stepIndex = 0;
    /** Активный боец. */
    private byte actorIndex;
    /** Флаг применения эффекта. */
    public boolean resolving;
    /** Позиция курсора. */
    public byte cursor = 0;
    /** Размер массива способностей. */
    private byte abilityCount;
    /** Раунды с последнего использования рюкзака. */
    private byte roundsSinceBag;
    /**
     * Passed as the last argument of every sendMoveUnit call in this class; startBattle sets it to
     * 1.
     */
    public byte speed;
    /**
     * Copies of the bag items of kind 11, built by initAbilities and drawn by paintAbilities; the
     * same position in abilityIndexes holds the bag slot each copy came from.
     */
    private Item2[] abilities;
    /** Индексы предметов в рюкзаке. */
    private short[] abilityIndexes;
    /** Активное сообщение. */
    public String message;
    /** Общие позиции слотов. */
    public static short[] xPositions = new short[6];
    /** Общие позиции слотов. */
    public static short[] yPositions = new short[6];
    /**
     * Life bar x, indexed by side (spawn highByte): entry 0 for side 0, entry 1 for side 1.
     */
    public static short[] barX = new short[2];
    /**
     * Life bar y, indexed by slot within a side (spawn lowByte 0..2).
     */
    public static short[] barY = new short[3];
    /**
     * This image and the five below are loaded in startBattle and cleared in reset, so paint must
     * not run between reset and the next startBattle while active is true.
     */
    private Image timerImage;
    private Image lifeFrameImage;
    private Image lifeImage;
    private Image battleStartImage;
    private Image battleEndImage;
    private Image winImage;
    /** Текущая перезарядка навыков. */
    public short[] progress;
    /** Полная перезарядка навыков. */
    public short[] maxProgress;
    /** Навыки игрока. */
    public ItemEffects[] skills;
    /** Пункты меню хода. */
    private static final String[] menuItems;
    /** Экран боя инициализирован. */
    private static boolean active = false;
    /**
     * Indexes into skills in display order, with ready skills first; rebuilt by prepareSkillMenu
     * each time the skill list opens.
     */
    public static int[] visibleSkills;
    /**
     * First skill row shown; moves in steps of 4 because the list shows four rows.
     */
    public int skillScroll = 0;
    public int skillCursor = 0;
    /**
     * Count of ready skills at the front of visibleSkills; only rows below this can be highlighted
     * or chosen.
     */
    public int availableSkills = 0;
    /**
     * Same paging scheme as skillScroll, for the bag list in state 3.
     */
    public int abilityScroll = 0;
    public int abilityCursor = 0;

    public BattleScreen() {
        // Slot and bar positions depend on the width in GameData.screenWidth. Below 176 they are
        // fixed, from 176 to 208 they are offset from the right edge, and from 209 to 240 they are
        // fixed again. Wider screens keep whatever the arrays hold. Example: width 176 puts slot 0
        // at x 149 and slot 1 at x 125. Slots 0..2 belong to side 0 and slots 3..5 to side 1.
        if (GameData.screenWidth < 176) {
            xPositions[0] = 90;
            xPositions[1] = 99;
            xPositions[2] = 99;
            xPositions[3] = 12;
            xPositions[4] = 9;
            xPositions[5] = 9;
            yPositions[0] = 104;
            yPositions[1] = 72;
            yPositions[2] = 140;
            yPositions[3] = 104;
            yPositions[4] = 72;
            yPositions[5] = 140;
            barX[0] = 122;
            barX[1] = 1;
            barY[0] = 64;
            barY[1] = 27;
            barY[2] = 101;
        } else if (GameData.screenWidth <= 208) {
            // Example width 200: slot 0 at x 173, slots 1 and 2 at x 149, and the side 0 life bar
            // at x 195.
            xPositions[0] = (short) (GameData.screenWidth - 27);
            xPositions[1] = (short) (GameData.screenWidth - 51);
            xPositions[2] = (short) (GameData.screenWidth - 51);
            xPositions[3] = 22;
            xPositions[4] = 46;
            xPositions[5] = 46;
            yPositions[0] = 156;
            yPositions[1] = 125;
            yPositions[2] = 190;
            yPositions[3] = 156;
            yPositions[4] = 125;
            yPositions[5] = 190;
            barX[0] = (short) (GameData.screenWidth - 5);
            barX[1] = 1;
            barY[0] = 109;
            barY[1] = 70;
            barY[2] = 146;
        } else if (GameData.screenWidth <= 240) {
            // startBattle puts new arrays with these same values in place when
            // GameData.defaultMode is 3 or more, whatever the width.
            xPositions[0] = 204;
            xPositions[1] = 171;
            xPositions[2] = 171;
            xPositions[3] = 36;
            xPositions[4] = 69;
            xPositions[5] = 69;
            yPositions[0] = 215;
            yPositions[1] = 157;
            yPositions[2] = 269;
            yPositions[3] = 215;
            yPositions[4] = 157;
            yPositions[5] = 269;
            barX[0] = 231;
            barX[1] = 5;
            barY[0] = 171;
            barY[1] = 115;
            barY[2] = 227;
        }
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Sets the static flag that paint checks; startBattle sets it itself, to false first and to
     * true once setup is done.
     */
    public static void setActive(boolean value) {
        active = value;
    }

    /**
     * Creates the screen on the first call. It is synchronized, so two threads calling at the same
     * moment get one shared object.
     */
    public static synchronized BattleScreen getInstance() {
        if (instance == null) {
            instance = new BattleScreen();
        }
        return instance;
    }

    /**
     * Drops the battle images and the per-battle skill arrays and clears the renderer; update
     * calls it when the end animation is over. Afterwards skills, progress and maxProgress are
     * null, so growProgress and paintSkills need a fresh startBattle before they run.
     */
    private void reset() {
        active = false;
        host.renderer.reset();
        spawns = null;
        timerImage = null;
        lifeFrameImage = null;
        lifeImage = null;
        battleStartImage = null;
        battleEndImage = null;
        winImage = null;
        skills = null;
        progress = null;
        maxProgress = null;
    }

    /**
     * Entering state 6 (waiting) turns PacketSender back on, the same as update does when the
     * player's unit cannot act.
     */
    public final void setState(byte newState) {
        state = newState;
        if (state == 6) {
            PacketSender.enabled = true;
        }
    }

    /**
     * Per-frame driver. It runs the auto-target timeout, clears the message near the end of each
     * 32-tick cycle, branches on state, then refreshes positions and draw order. Only the
     * end-of-battle branch returns early, so updateBars does not run on that frame.
     */
    public final void update() {
        pickTarget();
        // The remainder exceeds 30 only when it is 31, so a message is cleared at ticks 31, 63, 95
        // and so on; frameTick is reset to 0 at phase changes, which restarts this cycle.
        if (RenderUtil.frameTick % 32 > 30) {
            message = null;
        }
        // frameTick was set to 0 on entering state 9, so this fires 30 ticks into the end
        // animation: the engine moves to state 6, battle resources are dropped and the renderer
        // gets fresh three-slot sprite arrays.
        if (state == 9 && RenderUtil.frameTick > 30) {
            GameEngine.setState(6);
            reset();
            host.renderer.sprites = new SpriteData[3];
            host.renderer.spriteImages = new Image[3];
            return;
        }
        // Kind -1 is what applyEffects and applyPendingMoves set when a unit's tileWidth falls to
        // 0, so a player in that condition skips the menu and waits.
        if (state == 1 && EntryTable.getEntry(selected).kind == -1) {
            state = 6;
            PacketSender.enabled = true;
        } else if (state == 1 && EntryTable.getEntry(selected).bufferA[1] == 1) {
            message = "Парализованное состояние" + EntryTable.getEntry(selected).bufferB[1] + "Раунд";
            PacketSender.enabled = true;
            if (selected < leftCount) {
                // The shift binds after the addition, so this is selected << 8 with side byte 0.
                // Example: selected 2 gives 512. On side 1 with leftCount 2, selected 3 gives (1
                // << 8) + 1 = 257.
                target = (short) (selected << 8 + 0);
            } else {
                target = (short) ((selected - leftCount << 8) + 1);
            }
            PacketRouter.sendMoveUnit(PlayerState2.getInstance().stage, (byte) 0, (short) 0, target, speed);
        } else if (state == 6) {
            // After the battle result arrives, waiting continues until frameTick reaches 60, then
            // the end animation starts from tick 0 and the pending effects are dropped.
            if (endFlag > 0 && RenderUtil.frameTick >= 60) {
                state = 9;
                RenderUtil.frameTick = 0;
                pendingEffects = null;
            }
        } else if (state == 7) {
            // State 7 resolves the round one stage at a time; nextRound is called once per update
            // until it puts state back to 1 or 9.
            nextRound();
        }
        updateBars();
    }

    /**
     * Acts for the player once frameTick reaches 150 in any state below 6. That is the tick at
     * which the countdown in paint, 15 minus frameTick / 10, hits 0.
     */
    private void pickTarget() {
        if (RenderUtil.frameTick < 150 || state >= 6) {
            return;
        }
        boolean found = false;
        // Draws random units from the opposing side until it finds one that is active and not kind
        // -1.
        while (!found) {
            short id;
            // Цель кодируется как (индекс на стороне << 8) + сторона.
            if (side == 0) {
                // Side 0 aims at side 1. A random r gives unit index leftCount + r and target (r
                // << 8) + 1. Example: leftCount 2 and r 1 give unit 3 and target 257.
                id = (short) (RenderUtil.randomInt(rightCount) + leftCount);
                target = (short) ((id - leftCount << 8) + 1);
            } else {
                id = (short) RenderUtil.randomInt(leftCount);
                target = (short) (id << 8 + 0);
            }
            if (EntryTable.isActive(id) && EntryTable.getEntry(id).kind != -1) {
                found = true;
            }
        }
        PlayerState2 player = PlayerState2.getInstance();
        // The automatic move always uses the first skill in player.ids.
        skillId = player.ids[0];
        PacketRouter.sendMoveUnit(player.stage, (byte) 0, skillId, target, speed);
        skillCursor = 0;
    }

    /**
     * Each frame advances unit animation, then derives energy and exp from position: energy =
     * startTick - maxHp / 2 and exp = endTick - hp. Example: startTick 149 and maxHp 20 give
     * energy 139. The draw order is then sorted by depth, with a flag that is true while the
     * engine is in state 5.
     */
    private void updateBars() {
        // the units' poses play on, as UnitManager.updateUnit does in state 5
        host.renderer.updateUnits(unitCount);
        host.renderer.updateVisibility(unitCount);
        int i = 0;

        while (i < unitCount) {
            GameState te;
            te = EntryTable.getEntry(i);
            // startTick and endTick are screen positions here: applyEffects and startBattle load
            // them from xPositions and yPositions.
            te.energy = te.startTick - (te.maxHp >> 1);
            te.exp = te.endTick - te.hp;
            i += 1;
        }
        host.renderer.sortByDepth(unitCount, GameEngine.state == 5);
    }

    /**
     * Called on each tick of state 7 and has three stages. While stepIndex is negative it only
     * runs applyPendingMoves, which sets stepIndex to 0 once more than 10 ticks have passed. While
     * pendingEffects is non-null it resolves effect steps. Otherwise it starts the next round at
     * once.
     */
    private void nextRound() {
        GameState def;
        byte j;
        byte i;
        if (stepIndex < 0) {
            applyPendingMoves();
            return;
        }
        if (pendingEffects != null) {
            applyEffects();
            finishEffect();
            return;
        }
        // Same round reset that applyEffects runs after its last step: back to the action menu
        // with stepIndex -1, so the next state 7 begins with pending moves again.
        state = (byte) 1;
        stepIndex = -1;
        actorIndex = (byte) 0;
        cursor = (byte) 0;
        // roundsSinceBag counts rounds since the bag was last used and is capped at 3. The bag opens
        // only at 3.
        if (roundsSinceBag < 3) {
            roundsSinceBag = (byte) (roundsSinceBag + 1);
        }
        growProgress();
        hold = (short) 0;
        skillCursor = 0;
        pendingEffects = null;
        message = null;
        i = 0;

        while (i < this.unitCount) {
            if (EntryTable.isActive(i)) {
                def = EntryTable.getEntry(i);
                // Each status slot counts down once per round and its flag in bufferA clears at 0
                // or below. A status given tier 2 by applyEffects clears on the second round start
                // after it was set.
                def.bufferB[0]--;
                def.bufferB[1]--;
                j = 0;

                while (j < 2) {
                    if (def.bufferB[j] <= 0) {
                        def.bufferA[j] = (byte) 0;
                    }
                    j = (byte) (j + 1);
                }
            }
            i = (byte) (i + 1);
        }
        // A result that arrived during resolution skips the menu and goes straight to the end
        // animation.
        if (endFlag > 0) {
            state = (byte) 9;
            RenderUtil.frameTick = 0;
            pendingEffects = null;
        }
    }

    /**
     * Applies queued moves before the effect steps. For each SlotGroup it finds the unit whose
     * spawn cost equals slotIndex, then applies slotType item records, each holding three (type,
     * modifier, value) triples. Popups go into the unit's cells, and the result is clamped the
     * same way as in applyEffects.
     */
    private void applyPendingMoves() {
        byte cur1;
        GameState def;
        byte j;
        byte i;
        byte k;
        if (pendingMoves != null) {
            i = 0;

            while (i < pendingMoves.length) {
                // def starts as the current actorIndex unit. If no spawn cost matches slotIndex,
                // the changes go to that unit, which may be the one matched for the previous
                // group, since actorIndex carries over.
                def = EntryTable.getEntry(actorIndex);
                if (pendingMoves[i] != null) {
                    j = (byte) 0;

                    while (j < unitCount) {
                        if (pendingMoves[i].slotIndex == spawns[j].cost) {
                            actorIndex = j;
                            def = EntryTable.getEntry(actorIndex);
                        }
                        j = (byte) (j + 1);
                    }
                    j = (byte) 0;

                    while (j < pendingMoves[i].slotType) {
                        // This is checked for each item record, so once an earlier record drops
                        // tileWidth to 0 or below, the later records for this unit are skipped.
                        if (def.tileWidth > 0) {
                            k = 0;

                            while (k < 3) {
                                // slotsA selects the field: 1 and 20 change tileWidth, 2 changes
                                // mapRows, 3 and 21 change tileHeight, 4 changes mapCols, and 22
                                // changes both tileWidth and tileHeight by the raw value. Modifier
                                // 2 adds and any other value subtracts. Other types change nothing
                                // but still get a popup.
                                if (pendingMoves[i].items[j].slotsA[k] == 1) {
                                    if (pendingMoves[i].items[j].slotsB[k] == 2) {
                                        def.tileWidth += pendingMoves[i].items[j].values[k];
                                    } else {
                                        def.tileWidth -= pendingMoves[i].items[j].values[k];
                                    }
                                } else if (pendingMoves[i].items[j].slotsA[k] == 2) {
                                    if (pendingMoves[i].items[j].slotsB[k] == 2)
                                        def.mapRows += pendingMoves[i].items[j].values[k];
                                    else
                                        def.mapRows -= pendingMoves[i].items[j].values[k];
                                } else if (pendingMoves[i].items[j].slotsA[k] == 3) {
                                    if (pendingMoves[i].items[j].slotsB[k] == 2)
                                        def.tileHeight += pendingMoves[i].items[j].values[k];
                                    else
                                        def.tileHeight -= pendingMoves[i].items[j].values[k];
                                } else if (pendingMoves[i].items[j].slotsA[k] == 4) {
                                    if (pendingMoves[i].items[j].slotsB[k] == 2)
                                        def.mapCols += pendingMoves[i].items[j].values[k];
                                    else
                                        def.mapCols -= pendingMoves[i].items[j].values[k];
                                } else if (pendingMoves[i].items[j].slotsA[k] == 20) {
                                    if (pendingMoves[i].items[j].slotsB[k] == 2)
                                        def.tileWidth += pendingMoves[i].items[j].values[k];
                                    else
                                        def.tileWidth -= pendingMoves[i].items[j].values[k];
                                } else if (pendingMoves[i].items[j].slotsA[k] == 21) {
                                    if (pendingMoves[i].items[j].slotsB[k] == 2)
                                        def.tileHeight += pendingMoves[i].items[j].values[k];
                                    else
                                        def.tileHeight -= pendingMoves[i].items[j].values[k];
                                } else if (pendingMoves[i].items[j].slotsA[k] == 22) {
                                    if (pendingMoves[i].items[j].slotsB[k] == 2) {
                                        def.tileWidth += pendingMoves[i].items[j].values[k];
                                        def.tileHeight += pendingMoves[i].items[j].values[k];
                                    } else {
                                        def.tileWidth -= pendingMoves[i].items[j].values[k];
                                        def.tileHeight -= pendingMoves[i].items[j].values[k];
                                    }
                                }
                                // cells holds a popup history with at least five entries. If the
                                // newest entry is filled, entries 0..3 shift to 1..4, the oldest
                                // is dropped, and the new frame goes into entry 0.
                                if (def.cells[0] != null) {
                                    cur1 = (byte) 3;
                                    while (cur1 >= 0) {
                                        def.cells[cur1 + 1] = def.cells[cur1];
                                        cur1 = (byte) (cur1 - 1);
                                    }
                                }
                                def.cells[0] = RenderUtil.buildUnitFrame(pendingMoves[i].items[j].slotsA[k], pendingMoves[i].items[j].values[k], pendingMoves[i].items[j].slotsB[k], false);
                                k = (byte) (k + 1);
                            }
                        }
                        j = (byte) (j + 1);
                    }
                    // tileWidth is capped at mapRows and tileHeight at mapCols, and both are
                    // floored at 0. Example: tileWidth 5 with 8 subtracted ends at 0, and the unit
                    // becomes kind -1.
                    if (def.tileWidth >= def.mapRows) {
                        def.tileWidth = def.mapRows;
                    }
                    if (def.tileHeight >= def.mapCols) {
                        def.tileHeight = def.mapCols;
                    }
                    if (def.tileHeight <= 0) {
                        def.tileHeight = 0;
                    }
                    if (def.tileWidth <= 0) {
                        def.tileWidth = 0;
                        def.setKind(-1);
                    }
                }
                j = (byte) 0;

                // Only status slot 0 is checked here, and bufferB is not decremented in this pass.
                while (j < 1) {
                    if (def.bufferB[j] <= 0) {
                        def.bufferA[j] = (byte) 0;
                    }
                    j = (byte) (j + 1);
                }
                i = (byte) (i + 1);
            }
            // Cleared so that later ticks in this stage only wait for the timer below.
            pendingMoves = null;
        }
        // stepIndex stays negative, and nextRound keeps returning here, until more than 10 ticks
        // have passed; then the effect steps start at 0 with the timer reset.
        if (RenderUtil.frameTick > 10) {
            stepIndex = (byte) 0;
            RenderUtil.frameTick = 0;
        }
    }

    /**
     * Applies the numbers of one effect step per call. It only does so when no step is in flight
     * (resolving is false) and the actorIndex unit is active and is either kind -1 or has index
     * -1. finishEffect sets that unit's index to 5 or 6, so a new step waits until it is -1 again.
     */
    private void applyEffects() {
        byte i;

        short values[];

        byte k;

        short number;

        GameState ensureState2;

        GameState unit;

        RecordData current;

        byte effectType;

        byte modifier;

        byte j;

        byte cur;

        byte b2;
        if (!resolving && EntryTable.isActive(actorIndex)
                && (EntryTable.getEntry(actorIndex).kind == -1 || EntryTable.getEntry(actorIndex).index == -1)) {
            // resolving stays true until finishEffect clears it, which happens only after
            // frameTick passes 10. frameTick is reset below, so each step stays on screen for at
            // least 11 ticks.
            resolving = true;
            if (stepIndex < pendingEffects.length & stepIndex >= 0) {
                values = pendingEffects[stepIndex].values;
                i = (byte) 0;

                // values lists the unit codes the step hits, matched against spawns[k].cost;
                // children[i] is the record for the i-th of them. A code with no match falls back
                // to unit 0.
                while (i < values.length) {
                    b2 = 0;
                    k = 0;

                    while (k < unitCount) {
                        if (values[i] == spawns[k].cost) {
                            b2 = k;
                        }
                        k = (byte) (k + 1);
                    }
                    ensureState2 = EntryTable.getEntry(b2);
                    // Units already at kind -1 take no changes or popups, but they are still
                    // clamped below and can still receive a status.
                    if (ensureState2.kind >= 0) {
                        j = (byte) 0;

                        while (j < 3) {
                            current = pendingEffects[stepIndex].children[i];
                            number = current.values[j];
                            effectType = current.slotsA[j];
                            modifier = current.slotsB[j];
                            if (effectType == 1) {
                                if (modifier == 2) {
                                    ensureState2.tileWidth += number;
                                } else {
                                    ensureState2.tileWidth -= number;
                                }
                            } else if (effectType == 2) {
                                if (modifier == 2) {
                                    ensureState2.mapRows += number;
                                } else {
                                    ensureState2.mapRows -= number;
                                }
                            } else if (effectType == 3) {
                                if (modifier == 2)
                                    ensureState2.tileHeight += number;
                                else
                                    ensureState2.tileHeight -= number;
                            } else if (effectType == 4) {
                                if (modifier == 2)
                                    ensureState2.mapCols += number;
                                else
                                    ensureState2.mapCols -= number;
                            } else if (effectType == 20) {
                                if (modifier == 2)
                                    ensureState2.tileWidth += number;
                                else
                                    ensureState2.tileWidth -= number;
                            } else if (effectType == 21) {
                                if (modifier == 2)
                                    ensureState2.tileHeight += number;
                                else
                                    ensureState2.tileHeight -= number;
                            } else if (effectType == 22) {
                                // Type 22 works in percent of the maximums. Example: number 10
                                // with mapRows 200 and mapCols 50 changes tileWidth by 20 and
                                // tileHeight by 5.
                                if (modifier == 2) {
                                    ensureState2.tileWidth += number * ensureState2.mapRows / 100;
                                    ensureState2.tileHeight += number * ensureState2.mapCols / 100;
                                } else {
                                    ensureState2.tileWidth -= number * ensureState2.mapRows / 100;
                                    ensureState2.tileHeight -= number * ensureState2.mapCols / 100;
                                }
                            }
                            if (ensureState2.cells[0] != null) {
                                cur = 3;
                                while (cur >= 0) {
                                    ensureState2.cells[cur + 1] = ensureState2.cells[cur];
                                    cur = (byte) (cur - 1);
                                }
                            }
                            // Popups pass false as the last argument when count is 1, and true
                            // for any other count.
                            if (current.count == 1)
                                ensureState2.cells[0] = RenderUtil.buildUnitFrame(effectType, number, modifier, false);
                            else
                                ensureState2.cells[0] = RenderUtil.buildUnitFrame(effectType, number, modifier, true);
                            j = (byte) (j + 1);
                        }
                    }
                    if (ensureState2.tileWidth >= ensureState2.mapRows) {
                        ensureState2.tileWidth = ensureState2.mapRows;
                    }
                    if (ensureState2.tileHeight >= ensureState2.mapCols) {
                        ensureState2.tileHeight = ensureState2.mapCols;
                    }
                    if (ensureState2.tileHeight <= 0) {
                        ensureState2.tileHeight = 0;
                    }
                    if (ensureState2.tileWidth <= 0) {
                        ensureState2.tileWidth = 0;
                        ensureState2.setKind(-1);
                    }
                    // A flag of 1 or 2 selects status slot 0 or 1: bufferA marks the slot as set
                    // and bufferB gets tier as its round count.
                    if (pendingEffects[stepIndex].children[i].flag > 0) {
                        ensureState2.bufferA[pendingEffects[stepIndex].children[i].flag - 1] = 1;
                        ensureState2.bufferB[pendingEffects[stepIndex].children[i].flag - 1] = pendingEffects[stepIndex].children[i].tier;
                    }
                    i = (byte) (i + 1);
                }
                // Advanced before finishEffect runs, so finishEffect reads the entry after the one
                // just applied.
                stepIndex++;

                i = 0;

                // Every unit goes back to its home slot: side 0 uses slots 0..2 and side 1 uses
                // 3..5. This undoes the approach position that finishEffect gave the previous
                // attacker.
                while (i < unitCount) {
                    unit = EntryTable.getEntry(i);
                    if (spawns[i].highByte == 0) {
                        unit.startTick = xPositions[spawns[i].lowByte];
                        unit.endTick = yPositions[spawns[i].lowByte];
                    } else {
                        unit.startTick = xPositions[spawns[i].lowByte + 3];
                        unit.endTick = yPositions[spawns[i].lowByte + 3];
                    }
                    i = (byte) (i + 1);
                }
                RenderUtil.frameTick = 0;
            }

            // After the last step the same round reset as in nextRound runs. Here bufferB counts
            // down only for units whose two buffers are both non-null.
            if (stepIndex >= pendingEffects.length) {
                state = (byte) 1;
                stepIndex = -1;
                actorIndex = (byte) 0;
                cursor = (byte) 0;
                if (roundsSinceBag < 3) {
                    roundsSinceBag++;
                }
                growProgress();
                hold = (short) 0;
                skillCursor = 0;
                message = null;
                pendingEffects = null;
                k = 0;

                while (k < unitCount) {
                    if (EntryTable.isActive(k)) {
                        unit = EntryTable.getEntry(k);
                        if (unit.bufferB != null & unit.bufferA != null) {
                            j = 0;

                            while (j < 2) {
                                unit.bufferB[j]--;
                                if (unit.bufferB[j] <= 0) {
                                    unit.bufferA[j] = 0;
                                }
                                j++;
                            }
                        }
                    }
                    k = (byte) (k + 1);
                }
                if (endFlag > 0) {
                    state = (byte) 9;
                    RenderUtil.frameTick = 0;
                    pendingEffects = null;
                }
            }
        }
    }

    /**
     * Runs once frameTick passes 10 while a step is resolving. It readies the entry at stepIndex,
     * which applyEffects has already advanced, so its animation plays before a later applyEffects
     * call applies its numbers. It unpauses units, finds the actor by stepCount, sets its pose,
     * loads skill sprites, flags hit targets, places the attacker and posts the message.
     */
    private void finishEffect() {
        GameState def;

        byte i;

        byte j;

        byte b2;

        if (resolving && RenderUtil.frameTick > 10) {
            UnitManager.setAllPaused(false);

            host.renderer.effectSprites = null;
            i = 0;
            while (i < unitCount) {
                if (pendingEffects[stepIndex].stepCount == spawns[i].cost) {
                    actorIndex = (byte) i;
                }
                i = (byte) (i + 1);
            }
            // Only kind 0 entries set up an actor. For those, flags is looked up as a skill id:
            // values of 4 or below give index 5, and higher values give index 6 and load that
            // skill's sprite sets.
            if (pendingEffects[stepIndex].kind == 0) {
                host.renderer.portraitSprites = null;
                host.renderer.itemSprites = null;
                def = EntryTable.getEntry(actorIndex);
                if (pendingEffects[stepIndex].flags <= 4) {
                    def.index = 5;
                    def.stage = 0;
                    def.inBattle = true;
                    // kind 0 units take pose 4 + facing; other kinds take pose 0.
                    if (def.kind == 0) {
                        def.slot = (byte) (4 + def.phase);
                    } else {
                        def.slot = 0;
                    }
                } else {
                    skillCursor = 0;
                    def.index = 6;
                    def.stage = 0;
                    def.inBattle = true;
                    def.slot = def.phase;
                    host.renderer.itemSprites = new SpriteData[1];
                    host.renderer.effectSprites = new SpriteData[1];
                    ItemEffects abb = BattleScreen3.loadSkillInfo(pendingEffects[stepIndex].flags);
                    String str = null;
                    // The effect image is named by the first maxValues entry, or else the first
                    // lengths entry, and only when that array has more than one element.
                    if (abb.maxValues.length > 1) {
                        str = abb.maxValues[0] + "";
                    } else if (abb.lengths.length > 1) {
                        str = abb.lengths[0] + "";
                    }
                    if (str != null) {
                        host.renderer.effectImage = RenderUtil.loadSpriteImage(str);
                    }
                    // Sprites are built only for skills whose baseValue is above 4. The portrait
                    // set is skipped for level 4 units, the level startBattle gives to marker
                    // units.
                    if (abb.baseValue > 4) {
                        if (abb.minValues.length > 1 && def.level != 4) {
                            host.renderer.portraitSprites = new SpriteData("a" + abb.minValues[1], abb.minValues[0] + "");
                        }
                        if (abb.maxValues.length > 1) {
                            host.renderer.itemSprites[0] = new SpriteData("b" + abb.maxValues[1]);
                        }
                        if (abb.lengths.length > 1) {
                            host.renderer.effectSprites[0] = new SpriteData("c" + abb.lengths[1]);
                        }
                    }
                }
                b2 = 0;
                j = 0;
                while (j < pendingEffects[stepIndex].values.length) {
                    i = 0;
                    while (i < unitCount) {
                        if (pendingEffects[stepIndex].values[j] == spawns[i].cost) {
                            b2 = (byte) i;
                        }
                        i = (byte) (i + 1);
                    }
                    // Only when an effect sprite exists: each hit unit not already dirty is marked
                    // dirty with result 0.
                    if (host.renderer.effectSprites != null && (host.renderer.effectSprites[0] != null) & (!EntryTable.getEntry(b2).dirty)) {
                        EntryTable.getEntry(b2).dirty = true;
                        EntryTable.getEntry(b2).result = 0;
                    }
                    j = (byte) (j + 1);
                }
                // For type 1 children the attacker moves. With more than one target it goes to the
                // screen centre at slot 0 height. With one target it stands beside that target,
                // half its maxHp plus 5 pixels away on the attacker's side. Example: target
                // startTick 46, maxHp 20 and a side 0 attacker give 46 + 10 + 5 = 61.
                if (pendingEffects[stepIndex].children[0].type == 1) {
                    if (spawns[actorIndex].highByte == 0) {
                        if (pendingEffects[stepIndex].values.length > 1) {
                            def.startTick = GameData.screenWidth >> 1;
                            def.endTick = yPositions[0];
                        } else {
                            def.startTick = EntryTable.getEntry(b2).startTick + (EntryTable.getEntry(b2).maxHp >> 1) + 5;
                            def.endTick = EntryTable.getEntry(b2).endTick + 2;
                        }
                    } else if (pendingEffects[stepIndex].values.length > 1) {
                        def.startTick = GameData.screenWidth >> 1;
                        def.endTick = yPositions[0];
                    } else {
                        def.startTick = EntryTable.getEntry(b2).startTick - (EntryTable.getEntry(b2).maxHp >> 1) - 5;
                        def.endTick = EntryTable.getEntry(b2).endTick + 2;
                    }
                }
                message = def.name + "Применить" + BattleScreen3.loadSkillInfo(pendingEffects[stepIndex].flags).name;
            }
            resolving = false;
        }
    }

    /**
     * Draws the HUD, one life bar per unit, the countdown and the overlay for the current state,
     * then any message. It draws nothing until startBattle sets active. In state 0 it also moves
     * state to 1 after 15 ticks, so the intro only ends while painting.
     */
    public final void paint(Graphics Gs) {
        if (!active) {
            return;
        }
        // Offset that centres 176-wide art. Example: width 240 gives 32.
        int sz = GameData.screenWidth - 176 >> 1;
        int ui = GameData.screenWidth - UiImages.getUi().getWidth() >> 1;
        Gs.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        Gs.drawImage(UiImages.getUi(), ui, 0, 20);
        GameState def = EntryTable.getEntry(selected);
        // The clip width scales a 33-pixel bar by current over maximum, so mapRows and mapCols
        // must be nonzero. Example: tileWidth 15 of mapRows 30 shows 16 pixels.
        Gs.setClip(ui + 34, 1, 33 * def.tileWidth / def.mapRows, 6);
        Gs.drawImage(UiImages.getHp(), ui + 34, 1, 20);
        Gs.setClip(ui + 68, 1, 33 * def.tileHeight / def.mapCols, 6);
        Gs.drawImage(UiImages.getMp(), ui + 68, 1, 20);
        PlayerState2 pl = PlayerState2.getInstance();
        // wallet.weight must not be 0.
        Gs.setClip(ui + 13, 8, 88 * pl.storage.weight / pl.wallet.weight, 2);
        Gs.drawImage(UiImages.getExp(), ui + 13, 8, 20);
        Gs.setClip(ui + 13, 1, 8, 5);
        Gs.drawImage(UiImages.getNum(), ui + 13, 1, 20);
        RenderUtil.drawNumberImages(Gs, String.valueOf(pl.wallet.tag), ui + 22, 1, 2, UiImages.getNum(), 0, 5, 5, 5, false);
        byte bb = 0;
        while (bb < unitCount) {
            // Each frame sits at barX by side and barY by slot. The 30-pixel fill is clipped from
            // the top, so it drains downward. Example: tileWidth 10 of 30 gives a fill height of
            // 10 starting 20 pixels down.
            short SX = barX[spawns[bb].highByte];
            short BY = barY[spawns[bb].lowByte];
            Gs.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            Gs.drawImage(lifeFrameImage, SX, BY, 20);
            GameState t = EntryTable.getEntry(bb);
            Gs.setClip(SX + 1, BY + 4 + (30 - t.tileWidth * 30 / t.mapRows), 2, t.tileWidth * 30 / t.mapRows);
            Gs.drawImage(lifeImage, SX + 1, BY + 4, 20);
            bb = (byte) (bb + 1);
        }
        Gs.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        if (state < 6) {
            Gs.drawImage(timerImage, sz, 18, 20);
            Gs.setColor(16053422);
            if (state == 0) {
                Gs.drawString("15", sz + 20, 19, 20);
            } else {
                // Drops by one every 10 ticks and stops at 0. Example: tick 37 shows 12.
                short timer = (short) (15 - RenderUtil.frameTick / 10);
                if (timer < 0) {
                    timer = 0;
                }
                Gs.drawString(timer + "", sz + 20, 19, 20);
            }
        }
        if (state == 0) {
            // Intro: ticks 0-4 are black. At ticks 5-9 two black bands open around the battleStart
            // image. Example: height 208 at tick 7 leaves a top band 62 high and a bottom band
            // from y 145. At ticks 10-14 the image slides right 40 pixels per tick.
            if (RenderUtil.frameTick < 5) {
                Gs.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                Gs.setColor(0);
                Gs.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
            } else if (RenderUtil.frameTick < 10) {
                Gs.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                Gs.drawImage(battleStartImage, GameData.screenWidth - battleStartImage.getWidth() >> 1, GameData.screenHeight - battleStartImage.getHeight() >> 1, 20);
                Gs.setColor(0);
                Gs.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight - GameData.screenHeight * (RenderUtil.frameTick - 5) / 5 >> 1);
                Gs.fillRect(0, GameData.screenHeight + GameData.screenHeight * (RenderUtil.frameTick - 5) / 5 >> 1, GameData.screenWidth, GameData.screenHeight);
            } else if (RenderUtil.frameTick < 15) {
                Gs.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                Gs.drawImage(battleStartImage, (GameData.screenWidth - battleStartImage.getWidth() >> 1) + (RenderUtil.frameTick - 10) * 40, GameData.screenHeight - battleStartImage.getHeight() >> 1, 20);
            }
            if (RenderUtil.frameTick >= 15) {
                state = (byte) 1;
            }
        } else if (state == 1) {
            Gs.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            GameMenu.drawList(Gs, menuItems.length, menuItems, 0, (int) cursor);
            if (RenderUtil.frameTick % 10 > 6) {
                Gs.setColor(2618270);
                String ex = "Запрос на бой";
                Gs.drawString(ex, GameData.screenWidth - RenderUtil.defaultFont.stringWidth(ex) >> 1, 35, 20);
            }
        } else if (state == 2) {
            if (RenderUtil.frameTick % 10 > 6) {
                Gs.setColor(2618270);
                String ex = "Выберете навык";
                Gs.drawString(ex, GameData.screenWidth - RenderUtil.defaultFont.stringWidth(ex) >> 1, 35, 20);
            }
            paintSkills(Gs);
        } else if (state == 3) {
            paintAbilities(Gs);
            GameMenu.drawBottomBar(Gs);
        } else if (state == 4 || state == 5) {
            // Both target states share one selector: (5 - state) * 3 + cursor gives slots 3..5 in
            // state 4 and slots 0..2 in state 5. Example: state 4 with cursor 1 points at slot 4.
            Gs.drawImage(UiImages.getSkillSelect(), xPositions[(5 - state) * 3 + cursor] - 10, yPositions[(5 - state) * 3 + cursor] - 15, 20);
            if (RenderUtil.frameTick % 10 > 6) {
                Gs.setColor(2618270);
                String str = "Выберите действие";
                Gs.drawString(str, GameData.screenWidth - RenderUtil.defaultFont.stringWidth(str) >> 1, 35, 20);
            }
        } else if (state == 6) {
            if (RenderUtil.frameTick % 10 > 6) {
                Gs.setColor(2618270);
                String ex = "Ждите действий других игроков";
                Gs.drawString(ex, GameData.screenWidth - RenderUtil.defaultFont.stringWidth(ex) >> 1, 35, 20);
            }
        } else if (state == 7) {

        } else if (state == 9) {
            Gs.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            // End animation. At ticks 0-9 the win image rises over each unit of the winning side,
            // which is the player's side when endFlag is 1 and the other side otherwise. At ticks
            // 10-19 battleEnd drops 6 pixels per tick, and from tick 20 the two black bands close.
            if (RenderUtil.frameTick < 10) {
                byte sd;
                if (endFlag == 1) {
                    sd = (byte) side;
                } else {
                    sd = (byte) (side ^ 1);
                }
                byte count = (byte) EntryTable.getCount();
                bb = (byte) 0;
                while (bb < count) {
                    if (spawns[bb].highByte == sd) {
                        Gs.drawImage(winImage, EntryTable.getEntry(bb).startTick - 10, EntryTable.getEntry(bb).endTick - 50 - RenderUtil.frameTick * 2, 20);
                    }
                    bb = (byte) (bb + 1);
                }
            } else if (RenderUtil.frameTick < 20) {
                Gs.drawImage(battleEndImage, GameData.screenWidth - battleStartImage.getWidth() >> 1, (RenderUtil.frameTick - 10) * 6, 20);
            } else {
                Gs.setColor(0);
                // Example: height 208 at tick 25 gives bands 57 high at the top and the bottom.
                Gs.fillRect(0, 0, GameData.screenWidth, (GameData.screenHeight * (RenderUtil.frameTick - 20) / 10 >> 1) + 5);
                Gs.fillRect(0, GameData.screenHeight - ((GameData.screenHeight * (RenderUtil.frameTick - 20) / 10 >> 1) + 5), GameData.screenWidth, GameData.screenHeight >> 1);
            }
        }
        if (message != null) {
            Gs.setColor(2618270);
            Gs.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            Gs.drawString(message, GameData.screenWidth - RenderUtil.defaultFont.stringWidth(message) >> 1, 15, 20);
        }
    }

    /**
     * Handles input for the current state. State 1 reads MainCanvas.gameAction, while the other
     * states read the key argument. Confirming in states 4 and 5 sends the move but does not
     * change state here.
     */
    public final void onKey(int key) {
        if (state == 1) {
            if (key == -1) {
                return;
            }
            int realIdx = -1;
            int action = MainCanvas.gameAction;
            // Actions 8 or 21 confirm the highlighted row, and actions 1 or 6 move the highlight.
            // Any action that keyToDigit maps to a row both selects and confirms that row.
            if (action == 8 || action == 21) {
                realIdx = 0;
            } else if (action == 1 || action == 6) {
                GameMenu.handleListKey(key, menuItems.length, 0, cursor);
                cursor = (byte) GameMenu.selectedRow;
            } else if ((action = MainCanvas.keyToDigit(action, menuItems.length)) != -1) {
                realIdx = 0;
                cursor = (byte) action;
            }
            if (realIdx != -1) {
                hold = (short) 0;
                switch (cursor) {
                    case 0:
                        state = 2;
                        prepareSkillMenu();
                        PlayerState2.getInstance();
                        actionMode = 0;
                        break;
                    // The bag is refused in mode 2 and until roundsSinceBag reaches 3. startBattle
                    // sets it to 3, so the bag is open in the first round.
                    case 1:
                        if (mode == 2) {
                            message = "Невозможно открыть";
                        } else if (roundsSinceBag >= 3) {
                            state = 3;
                            initAbilities();
                            actionMode = (byte) 1;
                        } else {
                            message = "Навык ещё не охладился";
                        }
                        break;
                    // The third row sends skillId -1 aimed at the player's own unit.
                    case 2:
                        if (selected < leftCount) {
                            target = (short) (selected << 8 + 0);
                        } else {
                            target = (short) ((selected - leftCount << 8) + 1);
                        }
                        skillId = -1;
                        skillCursor = 0;
                        PacketRouter.sendMoveUnit(PlayerState2.getInstance().stage, (byte) 0, skillId, target, (byte) speed);
                        break;
                    default:
                        break;
                }
                // Resets the highlight for the next time the menu is shown.
                cursor = (byte) 0;
                GameMenu.selectedRow = 0;
            }
        } else if (state == 2) {
            // Key 3 moves up and pages the scroll back 4 when the cursor leaves the top row. Key 1
            // moves down, only within the ready skills, and pages forward when the cursor lands on
            // a multiple of 4. Example: cursor 3 to 4 with scroll 0 and 6 ready skills gives
            // scroll 4.
            if (key == 3) {
                if (skillCursor > 0) {
                    skillCursor = skillCursor - 1;
                }
                if (skillCursor < skillScroll) {
                    skillScroll = skillScroll - 4;
                    if (skillScroll < 0) {
                        skillScroll = 0;
                    }
                }
            } else if (key == 1) {
                if (skillCursor < availableSkills - 1) {
                    skillCursor = skillCursor + 1;
                }
                if (skillCursor % 4 == 0 && skillCursor > 0 && skillScroll + 4 < availableSkills) {
                    skillScroll = skillScroll + 4;
                }
            } else if (key == 22) {
                state = 1;
                PlayerState2.getInstance();
            } else if ((key == 5 || key == 21) && skillCursor >= 0 && skillCursor < availableSkills) {
                if (skills[visibleSkills[skillCursor]].side != 0) {
                    message = "Нельзя выбирать пасивные навыки";
                } else {
                    hold = skills[visibleSkills[skillCursor]].duration;
                    // A skill with stage 2 needs no target: it is sent at once with target -1.
                    if (skills[visibleSkills[skillCursor]].stage == 2) {
                        target = (byte) -1;
                        skillId = skills[visibleSkills[skillCursor]].baseValue;
                        PacketRouter.sendMoveUnit(PlayerState2.getInstance().stage, (byte) 0, skillId, target, (byte) speed);
                    } else {
                        cursor = (byte) 0;
                        skillId = skills[visibleSkills[skillCursor]].baseValue;
                        // With only one unit on the aimed-at side, the move is sent straight away.
                        // For side 0, target 1 opens state 4 to pick among side 1 slots. For
                        // side 1, target 1 opens state 5 to pick among side 0 slots.
                        if (side == 0) {
                            if (skills[visibleSkills[skillCursor]].target == 1) {
                                if (rightCount <= 1) {
                                    target = (byte) 1;
                                    PacketRouter.sendMoveUnit(PlayerState2.getInstance().stage, (byte) 0, skillId, target, (byte) speed);
                                } else {
                                    state = (byte) (skills[visibleSkills[skillCursor]].target + 3);
                                }
                            } else if (leftCount <= 1) {
                                target = (byte) 0;
                                PacketRouter.sendMoveUnit(PlayerState2.getInstance().stage, (byte) 0, skillId, target, (byte) speed);
                            } else {
                                state = (byte) (skills[visibleSkills[skillCursor]].target + 3);
                            }
                        } else if (skills[visibleSkills[skillCursor]].target == 1) {
                            if (leftCount <= 1) {
                                target = (byte) 0;
                                PacketRouter.sendMoveUnit(PlayerState2.getInstance().stage, (byte) 0, skillId, target, (byte) speed);
                            } else {
                                state = (byte) (6 - skills[visibleSkills[skillCursor]].target);
                            }
                        } else if (rightCount <= 1) {
                            target = (byte) 1;
                            PacketRouter.sendMoveUnit(PlayerState2.getInstance().stage, (byte) 0, skillId, target, (byte) speed);
                        } else {
                            state = (byte) (6 - skills[visibleSkills[skillCursor]].target);
                        }
                    }
                    PlayerState2.getInstance();
                }
            }
            // Keeps the cursor within the player's skill count.
            if (skillCursor > PlayerState2.getInstance().count - 1) {
                skillCursor = (short) (PlayerState2.getInstance().count - 1);
            }
        } else if (state == 3) {
            // Confirm sends the highlighted bag item. Keys 3 and 1 wrap at both ends, and wrapping
            // to the last item shows the final page. Example: with 6 items, going up from 0 gives
            // cursor 5 and scroll 2.
            if (key == 5 || key == 21) {
                if (abilityCount > 0) {
                    skillId = abilityIndexes[abilityCursor];
                    if (selected < leftCount) {
                        target = (short) (selected << 8 + 0);
                    } else {
                        target = (short) ((selected - leftCount << 8) + 1);
                    }
                    // Bag moves use mode 1, with the bag slot as skillId, on the player's own
                    // unit. They reset roundsSinceBag, so the bag stays closed for three rounds.
                    PacketRouter.sendMoveUnit(PlayerState2.getInstance().stage, (byte) 1, skillId, target, (byte) speed);
                    roundsSinceBag = (byte) 0;
                }

            } else if (key == 22) {
                state = (byte) 1;
            } else if (key == 3) {
                if (abilityCursor > 0) {
                    abilityCursor = abilityCursor - 1;
                    if (abilityCursor < abilityScroll) {
                        abilityScroll = abilityScroll - 4;
                        if (abilityScroll < 0) {
                            abilityScroll = 0;
                        }
                    }
                } else {
                    abilityCursor = abilityCount - 1;
                    if (4 >= abilityCount) {
                        abilityScroll = 0;
                    } else {
                        abilityScroll = abilityCount - 4;
                        if (abilityScroll < 0) {
                            abilityScroll = 0;
                        }
                    }
                }
            } else if (key == 1) {
                if (abilityCursor >= abilityCount - 1) {
                    abilityCursor = 0;
                    abilityScroll = 0;
                } else {
                    abilityCursor = abilityCursor + 1;
                    if (abilityCursor % 4 == 0 && abilityCursor > 0 && abilityScroll + 4 < abilityCount) {
                        abilityScroll = abilityScroll + 4;
                    }

                }
            }
        } else if (state == 4) {
            // Keys 0 and 2 cycle the cursor over the side 1 slots, wrapping at rightCount; key 22
            // sets state 0.
            if (key == 0) {
                if (cursor > 0) {
                    cursor = (byte) (cursor - 1);
                } else {
                    cursor = (byte) (rightCount - 1);
                }
            } else if (key == 2) {
                if (cursor < rightCount - 1) {
                    cursor = (byte) (cursor + 1);
                } else {
                    cursor = (byte) 0;
                }
            } else if (key == 22) {
                state = 0;
            } else if (key == 5 || key == 21) {
                // Only skill moves rebuild the target here, as (cursor << 8) + 1 for a side 1
                // slot; in bag mode the target set earlier is sent unchanged.
                if (actionMode == 0) {
                    if (BattleScreen3.loadSkillInfo(skillId).stage == 2) {
                        target = (byte) -1;
                    } else {
                        target = (short) ((cursor << 8) + 1);
                    }
                }
                PacketRouter.sendMoveUnit(PlayerState2.getInstance().stage, actionMode, skillId, target, (byte) speed);
            }
        } else if (state == 5) {
            // Same as state 4, but the cursor cycles over the side 0 slots up to leftCount and
            // cancelling returns to the menu.
            if (key == 0) {
                if (cursor > 0) {
                    cursor = (byte) (cursor - 1);
                } else {
                    cursor = (byte) (leftCount - 1);
                }
            } else if (key == 2) {
                if (cursor < leftCount - 1) {
                    cursor = (byte) (cursor + 1);
                } else {
                    cursor = (byte) 0;
                }
            } else if (key == 22) {
                state = 1;
            } else if (key == 5 || key == 21) {
                if (actionMode == 0) {
                    if (BattleScreen3.loadSkillInfo(skillId).stage == 2) {
                        target = (byte) -1;
                    } else {
                        target = (short) (cursor << 8 + 0);
                    }
                }
                PacketRouter.sendMoveUnit(PlayerState2.getInstance().stage, actionMode, skillId, target, (byte) speed);
            }
        }
    }

    /**
     * Makes two passes over the bag: the first counts the items of kind 11, the second fills
     * arrays of exactly that size with copies and their bag slots. Example: kinds {11, 3, 11} give
     * two entries with bag indexes 0 and 2.
     */
    private void initAbilities() {
        PlayerState2 pl = PlayerState2.getInstance();
        abilityCount = (byte) 0;
        for (byte i = (byte) 0; i < pl.bagSize; i = (byte) (i + 1)) {
            Item2 it = pl.bag[i];
            if (it.getKind() == 11) {
                abilityCount = (byte) (abilityCount + 1);
            }
        }

        abilities = new Item2[abilityCount];
        abilityIndexes = new short[abilityCount];
        // i takes the value of the same assignment that resets abilityCount to 0, so the second
        // pass starts at slot 0 and uses abilityCount as the fill position.
        int i = (abilityCount = (byte) 0);
        while (i < pl.bagSize) {
            Item2 it = pl.bag[i];
            if (it.getKind() == 11) {
                abilities[abilityCount] = it.copy();
                abilityIndexes[abilityCount] = (short) i;
                abilityCount = (byte) (abilityCount + 1);
            }
            i = (byte) (i + 1);
        }
        abilityScroll = 0;
        abilityCursor = 0;
        GameMenu.setPageSize(abilityCount, (byte) 21);
    }

    /**
     * Adds one round of charge to each skill below its maximum and is called once per round.
     * Example: a skill at 2 of 5 is ready again after three rounds.
     */
    private void growProgress() {
        for (byte i = (byte) 0; i < PlayerState2.getInstance().count; i = (byte) (i + 1)) {
            if (progress[i] < maxProgress[i]) {
                progress[i] = (short) (progress[i] + 1);
            }
        }
    }

    /**
     * Builds a battle from spawns and unitCount, which must be set beforehand. The player's hp, mp
     * and map cell are read from entry 0 before EntryTable.clearAll wipes the table. The units are
     * set up, the images loaded and the cooldowns filled, and active becomes true only at the end.
     */
    public final void startBattle() {
        PlayerState2.queueA.removeAllElements();
        PlayerState2.queueB.removeAllElements();

        short[] SA2;

        short[] SA3;

        short[] SA;
        active = false;
        GameMenu.initList(menuItems.length, 2);
        // For defaultMode 3 or higher, new arrays holding the 240-width layout replace the static
        // position arrays, whatever the constructor chose.
        if (GameData.defaultMode >= 3) {
            SA = new short[]{204, 171, 171, 36, 69, 69};
            SA3 = new short[]{215, 157, 269, 215, 157, 269};
            SA2 = new short[]{231, 5};
            barY = new short[]{171, 115, 227};
            xPositions = SA;
            yPositions = SA3;
            barX = SA2;
        }
        GameState ensureState = EntryTable.getEntry(0);
        PlayerState2 player = PlayerState2.getInstance();
        player.hp = ensureState.tileWidth;
        player.mp = ensureState.tileHeight;
        skillCursor = 0;
        player.tier = (byte) 0;
        MusicManager.play(1);
        message = null;
        // Starts full, so the bag can be used in the first round.
        roundsSinceBag = (byte) 3;
        speed = (byte) 1;
        endFlag = (byte) 0;
        state = (byte) 0;
        byte j = (leftCount = (byte) 0);
        rightCount = j;
        // Converts the pixel position to a map cell: column startTick / 16 and row endTick / 16 -
        // 1. Example: 100 and 200 give cell 6, 11.
        player.setCursor((byte) (ensureState.startTick / 16), (byte) (ensureState.endTick / 16 - 1));
        // the cell the map loader puts the player back on, as the server's start cell is given
        player.setTarget(ensureState.startTick / 16, ensureState.endTick / 16 - 1);
        host.renderer.reset();
        initAbilities();
        host.renderer.sprites = new SpriteData[5];
        host.renderer.spriteImages = new Image[5];
        // Must come after the reads of entry 0 above; setCount then sizes the table to this
        // battle.
        EntryTable.clearAll();
        EntryTable.setCount(unitCount);
        host.renderer.unitIndex = new int[unitCount];
        host.battleMap.mapData.level = unitCount;
        timerImage = RenderUtil.loadImage("timer");
        lifeFrameImage = RenderUtil.loadImage("lifeframe");
        lifeImage = RenderUtil.loadImage("life");
        battleStartImage = RenderUtil.loadImage("battleStart");
        battleEndImage = RenderUtil.loadImage("battleEnd");
        if (mode == 2) {
            RenderUtil.loadImage("bagua");
        }
        winImage = RenderUtil.loadImage("win");
        byte i = 0;

        while (i < unitCount) {
            GameState ensureState2;
            ensureState2 = EntryTable.getEntry(i);
            ensureState2.resetDefaults();
            ensureState2.setActive(true);
            // Each unit starts at its full tileWidth, spawns[i].count, which is also its maximum.
            ensureState2.tileWidth = ensureState2.mapRows = spawns[i].count;
            ensureState2.paused = true;
            host.renderer.unitIndex[i] = i;

            // Spawns with a nonzero level take their name from the marker whose code equals their
            // cost, and become kind 1 at level 4. Every such marker loads into the single sprite
            // slot 4.
            if (spawns[i].level != 0) {
                for (byte markerIndex = 0; markerIndex < MarkerPool.getCount(); markerIndex++) {
                    MapMarker marker = MarkerPool.get(markerIndex);
                    if (marker.code == spawns[i].cost) {
                        host.renderer.sprites[4] = new SpriteData("n" + marker.index);
                        host.renderer.spriteImages[4] = RenderUtil.loadSpriteImage("n" + marker.index);
                        ensureState2.name = marker.text;
                    }
                }
                ensureState2.setKind(1);
                ensureState2.level = (byte) 4;
            } else {
                // tier and rank select one of four shared sprite sets in slots 0..3, and each set
                // loads only for the first unit that needs it. Other tier and rank pairs leave
                // level unchanged here.
                if (spawns[i].tier == 1 && spawns[i].rank == 1) {
                    ensureState2.level = (byte) 0;
                    if (host.renderer.sprites[0] == null) {
                        host.renderer.sprites[0] = new SpriteData("a1", "1");
                        host.renderer.spriteImages[0] = RenderUtil.loadSpriteImage("1");
                    }
                } else if (spawns[i].tier == 1 && spawns[i].rank == 2) {
                    ensureState2.level = (byte) 1;
                    if (host.renderer.sprites[1] == null) {
                        host.renderer.sprites[1] = new SpriteData("a15", "3");
                        host.renderer.spriteImages[1] = RenderUtil.loadSpriteImage("3");
                    }
                } else if (spawns[i].tier == 2 && spawns[i].rank == 1) {
                    ensureState2.level = (byte) 2;
                    if (host.renderer.sprites[2] == null) {
                        host.renderer.sprites[2] = new SpriteData("a27", "5");
                        host.renderer.spriteImages[2] = RenderUtil.loadSpriteImage("5");
                    }
                } else if (spawns[i].tier == 2 && spawns[i].rank == 2) {
                    ensureState2.level = (byte) 3;
                    if (host.renderer.sprites[3] == null) {
                        host.renderer.sprites[3] = new SpriteData("a40", "7");
                        host.renderer.spriteImages[3] = RenderUtil.loadSpriteImage("7");
                    }
                }
                ensureState2.setKind(0);
                ensureState2.name = spawns[i].name;
                // The player's unit is the spawn whose cost equals player.stage. It fixes side and
                // selected; if none matches, both keep their earlier values.
                if (spawns[i].cost == player.stage) {
                    side = (byte) spawns[i].highByte;
                    selected = (byte) i;
                }
            }

            i = (byte) (i + 1);
        }
        host.renderer.updateVisibility(unitCount);

        i = 0;

        // Second pass: counts each side and places units at their home slots, with side 1 slots
        // offset by 3. Side 0 gets phase 0; side 1 gets slot 2, and its non-marker units also get
        // phase 2.
        while (i < unitCount) {
            GameState ensureState2 = EntryTable.getEntry(i);
            if (spawns[i].highByte == 0) {
                leftCount = (byte) (leftCount + 1);
                ensureState2.phase = 0;
                ensureState2.startTick = xPositions[spawns[i].lowByte];
                ensureState2.endTick = yPositions[spawns[i].lowByte];
            } else {
                rightCount = (byte) (rightCount + 1);
                if (spawns[i].level == 0) {
                    ensureState2.phase = 2;
                }
                ensureState2.slot = 2;
                ensureState2.startTick = xPositions[spawns[i].lowByte + 3];
                ensureState2.endTick = yPositions[spawns[i].lowByte + 3];
            }
            i = (byte) (i + 1);
        }
        ensureState = EntryTable.getEntry(selected);
        // Only the player's unit gets tileHeight and mapCols, both set from wallet.speed.
        ensureState.tileHeight = ensureState.mapCols = player.wallet.speed;
        skills = new ItemEffects[player.count];
        progress = new short[player.count];
        maxProgress = new short[player.count];
        short count = (short) player.count;
        short index = 0;
        while (index < count) {
            skills[index] = BattleScreen3.loadSkillInfo(player.ids[index]);
            // Cooldown length is the skill value at amount minus one, plus one. The index is
            // clamped to 0 and to the last value, and every skill starts fully charged. Example:
            // amounts 3 with costs {2, 3, 4} gives 5, and amounts 5 also gives 5.
            int idx = player.amounts[index] - 1;
            if (idx < 0) {
                idx = 0;
            }
            int length = skills[index].costs.length;
            if (length > idx) {
                progress[index] = (short) (skills[index].costs[idx] + 1);
                maxProgress[index] = progress[index];
            } else {
                maxProgress[index] = (short) (skills[index].costs[length - 1] + 1);
                progress[index] = maxProgress[index];
            }
            index = (short) (index + 1);
        }
        // Starts the intro at tick 0; active is set last so that paint does not draw a battle that
        // is half built.
        RenderUtil.frameTick = 0;
        active = true;
    }

    /** Сначала готовые активные навыки, затем перезаряжающиеся. */
    private int[] buildSkillOrder() {
        // Counts the active skills (side 0) and the ready ones among them, then lists ready skills
        // first and cooling ones after, each group in skills order. Example: sides {0, 1, 0, 0}
        // with only skill 3 ready give order {3, 0, 2} and availableSkills 1.
        int total = 0;
        int ready = 0;
        for (int i = 0; i < getInstance().skills.length; i = i + 1) {
            if (getInstance().skills[i].side == 0) {
                ready = ready + 1;
                if (getInstance().progress[i] >= getInstance().maxProgress[i]) {
                    total = total + 1;
                }
            }
        }
        availableSkills = total;
        int[] order = new int[ready];
        int p = 0;
        int i = 0;
        while (i < getInstance().skills.length) {
            if (getInstance().skills[i].side == 0 && getInstance().progress[i] >= getInstance().maxProgress[i]) {
                order[p] = i;
                p = p + 1;
                // Setting i to the length ends the scan early once every ready entry is placed.
                if (p == availableSkills) {
                    i = getInstance().skills.length;
                }
            }
            i = i + 1;
        }
        int p2 = availableSkills;
        i = 0;
        while (i < getInstance().skills.length) {
            if (getInstance().skills[i].side == 0 && getInstance().progress[i] < getInstance().maxProgress[i]) {
                order[p2] = i;
                p2 = p2 + 1;
                if (p2 == ready) {
                    i = getInstance().skills.length;
                }
            }
            i = i + 1;
        }
        return order;
    }

    /**
     * Rebuilds the order every time the list opens, so skills that became ready since the last
     * round move to the front and the cursor starts on the first of them.
     */
    private void prepareSkillMenu() {
        visibleSkills = buildSkillOrder();
        skillScroll = 0;
        skillCursor = 0;
    }

    /**
     * Draws up to four skill rows from skillScroll inside a panel whose top is derived from the
     * screen width. Rows below availableSkills are ready and the cursor row is highlighted;
     * cooling rows use another colour and show the rounds left. The scroll bar appears only with
     * more than four entries.
     */
    private void paintSkills(Graphics g) {
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        int top = (GameData.screenWidth - 92) / 2;
        GameMenu.drawPanel(g, (byte) 1, 0, top, GameData.screenWidth, 92, 600379);
        RenderUtil.drawStripedBackground(g, 3, top + 3, GameData.screenWidth - 6, 85, 21, new byte[]{(byte) 0, (byte) 1});
        int rowWidth = GameData.screenWidth - 8;
        if (visibleSkills.length > 4) {
            rowWidth = GameData.screenWidth - 8 - 15;
            GameMenu.drawPanelFrame(g, GameData.screenWidth - 19, top + 2, 4 * GameMenu.rowHeight + 1, skillScroll * 100 / (visibleSkills.length - 4));
        }
        int rightEdge = rowWidth - 12;
        for (int x = skillScroll; x < visibleSkills.length && x < skillScroll + 4; x++) {
            int rowY = top + GameMenu.rowHeight * (x - skillScroll) + 3;
            if (x < availableSkills) {
                if (x == skillCursor) {
                    int color = GameData.codeValues[2];
                    RenderUtil.fillLayerBackground(g, RenderUtil.buildTileGrid(rowWidth, GameMenu.rowHeight + 1), 4, rowY, 2, color);
                    g.setColor(14065483);
                } else {
                    g.setColor(16777215);
                }
            } else {
                g.setColor(9867661);
            }
            ItemEffects skill = getInstance().skills[visibleSkills[x]];
            UiImages.drawSkillIcon(g, skill.total, 10, rowY + 3, true);
            g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            int textY = rowY + (GameMenu.rowHeight - RenderUtil.fontHeight >> 1);
            g.drawString(skill.name, 37, textY, 20);
            if (x >= availableSkills) {
                short current = getInstance().progress[visibleSkills[x]];
                short max = getInstance().maxProgress[visibleSkills[x]];
                // The rounds left are maxProgress minus progress. Example: 2 of 5 shows 3.
                g.drawString((max - current) + "Раунд", 10 + rightEdge, textY, 24);
            }
        }
    }

    /**
     * Same layout as paintSkills, for the bag copies in state 3. The scroll bar appears when the
     * count exceeds GameMenu.pageRows, and bound items also show their count.
     */
    private void paintAbilities(Graphics g) {
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        int top = (GameData.screenWidth - 92) / 2;
        GameMenu.drawPanel(g, (byte) 1, 0, top, GameData.screenWidth, 92, 600379);
        RenderUtil.drawStripedBackground(g, 3, top + 3, GameData.screenWidth - 6, 85, 21, new byte[]{(byte) 0, (byte) 1});
        int rowWidth = GameData.screenWidth - 8;
        if (abilityCount > GameMenu.pageRows) {
            rowWidth = GameData.screenWidth - 8 - 15;
            GameMenu.drawPanelFrame(g, GameData.screenWidth - 19, top, 4 * GameMenu.rowHeight + 1, abilityScroll * 100 / (abilityCount - GameMenu.pageRows));
        }
        int rightEdge = rowWidth - 12;
        for (int row = abilityScroll; row < abilityCount && row < abilityScroll + 4; row++) {
            int rowY = top + GameMenu.rowHeight * (row - abilityScroll) + 3;
            if (row == abilityCursor) {
                int color = GameData.codeValues[2];
                RenderUtil.fillLayerBackground(g, RenderUtil.buildTileGrid(rowWidth, GameMenu.rowHeight + 1), 4, rowY, 2, color);
                g.setColor(14065483);
            } else {
                g.setColor(16777215);
            }
            Item2 item = abilities[row];
            SceneData itemInfo = ObjectCache.getByRef(item);
            g.setColor(Item2.rarityColor(item));
            g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            ItemIcons.drawItemIcon(g, itemInfo, 11, rowY + 11 - 10, item.isBroken());
            // The name is looked up once and stored on the copy, so later frames skip the lookup.
            if (item.name == null) {
                item.name = ItemStore.getInstance().getItemName(item.code);
            }
            String name = item.name;
            g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            int textY = rowY + (GameMenu.rowHeight - RenderUtil.fontHeight >> 1);
            g.drawString(name, 37, textY, 20);
            if (item.isBound()) {
                textY += 6;
                int countX = GameMenu.drawNumberLeft(g, item.count, 4 + rightEdge, textY, 0);
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                g.setColor(16777215);
                g.drawChar('×', countX - RenderUtil.defaultFont.charWidth('×'), textY - 3, 20);
            }
        }
    }

    /**
     * The three action rows, in the order that the switch in onKey handles as cases 0, 1 and 2.
     */
    static
    {
        menuItems = (new String[] {
            "Бой", "Рюкзак", "Сбежать"
        });
    }
}
