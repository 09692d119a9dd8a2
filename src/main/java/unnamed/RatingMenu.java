/*
 * Shows the ranking lists inside a menu screen, moving between a category menu (state 2), a wait
 * dialog (state 0) and a scrollable list (state 1). Picking a category sends a request through
 * PacketRouter, clears ResourceStore's modified flag and waits. Once fresh data arrives,
 * enterListState switches to the list. paint dispatches on the state, and the list draws name,
 * value and rank columns from ResourceStore plus a line with the player's own value. Leaving the
 * menu clears the ResourceStore tables and sets the owning screen's id to 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 排行
 */
public final class RatingMenu {

    /**
     * 菜单
     */
    private MainMenuScreen2 screen;
    /**
     * 0:等待 1:列表 2:类别菜单
     */
    private int state;
    /**
     * 0:富豪 1:强者 2:最佳 3:宗派
     */
    private byte category;
    /**
     * 类别名称
     */
    private final String[] tabNames = {" \u0411\u043e\u0433\u0430\u0442\u044b\u0435 ",
            " \u0421\u0438\u043b\u044c\u043d\u044b\u0435 ", "\u041b\u0443\u0447\u0448\u0438\u0435",
            " \u041a\u043b\u0430\u043d\u044b"};
    /**
     * 类型名称
     */
    private final String[] labels = {"\u0414\u0435\u043d\u044c\u0433\u0438",
            "\u0420\u0435\u043f\u0443\u0442\u0430\u0446\u0438\u044f:", "\u0423\u0440\u043e\u0432\u0435\u043d\u044c:",
            "\u041f\u043e\u043f\u0443\u043b\u044f\u0440\u043d\u043e\u0441\u0442\u044c"};
    /**
     * 每行字高
     */
    private int rowHeight;
    /**
     * 可视行数
     */
    private int visibleRows;
    /**
     * 起始高度
     */
    private int startY;
    /**
     * 滚动偏移
     */
    private int scrollOffset;
    /**
     * 是否激活
     */
    private boolean active;

    /**
     * 构造方法
     * 
     * @param menu
     */
    public RatingMenu(MainMenuScreen2 menu) {
        this.screen = menu;

    }

    /**
     * 打开排行
     */
    public final void open() {
        this.active = true;
        // Y position of the column header row, just below the panel that starts at 22.
        this.startY = 27;
        this.category = 0;

        this.rowHeight = RenderUtil.fontHeight;
        // Worked example: if GameData.screenHeight is 320 and rowHeight is 16, then (320 - 52) / 16
        // gives 16 rows. One row goes to the column header and one to the player's own line, so 14
        // entries show.
        this.visibleRows = (GameData.screenHeight - 32 - 20) / this.rowHeight;

        // Opening always starts at the category menu.
        this.state = 2;

        // Sets up the menu with one row per category name and a row height of 21, the same step
        // the striped background uses in paint.
        GameMenu.setPageSizeReset(true, (byte) this.tabNames.length, (byte) 21);
        GameMenu.setupMarquee();
    }

    /**
     * 确认选择
     * 
     * @param type
     */
    private void confirmSelection(byte type) {
        // Clearing the modified flag makes enterListState wait for the reply to this request
        // rather than for older data, and state 0 shows the wait dialog in the meantime.
        PacketRouter
                .sendByteD(PlayerState2.getInstance().stage, type);
        ResourceStore.setModified(false);
        this.state = 0;
        RenderUtil.frameTick = 0;
    }

    /**
     * 进入列表状态
     */
    public final void enterListState() {
        // Has an effect only while waiting and only after ResourceStore reports new data; the list
        // then opens scrolled to the top.
        if (this.state == 0 && ResourceStore.isModified()) {
            this.scrollOffset = 0;
            this.state = 1;
            RenderUtil.frameTick = 0;
        }
    }

