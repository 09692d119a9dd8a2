package unnamed;

/**
 * Holds the server's replies to the NPC services as static fields: PacketDispatcher stores each
 * reply here and sets its ready flag, and the screen that sent the request polls the flag and
 * reads the values. Each screen clears the flag before it sends its request.
 */
public final class BattleData {

    // ---- the common reply: a ready flag, a result code and the item the server returns ----
    // Buying, selling, storing, repairing, enchanting, the stone gift, taking a quest and the bet
    // prize all answer through this block; only one such request is open at a time.
    public static boolean resultReady = false;
    public static byte resultCode;
    public static Item2 resultItem;
    /** The item bought from the NPC shop or made by combining. */
    public static Item2 boughtItem;

    public static boolean isResultReady() {
        return resultReady;
    }

    public static void setResultReady(boolean ready) {
        resultReady = ready;
    }

    public static byte getResultCode() {
        return resultCode;
    }

    public static boolean hasResult() {
        return resultReady;
    }

    public static byte getResult() {
        return resultCode;
    }

    public static Item2 getResultItem() {
        return resultItem;
    }

    /** Hands over the upgraded item once; a second call gets null. */
    public static Item2 takeUpgradedItem() {
        Item2 item = resultItem;
        resultItem = null;
        return item;
    }

    public static void clearResult() {
        resultReady = false;
    }

    public static boolean isDone() {
        return resultReady;
    }

    public static boolean isRepairReady() {
        return resultReady;
    }

    public static byte getRepairResult() {
        return resultCode;
    }

    public static boolean isReplyReady() {
        return resultReady;
    }

    public static byte getReplyCode() {
        return resultCode;
    }

    // The screens clear the common flag under these names before they send a request.
    public static void setWaiting(boolean ready) {
        resultReady = ready;
    }

    public static void setInputLocked(boolean ready) {
        resultReady = ready;
    }

    public static void setRewardPending(boolean ready) {
        resultReady = ready;
    }

    public static void setLocked(boolean ready) {
        resultReady = ready;
    }

    public static void setUpgradeLock(boolean ready) {
        resultReady = ready;
    }

    public static void setCraftBusy(boolean ready) {
        resultReady = ready;
    }

    public static void setEnabled(boolean ready) {
        resultReady = ready;
    }

    public static void setRepairing(boolean ready) {
        resultReady = ready;
    }

    public static void setDialogOpen(boolean ready) {
        resultReady = ready;
    }

    public static void setInserting(boolean ready) {
        resultReady = ready;
    }

    // ---- NPC shop list (TradeScreen) ----
    private static boolean listLoaded = false;
    private static Item2[] items = new Item2[0];
    private static byte itemCount = 0;
    /** The second price of each listed item, by list row. */
    public static int[] repairPrices;

    public static boolean isListLoaded() {
        return listLoaded;
    }

    public static void setListLoaded(boolean loaded) {
        listLoaded = loaded;
    }

    public static void clearItems() {
        items = new Item2[0];
        itemCount = 0;
        repairPrices = null;
    }

    /** Starts a new list with room for count items. */
    public static void setItemCount(byte count) {
        items = new Item2[count];
        itemCount = 0;
    }

    public static void addItem(Item2 item) {
        items[itemCount] = item;
        itemCount++;
    }

    public static byte getItemCount() {
        return itemCount;
    }

    public static Item2 getItem(int index) {
        return items[index];
    }

    public static String[] getItemNames() {
        String[] names = new String[itemCount];
        for (int i = 0; i < itemCount; i++) {
            names[i] = StringCache.getText(items[i].code);
        }
        return names;
    }

    /** The last items that the server added to or took from the bag: nothing in the client reads them. */
    public static void setItems(Item2[] list) {
    }

    // ---- combine result (BackpackScreen, StoneUpgradePage) ----
    private static boolean buyResult = false;
    private static byte buyResultCode;
    private static int requiredMoney;
    private static int goldNow;

    public static boolean hasBuyResult() {
        return buyResult;
    }

    public static void setBuyResult(boolean ready) {
        buyResult = ready;
    }

    public static byte getBuyResultCode() {
        return buyResultCode;
    }

    public static void setBuyResultCode(byte code) {
        buyResultCode = code;
    }

    public static Item2 getBoughtItem() {
        return boughtItem;
    }

    public static int getRequiredMoney() {
        return requiredMoney;
    }

    public static void setRequiredMoney(int money) {
        requiredMoney = money;
    }

    public static int getGoldNow() {
        return goldNow;
    }

    public static void setGoldNow(int money) {
        goldNow = money;
    }

