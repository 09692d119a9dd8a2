package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorHarness.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Market, shops, money, the system menu and logging out, from one login, in name
 * order: later tests use what earlier ones bought, and the last ones leave the world.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsMarketTest {

    static standin.GameServer server;

    @BeforeClass
    public static void enter() throws Exception {
        server = enterWorld();
    }

    /**
     * A key into MainCanvas. Menus take a key in update(), after handleKey() dropped every key not
     * held, so there it is held until taken, as a user's is; on the map it is released at once.
     */
    static void key(int code) {
        MainCanvas.getInstance().keyPressed(code);
        if (GameThread.mode == 1 || GameEngine.state == 1) MainCanvas.getInstance().keyReleased(code);
        waitUntil("the key taken", 2000, () -> MainCanvas.lastAction == -1);
        MainCanvas.getInstance().keyReleased(code);
        try {
            Thread.sleep(100); // the rest of the frame that took it
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Back out to the map. */
    static void leave() {
        for (int n = 0; n < 8 && GameEngine.state != 1; n++) key(SOFT_RIGHT);
        waitUntil("the map", 5000, () -> GameEngine.state == 1);
    }

    /** The system menu (right soft key on the map) and its entry of this digit. */
    static MainMenuScreen2 system(char entry) {
        waitUntil("the map", 10000, () -> GameEngine.state == 1);
        key(SOFT_RIGHT);
        waitUntil("the system menu", 5000, () -> GameEngine.state == 9);
        key(entry);
        return ((GameEngine) field(GameEngine.class, "instance")).bossView;
    }

    /** The player menu (left soft key on the map), then these keys. */
    static void player(char... keys) {
        waitUntil("the map", 10000, () -> GameEngine.state == 1);
        key(SOFT_LEFT);
        waitUntil("the player menu", 5000, () -> GameEngine.state == 2 && !GameThread.needsRebuild);
        for (char k : keys) key(k);
    }

    static Object scene(int id) {
        return ((Object[]) field(SceneManager.class, "scenes"))[id];
    }

    /** Category 0's listings: the armour is bought; the sword costs more than the hero has. */
    @Test
    public void job52aBuyInThePlayerMarket() {
        player('6', '2', '1', '1'); // Связи, Торг, Купить, Оружие
        Object trade = scene(26);
        waitUntil("the listings", 10000, () -> field(trade, "state").equals(11));
        PlayerState2 hero = PlayerState2.getInstance();
        int bag = hero.bagSize;
        int money = hero.storage.value;
        key(FIRE);
        key('1');
        shows("Купленая вещь у Вас в рюкзаке");
        assertEquals(money - 300, hero.storage.value);
        assertEquals(bag + 1, hero.bagSize);
        assertEquals(0x0201, hero.bag[bag].code);
        key(FIRE);
        key('1');
        waitUntil("the listings", 10000, () -> field(trade, "state").equals(11));
        key(DOWN);
        key(FIRE);
        key('1');
        shows("Недостаточно денег");
        leave();
    }

    /** The armour bought above and the sample's tradable one go on the shelf; the sword, which can't be sold, is refused. */
    @Test
    public void job52bPutAnItemOnTheShelfAndTakeItBack() {
        player('6', '2', '2'); // Связи, Торг, Полка
        Object trade = scene(26);
        shows("Если вашу вещь некто не купит");
        key(FIRE);
        key(FIRE);
        key('1');
        shows("Невозможно выставить на продажу");
        key(FIRE);
        PlayerState2 hero = PlayerState2.getInstance();
        int bag = hero.bagSize;
        for (int n = 1; n < bag; n++) key(DOWN);
        key(FIRE);
        key('1');
        key(RIGHT); // the gold part of the price
        for (char digit : "30".toCharArray()) key(digit);
        assertEquals(300000, field(trade, "price"));
        int money = hero.storage.value;
        key(FIRE);
        key(FIRE);
        shows("Успешно");
        assertEquals(bag - 1, hero.bagSize);
        assertEquals(money - 10000, hero.storage.value); // a twentieth of the price, 10000 at most
        key(FIRE);
        int row = 0; // a second listing, the sample's tradable armour: its price starts in the lower part again
        while (!hero.bag[row].isMarked()) row++;
        for (int n = 0; n < 40 && GameMenu.cursorRow != row; n++) key(GameMenu.cursorRow < row ? DOWN : UP);
        key(FIRE);
        key('1');
        for (char digit : "1234".toCharArray()) key(digit);
        assertEquals(1234, field(trade, "price"));
        key(FIRE);
        key(FIRE);
        shows("Успешно");
        key(FIRE);
        key(SOFT_RIGHT);
        key('3'); // Полка2: the shelf as the server keeps it
        waitUntil("the shelf", 10000, () -> field(trade, "state").equals(11));
        assertEquals(0x0201, ResourceStore.getEntries()[0].code);
        key(FIRE);
        key('1'); // taken back: to the warehouse
        waitUntil("the warehouse", 10000, () -> java.util.Arrays.stream(hero.chest).anyMatch(i -> i != null && i.code == 0x0201));
        leave();
    }

    /** The sample account holds no Q money: the Q-shop's pages show, and buying is refused. */
    @Test
    public void job53QShopRefusesWithoutQMoney() {
        player('5', '2'); // Магаз, Торг
        Object shop = scene(28);
        waitUntil("the pages", 10000, () -> field(shop, "step").equals(0));
        assertEquals(0x0B01, ((Item2[]) field(shop, "items"))[0].code);
        key(FIRE);
        key('1');
        shows("Недостаточно Q денег");
        leave();
    }

    /** The card form checks the card number; a well-formed card is sent, and the billing stand-in refuses it. */
    @Test
    public void job54RechargeIsRefused() {
        player('5', '1'); // Магаз, Цена
        RechargeForm form = RechargeForm.getInstance();
        waitUntil("the card form", 5000, () -> current() == form && focused() != null);
        choose((ChoiceGroup) field(form, "typeGroup"), 1);
        command("确定"); // Junwang
        waitUntil("the amounts", 5000, () -> current() == form && form.size() == 4 && focused() == field(form, "amountGroup"));
        focus((javax.microedition.lcdui.Item) field(form, "cardNumberField"));
        typeIn("12");
        command("确定");
        waitUntil("the card number refused", 5000, () -> current() instanceof Alert && ((Alert) current()).getString().startsWith("输入卡号错误"));
        command("OK");
        waitUntil("the card form", 5000, () -> current() == form);
        typeIn("345678");
        focus((javax.microedition.lcdui.Item) field(form, "cardPasswordField"));
        typeIn("12345");
        command("确定");
        waitUntil("the refusal", 10000, () -> current() instanceof Alert && ((Alert) current()).getString().equals("Оплата отклонена"));
        command("OK");
        waitUntil("the card form", 5000, () -> current() == form);
        command("返回");
        waitUntil("the card types", 5000, () -> current() == form && form.size() == 1 && focused() != null);
        command("返回");
        leave();
    }

    /** Claiming experience offers the Q-money service, and subscribing is refused. */
    @Test
    public void job55ExperienceServiceIsRefused() {
        MainMenuScreen2 menu = system('6'); // Опыт
        Object service = field(menu, "profileView");
        key(DOWN);
        key(FIRE); // Получить опыт
        waitUntil("the offer", 10000, () -> field(service, "state").equals(4));
        key(FIRE);
        shows("Недостаточно Q денег!");
        assertTrue(message().contains("30Q"));
        key(FIRE);
        leave();
    }

    /** The second tab's top ten. */
    @Test
    public void job56Rankings() {
        MainMenuScreen2 menu = system('1'); // Топ
        key(DOWN); // Сильные
        key(FIRE);
        waitUntil("the list", 10000, () -> field(field(menu, "mapView"), "state").equals(1));
        assertEquals("Top1-1", ResourceStore.getNameAt(0));
        leave();
    }

    /** A help topic and a chest topic, each answered with the server's text. */
    @Test
    public void job57HelpTopics() {
        system('3'); // Помощь
        key(FIRE);
        shows("Help 4");
        key(FIRE);
        key(UP); // the last topic: Сундуки
        key(FIRE);
        key(DOWN);
        key(FIRE);
        shows("Help 23");
        key(FIRE);
        leave();
    }

    /** Key 7 opens the bag once the options say so; sound goes on and off; both are saved and loaded. */
    @Test
    public void job58Options() {
        system('4'); // Опции
        waitUntil("the options", 5000, () -> current() instanceof SettingsForm);
        SettingsForm form = (SettingsForm) current();
        choose((ChoiceGroup) field(form, "access7Group"), 2); // Рюкзак
        choose((ChoiceGroup) field(form, "soundGroup"), 0); // Вкл.
        command("ОК");
        waitUntil("the game", 5000, () -> current() instanceof MainCanvas);
        assertTrue(MusicManager.enabled);
        leave();
        key('7');
        waitUntil("the bag", 5000, () -> GameEngine.state == 2 && SceneManager.getInstance().currentId == 11);
        leave();
        SettingsForm.access7Setting = 4;
        MusicManager.enabled = false;
        RenderUtil.loadSetupInfo(); // as the next start does
        RenderUtil.loadSettingInfo();
        assertEquals(2, SettingsForm.access7Setting);
        assertTrue(MusicManager.enabled);
        system('4');
        waitUntil("the options", 5000, () -> current() instanceof SettingsForm);
        choose((ChoiceGroup) field(form, "soundGroup"), 1); // Выкл.
        command("Назад");
        waitUntil("the game", 5000, () -> current() instanceof MainCanvas);
        assertEquals(false, MusicManager.enabled);
        leave();
    }

    /** Exit: back to the character list, then to the server list, each time into the world again. */
    @Test
    public void job59LogOut() {
        system('7'); // Выйти
        key(FIRE); // Назад к выбору перса
        waitUntil("the character list", 20000, () -> GameThread.mode == 1 && GameScreen.screenId == 9 && !GameThread.needsRebuild);
        tap(FIRE);
        waitUntil("the world", 20000, () -> GameThread.mode == 2 && GameEngine.state == 1 && !GameThread.needsRebuild);
        system('7');
        key(DOWN); // Назад к выбору сервера
        key(FIRE);
        waitUntil("the server list", 20000, () -> GameThread.mode == 1 && GameScreen.screenId == 8 && !GameThread.needsRebuild);
        tap(FIRE);
        waitUntil("the character list", 20000, () -> GameScreen.screenId == 9 && !GameThread.needsRebuild);
        tap(FIRE);
        waitUntil("the world", 20000, () -> GameThread.mode == 2 && GameEngine.state == 1 && !GameThread.needsRebuild);
    }

    /** The server can't be reached: in the world "Разъединение", at login "Плохая связь"; both lead to the title. */
    @Test
    public void job60LostConnection() {
        server.stop();
        waitUntil("the title", 20000, () -> GameThread.mode == 1 && GameScreen.screenId == 14 && GameScreen.showPopup);
        assertEquals("Разъединение", message());
        tap(FIRE);
        tap(FIRE); // Логин
        waitUntil("bad connection", 20000, () -> current() instanceof Alert && ((Alert) current()).getString().startsWith("Плохая связь"));
        waitUntil("the title", 5000, () -> current() instanceof MainCanvas && GameScreen.screenId == 14);
    }

    /** The newcomer tips, from the title: a guest is a newcomer; each tip is followed by the pointer to Help. */
    @Test
    public void job61NewcomerTipsOfJob57AsAGuest() throws Exception {
        server = standin.GameServer.start(server.port()); // the server is back
        server.world.command("guest on");
        tap(FIRE); // Логин: the news offers guest play
        waitUntil("the news", 15000, () -> GameScreen.screenId == 17);
        tap(FIRE);
        waitUntil("the first tip", 20000, () -> GameEngine.state == 11 && message().equals("Help1"));
        key(FIRE);
        shows("Информацию можно посмотреть");
        key(FIRE);
        shows("Help 2");
    }
}
