package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorHarness.*;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.GameServer;

/**
 * Other players, team, friends, chat and trade, from one login. The sample location
 * holds Ally, whom the stand-in server plays (and Cara, Clan's bride). Tests run in name order; each
 * starts and ends on the map.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsSocialTest {
    static GameServer server;

    @BeforeClass
    public static void enter() throws Exception {
        server = enterWorld();
        if (waitFor(3000, () -> GameEngine.getDialogOpen())) key(SOFT_LEFT);
    }

    /** Holds a key until the game has taken it, as a user's press lasts a frame or more. */
    static void key(int code) {
        before = seen();
        keyDown(code);
        waitUntil("the game to take key " + code, 5000, () -> MainCanvas.lastAction == -1);
        keyUp(code);
        waitUntil("the screen", 5000, () -> !GameThread.needsRebuild);
    }

    /** A key again while the screen has not taken it (a busy machine may drop a key between frames). */
    static void keyUntil(int code, java.util.function.BooleanSupplier done) {
        for (int n = 0; n < 3 && !done.getAsBoolean(); n++) {
            key(code);
            waitFor(1500, done);
        }
        assertTrue("key " + code, done.getAsBoolean());
    }

    /** Everything the user can read: the menu message, the map's message box, the toasts and the HUD log. */
    static String seen() {
        StringBuilder all = new StringBuilder();
        for (Object box : new Object[] {field(GameMenu.class, "messageDialog"), field(GameMenu.class, "confirmDialog"), field(GameEngine.class, "messageBox")}) {
            String[] lines = (String[]) field(box, "lines");
            if (lines != null) all.append(String.join("", lines)).append('|');
        }
        return all + Arrays.toString((Object[]) field(BattleScreen3.class, "toastTexts"))
                + Arrays.toString((Object[]) field(BattleScreen3.class, "logTexts"));
    }

    /** What was seen before the last key. */
    static String before = "";

    /** Waits until the text shows once more than before the last key (lines wrap at spaces). */
    static void shows(String text) {
        String t = text.replace(" ", "");
        int was = before.replace(" ", "").split(java.util.regex.Pattern.quote(t), -1).length;
        waitUntil("the text " + text + " in " + seen(), 12000,
                () -> seen().replace(" ", "").split(java.util.regex.Pattern.quote(t), -1).length > was && !GameThread.needsRebuild);
    }

    /** From the map: the player menu and its entries by digit. */
    static void menu(char... entries) {
        waitUntil("the map", 10000, () -> GameEngine.state == 1 && !GameEngine.getDialogOpen());
        keyUntil(SOFT_LEFT, () -> GameEngine.state == 2 && SceneManager.getInstance().currentId == 0);
        for (char entry : entries) key(entry);
    }

    /** On the players here (Лока), opens Ally's actions and takes the one of this digit. */
    static void onAlly(char action) {
        menu('4');
        at(5);
        keyUntil(FIRE, () -> field(scene(5), "state").equals((byte) 1));
        keyUntil(action, () -> scene(5) == null || !field(scene(5), "state").equals((byte) 1));
    }

    static void at(int scene) {
        waitUntil("scene " + scene, 5000, () -> SceneManager.getInstance().currentId == scene && !GameThread.needsRebuild && scene(scene) != null);
    }

    static Object scene(int id) {
        return ((Object[]) field(SceneManager.class, "scenes"))[id];
    }

    static void leave() {
        for (int n = 0; n < 8 && GameEngine.state != 1; n++) {
            key(SOFT_RIGHT);
            waitFor(300, () -> GameEngine.state == 1); // some screens leave over a few frames
        }
        waitUntil("the map", 5000, () -> GameEngine.state == 1);
        if (GameEngine.getDialogOpen()) key(FIRE);
    }

    @Test
    public void job44AnswerInvitations() {
        server.world.command("invite duel");
        shows("Поединок");
        key(SOFT_RIGHT); // declined
        waitUntil("the map", 5000, () -> GameEngine.state == 1);
        server.world.command("invite marriage");
        shows("фаворитом");
        key(FIRE);
        shows("устроить свадьбу");
        key(SOFT_RIGHT); // the second prompt's accept key
        shows("У вас будет свадьба");
        server.world.command("invite join");
        shows("Принять в клан?");
        key(FIRE);
        waitUntil("the map", 5000, () -> GameEngine.state == 1);
        server.world.command("invite trade");
        shows("сделки");
        server.world.command("cancel");
        shows("Другая сторона отменила приглашение!");
        key(FIRE);
        waitUntil("the map", 5000, () -> GameEngine.state == 1);
    }

    @Test
    public void job45PlayersHereAddFriendAndOneInvitationAtATime() {
        onAlly('6'); // Друг
        assertEquals("Ally", ((String[]) field(scene(5), "playerNames"))[0]);
        shows("Друг успешно добавлен");
        key(FIRE);
        key(FIRE);
        key('5'); // the duel ("Инфо")
        shows("Приглашение отправлено");
        key(FIRE);
        key(FIRE);
        key('3'); // a team invitation while the duel's answer is awaited
        shows("Подождите ответа предыдущего приглашения");
        shows("Вам отказали"); // Ally refuses the duel
        leave();
    }

    @Test
    public void job46RunATeam() {
        menu('1');
        shows("Вы не состоите в команде!");
        leave();
        onAlly('3');
        shows("присоеденились к команде");
        leave();
        menu('1');
        at(19);
        waitUntil("the member rows", 5000, () -> GameMenu.itemCount == 2);
        assertEquals("[Hero, Ally]", Arrays.toString(IdNameTable.getNames()));
        for (int n = 0; n < 5 && GameMenu.cursorRow != 1; n++) key(DOWN); // Ally's row, not the hero's
        assertEquals(1, GameMenu.cursorRow);
        key(FIRE);
        key('2'); // Гнать
        key(FIRE);
        shows("Выгнан из команды!");
        leave();
    }

    @Test
    public void job47ViewAnotherPlayer() {
        onAlly('2'); // Просмотр
        waitUntil("Ally's gear", 10000, () -> DressUpScreen.equipment != null && DressUpScreen.equipment[0].code != 0);
        key('0');
        waitUntil("the partner in the sheet", 5000, () -> Arrays.toString((Object[]) field(scene(20), "logLines")).contains("Bella"));
        leave();
    }

    @Test
    public void job48ManageFriends() {
        menu('6', '1');
        at(3);
        waitUntil("the friends", 10000, () -> scene(3) != null && field(scene(3), "mode").equals((byte) 0));
        assertEquals("[Oldpal, Ally]", Arrays.toString((Object[]) field(scene(3), "names")));
        assertEquals("[true, false]", Arrays.toString((boolean[]) field(scene(3), "flags"))); // offline, online
        for (String name : new String[] {"1Oldpal", "2Ally"}) { // Oldpal (offline) offers only Снять; Ally all four
            key(FIRE);
            key(name.charAt(0));
            shows("Удалить" + name.substring(1));
            key(FIRE);
        }
        key(FIRE);
        shows("У Вас нет друзей!");
        leave();
    }

    /** On the chat form, with the keys: the settings row of this index, then this row of the list it shows; the form again. */
    static void chat(ChatSettingsForm form, int setting, ChoiceGroup list, int row) {
        choose(form.settingsChoice, setting);
        waitUntil("the list", 5000, () -> current() == form && form.size() == 1 && form.get(0) == list && focused() == list);
        choose(list, row);
        waitUntil("the form again", 5000, () -> current() == form && form.get(form.size() - 1) == form.settingsChoice && focused() != null);
    }

    @Test
    public void job49SendChatOnEachChannel() {
        onAlly('1'); // Чат: the form, private to Ally
        waitUntil("the chat form", 5000, () -> current() instanceof ChatSettingsForm);
        ChatSettingsForm form = (ChatSettingsForm) current();
        String[] refusals = {"Введите сообщение", "Вы не состоите в команде", "не состоите в каком-либо клане", "Нужен Горн"};
        int[] rows = {0, 1, 3, 5}; // private, team, clan, world
        for (int n = 0; n < rows.length; n++) {
            if (n == 1) {
                focus(form.messageField);
                typeIn("Hello");
            }
            chat(form, 2, form.chatChoice, rows[n]);
            command("ОК");
            String refusal = refusals[n];
            waitUntil(refusal, 5000, () -> current() instanceof Alert && ((Alert) current()).getString().contains(refusal));
            command("OK"); // the alert's dismiss
            waitUntil("the form again", 5000, () -> current() == form);
        }
        chat(form, 2, form.chatChoice, 0);
        chat(form, 1, (ChoiceGroup) field(form, "expressionChoice"), 1); // Счастливый
        assertEquals("Приём", form.get(0).getLabel()); // the private chat's recipient, still there
        command("ОК");
        shows("[Приват]Ally:Re: Hello"); // Ally's answer on the HUD
        waitUntil("the map", 5000, () -> GameEngine.state == 1);
    }

    @Test
    public void job50ReadChatReplyAddFriendAndFilter() {
        menu('6', '5');
        at(7);
        waitUntil("the chat lines", 5000, () -> field(scene(7), "loaded").equals(true) && ChatLog.lineCount() >= 2);
        // the own line may be logged before or after Ally's answer: the cursor starts on the newest
        boolean answerLast = ChatLog.lineText(ChatLog.lineCount() - 1).equals("[Приват]Ally: Re: Hello");
        assertEquals("[Приват]Ally: Re: Hello", ChatLog.lineText(ChatLog.lineCount() - (answerLast ? 1 : 2)));
        if (!answerLast) key(UP);
        key(FIRE);
        key('2'); // Друг: Ally, the sender of the line
        shows("Друг успешно добавлен");
        key(FIRE);
        key(answerLast ? UP : DOWN); // own line
        key(FIRE);
        shows("Недоступно");
        leave();
        menu('6', '4');
        at(4);
        boolean privateOn = RenderUtil.hasFlag(PlayerState2.getInstance().kind, (byte) 5);
        key(DOWN);
        key(RIGHT);
        key(FIRE); // sends the flags, opens the private lines
        at(7);
        assertTrue(privateOn != RenderUtil.hasFlag(PlayerState2.getInstance().kind, (byte) 5));
        leave();
    }

    @Test
    public void job50bAChatLineOfAKindPastTheNamedChannelsIsKeptWithNoPrefix() {
        ByteReader line = new ByteReader();
        line.kind = 4866;
        line.data = new standin.Wire().b(7).i(42).str("Sys").b(0).str("Hi").toBytes();
        line.flags = (short) line.data.length;
        before = seen();
        PacketRouter.receivePacket(line);
        shows("Sys:Hi");
        assertEquals("Sys: Hi", ((java.util.Vector) field(ChatLog.class, "messageTexts")).lastElement());
    }

    @Test
    public void job51TradeWithAPlayer() {
        PlayerStats gold = PlayerState2.getInstance().storage;
        int before = gold.value;
        onAlly('4'); // Сделка
        shows("Приглашение отправлено");
        waitUntil("the trade", 15000, () -> SceneManager.getInstance().currentId == 15 && !GameThread.needsRebuild);
        int bag = PlayerState2.getInstance().bagSize;
        key(FIRE); // the own offer's first slot: the bag's tradable items, the graded armour
        key(FIRE);
        key(FIRE); // offered
        assertEquals(1, field(scene(15), "selectedCount"));
        key('0');
        shows("Подтвердите");
        key(DOWN);
        key(DOWN); // the gold
        key(RIGHT);
        key('6');
        key('4');
        key('*'); // offer: the armour and 64 gold; Ally offers 100 gold
        waitUntil("Ally's offer", 15000, () -> (Boolean) field(scene(15), "partnerConfirmed"));
        key('0');
        shows("Успешно!");
        assertEquals(before + 36, gold.value);
        assertEquals(bag - 1, PlayerState2.getInstance().bagSize);
        leave();
        JobsBelongingsTest.person('3');
        key('0'); // the bag's sort brings the server's gold
        waitUntil("the sorted bag", 10000, () -> !LocationScreen.rollPending);
        assertEquals(before + 36, gold.value);
        JobsBelongingsTest.leave();
    }
}
