/*
 * Holds loader and display state as static fields behind plain accessors, with no logic of its own
 * beyond a stack of pages. Pages are Item2 arrays appended by pushPage, read back by position with
 * getPage, and dropped all at once by clearPages. Besides the pages it keeps a name and value
 * table, a table of entries, descriptions, codes and offsets, and a set of public mode, frame,
 * step and overlay fields that callers read and write directly. The static initializer sets every
 * field to a known default, so a value of -1 or null marks one that has not yet been set.
 */
package unnamed;

import java.util.Vector;

public final class ResourceStore {
    private static boolean initialized;
    private static byte pageIndex;
    private static int pageCount;
    /**
     * Only pushPage adds to this Vector, so every element is an Item2 array and the cast in
     * getPage holds.
     */
    private static Vector pageStack;
    /**
     * A public field that is read and written directly, bypassing the accessors.
     */
    public static byte[] dataBytes;
    private static boolean loading;

    private static byte lastKind;
    private static boolean modified;
    private static String[] names;
    private static int[] values;
    private static int cursorIndex;

    public static boolean debugMode;
    private static byte category;
    private static Item2[] entries;
    private static String[] descriptions;
    private static int[] codes;
    private static short[] offsets;
    /**
     * A single value, independent of the offsets array; setOffset does not index into it.
     */
    private static short offset;

    public static boolean enabled;
    /**
     * These public fields have no accessors; their -1 defaults come from the static block.
     */
    public static byte mode;
    public static byte subMode;

    public static int frameCount;
    public static boolean hasFrame;

    public static byte stepKind;
    public static byte stepSubKind;

    public static int stepX;
    public static int stepY;

    public static boolean overlay;
    public static byte overlayKind;
    public static byte overlaySubKind;
    
 	static {
        ResourceStore.initialized = false;
        ResourceStore.pageIndex = -1;
        ResourceStore.pageCount = -1;
        // pageStack is the one object built here, so pushPage and clearPages never meet a null.
        ResourceStore.pageStack = new Vector();
        ResourceStore.dataBytes = null;
        ResourceStore.loading = false;
        ResourceStore.lastKind = -1;
        ResourceStore.modified = false;
        ResourceStore.names = null;
        ResourceStore.values = null;
        ResourceStore.cursorIndex = 0;
        ResourceStore.debugMode = false;
        ResourceStore.category = -1;
        ResourceStore.entries = null;
        ResourceStore.descriptions = null;
        ResourceStore.codes = null;
        ResourceStore.offsets = null;
        ResourceStore.offset = 0;
        ResourceStore.enabled = false;
        ResourceStore.mode = -1;
        ResourceStore.subMode = -1;
        ResourceStore.frameCount = -1;
        ResourceStore.hasFrame = false;
        ResourceStore.stepKind = -1;
        ResourceStore.stepSubKind = -1;
        ResourceStore.stepX = -1;
        ResourceStore.stepY = -1;
        ResourceStore.overlay = false;
        ResourceStore.overlayKind = -1;
        ResourceStore.overlaySubKind = -1;
    }

    public static boolean getInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean value) {
        initialized = value;
    }

    /**
     * Empties the same Vector in place but leaves pageCount and pageIndex unchanged.
     */
    public static void clearPages() {
        pageStack.removeAllElements();
    }

    public static boolean isLoading() {
        return loading;
    }

    public static void setLoading(boolean value) {
        loading = value;
    }

    public static byte getPageIndex() {
        return pageIndex;
    }

    public static void setPageIndex(byte value) {
        pageIndex = value;
    }

    public static byte getLastKind() {
        return lastKind;
    }

    public static void setLastKind(byte value) {
        lastKind = value;
    }

    public static int getPageCount() {
        return pageCount;
    }

    public static void setPageCount(int value) {
        pageCount = value;
    }

    public static boolean isModified() {
        return modified;
    }

    public static void setModified(boolean value) {
        modified = value;
    }

    public static String getNameAt(int index) {
        // Throws NullPointerException when names is null, for example after clearTables.
        return names[index];
    }

    public static void setNames(String[] data) {
        names = data;
    }

    public static int[] getValues() {
        return values;
    }

    public static int getValueAt(int index) {
        return values[index];
    }

    public static void setValues(int[] data) {
        values = data;
    }

    public static int getCursorIndex() {
        return cursorIndex;
    }

    public static void setCursorIndex(int value) {
        cursorIndex = value;
    }

    /**
     * Drops only the name and value tables; entries, descriptions, codes and offsets are kept.
     */
    public static void clearTables() {
        names = null;
        values = null;
    }

    public static boolean getDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean value) {
        debugMode = value;
    }

    public static Item2[] getEntries() {
        return entries;
    }

    public static void setEntries(Item2[] data) {
        entries = data;
    }

    public static byte getCategory() {
        return category;
    }

    public static void setCategory(byte value) {
        category = value;
    }

    public static String[] getDescriptions() {
        return descriptions;
    }

    public static void setDescriptions(String[] data) {
        descriptions = data;
    }

    public static int[] getCodes() {
        return codes;
    }

    public static void setCodes(int[] data) {
        codes = data;
    }

    public static short[] getOffsets() {
        return offsets;
    }

    public static void setOffsets(short[] data) {
        offsets = data;
    }

    public static short getOffset() {
        return offset;
    }

    public static void setOffset(short value) {
        offset = value;
    }

    /**
     * The index is a push position counted from 0; elementAt throws ArrayIndexOutOfBoundsException
     * outside 0 to size-1, for example after clearPages.
     */
    public static Item2[] getPage(int index) {
        Item2[] items;
        items = (Item2[]) pageStack.elementAt(index);
        return items;
    }
    
    public static void pushPage(Item2[] items) {
        // Stores the array reference, so later changes made to it are seen through getPage.
        pageStack.addElement(items);
    }
}
