/*
 * Loads a tile map and its event tables from the static byte arrays into a GameData2 holder, then
 * draws it through a scrolling camera. loadMap parses mapFileData (the tile grid) and then
 * eventFileData (objects, blocked points, id lists, telpoint positions, image ids), and loads the
 * tile images. buildMap then sizes the view, renders a 2x2-pixel-per-tile minimap, and prefills an
 * off-screen buffer one tile larger than the view. scroll moves the camera within the map bounds
 * and repaints only the tile columns and rows that come into view; paint copies that wrapping
 * buffer to the screen and draws telpoints and objects over it. A static marker table holds
 * coloured dots drawn on the minimap.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapView {

    /**
     * Loaded on the first drawTelPoints call and reused after that.
     */
    public Image telPointImage;
    /**
     * Rebuilt by each buildMap from pixelBuffer, 2 * mapCols by 2 * mapRows pixels.
     */
    public static Image minimapImage;
    public int screenX;
    public int screenY;
    /**
     * Starts at the screen size; buildMap rounds the width down and the height up to whole tiles,
     * and caps both at the map size.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * Whole tiles across the view; scroll adds this offset to reach the tile at the leading right
     * edge.
     */
    private int startCol;
    private int startRow;
    public GameData2 mapData;
    /**
     * Off-screen tile buffer used as a wrap-around ring: a tile at map column c sits at buffer
     * column c mod bufferCols, so scrolling only redraws the edges.
     */
    public Image mapImage;
    public Graphics mapGraphics;
    public int tileWidth;
    public int tileHeight;
    /**
     * Each buffer dimension is one tile larger than the rounded view, so a view that is part-way
     * between tiles is still fully covered.
     */
    public int bufferWidth;
    public int bufferHeight;
    public int bufferCols;
    public int bufferRows;
    /**
     * Map size in pixels; the height carries the same padding that buildMap adds when it rounds
     * viewHeight up.
     */
    public int mapPixelWidth;
    public int mapPixelHeight;
    public int mapCols;
    public int mapRows;
    /**
     * bufferX/bufferY are the camera position inside the ring buffer, and paint uses them as the
     * wrap seam; the tile fields are the same positions in whole tiles.
     */
    private int bufferX;
    private int bufferY;
    private int bufferTileX;
    private int bufferTileY;
    private int clampedX;
    private int clampedY;
    private int tileX;
    private int tileY;
    /**
     * Top-left corner of the view in map pixels, kept within 0 to mapPixelWidth - viewWidth (and
     * the same for height) by scroll.
     */
    public int cameraX;
    public int cameraY;
    private static boolean mapReady;
    /**
     * One row per marker: minimap x, minimap y, colour, owner id. A colour of -1 marks the slot as
     * free.
     */
    public static int[][] markers;
    public static short currentMapId = -1;
    public static byte[] mapFileData = null;
    public static byte[] eventFileData = null;
    public static byte[] unusedData = null;
    /**
     * Runs 0 to 5 and moves on once per drawTelPoints call; shifted right by one, it gives sprite
     * frames 0, 0, 1, 1, 2, 2.
     */
    private int animFrame = 0;
    public static int[] pixelBuffer;

    /**
     * Must run after loadMap, because it reads the grid size, tiles, tile sheet and the focusRow,
     * mode and focusCol counts.
     */
    public final void buildMap() {
        this.screenX = 0;
        this.screenY = 0;
        this.viewWidth = GameData.screenWidth;
        this.viewHeight = GameData.screenHeight;
        this.tileWidth = 16;
        this.tileHeight = 16;
        this.mapCols = this.mapData.rankA;
        this.mapRows = this.mapData.rankB;
        this.mapPixelWidth = this.mapCols * this.tileWidth;
        // Example: screenHeight 250 and 10 rows gives 250 % 16 = 10, so 6 pixels of padding are
        // added and mapPixelHeight is 166.
        this.mapPixelHeight = this.mapRows * this.tileHeight + (this.viewHeight % this.tileHeight > 0 ? this.tileHeight - this.viewHeight % this.tileHeight : 0);
        allocPixelBuffer(this.mapCols, this.mapRows);
        // Blocked tiles are painted into the minimap
        for (int row = 0; row < this.mapRows; row++) {
            for (int col = 0; col < this.mapCols; col++) {
                if (RenderUtil.testBit7(this.mapData.tiles[row][col])) {
                    // The stride is the minimap width in pixels. Colour 0 is written with alpha
                    // 143.
                    fillPixelBlock(col, row, this.mapCols * 2, 0, 143);
                }
            }
        }
        // Paints each telpoint tile (tags holds the column, stamps the row) fully opaque, over any
        // blocked shading.
        for (int index = 0; index < this.mapData.focusCol; index++) {
            fillPixelBlock(this.mapData.tags[index], this.mapData.stamps[index], this.mapCols * 2, 16711935, 255);
        }
        // Passing true makes the alpha bytes of pixelBuffer take effect.
        MapView.minimapImage = Image.createRGBImage(MapView.pixelBuffer, this.mapCols * 2, this.mapRows * 2, true);
        // One slot for each focusRow entry and each mode entry, plus one more. New rows are all
        // zeros, so their colour is 0, not the free value -1.
        final int markerCount = this.mapData.focusRow + this.mapData.mode + 1;

        MapView.markers = new int[markerCount][4];
        // Width rounds down and height rounds up to a tile multiple: 250 becomes 240 wide, or 256
        // high.
        this.viewWidth -= this.viewWidth % this.tileWidth;
        this.viewHeight = ((this.viewHeight % this.tileHeight > 0) ? (this.viewHeight + (this.tileHeight - this.viewHeight % this.tileHeight)) : this.viewHeight);
        // If the view plus one spare tile would overrun the map, the view shrinks to the map, so
        // scroll's clamp range never goes negative. Example: 10 columns is 160 px, and 240 + 16 >
        // 160, so viewWidth becomes 160.
        if (this.viewWidth + this.tileWidth > this.mapPixelWidth) {
            this.viewWidth = this.mapPixelWidth;
        }
        if (this.viewHeight + this.tileHeight > this.mapPixelHeight) {
            this.viewHeight = this.mapPixelHeight;
        }
        // Example: a 240-pixel view gives startCol 15, bufferCols 16 and bufferWidth 256.
        this.startCol = this.viewWidth / this.tileWidth;
        this.startRow = this.viewHeight / this.tileHeight;
        this.bufferCols = this.startCol + 1;
        this.bufferRows = this.startRow + 1;
        this.bufferWidth = this.bufferCols * this.tileWidth;
        this.bufferHeight = this.bufferRows * this.tileHeight;
        this.mapImage = null;
        this.mapGraphics = null;
        // Dropping the old buffer before the collection lets its memory be reclaimed before the
        // new image is allocated.
        System.gc();
        this.mapImage = Image.createImage(this.bufferWidth, this.bufferHeight);
        this.mapGraphics = this.mapImage.getGraphics();
        this.mapGraphics.setColor(0);
        this.mapGraphics.fillRect(0, 0, this.bufferWidth, this.bufferHeight);
        // With all offsets at zero, buffer cell (0, 0) holds map tile (0, 0), which is what the
        // prefill below assumes.
        this.bufferX = 0;
        this.bufferY = 0;
        this.bufferTileX = 0;
        this.bufferTileY = 0;
        this.clampedX = 0;
        this.clampedY = 0;
        this.tileX = 0;
        this.tileY = 0;
        this.cameraX = 0;
        this.cameraY = 0;
        MapView.mapReady = false;
        // Prefills the buffer with the top-left part of the map, stopping at the map edge when the
        // map is smaller than the buffer.
        if (this.mapData.image != null) {
            for (int row = 0; row < this.bufferRows & row < this.mapData.rankB; row++) {
                for (int col = 0; col < this.bufferCols & col < this.mapData.rankA; col++) {
                    // The low bits pick the tile in the sheet and bit 6 is the flip flag; bit 7,
                    // the blocked flag, is not used for drawing.
                    final byte tileIndex = RenderUtil.getLowBits(this.mapData.tiles[row][col]);
                    final boolean flipped = RenderUtil.testBit6(this.mapData.tiles[row][col]);
                    RenderUtil.drawTile(this.mapGraphics, this.mapData.image, tileIndex, col * this.tileWidth, row * this.tileHeight, flipped);
                }
            }
        }
    }

    /**
     * Loads the tile sheet named by mapId and then one extra image per turn entry, named by
     * fileNames; paint selects among these extras through rowsA.
     */
    private void loadTileImages(int mapId, short[] fileNames) {
        this.mapData.image = RenderUtil.loadImage(new StringBuffer("map/").append(mapId).toString());
        this.mapData.images = new Image[this.mapData.turn];
        byte index = 0;
        while (index < this.mapData.images.length) {
            this.mapData.images[index] = RenderUtil.loadImage(new StringBuffer("map/").append(fileNames[index]).toString());
            ++index;
        }
    }

    /**
     * Clamps the move so the view stays inside the map. Example: mapPixelWidth 320, viewWidth 240,
     * cameraX 70, dx 16 gives 326 > 320, so stepX is 320 - 310 = 10.
     */
    public final void scroll(int dx, int dy) {
        int unusedX = 0;
        int unusedY = 0;
        int stepX;
        if (this.cameraX + dx < 0) {
            stepX = 0 - this.cameraX;
        } else if (this.cameraX + dx + this.viewWidth > this.mapPixelWidth) {
            stepX = this.mapPixelWidth - (this.cameraX + this.viewWidth);
        } else {
            stepX = dx;
        }
        int stepY;
        if (this.cameraY + dy < 0) {
            stepY = 0 - this.cameraY;
        } else if (this.cameraY + dy + this.viewHeight > this.mapPixelHeight) {
            stepY = this.mapPixelHeight - (this.cameraY + this.viewHeight);
        } else {
            stepY = dy;
        }
        this.cameraX += stepX;
        this.cameraY += stepY;
        // Redraw the newly exposed columns into the wrap-around buffer
        if (stepX != 0) {
            final int dir = (stepX < 0) ? -1 : 1;
            final int abs = Math.abs(stepX);
            // Columns to repaint are the whole tiles crossed plus one, capped at bufferCols.
            // Example: a step of 5 repaints 1, a step of 40 repaints 3, and a long jump repaints
            // the whole buffer once.
            final int count = (abs / this.tileWidth + 1 < this.bufferCols) ? (abs / this.tileWidth + 1) : this.bufferCols;
            // Recomputes the camera's map tile and its matching buffer tile; the vertical branch
            // below reads tileX and bufferTileX as updated here.
            this.clampedX = RenderUtil.wrapModulo(this.cameraX, 0, this.mapPixelWidth);
            this.bufferX = RenderUtil.wrapModulo(this.cameraX, 0, this.bufferWidth);
            this.tileX = RenderUtil.wrapModulo(this.clampedX / this.tileWidth, 0, this.mapCols);
            this.bufferTileX = RenderUtil.wrapModulo(this.bufferX / this.tileWidth, 0, this.bufferCols);

            // Moving right starts at the column startCol past the left edge, which is the new
            // right edge; moving left starts at the left edge. The -dir * step offset then walks
            // inward from that edge.
            final int colStart = RenderUtil.wrapModulo(this.tileX, (dir > 0) ? this.startCol : 0, this.mapCols);
            final int rowStart = RenderUtil.wrapModulo(this.tileY, 0, this.mapRows);
            final int colWrap = RenderUtil.wrapModulo(this.bufferTileX, (dir > 0) ? this.startCol : 0, this.bufferCols);
            final int rowWrap = RenderUtil.wrapModulo(this.bufferTileY, 0, this.bufferRows);
            if (count != 0) {
                for (int step = 0; step < count; step++) {
                    for (int line = 0; line < this.bufferRows; line++) {
                        // The same map tile is looked up twice, once for its tile index and once
                        // for its flip bit; the buffer cell is the map cell folded into the ring.
                        RenderUtil.drawTile(this.mapGraphics,
                                this.mapData.image,
                                RenderUtil.getLowBits(this.mapData.tiles[RenderUtil.wrapModulo(rowStart, line, this.mapRows)][RenderUtil.wrapModulo(colStart, -dir * step, this.mapCols)]),
                                RenderUtil.wrapModulo(colWrap, -dir * step, this.bufferCols) * this.tileWidth,
                                RenderUtil.wrapModulo(rowWrap, line, this.bufferRows) * this.tileHeight,
                                RenderUtil.testBit6(this.mapData.tiles[RenderUtil.wrapModulo(rowStart, line, this.mapRows)][RenderUtil.wrapModulo(colStart, -dir * step, this.mapCols)]));
                    }
                }
            }
        }
        // Redraw the newly exposed rows into the wrap-around buffer
        if (stepY != 0) {
            final int dir = (stepY < 0) ? -1 : 1;
            final int abs = Math.abs(stepY);
            // Same rule as the columns above: whole tiles crossed plus one, capped at bufferRows.
            final int count = (abs / this.tileHeight + 1 < this.bufferRows) ? (abs / this.tileHeight + 1) : this.bufferRows;
            this.clampedY = RenderUtil.wrapModulo(this.cameraY, 0, this.mapPixelHeight);
            this.bufferY = RenderUtil.wrapModulo(this.cameraY, 0, this.bufferHeight);
            this.tileY = RenderUtil.wrapModulo(this.clampedY / this.tileHeight, 0, this.mapRows);
            this.bufferTileY = RenderUtil.wrapModulo(this.bufferY / this.tileHeight, 0, this.bufferRows);
            // Uses the tileX just updated by the horizontal branch, so a diagonal move fills the
            // new rows from the new column origin.
            final int rowStart = RenderUtil.wrapModulo(this.tileY, (dir > 0) ? this.startRow : 0, this.mapRows);
            final int colStart = RenderUtil.wrapModulo(this.tileX, 0, this.mapCols);
            final int rowWrap = RenderUtil.wrapModulo(this.bufferTileY, (dir > 0) ? this.startRow : 0, this.bufferRows);
            final int colWrap = RenderUtil.wrapModulo(this.bufferTileX, 0, this.bufferCols);
            if (count != 0) {
                for (int step = 0; step < count; step++) {
                    for (int line = 0; line < this.bufferCols; line++) {
                        RenderUtil.drawTile(this.mapGraphics,
                                this.mapData.image,
                                RenderUtil.getLowBits(this.mapData.tiles[RenderUtil.wrapModulo(rowStart, -dir * step, this.mapRows)][RenderUtil.wrapModulo(colStart, line, this.mapCols)]),
                                RenderUtil.wrapModulo(colWrap, line, this.bufferCols) * this.tileWidth,
                                RenderUtil.wrapModulo(rowWrap, -dir * step, this.bufferRows) * this.tileHeight,
                                RenderUtil.testBit6(this.mapData.tiles[RenderUtil.wrapModulo(rowStart, -dir * step, this.mapRows)][RenderUtil.wrapModulo(colStart, line, this.mapCols)]));
                    }
                }
            }
        }
    }

    /**
     * The ring buffer's seam at (bufferX, bufferY) can split the view into as many as four
     * rectangles. Example: bufferWidth 256, bufferX 200 and viewWidth 240 give copyWidth 56, taken
     * from buffer x 200, and restWidth 184, taken from buffer x 0 and drawn at screen x 56.
     */
    public final void paint(Graphics graphics) {
        int unused = 0;
        final int copyWidth = this.bufferWidth - this.bufferX <= this.viewWidth ? (this.bufferWidth - this.bufferX) : this.viewWidth;
        final int copyHeight = this.bufferHeight - this.bufferY <= this.viewHeight ? (this.bufferHeight - this.bufferY) : this.viewHeight;
        final int restWidth = this.viewWidth - copyWidth;
        final int restHeight = this.viewHeight - copyHeight;
        if (copyWidth > 0 && copyHeight > 0) {
            drawImageRegion(graphics, this.mapImage, this.bufferX, this.bufferY, copyWidth, copyHeight, this.screenX + 0, this.screenY + 0);
        }
        // Bottom-right piece, taken from the buffer origin where both axes have wrapped.
        if (restWidth > 0 && restHeight > 0) {
            drawImageRegion(graphics, this.mapImage, 0, 0, restWidth, restHeight, this.screenX + copyWidth, this.screenY + copyHeight);
        }
        if (copyWidth > 0 && restHeight > 0) {
            drawImageRegion(graphics, this.mapImage, this.bufferX, 0, copyWidth, restHeight, this.screenX + 0, this.screenY + copyHeight);
        }
        if (restWidth > 0 && copyHeight > 0) {
            drawImageRegion(graphics, this.mapImage, 0, this.bufferY, restWidth, copyHeight, this.screenX + copyWidth, this.screenY + 0);
        }
        // Telpoints and objects are drawn after the tiles so that they appear on top.
        this.drawTelPoints(graphics);
        final short total = this.mapData.total;
        for (int index = 0; index < total; index++) {
            // Only entries whose bytesC is 0 are drawn here; entries with bytesC 1 are also copied
            // into the compact tables by loadEventData.
            if (this.mapData.bytesC[index] == 0 && RenderUtil.rectsIntersect(this.mapData.shortsA[index],
                    this.mapData.shortsB[index],
                    this.mapData.bytesA[index],
                    this.mapData.bytesB[index],
                    this.cameraX, this.cameraY, this.viewWidth, this.viewHeight)) {
                // Clips to the object's box in screen space and shifts the image by rowsB and
                // rowsC, so only that part of the image appears. Anchor 20 is TOP | LEFT.
                graphics.setClip(this.mapData.shortsA[index] - this.cameraX, this.mapData.shortsB[index] - this.cameraY, this.mapData.bytesA[index], this.mapData.bytesB[index]);
                graphics.drawImage(this.mapData.images[this.mapData.rowsA[index]], this.mapData.shortsA[index] - this.cameraX - this.mapData.rowsB[index],
                        this.mapData.shortsB[index] - this.cameraY - this.mapData.rowsC[index], 20);
            }
        }
        // Restores a full-screen clip, because the object loop leaves the last object's clip set.
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    /**
     * Layout: one skipped byte, a column-count byte, a row-count byte, a little-endian short
     * naming the tile sheet (score), then one byte per tile in row-major order.
     */
    private void loadMapData(boolean load) throws IOException {
        if (load) {
            ItemStore.getInstance();
            final DataInputStream dataInputStream = ItemStore.openBytes(MapView.mapFileData);
            dataInputStream.readByte();
            this.mapData.rankA = dataInputStream.readByte();
            this.mapData.rankB = dataInputStream.readByte();
            this.mapData.score = RenderUtil.readLittleEndianShort(dataInputStream);
            this.mapData.tiles = new short[this.mapData.rankB][this.mapData.rankA];
            for (int row = 0; row < this.mapData.rankB; row++) {
                for (int col = 0; col < this.mapData.rankA; col++) {
                    this.mapData.tiles[row][col] = dataInputStream.readByte();
                    if (this.mapData.tiles[row][col] < 0) {
                        // readByte is signed, so tile bytes from 128 up come back negative;
                        // masking restores 0 to 255, so the bit 6 and bit 7 flags read correctly.
                        // Example: 0x85 reads as -123 and is stored as 133.
                        this.mapData.tiles[row][col] = (short)(this.mapData.tiles[row][col] & 0xFF);
                    }
                }
            }
            dataInputStream.close();
        }
    }

    /**
     * Header: three skipped bytes, a length-prefixed UTF-8 title, then five count bytes (total,
     * focusRow, mode, focusCol, turn). The sections follow in that order, each present only if its
     * count is above zero.
     */
    private void loadEventData(boolean load) throws IOException {
        if (load) {
            ItemStore.getInstance();
            final DataInputStream dataInputStream = ItemStore.openBytes(MapView.eventFileData);
            // count, speed and mood are running counters for the sections below, so they must
            // start at zero.
            this.mapData.count = 0;
            this.mapData.speed = 0;
            this.mapData.mood = 0;
            dataInputStream.readByte();
            dataInputStream.readByte();
            dataInputStream.readByte();
            this.mapData.title = RenderUtil.readByteLengthUtf8(dataInputStream);
            this.mapData.total = dataInputStream.readByte();
            this.mapData.focusRow = dataInputStream.readByte();
            this.mapData.mode = dataInputStream.readByte();
            this.mapData.focusCol = dataInputStream.readByte();
            this.mapData.turn = dataInputStream.readByte();
            // Each object record is 13 bytes: three little-endian shorts, two bytes, two more
            // shorts and a bytesC byte.
            if (this.mapData.total > 0) {
                this.mapData.rowsA = new short[this.mapData.total];
                this.mapData.rowsB = new short[this.mapData.total];
                this.mapData.rowsC = new short[this.mapData.total];
                this.mapData.bytesA = new byte[this.mapData.total];
                this.mapData.bytesB = new byte[this.mapData.total];
                this.mapData.shortsA = new short[this.mapData.total];
                this.mapData.shortsB = new short[this.mapData.total];
                this.mapData.bytesC = new byte[this.mapData.total];
                for (int index = 0; index < this.mapData.total; index++) {
                    this.mapData.rowsA[index] = RenderUtil.readLittleEndianShort(dataInputStream);
                    this.mapData.rowsB[index] = RenderUtil.readLittleEndianShort(dataInputStream);
                    this.mapData.rowsC[index] = RenderUtil.readLittleEndianShort(dataInputStream);
                    this.mapData.bytesA[index] = dataInputStream.readByte();
                    this.mapData.bytesB[index] = dataInputStream.readByte();
                    this.mapData.shortsA[index] = RenderUtil.readLittleEndianShort(dataInputStream);
                    this.mapData.shortsB[index] = RenderUtil.readLittleEndianShort(dataInputStream);
                    this.mapData.bytesC[index] = dataInputStream.readByte();
                    if (this.mapData.bytesC[index] == 1) {
                        ++this.mapData.count;
                    }
                }
                this.mapData.shortsC = new short[this.mapData.count];
                this.mapData.shortsD = new short[this.mapData.count];
                this.mapData.shortsE = new short[this.mapData.count];
                this.mapData.shortsF = new short[this.mapData.count];
                this.mapData.shortsG = new short[this.mapData.count];
                this.mapData.bytesD = new byte[this.mapData.count];
                this.mapData.bytesE = new byte[this.mapData.count];
                // Second pass: copies each bytesC == 1 record, in file order, into tables sized by
                // count.
                byte writeIndex = 0;
                for (int index = 0; index < this.mapData.total; index++) {
                    if (this.mapData.bytesC[index] == 1) {
                        this.mapData.shortsC[writeIndex] = this.mapData.rowsA[index];
                        this.mapData.shortsD[writeIndex] = this.mapData.rowsB[index];
                        this.mapData.shortsE[writeIndex] = this.mapData.rowsC[index];
                        this.mapData.bytesD[writeIndex] = this.mapData.bytesA[index];
                        this.mapData.bytesE[writeIndex] = this.mapData.bytesB[index];
                        this.mapData.shortsF[writeIndex] = this.mapData.shortsA[index];
                        this.mapData.shortsG[writeIndex] = this.mapData.shortsB[index];
                        ++writeIndex;
                    }
                }
            }
            if (this.mapData.focusRow > 0) {
                // hp is a fixed 20-entry table of distinct ids, and mood counts how many of them
                // are in use.
                this.mapData.hp = new short[20];
                this.mapData.flags = new byte[this.mapData.focusRow];
                this.mapData.timers = new short[this.mapData.focusRow];
                this.mapData.states = new byte[this.mapData.focusRow];
                this.mapData.counters = new byte[this.mapData.focusRow];
                for (int index = 0; index < this.mapData.focusRow; index++) {
                    int found = 1;
                    // Each focusRow record is 5 bytes: a byte, a little-endian id, then a column
                    // (states) and a row (counters), which tileAt treats as blocked.
                    this.mapData.flags[index] = dataInputStream.readByte();
                    this.mapData.timers[index] = RenderUtil.readLittleEndianShort(dataInputStream);
                    this.mapData.states[index] = dataInputStream.readByte();
                    this.mapData.counters[index] = dataInputStream.readByte();
                    // Replace the raw id with its index in the table of distinct ids
                    this.mapData.direction = this.mapData.mood;
                    // The scan has no break, but ids are only added to hp when not already
                    // present, so at most one entry can match. Example: ids 7, 9, 7 leave hp as
                    // [7, 9], timers as [0, 1, 0] and mood as 2.
                    for (byte k = 0; k < this.mapData.mood; k++) {
                        if (this.mapData.hp[k] == this.mapData.timers[index]) {
                            found = 0;
                            this.mapData.direction = k;
                        }
                    }
                    if (found != 0) {
                        this.mapData.hp[this.mapData.mood] = this.mapData.timers[index];
                        ++this.mapData.mood;
                    }
                    this.mapData.timers[index] = this.mapData.direction;
                }
            }
            // Each record is 4 bytes: a little-endian id, a marks byte and a hits byte. The ids
            // are deduplicated into xs (counted by speed), and ys then holds the index into xs, as
            // in the section above.
            if (this.mapData.mode > 0) {
                this.mapData.xs = new short[20];
                this.mapData.ys = new short[this.mapData.mode];
                this.mapData.marks = new byte[this.mapData.mode];
                this.mapData.hits = new byte[this.mapData.mode];
                for (int index = 0; index < this.mapData.mode; index++) {
                    int found = 1;
                    this.mapData.ys[index] = RenderUtil.readLittleEndianShort(dataInputStream);
                    this.mapData.marks[index] = dataInputStream.readByte();
                    this.mapData.hits[index] = dataInputStream.readByte();
                    this.mapData.direction = this.mapData.speed;
                    for (byte k = 0; k < this.mapData.speed; k++) {
                        if (this.mapData.xs[k] == this.mapData.ys[index]) {
                            found = 0;
                            this.mapData.direction = k;
                        }
                    }
                    if (found != 0) {
                        this.mapData.xs[this.mapData.speed] = this.mapData.ys[index];
                        ++this.mapData.speed;
                    }
                    this.mapData.ys[index] = (short)this.mapData.direction;
                }
            }
            // Each telpoint record is 6 bytes: a column, a row, and four bytes that are skipped.
            if (this.mapData.focusCol > 0) {
                this.mapData.tags = new byte[this.mapData.focusCol];
                this.mapData.stamps = new byte[this.mapData.focusCol];
                for (int index = 0; index < this.mapData.focusCol; index++) {
                    this.mapData.tags[index] = dataInputStream.readByte();
                    this.mapData.stamps[index] = dataInputStream.readByte();
                    dataInputStream.skip(4L);
                }
            }
            // One little-endian image id per extra image; loadTileImages builds names from these.
            if (this.mapData.turn > 0) {
                this.mapData.scores = new short[this.mapData.turn];
                for (int index = 0; index < this.mapData.turn; index++) {
                    this.mapData.scores[index] = RenderUtil.readLittleEndianShort(dataInputStream);
                }
            }
            dataInputStream.close();
        }
        // Runs even when load is false. Example: mode 2, focusRow 3, count 1 gives 2 + 3 + 1 + 3 +
        // 20 = 29, then 30 after the increment.
        this.mapData.level = (byte)(this.mapData.mode + this.mapData.focusRow + this.mapData.count + 3 + 20);
        ++this.mapData.level;
    }

    public final void loadMap(short id) {
        String idText;
        if (id / 1000 > 0) {
            idText = new StringBuffer().append(id).toString();
        }
        else if (id / 100 > 0) {
            idText = new StringBuffer("0").append(id).toString();
        }
        else if (id / 10 > 0) {
            idText = new StringBuffer("00").append(id).toString();
        }
        else {
            idText = new StringBuffer("000").append(id).toString();
        }
        // An IOException from either parser is caught, and loading carries on to the images with
        // whatever fields were filled before the failure.
        try {
            this.loadMapData(true);
            this.loadEventData(true);
        }
        catch (IOException ex) {}
        // Runs after the event data because it needs turn and scores from that section, as well as
        // score from the map data.
        this.loadTileImages(this.mapData.score, this.mapData.scores);
    }

    /**
     * Pads the id to four digits: 7 becomes 0007, 42 becomes 0042, 315 becomes 0315, and 1234
     * stays as it is. A negative id takes the last branch.
     */
    public static String[] getMapFileNames(short id) {
        String idText;
        if (id / 1000 > 0) {
            idText = new StringBuffer().append(id).toString();
        }
        else if (id / 100 > 0) {
            idText = new StringBuffer("0").append(id).toString();
        }
        else if (id / 10 > 0) {
            idText = new StringBuffer("00").append(id).toString();
        }
        else {
            idText = new StringBuffer("000").append(id).toString();
        }
        final String[] names;
        (names = new String[2])[0] = new StringBuffer("nk/").append(idText).append(".map").toString();
        names[1] = new StringBuffer("nk/").append(idText).append(".mdp").toString();
        return names;
    }

    /**
     * Takes pixel coordinates on a fixed 16-pixel grid. Returns -2 outside the map, -1 for a bit-7
     * tile or a focusRow position, and 1 otherwise. Example: (35, 20) is column 2, row 1.
     */
    public final byte tileAt(int x, int y) {
        if (y < 0 || y >= (this.mapData.rankB * 16) || x < 0 || x >= (this.mapData.rankA * 16)) {
            return -2;
        }
        final int tileCol = x / 16;
        final int tileRow = y / 16;
        if (RenderUtil.testBit7(this.mapData.tiles[tileRow][tileCol])) {
            return -1;
        }
        byte index = 0;
        while (index < this.mapData.focusRow) {
            if (tileCol == this.mapData.states[index] && tileRow == this.mapData.counters[index]) {
                return -1;
            }
            ++index;
        }
        return 1;
    }

    /**
     * Returns 100 plus the index of the first telpoint on the tile under (x, y), or -1 if there is
     * none. Integer division truncates toward zero, so small negative coordinates land in tile 0.
     */
    public final byte objectAt(int x, int y) {
        final int tileRow = y / 16;
        final int tileCol = x / 16;
        for (byte index = 0; index < this.mapData.focusCol; ++index) {
            if (tileCol == this.mapData.tags[index] && tileRow == this.mapData.stamps[index]) {
                return (byte)(100 + index);
            }
        }
        return -1;
    }

    /**
     * Frees the tables listed below. The fields read by paint, tileAt and objectAt are
     * kept, so those still work afterwards.
     */
    public final void releaseData() {
        this.mapData.scores = null;
        this.mapData.flags = null;
        this.mapData.hp = null;
        this.mapData.ys = null;
        this.mapData.xs = null;
        this.mapData.marks = null;
        this.mapData.hits = null;
        this.mapData.shortsD = null;
        this.mapData.shortsE = null;
        this.mapData.shortsC = null;
        this.mapData.shortsF = null;
        this.mapData.shortsG = null;
        this.mapData.bytesD = null;
        this.mapData.bytesE = null;
        this.mapData.timers = null;
        MapView.mapReady = false;
        System.gc();
    }

    /**
     * Each telpoint is shown as a 16x16 window into a strip of 16-pixel frames; shifting the image
     * left by frame * 16 selects the frame.
     */
    private void drawTelPoints(Graphics graphics) {
        if (this.telPointImage == null) {
            this.telPointImage = RenderUtil.loadImage("telpoint");
        }
        final int frame = this.animFrame >> 1;
        // Resets the clip first so the visibility test and setClip start from the whole screen
        // rather than from a clip left by an earlier draw.
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        for (byte index = 0; index < this.mapData.focusCol; index++) {
            final short px = (short)(this.mapData.tags[index] * 16);
            final short py = (short)(this.mapData.stamps[index] * 16);
            // The visibility box is 32 pixels tall, but only 16 pixels, starting 2 below the tile
            // top, are drawn.
            if (RenderUtil.rectsIntersect(px, py, 16, 32, this.cameraX, this.cameraY, this.viewWidth, this.viewHeight)) {
                graphics.setClip(px - this.cameraX, py - this.cameraY + 2, 16, 16);
                graphics.drawImage(this.telPointImage, px - this.cameraX - frame * 16, py - this.cameraY + 2, 20);
            }
        }
        this.animFrame = (this.animFrame + 1) % 6;
    }

    /**
     * Draws a sub-rectangle of the image by clipping to the destination box and offsetting the
     * whole image, then restores the caller's clip. setClip replaces the clip rather than
     * narrowing it.
     */
    private static void drawImageRegion(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int dstX, int dstY) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        graphics.setClip(dstX, dstY, width, height);
        graphics.drawImage(image, dstX - srcX, dstY - srcY, 20);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static boolean isMapReady() {
        return MapView.mapReady;
    }

    public static void setMapReady(final boolean ready) {
        MapView.mapReady = ready;
    }

    // Each map tile becomes a 2x2 pixel block in the minimap
    private static void allocPixelBuffer(final int width, final int height) {
        // Every pixel starts with one fixed ARGB value, which fillPixelBlock then overwrites tile
        // by tile.
        MapView.pixelBuffer = new int[2 * width * (2 * height)];
        for (int index = 0; index < MapView.pixelBuffer.length; ++index) {
            MapView.pixelBuffer[index] = -1879251799;
        }
    }

    private static void fillPixelBlock(final int x, final int y, final int stride, final int color, final int alpha) {
        // Example: x 3, y 1 and stride 40 give offset 86, so 86, 87, 126 and 127 are written. The
        // colour must fit in 24 bits so the addition does not disturb the alpha byte.
        final int offset = 2 * y * stride + 2 * x;
        MapView.pixelBuffer[offset] = (alpha << 24) + color;
        MapView.pixelBuffer[offset + 1] = (alpha << 24) + color;
        MapView.pixelBuffer[offset + stride] = (alpha << 24) + color;
        MapView.pixelBuffer[offset + stride + 1] = (alpha << 24) + color;
    }

    /**
     * Leaves the clip set to the minimap box; the caller must reset it.
     */
    private static void drawMinimapImage(Graphics graphics, int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(MapView.minimapImage, x, y, 20);
    }

    public final void paintMiniMap(Graphics graphics, int offsetY) {
        // The panel is 2 * mapCols + 6 wide, and its right edge sits 3 pixels inside screenWidth.
        // With screenWidth 240 and 20 columns, left is 191 and the panel ends at 237. The image is
        // inset 3 pixels.
        final int left = GameData.screenWidth - 3 - 2 * this.mapCols - 6;
        // The panel sits 16 pixels below offsetY, and the image and markers are inset 3 pixels
        // from its corner.
        final int top = 16 + offsetY;
        drawMinimapImage(graphics, left + 3, top + 3, 2 * this.mapCols, 2 * this.mapRows);
        drawMarkers(graphics, left + 3, top + 3);
        // The clip is widened again before the panel frame is drawn, so the frame is not cut off
        // by the minimap clip.
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        GameMenu.drawPanel(graphics, (byte) 4, left, top, 2 * this.mapCols + 6, 2 * this.mapRows + 6, -1);
    }

    /**
     * Frees every slot owned by the id, duplicates included, so findFreeMarkerSlot can return
     * them.
     */
    public static void removeMarker(int id) {
        for (int index = 0; index < MapView.markers.length; ++index) {
            if (MapView.markers[index][3] == id) {
                MapView.markers[index][2] = -1;
                MapView.markers[index][3] = -1;
            }
        }
    }

    /**
     * Coordinates are in minimap pixels, and each dot is 2x2, the same size as one minimap tile.
     */
    private static void drawMarkers(Graphics graphics, int offsetX, int offsetY) {
        for (int index = 0; index < MapView.markers.length; ++index) {
            if (MapView.markers[index][2] != -1) {
                final int x = offsetX + MapView.markers[index][0];
                final int y = offsetY + MapView.markers[index][1];
                graphics.setColor(MapView.markers[index][2]);
                graphics.fillRect(x, y, 2, 2);
            }
        }
    }

    /**
     * Unlike addMarker, x and y are taken as minimap pixels and not doubled; every slot with this
     * id moves.
     */
    public static void moveMarker(int id, int x, int y) {
        for (int index = 0; index < MapView.markers.length; ++index) {
            if (MapView.markers[index][3] == id) {
                MapView.markers[index][0] = x;
                MapView.markers[index][1] = y;
            }
        }
    }

    /**
     * Converts tile coordinates to minimap pixels by doubling, so tile (5, 3) becomes (10, 6). The
     * slot is written without checking whether it is free; the return value lets callers fill
     * consecutive slots.
     */
    public static int addMarker(final int tileX, final int tileY, final int kind, final int id, final int slot) {
        MapView.markers[slot][0] = 2 * tileX;
        MapView.markers[slot][1] = 2 * tileY;
        MapView.markers[slot][2] = kind;
        MapView.markers[slot][3] = id;
        return slot + 1;
    }

    /**
     * Returns the first slot whose colour is -1, or -1 when none is free.
     */
    public static int findFreeMarkerSlot() {
        for (int index = 0; index < MapView.markers.length; ++index) {
            if (MapView.markers[index][2] == -1) {
                return index;
            }
        }
        return -1;
    }
}
