/*
 * Drives the emulated MIDlet through each page reachable from its main menu and checks that page's
 * lines, state fields and key handling. Each test starts from the main menu that mainMenu
 * restores. open counts down-presses from the first entry, and lines reads the shown page's items
 * field for the assertions.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The jobs of the menus, each from the main menu of one MIDlet. */
public class MenuTest {

    private static final int MAIN = MenuScreen.STATE_MAINMENU;

    private static String[] lines() {
        return (String[]) Emu.menuField("items");
    }

    /** Main-menu entry i, reached with the down key. */
    private static void open(int entry) {
        // Counting presses assumes the cursor starts on the first entry.
        for (int i = 0; i < entry; i++) {
            Emu.press(Emu.DOWN);
        }
        Emu.press(Emu.FIRE);
    }

    @Before
    public void mainMenu() {
        Emu.toMainMenu();
    }

    @Test
    public void cursorMovesWithArrowsAndDigits() {
                Emu.press(Emu.DOWN, 56, Emu.FIRE);
        assertTrue(Emu.isShown(7));
        Emu.press(Emu.RSK);
        Emu.press(56, 56, 56, Emu.UP, 50, 53);
        assertTrue(Emu.isShown(4));
    }

    @Test
    public void optionsFlipMusicAndSwitchLanguage() {
                open(1);
        assertFalse(DrawUtil.isMusicOn(0));
        // Music starts off here and fire turns it on; the left soft key then turns it back off.
        Emu.press(Emu.FIRE);
        assertTrue(DrawUtil.isMusicOn(0));
        assertEquals("On", DrawUtil.musicStatus());
        Emu.press(Emu.LSK);
        assertEquals("Off", DrawUtil.musicStatus());
        Emu.press(Emu.DOWN, Emu.FIRE);
        assertTrue(Emu.isShown(1));
        // The second language entry switches the labels to German and returns straight to the main
        // menu.
        Emu.press(Emu.DOWN, Emu.FIRE);
        assertEquals(MAIN, MenuScreen.currentState);
        assertEquals("Spielen", lines()[0]);
        assertEquals("Beenden", lines()[6]);
        open(1);
        // Down and fire reopen the language page, and fire without moving picks its first entry,
        // which restores English.
        Emu.press(Emu.DOWN, Emu.FIRE, Emu.FIRE);
        assertEquals("Play", lines()[0]);
    }

    @Test
    public void statisticsShowTheStoredFigures() {
                open(2);
        assertEquals(Arrays.asList("Games played", "0", "", "Draws", "0", "", "Wins: Black / White", "0        0", "",
                "Best score", "0"), Arrays.asList(lines()));
        Emu.press(Emu.RSK);
        // The page reads these static figures each time it opens, and draws are derived: 6 games
        // with 3 and 1 wins show 6 - 3 - 1 = 2.
        DrawUtil.statTotal = 6;
        DrawUtil.statFirst = 3;
        DrawUtil.statSecond = 1;
        DrawUtil.statBest = 40;
        open(2);
        assertEquals(Arrays.asList("6", "2", "3        1", "40"),
                Arrays.asList(lines()[1], lines()[4], lines()[7], lines()[10]));
    }

    @Test
    public void helpAndAboutScrollAndGoBack() {
                open(3);
        assertTrue(Emu.isShown(5));
        assertEquals(Boolean.TRUE, Emu.menuField("scrollable"));
        // Each arrow moves scrollOffset by one, so two downs give 2 and one up gives 1.
        Emu.press(Emu.DOWN, Emu.DOWN);
        assertEquals(2, Emu.menuField("scrollOffset"));
        Emu.press(Emu.UP);
        assertEquals(1, Emu.menuField("scrollOffset"));
        Emu.press(Emu.RSK);
        assertEquals(MAIN, MenuScreen.currentState);
        open(4);
        assertEquals("Version: 1.0.0", lines()[lines().length - 1]);
        Emu.press(Emu.RSK);
        assertEquals(MAIN, MenuScreen.currentState);
    }

    @Test
    public void linkPageReturnsOnNo() {
                open(5);
        assertTrue(Emu.isShown(10));
        Emu.press(Emu.RSK);
        assertEquals(MAIN, MenuScreen.currentState);
    }

}
