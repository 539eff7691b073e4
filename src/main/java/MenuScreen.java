/*
 * Runs the menu side of the program: a loading screen, a timed splash, a sliding main menu, a set
 * of numbered submenus and the in-game title bars. The owner calls load() repeatedly until
 * loadStep passes announceStep; input(elapsed, key) then advances the state machine once per
 * frame, and update(g) draws the current state and puts the soft-key labels on top. Images must be
 * loaded by initMenu (load step 6) before rescale (step 8), prepareLayout or any painting that
 * uses them, because those read images and SPRITE_Y. Choices go back through selReturn and the
 * static fields confirmed, playMode, difficulty and playerColor.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives the startup screens, the main menu, the submenus shown in state STATE_SUBMENU, the
 * soft-key labels and the in-game title bars. State -1 is the in-game overlay, where only the left
 * soft key (opening options) is handled.
 */
public final class MenuScreen {

    /**
     * Ids compared against currentState in input, update and isRendering; any other value, such as
     * the overlay -1, makes isRendering return false and update draw only the labels.
     */
    public static final int
            STATE_INIT = 0,
            STATE_SPLASH = 1,
            STATE_MAINMENU = 3,
            STATE_SUBMENU = 5;
    /**
     * Frame index into SPRITE_FRAMES, 0..7. It advances every second input frame in the main menu
     * and submenus, so one full cycle takes 16 frames.
     */
    private int contentY;
    /**
     * Vertical offset of the top background image: (screenHeight - 128) / 8 when positive, else 0.
     * For example, a 320 px screen gives 24.
     */
    private int hOffset;
    /**
     * Eight source rectangles {x, y, width, height} inside images[23], drawn centred at menuY. The
     * row count must stay 8 because contentY wraps to 0 after 7.
     */
    private final int[][] SPRITE_FRAMES = {
        {0, 0, 43, 33},
        {43, 0, 34, 33},
        {77, 0, 32, 30},
        {109, 0, 34, 33},
        {0, 33, 43, 33},
        {43, 34, 34, 32},
        {77, 30, 32, 27},
        {109, 34, 34, 32}
    };
    /**
     * SPRITE_X is the edge of one square cursor frame in images[2], with frames side by side so
     * frame n starts at n * SPRITE_X. SPRITE_Y is the row height used by most submenu layouts.
     */
    private int SPRITE_X, SPRITE_Y;
    /**
     * Static, so the state outlives an instance and is shared with any code that reads it.
     */
    public static int currentState;
    /**
     * Y of the loading-bar dots, 75% of the screen height. It stays 0 until rescale runs at load
     * step 8, so earlier loading frames draw the bar at the top.
     */
    public int horizonY;
    /**
     * Action flags rebuilt by setSoftKeys from the single key code of the current frame, then read
     * by the rest of input.
     */
    boolean
            aUp,
            aDown,
            aLeft,
            aRight,
            aSelect,
            aRSK;
    public boolean aLSK;
    /**
     * Splash countdown in the same units as input's elapsed argument, starting at 300.
     */
    private int loadingTimer;
    /**
     * In the main menu this is a visible-row index that getScrolledIndex turns into an item index;
     * in submenus it is the item index itself.
     */
    private int selection;
    /**
     * Counts calls to load(); the init state compares it with announceStep, and the loading bar
     * uses it for progress.
     */
    public int loadStep;
    /**
     * panelY - 22, set by rescale. It is the base y for list rows and for the animated sprite
     * drawn by paintSlider.
     */
    private int menuY;
    public int itemCount;
    /**
     * Row limit for scrolling lists, derived in rescale from the space below the panel.
     */
    public int maxVisibleRows;
    /**
     * Index of the first item shown; clamped to 0..itemCount - visibleRows wherever it changes.
     */
    private int scrollOffset;
    /**
     * Rows drawn at once. Only updateScrollRange and submenu 8 set it, and every list loop and
     * scroll clamp depends on it.
     */
    private int visibleRows;
    private String[] items;
    /**
     * Text indices shown in options submenu 4. The handlers act on these ids, not on row
     * positions, so their order can change without touching input.
     */
    private int[] itemIds;
    private int itemsX;
    private int submenuX;
    private int textTopY;
    private int subMenuHeight;
    private int subMenuWidth;
    /**
     * Decoded images in fixed slots; each drawing method refers to its slot number directly.
     */
    private Image[] images;
    public int softKeyX;
    public int softKeyY;
    private int topTileWidth;
    private int cmdX;
    private int pageWidth;
    public int announceStep;
    /**
     * False when every item fits in visibleRows. Then no scrolling happens and no arrows are
     * drawn.
     */
    private boolean scrollable;
    /**
     * -1 means nothing chosen; resetAll restores it on every state change.
     */
    public int selReturn; // contains the index of the selected menu item
    public int submenu;
    /**
     * Drives the cursor animation: animTick % 18 / 3 steps through frames 0..5, three frames each.
     */
    private int animTick;
    /**
     * Incremented on every input call. ticker / 5 parity swaps the scroll-arrow images every 5
     * calls, and paintTitle alternates its blinking image on ticker % 2.
     */
    private long ticker;
    /**
     * Set to -1 or 1 by up/down navigation and reset to 0 by the next arrow drawing, so the 2 px
     * arrow nudge lasts one frame.
     */
    private int scrollDir;
    /**
     * Static flag raised when the first button of confirmation submenu 0 is chosen; nothing here
     * clears it except the constructor.
     */
    public static boolean confirmed;
    public String lsk_text;
    private String rsk_text;
    public DrawUtil drawUtil;
    /**
     * Picks which side of the title bar gets images[16] when playMode is 0; the constructor sets
     * -1.
     */
    public int activeSide;
    /**
     * Tile counts for the title bars, computed by prepareLayout as a rounded-up division so the
     * row of tiles never leaves a gap.
     */
    public static int topTileCount;
    public static int bottomTileCount;
    private int topLeftWidth;
    private int bottomLeftWidth;
    private int bottomTileWidth;
    /**
     * Slide-in progress for the main menu. input counts it down from 15 to 0, and 0 means fully in
     * place.
     */
    private int menuSlide;
    /**
     * Submenu slide-in progress counting up to 15. Most submenus draw their content only once it
     * reaches 15.
     */
    private int delay;
    private int panelX;
    private int panelY;
    /**
     * Full slide distance in pixels, set to centerX by rescale.
     */
    private int slideDistance;
    /**
     * Set by prepareLayout. paintTitle draws the bottom bar only while it is true and then clears
     * it, so the bar is painted once per layout.
     */
    public static boolean repaintBottomBar;
    public static int playMode;
    public static int difficulty;
    public static int playerColor;
    /**
     * Set just before a platform request. The next return to the main menu or music check then
     * skips restarting music once and clears it.
     */
    public static boolean linkOpened = false;
    /**
     * Becomes true when the main menu is first shown. After that, choosing a language returns to
     * the main menu instead of going on to submenu 9.
     */
    public static boolean menuActive = false;
    /**
     * Copies of the soft-key texts made at the start of each paint call.
     */
    public String leftLabel;
    public String rightLabel;

    public MenuScreen(int width, int height) {
        loadingTimer = 300;
        lsk_text = null;
        rsk_text = null;
        drawUtil = new DrawUtil();
        // resetAll leaves submenu at -1 before setState reads it, so setState's options-menu music
        // branch cannot run here even though currentState is static.
        resetAll();
        setState(MenuScreen.STATE_INIT);
        loadStep = 0;
        announceStep = 0;
        ticker = 0;
        scrollDir = 0;
        animTick = 0;
        activeSide = -1;
        confirmed = false;
    }

