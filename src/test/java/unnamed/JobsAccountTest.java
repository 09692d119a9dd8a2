package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorHarness.*;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.GameServer;

/** One game from the start, each test going on from the last one's screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsAccountTest {
    static GameServer server;

    /** The text of the alert that the game shows; returns once the canvas is back. */
    static String alert() {
        waitUntil("an alert", 15000, () -> current() instanceof Alert);
        String text = ((Alert) current()).getString();
        waitUntil("the canvas back", 15000, () -> current() instanceof MainCanvas);
        return text;
    }

    /** The lines of GameMenu's message ("message") or prompt ("confirm") dialog. */
    static String dialog(String which) {
        return String.join(" ", (String[]) field(field(GameMenu.class, which + "Dialog"), "lines"));
    }

    static void screen(int id) {
        waitUntil("screen " + id, 20000, () -> GameScreen.screenId == id && !GameThread.needsRebuild && GameThread.mode == 1);
    }

    /** The NicknameForm once it is built and listens for its commands. */
    static NicknameForm nicknameForm() {
        waitUntil("the nickname form", 10000, () -> current() instanceof NicknameForm && field(current(), "listener") != null);
        return (NicknameForm) current();
    }

    /** Moves the character list's cursor to this slot. */
    static void slot(int slot) {
        for (int n = 0; n < 4 && !field(field(GameThread.getInstance(), "firstScene"), "cursor").equals((byte) slot); n++) tap(RIGHT);
        assertEquals((byte) slot, field(field(GameThread.getInstance(), "firstScene"), "cursor"));
    }

    static void titleItem(int item) {
        while (!field(GameScreen.class, "menuIndex").equals((byte) item)) tap(DOWN);
        tap(FIRE);
    }

    @Test
    public void t01_splashThenTitle() throws Exception {
        server = startGame();
        assertEquals(1, GameScreen.previousScreenId);
        assertTrue(((Object[]) field(field(GameThread.getInstance(), "firstScene"), "uiImages"))[5] != null);
    }

    @Test
    public void t02_titleSettingsSavedAndReadBack() {
        titleItem(2);
        screen(7);
        boolean sound = MusicManager.enabled;
        tap(FIRE);
        tap(DOWN);
        tap(FIRE);
        tap(SOFT_LEFT);
        screen(14);
        MusicManager.enabled = sound;
        NetConfig.loggingEnabled = false;
        RenderUtil.loadSetupInfo();
        assertEquals(!sound, MusicManager.enabled);
        assertTrue("WAP connection", NetConfig.loggingEnabled);
    }

    @Test
    public void t03_newsBeforeLogin() {
        titleItem(0);
        screen(17);
        assertTrue(dialog("message"), dialog("message").contains("stand-in world is open"));
    }

    @Test
    public void t04_loginRefusals() {
        tap(FIRE);
        screen(4);
        submitLogin("abc", "secret1");
        assertEquals("Введите другой ник!", alert());
        submitLogin("player1", "wrong11");
        assertEquals("Неправильный пароль или логин", alert());
        screen(14);
    }

    @Test
    public void t05_smsActivationStaysInForce() {
        logIn("newbie1", "secret2");
        screen(15);
        assertTrue(dialog("confirm"), dialog("confirm").startsWith("Отправте сообщение для активации"));
        tap(FIRE);
        assertEquals("Короткое сообщение успешно отправлено!", dialog("message"));
        tap(FIRE);
        screen(4);
        submitLogin("newbie1", "secret2");
        screen(15);
        tap(FIRE);
        tap(FIRE);
        screen(4);
        tap(SOFT_RIGHT);
        screen(14);
    }

    @Test
    public void t06_registerAccount() {
        titleItem(1);
        screen(17);
        tap(FIRE);
        screen(5);
        type("tester1");
        tap(DOWN);
        type("12345678901");
        tap(DOWN);
        type("secret3");
        tap(DOWN);
        type("secret3");
        tap(FIRE);
        assertEquals("Неправильный логин!", alert());
        tap(UP);
        tap(UP);
        while (GameScreen.phoneInput.length() > 0) tap(-8);
        type("13800000000");
        tap(FIRE);
        assertEquals("Зарегистрирован", alert());
        assertEquals("the manifest's mc-id", "100", GameScreen.versionCode);
        // registration is paid by SMS: the new account waits for its activation, as newbie1
        screen(15);
        tap(FIRE);
        tap(FIRE);
        screen(4);
        submitLogin("player1", "secret1");
        screen(8);
    }

    @Test
    public void t07_chooseServer() {
        assertEquals("[Stand-in]", Arrays.toString(GameData3.names));
        tap(FIRE);
        screen(9);
        assertEquals("[Hero]", Arrays.toString(GameData3.captions));
    }

    @Test
    public void t08_createCharacter() {
        slot(1);
        tap(FIRE);
        screen(10);
        tap(DOWN);
        tap(FIRE);
        nicknameForm();
        command("ОК");
        assertEquals("Введите логин", alert());
        screen(10);
        tap(FIRE);
        nicknameForm();
        typeIn("kira");
        command("ОК");
        // "Перс создан" flashes: the canvas replaces that alert at once; the list is asked for again
        screen(9);
        assertEquals("[Hero, kira]", Arrays.toString(GameData3.captions));
    }

    @Test
    public void t09_guestPlayThenRegisterPrompt() {
        tap(SOFT_RIGHT);
        screen(8);
        tap(SOFT_RIGHT);
        screen(4);
        tap(SOFT_RIGHT);
        screen(14);
        server.world.command("guest on");
        titleItem(0);
        screen(17);
        tap(FIRE);
        waitUntil("the world", 20000, () -> GameThread.mode == 2 && GameEngine.state == 1);
        assertEquals("Guest", EntryTable.getEntry(0).name);
        server.world.command("guest off");
        BattleScreen3.tutorialTimer = 4990;
        waitUntil("the prompt", 10000, () -> BattleScreen3.tutorialStep == 1);
        assertEquals("Зарегистрировать?", dialog("confirm"));
        tap(FIRE);
        screen(8);
        tap(FIRE); // the server list logs in with the saved account
        screen(9);
    }

    @Test
    public void t10_chooseCharacterAndEnterTheWorld() {
        slot(1);
        tap(FIRE);
        waitUntil("the world", 20000, () -> GameThread.mode == 2 && GameEngine.state == 1);
        assertEquals("kira", EntryTable.getEntry(0).name);
        assertTrue(RenderUtil.loadLoginInfo() && GameScreen.savedAccount.equals("player1"));
        shows("Help 1"); // the new level-1 hero's first newbie tip
    }
}
