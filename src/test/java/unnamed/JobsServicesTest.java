package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorHarness.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The NPC services of the sample NPC "Master", who stands next to the start cell
 * (the wheel's NPC a cell lower). The tests run in name order from one login; later ones use what
 * earlier ones bought.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsServicesTest {
    /** MenuScreen's rows for the Master's mask, in their on-screen order. */
    static final String[] MENU = {"Спрос", "Торг", "Склад", "Блок", "Крафт", "Ремонт", "Вопрос", "Квест", "Арена",
        "Повышение", "Награда "};
    /** Item.bin's craft materials: ore, small crystal, small charm, crystal, charm, emerald. */
    static final int ORE = 3328, SMALL_CRYSTAL = 4620, SMALL_CHARM = 4621, CRYSTAL = 4622, CHARM = 4623, EMERALD = 4642;
    /** Item.bin's attribute stone and closed stone, and the armour. */
    static final int ATTRIBUTE_STONE = 4649, CLOSED_STONE = 4689, ARMOUR = 0x0201;
    /** The shop's rows: a potion, the armour, the sword, then four craft materials. */
    static final int SHOP = 7;
    static standin.GameServer server;

    @BeforeClass
    public static void enter() throws Exception {
        server = enterWorld();
        // the server's news comes as a message on the map: read and closed
        if (waitFor(3000, () -> (Boolean) field(GameEngine.class, "dialogOpen"))) key(SOFT_LEFT);
    }

    /** Opens the Master's menu (FIRE next to him) and runs the menu row of this label. */
    static SceneManager2 open(int row) {
        waitUntil("the map", 20000, () -> GameEngine.state == 1);
        long end = System.currentTimeMillis() + 10000;
        do key(FIRE); while (!waitFor(500, () -> GameEngine.state == 4) && System.currentTimeMillis() < end);
        inScene("the NPC menu", 0);
        for (int n = 0; n < row; n++) key(DOWN);
        key(SOFT_LEFT);
        return SceneManager2.getInstance();
    }

    /**
     * A key into MainCanvas. The NPC screens read a key only while it is held, so there it is held
     * until the game takes it; the map reads it at once.
     */
    static void key(int code) {
        MainCanvas.getInstance().keyPressed(code);
        if (GameEngine.state != 1) waitFor(5000, () -> MainCanvas.lastAction == -1);
        MainCanvas.getInstance().keyReleased(code);
        waitUntil("the key taken", 2000, () -> MainCanvas.lastAction == -1);
    }

    /** Back out of the NPC's screens to the map. */
    static void leave() {
        for (int n = 0; n < 4 && GameEngine.state != 1; n++) key(SOFT_RIGHT);
        waitUntil("the map", 5000, () -> GameEngine.state == 1);
    }

    @Test
    public void job18TalkShowsTheMenuOfTheFlagsAndTheText() {
        SceneManager2 scenes = open(0);
        assertEquals(String.join(",", MENU), String.join(",", (String[]) field(scenes.homeScene, "labels")));
        assertEquals(3, scenes.currentScene);
        shows("Master");
        leave();
    }

    @Test
    public void job19BuyFromTheShop() {
        open(1);
        waitUntil("the shop's list", 10000, () -> BattleData.getItemCount() == SHOP);
        int gold = PlayerState2.getInstance().storage.value;
        assertEquals(100, BattleData.getItem(2).slot); // the sword at full durability: its shown price is the one charged
        key(DOWN);
        key(DOWN);
        key(FIRE);
        shows("Цена: 21Золото"); // the sword's price, more than the hero's 205000
        key(FIRE);
        key(FIRE);
        shows("Недостаточно денег");
        int bag = PlayerState2.getInstance().bagSize;
        key(FIRE);
        key(UP);
        key(UP);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        key('3');
        key(FIRE);
        shows("Покупка завершена успешно, расходы 150");
        assertEquals(gold - 150, PlayerState2.getInstance().storage.value);
        Item2 bought = PlayerState2.getInstance().bag[bag];
        assertEquals(3, bought.count);
        assertEquals(0x0B01, bought.code);
        key(FIRE);
        key(DOWN);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        shows("Покупка завершена успешно, расходы 300");
        assertEquals(ARMOUR, PlayerState2.getInstance().bag[bag + 1].code);
        assertEquals(100, PlayerState2.getInstance().bag[bag + 1].slot);
        key(FIRE);
        leave();
    }

    @Test
    public void job20SellTheBoughtPotionsAtTheListedPrice() {
        open(1);
        waitUntil("the shop's list", 10000, () -> BattleData.getItemCount() == SHOP);
        int gold = PlayerState2.getInstance().storage.value;
        key(RIGHT);
        inScene("the bag to sell from", 6);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        shows("Вещь невозможно продать");
        key(FIRE);
        int bag = PlayerState2.getInstance().bagSize;
        toRow(bag - 2); // the bought potions, before the bought armour
        key(FIRE);
        shows("Цена:30");
        key(FIRE);
        key(FIRE);
        key(FIRE);
        shows("Продажа завершина. Доход 90");
        assertEquals(gold + 90, PlayerState2.getInstance().storage.value);
        assertEquals(bag - 1, PlayerState2.getInstance().bagSize);
        key(FIRE);
        leave();
    }

    @Test
    public void job21DepositTakeAndThrowAwayInTheWarehouse() {
        open(2);
        PlayerState2 me = PlayerState2.getInstance();
        inScene("the warehouse", 9);
        key(FIRE);
        key(FIRE);
        inScene("the bag to deposit from", 8);
        toRow(2);
        key(FIRE);
        key(SOFT_LEFT);
        key(SOFT_RIGHT);
        key(FIRE);
        assertEquals(0, me.chestSize);
        key('2');
        key(FIRE);
        shows("Положено");
        assertEquals(2, me.chest[0].count);
        waitUntil("three potions left in the bag", 5000, () -> me.bag[2].count == 3);
        key(FIRE);
        key(SOFT_RIGHT);
        inScene("the warehouse", 9);
        key(UP);
        key(FIRE);
        key(DOWN);
        key(FIRE);
        key(FIRE);
        shows("Успешно");
        waitUntil("one potion taken back", 5000, () -> me.chest[0].count == 1 && me.bag[2].count == 4);
        key(FIRE);
        key(FIRE);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        key(FIRE);
        shows("Успешно");
        waitUntil("the chest emptied", 5000, () -> me.chestSize == 0);
        key(FIRE);
        leave();
    }

    /**
     * The worn sword (90 of 100, price 210000) costs 30 % of its price for the tenth lost; the armour bought whole needs
     * none; the worn armour (80 of 100, price 300) costs 18.
     */
    @Test
    public void job22RepairTheWornSwordAndArmourButNotTheArmourBoughtWhole() {
        PlayerState2 me = PlayerState2.getInstance();
        // the worn armour, taken off and put on again after the purchases (the stand-in follows the bag's rows)
        JobsBelongingsTest.person('3');
        hold(RIGHT);
        waitUntil("the gear slots", 5000, () -> SceneManager.getInstance().currentId == 2 && (Integer) JobsBelongingsTest.state() == 1);
        hold(DOWN, DOWN, FIRE, '3'); // the worn armour: снять
        shows("Вещь в рюкзаке");
        hold(FIRE, FIRE, DOWN, DOWN, FIRE, FIRE); // the bag's armours: the graded one, the one bought and the one taken off
        shows("Вещь одета");
        hold(FIRE);
        JobsBelongingsTest.leave();
        int gold = me.storage.value;
        open(5);
        inScene("the repair choice", 11);
        key(FIRE);
        inScene("the bag's repairs", 12);
        repair(me.bag[0], 90, 1, "6300Медь", gold - 6300);
        key(DOWN);
        key(FIRE);
        shows("Ремонт ненужен");
        key(FIRE);
        key(SOFT_RIGHT);
        inScene("the repair choice", 11);
        key('2');
        waitUntil("the gear's repairs", 5000, () -> SceneManager2.getInstance().currentScene == 13 && screenState() == 1);
        repair(me.reserve[2], 80, 2, "18Медь", gold - 6300 - 18);
        leave();
    }

    /** Keys into the player menus, held as JobsBelongingsTest holds them. */
    static void hold(int... codes) {
        for (int code : codes) JobsBelongingsTest.key(code);
    }

    /** Repairs the item at the cursor: the worn item, the prompt's state and cost, then whole and the money left. */
    static void repair(Item2 item, int worn, int promptState, String cost, int money) {
        assertEquals(worn, item.slot);
        frames();
        key(FIRE);
        waitUntil("the cost", 5000, () -> screenState() == promptState);
        assertEquals("Ремонт?Расходы" + cost, prompt());
        key(FIRE);
        shows("Отремонтировано!");
        assertEquals(100, item.slot);
        waitUntil("the money taken", 5000, () -> PlayerState2.getInstance().storage.value == money);
        key(FIRE);
    }

    @Test
    public void job23TakeAndHandInTheQuestWithTheRewardChoice() {
        SceneManager2 scenes = open(7);
        waitUntil("the quests", 10000, () -> screenState() == 0 && GameMenu.itemCount == 1);
        key(RIGHT);
        inScene("the quests to hand in", 14);
        shows("Квест уже выполнен");
        key(FIRE);
        key(SOFT_RIGHT);
        leave();
        int gold = PlayerState2.getInstance().storage.value;
        int bag = PlayerState2.getInstance().bagSize;
        open(7);
        waitUntil("the quests", 10000, () -> screenState() == 0 && GameMenu.itemCount == 1);
        key(FIRE);
        key(FIRE);
        shows("Квест выполнен!");
        key(FIRE);
        key(FIRE);
        key(RIGHT);
        waitUntil("the quest to hand in", 10000, () -> scenes.currentScene == 14 && GameMenu.itemCount == 1);
        key(FIRE);
        key(FIRE);
        key(DOWN);
        key(FIRE);
        shows("Квест выполнен!Деньги*120Опыт*80");
        assertEquals(gold + 120, PlayerState2.getInstance().storage.value);
        waitUntil("the picked reward in the bag", 5000, () -> PlayerState2.getInstance().bagSize == bag + 1);
        assertEquals(0x0B01, PlayerState2.getInstance().bag[bag].code);
        key(FIRE);
        leave();
    }

    @Test
    public void job24CraftThreeOresIntoASmallCrystalAndUpgradeASmallCharmIntoACrystal() {
        assertEquals(5, count(ORE));
        int gold = PlayerState2.getInstance().storage.value;
        open(4);
        key(FIRE);
        inScene("the craft", 1);
        key(FIRE);
        key(FIRE);
        key('2'); // the recipe takes three ores
        key(FIRE);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        shows("Недостаточно предметов");
        key(FIRE);
        key(UP);
        key(UP);
        key(FIRE);
        key(FIRE);
        key('3');
        key(FIRE);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        shows("УспехSmall crystal*1Расходы100");
        assertEquals(2, count(ORE));
        assertEquals(1, count(SMALL_CRYSTAL));
        assertEquals(gold - 100, PlayerState2.getInstance().storage.value);
        key(FIRE);
        leave();
        open(4);
        key('2'); // the upgrade: one small charm makes a crystal
        inScene("the craft", 1);
        key(FIRE);
        key(FIRE);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        shows("УспехCrystal*1Расходы100");
        assertEquals(1, count(SMALL_CHARM));
        assertEquals(1, count(CRYSTAL));
        key(FIRE);
        leave();
    }

    @Test
    public void job25RaiseTheSwordsLevelWithTheSmallCrystal() {
        open(4);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        inScene("the crystal upgrade", 23);
        key(FIRE);
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        key(FIRE); // the small charm, which the level upgrade doesn't take
        key(DOWN);
        key(FIRE);
        shows("Неподходящий камень");
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        key(DOWN);
        key(FIRE);
        key(DOWN);
        key(FIRE);
        shows("ПереработкаУспех");
        assertEquals(1, PlayerState2.getInstance().bag[0].stock);
        assertEquals(0, count(SMALL_CRYSTAL));
        assertEquals(1, count(SMALL_CHARM));
        key(FIRE);
        leave();
        // the emerald, bought, raises the graded armour of level 9
        open(1);
        waitUntil("the shop's list", 10000, () -> BattleData.getItemCount() == SHOP);
        toRow(6);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        key('1');
        key(FIRE);
        shows("Покупка завершена успешно, расходы 400");
        key(FIRE);
        leave();
        open(4);
        for (int n = 0; n < 4; n++) key(DOWN);
        key(FIRE);
        inScene("the emerald upgrade", 23);
        key(FIRE);
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        key(FIRE);
        key(DOWN);
        key(FIRE);
        shows("ПереработкаУспех");
        assertTrue(java.util.Arrays.stream(PlayerState2.getInstance().bag).anyMatch(item -> item != null && item.code == ARMOUR && item.stock == 10));
        assertEquals(0, count(EMERALD));
        key(FIRE);
        leave();
    }

    @Test
    public void job25UpgradeTheSwordWithTheCharm() {
        open(4);
        for (int n = 0; n < 3; n++) key(DOWN);
        key(FIRE);
        inScene("the upgrade", 27);
        key(FIRE);
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        key(FIRE);
        key(DOWN);
        key(FIRE);
        shows("УспехSword");
        assertEquals(1, PlayerState2.getInstance().bag[0].grade);
        assertEquals(0, count(CHARM));
        key(FIRE);
        leave();
    }

    @Test
    public void job25UpgradeTheSwordsAttributeWithTheStone() {
        assertEquals(2, count(ATTRIBUTE_STONE));
        open(4);
        for (int n = 0; n < 5; n++) key(DOWN);
        key(FIRE);
        inScene("the attribute upgrade", 46);
        key(FIRE);
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        key(FIRE);
        key('2'); // the upgrade takes one stone
        key(FIRE);
        key(DOWN);
        key(FIRE);
        shows("Нужен 1 камень");
        key(FIRE);
        key(UP);
        key(RIGHT);
        key(FIRE);
        key(FIRE);
        key('1');
        key(FIRE);
        key(DOWN);
        key(FIRE);
        shows("Успех");
        assertEquals(2, PlayerState2.getInstance().bag[0].grade);
        assertEquals(1, count(ATTRIBUTE_STONE));
        key(FIRE);
        leave();
    }

    @Test
    public void job25UseTheClosedStoneOnTheBrokenArmour() {
        assertEquals(1, broken());
        open(3);
        inScene("the closed stone", 48);
        key(FIRE);
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        key(FIRE);
        key(DOWN);
        key(FIRE);
        shows("Успех");
        assertEquals(0, broken());
        assertEquals(0, count(CLOSED_STONE));
        key(FIRE);
        leave();
    }

    @Test
    public void job26PayForTheUpgradeOfTheArmour() {
        open(9);
        shows("1Нужно улучшить500Медь2Нужно улучшить80Золото");
        key(FIRE);
        key(FIRE);
        waitUntil("the items to upgrade", 5000, () -> screenState() == 4);
        key(FIRE);
        shows("Недостаточно денег!");
        key(FIRE);
        toRow(3); // the sword, the mended armour, the graded one, the bought one
        int gold = PlayerState2.getInstance().storage.value;
        key(FIRE);
        shows("Успех Armour");
        assertEquals(gold - 500, PlayerState2.getInstance().storage.value);
        assertEquals(1, last(ARMOUR).grade);
        key(FIRE);
        leave();
    }

    @Test
    public void job27AnswerTheQuiz() {
        open(6);
        inScene("the quiz", 4);
        key(FIRE);
        key(FIRE);
        shows("Недостаточно Q денег");
        key(FIRE);
        key(DOWN);
        key(FIRE);
        shows("Выберете вариант");
        key(FIRE);
        key(DOWN);
        key(FIRE);
        key(FIRE);
        waitUntil("the first question", 5000, () -> BattleData.getQuestionCount() == 2);
        key(FIRE);
        key(FIRE);
        shows("Ответы:Ряд1ПравельныеРяд2НеправельныеОпыт10Репутация1");
        key(FIRE);
        leave();
    }

    @Test
    public void job28AttackTheCityAndTakeTheReward() {
        open(8);
        inScene("the arena", 28);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        shows("Вы ещё не атаковали, нападите на город");
        key(FIRE);
        key(UP);
        key(FIRE);
        int gold = PlayerState2.getInstance().storage.value;
        shows("Захватите город в течении 5 минут");
        waitUntil("the fee paid", 2000, () -> PlayerState2.getInstance().storage.value == gold - 100);
        key(FIRE);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        shows("Вознаграждение Деньги:300 Опыт:50");
        assertEquals(gold - 100 + 300, PlayerState2.getInstance().storage.value);
        key(FIRE);
        leave();
    }

    @Test
    public void job29ClaimTheRewardWithAName() {
        open(10);
        waitUntil("the name form", 10000, () -> current() instanceof NameInputForm);
        javax.microedition.lcdui.TextField name = (javax.microedition.lcdui.TextField) ((NameInputForm) current()).get(0);
        assertEquals("Your name", name.getLabel());
        command("ОК");
        waitUntil("the alert", 5000, () -> current() instanceof javax.microedition.lcdui.Alert);
        assertEquals("Введите от 1 до 11 символов", ((javax.microedition.lcdui.Alert) current()).getString());
        command("OK");
        waitUntil("the name form", 10000, () -> current() instanceof NameInputForm);
        typeIn("Hero1");
        command("ОК");
        waitUntil("the game", 5000, () -> current() == GameThread.canvas);
        shows("Успех");
        key(FIRE);
        leave();
    }

    @Test
    public void job30SpinTheWheel() {
        keyDown(DOWN);
        // down to where the hero's reach takes in the Wheel below and no longer the Master above
        waitFor(5000, () -> EntryTable.getEntry(0).endTick >= 7 * 16);
        keyUp(DOWN);
        SceneManager2 scenes = open(1);
        assertEquals("Спрос,Ремонт", String.join(",", (String[]) field(scenes.homeScene, "labels")));
        inScene("the wheel's menu", 49);
        // its trade row is paid in repair points, at the rate it lists (the potion's 5), not in money
        int money = PlayerState2.getInstance().storage.value;
        key(FIRE);
        waitUntil("the wheel's trade row", 10000, () -> scenes.currentScene == 7 && scene() != null && screenState() == 0);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        key('3');
        key(FIRE);
        shows("Успех15Ремонт");
        assertEquals(100 - 15, PlayerState2.getInstance().tick);
        assertEquals(money, PlayerState2.getInstance().storage.value);
        key(FIRE);
        key(SOFT_RIGHT);
        inScene("the wheel's menu", 49);
        key(DOWN);
        key(FIRE);
        waitUntil("the wheel's price", 5000, () -> screenState() == 1);
        assertEquals("Игратьвазартныеигры200МедьПродолжить?", prompt());
        int gold = PlayerState2.getInstance().storage.value;
        key(FIRE);
        waitUntil("the wheel", 5000, () -> screenState() == 3);
        key(FIRE);
        waitUntil("the prize", 20000, () -> screenState() == 5);
        assertEquals("Exp*25", field(scene(), "resultText"));
        assertEquals(gold - 200, PlayerState2.getInstance().storage.value);
        leave();
    }

    /** Waits until the NPC screen of this scene is built: a key sent sooner is lost in the scene change. */
    static void inScene(String name, int id) {
        waitUntil(name, 5000, () -> SceneManager2.getInstance().currentScene == id && scene() != null);
        frames();
    }

    /** Lets two frames pass: the frame that switched the screen clears a key sent during it. */
    static void frames() {
        for (int n = 0; n < 2; n++) {
            int frame = RenderUtil.frameTick;
            waitFor(2000, () -> RenderUtil.frameTick != frame);
        }
    }

    /** Moves the list cursor to this row: a key that a busy frame loses is sent again. */
    static void toRow(int row) {
        for (int n = 0; n < 40 && GameMenu.cursorRow != row; n++) key(GameMenu.cursorRow < row ? DOWN : UP);
        assertEquals(row, GameMenu.cursorRow);
    }

    /** How many of this item the bag holds. */
    static int count(int code) {
        int n = 0;
        for (int i = 0; i < PlayerState2.getInstance().bagSize; i++) {
            n += PlayerState2.getInstance().bag[i].code == code ? PlayerState2.getInstance().bag[i].count : 0;
        }
        return n;
    }

    /** The bag's last item of this code (the one bought last). */
    static Item2 last(int code) {
        int i = PlayerState2.getInstance().bagSize - 1;
        while (PlayerState2.getInstance().bag[i].code != code) i--;
        return PlayerState2.getInstance().bag[i];
    }

    /** How many broken items (flag 0x20) the bag holds. */
    static long broken() {
        return java.util.Arrays.stream(PlayerState2.getInstance().bag).filter(item -> item != null && item.isBroken()).count();
    }

    /** The NPC screen shown, its state, and the text of the yes/no prompt. */
    static Object scene() {
        return ((Object[]) field(SceneManager2.class, "scenes"))[SceneManager2.getInstance().currentScene];
    }

    /** The shown NPC screen's state; -1 while the screen is not built yet. */
    static int screenState() {
        Object scene = scene();
        return scene == null ? -1 : ((Number) field(scene, "state")).intValue();
    }

    static String prompt() {
        return String.join("", (String[]) field(field(GameMenu.class, "confirmDialog"), "lines")).replace(" ", "");
    }
}
