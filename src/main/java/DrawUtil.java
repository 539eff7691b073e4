import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Screen size, keys, texts, fonts, the settings record and the music. MenuScreen creates the one
 * instance; every other member is static.
 */
public final class DrawUtil {

    public static int screenWidth, screenHeight, centerX, centerY;
    /**
     * Read at 3 fire, 7 up, 8 down, 9 left, 10 right, 11 left soft key and 12 right soft key, with
     * the codes that MicroEmulator sends. The other entries are not used.
     */
    public static final int[] keyCodes = {0, 0, 0, -5, 0, 0, 0, -1, -2, -3, -4, -6, -7};

    public static String[] texts;
    public static int[] textWidths;
    public static String helpText, aboutText;
    public static byte language;
    public static int languageCount;
    public static boolean hasLanguages;

    /** Bit 0: music on, the answer to the sound question. */
    public static int flags;
    public static int statTotal, statFirst, statSecond, statBest;
    public static String linkUrl, promoUrl, promoText;

    public static boolean inGame;
    public static boolean skipMusicRestart;
    public static Image logo;

    private static final String STORE = "settings";
    /** 0 menu text, 1 selected menu text, 2 page text and labels, 3 the title bar's counts. */
    private static final Font[] FONTS = {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE)
    };
    /** Mid tones, readable on black and on white. */
    private static final int[] COLORS = {0x9090A0, 0xFF8040, 0xA0A0FF, 0xFFC040};
    private static Player[] tracks;
    private static int playing = -1;

    /**
     * Reads the settings record, the link and promotion attributes and the stored language's texts.
     */
    public final void loadData() {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            if (rs.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                flags = in.readInt();
                language = in.readByte();
                statTotal = in.readInt();
                statFirst = in.readInt();
                statSecond = in.readInt();
                statBest = in.readInt();
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        linkUrl = GMIDlet.instance.getAppProperty("MIDlet-Info-URL");
        promoUrl = GMIDlet.instance.getAppProperty("Promo-URL");
        promoText = GMIDlet.instance.getAppProperty("Promo-Text");
        // The resources /lang0.txt (English) and /lang1.txt (German).
        languageCount = 2;
        hasLanguages = languageCount > 1;
        if (language >= languageCount) {
            language = 0;
        }
        loadLanguage(false);
    }

    /**
     * Writes flags, language and statistics to the settings record.
     */
    public static void saveSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(flags);
            out.writeByte(language);
            out.writeInt(statTotal);
            out.writeInt(statFirst);
            out.writeInt(statSecond);
            out.writeInt(statBest);
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Reads the texts of the current language from /langN.txt: one text a line, then a line "#",
     * the help text, another "#" and the about text. The argument is not used.
     */
    public final void loadLanguage(boolean x) {
        StringBuffer file = new StringBuffer();
        try {
            InputStream is = getClass().getResourceAsStream("/lang" + language + ".txt");
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            int c;
            while ((c = reader.read()) != -1) {
                if (c != '\r') {
                    file.append((char) c);
                }
            }
            reader.close();
        } catch (Exception e) {
        }
        String all = file.toString();
        int help = all.indexOf("\n#\n");
        int about = all.indexOf("\n#\n", help + 3);
        Vector lines = new Vector();
        for (int start = 0; start <= help; ) {
            int end = all.indexOf('\n', start);
            lines.addElement(all.substring(start, end));
            start = end + 1;
        }
        texts = new String[lines.size()];
        lines.copyInto(texts);
        textWidths = new int[texts.length];
        helpText = all.substring(help + 3, about);
        aboutText = all.substring(about + 3).trim();
    }

    /**
     * Anchors may hold VCENTER, which drawString refuses: the text is then placed by its top. An
     * anchor without a vertical part is taken as TOP.
     */
    public static void drawText(Graphics g, int font, String text, int x, int y, int anchor) {
        g.setFont(FONTS[font]);
        g.setColor(COLORS[font]);
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= FONTS[font].getHeight() / 2;
            anchor ^= Graphics.VCENTER;
        }
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        g.drawString(text, x, y, anchor);
    }

    public static int stringWidth(int font, String text) {
        return FONTS[font].stringWidth(text);
    }

    public static int getFontHeight(int font) {
        return FONTS[font].getHeight();
    }

    public static void drawRegion(Graphics g, Image image, int x, int y, int width, int height, int transform, int destX, int destY, int anchor) {
        g.drawRegion(image, x, y, width, height, transform, destX, destY, anchor);
    }

    /**
     * Breaks text into lines no wider than width in the given font, at spaces and at line breaks.
     */
    public static String[] wrapText(String text, int width, int font) {
        Vector lines = new Vector();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = "";
            int wordStart = start;
            while (wordStart < end) {
                int wordEnd = text.indexOf(' ', wordStart);
                if (wordEnd < 0 || wordEnd > end) {
                    wordEnd = end;
                }
                String word = text.substring(wordStart, wordEnd);
                String joined = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && stringWidth(font, joined) > width) {
                    lines.addElement(line);
                    line = word;
                } else {
                    line = joined;
                }
                wordStart = wordEnd + 1;
            }
            lines.addElement(line);
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * The cells of every row, each wrapped to width, one after another.
     */
    public static String[] wrapTable(String[][] table, int width, int font) {
        String[] lines = new String[0];
        for (int row = 0; row < table.length; row++) {
            for (int cell = 0; cell < table[row].length; cell++) {
                String[] wrapped = wrapText(table[row][cell], width, font);
                for (int i = 0; i < wrapped.length; i++) {
                    lines = appendLine(lines, wrapped[i]);
                }
            }
        }
        return lines;
    }

    public static String[] appendLine(String[] lines, String line) {
        String[] result = new String[lines.length + 1];
        System.arraycopy(lines, 0, result, 0, lines.length);
        result[lines.length] = line;
        return result;
    }

    /**
     * Track 0 plays in the menus and track 1 in play. Where the machine has no sound device a
     * track stays null and is never heard.
     */
    public final void loadMedia() {
        tracks = new Player[2];
        for (int i = 0; i < tracks.length; i++) {
            try {
                tracks[i] = Manager.createPlayer(getClass().getResourceAsStream("/m" + i + ".mid"), "audio/midi");
                tracks[i].setLoopCount(-1);
                tracks[i].realize();
                tracks[i].prefetch();
            } catch (Throwable e) {
                tracks[i] = null;
            }
        }
    }

    /**
     * Plays a track while the music is on; any number without a track only stops the sound.
     */
    public static void playTrack(int track) {
        if (track == playing) {
            return;
        }
        stopSound();
        if (isMusicOn(0) && tracks != null && track < tracks.length && tracks[track] != null) {
            try {
                tracks[track].start();
                playing = track;
            } catch (Throwable e) {
            }
        }
    }

    public static void stopSound() {
        if (playing >= 0) {
            try {
                tracks[playing].stop();
            } catch (Throwable e) {
            }
            playing = -1;
        }
    }

    public static void toggleMusic() {
        flags ^= 1;
    }

    /** Whether the given bit of the flags is set; bit 0 is the music. */
    public static boolean isMusicOn(int bit) {
        return (flags & (1 << bit)) != 0;
    }

    public static String musicStatus() {
        return texts[isMusicOn(0) ? 19 : 22];
    }
}
