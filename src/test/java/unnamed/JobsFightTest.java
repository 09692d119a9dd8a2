package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorHarness.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Moving and fighting in the world, in name order from one login. */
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

    /** Holds a direction key while a wolf walks too, for at most 2 s; false if the player could not move. */
    static boolean chase(int code, java.util.function.BooleanSupplier until) {
        int x = player().startTick, y = player().endTick;
        keyDown(code);
        waitFor(2000, until);
        keyUp(code);
        waitUntil("the player stopped", 2000, () -> player().index == -1);
        return player().startTick != x || player().endTick != y;
    }

    /**
     * Walks up to a wolf, which walks too, or an NPC and presses FIRE from near to far px to its
     * side, until done holds (or 30 s pass).
     */
    static void hunt(GameState wolf, int near, int far, java.util.function.BooleanSupplier done) {
        GameState p = player();
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // FIRE when it stands near to far px to the side, the hero facing it; else walk to its
            // row, then toward it (which faces it) or away from it, held until it is where it should be
            int dx = wolf.startTick - p.startTick, dy = wolf.endTick - p.endTick, ax = Math.abs(dx);
            int toward = dx > 0 ? RIGHT : LEFT, away = dx > 0 ? LEFT : RIGHT;
            if (GameEngine.state == 4) {
                JobsServicesTest.leave(); // a FIRE by an NPC, hunting a wolf, opened his menu
            } else if (ax >= near && ax <= far && Math.abs(dy) <= 6 && p.phase == (dx > 0 ? 2 : 0)) {
                hold(FIRE, 100);
            } else if (Math.abs(dy) <= 6 || !chase(dy > 0 ? DOWN : UP, () -> Math.abs(wolf.endTick - p.endTick) <= 4)) {
                // in its row, or an NPC stands in the way: along the row, toward it or away, or,
                // too near (where a blow misses) and held there by an NPC or the wall, out of its
                // row and past it, to its other side
                if (ax > far - 4) {
                    chase(toward, () -> Math.abs(wolf.startTick - p.startTick) <= far - 4);
                } else if (!chase(away, () -> Math.abs(wolf.startTick - p.startTick) >= far + 4)) {
                    chase(dy > 0 ? UP : DOWN, () -> Math.abs(wolf.endTick - p.endTick) >= 24);
                    chase(toward, () -> (p.startTick - wolf.startTick) * Integer.signum(dx) >= near);
                }
            }
        }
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
        // blows until it falls (turned on the hero by the first, it comes to bite, and a bitten hero strikes back)
        hunt(wolf, 26, 40, () -> wolf.tileWidth == 0);
        waitUntil("the wolf killed", 5000, () -> wolf.tileWidth == 0);
        waitUntil("the reward", 10000, () -> PlayerState2.queueA.size() > 0);
        assertEquals("Опыт: 30", ((TextInfo) ((java.util.Vector) PlayerState2.queueA.elementAt(0)).elementAt(0)).text.toString());
        assertEquals(items + 1, state.bagSize);
    }

    @Test
    public void job14BBittenToDeathTheHeroLosesExperienceAndRespawns() {
        PlayerState2 state = PlayerState2.getInstance();
        GameState p = player(), wolf = EntryTable.getEntry(EntryTable.isActive(1) ? 1 : 2);
        int exp = state.storage.weight;
        hunt(wolf, 26, 40, () -> wolf.mode == 3); // one blow turns it on the hero
        // as after a long fight: one hit point left (tileWidth, which a bite lowers and the death
        // check reads), kept until a bite, and a wolf that the hero's blows can't fell first
        wolf.tileWidth = Short.MAX_VALUE;
        waitUntil("the bite", 60000, () -> {
            if (p.kind != 0) return true;
            if (p.tileWidth > 1) p.tileWidth = 1;
            return false;
        });
        waitUntil("the experience taken", 30000, () -> toast("У вас отняли опыт за смерть: " + exp / 10));
        assertEquals(exp - exp / 10, state.storage.weight);
        waitUntil("back on the map", 20000, () -> GameEngine.state == 1 && player() != null && player().kind == 0);
        assertEquals(120, player().tileWidth);
    }

    @Test
    public void job15TheSkillSpendsManaAndThePotionsRefill() {
        PlayerState2 state = PlayerState2.getInstance();
        while (player().tileWidth < player().mapRows) { // bitten by the wolf in the hunt: potions first
            int before = state.bag[1].count;
            key('1');
            waitUntil("an HP potion drunk", 5000, () -> state.bag[1].count < before);
        }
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

    /** The hero's column when he last took the Warrior's fight. */
    static int col;

    /** Walks up to the Warrior and takes his fight (his menu's "Бой", its offer): the battle, at its menu. */
    static BattleScreen challenge() {
        // the Warrior, the one NPC with the fight bit: entry 11, after the wolves, the pet and six NPCs
        hunt(EntryTable.getEntry(11), 10, 20, () -> GameEngine.state == 4);
        col = player().startTick / 16;
        waitUntil("the NPC menu", 2000, () -> !GameThread.needsRebuild);
        key(DOWN);
        key(SOFT_LEFT);
        waitUntil("the battle offer", 5000, () -> JobsServicesTest.prompt().equals("Fightme!"));
        key(FIRE);
        BattleScreen battle = BattleScreen.getInstance();
        waitUntil("the battle menu", 20000, () -> GameEngine.state == 5 && battle.state == 1);
        return battle;
    }

    /** Strikes the one foe with the first skill, round by round, until the battle ends; the rounds it took. */
    static int fightOn(BattleScreen battle, GameState foe) {
        int rounds = 0;
        while (GameEngine.state == 5) {
            int hp = foe.tileWidth;
            key(FIRE); // Бой: the skills
            key(FIRE); // the first, at the one foe
            waitUntil("the round", 20000, () -> battle.state == 1 && foe.tileWidth < hp || GameEngine.state != 5);
            rounds++;
        }
        waitUntil("the map", 30000, () -> GameEngine.state == 1);
        return rounds;
    }

    @Test
    public void job16ATheNpcFightARoundAPotionThenTheWin() {
        PlayerState2 state = PlayerState2.getInstance();
        int exp = state.storage.weight, money = state.storage.value;
        BattleScreen battle = challenge();
        GameState hero = EntryTable.getEntry(battle.selected), foe = EntryTable.getEntry(1 - battle.selected);
        key(FIRE); // Бой: the skills
        key(FIRE); // the first, at the one foe
        waitUntil("the blows of the round", 20000, () -> battle.state == 1 && hero.tileWidth < hero.mapRows);
        assertEquals(60 - 12, foe.tileWidth);
        assertEquals(120 - 30, hero.tileWidth);
        int potions = state.bag[1].count;
        key(DOWN);
        key(FIRE); // Рюкзак: the potions
        key(FIRE); // the first, the HP potion
        waitUntil("the potion drunk", 20000, () -> battle.state == 1 && hero.tileWidth == 120);
        assertEquals(potions - 1, state.bag[1].count);
        key(DOWN);
        key(FIRE);
        assertEquals("Навык ещё не охладился", battle.message); // the bag again only three rounds later
        assertEquals("the Warrior falls in four more rounds", 4, fightOn(battle, foe));
        assertEquals(1, battle.endFlag); // the hero's side won
        java.util.Vector shown = (java.util.Vector) PlayerState2.queueA.elementAt(0);
        assertEquals("Опыт: 30", ((TextInfo) shown.elementAt(0)).text.toString());
        assertEquals("Деньги: 50", ((TextInfo) shown.elementAt(1)).text.toString());
        assertEquals(exp + 30, state.storage.weight);
        assertEquals(money + 50, state.storage.value);
    }

    @Test
    public void job16BTheNpcFightFledOrLost() {
        int exp = PlayerState2.getInstance().storage.weight;
        challenge();
        key(DOWN);
        key(DOWN);
        key(FIRE); // Сбежать
        waitUntil("the map", 30000, () -> GameEngine.state == 1);
        assertEquals(col, player().startTick / 16);
        BattleScreen battle = challenge();
        assertEquals("the hero falls in four rounds", 4, fightOn(battle, EntryTable.getEntry(1 - battle.selected)));
        assertEquals(2, battle.endFlag); // the Warrior's side won
        assertEquals(exp, PlayerState2.getInstance().storage.weight);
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
