/*
 * Runs battle units held in EntryTable: their per-frame update, combat, AI steering, movement,
 * animation, depth order and painting. Each entry reuses its fields for other purposes:
 * startTick/endTick hold the world anchor (centre x, bottom y), energy/exp the screen top-left,
 * maxHp/hp the current frame size, damage/defense/gold/heal the attack box (x, y, width, height),
 * and tileWidth/tileHeight two pools capped by mapRows/mapCols, with tileWidth as hit points.
 * updateUnits calls updateUnit for each updatable entry, which runs attacks and AI, then
 * frame-state changes, movement, animation and layout in that order. advanceAnimation sets
 * frameLimit, which layoutUnit reads in the same call to decide whether to build the attack box.
 * index holds the requested action (-1 idle, 0-3 walk left/down/right/up, 5 attack, 6-9 skill, 44
 * dying) and count the previous one, and a change between them drives applyFrameState.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UnitManager {
    /**
     * Battle screen that supplies the map, camera, view size and HUD flags (freeCast, kind,
     * targetId, directionHeld). Units read it and also write to it, for example the camera shake
     * and the kill counter.
     */
    public BattleScreen3 hud;
    /**
     * Draw order: a permutation of entry indices that sortByDepth reorders by bottom edge. It must
     * hold at least count elements.
     */
    public int[] unitIndex;
    /**
     * Body sprite data indexed by an entry's level, paired index for index with spriteImages. Any
     * slot an entry's level points at must be loaded before that entry is laid out or painted.
     */
    public SpriteData[] sprites = new SpriteData[6];
    /**
     * Optional sprite set that replaces the body sprites during skill actions 6 to 9. When null,
     * skills fall back to itemSprites or the body sprites.
     */
    public SpriteData portraitSprites;
    /**
     * Skill overlay sprites indexed by the player's tier. Their frames start only after
     * templates[tier].levelCount animation stages.
     */
    public SpriteData[] itemSprites;
    /**
     * Hit-effect overlay sprites indexed by the player's tier, or by slot 0 in engine state 5. A
     * null array disables overlays, and advanceOverlay nulls it at the end of an overlay in state
     * 5.
     */
    public SpriteData[] effectSprites;
    public Image[] spriteImages = new Image[6];
    /**
     * Sheet from which parts of both itemSprites and effectSprites are cut.
     */
    public Image effectImage;
    /**
     * Image drawn over a unit for history entries 0 to 2 when the unit's visible flag is false.
     */
    public Image[] idleImages;
    /**
     * Image drawn over a unit for history entries 0 to 2 when the unit's visible flag is true.
     */
    public Image[] hitImages;
    /**
     * Icons indexed by the first two values of a damage-history cell. A value of 0 means no icon.
     */
    public Image[] numberImages;
    /**
     * Digit strips for damage numbers, chosen by the fourth cell value modulo 2.
     */
    public Image[] textImages;
    /**
     * Drawn 20 px above the top of locked units.
     */
    public Image shadowImage;
    // Last frame index of the current animation.
    public byte frameLimit;
    /**
     * Skill templates. Combat indexes them by the player's tier, using 0 for a plain attack (index
     * 5). applyUnitTemplate also reads slot index - 6.
     */
    public ItemEffects[] templates;

    // Frames left before a special unit may spawn again.
    private int spawnCooldown = 30 * 60;

    // Id of the pending special unit (-1 = none).
    public short lastSpawnId = -1;

    // ===================================================================
    //  Top-level update loop.
    // ===================================================================
    public final void updateUnits(short count) {
        // Ticks down once per updateUnits call and stops at zero. spawnUnits allows a special
        // spawn only at exactly zero, so 30 * 60 = 1800 calls must pass after the previous one.
        if (this.spawnCooldown > 0)
            this.spawnCooldown--;

        // count is narrowed to a byte, so the loop reaches indices up to 127 at most.
        byte size = (byte) count;
        byte i = 0;
        while (i < size) {
            if (EntryTable.isActive(i)) {
                GameState s = EntryTable.getEntry(i);
                // Kinds 2 and 3, and dead entries of kind -1, are static and get no update.
                if (s.kind == 0 || s.kind == 1 || s.kind == 4 || s.kind == 5 || s.kind == 6)
                    updateUnit(i);
            }
            i++;
        }
    }

    /**
     * Sorts the draw order so that units lower on the map are drawn later and overlap those above.
     * It can first rebuild the world anchors from the screen rectangles.
     */
    public final void sortByDepth(short count, boolean refreshAnchors) {
        if (refreshAnchors) {
            for (short n = 0; n < count; n++) {
                GameState us = EntryTable.getEntry(n);
                // Rebuilds the anchor from screen values: startTick becomes the horizontal centre
                // and endTick the bottom edge. Example: energy 100, maxHp 32, exp 40, hp 48 gives
                // startTick 116 and endTick 88.
                us.startTick = us.energy + (us.maxHp >> 1);
                us.endTick = us.exp + us.hp;
            }
        }
        // Bubble sort of the draw order by the units' bottom edge.
        for (int i = 0; i < count; i++) {
            // A pass runs only while entry i exists. Each pass bubbles the smallest remaining
            // endTick down to position i.
            if (EntryTable.getEntry(i) != null) {
                boolean swapped = false;
                // Walks from the end toward i and swaps neighbours so that a smaller endTick
                // (higher on screen) comes first. Equal values are not swapped, so ties keep their
                // order.
                for (int j = count - 2; j >= i; j--) {
                    if (EntryTable.getEntry(this.unitIndex[j + 1]).endTick
                            < EntryTable.getEntry(this.unitIndex[j]).endTick) {
                        int tmp = this.unitIndex[j + 1];
                        this.unitIndex[j + 1] = this.unitIndex[j];
                        this.unitIndex[j] = tmp;
                        swapped = true;
                    }
                }
                // A pass with no swap means the order is already sorted, so the sort stops early.
                if (!swapped)
                    return;
            }
        }
    }

    // Marks units inside the view as visible and updates their screen position.
    public final void updateVisibility(short count) {
        // Camera rectangle in world pixels. Units are tested against it and converted relative to
        // its origin.
        int viewX = this.hud.battleMap.cameraX;
        int viewY = this.hud.battleMap.cameraY;
        int viewWidth = this.hud.battleMap.viewWidth;
        int viewHeight = this.hud.battleMap.viewHeight;
        for (byte i = 0; i < count; i++) {
            if (EntryTable.isActive(i)) {
                GameState us = EntryTable.getEntry(i);
                // The world rectangle of a unit is centred on startTick and ends at endTick.
                // Example: startTick 200, maxHp 32, endTick 300, hp 48 spans x 184 to 216 and y
                // 252 to 300.
                if (RenderUtil.rectsIntersect(viewX, viewY, viewWidth, viewHeight,
                        us.startTick - (us.maxHp >> 1), us.endTick - us.hp, us.maxHp, us.hp)) {
                    // Screen x is world left minus camera x. Example: startTick 200, maxHp 32 and
                    // cameraX 150 give energy 34.
                    us.energy = (short) (us.startTick - viewX - (us.maxHp >> 1));
                    us.exp = (short) (us.endTick - viewY - us.hp);
                    // paused serves as the in-view flag, and combat only touches units that have
                    // it set. Kind 5 entries never have it changed here.
                    if (us.kind != 5)
                        us.paused = true;
                } else if (us.kind != 5) {
                    // Off-screen units lose both flags. Their energy and exp keep the last
                    // on-screen values.
                    us.paused = false;
                    us.visible = false;
                }
            }
        }
    }

    // ===================================================================
    //  Per-frame unit update (heavy logic).
    // ===================================================================
    private void updateUnit(byte ui) {
        // Engine state 5 skips regeneration, attacks and AI, so only frame-state changes,
        // movement, animation and layout run.
        if (GameEngine.state != 5) {
            regenerate(ui);
            updateAction(ui);
            updateUnitBehavior(ui);
        }

        GameState us = EntryTable.getEntry(ui);
        // Runs applyFrameState on every change of the requested action, and also on every frame
        // while the unit is idle.
        if (us.index != us.count || us.index == -1)
            applyFrameState(ui);
        // Walking actions 0 to 3, and index 4, move the unit along its phase.
        if (us.index >= 0 && us.index < 5)
            moveUnit(ui);

        // Kinds 6 and -1 have no body animation or attack box. advanceAnimation must come first
        // because it sets frameLimit and stage, which layoutUnit reads.
        if (us.kind != 6 && us.kind > -1) {
            advanceAnimation(ui);
            layoutUnit(ui);
        }

        // Lets on-screen combat units scroll their damage-number history every other frame.
        if (us.paused && (us.kind == 0 || us.kind == 1 || us.kind == 4))
            popDamageText(us);
    }

    // ===================================================================
    //  Screen position and attack box for a single unit.
    // ===================================================================
    private void layoutUnit(byte ui) {
        GameState us = EntryTable.getEntry(ui);
        // Only on-screen units with a sprite level of 0 or more, of kinds 0, 1 or 4, get a frame
        // and an attack box.
        if (!us.paused || us.level < 0)
            return;
        if (us.kind != 0 && us.kind != 1 && us.kind != 4)
            return;

        // Resolve sprite frame index and frame size for this unit.
        if (us.index >= 6 && us.index <= 9)
            setUnitItemFrame(ui);
        else
            setUnitFrame(ui);

        // Recomputes the screen top-left from the anchor, because the frame size may have just
        // changed.
        us.energy = us.startTick - this.hud.battleMap.cameraX - (us.maxHp >> 1);
        us.exp = us.endTick - this.hud.battleMap.cameraY - us.hp;

        // The attack box is built only for attack and skill actions (index 5 and up) whose
        // animation slot is 9 or below.
        if (us.index < 5 || us.slot > 9)
            return;

        // For the player in freeCast the box fires every second stage (stage % 2 == 0). Everyone
        // else gets it only on the last frame, when stage equals the frameLimit that
        // advanceAnimation just set.
        byte speedDiv = ((this.hud.freeCast) && ui == 0) ? (byte) 2 : this.frameLimit;
        if (!(((this.hud.freeCast) && ui == 0) ? us.stage % speedDiv == 0 : us.stage == speedDiv))
            return;

        // Non-player box: 40 px deep along the facing axis and the full sprite size across it.
        // Example, phase 0 (left) with energy 100, exp 60, maxHp 32, hp 48: x 84, y 64, width 32,
        // height 40.
        if (us.kind != 0) {
            switch (us.phase) {
                case 0:
                    // Left: starts half a sprite width to the left of the sprite and is centred
                    // vertically. The shift binds looser than minus, so (hp - heal) is halved.
                    us.gold = us.maxHp;           us.heal = 24 + 16;
                    us.damage = us.energy + (us.maxHp >> 1) - us.gold;
                    us.defense = us.exp + (us.hp - us.heal >> 1);
                    break;
                case 1:
                    // Down: 40 px wide, centred, covering the sprite height from its vertical
                    // middle downward.
                    us.gold = 24 + 16;             us.heal = us.hp;
                    us.damage = us.energy + (us.maxHp - us.gold >> 1);
                    us.defense = us.exp + (us.hp >> 1);
                    break;
                case 2:
                    // Right: starts at the sprite's centre x and extends one sprite width to the
                    // right.
                    us.gold = us.maxHp;                  us.heal = 24 + 16;
                    us.damage = us.energy + (us.gold >> 1);
                    us.defense = us.exp + (us.hp - us.heal >> 1);
                    break;
                case 3:
                    // Up: reaches half the sprite height above the top edge.
                    us.gold = 24 + 16;                   us.heal = us.hp;
                    us.damage = us.energy + (us.maxHp - us.gold >> 1);
                    us.defense = us.exp - (us.heal >> 1);
                    break;
            }
        } else {
            // Player character: size depends on effective tier (0 for a plain attack).
            short spriteW = 0;
            // Box size comes from the tier template in 16 px tiles. If both flags[0] and mode are
            // 0 the size stays 0, and attackUnitsInRange then skips every target because gold is
            // 0.
            short spriteH = 0;
            boolean hasSprite = false;
            PlayerState2 player = PlayerState2.getInstance();
            byte tier = player.tier;
            // A plain attack (index 5) always uses template 0, whatever the current tier.
            if (us.index == 5) tier = 0;

            // A positive flags[0] gives a directional box of flags[0] by flags[1] tiles. Example:
            // flags {2, 1} gives 32 by 16 px before the 16 px padding below.
            if (this.templates[tier].flags[0] > 0) {
                hasSprite = true;
                spriteW = (short) (this.templates[tier].flags[0] * 16);
                spriteH = (short) (this.templates[tier].flags[1] * 16);
            } else if (this.templates[tier].mode > 0) {
                hasSprite = false;
                spriteW = (short) (this.templates[tier].mode * 16);
                spriteH = (short) (this.templates[tier].mode * 16);
            }

            if (!hasSprite) {
                // Centred box. Example: mode 3 gives 48 by 48. With maxHp 32 and energy 100 the
                // box x is 100 + (32 - 48) / 2 = 92.
                us.damage = us.energy + (us.maxHp - spriteW >> 1);
                us.defense = us.exp + (us.hp - spriteH >> 1);
                us.gold = spriteW;
                us.heal = spriteH;
            } else {
                switch (us.phase) {
                    case 0:
                        // Left: padded by 16 in both dimensions. Its right edge sits 24 px inside
                        // the sprite's right edge.
                        us.gold = spriteW + 16;          us.heal = spriteH + 16;
                        us.damage = us.energy + us.maxHp - us.gold - 24;
                        us.defense = us.exp + (us.hp - us.heal >> 1);
                        break;
                    case 1:
                        // Down: width and height are swapped relative to the horizontal cases, and
                        // the box starts 24 px below the sprite top.
                        us.gold = spriteH;               us.heal = spriteW + 16;
                        us.damage = us.energy + (us.maxHp - us.gold >> 1);
                        us.defense = us.exp + 24;
                        break;
                    case 2:
                        // Right: same size as the left box, starting 24 px right of the sprite's
                        // left edge.
                        us.gold = spriteW + 16;          us.heal = spriteH + 16;
                        us.damage = us.energy + 24;
                        us.defense = us.exp + (us.hp - us.heal >> 1);
                        break;
                    case 3:
                        // Up: its bottom edge sits 16 px above the sprite's bottom edge.
                        us.gold = spriteH;               us.heal = spriteW + 16;
                        us.damage = us.energy + (us.maxHp - us.gold >> 1);
                        us.defense = us.exp + us.hp - us.heal - 16;
                        break;
                }
            }
        }
    }

    // ===================================================================
    //  Sprite / frame indexing.
    // ===================================================================
    private void setUnitFrame(byte ui) {
        GameState us = EntryTable.getEntry(ui);
        // Looks up the frame id for (level, slot, stage) and takes the frame size from it. The
        // level's sprite data must be loaded, and slot and stage must be in range.
        us.score = this.sprites[us.level].actions[us.slot][us.stage];
        us.maxHp = this.sprites[us.level].frameSizes[us.score][0];
        us.hp = this.sprites[us.level].frameSizes[us.score][1];

        // Overlay frames are chosen only while the unit's dirty flag is set and overlay sprites
        // exist.
        if (!us.dirty || this.effectSprites == null)
            return;

        PlayerState2 player = PlayerState2.getInstance();
        // State 5 uses overlay set 0. result is clamped to the last frame instead of wrapping.
        if (GameEngine.state == 5) {
            if (this.effectSprites[0] != null) {
                int idx = us.result;
                if (idx >= this.effectSprites[0].actions[0].length)
                    idx = this.effectSprites[0].actions[0].length - 1;
                us.coins = this.effectSprites[0].actions[0][idx];
            } else {
                // With no overlay sprite the flag is cleared, so later frames stop trying.
                us.dirty = false;
            }
            return;
        }

        if (this.effectSprites[player.tier] != null) {
            // For the tier's overlay a result past the last frame wraps to 0. Example: 6 frames
            // and result 6 gives frame 0.
            if (us.result > this.effectSprites[player.tier].actions[0].length - 1)
                us.result = 0;
            us.coins = this.effectSprites[player.tier].actions[0][us.result];
        } else if (this.effectSprites[player.rank] != null) {
            // If the tier has no overlay, the player's rank slot is used with result unchanged.
            us.coins = this.effectSprites[player.rank].actions[0][us.result];
        } else {
            us.dirty = false;
        }
    }

    private void setUnitItemFrame(byte ui) {
        GameState us = EntryTable.getEntry(ui);
        // The skill body frame advances only while stage is inside the first action row. Past
        // that, score keeps its last value, and the frame size is still read from it.
        if (this.portraitSprites != null) {
            if (us.stage < this.portraitSprites.actions[0].length) {
                // Multi-row portrait tables are indexed by slot. A single-row table serves every
                // direction.
                if (this.portraitSprites.actions.length > 1)
                    us.score = this.portraitSprites.actions[us.slot][us.stage];
                else
                    us.score = this.portraitSprites.actions[0][us.stage];
            }
            us.maxHp = this.portraitSprites.frameSizes[us.score][0];
            us.hp = this.portraitSprites.frameSizes[us.score][1];
        }

        PlayerState2 player = PlayerState2.getInstance();
        // The overlay starts once stage reaches the template's levelCount. lives holds the overlay
        // frame at offset stage - levelCount. Example: levelCount 3 and stage 5 use frame 2 of the
        // row.
        if (this.itemSprites[player.tier] != null
                && us.stage >= this.templates[player.tier].levelCount) {
            if (this.itemSprites[player.tier].actions.length > 1) {
                if (this.itemSprites[player.tier].actions[us.slot].length
                        > us.stage - this.templates[player.tier].levelCount) {
                    // In state 5, level-4 units always use row 2 of the overlay.
                    if (GameEngine.state == 5 && us.level == 4)
                        us.lives = this.itemSprites[player.tier].actions[2][us.stage - this.templates[player.tier].levelCount];
                    else
                        us.lives = this.itemSprites[player.tier].actions[us.slot][us.stage - this.templates[player.tier].levelCount];
                }
            } else if (this.itemSprites[player.tier].actions[0].length
                    > us.stage - this.templates[player.tier].levelCount) {
                // If the offset passes the end of the row, lives keeps its previous value.
                us.lives = this.itemSprites[player.tier].actions[0][us.stage - this.templates[player.tier].levelCount];
            }
        }
    }

    // ===================================================================
    //  Unit behaviour dispatch (AI states).
    // ===================================================================
    private void updateUnitBehavior(byte ui) {
        GameState unit = EntryTable.getEntry(ui);

        // A locked unit has its action cancelled every frame and makes no decisions.
        if (unit.locked) {
            unit.index = -1;
            return;
        }
        // rank works as a countdown between AI decisions. While it is positive the unit only
        // counts down.
        if (unit.rank > 0) {
            unit.rank--;
            return;
        }
        switch (unit.mode) {
            case -1:
                if (unit.rank > 0) { unit.rank--; return; }
                // Dead units (mode -1) get a respawn delay that shrinks by 20 for each full 5 clan
                // ids, then go inactive. Example: 12 clan ids give 300 - 2 * 20 = 260. spawnUnits
                // counts this down.
                unit.rank = (short) (300 - this.hud.battleMap.mapData.clanIds.length / 5 * 20);
                unit.setActive(false);
                break;
            case 0: break;
            // Mode 1 makes random moves, 3 chases partnerId, 4 walks home and 5 hunts nearby.
            // Modes 0 and 2 do nothing.
            case 1: decideNextMove(unit); break;
            case 2: break;
            case 3: chaseTarget(unit); break;
            case 4: wander(unit); break;
            case 5: attackNearby(unit); break;
        }
    }

    /**
     * Walks a unit back to its spawn point (delay, totalTime), which spawnUnits copies into the
     * anchor. It heals the unit on the way.
     */
    private static void wander(GameState s) {
        // bufferA[1] is the status flag shown with the stun icon. A unit with it set does not act
        // or heal.
        if (s.bufferA[1] == 1) return;
        if (s.rank > 0) { s.rank--; }
        else {
            // From idle the unit turns onto the axis across its last facing. Phases 0 and 2 are
            // horizontal, so it picks up (3) or down (1), and phases 1 and 3 pick left (0) or
            // right (2).
            if (s.index == -1) {
                switch (s.phase) {
                    case 0:
                    case 2:
                        if (s.endTick > s.totalTime) s.index = 3;
                        else                         s.index = 1;
                        break;
                    case 1:
                    case 3:
                        if (s.startTick > s.delay) s.index = 0;
                        else                       s.index = 2;
                        break;
                }
            } else if (s.startTick > s.delay) {
                s.index = 0;
            } else if (s.startTick < s.delay) {
                s.index = 2;
            } else if (s.endTick > s.totalTime) {
                s.index = 3;
            } else if (s.endTick < s.totalTime) {
                s.index = 1;
            } else {
                // At home it returns to random roaming, with fresh status buffers and an empty
                // five-entry damage history.
                s.mode = 1;
                s.bufferA = new byte[2];
                s.bufferB = new byte[2];
                s.cells = new short[5][];
            }
            // Five frames pass between steering decisions.
            s.rank = 5;
        }
        // Gains 2 HP per call, capped at mapRows, even while the decision countdown runs.
        s.tileWidth += 2;
        if (s.tileWidth >= s.mapRows) s.tileWidth = s.mapRows;
    }

    private static void chaseTarget(GameState s) {
        // Entry 0 is a valid target only for kinds 1 and others. Kinds 0 and 4 with no partner
        // fall back to roaming after 50 frames.
        if (s.partnerId == 0 && (s.kind == 4 || s.kind == 0)) {
            s.mode = 1;
            s.rank = 50;
            return;
        }
        if (s.bufferA[1] == 1) return;

        boolean targetValid = true;
        if (s.kind == 4 || s.kind == 0) {
            // A partner that is inactive or dead (kind -1) is dropped, and the unit returns to
            // roaming.
            targetValid = EntryTable.isActive(s.partnerId)
                    && EntryTable.getEntry(s.partnerId).kind != -1;
            if (!targetValid) {
                s.partnerId = 0;
                s.mode = 1;
                s.rank = 50;
                return;
            }
        }

        // While using an attack slot (4 to 7, which is 4 + phase) the unit turns to face the
        // target along the larger distance. Example: dx 30, dy 10 with the target to the left
        // gives slot 4, phase 0.
        if (s.slot >= 4 && s.slot <= 7) {
            int dx = Math.abs(s.startTick - EntryTable.getEntry(s.partnerId).startTick);
            int dy = Math.abs(s.endTick - EntryTable.getEntry(s.partnerId).endTick);
            if (dx > dy) {
                if (s.startTick > EntryTable.getEntry(s.partnerId).startTick) {
                    s.slot = 4;
                    s.phase = 0;
                } else {
                    s.slot = 6;
                    s.phase = 2;
                }
            } else {
                if (s.endTick > EntryTable.getEntry(s.partnerId).endTick) {
                    s.slot = 7;
                    s.phase = 3;
                } else {
                    s.slot = 5;
                    s.phase = 1;
                }
            }
        }

        // Target bounding box (used for inline attack check below).
        short targetW = (short) (EntryTable.getEntry(s.partnerId).maxHp - 18);
        // The target box is narrowed and raised. Example: maxHp 32, hp 48, anchor (100, 200) gives
        // width 14, height 16, x 93, y 174.
        short targetH = (short) ((EntryTable.getEntry(s.partnerId).hp >> 1) - 8);
        short targetX = (short) (EntryTable.getEntry(s.partnerId).startTick - (targetW >> 1));
        short targetY = (short) (EntryTable.getEntry(s.partnerId).endTick - targetH - 10);

        // Contact starts an attack unless bonus still counts down the pause that advanceAnimation
        // sets after a finished attack.
        if (RenderUtil.rectsIntersect(targetX, targetY, targetW, targetH,
                s.startTick - (s.maxHp >> 1), s.endTick - s.hp, s.maxHp, s.hp)) {
            s.rank = 0;
            if (s.bonus > 0) {
                s.bonus--;
                return;
            }
            s.index = 5;
            return;
        }
        // Losing contact clears the pause, so the next contact attacks at once.
        s.bonus = 0;

        if (s.rank > 0) { s.rank--; return; }

        // From idle it picks the axis across its facing, as in wander, but aims at the target.
        if (s.index == -1) {
            switch (s.phase) {
                case 0:
                case 2:
                    if (s.endTick > EntryTable.getEntry(s.partnerId).endTick) s.index = 3;
                    else                                                      s.index = 1;
                    break;
                case 1:
                case 3:
                    if (s.startTick > EntryTable.getEntry(s.partnerId).startTick) s.index = 0;
                    else                                                          s.index = 2;
                    break;
            }
        } else if (Math.abs(s.startTick - EntryTable.getEntry(s.partnerId).startTick)
                 < Math.abs(s.endTick - EntryTable.getEntry(s.partnerId).endTick)) {
            if (s.endTick - (s.hp >> 1) > EntryTable.getEntry(s.partnerId).endTick) s.index = 3;
            else if (s.endTick < targetY)                                            s.index = 1;
        } else {
            if (s.startTick - (s.maxHp >> 1) > targetX + targetW) s.index = 0;
            else if (s.startTick + (s.maxHp >> 1) < targetX)      s.index = 2;
        }
        // Ten frames pass between pursuit decisions. If the unit is already aligned, index is left
        // unchanged.
        s.rank = 10;
    }

    /**
     * Mode 5 behaviour. Kind 6 first runs its selection sequence. Then the unit steers toward its
     * partner, and once aligned it moves at random.
     */
    private static void attackNearby(GameState s) {
        int selection;
        int roll;
        int distX;
        int distY;

        // For kind 6 with a selection of -20 or more, each call moves the selection by -1 and
        // reacts to the new value.
        if (s.kind == 6 && PetIcons.getSelection() >= -20) {
            PetIcons.moveSelection(-1);
            // At -1 while hovering, hovering ends and the selection jumps to 21.
            if ((selection = PetIcons.getSelection()) == -1) {
                if (PetIcons.isHovering()) {
                    PetIcons.setHovering(false);
                    PetIcons.setSelection(21);
                    return;
                }
            } else if (selection >= 0) {
                // Selections 2 and 3 nudge the unit 5 px forward along its facing, and 0 and 1
                // nudge it 5 px back. Example: phase 2 (right) with selection 3 adds 5 to
                // startTick. No steering happens that frame.
                int extent = 0;
                if (selection == 3)      extent = 5;
                else if (selection == 2) extent = 5;
                else if (selection == 1) extent = -5;
                else if (selection == 0) extent = -5;

                if (s.phase == 3)      s.endTick -= extent;
                else if (s.phase == 1) s.endTick += extent;
                else if (s.phase == 0) s.startTick -= extent;
                else if (s.phase == 2) s.startTick += extent;
                return;
            }
        }

        // Steering waits out the decision countdown.
        if (s.rank > 0) { s.rank--; return; }

        distX = Math.abs(s.startTick - EntryTable.getEntry(s.partnerId).startTick);
        distY = Math.abs(s.endTick - EntryTable.getEntry(s.partnerId).endTick);
        // A tighter target box than in chaseTarget. Example: maxHp 32, hp 48 gives width 6, height
        // 6.
        short targetW = (short) (EntryTable.getEntry(s.partnerId).maxHp - 26);
        short targetH = (short) ((EntryTable.getEntry(s.partnerId).hp >> 1) - 18);
        short targetX = (short) (EntryTable.getEntry(s.partnerId).startTick - (targetW >> 1));
        short targetY = (short) (EntryTable.getEntry(s.partnerId).endTick - targetH - 10);

        if (distX < distY) {
            // Vertical case: a top edge below the target's bottom moves the unit up, and a bottom
            // edge above the box moves it down.
            if (s.endTick - s.hp > EntryTable.getEntry(s.partnerId).endTick) {
                s.index = 3;
            } else if (s.endTick < targetY) {
                s.index = 1;
            } else {
                // Once aligned, a draw of 0 to 3 walks in that direction and anything else idles.
                roll = (byte) RenderUtil.randomInt(10);
                if (roll < 4) s.index = (byte) roll;
                else          s.index = -1;
            }
        } else {
            // Horizontal case: a left edge past the box's right edge moves left, and a right edge
            // short of the box's left edge moves right.
            if (s.startTick - (s.maxHp >> 1) > targetX + targetW) {
                s.index = 0;
            } else if (s.startTick + (s.maxHp >> 1) < targetX) {
                s.index = 2;
            } else {
                roll = (byte) RenderUtil.randomInt(10);
                if (roll < 4) s.index = (byte) roll;
                else          s.index = -1;
            }
        }
        // Four frames pass between decisions, so aligned units jitter in place.
        s.rank = 4;
    }

    // ===================================================================
    //  AI movement decision / pursuit.
    // ===================================================================
    private void decideNextMove(GameState s) {
        // Stunned units make no move decision.
        if (s.bufferA[1] == 1)
            return;

        // Draws 0 to 3 walk in that direction and anything higher idles. Kind 4 idles 3 frames but
        // walks 20, and other kinds idle 10 and walk 5.
        short pick = (short) RenderUtil.randomInt(10);
        if (pick >= 4) {
            s.index = -1;
            if (s.kind != 4)
                s.rank = 10;
            else
                s.rank = 3;
        } else {
            s.index = pick;
            if (s.kind != 4)
                s.rank = 5;
            else
                s.rank = 20;
        }

        // An enemy (kind 1) aggroes on entry 0 when both axis distances are within record.gender *
        // 16 px and its record is alive. Example: gender 3 gives a 48 px square.
        if (s.kind == 1) {
            CharacterRecord record = ObjectPool.getItemByCode(s.level);
            if (Math.abs(EntryTable.getEntry(0).startTick - s.startTick) <= record.gender * 16
                    && Math.abs(EntryTable.getEntry(0).endTick - s.endTick) <= record.gender * 16
                    && record.alive) {
                s.mode = 3;
                s.partnerId = 0;
            }
            return;
        }
        if (s.kind == 4) {
            short chance = (short) RenderUtil.randomInt(1000);
            // Kind 4 picks the nearest kind 1 among entries 1 to heroCount within a Manhattan
            // distance under 100, since the start bests are 50 and 50. The threshold rises by 4
            // per clan id. Example: 10 ids give 840, so only draws above 840 start a chase.
            short threshold = (short) (800 + (this.hud.battleMap.mapData.clanIds.length << 2));
            short bestX = 50;
            short bestY = 50;
            byte heroCount = this.hud.battleMap.mapData.mode;
            for (byte i = 0; i < heroCount; i++) {
                GameState other = EntryTable.getEntry(i + 1);
                if (other.kind == 1
                        && Math.abs(other.startTick - s.startTick) + Math.abs(other.endTick - s.endTick) < bestX + bestY) {
                    bestX = (short) Math.abs(other.startTick - s.startTick);
                    bestY = (short) Math.abs(other.endTick - s.endTick);
                    s.partnerId = (short) (i + 1);
                }
            }
            // If no candidate is found this call, partnerId keeps any earlier value.
            if (chance > threshold && s.partnerId > 0) {
                s.mode = 3;
            } else {
                s.rank = 10;
            }
            return;
        }
    }

    // ===================================================================
    //  Combat.
    // ===================================================================
    private boolean attackUnitsInRange(byte ui) {
        // Hits every on-screen enemy whose lower-half hitbox overlaps the unit's attack box.
        // Returns whether any was hit.
        boolean didAttack = false;

        GameState us = EntryTable.getEntry(ui);
        short unitLimit = this.hud.battleMap.mapData.level;
        // Scans entries 1 up to mapData.level - 1, so entry 0 is never a target.
        for (int otherIdx = 1; otherIdx < unitLimit; otherIdx++) {
            if (!EntryTable.isActive(otherIdx))
                continue;

            GameState them = EntryTable.getEntry(otherIdx);
            if (!them.paused)
                continue;

            // Enemy hitbox (half-height).
            short enemyX = (short) them.energy;
            // The enemy hitbox is the lower half of its sprite.
            short enemyY = (short) (them.exp + (them.hp >> 1));
            short enemyW = (short) them.maxHp;
            short enemyH = (short) (them.hp >> 1);

            // Only attack enemies (kind == 1) that are not dying (index != 44).
            if (them.kind != 1) continue;
            // A width of 0 means no box was built this frame.
            if (us.gold <= 0) continue;
            if (!them.paused) continue;
            if (them.index == 44) continue;
            // Check attack-range intersection (us.gold = player's attack range width).
            if (!RenderUtil.rectsIntersect(us.damage, us.defense, us.gold, us.heal,
                    enemyX, enemyY, enemyW, enemyH))
                continue;

            // One swing can hit several enemies in the same frame.
            applyDamage(us, them, ui, (byte) otherIdx);
            didAttack = true;
            // A defeated enemy's minimap marker is removed at once.
            if (them.index == 44) MapView.removeMarker(otherIdx);
        }
        // A true result makes updateAction clear the box, so the same swing cannot hit again next
        // frame.
        return didAttack;
    }

    /**
     * Looks for an on-screen kind 2 entry next to the player and, if found, switches the engine to
     * that entry's scene.
     */
    public final boolean trySleep() {
        GameState player = EntryTable.getEntry(0);

        // 0 means none found, which is safe because the scan starts at 1.
        int foundSleepIdx = 0;
        short totalSleepers = this.hud.battleMap.mapData.level;
        for (int n = 1; n < totalSleepers; n++) {
            if (EntryTable.isActive(n)) {
                GameState sleeper = EntryTable.getEntry(n);
                // The first matching entry in index order wins.
                if (sleeper.paused && sleeper.kind == 2) {
                    // Inflate hitboxes for a "near intersection" test.
                    if (RenderUtil.rectsIntersect(player.energy - 2, player.exp + (player.hp >> 1) - 2,
                            player.maxHp + 5, player.maxHp + 5,
                            sleeper.energy - 2, sleeper.exp + (sleeper.hp >> 1) - 2,
                            sleeper.maxHp + 5, (sleeper.hp >> 1) + 5)) {
                        foundSleepIdx = n;
                        break;
                    }
                }
            }
        }

        // Returns false when no kind 2 entry is in reach.
        if (foundSleepIdx == 0) return false;
        if (GameSettings.isNotBlocked()) {
            // The session id is built from the entry's position after the hero block, the same
            // formula paintUnit uses for kind 2. Example: mapData.mode 3 and entry 7 give (7 - 3 -
            // 2) * 256 + 4 = 516.
            short mi = (short) (foundSleepIdx - this.hud.battleMap.mapData.mode - 2);
            SceneManager2.setSessionId((short) (mi * 256 + 4));
            GameEngine.setStateArg(4, 0);
            // Cancels the player's current action so nothing carries into the new state.
            player.index = -1;
            return true;
        }
        // When GameSettings blocks the change, shows a toast instead and clears the last input
        // action.
        BattleScreen3.showToast("Подождите минуты");
        MainCanvas.lastAction = -1;
        return false;
    }

    /**
     * Resolves one hit from a kind 0 or 4 attacker: damage roll, hit test, status effects,
     * history, aggro, death and rewards.
     */
    private void applyDamage(GameState attacker, GameState target, byte selfIdx, byte targetIdx) {
        PlayerState2 player = PlayerState2.getInstance();
        byte tier = player.tier;
        if (attacker.index == 5) tier = 0;
        // Templates with stage 1 zero the box x and height before the damage roll.
        if (this.templates[tier].stage == 1) {
            attacker.damage = 0;
            attacker.heal   = 0;
        }

        // Types 25, 26 and 27 scale their value by wallet.armor, rateB or rateC percent, and sign
        // 2 makes the result positive. Each match overwrites totalBonus. Example: value 20 with
        // rateA 150 gives 30.
        short totalBonus = 0;
        // Only the last matching type 25, 26 or 27 effect decides totalBonus. A leveled value is
        // read at constLevels[player.tier] - 1.
        for (byte i = 0; i < this.templates[tier].effectTypes.length; i++) {
            if (this.templates[tier].effectTypes[i] > 0) {
                short value = ((this.templates[tier].effectValues[i].length > 1)
                        ? this.templates[tier].effectValues[i][player.constLevels[player.tier] - 1]
                        : this.templates[tier].effectValues[i][0]);
                if (this.templates[tier].effectTypes[i] == 25) {
                    if (this.templates[tier].effectSigns[i] == 2)
                        totalBonus = (short) (value * player.wallet.armor / 100);
                    else
                        totalBonus = (short) (0 - value * player.wallet.armor / 100);
                } else if (this.templates[tier].effectTypes[i] == 26) {
                    if (this.templates[tier].effectSigns[i] == 2)
                        totalBonus = (short) (value * player.wallet.damage / 100);
                    else
                        totalBonus = (short) (0 - value * player.wallet.damage / 100);
                } else if (this.templates[tier].effectTypes[i] == 27) {
                    if (this.templates[tier].effectSigns[i] == 2)
                        totalBonus = (short) (value * player.wallet.defense / 100);
                    else
                        totalBonus = (short) (0 - value * player.wallet.defense / 100);
                }
            }
        }

        short rawDmg;
        short hitChance;
        short result;

        // camp 0 path: the base is wallet.agility plus randomInt(luck - agility + 1). Example:
        // agility 10 and luck 15 add randomInt(6).
        if (attacker.camp == 0) {
            rawDmg = (short) (player.wallet.agility
                    + RenderUtil.randomInt(player.wallet.luck - player.wallet.agility + 1));
            // Skills add the sum of their type 1 effect values plus totalBonus.
            if (tier > 0) {
                short bonusDmg = 0;
                byte effectCount = (byte) this.templates[tier].effectTypes.length;
                for (byte i = 0; i < effectCount; i++) {
                    if (this.templates[tier].effectTypes[i] == 1) {
                        if (this.templates[tier].effectValues[i].length > 1)
                            bonusDmg = (short) (bonusDmg + this.templates[tier].effectValues[i][player.constLevels[tier] - 1]);
                        else
                            bonusDmg = (short) (bonusDmg + this.templates[tier].effectValues[i][0]);
                    }
                }
                bonusDmg = (short) (bonusDmg + totalBonus);
                // Kind 4 targets take the damage unreduced. Others cut 9/10 of it scaled by health
                // / (health - type * 6 + 900). Example: raw 100, health 300, type 10 gives 100 -
                // 270000 / 11400 = 77.
                if (target.kind == 4)
                    rawDmg = (short) (rawDmg + bonusDmg);
                else
                    rawDmg = (short) (rawDmg + bonusDmg
                            - ((rawDmg + bonusDmg) * 9) * ObjectPool.getItemByCode(target.level).health
                            / (10 * (ObjectPool.getItemByCode(target.level).health
                                    - ObjectPool.getItemByCode(target.level).type * 6 + 900)));
            } else if (target.kind == 4)
                rawDmg = rawDmg;
            else
                rawDmg = (short) (rawDmg
                        - (rawDmg * 9) * ObjectPool.getItemByCode(target.level).health
                        / (10 * (ObjectPool.getItemByCode(target.level).health
                                - ObjectPool.getItemByCode(target.level).type * 6 + 900)));
            // Reductions never make damage negative.
            if (rawDmg < 0) rawDmg = 0;

            // Kind 4 targets are hit 70% of the time. Otherwise the chance is dexterity /
            // (dexterity + rank) percent, plus 2 per point of tag above the target's type.
            // Example: 50/50 with tag 12 and type 10 gives 54.
            if (target.kind == 4) {
                hitChance = 70;
            } else {
                hitChance = (short)
                        (100 * player.wallet.dexterity / (player.wallet.dexterity + ObjectPool.getItemByCode(target.level).rank)
                        + 100 * (player.wallet.tag - ObjectPool.getItemByCode(target.level).type) / 50);
            }
            // The chance is kept within 5 to 95 so that no hit is certain or impossible.
            if (hitChance < 5) hitChance = 5;
            if (hitChance > 95) hitChance = 95;
            result = (short) RenderUtil.randomInt(100);
            // A kind 4 attacker ignores the rolled damage and uses 10, 13 or 15% of the target's
            // attack by attacker level, minus attack / 50 plus a random spread. Example: attack
            // 500 at level 0 gives 50 - 10 + randomInt(11). Its hit chance becomes 50.
            if (attacker.kind == 4) {
                hitChance = 50;
                short enemyAtk = ObjectPool.getItemByCode(target.level).attack;
                short variance = (short) RenderUtil.randomInt(enemyAtk / 50 + 1);
                switch (attacker.level) {
                    case 0:
                        rawDmg = (short) (enemyAtk * 10 / 100 - enemyAtk / 50 + variance);
                        break;
                    case 1:
                    case 3:
                        rawDmg = (short) (enemyAtk * 13 / 100 - enemyAtk / 50 + variance);
                        break;
                    case 2:
                        rawDmg = (short) (enemyAtk * 15 / 100 - enemyAtk / 50 + variance);
                        break;
                }
            }
        } else {
            // Other camps roll between wallet.charm and wallet.strength in the same way.
            rawDmg = (short) (player.wallet.charm
                    + RenderUtil.randomInt(player.wallet.strength - player.wallet.charm + 1));
            if (tier > 0) {
                short bonusDmg = 0;
                byte effectCount = (byte) this.templates[tier].effectTypes.length;
                for (byte i = 0; i < effectCount; i++) {
                    if (this.templates[tier].effectTypes[i] == 1) {
                        if (this.templates[tier].effectValues[i].length > 1)
                            bonusDmg = (short) (bonusDmg + this.templates[tier].effectValues[i][player.constLevels[tier] - 1]);
                        else
                            bonusDmg = (short) (bonusDmg + this.templates[tier].effectValues[i][0]);
                    }
                }
                bonusDmg = (short) (bonusDmg + totalBonus);
                // Reduction here uses the target's exp with a type + 120 term. Example: raw 40,
                // exp 60, type 20 gives 40 - 21600 / 1600 = 27.
                if (target.kind == 4)
                    rawDmg = (short) (rawDmg + bonusDmg);
                else
                    rawDmg = (short) (rawDmg + bonusDmg
                            - ((rawDmg + bonusDmg) * 9) * ObjectPool.getItemByCode(target.level).exp
                            / (10 * (ObjectPool.getItemByCode(target.level).exp
                                    - ObjectPool.getItemByCode(target.level).type + 120)));
            } else if (target.kind == 4)
                rawDmg = rawDmg;
            else
                rawDmg = (short) (rawDmg
                        - (rawDmg * 9) * ObjectPool.getItemByCode(target.level).exp
                        / (10 * (ObjectPool.getItemByCode(target.level).exp
                                - ObjectPool.getItemByCode(target.level).type + 120)));
            if (rawDmg < 0) rawDmg = 0;

            // dexterity is compared with a draw out of 1000, so it counts in tenths of a percent
            // and is not clamped. Example: 850 hits about 85% of the time.
            hitChance = player.wallet.dexterity;
            result = (short) RenderUtil.randomInt(1000);
        }

        // A miss deals 0 unless the template's third effect type is 23, which skips the hit test.
        // Every template's effectTypes needs at least three entries.
        if (result >= hitChance && this.templates[tier].effectTypes[2] != 23) {
            rawDmg = 0;
        } else {
            // skills.id adds id / 300 of the damage. Example: id 30 and 100 damage give 110.
            rawDmg = (short) (rawDmg + player.skills.id * rawDmg / 300);
            // Once the kill counter reaches 6, the player's next landed hit does 999, resets the
            // counter and sets the target's visible flag for the hit image.
            if (this.hud.kind >= 6 && attacker.kind == 0) {
                rawDmg = 999;
                this.hud.kind = 0;
                target.visible = true;
            }
            // Only enemies (kind 1) lose hit points. Kind 4 targets only get the history entry and
            // aggro.
            if (target.kind == 1)
                target.tileWidth -= rawDmg;
            // teamId adds up the damage entry 0 has dealt. The reward check below needs it to
            // reach half of the target's max HP.
            if (selfIdx == 0)
                target.teamId += rawDmg;
            // Each landed hit gives the attacker flagsA HP and flagsB of its second pool, with no
            // cap applied here.
            attacker.tileWidth += player.wallet.flagsA;
            attacker.tileHeight += player.wallet.flagsB;

            // A skill can apply a status: slot effectCount - 1 (or 0 for kind 1 templates) is
            // flagged, and its length comes from ranges. regenerate counts slot 0 down and drains
            // HP from it, and slot 1 is drawn as the stun icon.
            if (tier > 0 && (this.templates[tier].effectCount > 0 || this.templates[tier].kind == 1)) {
                byte slot = (this.templates[tier].effectCount > 0) ? (byte) (this.templates[tier].effectCount - 1) : 0;
                target.bufferA[slot] = 1;
                if (this.templates[tier].ranges.length > 1)
                    target.bufferB[slot] = this.templates[tier].ranges[player.constLevels[tier] - 1];
                else
                    target.bufferB[slot] = this.templates[tier].ranges[0];

                // The damage-over-time strength is the last type 1 effect value plus totalBonus.
                // It only ever rises, so a weaker hit does not replace a stronger one.
                if (this.templates[tier].effectCount == 1 || this.templates[tier].kind == 1) {
                    byte auraIdx = 0;
                    byte i = 0;
                    while (i < this.templates[tier].effectTypes.length) {
                        if (this.templates[tier].effectTypes[i] == 1) auraIdx = i;
                        i++;
                    }
                    short auraDmg = (short) (((this.templates[tier].effectValues[auraIdx].length > 1)
                            ? this.templates[tier].effectValues[auraIdx][player.constLevels[tier] - 1]
                            : this.templates[tier].effectValues[auraIdx][0])
                            + totalBonus);
                    if (target.ownerId < auraDmg) target.ownerId = auraDmg;
                }
            }
        }

        // The history holds five entries, newest at 0. It is pushed down only when slot 0 is
        // occupied, and the oldest drops off the end.
        if (target.cells[0] != null) {
            byte shift = 3;
            while (shift >= 0) {
                target.cells[shift + 1] = target.cells[shift];
                shift--;
            }
        }
        target.cells[0] = RenderUtil.buildUnitFrame((byte) 1, rawDmg, (byte) 1, true);

        if (target.mode != 1 && target.mode != 2 && target.mode != 3) {
            if (target.mode == 3 && target.teamId >= target.mapRows >> 2)
                target.partnerId = 0;
        } else {
            // A target that was roaming, idle or chasing switches to chasing this attacker.
            target.mode = 3;
            target.partnerId = selfIdx;
        }

        // The HUD target bar follows the last unit entry 0 hit.
        if (!this.hud.showTarget || this.hud.targetId != targetIdx) {
            if (selfIdx == 0) {
                this.hud.targetId = targetIdx;
                this.hud.showTarget = true;
            }
        }
        // Skill hits start the hit-effect overlay on the target if the tier has one and none is
        // running yet.
        if (attacker.index >= 6 && attacker.index <= 9) {
            if (this.effectSprites[player.tier] != null && (target.dirty ? false : true)) {
                target.dirty = true;
                target.result = 0;
            }
        }

        // On death HP stays at 0, index 44 starts the fade (paintFrames drops one part per frame
        // as rank counts down), and mode -1 then starts the respawn timer.
        if (target.tileWidth <= 0) {
            target.tileWidth = 0;
            target.index = 44;
            target.rank = 10;
            target.stage = 0;
            target.result = 0;
            target.mode = -1;
            // Setting count to the attacker's phase (0 to 3) makes the next applyFrameState see an
            // attack started from walking, which cancels it, so a killing blow ends the swing.
            attacker.count = (byte) attacker.phase;
            // Rewards and the kill counter need entry 0 to have dealt at least half the max HP.
            // Example: mapRows 200 needs teamId 100. Special spawns (finished) send the extended
            // request with their id and then clear it.
            if (target.teamId >= target.mapRows >> 1) {
                this.hud.kind++;
                if (target.finished) {
                    CharacterRecord record = ObjectPool.getItemByCode(target.level);
                    PacketRouter.requestBattleRewardsExtended(PlayerState2.getInstance().stage, record.key,
                            GameEngine.speed, this.lastSpawnId);
                    this.lastSpawnId = -1;
                } else {
                    CharacterRecord record = ObjectPool.getItemByCode(target.level);
                    PacketRouter.requestBattleRewards(player.stage, record.key);
                }
            }
            // Contribution resets whether or not rewards were requested.
            target.teamId = 0;
        }
    }

    // ===================================================================
    //  Item / pet state updates.
    // ===================================================================
    private boolean applyItemEffect(byte ui) {
        // Kind 6 strike with the fallback slot active. Only selection 2, or values below -2, do
        // anything, and it always returns false.
        int sel = PetIcons.getSelection();
        GameState source = EntryTable.getEntry(ui);
        if (sel < -2 || sel == 2) {
            short unitLimit = this.hud.battleMap.mapData.level;
            boolean reached = false;
            for (int idx = 1; idx < unitLimit; idx++) {
                GameState enemy = EntryTable.getEntry(idx);
                // Skips missing, dead, off-screen and non-enemy entries, and (below) those already
                // at 0 HP.
                if (enemy == null || enemy.kind == -1) continue;
                if (!enemy.paused) continue;
                if (!(enemy.kind == 1)) continue;

                short enemyX = (short) enemy.energy;
                short enemyY = (short) (enemy.exp + (enemy.hp >> 1));
                short enemyW = (short) enemy.maxHp;
                short enemyH = (short) (enemy.hp >> 1);

                if (enemy.tileWidth <= 0) continue;

                byte ph = source.phase;
                int px = source.energy;
                int py = source.exp;
                // Hit box in front of the unit, shifted by its facing.
                if (ph == 3) py -= 6;
                else if (ph == 1) py += 6;
                else if (ph == 0) px -= 6;
                else if (ph == 2) px += 6;
                if (!RenderUtil.rectsIntersect(px, py, 25, 25,
                        enemyX, enemyY, enemyW, enemyH)) {
                    // While nothing has been reached yet this call, a miss at selection 2 turns
                    // hovering off.
                    if (sel == 2 && !reached) PetIcons.setHovering(false);
                    continue;
                }

                // Selection 2 hits every overlapping enemy for PetIcons.computePrice(), all of it
                // credited to teamId.
                if (sel == 2) {
                    reached = true;
                    PetIcons.setHovering(true);

                    short dmg = PetIcons.computePrice();
                    if (enemy.cells[0] != null) {
                        byte shift = 3;
                        while (shift >= 0) {
                            enemy.cells[shift + 1] = enemy.cells[shift];
                            shift--;
                        }
                    }
                    enemy.cells[0] = RenderUtil.buildUnitFrame((byte) 1, dmg, (byte) 1, true);
                    enemy.tileWidth -= dmg;
                    enemy.teamId += dmg;

                    // Same death and reward handling as applyDamage, except that the minimap
                    // marker is removed only when the reward threshold is met.
                    if (enemy.tileWidth <= 0) {
                        enemy.tileWidth = 0;
                        enemy.index = 44;
                        enemy.rank = 10;
                        enemy.stage = 0;
                        enemy.result = 0;
                        enemy.mode = -1;
                        source.count = (byte) source.phase;
                        if (enemy.teamId >= enemy.mapRows >> 1) {
                            this.hud.kind++;
                            if (enemy.finished) {
                                CharacterRecord record = ObjectPool.getItemByCode(enemy.level);
                                PacketRouter.requestBattleRewardsExtended(PlayerState2.getInstance().stage, record.key,
                                        GameEngine.speed, this.lastSpawnId);
                                this.lastSpawnId = -1;
                            } else {
                                CharacterRecord record = ObjectPool.getItemByCode(enemy.level);
                                PacketRouter.requestBattleRewards(PlayerState2.getInstance().stage, record.key);
                            }
                            MapView.removeMarker(idx);
                        }
                        enemy.teamId = 0;
                    }
                } else {
                    // Below -2, an overlapping enemy sets the selection to 4.
                    PetIcons.setSelection(4);
                }
            }
            return false;
        }
        return false;
    }

    /**
     * An enemy (kind 1) strikes its partner when its attack box overlaps the partner's lower half.
     * Only entry 0 actually takes damage.
     */
    private static boolean attackEnemy(byte ui) {
        boolean attacked = false;
        GameState me = EntryTable.getEntry((int) ui);
        // Dying, off-screen and boxless attackers do nothing.
        if (me.index == 44 || !me.paused || me.gold <= 0) return false;

        GameState target = EntryTable.getEntry(me.partnerId);
        // Dying, kind 6 and dead targets cannot be hit.
        if (target.index == 44) return false;
        if (target.kind == 6) return false;
        if (target.kind == -1) return false;

        // The target hitbox is the lower half of its sprite.
        short tX = (short) target.energy;
        short tY = (short) (target.exp + (target.hp >> 1));
        short tW = (short) target.maxHp;
        short tH = (short) (target.hp >> 1);

        if (!RenderUtil.rectsIntersect(me.damage, me.defense, me.gold, me.heal, tX, tY, tW, tH)) return false;

        PlayerState2 ps = PlayerState2.getInstance();
        CharacterRecord record;
        // Special units take their stats from ObjectPool too.
        if (me.finished) record = ObjectPool.getItemByCode(me.level);
        else             record = ObjectPool.getItemByCode(me.level);

        short rawDmg;
        // camp 0: record.speed reduced by the player's wisdom. Example: base 50, wisdom 100, tag 5
        // gives 50 - 45000 / 9700 = 46.
        if (me.camp == 0) {
            short base = record.speed;
            rawDmg = (short) (base - base * 9 * ps.wallet.wisdom
                    / (10 * (ps.wallet.wisdom - ps.wallet.tag * 6 + 900)));
            if (rawDmg < 0) rawDmg = 0;
        } else {
            // Other camps: record.mana reduced by endurance. Example: base 40, endurance 60, tag
            // 20 gives 40 - 21600 / 1600 = 27.
            short base = record.mana;
            rawDmg = (short) (base - base * 9 * ps.wallet.endurance
                    / (10 * (ps.wallet.endurance - ps.wallet.tag + 120)));
            if (rawDmg < 0) rawDmg = 0;
        }

        // Integer math from left to right: fatigue share times 2 * type / (type + tag). Example:
        // fatigue 50, vitality 50, type 10, tag 10 gives 50 * 2 * 10 / 20 = 50.
        short hitChance = (short) (100 * record.fatigue / (record.fatigue + ps.wallet.vitality)
                * 2 * record.type / (record.type + ps.wallet.tag));
        if (hitChance < 5) hitChance = 5;
        if (hitChance > 95) hitChance = 95;

        short roll = (short) RenderUtil.randomInt(100);
        // A hit records the damage and a miss records 0. Both push the history.
        if (roll < hitChance) {
            // Shift damage history and record a hit.
            if (target.cells[0] != null) {
                byte i = 3;
                while (i >= 0) { target.cells[i + 1] = target.cells[i]; i--; }
            }
            target.cells[0] = RenderUtil.buildUnitFrame((byte) 1, rawDmg, (byte) 1, true);
        } else {
            // Shift damage history and record a miss.
            if (target.cells[0] != null) {
                byte i = 3;
                while (i >= 0) { target.cells[i + 1] = target.cells[i]; i--; }
            }
            target.cells[0] = RenderUtil.buildUnitFrame((byte) 1, (short) 0, (byte) 1, true);
            rawDmg = 0;
        }

        // Misses count as attacks too, so updateAction clears the box either way.
        attacked = true;
        // Only entry 0 as partner loses HP, reduced by skills.id / 300. Example: id 30 and 60
        // damage give 54.
        if (me.partnerId == 0) {
            if (target.tileWidth > 0) {
                rawDmg = (short) (rawDmg - ps.skills.id * rawDmg / 300);
                target.tileWidth -= rawDmg;
                // An idle player is turned to face the attacker along the larger distance and
                // starts an attack (index 5).
                if (target.index == -1) {
                    target.index = 5;
                    int xs = Math.abs(target.startTick - me.startTick);
                    int ys = Math.abs(target.endTick - me.endTick);
                    if (xs > ys) {
                        if (target.startTick > me.startTick) {
                            target.slot = 4;
                            target.phase = 0;
                        } else {
                            target.slot = 6;
                            target.phase = 2;
                        }
                    } else if (target.endTick > me.endTick) {
                        target.slot = 7;
                        target.phase = 3;
                    } else {
                        target.slot = 5;
                        target.phase = 1;
                    }
                }
            }
            // The player at 0 HP is deactivated and becomes kind -1, which paintUnit draws as the
            // dead icon.
            if (target.tileWidth <= 0) {
                target.tileWidth = 0;
                target.rank = 0;
                target.setActive(false);
                target.setKind(-1);
                RenderUtil.frameTick = 0;
            }
        }
        return attacked;
    }

    /**
     * Picks the attack routine for the unit's kind. Any hit clears the attack box so one swing
     * lands only once.
     */
    private void updateAction(byte ui) {
        GameState us = EntryTable.getEntry(ui);
        boolean hit = false;
        if (us.kind != 0 && us.kind != 4) {
            // Kind 6 strikes only while the fallback slot is active. Kind 1 attacks its partner,
            // and kinds 0 and 4 hit enemies in range.
            if (us.kind == 6 & SlotTable.isFallbackActive()) {
                hit = applyItemEffect(ui);
            } else if (us.kind == 1) {
                hit = attackEnemy(ui);
            }
        } else {
            hit = attackUnitsInRange(ui);
        }
        if (hit) {
            us.gold = 0;
            us.heal = 0;
            us.damage = 0;
            us.defense = 0;
        }
    }

    private void applyFrameState(byte ui) {
        GameState us = EntryTable.getEntry(ui);
        // Every transition clears the box size, so a new action starts without a hit area.
        us.gold = 0;
        us.heal = 0;

        byte state = (byte) us.index;
        // Walking: phase and slot take the direction and the animation restarts.
        if (state >= 0 && state <= 3) {
            us.phase = state;
            us.stage = 0;
            us.inBattle = true;
            us.slot = state;
        } else if (state == 5) {
            // An attack may start only from idle (-1) or straight after a skill (6 to 9). From any
            // other action it is cancelled and the held direction released.
            if (us.count == -1 || (us.count >= 6 && us.count <= 9)) {
                us.stage = 0;
                us.inBattle = true;
                if (GameEngine.state != 5) {
                    // The attack animation slot is 4 + phase. The player's camp comes from
                    // wallet.primary - 1, and kind 4 always uses camp 0.
                    us.slot = (byte) (4 + us.phase);
                    if (us.kind == 0)
                        us.camp = (byte) (PlayerState2.getInstance().wallet.primary - 1);
                    else if (us.kind == 4)
                        us.camp = 0;
                }
            } else {
                this.hud.directionHeld = false;
                us.index = -1;
            }
        } else if (state >= 6 && state <= 9) {
            // A skill may start only from idle or straight after an attack (count 5).
            if (us.count == -1 || us.count == 5) {
                applyUnitTemplate(ui);
                MainCanvas.lastAction = -1;
            } else {
                this.hud.directionHeld = false;
                us.index = -1;
            }
            // Clamps both pools to 0..max after the template may have changed them. Precondition:
            // mapRows and mapCols are set.
            if (us.tileWidth >= us.mapRows)
                us.tileWidth = us.mapRows;
            if (us.tileHeight >= us.mapCols)
                us.tileHeight = us.mapCols;
            if (us.tileHeight <= 0)
                us.tileHeight = 0;
            // A skill that drains HP to 0 deactivates the unit. Non-player units also leave the
            // in-view set outside state 5.
            if (us.tileWidth <= 0) {
                us.tileWidth = 0;
                us.setActive(false);
                if (ui != 0) {
                    if (GameEngine.state != 5)
                        us.paused = false;
                }
            }
        } else if (state == -1) {
            // Going idle while not chasing resets the animation slot to the facing direction and
            // stops animating.
            if (us.mode != 3) {
                us.slot = (byte) us.phase;
                us.inBattle = false;
                us.stage = 0;
            }
        }
        // Remembers the action so the next frame can detect a change.
        us.count = (byte) us.index;
    }

    /**
     * Starts a skill: resets the animation and applies the tier template's effects to the unit and
     * to the player's timed-effect slots.
     */
    private void applyUnitTemplate(byte ui) {
        GameState us = EntryTable.getEntry(ui);
        PlayerState2 player = PlayerState2.getInstance();
        byte templateIdx = (byte) us.index;
        // Outside freeCast the skill clears its charge counter, bonuses[index - 6].
        if (!this.hud.freeCast) player.bonuses[templateIdx - 6] = 0;
        us.slot = us.phase;
        us.stage = 0;
        us.inBattle = true;
        us.camp = (byte) (this.templates[templateIdx - 6].phase - 1);
        // In engine state 5 only the animation is started, with no effects.
        if (GameEngine.state == 5) return;

        short fn = this.templates[player.tier].side;
        // Only templates with side 2 apply effects here.
        if (fn != 2) return;

        // Timed effects (leveled costs or ranges) occupy one of at most 8 player slots. A template
        // whose baseValue is already in ranks does not stack and only records count.
        if (this.templates[player.tier].costs.length > 1 || this.templates[player.tier].ranges.length > 1) {
            // With all 8 timed slots in use, nothing is applied.
            if (player.slotCount < 8) {
                byte i = 0;
                while (i < player.ranks.length) {
                    if (this.templates[player.tier].baseValue == player.ranks[i]) {
                        us.count = (byte) us.index;
                        return;
                    }
                    i++;
                }
                // Slot not yet applied.
                player.ranks[player.slotCount] = this.templates[player.tier].baseValue;
                // Slot length is costs at the current level times 16, or 64 when no leveled costs
                // exists. Example: costs 5 gives 80.
                if (this.templates[player.tier].costs.length > 1)
                    player.counts[player.slotCount] = this.templates[player.tier].costs[player.constLevels[player.tier] - 1] * 16;
                else
                    player.counts[player.slotCount] = 64;

                // First pass: stores each raw effect value in the slot's grid row and works out
                // totalBonus from types 25 to 27, with the last match winning.
                short totalBonus = 0;
                i = 0;
                while (i < this.templates[player.tier].effectTypes.length) {
                    if (this.templates[player.tier].effectTypes[i] > 0) {
                        if (this.templates[player.tier].effectValues[i].length > 1)
                            player.grid[player.slotCount][i] = this.templates[player.tier].effectValues[i][player.constLevels[player.tier] - 1];
                        else
                            player.grid[player.slotCount][i] = this.templates[player.tier].effectValues[i][0];

                        if (this.templates[player.tier].effectTypes[i] == 25) {
                            if (this.templates[player.tier].effectSigns[i] == 2)
                                totalBonus = (short) (player.grid[player.slotCount][i] * player.wallet.armor / 100);
                            else
                                totalBonus = (short) (0 - player.grid[player.slotCount][i] * player.wallet.armor / 100);
                        } else if (this.templates[player.tier].effectTypes[i] == 26) {
                            if (this.templates[player.tier].effectSigns[i] == 2)
                                totalBonus = (short) (player.grid[player.slotCount][i] * player.wallet.damage / 100);
                            else
                                totalBonus = (short) (0 - player.grid[player.slotCount][i] * player.wallet.damage / 100);
                        } else if (this.templates[player.tier].effectTypes[i] == 27) {
                            if (this.templates[player.tier].effectSigns[i] == 2)
                                totalBonus = (short) (player.grid[player.slotCount][i] * player.wallet.defense / 100);
                            else
                                totalBonus = (short) (0 - player.grid[player.slotCount][i] * player.wallet.defense / 100);
                        }
                    }
                    i++;
                }

                // Apply each effect to the unit's combat stats.
                i = 0;
                // Second pass: rewrites each grid value as raw + totalBonus, applies it, and
                // records it in the history.
                while (i < this.templates[player.tier].effectTypes.length) {
                    if (this.templates[player.tier].effectTypes[i] > 0) {
                        if (this.templates[player.tier].effectValues[i].length > 1)
                            player.grid[player.slotCount][i] = this.templates[player.tier].effectValues[i][player.constLevels[player.tier] - 1];
                        else
                            player.grid[player.slotCount][i] = this.templates[player.tier].effectValues[i][0];

                        player.grid[player.slotCount][i] += totalBonus;

                        // Type 1 with sign 2 heals at once and sets up the HUD heal display for
                        // ranges ticks, with a 10-tick delay. Any other sign deals the value as
                        // damage.
                        if (this.templates[player.tier].effectTypes[i] == 1) {
                            if (this.templates[player.tier].effectSigns[i] == 2) {
                                us.tileWidth += player.grid[player.slotCount][i];
                                this.hud.pendingKind = 1;
                                this.hud.pendingValue = player.grid[player.slotCount][i];
                                this.hud.tickDelay = 10;
                                this.hud.pendingTicks = (this.templates[player.tier].ranges.length > 1)
                                        ? this.templates[player.tier].ranges[player.constLevels[player.tier] - 1]
                                        : this.templates[player.tier].ranges[0];
                            } else {
                                us.tileWidth -= player.grid[player.slotCount][i];
                            }
                        } else if (this.templates[player.tier].effectTypes[i] == 3) {
                            if (this.templates[player.tier].effectSigns[i] == 2)
                                us.tileHeight += player.grid[player.slotCount][i];
                            else
                                us.tileHeight -= player.grid[player.slotCount][i];
                        } else if (this.templates[player.tier].effectTypes[i] == 20) {
                            if (this.templates[player.tier].effectSigns[i] == 2)
                                us.tileWidth += player.grid[player.slotCount][i] * us.mapRows / 100;
                            else
                                us.tileWidth -= player.grid[player.slotCount][i] * us.mapRows / 100;
                        } else if (this.templates[player.tier].effectTypes[i] == 21) {
                            if (this.templates[player.tier].effectSigns[i] == 2)
                                us.tileHeight += player.grid[player.slotCount][i] * us.mapCols / 100;
                            else
                                us.tileHeight -= player.grid[player.slotCount][i] * us.mapCols / 100;
                        } else if (this.templates[player.tier].effectTypes[i] == 22) {
                            if (this.templates[player.tier].effectSigns[i] == 2) {
                                us.tileWidth += player.grid[player.slotCount][i] * us.mapRows / 100;
                                us.tileHeight += player.grid[player.slotCount][i] * us.mapCols / 100;
                            } else {
                                us.tileWidth -= player.grid[player.slotCount][i] * us.mapRows / 100;
                                us.tileHeight -= player.grid[player.slotCount][i] * us.mapCols / 100;
                            }
                        } else if (this.templates[player.tier].effectTypes[i] == 15) {
                            // walkSpeed is the per-frame step that moveUnit reads as speed, so type
                            // 15 changes walking speed.
                            if (this.templates[player.tier].effectSigns[i] == 2)
                                us.walkSpeed += player.grid[player.slotCount][i];
                            else
                                us.walkSpeed -= player.grid[player.slotCount][i];
                        }

                        // Each applied effect pushes an entry into the history, tagged with its
                        // effect type and sign so paintDamageNumbers can format it.
                        if (us.cells[0] != null) {
                            byte shift = 3;
                            while (shift >= 0) {
                                us.cells[shift + 1] = us.cells[shift];
                                shift--;
                            }
                        }
                        us.cells[0] = RenderUtil.buildUnitFrame(this.templates[player.tier].effectTypes[i],
                                player.grid[player.slotCount][i], this.templates[player.tier].effectSigns[i], false);
                    }
                    i++;
                }
                // The HUD hook runs before slotCount advances, so it sees the slot just filled.
                BattleScreen3.applySkillEffects(this.templates[player.tier], player.slotCount);
                player.slotCount++;
            }
            return;
        }

        // Effects without duration: HP changes are applied at once.
        byte i = 0;
        while (i < this.templates[player.tier].effectTypes.length) {
            // Only types 1 to 24 are looked at, and only type 1 acts, as an instant heal or
            // damage. applyFrameState clamps the result afterwards.
            if (this.templates[player.tier].effectTypes[i] > 0 & this.templates[player.tier].effectTypes[i] < 25) {
                short val = (this.templates[player.tier].effectValues[i].length > 1)
                        ? this.templates[player.tier].effectValues[i][player.constLevels[player.tier] - 1]
                        : this.templates[player.tier].effectValues[i][0];
                if (this.templates[player.tier].effectTypes[i] == 1) {
                    if (this.templates[player.tier].effectSigns[i] == 2)
                        us.tileWidth += val;
                    else
                        us.tileWidth -= val;
                }
            }
            i++;
        }
    }

    // ===================================================================
    //  Movement.
    // ===================================================================
    private void moveUnit(byte ui) {
        boolean canMove = true;
        GameState us = EntryTable.getEntry(ui);
        // Stunned units cannot move.
        if (us.bufferA[1] == 1) return;
        // A pet holds still while its selection sequence is at 0 or above.
        if (us.kind == 6 && PetIcons.getSelection() >= 0) return;
        // ready turns true only when a step is allowed. A blocked step sets index to -1, which
        // ends the walk.
        us.ready = false;
        // walkSpeed is truncated to a byte and used as pixels per frame.
        byte speed = (byte) us.walkSpeed;
        // The position before the move, used by the location-exit check below.
        int tx = us.startTick;
        int ty = us.endTick;

        switch (us.phase) {
            case 0: // left
                // Kinds 5 and 6 ignore terrain and other units.
                if (us.kind == 5 || us.kind == 6)
                    us.ready = true;
                else {
                    // Left: the probe x is the sprite's left edge plus 1 minus speed. It tests a
                    // point 5 px up, then the foot. Example: startTick 100 and speed 2 probe x 91.
                    // A tileAt of 0 or more is walkable.
                    canMove = this.hud.battleMap.tileAt(us.startTick - 8 + 1 - speed, us.endTick - 5) >= 0
                            && canMoveTo(us.startTick - 8 + 1 - speed, us.endTick - 5, ui);
                    if (canMove) {
                        canMove = this.hud.battleMap.tileAt(us.startTick - 8 + 1 - speed, us.endTick) >= 0
                                && canMoveTo(us.startTick - 8 + 1 - speed, us.endTick, ui);
                        if (canMove) {
                            us.ready = true;
                        } else {
                            // Upper point clear but foot blocked: if a point 1 px up is clear, the
                            // unit slides 2 px up while stepping.
                            canMove = this.hud.battleMap.tileAt(us.startTick - 8 + 1 - speed, us.endTick - 1) >= 0
                                    && canMoveTo(us.startTick - 8 + 1 - speed, us.endTick - 1, ui);
                            if (canMove) {
                                us.ready = true;
                                us.endTick -= 2;
                            }
                        }
                    } else {
                        // Upper point blocked: if the point 3 px up and the foot are clear, the
                        // unit slides 2 px down.
                        canMove = this.hud.battleMap.tileAt(us.startTick - 8 + 1 - speed, us.endTick - 3) >= 0
                                && canMoveTo(us.startTick - 8 + 1 - speed, us.endTick - 3, ui);
                        if (canMove) {
                            canMove = this.hud.battleMap.tileAt(us.startTick - 8 + 1 - speed, us.endTick) >= 0
                                    && canMoveTo(us.startTick - 8 + 1 - speed, us.endTick, ui);
                            if (canMove) {
                                us.ready = true;
                                us.endTick += 2;
                            }
                        }
                    }
                }
                if (us.ready)
                    us.startTick -= speed;
                else
                    us.index = -1;
                break;
            case 1: // down
                if (us.kind == 5 || us.kind == 6)
                    us.ready = true;
                else {
                    // Down: probes the row speed px below the feet at the centre and at 8 px to
                    // each side.
                    canMove = this.hud.battleMap.tileAt(us.startTick, us.endTick + speed) >= 0
                            && canMoveTo(us.startTick, us.endTick + speed, ui);
                    if (canMove) {
                        canMove = this.hud.battleMap.tileAt(us.startTick - 8, us.endTick + speed) >= 0
                                && canMoveTo(us.startTick - 8, us.endTick + speed, ui);
                        if (canMove) {
                            canMove = this.hud.battleMap.tileAt(us.startTick + 8, us.endTick + speed) >= 0
                                    && canMoveTo(us.startTick + 8, us.endTick + speed, ui);
                            if (canMove)
                                us.ready = true;
                            else {
                                // Centre and left clear but right blocked: if a point 1 px right
                                // of centre is clear, the unit steps diagonally, moving left by
                                // speed.
                                canMove = this.hud.battleMap.tileAt(us.startTick + 4 - 3, us.endTick + speed) >= 0
                                        && canMoveTo(us.startTick + 4 - 3, us.endTick + speed, ui);
                                if (canMove) {
                                    us.ready = true;
                                    us.startTick -= speed;
                                }
                            }
                        } else {
                            // Centre clear but left blocked: if a point 1 px left of centre and
                            // the right side are clear, the unit moves right by speed while
                            // stepping down. A blocked centre stops the unit.
                            canMove = this.hud.battleMap.tileAt(us.startTick - 4 + 3, us.endTick + speed) >= 0
                                    && canMoveTo(us.startTick - 4 + 3, us.endTick + speed, ui);
                            if (canMove) {
                                canMove = this.hud.battleMap.tileAt(us.startTick + 8, us.endTick + speed) >= 0
                                        && canMoveTo(us.startTick + 8, us.endTick + speed, ui);
                                if (canMove) {
                                    us.ready = true;
                                    us.startTick += speed;
                                }
                            }
                        }
                    }
                }
                if (us.ready)
                    us.endTick += speed;
                else
                    us.index = -1;
                break;
            case 2: // right
                if (us.kind == 5 || us.kind == 6)
                    us.ready = true;
                else {
                    // Right: mirrors the left case with the probe x at the sprite's right edge
                    // minus 1 plus speed.
                    canMove = this.hud.battleMap.tileAt(us.startTick + 8 - 1 + speed, us.endTick - 5) >= 0
                            && canMoveTo(us.startTick + 8 - 1 + speed, us.endTick - 5, ui);
                    if (canMove) {
                        canMove = this.hud.battleMap.tileAt(us.startTick + 8 - 1 + speed, us.endTick) >= 0
                                && canMoveTo(us.startTick + 8 - 1 + speed, us.endTick, ui);
                        if (canMove) {
                            us.ready = true;
                        } else {
                            canMove = this.hud.battleMap.tileAt(us.startTick + 8 - 1 + speed, us.endTick - 1) >= 0
                                    && canMoveTo(us.startTick + 8 - 1 + speed, us.endTick - 1, ui);
                            if (canMove) {
                                us.ready = true;
                                us.endTick -= 2;
                            }
                        }
                    } else {
                        canMove = this.hud.battleMap.tileAt(us.startTick + 8 - 1 + speed, us.endTick - 3) >= 0
                                && canMoveTo(us.startTick + 8 - 1 + speed, us.endTick - 3, ui);
                        if (canMove) {
                            canMove = this.hud.battleMap.tileAt(us.startTick + 8 - 1 + speed, us.endTick) >= 0
                                    && canMoveTo(us.startTick + 8 - 1 + speed, us.endTick, ui);
                            if (canMove) {
                                us.ready = true;
                                us.endTick += 2;
                            }
                        }
                    }
                }
                if (us.ready)
                    us.startTick += speed;
                else
                    us.index = -1;
                break;
            case 3: // up
                if (us.kind == 5 || us.kind == 6)
                    us.ready = true;
                else {
                    // Up: probes 10 px plus speed above the anchor, with the same centre-and-sides
                    // fallbacks as moving down.
                    canMove = this.hud.battleMap.tileAt(us.startTick, us.endTick - 8 - 2 - speed) >= 0
                            && canMoveTo(us.startTick, us.endTick - 8 - 2 - speed, ui);
                    if (canMove) {
                        canMove = this.hud.battleMap.tileAt(us.startTick - 8, us.endTick - 8 - 2 - speed) >= 0
                                && canMoveTo(us.startTick - 8, us.endTick - 8 - 2 - speed, ui);
                        if (canMove) {
                            canMove = this.hud.battleMap.tileAt(us.startTick + 8, us.endTick - 8 - 2 - speed) >= 0
                                    && canMoveTo(us.startTick + 8, us.endTick - 8 - 2 - speed, ui);
                            if (canMove)
                                us.ready = true;
                            else {
                                canMove = this.hud.battleMap.tileAt(us.startTick + 4 - 3, us.endTick - 8 - 2 - speed) >= 0
                                        && canMoveTo(us.startTick + 4 - 3, us.endTick - 8 - 2 - speed, ui);
                                if (canMove) {
                                    us.ready = true;
                                    us.startTick -= speed;
                                }
                            }
                        } else {
                            canMove = this.hud.battleMap.tileAt(us.startTick - 4 + 3, us.endTick - 8 - 2 - speed) >= 0
                                    && canMoveTo(us.startTick - 4 + 3, us.endTick - 8 - 2 - speed, ui);
                            if (canMove) {
                                canMove = this.hud.battleMap.tileAt(us.startTick + 8, us.endTick - 8 - 2 - speed) >= 0
                                        && canMoveTo(us.startTick + 8, us.endTick - 8 - 2 - speed, ui);
                                if (canMove) {
                                    us.ready = true;
                                    us.startTick += speed;
                                }
                            }
                        }
                    }
                }
                if (us.ready)
                    us.endTick -= speed;
                else
                    us.index = -1;
        }
        // Keeps the minimap in step for kinds below 2. World pixels map to 16 px tiles and then to
        // 2 minimap units per tile. Example: startTick 100 gives 12.
        if (us.kind < 2) {
            int col = us.startTick / 16;
            int row = us.endTick / 16;
            if (!us.active) {
                MapView.removeMarker(ui);
            } else if (us.index == 44) {
                MapView.removeMarker(ui);
            } else {
                MapView.moveMarker(ui, col * 2, row * 2);
            }
        }
        // For the player only, looks for an object just ahead in the facing direction.
        if (ui == 0) {
            byte obj = 0;
            switch (us.phase) {
                case 0:
                    obj = this.hud.battleMap.objectAt(us.startTick - 5, us.endTick - 7);
                    break;
                case 1:
                    obj = this.hud.battleMap.objectAt(us.startTick, us.endTick - 2);
                    break;
                case 2:
                    obj = this.hud.battleMap.objectAt(us.startTick + 5, us.endTick - 7);
                    break;
                case 3:
                    obj = this.hud.battleMap.objectAt(us.startTick, us.endTick - 12);
                    break;
            }
            // Objects with id 100 or more are exits. The prompt appears only when the position
            // before the move had no object, in engine state 1, and when settings allow. Example:
            // object 103 selects index 3.
            if (obj >= 100
                    && this.hud.battleMap.objectAt(tx, ty - 7) == -1
                    && GameEngine.state == 1
                    && GameSettings.isNotBlocked()) {
                us.ready = false;
                GameEngine.selectedIndex = (short) (obj - 100);
                GameEngine.infoOpen = true;
                GameMenu.showPrompt("Перейти на локацию?");
            }
        }
    }

    // ===================================================================
    //  Animation / sprite frame advance.
    // ===================================================================
    private void advanceAnimation(byte ui) {
        GameState us = EntryTable.getEntry(ui);
        // Only animating units (inBattle) advance.
        if (!us.inBattle) return;

        PlayerState2 player = PlayerState2.getInstance();
        // frameLimit is rebuilt on every call from whichever sprite set the current action uses,
        // and stays 0 for kind 5.
        this.frameLimit = 0;
        if (us.index >= 6 && us.index <= 9) {
            if (this.portraitSprites != null) {
                if (this.itemSprites[player.tier] != null) {
                    if (this.itemSprites[player.tier].actions.length > 1) {
                        // A skill with both a portrait set and an overlay runs for levelCount
                        // stages plus the overlay row. Example: levelCount 3 and a 5-frame row
                        // give limit 7.
                        this.frameLimit = (byte) (this.itemSprites[player.tier].actions[us.slot].length - 1
                                + this.templates[player.tier].levelCount);
                    } else {
                        this.frameLimit = (byte) (this.itemSprites[player.tier].actions[0].length - 1
                                + this.templates[player.tier].levelCount);
                    }
                } else if (this.portraitSprites.actions.length > 1) {
                    this.frameLimit = (byte) (this.portraitSprites.actions[us.slot].length - 1);
                } else {
                    this.frameLimit = (byte) (this.portraitSprites.actions[0].length - 1);
                }
            } else if (this.itemSprites[player.tier] != null) {
                if (this.itemSprites[player.tier].actions.length > 1)
                    this.frameLimit = (byte) (this.itemSprites[player.tier].actions[us.slot].length - 1);
                else
                    this.frameLimit = (byte) (this.itemSprites[player.tier].actions[0].length - 1);
            } else {
                if (this.sprites[us.level].actions.length > 1)
                    this.frameLimit = (byte) (this.sprites[us.level].actions[us.slot].length - 1);
                else
                    this.frameLimit = (byte) (this.sprites[us.level].actions[0].length - 1);
            }
        } else if (us.kind != 5) {
            if (this.sprites[us.level].actions.length > 1)
                this.frameLimit = (byte) (this.sprites[us.level].actions[us.slot].length - 1);
            else
                this.frameLimit = (byte) (this.sprites[us.level].actions[0].length - 1);
        }

        if (us.stage < this.frameLimit) {
            // Dying units freeze on their frame, while rank counts down their fade.
            if (us.index == 44) return;
            if (!this.hud.freeCast || ui != 0) {
                us.stage = (byte) (us.stage + 1);
                return;
            }
            // The player in freeCast advances two stages per frame, clamped to the last frame.
            us.stage = (byte) (us.stage + 2);
            if (us.stage > this.frameLimit) us.stage = this.frameLimit;
            return;
        }

        // Last frame reached — finish attack and transition.
        us.stage = 0;
        // At the last frame the attack box is cleared, and the stage was reset above.
        us.damage = 0;
        us.defense = 0;
        us.gold = 0;
        us.heal = 0;

        // State 5 ends any action and restores the camera that paintUnitBody saved at stage 0.
        if (GameEngine.state == 5) {
            us.index = -1;
            us.stage = 0;
            us.inBattle = false;
            this.hud.battleMap.cameraX = this.hud.battleMap.mapData.mapWidth;
            this.hud.battleMap.cameraY = this.hud.battleMap.mapData.mapHeight;
        }
        // A finished idle or walk cycle stops animating until the next action.
        if (us.index == -1) {
            us.stage = 0;
            us.inBattle = false;
            return;
        }
        // A finished skill records its index in timer. Templates with side 1 chain into an attack
        // and others return to idle. The camera is restored in both cases.
        if (us.index >= 6 && us.index <= 9) {
            if (this.templates[player.tier].side == 1) {
                us.timer = (byte) us.index;
                us.index = 5;
            } else {
                us.timer = (byte) us.index;
                us.index = -1;
            }
            this.hud.battleMap.cameraX = this.hud.battleMap.mapData.mapWidth;
            this.hud.battleMap.cameraY = this.hud.battleMap.mapData.mapHeight;
            return;
        }
        if (us.index == 5) {
            // After an attack, the player may chain into the tier skill when the charge counter
            // meets its penalty, the second pool covers the duration, and the last skill was this
            // tier. The cost is paid and the skill starts at once.
            if (player.bonuses[player.tier] >= player.penalties[player.tier]
                    && us.tileHeight >= this.templates[player.tier].duration
                    && us.timer == 6 + player.tier) {
                us.tileHeight -= this.templates[player.tier].duration;
                us.index = 6 + player.tier;
                applyFrameState(ui);
            }
            // Entries other than 0 always return to idle here, overriding any chained skill, and
            // wait 10 frames (bonus) before chaseTarget lets them attack again.
            if (ui > 0) {
                us.index = -1;
                us.inBattle = false;
                us.bonus = 10;
            }
        }
    }

    // ===================================================================
    //  Rendering entry-point for a single unit.
    // ===================================================================
    public final void paintUnit(int ui, Graphics g) {
        // Draws one entry by kind, then always restores the full-screen clip.
        if (!EntryTable.isActive(ui)) return;
        GameState us = EntryTable.getEntry(ui);

        if (us.kind == 0 || us.kind == 1 || us.kind == 4) {
            paintUnitBody(ui, us, g);
        } else if (us.kind == 3) {
            // Kind 3 is a static map image clipped to its own rectangle and shifted by its offset
            // into the sheet. Anchor 20 is TOP | LEFT.
            g.setClip(us.energy, us.exp, us.maxHp, us.hp);
            g.drawImage(this.hud.battleMap.mapData.images[us.level],
                    us.energy - us.offsetX, us.exp - us.offsetY, 20);
        } else if (us.kind == 2) {
            // Kind 2 draws the marker whose card id uses the same formula as trySleep's session
            // id.
            short cardType = (short) ((ui - this.hud.battleMap.mapData.mode - 2) * 256 + 4);
            MarkerPool.get((byte) us.level).draw(g, us.energy, us.exp, cardType);
        } else if (us.kind == 5 && IdNameTable.isActive()) {
            g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            // Kind 5 cycles three images by frameTick, only while IdNameTable is active.
            g.drawImage(this.hud.cardImages[us.level][RenderUtil.frameTick % 3],
                    us.energy, us.exp, 20);
        } else if (us.kind == 6) {
            paintIcon(g, us);
        } else if (us.kind == -1 && (ui == 0 || GameEngine.state == 5)) {
            // The dead icon is centred horizontally on the sprite and aligned to its bottom.
            short dx = (short) (us.energy + (us.maxHp - UiImages.getDead().getWidth() >> 1));
            short dy = (short) (us.exp + us.hp - UiImages.getDead().getHeight());
            g.setClip(dx, dy, 21, 30);
            g.drawImage(UiImages.getDead(), dx, dy, 20);
        }
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    private void paintUnitBody(int ui, GameState us, Graphics g) {
        // The player in freeCast blinks: it is skipped on every third frame.
        if (us.kind == 0 && (this.hud.freeCast) && RenderUtil.frameTick % 3 == 0)
            return;

        if (us.index >= 6 && us.index <= 9) {
            // The skill overlay goes behind the body when facing up and in front of it otherwise.
            if (us.phase == 3) paintEquipped(g, us);
            if (this.portraitSprites != null) {
                int spriteIdx = us.score;
                int frameCount = this.portraitSprites.frames[spriteIdx].length;
                short oi = us.level;
                int j = 0;
                while (j < frameCount) {
                    boolean isZIndex = this.portraitSprites.frames[spriteIdx][j][0] < 0;
                    // Each part entry is {part id, dx, dy} relative to the sprite's centre-bottom.
                    // A negative id sets the flag passed to drawImageRegion. speed, width and
                    // height are reused as scratch.
                    us.speed = Math.abs(this.portraitSprites.frames[spriteIdx][j][0]);
                    us.width = us.energy + this.portraitSprites.frames[spriteIdx][j][1] + (us.maxHp >> 1);
                    us.height = us.exp + this.portraitSprites.frames[spriteIdx][j][2] + us.hp;
                    RenderUtil.drawImageRegion(g, this.spriteImages[oi],
                            this.portraitSprites.partTable[us.speed][0],
                            this.portraitSprites.partTable[us.speed][1],
                            us.width, us.height,
                            this.portraitSprites.partTable[us.speed][2],
                            this.portraitSprites.partTable[us.speed][3], isZIndex);
                    j++;
                }
            } else {
                paintFrames(us, g);
            }
            if (us.phase != 3) paintEquipped(g, us);

            if (us.stage == 0) {
                // At stage 0 of a skill the camera is saved into mapData.mapWidth/mapHeight.
                // advanceAnimation restores it from there, which undoes the ±2 shake applied in
                // state 5.
                this.hud.battleMap.mapData.mapWidth = (short) this.hud.battleMap.cameraX;
                this.hud.battleMap.mapData.mapHeight = (short) this.hud.battleMap.cameraY;
            }
            // State 5 shakes the camera by 2 px, alternating by stage parity.
            if (GameEngine.state == 5) {
                if (us.stage % 2 == 1) {
                    this.hud.battleMap.cameraX += 2;
                    this.hud.battleMap.cameraY += 2;
                } else {
                    this.hud.battleMap.cameraX -= 2;
                    this.hud.battleMap.cameraY -= 2;
                }
            }
        } else {
            paintFrames(us, g);
        }

        // rankCode 1 labels only entry 0, rankCode 2 labels everyone. Enemies, and everything in
        // state 5, are always labelled.
        boolean showHp = (GameData.rankCode == 1 ? true : false) & (ui == 0 ? true : false);
        if (showHp | (GameData.rankCode == 2)) {
            paintLabel(g, ui);
        } else if (GameEngine.state == 5 || us.kind == 1) {
            paintLabel(g, ui);
        }

        if (us.locked) {
            g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            // Locked units get a marker centred horizontally, 20 px above their top.
            g.drawImage(this.shadowImage, us.energy + (us.maxHp - this.shadowImage.getWidth() >> 1),
                    us.exp - 20, 20);
        }

        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        // Status icons sit 15 px apart, 72 px above the unit's bottom edge: slot 0 poison, slot 1
        // stun.
        for (byte b = 0; b < us.bufferA.length; b++) {
            if (us.bufferA[b] > 0) {
                if (b == 0)
                    g.drawImage(UiImages.getPosion(), us.energy + b * 15, us.exp + us.hp - 56 - 16, 20);
                else if (b == 1)
                    g.drawImage(UiImages.getStun(), us.energy + b * 15, us.exp + us.hp - 56 - 16, 20);
            }
        }
    }

    private void paintFrames(GameState us, Graphics g) {
        short level = us.level;
        // Guards against a level or frame id outside the loaded sprite data.
        if (level < 0 || level >= this.sprites.length) return;
        SpriteData sd = this.sprites[level];
        int spriteIdx = us.score;
        if (spriteIdx < 0 || spriteIdx >= sd.frames.length) return;

        int frameCount = sd.frames[spriteIdx].length;
        int pi = 0;
        while (pi < frameCount) {
            boolean isZIndex = sd.frames[spriteIdx][pi][0] < 0;
            us.speed = Math.abs(sd.frames[spriteIdx][pi][0]);
            us.width = us.energy + sd.frames[spriteIdx][pi][1] + (us.maxHp >> 1);
            us.height = us.exp + sd.frames[spriteIdx][pi][2] + us.hp;

            // partTable[part] = {x, y, width, height}
            short partX = sd.partTable[us.speed][0];
            short partY = sd.partTable[us.speed][1];
            short partW = sd.partTable[us.speed][2];
            short partH = sd.partTable[us.speed][3];

            // A dying unit loses its parts one by one.
            if (us.index == 44 && pi < 10 - us.rank) {
                pi++;
                continue;
            }
            // For a dying unit the first 10 - rank parts are skipped. Example: rank 7 hides parts
            // 0 to 2, and as updateUnitBehavior lowers rank, one more part vanishes each frame.
            RenderUtil.drawImageRegion(g, this.spriteImages[level],
                    partX, partY, us.width, us.height, partW, partH, isZIndex);
            pi++;
        }
    }

    // ===================================================================
    //  Pet / item paint.
    // ===================================================================
    private static void paintIcon(Graphics g, GameState s) {
        // Draws nothing unless the fallback slot is active. Fallback kinds 0 and 1 use the dandan
        // image and others the pet image for the unit's facing.
        if (SlotTable.isFallbackActive()) {
            byte fallback = SlotTable.getFallbackKind();
            if (fallback == 0 || fallback == 1)
                PetIcons.drawDandan(g, s.energy, s.exp);
            else
                PetIcons.drawPet(g, s.phase, s.energy, s.exp);
        }
    }

    // ===================================================================
    //  Damage numbers / hit effects.
    // ===================================================================
    public final void paintDamageNumbers(Graphics g, GameState s) {
        // Draws the history stacked upward, 4 px per entry up to 5 steps, starting 60 px above the
        // unit's bottom. Modes 2 and 3 show the value as a percentage of mapRows or mapCols.
        // Example: 10 with mapRows 300 shows 30.
        for (byte level = 0; level < s.cells.length; level++) {
            if (s.cells[level] != null) {
                String dmgText;
                if (s.cells[level][3] == 2)
                    dmgText = String.valueOf(s.cells[level][2] * s.mapRows / 100);
                else if (s.cells[level][3] == 3)
                    dmgText = String.valueOf(s.cells[level][2] * s.mapCols / 100);
                else
                    dmgText = String.valueOf(s.cells[level][2]);

                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                // The row is centred using (digits + 2) * 8 px: two 8 px icon slots, then the
                // digits.
                if (s.cells[level][0] != 0)
                    g.drawImage(this.numberImages[s.cells[level][0]],
                            s.energy + (s.maxHp - (dmgText.length() + 2 << 3) >> 1),
                            s.exp + s.hp - 40 - 20 - (level < 5 ? level : (byte) 5) * 4, 20);
                if (s.cells[level][1] != 0)
                    g.drawImage(this.numberImages[s.cells[level][1]],
                            s.energy + (s.maxHp - (dmgText.length() + 2 << 3) >> 1) + 8,
                            s.exp + s.hp - 40 - 20 - (level < 5 ? level : (byte) 5) * 4, 20);
                // Icon 14 suppresses the digits.
                if (s.cells[level][0] != 14)
                    RenderUtil.drawNumberImages(g, dmgText,
                            s.energy + (s.maxHp - (dmgText.length() + 2 << 3) >> 1) + 16,
                            s.exp + s.hp - 40 - 20 - (level < 5 ? level : (byte) 5) * 4,
                            dmgText.length(), this.textImages[s.cells[level][3] % 2], 0, 0, 8, 8, true);
                // The newest three entries without a first icon also show a 25x25 hit or idle
                // image centred on the unit, except in state 5.
                if (level < 3 && s.cells[level][0] == 0 && GameEngine.state != 5) {
                    if (s.visible)
                        g.drawImage(this.hitImages[level],
                                s.energy + (s.maxHp - 25 >> 1),
                                s.exp + (s.hp - 25 >> 1), 20);
                    else
                        g.drawImage(this.idleImages[level],
                                s.energy + (s.maxHp - 25 >> 1),
                                s.exp + (s.hp - 25 >> 1), 20);
                }
            }
        }
    }

    private static void popDamageText(GameState s) {
        // On odd frames the history moves down one place and slot 0 is emptied, so entries drift
        // out over time.
        if (RenderUtil.frameTick % 2 > 0) {
            byte n = (byte) (s.cells.length - 2);
            while (n >= 0) {
                s.cells[n + 1] = s.cells[n];
                n = (byte) (n - 1);
            }
            s.cells[0] = null;
            return;
        }
    }

    // ===================================================================
    //  Respawn.
    // ===================================================================
    public final void spawnUnits(short count) {
        // Returns at once while sound or vibration is enabled.
        if (GameSettings2.isSoundEnabled() || GameSettings2.isVibrationEnabled())
            return;

        short i = 1;
        do {
            // Visits entries 1 to count, including count itself.
            if (i >= count + 1) return;
            GameState s = EntryTable.getEntry(i);
            if (s == null || s.active) { i = (short) (i + 1); continue; }

            // Counts down the respawn delay set when the unit died, one step per call.
            if (s.rank > 0) { s.rank--; i = (short) (i + 1); continue; }

            // Revives the entry as an enemy at its spawn point (delay, totalTime), roaming.
            s.resetDefaults();
            s.setActive(true);
            s.setKind(1);
            s.startTick = s.delay;
            s.endTick = s.totalTime;
            s.mode = 1;

            // & is not short-circuiting, so the random draw is made on every respawn. A special
            // spawn needs no pending one, a zero cooldown and a draw of 3900 or more out of 4000.
            boolean special = (this.lastSpawnId == -1)
                    & (this.spawnCooldown == 0)
                    & (RenderUtil.randomInt(4000) >= 3900);
            if (special) {
                // The new special id is sent with the stage and speed, and applyDamage reports it
                // back when the unit dies.
                this.lastSpawnId = randomId();
                this.spawnCooldown = 30 * 60;
                s.finished = true;
                CharacterRecord record = ObjectPool.getItemByCode(s.level);
                // HP and its cap come from the record's attack field, and the second pool from its
                // defense field. Both branches load the same stats.
                s.tileWidth = s.mapRows = record.attack;
                s.tileHeight = s.mapCols = record.defense;
                s.name = record.name;
                s.camp = (byte) (record.mood - 1);
                PacketRouter.sendTwoShorts(PlayerState2.getInstance().stage,
                        GameEngine.speed, this.lastSpawnId);
            } else {
                s.finished = false;
                CharacterRecord record = ObjectPool.getItemByCode(s.level);
                s.tileWidth = s.mapRows = record.attack;
                s.tileHeight = s.mapCols = record.defense;
                s.name = record.name;
                s.camp = (byte) (record.mood - 1);
            }

            int tx = s.startTick / 16;
            int ty = s.endTick / 16;
            // Adds a minimap marker at tile * 2, tagged with the entry index, if a slot is free.
            int slot = MapView.findFreeMarkerSlot();
            if (slot != -1) {
                MapView.markers[slot][0] = tx * 2;
                MapView.markers[slot][1] = ty * 2;
                MapView.markers[slot][2] = 11993345;
                MapView.markers[slot][3] = i;
            }
            i = (short) (i + 1);
        } while (true);
    }

    // ===================================================================
    //  Overlay / paint helpers.
    // ===================================================================
    private void paintEquipped(Graphics g, GameState s) {
        // Draws the tier's skill overlay frame held in lives. Nothing shows before levelCount
        // stages or for an empty frame.
        if (this.itemSprites[PlayerState2.getInstance().tier] != null) {
            PlayerState2 player = PlayerState2.getInstance();
            if (s.stage < this.templates[player.tier].levelCount) return;
            if (this.itemSprites[player.tier].frames[s.lives] == null) return;
            int frameCount = this.itemSprites[player.tier].frames[s.lives].length;
            int j = 0;
            while (j < frameCount) {
                boolean isZIndex = this.itemSprites[player.tier].frames[s.lives][j][0] < 0;
                s.speed = Math.abs(this.itemSprites[player.tier].frames[s.lives][j][0]);
                s.width = s.energy + this.itemSprites[player.tier].frames[s.lives][j][1] + (s.maxHp >> 1);
                s.height = s.exp + this.itemSprites[player.tier].frames[s.lives][j][2] + s.hp;
                RenderUtil.drawImageRegion(g, this.effectImage,
                        this.itemSprites[player.tier].partTable[s.speed][0],
                        this.itemSprites[player.tier].partTable[s.speed][1],
                        s.width, s.height,
                        this.itemSprites[player.tier].partTable[s.speed][2],
                        this.itemSprites[player.tier].partTable[s.speed][3], isZIndex);
                j++;
            }
        }
    }

    /**
     * Draws the hit-effect overlay frame held in coins, clamped to the last frame, then advances
     * it by one each time it is painted.
     */
    public final void paintOverlay(Graphics g, GameState s) {
        if (this.effectSprites[PlayerState2.getInstance().tier] != null) {
            SpriteData sd = this.effectSprites[PlayerState2.getInstance().tier];
            int spriteIdx = s.coins;
            if (spriteIdx >= sd.frames.length) spriteIdx = sd.frames.length - 1;
            int frameCount = sd.frames[spriteIdx].length;
            int i = 0;
            while (i < frameCount) {
                boolean isZIndex = sd.frames[spriteIdx][i][0] < 0;
                s.speed = Math.abs(sd.frames[spriteIdx][i][0]);
                s.width = s.energy + sd.frames[spriteIdx][i][1] + (s.maxHp >> 1);
                s.height = s.exp + sd.frames[spriteIdx][i][2] + s.hp;
                RenderUtil.drawImageRegion(g, this.effectImage,
                        sd.partTable[s.speed][0], sd.partTable[s.speed][1],
                        s.width, s.height,
                        sd.partTable[s.speed][2], sd.partTable[s.speed][3], isZIndex);
                i++;
            }
            advanceOverlay(s);
        }
    }

    private void advanceOverlay(GameState s) {
        // Counts result up to the last frame of row 0. At the end the overlay stops and resets.
        byte frameCount = (byte) (this.effectSprites[PlayerState2.getInstance().tier].actions[0].length - 1);
        if (s.result < frameCount) {
            s.result = (byte) (s.result + 1);
            return;
        }
        s.dirty = false;
        s.result = 0;
        // In state 5 the overlay sprites are dropped once an overlay finishes.
        if (GameEngine.state == 5)
            this.effectSprites = null;
    }

    // ===================================================================
    //  Static helpers.
    // ===================================================================
    private static void paintLabel(Graphics g, int ui) {
        if (!EntryTable.isActive(ui)) return;
        GameState us = EntryTable.getEntry(ui);
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

        // Title banner above the name.
        if (GameEngine.state != 5) {
            if (us.title != null && us.title.length() > 0) {
                String str = new StringBuffer(" ").append(us.title).append(" ").toString();
                g.setColor(255, 0, 255);
                g.drawString(str,
                        us.energy + (us.maxHp - RenderUtil.defaultFont.stringWidth(str) >> 1),
                        us.exp + us.hp - 40 - 20 - RenderUtil.defaultFont.getHeight(), 20);
            }
        }

        // Kind 2, entry 0 and state 5 use fixed colours, and entry 0's depends on the phase-two
        // setting. Other entries use their counter field as the RGB colour.
        if (us.kind == 2) {
            g.setColor(12779744);
        } else if (GameEngine.state != 5) {
            if (ui == 0) {
                if (GameSettings2.isPhaseTwo()) g.setColor(16711680);
                else                          g.setColor(2228283);
            } else {
                g.setColor(us.counter);
            }
        } else {
            g.setColor(16230714);
        }

        // Outside state 5 every named entry shows its name. In state 5 enemy names are hidden.
        if (GameEngine.state != 5) {
            if (us.name != null) {
                g.drawString(us.name,
                        us.energy + (us.maxHp - RenderUtil.defaultFont.stringWidth(us.name) >> 1),
                        us.exp + us.hp - 40 - 20, 20);
            }
            return;
        }
        if (us.kind != 1 && us.name != null) {
            g.drawString(us.name,
                    us.energy + (us.maxHp - RenderUtil.defaultFont.stringWidth(us.name) >> 1),
                    us.exp + us.hp - 40 - 20, 20);
        }
    }

    /**
     * Tells whether the player may step onto a world point. Other kinds are never blocked by
     * units.
     */
    private boolean canMoveTo(int x, int y, short ui) {
        GameState s = EntryTable.getEntry(ui);
        if (s.kind == 0) {
            // Only kind 0 is blocked by other entries, and only by those up to hud.mode +
            // heroCount. Kinds -1, 1, 3 and 4 never block.
            byte count = (byte) (this.hud.mode + 1 + this.hud.battleMap.mapData.mode);
            short j = 0;
            while (j < count) {
                if (ui != j && EntryTable.isActive(j)) {
                    GameState other = EntryTable.getEntry(j);
                    if (other.kind != -1) {
                        if (!(other.kind == 3)) {
                            if (!(other.kind == 4)) {
                                if (!(other.kind == 1)) {
                                    // Blocked when the point is inside another unit's lower half,
                                    // narrowed by 4 px on each side. Example: startTick 100, maxHp
                                    // 32, endTick 200, hp 48 blocks x 85 to 115 and y 177 to 199.
                                    if (x > other.startTick - (other.maxHp >> 1) + 4
                                            && x < other.startTick + (other.maxHp >> 1) - 4
                                            && y > other.endTick - (other.hp >> 1)
                                            && y < other.endTick)
                                        return false;
                                }
                            }
                        }
                    }
                }
                j = (short) (j + 1);
            }
            return true;
        }
        return true;
    }

    private static void regenerate(byte ui) {
        GameState us = EntryTable.getEntry(ui);
        // Runs once every 10 frames. Each active status counts down, and an expired one clears its
        // flag.
        if (RenderUtil.frameTick % 10 == 5) {
            for (byte b = 0; b < us.bufferA.length; b++) {
                if (us.bufferB[b] <= 0) {
                    us.bufferA[b] = 0;
                } else {
                    us.bufferB[b] = (byte) (us.bufferB[b] - 1);
                    if (b == 0) {
                        // Poison drains ownerId HP per tick, credits it toward the reward
                        // threshold and records it. Example: ownerId 5 with 3 ticks left costs 15
                        // HP over 30 frames.
                        us.tileWidth -= us.ownerId;
                        us.teamId += us.ownerId;
                        if (us.cells[0] != null) {
                            byte shift = 3;
                            while (shift >= 0) {
                                us.cells[shift + 1] = us.cells[shift];
                                shift--;
                            }
                        }
                        us.cells[0] = RenderUtil.buildUnitFrame((byte) 1, us.ownerId, (byte) 1, false);
                    }
                }
            }
            return;
        }
    }

    public static void setAllPaused(boolean on) {
        // Sets or clears the overlay flag (dirty) on every active entry.
        for (int i = 0; i < EntryTable.getCount(); i++) {
            if (EntryTable.isActive(i)) EntryTable.getEntry(i).dirty = on;
        }
    }

    public final void reset() {
        // Drops the draw order, all entries, body and overlay sprites and images, then asks the VM
        // to collect. Templates and number images are kept.
        this.unitIndex = null;
        EntryTable.clearAll();
        for (int i = 0; i < this.sprites.length; i++) {
            if (this.sprites[i] != null) {
                this.sprites[i] = null;
                this.spriteImages[i] = null;
            }
        }
        this.portraitSprites = null;
        this.itemSprites = null;
        this.effectSprites = null;
        this.effectImage = null;
        this.idleImages = null;
        System.gc();
    }

    public final byte getLastUnitIndex() {
        // mapData.level is the exclusive bound the combat scans use, so this is the last index
        // they reach.
        return (byte) (this.hud.battleMap.mapData.level - 1);
    }

    public static byte getPlayerIndex() {
        // Always returns 1.
        return 1;
    }

    public final byte getEnemyStart() {
        // Offset 3 past the hero block of mapData.mode entries.
        return (byte) (this.hud.battleMap.mapData.mode + 3);
    }

    public final byte getEndIndex() {
        // getEnemyStart plus mapData.focusRow.
        return (byte) (this.hud.battleMap.mapData.mode
                + this.hud.battleMap.mapData.focusRow + 3);
    }

    public final byte getFirstEnemy() {
        // First index after entries 1 to mapData.mode, the range decideNextMove scans for kind 4.
        return (byte) (this.hud.battleMap.mapData.mode + 1);
    }

    private static short randomId() {
        // Offset by one so the id is never 0, and always different from -1, which lastSpawnId uses
        // for none.
        return (short) (1 + RenderUtil.randomInt(32764));
    }
}
