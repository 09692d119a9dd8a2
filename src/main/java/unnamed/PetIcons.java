/*
 * Loads and draws two animated sprites and an arrow strip image, and keeps a shared selection
 * index and hover flag. Each load method reads its resources once, guarded by its flag, and the
 * draw methods do nothing until that load has run. Both animations advance one shared frame
 * counter on each draw call, so drawing both in one paint moves it two steps.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PetIcons {
    private static SpriteData petAnim;
    private static SpriteData dandanAnim;
    private static Image petImage;
    private static Image dandanImage;
    private static Image arrowImage;
    private static boolean petLoaded = false;
    private static boolean dandanLoaded = false;
    private static int frame = 0;
    /**
     * Starts at -1 until setSelection or moveSelection changes it.
     */
    private static int selection = -1;
    private static boolean hovering = false;

    public static void loadPetSprites() {
        if (!petLoaded) {
            petAnim = new SpriteData("chongwu");
            petImage = RenderUtil.loadSpriteImage("chongwu");
            petLoaded = true;
        }
    }

    public static void loadDandanSprites() {
        if (!dandanLoaded) {
            dandanAnim = new SpriteData("dandan");
            dandanImage = RenderUtil.loadSpriteImage("dandan");
            arrowImage = RenderUtil.loadImage("ui/cw");
            dandanLoaded = true;
        }
    }

    public static void drawPet(Graphics graphics, int direction, int x, int y) {
        if (petLoaded) {
            // The counter picks a frame, then the direction chooses a six-frame block of action 0:
            // direction 3 with counter 20 gives 12 + 20 % 6 = 14. Any other direction uses the raw
            // index. Direction 2 needs at least 24 frames in action 0.
            int frameIndex = nextFrame() % petAnim.actions[0].length;
            // each direction uses its own block of six frames
            if (direction == 3) {
                frameIndex = 12 + (frameIndex % 6);
            } else if (direction == 1) {
                frameIndex = 0 + (frameIndex % 6);
            } else if (direction == 0) {
                frameIndex = 6 + (frameIndex % 6);
            } else if (direction == 2) {
                frameIndex = 18 + (frameIndex % 6);
            }
            SpriteData.drawFrame(graphics, petAnim, petImage, petAnim.actions[0][frameIndex], x, y, 25, 25);
        }
    }

    public static void drawDandan(Graphics graphics, int x, int y) {
        if (dandanLoaded) {
            SpriteData.drawFrame(graphics, dandanAnim, dandanImage, dandanAnim.actions[0][nextFrame() % dandanAnim.actions[0].length], x, y, 30, 23);
        }
    }

    private static int nextFrame() {
        // Cycles through 0 to 23, and the first call returns 1.
        frame = (frame + 1) % 24;
        return frame;
    }

    public static int getSelection() {
        return selection;
    }

    public static void moveSelection(int delta) {
        selection += delta;
    }

    public static void setSelection(int value) {
        selection = value;
    }

    public static short computePrice() {
        SaveHeader fallbackTail = SlotTable.getFallbackTail();
        // Uses integer math, so extraByte 20 and sexCode 3 give 400 / 100 + 3 = 7.
        return (short) (((fallbackTail.extraByte * fallbackTail.extraByte) / 100) + fallbackTail.sexCode);
    }

    public static boolean isHovering() {
        return hovering;
    }

    public static void setHovering(boolean value) {
        hovering = value;
    }

    /**
     * The arrow image holds 18-pixel frames side by side. An 18 by 18 clip at x, y, with the image
     * shifted left by 0, 18 or 36 pixels, shows the first, second or third frame. Anchor 20 is TOP
     * | LEFT, and the clip is reset to the full screen afterwards.
     */
    public static void drawArrowLeft(Graphics graphics, int x, int y) {
        graphics.setClip(x, y, 18, 18);
        graphics.drawImage(arrowImage, x, y, 20);
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    public static void drawArrowMiddle(Graphics graphics, int x, int y) {
        graphics.setClip(x, y, 18, 18);
        graphics.drawImage(arrowImage, x - 18, y, 20);
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    public static void drawArrowFarLeft(Graphics graphics, int x, int y) {
        graphics.setClip(x, y, 18, 18);
        graphics.drawImage(arrowImage, x - 36, y, 20);
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }
}
