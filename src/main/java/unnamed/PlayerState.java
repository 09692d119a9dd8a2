/*
 * Static, instance-free store of player-side session state shared by every caller. It holds an
 * item list kept in four parallel Vectors, a list of HeroRecord quests, quest objective and reward
 * arrays, and many plain flag/type/target fields set and read by other code. buildStatusText and
 * buildRewardText read these fields and turn them into display strings, using "/m" as the
 * separator between lines. reset clears only the active flag and the item Vectors; everything else
 * keeps its value until set again.
 */
package unnamed;

import java.util.Vector;

public final class PlayerState {
    private static boolean active = false;
    /**
     * Index i in all four item Vectors describes one item. addItem and removeItem change all four
     * together so the indices stay aligned.
     */
    private static Vector itemIds = new Vector();
    private static Vector itemNames = new Vector();
    private static Vector itemTypes = new Vector();
    private static Vector itemValues = new Vector();
    private static boolean busy = false;

    /**
     * These bytes start at -1 and are changed only through their setters.
     */
    private static byte playerMode = -1;
    /**
     * buildStatusText dereferences this, so setPlayer must have been called with a non-null value
     * first.
     */
    private static PlayerStats player = null;
    private static Item2[] targets = null;
    /**
     * Starts null, and buildStatusText calls length() on it, so setClanName must run before that
     * method. An empty string hides the clan line.
     */
    private static String clanName = null;
    private static byte subMode = -1;
    private static byte subState = -1;
    private static ItemRecord menu = null;
    private static SaveHeader screen = null;
    private static byte mode = -1;
    private static String caption = "";
    private static boolean hidden = false;
    private static boolean locked = false;
    private static Vector quests = new Vector();
    private static boolean confirmed = false;
    private static String rewardHeader = "";
    private static byte killCount = 0;
    /**
     * Parallel arrays sized by initKillList. killCount is both the number of filled entries and
     * the next write index.
     */
    private static short[] killIds = null;
    private static byte[] killCounts = null;
    private static byte secondKillCount = 0;
    /**
     * Same layout as the first kill list, managed through initSecondKillList and
     * addSecondKillTarget.
     */
    private static short[] secondKillIds = null;
    private static byte[] secondKillCounts = null;
    private static byte raceKillCount = 0;
    /**
     * Public and filled by other code. buildRewardText reads obtainIds and obtainCounts up to
     * obtainCount, so that count must not exceed their length.
     */
    public static byte obtainCount = 0;
    public static short[] obtainIds = null;
    public static byte[] obtainCounts = null;
    public static int moneyReward = 0;
    public static int expReward = 0;
    /**
     * buildRewardText and countFilled read indices 0 to 4 of both arrays. Each array therefore
     * needs at least five non-null slots before those methods run. A slot with price 0 counts as
     * empty.
     */
    public static Slot2[] rewards = null;
    public static Slot2[] rewardChoices = null;
    private static boolean awaitingReply = false;
    private static byte replyType = -1;
    private static boolean replyFlag = false;
    private static byte proposalType = -1;
    private static boolean proposalSent = false;
    private static byte inviteType = -1;
    private static boolean waitingInvite = false;
    private static byte responseType = -1;
    private static Item2 selectedTarget = null;
    private static boolean pendingTrade = false;
    private static byte secondaryType = -1;
    private static Item2 secondaryTarget = null;
    /**
     * Starts at -1 and is changed only through setSelectedIndex.
     */
    private static int selectedIndex = -1;
    public static int extraMoney = 0;
    public static int extraExp = 0;
    private static boolean chatOpen = false;
    private static byte questState;
    private static byte extraTwo;
    private static byte extraB;
    private static byte extraC;
    private static byte bonusA;
    private static short bonusShort;
    private static boolean extraFlag = false;
    private static byte extraState = -1;
    /**
     * Only active and the four item Vectors are cleared. Quests, kill lists, rewards and flags
     * keep their values.
     */
    public static void reset() {
        active = false;
        itemIds.removeAllElements();
        itemNames.removeAllElements();
        itemTypes.removeAllElements();
        itemValues.removeAllElements();
    }

    public static void setActive(boolean value) {
        active = value;
    }

    public static boolean getActive() {
        return active;
    }

    public static int getItemCount() {
        return itemIds.size();
    }

    public static int getItemId(int index) {
        // Casts the Vector element to Integer, then unboxes it. An index outside the Vector makes
        // elementAt throw ArrayIndexOutOfBoundsException.
        return (Integer)itemIds.elementAt(index);
    }

    public static String getItemName(int index) {
        return (String)itemNames.elementAt(index);
    }