    public static void clearBuyResult() {
        buyResult = false;
    }

    public static void setCombineLocked(boolean ready) {
        buyResult = ready;
    }

    // BackpackScreen reads the combine result under these short names.
    public static boolean v() {
        return buyResult;
    }

    public static byte w() {
        return buyResultCode;
    }

    public static Item2 x() {
        return boughtItem;
    }

    public static int P() {
        return requiredMoney;
    }

    public static int I() {
        return goldNow;
    }

    public static void J() {
        buyResult = false;
    }

    public static void h(boolean ready) {
        buyResult = ready;
    }

    // ---- stone socket result (StoneUpgradePage) ----
    private static boolean stoneResult = false;
    private static byte stoneResultCode;
    private static Item2 upgradedItem;

    public static boolean hasStoneResult() {
        return stoneResult;
    }

    public static void setStoneResult(boolean ready) {
        stoneResult = ready;
    }

    public static byte getStoneResultCode() {
        return stoneResultCode;
    }

    public static void setStoneResultCode(byte code) {
        stoneResultCode = code;
    }

    public static void clearStoneResult() {
        stoneResult = false;
    }

    public static void setMenuLocked(boolean ready) {
        stoneResult = ready;
    }

    public static Item2 getUpgradedItem() {
        return upgradedItem;
    }

    public static void setUpgradedItem(Item2 item) {
        upgradedItem = item;
    }

    // ---- upgrade price list and upgrade result (PurchaseScreen) ----
    private static boolean upgradeInfoReady = false;
    private static byte upgradeInfoCount;
    private static byte[] upgradeLevels;
    private static int[] upgradeCosts;
    private static boolean upgradeResultReady = false;
    private static byte upgradeResult;
    private static int money;

    public static boolean hasUpgradeInfo() {
        return upgradeInfoReady;
    }

    public static void setUpgradeInfoReady(boolean ready) {
        upgradeInfoReady = ready;
    }

    public static byte getUpgradeInfoCount() {
        return upgradeInfoCount;
    }

    public static void setUpgradeInfoCount(byte count) {
        upgradeInfoCount = count;
    }

    public static byte[] getUpgradeLevels() {
        return upgradeLevels;
    }

    public static void setUpgradeLevels(byte[] levels) {
        upgradeLevels = levels;
    }

    public static int[] getUpgradeCosts() {
        return upgradeCosts;
    }

    public static void setUpgradeCosts(int[] costs) {
        upgradeCosts = costs;
    }

    public static boolean hasUpgradeResult() {
        return upgradeResultReady;
    }

    public static void setUpgradeResultReady(boolean ready) {
        upgradeResultReady = ready;
    }

    public static byte getUpgradeResult() {
        return upgradeResult;
    }

    public static void setUpgradeResult(byte code) {
        upgradeResult = code;
    }

    public static int getMoney() {
        return money;
    }

    public static void setMoney(int value) {
        money = value;
    }

    // ---- NPC questions and the answers' results (QuestionScreen) ----
    private static boolean questionReady = false;
    private static byte questionResult;
    private static int questionCost;
    private static int remainingMoney;
    private static byte questionCount;
    private static Message[] questions;
    private static boolean answerReady = false;
    private static byte answerResult;
    private static byte rowCount;
    private static byte[] rowStatus;
    private static int[] rowExperience;
    private static short[] rowReputation;
    private static int experience;

    public static boolean hasQuestionResponse() {
        return questionReady;
    }

    public static void setQuestionResponseReady(boolean ready) {
        questionReady = ready;
    }

    public static byte getQuestionResult() {
        return questionResult;
    }

    public static void setQuestionResult(byte code) {
        questionResult = code;
    }

    public static int getQuestionCost() {
        return questionCost;
    }

    public static void setQuestionCost(int cost) {
        questionCost = cost;
    }

    public static int getRemainingMoney() {
        return remainingMoney;
    }

    public static void setRemainingMoney(int value) {
        remainingMoney = value;
    }

    public static byte getQuestionCount() {
        return questionCount;
    }

    public static void setQuestionCount(byte count) {
        questionCount = count;
    }

    public static Message[] getQuestions() {
        return questions;
    }

    public static void setQuestions(Message[] list) {
        questions = list;
    }

    public static boolean hasAnswerResponse() {
        return answerReady;
    }

    public static void setAnswerResponseReady(boolean ready) {
        answerReady = ready;
    }

    public static byte getAnswerResult() {
        return answerResult;
    }

    public static void setAnswerResult(byte code) {
        answerResult = code;
    }

    public static byte getRowCount() {
        return rowCount;
    }

