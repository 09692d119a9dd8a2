/*
 * Moves a highlight through a scrolling list using cursor, offset, itemCount and visibleCount from
 * ListScroller. The window follows the cursor, keeping one row of margin, and both ends wrap. A
 * negative cursor means no highlight, and the moves then only scroll the window.
 */
package unnamed;

public final class ListMenu extends ListScroller {

    public TileGrid scroller = new TileGrid();

    public String[] items;


    public final void moveUp(){

        if (cursor < 0)
        {
            if (offset > 0) offset--;
            return;
        }
        if(cursor > 0 )
        {
            cursor--;
            if(cursor < offset+1 && offset > 0)
            {
                offset--;
                return;
            }
        }
        else
        {
            // Wrapping to the bottom shows the last page; with 10 items and 4 visible, offset
            // becomes 6.
            cursor = itemCount-1;

            if(visibleCount < itemCount )
                offset = itemCount - visibleCount;
        }

    }


    public final void moveDown() {

        if (cursor < 0)
        {
            if ((visibleCount + offset) < itemCount)
                offset++;
            return;
        }
        if(cursor < itemCount-1)
        {
            cursor++;
            if(cursor >= (visibleCount + offset-1) && (visibleCount + offset)<itemCount)
            {
                offset++;
                return;
            }

        }
        else
        {
            offset = 0;
            cursor = 0;
        }
    }


}
