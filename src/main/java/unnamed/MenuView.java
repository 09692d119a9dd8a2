/*
 * Draws a shared pop-up menu of stacked text rows and turns key codes into row choices. The single
 * instance is created on first use and measures its row box once from RenderUtil's font. setItems
 * or setNumberedItems then loads the row strings, fixes the labelling mode and resets the
 * selection. After that, the key methods move or read the selection, and the draw methods paint
 * the rows using that same mode, selection and sizing. Key and draw calls rely on items having
 * been set first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuView
{
    /**
     * Created on the first getInstance call and kept afterwards, so its sizes reflect the font in
     * use at that moment.
     */
    private static MenuView instance;
    // 0: rows labelled with digits, 1: rows labelled with keyLabels
    private byte mode;
    private String[] items;
    /**
     * Width of the label column: the width of '#' plus 2 pixels, e.g. 6 + 2 = 8.
     */
    private int itemWidth = 0;
    private int paddingX = 0;
    private int paddingY = 0;
    private int boxWidth = 0;
    private int boxHeight = 0;
    /**
     * Row of the highlight. Moving never takes it below 0, nor to the row limit or beyond.
     */
    private int selected;
    /**
     * Mode 1 row labels in order; keyToIndex maps the matching codes 42, 48 and 35 to rows 0, 1
     * and 2.
     */
    private static final char[] keyLabels = { '*', '0', '#' };

    public MenuView() {
        this.measure();
    }

    private void measure() {
        this.itemWidth = RenderUtil.getFont().charWidth('#') + 2;
        this.paddingX = 5;
        this.paddingY = 5;
        this.boxWidth = this.paddingX * 2 + this.itemWidth + RenderUtil.getFont().charWidth('\u4f60') * 2;
        this.boxHeight = this.paddingY * 2 + RenderUtil.getFont().getHeight();
    }

    public static MenuView getInstance() {
        if (MenuView.instance == null) {
            MenuView.instance = new MenuView();
        }
        return MenuView.instance;
    }

    /**
     * Stores the array itself rather than a copy, selects mode 0 and puts the highlight back on
     * the first row.
     */
    public final void setItems(final String[] params) {
        this.items = params;
        this.mode = 0;
        this.selected = 0;
    }

    /**
     * Same as setItems but selects mode 1, whose rows are chosen with '*', '0' and '#'.
     */
    public final void setNumberedItems(final String[] items) {
        this.items = items;
        this.mode = 1;
        this.selected = 0;
    }

    /**
     * Returns the chosen row or -1. Codes 8 and 21 return the current selection. Codes 1 and 6
     * move it up or down by one and still return -1, so a move is never reported as a choice. In
     * mode 0, codes 49 to 57 ('1' to '9') pick rows 0 to 8 only if that row exists, e.g. 51 gives
     * 2. In mode 1, '*', '0' and '#' give 0, 1 and 2 without checking the row count.
     */
    public final int keyToIndex(final int keyCode) {
        if (keyCode == 8 || keyCode == 21) {
            return this.selected;
        }
        if (keyCode == 1) {
            if (this.selected > 0) {
                --this.selected;
            }
        }
        else if (keyCode == 6) {
            if (this.selected + 1 < this.items.length) {
                ++this.selected;
            }
        }
        else if (this.mode == 0) {
            if (keyCode >= 49 & keyCode <= 57) {
                final int index;
                if ((index = keyCode - 49) < this.items.length) {
                    return index;
                }
            }
        }
        else if (this.mode == 1) {
            if (keyCode == 42) {
                return 0;
            }
            if (keyCode == 48) {
                return 1;
            }
            if (keyCode == 35) {
                return 2;
            }
        }
        return -1;
    }

    /**
     * Same decoding as keyToIndex, but moves and digit choices are bounded by limit instead of the
     * item count. For example, with limit 3, code 52 ('4') returns -1 even when more items are
     * loaded.
     */
    public final int keyToIndexLimited(final int keyCode, final int limit) {
        if (keyCode == 8 || keyCode == 21) {
            return this.selected;
        }
        if (keyCode == 1) {
            if (this.selected > 0) {
                --this.selected;
            }
        }
        else if (keyCode == 6) {
            if (this.selected + 1 < limit) {
                ++this.selected;
            }
        }
        else if (this.mode == 0) {
            if (keyCode >= 49 & keyCode <= 57) {
                final int index;
                if ((index = keyCode - 49) < limit) {
                    return index;
                }
            }
        }
        else if (this.mode == 1) {
            if (keyCode == 42) {
                return 0;
            }
            if (keyCode == 48) {
                return 1;
            }
            if (keyCode == 35) {
                return 2;
            }
        }
        return -1;
    }

    public final void drawMenu(final Graphics graphics) {
        // Centers the box: (screenWidth - boxWidth) >> 1. For example, 240 and 42 give 99. Height is
        // boxHeight times the row count.
        this.drawMenuAt(graphics, GameData.screenWidth - this.boxWidth >> 1, GameData.screenHeight - this.boxHeight * this.items.length >> 1);
    }

    /**
     * Pulls the box left or up so its right and bottom edges stay 2 pixels inside the screen. For
     * example, with screen width 240, boxWidth 42 and x 210, the right edge is 252 > 238, so x
     * becomes 196. Positions already too far left or up are kept. Anchor 20 is Graphics.TOP |
     * Graphics.LEFT.
     */
    public final void drawMenuAt(final Graphics graphics, int x, int y) {
        final int length = this.items.length;
        if (x + this.boxWidth > GameData.screenWidth - 2) {
            x = GameData.screenWidth - 2 - this.boxWidth;
        }
        if (y + this.boxHeight * length > GameData.screenHeight - 2) {
            y = GameData.screenHeight - 2 - this.boxHeight * length;
        }
        // Resets the clip to the whole screen so the box is drawn in full, whatever clip an
        // earlier paint left.
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        graphics.setColor(2695725);
        graphics.fillRect(x, y, this.boxWidth, this.boxHeight * length);
        graphics.setColor(14065483);
        graphics.drawRect(x, y, this.boxWidth - 1, this.boxHeight * length);
        for (int i = 0; i < length; ++i) {
            if (this.selected == i) {
                graphics.setColor(7941428);
                // The highlight is inset by 2 pixels and is 3 pixels shorter than the row, which
                // keeps it clear of the border and the separator lines.
                graphics.fillRect(x + 2, y + i * this.boxHeight + 2, this.boxWidth - 4, this.boxHeight - 3);
            }
            graphics.setColor((this.selected == i) ? 16777215 : 14065483);
            if (this.mode == 0) {
                // Mode 0 labels are 1-based, so row 0 shows "1", matching the '1' key that
                // keyToIndex maps to row 0.
                graphics.drawString(new StringBuffer().append(i + 1).toString(), x + this.paddingX, y + i * this.boxHeight + this.paddingY, 20);
            }
            else {
                graphics.drawChar(MenuView.keyLabels[i], x + this.paddingX, y + i * this.boxHeight + this.paddingY, 20);
            }
            graphics.drawString(this.items[i], x + this.itemWidth + this.paddingX, y + i * this.boxHeight + this.paddingY, 20);
            // Separators are drawn only between rows, at each row's bottom edge.
            if (i < length - 1) {
                graphics.setColor(4209184);
                graphics.drawLine(x + 1, y + this.boxHeight * (i + 1), x + this.boxWidth - 2, y + this.boxHeight * (i + 1));
            }
        }
    }

    /**
     * Works like drawMenuAt, but row i shows items[indexes[i]]. Its label and highlight still
     * follow the position i, and the bottom edge is kept 25 pixels above the screen bottom instead
     * of 2.
     */
    public final void drawIndexedMenu(final Graphics graphics, final int[] indexes, int x, int y) {
        final int length = indexes.length;
        if (x + this.boxWidth > GameData.screenWidth - 2) {
            x = GameData.screenWidth - 2 - this.boxWidth;
        }
        if (y + this.boxHeight * length > GameData.screenHeight - 25) {
            y = GameData.screenHeight - 25 - this.boxHeight * length;
        }
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        graphics.setColor(2695725);
        graphics.fillRect(x, y, this.boxWidth, this.boxHeight * length);
        graphics.setColor(14065483);
        graphics.drawRect(x, y, this.boxWidth - 1, this.boxHeight * length);
        for (int i = 0; i < length; ++i) {
            if (this.selected == i) {
                graphics.setColor(7941428);
                graphics.fillRect(x + 2, y + i * this.boxHeight + 2, this.boxWidth - 4, this.boxHeight - 3);
            }
            graphics.setColor((this.selected == i) ? 16777215 : 14065483);
            if (this.mode == 0) {
                graphics.drawString(new StringBuffer().append(i + 1).toString(), x + this.paddingX, y + i * this.boxHeight + this.paddingY, 20);
            }
            else {
                graphics.drawChar(MenuView.keyLabels[i], x + this.paddingX, y + i * this.boxHeight + this.paddingY, 20);
            }
            graphics.drawString(this.items[indexes[i]], x + this.paddingX + this.itemWidth, y + i * this.boxHeight + this.paddingY, 20);
            if (i < length - 1) {
                graphics.setColor(4209184);
                graphics.drawLine(x + 1, y + this.boxHeight * (i + 1), x + this.boxWidth - 2, y + this.boxHeight * (i + 1));
            }
        }
    }

    /**
     * Moves the highlight back to the first row and leaves the loaded items and mode unchanged.
     */
    public final void reset() {
        this.selected = 0;
    }
}