    /**
     * Reads the resource "/im" as 24 records, each a big-endian 2-byte length followed by that
     * many PNG bytes. Any exception ends the loop silently and leaves the remaining slots null;
     * the stream is closed either way.
     */
    public final void loadImages() {
        InputStream is = null;
        try {
            is = getClass().getResourceAsStream("/im");
            DataInputStream dis = new DataInputStream(is);
            short size;
            byte[] pngBuf;
            images = new Image[24];
            for (int i = 0; i < 24; i++) {
                size = dis.readShort();
                pngBuf = new byte[size];
                dis.readFully(pngBuf);
                images[i] = Image.createImage(pngBuf, 0, pngBuf.length);
            }
        } catch (Exception ex) {
        } finally {
            try {
                is.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Drops the reference so the image can be collected, then asks for a collection.
     */
    public final void unloadImage(int i) {
        images[i] = null;
        System.gc();
    }

    /**
     * Ignores its argument and only requests a garbage collection.
     */
    public final void paintImage(Image image) {
        System.gc();
    }

    /**
     * Must run before prepareLayout and rescale, because both read images and SPRITE_Y set here.
     */
    public final void initMenu() {
        loadImages();
        SPRITE_X = images[2].getHeight();
        // Row height is font 2's height plus 3; for example, a 12 px font gives 15, or 12 on
        // screens under 200 px tall.
        SPRITE_Y = DrawUtil.getFontHeight(2) + 3;
        if (DrawUtil.screenHeight < 200) {
            SPRITE_Y -= 3;
        }
        prepareLayout();
    }

    /**
     * Does at most one heavy step per call, on loadStep 2, 4, 6 and 8; other values only advance
     * the counter. For example, the third call loads data and the ninth rescales. Rescale depends
     * on initMenu having run two steps earlier.
     */
    public final void load() {
        if (loadStep == 2) {
            drawUtil.loadData();
        } else if (loadStep == 4) {
            drawUtil.loadMedia();
        } else if (loadStep == 6) {
            initMenu();
        } else if (loadStep == 8) {
            rescale();
        }
        loadStep++;

    }

    public final void setState(int stateId) {
        // submenu is saved before resetAll clears it, so the code can tell that options submenu 4
        // is being left.
        int lastSubmenu = submenu;
        resetAll();
        // In game, submenu 4 stops the sound when it opens. Any state change while it is showing,
        // including entering submenu 0 or 5 from it, restarts music here unless skipMusicRestart
        // is set. That flag is consumed by being reset.
        if (currentState == MenuScreen.STATE_SUBMENU && lastSubmenu == 4) {
            if (!DrawUtil.skipMusicRestart) {
                updateVolume(false);
            } else {
                DrawUtil.skipMusicRestart = false;
            }
        }
        currentState = stateId;
        lsk_text = null;
        rsk_text = null;
        // Clearing the soft-key flags means checks later in the same input call see false after a
        // state change.
        aLSK = false;
        aRSK = false;
        switch (currentState) {
            // Overlay: only a left label, the in-game music track via updateVolume, closed options
            // and a fresh layout that also flags the bottom bar for repainting.
            case -1: {
                lsk_text = DrawUtil.texts[44];
                updateVolume(false);
                submenu = -1;
                GameScreen.optionsOpen = false;
                prepareLayout();
                break;
            }
            case STATE_INIT: {
                return;
            }
            case STATE_SPLASH: {
                return;
            }
            // Main menu: seven fixed entries taken straight from texts[0..6]. paintList relies on
            // this because it looks up textWidths by item index.
            case STATE_MAINMENU: {
                lsk_text = DrawUtil.texts[21];
                // Returning from a link skips one music restart.
                if (!linkOpened) {
                    updateVolume(false);
                }
                linkOpened = false;
                itemCount = 7;
                items = new String[itemCount];
                items[0] = DrawUtil.texts[0];
                items[1] = DrawUtil.texts[1];
                items[2] = DrawUtil.texts[2];
                items[3] = DrawUtil.texts[3];
                items[4] = DrawUtil.texts[4];
                items[5] = DrawUtil.texts[5];
                items[6] = DrawUtil.texts[6];
                // Starts the 15-frame slide-in that input counts down.
                menuSlide = 15;
                DrawUtil.inGame = false;
                GameScreen.started = false;
                menuActive = true;
                GameScreen.stage = 0;
                GameScreen.finished = false;
                GameScreen.paused = false;
                // Derives visibleRows and scrollable from the seven items and maxVisibleRows.
                updateScrollRange();
                return;
            }
            // Returns without content; enterSubMenu fills in items and labels right after calling
            // this.
            case STATE_SUBMENU: {
                return;
            }
        }
    }

    public final int getState() {
        return currentState;
    }

    /**
     * Maps one key code to the action flags, starting from all false. Directions and fire accept
     * either their DrawUtil.keyCodes entry or the numeric keys 2, 4, 5, 6 and 8. The soft keys
     * match only keyCodes 11 and 12.
     */
    public final void setSoftKeys(int key) {
        aLSK = false;
        aRSK = false;
        aSelect = false;
        aRight = false;
        aLeft = false;
        aDown = false;
        aUp = false;
        if (key == DrawUtil.keyCodes[7] || key == Canvas.KEY_NUM2) {
            aUp = true;
        }
        if (key == DrawUtil.keyCodes[3] || key == Canvas.KEY_NUM5) {
            aSelect = true;
        }
        if (key == DrawUtil.keyCodes[8] || key == Canvas.KEY_NUM8) {
            aDown = true;
        }
        if (key == DrawUtil.keyCodes[9] || key == Canvas.KEY_NUM4) {
            aLeft = true;
        }
        if (key == DrawUtil.keyCodes[10] || key == Canvas.KEY_NUM6) {
            aRight = true;
        }
        if (key == DrawUtil.keyCodes[11]) {
            aLSK = true;
        }
        if (key == DrawUtil.keyCodes[12]) {
            aRSK = true;
        }
    }

    /**
     * Resets only the selection, scroll and submenu fields; items, visibleRows, delay and
     * menuSlide are left as they were.
     */
    public final void resetAll() {
        selection = 0;
        selReturn = -1;
        scrollOffset = 0;
        itemCount = 0;
        scrollable = true;
        contentY = 0;
        submenu = -1;
    }

    public final void paint(Graphics g) {
        leftLabel = lsk_text;
        rightLabel = rsk_text;
        // In game, labels are drawn here only for submenus 4, 5 and 0; paintTitle draws the
        // in-game left label next to its own soft-key image.
        if (DrawUtil.inGame && submenu != 4 && submenu != 5 && submenu != 0) {
            return;
        }
        if (leftLabel != null) {
            DrawUtil.drawText(g, 2, leftLabel, 0, DrawUtil.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (rightLabel != null) {
            DrawUtil.drawText(g, 2, rightLabel, DrawUtil.screenWidth, DrawUtil.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    /**
     * Reads the field submenu, not its argument. It is true for the scrolling text pages 5, 6, 7,
     * 9, 10 and 11, which scroll by offset instead of moving a selection.
     */
    private boolean isMenuMode(int id) {
        if (submenu != 5 && submenu != 6 && submenu != 9 && submenu != 10 && submenu != 11 && submenu != 7) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Handles one frame for the current state. key is the code pressed this frame, and elapsed is
     * subtracted from the splash timer. Returns false when the event was not consumed: a right
     * soft key without a label, or an unhandled state.
     */
    public final boolean input(int elapsed, int key) {
        // Counts every call in every state, so arrow blinking and title animation keep running.
        ticker++;
        int i;
        switch (currentState) {
            // The break falls through to the final return false, so the overlay always reports its
            // events as not consumed.
            case -1: {
                setSoftKeys(key);
                if (aLSK && lsk_text != null) {
                    enterSubMenu(4, "", true);
                    GameScreen.optionsOpen = true;
                }
                break;
            }
            case STATE_INIT: {
                // The owner sets announceStep to the last load step, so the splash begins once every
                // load step has run.
                if (loadStep > announceStep) {
                    // Only requests a garbage collection before the splash starts.
                    paintImage(DrawUtil.logo);
                    setState(MenuScreen.STATE_SPLASH);
                    loadingTimer = 300;
                }
                return true;
            }
            case MenuScreen.STATE_SPLASH: {
                // The splash stays up until elapsed adds up to 300. Then the image in slot 1 is
                // freed.
                loadingTimer -= elapsed;
                if (loadingTimer < 0) {
                    unloadImage(1);
                    // menuActive is still false here, so picking a language leads on to submenu 9
                    // instead of the main menu.
                    if (DrawUtil.hasLanguages) {
                        enterSubMenu(1, "", true);
                    } else {
                        enterSubMenu(9, "", true);
                    }
                }
                return true;
            }
            case MenuScreen.STATE_MAINMENU: {
                setSoftKeys(key);
                animTick++;
                // Counts the slide-in down from 15 and holds at 0.
                if ((--menuSlide) < 0) {
                    menuSlide = 0;
                }
                if (animTick % 2 == 0 && (++contentY) > 7) {
                    contentY = 0;
                }

                if (aUp) {
                    // At the top visible row the list scrolls first. For example, offset 2 with
                    // selection 0 becomes offset 1, and the selection stays 0.
                    if (scrollable && selection == 0) {
                        scrollOffset--;
                        if (scrollOffset < 0) {
                            scrollOffset = 0;
                        }
                    }
                    selection--;
                    if (selection < 0) {
                        selection = 0;
                    }
                }
                if (aDown) {
                    // On the last visible row the offset grows, up to itemCount - visibleRows. For
                    // example, 7 items in 5 rows allow offsets 0..2 while the selection stays at
                    // row 4.
                    if (scrollable && selection >= visibleRows - 1) {
                        scrollOffset++;
                        if (scrollOffset >= itemCount - visibleRows) {
                            scrollOffset = itemCount - visibleRows;
                        }
                    }
                    if (scrollable) {
                        selection++;
                        if (selection >= visibleRows - 1) {
                            selection = visibleRows - 1;
                        }
                    } else {
                        // Without scrolling every item is visible, and 6 is the last of the seven
                        // main-menu rows.
                        selection++;
                        if (selection >= 6) {
                            selection = 6;
                        }
                    }
                }
                if (aSelect || aLSK) {
                    // Items 2, 4 and 5 open the stats, about and link pages. Any other index is
                    // reported through selReturn.
                    i = getScrolledIndex(selection);
                    switch (i) {
                        case 2: {
                            enterSubMenu(7, "", true);
                            break;
                        }
                        case 4: {
                            enterSubMenu(6, "", true);
                            break;
                        }
                        case 5: {
                            enterSubMenu(10, "", true);
                            break;
                        }
                        default: {
                            selReturn = i;
                        }
                    }
                }
                return true;
            }
            case MenuScreen.STATE_SUBMENU: {
                setSoftKeys(key);
                animTick++;
                if (animTick % 2 == 0 && (++contentY) > 7) {
                    contentY = 0;
                }

                // Submenus 3 and 8 are not listed, so their delay stays at the 0 set by
                // enterSubMenu and paintSlider gives them no offset.
                if (isMenuMode(submenu) || submenu == 0 || submenu == 4) {
                    delay++;
                    if (delay > 15) {
                        delay = 15;
                    }
                }

                // Left/right navigation applies to the submenus not named here, such as 0 and 8.
                // In submenu 0, 1 - selection flips between the two buttons.
                if (submenu != 3 && submenu != 1 && submenu != 4 && !isMenuMode(submenu)) {
                    // horizontal navigation
                    if (aLeft) {
                        if (submenu == 0) {
                            selection = 1 - selection;
                        } else {
                            scrollDir = -1;
                            selection--;
                            if (selection < 0) {
                                // Wraps from the first item to the last, and from the last back to
                                // 0 below.
                                selection = items.length - 1;
                            }
                        }
                    }
                    if (aRight) {
                        if (submenu == 0) {
                            selection = 1 - selection;
                        } else {
                            scrollDir = 1;
                            selection++;
                            if (selection > items.length - 1) {
                                selection = 0;
                            }
                        }
                    }
                } else {
                    if (aUp) {
                        scrollDir = -1;
                        // Text pages only move the scroll window; their selection stays 0.
                        if (isMenuMode(submenu)) {
                            if (scrollable) {
                                scrollOffset--;
                                if (scrollOffset < 0) {
                                    scrollOffset = 0;
                                }
                            }
                        } else {
                            if (submenu != 4 && submenu != 3) {
                                selection--;
                                if (selection < 0) {
                                    selection = items.length - 1;
                                }
                            } else {
                                selection--;
                                // Options wrap over itemIds. The left label switches to texts[48]
                                // on the music item 18 and to texts[21] elsewhere.
                                if (submenu == 4) {

                                    if (selection < 0) {
                                        selection = itemIds.length - 1;
                                    }
                                    if (itemIds[selection] == 18) {
                                        lsk_text = DrawUtil.texts[48];
                                    } else {
                                        lsk_text = DrawUtil.texts[21];
                                    }

                                }
                                if (submenu == 3) {
                                    if (selection < 0) {
                                        selection = items.length - 1;
                                    }
                                    // A reference comparison. It works because items[0] holds the
                                    // same String object taken from texts[0] in enterSubMenu.
                                    if (items[selection] == DrawUtil.texts[0]) {
                                        lsk_text = DrawUtil.texts[21];
                                    } else {
                                        lsk_text = DrawUtil.texts[48];
                                    }

                                }

                            }
                        }
                    }
                    if (aDown) {
                        scrollDir = 1;
                        if (isMenuMode(submenu)) {
                            if (scrollable) {
                                scrollOffset++;
                                if (scrollOffset > itemCount - visibleRows) {
                                    scrollOffset = itemCount - visibleRows;
                                }
                            }
                        } else {
                            selection++;
                            if (submenu == 4) {
                                if (selection > itemIds.length - 1) {
                                    selection = 0;
                                }
                                if (itemIds[selection] == 18) {
                                    lsk_text = DrawUtil.texts[48];
                                } else {
                                    lsk_text = DrawUtil.texts[21];
                                }

                            } else if (submenu == 3) {
                                if (selection > items.length - 1) {
                                    selection = 0;
                                }
                                if (items[selection] == DrawUtil.texts[0]) {
                                    lsk_text = DrawUtil.texts[21];
                                } else {
                                    lsk_text = DrawUtil.texts[48];
                                }
                            } else {

                                if (selection > items.length - 1) {
                                    selection = 0;
                                }

                            }
                        }
                    }
                    // with playMode 1 (two players) only the first two options can be selected
                    if (submenu == 3 && playMode == 1) {
                        // paintMenu draws the rows for selections 2 and 3 only when playMode is 0.
                        if (selection > 1) {
                            // Together with the wrap above, pressing up on row 0 goes to 3 and
                            // then back to 0, and pressing down on row 1 goes to 2 and then to 0.
                            selection = 0;
                        }

                    }
                }
                if (aSelect || aLSK) {
                    switch (submenu) {
                        case 0: {
                            // selection 0 is the first button: it raises confirmed and reports 0.
                            // selection 1 goes back to the overlay.
                            if (selection == 0) {
                                confirmed = true;
                                selReturn = selection;
                            }
                            if (selection == 1) {
                                setState(-1);
                            }
                            break;
                        }
                        case 1: {
                            // Stores the row index as the language, reloads texts, and reruns
                            // rescale so the cached text widths match the new language.
                            DrawUtil.language = (byte) selection;
                            drawUtil.loadLanguage(false);
                            rescale();
                            if (menuActive) {
                                setState(STATE_MAINMENU);
                            } else {
                                enterSubMenu(9, "", true);
                            }
                            break;
                        }
                        case 3: {
                            // Row 0 reports a start through selReturn; the other rows change
                            // settings in place and stay in this submenu.
                            if (selection == 0) {
                                selReturn = 0;
                            }
                            // Each option cycles through its own range: playMode 0..1, difficulty
                            // 0..2, playerColor 0..1. paintMenu shows them as texts[7 + playMode],
                            // texts[9 + difficulty] and texts[12 + playerColor], so the ranges must
                            // match those entries.
                            if (selection == 1 && (++playMode) > 1) {
                                playMode = 0;
                            }
                            if (selection == 2 && (++difficulty) > 2) {
                                difficulty = 0;
                            }
                            if (selection == 3 && (++playerColor) > 1) {
                                playerColor = 0;
                            }
                            break;
                        }
                        case 4: {
                            // Actions by text id: 17 leaves options, 18 toggles music, 27 opens a
                            // confirmation with texts[28], 3 opens help page 5 and 20 opens the
                            // language list. Ids 17, 3 and 27 exist only in game, and 20 only
                            // outside it.
                            if (itemIds[selection] == 17) {
                                if (DrawUtil.inGame) {
                                    setState(-1);
                                } else {
                                    setState(STATE_MAINMENU);
                                }
                            }
                            if (itemIds[selection] == 18) {
                                DrawUtil.toggleMusic();
                                DrawUtil.stopSound();
                                // Outside the game, the track restarts at once to match the new
                                // setting: 0 when music is on, otherwise 3.
                                if (!DrawUtil.inGame) {
                                    if (DrawUtil.isMusicOn(0)) {
                                        DrawUtil.playTrack(0);
                                    } else {
                                        DrawUtil.playTrack(3);
                                    }
                                }
                            }
                            if (itemIds[selection] == 27) {
                                enterSubMenu(0, DrawUtil.texts[28]);
                            }
                            if (itemIds[selection] == 3) {
                                enterSubMenu(5, "");
                            }
                            if (itemIds[selection] == 20) {
                                enterSubMenu(1, "");
                            }
                            break;
                        }
                        case 9: {
                            // Accepting sets bit 0 of the flags and saves the settings before the
                            // main menu opens.
                            DrawUtil.flags |= (1 << 0);
                            DrawUtil.saveSettings();
                            setState(STATE_MAINMENU);
                            break;
                        }
                        case 10: {
                            // openLink checks aLSK and aRSK itself, so a plain select key reaches
                            // it but does nothing there.
                            this.openLink();
                            break;
                        }
                        case 11: {
                            openOtherLink();
                            break;
                        }
                        default: {
                            // Any other submenu, such as a text page or 8, reports its selection
                            // index.
                            selReturn = selection;
                        }
                    }
                    // Outside the game, a select with a left label restarts music, except on the
                    // music toggle, which already chose a track. When music is off, track 3 plays;
                    // when it is on, updateVolume runs unless a link just opened.
                    if ((!DrawUtil.inGame && lsk_text != null) && (!(submenu == 4 && itemIds[selection] == 18))) {
                        if (DrawUtil.isMusicOn(0)) {
                            if (!linkOpened) {
                                updateVolume(false);
                            }
                            linkOpened = false;
                        } else {
                            DrawUtil.playTrack(3);
                        }
                    }
                }
                if (aRSK) {
                    // Returning false lets the caller handle a right key that has no label in this
                    // submenu.
                    if (rsk_text == null) {
                        return false;
                    } else {
                        switch (submenu) {
                            case 9: {
                                // clear the first flag and the two flags after it
                                DrawUtil.flags &= ~(1 << 0);
                                DrawUtil.flags &= ~(3 << 1);
                                setState(STATE_MAINMENU);
                                break;
                            }
                            case 10: {
                                this.openLink();
                                break;
                            }
                            case 11: {
                                openOtherLink();
                                break;
                            }
                        }
                        // After the switch, outside the game the right key always ends in the main
                        // menu. In game, help page 5 goes back to options and every other submenu
                        // goes to the overlay.
                        if ((!DrawUtil.inGame)) {
                            setState(STATE_MAINMENU);
                        } else if (submenu == 5) {
                            enterSubMenu(4, "");
                        } else {
                            setState(-1);
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * True only for the four named states, so the in-game overlay -1 returns false.
     */
    public final boolean isRendering() {
        if (currentState != STATE_INIT && currentState != STATE_SPLASH && currentState != STATE_MAINMENU && currentState != STATE_SUBMENU) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Draws the state's content first and then the soft-key labels on top through paint.
     */
    public final void update(Graphics g) {
        switch (currentState) {
            case STATE_INIT: {
                paintStatic(g, 255, 255, 255);
                announceAboutInit(g);
                break;
            }
            case MenuScreen.STATE_SPLASH: {
                paintStatic(g, 255, 255, 255);
                paintSplashImage(g);
                break;
            }
            case MenuScreen.STATE_MAINMENU: {
                paintList(g);
                break;
            }
            case MenuScreen.STATE_SUBMENU: {
                paintMenu(g);
                break;
            }

            default: {
            }
        }

        paint(g);

    }

    /**
     * The flag only decides whether sound is stopped first; every call here passes false. Track 1
     * plays in game and track 0 otherwise.
     */
    public final void updateVolume(boolean enabled) {
        if (enabled) {
            DrawUtil.stopSound();
        }
        if (DrawUtil.inGame) {
            DrawUtil.playTrack(1);
        } else {
            DrawUtil.playTrack(0);
        }
    }

    public final boolean isShownMenu(int subMenuId) {
        if (currentState == MenuScreen.STATE_SUBMENU && submenu == subMenuId) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Delegates to the two-argument form; the boolean is not read.
     */
    public final void enterSubMenu(int subMenuId, String text, boolean x) {
        enterSubMenu(subMenuId, text);
    }

    /**
     * setState(STATE_SUBMENU) resets selection, scrolling and labels first, and delay = 0 restarts
     * the slide-in. Unknown ids end in the overlay state -1. visibleRows is set only by case 8 and
     * updateScrollRange; other cases keep the previous value when textTopY is computed.
     */
    public final void enterSubMenu(int subMenuId, String text) {
        // Default width, half the screen by name; only the language list and submenu 8 change it.
        this.subMenuWidth = DrawUtil.centerX;
        setState(MenuScreen.STATE_SUBMENU);
        this.submenu = subMenuId;
        delay = 0;
        switch (subMenuId) {
            case 0: {
                // Wrap width is the screen minus a quarter of it and a 16 px margin; for example,
                // 240 gives 164 px. Two rows are added for the button line.
                items = DrawUtil.wrapText(text, DrawUtil.screenWidth - cmdX - 16, 2);
                this.itemCount = items.length + 2; // ok/cancel
                subMenuHeight = SPRITE_Y * (this.itemCount + 1);
                lsk_text = DrawUtil.texts[21];
                break;
            }
            // Loads every language in turn to read its name from texts[14], then reloads the
            // current one, so opening the list costs languageCount + 1 loads.
            case 1: {
                subMenuWidth = pageWidth;
                this.itemCount = DrawUtil.languageCount;
                items = new String[this.itemCount];
                byte currentLanguage = DrawUtil.language;
                // load each language once to read its name
                for (int i = 0; i < items.length; ++i) {
                    DrawUtil.language = (byte) i;
                    drawUtil.loadLanguage(false);
                    items[i] = DrawUtil.texts[14];
                }
                DrawUtil.language = currentLanguage;
                drawUtil.loadLanguage(false);
                lsk_text = DrawUtil.texts[42];
                subMenuHeight = SPRITE_Y * (this.itemCount + 1);
                // Starting at 15 skips the slide-in, so the list shows at once.
                delay = 15;
                break;
            }
            case 3: {
                this.itemCount = 4;
                items = new String[this.itemCount];
                items[0] = DrawUtil.texts[0];
                items[1] = DrawUtil.texts[38];
                items[2] = DrawUtil.texts[37];
                items[3] = DrawUtil.texts[39];
                selection = 0;
                if (items[selection] == DrawUtil.texts[0]) {
                    lsk_text = DrawUtil.texts[21];
                } else {
                    lsk_text = DrawUtil.texts[48];
                }
                rsk_text = DrawUtil.texts[40];
                break;
            }
            case 4: {
                if (DrawUtil.inGame) {
                    this.itemCount = 5;
                } else {
                    this.itemCount = 3;
                }
                // Reduces 5 or 3 to 4 or 2, the number of ids filled below.
                itemCount--;
                itemIds = new int[itemCount];
                if (DrawUtil.inGame) {
                    itemIds[0] = 17;
                    itemIds[1] = 18;
                    itemIds[2] = 3;
                    itemIds[3] = 27;
                } else {
                    itemIds[0] = 18;
                    itemIds[1] = 20;
                }
                this.itemCount = itemIds.length;
                subMenuHeight = SPRITE_Y * (this.itemCount + 1);
                selection = 0;
                if (itemIds[selection] == 18) {
                    lsk_text = DrawUtil.texts[48];
                } else {
                    lsk_text = DrawUtil.texts[21];
                }
                if (!DrawUtil.inGame) {
                    rsk_text = DrawUtil.texts[40];
                }
                if (DrawUtil.inGame) {
                    // Silences in-game sound while options are open; leaving submenu 4 through
                    // setState starts it again.
                    DrawUtil.stopSound();
                }
                break;
            }
            case 5: {
                items = DrawUtil.wrapText(DrawUtil.helpText, DrawUtil.screenWidth - cmdX - 16, 2);
                rsk_text = DrawUtil.texts[40];
                updateScrollRange();
                break;
            }
            case 6: {
                items = DrawUtil.wrapText(DrawUtil.aboutText, DrawUtil.screenWidth - cmdX - 16, 2);
                // Adds a version line built from the MIDlet-Version application property.
                items = DrawUtil.appendLine(items, DrawUtil.texts[43] + ": " + GMIDlet.instance.getAppProperty("MIDlet-Version"));
                rsk_text = DrawUtil.texts[40];
                updateScrollRange();
                break;
            }
            case 7: {
                items = DrawUtil.wrapTable(buildInfoText(), DrawUtil.screenWidth - cmdX - 16, 2);
                rsk_text = DrawUtil.texts[40];
                updateScrollRange();
                break;
            }
            case 8: {
                // A message that does not fit on one line widens the box to three quarters of the
                // screen; for example, 240 gives 180 px. The rows are then wrapped 16 px narrower.
                if (DrawUtil.stringWidth(2, text) > subMenuWidth - 16) {
                    subMenuWidth = DrawUtil.screenWidth - (DrawUtil.screenWidth >> 2);
                }
                items = DrawUtil.wrapText(text, subMenuWidth - 16, 2);
                this.itemCount = items.length;
                visibleRows = this.itemCount;
                // Every line is shown with no scrolling, plus 16 px for the 8 px frame edges drawn
                // by paintFrame.
                subMenuHeight = (SPRITE_Y * visibleRows) + 2 * 8;
                scrollable = false;
                break;
            }
            case 9: {
                items = DrawUtil.wrapText(DrawUtil.texts[52], DrawUtil.screenWidth - cmdX - 16, 2);
                // Uses texts[15] and texts[16], the same texts submenu 0 uses for its two buttons.
                lsk_text = DrawUtil.texts[15];
                rsk_text = DrawUtil.texts[16];
                updateScrollRange();
                break;
            }
            case 10: {
                items = DrawUtil.wrapText(DrawUtil.texts[51], DrawUtil.screenWidth - cmdX - 16, 2);
                lsk_text = DrawUtil.texts[15];
                rsk_text = DrawUtil.texts[16];
                updateScrollRange();
                break;
            }
            case 11: {
                items = DrawUtil.wrapText(DrawUtil.promoText, DrawUtil.screenWidth - cmdX - 16, 2);
                // Without a promo URL there is no left label, so select does nothing and only the
                // right key leaves.
                if (DrawUtil.promoUrl != null) {
                    lsk_text = DrawUtil.texts[53];
                    rsk_text = DrawUtil.texts[40];
                } else {
                    lsk_text = null;
                    rsk_text = DrawUtil.texts[40];
                }
                updateScrollRange();
                break;
            }
            default: {
                setState(-1);
                break;
            }
        }
        // first text line inside the centered frame
        textTopY = DrawUtil.centerY - (visibleRows - 1) * SPRITE_Y / 2;
    }

    /**
     * Fills the whole screen with the given colour and restores the previous colour afterwards.
     */
    private void paintStatic(Graphics g, int r, int gr, int b) {
        int oldColor = g.getColor();
        g.setColor(r, gr, b);
        g.fillRect(0, 0, DrawUtil.screenWidth, DrawUtil.screenHeight);
        g.setColor(oldColor);
    }

    public final void announceAboutInit(Graphics g) {
        paintStatic(g, 255, 255, 255);
        paintStripes(g);

        // Loaded lazily on the first loading frame if still null. A failure is printed, and the
        // draw below then receives null.
        if (DrawUtil.logo == null) {
            try {
                DrawUtil.logo = Image.createImage("/logo.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        g.drawImage(DrawUtil.logo, DrawUtil.screenWidth >> 1, DrawUtil.screenHeight >> 1, 3);

        // loading bar
        for (int i = 0; i < 32 / 8; i++) {
            // The bar grows as loadStep approaches announceStep + 2. On a 240 px screen with
            // announceStep 8, loadStep 7 draws dots up to x 68 and loadStep 8 up to 108. Dots are
            // placed every 3 px in 4 rows, 3 px apart, starting at horizonY.
            for (int j = 12; j < DrawUtil.screenWidth / (announceStep + 2 - loadStep) - 12; j += 3) {
                // A 1 px dot per position, orange like the border stripes.
                g.setColor(0xFF8040);
                g.fillRect(j, horizonY + (i * 3), 1, 1);
            }
        }

    }

    /**
     * Uses slot 1, the one unloaded when the splash ends; it is drawn only while the state is
     * STATE_SPLASH.
     */
    public final void paintSplashImage(Graphics g) {
        g.drawImage(images[1], DrawUtil.screenWidth >> 1, DrawUtil.screenHeight >> 1, 3);
    }

    /**
     * Draws the shared menu background and returns the current horizontal slide offset. Callers
     * shift their text by it and draw the cursor only when it is 0. The offset scales linearly
     * with slide: with slideDistance 120, 5 gives 40 and 15 gives 120. The main menu counts
     * it down to 0, and submenus count it up to 15.
     */
    private int paintSlider(Graphics g, int slide) {
        int slideLeft = 0;
        int lineSlide;
        // The main menu slides both the panel and the bottom line in from the right in proportion
        // to slide.
        if (currentState == MenuScreen.STATE_MAINMENU) {
            slideLeft = (slide * slideDistance) / 15;
            lineSlide = (slide * DrawUtil.screenWidth) / 15;

        } else if (currentState == MenuScreen.STATE_SUBMENU) {

            lineSlide = (slide * DrawUtil.screenWidth) / 15;

            switch (submenu) {
                case 0:
                case 1:
                case 4:
                case 5:
                case 6:
                case 7:
                case 9:
                case 10:
                case 11: {
                    // Text submenus slide over a shorter distance, slideDistance minus the
                    // quarter-screen cmdX.
                    slideLeft = (slide * (slideDistance - cmdX)) / 15;
                    break;
                }
                case 3: {
                    slideLeft = (slide * slideDistance) / 15;
                    break;
                }

            }
        } else {
            return 0;
        }

        // Clears to black, then draws the top image centred at hOffset (anchor 17 is TOP|HCENTER).
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, DrawUtil.screenWidth, DrawUtil.screenHeight);
        g.drawImage(images[0], DrawUtil.centerX, hOffset, 17);
        // The bottom line sits 2 px above the font-2 soft-key strip and starts at lineSlide, so it
        // grows in from the right during the slide.
        int bottomedge = DrawUtil.screenHeight - DrawUtil.getFontHeight(2);
        bottomedge = bottomedge - 2;
        g.setColor(255, 255, 255);
        g.drawLine(lineSlide, bottomedge, DrawUtil.screenWidth, bottomedge);
        g.drawImage(images[18], panelX - slideLeft, panelY, Graphics.TOP | Graphics.RIGHT);

        // Blacks out everything below the line so the soft-key labels drawn later sit on a clean
        // strip.
        g.setColor(0, 0, 0);
        g.fillRect(0, 1 + bottomedge, DrawUtil.screenWidth, DrawUtil.screenHeight - (bottomedge + 1));

        int[] r = SPRITE_FRAMES[contentY];
        DrawUtil.drawRegion(g, images[23], r[0], r[1], r[2], r[3], 0, DrawUtil.centerX, menuY, 3);

        // The lower panel image is drawn only for the main menu and submenu 3, and only once
        // sliding is done. It is clamped so it never goes past the bottom line.
        if ((currentState == STATE_MAINMENU || (currentState == STATE_SUBMENU && submenu == 3)) && slideLeft == 0) {
            int lowerPanelY = panelY + images[18].getHeight();

            if (lowerPanelY > bottomedge) {
                lowerPanelY = bottomedge;
            }

            g.drawImage(images[19], panelX - 1, lowerPanelY, Graphics.BOTTOM | Graphics.RIGHT);
        }
        return slideLeft;
    }

    /**
     * Converts a visible row to an item index; without scrolling the row is the index.
     */
    private int getScrolledIndex(int id) {
        if (scrollable) {
            return scrollOffset + id;
        } else {
            return id;
        }
    }

    public final void paintList(Graphics g) {

        int slideLeft = paintSlider(g, menuSlide);
        // Rows start 40 px below menuY and step 20 px, independent of SPRITE_Y.
        int l = menuY + 20;
        l += 20;
        for (int j = 0; j < visibleRows; j++) {
            int index = getScrolledIndex(j);
            if (j == selection) {
                DrawUtil.drawText(g, 1, items[index], itemsX + slideLeft, l, 1);
                // cursor only once the slide-in has finished
                if (slideLeft == 0) {
                    int frame = animTick % 18 / 3;
                    // The cursor is centred 1 px left of the text's left edge: itemsX - 1 - (width
                    // + SPRITE_X) / 2. For example, width 60 and SPRITE_X 20 give itemsX - 41.
                    // textWidths is indexed by item index, which matches because main-menu item i
                    // is texts[i].
                    DrawUtil.drawRegion(g, images[2], frame * SPRITE_X, 0, SPRITE_X, SPRITE_X, 0, itemsX - 1 - (DrawUtil.textWidths[index] + SPRITE_X >> 1), l + DrawUtil.getFontHeight(0) - 11, 3);
                }
            } else {
                DrawUtil.drawText(g, 0, items[index], itemsX + slideLeft, l, 1);
            }
            l += 20;
        }

        if (menuSlide == 0) {
            // Arrows sit half a row below the last drawn row and appear only once the menu has
            // stopped sliding.
            int startListY = l + (SPRITE_Y >> 1);

            if (scrollable) {
                int i = (int) (ticker / 5L) % 2 == 0 ? 0 : 1;

                int upShift = 0;
                int downShift = 0;
                if (scrollDir != 0) {
                    if (scrollDir < selection) {
                        upShift -= 2;
                    } else {
                        downShift += 2;
                    }
                    // Reset so the 2 px shift shows for a single frame.
                    scrollDir = 0;
                }
                // top arrow
                if (scrollOffset != 0) {
                    // The up arrow is drawn right of itemsX and the down arrow left of it, each
                    // offset by twice its own width.
                    g.drawImage(images[3 + i], itemsX + (images[3 + i].getWidth() << 1), upShift + startListY, 3);
                }
                // bottom arrow
                if (scrollOffset + visibleRows < itemCount) {
                    g.drawImage(images[6 + i], itemsX - (images[6 + i].getWidth() << 1), downShift + startListY, 3);
                }
            }
        }

    }

    /**
     * Draws a box from 8 px tiles in a 24 by 24 sheet: corners at the sheet's corners, top and
     * bottom edges from the middle column, side edges from the middle row. The interior is filled
     * black and the clip is reset first.
     */
    private void paintFrame(Graphics g, int x, int y, int width, int height) {
        int endWidth = width % 8;

        g.setClip(0, 0, DrawUtil.screenWidth, DrawUtil.screenHeight);
        g.setColor(0);
        g.fillRect(x, y, width, height);

        // TOP AND BOTTOM EDGES
        for (int yT = 1; yT < width / 8 - 1; yT++) {
            DrawUtil.drawRegion(g, images[5], 8, 0, 8, 8, 0, x + (yT << 3), y, 20);
            DrawUtil.drawRegion(g, images[5], 8, 16, 8, 8, 0, x + (yT << 3), y + height - 8, 20);
        }
        if (endWidth != 0) {
            DrawUtil.drawRegion(g, images[5], 8, 0, 8, 8, 0, x + ((width - 8) - 8), y, 20);
            DrawUtil.drawRegion(g, images[5], 8, 16, 8, 8, 0, x + ((width - 8) - 8), y + height - 8, 20);
        }

        // LEFT AND RIGHT EDGES
        int endHeight = height % 8;
        for (int xT = 1; xT < height / 8 - 1; xT ++) {
            DrawUtil.drawRegion(g, images[5], 0, 8, 8, 8, 0, x, y + (xT << 3), 20);
            DrawUtil.drawRegion(g, images[5], 16, 8, 8, 8, 0, x + ((width - 8)), y + (xT << 3), 20);
        }
        if (endHeight != 0) {
            DrawUtil.drawRegion(g, images[5], 0, 8, 8, 8, 0, x, y + ((height - 8) - 8), 20);
            DrawUtil.drawRegion(g, images[5], 16, 8, 8, 8, 0, x + ((width - 8)), y + ((height - 8) - 8), 20);
        }

        // CORNERS
        DrawUtil.drawRegion(g, images[5], 0, 0, 8, 8, 0, x, y, 20);
        DrawUtil.drawRegion(g, images[5], 16, 0, 8, 8, 0, x + ((width - 8)), y, 20);
        DrawUtil.drawRegion(g, images[5], 0, 16, 8, 8, 0, x, y + ((height - 8)), 20);
        DrawUtil.drawRegion(g, images[5], 16, 16, 8, 8, 0, x + ((width - 8)), y + ((height - 8)), 20);
    }

    private void paintMenu(Graphics g) {
        int slideLeft = 0;
        int l = menuY + 20;
        // Submenu 8 draws only its framed box, without the sliding background.
        if (submenu != 8) {
            slideLeft = paintSlider(g, delay);
        }

        switch (submenu) {
            case 0: {
                // Submenu 0 draws nothing until its slide-in finishes, then places the wrapped
                // lines, a blank row and the two buttons.
                l += SPRITE_Y;
                int x = submenuX;
                if (delay < 15) {
                    break;
                }
                l += SPRITE_Y;
                for (int j = 0; j < items.length; j++) {
                    DrawUtil.drawText(g, 2, items[j], x, l, 3);
                    l += SPRITE_Y;
                }
                l += SPRITE_Y;
                // The buttons sit a quarter of the panel image width left and right of x.
                int buttonOffset = images[18].getWidth() >> 2;
                DrawUtil.drawText(g, selection == 0 ? 1 : 0, DrawUtil.texts[15], x - buttonOffset, l, 3);
                DrawUtil.drawText(g, selection == 1 ? 1 : 0, DrawUtil.texts[16], x + buttonOffset, l, 3);
                int offset;
                if (selection == 0) {
                    offset = (-buttonOffset - (DrawUtil.stringWidth(0, DrawUtil.texts[15]) / 2));

                } else {
                    // For button 1 this works out to buttonOffset - width / 2 - 9. For example,
                    // buttonOffset 30 and text width 40 give 1, which puts the cursor left of the
                    // right button.
                    offset = (-buttonOffset + (selection * (buttonOffset << 1)) - (DrawUtil.stringWidth(0, DrawUtil.texts[16]) / 2));
                }
                offset -= 9;
                int frame = animTick % 18 / 3;
                DrawUtil.drawRegion(g, images[2], frame * SPRITE_X, 0, SPRITE_X, SPRITE_X, 0, x + offset - 1, l, 3);
                break;
            }
            case 1: {
                if (delay < 15) {
                    break;
                }
                l += SPRITE_Y;
                int x = submenuX;
                for (int j = 0; j < items.length; j++) {
                    String s = items[j];
                    if (j == selection) {
                        DrawUtil.drawText(g, 1, s, x, l, 3);
                        int frame = animTick % 18 / 3;
                        // The cursor y is aligned to the row as l + fontHeight(0) - SPRITE_Y,
                        // centred by anchor 3.
                        DrawUtil.drawRegion(g, images[2], frame * SPRITE_X, 0, SPRITE_X, SPRITE_X, 0, x - 1 - (DrawUtil.stringWidth(0, s) + SPRITE_X >> 1), l + DrawUtil.getFontHeight(0) - SPRITE_Y, 3);
                    } else {
                        DrawUtil.drawText(g, 0, s, x, l, 3);
                    }
                    l += SPRITE_Y;
                }
                break;
            }
            case 3: {
                // Unlike the other submenus, this one has no delay check, so it draws from the
                // first frame.
                l += 20;

                DrawUtil.drawText(g, selection == 0 ? 1 : 0, items[0], itemsX + slideLeft, l, 1);
                g.setColor(255, 255, 255);
                l += SPRITE_Y;
                int cursorY = l;
                // A quarter-row gap separates the start row from the option pairs; each option
                // takes a label line and a value line in font 2.
                int gapWhiteSpace = (SPRITE_Y >> 2);
                l += gapWhiteSpace;
                DrawUtil.drawText(g, selection == 1 ? 1 : 0, items[1], itemsX + slideLeft, l, 1);
                l += SPRITE_Y;
                DrawUtil.drawText(g, 2, DrawUtil.texts[7 + playMode], itemsX + slideLeft, l, 1);

                l += SPRITE_Y;
                if (playMode == 0) {
                    DrawUtil.drawText(g, selection == 2 ? 1 : 0, items[2], itemsX + slideLeft, l, 1);
                    l += SPRITE_Y;
                    DrawUtil.drawText(g, 2, DrawUtil.texts[9 + difficulty], itemsX + slideLeft, l, 1);

                    l += SPRITE_Y;
                    DrawUtil.drawText(g, selection == 3 ? 1 : 0, items[3], itemsX + slideLeft, l, 1);
                    l += SPRITE_Y;
                    DrawUtil.drawText(g, 2, DrawUtil.texts[12 + playerColor], itemsX + slideLeft, l, 1);
                }

                if (selection == 0) {
                    cursorY += SPRITE_Y;
                }
                if (selection > 0) {
                    cursorY += gapWhiteSpace;
                }

                int frame = animTick % 18 / 3;
                // For each row this gives the selected label's y plus fontHeight(0) - 11. Row 0
                // gets the start row's y; row k of 1..3 gets menuY + 40 + SPRITE_Y + gap + (k - 1)
                // * 2 * SPRITE_Y, since each option spans two lines.
                DrawUtil.drawRegion(g, images[2], frame * SPRITE_X, 0, SPRITE_X, SPRITE_X, 0, itemsX - 1 - (DrawUtil.stringWidth(0, items[selection]) + SPRITE_X >> 1), cursorY + (selection - 1) * SPRITE_Y * 2 + DrawUtil.getFontHeight(0) - 11, 3);
                break;
            }

            case 4: {

                if (delay < 15) {
                    break;
                }
                int x = submenuX;
                int frame;
                l += SPRITE_Y;
                for (int j = 0; j < itemIds.length; j++) {
                    DrawUtil.drawText(g, selection == j ? 1 : 0, DrawUtil.texts[itemIds[j]], x, l, 3);
                    if (selection == j) {
                        frame = animTick % 18 / 3;
                        DrawUtil.drawRegion(g, images[2], frame * SPRITE_X, 0, SPRITE_X, SPRITE_X, 0, x - 1 - (DrawUtil.stringWidth(0, DrawUtil.texts[itemIds[j]]) + SPRITE_X >> 1), l + DrawUtil.getFontHeight(0) - SPRITE_Y, 3);
                    }
                    l += SPRITE_Y;
                    // The music item takes an extra line showing musicStatus(), which pushes the
                    // following rows down.
                    if (itemIds[j] == 18) {
                        DrawUtil.drawText(g, 2, DrawUtil.musicStatus(), x, l, 3);
                        l += SPRITE_Y;
                    }
                }
                break;
            }
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11: {
                int x = submenuX;
                // Text starts one row lower than l, and l2 ends below the last row, where the
                // arrows are drawn.
                int l2 = l + SPRITE_Y;

                if (delay < 15) {
                    break;
                }

                for (int j = 0; j < visibleRows; ++j) {
                    // Relies on scrollOffset + visibleRows <= items.length, which the clamps in
                    // input and updateScrollRange keep.
                    DrawUtil.drawText(g, 2, items[scrollOffset + j], x, l2, 3);
                    l2 += SPRITE_Y;
                }

                if (scrollable) {
                    int i = (int) (ticker / 5L) % 2 == 0 ? 0 : 1;

                    int upShift = 0;
                    int downShift = 0;
                    if (scrollDir != 0) {
                        if (scrollDir < selection) {
                            upShift -= 2;
                        } else {
                            downShift += 2;
                        }
                        scrollDir = 0;
                    }
                    // top arrow
                    if (scrollOffset != 0) {
                        g.drawImage(images[3 + i], x + (images[3 + i].getWidth() << 1), upShift + l2, 3);
                    }
                    // bottom arrow
                    if (scrollOffset + visibleRows < itemCount) {
                        g.drawImage(images[6 + i], x - (images[6 + i].getWidth() << 1), downShift + l2, 3);
                    }
                }
                break;
            }
            case 8: {
                // textTopY centres the rows on centerY. For example, 3 rows with SPRITE_Y 15 give
                // rows at centerY - 15, centerY and centerY + 15, each vertically centred by
                // anchor 3.
                int l2 = textTopY;
                paintFrame(g, DrawUtil.centerX - (subMenuWidth >> 1), DrawUtil.centerY - (subMenuHeight >> 1), subMenuWidth, subMenuHeight);
                for (int j = 0; j < visibleRows; ++j) {
                    DrawUtil.drawText(g, 2, items[scrollOffset + j], DrawUtil.centerX, l2, 3);
                    l2 += SPRITE_Y;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Dots on every second pixel in 7 rows at y 0, 2 … 12, mirrored upwards from the bottom edge.
     */
    public final void paintStripes(Graphics g) {
        g.setColor(255, 128, 64);
        for (int i = 0; i < 7 * 2; i += 2) {
            for (int j = 0; j < DrawUtil.screenWidth; j += 2) {
                g.fillRect(j, i, 1, 1);
                g.fillRect(j, DrawUtil.screenHeight - i, 1, 1);
            }
        }
    }

    public final void prepareLayout() {
        softKeyX = DrawUtil.screenWidth / 10;
        // The soft-key row is vertically centred on the bottom-left bar image.
        softKeyY = DrawUtil.screenHeight - (images[20].getHeight() >> 1);

        // top bar
        int topWidth = DrawUtil.screenWidth - images[12].getWidth() - images[13].getWidth();
        topTileWidth = images[14].getWidth();
        // Rounds up; for example, 200 px of space with 16 px tiles needs 13 tiles. The last tile
        // runs under the right cap, which paintTitle draws afterwards on top of it.
        topTileCount = topWidth / topTileWidth;
        if (topWidth % topTileWidth != 0) {
            topTileCount += 1;
        }
        topLeftWidth = images[12].getWidth();

        // bottom bar
        int bottomWidth = DrawUtil.screenWidth - images[20].getWidth() - images[21].getWidth();
        bottomTileWidth = images[22].getWidth();
        bottomTileCount = bottomWidth / bottomTileWidth;
        if (bottomWidth % bottomTileWidth != 0) {
            bottomTileCount += 1;
        }
        bottomLeftWidth = images[20].getWidth();

        // Asks paintTitle to draw the bottom bar again under the new layout.
        repaintBottomBar = true;
    }

    public final void paintTitle(Graphics g, int leftCount, int rightCount, int mode) {
        // The bottom bar and left label are redrawn only after prepareLayout; the top bar and
        // counters are redrawn on every call.
        if (repaintBottomBar) {
            int base = DrawUtil.screenHeight - getBottomBarHeight();
            g.drawImage(images[20], 0, base, 20);
            for (int i = 0; i < bottomTileCount; i++) {
                g.drawImage(images[22], bottomLeftWidth + (i * bottomTileWidth), base, 20);
            }
            g.drawImage(images[21], DrawUtil.screenWidth, base, 24);

            g.drawImage(images[17], softKeyX, DrawUtil.screenHeight, 33);
            DrawUtil.drawText(g, 2, lsk_text, softKeyX + 6, softKeyY, Graphics.VCENTER | Graphics.LEFT);
            repaintBottomBar = false;
        }
        g.drawImage(images[12], 0, 0, 20);
        for (int i = 0; i < topTileCount; i++) {
            g.drawImage(images[14], topLeftWidth + (i * topTileWidth), 0, 20);
        }
        g.drawImage(images[13], DrawUtil.screenWidth, 0, 24);

        String countText;
        // Pads single digits to two characters, so 7 shows as "07" and 12 as "12".
        if (leftCount < 10) {
            countText = "0" + leftCount;
        } else {
            countText = Integer.toString(leftCount);
        }
        DrawUtil.drawText(g, 3, countText, 53, 23, 3);

        if (rightCount < 10) {
            countText = "0" + rightCount;
        } else {
            countText = Integer.toString(rightCount);
        }
        DrawUtil.drawText(g, 3, countText, DrawUtil.screenWidth - 51, 23, 3);
        g.setClip(0, 0, DrawUtil.screenWidth, DrawUtil.screenHeight);

        if (mode == 0) {
            // Alternates between two images on each input call: 10/11 at the right cap when mode
            // is 0, otherwise 8/9 at a fixed spot (anchor 0 is treated as TOP|LEFT).
            g.drawImage(images[10 + ((int) ticker % 2)], DrawUtil.screenWidth - images[13].getWidth() + 5, 17, 20);
        } else {
            g.drawImage(images[8 + ((int) ticker % 2)], 79, 19, 0);
        }
        if (playMode == 0) {
            // With playMode 0, activeSide picks which side gets images[16]. Any value other than 0
            // or 1, such as the initial -1, draws neither marker.
            switch (activeSide) {
                case 0: {
                    g.drawImage(images[16], 21, 28, 3);
                    g.drawImage(images[15], DrawUtil.screenWidth - images[13].getWidth() + 68, 28, 3);
                    break;
                }
                case 1: {
                    g.drawImage(images[15], 21, 28, 3);
                    g.drawImage(images[16], DrawUtil.screenWidth - images[13].getWidth() + 68, 28, 3);
                    break;
                }
            }
        } else {
            // Outside playMode 0, both sides show images[15].
            g.drawImage(images[15], 21, 28, 3);
            g.drawImage(images[15], DrawUtil.screenWidth - images[13].getWidth() + 68, 28, 3);
        }
    }

    /**
     * Derives all screen-dependent positions. It needs the images and SPRITE_Y from initMenu, and
     * it runs again after every language change.
     */
    public final void rescale() {
        horizonY = DrawUtil.screenHeight * 75 / 100;
        pageWidth = DrawUtil.screenWidth * 4 / 5;

        // cache string widths
        for (int j = 0; j < DrawUtil.texts.length; j++) {
            // Caches font-0 widths for every text so drawing does not remeasure; paintList reads
            // them.
            DrawUtil.textWidths[j] = DrawUtil.stringWidth(0, DrawUtil.texts[j]);
        }
        int extra;
        // For example, a 320 px screen gives (320 - 128) / 8 = 24; screens of 128 px or less get
        // 0.
        hOffset = (extra = DrawUtil.screenHeight - 128) > 0 ? extra / 8 : 0;
        panelX = DrawUtil.centerX;
        cmdX = DrawUtil.screenWidth >> 2;
        panelY = images[0].getHeight() + hOffset;
        menuY = panelY;
        menuY -= 22;
        submenuX = DrawUtil.centerX + (cmdX >> 1);

        // Rows that fit below the panel, minus two. For example, height 320, panelY 100 and
        // SPRITE_Y 15 give 200 / 15 - 1 - 1 = 11.
        maxVisibleRows = (DrawUtil.screenHeight - panelY - 20) / SPRITE_Y - 1;
        maxVisibleRows--;
        // The midpoint between panelX and the right edge; for example, width 240 and panelX 120
        // give 180.
        itemsX = panelX + (DrawUtil.screenWidth - panelX >> 1);
        slideDistance = DrawUtil.centerX;
    }

    public final int getTopBarHeight() {
        return images[12].getHeight();
    }

    public final int getBottomBarHeight() {
        return images[20].getHeight();
    }

    //scroll
    private void updateScrollRange() {
        // Shows every item when they fit and turns scrolling off. For example, 20 lines with
        // maxVisibleRows 11 show 11 rows with offsets 0..9, while 5 lines show 5 rows with no
        // scrolling.
        this.itemCount = items.length;
        this.visibleRows = this.maxVisibleRows;
        if (this.itemCount <= this.visibleRows) {
            this.visibleRows = this.itemCount;
            scrollable = false;
        } else {
            scrollable = true;
        }

        // Keeps two rows of space beyond the visible rows; scrollOffset is not reset here because
        // setState already cleared it.
        this.subMenuHeight = SPRITE_Y * (this.visibleRows + 2);
    }

    /**
     * The left soft key opens the link, stops the sound and destroys the application. Failures of
     * the request are ignored, so the exit happens either way. The right soft key returns to the
     * main menu.
     */
    private void openLink() {
        if (aLSK) {
            // Set first so the music check that follows in input skips its restart.
            linkOpened = true;
            try {
                GMIDlet.instance.platformRequest(DrawUtil.linkUrl);
            } catch (Exception e) {
            }

            DrawUtil.stopSound();
            try {
                GMIDlet.instance.destroyApp(true);
            } catch (Exception e) {
            }
        } else if (aRSK) {
            setState(STATE_MAINMENU);
        }
    }

    /**
     * Same as openLink but for promoUrl. Without a URL, only the right soft key has an effect.
     */
    private void openOtherLink() {
        if (DrawUtil.promoUrl != null) {
            if (aLSK) {
                linkOpened = true;
                try {
                    GMIDlet.instance.platformRequest(DrawUtil.promoUrl);
                } catch (Exception e) {
                }

                DrawUtil.stopSound();
                try {
                    GMIDlet.instance.destroyApp(true);
                } catch (Exception e) {
                }
            } else if (aRSK) {
                setState(STATE_MAINMENU);
            }
        } else {
            if (aRSK) {
                setState(STATE_MAINMENU);
            }
        }
    }

    /**
     * Builds one column of 11 cells: label and value pairs separated by single-space cells. The
     * third value shows statFirst and statSecond side by side, eight spaces apart.
     */
    private String[][] buildInfoText() {
        String[][] arr = new String[1][11];

        arr[0][0] = DrawUtil.texts[32];
        arr[0][1] = "" + DrawUtil.statTotal;
        arr[0][2] = " ";
        arr[0][3] = DrawUtil.texts[46];
        // The value is statTotal minus statFirst and statSecond.
        arr[0][4] = "" + (DrawUtil.statTotal - DrawUtil.statFirst - DrawUtil.statSecond);
        arr[0][5] = " ";
        arr[0][6] = DrawUtil.texts[33];
        arr[0][7] = DrawUtil.statFirst + "        " + DrawUtil.statSecond;
        arr[0][8] = " ";
        arr[0][9] = DrawUtil.texts[36];
        arr[0][10] = "" + DrawUtil.statBest;
        return arr;
    }
}