    /**
     * Removes the same index from all four Vectors so they stay aligned. Later items each shift
     * down by one.
     */
    public static void removeItem(int index) {
        itemIds.removeElementAt(index);
        itemNames.removeElementAt(index);
        itemTypes.removeElementAt(index);
        itemValues.removeElementAt(index);
    }

    public static byte getItemType(int index) {
        return (Byte)itemTypes.elementAt(index);
    }

    public static short getItemValue(int index) {
        return (Short)itemValues.elementAt(index);
    }

    /**
     * Vector holds only objects, so each primitive is wrapped in the type its getter casts back to
     * (Integer, Byte, Short).
     */
    public static void addItem(int id, String name, byte type, short value) {
        itemIds.addElement(new Integer(id));
        itemNames.addElement(name);
        itemTypes.addElement(new Byte(type));
        itemValues.addElement(new Short(value));
    }

    public static void setBusy(boolean value) {
        busy = value;
    }

    public static boolean getBusy() {
        return busy;
    }

    /**
     * Output lines in order: class:subclass from player.primary and secondary, then level (tag),
     * class title (uses getClampedRank), then the Сила, Ловкость and Интеллект lines showing
     * armor, damage and defense. Those fields feed those labels in that order.
     */
    public static StringBuffer buildStatusText() {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append((new StringBuffer(String.valueOf(GameMenu.getClass(player.primary)))).append(":").append(GameMenu.getSubclassName(player.primary, player.secondary)).toString());
        buffer.append("/m");
        buffer.append("Уровень: ");
        buffer.append(player.tag);
        buffer.append("/m");
        buffer.append("Класс: ");
        buffer.append(GameMenu.getTitleName(player.primary, player.getClampedRank()));
        buffer.append("/m");
        buffer.append("Сила: ");
        buffer.append(player.armor);
        buffer.append("/m");
        buffer.append("Ловкость: ");
        buffer.append(player.damage);
        buffer.append("/m");
        buffer.append("Интеллект: ");
        buffer.append(player.defense);
        if (clanName.length() > 0) {
            buffer.append("/m");
            buffer.append("Клан: ");
            buffer.append(clanName);
        }

        return buffer;
    }

    public static void setPlayer(PlayerStats value) {
        player = value;
    }

    public static boolean getHidden() {
        return hidden;
    }

    public static void setHidden(boolean value) {
        hidden = value;
    }

    public static boolean getLocked() {
        return locked;
    }

    public static void setLocked(boolean value) {
        locked = value;
    }

    public static byte getQuestCount() {
        // The count is narrowed to byte, so the quest list is read correctly only while it holds
        // at most 127 entries.
        return (byte)quests.size();
    }

    public static short getQuestId(byte index) {
        HeroRecord quest;
        // The quest id returned is the record's rank field.
        return (quest = (HeroRecord)quests.elementAt(index)).rank;
    }

    public static String getQuestName(byte index) {
        HeroRecord quest;
        return (quest = (HeroRecord)quests.elementAt(index)).getName();
    }

    public static boolean isQuestDone(byte index) {
        HeroRecord quest;
        // A quest counts as done only when its kind is 1.
        if ((quest = (HeroRecord)quests.elementAt(index)).kind == 1) {
            return true;
        }

        return false;
    }

    public static void clearQuests() {
        quests.removeAllElements();
    }

    public static void addQuest(HeroRecord quest) {
        quests.addElement(quest);
    }

    public static void removeQuest(byte index) {
        quests.removeElementAt(index);
    }

    public static boolean getConfirmed() {
        return confirmed;
    }

    public static void setConfirmed(boolean value) {
        confirmed = value;
    }

