import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Hosts the MIDlet in MicroEmulator's headless mode, as the README's start command hosts it in
 * the window, and presses its keys.
 */
final class Emu {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    static GameScreen screen;

    /** Starts the MIDlet and waits for the language page. */
    static GameScreen start(String jad) {
        // A MIDlet started before in this JVM leaves its display behind.
        GMIDlet.display = null;
        GMIDlet.screen = null;
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system",
                "GMIDlet", "--propertiesjad", jad});
        waitFor(() -> GMIDlet.screen != null && isShown(1));
        screen = GMIDlet.screen;
        return screen;
    }

    /** Starts the MIDlet with the README's descriptor, takes English and no sound. */
    static GameScreen mainMenu() {
        start(System.getProperty("jad"));
        press(FIRE, RSK);
        waitFor(() -> MenuScreen.currentState == MenuScreen.STATE_MAINMENU);
        return screen;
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
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (GMIDlet.screen != null) {
            synchronized (GMIDlet.screen) {
                // The frame that made it true ends first.
            }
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
