package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorHarness.*;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Character, bag, skills and pets, from one login; each test starts and ends on the
 * map. Player menu: left soft key, "3" (Перс), then the entry's digit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsBelongingsTest {

    static standin.GameServer server;

    @BeforeClass
    public static void enter() throws Exception {
        server = enterWorld();
    }

    /** From the map: walk down to the Breeder (the stand-in's pet NPC), talk to him, and run his menu row of this digit. */
    static void breeder(char row) {
        waitUntil("the map", 10000, () -> GameEngine.state == 1);
        keyDown(DOWN); // until he blocks the way
        int[] y = {-1};
        waitUntil("the player at the Breeder", 15000, () -> {
            int last = y[0];
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return (y[0] = EntryTable.getEntry(0).endTick) == last;
        });
        keyUp(DOWN);
        long end = System.currentTimeMillis() + 10000;
        while (GameEngine.state != 4 && System.currentTimeMillis() < end) key(FIRE);
        // a key sent before the NPC menu is built is lost in the scene change
        waitUntil("the NPC menu", 5000, () -> SceneManager2.getInstance().currentScene == 0 && ((Object[]) field(SceneManager2.class, "scenes"))[0] != null);
        key(row);
    }

    /** Holds a key until the game has taken it, as a user's press lasts a frame or more. */
    static void key(int code) {
        keyDown(code);
        waitUntil("the game to take key " + code, 5000, () -> MainCanvas.lastAction == -1);
        for (int n = 0; n < 2; n++) { // and to end that frame
            int tick = RenderUtil.frameTick;
            waitUntil("a frame", 5000, () -> RenderUtil.frameTick != tick);
        }
        keyUp(code);
    }

    /** From the map: the player menu, "Перс", and its entry with this digit. */
    static void person(char entry) {
        waitUntil("the map", 10000, () -> GameEngine.state == 1);
        key(SOFT_LEFT);
        key('3');
        key(entry);
    }

    /** Waits for the message box to show a text containing this. */
    static void shows(String text) {
        waitUntil("the message " + text, 10000, () -> message().contains(text));
    }

    /** The text of the message box, and of the yes/no prompt after it. */
    static String message() {
        return text("messageDialog") + "|" + text("confirmDialog");
    }

    static String text(String dialog) {
        String[] text = (String[]) field(field(GameMenu.class, dialog), "lines");
        return text == null ? "" : String.join("", text);
    }


    /** The item codes of the first n slots. */
    static String codes(Item2[] items, int n) {
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < n; i++) codes.append(items[i] == null ? 0 : items[i].code).append(' ');
        return codes.toString();
    }

    static int syrups(PlayerState2 hero) {
        return java.util.Arrays.stream(hero.bag, 0, hero.bagSize).filter(i -> i.code == 4632).mapToInt(i -> i.count).sum();
    }

    /** The state of the player-menu screen shown. */
    static Object state() {
        return field(((Object[]) field(SceneManager.class, "scenes"))[SceneManager.getInstance().currentId], "state");
    }

    /** Back out of the player menus to the map. */
    static void leave() {
        for (int n = 0; n < 6 && GameEngine.state != 1; n++) key(SOFT_RIGHT);
        waitUntil("the map", 5000, () -> GameEngine.state == 1);
    }

    @Test
    public void job37StatsAttributePointsAndRankBonuses() {
        person('1');
        PlayerStats wallet = PlayerState2.getInstance().wallet;
        int strength = wallet.armor, points = wallet.unsignedValue;
        PlayerState2 hero = PlayerState2.getInstance();
        assertEquals(1, hero.countItem((short) 4608));
        key('1');
        key(LEFT); // taking a point back takes the bag's water
        shows("С помощью воды");
        key(FIRE);
        key(FIRE); // one point
        waitUntil("the water used", 10000, () -> hero.countItem((short) 4608) == 0);
        shows("Успех");
        key(FIRE);
        key(RIGHT);
        key('1');
        key(FIRE);
        shows("Успех!");
        assertEquals(strength + 1, wallet.armor);
        assertEquals(points - 1, wallet.unsignedValue);
        key(FIRE);
        key(RIGHT); // the rest of the points
        key((char) ('0' + points - 1));
        key(FIRE);
        assertEquals(0, wallet.unsignedValue);
        key(FIRE);
        key(RIGHT); // none left
        shows("Недостаточно очков!");
        leave();
        person('4');
        shows("Герой:12");
        assertTrue(message(), message().contains("Lv+3") && message().contains("Звание+5"));
        leave();
    }

    @Test
    public void job38UpgradeASkillAndResetItWithWater() {
        person('2');
        SkillScreen skills = SceneManager.getBattleScene();
        waitUntil("the skill list", 10000, () -> (Byte) field(skills, "state") == 8);
        key(DOWN);
        key(FIRE);
        key('2'); // Улучшить
        key(FIRE);
        shows("Успех");
        assertEquals(2, PlayerState2.getInstance().amounts[1]);
        key(FIRE);
        key(FIRE);
        key('3'); // Очко смыва: the bag's water
        shows("Использовать воду?");
        key(FIRE);
        waitUntil("the water used", 10000, () -> PlayerState2.getInstance().countItem((short) 4609) == 0);
        shows("Успех");
        assertEquals(1, PlayerState2.getInstance().amounts[1]);
        key(FIRE);
        waitUntil("the skill list again", 5000, () -> (Byte) field(skills, "state") == 8);
        for (int row = 0; row < 5; row++) key(DOWN); // past the sample's five skills
        key(FIRE); // no skill there: no menu
        assertEquals((byte) 8, field(skills, "state"));
        leave();
    }

    @Test
    public void job39UseAndDropPotionsButNotZeroOfThem() {
        person('3');
        Item2 potion = PlayerState2.getInstance().bag[1];
        assertEquals(5, potion.count);
        key(DOWN);
        key(FIRE);
        key('1'); // использовать
        shows("Успех");
        assertEquals(4, potion.count);
        key(FIRE);
        key(FIRE);
        key('3'); // выброс
        key(FIRE);
        key(SOFT_RIGHT); // a quantity of 0 drops nothing
        key(FIRE);
        assertEquals((byte) 3, state());
        assertEquals(4, potion.count);
        key('3');
        key(FIRE);
        shows("Выброшено");
        assertEquals(1, potion.count);
        key(FIRE);
        leave();
    }

    /** The graded armour is blessed with the blessing stone; the flower is given to Ally, who stands here. */
    @Test
    public void job39bBlessTheArmourAndGiveTheFlower() {
        PlayerState2 hero = PlayerState2.getInstance();
        person('3');
        toItem(0x0201, 1); // the graded armour (the broken one is grade 0)
        key(FIRE);
        key('1'); // благословить
        shows("Благословить?");
        key(FIRE);
        waitUntil("the blessing stone used", 10000, () -> hero.countItem((short) 4612) == 0);
        shows("Успех, хары");
        assertEquals(2, hero.bag[GameMenu.cursorRow].grade);
        key(FIRE);
        toItem(0x1601, 0); // the flower
        key(FIRE);
        key('1'); // дарить: the players here, Ally first
        key(FIRE);
        waitUntil("the flower given", 10000, () -> hero.countItem((short) 0x1601) == 0);
        shows("Успех");
        key(FIRE);
        leave();
    }

    /** The chest is opened with its key: both leave the bag. */
    @Test
    public void job39cOpenTheChestWithItsKey() {
        PlayerState2 hero = PlayerState2.getInstance();
        person('3');
        toItem(4616, 0);
        key(FIRE);
        key('1'); // ключ
        shows("Сундук открыт");
        assertEquals(0, hero.countItem((short) 4616) + hero.countItem((short) 4617));
        key(FIRE);
        leave();
    }

    /** The NPC screen of this scene once it is shown and built (a key sent sooner is lost in the scene change); null before. */
    static Object npc(int id) {
        return SceneManager2.getInstance().currentScene == id ? ((Object[]) field(SceneManager2.class, "scenes"))[id] : null;
    }

    /** Moves the bag's cursor to the first item of this code and grade. */
    static void toItem(int code, int grade) {
        PlayerState2 hero = PlayerState2.getInstance();
        int row = 0;
        while (hero.bag[row].code != code || hero.bag[row].grade != grade) row++;
        for (int n = 0; n < 40 && GameMenu.cursorRow != row; n++) key(GameMenu.cursorRow < row ? DOWN : UP);
        assertEquals(row, GameMenu.cursorRow);
    }

    /** The worn armour, taken off, is put on again; the sword put on is then repaired in the worn gear, which the stand-in follows. */
    @Test
    public void job40PutOnTheSwordAndTheArmourTakenOffButNotTheWornPetAgain() {
        PlayerState2 hero = PlayerState2.getInstance();
        person('3');
        key(RIGHT);
        waitUntil("the gear slots", 5000, () -> SceneManager.getInstance().currentId == 2 && (Integer) state() == 1);
        key(FIRE); // the empty weapon slot: the bag's swords
        key(FIRE);
        key(FIRE); // экиперовка
        shows("Вещь одета");
        assertEquals(1, hero.reserve[0].code);
        key(FIRE);
        key(DOWN);
        key(DOWN);
        key(FIRE); // the worn armour
        key('3'); // снять
        shows("Вещь в рюкзаке");
        key(FIRE);
        key(FIRE); // the empty armour slot: the bag's armours, the graded one and the one taken off
        key(DOWN);
        key(FIRE);
        key(FIRE);
        shows("Вещь одета");
        assertEquals(80, hero.reserve[2].slot);
        key(FIRE);
        for (int n = 2; n < 8; n++) key(DOWN);
        key(FIRE); // the pet slot: the pet list
        waitUntil("the pet list", 5000, () -> (Integer) state() == 11);
        key(FIRE);
        shows("Питомец уже одет");
        key(FIRE);
        leave();
        long end = System.currentTimeMillis() + 10000;
        while (GameEngine.state != 4 && System.currentTimeMillis() < end) key(FIRE); // the Master, next to the start: Ремонт, Шмот
        waitUntil("the NPC menu", 5000, () -> npc(0) != null);
        key('6');
        waitUntil("the repair choice", 5000, () -> npc(11) != null);
        key('2');
        waitUntil("the gear's repairs", 5000, () -> npc(13) != null && ((Number) field(npc(13), "state")).intValue() == 1);
        key(FIRE);
        shows("6300Медь");
        key(FIRE);
        shows("Отремонтировано!");
        assertEquals(100, hero.reserve[0].slot);
        key(FIRE);
        leave();
    }

    /** The armour, with a syrup, is fed to the pet: both are used up from the bag, and nothing else moves. */
    @Test
    public void job41FeedThePetTheArmourWithASyrup() {
        PlayerState2 hero = PlayerState2.getInstance();
        int bag = hero.bagSize;
        String worn = codes(hero.reserve, 11);
        int syrups = syrups(hero);
        person('5');
        waitUntil("the pet list", 10000, () -> (Byte) state() == 1);
        key(FIRE);
        key('1'); // the actions: feed is the third
        key(DOWN);
        key(DOWN);
        key(FIRE);
        key(FIRE); // Кормить? yes
        waitUntil("the food list", 5000, () -> (Byte) state() == 14);
        key(FIRE);
        key(FIRE); // Использовать сироп? yes
        waitUntil("the syrup list", 5000, () -> (Byte) state() == 17);
        key(FIRE);
        shows("Успех!");
        assertEquals(bag - 1, hero.bagSize); // the fed armour
        assertEquals(syrups - 1, syrups(hero));
        assertEquals(worn, codes(hero.reserve, 11));
        key(FIRE);
        leave();
    }

    /** The field holds the pet's name, which the phone's keys can't delete: a letter is added. */
    @Test
    public void job41RenameAPet() {
        person('5');
        waitUntil("the pet list", 10000, () -> (Byte) state() == 1);
        assertEquals("Rex", SlotTable.getHeads()[0].name);
        key(FIRE);
        key('1'); // the actions: rename first
        key(FIRE);
        waitUntil("the name form", 5000, () -> current() instanceof NameInputForm);
        typeIn("a");
        command("ОК");
        shows("Питомец переименован!");
        assertEquals("Rexa", SlotTable.getHeads()[0].name);
        key(FIRE);
        leave();
    }

    /** The egg hatches with the hatching charm, which is used up. */
    @Test
    public void job41bHatchTheEggWithTheCharm() {
        person('5');
        waitUntil("the pet list", 10000, () -> (Byte) state() == 1);
        assertEquals(0, SlotTable.getKinds()[1]);
        key(DOWN);
        key(FIRE);
        key('1');
        waitUntil("the charm used", 10000, () -> PlayerState2.getInstance().countItem((short) 4627) == 0);
        shows("Успех!");
        key(FIRE);
        leave();
    }

    @Test
    public void job42ExchangeAPetButNotWithoutCubes() {
        breeder('4');
        waitUntil("the two offers", 10000, () -> GameMenu.itemCount == 2);
        key(DOWN);
        key(FIRE);
        shows("Недостаточно кубиков!");
        key(FIRE);
        key(UP);
        key(FIRE);
        key(FIRE);
        shows("Питомец обменен!");
        key(FIRE);
        leave();
    }

    /** The pet-service screen shown (evolving 41, breeding 42) in this state, once it is built. */
    static void breeding(int scene, String field, int state) {
        waitUntil("the pet screen's state " + state, 10000, () -> {
            Object screen = ((Object[]) field(SceneManager2.class, "scenes"))[scene];
            return SceneManager2.getInstance().currentScene == scene && screen != null && (Byte) field(screen, field) == state;
        });
    }

    /** The hatched egg evolves with the species crystal, the pet charm and an aid: it grows up (kind 2), at the cost shown. */
    @Test
    public void job42bEvolveThePet() {
        PlayerState2 hero = PlayerState2.getInstance();
        breeder('2');
        breeding(41, "phase", 0);
        key(DOWN);
        key(RIGHT); // the pet, first
        key(FIRE);
        breeding(41, "phase", 3);
        key(DOWN);
        key(FIRE);
        key(UP);
        key(LEFT); // the species crystal
        key(FIRE);
        key(FIRE);
        key(RIGHT); // the charm
        key(FIRE);
        key(FIRE);
        key(LEFT);
        key(DOWN); // the aid
        key(FIRE);
        key(FIRE);
        key(DOWN); // evolve
        key(FIRE);
        shows("Эволюционировал!Расходы:2Золото");
        assertEquals(2, SlotTable.getKinds()[1]);
        assertEquals(1, SlotTable.getKinds()[0]); // Rex keeps his row
        assertEquals(0, hero.countItem((short) 4630) + hero.countItem((short) 0x0E00));
        key(FIRE);
        leave();
    }

    /** Two grown pets breed with the breeding crystal and an aid: the first comes back of kind 3, the second goes. */
    @Test
    public void job42cBreedAPetFromTwo() {
        breeder('3');
        breeding(42, "state", 0);
        key(FIRE); // the first pet: Fox
        breeding(42, "state", 3);
        int pets = SlotTable.getCount();
        key(DOWN);
        key(DOWN);
        key(FIRE);
        key(RIGHT); // the second pet: Lynx
        key(FIRE);
        breeding(42, "state", 3);
        for (int n = 0; n < 3; n++) key(DOWN);
        key(FIRE);
        key(DOWN); // the aid
        key(FIRE);
        key(FIRE);
        key(LEFT); // the breeding crystal
        key(FIRE);
        key(FIRE);
        key(DOWN); // breed
        key(FIRE);
        key(SOFT_RIGHT); // no syrup
        shows("Успех!Расходы:5Золото");
        assertEquals(pets - 1, SlotTable.getCount());
        assertEquals(1, SlotTable.getKinds()[0]); // Rex keeps his row
        assertEquals(3, SlotTable.getKinds()[2]);
        assertEquals("Fox", SlotTable.getTails()[2].name);
        key(FIRE);
        leave();
    }

    @Test
    public void job43APetColumnCostsQMoneyThatTheAccountHasNot() {
        breeder('5');
        shows("Расходы50Q деньги");
        key(FIRE);
        shows("Q деньгиНедостаточно");
        key(FIRE);
        leave();
    }
}
