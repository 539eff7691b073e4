/*
 * Takes both exits, the link answered yes and the last main-menu row, and checks that each ends
 * the MIDlet; the second also checks that a saved language survives a new start.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** The ways out of the MIDlet. */
public class ExitTest {

    @Test
    public void linkYesHandsTheLinkToThePlatformAndEnds() {
        Vector<String> shown = new Vector<>();
        Message.addListener((level, title, text, error) -> shown.add(text));
        Emu.mainMenu();
        Emu.press(Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.FIRE, Emu.LSK);
        Emu.waitFor(() -> !shown.isEmpty());
        assertTrue(shown.get(0).endsWith(": http://localhost:8080/reversi"));
        assertNotSame(GMIDlet.instance, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void exitEndsTheMidletAndTheNextStartReadsWhatWasSaved() {
        // A file record store under a new id each run starts empty and outlives the MIDlet.
        String[] fileStore = {"--rms", "file", "--id", "test-" + System.nanoTime()};
        Emu.mainMenu(fileStore);
        Emu.press(Emu.DOWN, Emu.FIRE, Emu.DOWN, Emu.FIRE, Emu.DOWN, Emu.FIRE);
        assertEquals(1, DrawUtil.language);
        GMIDlet midlet = GMIDlet.instance;
        // Row 6 makes frame call GMIDlet.shutdown.
        Emu.press(Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.FIRE);
        assertNull(GMIDlet.instance);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        // Reset first, so only loadData reading the record can bring back 1.
        DrawUtil.language = 0;
        Emu.start(System.getProperty("jad"), fileStore);
        assertEquals(1, DrawUtil.language);
    }
}
