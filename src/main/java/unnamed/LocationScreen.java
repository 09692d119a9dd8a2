/*
 * Runs the bag screen as a byte-coded state machine. handleKey routes each key to a per-state
 * handler. Most handlers send a request through PacketRouter and move into a waiting state. update
 * then polls a PlayerState flag each frame until the reply arrives and applies it to the bag held
 * by PlayerState2. showItemInfo works out the can* flags for the item under GameMenu.cursorRow,
 * buildMenu turns those flags into option labels, and onActionKey acts on the option key pressed.
 * paint draws whichever view the current state selects. Most reply paths end in state 6, which
 * shows a message until it is dismissed.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class LocationScreen extends Screen {
    /**
     * Owner of scene switching. Its engine.mapView receives the pending effect values set when
     * armor is used.
     */
    private SceneManager canvas;
    /**
     * Drives both key handling and painting. States 0 (list), 1 (option menu), 2, 3, 8 and 12 take
     * keys. States 5, 7, 9, 11 and 13 only wait for a reply that update polls for. State 6 shows a
     * message until GameMenu reports it dismissed.
     */
    private byte state;
    /**
     * Passed to GameMenu.setCards on every load and to drawCardRow on every status paint, so both
     * always see the same two ids.
     */
    public static final byte[] tileIds = {5, 6};
    /**
     * Static so outside code can signal it. update checks it only while state is 13 and clears it,
     * together with rollPending, once it has acted.
     */
    public static boolean confirmPending = false;
    public static boolean rollPending = false;
    public static byte confirmResult = 0;
    /**
     * The same array object PlayerState2 holds, not a snapshot. It is re-read by loadItems and at
     * the start of every update so that bag changes show up.
     */
    private Item2[] items;
    /**
     * Number of occupied bag slots. onActionKey compares the value from before a swap against the
     * fresh PlayerState2 count to decide whether a list row disappeared.
     */
    private byte bagSize;

    /**
     * Indexed directly by the reply code in state 5, where any code outside 0..9 falls back to a
     * generic message. Entry 0 is also shown after armor use, and entry 9 when applyEnchant finds
     * a stronger or equal bonus already active.
     */
    private static final String[] messages = {"\u0423\u0441\u043f\u0435\u0445",
            "\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c",
            "\u041d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c",
            "\u041d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e, \u0440\u0430\u0437\u043b\u0438\u0447\u043d\u044b\u0439 \u043a\u043b\u0430\u0441\u0441",
            "\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c",
            "\u041d\u0430\u0432\u044b\u043a \u0438\u0437\u0443\u0447\u0435\u043d",
            "\u041d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e \u0443\u043f\u043e\u0442\u0440\u0435\u0431\u0438\u0442\u044c",
            "\u041d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e \u0443\u043f\u043e\u0442\u0440\u0435\u0431\u0438\u0442\u044c",
            "\u041d\u0435\u0443\u0434\u0430\u0447\u0430, \u0432\u0435\u0449\u0438 \u0443\u0442\u0440\u0430\u0447\u0435\u043d\u044b",
            "\u041f\u0435\u0440\u0432\u043e\u043d\u0430\u0447\u0430\u043b\u044c\u043d\u044b\u0439 \u044d\u0444\u0444\u0435\u043a\u0442"};
    /**
     * Set by showItemInfo for the item under the cursor. Read by buildMenu for the labels and by
     * onActionKey for the dispatch, so both see the same choices.
     */
    private boolean canUse;
    private boolean canGive;
    private boolean canBless;
    private boolean canDiscard;
    private boolean canUseKey;
    /**
     * Each row pairs an item code in column 0, matched against the selected item, with a code in
     * column 1 that must be in the bag for openMode 0. Several rows share the same column 1 code.
     */
    private static final short[][] keyPairs = {{4681, 4617}, {4682, 4644}, {4683, 4646}, {4684, 4648}, {4685, 4688}, {4686, 4688}, {4687, 4688}, {4616, 4617}, {4643, 4644}, {4645, 4646}, {4647, 4648}};
    /**
     * Row of keyPairs matched by the last showItemInfo. It is only valid while canUseKey is true.
     */
    private byte keyPairIndex;
    /**
     * Item consumed when a state 7 reply arrives. It is set only on paths where canBless becomes
     * true, so it carries an older value when canBless is false.
     */
    private short keyItemId;
    /**
     * Slots and mode recorded when the state 9 request is sent. The reply handler drops items at
     * these exact slots.
     */
    private byte selectedSlot;
    private byte keySlot;
    /**
     * 0 when the column 1 item from keyPairs is sent along with the selected item, 1 when only the
     * selected item is sent and the reply reports an extra cost.
     */
    private byte openMode;
    /**
     * First visible row and selected row of the member list. Both are -1 when the list is empty
     * and 0 after a successful load.
     */
    private int scrollTop;
    private int cursor;
    /**
     * Parallel arrays that share one index, all sized from GameData2.clanIds.length in
     * loadLocationList.
     */
    private int[] itemIds;
    private String[] itemNames;
    private byte[] posX;
    private byte[] posY;
    private String[] displayNames;
    private byte[] occupied;
    private String[] statusTexts;
    /**
     * True only while a shield item's state 5 request is outstanding. A success reply then
     * switches the game mode instead of removing the item from the bag.
     */
    private boolean awaitingAnswer = false;
    private String[] menuItems;
    private boolean canDress;
    /**
     * The raw storage value. posRow and posCol are derived from it and drawn by renderStatus
     * through drawPriceRow.
     */
    private int packedPos;
    private int posRow;
    private int posCol;

    /**
     * Stores only the scene owner. The bag is not read until enter.
     */
    public LocationScreen(SceneManager canvas) {
        this.canvas = canvas;
        this.state = 0;
    }

    /**
     * Prepares the screen each time it is shown: splits the stored value, loads the bag, sizes the
     * list at 21 pixels per row, starts the marquee and returns to the list state.
     */
    public final void enter() {
        // the stored value packs two parts as high * 10000 + low
        this.packedPos = PlayerState2.getInstance().storage.value;
        // For a stored value of 123456, posRow is 12 and posCol is 123456 - 120000 = 3456.
        this.posRow = this.packedPos / 10000;
        this.posCol = this.packedPos - (this.posRow * 10000);
        loadItems();
        // loadItems must run first because the page size is computed from the bagSize it sets.
        GameMenu.setPageSize(this.bagSize, (byte) 21);
        GameMenu.setupMarquee();
        this.state = 0;
        this.posRow = this.packedPos / 10000;
        this.posCol = this.packedPos - (this.posRow * 10000);
    }

    /**
     * Re-reads the bag reference and count after any change made through PlayerState2, and
     * re-registers the card ids.
     */
    private void loadItems() {
        this.items = PlayerState2.getInstance().bag;
        this.bagSize = PlayerState2.getInstance().bagSize;
        GameMenu.setCards(tileIds);
    }

    /**
     * Builds the member list for the give option. Five GameData2 arrays are copied into local
     * parallel arrays of clanIds.length, so each source array must be at least that long or
     * arraycopy throws. The display name comes from getSubclassName, and the status column shows
     * fixed text when occupied is 1, otherwise the display name.
     */
    private void loadLocationList() {
        GameData2 data = GameData2.getInstance();
        int len = data.clanIds.length;
        this.itemIds = new int[len];
        this.itemNames = new String[len];
        this.posX = new byte[len];
        this.posY = new byte[len];
        this.occupied = new byte[len];
        this.displayNames = new String[len];
        this.statusTexts = new String[len];
        System.arraycopy(data.clanIds, 0, this.itemIds, 0, len);
        System.arraycopy(data.memberNames, 0, this.itemNames, 0, len);
        System.arraycopy(data.memberRoles, 0, this.posX, 0, len);
        System.arraycopy(data.memberStates, 0, this.posY, 0, len);
        System.arraycopy(data.clanLevels, 0, this.occupied, 0, len);
        // On an empty source the loop is skipped and a message is shown. The cursor reset below
        // still runs.
        if (this.itemIds.length > 0) {
            for (int i = 0; i < this.itemNames.length; i++) {
                this.displayNames[i] = GameMenu.getSubclassName(this.posX[i], this.posY[i]);
                if (this.occupied[i] == 1) {
                    this.statusTexts[i] = "\u0417\u0430\u043d\u044f\u0442";
                } else {
                    this.statusTexts[i] = this.displayNames[i];
                }
            }
        } else {
            GameMenu.showMessage("\u041b\u043e\u043a\u0430\u0446\u0438\u044f \u0431\u0435\u0437 \u0438\u0433\u0440\u043e\u043a\u043e\u0432!");
        }
        // -1 marks no selection. onMapKey checks itemIds.length before indexing with cursor.
        if (this.itemNames.length == 0) {
            this.scrollTop = -1;
            this.cursor = -1;
            return;
        }
        this.cursor = 0;
        this.scrollTop = 0;
    }

    /**
     * Drops the bag reference and count before the screen is left with key 22.
     */
    private void clearItems() {
        this.items = null;
        this.bagSize = (byte) 0;
    }

    /**
     * Called repeatedly. The bag is re-read at the top of every call. Then at most one pending
     * reply is handled, chosen by state. States without a branch here do nothing.
     */
    public final void update() {
        this.items = PlayerState2.getInstance().bag;
        this.bagSize = PlayerState2.getInstance().bagSize;
        GameMenu.setPageSizeReset(false, this.bagSize, (byte) 21);
        // Reply to the use request from onActionKey. Code 0 means success. Any code produces a
        // message and moves to state 6.
        if (this.state == 5) {
            if (PlayerState.getAwaitingReply()) {
                byte replyCode = PlayerState.getReplyType();
                if (replyCode == 0) {
                    // Ordinary success: removes the used item at the cursor row, passing 1 for
                    // bound items and 0 otherwise. An exception is only printed, and loadItems
                    // still runs.
                    if (!this.awaitingAnswer) {
                        Item2 it = this.items[GameMenu.cursorRow];
                        try {
                            PlayerState2.getInstance().removeItemAt((int) GameMenu.cursorRow, (byte) (it.isBound() ? 1 : 0));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // Shield success: switches the game thread and engine into another mode,
                        // unpauses, locks the player, and clears the flag so the next reply takes
                        // the ordinary path.
                        GameThread.setMode(2);
                        GameEngine.setState(6);
                        GameEngine.setPaused(false);
                        PlayerState2.getInstance().locked = true;
                        this.awaitingAnswer = false;
                    }
                    loadItems();
                }
                StringBuffer sb = new StringBuffer();
                // For example, code 9 picks messages[9], while 10 or -1 picks the generic fallback
                // text.
                if (replyCode < messages.length && replyCode >= 0) {
                    sb.append(messages[replyCode]);
                } else {
                    sb.append("\u041d\u0435\u043e\u0436\u0438\u0434\u0430\u043d\u043d\u0430\u044f \u043e\u0448\u0438\u0431\u043a\u0430");
                }
                GameMenu.showMessage(sb.toString());
                this.state = 6;
                return;
            }
            return;
        }
        // Reply to the request sent by onTargetKey.
        if (this.state == 7) {
            if (PlayerState.getWaitingInvite()) {
                byte result = PlayerState.getResponseType();
                if (result == 0 || result == 4) {
                    // Codes 0 and 4 both put the returned item in place of the one at the cursor
                    // row. The two codes differ only in the message shown.
                    PlayerState2.getInstance().bag[GameMenu.cursorRow] = PlayerState.getSelectedTarget();
                    // Rebuilds the flags and option text for the replaced item. showItemInfo sets
                    // state 1, but the lines below override it to 6.
                    showItemInfo();
                    PlayerState.clearSelectedTarget();
                    if (result == 0) {
                        GameMenu.showMessage("\u0423\u0441\u043f\u0435\u0445, \u0445\u0430\u0440\u044b \u0443\u0432\u0435\u043b\u0435\u0447\u0438\u043d\u044b");
                    } else {
                        GameMenu.showMessage("\u041d\u0435\u0443\u0434\u0430\u0447\u0430, \u0445\u0430\u0440-\u043a\u0438 \u0443\u043c\u0435\u043d\u044c\u0448\u0435\u043d\u044b");
                    }
                    this.state = 6;
                } else if (result == 1) {
                    GameMenu.showMessage("\u041d\u0435\u0443\u0434\u0430\u0447\u0430");
                    this.state = 6;
                } else if (result == 2) {
                    GameMenu.showMessage("\u041d\u0435\u043f\u043e\u0434\u0445\u043e\u0434\u044f\u0449\u0430\u044f \u044d\u043a\u0438\u043f\u0435\u0440\u043e\u0432\u043a\u0430");
                    this.state = 6;
                } else if (result == 3) {
                    GameMenu.showMessage("\u0410\u0442\u0440\u0438\u0431\u0443\u0442\u044b \u043c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u044b");
                    this.state = 6;
                } else {
                    GameMenu.showMessage("\u041d\u0435\u043e\u0436\u0438\u0434\u0430\u043d\u043d\u0430\u044f \u043e\u0448\u0438\u0431\u043a\u0430");
                    this.state = 6;
                }
                // Codes 0, 1 and 4 consume one keyItemId item. Codes 2, 3 and any other code leave
                // it in the bag.
                if (result == 0 || result == 1 || result == 4) {
                    // The slot is looked up again because the bag may have changed since the
                    // request was sent.
                    byte ki = PlayerState2.getInstance().indexOfItem(this.keyItemId);
                    Item2 key = this.items[ki];
                    // The count is read before removeItemAt, so the decision to drop the list row
                    // uses the count as it was before one key was consumed.
                    boolean removeBag = key.count <= 1;
                    PlayerState2.getInstance().removeItemAt(ki, (byte) 1);
                    // A count of 1 or less before removal means the slot is now gone, so the list
                    // row is removed too.
                    if (removeBag) {
                        GameMenu.removeItem();
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        // Reply to a sendTwoSlots request from onActionKey.
        if (this.state == 9) {
            if (PlayerState.getPendingTrade()) {
                byte result2 = PlayerState.getSecondaryType();
                StringBuffer sb2 = new StringBuffer();
                PlayerState2 ps = PlayerState2.getInstance();
                // Only code 0 changes the bag. Codes 1 to 7 each map to a fixed message, and other
                // codes get the generic text.
                if (result2 == 0) {
                    // The slots are those recorded when the request was sent; compactBag runs only
                    // after both drops.
                    ps.dropItemAt(this.selectedSlot, (byte) 1);
                    // In openMode 0 the keySlot item was sent as well and is consumed. In openMode
                    // 1 only the selected slot is.
                    if (this.openMode == 0) {
                        ps.dropItemAt(this.keySlot, (byte) 1);
                    }
                    ps.compactBag();
                    sb2.append("\u0421\u0443\u043d\u0434\u0443\u043a \u043e\u0442\u043a\u0440\u044b\u0442");
                    // openMode 1 adds the amount reported by getSelectedIndex to the message.
                    if (this.openMode == 1) {
                        sb2.append("\u0420\u0430\u0441\u0445\u043e\u0434\u044b ");
                        sb2.append(PlayerState.getSelectedIndex());
                        sb2.append("Q \u0434\u0435\u043d\u044c\u0433\u0438");
                    }
                    // A positive extraMoney reports that amount and stores extraExp into
                    // storage.weight; otherwise the reward is the secondary target item, shown
                    // with its count if bound and 1 if not.
                    if (PlayerState.extraMoney > 0) {
                        sb2.append("\u041f\u043e\u043b\u0443\u0447\u0438\u0442\u044c \u043e\u043f\u044b\u0442*").append(PlayerState.extraMoney);
                        ps.storage.weight = PlayerState.extraExp;
                    } else {
                        Item2 resultItem = PlayerState.getSecondaryTarget();
                        ps.addItem(resultItem);
                        sb2.append("\u041f\u043e\u043b\u0443\u0447\u0438\u0442\u044c \u043f\u0440\u0435\u0434\u043c\u0435\u0442\u044b");
                        sb2.append(StringCache.getText(resultItem.code));
                        sb2.append("*");
                        if (resultItem.isBound()) {
                            sb2.append(resultItem.count);
                        } else {
                            sb2.append(1);
                        }
                    }
                    // Drops and additions have changed the count, so the list is resized from
                    // PlayerState2.
                    this.bagSize = ps.bagSize;
                    GameMenu.setPageSize(this.bagSize, (byte) 21);
                    // Cleared after the item has been added so the next reply starts without a
                    // target.
                    PlayerState.clearSecondaryTarget();
                } else if (result2 == 1) {
                    sb2.append("\u041d\u0435\u043f\u043e\u0434\u0445\u043e\u0434\u044f\u0449\u0438\u0439 \u0441\u0443\u043d\u0434\u0443\u043a");
                } else if (result2 == 2) {
                    sb2.append("\u041d\u0435\u043f\u043e\u0434\u0445\u043e\u0434\u044f\u0449\u0438\u0439 \u043a\u043b\u044e\u0447");
                } else if (result2 == 3) {
                    sb2.append("\u041d\u0435\u0445\u0432\u0430\u0442\u0430\u0435\u0442 \u043f\u0440\u0435\u0434\u043c\u0435\u0442\u043e\u0432");
                } else if (result2 == 4) {
                    sb2.append("\u0420\u044e\u043a\u0437\u0430\u043a \u043f\u043e\u043b\u043e\u043d");
                } else if (result2 == 5) {
                    sb2.append("\u041d\u0435\u043f\u043e\u0434\u0445\u043e\u0434\u044f\u0449\u0438\u0439 \u043a\u043b\u044e\u0447");
                } else if (result2 == 6) {
                    sb2.append("\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e Q \u0434\u0435\u043d\u0435\u0433");
                } else if (result2 == 7) {
                    sb2.append("\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c");
                } else {
                    sb2.append("\u041d\u0435\u043e\u0436\u0438\u0434\u0430\u043d\u043d\u0430\u044f \u043e\u0448\u0438\u0431\u043a\u0430");
                }
                GameMenu.showMessage(sb2.toString());
                this.state = 6;
                return;
            }
            return;
        }
        // Reply to the sendSlotInt request from onMapKey. Code 0 removes one item from the cursor
        // row. Codes above 3 show no new message but still move to state 6.
        if (this.state == 11) {
            if (PlayerState.getExtraFlag()) {
                byte result3 = PlayerState.getExtraState();
                if (result3 == 0) {
                    PlayerState2.getInstance().removeItemAt((byte) GameMenu.cursorRow, (byte) 1);
                    GameMenu.showMessage("\u0423\u0441\u043f\u0435\u0445");
                } else if (result3 == 1) {
                    GameMenu.showMessage("\u041d\u0435\u0442 \u0432 \u0438\u0433\u0440\u0435");
                } else if (result3 == 2) {
                    GameMenu.showMessage("\u041d\u0435\u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u043e\u0435 \u043c\u0435\u0441\u0442\u043e\u043f\u043e\u043b\u043e\u0436\u0435\u043d\u0438\u0435");
                } else if (result3 == 3) {
                    GameMenu.showMessage("\u041d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c");
                }
                this.state = 6;
                return;
            }
            return;
        }
        // Waits for the reply to the key 10 request from onMenuKey. confirmResult 1 reloads the
        // bag and resets the list exactly as enter does. Any other value just returns to the list.
        if (this.state == 13 && confirmPending) {
            if (confirmResult == 1) {
                loadItems();
                GameMenu.setPageSize(this.bagSize, (byte) 21);
                GameMenu.setupMarquee();
                this.state = 0;
                this.posRow = this.packedPos / 10000;
                this.posCol = this.packedPos - (this.posRow * 10000);
            } else {
                this.state = 0;
            }
            confirmPending = false;
            rollPending = false;
        }
    }

    /**
     * Labels come from the first flag combination that matches, so order sets priority. For
     * example, an item with canUse and canBless gets only the use and discard pair. The digit
     * prefixes 1, 3 and 7 line up with the first, second and third option branches in onActionKey.
     */
    private void buildMenu() {
        if (this.canUse & this.canDiscard) {
            this.menuItems = new String[2];
            this.menuItems[0] = "1 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c";
            this.menuItems[1] = "3 \u0432\u044b\u0431\u0440\u043e\u0441";
            return;
        }
        // Must come before the dress-only and bless-only checks, or a three-option item would get
        // a two-option menu.
        if (this.canBless & this.canDress & this.canDiscard) {
            this.menuItems = new String[3];
            this.menuItems[0] = "1 \u0431\u043b\u0430\u0433\u043e\u0441\u043b\u0430\u0432\u0438\u0442\u044c";
            this.menuItems[1] = "3 \u043e\u0434\u0435\u0442\u044c";
            this.menuItems[2] = "7 \u0432\u044b\u0431\u0440\u043e\u0441";
            return;
        }
        if (this.canDress & this.canDiscard) {
            this.menuItems = new String[2];
            this.menuItems[0] = "1 \u043e\u0434\u0435\u0442\u044c";
            this.menuItems[1] = "3 \u0432\u044b\u0431\u0440\u043e\u0441";
            return;
        }
        if (this.canBless & this.canDiscard) {
            this.menuItems = new String[2];
            this.menuItems[0] = "1 \u0431\u043b\u0430\u0433\u043e\u0441\u043b\u0430\u0432\u0438\u0442\u044c";
            this.menuItems[1] = "3 \u0432\u044b\u0431\u0440\u043e\u0441";
            return;
        }
        if (this.canUseKey & this.canDiscard) {
            this.menuItems = new String[3];
            this.menuItems[0] = "1 \u043a\u043b\u044e\u0447";
            this.menuItems[1] = "3 Q \u0434\u0435\u043d\u044c\u0433\u0438";
            this.menuItems[2] = "7 \u0432\u044b\u0431\u0440\u043e\u0441";
            return;
        }
        if (this.canGive & this.canDiscard) {
            this.menuItems = new String[2];
            this.menuItems[0] = "1 \u0434\u0430\u0440\u0438\u0442\u044c";
            this.menuItems[1] = "3 \u0432\u044b\u0431\u0440\u043e\u0441";
            return;
        }
        if (this.canUse) {
            this.menuItems = new String[1];
            this.menuItems[0] = "1 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c";
            return;
        }
        if (this.canBless) {
            this.menuItems = new String[1];
            this.menuItems[0] = "1 \u0431\u043b\u0430\u0433\u043e\u0441\u043b\u0430\u0432\u0438\u0442\u044c";
        } else {
            if (this.canDiscard) {
                this.menuItems = new String[1];
                this.menuItems[0] = "3 \u0432\u044b\u0431\u0440\u043e\u0441";
                return;
            }
        }
    }

    /**
     * Routes a key by state. States 5, 7, 9, 11 and 13 have no handler, so keys are ignored while
     * a reply is awaited.
     */
    public final void handleKey(int keyCode) {
        if (this.state == 0) {
            onMenuKey(keyCode);
            return;
        }
        if (this.state == 1) {
            onActionKey(keyCode);
            return;
        }
        if (this.state == 2) {
            onSelectKey(keyCode);
            return;
        }
        if (this.state == 8) {
            onTargetKey(keyCode);
            return;
        }
        if (this.state == 3) {
            onQuantityKey(keyCode);
            return;
        }
        if (this.state != 5) {
            if (this.state == 6) {
                onConfirmKey(keyCode);
            } else if (this.state == 12) {
                onMapKey(keyCode);
            }
        }
    }

    /**
     * Key 21 or 5 sends the item to the selected member, 22 returns to the option menu, 6 and 8
     * page up and down, and 3 and 1 move up and down with wrap-around.
     */
    private void onMapKey(int keyCode) {
        if (keyCode == 21 || keyCode == 5) {
            // With no members nothing is sent and the option menu returns.
            if (this.itemIds.length <= 0) {
                this.state = 1;
                return;
            }
            byte slot = (byte) GameMenu.cursorRow;
            // The copy's count is set to 1, so one unit is sent whatever the stack size. The
            // member id is taken from the cursor row.
            Item2 item = this.items[slot].copy();
            item.count = 1;
            PacketRouter.sendSlotInt(PlayerState2.getInstance().stage, slot, item, this.itemIds[this.cursor]);
            RenderUtil.frameTick = 0;
            // Cleared so that the state 11 poll in update waits until the flag is set again.
            PlayerState.setExtraFlag(false);
            this.state = 11;
            return;
        }
        if (keyCode == 22) {
            this.state = 1;
            return;
        }
        // Example with pageRows 5: scrollTop 3 becomes -2 and is clamped to 0. The cursor always
        // lands on the first row of the new page.
        if (keyCode == 6) {
            if (this.scrollTop > 0) {
                this.scrollTop -= GameMenu.pageRows;
            }
            if (this.scrollTop < 0) {
                this.scrollTop = 0;
            }
            this.cursor = this.scrollTop;
            return;
        }
        // Example with 12 names and pageRows 5: scrollTop 5 moves to 10 because 10 < 12, while at
        // 10 the test 15 < 12 fails and nothing moves.
        if (keyCode == 8) {
            if (this.scrollTop + GameMenu.pageRows < this.itemNames.length) {
                this.scrollTop += GameMenu.pageRows;
                this.cursor = this.scrollTop;
                return;
            }
            return;
        }
        // Moving up from row 0 wraps to the last row and shows the final page. With 12 names and
        // pageRows 5, the cursor becomes 11 and scrollTop 7.
        if (keyCode == 3) {
            if (this.cursor > 0) {
                this.cursor--;
                // The view scrolls one row once the cursor rises above the second visible row, as
                // long as earlier rows exist.
                if (this.cursor < 1 + this.scrollTop && this.scrollTop > 0) {
                    this.scrollTop--;
                    return;
                }
                return;
            }
            this.cursor = this.itemNames.length - 1;
            if (GameMenu.pageRows < this.itemNames.length) {
                this.scrollTop = this.itemNames.length - GameMenu.pageRows;
                return;
            }
            return;
        }
        // Moving down scrolls one row when the cursor reaches the last visible row and more names
        // follow. From the last row it wraps to row 0 with scrollTop 0.
        if (keyCode == 1) {
            if (this.cursor < this.itemNames.length - 1) {
                this.cursor++;
                if (this.cursor < (GameMenu.pageRows + this.scrollTop) - 1 || GameMenu.pageRows + this.scrollTop >= this.itemNames.length) {
                    return;
                }
                this.scrollTop++;
                return;
            }
            this.scrollTop = 0;
            this.cursor = 0;
        }
    }

    /**
     * Key 21 or 5 confirms the entered number, 22 deletes a digit or leaves, and any other key is
     * read as a digit from MainCanvas.lastKey.
     */
    private void onQuantityKey(int keyCode) {
        if (keyCode == 21 || keyCode == 5) {
            byte qty = (byte) GameMenu.getEnteredNumber();
            Item2 item = this.items[GameMenu.cursorRow];
            // A quantity above the stack size is refused with a message. Zero does nothing and
            // stays in state 3.
            if (qty > item.count) {
                GameMenu.showMessage("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043a\u043e\u043b-\u0432\u043e!");
                this.state = 6;
                return;
            } else {
                if (qty != 0) {
                    useItem(qty);
                    return;
                }
                return;
            }
        }
        if (keyCode == 22) {
            // When popDigit returns false, the key backs out to the option menu.
            boolean hasMore = GameMenu.popDigit();
            if (hasMore) {
                return;
            } else {
                this.state = 1;
                return;
            }
        }
        if (keyCode != -1) {
            // For example, the key '7' has character code 55, which passes the range test and
            // pushes 55 - 48 = 7.
            int digit = MainCanvas.lastKey;
            // only the digit keys '0'..'9' are taken
            if (digit >= 48 & digit <= 57) {
                GameMenu.pushDigit(digit - 48);
            }
        }
    }

    /**
     * GameMenu decides when the message is dismissed. The screen then goes back to the list.
     */
    private void onConfirmKey(int keyCode) {
        boolean dismissed = GameMenu.handleKey(keyCode);
        if (dismissed) {
            this.state = 0;
        }
    }

    /**
     * Bound items with a count above 1 first ask for a quantity, with the count passed as both
     * arguments to startNumberInput. Other items go straight to useItem with 1.
     */
    private void onSelectKey(int keyCode) {
        if (keyCode == 5 || keyCode == 21) {
            Item2 item = this.items[GameMenu.cursorRow];
            boolean canQty = (item.isBound()) & (item.count > 1);
            if (canQty) {
                GameMenu.startNumberInput(item.count, item.count);
                this.state = 3;
                return;
            } else {
                useItem((byte) 1);
                return;
            }
        }
        if (keyCode == 22) {
            this.state = 1;
        }
    }

    /**
     * Key 5 or 21 sends the cursor slot together with the current slot of keyItemId, then waits in
     * state 7. Key 22 backs out.
     */
    private void onTargetKey(int keyCode) {
        if (keyCode == 5 || keyCode == 21) {
            // Cleared before sending so that update only acts on a reply that arrives after this
            // request.
            PlayerState.setWaitingInvite(false);
            byte handSlot = (byte) GameMenu.cursorRow;
            byte keySlotIdx = PlayerState2.getInstance().indexOfItem(this.keyItemId);
            PacketRouter.sendByteParamD(PlayerState2.getInstance().stage, handSlot, keySlotIdx);
            this.state = 7;
            RenderUtil.frameTick = 0;
            return;
        }
        if (keyCode == 22) {
            this.state = 1;
        }
    }

    /**
     * Sends qty units of the cursor item with mode byte 1 and removes them locally without waiting
     * for a reply. Bound items lose qty, and others are passed 0. The message and state 6 follow
     * regardless.
     */
    private void useItem(byte qty) {
        PlayerState.setAwaitingReply(false);
        Item2 item = this.items[GameMenu.cursorRow].copy();
        item.count = qty;
        PacketRouter.sendSlotByteC(PlayerState2.getInstance().stage, (byte) GameMenu.cursorRow, (byte) 1, item);
        // Read from the bag again because only the copy above had its count changed.
        Item2 original = this.items[GameMenu.cursorRow];
        try {
            PlayerState2.getInstance().removeItemAt((int) ((byte) GameMenu.cursorRow), original.isBound() ? qty : (byte) 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The bag count has changed, so the reference and bagSize are refreshed before the message
        // is shown.
        loadItems();
        GameMenu.showMessage("\u0412\u044b\u0431\u0440\u043e\u0448\u0435\u043d\u043e");
        this.state = 6;
    }

    /**
     * Key 5 or 21 opens the option menu when the list has entries, 22 leaves the screen, 2
     * switches scene, 10 sends the last bag slot and waits in state 13, and any other key moves
     * the list cursor.
     */
    private void onMenuKey(int keyCode) {
        if (keyCode == 5 || keyCode == 21) {
            if (GameMenu.itemCount > 0) {
                showItemInfo();
                return;
            }
            return;
        }
        if (keyCode == 22) {
            clearItems();
            this.canvas.removeScene(2);
            this.canvas.changeScene(1);
            return;
        }
        if (keyCode == 2) {
            this.canvas.removeScene(11);
            this.canvas.setScene(2);
            return;
        }
        if (keyCode == 10) {
            if (PlayerState2.getInstance().bagSize > 0) {
                // The last occupied slot. For example, a bagSize of 4 gives index 3.
                byte idx = (byte) (PlayerState2.getInstance().bagSize - 1);
                Item2 item = PlayerState2.getInstance().bag[idx];
                // confirmPending is reset so that the state 13 check waits for a new confirmation.
                confirmPending = false;
                rollPending = true;
                PacketRouter.sendSlotByteB(PlayerState2.getInstance().stage, idx, item, (byte) 1);
                this.state = 13;
                return;
            }
            GameMenu.showMessage("\u041d\u0435\u0442 \u0432 \u0440\u044e\u043a\u0437\u0430\u043a\u0435!");
            this.state = 6;
            return;
        }
        GameMenu.handleListNav(keyCode);
    }

    private void onActionKey(int keyCode) {
        // Back or confirm keys close the option menu. Key 6 runs the first option, 8 the second
        // and 7 the third, checking flags in the same priority as buildMenu.
        if (keyCode == 22 || keyCode == 5 || keyCode == 21) {
            this.state = 0;
            return;
        }
        if (keyCode == 6) {
            if (this.canUse) {
                this.awaitingAnswer = false;
                Item2 item = this.items[GameMenu.cursorRow];
                Item2 toSend = item.copy();
                toSend.count = 1;
                // Cleared before sending so the state 5 poll waits for this request's reply.
                PlayerState.setAwaitingReply(false);
                // Helm and shield items are sent with mode byte 0 and copy entry 0's values into
                // hp and mp. A shield is refused when GameSettings.isNotBlocked is false, and then
                // nothing is sent.
                if (item.isHelm() || item.isShield()) {
                    this.awaitingAnswer = item.isShield();
                    if (this.awaitingAnswer && !GameSettings.isNotBlocked()) {
                        GameMenu.showMessage("\u041d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c, \u0436\u0434\u0438\u0442\u0435 \u043e\u0442\u0432\u0435\u0442\u0430!");
                        this.state = 6;
                        return;
                    } else {
                        PlayerState2.getInstance().hp = EntryTable.getEntry(0).tileWidth;
                        PlayerState2.getInstance().mp = EntryTable.getEntry(0).tileHeight;
                        PacketRouter.sendSlotByteC(PlayerState2.getInstance().stage, (byte) GameMenu.cursorRow, (byte) 0, toSend);
                    }
                } else {
                    // All other gear is sent with mode byte 1.
                    PacketRouter.sendSlotByteC(PlayerState2.getInstance().stage, (byte) GameMenu.cursorRow, (byte) 1, toSend);
                }
                // Armor takes effect locally at once. It applies the first material effect, then
                // the enchant bonus and tick count, and removes one unit. The flow ends in state 6
                // without waiting for a reply.
                if (item.isArmor()) {
                    PlayerState2 ps = PlayerState2.getInstance();
                    GameMenu.showMessage(messages[0]);
                    GameState entry = EntryTable.getEntry(0);
                    byte j = 0;
                    byte mlen = (byte) ps.bag[GameMenu.cursorRow].materials.length;
                    // applies only the first material with a known effect
                    while (j < mlen) {
                        switch (ps.bag[GameMenu.cursorRow].materials[j]) {
                            case 1:
                                entry.tileWidth += ps.bag[GameMenu.cursorRow].materialCounts[j];
                                this.canvas.engine.mapView.pendingKind = (byte) 1;
                                this.canvas.engine.mapView.pendingValue = ps.bag[GameMenu.cursorRow].materialCounts[j];
                                break;
                            case 3:
                                entry.tileHeight += ps.bag[GameMenu.cursorRow].materialCounts[j];
                                this.canvas.engine.mapView.pendingKind = (byte) 2;
                                this.canvas.engine.mapView.pendingValue = ps.bag[GameMenu.cursorRow].materialCounts[j];
                                break;
                            // A percentage of mapRows. For example, mapRows 500 and a material
                            // count of 10 add 500 * 10 / 100 = 50, truncated to short.
                            case 20:
                                entry.tileWidth += (short) (entry.mapRows * ps.bag[GameMenu.cursorRow].materialCounts[j] / 100);
                                this.canvas.engine.mapView.pendingKind = (byte) 1;
                                this.canvas.engine.mapView.pendingValue = (short) (entry.mapRows * ps.bag[GameMenu.cursorRow].materialCounts[j] / 100);
                                break;
                            case 21:
                                entry.tileHeight += (short) (entry.mapCols * ps.bag[GameMenu.cursorRow].materialCounts[j] / 100);
                                this.canvas.engine.mapView.pendingKind = (byte) 2;
                                this.canvas.engine.mapView.pendingValue = (short) (entry.mapCols * ps.bag[GameMenu.cursorRow].materialCounts[j] / 100);
                                break;
                            // Raises both values, but mapView.pendingValue carries only the tileHeight
                            // part.
                            case 22:
                                entry.tileWidth += (short) (entry.mapRows * ps.bag[GameMenu.cursorRow].materialCounts[j] / 100);
                                entry.tileHeight += (short) (entry.mapCols * ps.bag[GameMenu.cursorRow].materialCounts[j] / 100);
                                this.canvas.engine.mapView.pendingKind = (byte) 3;
                                this.canvas.engine.mapView.pendingValue = (short) (entry.mapCols * ps.bag[(byte) GameMenu.cursorRow].materialCounts[j] / 100);
                                break;
                            // Unknown material types move on to the next index. A known type
                            // breaks out of the switch, and the break after it ends the loop.
                            default:
                                j++;
                                continue;
                        }
                        break;
                    }
                    // Must run before the removal below while the armor is still at the cursor
                    // slot, since applyEnchant reads its materials from there.
                    applyEnchant((byte) GameMenu.cursorRow);
                    try {
                        // The tick count is read before the item is removed. If loadItemInfo
                        // throws, the removal in the same try is skipped.
                        this.canvas.engine.mapView.pendingTicks = BattleScreen3.loadItemInfo(ps.bag[GameMenu.cursorRow].code).flags;
                        PlayerState2.getInstance().removeItemAt((int) ((byte) GameMenu.cursorRow), item.isBound() ? (byte) 1 : (byte) 0);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    loadItems();
                    // The mapView pending effect is applied using the kind, value and tick count
                    // set above.
                    this.canvas.engine.mapView.tickDelay = 10;
                    this.state = 6;
                    return;
                }
                // Non-armor helm and shield items wait for the state 5 reply. Other gear returns
                // with the option menu still open.
                if (item.isHelm() || item.isShield()) {
                    this.state = 5;
                    RenderUtil.frameTick = 0;
                    return;
                }
                return;
            }
            // Asks first. Confirming in state 8 calls onTargetKey, which sends the request.
            if (this.canBless) {
                GameMenu.showPrompt("\u0411\u043b\u0430\u0433\u043e\u0441\u043b\u043e\u0432\u0438\u0442\u044c?");
                this.state = 8;
                return;
            }
            // openMode 0 needs the column 1 item of the matched keyPairs row somewhere in the bag.
            // Both items go out with count 1, and their slots are kept for the state 9 reply.
            if (this.canUseKey) {
                PlayerState2 ps2 = PlayerState2.getInstance();
                this.selectedSlot = (byte) GameMenu.cursorRow;
                short matchKey = keyPairs[this.keyPairIndex][1];
                if (ps2.countItem(matchKey) > 0) {
                    this.openMode = (byte) 0;
                    this.keySlot = ps2.indexOfItem(matchKey);
                    Item2 keySlotItem = ps2.bag[this.keySlot].copy();
                    keySlotItem.count = 1;
                    Item2 slotItem = ps2.bag[this.selectedSlot].copy();
                    slotItem.count = 1;
                    PacketRouter.sendTwoSlots(ps2.stage, this.selectedSlot, slotItem, this.openMode, this.keySlot, keySlotItem);
                    PlayerState.setPendingTrade(false);
                    this.state = 9;
                    RenderUtil.frameTick = 0;
                    return;
                }
                GameMenu.showMessage("\u041d\u0435\u0442 \u043a\u043b\u044e\u0447\u0430!");
                this.state = 6;
                return;
            }
            // Loads the member list and shows it in state 12, where onMapKey picks the recipient.
            if (this.canGive) {
                loadLocationList();
                this.state = 12;
                RenderUtil.frameTick = 0;
                return;
            } else if (this.canDress & this.canDiscard) {
                byte handSlot2 = (byte) GameMenu.cursorRow;
                SceneData info = ObjectCache.getById(PlayerState2.getInstance().bag[GameMenu.cursorRow].code);
                byte dslot = (byte) (info.data[0] - 1);
                // For slots 5 and 9, when that slot is occupied and the next is empty, the next
                // slot is used. For example, data[0] 6 gives slot 5, which moves to 6.
                if ((dslot == 5 || dslot == 9) && PlayerState2.getInstance().reserve[dslot].getKind() > 0 && PlayerState2.getInstance().reserve[dslot + 1].getKind() == 0) {
                    dslot = (byte) (dslot + 1);
                }
                // A failed local swap is ignored, and the packet is still sent.
                try {
                    PlayerState2.getInstance().swapWithReserve(dslot, handSlot2);
                } catch (Exception ex2) {
                }
                PacketRouter.sendByteParamC(PlayerState2.getInstance().stage, dslot, handSlot2);
                GameMenu.showMessage("\u0423\u0441\u043f\u0435\u0445!");
                this.state = 6;
                // this.bagSize still holds the count from before the swap, so a drop means the bag
                // lost a row.
                if (this.bagSize > PlayerState2.getInstance().bagSize) {
                    GameMenu.removeItem();
                }
                loadItems();
                return;
            } else {
                return;
            }
        }
        // Second option: opens with openMode 1 for paired items, equips for three-option menus,
        // and otherwise asks before useItem.
        if (keyCode == 8) {
            if (this.canUseKey) {
                PlayerState2 ps3 = PlayerState2.getInstance();
                this.selectedSlot = (byte) GameMenu.cursorRow;
                this.openMode = (byte) 1;
                Item2 slotItem2 = ps3.bag[this.selectedSlot].copy();
                slotItem2.count = 1;
                PacketRouter.sendTwoSlots(ps3.stage, this.selectedSlot, slotItem2, this.openMode, (byte) -1, null);
                PlayerState.setPendingTrade(false);
                this.state = 9;
                RenderUtil.frameTick = 0;
                return;
            }
            // Unlike the first-option path, this equip does not move to the next reserve slot for
            // slots 5 and 9.
            if (this.canBless & this.canDress & this.canDiscard) {
                byte handSlot3 = (byte) GameMenu.cursorRow;
                SceneData info2 = ObjectCache.getById(PlayerState2.getInstance().bag[GameMenu.cursorRow].code);
                byte dslot2 = (byte) (info2.data[0] - 1);
                try {
                    PlayerState2.getInstance().swapWithReserve(dslot2, handSlot3);
                } catch (Exception ex3) {
                }
                PacketRouter.sendByteParamC(PlayerState2.getInstance().stage, dslot2, handSlot3);
                GameMenu.showMessage("\u0423\u0441\u043f\u0435\u0445!");
                this.state = 6;
                if (this.bagSize > PlayerState2.getInstance().bagSize) {
                    GameMenu.removeItem();
                }
                loadItems();
                return;
            }
            if (this.canDress & this.canDiscard) {
                GameMenu.showPrompt("\u0412\u044b\u0431\u0440\u043e\u0441\u0438\u0442\u044c?");
                this.state = 2;
                return;
            } else {
                if (this.canDiscard) {
                    GameMenu.showPrompt("\u0412\u044b\u0431\u0440\u043e\u0441\u0438\u0442\u044c?");
                    this.state = 2;
                    return;
                }
                return;
            }
        }
        // Third option: exists only in the two three-label menus, and both lead to the prompt in
        // state 2.
        if (keyCode == 7) {
            if (this.canUseKey) {
                GameMenu.showPrompt("\u0412\u044b\u0431\u0440\u043e\u0441\u0438\u0442\u044c?");
                this.state = 2;
                return;
            } else {
                if (this.canBless & this.canDress & this.canDiscard) {
                    GameMenu.showPrompt("\u0412\u044b\u0431\u0440\u043e\u0441\u0438\u0442\u044c?");
                    this.state = 2;
                    return;
                }
                return;
            }
        }
        // Keys no branch claimed are passed to GameMenu.
        GameMenu.handleBackKey(keyCode);
    }

    /**
     * States 5, 7 and 11 show only the wait dialog. States 0, 6 and 13 draw the bag with an
     * overlay for 6 and 13. Menu states draw the option frame with their own overlay, and state 12
     * draws the member list.
     */
    public final void paint(Graphics g) {
        if (this.state == 5 || this.state == 7 || this.state == 11) {
            GameMenu.drawWaitDialog(g);
            return;
        }
        if (this.state == 0 || this.state == 6 || this.state == 13) {
            renderStatus(g);
            if (this.state == 6) {
                GameMenu.drawMessage(g);
                return;
            } else {
                if (this.state == 13) {
                    GameMenu.drawWaitDialog(g);
                    return;
                }
                return;
            }
        }
        if (this.state == 1) {
            renderFrame(g);
            return;
        }
        if (this.state == 2 || this.state == 8) {
            renderFrame(g);
            GameMenu.drawPrompt(g);
        } else if (this.state == 3) {
            renderFrame(g);
            GameMenu.drawNumberInput(g);
        } else if (this.state == 9) {
            renderFrame(g);
            GameMenu.drawWaitDialog(g);
        } else if (this.state == 12) {
            renderMap(g);
        }
    }

    /**
     * Draws the member list with the same panel and striped rows as the bag view. A scroll bar is
     * added when there are more names than page rows and they span at least 80 pixels at 21 each.
     */
    private void renderMap(Graphics g) {
        GameMenu.drawHeader(g, "\u041a\u0430\u0440\u0442\u0430", null);
        GameMenu.drawPanel(g, (byte) 1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
        RenderUtil.drawStripedBackground(g, 3, 28, GameData.screenWidth - 6, GameMenu.pageRows * 21 + 1, 21, new byte[]{0, 1});
        if (this.itemNames.length > 0) {
            short screenWidth = GameData.screenWidth;
            int rightEdge = screenWidth - 8;
            if (this.itemNames.length > GameMenu.pageRows && this.itemNames.length * 21 >= 80) {
                rightEdge = screenWidth - 8 - 15;
                // The denominator is positive because more names than page rows is required. With
                // 12 names, pageRows 5 and scrollTop 7, the position is 700 / 7 = 100.
                GameMenu.drawPanelFrame(g, GameData.screenWidth - 19, 28, GameMenu.pageRows * GameMenu.rowHeight + 1, (this.scrollTop * 100) / (this.itemNames.length - GameMenu.pageRows));
            }
            int statusOffset = rightEdge - 12;
            for (int i = this.scrollTop; i < this.scrollTop + GameMenu.pageRows && i < this.itemNames.length; i++) {
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                // Rows are placed by rowHeight, while the stripes above use a fixed 21.
                int y = 28 + GameMenu.rowHeight * (i - this.scrollTop);
                if (i == this.cursor) {
                    int cc = GameData.codeValues[2];
                    RenderUtil.fillLayerBackground(g, RenderUtil.buildTileGrid(rightEdge, 22), 4, y, 2, cc);
                    g.setColor(14065483);
                } else {
                    g.setColor(16777215);
                }
                // In MIDP, anchor 20 is TOP|LEFT and 24 is TOP|RIGHT, so names start at x 10 and
                // status texts end at 10 + statusOffset.
                g.drawString(this.itemNames[i], 10, y, 20);
                g.drawString(this.statusTexts[i], 10 + statusOffset, y, 24);
            }
        }
        GameMenu.drawMarquee(g);
        GameMenu.drawHint(g, "\u041e\u041a - \u0438\u043d\u0444\u043e 1 - \u0432\u043f\u0435\u0440\u0451\u0434 3 - \u043d\u0430\u0437\u0430\u0434", 4456259);
        g.setColor(930922);
        g.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        g.setColor(4948694);
        g.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomRows(g);
    }

    /**
     * Draws the bag view: cards, used count over capacity, the item list, posRow and posCol
     * through drawPriceRow, and a bottom bar with a text hint.
     */
    private void renderStatus(Graphics g) {
        GameMenu.drawCardRow(g, tileIds);
        g.drawImage(UiImages.getWeixianzhedi02(), GameData.screenWidth - 19 - 42, 0, 4 | 16);
        // Shows the list's item count against the bag array length, not against bagSize.
        GameMenu.drawNumberSeparated(g, GameMenu.itemCount, PlayerState2.getInstance().bag.length, GameData.screenWidth - 54, 7);
        GameMenu.drawPanel(g, (byte) 1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
        RenderUtil.drawStripedBackground(g, 3, 28, GameData.screenWidth - 6, GameMenu.pageRows * 21 + 1, 21, new byte[]{0, 1});
        GameMenu.drawItemList(g, this.items, (byte) 0);
        GameMenu.drawMarquee(g);
        GameMenu.drawHint(g, "\u041e\u041a - \u0438\u043d\u0444\u043e 1 - \u0432\u043f\u0435\u0440\u0451\u0434 3 - \u043d\u0430\u0437\u0430\u0434", 4456259);
        GameMenu.drawPriceRow(g, this.posRow, this.posCol);
        g.setColor(930922);
        g.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        g.setColor(4948694);
        g.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        g.setColor(5937151);
        // Anchor 4|32 is LEFT|BOTTOM, placing the text just above the area 40 pixels from the
        // bottom.
        g.drawString("0 \u0443\u043f\u043e\u0440\u044f\u0434\u043e\u0447\u0438\u0442\u044c", 6, (GameData.screenHeight - 40) - RenderUtil.fontHeight, 4 | 32);
        GameMenu.drawBottomRows(g);
    }

    /**
     * Static because it only forwards to GameMenu's option menu drawing.
     */
    private static void renderFrame(Graphics g) {
        GameMenu.drawOptionMenu(g);
    }

    /**
     * Builds the info text for the cursor item and recomputes every can* flag, keyItemId and
     * keyPairIndex. It then builds the labels and opens the option menu in state 1.
     */
    private void showItemInfo() {
        Item2 item = this.items[GameMenu.cursorRow];
        String name = StringCache.getText(item.code);
        StringBuffer info = GameMenu.buildItemInfo(name, GameMenu.getLocalizedText(item.code), item, false);
        info.append("/m");
        if (item.isBound()) {
            info.append("\u041a\u043e\u043b-\u0432\u043e:");
            info.append(item.count);
        }
        // Gear can be used, and charm items can be given.
        if (item.isGear()) {
            this.canUse = true;
        } else {
            this.canUse = false;
        }
        if (item.isCharm()) {
            this.canGive = true;
        } else {
            this.canGive = false;
        }
        // Equip rules come from the object record: a positive first data entry, matching class and
        // level fields, enough rank, and then only rare items qualify.
        SceneData info2 = ObjectCache.getById(item.code);
        // Java binds | tighter than && and == tighter than |, so this reads as data[0] > 0 &&
        // (animFrame == wallet.primary | animFrame == 3); an animFrame of 3 matches any wallet.primary.
        if (info2.data[0] > 0 && info2.animFrame == PlayerState2.getInstance().wallet.primary | info2.animFrame == 3) {
            // Grouped as (direction == wallet.secondary | direction == 3) && rank >= flags, so a
            // direction of 3 matches any level but the rank check always applies.
            if (info2.direction == PlayerState2.getInstance().wallet.secondary | info2.direction == 3 && PlayerState2.getInstance().wallet.rank >= info2.flags) {
                if (item.isRare()) {
                    this.canDress = true;
                } else {
                    this.canDress = false;
                }
            } else {
                this.canDress = false;
            }
        } else {
            this.canDress = false;
        }
        // Rare non-gem items of grade 1 to 3 can be blessed when a matching item is in the bag.
        // For grades 1 and 2 the first code checked wins, and that code becomes keyItemId.
        if (item.isRare() & !item.isGem()) {
            byte g = item.grade;
            if (g == 1) {
                if (PlayerState2.getInstance().countItem((short) 4612) > 0) {
                    this.canBless = true;
                    this.keyItemId = (short) 4612;
                } else if (PlayerState2.getInstance().countItem((short) 4689) > 0) {
                    this.canBless = true;
                    this.keyItemId = (short) 4689;
                } else {
                    this.canBless = false;
                }
            } else if (g == 2) {
                if (PlayerState2.getInstance().countItem((short) 4613) > 0) {
                    this.canBless = true;
                    this.keyItemId = (short) 4613;
                } else if (PlayerState2.getInstance().countItem((short) 4690) > 0) {
                    this.canBless = true;
                    this.keyItemId = (short) 4690;
                } else {
                    this.canBless = false;
                }
            } else if (g == 3) {
                if (PlayerState2.getInstance().countItem((short) 4614) > 0) {
                    this.canBless = true;
                    this.keyItemId = (short) 4614;
                } else {
                    this.canBless = false;
                }
            } else {
                this.canBless = false;
            }
        } else {
            this.canBless = false;
        }
        // Reset first so a non-matching item never keeps a previous match. The first row whose
        // column 0 equals the item code is taken.
        this.canUseKey = false;
        for (byte k = 0; k < keyPairs.length; k = (byte) (k + 1)) {
            if (item.code == keyPairs[k][0]) {
                this.canUseKey = true;
                this.keyPairIndex = k;
                break;
            }
        }
        // Always true here, so every combination buildMenu tests includes discard.
        this.canDiscard = true;
        buildMenu();
        // The item's rarity colour is passed with the text and labels.
        GameMenu.openOptionMenu(info.toString(), this.menuItems, this.menuItems.length, Item2.rarityColor(item));
        this.state = 1;
    }

    /**
     * Adds a timed stat bonus from the slot's materials to PlayerState2's table of at most 20
     * entries, indexed by phase in timers, weights and costs. Without a listed stat type in the
     * materials nothing happens.
     */
    private void applyEnchant(byte slot) {
        PlayerState2 ps = PlayerState2.getInstance();
        Item2 gem = ps.bag[slot];
        byte statType = 0;
        short statBonus = 0;
        byte len = (byte) gem.materials.length;
        for (byte i = 0; i < len; i = (byte) (i + 1)) {
            byte t = gem.materials[i];
            // The loop does not stop at a match, so the last listed type wins. For materials {2,
            // 4} with counts {5, 8}, the result is type 4 with bonus 8.
            if (t == 2 || t == 4 || t == 8 || t == 9 || t == 10 || t == 12 || t == 14 || t == 17) {
                statType = t;
                statBonus = gem.materialCounts[i];
            }
        }
        if (statType == 0) {
            return;
        }
        // at most 20 active bonuses; an existing one of the same type is only raised
        if (ps.phase < 20) {
            // An entry of the same type is raised only by the difference. For example, weight 10
            // and bonus 15 add 5, store 15 and reset the cost to 12000. An equal or smaller bonus
            // shows messages[9] and changes nothing.
            if (ps.phase > 0) {
                for (byte i2 = 0; i2 < ps.phase; i2 = (byte) (i2 + 1)) {
                    if (statType == ps.timers[i2]) {
                        if (statBonus > ps.weights[i2]) {
                            BattleScreen3.addStat(statType, (short) (statBonus - ps.weights[i2]));
                            ps.weights[i2] = statBonus;
                            ps.costs[i2] = 12000;
                            return;
                        } else {
                            GameMenu.showMessage(messages[9], (byte) 1);
                            return;
                        }
                    }
                }
            }
            // A new type is written at index phase before phase is incremented, so entries
            // 0..phase-1 always hold the active bonuses.
            ps.timers[ps.phase] = statType;
            ps.weights[ps.phase] = statBonus;
            ps.costs[ps.phase] = 12000;
            BattleScreen3.addStat(statType, statBonus);
            ps.phase = (byte) (ps.phase + 1);
        }
    }
}
