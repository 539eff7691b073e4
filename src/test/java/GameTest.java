/*
 * Plays games by key presses on the one MIDlet the JVM shares, each test starting at its main
 * menu, and checks the board map, the side to move and the statistics. Statics carry over between
 * tests, so counts are compared with values read at the start of a test.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The jobs of a game, each from the main menu of one MIDlet. */
public class GameTest {

    /**
     * MenuScreen's state during play; frame calls play only in it.
     */
    private static final int PLAY = -1;

    @Before
    public void mainMenu() {
        Emu.toMainMenu();
    }

    /**
     * Copies under the lock that each frame holds, so no move lands mid-copy.
     */
    private static byte[] position() {
        synchronized (Emu.screen) {
            return Emu.screen.map.clone();
        }
    }

    private static String[] lines() {
        return (String[]) Emu.menuField("items");
    }

    @Test
    public void setupStartsAGameWithItsSettings() {
        MenuScreen.playMode = 0;
        MenuScreen.difficulty = 0;
        MenuScreen.playerColor = 0;
        Emu.press(Emu.FIRE);
        assertTrue(Emu.isShown(3));
        Emu.press(Emu.RSK);
        assertEquals(MenuScreen.STATE_MAINMENU, MenuScreen.currentState);
        // Two players and back, difficulty to hard, colour to white, then the first row.
        Emu.press(Emu.FIRE, Emu.DOWN, Emu.FIRE, Emu.FIRE, Emu.DOWN, Emu.FIRE, Emu.FIRE, Emu.DOWN, Emu.FIRE);
        Emu.press(Emu.UP, Emu.UP, Emu.UP, Emu.FIRE);
        assertEquals(PLAY, MenuScreen.currentState);
        assertTrue(DrawUtil.inGame && GameScreen.started);
        assertEquals(2, MenuScreen.difficulty);
        // The player took white, so the phone plays the first side and its mark stands on the right.
        assertEquals(0, Emu.screen.phoneSide);
        // startGame gives phoneSide 1 - playerColor = 0 and activeSide playerColor = 1.
        assertEquals(1, Emu.screen.menu.activeSide);
        // square(3,3) = (3+1)*10+3+1 = 44, the map index startGame fills with white.
        byte[] start = new byte[100];
        start[Emu.square(3, 3)] = start[Emu.square(4, 4)] = 2;
        start[Emu.square(3, 4)] = start[Emu.square(4, 3)] = 1;
        assertArrayEquals(start, position());
        assertEquals(0, GameScreen.stage);
    }

    @Test
    public void twoPlayersMoveInTurnsFlippingAndRefusingIllegalSquares() {
        Emu.newGame(1, 0, 0);
        byte[] start = position();
        // (3,3) is taken and (3,5) closes no line.
        Emu.press(Emu.FIRE, Emu.RIGHT, Emu.RIGHT, Emu.FIRE);
        // flip returns 0 for the taken (3,3) and for (3,5), map 46, which brackets no white disc,
        // so nothing is placed.
        assertArrayEquals(start, position());
        // At (4,5), map 56, the line west passes white 55 to black 54, so 55 turns black.
        Emu.press(Emu.DOWN, Emu.FIRE);
        assertEquals(1, Emu.screen.map[Emu.square(4, 5)]);
        assertEquals(1, Emu.screen.map[Emu.square(4, 4)]);
        assertEquals(1, GameScreen.stage);
        // White with the digit keys: up to (3,5), which closes (3,4).
        Emu.press(50, 53);
        // From 46 west, white passes black 45 to white 44, flipping only (3,4).
        assertEquals(2, Emu.screen.map[Emu.square(3, 5)]);
        assertEquals(2, Emu.screen.map[Emu.square(3, 4)]);
        assertEquals(0, GameScreen.stage);
    }

    @Test
    public void phoneAnswersWithALegalMoveAtEachDifficultyAsEitherColour() {
        for (int difficulty = 0; difficulty < 3; difficulty++) {
            for (int colour = 0; colour < 2; colour++) {
                Emu.newGame(0, difficulty, colour);
                int phone = Emu.screen.phoneSide;
                assertEquals(1 - colour, phone);
                if (colour == 0) {
                    Emu.press(Emu.DOWN, Emu.RIGHT, Emu.RIGHT, Emu.FIRE);
                }
                // The phone waits PHONE_WAIT frames before moving, leaving time to read the board
                // first.
                byte[] before = position();
                assertEquals(phone, GameScreen.stage);
                Emu.waitFor(() -> GameScreen.stage != phone);
                byte[] after = position();
                int placed = -1;
                for (int p = 0; p < 100; p++) {
                    if (before[p] == 0 && after[p] != 0) {
                        assertEquals(-1, placed);
                        placed = p;
                    }
                }
                // Replaying the filled square on the copy must flip something and give exactly the
                // phone's board, so its move was legal and fully applied.
                assertTrue(GameScreen.flip(before, placed, phone + 1, true) > 0);
                assertArrayEquals(after, before);
            }
        }
    }

