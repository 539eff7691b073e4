/*
 * Creates the display and GameScreen once, on the first startApp, then forwards pause and destroy
 * to that screen; static fields expose the running instance and screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GMIDlet extends MIDlet {

    public static GMIDlet instance;
    public static GameScreen screen;

    public static Display display;

    public GMIDlet() {
        instance = this;
    }

    public final void startApp() {
        // startApp also runs on resume, so the null check keeps one screen.
        if (display == null) {
            display = Display.getDisplay(this);
            screen = new GameScreen();

            display.setCurrent(screen);
        }
    }

    public final void pauseApp() {
        screen.hideNotify();
    }

    public final void destroyApp(boolean unconditional) {
        screen.stopGame(true);
        screen.hideNotify();

        notifyDestroyed();
    }

    public static final void shutdown() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
