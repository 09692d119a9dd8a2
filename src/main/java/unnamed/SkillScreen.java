/*
 * Lists the player's skills on two list pages, offers an action menu for the selected skill, and
 * sends learn, unlearn and equip requests through PacketRouter. One state byte drives the screen.
 * update() loads the list over several frames (state 1), then handleKey() and paint() dispatch on
 * the same byte for browsing (8), the action menu (9), prompts (10, 11, 6), the slot menu (7),
 * reply waits (4, 5) and messages (3, 12). skills, skillStates and skillLevels are parallel arrays
 * indexed by selected, and updateFlags() must run after any change to them so that canImprove,
 * canUseWater and menuOptions match the highlighted row. Skill levels and equipped slots live in
 * PlayerState2, which this screen both reads and writes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SkillScreen extends Screen {

    /**
     * Used to leave the screen and to reach the map renderer's slot templates.
     */
    private SceneManager canvas;
    /**
     * Holds up to 22 loaded skills, and only the first skillCount entries are filled; enter()
     * nulls the array so that the next visit reloads it.
     */
    private ItemEffects[] skills;
    // Per skill: 0 learned, 1 equipped, 2 can be learned, 3 cannot be learned
    private byte[] skillStates;
    /**
     * Holds a level per skill, parallel to skills; the level is 1 when PlayerState2 has no amounts
     * entry for the skill.
     */
    private byte[] skillLevels;
    /**
     * Counts the filled entries, at most 22; list rows at or past this count are empty.
     */
    private byte skillCount;
    private byte state;
    /**
     * Counts frames within the loading state 1; enter() resets it, and update() reads it only in
     * that state.
     */
    private byte stepCounter;
    /**
     * Index into skills of the highlighted row; on the second page it is cursorRow + 17.
     */
    private byte selected;
    /**
     * Set by updateFlags(); decides whether the improve action, option code 1, is offered and
     * accepted.
     */
    private boolean canImprove;
    /**
     * Set by updateFlags(); decides whether the water action, option code 2, is offered and
     * accepted.
     */
    private boolean canUseWater;
    /**
     * Indexed by the result byte of a learn reply; 0 is success, and any byte outside 0..4 gets
     * the generic text in update().
     */
    private static final String[] learnResults = {
        "Успех",
        "Недостаточно очков мастерства",
        "Навык наивысшей степени",
        "Навык не найден",
        "Недостаточный уровень"
    };
    /**
     * Plays the same role for unlearn replies, with valid results 0..3.
     */
    private static final String[] unlearnResults = {
        "Успех",
        "Нет воды для смыва",
        "Начальный уровень",
        "Навык не найден"
    };
    /**
     * Labels for option codes 0 to 3, which match the cases of executeOption(); menuOptions holds
     * codes into this array.
     */
    private static final String[] menuItems = {
        "Инфо",
        "Улучшить",
        "Очко смыва",
        "Экеровка"
    };
    /**
     * Option codes shown for the current selection, built by rebuildOptions(); a menu row index
     * maps through this array to an executeOption() case.
     */
    private int[] menuOptions;
    private MenuView menu;
    /**
     * Slot picker, created on the first equip and then reused.
     */
    private MenuView slotMenu;
    /**
     * Slot menu index 0..2 chosen last; the consts slot it writes is this value + 1.
     */
    private int selectedSlot;
    /**
     * Three labels, so the slot menu offers indices 0..2, which equipSkill() maps to consts slots
     * 1..3.
     */
    private static final String[] slotLabels = {
        "Ключ",
        "Ключ",
        "Ключ"
    };
    /**
     * Card ids passed to both GameMenu.setCards and drawCardRow.
     */
    private static final byte[] pageIds = {
        2, 3
    };
    /**
     * Only entry 0 is written: the player's points after enter() and after each reply.
     */
    private int[] displayedPoints;
    private static String suggestedItems = "Выбирите";

    public SkillScreen(SceneManager canvas) {
        this.displayedPoints = new int[2];
        this.canvas = canvas;
        this.selected = 0;
        RenderUtil.wrapText(suggestedItems, RenderUtil.defaultFont, 228);
    }

    /**
     * Resets to the loading state. Nulling skills makes loadSkills() rebuild the list on the
     * second update frame instead of reusing the list from the last visit. The menu is built once
     * and kept.
     */
    public final void enter() {
        this.skills = null;
        this.state = 1;
        RenderUtil.frameTick = 0;
        this.stepCounter = 0;
        PlayerStats storage = PlayerState2.getInstance().storage;
        PlayerState2.getInstance();
        this.displayedPoints[0] = storage.power;
        GameMenu.setCards(pageIds);
        if (this.menu == null) {
            this.menu = new MenuView();
            this.menu.setItems(menuItems);
        }
    }

    /**
     * Derives each loaded skill's level and state from PlayerState2: ids and amounts give levels,
     * and consts gives the equipped skills. The order of checks is: equipped (1); then known with
     * a level above 0 (0); then 3 when the level is 0 or below or a requirement fails; otherwise
     * 2. Example: a skill absent from ids keeps level 1, and with tier 10, wallet tag 12 and a
     * count not above the clamped rank it becomes 2. The method ends by sizing the page,
     * refreshing the hint and recomputing the flags.
     */
    private void updateSkillStates() {
        PlayerState2 playerState;
        short[] ids = (playerState = PlayerState2.getInstance()).ids;
        short[] codes = playerState.consts;
        byte[] amounts = playerState.amounts;
        int base = 0;
        for (; base < this.skillCount; ++base) {
            this.skillLevels[base] = 1;
            // The loop runs to amounts.length but reads ids[k], so ids must be at least as long as
            // amounts.
            for (int k = 0; k < amounts.length; ++k) {
                if (ids[k] == this.skills[base].baseValue) {
                    this.skillLevels[base] = amounts[k];
                    break;
                }
            }
        }
        for (base = 0; base < this.skillCount; ++base) {
            final short baseValue = this.skills[base].baseValue;
            boolean active = false;
            int j = 0;
            // A match anywhere in consts, including index 0, marks the skill equipped and skips
            // the remaining checks.
            while (j < codes.length) {
                if (codes[j] == baseValue) {
                    active = true;
                    this.skillStates[base] = 1;
                    break;
                } else {
                    j++;
                }
            }
            if (!active) {
                boolean known = false;
                for (int k = 0; k < ids.length; ++k) {
                    if (ids[k] == baseValue && this.skillLevels[base] > 0) {
                        known = true;
                        this.skillStates[base] = 0;
                        break;
                    }
                }
                if (known) {
                    continue;
                }
                // Both requirements must hold: tier not above wallet.tag, and count not above the
                // clamped rank; a level of 0 or below fails regardless.
                if (this.skillLevels[base] <= 0 || !((this.skills[base].tier <= playerState.wallet.tag) & (this.skills[base].count <= playerState.wallet.getClampedRank()))) {
                    this.skillStates[base] = 3;
                } else {
                    this.skillStates[base] = 2;
                }
            }
        }
        // Passes the array capacity 22, not skillCount, along with the 21-pixel row height.
        GameMenu.setPageSize((byte) this.skills.length, (byte) 21);
        refreshHint();
        updateFlags();
    }

    /**
     * Builds the list once per visit in three passes over skill ids. A skill is kept only when its
     * rank matches the wallet rank, its slot matches wallet.secondary or is 3, and its tier is at
     * most 70. Ids 1 to 4 come first, then ids from 5 with count 0 until there are 18 entries,
     * then ids with count above 0 until there are 22, so the arrays of 22 cannot overflow.
     */
    private void loadSkills() {
        if (this.skills != null) {
            return;
        }
        this.skillCount = 0;
        this.skills = new ItemEffects[22];
        this.skillStates = new byte[22];
        this.skillLevels = new byte[22];
        final PlayerStats wallet;
        final byte rank = (wallet = PlayerState2.getInstance().wallet).rank;
        final byte slot = wallet.secondary;
        for (int i = 0; i < 4; ++i) {
            final ItemEffects skill;
            // loadSkillInfo is called with id i + 1, so i = 0 loads id 1; a null result skips the
            // id.
            if ((skill = BattleScreen3.loadSkillInfo((short) (i + 1))) != null && ((skill.rank == rank) & (skill.slot == slot || skill.slot == 3) & skill.tier <= 70)) {
                this.skills[this.skillCount] = skill;
                ++this.skillCount;
            }
        }
        for (int i = 4; i < GameData.maxSkills; ++i) {
            final ItemEffects skill;
            if ((skill = BattleScreen3.loadSkillInfo((short) (i + 1))) != null && skill.count == 0 && ((skill.rank == rank) & (skill.slot == slot || skill.slot == 3) & skill.tier <= 70)) {
                this.skills[this.skillCount] = skill;
                ++this.skillCount;
                // Caps the count-0 pass at 18 entries, which leaves at least 4 rows for skills
                // with a count above 0.
                if (this.skillCount >= 18) {
                    break;
                }
            }
        }
        for (int i = 4; i < GameData.maxSkills; ++i) {
            final ItemEffects skill;
            if ((skill = BattleScreen3.loadSkillInfo((short) (i + 1))) != null && skill.count > 0 && ((skill.rank == rank) & (skill.slot == slot || skill.slot == 3) & skill.tier <= 70)) {
                this.skills[this.skillCount] = skill;
                ++this.skillCount;
                if (this.skillCount >= 22) {
                    break;
                }
            }
        }
    }

    /**
     * Advances loading by one step per call, and in states 4 and 5 polls for the reply. Loading
     * takes five calls: step 2 loads the skills, step 3 computes states and resets the selection,
     * and step 5 switches to browsing, while steps 1 and 4 only wait.
     */
    public final void update() {
        if (this.state == 1) {
            ++this.stepCounter;
            if (this.stepCounter == 2) {
                GameMenu.setDismissed(false);
                GameMenu.setHidden(false);
                this.loadSkills();
                return;
            }
            if (this.stepCounter == 3) {
                this.updateSkillStates();
                this.selected = 0;
                return;
            }
            if (this.stepCounter == 4) {
                return;
            }
            if (this.stepCounter == 5) {
                this.state = 8;
                return;
            }
        } else if (this.state == 4) {
            // Polled on every update; nothing changes until the reply flag is set.
            if (PlayerState.getReplyFlag()) {
                PlayerState.setReplyFlag(false);
                byte result;
                // Result 0 is success: the local level rises by one and is written back to
                // PlayerState2.amounts before the flags are rebuilt, so the menu reflects the new
                // level.
                if ((result = PlayerState.getProposalType()) == 0) {
                    ++this.skillLevels[this.selected];
                    this.setSkillLevel(this.skillLevels[this.selected]);
                    this.updateFlags();
                }
                final StringBuffer buffer = new StringBuffer();
                // Any result outside the table, negative bytes included, shows the generic error
                // text instead of indexing out of range.
                if (result < learnResults.length && result >= 0) {
                    buffer.append(learnResults[PlayerState.getProposalType()]);
                } else {
                    buffer.append("Неожиданная ошибка");
                }
                final PlayerStats storage = PlayerState2.getInstance().storage;
                PlayerState2.getInstance();
                // Rereads the points after the reply so that the copy tracks storage.power.
                this.displayedPoints[0] = storage.power;
                GameMenu.showMessage(buffer.toString());
                // State 12 shows the message until a key closes it, which returns to browsing.
                this.state = 12;
            }
        } else if (this.state == 5 && PlayerState.getReplyFlag()) {
            PlayerState.setReplyFlag(false);
            byte result;
            // On success the item 4609, the same id that getWaterAmount() counts, is removed
            // locally and the level drops by one.
            if ((result = PlayerState.getProposalType()) == 0) {
                (PlayerState2.getInstance()).removeItem((short) 4609);
                --this.skillLevels[this.selected];
                this.setSkillLevel(this.skillLevels[this.selected]);
                this.updateFlags();
            }
            final StringBuffer buffer = new StringBuffer();
            if (result < unlearnResults.length && result >= 0) {
                buffer.append(unlearnResults[result]);
            } else {
                buffer.append("Неожиданная ошибка");
            }
            final PlayerStats storage = PlayerState2.getInstance().storage;
            PlayerState2.getInstance();
            this.displayedPoints[0] = storage.power;
            GameMenu.showMessage(buffer.toString());
            this.state = 12;
        }
    }

    /**
     * Recomputes protection and removes scene 12. It then returns to engine state 1 when the frame
     * delay is -1, and otherwise changes to scene 1.
     */
    private void leaveScreen() {
        PlayerState2.getInstance().updateProtection();
        this.canvas.removeScene(12);
        if (SceneManager.getFrameDelay() == -1) {
            GameEngine.setState(1);
        } else {
            this.canvas.changeScene(1);
        }
    }

    /**
     * Writes value into the amounts entry whose id matches the selected skill; when no entry
     * matches, only the local skillLevels copy changes.
     */
    private void setSkillLevel(byte value) {
        final short baseValue = this.skills[this.selected].baseValue;
        final byte[] amounts = PlayerState2.getInstance().amounts;
        final short[] ids = PlayerState2.getInstance().ids;
        for (int idx = 0; idx < amounts.length; ++idx) {
            if (baseValue == ids[idx]) {
                amounts[idx] = value;
                break;
            }
        }
    }

    /**
     * Dispatches a key by state. While browsing, a message left open by equipSkill() (the
     * dismissed flag is set) takes keys before the list does.
     */
    public final void handleKey(final int key) {
        if (this.state == 8) {
            if (GameMenu.isDismissed()) {
                GameMenu.handleKey
                (key);
            } else {
                this.handleSelect(key);
            }
        } else {
            if (this.state == 9) {
                this.handleMenuChoice(key);
                return;
            }
            if (this.state == 3) {
                this.handleConfirm(key);
                return;
            }
            if (this.state == 6) {
                this.handleEquipChoice(key);
                return;
            }
            if (this.state == 7) {
                this.handleEquipMenu(key);
                return;
            }
            if (this.state == 10) {
                this.startLearn(key);
                return;
            }
            if (this.state == 11) {
                this.startUnlearn(key);
                return;
            }
            // GameMenu.handleKey returns true once the message is closed; the flags are then
            // recomputed so the menu reflects any change just made.
            if (this.state == 12 && GameMenu.handleKey(key)) {
                this.state = 8;
                this.updateFlags();
            }
        }
    }

    /**
     * The first card holds 17 rows and the second holds 5, which together cover the 22 possible
     * skills.
     */
    private static void refreshHint() {
        if (GameMenu.cardSelected == 0) {
            GameMenu.setPageSizeReset(true, (short) 17, (byte) 21);
        } else {
            GameMenu.setPageSizeReset(true, (short) 5, (byte) 21);
        }
    }

    /**
     * Key codes 0 and 2 switch cards, 1 and 3 move within the list, and 22 leaves the screen.
     * After a move, selected is recomputed from the cursor; for example, cursor row 2 on the
     * second card gives 19. Flags update only when selected points at a loaded skill, so an empty
     * row leaves the previous flags in place.
     */
    private void handleNavigation(final int key) {
        if (key == 2 || key == 0) {
            GameMenu.moveCard(key);
            refreshHint();
            if (GameMenu.cardSelected == 0) {
                this.selected = (byte) GameMenu.cursorRow;
            } else {
                this.selected = (byte) (GameMenu.cursorRow + 17);
            }
            if (this.selected < this.skillCount) {
                this.updateFlags();
            }
        } else if (key == 22) {
            this.leaveScreen();
        } else if (key == 3 || key == 1) {
            GameMenu.handleListNav(key);
            if (GameMenu.cardSelected == 0) {
                this.selected = (byte) GameMenu.cursorRow;
            } else {
                this.selected = (byte) (GameMenu.cursorRow + 17);
            }
            if (this.selected < this.skillCount) {
                this.updateFlags();
            }
        }
    }

    private void handleSelect(final int key) {
        this.handleNavigation(key);
        // Codes 5 and 21 open the action menu, but only on a loaded skill.
        if ((key == 5 || key == 21) && this.selected < this.skillCount) {
            this.state = 9;
        }
    }

    /**
     * Chooses option codes for the selected skill. Row 0 and skills not yet learned (states 2 and
     * 3) get info only. An equipped skill (1) gets info plus improve and water as the flags allow,
     * never equip. A learned skill (0) gets equip only when both count and duration are 0.
     * Example: a learned skill at level 1 with 3 points, count 0 and duration 0 gives canImprove
     * true and canUseWater false, so the codes are 0, 1, 3.
     */
    private void rebuildOptions() {
        byte skill;
        if ((skill = this.selected) == 0) {
            (this.menuOptions = new int[1])[0] = 0;
            this.menu.reset();
            return;
        }
        if (this.skillStates[skill] == 3 || this.skillStates[skill] == 2) {
            this.menuOptions = new int[1];
            this.menuOptions[0] = 0;
        } else if (this.skillStates[skill] == 1) {
            if (this.canImprove & this.canUseWater) {
                (this.menuOptions = new int[3])[0] = 0;
                this.menuOptions[1] = 1;
                this.menuOptions[2] = 2;
            } else if (!this.canImprove && this.canUseWater) {
                (this.menuOptions = new int[2])[0] = 0;
                this.menuOptions[1] = 2;
            } else if (!this.canUseWater && this.canImprove) {
                (this.menuOptions = new int[2])[0] = 0;
                this.menuOptions[1] = 1;
            } else {
                this.menuOptions = new int[1];
                this.menuOptions[0] = 0;
            }
        } else if (this.canImprove && !this.canUseWater) {
            final ItemEffects skill2 = this.skills[skill];
            if (this.skillStates[skill] == 0) {
                if (skill2.count == 0 && skill2.duration == 0) {
                    (this.menuOptions = new int[3])[0] = 0;
                    this.menuOptions[1] = 1;
                    this.menuOptions[2] = 3;
                } else if (skill2.count > 0) {
                    this.menuOptions = new int[1];
                    this.menuOptions[0] = 0;
                } else {
                    (this.menuOptions = new int[2])[0] = 0;
                    this.menuOptions[1] = 1;
                }
            }
        } else if (this.canUseWater && !this.canImprove) {
            final ItemEffects skill3 = this.skills[skill];
            if (this.skillStates[skill] == 0) {
                if (skill3.count == 0 && skill3.duration == 0) {
                    (this.menuOptions = new int[3])[0] = 0;
                    this.menuOptions[1] = 2;
                    this.menuOptions[2] = 3;
                } else if (skill3.count > 0) {
                    this.menuOptions = new int[1];
                    this.menuOptions[0] = 0;
                } else {
                    (this.menuOptions = new int[2])[0] = 0;
                    this.menuOptions[1] = 2;
                }
            }
        } else if (this.canImprove & this.canUseWater) {
            final ItemEffects skill4 = this.skills[skill];
            if (this.skillStates[skill] == 0) {
                if (skill4.count == 0 && skill4.duration == 0) {
                    (this.menuOptions = new int[4])[0] = 0;
                    this.menuOptions[1] = 1;
                    this.menuOptions[2] = 2;
                    this.menuOptions[3] = 3;
                } else {
                    if (skill4.count > 0) {
                        this.menuOptions = new int[1];
                        this.menuOptions[0] = 0;
                        this.menu.reset();
                        return;
                    }
                    (this.menuOptions = new int[3])[0] = 0;
                    this.menuOptions[1] = 1;
                    this.menuOptions[2] = 2;
                }
            }
        } else {
            this.menuOptions = new int[1];
            this.menuOptions[0] = 0;
        }
        this.menu.reset();
    }

    /**
     * The menu maps MainCanvas.gameAction, not key, to a row below menuOptions.length; -1 means
     * that no row was chosen.
     */
    private void handleMenuChoice(final int key) {
        if (key == 22) {
            this.state = 8;
            return;
        }
        int action;
        if ((action = this.menu.keyToIndexLimited(MainCanvas.gameAction, this.menuOptions.length)) != -1) {
            this.executeOption(this.menuOptions[action]);
        }
    }

    /**
     * Runs option codes 0 to 3. Paths that open a prompt or message set the state that handles the
     * next key: 3 for details, 10 or 11 for the learn or unlearn prompt, 6 for equip, and 12 for
     * error messages.
     */
    private void executeOption(int option) {
        switch (option) {
            case 0: {
                this.showDetails();
                break;
            }
            case 1: {
                if (this.canImprove) {
                    final ItemEffects skill;
                    // The cost is checked against the current points before prompting; the outcome
                    // itself still comes from the reply handled in update().
                    if ((skill = this.skills[this.selected]).cost > PlayerState2.getInstance().storage.power) {
                        GameMenu.showMessage("У Вас нет очков мастерства!");
                        this.state = 12;
                        break;
                    }
                    GameMenu.showPrompt(new StringBuffer("Нужно").append(skill.cost).append("Улучшить?").toString());
                    this.state = 10;
                    break;
                } else {
                    GameMenu.showMessage("Навык наивысшей степени!");
                    this.state = 12;
                    break;
                }
            }
            case 2: {
                if (this.canUseWater) {
                    // With no water item held, a message is shown instead of the prompt.
                    if (getWaterAmount() == 0) {
                        GameMenu.showMessage("Невозможно!");
                        this.state = 12;
                    } else {
                        final ItemEffects skill2 = this.skills[this.selected];
                        GameMenu.showPrompt(new StringBuffer("Использовать воду?").append(skill2.cost).append("Очко мастерства").toString());
                        this.state = 11;
                    }
                    break;
                }
                break;
            }
            case 3: {
                final byte b;
                // Only a learned, unequipped skill (state 0) with duration 0 and count 0 gets
                // through to the prompt.
                if ((b = this.skillStates[this.selected]) == 2 || b == 3) {
                    GameMenu.showMessage("Навык не изучен!");
                    this.state = 12;
                    break;
                }
                if (b == 1) {
                    GameMenu.showMessage("Навык уже одет!");
                    this.state = 12;
                    break;
                }
                if (b == 0) {
                    final ItemEffects skill3;
                    if ((skill3 = this.skills[this.selected]).duration > 0) {
                        GameMenu.showMessage("Невозможно одеть!");
                        this.state = 12;
                        break;
                    }
                    if (skill3.count > 0) {
                        GameMenu.showMessage("Недостаточный уровень!");
                        this.state = 12;
                        break;
                    }
                    GameMenu.showPrompt("ОК?");
                    this.state = 6;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Closes the details message, returning to browsing when GameMenu reports it closed.
     */
    private void handleConfirm(final int key) {
        if (GameMenu.handleKey(key)) {
            this.state = 8;
        }
    }

    /**
     * On confirm, sends the stage, the skill id and action byte 1, then waits in state 4; code 22
     * cancels back to browsing.
     */
    private void startLearn(final int key) {
        if (key == 5 || key == 21) {
            GameMenu.setHidden(false);
            final int stageId = PlayerState2.getInstance().stage;
            final short baseValue = this.skills[this.selected].baseValue;
            // Cleared before the send so that a stale flag cannot be read as the answer to this
            // request.
            PlayerState.setReplyFlag(false);
            PacketRouter.sendShortByteC(stageId, baseValue, (byte) 1);
            this.state = 4;
            RenderUtil.frameTick = 0;
            PlayerState2.getInstance().locked = true;
        } else if (key == 22) {
            this.state = 8;
        }
    }

    /**
     * Works like startLearn(), with action byte 0 and wait state 5.
     */
    private void startUnlearn(final int key) {
        if (key == 5 || key == 21) {
            GameMenu.setHidden(false);
            final int stageId = PlayerState2.getInstance().stage;
            final short baseValue = this.skills[this.selected].baseValue;
            PlayerState.setReplyFlag(false);
            PacketRouter.sendShortByteC(stageId, baseValue, (byte) 0);
            this.state = 5;
            RenderUtil.frameTick = 0;
        } else if (key == 22) {
            this.state = 8;
        }
    }

    /**
     * Derives the two action flags for the selected skill, then rebuilds the menu. Improve needs a
     * learned or equipped skill, points above 0, count 0 and a row other than 0. Water needs a
     * learned or equipped skill with count 0. After that, level 1 removes water and level 10
     * removes improve.
     */
    private void updateFlags() {
        final byte selected;
        final ItemEffects skill = this.skills[selected = this.selected];
        final byte b = this.skillStates[selected];
        final short power = (PlayerState2.getInstance()).storage.power;
        if ((b != 2) & (b != 3)) {
            if ((power > 0) & (skill.count == 0) & selected != 0) {
                this.canImprove = true;
            } else {
                this.canImprove = false;
            }
            if (skill.count == 0) {
                this.canUseWater = true;
            } else {
                this.canUseWater = false;
            }
        } else {
            this.canImprove = false;
            this.canUseWater = false;
        }
        if (this.skillLevels[this.selected] == 1) {
            this.canUseWater = false;
        }
        if (this.skillLevels[this.selected] == 10) {
            this.canImprove = false;
        }
        this.rebuildOptions();
    }

    /**
     * Builds the details text, joined by the "/m" marker, and shows it in state 3. Skills with
     * count above 0 show a title built from rank and count, instead of the numeric tier and level
     * lines. Example: with 5 effect columns and level 5, the shown level and the next level are
     * both 5, so the next-level section is skipped and only the cost line follows the effects.
     */
    private void showDetails() {
        final byte selected;
        this.state = 3;
        final ItemEffects skill = this.skills[selected = this.selected];
        final byte skillState = this.skillStates[selected];
        final StringBuffer appendLine = new StringBuffer(skill.name);
        if (this.skillStates[selected] == 3) {
            appendLine.append(" Не изучать");
        } else if (this.skillStates[selected] == 2) {
            appendLine.append(" Изучить");
        } else if (this.skillStates[selected] == 1) {
            appendLine.append("Экиперовка");
        } else if (this.skillStates[selected] == 0) {
            if (skill.count == 0 && skill.duration == 0) {
                appendLine.append("Не одет");
            } else {
                appendLine.append(" Нельзя одеть");
            }
        }
        final boolean hasRankRequirement = skill.count > 0;
        appendLine.append(new StringBuffer("/m").append(skill.sourceName).toString());
        if (!hasRankRequirement) {
            appendLine.append("/m");
            appendLine.append("Необходимый уровень: ");
            appendLine.append(skill.tier);
        }
        if (hasRankRequirement) {
            appendLine.append("/m");
            appendLine.append("Необходимый уровень: ");
            appendLine.append(GameMenu.getTitleName(skill.rank, skill.count));
        }
        if (skill.effectValues.length > 0) {
            final byte level;
            final int next = (level = this.skillLevels[selected]) + 1;
            // Both levels are clamped to the length of the first effect row; describeEffects takes
            // a zero-based index, hence the - 1 in its calls.
            final int shownLevel = (level > skill.effectValues[0].length) ? skill.effectValues[0].length : level;
            final int nextLevel = (next > skill.effectValues[0].length) ? skill.effectValues[0].length : next;
            if (level > 0) {
                if (!hasRankRequirement) {
                    appendLine.append("/m");
                    appendLine.append("Уровень: ");
                    appendLine.append(level);
                }
                appendLine.append(skill.describeEffects(shownLevel - 1));
                if (nextLevel > shownLevel) {
                    if (skillState == 1 || skillState == 0) {
                        if (!hasRankRequirement) {
                            appendLine.append("/m");
                            appendLine.append("Следующий уровень:");
                            appendLine.append(nextLevel);
                            appendLine.append(skill.describeEffects(nextLevel - 1));
                        }
                        appendLine.append("/m");
                        appendLine.append("Расходы МР: ");
                        appendLine.append(skill.duration);
                    } else if (skillState == 2) {
                        appendLine.append("/m");
                        appendLine.append("Расходы МР: ");
                        appendLine.append(skill.duration);
                        appendLine.append("/m");
                        appendLine.append("Можно выучить");
                    } else if (skillState == 3) {
                        appendLine.append("/m");
                        appendLine.append("Расходы МР: ");
                        appendLine.append(skill.duration);
                        appendLine.append("/m");
                        appendLine.append("Невозможно выучить");
                    }
                } else {
                    appendLine.append("/m");
                    appendLine.append("Расходы МР: ");
                    appendLine.append(skill.duration);
                }
            } else {
                if (!hasRankRequirement) {
                    appendLine.append("/m");
                    appendLine.append("Уровень: ");
                    appendLine.append(level);
                }
                if (skillState == 1 || skillState == 0) {
                    if (!hasRankRequirement) {
                        appendLine.append("/m");
                        appendLine.append("Следующий уровень:");
                        appendLine.append(nextLevel);
                        appendLine.append("/m");
                        appendLine.append(skill.describeEffects(nextLevel - 1));
                    }
                    appendLine.append("/m");
                    appendLine.append("Расходы МР: ");
                    appendLine.append(skill.duration);
                } else if (skillState == 2) {
                    appendLine.append("/m");
                    appendLine.append("Расходы МР: ");
                    appendLine.append(skill.duration);
                    appendLine.append("/m");
                    appendLine.append("Можно выучить");
                } else if (skillState == 3) {
                    appendLine.append("/m");
                    appendLine.append("Расходы МР: ");
                    appendLine.append(skill.duration);
                    appendLine.append("/m");
                    appendLine.append("Невозможно выучить");
                }
            }
        } else {
            appendLine.append("/m");
            appendLine.append("Расходы МР: ");
            appendLine.append(skill.duration);
        }
        GameMenu.showMessage(appendLine.toString());
    }

    /**
     * Returns the count of item 4609 held; executeOption() uses it as the water check.
     */
    private static int getWaterAmount() {
        return PlayerState2.getInstance().countItem((short) 4609);
    }

    /**
     * States 1, 4 and 5 show the wait dialog, the last two over the HUD. State 8 draws the message
     * box only while GameMenu.isDismissed() is true, as after equipSkill().
     */
    public final void paint(final Graphics graphics) {
        if (this.state == 1) {
            GameMenu.drawWaitDialog(graphics);
            return;
        }
        this.drawHud(graphics);
        if (this.state != 4 && this.state != 5) {
            if (this.state == 8) {
                if (GameMenu.isDismissed()) {
                    GameMenu.drawMessage(graphics);
                }
                return;
            }
            if (this.state == 9) {
                this.drawMenu(graphics);
                return;
            }
            if (this.state == 12) {
                GameMenu.drawMessage(graphics);
                return;
            }
            if (this.state == 3) {
                drawTitle(graphics);
                return;
            }
            if (this.state == 10) {
                GameMenu.drawPrompt(graphics);
                return;
            }
            if (this.state == 6) {
                GameMenu.drawPrompt(graphics);
                return;
            }
            if (this.state == 7) {
                this.drawEquip(graphics);
                return;
            }
            if (this.state == 11) {
                GameMenu.drawPrompt(graphics);
            }
            return;
        }
        GameMenu.drawWaitDialog(graphics);
    }

    /**
     * Draws the shared background: the card row, the frame, a striped list of pageRows rows of 21
     * pixels from y 28, the skill list, a points panel below the list, the bottom bar and the
     * three slot icons.
     */
    private void drawHud(final Graphics graphics) {
        GameMenu.drawCardRow(graphics, pageIds);
        GameMenu.drawPanel(graphics, (byte) 1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
        final int listWidth = GameData.screenWidth - 6;
        final int listHeight = GameMenu.pageRows * 21 + 1;
        final byte[] stripes = new byte[2];
        stripes[1] = 1;
        RenderUtil.drawStripedBackground(graphics, 3, 28, listWidth, listHeight, 21, stripes);
        GameMenu.drawUnitList(graphics, this.skills, this.skillStates, this.skillLevels, GameMenu.cardSelected);
        // panelTop works out to getListBottomY(): with a height of 320 and a list bottom of 250,
        // panelHeight is 45 and panelTop is 320 - 45 - 25 = 250.
        final int panelHeight = GameData.screenHeight - GameMenu.getListBottomY() - 25;
        final int panelTop = GameData.screenHeight - panelHeight - 25;
        GameMenu.drawPanel(graphics, (byte) 3, 4, panelTop, GameData.screenWidth - 8, panelHeight, 2695725);
        graphics.setColor(4456259);
        // Anchor 17 is HCENTER | TOP, so the text is centred on GameData.screenWidth / 2.
        graphics.drawString(new StringBuffer("Очки: ").append(PlayerState2.getInstance().storage.power).toString(), GameData.screenWidth >> 1, panelTop + 4 + (panelHeight - 27 - RenderUtil.fontHeight) / 2, 17);
        graphics.setColor(930922);
        graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        graphics.setColor(4948694);
        graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomBar(graphics);
        this.drawSlots(graphics);
    }

    /**
     * Places the action menu at the horizontal centre and at the y of the highlighted row, using
     * the visible row offset cursorRow - scrollStep.
     */
    private void drawMenu(final Graphics graphics) {
        final int n = GameData.screenWidth >> 1;
        final int n2 = 28 + GameMenu.rowHeight * (GameMenu.cursorRow - GameMenu.scrollStep);
        this.menu.drawIndexedMenu(graphics, this.menuOptions, n, n2);
    }

    /**
     * The starting x and the step between slots depend on the screen width; widths above 240 keep
     * x at 0 with a 15-pixel step. At width 240, x runs 53, 116, 179.
     */
    private void drawSlots(final Graphics graphics) {
        final PlayerState2 playerState = PlayerState2.getInstance();
        short slotX = 0;
        int spacing = 0;
        final short slotY = (short) (GameData.screenHeight - 50);
        if (GameData.screenWidth <= 128) {
            slotX = 30;
            spacing = 3;
        } else if (GameData.screenWidth <= 176) {
            slotX = 40;
            spacing = 12;
        } else if (GameData.screenWidth <= 208) {
            slotX = 48;
            spacing = 12;
        } else if (GameData.screenWidth <= 240) {
            slotX = 53;
            spacing = 48;
        }
        // Draws slots 1 to 3 of consts; index 0 is not shown. At width 176, x runs 40, 67, 94.
        for (byte slot = 1; slot < 4; ++slot) {
            short code = playerState.consts[slot];
            short penalty = (short) playerState.penalties[slot];
            ItemEffects itemEffects = canvas.engine.mapView.renderer.templates[slot];
            if (code > 0) {
                // Codes of 4 or below fall to the else branch, so every equipped skill is drawn.
                if (penalty != 0 && code > 4) {
                    if (code > 4) {
                        UiImages.drawSkillIcon(graphics, itemEffects.total, slotX + 2, slotY + 2, true);
                    }
                } else {
                    UiImages.drawSkillIcon(graphics, itemEffects.total, slotX + 2, slotY + 2, true);
                }
            }
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            // Anchor 20 is TOP | LEFT; the frame image is drawn after the icon, so it covers it.
            graphics.drawImage(BattleScreen3.rangeImages[slot - 1], slotX, slotY, 20);
            slotX += spacing + 15;
        }
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    private static void drawTitle(final Graphics graphics) {
        GameMenu.drawMessage(graphics);
    }

    /**
     * False during the reply waits, states 4 and 5.
     */
    public final boolean isInteractive() {
        return this.state != 4 && this.state != 5;
    }

    /**
     * Confirming the equip prompt opens the slot menu, which is created only once; code 22
     * cancels.
     */
    private void handleEquipChoice(final int key) {
        if (key == 5 || key == 21) {
            this.state = 7;
            if (this.slotMenu == null) {
                (this.slotMenu = new MenuView()).setNumberedItems(slotLabels);
            }
        } else if (key == 22) {
            this
                    .state = 8;
        }
    }

    /**
     * Like handleMenuChoice(), reads MainCanvas.gameAction; the chosen row, 0..2, becomes the
     * slot.
     */
    private void handleEquipMenu(final int key) {
        if (key == 22) {
            this.state = 8;
            return;
        }
        int keyToIndex;
        if ((keyToIndex = this.slotMenu.keyToIndex(MainCanvas.gameAction)) != -1) {
            this.equipSkill(keyToIndex);
        }
    }

    /**
     * Equips the selected skill into consts slot selectedSlot + 1 and mirrors the change locally.
     * The request is sent first; then the skill states swap, so the new skill becomes 1 and any
     * loaded skill found in that slot goes back to 0. The slot penalty is the skill's cost at its
     * level, clamped to the last entry, times 16. Example: with 4 costs and level 6 the index is
     * 3, and a cost of 3 there gives 48.
     */
    private void equipSkill(final int selectedSlot) {
        this.selectedSlot = selectedSlot;
        final short baseValue = this.skills[this.selected].baseValue;
        final short previousCode = PlayerState2.getInstance().consts[this.selectedSlot + 1];
        final byte index = this.selected;
        // The slot's previous code is looked up before the slot is overwritten below; afterwards
        // the old skill can no longer be found through consts.
        final byte skillIndex = this.findSkillIndex(previousCode);
        PacketRouter.sendByteShort(PlayerState2.getInstance().stage, (byte) (this.selectedSlot + 1), baseValue);
        this.skillStates[index] = 1;
        if (skillIndex != -1) {
            this.skillStates[skillIndex] = 0;
        }
        PlayerState2.getInstance().consts[this.selectedSlot + 1] = baseValue;
        final byte b = this.skillLevels[index];
        final ItemEffects itemEffects;
        final int costIndex = ((itemEffects = this.skills[index]).costs.length - 1 < b) ? (itemEffects.costs.length - 1) : b;
        final int penalty = itemEffects.costs[costIndex] * 16;
        PlayerState2.getInstance().bonuses[this.selectedSlot + 1] = 0;
        PlayerState2.getInstance().penalties[this.selectedSlot + 1] = penalty;
        // drawSlots() draws from the renderer's template for the slot, so the icon changes on the
        // next paint.
        this.canvas.engine.mapView.renderer.templates[this.selectedSlot + 1] = this.skills[this.selected];
        this.skillStates[this.selected] = 1;
        this.updateFlags();
        GameMenu.showMessage("Вещь одета");
        // Leaves the message open in the browsing state, where handleKey() routes keys to GameMenu
        // until the message closes.
        GameMenu.setDismissed(true);
        PlayerState2.getInstance().locked = true;
        // This test is the same as selectedSlot == shift; filling that slot raises shift by one.
        if (this.selectedSlot + 1 == PlayerState2.getInstance().shift + 1) {
            PlayerState2.getInstance().shift++;
        }
        this.state = 8;
    }

    /**
     * Searches the loaded skills in order and returns -1 when none has that id, as for a slot code
     * that is not in the list.
     */
    private byte findSkillIndex(final short n) {
        for (byte b = 0; b < this.skillCount; ++b) {
            if (this.skills[b].baseValue == n) {
                return b;
            }
        }
        return -1;
    }

    private void drawEquip(final Graphics graphics) {
        this.slotMenu.drawMenu(graphics);
    }
}
