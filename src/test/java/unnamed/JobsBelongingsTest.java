package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorHarness.*;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 37 to 43: character, bag, skills and pets, from one login; each test starts and ends on the
 * map. Player menu: left soft key, "3" (Перс), then the entry's digit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsBelongingsTest {

    @BeforeClass
    public static void enter() throws Exception {
        enterWorld();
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
        key('1');
        key(LEFT); // taking a point back needs water
        shows("Невозможно уменьшить без воды");
        key(FIRE);
        key(RIGHT);
        key('1');
        key(FIRE);
        shows("Успех!");
        assertEquals(strength + 1, wallet.armor);
        assertEquals(points - 1, wallet.unsignedValue);
        leave();
        person('4');
        shows("Герой:12");
        assertTrue(message(), message().contains("Lv+3") && message().contains("Звание+5"));
        leave();
    }

    @Test
    public void job38UpgradeASkillButNoWaterToResetIt() {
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
        key('3'); // Очко смыва: no water
        shows("Невозможно!");
        key(FIRE);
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

    @Test
    public void job40PutOnTheSwordAndNotTheWornPetAgain() {
        person('3');
        key(RIGHT);
        waitUntil("the gear slots", 5000, () -> SceneManager.getInstance().currentId == 2 && (Integer) state() == 1);
        key(FIRE); // the empty weapon slot: the bag's swords
        key(FIRE);
        key(FIRE); // экиперовка
        shows("Вещь одета");
        assertEquals(1, PlayerState2.getInstance().reserve[0].code);
        key(FIRE);
        for (int n = 0; n < 8; n++) key(DOWN);
        key(FIRE); // the pet slot: the pet list
        waitUntil("the pet list", 5000, () -> (Integer) state() == 11);
        key(FIRE);
        shows("Питомец уже одет");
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
