package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The paged list and the number input as the screens drive them (SellScreen, TradeScreen): the
 * list set up by setPageSizeReset, then the actions MainCanvas makes of the keys, 3 up, 1 down,
 * 6 page up and 8 page down, handed to handleListNav; digits to pushDigit, back to popDigit.
 */
public class GameMenuTest {

    @BeforeClass
    public static void startWithTheGameCanvas() {
        EmulatorHarness.start(EmulatorHarness.Idle.class.getName());
        MainCanvas.getInstance(); // sizes GameData from the 240x320 full-screen canvas
    }

    @AfterClass
    public static void stop() {
        EmulatorHarness.stop();
    }

    private static void key(int action, boolean handled, int cursor, int pageStart) {
        assertEquals(handled, GameMenu.handleListNav(action));
        assertEquals("cursor", cursor, GameMenu.cursorRow);
        assertEquals("page start", pageStart, GameMenu.scrollStep);
    }

    @Test
    public void cursorWrapsAndPagesStopAtBothEndsOfTheList() {
        GameMenu.setPageSizeReset(true, (short) 25, (byte) 21);
        assertEquals(10, GameMenu.pageRows); // 220 pixels of 21-pixel rows
        key(6, false, 0, 0);
        key(3, true, 24, 15); // up from the first row: the last row, on the last full page
        key(8, false, 24, 15);
        key(6, true, 5, 5);
        key(6, true, 0, 0); // clamped at the top, cursor on the top row
        key(8, true, 10, 10);
        key(8, true, 20, 20);
        key(8, false, 20, 20);
        for (int i = 0; i < 3; i++) GameMenu.handleListNav(1);
        key(1, true, 24, 20);
        key(1, true, 0, 0); // down from the last row: back to the top
        for (int i = 0; i < 8; i++) GameMenu.handleListNav(1);
        key(1, true, 9, 1); // on the page's last row the page moves down one row
        GameMenu.setPageSizeReset(false, (short) 1, (byte) 21); // the list shrinks under the cursor
        assertEquals("cursor", 0, GameMenu.cursorRow);
        assertEquals("page start", 0, GameMenu.scrollStep);

        GameMenu.setPageSizeReset(true, (short) 3, (byte) 21); // shorter than a page
        key(3, true, 2, 0);
        key(8, false, 2, 0);
        key(1, true, 0, 0);
    }

    @Test
    public void anEmptyListLeavesNoRowToPick() {
        // SellScreen, AssignDutyScreen and TradeScreen4 read cursorRow -1 as "nothing to pick";
        // any other row is used as an index into the (empty) list.
        GameMenu.setPageSizeReset(true, (short) 0, (byte) 21);
        assertEquals(-1, GameMenu.cursorRow);
        GameMenu.handleListNav(1);
        assertEquals(-1, GameMenu.cursorRow);
    }

    @Test
    public void numberInputReplacesTheShownValueThenBuildsAtMostTwoDigitsUnderTheCap() {
        GameMenu.startNumberInput(1, -1); // TradeScreen: no cap of its own
        GameMenu.pushDigit(0);
        assertEquals(1, GameMenu.getEnteredNumber()); // a 0 leaves the shown value
        GameMenu.pushDigit(7);
        GameMenu.pushDigit(8);
        GameMenu.pushDigit(9);
        assertEquals(78, GameMenu.getEnteredNumber());
        assertTrue(GameMenu.popDigit());
        assertTrue(GameMenu.popDigit());
        assertFalse(GameMenu.popDigit()); // nothing left: the screen leaves the input
        assertEquals(0, GameMenu.getEnteredNumber());
        GameMenu.pushDigit(4);
        assertEquals(4, GameMenu.getEnteredNumber());

        GameMenu.startNumberInput(30, 30); // SellScreen: starts at the held count, its cap
        GameMenu.pushDigit(4);
        GameMenu.pushDigit(5);
        assertEquals(30, GameMenu.getEnteredNumber());
    }
}