    /**
     * 按键触发
     * 
     * @param key
     */
    public final void keyPressed(int key) {
        // The wait state has no case here, so keys are ignored while a request is pending. In the
        // list, key 22 returns to the menu and keeps the loaded data.
        switch (state) {
            case 1:
                switch (key) {
                    case 22: // X键 - 返回
                        this.state = 2;
                        return;
                    case 3: // ↑键 - 向上滚动
                        if (this.scrollOffset > 0) {
                            this.scrollOffset--;
                            return;
                        }
                        return;
                    case 1: // ↓键 - 向下滚动
                        // visibleRows minus 2 entries fit on screen, so scrolling stops once the
                        // last entry is visible; with 20 entries and visibleRows 16, fourteen show
                        // and scrollOffset stops at 6, showing entries 6 to 19.
                        if (this.visibleRows - 2 + this.scrollOffset < ResourceStore
                                .getValues().length) {
                            this.scrollOffset++;
                            return;
                        }
                        return;
                }

                break;
            case 2:
                switch (key) {
                    case 5: // 5键:点击
                        // Category is stored before the request so the list's value label and
                        // formatValue match the chosen tab.
                        category = (byte) GameMenu.cursorRow;
                        confirmSelection((byte) GameMenu.cursorRow);
                        return;
                    case 22: // X键 - 退出
                        this.active = false;
                        ResourceStore.clearTables();
                        screen.screenId = 0;
                        return;
                }

                // Keys other than 5 and 22 move the menu cursor, whose row becomes the category on
                // confirm.
                GameMenu.handleListNav(key);
        }
    }

    /**
     * 绘制列表和详情界面
     * 
     * @param g 图形对象
     */
    public final void paint(Graphics g) {
        // 早返回检查
        if (!this.active) {
            return;
        }

        if (state == 0) {
            // 等待状态
            GameMenu.drawWaitDialog(g);
        } else if (state == 1) {
            // 列表状态
            paintList(g);
        } else if (state == 2) {
            // 排行状态
            // 绘制标题
            GameMenu.drawHeader(g, "\u0423\u0440\u043e\u0432\u0435\u043d\u044c", null);

            // 绘制中央面板
            GameMenu.drawPanel(g, (byte) 1, 0, 22, GameData.screenWidth,
                    GameData.screenHeight - 42, 600379);
            
            // 绘制选中项条纹背景
            int panelWidth = GameData.screenWidth - 6;
            // Covers pageRows rows of 21 pixels, plus one pixel.
            int stripeHeight = GameMenu.pageRows * 21 + 1;

            RenderUtil.drawStripedBackground(g, 3, 28, panelWidth,
                    stripeHeight, 21, new byte[] {0, 1});

            // 绘制排行类别标签列表
            GameMenu.drawScrollList(g, tabNames, null);

            // 绘制跑马灯
            GameMenu.drawMarquee(g);

            // 绘制底部操作提示
            GameMenu.drawHint(g,
                    "\u041e\u041a - \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440 \u0441\u043f\u0438\u0441\u043a\u0430",
                    4456259);

            // 绘制底部
            g.setColor(930922);
            // Fills the 20-pixel bottom bar and draws a line along its top edge.
            g.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
            g.setColor(4948694);
            g.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
            GameMenu.drawBottomBar(g);
        }
    }

