/*
 * Shows a list of chat channels in which each row except the first toggles one bit of
 * PlayerState2.kind. Left and right keys (0 or 2) flip the bit at once and mark the screen dirty.
 * The new byte is sent to the server only when the player selects a row, goes back or exits, and
 * only if something changed. Selecting a row also opens scene 7 with the chat log filtered to that
 * channel, or with no filter for row 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// ========== 设置界面 ==========
// 处理 "设置" 界面。
public final class SettingsScreen extends Screen {
    private SceneManager owner;
    public static final String[] tabNames = {"Чат-комната", "Приват", "Команда", "Локация", "Клан", "Раса", "Мир"};
    /**
     * Set by any toggle and cleared by applySelection, so one packet covers several toggles.
     */
    private boolean dirty;
    public ListScroller list;

    public SettingsScreen(final SceneManager owner) {
        this.owner = owner;
        (this.list = new ListScroller()).itemCount = SettingsScreen.tabNames.length;
        // Widths from 129 to 208 show 6 rows and wider screens show all 7; at 128 or below
        // visibleCount is not set here.
        if (GameData.screenWidth <= 208 && GameData.screenWidth > 128) {
            this.list.visibleCount = 6;
        } else if (GameData.screenWidth > 208) {
            this.list.visibleCount = SettingsScreen.tabNames.length;
        }
        GameMenu.setupMarquee();
        this.enter();
    }

    public final void enter() {
        this.dirty = false;
        GameMenu.setDismissed(false);
    }

    public final void leave() {
        this.dirty = false;
    }

    /**
     * Requests a repaint on every tick, so the list and marquee are redrawn continuously.
     */
    public final void update() {
        GameThread.repaintPending = true;
    }

    public final void handleKey(final int n) {
        // While a message is showing, keys 5, 21 and 22 only dismiss it, and every other key is
        // ignored.
        if (GameMenu.isDismissed()) {
            if (n == 5 || n == 21 || n == 22) {
                GameMenu.setDismissed(false);
            }
            return;
        }
        if (n == 5 || n == 21) {
            if (this.dirty) {
                this.applySelection();
            }
            this.openSetting(this.list.cursor);
        } else if (n == 22) {
            if (this.dirty) {
                this.applySelection();
            }
            this.owner.removeScene(4);
            this.owner.changeScene(0);
        } else if (n == 10) {
            if (this.dirty) {
                this.applySelection();
            }
            this.owner.removeScene(4);
            GameEngine.setState(1);
        } else if (n == 3) {
            this.list.moveUp();
        } else if (n == 1) {
            this.list.moveDown();
        } else if (n == 0 || n == 2) {
            // Row 0 has no flag of its own, so it cannot be toggled.
            if (this.list.cursor > 0) {
                final PlayerState2 player = PlayerState2.getInstance();
                final byte kind = player.kind;
                final byte code = toSettingCode(this.list.cursor);
                (player).kind = RenderUtil.setFlag(kind, code, !RenderUtil.hasFlag(kind, code));
                this.dirty = true;
            }
        }
    }

    private void applySelection() {
        this.dirty = false;
        final PlayerState2 player = PlayerState2.getInstance();
        PacketRouter.sendByteParam(player.stage, (byte) 1, player.kind);
    }

    private void openSetting(final int n) {
        // Row 0 clears the filter with -1; other rows filter on the same bit the row toggles.
        ChatLog.setFilter((n == 0) ? -1 : toSettingCode(n));
        (this.owner).setScene(7);
        SceneManager.setFrameDelay(4);
    }

    public final void paint(final Graphics graphics) {
        GameMenu.drawHeader(graphics, "Настройки", null);
        GameMenu.drawPanel(graphics, (byte) 1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
        RenderUtil.drawStripedBackground(graphics, 3, 28, GameData.screenWidth - 6, this.list.visibleCount * 21 + 1, 21, new byte[]{0, 1});
        this.drawList(graphics);
        GameMenu.drawMarquee(graphics);
        GameMenu.drawHint(graphics, "ОК - выбор", 4456259);
        graphics.setColor(930922);
        graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        graphics.setColor(4948694);
        graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomBar(graphics);
        if (GameMenu.isDismissed()) {
            GameMenu.drawMessage(graphics);
        }
        GameMenu.drawBottomBar(graphics);
    }

    private void drawList(final Graphics graphics) {
        if (this.list.itemCount <= 0) {
            return;
        }
        int rowWidth;
        // A scrollbar appears only when rows overflow; that also keeps the divisor below positive.
        // With 7 items, 6 visible and offset 1, the thumb is at 1*100/1 = 100 percent.
        if (this.list.itemCount > this.list.visibleCount && this.list.itemCount * 21 >= 80) {
            GameMenu.drawPanelFrame(graphics, GameData.screenWidth - 19, 28, this.list.visibleCount * 21 + 1, this.list.offset * 100 / (this.list.itemCount - this.list.visibleCount));
            rowWidth = GameData.screenWidth - 8 - 15;
        } else {
            rowWidth = GameData.screenWidth - 8;
        }
        final int n = rowWidth - 12;
        final PlayerState2 instance = PlayerState2.getInstance();
        for (int i = this.list.offset; i < this.list.offset + this.list.visibleCount && i < this.list.itemCount; ++i) {
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            // Rows are 21 pixels tall, starting at y = 28, counted from the first visible row.
            final int n2 = 28 + 21 * (i - this.list.offset) + 0;
            if (i == this.list.cursor) {
                final int n3 = n2;
                RenderUtil.fillLayerBackground(graphics, RenderUtil.buildTileGrid(rowWidth, 22), 4, n3, 2, GameData.codeValues[2]);
                graphics.setColor(14065483);
            } else {
                graphics.setColor(16777215);
            }
            final int length = SettingsScreen.tabNames[i].length();
            // Centres the text vertically in the 21-pixel row.
            final int n4 = n2 + (21 - graphics.getFont().getHeight() >> 1);
            if (length > 4) {
                // On 128-pixel screens, names longer than 4 characters are cut to 3 characters
                // plus "...".
                if (GameData.screenWidth == 128) {
                    graphics.drawString(new StringBuffer(String.valueOf(SettingsScreen.tabNames[i].substring(0, 3))).append("...").toString(), 10, n4, 20);
                } else {
                    graphics.drawString(SettingsScreen.tabNames[i], 10, n4, 20);
                }
            } else {
                graphics.drawString(SettingsScreen.tabNames[i], 10, n4, 20);
            }
            if (i > 0) {
                // Status text is right-aligned (anchor 24, TOP|RIGHT) at rowWidth - 8, so it
                // shifts left when the scrollbar takes 15 pixels.
                graphics.drawString(RenderUtil.hasFlag(instance.kind, toSettingCode(i)) ? "Включить" : "Отключить", 4 + n, n4, 24);
                if (i == this.list.cursor) {
                    // The arrows sit around the status text. The left one is placed by the width
                    // of "Включить" minus its own 11 pixels, and both are centred on the font
                    // height.
                    UiImages.drawArrowLeft(graphics, 4 + n - 11 - graphics.getFont().stringWidth("Включить"), n4 + (graphics.getFont().getHeight() - 11 >> 1));
                    UiImages.drawArrowRight(graphics, 4 + n + 2, n4 + (graphics.getFont().getHeight() - 11 >> 1));
                }
            }
        }
    }

    // 列表行号到频道标志位的映射
    private static byte toSettingCode(final int n) {
        int n2 = -1;
        if (n == 1) {
            n2 = 5;
        } else if (n == 2) {
            n2 = 3;
        } else if (n == 3) {
            n2 = 2;
        } else if (n == 4) {
            n2 = 4;
        } else if (n == 5) {
            n2 = 1;
        } else if (n == 6) {
            n2 = 0;
        }
        return (byte) n2;
    }
}
