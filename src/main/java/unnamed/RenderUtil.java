package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Static drawing, text, image and record-store helpers shared by every screen. The font fields are
 * set by their initialisers, because GameMenu and BattleScreen3 read them while their own classes
 * load.
 */
public final class RenderUtil {
    /**
     * Global frame counter: advanced once per loop by incrementFrameTick, and reset by the screens
     * that time an animation from their start.
     */
    public static int frameTick;
    public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int fontHeight = defaultFont.getHeight();
    /**
     * Width of one wide glyph, the unit in which labels reserve room.
     */
    public static int cjkCharWidth = defaultFont.charWidth('\u4f60');
    public static Random random;
    /**
     * The server host without "http://", sent as serverip with a recharge.
     */
    public static String email;
    /**
     * The title sent with the last text update, sent as mobile with a recharge.
     */
    public static String playerTitle;
    public static String footerText;
    /**
     * URL that packets of kind 9 (the data files) are posted to.
     */
    public static String playerClass;
    /**
     * URL that the recharge form is posted to.
     */
    public static String playerName;
    /**
     * Ticks since the last key of a text field; a press within MULTI_TAP_TICKS of the same key
     * cycles the last letter instead of adding one.
     */
    public static int typedCount;
    public static int bottomMargin = 0;
    public static int rightMargin = 3;
    public static int marqueeOffset;
    public static int hintStyle;
    private static final int MULTI_TAP_TICKS = 10;
    private static final String[] KEY_LETTERS = {
            "", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"
    };
    private static int lastTapKey = -1;
    private static int tapIndex;
    private static final String LOGIN_STORE = "loginInfo";
    private static final String SETUP_STORE = "setupInfo";
    private static final String SETTING_STORE = "settingInfo";

    // ----------------------------------------------------------------- images and resources

    /**
     * Loads "/name.png" from the jar, or returns null when it cannot be loaded.
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage(new StringBuffer("/").append(name).append(".png").toString());
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The texture sheet that belongs to a sprite part table of the same name.
     */
    public static Image loadSpriteImage(String name) {
        return loadImage(new StringBuffer("sprite/").append(name).toString());
    }

    public static Image loadNpcImage(int index) {
        return loadImage(new StringBuffer("npc/").append(index).toString());
    }

    public static Image loadImageById(int id) {
        return loadImage(String.valueOf(id));
    }

    /**
     * A mutable image filled row by row from the top colour {r, g, b} to the bottom colour.
     */
    public static Image createGradientImage(int[] topRgb, int[] bottomRgb, int w, int h) {
        Image image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        int last = h > 1 ? h - 1 : 1;
        for (int row = 0; row < h; row++) {
            int r = topRgb[0] + (bottomRgb[0] - topRgb[0]) * row / last;
            int gr = topRgb[1] + (bottomRgb[1] - topRgb[1]) * row / last;
            int b = topRgb[2] + (bottomRgb[2] - topRgb[2]) * row / last;
            g.setColor(r, gr, b);
            g.drawLine(0, row, w, row);
        }
        return image;
    }

    /**
     * Unpacks the data archive the server sends after login. szip is one zlib stream holding the
     * tables back to back; con holds their lengths, one big-endian int each, in the same order.
     * Table i of the result is the i-th length's bytes.
     */
    public static byte[][] unpackArchive(byte[] szip, byte[] con) {
        int count = con.length / 4;
        int[] sizes = new int[count];
        int total = 0;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(con));
        try {
            for (int i = 0; i < count; i++) {
                sizes[i] = in.readInt();
                total += sizes[i];
            }
            in.close();
        } catch (IOException ex) {
        }

        byte[] all = new byte[total];
        ZStream z = new ZStream();
        z.initInflate();
        z.inBuf = szip;
        z.inPos = 0;
        z.inAvail = szip.length;
        z.outBuf = all;
        z.outPos = 0;
        z.outAvail = total;
        while (z.outAvail > 0) {
            // 0 means progress was made; anything else (1 end of stream, or an error) stops.
            if (z.inflate(0) != 0) {
                break;
            }
        }
        z.end();

