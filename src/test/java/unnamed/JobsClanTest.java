package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.EmulatorHarness.*;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Clan, marriage and siege at the sample NPC "Elder", four cells above the start, from
 * one login, in name order: each test starts and ends on the map, and later ones use the clan that
 * earlier ones founded.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsClanTest {
    static standin.GameServer server;

    @BeforeClass
    public static void enter() throws Exception {
        server = enterWorld();
        if (waitFor(3000, () -> (Boolean) field(GameEngine.class, "dialogOpen"))) key(SOFT_LEFT);
        toElder();
    }

    /** From the start cell up to the Elder. */
    static void toElder() {
        keyDown(UP);
        waitFor(10000, () -> EntryTable.getEntry(0).endTick < 3 * 16);
        keyUp(UP);
    }

    /** A key held into MainCanvas until the game takes it (at most 1.5 s), then released; then a frame more. */
    static void key(int code) {
        MainCanvas.getInstance().keyPressed(code);
        waitFor(1500, () -> MainCanvas.lastAction == -1);
        MainCanvas.getInstance().keyReleased(code);
        waitUntil("the key taken", 2000, () -> MainCanvas.lastAction == -1);
        // a screen that the key opened clears the key at once: let its frame end
        JobsServicesTest.frames();
    }

    /** The Elder's menu (FIRE next to him), then its row of this index. */
    static void open(int row) {
        waitUntil("the map", 20000, () -> GameEngine.state == 1);
        long end = System.currentTimeMillis() + 10000;
        do key(FIRE); while (!waitFor(500, () -> GameEngine.state == 4) && System.currentTimeMillis() < end);
        JobsServicesTest.inScene("the NPC menu", 0);
        for (int n = 0; n < row; n++) key(DOWN);
        key(SOFT_LEFT);
    }

    /** Back in the Elder's menu: runs its row of this index. */
    static void row(int row) {
        Object menu = SceneManager2.getInstance().homeScene;
        for (int n = 0; n < 20 && (Integer) field(menu, "selected") != row; n++) key((Integer) field(menu, "selected") < row ? DOWN : UP);
        assertEquals(row, field(menu, "selected"));
        key(SOFT_LEFT);
    }

    /** Moves the list cursor to this row and selects it. */
    static void pick(int row) {
        for (int n = 0; n < 20 && GameMenu.cursorRow != row; n++) key(GameMenu.cursorRow < row ? DOWN : UP);
        assertEquals(row, GameMenu.cursorRow);
        key(FIRE);
    }

    /** Confirms the prompt, waits for the result and closes it. */
    static void confirm(String result) {
        key(FIRE);
        shows(result);
        key(FIRE);
    }

    /** Types with the keys into the shown NameInputForm's field and presses OK. */
    static void enterName(String field, String text) {
        waitUntil("the name form", 5000, () -> current() == NameInputForm.getInstance());
        assertEquals(field(NameInputForm.getInstance(), field), focused());
        typeIn(text);
        command("ОК");
    }

    /** The alert over the NameInputForm, closed. */
    static void refused(String text) {
        waitUntil("the alert", 5000, () -> current() instanceof Alert);
        assertEquals(text, ((Alert) current()).getString());
        command("OK");
    }

    /** The NPC screen of this scene id. */
    static Object scene(int id) {
        return ((Object[]) field(SceneManager2.class, "scenes"))[id];
    }

    /** The map, once a location has loaded (the hero back on the start cell's row 5, no longer by the Elder). */
    static void loaded() {
        waitUntil("the location loaded", 20000, () -> GameEngine.state == 1 && !GameThread.needsRebuild);
        assertEquals(6 * 16, EntryTable.getEntry(0).endTick);
    }

    static void leave() {
        for (int n = 0; n < 5 && GameEngine.state != 1; n++) key(SOFT_RIGHT);
        waitUntil("the map", 5000, () -> GameEngine.state == 1);
    }

    /** From the map: the player menu, "Связи" (6), "Клан" (3). */
    static void myClan() {
        key(SOFT_LEFT);
        key('6');
        key('3');
    }

    @Test
    public void job31CreateDisbandJoinLeaveSupportAndLookUpAClan() {
        open(1);
        pick(0);
        enterName("clanNameField", " ");
        refused("Ошибка, неподходящие наименование");
        enterName("clanNameField", "Wolf");
        confirm("Клан создан");
        assertEquals("Wolf", GameState2.getTitle());
        pick(5);
        confirm("Клан распущен");
        pick(2);
        waitUntil("the clans", 10000, GameState2::isSaved);
        pick(0);
        confirm("Ждите результатов запроса");
        key(SOFT_RIGHT);
        assertEquals("Orcs", GameState2.getTitle());
        pick(4);
        confirm("Успех");
        assertEquals(0, GameState2.getState());
        pick(1);
        waitUntil("the clans to support", 10000, GameState2::isSaved);
        pick(0);
        confirm("Успешно поддержали клан");
        key(SOFT_RIGHT);
        pick(6);
        waitUntil("the clans", 10000, GameState2::isSaved);
        key(FIRE);
        shows("Orcs");
        shows("Кол-во:2/20");
        leave();
        // the player menu's clan entry needs a clan
        myClan();
        shows("Вы не состоите в клане.");
        key(FIRE);
        leave();
    }

    @Test
    public void job32ManageTheClan() {
        open(1);
        pick(0);
        enterName("clanNameField", "Bear");
        confirm("Клан создан");
        pick(3);
        pick(0);
        enterName("messageField", "");
        refused("Введите название");
        enterName("messageField", "Hunt at dawn");
        shows("Сообщение изменено");
        key(FIRE);
        pick(1);
        waitUntil("the members", 10000, GameState2::isTutorial);
        pick(1);
        key(SOFT_LEFT);
        shows("Ally Стал Главой");
        key(FIRE);
        key(SOFT_RIGHT);
        pick(2);
        enterName("nicknameField", "Ally");
        shows("Приглашение послано");
        key(FIRE);
        // Ally's refusal comes on the next poll, over the screen
        waitUntil("the answer", 10000, () -> (Boolean) field(GameEngine.class, "dialogOpen"));
        key(FIRE);
        pick(3);
        waitUntil("the members", 10000, GameState2::isTutorial);
        pick(1);
        confirm("Выгнан");
        assertEquals(1, GameState2.getCount());
        assertEquals("Bear", GameState2.getTitle());
        key(SOFT_RIGHT);
        pick(4);
        confirm("Уровень повышен3");
        int bag = PlayerState2.getInstance().bagSize;
        pick(5);
        shows("Успех! Clan scroll*1");
        assertEquals(bag + 1, PlayerState2.getInstance().bagSize);
        key(FIRE);
        pick(6);
        waitUntil("the members", 10000, GameState2::isTutorial);
        pick(0);
        shows("Невозможно!");
        key(FIRE);
        pick(1);
        shows("Помошник назначен");
        assertEquals(0, GameState2.getKind());
        key(FIRE);
        leave();
    }

    @Test
    public void job33DonateClanSupplies() {
        open(1);
        int bag = PlayerState2.getInstance().bagSize;
        pick(7);
        pick(0);
        shows("Ваш клан Капитал Популярность увеличина 100");
        assertEquals(bag - 1, PlayerState2.getInstance().bagSize);
        key(FIRE);
        pick(7);
        shows("Вы не имеете клан-свитки");
        leave();
    }

    @Test
    public void job34LookAtMyClan() {
        myClan();
        key(SOFT_LEFT);
        waitUntil("the members", 10000, () -> GameState2.getItemNames() != null);
        assertEquals("Hero,Ally", String.join(",", GameState2.getItemNames()));
        waitUntil("the notice", 10000, () -> java.util.Arrays.toString((Object[]) field(BattleScreen3.class, "toastTexts")).contains("Hunt at dawn"));
        key(SOFT_RIGHT);
        key(DOWN);
        key(SOFT_LEFT);
        shows("Bear");
        shows("Популярность:500");
        leave();
    }

    @Test
    public void job35MarriageAndDivorce() {
        open(3);
        waitUntil("the weddings", 10000, () -> GameMenu.itemCount == 1);
        assertEquals("Ally", GameSettings2.getMessages()[0]);
        key(FIRE);
        waitUntil("the ceremony's end", 10000, () -> java.util.Arrays.toString((Object[]) field(BattleScreen3.class, "toastTexts")).contains("Свадебная церемония закончена"));
        row(4);
        shows("Вы неподходящая пара!");
        key(FIRE);
        row(5);
        shows("У Вас нет верёвки для брака!");
        key(FIRE);
        // Cara stands here; the bag holds a red thread, three wedding stones and a divorce book
        PlayerState2 hero = PlayerState2.getInstance();
        assertEquals(3, hero.countItem((short) 4624));
        row(2);
        key(FIRE);
        waitUntil("the proposal to Cara", 5000, () -> String.join("", (String[]) field(field(GameMenu.class, "confirmDialog"), "lines")).contains("Cara"));
        key(FIRE);
        shows("Приглашение отправлено");
        waitUntil("Cara's yes", 10000, () -> JobsFightTest.toast("CaraПриглашение принято") && JobsFightTest.toast("Ваш запрос был согласован"));
        key(FIRE);
        key(SOFT_RIGHT);
        row(4);
        waitUntil("the venues", 10000, () -> field(scene(31), "state").equals((byte) 0));
        key(FIRE);
        key(FIRE);
        loaded();
        assertEquals(1, hero.countItem((short) 4624));
        toElder();
        open(5);
        key(FIRE);
        shows("Развод!");
        waitUntil("the divorce", 10000, () -> JobsFightTest.toast("Развод! "));
        assertEquals(0, hero.countItem((short) 4625));
        leave();
    }

    @Test
    public void job36CastleSiege() {
        open(1);
        pick(4);
        confirm("Успех");
        key(SOFT_RIGHT);
        row(7);
        shows("Невозможно!");
        key(FIRE);
        row(1);
        pick(0);
        enterName("clanNameField", "Lynx");
        confirm("Клан создан");
        key(SOFT_RIGHT);
        PlayerStats wallet = PlayerState2.getInstance().storage;
        int gold = wallet.value;
        row(7);
        confirm("Заявка подана!");
        assertEquals(gold - 20 * 10000, wallet.value); // the 20 gold that the prompt names
        row(12);
        shows("1、Orcs/m2、Lynx".replace("/m", ""));
        key(FIRE);
        row(6);
        shows("Владелец Феникса:OrcsВойны:Сегодня20Очко00Генерал будетAllyОсадили!");
        key(FIRE);
        row(8);
        confirm("Успех");
        assertEquals(gold - 20 * 10000 + 300, wallet.value);
        row(9);
        shows("Захват города3День");
        key(FIRE);
        confirm("Успешно получено");
        row(10);
        shows("Неподходящие время...");
        key(FIRE);
        row(11);
        key(FIRE);
        shows("У вас есть3Макс. кол-во флагов 99");
        key(FIRE);
        key('2');
        key(FIRE);
        shows("Флаг здан!");
        assertEquals(1, PlayerState2.getInstance().countItem((short) 3295));
        key(FIRE);
        row(10);
        loaded();
    }
}
