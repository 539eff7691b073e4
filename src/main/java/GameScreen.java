import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The full-screen canvas of the whole program. Its frame loop drives MenuScreen and plays the
 * game. The position is a 10-wide byte map with a one-square border, square (row, col) at
 * (row + 1) * 10 + col + 1: 0 empty, 1 the first side's disc (black), 2 the second side's (white).
 */
public final class GameScreen extends GameCanvas implements Runnable {

    public static boolean started, finished, paused, optionsOpen;
    /** The side to move: 0 the first side, 1 the second. */
    public static int stage;

    private static final int FRAME_MS = 50;
    /**
     * The time a frame takes off MenuScreen's splash timer, in hundredths of a second, so the
     * splash lasts 3 s.
     */
    private static final int FRAME_HUNDREDTHS = FRAME_MS / 10;
    /** Frames the phone waits before it moves, so the player sees the board first. */
    private static final int PHONE_WAIT = 10;
    /** The eight directions on the map. */
    private static final int[] DIRECTIONS = {-11, -10, -9, -1, 1, 9, 10, 11};

    final MenuScreen menu;
    /** Keys pressed and not yet handled, one a frame. */
    final Vector keys = new Vector();
    private boolean running = true;

    final byte[] map = new byte[100];
    int cursor;
    /** The side that the phone plays, -1 with two players. */
    int phoneSide = -1;
    private MoveSearcher searcher;
    private int wait;

    public GameScreen() {
        super(false);
        setFullScreenMode(true);
        DrawUtil.screenWidth = getWidth();
        DrawUtil.screenHeight = getHeight();
        DrawUtil.centerX = DrawUtil.screenWidth / 2;
        DrawUtil.centerY = DrawUtil.screenHeight / 2;
        menu = new MenuScreen(DrawUtil.screenWidth, DrawUtil.screenHeight);
        // The start-up screen stays until the last load step has run.
        menu.announceStep = 8;
        new Thread(this).start();
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                int pressed = 0;
                if (!keys.isEmpty()) {
                    pressed = ((Integer) keys.firstElement()).intValue();
                    keys.removeElementAt(0);
                }
                frame(getGraphics(), pressed);
            }
            flushGraphics();
            long left = FRAME_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 0 ? left : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    private void frame(Graphics g, int pressed) {
        if (paused && pressed != 0) {
            showNotify();
        }
        if (menu.getState() == MenuScreen.STATE_INIT) {
            menu.load();
        }
        boolean wasPlaying = menu.getState() == -1;
        menu.input(FRAME_HUNDREDTHS, pressed);
        if (menu.getState() == MenuScreen.STATE_MAINMENU) {
            switch (menu.selReturn) {
                case 0:
                    menu.enterSubMenu(3, "");
                    break;
                case 1:
                    menu.enterSubMenu(4, "");
                    break;
                case 3:
                    menu.enterSubMenu(5, "");
                    break;
                case 6:
                    GMIDlet.shutdown();
                    return;
            }
        } else if (menu.isShownMenu(3) && menu.selReturn == 0) {
            startGame();
        } else if (MenuScreen.confirmed) {
            // Yes to the quit question.
            MenuScreen.confirmed = false;
            menu.setState(MenuScreen.STATE_MAINMENU);
        } else if (menu.isShownMenu(8) && menu.selReturn >= 0) {
            closeMessage();
        } else if (wasPlaying && menu.getState() == -1 && !paused) {
            play();
        }
        if (DrawUtil.inGame && (menu.getState() == -1 || menu.isShownMenu(8))) {
            paintBoard(g);
        }
        menu.update(g);
    }

    private void startGame() {
        for (int i = 0; i < map.length; i++) {
            map[i] = 0;
        }
        map[44] = map[55] = 2;
        map[45] = map[54] = 1;
        cursor = 44;
        stage = 0;
        wait = 0;
        started = true;
        finished = false;
        // playMode: 0 against the phone, 1 two players.
        phoneSide = MenuScreen.playMode == 0 ? 1 - MenuScreen.playerColor : -1;
        if (phoneSide >= 0) {
            searcher = new MoveSearcher(MenuScreen.playerColor + 1, phoneSide + 1);
            searcher.setMode(MenuScreen.difficulty);
        }
        // The phone's mark stands on the left, by the second side's count, when activeSide is 0.
        menu.activeSide = MenuScreen.playerColor;
        DrawUtil.inGame = true;
        menu.setState(-1);
    }

    /** Reads the keys from MenuScreen's flags, which its input has just set for this frame. */
    private void play() {
        if (stage == phoneSide) {
            if (++wait > PHONE_WAIT) {
                wait = 0;
                byte[] move = searcher.chooseMove(map);
                place(move[0] * 10 + move[1]);
            }
            return;
        }
        int row = cursor / 10;
        int col = cursor % 10;
        if (menu.aUp) {
            row--;
        } else if (menu.aDown) {
            row++;
        } else if (menu.aLeft) {
            col--;
        } else if (menu.aRight) {
            col++;
        } else if (menu.aSelect && flip(map, cursor, stage + 1, false) > 0) {
            place(cursor);
            return;
        }
        if (row >= 1 && row <= 8 && col >= 1 && col <= 8) {
            cursor = row * 10 + col;
        }
    }