    @Test
    public void aSideWithoutMovePassesAndTheEndIsCountedSavedAndLeadsToTheMainMenu() {
        Emu.newGame(1, 0, 0);
        // Black at (0,0), map 11, flips white 12 against black 13; white then has nothing to
        // bracket, while black can still play (7,5) against 87 and 88.
        Emu.setPosition(Emu.square(0, 1), 2, Emu.square(0, 2), 1, Emu.square(7, 6), 2, Emu.square(7, 7), 1);
        int total = DrawUtil.statTotal;
        int first = DrawUtil.statFirst;
        Emu.moveTo(0, 0);
        Emu.press(Emu.FIRE);
        assertTrue(Emu.isShown(8));
        assertArrayEquals(new String[] {"White must pass"}, lines());
        Emu.press(Emu.FIRE);
        assertEquals(PLAY, MenuScreen.currentState);
        assertEquals(0, GameScreen.stage);
        Emu.moveTo(7, 5);
        Emu.press(Emu.FIRE);
        assertTrue(Emu.isShown(8) && GameScreen.finished);
        // Black then holds 11, 12, 13, 86, 87 and 88, white none, and no side can move, so endGame
        // counts 6 : 0.
        assertArrayEquals(new String[] {"Black 6 : 0 White", "Black wins"}, lines());
        assertEquals(total + 1, DrawUtil.statTotal);
        assertEquals(first + 1, DrawUtil.statFirst);
        assertEquals(6, DrawUtil.statBest);
        // Zeroing the counts and reading the record back shows that endGame saved them.
        synchronized (Emu.screen) {
            DrawUtil.statTotal = DrawUtil.statFirst = DrawUtil.statBest = 0;
            Emu.screen.menu.drawUtil.loadData();
        }
        assertEquals(total + 1, DrawUtil.statTotal);
        assertEquals(6, DrawUtil.statBest);
        Emu.press(Emu.FIRE);
        assertEquals(MenuScreen.STATE_MAINMENU, MenuScreen.currentState);
        assertFalse(DrawUtil.inGame);
    }

    @Test
    public void optionsInPlayContinueToggleMusicShowHelpAndQuit() {
        Emu.newGame(1, 0, 0);
        Emu.press(Emu.DOWN, Emu.RIGHT, Emu.RIGHT, Emu.FIRE);
        byte[] position = position();
        Emu.press(Emu.LSK);
        assertTrue(Emu.isShown(4) && GameScreen.optionsOpen);
        Emu.press(Emu.FIRE);
        assertEquals(PLAY, MenuScreen.currentState);
        assertArrayEquals(position, position());
        boolean music = DrawUtil.isMusicOn(0);
        Emu.press(Emu.LSK, Emu.DOWN, Emu.FIRE);
        assertEquals(!music, DrawUtil.isMusicOn(0));
        Emu.press(Emu.DOWN, Emu.FIRE);
        assertTrue(Emu.isShown(5));
        Emu.press(Emu.RSK);
        assertTrue(Emu.isShown(4));
        Emu.press(Emu.UP, Emu.FIRE);
        assertTrue(Emu.isShown(0));
        Emu.press(Emu.RIGHT, Emu.FIRE);
        assertEquals(PLAY, MenuScreen.currentState);
        assertArrayEquals(position, position());
        assertEquals(1, GameScreen.stage);
        // A confirmed quit question makes frame set the main menu.
        Emu.press(Emu.LSK, Emu.UP, Emu.FIRE, Emu.FIRE);
        assertEquals(MenuScreen.STATE_MAINMENU, MenuScreen.currentState);
    }

    @Test
    public void nothingOnTheBoardMovesWhilePaused() {
        Emu.newGame(0, 0, 1);
        Emu.screen.hideNotify();
        byte[] start = position();
        // One second is twice the 10 frames of 50 ms the phone waits, so unpaused it would have
        // moved.
        Emu.sleep(1000);
        assertArrayEquals(start, position());
        // Any key makes frame call showNotify; play then returns early on the phone's turn, so the
        // phone moves, not the cursor.
        Emu.press(Emu.RIGHT);
        Emu.waitFor(() -> GameScreen.stage == 1);
    }
}
