package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorHarness.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 12 to 17: moving and fighting in the world, in name order from one login. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsFightTest {

    @BeforeClass
    public static void enter() throws Exception {
        enterWorld();
        if (waitFor(3000, () -> (Boolean) field(GameEngine.class, "dialogOpen"))) key(SOFT_LEFT);
    }

    static void key(int code) {
        JobsServicesTest.key(code);
    }

    static GameState player() {
        return EntryTable.getEntry(0);
    }

    static boolean toast(String text) {
        return Arrays.toString((Object[]) field(BattleScreen3.class, "toastTexts")).contains(text);
    }

    /** Holds a key for a frame or more, as a user does; the map reads FIRE and * only then. */
    static void hold(int code, long millis) {
        keyDown(code);
        waitFor(millis, () -> false);
        keyUp(code);
    }

    /** Holds a direction key until the condition holds (or 15 s pass). */
    static void walk(int code, java.util.function.BooleanSupplier until) {
        keyDown(code);
        waitFor(15000, until);
        keyUp(code);
    }

    @Test
    public void job12AnExitAsksAndLoadsTheLocationItLeadsTo() {
        walk(RIGHT, () -> player().startTick >= 9 * 16);
        walk(DOWN, () -> player().endTick >= 10 * 16 + 8);
        walk(RIGHT, () -> GameEngine.infoOpen);
        assertTrue(GameEngine.infoOpen);
        waitUntil("the player stopped", 2000, () -> player().index == -1);
        key(SOFT_RIGHT);
        assertTrue(!GameEngine.infoOpen && GameEngine.state == 1);
        walk(LEFT, () -> player().startTick < 21 * 16);
        walk(RIGHT, () -> GameEngine.infoOpen);
        key(FIRE);
        waitUntil("the location loaded", 20000, () -> GameEngine.state == 1 && player().startTick < 100);
        assertEquals("back at the start cell", 5 * 16 + 8, player().startTick);
    }

    @Test
    public void job13KeyNineOpensTheChat() {
        key('9');
        waitUntil("the chat", 5000, () -> current() instanceof ChatSettingsForm && GameEngine.state == 2);
        command("Назад");
        waitUntil("the map", 5000, () -> GameEngine.state == 1 && current() == MainCanvas.getInstance());
    }

    @Test
    public void job14AKilledWolfBringsItsReward() {
        PlayerState2 state = PlayerState2.getInstance();
        int items = state.bagSize;
        GameState p = player(), wolf = EntryTable.getEntry(2);
        walk(RIGHT, () -> p.startTick >= 9 * 16); // away from the NPCs by the start cell, where FIRE talks
        long end = System.currentTimeMillis() + 20000;
        while (wolf.tileWidth > 0 && System.currentTimeMillis() < end) {
            // FIRE when the wolf stands 26 to 40 px to the side, facing it; else a step that way
            int dx = wolf.startTick - p.startTick, dy = wolf.endTick - p.endTick, ax = Math.abs(dx);
            int step = ax > 40 || ax < 26 && Math.abs(dy) <= 6 ? (dx > 0) == (ax > 40) ? RIGHT : LEFT
                    : Math.abs(dy) > 6 ? dy > 0 ? DOWN : UP : p.phase != (dx > 0 ? 2 : 0) ? dx > 0 ? RIGHT : LEFT : FIRE;
            hold(step, step == FIRE ? 100 : 50);
            if (step != FIRE && waitFor(100, () -> p.index != -1)) key(FIRE);
        }
        waitUntil("the reward", 10000, () -> PlayerState2.queueA.size() > 0);
        assertEquals("Опыт: 30", ((TextInfo) ((java.util.Vector) PlayerState2.queueA.elementAt(0)).elementAt(0)).text.toString());
        assertEquals(items + 1, state.bagSize);
    }

    @Test
    public void job15TheSkillSpendsManaAndThePotionsRefill() {
        PlayerState2 state = PlayerState2.getInstance();
        int potions = state.bag[1].count;
        key('1');
        waitFor(500, () -> false);
        assertEquals("no HP potion at full HP", potions, state.bag[1].count);
        hold('*', 100);
        waitUntil("the power strike's mana spent", 5000, () -> player().tileHeight < player().mapCols);
        int mp = player().tileHeight;
        key('3');
        waitUntil("an MP potion drunk", 5000, () -> state.bag[2].count == 4);
        assertTrue(player().tileHeight > mp);
    }

    @Test
    public void job17TravelShowsTheFareOrWhyNot() {
        key('7');
        waitUntil("the world map", 5000, () -> GameEngine.state == 8);
        key(RIGHT);
        key(FIRE);
        key(FIRE);
        shows("\u041b\u043e\u043a\u0430\u0446\u0438\u044f \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u0430!");
        key(FIRE);
        key(LEFT);
        int gold = PlayerState2.getInstance().wallet.value;
        key(FIRE);
        key(FIRE);
        waitUntil("the fare", 10000, () -> toast("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e!\u0420\u0430\u0441\u0445\u043e\u0434\u044b40"));
        assertEquals(gold - 40, PlayerState2.getInstance().wallet.value);
        waitUntil("the location loaded", 20000, () -> GameEngine.state == 1);
    }
}
