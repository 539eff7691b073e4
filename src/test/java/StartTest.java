/*
 * Starts the MIDlet and checks the start-up pages in order through to the main menu. A watcher
 * thread records each change of MenuScreen.currentState while start runs.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StartTest {

    @Test
    public void startUpPassesLogoSplashLanguagesAndSoundQuestionToMainMenu() throws InterruptedException {
        List<Integer> states = new ArrayList<>();
        Thread watcher = new Thread(() -> {
            // Busy-polls so that short-lived states such as the splash are caught; the list is
            // read only after join, once the thread has stopped.
            while (!Thread.interrupted()) {
                if (states.isEmpty() || states.get(states.size() - 1) != MenuScreen.currentState) {
                    states.add(MenuScreen.currentState);
                }
            }
        });
        watcher.start();
        Emu.start(System.getProperty("jad"));
        watcher.interrupt();
        watcher.join();
        // The start-up screen, the splash, then the language page that start waited for.
        assertEquals(MenuScreen.STATE_SPLASH, (int) states.get(states.lastIndexOf(MenuScreen.STATE_INIT) + 1));
        assertArrayEquals(new String[] {"English", "Deutsch"}, (String[]) Emu.menuField("items"));
        // Fire picks the first language, and the left soft key on the next page leads to the main
        // menu with music on.
        Emu.press(Emu.FIRE);
        assertTrue(Emu.isShown(9));
        Emu.press(Emu.LSK);
        assertEquals(MenuScreen.STATE_MAINMENU, MenuScreen.currentState);
        assertEquals(7, Emu.screen.menu.itemCount);
        assertTrue(DrawUtil.isMusicOn(0));
    }
}
