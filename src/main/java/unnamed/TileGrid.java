/*
 * Plain holder of a short cell matrix plus minX, minY, width and height.
 */
package unnamed;

public final class TileGrid {

    public short[][] cells;
    public int minX;
    public int minY;
    public int height;
    public int width;
}