    /**
     * Counts the discs that a disc of colour c at square p would flip, and with apply places it
     * and flips them. The border is empty, so every line stops there.
     */
    static int flip(byte[] map, int p, int c, boolean apply) {
        if (map[p] != 0) {
            return 0;
        }
        int flipped = 0;
        for (int d = 0; d < DIRECTIONS.length; d++) {
            int q = p + DIRECTIONS[d];
            while (map[q] == 3 - c) {
                q += DIRECTIONS[d];
            }
            if (map[q] == c) {
                for (int r = p + DIRECTIONS[d]; r != q; r += DIRECTIONS[d]) {
                    flipped++;
                    if (apply) {
                        map[r] = (byte) c;
                    }
                }
            }
        }
        if (apply && flipped > 0) {
            map[p] = (byte) c;
        }
        return flipped;
    }

    private boolean hasMove(int side) {
        for (int p = 11; p <= 88; p++) {
            if (p % 10 != 0 && p % 10 != 9 && flip(map, p, side + 1, false) > 0) {
                return true;
            }
        }
        return false;
    }

    private int count(int c) {
        int n = 0;
        for (int p = 0; p < map.length; p++) {
            if (map[p] == c) {
                n++;
            }
        }
        return n;
    }

    /**
     * Makes the move of the side to move, then hands the turn on: to the other side where it can
     * move, else back with a pass message, else the game ends.
     */
    private void place(int p) {
        flip(map, p, stage + 1, true);
        if (hasMove(1 - stage)) {
            stage = 1 - stage;
        } else if (hasMove(stage)) {
            menu.enterSubMenu(8, DrawUtil.texts[13 - stage] + " " + DrawUtil.texts[23]);
        } else {
            endGame();
        }
    }

    /**
     * Counts the game in the statistics, saves them and shows the result.
     */
    private void endGame() {
        finished = true;
        int first = count(1);
        int second = count(2);
        DrawUtil.statTotal++;
        if (first != second) {
            if (first > second) {
                DrawUtil.statFirst++;
            } else {
                DrawUtil.statSecond++;
            }
            DrawUtil.statBest = Math.max(DrawUtil.statBest, Math.max(first, second));
        }
        DrawUtil.saveSettings();
        String result = first == second ? DrawUtil.texts[25]
                : DrawUtil.texts[first > second ? 12 : 13] + " " + DrawUtil.texts[24];
        menu.enterSubMenu(8, DrawUtil.texts[12] + " " + first + " : " + second + " " + DrawUtil.texts[13] + "\n" + result);
    }

    /**
     * After a pass play goes on; after the result the promotion page, where the MIDlet's
     * attributes carry one, or the main menu follows.
     */
    private void closeMessage() {
        if (!finished) {
            menu.setState(-1);
        } else if (DrawUtil.promoText != null) {
            DrawUtil.inGame = false;
            menu.updateVolume(false);
            menu.enterSubMenu(11, "");
        } else {
            menu.setState(MenuScreen.STATE_MAINMENU);
        }
    }

    /**
     * The board between the title bar and the bottom bar, which are left as they are.
     */
    private void paintBoard(Graphics g) {
        int top = menu.getTopBarHeight();
        int height = DrawUtil.screenHeight - menu.getBottomBarHeight() - top;
        int cell = Math.min(DrawUtil.screenWidth, height) / 8;
        int left = (DrawUtil.screenWidth - 8 * cell) / 2;
        int boardTop = top + (height - 8 * cell) / 2;
        g.setColor(0);
        g.fillRect(0, top, DrawUtil.screenWidth, height);
        g.setColor(0x007030);
        g.fillRect(left, boardTop, 8 * cell, 8 * cell);
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                int x = left + col * cell;
                int y = boardTop + row * cell;
                g.setColor(0x004010);
                g.drawRect(x, y, cell, cell);
                int disc = map[(row + 1) * 10 + col + 1];
                if (disc != 0) {
                    g.setColor(disc == 1 ? 0 : 0xFFFFFF);
                    g.fillArc(x + 2, y + 2, cell - 4, cell - 4, 0, 360);
                }
            }
        }
        g.setColor(0xFF8040);
        g.drawRect(left + (cursor % 10 - 1) * cell + 1, boardTop + (cursor / 10 - 1) * cell + 1, cell - 2, cell - 2);
        // The first side's count stands on the right, where mode 0 puts the turn marker.
        menu.paintTitle(g, count(2), count(1), stage);
    }

    protected void keyPressed(int keyCode) {
        keys.addElement(new Integer(keyCode));
    }

    /**
     * Called by the platform, and by GMIDlet when the MIDlet pauses: nothing on the board moves
     * until the screen is shown again or a key is pressed.
     */
    public void hideNotify() {
        paused = true;
        DrawUtil.stopSound();
    }

    protected void showNotify() {
        paused = false;
        menu.updateVolume(false);
    }

    /**
     * Ends the frame loop and the sound; with save, the settings are saved as well.
     */
    public void stopGame(boolean save) {
        running = false;
        DrawUtil.stopSound();
        if (save) {
            DrawUtil.saveSettings();
        }
    }
}