    /**
     * 绘制列表
     * 
     * @param g 图形对象
     */
    private void paintList(Graphics g) {
        int baseY;
        // The title comes from GameMenu.cursorRow, which still holds the row chosen in the menu.
        GameMenu.drawHeader(g, tabNames[GameMenu.cursorRow], null);
        GameMenu.drawPanel(g, (byte) 3, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.setColor(65280);
        g.drawString("\u041d\u0438\u043a", 10, this.startY, 20);
        // The value column starts 10 pixels left of centre and the rank column 36 pixels from the
        // right edge; each list row reuses these positions.
        g.drawString(this.labels[this.category], GameData.screenWidth / 2 - 10, this.startY, 20);
        g.drawString("\u041f\u043e\u0437\u0438\u0446\u0438\u044f: ", GameData.screenWidth - 36, this.startY, 20);
        // Draws at most visibleRows minus 2 entries starting at scrollOffset; entry k on screen
        // lands at startY + rowHeight*(k+1), so with rowHeight 16 the first entry sits at 43, one
        // row under the header.
        int endIdx = (this.visibleRows - 2) + this.scrollOffset;
        int totalCount = ResourceStore.getValues().length;
        int idx = this.scrollOffset;
        while ((idx < endIdx & idx < totalCount) != false) {
            baseY = this.startY + this.rowHeight * (1 + idx - this.scrollOffset);
            g.drawString(ResourceStore.getNameAt(idx), 10, baseY, 20);
            int valX = GameData.screenWidth / 2 - 10;
            String valStr = formatValue(ResourceStore.getValueAt(idx));
            g.drawString(valStr, valX, baseY, 20);
            int rankX = GameData.screenWidth - 36;
            // Ranks are shown 1-based, from the entry's absolute index.
            String rankStr = new StringBuffer().append(idx + 1).toString();
            g.drawString(rankStr, rankX, baseY, 20);
            ++idx;
        }
        // A marker drawn with drawArrowDown sits at the top while entries are hidden above, and
        // one drawn with drawArrowUp sits near the bottom while entries remain below.
        if (this.scrollOffset > 0) {
            int arrowX = GameData.screenWidth - 17;
            int arrowY = this.startY + this.rowHeight;
            UiImages.drawArrowDown(g, arrowX, arrowY);
        }
        if (this.scrollOffset + this.visibleRows - 2 < totalCount) {
            int arrowX = GameData.screenWidth - 17;
            int arrowY = this.startY + this.rowHeight * (this.visibleRows - 1) - 11;
            UiImages.drawArrowUp(g, arrowX, arrowY);
        }
        // The player's own value comes from storage.value for category 0 and from wallet.tag for
        // category 2; categories 1 and 3 use ResourceStore.getCursorIndex.
        int myValue = 0;
        if (this.category == 0) {
            myValue = PlayerState2.getInstance().storage.value;
        } else if (this.category == 2) {
            myValue = PlayerState2.getInstance().wallet.tag;
        } else if (this.category == 1 || this.category == 3) {
            myValue = ResourceStore.getCursorIndex();
        }
        // The player's line sits one pixel above the row after the last list entry, under a
        // separator bar, with its text 3 pixels lower.
        int infoY = this.startY + this.rowHeight * (this.visibleRows - 1) - 1;
        RenderUtil.drawBar(g, 4, infoY, GameData.screenWidth - 8, (byte) 0);
        infoY += 3;
        g.setColor(16776960);
        if (this.category == 3) {
            // For category 3 the name column shows the GameState2 title only when getState is
            // positive and is left blank otherwise.
            if (GameState2.getState() > 0) {
                g.drawString(GameState2.getTitle(), 10, infoY, 20);
            }
        } else {
            g.drawString(PlayerState2.getInstance().label, 10, infoY, 20);
        }
        baseY = GameData.screenWidth / 2 - 10;
        String myStr = formatValue(myValue);
        g.drawString(myStr, baseY, infoY, 20);
        g.setColor(930922);
        g.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        g.setColor(4948694);
        g.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        short coinY = (short) (GameData.screenHeight - 19);
        UiImages.drawCoin(g, GameData.screenWidth - 49, coinY, 0, 13);
    }

    /**
     * 格式化排行类别值
     * 
     * @param rawValue 原始值
     * @return 格式化文本
     */
    private String formatValue(int rawValue) {
        // Category 0 divides by 10000 and then keeps one leading digit, writing a star for each
        // dropped digit before the currency word; 1234567 becomes 123, then "1**" plus the word.
        // Category 1 keeps two leading digits, so 12345 becomes "12***". Categories 2 and 3 show
        // the plain number, and any other category gives an empty string.
        StringBuffer sb;
        int i;
        if (this.category == 0) {
            i = rawValue / 10000;
            sb = new StringBuffer();
            for (; i >= 10; i /= 10) {
                sb.append("*");
            }
            sb.append("\u0417\u043e\u043b\u043e\u0442\u043e");
            return new StringBuffer(String.valueOf(i)).append(sb.toString()).toString();
        } else if (this.category == 1) {
            i = rawValue;
            sb = new StringBuffer();
            for (; i >= 100; i /= 10) {
                sb.append("*");
            }
            return new StringBuffer(String.valueOf(i)).append(sb.toString()).toString();

        } else if (this.category == 2) {
            return new StringBuffer().append(rawValue).toString();
        } else if (this.category == 3) {
            return new StringBuffer().append(rawValue).toString();
        }
        return "";
    }
}
