/*
 * Holds settings as static fields, so every caller reads and writes one shared copy and no
 * instance is ever created. Each private field has a plain getter and setter pair with no checks,
 * so any value, including null for the strings, is stored as given. The three public booleans at
 * the end are read and written directly and have no accessors. isNotBlocked is the only method
 * that reads state outside this class.
 */
package unnamed;

public final class GameSettings {

    /**
     * Numeric fields start at -1 and strings at the empty string, so a getter called before its
     * setter returns those values rather than zero or null.
     */
    private static boolean enabled = false;
    private static byte mode = -1;
    private static short speed = -1;
    private static boolean soundOn = false;

    private static byte level = -1;
    private static int count = -1;
    private static String label = "";
    private static byte slot = -1;
    private static byte cursor = -1;

    private static String title = "";
    private static boolean locked = false;
    private static byte phase = -1;
    private static boolean visible = false;
    private static byte stage = -1;

    private static boolean ready = false;
    private static String caption = "";

    /**
     * These are changed directly by any code rather than through setters; all three start false.
     */
    public static boolean debugMode = false;
    public static boolean vibrateOn = false;
    public static boolean autoSave = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled_) {
        enabled = enabled_;
    }

    public static byte getMode() {
        return mode;
    }

    public static void setMode(byte mode_) {
        mode = mode_;
    }

    public static boolean isSoundOn() {
        return soundOn;
    }

    public static void setSoundOn(boolean on) {
        soundOn = on;
    }

    public static byte getLevel() {
        return level;
    }

    public static void setLevel(byte level_) {
        level = level_;
    }

    public static int getCount() {
        return count;
    }

    public static void setCount(int count_) {
        count = count_;
    }

    public static boolean isLocked() {
        return locked;
    }

    public static void setLocked(boolean locked_) {
        locked = locked_;
    }

    public static byte getPhase() {
        return phase;
    }

    public static void setPhase(byte phase_) {
        phase = phase_;
    }

    public static String getLabel() {
        return label;
    }

    public static void setLabel(String label_) {
        label = label_;
    }

    public static boolean isVisible() {
        return visible;
    }

    public static void setVisible(boolean visible_) {
        visible = visible_;
    }

    public static byte getStage() {
        return stage;
    }

    public static void setStage(byte stage_) {
        stage = stage_;
    }

    public static byte getCursor() {
        return cursor;
    }

    public static void setCursor(byte cursor_) {
        cursor = cursor_;
    }

    public static byte getSlot() {
        return slot;
    }

    public static void setSlot(byte slot_) {
        slot = slot_;
    }

    /**
     * Asks TeamInviteManager on every call instead of caching, so the result follows its state.
     */
    public static boolean isNotBlocked() {
        if (TeamInviteManager.isBusy()) return false;
        return true;
    }

    public static short getSpeed() {
        return speed;
    }

    public static void setSpeed(short speed_) {
        speed = speed_;
    }

    public static String getTitle() {
        return title;
    }

    public static void setTitle(String title_) {
        title = title_;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void setReady(boolean ready_) {
        ready = ready_;
    }

    public static String getCaption() {
        return caption;
    }

    public static void setCaption(String caption_) {
        caption = caption_;
    }
}
