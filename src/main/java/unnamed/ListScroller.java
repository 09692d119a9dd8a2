/*
 * Keeps a cursor and a scroll offset for a list of itemCount rows, of which visibleCount are shown
 * at once. moveUp and moveDown wrap around at either end and shift offset to keep the cursor
 * inside the window. Callers set itemCount and visibleCount before moving.
 */
package unnamed;

// Скроллящий список
public class ListScroller {

	public int cursor, offset, itemCount, visibleCount;

    public ListScroller() {
        this.cursor = 0;
        this.itemCount = 0;
    }

    public void moveUp() {
        if (--this.cursor < 0) {
            // wrap to the last item
            this.cursor = this.itemCount - 1;
            if (this.visibleCount < this.itemCount) {
                this.offset = this.itemCount - this.visibleCount;
            }
        } else if (this.cursor < this.offset + 1 && this.offset > 0) {
            --this.offset;
        }
    }

    public void moveDown() {
        if (++this.cursor >= this.itemCount) {
            this.offset = 0;
            this.cursor = 0;
        } else if (this.cursor >= this.visibleCount + this.offset - 1 && this.visibleCount + this.offset < this.itemCount) {
            ++this.offset;
        }
    }
}