    /** Starts the rows of a new answer result. */
    public static void setRowCount(byte count) {
        rowCount = count;
        rowStatus = new byte[count];
        rowExperience = new int[count];
        rowReputation = new short[count];
    }

    public static byte getRowStatus(int row) {
        return rowStatus[row];
    }

    public static void setRowStatus(int row, byte status) {
        rowStatus[row] = status;
    }

    public static int getRowExperience(int row) {
        return rowExperience[row];
    }

    public static void setRowExperience(int row, int value) {
        rowExperience[row] = value;
    }

    public static short getRowReputation(int row) {
        return rowReputation[row];
    }

    public static void setRowReputation(int row, short value) {
        rowReputation[row] = value;
    }

    public static int getExperience() {
        return experience;
    }

    public static void setExperience(int value) {
        experience = value;
    }

    // ---- arena list, attack, battle and reward replies (BattleScreen2) ----
    /** Also the exchange reply's flag (BetScreen). */
    public static boolean pending = false;
    private static byte outcome;
    private static int gold;
    private static int exp;
    private static Item2[] drops;
    private static short slotCount;
    private static int[] ids;
    private static String[] messages;
    private static byte[] tags;
    private static short[] amounts;

    public static boolean isPending() {
        return pending;
    }

    public static void setPending(boolean ready) {
        pending = ready;
    }

    public static byte getOutcome() {
        return outcome;
    }

    public static void setOutcome(byte code) {
        outcome = code;
    }

    public static int getGold() {
        return gold;
    }

    public static void setGold(int value) {
        gold = value;
    }

    public static int getExp() {
        return exp;
    }

    public static void setExp(int value) {
        exp = value;
    }

    public static Item2[] getDrops() {
        return drops;
    }

    public static void setDrops(Item2[] list) {
        drops = list;
    }

    public static short getSlotCount() {
        return slotCount;
    }

    public static void setSlotCount(short count) {
        slotCount = count;
    }

    /** One row per ten levels: the holder's id, name, level flag and attack time. */
    public static void setIds(int[] values) {
        ids = values;
    }

    public static int[] getPlayerCounts() {
        return ids;
    }

    public static void setMessages(String[] values) {
        messages = values;
    }

    public static String[] getRankNames() {
        return messages;
    }

    public static void setTags(byte[] values) {
        tags = values;
    }

    public static byte[] getLevels() {
        return tags;
    }

    public static void setAmounts(short[] values) {
        amounts = values;
    }

    public static short[] getAttackMinutes() {
        return amounts;
    }

    // ---- the bet: the price reply and the prize reply (BetScreen) ----
    public static byte resultKind;
    public static byte costType;
    public static int cost;
    public static short itemId;
    public static byte rewardType;
    public static int rewardAmount;
    public static int rewardBonus;
    public static Item2 rewardItem;
    public static int newValue;

    // ---- quest lists of an NPC (QuestScreen: quests to hand in, QuestScreen2: quests to take) ----
    private static boolean questsLoaded = false;
    private static HeroRecord[] quests = new HeroRecord[0];

    public static boolean hasQuests() {
        return questsLoaded;
    }

    public static void setQuestsLoaded(boolean loaded) {
        questsLoaded = loaded;
    }

    public static void setQuestOpen(boolean loaded) {
        questsLoaded = loaded;
    }

    public static void setQuestActive(boolean loaded) {
        questsLoaded = loaded;
    }

    public static void clearQuests() {
        quests = new HeroRecord[0];
    }

    public static void addQuest(HeroRecord quest) {
        HeroRecord[] list = new HeroRecord[quests.length + 1];
        System.arraycopy(quests, 0, list, 0, quests.length);
        list[quests.length] = quest;
        quests = list;
    }

    private static void removeQuest(int index) {
        HeroRecord[] list = new HeroRecord[quests.length - 1];
        System.arraycopy(quests, 0, list, 0, index);
        System.arraycopy(quests, index + 1, list, index, quests.length - index - 1);
        quests = list;
    }

    public static int questCount() {
        return quests.length;
    }

    public static byte getQuestCount() {
        return (byte) quests.length;
    }

    public static boolean hasMoreQuests() {
        return quests.length > 0;
    }

    public static HeroRecord getQuest(int index) {
        return quests[index];
    }

    public static short getQuestId(int index) {
        return quests[index].rank;
    }

    public static String getQuestName(int index) {
        return quests[index].getName();
    }

    public static String getQuestTitle(int index) {
        return quests[index].getName();
    }

    public static String[] getQuestNames() {
        String[] names = new String[quests.length];
        for (int i = 0; i < quests.length; i++) {
            names[i] = quests[i].getName();
        }
        return names;
    }