    /**
     * Sections are added in a fixed order, and each appears only when its count is positive.
     * Within a list, entries are joined with ", " and the last ends with ".". For example,
     * killCount 2 gives "Убить " + name1 + "Кол-во: 3, " + name2 + "Кол-во: 1.". Names come from
     * readEntryName, readMapName or StringCache, depending on the section.
     */
    public static String buildRewardText() {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(rewardHeader);
        int i;
        short id;
        byte count;
        if (killCount > 0) {
            buffer.append("/m");
            buffer.append("Убить ");

            for(i = 0; i < killCount; ++i) {
                id = killIds[i];
                count = killCounts[i];
                buffer.append(BattleScreen3.readEntryName(id));
                buffer.append("Кол-во: ");
                buffer.append(count);
                if (i < killCount - 1) {
                    buffer.append(", ");
                } else {
                    buffer.append(".");
                }
            }
        }

        if (secondKillCount > 0) {
            buffer.append("/m");
            buffer.append("Убить ");

            for(i = 0; i < secondKillCount; ++i) {
                id = secondKillIds[i];
                count = secondKillCounts[i];
                // The short id is narrowed to byte for the map-name lookup, keeping only its low 8
                // bits. For example, id 300 becomes 44.
                buffer.append(BattleScreen3.readMapName((byte)id));
                buffer.append("Кол-во: ");
                buffer.append(count);
                if (i < secondKillCount - 1) {
                    buffer.append(", ");
                } else {
                    buffer.append(".");
                }
            }
        }

        if (raceKillCount > 0) {
            buffer.append("/m");
            buffer.append("Убить ");
            buffer.append(raceKillCount);
            buffer.append("Различная Раса");
        }

        if (obtainCount > 0) {
            buffer.append("/m");
            buffer.append("Добыть ");

            for(i = 0; i < obtainCount; ++i) {
                id = obtainIds[i];
                count = obtainCounts[i];
                buffer.append(StringCache.getText(id));
                buffer.append("Кол-во: ");
                buffer.append(count);
                if (i < obtainCount - 1) {
                    buffer.append(", ");
                } else {
                    buffer.append(".");
                }
            }
        }

        // countFilled runs first so the "Награда" header appears only if some slot has a nonzero
        // price. The loop then prints only slots whose price is above zero.
        if (countFilled(rewards) > 0) {
            buffer.append("/m");
            buffer.append("/m");
            buffer.append("Награда ");

            for(i = 0; i < 5; ++i) {
                Slot2 slot;
                if ((slot = rewards[i]).price > 0) {
                    buffer.append("/m");
                    buffer.append(StringCache.getText(slot.price));
                    SceneData data;
                    // The subclass suffix is added only when the looked-up object's direction is
                    // above 0 and not 3. Both comparisons become ints joined with &, so both sides
                    // are always evaluated. Direction 2 gives 1 & 1, so the suffix is added;
                    // direction 3 gives 1 & 0, so it is not.
                    if ((((data = ObjectCache.getById(slot.price)).direction > 0 ? 1 : 0) & (data.direction != 3 ? 1 : 0)) != 0) {
                        buffer.append("/");
                        buffer.append(GameMenu.getSubclassName(data.animFrame, data.direction));
                    }

                    buffer.append("*");
                    buffer.append(slot.quantity);
                }
            }
        }

        if (countFilled(rewardChoices) > 0) {
            buffer.append("/m");
            buffer.append("/m");
            buffer.append("Выберите игрока, кого хотели бы поощрить.");

            for(i = 0; i < 5; ++i) {
                Slot2 choice;
                if ((choice = rewardChoices[i]).price > 0) {
                    buffer.append("/m");
                    buffer.append(StringCache.getText(choice.price));
                    SceneData choiceData;
                    if ((((choiceData = ObjectCache.getById(choice.price)).direction > 0 ? 1 : 0) & (choiceData.direction != 3 ? 1 : 0)) != 0) {
                        buffer.append("/");
                        buffer.append(GameMenu.getSubclassName(choiceData.animFrame, choiceData.direction));
                    }

                    buffer.append("*");
                    buffer.append(choice.quantity);
                }
            }
        }

        // When money is present, experience is appended with the "Получите опыт" label; with no
        // money it uses "Опыт". For example, money 0 and exp 50 gives "Квест выполнен!Опыт 50".
        if (moneyReward > 0 || expReward > 0) {
            buffer.append("/m");
            buffer.append("Квест выполнен!");
            if (moneyReward > 0) {
                buffer.append("Деньги ");
                buffer.append(GameMenu.formatMoney(moneyReward));
                if (expReward > 0) {
                    buffer.append("Получите опыт ").append(expReward);
                }
            } else if (expReward > 0) {
                buffer.append("Опыт ").append(expReward);
            }
        }

        return buffer.toString();
    }

