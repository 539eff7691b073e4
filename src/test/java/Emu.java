import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Hosts the MIDlet in MicroEmulator's headless mode, as the README's start command hosts it in
 * the window, and presses its keys.
 */
final class Emu {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    static GameScreen screen;

    /** Starts the MIDlet, with MicroEmulator's options before its name, and waits for the language page. */
    static GameScreen start(String jad, String... options) {
        // A MIDlet that an earlier test started in this JVM ends first, its last frame too, and
        // leaves its display behind.
        if (GMIDlet.instance != null) {
            synchronized (GMIDlet.screen) {
                GMIDlet.shutdown();
            }
            sleep(200);
        }
        GMIDlet.display = null;
        GMIDlet.screen = null;
        List<String> args = new ArrayList<>(Arrays.asList(options));
        args.addAll(Arrays.asList("--resizableDevice", "240", "320", "--appclassloader", "system",
                "GMIDlet", "--propertiesjad", jad));
        Headless.main(args.toArray(new String[0]));
        waitFor(() -> GMIDlet.screen != null && isShown(1));
        screen = GMIDlet.screen;
        return screen;
    }

    /** Starts the MIDlet with the README's descriptor, takes English and no sound. */
    static GameScreen mainMenu(String... options) {
        start(System.getProperty("jad"), options);
        press(FIRE, RSK);
        waitFor(() -> MenuScreen.currentState == MenuScreen.STATE_MAINMENU);
        return screen;
    }

    /**
     * Brings this JVM's MIDlet to the main menu, starting it first where no test has. A test class
     * runs in a JVM of its own; a MIDlet started again in the same JVM keeps the statics of the
     * one before.
     */
    static void toMainMenu() {
        if (screen == null) {
            mainMenu();
        }
        synchronized (screen) {
            screen.menu.setState(MenuScreen.STATE_MAINMENU);
        }
    }

    /** A new game from the main menu with the given setup (page 3's players, difficulty, colour). */
    static void newGame(int players, int difficulty, int colour) {
        toMainMenu();
        MenuScreen.playMode = players;
        MenuScreen.difficulty = difficulty;
        MenuScreen.playerColor = colour;
        press(FIRE, FIRE);
    }

    /** The map index of square (row, col). */
    static int square(int row, int col) {
        return (row + 1) * 10 + col + 1;
    }

    /** Clears the board and puts the given discs, pairs of square and colour, on it. */
    static void setPosition(int... discs) {
        synchronized (screen) {
            Arrays.fill(screen.map, (byte) 0);
            for (int i = 0; i < discs.length; i += 2) {
                screen.map[discs[i]] = (byte) discs[i + 1];
            }
        }
    }

    /** Moves the board's cursor to square (row, col) with the arrows. */
    static void moveTo(int row, int col) {
        while (screen.cursor / 10 - 1 != row) {
            press(screen.cursor / 10 - 1 < row ? DOWN : UP);
        }
        while (screen.cursor % 10 - 1 != col) {
            press(screen.cursor % 10 - 1 < col ? RIGHT : LEFT);
        }
    }

    /** Presses each key and returns once the frame that handled it has ended. */
    static void press(int... codes) {
        for (int code : codes) {
            screen.keyPressed(code);
            // The frame that took the key holds the screen's lock until it ends.
            waitFor(screen.keys::isEmpty);
        }
    }

    static boolean isShown(int page) {
        return GMIDlet.screen.menu.isShownMenu(page);
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(5);
        }
        if (GMIDlet.screen != null) {
            synchronized (GMIDlet.screen) {
                // The frame that made it true ends first.
            }
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A private field of the menu, such as the lines of the page shown. */
    static Object menuField(String name) {
        try {
            Field field = MenuScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(screen.menu);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
