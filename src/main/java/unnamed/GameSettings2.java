/*
 * Static holder for shared settings and session values. Each field has a plain getter and setter,
 * and isPhaseTwo is the only derived check. No method validates or copies, so arrays pass in and
 * out as the same reference, and a change made by one caller is seen by every other reader.
 * Numeric fields start at -1, except phase and score at 0. Flags start false and objects null,
 * except playerName, which starts as an empty string.
 */
package unnamed;

public final class GameSettings2 {
    private static boolean soundEnabled = false;
    private static boolean vibrationEnabled = false;
    /**
     * Because phase starts at 0, isPhaseTwo returns false until setPhase(2) runs.
     */
    private static byte phase = 0;
    private static int score = 0;
    private static String playerName = "";
    /**
     * Both index fields start at -1, which lies outside any array index, until a setter runs.
     */
    private static int selectedIndex = -1;
    private static int targetIndex = -1;
    /**
     * There is no initializer, so serverUrl is null until setServerUrl runs, and sessionToken
     * likewise until setSessionToken.
     */
    private static String serverUrl;
    private static String sessionToken;

    private static boolean connected = false;
    /**
     * Byte fields hold -128 to 127, so int values must be cast before a setter call, and larger
     * values wrap.
     */
    private static byte gameState = -1;
    private static byte turnOwner = -1;
    private static byte[] boardData = null;
    private static String[] playerNames = null;
    private static byte[] savedData = null;
    private static boolean ready = false;
    private static byte level = -1;
    private static boolean hasUpdate = false;
    private static byte mapId = -1;
    /**
     * scores and ranks are separate arrays. No method here ties their lengths together.
     */
    private static int[] scores = null;
    private static int[] ranks = null;
    private static String[] messages = null;
    private static String[] menuLabels = null;
    private static boolean locked = false;
    private static byte difficulty = -1;

    public static boolean getConnected() {
        return connected;
    }

    public static void setConnected(boolean value) {
        connected = value;
    }

    public static byte getGameState() {
        return gameState;
    }

    public static void setGameState(byte value) {
        gameState = value;
    }

    public static byte getTurnOwner() {
        return turnOwner;
    }

    public static void setTurnOwner(byte value) {
        turnOwner = value;
    }

    public static byte[] getBoardData() {
        return boardData;
    }

    public static void setBoardData(byte[] value) {
        boardData = value;
    }

    public static String[] getPlayerNames() {
        return playerNames;
    }

    public static void setPlayerNames(String[] value) {
        playerNames = value;
    }

    public static boolean getReady() {
        return ready;
    }

    public static void setReady(boolean value) {
        ready = value;
    }

    public static byte getLevel() {
        return level;
    }

    public static void setLevel(byte value) {
        level = value;
    }

    public static boolean getHasUpdate() {
        return hasUpdate;
    }

    public static void setHasUpdate(boolean value) {
        hasUpdate = value;
    }

    public static byte getMapId() {
        return mapId;
    }

    public static void setMapId(byte value) {
        mapId = value;
    }

    public static int[] getScores() {
        return scores;
    }

    public static void setScores(int[] value) {
        scores = value;
    }

    public static int[] getRanks() {
        return ranks;
    }

    public static void setRanks(int[] value) {
        ranks = value;
    }

    public static String[] getMessages() {
        return messages;
    }

    public static void setMessages(String[] value) {
        messages = value;
    }

    public static String[] getMenuLabels() {
        return menuLabels;
    }

    public static void setMenuLabels(String[] value) {
        menuLabels = value;
    }

    public static boolean isLocked() {
        return locked;
    }

    public static void setLocked(boolean value) {
        locked = value;
    }

    public static byte getDifficulty() {
        return difficulty;
    }

    public static void setDifficulty(byte value) {
        difficulty = value;
    }

    public static byte getPhase() {
        return phase;
    }

    public static void setPhase(byte value) {
        phase = value;
    }

    public static int getScore() {
        return score;
    }

    public static void setScore(int value) {
        score = value;
    }

    public static String getPlayerName() {
        return playerName;
    }

    public static void setPlayerName(String value) {
        playerName = value;
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static void setSoundEnabled(boolean value) {
        soundEnabled = value;
    }

    public static boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public static void setVibrationEnabled(boolean value) {
        vibrationEnabled = value;
    }

    public static byte[] getSavedData() {
        return savedData;
    }

    public static void setSavedData(byte[] value) {
        savedData = value;
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static void setSelectedIndex(int value) {
        selectedIndex = value;
    }

    public static int getTargetIndex() {
        return targetIndex;
    }

    public static void setTargetIndex(int value) {
        targetIndex = value;
    }

    /**
     * Depends on phase alone and is true only when phase is exactly 2.
     */
    public static boolean isPhaseTwo() {
        return phase == 2;
    }
    public static String getServerUrl() {
        return serverUrl;
    }

    /**
     * Accepts null, which returns the field to its starting value.
     */
    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static String getSessionToken() {
        return sessionToken;
    }

    public static void setSessionToken(String token) {
        sessionToken = token;
    }
}