    /**
     * Checks exactly slots 0 to 4, so the array must have at least five non-null entries.
     */
    private static byte countFilled(Slot2[] slots) {
        byte count = 0;

        for(int i = 0; i < 5; ++i) {
            if (slots[i].price != 0) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Allocates new arrays and resets the count, discarding earlier entries. Call this before
     * addKillTarget.
     */
    public static void initKillList(byte size) {
        killIds = new short[size];
        killCounts = new byte[size];
        killCount = 0;
    }

    public static void initSecondKillList(byte size) {
        secondKillIds = new short[size];
        secondKillCounts = new byte[size];
        secondKillCount = 0;
    }

    /**
     * No bounds check is made. After initKillList(size), only size calls fit; one more throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void addKillTarget(short id, byte count) {
        killIds[killCount] = id;
        killCounts[killCount] = count;
        ++killCount;
    }

    /**
     * Same rule as addKillTarget, bounded by the size given to initSecondKillList.
     */
    public static void addSecondKillTarget(short id, byte count) {
        secondKillIds[secondKillCount] = id;
        secondKillCounts[secondKillCount] = count;
        ++secondKillCount;
    }

    /**
     * This and the following accessors store and return values unchanged, with no validation or
     * side effects.
     */
    public static boolean getAwaitingReply() {
        return awaitingReply;
    }

    public static void setAwaitingReply(boolean value) {
        awaitingReply = value;
    }

    public static byte getReplyType() {
        return replyType;
    }

    public static void setReplyType(byte value) {
        replyType = value;
    }

    public static boolean getReplyFlag() {
        return replyFlag;
    }

    public static void setReplyFlag(boolean value) {
        replyFlag = value;
    }

    public static byte getProposalType() {
        return proposalType;
    }

    public static void setProposalType(byte value) {
        proposalType = value;
    }

    public static boolean getProposalSent() {
        return proposalSent;
    }

    public static void setProposalSent(boolean value) {
        proposalSent = value;
    }

    public static byte getInviteType() {
        return inviteType;
    }

    public static void setInviteType(byte value) {
        inviteType = value;
    }

    public static Item2[] getTargets() {
        return targets;
    }

    public static void setTargets(Item2[] value) {
        targets = value;
    }

    /**
     * Clears both targets and player, so setPlayer must run again before the next buildStatusText.
     */
    public static void resetSelection() {
        targets = null;
        player = null;
    }

    public static byte getPlayerMode() {
        return playerMode;
    }

    public static void setPlayerMode(byte value) {
        playerMode = value;
    }

    public static boolean getWaitingInvite() {
        return waitingInvite;
    }

    public static void setWaitingInvite(boolean value) {
        waitingInvite = value;
    }

    public static byte getResponseType() {
        return responseType;
    }

    public static void setResponseType(byte value) {
        responseType = value;
    }

    public static Item2 getSelectedTarget() {
        return selectedTarget;
    }

    public static void setSelectedTarget(Item2 value) {
        selectedTarget = value;
    }

    public static void clearSelectedTarget() {
        selectedTarget = null;
    }

    public static void setClanName(String value) {
        clanName = value;
    }

    public static boolean getPendingTrade() {
        return pendingTrade;
    }

    public static void setPendingTrade(boolean value) {
        pendingTrade = value;
    }

    public static byte getSecondaryType() {
        return secondaryType;
    }

    public static void setSecondaryType(byte value) {
        secondaryType = value;
    }

    public static Item2 getSecondaryTarget() {
        return secondaryTarget;
    }

    public static void setSecondaryTarget(Item2 value) {
        secondaryTarget = value;
    }

    public static void clearSecondaryTarget() {
        secondaryTarget = null;
    }

    public static void setRaceKillCount(byte value) {
        raceKillCount = value;
    }

    public static void setRewardHeader(String value) {
        rewardHeader = value;
    }

    public static byte getBonusA() {
        return bonusA;
    }

    public static void setBonusA(byte value) {
        bonusA = value;
    }

    public static boolean getChatOpen() {
        return chatOpen;
    }

    public static void setChatOpen(boolean value) {
        chatOpen = value;
    }

    public static byte getQuestState() {
        return questState;
    }

    public static void setQuestState(byte value) {
        questState = value;
    }

    public static byte getExtraC() {
        return extraC;
    }

    public static void setExtraC(byte value) {
        extraC = value;
    }

    public static short getBonusShort() {
        return bonusShort;
    }

    public static void setBonusShort(short value) {
        bonusShort = value;
    }

    public static byte getExtraB() {
        return extraB;
    }

    public static void setExtraB(byte value) {
        extraB = value;
    }

    public static byte getExtraTwo() {
        return extraTwo;
    }

    public static void setExtraTwo(byte value) {
        extraTwo = value;
    }

    public static byte getExtraState() {
        return extraState;
    }

    public static void setExtraFlag(boolean value) {
        extraFlag = value;
    }

    public static void setExtraState(byte value) {
        extraState = value;
    }

    public static byte getMode() {
        return mode;
    }

    public static void setMode(byte value) {
        mode = value;
    }

    public static String getCaption() {
        return caption;
    }

    public static void setCaption(String value) {
        caption = value;
    }

    public static boolean getExtraFlag() {
        return extraFlag;
    }

    public static byte getSubMode() {
        return subMode;
    }

    public static void setSubMode(byte value) {
        subMode = value;
    }

    public static byte getSubState() {
        return subState;
    }

    public static void setSubState(byte value) {
        subState = value;
    }

    public static ItemRecord getMenu() {
        return menu;
    }

    public static void setMenu(ItemRecord value) {
        menu = value;
    }

    public static SaveHeader getScreen() {
        return screen;
    }

    public static void setScreen(SaveHeader value) {
        screen = value;
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static void setSelectedIndex(int value) {
        selectedIndex = value;
    }
}
