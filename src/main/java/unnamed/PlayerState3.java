/*
 * Static holder for round, map, sprite and menu values. Every field has a plain getter and setter
 * with no checks. Numeric fields start at -1, flags at false, and arrays and strings at null, so
 * readers must handle these starting values before any setter runs. Arrays are stored and returned
 * as the same reference, so a change made through one caller is seen by every reader. Of these
 * values, only roundIndex is read elsewhere in this document: FriendsScreen refuses team invites
 * unless it is -1.
 */
package unnamed;

public final class PlayerState3 {
    /**
     * -1 is the value FriendsScreen requires before it sends a team invite. Any other value blocks
     * the invite.
     */
    private static byte roundIndex = -1;
    private static boolean autoSave = false;
    private static byte slotIndex = -1;
    /**
     * tickCount is an int, unlike most counters here, and starts at -1 rather than 0.
     */
    private static int tickCount = -1;
    private static boolean loaded = false;
    private static byte menuStep = -1;
    private static boolean dirty = false;
    private static byte cursorPos = -1;
    /**
     * The int fields timerValue, xOffset and yOffset also start at -1, so -1 cannot be told apart
     * from a real offset of -1.
     */
    private static int timerValue = -1;
    private static boolean paused = false;
    private static byte spawnCount = -1;
    private static byte lives = -1;
    private static byte stage = -1;
    /**
     * spriteX and spriteY are short arrays and stay null until set. No code here keeps their
     * lengths equal.
     */
    private static short[] spriteX = null;
    /**
     * tileMap and colorMap are byte arrays, null until set. Setters store the caller's array
     * itself.
     */
    private static byte[] tileMap = null;
    private static byte bestPlace = -1;
    private static byte teamSize = -1;
    private static byte opponentCount = -1;
    private static short[] spriteY = null;
    private static byte[] colorMap = null;
    private static boolean finished = false;
    private static byte mapType = -1;
    private static int xOffset = -1;
    private static int yOffset = -1;
    private static boolean visible = false;
    private static byte direction = -1;
    /**
     * titleText and helpText are null until set, so readers must handle null before drawing them.
     */
    private static String titleText = null;
    private static byte priority = -1;
    private static byte retryCount = -1;
    private static byte lastAction = -1;
    private static byte subtype = -1;
    private static String helpText = null;
    private static boolean enabled = false;
    private static byte kind = -1;
    /**
     * options is a String array, null until setOptions runs.
     */
    private static String[] options = null;
    private static boolean active = false;
    /**
     * Every byte field holds -128 to 127, so int values need a cast before a setter and wrap when
     * out of range.
     */
    private static byte weight = -1;

    public static boolean isLoaded() {
        return loaded;
    }

    public static void setLoaded(boolean value) {
        loaded = value;
    }

    public static byte getMenuStep() {
        return menuStep;
    }

    public static void setMenuStep(byte value) {
        menuStep = value;
    }

    public static boolean isDirty() {
        return dirty;
    }

    public static void setDirty(boolean value) {
        dirty = value;
    }

    public static byte getCursorPos() {
        return cursorPos;
    }

    public static void setCursorPos(byte value) {
        cursorPos = value;
    }

    public static int getTimerValue() {
        return timerValue;
    }

    public static void setTimerValue(int value) {
        timerValue = value;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void setPaused(boolean value) {
        paused = value;
    }

    public static byte getSpawnCount() {
        return spawnCount;
    }

    public static void setSpawnCount(byte value) {
        spawnCount = value;
    }

    public static byte getLives() {
        return lives;
    }

    public static void setLives(byte value) {
        lives = value;
    }

    public static byte getStage() {
        return stage;
    }

    public static void setStage(byte value) {
        stage = value;
    }

    public static short[] getSpriteX() {
        return spriteX;
    }

    public static void setSpriteX(short[] value) {
        spriteX = value;
    }

    public static byte[] getTileMap() {
        return tileMap;
    }

    public static void setTileMap(byte[] value) {
        tileMap = value;
    }

    public static byte getTeamSize() {
        return teamSize;
    }

    public static void setTeamSize(byte value) {
        teamSize = value;
    }

    public static byte getOpponentCount() {
        return opponentCount;
    }

    public static void setOpponentCount(byte value) {
        opponentCount = value;
    }

    public static short[] getSpriteY() {
        return spriteY;
    }

    public static void setSpriteY(short[] value) {
        spriteY = value;
    }

    public static byte[] getColorMap() {
        return colorMap;
    }

    public static void setColorMap(byte[] value) {
        colorMap = value;
    }

    public static boolean isFinished() {
        return finished;
    }

    public static void setFinished(boolean value) {
        finished = value;
    }

    public static byte getMapType() {
        return mapType;
    }

    public static void setMapType(byte value) {
        mapType = value;
    }

    public static int getXOffset() {
        return xOffset;
    }

    public static void setXOffset(int value) {
        xOffset = value;
    }

    public static int getYOffset() {
        return yOffset;
    }

    public static void setYOffset(int value) {
        yOffset = value;
    }

    public static boolean isVisible() {
        return visible;
    }

    public static void setVisible(boolean value) {
        visible = value;
    }

    public static byte getDirection() {
        return direction;
    }

    public static void setDirection(byte value) {
        direction = value;
    }

    public static String getTitleText() {
        return titleText;
    }

    public static void setTitleText(String value) {
        titleText = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static byte getKind() {
        return kind;
    }

    public static void setKind(byte value) {
        kind = value;
    }

    public static String[] getOptions() {
        return options;
    }

    public static void setOptions(String[] value) {
        options = value;
    }

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean value) {
        active = value;
    }

    public static byte getWeight() {
        return weight;
    }

    public static void setWeight(byte value) {
        weight = value;
    }

    public static boolean isAutoSave() {
        return autoSave;
    }

    public static void setAutoSave(boolean value) {
        autoSave = value;
    }

    public static byte getSlotIndex() {
        return slotIndex;
    }

    public static void setSlotIndex(byte value) {
        slotIndex = value;
    }

    public static byte getPriority() {
        return priority;
    }

    public static void setPriority(byte value) {
        priority = value;
    }

    public static byte getLastAction() {
        return lastAction;
    }

    public static void setLastAction(byte value) {
        lastAction = value;
    }

    public static String getHelpText() {
        return helpText;
    }

    public static void setHelpText(String value) {
        helpText = value;
    }

    public static byte getRoundIndex() {
        return roundIndex;
    }

    public static void setRoundIndex(byte value) {
        // Setting any value but -1 makes FriendsScreen's team action show its refusal message
        // instead of sending.
        roundIndex = value;
    }

    public static byte getRetryCount() {
        return retryCount;
    }

    public static void setRetryCount(byte value) {
        retryCount = value;
    }

    public static byte getSubtype() {
        return subtype;
    }

    public static void setSubtype(byte value) {
        subtype = value;
    }

    public static byte getBestPlace() {
        return bestPlace;
    }

    public static void setBestPlace(byte value) {
        bestPlace = value;
    }

    public static int getTickCount() {
        return tickCount;
    }

    public static void setTickCount(int value) {
        // Accepts any int, including -1, which returns the field to its starting value.
        tickCount = value;
    }
}
