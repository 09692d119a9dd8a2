/*
 * Loads a sprite's part table, action lists and frame layouts from little-endian 16-bit resource
 * files under /sprite/bin/, then derives each frame's pixel size. Each file holds its entry count
 * at short index 2, with data from index 3 on. Parts are 4 shorts each, actions are
 * length-prefixed frame lists, and frames are part-count-prefixed triples. drawFrame renders one
 * frame by drawing each referenced part's texture region through RenderUtil, mirrored when the
 * part index is negative.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteData {

    public short[][] partTable;     // part definitions: [4] = {texX, texY, w, h}
    public short[][] actions;       // action sequences: variable length arrays of frame indices
    public short[][][] frames;      // frame composition: [numParts][3] each = {part (negative = flipped), x, y}
    public short partCount;
    public short actionCount;
    public short frameTotal;
    public short frameCount;
    /**
     * One {width, height} pair per frame, filled by computeFrameSizes; a frame left null by
     * loading keeps {0, 0}.
     */
    public short[][] frameSizes;

    public SpriteData() {
    }

    public SpriteData(String prefix) {
        partTable = loadParts(prefix + "_mod.bin");
        actions = loadActions(prefix + "_act.bin");
        frames = loadFrames(prefix + "_frame.bin");
        frameCount = frameTotal;
        computeFrameSizes();
    }

    /**
     * The part table comes from a file named by suffix, so it can differ from the prefix used for
     * the action and frame files.
     */
    public SpriteData(String prefix, String suffix) {
        partTable = loadParts("png" + suffix + "_mod.bin");
        actions = loadActions(prefix + "_act.bin");
        frames = loadFrames(prefix + "_frame.bin");
        frameCount = frameTotal;
        computeFrameSizes();
    }

    /**
     * Width is the rightmost part edge minus the leftmost part origin over all parts of a frame:
     * parts at x 0 with width 16 and at x 10 with width 8 give edges {16, 18} and origins {0, 10},
     * so the width is 18 - 0 = 18; height is worked out the same way on y.
     */
    private void computeFrameSizes() {
        frameSizes = new short[frameCount][2];
        for (short i = 0; i < frameCount; i++) {
            if (frames[i] != null) {
                short[] absX = new short[frames[i].length];
                short[] absY = new short[frames[i].length];
                short[] relX = new short[frames[i].length];
                short[] relY = new short[frames[i].length];
                short parts = (short) absX.length;
                for (short j = 0; j < parts; j++) {
                    // Math.abs strips the flip sign, so a mirrored part reads the same size row as
                    // its unmirrored form.
                    absX[j] = (short) (frames[i][j][1] + partTable[Math.abs(frames[i][j][0])][2]);
                    absY[j] = (short) (frames[i][j][2] + partTable[Math.abs(frames[i][j][0])][3]);
                    relX[j] = frames[i][j][1];
                    relY[j] = frames[i][j][2];
                }
                sortShorts(absX);
                sortShorts(absY);
                sortShorts(relX);
                sortShorts(relY);
                frameSizes[i][0] = (short) (absX[absX.length - 1] - relX[0]);
                frameSizes[i][1] = (short) (absY[absY.length - 1] - relY[0]);
            }
        }
    }

    /**
     * Ascending bubble sort in place; afterwards index 0 holds the minimum and the last index
     * holds the maximum.
     */
    private static void sortShorts(short[] arr) {
        for (short i = 0; i < arr.length; i++) {
            for (short j = (short) (arr.length - 2); j >= i; j--) {
                if (arr[j + 1] < arr[j]) {
                    short tmp = arr[j + 1];
                    arr[j + 1] = arr[j];
                    arr[j] = tmp;
                }
            }
        }
    }

    private short[][][] loadFrames(String file) {
        short[] raw = readShorts(file);
        frameTotal = raw[2];
        short pos = 3;
        short[][][] frms = new short[frameTotal][][];
        // If the data runs short, the catch returns the array with the remaining frames left null,
        // and computeFrameSizes skips those.
        try {
            for (int i = 0; i < frameTotal; i++) {
                short numParts = raw[pos];
                pos++;
                frms[i] = new short[numParts][3];
                for (int j = 0; j < numParts; j++) {
                    for (int k = 0; k < 3; k++) {
                        frms[i][j][k] = raw[pos];
                        pos++;
                    }
                }
            }
            return frms;
        } catch (Exception e) {
            return frms;
        }
    }

    private short[][] loadParts(String file) {
        short[] raw = readShorts(file);
        partCount = raw[2];
        short pos = 3;
        // Rows are allocated before the loop, so a truncated file leaves trailing rows of zeros
        // rather than nulls.
        short[][] parts = new short[partCount][4];
        try {
            for (int i = 0; i < partCount; i++) {
                for (int j = 0; j < 4; j++) {
                    parts[i][j] = raw[pos];
                    pos++;
                }
            }
            return parts;
        } catch (Exception e) {
            return parts;
        }
    }

    private short[][] loadActions(String file) {
        short[] raw = readShorts(file);
        actionCount = raw[2];
        short pos = 3;
        short[][] acts = new short[actionCount][];
        try {
            for (int i = 0; i < actionCount; i++) {
                short numFrames = raw[pos];
                pos++;
                acts[i] = new short[numFrames];
                for (int j = 0; j < numFrames; j++) {
                    acts[i][j] = raw[pos];
                    pos++;
                }
            }
            return acts;
        } catch (Exception e) {
            return acts;
        }
    }

    /**
     * Reads the whole resource into memory, then pairs bytes low byte first, so bytes 0x34, 0x12
     * become 0x1234. On any exception the catch returns result, which is still null if the failure
     * came before it was allocated.
     */
    private short[] readShorts(String file) {
        InputStream is = null;
        short[] result = (short[]) null;
        try {
            is = getClass().getResourceAsStream("/sprite/bin/" + file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] tmp = new byte[128];
            int len;
            while ((len = is.read(tmp)) != -1) {
                bos.write(tmp, 0, len);
            }
            byte[] bytes = bos.toByteArray();
            result = new short[bytes.length >> 1];
            for (int i = 0; i < bytes.length; i += 2) {
                result[i >> 1] = (short) ((bytes[i + 1] & 0xFF) << 8 | bytes[i] & 0xFF);
            }
            is.close();
            bos.close();
            return result;
        } catch (Exception e) {
            return result;
        }
    }

    /**
     * flipX is halved before it is added to each part's x, while flipY is added unchanged;
     * partTable supplies the source rectangle, and the sign of the part index gives the mirror
     * flag.
     */
    public static void drawFrame(Graphics g, SpriteData spriteData, Image img, int frameIdx, int x, int y, int flipX, int flipY) {
        int numParts = spriteData.frames[frameIdx].length;
        int texX = 0;
        int texY = 0;
        int clip = 0;
        for (int j = 0; j < numParts; j++) {
            boolean flip = spriteData.frames[frameIdx][j][0] < 0;
            int part = Math.abs(spriteData.frames[frameIdx][j][0]);
            int px = x + spriteData.frames[frameIdx][j][1] + (flipX >> 1);
            int py = y + spriteData.frames[frameIdx][j][2] + flipY;
            RenderUtil.drawImageRegion(g, img, spriteData.partTable[part][0], spriteData.partTable[part][1], px, py, spriteData.partTable[part][2], spriteData.partTable[part][3], flip);
        }
    }
}
