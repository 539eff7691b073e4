/*
 * Plays one scripted game under a given descriptor and checks the promotion page that follows the
 * result. With a promo URL, the left soft key hands the URL on, which shows up through the
 * emulator's message listener, and another MIDlet becomes current. Without one, only the right
 * soft key acts.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** The promotion page after a game's result, as the MIDlet's attributes set it. */
public class PromoTest {

    /** Starts with the descriptor and plays a game that ends with black's first move. */
    private static void showResultOfAGame(String jad) {
        Emu.start(PromoTest.class.getResource(jad).getPath());
        Emu.press(Emu.FIRE, Emu.RSK);
        Emu.newGame(1, 0, 0);
        Emu.setPosition(Emu.square(3, 4), 2, Emu.square(3, 5), 1);
        Emu.press(Emu.FIRE);
        assertTrue(Emu.isShown(8) && GameScreen.finished);
        Emu.press(Emu.FIRE);
        assertTrue(Emu.isShown(11));
        assertEquals("Another game by the same makers.", String.join(" ", (String[]) Emu.menuField("items")));
    }

    @Test
    public void promotionFollowsTheResultAndItsKeyHandsOnPromoUrl() {
        Vector<String> shown = new Vector<>();
        Message.addListener((level, title, text, error) -> shown.add(text));
        showResultOfAGame("/promo.jad");
        Emu.press(Emu.LSK);
        // The message may arrive after the key press returns, so the test waits for the first one
        // before checking it.
        Emu.waitFor(() -> !shown.isEmpty());
        assertTrue(shown.get(0).endsWith(": http://localhost:8080/more"));
        assertNotSame(GMIDlet.instance, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void withoutPromoUrlOnlyBackActs() {
        showResultOfAGame("/promo-text-only.jad");
        // Neither key leaves the page when no URL is set.
        Emu.press(Emu.LSK, Emu.FIRE);
        assertTrue(Emu.isShown(11));
        Emu.press(Emu.RSK);
        assertEquals(MenuScreen.STATE_MAINMENU, MenuScreen.currentState);
    }
}
