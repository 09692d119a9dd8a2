/*
 * Runs a three-mode trading screen as a state machine held in state. The player picks an action
 * row, browses entries, opens an item's info menu and confirms. handleKey sends each key to a
 * per-state handler, paint draws the matching view, and update polls ResourceStore for a reply
 * while in the waiting states 6 and 8. Requests go out through PacketRouter, and replies come back
 * through ResourceStore, whose entries, offsets, codes and count GameMenu's list and cursor also
 * use. tradeType is fixed when an action is chosen and decides which request, message table and
 * next state each step uses: 1 fetches a category and adds the chosen entry to the player, 2 lists
 * a bag item at a price, and 3 sends a stage-only request.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TradeScreen3 extends Screen {
    /**
     * Scene manager used to leave this screen when back is pressed in the action menu.
     */
    private SceneManager controller;
    /**
     * Current mode: 0 action menu, 10 category list, 8 waiting for a list, 11 entry list, 4 item
     * info menu, 9 count entry, 5 price entry, 6 waiting for a trade result, 7 result message, 12
     * notice shown before the bag list.
     */
    private int state;
    /**
     * Always the chosen action row plus one (1 to 3); it picks the request, the result-message
     * table and where each back or dismiss key leads.
     */
    private int tradeType;
    /**
     * Indexed by the result byte from ResourceStore.getCategory() after a tradeType 1 request;
     * index 0 is the success case that adds the entry to the player.
     */
    private static final String[] backpackMessages = new String[]{
         "\u041a\u0443\u043f\u043b\u0435\u043d\u0430\u044f \u0432\u0435\u0449\u044c \u0443 \u0412\u0430\u0441 \u0432 \u0440\u044e\u043a\u0437\u0430\u043a\u0435",
         "\u0412\u0435\u0449\u044c \u0431\u044b\u043b\u0430 \u043a\u0443\u043f\u043b\u0438\u043d\u0430 \u0434\u0440\u0443\u0433\u0438\u043c \u0438\u0433\u0440\u043e\u043a\u043e\u043c",
         "\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u0434\u0435\u043d\u0435\u0433",
         "\u0420\u044e\u043a\u0437\u0430\u043a \u043f\u043e\u043b\u043e\u043d"
    };
    /**
     * Result table for tradeType 2; result 0 also resizes the list from the bag size.
     */
    private static final String[] shelfMessages = new String[]{
         "\u0423\u0441\u043f\u0435\u0448\u043d\u043e",
         "\u041f\u043e\u043b\u043a\u0430 \u043f\u0435\u0440\u0435\u043f\u043e\u043b\u043d\u0435\u043d\u0430",
         "\u041d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e",
         "\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u0434\u0435\u043d\u0435\u0433",
         "\u041f\u043e\u043b\u043a\u0430 \u043f\u0435\u0440\u0435\u043f\u043e\u043b\u043d\u0435\u043d\u0430"
    };
    /**
     * Result table for tradeType 3; update does nothing beyond showing the text.
     */
    private static final String[] warehouseMessages = new String[]{
         "\u0423\u0441\u043f\u0435\u0448\u043d\u043e",
         "\u0412\u0435\u0449\u044c \u043a\u0443\u043f\u043b\u0435\u043d\u0430",
         "\u0421\u043a\u043b\u0430\u0434 \u043f\u043e\u043b\u043e\u043d"
    };
    /**
     * Sent unchanged with every listing in onPriceKey; nothing on this screen changes it.
     */
    private short maxPrice = 30;
    /**
     * Cycles 0, 1, 2 in the price view; the cursor is drawn only on 0, so it shows one painted
     * frame in three.
     */
    private short blinkFrame = 0;
    /**
     * Highlighted row of the three-row action menu.
     */
    private int step;
    /**
     * Holds the highlighted row of the category list, and is the category sent when confirm is
     * pressed.
     */
    private int scrollOffset;
    /**
     * Category last requested; paintSlots indexes categoryNames with it for the header.
     */
    private int itemType;
    /**
     * First visible row of the category list, copied back from GameMenu.firstRow after each move.
     */
    private int itemIndex;
    /**
     * Entered price in the two-part form described at onPriceKey, kept between 0 and 99999999.
     */
    private int price;
    /**
     * Count chosen for a stackable (isBound) item, read by onPriceKey when building the listing;
     * static, so it outlives this instance.
     */
    public static byte quantity;
    /**
     * Bag slot of the last item sent for listing, recorded just before the request goes out.
     */
    public static byte lastSlot;
    /**
     * 0 while digits go into the lower four-digit part, 1 while they go into the upper part.
     */
    private byte pricePart;
    /**
     * True while the confirmation overlay is up; the first confirm key sets it and the second one
     * sends.
     */
    private boolean confirming;
    /**
     * Action menu rows; the row index plus one becomes tradeType.
     */
    private String tradeLabels[] = new String[] {
         "\u041a\u0443\u043f\u0438\u0442\u044c",
         "\u041f\u043e\u043b\u043a\u0430",
         "\u041f\u043e\u043b\u043a\u04302"
    };
    /**
     * One flag per action row, passed to drawList; a 1 lets key 5 select that row, so with these
     * values key 5 selects only the first row.
     */
    private byte flags[] = new byte[] {
        1, 0, 0
    };
    /**
     * Seven category names; the category list and the digit shortcut in onSlotKey both assume
     * seven rows.
     */
    private String categoryNames[] = new String[] {
         "\u041e\u0440\u0443\u0436\u0438\u0435",
         "\u0428\u0430\u043f\u043a\u0430",
         "\u041e\u0431\u0443\u0432\u044c",
         "\u041f\u0435\u0440\u0447\u0438",
         "\u041e\u0434\u0435\u0436\u0434\u0430",
         "\u0411\u0438\u0436\u0430",
         "\u041f\u0440\u043e\u0447\u0435\u0435"
    };
    /**
     * Single-entry hint arrays for openOptionMenu, chosen by tradeType and, for tradeType 2, by
     * whether the item is stackable.
     */
    private static final String[] buyHint = {
		"1 \u043a\u0443\u043f\u0438\u0442\u044c"
	};
    private static final String[] priceHint = {
		"1 \u0446\u0435\u043d\u0430"
	};
    private static final String[] shelfHint = {
		"1 \u043f\u043e\u043b\u043a\u0430"
	};
    private static final String[] countHint = {
		"1 \u043a\u043e\u043b-\u0432\u043e"
	};

    public TradeScreen3(SceneManager controller) {
        confirming = false;
        this.controller = controller;
    }

    /**
     * Resets to the action menu and clears the flag that update polls, so a flag left over from an
     * earlier visit is not taken as a new reply.
     */
    public final void enter() {
        state = 0;
        step = 0;
        ResourceStore.debugMode = false;
        GameMenu.setupMarquee();
    }

    /**
     * Called every frame; acts only in the two waiting states, and only once
     * ResourceStore.getDebugMode() reports true, clearing it afterwards so each reply is handled
     * once.
     */
    public final void update() {
        switch (state) {
        case 6:
            if (ResourceStore.getDebugMode()) {
                byte result;
                StringBuffer buffer = new StringBuffer();
                // Result code of the reply; a negative or too-large code gets a generic text
                // instead of indexing out of range.
                result = ResourceStore.getCategory();
                String messages[] = null;
                switch (tradeType) {
                case 1:
                    messages = backpackMessages;
                    break;

                case 2:
                    messages = shelfMessages;
                    break;

                case 3:
                    messages = warehouseMessages;
                    break;
                }
                if (result < messages.length && result >= 0) {
                    buffer.append(messages[result]);
                } else {
                    buffer.append("\u041d\u0435\u043e\u0436\u0438\u0434\u0430\u043d\u043d\u0430\u044f \u043e\u0448\u0438\u0431\u043a\u0430");
                }
                // On success, tradeType 1 adds the entry under the cursor to the player, tradeType
                // 2 resizes the list to the current bag size with 21, the row height paintSlots
                // uses, and tradeType 3 only shows the text.
                if (result == 0) {
                    Item2 item = ResourceStore.getEntries()[GameMenu.cursorRow];
                    switch (tradeType) {
                    case 1:
                        PlayerState2.getInstance().addItem(item);
                        break;

                    case 2:
                        ResourceStore.setOffset((short)PlayerState2.getInstance().bagSize);
                        GameMenu.setPageSize(PlayerState2.getInstance().bagSize, (byte)21);
                        break;
                    }
                }
                GameMenu.showMessage(buffer.toString());
                // The result text is now up; state 7 waits for onMessageKey to dismiss it.
                state = 7;
                ResourceStore.setDebugMode(false);
            }
            return;

        case 8:
            if (ResourceStore.getDebugMode()) {
                byte total;
                // The reply's offset gives the number of entries, which sets the list's page size.
                total = (byte)ResourceStore.getOffset();
                GameMenu.setPageSize(total, (byte)21);
                state = 11;
                ResourceStore.setDebugMode(false);
                return;
            }
            break;
        }
    }

    /**
     * Builds the text for the entry at GameMenu.cursorRow and opens a one-option menu tinted by
     * rarity, always ending in state 4. For tradeType 1, the price from getCodes(), the owner from
     * getDescriptions() and, for stackable items, the count come first as lines separated by "/m",
     * followed by the common item info.
     */
    private void showItemInfo() {
        Item2 item;
        String name;
        String desc;
        StringBuffer info;
        short code = (item = ResourceStore.getEntries()[GameMenu.cursorRow]).code;
        name = StringCache.getText(code);
        desc = GameMenu.getLocalizedText(code);
        info = new StringBuffer();
        if (tradeType == 1) {
            String seller = ResourceStore.getDescriptions()[GameMenu.cursorRow];
            int symbol = ResourceStore.getCodes()[GameMenu.cursorRow];
            // This row's code value is its price, formatted by formatMoney.
            info.append((new StringBuffer()).append("\u0426\u0435\u043d\u0430:").append(GameMenu.formatMoney(symbol)).toString());
            info.append("/m");
            info.append((new StringBuffer()).append("\u0412\u043b\u0430\u0434\u0435\u043b\u0435\u0446:").append(seller).toString());
            info.append("/m");
            if (item.isBound()) {
                info.append((new StringBuffer()).append("\u041a\u043e\u043b-\u0432\u043e:").append(item.count).toString());
                info.append("/m");
            }
            info.append(GameMenu.buildItemInfo(name, desc, item, false, false).toString());
        } else {
            info = GameMenu.buildItemInfo(name, desc, item, false, false);
        }
        if (tradeType == 1) {
            GameMenu.openOptionMenu(info.toString(), buyHint, 1, Item2.rarityColor(item));
        } else
        if (tradeType == 2) {
            // In tradeType 2, stackable items ask for a count first and other items go straight to
            // a price.
            if (item.isBound()) {
                GameMenu.openOptionMenu(info.toString(), countHint, 1, Item2.rarityColor(item));
            } else {
                GameMenu.openOptionMenu(info.toString(), priceHint, 1, Item2.rarityColor(item));
            }
        } else
        if (tradeType == 3)
            GameMenu.openOptionMenu(info.toString(), shelfHint, 1, Item2.rarityColor(item));
        // Each branch ends here, so onItemKey handles the next key.
        state = 4;
    }

    /**
     * Sends a key to the handler for the current state; the waiting states 6 and 8 ignore keys.
     */
    public final void handleKey(int type) {
        switch (state) {
        case 0:
            onCategoryKey(type);
            return;

        case 4:
            onItemKey(type);
            return;

        case 5:
            onPriceKey(type);
            return;

        case 7:
            onMessageKey(type);
            return;

        case 9:
            onQuantityKey(type);
            return;

        case 10:
            onSlotKey(type);
            return;

        case 11:
            onInfoKey(type);
            return;

        // Notice shown before the bag list: once GameMenu.handleKey reports it closed, the bag
        // becomes the list source, and its size serves as both the count and the page size.
        case 12:
            if (GameMenu.handleKey(type)) {
                ResourceStore.setEntries(PlayerState2.getInstance().bag);
                ResourceStore.setOffset((short)PlayerState2.getInstance().bagSize);
                GameMenu.setPageSize(PlayerState2.getInstance().bagSize, (byte)21);
                state = 11;
            }
            break;
        }
    }

    /**
     * Count entry for a stackable item (state 9), opened from onItemKey.
     */
    private void onQuantityKey(int type) {
        switch (type) {
        case 21:
        case 5:
            Item2 items[];
            items = ResourceStore.getEntries();
            byte count;
            // The cast to byte keeps only the low eight bits of the entered number.
            count = (byte)GameMenu.getEnteredNumber();
            // A count above the stack size shows a message and moves to state 7; a count of zero
            // or less leaves the entry open.
            if (count > items[GameMenu.cursorRow].count) {
                GameMenu.showMessage("\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e", (byte)0);
                state = 7;
                return;
            }
            if (count > 0) {
                // A valid count is kept in quantity, and price entry starts at zero in the lower
                // part.
                quantity = count;
                price = 0;
                pricePart = 0;
                state = 5;
                return;
            }
            break;

        case 22:
            // When popDigit returns false, the screen goes back to the item info menu.
            if (!GameMenu.popDigit()) {
                showItemInfo();
                return;
            }
            break;

        default:
            if (type != -1) {
                int token;
                // lastKey holds a character code, so '7' minus 48 pushes the digit 7.
                if ((token = MainCanvas.lastKey) >= '0' && token <= '9') {
                    GameMenu.pushDigit(token - 48);
                    return;
                }
            }
            break;
        }
    }

    /**
     * Entry list handler (state 11). Confirm opens item info only when the list is non-empty
     * (offset above zero). Back returns to the category list for tradeType 1 and to the action
     * menu otherwise. Other keys move the list cursor.
     */
    private void onInfoKey(int key) {
        if (key != 5 && key != 21) {
            if (key == 22) {
                switch (tradeType) {
                case 1:
                    state = 10;
                    return;

                case 2:
                    state = 0;
                    return;

                case 3:
                    state = 0;
                    break;
                }
                return;
            }
            GameMenu.handleListNav(key);
        } else if (ResourceStore.getOffset() > 0) {
            showItemInfo();
        }
    }

    /**
     * Category list handler; decides on MainCanvas.gameAction, and passes the given key only to
     * handleListKey.
     */
    private void onSlotKey(int type) {
        switch (MainCanvas.gameAction) {
        case 8:
        case 21:
            // Confirm requests the highlighted category for the player's stage and waits in state
            // 8, with frameTick restarted at 0.
            itemType = scrollOffset;
            PacketRouter.sendByteE(PlayerState2.getInstance().stage, (byte)scrollOffset);
            state = 8;
            RenderUtil.frameTick = 0;
            return;

        case 1:
        case 6:
            // Moves over 7 rows; GameMenu reports the new first visible and highlighted rows,
            // which are copied back.
            GameMenu.handleListKey(type, 7, itemIndex, scrollOffset);
            itemIndex = GameMenu.firstRow;
            scrollOffset = GameMenu.selectedRow;
            return;

        case 22:
        case 2:
            state = 0;
            return;
        }
        // A digit key picks a category directly; -1 means the key picked nothing, and any other
        // value is used as the category.
        int i = MainCanvas.keyToDigit(MainCanvas.gameAction, 7);
        if (i != -1) {
            itemType = i;
            PacketRouter.sendByteE(PlayerState2.getInstance().stage, (byte)i);
            state = 8;
            RenderUtil.frameTick = 0;
        }
    }

    /**
     * Action menu handler (state 0). The select keys use the highlighted row and a digit shortcut
     * picks a row directly, both through the same three cases; back leaves the screen.
     */
    private void onCategoryKey(int type) {
        int action;
        // Key 5 only selects when the highlighted entry is enabled
        if ((action = MainCanvas.gameAction) != 8 && action != 21 && !(action == 5 & flags[step] == 1)) {
            // Back removes scene 26 and switches to scene 0.
            if (action != 22 && action != 2) {
                if (action != 1 && action != 6) {
                    int i;
                    // Mirrors the select branch below: the row index plus one becomes tradeType,
                    // and the stored codes are cleared before a new list arrives.
                    if ((i = MainCanvas.keyToDigit(action, 3)) != -1) {
                        tradeType = i + 1;
                        ResourceStore.setCodes((int[]) null);
                        switch (i) {
                        case 0:
                            // Row 0 opens the category list at its top and clears the polled flag.
                            state = 10;
                            scrollOffset = 0;
                            itemIndex = 0;
                            ResourceStore.setDebugMode(false);
                            return;

                        case 1:
                            // Row 1 shows a notice first; handleKey in state 12 then loads the
                            // bag.
                            GameMenu.showMessage("\u0415\u0441\u043b\u0438 \u0432\u0430\u0448\u0443 \u0432\u0435\u0449\u044c \u043d\u0435\u043a\u0442\u043e \u043d\u0435 \u043a\u0443\u043f\u0438\u0442, \u0442\u043e \u0435\u0451 \u043f\u0435\u0440\u0435\u043d\u0430\u043f\u0440\u0430\u0432\u044f\u0442 \u043d\u0430 \u0432\u0430\u0448 \u0441\u043a\u043b\u0430\u0434, \u0435\u0441\u043b\u0438 \u0432\u0430\u0448 \u0441\u043a\u043b\u0430\u0434 \u0431\u0443\u0434\u0435\u0442 \u043f\u0435\u0440\u0435\u043f\u043e\u043b\u043d\u0435\u043d, \u0442\u043e \u0432\u0435\u0449\u044c \u0443\u0442\u0440\u0430\u0442\u0438\u0442\u0441\u044f.");
                            state = 12;
                            return;

                        case 2:
                            // Row 2 sends a request carrying only the stage and waits in state 8.
                            PacketRouter.sendSimpleI(PlayerState2.getInstance().stage);
                            state = 8;
                            RenderUtil.frameTick = 0;
                            break;
                        }
                    }
                    return;
                }
                // Up and down over the three rows.
                GameMenu.handleListKey(type, 3, 0, step);
                step = GameMenu.selectedRow;
                return;
            }
            controller.removeScene(26);
            controller.changeScene(0);
            return;
        }
        // Same three cases as the digit shortcut above, using the highlighted row.
        tradeType = step + 1;
        ResourceStore.setCodes((int[]) null);
        switch (step) {
        case 0:
            state = 10;
            scrollOffset = 0;
            itemIndex = 0;
            ResourceStore.setDebugMode(false);
            return;

        case 1:
            GameMenu.showMessage("\u0415\u0441\u043b\u0438 \u0432\u0430\u0448\u0443 \u0432\u0435\u0449\u044c \u043d\u0435\u043a\u0442\u043e \u043d\u0435 \u043a\u0443\u043f\u0438\u0442, \u0442\u043e \u0435\u0451 \u043f\u0435\u0440\u0435\u043d\u0430\u043f\u0440\u0430\u0432\u044f\u0442 \u043d\u0430 \u0432\u0430\u0448 \u0441\u043a\u043b\u0430\u0434, \u0435\u0441\u043b\u0438 \u0432\u0430\u0448 \u0441\u043a\u043b\u0430\u0434 \u0431\u0443\u0434\u0435\u0442 \u043f\u0435\u0440\u0435\u043f\u043e\u043b\u043d\u0435\u043d, \u0442\u043e \u0432\u0435\u0449\u044c \u0443\u0442\u0440\u0430\u0442\u0438\u0442\u0441\u044f.");
            state = 12;
            return;

        case 2:
            PacketRouter.sendSimpleI(PlayerState2.getInstance().stage);
            state = 8;
            RenderUtil.frameTick = 0;
            break;
        }
    }

    /**
     * Info menu handler (state 4): keys 5, 21 and 22 close it back to the list, key 6 performs the
     * action for tradeType, and other keys move within the menu.
     */
    private void onItemKey(int type) {
        switch (type) {
        case 5:
        case 21:
        case 22:
            state = 11;
            return;

        case 6:
            switch (tradeType) {
            case 1:
                // tradeType 1 sends the offset and entry at the cursor, then waits in state 6 for
                // the result.
                PacketRouter.sendShortSlotB(PlayerState2.getInstance().stage, ResourceStore.getOffsets()[GameMenu.cursorRow], ResourceStore.getEntries()[GameMenu.cursorRow]);
                state = 6;
                RenderUtil.frameTick = 0;
                return;

            case 2:
                // Only items passing isMarked can be listed; stackable ones ask for a count first,
                // and others go straight to price entry from zero.
                if (ResourceStore.getEntries()[GameMenu.cursorRow].isMarked()) {
                    if (ResourceStore.getEntries()[GameMenu.cursorRow].isBound()) {
                        quantity = 0;
                        GameMenu.startNumberInput(0, ResourceStore.getEntries()[GameMenu.cursorRow].count);
                        state = 9;
                        return;
                    }
                    state = 5;
                    price = 0;
                    pricePart = 0;
                    return;
                }
                state = 7;
                GameMenu.showMessage("\u041d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e \u0432\u044b\u0441\u0442\u0430\u0432\u0438\u0442\u044c \u043d\u0430 \u043f\u0440\u043e\u0434\u0430\u0436\u0443");
                return;

            case 3:
                // tradeType 3 sends the same offset and entry pair through sendShortSlotA.
                PacketRouter.sendShortSlotA(PlayerState2.getInstance().stage, ResourceStore.getOffsets()[GameMenu.cursorRow], ResourceStore.getEntries()[GameMenu.cursorRow]);
                state = 6;
                RenderUtil.frameTick = 0;
                break;
            }
            return;

        default:
            GameMenu.moveOption(type);
            return;
		}
    }

    // price holds two parts: upper * 10000 + lower; pricePart selects the part being edited
    private void onPriceKey(int type) {
        // For example, price 12345678 shows upper 1234 and lower 5678.
        switch (type) {
        case 21:
        case 5:
            // The first confirm only raises the overlay that paint draws with the fee; the second
            // one sends.
            if (!confirming) {
                confirming = true;
                return;
            }
            Item2 item;
            // Reads the bag directly at cursorRow, so it relies on the list being the bag, as set
            // in state 12; the copy is given the chosen count for stackable items.
            item = PlayerState2.getInstance().bag[GameMenu.cursorRow].copy();
            if (item.isBound())
                item.count = quantity;
            lastSlot = (byte)GameMenu.cursorRow;
            PacketRouter.sendSlotIntShort(PlayerState2.getInstance().stage, (byte)GameMenu.cursorRow, item, price, maxPrice);
            state = 6;
            RenderUtil.frameTick = 0;
            confirming = false;
            break;

        case 22:
            // Back closes the overlay if it is up; otherwise it deletes a digit from the part
            // being edited.
            if (!confirming) {
                if (pricePart == 0) {
                    // A price below 10 is cleared and the screen returns to item info. With the
                    // lower part 0 and the upper part non-zero, for example 50000, the formula
                    // below leaves the value unchanged.
                    if (price / 10 <= 0) {
                        price = 0;
                        showItemInfo();
                        return;
                    }
                    // Drops the last digit of the lower part only. 12345678 becomes 1234 * 10000 +
                    // 567 = 12340567.
                    price = (price / 10000) * 10000 + (price % 10000) / 10;
                } else {
                    // An upper part of one digit or none is cleared, the lower part is kept, and
                    // editing moves to the lower part. Otherwise the upper part loses its last
                    // digit: 12345678 gives 123 * 10000 + 5678 = 1235678.
                    if (price / 100000 <= 0) {
                        price %= 10000;
                        pricePart = 0;
                        return;
                    }
                    price = (price / 100000) * 10000 + price % 10000;
                }
            } else {
                confirming = false;
                return;
            }
            break;

        default:
            if (type != -1) {
                int token;
                if ((token = MainCanvas.lastKey) >= '0' && token <= '9') {
                    int num = token - 48;
                    if (pricePart == 0) {
                        int left = price / 10000;
                        int right = price % 10000;
                        // A full lower part (9999) moves editing to the upper part and drops that
                        // digit. Otherwise the digit is appended with a cap of 9999, so 1234
                        // followed by 5 gives 9999.
                        if (right == 9999) {
                            pricePart = 1;
                        }
						else {
                            right = right * 10 + num;
                            if (right > 9999)
                                right = 9999;
                            price = left * 10000 + right;
                        }
                    } else {
                        int left = price / 10000;
                        int right = price % 10000;
                        // The upper part has no cap of its own, and the total cap below limits it:
                        // 1234 followed by 5 gives 12345 * 10000 plus the lower part, which
                        // becomes 99999999.
                        if (left != 9999) {
                            left = left * 10 + num;
                            price = left * 10000 + right;
                        }
                    }
                } else
				if (type == 0 || type == 2) {
                    // Keys 0 and 2 switch between the two parts.
                    pricePart = (byte)(1 - pricePart);
                }
                // This cap runs for every key in this branch except -1.
                if (price > 99999999) {
                    price = 99999999;
                }
            }
            break;
        }
    }

    /**
     * Dismissing a result goes to where the next action of the same kind starts: the category list
     * from its top for tradeType 1, the bag list for 2, and the action menu for 3. Keys 3 and 1
     * scroll the message.
     */
    private void onMessageKey(int key) {
        if (key == 5 || key == 21 || key == 22) {
		    switch (tradeType) {
		    case 1:
		        state = 10;
		        scrollOffset = 0;
		        itemIndex = 0;
		        break;
		
		    case 2:
		        state = 11;
		        break;
		
		    case 3:
		        state = 0;
		        scrollOffset = 0;
		        break;
		    }
        } else if (key == 3) {
			GameMenu.scrollMessageUp();
		} else if (key == 1) {
			GameMenu.scrollMessageDown();
		}
    }

    /**
     * Draws the view for the current state; the waiting states show only a wait dialog.
     */
    public final void paint(Graphics g) {
        if (state == 8) {
			GameMenu.drawWaitDialog(g);
            return;
        } else if (state == 6) {
			GameMenu.drawWaitDialog(g);
            return;
        }

        if (state == 0) {
			paintActions(g);
            GameMenu.drawBottomBar(g);
        } else if (state == 11) {
			paintSlots(g);
        } else if (state == 10) {
			paintCategories(g);
            GameMenu.drawBottomBar(g);
		} else if (state == 4) {
			paintInfo(g);
        } else if (state == 5) {
            // The panel is 13 wide characters plus 5 pixels across and 7 font rows plus 30 pixels
            // high.
            short panelWidth = (short)(RenderUtil.cjkCharWidth * 13 + 5);
            short panelHeight = (short)(RenderUtil.fontHeight * 7 + 30);
            // The minus binds before the shift, so this centres the panel within
            // GameData.screenWidth.
            short panelX = (short)(GameData.screenWidth - panelWidth >> 1);
            GameMenu.drawPanel(g, (byte)3, panelX, 20, panelWidth, panelHeight, 4992799);
            g.setColor(0xffffff);
            g.drawString("\u0426\u0435\u043d\u0430", panelX + 6, 26, 20);
            short rowY = (short)(22 + RenderUtil.defaultFont.getHeight());
            // The upper part is drawn before the left arrow and the lower part before the right
            // arrow, matching onPriceKey's split by 10000.
            GameMenu.drawNumberLeft(g, price / 10000, panelX + 40, rowY + 4, 0);
			UiImages.drawArrowFacingLeft(g, panelX + 40 + 3, rowY + 4);
            GameMenu.drawNumberLeft(g, price % 10000, panelX + 91, rowY + 4, 0);
			UiImages.drawArrowFacingRight(g, panelX + 91 + 3, rowY + 4);
            // The cursor sits by the part being edited.
            if (blinkFrame == 0) {
                if (pricePart == 1)
                    RenderUtil.drawCursor(g, "", panelX + 35, rowY + 7, 0xff00);
                else
                    RenderUtil.drawCursor(g, "", panelX + 86, rowY + 7, 0xff00);
            }
            blinkFrame++;
            if (blinkFrame == 3)
                blinkFrame = 0;
            rowY = (short)(rowY + 26);
            g.setColor(0xffffff);
            g.drawString("\u0421\u043e\u0432\u0435\u0442", panelX + 6, rowY, 20);
            rowY = (short)(rowY + RenderUtil.defaultFont.getHeight());
            g.drawString("\u041f\u0440\u0438\u0431\u0435\u0440\u0438\u0442\u0435\u0441\u044c \u043d\u0430 \u0441\u043a\u043b\u0430\u0434\u0435, \u0432 \u043d\u0451\u043c \u0434\u043e\u043b\u0436\u043d\u044b \u0431\u044b\u0442\u044c \u043f\u0443\u0441\u0442\u044b\u0435 \u0441\u043b\u043e\u0442\u044b", panelX + 6, rowY, 20);
            rowY = (short)(rowY + RenderUtil.defaultFont.getHeight());
            g.drawString("\u0412\u0435\u0449\u044c \u0431\u0443\u0434\u0435\u0442 \u0441\u0442\u043e\u044f\u0442\u044c \u043d\u0430 \u043f\u0440\u043e\u0434\u0430\u0436\u0435 30\u043c\u0438\u043d\u0443\u0442", panelX + 6, rowY, 20);
            rowY = (short)(rowY + RenderUtil.defaultFont.getHeight());
            g.drawString(" \u0412\u0435\u0449\u044c \u0443 \u0412\u0430\u0441 \u043d\u0430 \u0441\u043a\u043b\u0430\u0434\u0435", panelX + 6, rowY, 20);
            rowY = (short)(rowY + RenderUtil.defaultFont.getHeight());
            g.drawString("\u0421\u043a\u043b\u0430\u0434 \u043f\u0435\u0440\u0435\u043f\u043e\u043b\u043d\u0435\u043d, \u0432\u0435\u0449\u044c \u0443\u0442\u0440\u0430\u0447\u0435\u043d\u0430", panelX + 6, rowY, 20);
            rowY = (short)(rowY + RenderUtil.defaultFont.getHeight());
            g.drawString("\u041e\u041a", panelX + 6, rowY, 20);
            // The right label follows the back key: with a price below 10 back returns to item
            // info, otherwise it deletes a digit.
            if (price / 10 > 0)
                g.drawString("\u041e\u0442\u0434\u0435\u043b", (panelX + panelWidth - RenderUtil.defaultFont.stringWidth("\u041e\u0442\u0434\u0435\u043b")) - 5, rowY, 20);
            else
                g.drawString("\u041d\u0430\u0437\u0430\u0434", (panelX + panelWidth - RenderUtil.defaultFont.stringWidth("\u041d\u0430\u0437\u0430\u0434")) - 5, rowY, 20);
            if (confirming) {
                GameMenu.drawPanel(g, (byte)3, GameData.screenWidth - 120 >> 1, 80, 120, 70, 4992799);
                g.setColor(0xffffff);
                g.drawString("\u0422\u043e\u0440\u0433\u043e\u0432\u043b\u044f", (GameData.screenWidth - RenderUtil.defaultFont.stringWidth("\u0422\u043e\u0440\u0433\u043e\u0432\u043b\u044f")) >> 1, 82, 20);
                // The fee is a twentieth of the price, clamped to 500..10000: 50000 gives 2500,
                // 4000 gives 500 and 1000000 gives 10000. It is only drawn; the request sends
                // price and maxPrice.
                int symbol = price / 20;
                if (symbol < 500)
                    symbol = 500;
                if (symbol > 10000)
                    symbol = 10000;
                g.drawString((new StringBuffer()).append("\u041f\u043b\u0430\u0442\u0430 ").append(GameMenu.formatMoney(symbol)).toString(), (GameData.screenWidth - RenderUtil.defaultFont.stringWidth((new StringBuffer()).append("\u041f\u043b\u0430\u0442\u0430 ").append(GameMenu.formatMoney(symbol)).toString())) >> 1, 102, 20);
                g.drawString("\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c?", (GameData.screenWidth - RenderUtil.defaultFont.stringWidth("\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c?")) >> 1, 122, 20);
                return;
            }
        } else if (state == 9) {
			paintInfo(g);
            GameMenu.drawNumberInput(g);
        } else
		if (state == 7 || state == 12) {
			paintActions(g);
			GameMenu.drawMessage(g);
		}
    }

    /**
     * Draws the entry list. The header depends on tradeType, the striped backdrop has pageRows
     * rows of 21 pixels, and the bottom bar shows the player's storage value split into two parts.
     */
    private void paintSlots(Graphics g) {
        switch (tradeType) {
        case 1:
            GameMenu.drawHeader(g, (new StringBuffer()).append(categoryNames[itemType]).append("\u0422\u043e\u0440\u0433").toString(), null);
            break;

        case 2:
            GameMenu.drawHeader(g, "\u0420\u044e\u043a\u0437\u0430\u043a", null);
            break;

        case 3:
            GameMenu.drawHeader(g, "\u041f\u0440\u043e\u0434\u0430\u0442\u044c", null);
            break;
        }
        GameMenu.drawPanel(g, (byte)1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
        int i = GameData.screenWidth - 6;
        int l = 21 * GameMenu.pageRows + 1;
        RenderUtil.drawStripedBackground(g, 3, 28, i, l, 21, new byte[] {
            0, 1
        });
        GameMenu.drawItemList(g, ResourceStore.getEntries(), (byte)5);
        // On screens narrower than 240 pixels, extra figures are drawn over the rows; the
        // tradeType test covers all three values.
        if ((tradeType == 1 || tradeType == 3 || tradeType == 2) && GameData.screenWidth < 240) {
            // Visible rows only, from scrollStep up to pageRows rows or the entry count, whichever
            // ends first.
            for (int j = GameMenu.scrollStep; j < GameMenu.scrollStep + GameMenu.pageRows && j < GameMenu.itemCount; j++) {
                int countX = 4 + GameData.screenWidth - 28;
                int countY = 28 + GameMenu.rowHeight * (j - GameMenu.scrollStep);
                countY += 6;
                Item2 item;
                if ((item = ResourceStore.getEntries()[j]).isBound()) {
                    // The returned x is used to place the '×' sign one character width to its
                    // left.
                    int k = GameMenu.drawNumberLeft(g, item.count, countX, countY, 0);
                    // The clip is reset to the full screen before the sign and again before the
                    // next row.
                    g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                    g.drawChar('\u00D7', k - RenderUtil.defaultFont.charWidth('\u00D7'), countY - 4, 20);
                }
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            }

            // Price bubble for the highlighted row in tradeTypes 1 and 3, placed 36 pixels down
            // plus 21 per row below the first visible row.
            if (tradeType == 1 || tradeType == 3) {
                if (GameMenu.itemCount > 0) {
                    int marginRight = GameData.screenWidth - 20;
                    int top = 36 + (GameMenu.cursorRow - GameMenu.scrollStep) * 21;
                    int paddingX = 0;
                    // This local price shadows the field; it is the row's code, split into the
                    // same upper and lower parts.
                    int price = ResourceStore.getCodes()[GameMenu.cursorRow];
                    int upper = price / 10000;
                    int lower = price - upper * 10000;
                    // Bubble width is 5 pixels per digit plus 13 per shown part, plus 20. Price
                    // 123456 gives 4*5+13 = 33 for 3456 and 2*5+13 = 23 for 12, 76 in total.
                    paddingX += (RenderUtil.countDigits(lower)) * 5;
                    paddingX += 13;
                    if (upper > 0) {
                        paddingX += (RenderUtil.countDigits(upper)) * 5;
                        paddingX += 13;
                    }
					paddingX += 20;
                    GameMenu.drawPanel(g, (byte)3, marginRight - paddingX, top, paddingX, 24, 2695725);
					// Render price
                    int textX = GameMenu.drawNumberLeft(g, lower, marginRight - 7, top + 8, 2);
					UiImages.drawArrowFacingRight(g, textX - 12, top + 5);
                    textX -= 13;
                    if (upper > 0) {
						UiImages.drawArrowFacingLeft(g, GameMenu.drawNumberLeft(g, upper, textX, top + 8, 1) - 12, top + 5);
                    }
                }
            }
        }
        GameMenu.drawTicker(g);
        GameMenu.drawHint(g, "\u041e\u041a - \u0438\u043d\u0444\u043e 1 - \u0432\u043f\u0435\u0440\u0451\u0434 3 - \u043d\u0430\u0437\u0430\u0434", 4456259);
        // The bottom 20 pixels are filled and topped with a line before the bottom bar is drawn.
        g.setColor(930922);
        g.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        g.setColor(4948694);
        g.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomBar(g);
        // The storage value uses the same split by 10000 as prices.
        GameMenu.drawPriceRow(g, PlayerState2.getInstance().storage.value / 10000, PlayerState2.getInstance().storage.value % 10000);
    }

    private void paintCategories(Graphics g) {
        // scrollOffset is the highlighted row and itemIndex the first visible one, as onSlotKey
        // sets them.
        GameMenu.drawList(g, categoryNames.length, categoryNames, itemIndex, scrollOffset);
    }

    private void paintActions(Graphics g) {
        // flags marks which rows key 5 may select; step is the highlighted row.
        GameMenu.drawList(g, tradeLabels.length, tradeLabels, flags, 0, step);
    }

    private void paintInfo(Graphics g) {
        // The info menu is drawn over the entry list.
        paintSlots(g);
        GameMenu.drawOptionMenu(g);
    }

}