        byte[][] tables = new byte[count][];
        int pos = 0;
        for (int i = 0; i < count; i++) {
            tables[i] = new byte[sizes[i]];
            System.arraycopy(all, pos, tables[i], 0, sizes[i]);
            pos += sizes[i];
        }
        return tables;
    }

    // ----------------------------------------------------------------- record store

    /**
     * Returns record 1 of the record store name, or null when there is no such store or record.
     */
    public static byte[] loadRecord(String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            return store.getRecord(1);
        } catch (Exception ex) {
            return null;
        } finally {
            closeStore(store);
        }
    }

    /**
     * Writes data as record 1 of the record store name, creating the store when needed.
     */
    private static void saveRecord(String name, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception ex) {
        } finally {
            closeStore(store);
        }
    }

    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Reads the remembered account and password into GameScreen.savedAccount and savedPassword.
     * Returns true only when they had been saved.
     */
    public static boolean loadLoginInfo() {
        byte[] data = loadRecord(LOGIN_STORE);
        if (data == null) {
            return false;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            String account = in.readUTF();
            String password = in.readUTF();
            in.close();
            GameScreen.savedAccount = account;
            GameScreen.savedPassword = password;
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    public static void saveLoginInfo(String account, String password) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(account);
            out.writeUTF(password);
            out.close();
            saveRecord(LOGIN_STORE, bytes.toByteArray());
        } catch (IOException ex) {
        }
    }

    /**
     * The setup page's choices: sound on or off, and the WAP (logging) connection.
     */
    public static void loadSetupInfo() {
        byte[] data = loadRecord(SETUP_STORE);
        if (data == null || data.length < 2) {
            return;
        }
        MusicManager.enabled = data[0] == 1;
        NetConfig.loggingEnabled = data[1] == 1;
    }

    public static void saveSetupInfo() {
        saveRecord(SETUP_STORE, new byte[] {
                (byte) (MusicManager.enabled ? 1 : 0), (byte) (NetConfig.loggingEnabled ? 1 : 0) });
    }

    /**
     * The display settings of SettingsForm, then the nick display choice (GameData.rankCode).
     */
    public static void loadSettingInfo() {
        byte[] data = loadRecord(SETTING_STORE);
        if (data == null || data.length < 9) {
            return;
        }
        SettingsForm.effectsSetting = data[0];
        SettingsForm.access7Setting = data[1];
        SettingsForm.access9Setting = data[2];
        SettingsForm.visitorsSetting = data[3];
        SettingsForm.newsSetting = data[4];
        SettingsForm.playersSetting = data[5];
        SettingsForm.effects2Setting = data[6];
        SettingsForm.radarSetting = data[7];
        GameData.rankCode = data[8];
    }

    public static void saveSettingInfo() {
        saveRecord(SETTING_STORE, new byte[] {
                SettingsForm.effectsSetting, SettingsForm.access7Setting, SettingsForm.access9Setting,
                SettingsForm.visitorsSetting, SettingsForm.newsSetting, SettingsForm.playersSetting,
                SettingsForm.effects2Setting, SettingsForm.radarSetting, GameData.rankCode });
    }

    /**
     * Called before an SMS registration and when the player confirms the activation message.
     * This build has no messaging API (MIDP 2.0 alone), so no message is sent and nothing is
     * unlocked: the activation stays with the server.
     */
    public static void initDefaults() {
    }

    public static void initAuthKeys() {
    }

    // ----------------------------------------------------------------- stream readers

    public static String readUTFOrNull(DataInputStream in) {
        try {
            return in.readUTF();
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Low byte first, then high byte.
     */
    public static short readLittleEndianShort(DataInputStream in) throws IOException {
        int low = in.readUnsignedByte();
        int high = in.readUnsignedByte();
        return (short) (high << 8 | low);
    }

    /**
     * One unsigned length byte, then that many bytes of UTF-8.
     */
    public static String readByteLengthUtf8(DataInputStream in) throws IOException {
        byte[] buf = new byte[in.readUnsignedByte()];
        in.readFully(buf);
        return new String(buf, "UTF-8");
    }

    // ----------------------------------------------------------------- text

    public static Font getFont() {
        return defaultFont;
    }

    public static int measureStringWidth(String s, Font f) {
        return f.stringWidth(s);
    }

    /**
     * Splits text into lines no wider than width, breaking after the last space where one fits.
     * "/m" forces a line break.
     */
    public static String[] wrapText(String text, Font font, int width) {
        return wrap(text, font, width, false);
    }

    /**
     * Like wrapText, but the face tags "/n".."/w" stay whole and count as one 16-pixel face, as
     * GameMenu.drawItemName draws them.
     */
    public static String[] wrapTextWithTags(String text, Font font, int width) {
        return wrap(text, font, width, true);
    }

    private static String[] wrap(String text, Font font, int width, boolean tags) {
        Vector lines = new Vector();
        int length = text.length();
        int start = 0;
        int lineWidth = 0;
        int lastSpace = -1;
        int i = 0;
        while (i < length) {
            char ch = text.charAt(i);
            int step = 1;
            int w;
            if (ch == '/' && i < length - 1) {
                char next = text.charAt(i + 1);
                if (!tags && next == 'm') {
                    lines.addElement(text.substring(start, i));
                    i += 2;
                    start = i;
                    lineWidth = 0;
                    lastSpace = -1;
                    continue;
                }
                if (tags && next >= 'n' && next <= 'w') {
                    step = 2;
                }
            }
            w = step == 2 ? 16 : font.charWidth(ch);
            if (lineWidth + w > width && i > start) {
                if (lastSpace > start) {
                    lines.addElement(text.substring(start, lastSpace));
                    start = lastSpace + 1;
                    lineWidth = font.substringWidth(text, start, i - start);
                } else {
                    lines.addElement(text.substring(start, i));
                    start = i;
                    lineWidth = 0;
                }
                lastSpace = -1;
                continue;
            }
            if (ch == ' ') {
                lastSpace = i;
            }
            lineWidth += w;
            i += step;
        }
        if (start < length) {
            lines.addElement(text.substring(start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Draws A-Z, a-z and 0-9 with the bitmap glyphs of GameMenu, 6 pixels per character.
     */
    public static void drawAlphaText(Graphics g, String s, int x, int y) {
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch >= 'A' && ch <= 'Z') {
                x = GameMenu.drawUpperLetter(g, ch, x, y);
            } else if (ch >= 'a' && ch <= 'z') {
                x = GameMenu.drawLowerLetter(g, ch, x, y);
            } else if (ch >= '0' && ch <= '9') {
                x = GameMenu.drawDigitChar(g, ch, x, y, 0);
            } else {
                x += 6;
            }
        }
    }

    /**
     * A ticker: s enters at the right edge of [x, x + width] and moves left speed pixels per tick,
     * over a cycle of period ticks started start ticks in. The caller sets the clip.
     */
    public static void drawScrollingText(Graphics g, String s, int width, int y, int start, int period, int x, int speed, int color) {
        int ticks = (frameTick + start) % period;
        g.setColor(color);
        g.drawString(s, x + width - ticks * speed, y, Graphics.LEFT | Graphics.TOP);
    }

    public static void initMarquee(String text, int style, int width) {
        hintStyle = style;
        marqueeOffset = 0;
    }

    /**
     * A text caret after typed, whose glyphs are 6 pixels wide.
     */
    public static void drawCursor(Graphics g, String typed, int x, int y, int color) {
        g.setColor(color);
        g.fillRect(x + 6 * typed.length(), y, 1, 8);
    }

    /**
     * Phone-keypad letter entry from MainCanvas.lastKey: keys 2-9 add their first letter, and
     * another press of the same key within a short time moves the last letter on to the next one
     * of that key. Case follows GameScreen.uppercaseMode; the clear key (-8) deletes the last
     * character.
     */
    public static String applyMultiTapKey(String text, byte maxLen) {
        int key = MainCanvas.lastKey;
        if (key == -8) {
            lastTapKey = -1;
            return text.length() > 0 ? text.substring(0, text.length() - 1) : text;
        }
        if (key < 50 || key > 57) {
            return text;
        }
        String letters = KEY_LETTERS[key - 48];
        if (GameScreen.uppercaseMode) {
            letters = letters.toUpperCase();
        }
        if (key == lastTapKey && typedCount < MULTI_TAP_TICKS && text.length() > 0) {
            tapIndex = (tapIndex + 1) % letters.length();
            text = text.substring(0, text.length() - 1) + letters.charAt(tapIndex);
        } else if (text.length() < maxLen) {
            tapIndex = 0;
            text = text + letters.charAt(0);
        }
        lastTapKey = key;
        typedCount = 0;
        return text;
    }

    /**
     * Adds the digit of MainCanvas.lastKey while text is shorter than maxLen; the clear key (-8)
     * deletes the last character.
     */
    public static String appendKeyDigit(String text, byte maxLen) {
        int key = MainCanvas.lastKey;
        if (key == -8) {
            return text.length() > 0 ? text.substring(0, text.length() - 1) : text;
        }
        if (key >= 48 && key <= 57 && text.length() < maxLen) {
            return text + (char) key;
        }
        return text;
    }

    // ----------------------------------------------------------------- drawing

    /**
     * Draws the w x h cell at (srcX, srcY) of img at (x + offX, y + offY), then restores the
     * caller's clip.
     */
    public static void drawImageFrame(Graphics g, Image img, int srcX, int srcY, int x, int y, int w, int h, int offX, int offY) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.setClip(x + offX, y + offY, w, h);
        g.drawImage(img, x + offX - srcX, y + offY - srcY, Graphics.LEFT | Graphics.TOP);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Draws one sprite part, mirrored when flip is set.
     */
    public static void drawImageRegion(Graphics g, Image img, int srcX, int srcY, int x, int y, int w, int h, boolean flip) {
        g.drawRegion(img, srcX, srcY, w, h, flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);
    }

    public static void drawImageCentered(Graphics g, Image img) {
        g.drawImage(img, GameData.screenWidth / 2, GameData.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    public static void fillBackground(Graphics g, int color) {
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.setColor(color);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    /**
     * Rows of rowH pixels; row i takes its colours from GameData.colorPalette[pattern[i %
     * pattern.length]]: a fill of colour 1, lines on every other pixel row in colour 0 and a
     * border of colour 2.
     */
    public static void drawStripedBackground(Graphics g, int x, int y, int w, int h, int rowH, byte[] pattern) {
        g.setClip(x, y, w, h);
        int rows = (h + rowH - 1) / rowH;
        for (int i = 0; i < rows; i++) {
            int[] colors = GameData.colorPalette[pattern[i % pattern.length]];
            int rowY = y + i * rowH;
            g.setColor(colors[1]);
            g.fillRect(x, rowY, w, rowH);
            g.setColor(colors[0]);
            for (int line = 1; line < rowH; line += 2) {
                g.drawLine(x, rowY + line, x + w - 1, rowY + line);
            }
            g.setColor(colors[2]);
            g.drawRect(x, rowY, w - 1, rowH);
        }
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    /**
     * A panel descriptor of the given size, for fillLayerBackground, drawLayers and
     * getLayerWidth/Height.
     */
    public static short[][] buildTileGrid(int w, int h) {
        return new short[][] { { (short) w, (short) h } };
    }

    public static int getLayerWidth(short[][] grid) {
        return grid[0][0];
    }

    public static int getLayerHeight(short[][] grid) {
        return grid[0][1];
    }

    /**
     * A panel of the grid's size filled with color and framed from the ui/style sheet.
     */
    public static void fillLayerBackground(Graphics g, short[][] grid, int x, int y, int style, int color) {
        GameMenu.drawPanel(g, (byte) style, x, y, getLayerWidth(grid), getLayerHeight(grid), color);
    }

    /**
     * The frame of fillLayerBackground with no fill.
     */
    public static void drawLayers(Graphics g, short[][] grid, int x, int y, int style) {
        GameMenu.drawPanel(g, (byte) style, x, y, getLayerWidth(grid), getLayerHeight(grid), -1);
    }

    /**
     * Draws 16 x 16 cell index of the tileset, whose cells run left to right and then down.
     */
    public static void drawTile(Graphics g, Image tileset, int index, int x, int y, boolean flip) {
        int perRow = tileset.getWidth() / 16;
        g.drawRegion(tileset, index % perRow * 16, index / perRow * 16, 16, 16,
                flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * A small arrow: 0 left, 1 down, 2 right, 3 up, as MainCanvas maps the keys.
     */
    public static void drawIcon(Graphics g, int x, int y, int dir) {
        if (dir == 0) {
            UiImages.drawArrowLeft(g, x, y);
        } else if (dir == 1) {
            UiImages.drawArrowDown(g, x, y);
        } else if (dir == 2) {
            UiImages.drawArrowRight(g, x, y);
        } else if (dir == 3) {
            UiImages.drawArrowUp(g, x, y);
        }
    }

    /**
     * A horizontal divider of width w: a dark line over a light one, in the palette row of style.
     */
    public static void drawBar(Graphics g, int x, int y, int w, byte style) {
        int[] colors = GameData.colorPalette[style == 0 ? 2 : 1];
        g.setColor(colors[0]);
        g.drawLine(x, y, x + w - 1, y);
        g.setColor(colors[2]);
        g.drawLine(x, y + 1, x + w - 1, y + 1);
    }

    /**
     * Draws the first count characters of digits from the sheet, digit d taken from (srcX + d *
     * cellW, srcY), one cell apart. With signed set, a '-' is taken from the cell after 9.
     */
    public static void drawNumberImages(Graphics g, String digits, int x, int y, int count, Image sheet, int srcX, int srcY, int cellW, int cellH, boolean signed) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        for (int i = 0; i < count && i < digits.length(); i++) {
            char ch = digits.charAt(i);
            int d;
            if (ch >= '0' && ch <= '9') {
                d = ch - '0';
            } else if (signed && ch == '-') {
                d = 10;
            } else {
                continue;
            }
            g.setClip(x + i * cellW, y, cellW, cellH);
            g.drawImage(sheet, x + i * cellW - srcX - d * cellW, y - srcY, Graphics.LEFT | Graphics.TOP);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Number of decimal digits of v; 0 has one.
     */
    public static int countDigits(int v) {
        int count = 1;
        while (v >= 10 || v <= -10) {
            v /= 10;
            count++;
        }
        return count;
    }

    // ----------------------------------------------------------------- maths, bits and game helpers

    public static int randomInt(int n) {
        return Math.abs(random.nextInt()) % n;
    }

    public static boolean rectsIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /**
     * (base + offset) wrapped into 0..size-1, for the map's wrap-around buffer.
     */
    public static int wrapModulo(int base, int offset, int size) {
        return ((base + offset) % size + size) % size;
    }

    /**
     * The tile index, bits 0-5 of a map tile.
     */
    public static byte getLowBits(short t) {
        return (byte) (t & 0x3F);
    }

    /**
     * Bit 6 of a map tile: drawn mirrored.
     */
    public static boolean testBit6(short t) {
        return (t & 0x40) != 0;
    }

    /**
     * Bit 7 of a map tile: blocked.
     */
    public static boolean testBit7(short t) {
        return (t & 0x80) != 0;
    }

    public static boolean hasFlag(byte flags, byte bit) {
        return (flags & 1 << bit) != 0;
    }

    public static byte setFlag(byte flags, byte bit, boolean on) {
        return (byte) (on ? flags | 1 << bit : flags & ~(1 << bit));
    }

    /**
     * One popup row as UnitManager.paintDamageNumbers reads it: {stat icon, second icon, value,
     * style}. A hit (flag set) has no icon, so its burst is drawn; a stat change shows the icon of
     * its type. Style 2 gives the value as a percentage.
     */
    public static short[] buildUnitFrame(byte type, int value, byte sign, boolean flag) {
        return new short[] { (short) (flag ? 0 : type), 0, (short) value, sign };
    }

    public static void incrementFrameTick() {
        frameTick++;
    }
}