    /** A quest that can be handed in comes with its text; one still open comes with its goal. */
    public static boolean isAvailable(int index) {
        return quests[index].title != null;
    }

    public static String getConfirmText(int index) {
        return quests[index].title;
    }

    /** The goal still open: the target to beat, or else the place to reach. */
    public static String getBlockReason(int index) {
        if (quests[index].kind == 1) {
            return quests[index].description;
        }
        return quests[index].imagePath;
    }

    /** A taken quest leaves the list of quests on offer. */
    public static void selectQuest(int index) {
        removeQuest(index);
    }

    /** A handed-in quest leaves the list. */
    public static void completeQuest(int index) {
        removeQuest(index);
    }

    /** Sets the NPC's hand-in marker (the "?" over its head). */
    public static void loadQuests(short npcCode, byte flag) {
        if (activeFlags != null && (npcCode >> 8) < activeFlags.length) {
            activeFlags[npcCode >> 8] = flag;
        }
    }

    /** Sets the NPC's quest-offer marker (the "!" over its head). */
    public static void resetQuest(short npcCode, byte flag) {
        if (visibleFlags != null && (npcCode >> 8) < visibleFlags.length) {
            visibleFlags[npcCode >> 8] = flag;
        }
    }

    // ---- quest reward (QuestScreen) ----
    private static boolean rewardReady = false;
    private static byte rewardResult;
    private static int rewardXp;
    private static int rewardGold;
    private static int rewardWeight;

    public static boolean isRewardReady() {
        return rewardReady;
    }

    public static void setRewardReady(boolean ready) {
        rewardReady = ready;
    }

    public static void setQuestBusy(boolean ready) {
        rewardReady = ready;
    }

    public static byte getRewardResult() {
        return rewardResult;
    }

    public static void setRewardResult(byte code) {
        rewardResult = code;
    }

    public static int getRewardXp() {
        return rewardXp;
    }

    public static void setRewardXp(int value) {
        rewardXp = value;
    }

    public static int getRewardGold() {
        return rewardGold;
    }

    public static void setRewardGold(int value) {
        rewardGold = value;
    }

    /** The experience total after the reward. */
    public static int getRewardWeight() {
        return rewardWeight;
    }

    public static void setRewardWeight(int value) {
        rewardWeight = value;
    }

    // ---- NPCs of the current location, by NPC code (row * 256 + 4) ----
    private static short[] npcFlags;
    private static byte[] npcTypes;
    private static String[] npcNames;
    private static String[] npcTitles;
    private static byte[] activeFlags;
    private static byte[] visibleFlags;

    /** The service bits of each NPC (see MenuScreen.enter). */
    public static void setNpcIds(short[] flags) {
        npcFlags = flags;
    }

    public static void setNpcTypes(byte[] types) {
        npcTypes = types;
    }

    public static void setNpcNames(String[] names) {
        npcNames = names;
    }

    public static void setNpcTitles(String[] titles) {
        npcTitles = titles;
    }

    public static void setActiveFlags(byte[] flags) {
        activeFlags = flags;
    }

    public static void setVisibleFlags(byte[] flags) {
        visibleFlags = flags;
    }

    public static void setQuestFlags(short npcCode, byte active, byte visible) {
        if (activeFlags != null && (npcCode >> 8) < activeFlags.length) {
            activeFlags[npcCode >> 8] = active;
            visibleFlags[npcCode >> 8] = visible;
        }
    }

    public static short getFlags(short npcCode) {
        return npcFlags[npcCode >> 8];
    }

    /** The NPC's type, which is also its trade rate. */
    public static byte getCategory(short npcCode) {
        return npcTypes[npcCode >> 8];
    }

    public static String getLabel(short npcCode) {
        return npcNames[npcCode >> 8];
    }

    /** The text of the NPC's battle offer (ConfirmScreen). */
    public static String getConfirmText(short npcCode) {
        return npcTitles[npcCode >> 8];
    }

    public static byte isSetA(short npcCode) {
        if (activeFlags == null || (npcCode >> 8) >= activeFlags.length) {
            return 0;
        }
        return activeFlags[npcCode >> 8];
    }

    public static byte isSetB(short npcCode) {
        if (visibleFlags == null || (npcCode >> 8) >= visibleFlags.length) {
            return 0;
        }
        return visibleFlags[npcCode >> 8];
    }

    // ---- the server's text after an arena victory (VictoryScreen, NameInputForm) ----
    public static boolean victoryPending = false;
    public static String nicknameLabel;
}
