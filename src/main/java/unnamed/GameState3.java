/*
 * Static store of scene, menu, room, phase and view values, read and written only through static
 * accessors, with no instance. Most fields have a plain getter and setter. setRoom sets the room
 * id, type and members together and marks the room loaded. clearRoomMembers drops only the member
 * array.
 */
package unnamed;

public final class GameState3 {
    private static boolean sceneReady;
    private static byte sceneId;
    private static boolean menuOpen;
    private static byte menuIndex;
    private static boolean roomLoaded;
    private static int roomId;
    private static byte roomType;
    private static Item2[] roomMembers;
    private static byte phase;
    private static byte subPhase;
    private static byte nextPhase;
    private static ItemRecord viewState;
    private static SaveHeader mainPanel;

    static {
        sceneReady = false;
        sceneId = -1;
        menuOpen = false;
        menuIndex = -1;
        roomLoaded = false;
        roomId = -1;
        roomType = -1;
        roomMembers = null;
        phase = -1;
        subPhase = -1;
        nextPhase = -1;
        viewState = null;
        mainPanel = null;
    }

    public static boolean isSceneReady() {
        return sceneReady;
    }

    public static void setSceneReady(boolean b) {
        sceneReady = b;
    }

    public static byte getSceneId() {
        return sceneId;
    }

    public static void setSceneId(byte b) {
        sceneId = b;
    }

    public static boolean isMenuOpen() {
        return menuOpen;
    }

    public static void setMenuOpen(boolean b) {
        menuOpen = b;
    }

    public static byte getMenuIndex() {
        return menuIndex;
    }

    public static void setMenuIndex(byte b) {
        menuIndex = b;
    }

    public static boolean isRoomLoaded() {
        return roomLoaded;
    }

    public static void setRoomLoaded(boolean b) {
        roomLoaded = b;
    }

    public static int getRoomId() {
        return roomId;
    }

    public static byte getRoomType() {
        return roomType;
    }

    public static Item2[] getRoomMembers() {
        return roomMembers;
    }

    /**
     * roomLoaded, roomId and roomType are left as they are, so isRoomLoaded keeps its last value
     * after this call.
     */
    public static void clearRoomMembers() {
        roomMembers = null;
    }

    /**
     * The array reference is stored as given, so later changes the caller makes to that array show
     * through getRoomMembers. roomLoaded is set true on every call.
     */
    public static void setRoom(int i, byte b, Item2[] members) {
        roomId = i;
        roomType = b;
        roomMembers = members;
        roomLoaded = true;
    }

    public static byte getPhase() {
        return phase;
    }

    public static void setPhase(byte b) {
        phase = b;
    }

    public static void setSubPhase(byte b) {
        subPhase = b;
    }

    public static ItemRecord getViewState() {
        return viewState;
    }

    public static void setViewState(ItemRecord itemRecord) {
        viewState = itemRecord;
    }

    public static SaveHeader getMainPanel() {
        return mainPanel;
    }

    public static void setMainPanel(SaveHeader saveHeader) {
        mainPanel = saveHeader;
    }

    public static byte getNextPhase() {
        return nextPhase;
    }

    public static void setNextPhase(byte b) {
        nextPhase = b;
    }
}
