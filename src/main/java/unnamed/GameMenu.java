/*
 * Static helpers that lay out, draw and drive the game's screens: a scrolling text dialog whose
 * last lines are selectable options, a two-digit quantity entry, message and confirmation boxes
 * handed to two MessageDialog objects, a scrolling ticker and hint line, a numbered side menu,
 * paged lists of items, skills and strings with a scroll bar, a row of tabs, bitmap digits and
 * letters, and the "/m"-separated text that describes an item. Every field is static, so each
 * widget exists once and is shared by every screen that uses it. Each widget has a setup call
 * (open, startNumberInput, showTicker, initList, setPageSize, setCards, setupMarquee,
 * openOptionMenu) that fills the fields its draw and key methods later read, so setup must run
 * first. In the list handlers key 3 steps back and key 1 steps forward, while keys 0 and 2 step
 * sideways through tabs and options.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameMenu {
    /**
     * Set once in the static block to menuWidth + 16 (20 + menuWidth - 4), so it depends on the
     * font widths read there.
     */
    public static final int rowPadding;
    /**
     * Holds the same value as rowPadding.
     */
    public static final int baseMargin;

    /**
     * Indexed by classId - 1 in getClass, so the valid class ids are 1 and 2.
     */
    private static final String[] classLabels = {"\u041b\u044e\u0434\u0438 ", "\u0414\u0435\u043c\u043e\u043d\u044b "};
    /**
     * One row per class (classId - 1) and one column per level (level - 1), read by
     * getSubclassName, so both ids are 1-based and level runs 1 to 3.
     */
    private static final String[][] levelLabels = {
            {"\u0421\u0430\u043c\u0443\u0440\u0430\u0439", "\u0412\u043e\u043b\u0448\u0435\u0431\u043d\u0438\u0446\u0430", "\u041d\u0435 \u043b\u0438\u043c\u0438\u0442"},
            {"\u0414\u044c\u044f\u0432\u043e\u043b ", "\u0412\u0435\u0434\u044c\u043c\u0430", "\u041d\u0435 \u043b\u0438\u043c\u0438\u0442"}
    };
    /**
     * One row per class (classId - 1) with six entries, indexed by rank directly, so rank runs 0
     * to 5 and rank 0 gives the first entry.
     */
    private static final String[][] titleLabels = {
            {"\u0417\u0432\u0430\u043d\u0438\u0435 ", "\u041b\u0435\u0439\u0442\u0438\u043d\u0430\u043d\u0442", "\u0413\u0435\u043d\u0435\u0440\u0430\u043b", "\u041f\u043e\u043b\u043a\u043e\u0432\u043d\u0438\u043a", "\u041c\u0430\u0440\u0448\u0430\u043b", "\u0413\u0435\u0440\u043e\u0439"},
            {"\u0412\u043e\u0438\u043d ", "\u041b\u0435\u0439\u0442\u0438\u043d\u0430\u043d\u0442", "\u041c\u0430\u0439\u043e\u0440", "\u0412\u0435\u0434\u044c\u043c\u0430", "\u0421\u0442\u0430\u0440\u0435\u0439\u0448\u0435\u043d\u0430 ", "\u0414\u044c\u044f\u0432\u043e\u043b"}
    };

    /**
     * This stays -1 until setSelectedIndex is called.
     */
    private static int skillIndex = -1;
    /**
     * A copy of the lines given to open or openWithFlag; the last optionCount entries are the
     * selectable ones and the rest are plain text.
     */
    public static String[] dialogLines;
    /**
     * Number of trailing dialog lines that are options; zero makes the whole dialog plain text.
     */
    public static byte optionCount;
    /**
     * Option index counted from the first option, not a line index; it starts at optionCount - 1,
     * the last option, and is -1 when optionCount is 0, which matches no row in drawBox.
     */
    public static byte selectedOption;
    /**
     * Dialog size in pixels, set by initScrollList and used by drawBox to center the panel.
     */
    private static int dialogWidth;
    private static int dialogHeight;
    private static int textMarginX;
    private static int textMarginY;
    /**
     * Whole lines that fit in the dialog height, found by integer division, so a 200-pixel dialog
     * with a 16-pixel font shows 12 lines.
     */
    private static int visibleLines;
    /**
     * Index in dialogLines of the first line drawn; moveUp and moveDown change it and drawBox
     * reads it.
     */
    private static int scrollOffset;
    private static int lineHeight;
    /**
     * Value typed so far in the quantity entry; pushDigit keeps it below 100 and at or under
     * numInputMax.
     */
    public static int numInput;
    /**
     * True right after startNumberInput, so the first nonzero digit replaces the preset value
     * instead of being appended to it.
     */
    private static boolean enteringNumber;
    /**
     * Upper clamp for pushDigit; a negative value turns the clamp off. It starts at 0, so before
     * any startNumberInput call pushDigit clamps every value to 0.
     */
    private static int numInputMax;
    /**
     * Drives the scrolling hint in drawNumberInput: startNumberInput sets it to 30 and each frame
     * adds 3.
     */
    public static int tipScroll;
    /**
     * Shared by showMessage, handleKey, drawMessage and drawOptionMenu, and its box width sizes
     * openWithFlag, so a new message replaces the old one.
     */
    private static MessageDialog messageDialog;
    /**
     * handleKey and handleBackKey set it to false when a confirm key arrives; setDismissed sets it
     * from outside.
     */
    private static boolean dismissed;
    private static boolean controlsHidden;
    /**
     * Ticker text and box, written by setMarqueeParams and read by drawTicker each frame.
     */
    private static String marqueeText;
    /**
     * 0 scrolls the ticker sideways on one line; any other value scrolls wrapped lines upward.
     */
    private static byte tickAlign;
    private static int tickTextX;
    private static int tickTextY;
    private static int tickW;
    private static int tickH;
    /**
     * Offset of the ticker text from the box's left edge (sideways) or top edge (upward);
     * drawTicker lowers it each frame and resets it when the text has fully left the box.
     */
    private static int tickScroll;
    private static int tickColor;
    /**
     * Width of the numbered side menu, fixed in the static block from font measurements.
     */
    public static final int menuWidth;
    /**
     * Gap between the screen edge and the side menu for left and right alignment.
     */
    public static int menuMargin;
    /**
     * Recomputed by initList for right alignment; 60 is only the value before that.
     */
    public static int menuRightX;
    private static int menuX;
    private static int menuY;
    private static int rowsShown;
    /**
     * Index of the first menu row drawn; handleListKey writes it so the caller can read it back.
     */
    public static int firstRow;
    /**
     * Index of the highlighted menu row, written by handleListKey and initList.
     */
    public static int selectedRow;
    /**
     * Cycles 0, 1, 2 on each drawList call and shifts the menu's scroll arrows so they bob.
     */
    private static int arrowBounce;
    /**
     * Index of the first item on the current page of the paged lists; page keys move it by
     * pageRows and cursor keys by one.
     */
    public static short scrollStep;
    /**
     * Index of the highlighted item in the paged lists, or -1 when setPageSizeReset sees an empty
     * list.
     */
    public static short cursorRow;
    /**
     * Rows per page: listHeight / rowHeight.
     */
    public static byte pageRows;
    /**
     * Page height in pixels, rounded down to a whole number of rows by setPageSize; openWithFlag
     * also uses it as the dialog height.
     */
    public static short listHeight;
    /**
     * Number of entries in the paged list; every paged draw method returns early when it is zero
     * or less.
     */
    public static short itemCount;
    public static byte rowHeight;
    /**
     * Hint panel geometry set by setupMarquee; drawMarquee draws the panel and drawHint scrolls
     * text inside it.
     */
    public static short marqueeX;
    public static short marqueeY;
    public static short marqueeHeight;
    /**
     * Current x of the hint text; drawHint moves it left 3 pixels per call and puts it back at two
     * thirds of the screen width once the text has passed.
     */
    public static short marqueeTextX;
    public static String message;
    /**
     * Absolute index of the leftmost visible tab; moveCard changes it a whole page at a time.
     */
    public static byte firstTab;
    /**
     * Absolute index of the selected tab, which always lies inside the visible page.
     */
    public static byte cardSelected;
    public static byte tabCount;
    public static byte tabsPerPage;
    /**
     * Sign flips every third drawCardRow call, shifting the tab arrows one pixel out and back.
     */
    public static byte tabArrowOffset;
    public static byte tabTick;
    /**
     * Scratch digits, least significant first, for the number drawing methods; ten entries hold
     * every digit of a non-negative int.
     */
    private static int[] digitBuffer;
    /**
     * Second dialog used for prompts, so a prompt and a message can be set up independently.
     */
    private static MessageDialog confirmDialog;
    /**
     * Option menu state: the number of labels offered, the shown index, the labels themselves and
     * the arrow wobble.
     */
    private static int optionTotal;
    private static int optionIndex;
    private static String[] optionLabels;
    private static int optionArrowShift;
    private static int optionTick;

    static {
        String[] unusedTexts = {"\u041d\u043e\u043c\u0435\u0440 \u0441\u0447\u0435\u0442\u0430 \u043d\u0430 \u043e\u0441\u043d\u043e\u0432\u0435 \u0432\u0430\u0443\u0447\u0435\u0440\u0430 \u043e\u0434\u0438\u043d \u044e\u0430\u043d\u044c",
                "\u0414\u0440\u0443\u0433 \u043b\u043e\u0436\u0438\u0442 \u0434\u0435\u043d\u044c\u0433\u0438 \u0432\u0430\u043c \u043d\u0430 \u0441\u0447\u0451\u0442"};
        // With 0 here, pushDigit clamps to 0 until startNumberInput sets a real limit.
        numInputMax = 0;
        messageDialog = new MessageDialog();
        dismissed = false;
        controlsHidden = false;
        marqueeText = "";
        tickAlign = 0;
        tickH = 0;
        // The menu bar's width: room for a number, a space and two wide characters, plus 16 pixels
        // of padding.
        menuWidth = RenderUtil.cjkCharWidth * 2 + RenderUtil.defaultFont.charWidth(' ') + RenderUtil.defaultFont.charWidth('9') + 16;
        // Must come after the menuWidth assignment: Java rejects reading a blank static final
        // before it is assigned.
        rowPadding = 20 + menuWidth - 4;
        // Copies rowPadding, so both hold menuWidth + 16.
        baseMargin = rowPadding;
        menuMargin = 7;
        menuRightX = 60;
        firstRow = 0;
        selectedRow = 0;
        arrowBounce = 0;
        scrollStep = 0;
        cursorRow = 0;
        pageRows = 0;
        listHeight = 0;
        itemCount = 0;
        rowHeight = 0;
        marqueeTextX = 0;
        firstTab = 0;
        cardSelected = 0;
        tabCount = 0;
        tabsPerPage = 0;
        // Starts at 1 because drawCardRow only flips the sign; starting at 0 would leave the
        // arrows still.
        tabArrowOffset = 1;
        tabTick = 0;
        // Ten slots cover the longest int; drawNumberRight, drawNumberLeft and drawDigitChar all
        // reuse this buffer.
        digitBuffer = new int[10];
        confirmDialog = new MessageDialog();
        optionArrowShift = 0;
        optionTick = 0;
    }

    /**
     * Sets the dialog size, fixes both text margins at 10 pixels and the line step at the font
     * height, and puts the scroll back at the top. visibleLines is taken from the full height, not
     * the height less the margins.
     */
    private static void initScrollList(int width, int height) {
        textMarginX = 10;
        dialogWidth = width;
        dialogHeight = height;
        textMarginY = 10;
        lineHeight = RenderUtil.fontHeight;
        visibleLines = height / RenderUtil.fontHeight;
        scrollOffset = 0;
    }

    // the last "options" lines are selectable entries
    public static void open(String[] lines, byte options) {
        // Default dialog: 40 pixels narrower than the screen and four fifths of its height. A
        // 128-wide screen uses the whole screen, and screens wider than 208 use a fixed 180 by 220
        // box. A 176 by 208 screen gives 136 by 166.
        int width = GameData.screenWidth - 40;
        int height = GameData.screenHeight * 4 / 5;
        if (GameData.screenWidth == 128) {
            width = GameData.screenWidth;
            height = GameData.screenHeight;
        } else if (GameData.screenWidth > 208) {
            width = 180;
            height = 220;
        }
        // Shrinks the box to the text plus 40 pixels when the text is shorter; 5 lines of a
        // 16-pixel font give a 120-pixel box.
        if (height > lines.length * RenderUtil.fontHeight + 40) {
            height = lines.length * RenderUtil.fontHeight + 40;
        }
        optionCount = options;
        // The last option starts selected.
        selectedOption = (byte) (optionCount - 1);
        initScrollList(width, height);
        // Counts the lines and copies them into a fresh array, so later changes to the caller's
        // array do not reach the dialog.
        int count = 0;
        for (int i = 0; i < lines.length && lines != null; i++) {
            count++;
        }
        dialogLines = new String[count];
        for (int i = 0; i < count; i++) {
            dialogLines[i] = lines[i];
        }
    }

    /**
     * Like open, but the width comes from the message dialog's box and the height from listHeight,
     * so setPageSize or setPageSizeReset should run first to set a height.
     */
    public static void openWithFlag(String[] lines, byte options, boolean fitToDialog) {
        optionCount = options;
        selectedOption = (byte) (optionCount - 1);
        initScrollList(messageDialog.boxWidth, listHeight);
        int count = 0;
        for (int i = 0; i < lines.length && lines != null; i++) {
            count++;
        }
        dialogLines = new String[count];
        for (int i = 0; i < count; i++) {
            dialogLines[i] = lines[i];
        }
    }

    /**
     * Returns the option index (0 is the first option), not a line index.
     */
    public static byte getSelectedRow() {
        return selectedOption;
    }

    /**
     * Moves the option cursor back first; only when it is on the first option does the text scroll
     * up a line.
     */
    public static void moveUp() {
        if (selectedOption > 0) {
            selectedOption--;
            return;
        }
        if (scrollOffset > 0) {
            scrollOffset--;
        }
    }

    /**
     * Scrolls the text first until the last line is visible (or the line below the view is null),
     * and only then moves the option cursor forward. With 20 lines, 12 visible and 3 options, the
     * first 8 presses scroll and later presses move the selection.
     */
    public static void moveDown() {
        if (scrollOffset + visibleLines < dialogLines.length && dialogLines[scrollOffset + visibleLines] != null) {
            scrollOffset++;
            return;
        }
        if (optionCount > 0 && selectedOption < optionCount - 1) {
            selectedOption++;
        }
    }

    // draws the dialog
    public static void drawBox(Graphics graphics, int mode) {
        // Centers the panel, 10 pixels above the middle. The panel is drawn with this y; the clamp
        // to 0 below changes only where the text and arrows go.
        int x = GameData.screenWidth - dialogWidth >> 1;
        int y = (GameData.screenHeight - dialogHeight) / 2 - 10;
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        drawPanel(graphics, (byte) 3, x, y, dialogWidth, dialogHeight, 4069404);
        if (y < 0) {
            y = 0;
        }
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        graphics.setFont(RenderUtil.getFont());
        // Lines left from scrollOffset; the loop stops at whichever is smaller, this or
        // visibleLines.
        int remaining = dialogLines.length - scrollOffset;
        for (int line = 0; line < visibleLines & line < remaining; line++) {
            graphics.setColor(16777215);
            int textX = x + textMarginX;
            int textY = y + textMarginY + line * lineHeight;
            int index = line + scrollOffset;
            int option = index - (dialogLines.length - optionCount);
            if (option < 0) {
                graphics.drawString(dialogLines[index], textX, textY, Graphics.LEFT | Graphics.TOP);
            } else {
                graphics.setColor(16777215);
                if (option == selectedOption) {
                    // The pointer image sits at the left edge and is centered on the text line
                    // (font height less its 14-pixel height, halved); the selected option's text
                    // then gets its own colour.
                    RenderUtil.drawImageFrame(graphics, UiImages.getJidajiantou(), 0, 0, x, textY, 15, 14, 5, graphics.getFont().getHeight() - 14 >> 1);
                    graphics.setColor(16776960);
                }
                // Option text is indented 22 pixels to leave room for the pointer, while plain
                // lines use textMarginX.
                graphics.drawString(dialogLines[index], x + 22, textY, Graphics.LEFT | Graphics.TOP);
            }
        }
        // Scroll arrows sit at the panel's right edge: one above the first line when lines are
        // hidden above, and one below the last visible line when lines remain below.
        int arrowX = x + dialogWidth;
        int arrowY = y + textMarginY;
        if (scrollOffset > 0) {
            UiImages.drawArrowDown(graphics, arrowX, arrowY - 7);
        }
        if (scrollOffset + visibleLines < dialogLines.length) {
            UiImages.drawArrowUp(graphics, arrowX, arrowY + visibleLines * lineHeight);
        }
        // Draws an element near the bottom-left corner; mode 1 adds the matching one near the
        // bottom-right corner.
        UiImages.clipToPanel(graphics, x + 8, y + dialogHeight - 8);
        if (mode == 1) {
            UiImages.clipToPanelLeft(graphics, x + dialogWidth - 8, y + dialogHeight - 8);
        }
    }

    /**
     * Small centered panel, 7 wide glyphs wide and two font lines tall, placed four lines above
     * the middle of the screen, with a one-pixel outline drawn just outside it.
     */
    public static void drawWaitDialog(Graphics graphics) {
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        drawPanel(graphics, (byte) 2, GameData.screenWidth / 2 - 3 * RenderUtil.cjkCharWidth - (RenderUtil.cjkCharWidth >> 1), GameData.screenHeight / 2 - 4 * RenderUtil.fontHeight, 7 * RenderUtil.cjkCharWidth, 2 * RenderUtil.fontHeight, 4992799);
        graphics.setColor(0);
        graphics.drawRect(GameData.screenWidth / 2 - 3 * RenderUtil.cjkCharWidth - (RenderUtil.cjkCharWidth >> 1) - 1, GameData.screenHeight / 2 - 4 * RenderUtil.fontHeight - 1, 7 * RenderUtil.cjkCharWidth + 1, 2 * RenderUtil.fontHeight + 1);
        graphics.setColor(16777215);
        StringBuffer buffer = new StringBuffer("\u041f\u043e\u0434\u043e\u0436\u0434\u0438\u0442\u0435");
        // frameTick >> 2 changes every 4 ticks, and % 4 gives 0 to 3 dots.
        int dots = (RenderUtil.frameTick >> 2) % 4;
        for (byte i = 0; i < dots; i++) {
            buffer.append(".");
        }
        // Centering uses the width of the label without dots, so the text does not shift as dots
        // are added.
        graphics.drawString(buffer.toString(),
                GameData.screenWidth / 2 - (RenderUtil.defaultFont.stringWidth("\u041f\u043e\u0434\u043e\u0436\u0434\u0438\u0442\u0435") >> 1),
                GameData.screenHeight / 2 - 4 * RenderUtil.fontHeight + (RenderUtil.fontHeight >> 1), Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws two frames from the coin strip at the left and right screen edges (the right one 49
     * pixels in), raised to leave 56 pixels at the bottom when the battle log has entries during
     * state 1, and otherwise 19 pixels from the bottom.
     */
    public static void drawBottomBar(Graphics graphics) {
        short y;
        if (BattleScreen3.getLogCount() > 0 && GameEngine.state == 1 && (GameEngine.state != 6 || GameEngine.state != 5)) {
            y = (short) (GameData.screenHeight - 3 - 53);
        } else {
            y = (short) (GameData.screenHeight - 19);
        }
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        UiImages.drawCoin(graphics, 0, y, 0, 0);
        UiImages.drawCoin(graphics, GameData.screenWidth - 49, y, 0, 13);
    }

    /**
     * Same layout as drawBottomBar but with the strip's other two frames (26 and 39), raised
     * whenever the battle log has entries.
     */
    public static void drawBottomRows(Graphics graphics) {
        short y;
        if (BattleScreen3.getLogCount() > 0) {
            y = (short) (GameData.screenHeight - 3 - 53);
        } else {
            y = (short) (GameData.screenHeight - 19);
        }
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        UiImages.drawCoin(graphics, 0, y, 0, 26);
        UiImages.drawCoin(graphics, GameData.screenWidth - 49, y, 0, 39);
    }

    // ID -> class name
    public static String getClass(byte classId) {
        // classId is 1-based; any value other than 1 or 2 falls outside the table and throws
        // ArrayIndexOutOfBoundsException.
        return classLabels[classId - 1];
    }

    /**
     * classId and level are both 1-based; levels 1 to 3 are valid.
     */
    public static String getSubclassName(byte classId, byte level) {
        return levelLabels[classId - 1][level - 1];
    }

    /**
     * rank is 0-based here (0 to 5), unlike level in getSubclassName.
     */
    public static String getTitleName(byte classId, byte rank) {
        return titleLabels[classId - 1][rank];
    }

    /**
     * Looks the text up in the ItemStore singleton's item descriptions.
     */
    public static String getLocalizedText(short id) {
        return ItemStore.getInstance().getItemDescription(id);
    }

    /**
     * Defaults: price shown, Q price hidden, priceRate 100 meaning full price.
     */
    public static StringBuffer buildItemInfo(String name, String description, Item2 item) {
        return buildItemInfo(name, description, item, true, false, (byte) 100);
    }

    public static StringBuffer buildItemInfo(String name, String description, Item2 item, boolean showPrice) {
        return buildItemInfo(name, description, item, showPrice, false, (byte) 100);
    }

    public static StringBuffer buildItemInfo(String name, String description, Item2 item, boolean showPrice, boolean showQPrice) {
        return buildItemInfo(name, description, item, showPrice, showQPrice, (byte) 100);
    }

    /**
     * Builds the item's info text with "/m" as the line-break marker, in this order: name, stock,
     * requirement and stat lines, material bonuses, price, Q price, description, and the
     * durability line last. The SceneData from ObjectCache supplies the requirements and the
     * durability maximum; the Item2 supplies the stats.
     */
    public static StringBuffer buildItemInfo(String name, String description, Item2 item, boolean showPrice, boolean showQPrice, byte priceRate) {
        SceneData info = ObjectCache.getById(item.code);
        StringBuffer buffer = new StringBuffer();
        // The name is framed by '*' when the item is not broken and its SceneData is visible, and
        // by spaces otherwise, so the name's width does not change.
        if (!item.isBroken() & info.visible) {
            buffer.append(new StringBuffer("*").append(name).append("*").toString());
        } else {
            buffer.append(new StringBuffer(" ").append(name).append(" ").toString());
        }
        // A positive stock is appended straight after the name as "+n".
        if (item.stock > 0) {
            buffer.append("+");
            buffer.append(item.stock);
        }
        // Kinds 0 to 9, 16 and 19 get the stat block; kind 12 hides the price; every other kind
        // gets just the name, price, Q price and description.
        byte kind = item.getKind();
        String durabilityText = "";
        int maxDurability = 0;
        // durabilityText and maxDurability start empty and zero so kinds without a stat block skip
        // the durability line and use the one-to-one price.
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 16:
            case 19:
                {
                    boolean hasClass = false;
                    byte bonus1 = item.extras[0];
                    byte bonus2 = item.extras[1];
                    // animFrame is used as a class id here; 0 and 3 add no class line, and 1 or 2
                    // starts a line with the class label.
                    if (info.animFrame > 0 & info.animFrame != 3) {
                        hasClass = true;
                        buffer.append("/m");
                        buffer.append(getClass(info.animFrame));
                    }
                    byte layer;
                    // For kind 16 with a positive layer, the title for rank layer is appended to
                    // the current line with no separator.
                    if (kind == 16 && (layer = info.layer) > 0) {
                        buffer.append(getTitleName(info.animFrame, layer));
                    }
                    // A direction other than 0 or 3 adds a ":" and the subclass name to the same
                    // line, and counts as a class line for the flags entry below.
                    if (info.direction > 0 & info.direction != 3) {
                        hasClass = true;
                        buffer.append(":");
                        buffer.append(getSubclassName(info.animFrame, info.direction));
                    }
                    // The flags line joins the class line with "/" when one exists and starts its
                    // own "/m" line otherwise, giving "/mClass:Sub/Label:5" or "/mLabel:5".
                    if (info.flags > 0) {
                        if (hasClass) {
                            buffer.append("/");
                        } else {
                            buffer.append("/m");
                        }
                        buffer.append(new StringBuffer("\u0423\u0440\u043e\u0432\u0435\u043d\u044c:").append(info.flags)
                                .toString());
                    }
                    // posX, posZ and posY each get their own line when positive.
                    if (info.posX > 0) {
                        buffer.append("/m");
                        buffer.append(new StringBuffer("\u041b\u043e\u0432\u043a\u043e\u0441\u0442\u044c: ")
                                .append(info.posX).toString());
                    }
                    if (info.posZ > 0) {
                        buffer.append("/m");
                        buffer.append(new StringBuffer("\u0421\u0438\u043b\u0430:").append(info.posZ).toString());
                    }
                    if (info.posY > 0) {
                        buffer.append("/m");
                        buffer.append(new StringBuffer("\u0418\u043d\u0442\u0435\u043b\u043b\u0435\u043a\u0442:")
                                .append(info.posY).toString());
                    }
                    // tier picks which pair of stats gets the two extra bonuses: tier 3 the
                    // durability and weight pair, tier 1 attack and defense, tier 2 speed and
                    // luck. With tier 1, attack 10, defense 12 and extras 3 and 2, the attack
                    // entry reads "10+3", a newline, then "12+2".
                    byte tier = item.tier;
                    // A broken item shows "?" in place of every number below.
                    boolean unknown = item.isBroken();
                    // Each stat appears only when positive; within a pair, the second bonus
                    // follows the second value.
                    if (item.durability > 0) {
                        buffer.append("/m");
                        buffer.append(new StringBuffer("\u0423\u043a\u043b\u043e\u043d: ").append(formatValue(unknown, item.durability))
                                .toString());
                        if (tier == 3 && bonus2 > 0) {
                            buffer.append("+");
                            buffer.append(formatValue(unknown, bonus2));
                        }
                    }
                    if (item.weight > 0) {
                        buffer.append("/m");
                        buffer.append(new StringBuffer("\u0417\u0430\u0449\u0438\u0442\u0430:").append(formatValue(unknown, item.weight))
                                .toString());
                        if (tier == 3 && bonus1 > 0) {
                            buffer.append("+");
                            buffer.append(formatValue(unknown, bonus1));
                        }
                    }
                    if (item.attack > 0) {
                        buffer.append("/m");
                        buffer.append(new StringBuffer("\u0410\u0442\u0430\u043a\u0430").append(formatValue(unknown, item.attack)).toString());
                        if (tier == 1 && bonus1 > 0) {
                            buffer.append("+");
                            buffer.append(formatValue(unknown, bonus1));
                        }
                        // Attack and defense (and speed and luck below) share one entry split by a
                        // newline character rather than by "/m".
                        buffer.append(new StringBuffer("\n").append(formatValue(unknown, item.defense)).toString());
                        if (tier == 1 && bonus2 > 0) {
                            buffer.append("+");
                            buffer.append(formatValue(unknown, bonus2));
                        }
                    }
                    if (item.speed > 0) {
                        buffer.append("/m");
                        buffer.append(new StringBuffer("\u0414\u044c\u044f\u0432\u043e\u043b").append(formatValue(unknown, item.speed))
                                .toString());
                        if (tier == 2 && bonus1 > 0) {
                            buffer.append("+");
                            buffer.append(formatValue(unknown, bonus1));
                        }
                        buffer.append(new StringBuffer("\n").append(formatValue(unknown, item.luck)).toString());
                        if (tier == 2 && bonus2 > 0) {
                            buffer.append("+");
                            buffer.append(formatValue(unknown, bonus2));
                        }
                    }
                    // The material lines are left out entirely while TradeScreen.detailMode is
                    // set. A broken item gets a single "?" line and the loop stops.
                    byte materialCount = (byte) item.materials.length;
                    for (byte slot = 0; slot < materialCount; slot++) {
                        if (!TradeScreen.detailMode) {
                            if (unknown) {
                                buffer.append("/m");
                                buffer.append("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u044b\u0439 - ?");
                                break;
                            }
                            // Slots with code 0 add nothing. Codes 1 to 19 show a flat amount, 20
                            // to 22 and 25 to 39 a percentage, and 23 and 24 text alone; any other
                            // positive code adds an empty line.
                            if (item.materials[slot] > 0) {
                                buffer.append("/m");
                            }
                            switch (item.materials[slot]) {
                                case 1:
                                    buffer.append(new StringBuffer("\u0412\u043e\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 HP ")
                                            .append(formatValue(unknown, item.materialCounts[slot])).toString());
                                    break;
                                case 2:
                                    buffer.append(new StringBuffer("\u0420\u0435\u0433\u0435\u043d\u0438\u0440\u0430\u0446\u0438\u044f \u041d\u0420")
                                            .append(formatValue(unknown, item.materialCounts[slot])).toString());
                                    break;
                                case 3:
                                    buffer.append(new StringBuffer("\u0412\u043e\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 MP ")
                                            .append(formatValue(unknown, item.materialCounts[slot])).toString());
                                    break;
                                case 4:
                                    buffer.append(new StringBuffer("\u0420\u0435\u0433\u0435\u043d\u0438\u0440\u0430\u0446\u0438\u044f \u041c\u0420")
                                            .append(formatValue(unknown, item.materialCounts[slot])).toString());
                                    break;
                                case 5:
                                    buffer.append(new StringBuffer("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u044b\u0435 \u0441\u0438\u043b\u044b")
                                            .append(formatValue(unknown, item.materialCounts[slot])).toString());
                                    break;
                                case 6:
                                    buffer.append(new StringBuffer("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u0430\u044f \u041b\u043e\u0432\u043a\u043e\u0441\u0442\u044c")
                                            .append(formatValue(unknown, item.materialCounts[slot])).toString());
                                    break;
                                case 7:
                                    buffer.append(new StringBuffer("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u044b\u0439 \u0438\u043d\u0442\u0435\u043b\u043b\u0435\u043a\u0442")
                                            .append(formatValue(unknown, item.materialCounts[slot])).toString());
                                    break;
                                case 8:
                                    buffer.append(new StringBuffer("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u0430\u044f \u0430\u0442\u0430\u043a\u0430 ")
                                            .append(formatValue(unknown, item.materialCounts[slot])).toString());
                                    break;
                                case 9:
                                    buffer.append(new StringBuffer("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u0430\u044f \u0442\u043e\u0447\u043d\u043e\u0441\u0442\u044c")
                                            .append(formatValue(unknown, item.materialCounts[slot])).toString());
                                    break;
                                case 10:
                                    buffer.append(new StringBuffer("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u0430\u044f \u0437\u0430\u0449\u0438\u0442\u0430")
                                            .append(formatValue(unknown, item.materialCounts[slot])).toString());
                                    break;
                                case 11:
                                    buffer.append(new StringBuffer("\u041f\u043e\u0433\u043b\u0430\u0449\u0430\u0435\u0442 HP")
                                            .append(formatValue(unknown, item.materialCounts[slot])).toString());
                                    break;
                                case 12:
                                    buffer.append(new StringBuffer("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u0430\u044f \u0437\u0430\u0449\u0438\u0442\u0430 \u043e\u0442 \u0412\u043e\u043b\u0448\u0435\u0431\u0441\u0442\u0432\u0430")
                                            .append(formatValue(unknown, item.materialCounts[slot])).toString());
                                    break;
                                case 13:
                                    buffer.append(new StringBuffer("\u041f\u043e\u0433\u043b\u043e\u0449\u0430\u0435\u0442 MP ")
                                            .append(formatValue(unknown, item.materialCounts[slot])).toString());
                                    break;
                                case 14:
                                    buffer.append(new StringBuffer("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u044b\u0439 \u0443\u043a\u043b\u043e\u043d")
                                            .append(formatValue(unknown, item.materialCounts[slot])).toString());
                                    break;
                                case 15:
                                    buffer.append(new StringBuffer("\u0423\u0432\u0435\u043b\u0438\u0447\u0435\u043d\u0438\u0435 \u0421\u043a\u043e\u0440\u043e\u0441\u0442\u0438")
                                            .append(formatValue(unknown, item.materialCounts[slot])).toString());
                                    break;
                                case 16:
                                    buffer.append(new StringBuffer("\u0423\u0441\u043f\u0435\u0448\u043d\u043e \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u043e")
                                            .append(formatValue(unknown, item.materialCounts[slot])).toString());
                                    break;
                                case 17:
                                    buffer.append(new StringBuffer("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u0430\u044f \u0412\u043e\u043b\u0448\u0435\u0431\u043d\u0430\u044f \u0430\u0442\u0430\u043a\u0430")
                                            .append(formatValue(unknown, item.materialCounts[slot])).toString());
                                    break;
                                case 18:
                                    buffer.append(new StringBuffer("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u044b\u0439 \u043e\u043f\u044b\u0442 ")
                                            .append(formatValue(unknown, item.materialCounts[slot])).toString());
                                    break;
                                case 19:
                                    buffer.append(new StringBuffer("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u044b\u0435 \u0434\u0435\u043d\u044c\u0433\u0438 ")
                                            .append(formatValue(unknown, item.materialCounts[slot])).toString());
                                    break;
                                case 20:
                                    buffer.append(new StringBuffer("\u0412\u043e\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 HP ")
                                            .append(formatValue(unknown, item.materialCounts[slot])).append("%").toString());
                                    break;
                                case 21:
                                    buffer.append(new StringBuffer("\u0412\u043e\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 MP ")
                                            .append(formatValue(unknown, item.materialCounts[slot])).append("%").toString());
                                    break;
                                case 22:
                                    buffer.append(new StringBuffer("\u0412\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 HPMP")
                                            .append(formatValue(unknown, item.materialCounts[slot])).append("%").toString());
                                    break;
                                case 23:
                                    buffer.append("\u0412\u0430\u0441 \u0438\u0433\u043d\u043e\u0440\u0438\u0440\u0443\u044e\u0442 ");
                                    break;
                                case 24:
                                    buffer.append("\u0418\u0433\u043d\u043e\u0440\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435 \u0437\u0430\u0449\u0438\u0442\u044b");
                                    break;
                                case 25:
                                    buffer.append(new StringBuffer("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u0430\u044f C\u0438\u043b\u0430 ")
                                            .append(formatValue(unknown, item.materialCounts[slot])).append("%").toString());
                                    break;
                                case 26:
                                    buffer.append(new StringBuffer("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u044b\u0439 \u0432\u0440\u0435\u0434 \u041b\u043e\u0432\u043a\u043e\u0441\u0442\u044c\u044e")
                                            .append(formatValue(unknown, item.materialCounts[slot])).append("%").toString());
                                    break;
                                case 27:
                                    buffer.append(new StringBuffer("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u044b\u0439 \u043c\u0430\u0433\u0438\u0447\u0435\u0441\u043a\u0438\u0439 \u0432\u0440\u0435\u0434")
                                            .append(formatValue(unknown, item.materialCounts[slot])).append("%").toString());
                                    break;
                                case 28:
                                    buffer.append(new StringBuffer("\u041f\u043b\u044e\u0441 HP ")
                                            .append(formatValue(unknown, item.materialCounts[slot])).append("%").toString());
                                    break;
                                case 29:
                                    buffer.append(new StringBuffer("\u041f\u043b\u044e\u0441 MP ")
                                            .append(formatValue(unknown, item.materialCounts[slot])).append("%").toString());
                                    break;
                                case 30:
                                    buffer.append(new StringBuffer("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u0430\u044f \u0430\u0442\u0430\u043a\u0430")
                                            .append(formatValue(unknown, item.materialCounts[slot])).append("%").toString());
                                    break;
                                case 31:
                                    buffer.append(new StringBuffer("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u0430\u044f \u041b\u043e\u0432\u043a\u043e\u0441\u0442\u044c")
                                            .append(formatValue(unknown, item.materialCounts[slot])).append("%").toString());
                                    break;
                                case 32:
                                    buffer.append(new StringBuffer("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u044b\u0439 \u0438\u043d\u0442\u0435\u043b\u043b\u0435\u043a\u0442")
                                            .append(formatValue(unknown, item.materialCounts[slot])).append("%").toString());
                                    break;
                                case 33:
                                    buffer.append(new StringBuffer("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u0430\u044f \u0430\u0442\u0430\u043a\u0430 ")
                                            .append(formatValue(unknown, item.materialCounts[slot])).append("%").toString());
                                    break;
                                case 34:
                                    buffer.append(new StringBuffer("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u0430\u044f \u0422\u043e\u0447\u043d\u043e\u0441\u0442\u044c ")
                                            .append(formatValue(unknown, item.materialCounts[slot])).append("%").toString());
                                    break;
                                case 35:
                                    buffer.append(new StringBuffer("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u0430\u044f \u0437\u0430\u0449\u0438\u0442\u0430")
                                            .append(formatValue(unknown, item.materialCounts[slot])).append("%").toString());
                                    break;
                                case 36:
                                    buffer.append(new StringBuffer("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u0430\u044f \u0437\u0430\u0449\u0438\u0442\u0430 \u043e\u0442 \u0412\u043e\u043b\u0448\u0435\u0431\u0441\u0442\u0432\u0430")
                                            .append(formatValue(unknown, item.materialCounts[slot])).append("%").toString());
                                    break;
                                case 37:
                                    buffer.append(new StringBuffer("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u044b\u0439 \u0443\u043a\u043b\u043e\u043d ")
                                            .append(formatValue(unknown, item.materialCounts[slot])).append("%").toString());
                                    break;
                                case 38:
                                    buffer.append(new StringBuffer("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u0430\u044f \u0412\u043e\u043b\u0448\u0435\u0431\u043d\u0430\u044f \u0430\u0442\u0430\u043a\u0430")
                                            .append(formatValue(unknown, item.materialCounts[slot])).append("%").toString());
                                    break;
                                case 39:
                                    buffer.append(new StringBuffer("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u044b\u0439 \u043e\u043f\u044b\u0442")
                                            .append(formatValue(unknown, item.materialCounts[slot])).append("%").toString());
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // A positive maximum durability from the cache builds the "current/max" line
                    // from item.slot. It is saved here and appended after the description, and
                    // maxDurability is kept for the price.
                    if ((maxDurability = ObjectCache.getById(item.code).count) > 0) {
                        String prefix = new StringBuffer(String.valueOf(durabilityText)).append("/m").toString();
                        durabilityText = new StringBuffer(String.valueOf(prefix))
                                .append("\u0414\u043e\u043b\u0433\u043e\u0432\u0435\u0447\u043d\u043e\u0441\u0442: ")
                                .append(formatValue(unknown, item.slot)).append("/").append(formatValue(unknown, maxDurability)).toString();
                    }
                    break;
                }
            // Kind 12 never shows a price, whatever the caller asked for.
            case 12:
                showPrice = false;
                break;
            default:
                break;
        }
        // The price is xp scaled by priceRate percent and by the durability left. With xp 500,
        // rate 100 and 30 of 60 durability: 500 * 100 * 30 / (100 * 60) = 250. With no durability
        // maximum both factors become 1, so the price is xp * rate / 100.
        if (showPrice && item.xp > 0) {
            short durability = item.slot;
            if (maxDurability == 0) {
                maxDurability = 1;
                durability = 1;
            }
            // price scales with the remaining durability
            int price = item.xp * priceRate * durability / (100 * maxDurability);
            buffer.append("/m");
            // formatMoney turns the price into gold and copper text.
            buffer.append(new StringBuffer("\u0426\u0435\u043d\u0430: ").append(formatMoney(price)).toString());
        }
        // The Q price is shown after the label with a ":" in front of the number.
        if (showQPrice && item.price > 0) {
            buffer.append("/m");
            buffer.append("\u0426\u0435\u043d\u0430 Q: ").append(new StringBuffer(":").append(item.price).toString());
        }
        // description must not be null; an empty string adds nothing.
        if (!description.equals("")) {
            buffer.append("/m");
            buffer.append(description);
        }
        if (durabilityText != "") {
            buffer.append(durabilityText);
        }
        return buffer;
    }

    /**
     * Hidden values become "?" so a broken item's numbers stay unknown; other values become
     * decimal text.
     */
    private static String formatValue(boolean hidden, int value) {
        if (hidden) {
            return "?";
        }
        return new StringBuffer(String.valueOf(value)).toString();
    }

    public static boolean isDismissed() {
        return dismissed;
    }

    public static void setDismissed(boolean value) {
        dismissed = value;
    }

    public static boolean isHidden() {
        return controlsHidden;
    }

    public static void setHidden(boolean value) {
        controlsHidden = value;
    }

    public static int getSelectedIndex() {
        return skillIndex;
    }

    public static void setSelectedIndex(int value) {
        skillIndex = value;
    }

    public static int getEnteredNumber() {
        return numInput;
    }

    /**
     * tipScroll goes back to 30 so the hint starts scrolling again. A negative max passes through
     * and turns the clamp off in pushDigit.
     */
    public static void startNumberInput(int initial, int max) {
        numInput = initial;
        tipScroll = 30;
        enteringNumber = true;
        // The cap of 99 matches pushDigit, which never builds more than two digits.
        if (max > 99) {
            max = 99;
        }
        // pushDigit clamps against this value.
        numInputMax = max;
    }

    /**
     * Builds at most two digits. Just after startNumberInput, zeros are ignored and the first
     * nonzero digit replaces the preset. From 0 a digit sets the value; from 1 to 9 it is
     * appended; from 10 up further digits are ignored. Starting at 5: 0 keeps 5, 3 gives 3, 7
     * gives 37, 9 is ignored, and a max of 20 clamps 37 to 20.
     */
    public static void pushDigit(int digit) {
        if (enteringNumber) {
            if (digit != 0) {
                enteringNumber = false;
                numInput = digit;
            }
        } else if (numInput == 0) {
            numInput = digit;
        } else if (numInput < 10) {
            numInput = numInput * 10 + digit;
        }
        // The clamp runs after every digit, so a value above numInputMax never stays.
        if (numInputMax > -1 && numInput > numInputMax) {
            numInput = numInputMax;
        }
    }

    /**
     * Drops the last digit (37 to 3 to 0) and returns false only when the value is already 0, so a
     * caller can tell an empty field from a deleted digit.
     */
    public static boolean popDigit() {
        if (numInput > 0) {
            numInput /= 10;
            return true;
        }
        return false;
    }

    /**
     * Draws a 100-pixel-wide box centered on screen, two font lines plus 30 pixels tall, with a
     * separator bar halfway down. The label and input field sit in the top half, and the scrolling
     * hint in the bottom half.
     */
    public static void drawNumberInput(Graphics graphics) {
        // The label's width plus 10 pixels sets where the field starts; the field runs to 5 pixels
        // inside the box's right edge.
        int boxX = GameData.screenWidth - 100 >> 1;
        int boxHeight = graphics.getFont().getHeight() * 2 + 30;
        int boxY = GameData.screenHeight - boxHeight >> 1;
        drawPanel(graphics, (byte) 3, boxX, boxY, 100, boxHeight, 0);
        RenderUtil.drawBar(graphics, boxX + 4, boxY + boxHeight / 2, 92, (byte) 0);
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        graphics.setColor(16777215);
        graphics.drawString("\u041a\u043e\u043b-\u0432\u043e ", boxX + 5, boxY + 7, Graphics.LEFT | Graphics.TOP);
        graphics.setColor(5937151);
        int labelWidth = 10 + graphics.getFont().stringWidth("\u041a\u043e\u043b-\u0432\u043e ");
        int fieldX = boxX + labelWidth;
        int fieldWidth = 100 - labelWidth - 5;
        int fieldHeight = graphics.getFont().getHeight();
        int fieldY = boxY + 7;
        graphics.drawRect(fieldX, fieldY, fieldWidth, fieldHeight);
        graphics.setColor(16777215);
        // A value of 0 leaves the field empty. Otherwise bitmap digits are right-aligned 3 pixels
        // inside the field and centered on their 8-pixel height.
        if (numInput != 0) {
            drawNumberLeft(graphics, numInput, fieldX + fieldWidth - 3, fieldY + (fieldHeight - 8 >> 1), 0);
        }
        // The hint is clipped to the box's 90-pixel inner width.
        graphics.setClip(boxX + 5, 0, 90, GameData.screenHeight);
        graphics.setColor(16776960);
        String tip = "\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u043a\u043b\u0430\u0432\u0438\u0448\u0443 \u0434\u043b\u044f \u0432\u0445\u043e\u0434\u0430 \u0432 \u0441\u043e\u043e\u0442\u0432\u0435\u0442\u0441\u0442\u0432\u0443\u044e\u0449\u0438\u0439 \u043f\u043e\u043a\u0430\u0437\u0430\u0442\u0435\u043b\u044c";
        int tipWidth = graphics.getFont().stringWidth(tip);
        // x = boxX + tipWidth - tipScroll % (2 * tipWidth), so the hint starts tipWidth pixels
        // right of the box, moves left 3 pixels a frame until it is tipWidth pixels left of it,
        // then starts again. With tipWidth 200 and tipScroll 30, x is boxX + 170.
        graphics.drawString(tip, boxX + tipWidth - tipScroll % (tipWidth << 1), boxY + boxHeight - graphics.getFont().getHeight() - 7,
                Graphics.LEFT | Graphics.TOP);
        tipScroll += 3;
    }

    /**
     * Sells for 30 percent of xp, scaled by used = count - slot over count. With xp 1000, count 50
     * and slot 20: used 30, so 1000 * 30 * 30 / (50 * 100) = 180.
     */
    public static int calcSellPrice(Item2 item) {
        SceneData info;
        int used = (info = ObjectCache.getById(item.code)).count - item.slot;
        return item.xp * used * 30 / (info.count * 100);
    }

    /**
     * Splits the amount into units of 10000 and the rest: 123456 gives 12 and 3456, each followed
     * by its label. 0 gets fixed text, an exact multiple of 10000 omits the second part, and a
     * negative amount gives an empty string.
     */
    public static String formatMoney(int amount) {
        int gold = amount / 10000;
        int rest = amount - gold * 10000;
        StringBuffer buffer = new StringBuffer();
        if (amount == 0) {
            buffer.append("0 \u043c\u0435\u0434\u0438");
        } else {
            if (gold > 0) {
                buffer.append(gold);
                buffer.append("\u0417\u043e\u043b\u043e\u0442\u043e ");
            }
            if (rest > 0) {
                buffer.append(rest);
                buffer.append("\u041c\u0435\u0434\u044c ");
            }
        }
        return buffer.toString();
    }

    // "/n".."/w" draw a face icon from the sheet instead of text
    public static void drawRichText(Graphics graphics, int x, int y, String text) {
        // Sets the font once; each character then advances x by its font width and each face by
        // 16.
        graphics.setFont(RenderUtil.getFont());
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char ch;
            char next;
            // A '/' followed by 'n' to 'w' is a face code; any other '/', or one at the end, is
            // drawn as text.
            if ((ch = text.charAt(i)) == '/' && i < length - 1
                    && ((next = text.charAt(i + 1)) >= 'n' & next <= 'w')) {
                int faceRow = 0;
                int faceColumn = 0;
                if (next == 'n') {
                    faceRow = 1;
                    faceColumn = 1;
                } else if (next == 'o') {
                    faceRow = 1;
                    faceColumn = 2;
                } else if (next == 'p') {
                    faceRow = 1;
                    faceColumn = 3;
                } else if (next == 'q') {
                    faceRow = 1;
                    faceColumn = 4;
                } else if (next == 'r') {
                    faceRow = 2;
                    faceColumn = 1;
                } else if (next == 's') {
                    faceRow = 2;
                    faceColumn = 2;
                } else if (next == 't') {
                    faceRow = 2;
                    faceColumn = 3;
                } else if (next == 'u') {
                    faceRow = 2;
                    faceColumn = 4;
                } else if (next == 'v') {
                    faceRow = 3;
                    faceColumn = 1;
                } else if (next == 'w') {
                    faceRow = 3;
                    faceColumn = 2;
                }
                // The face sheet is shifted so the wanted 16-pixel cell falls inside the 16 by 16
                // clip: "/r" is row 2, column 1, so the sheet is drawn 16 pixels higher.
                graphics.setClip(x, y, 16, 16);
                graphics.drawImage(UiImages.getFace(), x - (faceColumn - 1) * 16, y - (faceRow - 1) * 16, Graphics.LEFT | Graphics.TOP);
                graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                x += 16;
                // Skips the code letter as well as the '/'.
                i++;
            } else {
                graphics.drawChar(ch, x, y, Graphics.LEFT | Graphics.TOP);
                x += graphics.getFont().charWidth(ch);
            }
        }
    }

    /**
     * Returns text only when state is 2; every other state gets fixed text.
     */
    public static String formatDurability(byte state, String text) {
        boolean available = false;
        if (state == 2) {
            available = true;
        }
        StringBuffer buffer = new StringBuffer();
        if (available) {
            buffer.append(text);
        } else {
            buffer.append("\u041d\u0435\u0442");
        }
        return buffer.toString();
    }

    /**
     * The message dialog's byte argument is 0 here, where showPrompt passes 1 or 2.
     */
    public static void showMessage(String text) {
        messageDialog.setup(text, (byte) 0, 16777215);
    }

    public static void showMessage(String text, int color) {
        messageDialog.setup(text, (byte) 0, color);
    }

    public static void showMessage(String text, byte title) {
        showMessage(text, title, (byte) 0);
    }

    /**
     * Passes background as the dialog's byte argument; title is not passed on.
     */
    public static void showMessage(String text, byte title, byte background) {
        messageDialog.setup(text, background, 16777215);
    }

    /**
     * Keys 5, 21 and 22 confirm: they clear dismissed and return true. Keys 3 and 1 scroll the
     * message up and down; every other key returns false.
     */
    public static boolean handleKey(int keyCode) {
        if (keyCode != 5 && keyCode != 21 && keyCode != 22) {
            if (keyCode == 3) {
                messageDialog.scrollUp();
            } else if (keyCode == 1) {
                messageDialog.scrollDown();
            }
            return false;
        }
        dismissed = false;
        return true;
    }

    public static void scrollMessageUp() {
        messageDialog.scrollUp();
    }

    public static void scrollMessageDown() {
        messageDialog.scrollDown();
    }

    public static void drawMessage(Graphics graphics) {
        messageDialog.paint(graphics);
    }

    /**
     * Sets up the prompt dialog with byte argument 1; the overload below passes 2 when twoButtons
     * is true.
     */
    public static void showPrompt(String text) {
        confirmDialog.setup(text, (byte) 1, 16777215);
    }

    public static void showPrompt(String text, boolean twoButtons) {
        confirmDialog.setup(text, (byte) (twoButtons ? 2 : 1), 16777215);
    }

    public static void drawPrompt(Graphics graphics) {
        confirmDialog.paint(graphics);
    }

    /**
     * Ticker that scrolls wrapped lines upward (align 1) in white.
     */
    public static void showTicker(String text, int x, int y, int width, int height) {
        setMarqueeParams(text, x, y, width, height, (byte) 1, 16777215);
    }

    /**
     * Ticker that scrolls one line sideways (align 0) in white.
     */
    public static void showTicker2(String text, int x, int y, int width, int height) {
        setMarqueeParams(text, x, y, width, height, (byte) 0, 16777215);
    }

    /**
     * The starting offset is a third of the box width (sideways) or height (upward), so the text
     * first appears partway into the box.
     */
    private static void setMarqueeParams(String text, int x, int y, int width, int height, byte align, int color) {
        marqueeText = text;
        tickTextX = x;
        tickTextY = y;
        tickW = width;
        tickH = height;
        tickAlign = align;
        tickColor = color;
        if (tickAlign == 0) {
            tickScroll = width / 3;
            return;
        }
        tickScroll = height / 3;
    }

    // align 0 scrolls horizontally, otherwise the text scrolls up with "/m" line breaks
    public static void drawTicker(Graphics graphics) {
        // Clips to the ticker box so characters outside it are cut off.
        graphics.setClip(tickTextX, tickTextY, tickW, tickH);
        graphics.setColor(tickColor);
        int length = marqueeText.length();
        // Sideways mode: characters start at tickTextX + tickScroll and are centered vertically.
        // Drawing stops once a character passes the right edge.
        if (tickAlign == 0) {
            int x = tickTextX + tickScroll;
            int y = tickTextY + (tickH - RenderUtil.fontHeight >> 1);
            for (int i = 0; i < length; i++) {
                char ch = marqueeText.charAt(i);
                graphics.drawChar(ch, x, y, Graphics.LEFT | Graphics.TOP);
                // When the last character ends left of the box, the offset resets to tickW so the
                // text comes back in from the right.
                if ((x += RenderUtil.defaultFont.charWidth(ch)) < tickTextX) {
                    if (i == length - 1) {
                        tickScroll = tickW;
                        break;
                    }
                } else if (x > tickTextX + tickW) {
                    break;
                }
            }
            // Moves 2 pixels left per frame.
            tickScroll -= 2;
            return;
        }
        // Upward mode: "/m" starts a new line, a character that would pass the right edge wraps,
        // and drawing stops once a line is below the box.
        int x = tickTextX;
        int y = tickTextY + tickScroll;
        int lineStep = RenderUtil.fontHeight;
        for (int i = 0; i < length; i++) {
            // A '/' not followed by 'm' is dropped and the next character is drawn as usual; a '/'
            // at the very end is drawn.
            if (marqueeText.charAt(i) == '/' & i < length - 1) {
                if (marqueeText.charAt(i + 1) == 'm') {
                    i++;
                    x = tickTextX;
                    y += lineStep;
                }
            } else {
                char ch = marqueeText.charAt(i);
                int charWidth = RenderUtil.defaultFont.charWidth(ch);
                if (x + charWidth > tickTextX + tickW) {
                    x = tickTextX;
                    y += lineStep;
                }
                graphics.drawChar(ch, x, y, Graphics.LEFT | Graphics.TOP);
                x += charWidth;
            }
            // Once the last character's line is above the top of the box, the offset resets to
            // tickH and the text rises again from the bottom.
            if (y + lineStep < tickTextY) {
                if (i >= length - 1) {
                    tickScroll = tickH;
                }
            } else if (y > tickTextY + tickH) {
                break;
            }
        }
        // Moves 1 pixel up per frame.
        tickScroll--;
    }

    /**
     * Places the side menu for align 0 (left), 1 (right, also storing menuRightX) or 2 (centered);
     * other values keep the previous menuX.
     */
    public static void initList(int maxRows, int align) {
        switch (align) {
            case 0:
                menuX = menuMargin;
                break;
            case 1:
                menuRightX = GameData.screenWidth - menuMargin - menuWidth;
                menuX = menuRightX;
                break;
            case 2:
                menuX = GameData.screenWidth - menuWidth >> 1;
                break;
            default:
                break;
        }
        // Screens up to 220 high show height / 21 - 4 rows (208 gives 5, 220 gives 6); taller
        // screens show 8. The count is then capped at maxRows.
        if (GameData.screenHeight <= 220) {
            rowsShown = GameData.screenHeight / 21 - 4;
        } else {
            rowsShown = 8;
        }
        if (rowsShown > maxRows) {
            rowsShown = maxRows;
        }
        // Centers the visible rows of 21 pixels vertically.
        menuY = (GameData.screenHeight - 21 * rowsShown) / 2;
        firstRow = 0;
        selectedRow = 0;
    }

    /**
     * The caller's first and selected values replace the stored ones, and the results are read
     * back from firstRow and selectedRow. Returns true for keys 1 and 3 and false for any other
     * key.
     */
    public static boolean handleListKey(int keyCode, int count, int first, int selected) {
        switch (keyCode) {
            case 1:
                // Key 1: the selection moves forward and the window follows once the selection
                // passes the last visible row (first 0, 5 rows, selected 4 to 5 makes first 1).
                // From the last row it wraps to the top.
                selectedRow = selected;
                firstRow = first;
                if (selectedRow < count - 1) {
                    selectedRow++;
                    if (selectedRow - firstRow >= rowsShown) {
                        firstRow++;
                    }
                } else {
                    selectedRow = 0;
                    firstRow = 0;
                }
                return true;
            case 3:
                {
                    // Key 3: the selection moves back. When it lands on the first visible row and
                    // rows are hidden above, the window scrolls up one, leaving a row above the
                    // selection (first 3, selected 4 to 3 makes first 2).
                    selectedRow = selected;
                    firstRow = first;
                    int newFirst;
                    if (selectedRow > 0) {
                        selectedRow--;
                        if (selectedRow != firstRow || firstRow <= 0) {
                            return true;
                        }
                        newFirst = firstRow - 1;
                    } else {
                        // Wrapping from row 0 to the last row shows the final page: 10 rows with 5
                        // visible gives first 5, selected 9.
                        selectedRow = count - 1;
                        newFirst = count > rowsShown ? count - rowsShown : 0;
                    }
                    firstRow = newFirst;
                    return true;
                }
            default:
                return false;
        }
    }

    /**
     * Draws the side menu without the per-row marks.
     */
    public static void drawList(Graphics graphics, int count, String[] labels, int first, int selected) {
        drawList(graphics, count, labels, null, first, selected);
    }

    /**
     * Draws the numbered side menu at the position initList chose, with the selection highlighted,
     * a frame around it and bobbing scroll arrows.
     */
    public static void drawList(Graphics graphics, int count, String[] labels, byte[] marks, int first, int selected) {
        int fontHeight = graphics.getFont().getHeight();
        // Space for a one-digit number and a space, followed by two wide glyphs measured with a
        // sample wide character.
        int numberWidth = graphics.getFont().charWidth('9') + graphics.getFont().charWidth(' ');
        int labelWidth = graphics.getFont().charWidth('\u4f60') * 2;
        // The number and two wide glyphs are centered inside menuWidth. If the sample glyph is
        // cjkCharWidth wide, the spare width is the 16 pixels of padding, giving an offset of 16/2
        // - 2 = 6.
        int textOffset = (menuWidth - numberWidth - labelWidth) / 2 - 2;
        // The background and frame cover min(count, rowsShown) rows.
        int shown = count < rowsShown ? count : rowsShown;
        byte[] stripes = {3, 4};
        RenderUtil.drawStripedBackground(graphics, menuX, menuY, menuWidth, 21 * shown, 21, stripes);
        // The highlight band starts one pixel above the selected row. For row 0 the clip starts
        // one pixel lower so the band stays inside the menu.
        int highlightY = menuY + (selected - first) * 21 - 1;
        graphics.setClip(menuX, highlightY + (selected == 0 ? 1 : 0), menuWidth, 22);
        RenderUtil.drawStripedBackground(graphics, menuX, highlightY + 1, menuWidth, 21, 20, new byte[]{5, 5});
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        // Background -1 tells drawPanel to draw the frame without a fill.
        drawPanel(graphics, (byte) 4, menuX - 2, menuY, menuWidth + 4, 21 * shown, -1);
        // Rows come from labels, limited to the visible window; the count argument only sizes the
        // background.
        for (int i = first; i < first + rowsShown && i < labels.length; i++) {
            int rowY = menuY + (i - first) * 21;
            boolean isSelected = i == selected;
            graphics.setClip(menuX, rowY, menuWidth, 21);
            graphics.setColor(isSelected ? 16771699 : 16776442);
            // Numbers shown are 1-based.
            String number = String.valueOf(i + 1);
            graphics.drawString(new StringBuffer(number).toString(), menuX + textOffset, rowY + (21 - fontHeight) / 2, Graphics.LEFT | Graphics.TOP);
            graphics.drawString(labels[i], menuX + textOffset + numberWidth, rowY + (21 - fontHeight) / 2, Graphics.LEFT | Graphics.TOP);
            // A mark of 1 draws an arrow at the row's right end.
            if (marks != null && marks[i] == 1) {
                UiImages.drawArrowRight(graphics, menuX + menuWidth - 10, rowY + 5);
            }
        }
        // One arrow above the menu when rows are hidden above, and one below when rows remain
        // below while the selection is within the window.
        if (first > 0) {
            UiImages.drawArrowDown(graphics, menuX + (menuWidth - 7) / 2, menuY - 8 - 3 - arrowBounce);
        }
        if (first + rowsShown < labels.length && selected < first + rowsShown) {
            UiImages.drawArrowUp(graphics, menuX + (menuWidth - 7) / 2, menuY + 21 * rowsShown + 3 + arrowBounce);
        }
        // Cycles 0, 1, 2 so the arrows move on each call.
        arrowBounce = (arrowBounce + 1) % 3;
    }

    /**
     * Sets the page height from the screen height, rounded down to whole rows: 160 or less uses
     * half the screen, 161 to 220 four sevenths, 221 to 320 a fixed 220. Taller screens keep the
     * previous listHeight. A 208 screen with 22-pixel rows gives 118, rounded to 110, so 5 rows.
     * Also resets the page and cursor to the top.
     */
    public static void setPageSize(short count, byte height) {
        rowHeight = height;
        if (GameData.screenHeight > 160 && GameData.screenHeight <= 220) {
            listHeight = (short) (GameData.screenHeight * 4 / 7 / height * height);
        } else if (GameData.screenHeight > 220 && GameData.screenHeight <= 320) {
            listHeight = (short) (220 / height * height);
        } else if (GameData.screenHeight <= 160) {
            listHeight = (short) (GameData.screenHeight / 2 / height * height);
        }
        scrollStep = 0;
        cursorRow = 0;
        itemCount = count;
        pageRows = (byte) (listHeight / height);
    }

    /**
     * This recomputes the page size and keeps the cursor unless reset is set. An empty list sets
     * cursorRow to -1. If the list shrank under the cursor, the cursor moves to the last item
     * and the page steps back when it starts past it.
     */
    public static void setPageSizeReset(boolean reset, short count, byte height) {
        rowHeight = height;
        if (GameData.screenHeight > 160 && GameData.screenHeight <= 220) {
            listHeight = (short) (GameData.screenHeight * 4 / 7 / height * height);
        } else if (GameData.screenHeight > 220 && GameData.screenHeight <= 320) {
            listHeight = (short) (220 / height * height);
        } else if (GameData.screenHeight <= 160) {
            listHeight = (short) (GameData.screenHeight / 2 / height * height);
        }
        itemCount = count;
        pageRows = (byte) (listHeight / height);
        if (reset) {
            scrollStep = 0;
            cursorRow = (short) (count <= 0 ? -1 : 0);
            return;
        }
        if (count <= 0) {
            cursorRow = -1;
            return;
        }
        // A cursor past the new end moves to the last item: 7 items, cursor 9, page start 8 and 5
        // rows gives cursor 6 and page start 3.
        if (cursorRow >= count) {
            cursorRow = (short) (count - 1);
            if (scrollStep > cursorRow) {
                scrollStep -= pageRows;
                if (scrollStep < 0) {
                    scrollStep = 0;
                }
            }
        }
    }

    /**
     * Draws without red-highlighted rows.
     */
    public static void drawScrollList(Graphics graphics, String[] names, String[] values) {
        drawScrollList(graphics, names, values, null);
    }

    /**
     * Draws one page of names, each with an optional right-aligned value, starting 28 pixels from
     * the top, with the cursor row highlighted and flagged rows in red.
     */
    public static void drawScrollList(Graphics graphics, String[] names, String[] values, boolean[] highlighted) {
        if (itemCount <= 0) {
            return;
        }
        short screenWidth;
        int rowWidth = (screenWidth = GameData.screenWidth) - 8;
        // The scroll bar appears only when there are more items than rows and at least 4 items
        // (itemCount * 21 >= 80). It stands 19 pixels from the right edge and narrows the rows by
        // 15 pixels.
        if (itemCount > pageRows && itemCount * 21 >= 80) {
            int barX = GameData.screenWidth - 19;
            int frameOffset = 0;
            int barLength = pageRows * rowHeight + 1;
            rowWidth = screenWidth - 8 - 15;
            // The scroll percentage is safe to divide because itemCount > pageRows here. Step 3
            // of 10 items with 5 per page gives 60.
            drawPanelFrame(graphics, barX, 28, barLength, scrollStep * 100 / (itemCount - pageRows));
        }
        // Values are right-aligned at 10 + valueX, which is rowWidth - 2.
        int valueX = rowWidth - 12;
        for (int i = scrollStep; i < scrollStep + pageRows && i < itemCount; i++) {
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            // Each row is rowHeight tall below the list top at 28.
            int rowY = 28 + rowHeight * (i - scrollStep) + 0;
            // The cursor row gets a tiled background in the colour from GameData.codeValues[2] and
            // its own text colour.
            if (i == cursorRow) {
                int color = GameData.codeValues[2];
                RenderUtil.fillLayerBackground(graphics, RenderUtil.buildTileGrid(rowWidth, 22), 4, rowY, 2, color);
                graphics.setColor(14065483);
            } else {
                graphics.setColor(16777215);
            }
            // A flagged row is drawn in red whether or not it is the cursor row.
            if (highlighted != null && highlighted[i]) {
                graphics.setColor(16711680);
            }
            int length = names[i].length();
            int textY = rowY + (rowHeight - graphics.getFont().getHeight() >> 1);
            // Names longer than 4 characters are cut to 3 plus "..." only on 128-pixel-wide
            // screens.
            if (length > 4) {
                if (GameData.screenWidth == 128) {
                    graphics.drawString(new StringBuffer(String.valueOf(names[i].substring(0, 3))).append("...")
                            .toString(), 10, textY, Graphics.LEFT | Graphics.TOP);
                } else {
                    graphics.drawString(names[i], 10, textY, Graphics.LEFT | Graphics.TOP);
                }
            } else {
                graphics.drawString(names[i], 10, textY, Graphics.LEFT | Graphics.TOP);
            }
            // values may be null, and then only the names are drawn.
            if (values != null) {
                graphics.drawString(values[i], 10 + valueX, textY, Graphics.RIGHT | Graphics.TOP);
            }
        }
    }

    /**
     * Bottom of the page area: list top 28 plus a full page of rows, whatever the item count.
     */
    public static int getListBottomY() {
        return 28 + rowHeight * pageRows;
    }

    /**
     * Same layout as the overload above, but dimmed must not be null and a dimmed row is drawn
     * grey instead of red.
     */
    public static void drawScrollList(Graphics graphics, String[] names, boolean[] dimmed, String[] values) {
        if (itemCount <= 0) {
            return;
        }
        short screenWidth;
        int rowWidth = (screenWidth = GameData.screenWidth) - 8;
        if (itemCount > pageRows && itemCount * 21 >= 80) {
            int barX = GameData.screenWidth - 19;
            int frameOffset = 0;
            int barLength = pageRows * rowHeight + 1;
            rowWidth = screenWidth - 8 - 15;
            drawPanelFrame(graphics, barX, 28, barLength, scrollStep * 100 / (itemCount - pageRows));
        }
        int valueX = rowWidth - 12;
        for (int i = scrollStep; i < scrollStep + pageRows && i < itemCount; i++) {
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            int rowY = 28 + rowHeight * (i - scrollStep) + 0;
            if (i == cursorRow) {
                int color = GameData.codeValues[2];
                RenderUtil.fillLayerBackground(graphics, RenderUtil.buildTileGrid(rowWidth, 22), 4, rowY, 2, color);
                graphics.setColor(14065483);
            } else {
                graphics.setColor(16777215);
            }
            if (dimmed[i]) {
                graphics.setColor(9867661);
            }
            int length = names[i].length();
            int textY = rowY + (rowHeight - graphics.getFont().getHeight() >> 1);
            if (length > 4) {
                if (GameData.screenWidth == 128) {
                    graphics.drawString(new StringBuffer(String.valueOf(names[i].substring(0, 3))).append("...")
                            .toString(), 10, textY, Graphics.LEFT | Graphics.TOP);
                } else {
                    graphics.drawString(names[i], 10, textY, Graphics.LEFT | Graphics.TOP);
                }
            } else {
                graphics.drawString(names[i], 10, textY, Graphics.LEFT | Graphics.TOP);
            }
            if (values != null) {
                graphics.drawString(values[i], 10 + valueX, textY, Graphics.RIGHT | Graphics.TOP);
            }
        }
    }

    /**
     * Draws one page of items: icon, name and stock, plus a right-hand column chosen by mode. Mode
     * 0 shows a count for items whose isBound() is true, 1 the xp price, 2 the repair price, 3 the
     * durability-scaled price, 4 the Q price and 5 a gold and copper price (both only on 240-wide
     * screens), and mode 6 also adds a closing entry.
     */
    public static void drawItemList(Graphics graphics, Item2[] items, byte mode) {
        if (itemCount <= 0) {
            return;
        }
        short screenWidth;
        int rowWidth = (screenWidth = GameData.screenWidth) - 8;
        if (itemCount > pageRows && itemCount * 21 >= 80) {
            int barX = GameData.screenWidth - 19;
            int frameOffset = 0;
            int barLength = pageRows * rowHeight + 1;
            rowWidth = screenWidth - 8 - 15;
            drawPanelFrame(graphics, barX, 28, barLength, scrollStep * 100 / (itemCount - pageRows));
        }
        int textWidth = rowWidth - 12;
        for (int i = scrollStep; i < scrollStep + pageRows && i < itemCount; i++) {
            int rowY = 28 + rowHeight * (i - scrollStep) + 0;
            // Item rows sit one pixel lower than in the other lists.
            rowY++;
            Item2 item;
            SceneData info;
            // In mode 6 the last index is the closing entry instead of an item, and the method
            // returns after drawing it.
            if (mode == 6) {
                // the last row of this list is a "click here" entry
                if (i >= itemCount - 1) {
                    graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                    if (i == cursorRow) {
                        int offsetX = 0;
                        int offsetY = 0;
                        int color = GameData.codeValues[2];
                        RenderUtil.fillLayerBackground(graphics, RenderUtil.buildTileGrid(rowWidth, 22), 4, rowY, 2, color);
                        graphics.setColor(14065483);
                    }
                    int textY = rowY + (rowHeight - graphics.getFont().getHeight() + 1 >> 1);
                    graphics.setColor(16777215);
                    graphics.drawString("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u0437\u0434\u0435\u0441\u044c", 37,
                            textY, Graphics.LEFT | Graphics.TOP);
                    return;
                }
                // A null item still gets the cursor highlight but nothing else.
                info = ObjectCache.getByRef(item = items[i]);
                if (i == cursorRow) {
                    int offsetX = 0;
                    int offsetY = 0;
                    int color = GameData.codeValues[2];
                    RenderUtil.fillLayerBackground(graphics, RenderUtil.buildTileGrid(rowWidth, 22), 4, rowY, 2, color);
                    graphics.setColor(14065483);
                } else {
                    graphics.setColor(16777215);
                }
            } else {
                info = ObjectCache.getByRef(item = items[i]);
                if (i == cursorRow) {
                    int offsetX = 0;
                    int offsetY = 0;
                    int color = GameData.codeValues[2];
                    RenderUtil.fillLayerBackground(graphics, RenderUtil.buildTileGrid(rowWidth, 22), 4, rowY, 2, color);
                    graphics.setColor(14065483);
                } else {
                    graphics.setColor(16777215);
                }
            }
            // Mode 2 draws names in one fixed colour; other modes colour by rarity.
            if (item != null && items != null) {
                if (mode == 2) {
                    graphics.setColor(13861375);
                } else {
                    graphics.setColor(Item2.rarityColor(item));
                }
                graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                ItemIcons.drawItemIcon(graphics, info, 12, rowY + 11 - 10, item.isBroken());
                // The name is fetched from ItemStore once and kept on the item.
                if (item.name == null) {
                    item.name = ItemStore.getInstance().getItemName(item.code);
                }
                StringBuffer buffer = new StringBuffer();
                String itemName;
                int length = (itemName = item.name).length();
                if (mode == 2) {
                    graphics.setColor(13861375);
                } else {
                    graphics.setColor(Item2.rarityColor(item));
                }
                int textY = rowY + (rowHeight - graphics.getFont().getHeight() + 1 >> 1);
                graphics.setClip(37, textY, textWidth, rowHeight);
                buffer.append(itemName);
                // Stock is shown only for items whose isBound() is false.
                if (!item.isBound() && item.stock > 0) {
                    buffer.append("+");
                    buffer.append(item.stock);
                }
                // The length test looks at the name alone, but the truncated text is the name plus
                // its stock.
                if (length > 4) {
                    if (GameData.screenWidth == 128) {
                        graphics.drawString(new StringBuffer(String.valueOf(buffer.toString().substring(0, 3)))
                                .append("...").toString(), 37, textY, Graphics.LEFT | Graphics.TOP);
                    } else {
                        graphics.drawString(buffer.toString(), 37, textY, Graphics.LEFT | Graphics.TOP);
                    }
                } else {
                    graphics.drawString(buffer.toString(), 37, textY, Graphics.LEFT | Graphics.TOP);
                }
                // The right-hand column is built right to left from 4 + textWidth: each
                // drawNumberLeft returns the left edge of its digits, so the '×' and the next
                // number line up against it. textY moves down 6 pixels to line up the 8-pixel
                // bitmap digits.
                if (mode != 0 && mode != 6) {
                    if (mode == 1) {
                        int x = 4 + textWidth;
                        textY += 6;
                        // Mode 1: "1 ×", then xp, then an arrow icon 12 pixels to its left.
                        int left = drawNumberLeft(graphics, 1, x, textY, 0);
                        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                        int crossX = left - RenderUtil.defaultFont.charWidth('\u00d7');
                        // Raises the '×' glyph by half the gap between the font height and the
                        // 8-pixel digits so it sits level with them.
                        graphics.drawChar('\u00d7', crossX, textY - (RenderUtil.defaultFont.getHeight() - 8 >> 1), Graphics.LEFT | Graphics.TOP);
                        int priceX = drawNumberLeft(graphics, item.xp, crossX, textY, 0);
                        priceX -= 12;
                        UiImages.drawArrowFacingRight(graphics, priceX, textY - 2);
                    } else if (mode == 2) {
                        int x = 4 + textWidth;
                        textY += 6;
                        int left = drawNumberLeft(graphics, 1, x, textY, 0);
                        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                        int crossX = left - RenderUtil.defaultFont.charWidth('\u00d7');
                        graphics.setColor(16777215);
                        graphics.drawChar('\u00d7', crossX, textY - (RenderUtil.defaultFont.getHeight() - 8 >> 1), Graphics.LEFT | Graphics.TOP);
                        // Mode 2 takes the price from BattleData.repairPrices by row index, so
                        // that array must follow the list order.
                        drawNumberLeft(graphics, BattleData.repairPrices[i], crossX, textY, 0);
                    } else if (mode == 3) {
                        int x = 4 + textWidth;
                        textY += 6;
                        // Mode 3 shows the item's count when isBound() is true, and 1 otherwise.
                        int left = drawNumberLeft(graphics, item.isBound() ? (int) item.count : 1, x, textY, 0);
                        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                        int crossX = left - RenderUtil.defaultFont.charWidth('\u00d7');
                        graphics.drawChar('\u00d7', crossX, textY - (RenderUtil.defaultFont.getHeight() - 8 >> 1), Graphics.LEFT | Graphics.TOP);
                        int price = 0;
                        if (item.xp > 0) {
                            int maxDurability = ObjectCache.getById(item.code).count;
                            short durability = item.slot;
                            if (maxDurability == 0) {
                                maxDurability = 1;
                                durability = 1;
                            }
                            // This uses the same durability-scaled price as buildItemInfo, with the
                            // shop rate as the percentage.
                            price = item.xp * SceneManager2.getSessionType() * durability / (100 * maxDurability);
                        }
                        int priceX = drawNumberLeft(graphics, price, crossX, textY, 0);
                        priceX -= 12;
                        UiImages.drawArrowFacingRight(graphics, priceX, textY - 2);
                    } else if (mode == 4) {
                        // Mode 4 draws its column only on 240-wide screens.
                        if (GameData.screenWidth == 240) {
                            int x = 4 + textWidth;
                            textY += 6;
                            int left = drawNumberLeft(graphics, 1, x, textY, 0);
                            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                            int crossX = left - RenderUtil.defaultFont.charWidth('\u00d7');
                            graphics.drawChar('\u00d7', crossX, textY - (RenderUtil.defaultFont.getHeight() - 8 >> 1), Graphics.LEFT | Graphics.TOP);
                            int priceX = drawNumberLeft(graphics, item.price, crossX, textY, 0);
                            priceX -= 12;
                            UiImages.drawCoinIcon(graphics, priceX, textY - 2);
                        }
                    } else if (mode == 5 && GameData.screenWidth == 240) {
                        // Mode 5: the count and '×' appear only when isBound() is true and the
                        // count is positive; otherwise the price starts at the row's right edge.
                        int x = 4 + textWidth;
                        textY += 6;
                        if (item.isBound() && item.count > 0) {
                            int left = drawNumberLeft(graphics, item.count, x, textY, 0);
                            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                            x = left - RenderUtil.defaultFont.charWidth('\u00d7');
                            graphics.drawChar('\u00d7', x, textY - (RenderUtil.defaultFont.getHeight() - 8 >> 1), Graphics.LEFT | Graphics.TOP);
                        }
                        // The price from ResourceStore's codes by row index is split by 10000, as
                        // in formatMoney, into copper (style 2) and gold (style 1). The gold part
                        // appears only when it is positive.
                        if (ResourceStore.getCodes() != null) {
                            int price;
                            int gold = (price = ResourceStore.getCodes()[i]) / 10000;
                            int left = drawNumberLeft(graphics, price - gold * 10000, x, textY, 2);
                            UiImages.drawArrowFacingRight(graphics, left - 12, textY);
                            left -= 12;
                            if (gold > 0) {
                                UiImages.drawArrowFacingLeft(graphics, drawNumberLeft(graphics, gold, left, textY, 1) - 12, textY);
                            }
                        }
                    }
                } else if (item.isBound()) {
                    // Modes 0 and 6 show just the count and '×' for items whose isBound() is true.
                    int x = 4 + textWidth;
                    textY += 6;
                    int left = drawNumberLeft(graphics, item.count, x, textY, 0);
                    graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                    graphics.setColor(16777215);
                    graphics.drawChar('\u00d7', left - RenderUtil.defaultFont.charWidth('\u00d7'), textY - (RenderUtil.defaultFont.getHeight() - 8 >> 1), Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        // Puts the full-screen clip back after the per-row clips.
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    /**
     * Like drawItemList, but each row holds an index into the player's bag; -1 marks an empty row
     * that gets only the highlight. Rows stop at count, while the scroll bar still follows
     * itemCount.
     */
    public static void drawItemIdList(Graphics graphics, int[] bagSlots, int count, byte mode) {
        if (itemCount <= 0) {
            return;
        }
        short screenWidth;
        int rowWidth = (screenWidth = GameData.screenWidth) - 8;
        if (itemCount > pageRows && itemCount * 21 >= 80) {
            int barX = GameData.screenWidth - 19;
            int frameOffset = 0;
            int barLength = pageRows * rowHeight + 1;
            rowWidth = screenWidth - 8 - 15;
            drawPanelFrame(graphics, barX, 28, barLength, scrollStep * 100 / (itemCount - pageRows));
        }
        int textWidth = rowWidth - 12;
        for (int i = scrollStep; i < scrollStep + pageRows && i < count; i++) {
            int rowY = 28 + rowHeight * (i - scrollStep) + 0;
            if (i == cursorRow) {
                int offsetX = 0;
                int offsetY = 0;
                int offsetZ = 0;
                int color = GameData.codeValues[2];
                RenderUtil.fillLayerBackground(graphics, RenderUtil.buildTileGrid(rowWidth, 22), 4, rowY, 2, color);
                graphics.setColor(14065483);
            } else {
                graphics.setColor(16777215);
            }
            if (bagSlots[i] != -1) {
                Item2 item;
                // Looks up the item through the bag slot and the SceneData through the item.
                SceneData info = ObjectCache.getByRef(item = PlayerState2.getInstance().bag[bagSlots[i]]);
                if (item != null && bagSlots != null) {
                    graphics.setColor(Item2.rarityColor(item));
                    graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                    ItemIcons.drawItemIcon(graphics, info, 11, rowY + 11 - 10, item.isBroken());
                    if (item.name == null) {
                        item.name = ItemStore.getInstance().getItemName(item.code);
                    }
                    StringBuffer buffer = new StringBuffer();
                    String itemName;
                    int length = (itemName = item.name).length();
                    graphics.setColor(Item2.rarityColor(item));
                    int textY = rowY + (rowHeight - graphics.getFont().getHeight() >> 1);
                    graphics.setClip(37, textY, textWidth, rowHeight);
                    buffer.append(itemName);
                    if (!item.isBound() && item.stock > 0) {
                        buffer.append("+");
                        buffer.append(item.stock);
                    }
                    if (length > 4) {
                        if (GameData.screenWidth == 128) {
                            graphics.drawString(new StringBuffer(String.valueOf(buffer.toString().substring(0, 3)))
                                    .append("...").toString(), 37, textY, Graphics.LEFT | Graphics.TOP);
                        } else {
                            graphics.drawString(buffer.toString(), 37, textY, Graphics.LEFT | Graphics.TOP);
                        }
                    } else {
                        graphics.drawString(buffer.toString(), 37, textY, Graphics.LEFT | Graphics.TOP);
                    }
                    // Mode 0 adds the "1 ×" xp price with an arrow icon; any other mode shows just
                    // the icon and name.
                    if (mode == 0) {
                        int x = 4 + textWidth;
                        textY += 6;
                        int left = drawNumberLeft(graphics, 1, x, textY, 0);
                        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                        int crossX = left - RenderUtil.defaultFont.charWidth('\u00d7');
                        graphics.drawChar('\u00d7', crossX, textY - 3, Graphics.LEFT | Graphics.TOP);
                        int priceX = drawNumberLeft(graphics, item.xp, crossX, textY, 0);
                        priceX -= 12;
                        UiImages.drawArrowFacingRight(graphics, priceX, textY - 2);
                    }
                }
            }
        }
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    /**
     * Draws one page of skill entries with icons, overlays for states 2 and 3, names, and a level
     * for some rows.
     */
    public static void drawUnitList(Graphics graphics, ItemEffects[] effects, byte[] states, byte[] levels, byte page) {
        if (itemCount <= 0) {
            return;
        }
        short screenWidth;
        int rowWidth = (screenWidth = GameData.screenWidth) - 8;
        if (itemCount > pageRows && itemCount * 21 >= 80) {
            int barX = GameData.screenWidth - 19;
            int frameOffset = 0;
            int barLength = pageRows * rowHeight + 1;
            rowWidth = screenWidth - 8 - 15;
            drawPanelFrame(graphics, barX, 28, barLength, scrollStep * 100 / (itemCount - pageRows));
        }
        int textWidth = rowWidth - 12;
        // the second page starts at entry 17
        int offset = page == 0 ? 0 : 17;
        for (int i = scrollStep; i < scrollStep + pageRows && i < itemCount; i++) {
            int rowY = 28 + rowHeight * (i - scrollStep) + 0;
            // Entries are read at i plus the page offset, so effects, states and levels must reach
            // at least 17 past the page's item count.
            ItemEffects effect = effects[i + offset];
            if (i == cursorRow) {
                int color = GameData.codeValues[2];
                RenderUtil.fillLayerBackground(graphics, RenderUtil.buildTileGrid(rowWidth, 22), 4, rowY, 2, color);
                graphics.setColor(14065483);
            } else {
                graphics.setColor(16777215);
            }
            if (effect != null) {
                UiImages.drawSkillIcon(graphics, effect.total, 10, rowY + 3, true);
                // States 3 and 2 draw different 15-pixel frames from the skill-select sheet over
                // the icon.
                if (states[i + offset] == 3) {
                    RenderUtil.drawImageFrame(graphics, UiImages.getSkillSelect(), 34, 4, 10, rowY + 3, 15, 15, 0, 0);
                } else if (states[i + offset] == 2) {
                    RenderUtil.drawImageFrame(graphics, UiImages.getSkillSelect(), 19, 4, 10, rowY + 3, 15, 15, 0, 0);
                }
                String effectName;
                int length = (effectName = effect.name).length();
                int textY = rowY + (rowHeight + 1 - graphics.getFont().getHeight() >> 1);
                graphics.setClip(37, textY, textWidth, rowHeight);
                if (length > 4) {
                    if (GameData.screenWidth == 128) {
                        graphics.drawString(new StringBuffer(String.valueOf(effectName.substring(0, 3))).append("...")
                                .toString(), 37, textY, Graphics.LEFT | Graphics.TOP);
                    } else {
                        graphics.drawString(effectName, 37, textY, Graphics.LEFT | Graphics.TOP);
                    }
                } else {
                    graphics.drawString(effectName, 37, textY, Graphics.LEFT | Graphics.TOP);
                }
                // The level is shown only for states 0 and 1 with a count of zero or less, and
                // never on the first row.
                if ((states[i + offset] == 0 || states[i + offset] == 1) && effect.count <= 0 && i > 0) {
                    graphics.drawString(new StringBuffer("Lv").append(levels[i + offset]).toString(), 4 + textWidth, textY, Graphics.RIGHT | Graphics.TOP);
                }
            }
        }
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    // vertical scroll bar; percent gives the thumb position
    public static void drawPanelFrame(Graphics graphics, int x, int y, int height, int percent) {
        // Percentages above 100 are held at 100.
        int clamped = percent > 100 ? 100 : percent;
        // Builds the bar from 15-pixel cells of the bar sheet: caps at source x 0 and 15, inner
        // ends at 30 and 60, filler at 45, thumb at 75. (height - 46) / 15 counts the filler
        // cells; the loop draws all but one from y + 30, and one more ends the run at height - 45.
        int segments = (height - 60 + 14) / 15;
        for (int i = 0; i < segments - 1; i++) {
            RenderUtil.drawImageFrame(graphics, UiImages.getBar(), 45, 0, x, y + 30 + i * 15, 15, 15, 0, 0);
        }
        RenderUtil.drawImageFrame(graphics, UiImages.getBar(), 45, 0, x, y + height - 45, 15, 15, 0, 0);
        RenderUtil.drawImageFrame(graphics, UiImages.getBar(), 0, 0, x, y, 15, 15, 0, 0);
        RenderUtil.drawImageFrame(graphics, UiImages.getBar(), 15, 0, x, y + height - 15, 15, 15, 0, 0);
        RenderUtil.drawImageFrame(graphics, UiImages.getBar(), 30, 0, x, y + 15, 15, 15, 0, 0);
        RenderUtil.drawImageFrame(graphics, UiImages.getBar(), 60, 0, x, y + height - 30, 15, 15, 0, 0);
        // The thumb travels height - 75 pixels. For a 111-pixel bar, 3 filler cells plus the last
        // one are drawn, and 60 percent puts the thumb 21 pixels below y + 30.
        int thumbOffset = (height - 75) * clamped / 100;
        RenderUtil.drawImageFrame(graphics, UiImages.getBar(), 75, 0, x, y + 30 + thumbOffset, 15, 15, 0, 0);
    }

    /**
     * Key 3 moves the cursor back, key 1 forward, key 6 one page back and key 8 one page forward.
     * Returns false when the key does nothing.
     */
    public static boolean handleListNav(int keyCode) {
        if (keyCode == 3) {
            moveCursorUp();
            return true;
        }
        if (keyCode == 1) {
            moveCursorDown();
            return true;
        }
        // A page jump puts the cursor on the first item of the new page. Going back stops at 0,
        // and from the first page it returns false.
        if (keyCode == 6) {
            if (scrollStep > 0) {
                scrollStep -= pageRows;
                if (scrollStep < 0) {
                    scrollStep = 0;
                }
                cursorRow = scrollStep;
                return true;
            }
        } else if (keyCode == 8 && scrollStep + pageRows < itemCount) {
            // Goes forward only when another page starts before itemCount: 12 items with 5 per
            // page go from 5 to 10 but not from 10.
            scrollStep += pageRows;
            cursorRow = scrollStep;
            return true;
        }
        return false;
    }

    /**
     * Keeps one row above the cursor while scrolling is possible: cursor 4 with page start 3 moves
     * to 3 and the page start to 2. From item 0 the cursor wraps to the last item and the page
     * shows the final pageRows items.
     */
    private static void moveCursorUp() {
        if (cursorRow > 0) {
            cursorRow--;
            if (cursorRow < scrollStep + 1 && scrollStep > 0) {
                scrollStep--;
                return;
            }
        } else {
            cursorRow = (short) (itemCount - 1);
            if (pageRows < itemCount) {
                scrollStep = (short) (itemCount - pageRows);
            }
        }
    }

    /**
     * Scrolls when the cursor reaches the second-to-last row of the page and more items follow: 5
     * rows from 0, cursor 3 to 4 moves the page start to 1. From the last item it wraps to the
     * top, but not in an empty list.
     */
    private static void moveCursorDown() {
        if (cursorRow < itemCount - 1) {
            cursorRow++;
            if (cursorRow >= pageRows + scrollStep - 1 && pageRows + scrollStep < itemCount) {
                scrollStep++;
                return;
            }
        } else if (itemCount > 0) {
            scrollStep = 0;
            cursorRow = 0;
        }
    }

    /**
     * Shortens the list by one. A cursor that was on the last item moves back one, and the page
     * moves back one when the cursor ends up above it.
     */
    public static void removeItem() {
        if (itemCount > 0) {
            itemCount--;
            if (cursorRow >= itemCount) {
                cursorRow--;
                if (cursorRow < scrollStep) {
                    scrollStep--;
                }
            }
        }
    }

    /**
     * Places the hint panel 4 pixels from the left and 56 from the bottom, 30 pixels tall, with
     * the text starting two thirds of the way across.
     */
    public static void setupMarquee() {
        if (GameData.screenHeight == 160) {}
        marqueeHeight = 30;
        marqueeTextX = (short) (GameData.screenWidth * 2 / 3);
        marqueeX = 4;
        marqueeY = (short) (GameData.screenHeight - 56);
    }

    /**
     * Panel spans the screen less 4 pixels each side.
     */
    public static void drawMarquee(Graphics graphics) {
        drawPanel(graphics, (byte) 3, marqueeX, marqueeY, GameData.screenWidth - 8, marqueeHeight, 2695725);
    }

    /**
     * The colour is set even when text is null; a null text just resets the clip.
     */
    public static void drawHint(Graphics graphics, String text, int color) {
        graphics.setColor(color);
        // The text is clipped to the panel and centered on its 15-pixel midline.
        if (text != null) {
            graphics.setClip(marqueeX + 2, marqueeY + 15 - RenderUtil.fontHeight / 2, GameData.screenWidth - 15, marqueeHeight);
            graphics.drawString(text, marqueeTextX, marqueeY + 15 - RenderUtil.fontHeight / 2, Graphics.LEFT | Graphics.TOP);
            marqueeTextX -= 3;
            // Once the text's right end passes the panel's inner left edge, it restarts at two
            // thirds of the screen width.
            if (marqueeTextX + RenderUtil.defaultFont.stringWidth(text) < marqueeX + 2) {
                marqueeTextX = (short) (GameData.screenWidth * 2 / 3);
            }
        }
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    /**
     * Draws a framed box from the 16-pixel cells of the sheet for type. Each piece is drawn by
     * clipping to the target and shifting the sheet so that the cell lands there: corners at
     * source 0, 16, 32 and 48, top and bottom edges at 64 and 80, left and right edges at 96 and
     * 112.
     */
    public static void drawPanel(Graphics graphics, byte type, int x, int y, int width, int height, int background) {
        graphics.setClip(x, y, width, height);
        // A negative background skips the fill, leaving the frame over what is already drawn.
        if (background >= 0) {
            graphics.setColor(background);
            graphics.fillRect(x, y, width, height);
        }
        int columns;
        // Counts 16-pixel pieces between the 5-pixel insets, adding one when a gap would be left.
        // Width 100 gives 6 pieces, the last clipped to 10 pixels.
        if ((columns = (width - 10) / 16) * 16 < width - 16) {
            columns++;
        }
        int rows;
        if ((rows = (height - 10) / 16) * 16 < height - 16) {
            rows++;
        }
        // top and bottom edges
        for (int i = 0; i < columns; i++) {
            int edgeX;
            // The last piece is clipped so it stops 5 pixels before the far edge.
            int edgeWidth = (edgeX = x + 5 + i * 16) + 16 > x + width - 5 ? x + width - 5 - edgeX : 16;
            graphics.setClip(edgeX, y, edgeWidth, 4);
            graphics.drawImage(UiImages.getSlotIcon(type), edgeX - 64, y, Graphics.LEFT | Graphics.TOP);
            graphics.setClip(edgeX, y + height - 4, edgeWidth, 4);
            graphics.drawImage(UiImages.getSlotIcon(type), edgeX - 80, y + height, Graphics.LEFT | Graphics.BOTTOM);
        }
        // left and right edges
        for (int i = 0; i < rows; i++) {
            int edgeY;
            int edgeHeight = (edgeY = y + 5 + i * 16) + 16 > y + height - 5 ? y + height - 5 - edgeY : 16;
            graphics.setClip(x, edgeY, 4, edgeHeight);
            // Left edges are clipped 4 pixels wide; right edges use a 16-pixel clip at the box's
            // right side.
            graphics.drawImage(UiImages.getSlotIcon(type), x - 96, edgeY, Graphics.LEFT | Graphics.TOP);
            graphics.setClip(x + width - 16, edgeY, 16, edgeHeight);
            graphics.drawImage(UiImages.getSlotIcon(type), x + width - 16 - 112, edgeY, Graphics.LEFT | Graphics.TOP);
        }
        // corners
        graphics.setClip(x, y, 16, 16);
        // Corners are drawn last so they cover the ends of the edge strips.
        graphics.drawImage(UiImages.getSlotIcon(type), x, y, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(x + width - 16, y, 16, 16);
        graphics.drawImage(UiImages.getSlotIcon(type), x + width - 16 - 16, y, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(x, y + height - 16, 16, 16);
        graphics.drawImage(UiImages.getSlotIcon(type), x - 32, y + height, Graphics.LEFT | Graphics.BOTTOM);
        graphics.setClip(x + width - 16, y + height - 16, 16, 16);
        graphics.drawImage(UiImages.getSlotIcon(type), x + width - 16 - 48, y + height, Graphics.LEFT | Graphics.BOTTOM);
        // Leaves the clip at full screen for the caller.
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    /**
     * Resets to the first tab. Screens narrower than 240 show 3 tabs per page and 240-wide screens
     * 4; any other width keeps the previous value.
     */
    public static void setCards(byte[] levels) {
        tabCount = (byte) levels.length;
        firstTab = 0;
        cardSelected = 0;
        if (GameData.screenWidth <= 128) {
            tabsPerPage = 3;
            return;
        }
        if (GameData.screenWidth > 128 && GameData.screenWidth < 240) {
            tabsPerPage = 3;
            return;
        }
        if (GameData.screenWidth == 240) {
            tabsPerPage = 4;
        }
    }

    /**
     * Draws the visible page of tabs on the top bar, each with a tile chosen by level, plus arrows
     * where more tabs exist and a divider line at y 26.
     */
    public static void drawCardRow(Graphics graphics, byte[] levels) {
        tabTick++;
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        UiImages.drawTopBar(graphics);
        for (int i = firstTab; i < tabCount && i < firstTab + tabsPerPage; i++) {
            // The selected tab uses a 43-pixel frame at 17 + 49k, the others a 39-pixel frame at
            // 20 + 48k, where k is the position on the page.
            if (i == cardSelected) {
                graphics.setClip(17 + (i - firstTab) * 49, 0, 43, 21);
                graphics.drawImage(UiImages.getXianzhongkuang(), 17 + (i - firstTab) * 49, 0, Graphics.LEFT | Graphics.TOP);
            } else {
                graphics.setClip(20 + (i - firstTab) * 48, 0, 39, 21);
                graphics.drawImage(UiImages.getWeixianzhedi(), 20 + (i - firstTab) * 48, 0, Graphics.LEFT | Graphics.TOP);
            }
            graphics.setClip(27 + (i - firstTab) * 49, 4, 23, 11);
            // Picks the 11-pixel row of the tile sheet given by GameData.levelIds for the tab's
            // level.
            graphics.drawImage(UiImages.getTile(), 27 + (i - firstTab) * 49, 4 - GameData.levelIds[levels[i]] * 11, Graphics.LEFT | Graphics.TOP);
        }
        if (firstTab > 0) {
            UiImages.drawArrowLeft(graphics, 7 - tabArrowOffset, 5);
        }
        if (firstTab + tabsPerPage < tabCount) {
            UiImages.drawArrowRight(graphics, GameData.screenWidth - 14 + tabArrowOffset, 5);
        }
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        graphics.setColor(16771954);
        graphics.drawLine(4, 26, GameData.screenWidth - 4, 26);
        // Every third call flips the arrow offset and restarts the count.
        if (tabTick % 3 == 0) {
            tabArrowOffset *= -1;
            tabTick = 0;
        }
    }

    /**
     * Key 0 moves one tab left and key 2 one tab right within the page. At a page edge the view
     * jumps a whole page and selects that page's first tab. With 3 per page and 7 tabs, right from
     * tab 2 shows 3 to 5 and selects 3, and left from tab 3 shows 0 to 2 and selects 0.
     */
    public static void moveCard(int keyCode) {
        switch (keyCode) {
            case 0:
                if (firstTab > 0) {
                    if (cardSelected > firstTab) {
                        cardSelected--;
                        return;
                    }
                    if (cardSelected == firstTab) {
                        firstTab -= tabsPerPage;
                        cardSelected = firstTab;
                        return;
                    }
                    break;
                }
                if (firstTab == 0 && cardSelected > firstTab) {
                    cardSelected--;
                    return;
                }
                break;
            case 2:
                if (cardSelected < firstTab + tabsPerPage - 1 && cardSelected < tabCount - 1) {
                    cardSelected++;
                    return;
                }
                // Paging forward needs the selection on the page's last tab and more tabs beyond
                // it; on a short last page right does nothing at the end.
                if (cardSelected == firstTab + tabsPerPage - 1 && firstTab + tabsPerPage < tabCount) {
                    firstTab += tabsPerPage;
                    cardSelected = firstTab;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each digit is a 6 by 8 cell at 6 * digit in the number sheet for style.
     */
    private static void drawDigit(Graphics graphics, int digit, int x, int y, int style) {
        RenderUtil.drawImageFrame(graphics, UiImages.getNumIcon(style), 6 * digit, 0, x, y, 6, 8, 0, 0);
    }

    // draws the number starting at x, returns the x after the last digit
    public static int drawNumberRight(Graphics graphics, int value, int x, int y, int style) {
        // Collects digits least significant first until the remainder is below 10, so 0 still
        // draws one "0". They are then drawn most significant first: 305 at x draws 3, 0, 5 and
        // returns x + 18.
        int count = 0;
        int rest = value;
        while (true) {
            digitBuffer[count] = rest % 10;
            count++;
            if (rest < 10) {
                for (int i = count - 1; i >= 0; i--) {
                    drawDigit(graphics, digitBuffer[i], x, y, style);
                    x += 6;
                }
                return x;
            }
            rest /= 10;
        }
    }

    // draws the number ending at x, returns the x of the first digit
    public static int drawNumberLeft(Graphics graphics, int value, int x, int y, int style) {
        // Draws from the right: 305 at x 100 puts 5 at 94, 0 at 88 and 3 at 82, and returns 82,
        // the left edge of the digits.
        int count = 0;
        int rest = value;
        while (true) {
            digitBuffer[count] = rest % 10;
            count++;
            if (rest < 10) {
                x -= 6;
                for (int i = 0; i < count; i++) {
                    drawDigit(graphics, digitBuffer[i], x, y, style);
                    x -= 6;
                }
                return x + 6;
            }
            rest /= 10;
        }
    }

    /**
     * First number, the symbol cell at source 66, then the second number; returns the end of the
     * second.
     */
    public static int drawNumberSeparated(Graphics graphics, int first, int second, int x, int y) {
        int end = drawNumberRight(graphics, first, x, y, 0);
        RenderUtil.drawImageFrame(graphics, UiImages.getNumIcon(0), 66, 0, end, y, 6, 8, 0, 0);
        end += 6;
        return drawNumberRight(graphics, second, end, y, 0);
    }

    /**
     * Draws just the symbol cell at source 66 and returns the x after it.
     */
    public static int drawMarker(Graphics graphics, int x, int y) {
        RenderUtil.drawImageFrame(graphics, UiImages.getNumIcon(0), 66, 0, x, y, 6, 8, 0, 0);
        x += 6;
        return x;
    }

    /**
     * First number, a 1-pixel gap, the symbol cell at source 60, then the second number.
     */
    public static int drawNumberPair(Graphics graphics, int first, int second, int x, int y) {
        int end = drawNumberRight(graphics, first, x, y, 0);
        end++;
        RenderUtil.drawImageFrame(graphics, UiImages.getNumIcon(0), 60, 0, end, y, 6, 8, 0, 0);
        end += 6;
        return drawNumberRight(graphics, second, end, y, 0);
    }

    /**
     * First number, a 1-pixel gap, the cell at source 78 with only 4 pixels of advance, and the
     * second number padded to two digits (7 becomes "07"), followed by the cell at source 72.
     */
    public static int drawNumberWithSign(Graphics graphics, int first, int second, int x, int y) {
        int end = drawNumberRight(graphics, first, x, y, 0);
        end++;
        graphics.setColor(16777215);
        RenderUtil.drawImageFrame(graphics, UiImages.getNumIcon(0), 78, 0, end, y, 6, 8, 0, 0);
        end += 4;
        if (second < 10) {
            end = drawNumberRight(graphics, 0, end, y, 0);
        }
        int secondEnd = drawNumberRight(graphics, second, end, y, 0);
        RenderUtil.drawImageFrame(graphics, UiImages.getNumIcon(0), 72, 0, secondEnd, y, 6, 8, 0, 0);
        secondEnd += 6;
        return secondEnd;
    }

    // blanks every '/' and the character after it
    public static void stripSlashes(StringBuffer buffer) {
        // Blanks each '/' and the character after it without shortening the buffer, so text
        // positions stay the same; the character after the '/' is not checked again.
        for (int i = 0; i < buffer.length(); i++) {
            if (buffer.charAt(i) == '/') {
                buffer.setCharAt(i, ' ');
                i++;
                buffer.setCharAt(i, ' ');
            }
        }
    }

    /**
     * Only key 22 confirms the prompt (clearing dismissed); keys 3 and 1 scroll it, and every key
     * except 22 returns false.
     */
    public static boolean handleBackKey(int keyCode) {
        if (keyCode == 22) {
            dismissed = false;
            return true;
        }
        if (keyCode == 3) {
            confirmDialog.scrollUp();
        } else if (keyCode == 1) {
            confirmDialog.scrollDown();
        }
        return false;
    }

    /**
     * y of the cursor row, 3 pixels below its top, matching the list top of 28 and rowHeight used
     * by the paged lists.
     */
    public static int getCursorY() {
        return 28 + (cursorRow - scrollStep) * rowHeight + 3;
    }

    /**
     * Shows text in the message dialog and starts the option row at the first label;
     * drawOptionMenu places the row under that dialog.
     */
    public static void openOptionMenu(String text, String[] labels, int total, int color) {
        showMessage(text, color);
        optionTotal = total;
        optionLabels = labels;
        optionIndex = 0;
    }

    /**
     * Keys 0 and 2 step through the options and stop at the ends. Other keys go to handleKey(), whose
     * result is dropped.
     */
    public static void moveOption(int keyCode) {
        // Stepping stops at either end; there is no wrap.
        if (keyCode == 0) {
            if (optionIndex > 0) {
                optionIndex--;
                return;
            }
        } else if (keyCode == 2) {
            if (optionIndex + 1 < optionTotal) {
                optionIndex++;
                return;
            }
        } else {
            handleKey(keyCode);
        }
    }

    public static int getOptionIndex() {
        return optionIndex;
    }

    /**
     * Draws the message, then a one-line panel just below it with the current label centered and
     * arrows on the sides where more options exist.
     */
    public static void drawOptionMenu(Graphics graphics) {
        optionTick++;
        drawMessage(graphics);
        graphics.setColor(16777215);
        int boxX = messageDialog.getBoxX();
        int boxY = messageDialog.getBottomY();
        int boxWidth = messageDialog.getBoxWidth();
        // The panel matches the message box's x and width and is one font line plus 8 pixels tall.
        drawPanel(graphics, (byte) 3, boxX, boxY, boxWidth, RenderUtil.fontHeight + 8, 3481105);
        int centerX = boxX + boxWidth / 2;
        boxY += 4;
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        graphics.setColor(16769602);
        graphics.drawString(optionLabels[optionIndex], centerX, boxY, Graphics.HCENTER | Graphics.TOP);
        // The arrows sit 4 pixels beyond each side of the label's measured width.
        int labelWidth = RenderUtil.measureStringWidth(optionLabels[optionIndex], graphics.getFont()) + 8;
        if (optionIndex > 0) {
            UiImages.drawArrowLeft(graphics, centerX - labelWidth / 2 - 6 - optionArrowShift, boxY + 2);
        }
        if (optionIndex + 1 < optionTotal) {
            UiImages.drawArrowRight(graphics, centerX + labelWidth / 2 + optionArrowShift, boxY + 2);
        }
        // On every third frame the arrows move one pixel outward.
        if (optionTick % 3 == 0) {
            optionArrowShift = 1;
            optionTick = 0;
            return;
        }
        optionArrowShift = 0;
    }

    /**
     * Draws one page of text rows: labels when given, otherwise names from SlotTable in mode 1.
     * Mode 0 adds a count from SlotTable's buffer, and mode 1 without labels adds a slot icon and
     * a marker.
     */
    public static void drawStringList(Graphics graphics, String[] labels, byte mode) {
        if (itemCount <= 0) {
            return;
        }
        short screenWidth;
        int rowWidth = (screenWidth = GameData.screenWidth) - 8;
        if (itemCount > pageRows && itemCount * 21 >= 80) {
            int barX = GameData.screenWidth - 19;
            int frameOffset = 0;
            int barLength = pageRows * rowHeight + 1;
            rowWidth = screenWidth - 8 - 15;
            drawPanelFrame(graphics, barX, 28, barLength, scrollStep * 100 / (itemCount - pageRows));
        }
        int textWidth = rowWidth - 12;
        for (int i = scrollStep; i < scrollStep + pageRows && i < itemCount; i++) {
            int rowY = 28 + rowHeight * (i - scrollStep) + 0;
            if (i == cursorRow) {
                int offsetX = 0;
                int color = GameData.codeValues[2];
                RenderUtil.fillLayerBackground(graphics, RenderUtil.buildTileGrid(rowWidth, 22), 4, rowY, 2, color);
                graphics.setColor(14065483);
            } else {
                graphics.setColor(16777215);
            }
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            String label = null;
            byte slotType = -1;
            // Given labels are drawn as they are (TradeScreen's modes 1 and 2 too); without them,
            // mode 1 reads the slot table.
            if (labels != null) {
                // With labels given, row i must exist in the array.
                label = labels[i];
            } else if (mode == 1) {
                // Rows past SlotTable's count get fixed text and keep slotType -1; kinds 0 and 1
                // take the head's name and other kinds the tail's.
                if (i < SlotTable.getCount()) {
                    if ((slotType = SlotTable.getKinds()[i]) != 0 && slotType != 1) {
                        label = SlotTable.getTails()[i].name;
                    } else {
                        label = SlotTable.getHeads()[i].name;
                    }
                } else {
                    label = "\u041f\u0443\u0441\u0442\u043e\u0439";
                }
            }
            int length = label.length();
            int textY = rowY + (rowHeight - graphics.getFont().getHeight() >> 1);
            graphics.setClip(37, textY, textWidth, rowHeight);
            if (length > 4) {
                if (GameData.screenWidth == 128) {
                    graphics.drawString(new StringBuffer(String.valueOf(label.substring(0, 3))).append("...").toString(),
                            37, textY, Graphics.LEFT | Graphics.TOP);
                } else {
                    graphics.drawString(label, 37, textY, Graphics.LEFT | Graphics.TOP);
                }
            } else {
                graphics.drawString(label, 37, textY, Graphics.LEFT | Graphics.TOP);
            }
            // Mode 0 shows an arrow icon at the left and "n ×" at the right, taken from
            // SlotTable's buffer at the row index.
            if (mode == 0) {
                PetIcons.drawArrowLeft(graphics, 10, textY + 1);
                int x = 4 + textWidth;
                textY += 6;
                int left = drawNumberLeft(graphics, SlotTable.getBuffer()[i], x, textY, 0);
                graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                graphics.drawChar('\u00d7', left - RenderUtil.defaultFont.charWidth('\u00d7'), textY - 3, Graphics.LEFT | Graphics.TOP);
            } else if (mode == 1 && labels == null) {
                // Icon by slot kind: -1 (no slot) one style, 0 and 1 another, 2 and 3 a third, and
                // no icon for other kinds.
                if (slotType == -1) {
                    PetIcons.drawArrowFarLeft(graphics, 10, textY + 1);
                } else if (slotType != 0 && slotType != 1) {
                    if (slotType == 2 || slotType == 3) {
                        PetIcons.drawArrowMiddle(graphics, 10, textY + 1);
                    }
                } else {
                    PetIcons.drawArrowLeft(graphics, 10, textY + 1);
                }
                // The point marker goes on the row that findSelectableSlot returns.
                if (i == SlotTable.findSelectableSlot()) {
                    graphics.setClip(19, textY + 1 + 6, 7, 9);
                    graphics.drawImage(UiImages.getPoint(), 19, textY + 1 + 6, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    /**
     * Draws the top bar, then either a centered title over a horizontal bar sized to it, or a
     * title ending 10 pixels left of center and a subtitle starting 10 pixels right of it.
     */
    private static void drawTitle(Graphics graphics, String title, String subtitle, int centerX) {
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        UiImages.drawTopBar(graphics);
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        graphics.setColor(16777215);
        if (subtitle == null) {
            UiImages.drawHorizontalBar(graphics, RenderUtil.defaultFont.stringWidth(title), centerX);
            graphics.drawString(title, centerX, 2, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        graphics.drawString(title, centerX - 10, 2, Graphics.RIGHT | Graphics.TOP);
        graphics.drawString(subtitle, centerX + 10, 2, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Centers the title on the screen.
     */
    public static void drawHeader(Graphics graphics, String title, String subtitle) {
        drawTitle(graphics, title, subtitle, GameData.screenWidth >> 1);
    }

    /**
     * Places the price 15 pixels from the right edge and one font line above the hint panel, so
     * setupMarquee must have set marqueeY.
     */
    public static void drawPriceRow(Graphics graphics, int gold, int copper) {
        drawMoneyAt(graphics, gold, copper, GameData.screenWidth - 15, marqueeY - RenderUtil.fontHeight);
    }

    /**
     * Right to left: copper digits (style 2) ending at x, an icon 13 pixels left of them, then
     * gold digits (style 1) starting 15 pixels further left with their own icon. Gold is drawn
     * even when it is 0.
     */
    public static void drawMoneyAt(Graphics graphics, int gold, int copper, int x, int y) {
        int left = drawNumberLeft(graphics, copper, x, y, 2);
        UiImages.drawArrowFacingRight(graphics, left - 2 - 11, y - 3);
        left -= 15;
        UiImages.drawArrowFacingLeft(graphics, drawNumberLeft(graphics, gold, left, y, 1) - 2 - 11, y - 3);
    }

    /**
     * The cost is right-aligned 15 pixels from the screen edge, above the hint panel, and the
     * label is placed two wide glyphs plus 4 pixels left of the digits.
     */
    public static void drawRepairLabel(Graphics graphics, int cost) {
        int left = drawNumberLeft(graphics, cost, GameData.screenWidth - 15, marqueeY - RenderUtil.fontHeight, 0);
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        int labelX = left - (4 + 2 * RenderUtil.cjkCharWidth);
        graphics.setColor(16777215);
        // The y shift lines the font text up with the 8-pixel digits.
        graphics.drawString("\u0420\u0435\u043c\u043e\u043d\u0442", labelX, marqueeY - RenderUtil.fontHeight - (RenderUtil.fontHeight / 2 - 4), Graphics.LEFT | Graphics.TOP);
    }

    /**
     * 'A' to 'Z' map to 6-pixel cells in the top row of the alphabet sheet ('C' is at 12). A
     * 1-pixel lead plus a 5-pixel advance moves x by 6 per letter.
     */
    public static int drawUpperLetter(Graphics graphics, char letter, int x, int y) {
        x++;
        RenderUtil.drawImageFrame(graphics, UiImages.getAlphabet26(), 6 * (letter - 65), 0, x, y, 6, 8, 0, 0);
        x += 5;
        return x;
    }

    /**
     * 'a' to 'z' use the sheet's second row, 8 pixels down, with the same spacing as capitals.
     */
    public static int drawLowerLetter(Graphics graphics, char letter, int x, int y) {
        x++;
        RenderUtil.drawImageFrame(graphics, UiImages.getAlphabet26(), 6 * (letter - 97), 8, x, y, 6, 8, 0, 0);
        x += 5;
        return x;
    }

    /**
     * Turns '0' to '9' into its value and draws it with the number loop, returning x + 6.
     */
    public static int drawDigitChar(Graphics graphics, char digit, int x, int y, int style) {
        int count = 0;
        int rest = digit - 48;
        while (true) {
            digitBuffer[count] = rest % 10;
            count++;
            if (rest < 10) {
                for (int i = count - 1; i >= 0; i--) {
                    drawDigit(graphics, digitBuffer[i], x, y, style);
                    x += 6;
                }
                return x;
            }
            rest /= 10;
        }
    }
}
