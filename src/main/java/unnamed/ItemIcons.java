/*
 * Keeps nineteen item images, loaded from "ui/item/0" to "ui/item/18", and draws the one matching
 * a SceneData tile id. loadIcons must run before drawItemIcon, or the array still holds nulls. A
 * marked entry draws the seal image instead, and an entry with a tiles pair draws only one 20x20
 * cell of its image through a clip. iconStates is only ever filled with -1 here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemIcons {
    private static Image[] itemIcons;

    private static int[] iconStates;

    static {
        itemIcons = new Image[19];
        iconStates = new int[19];
    }


    //重置图标状态
    public static void resetIconStates() {
        int i = 0;
        while (i < 19) {
            ItemIcons.iconStates[i] = -1;
            ++i;
        }
    }


    //加载图标
    public static void loadIcons() {
        int i = 0;
        while (i < 19) {
            ItemIcons.itemIcons[i] = RenderUtil.loadImage(new StringBuffer("ui/item/").append(i).toString());
            ++i;
        }
    }

    //获取图标
    private static Image getIcon(short index) {
        // Zero, negative and any id above 18 all fall back to image 0.
        if (index <= 0 || index > 18) {
            return itemIcons[0];
        }
        return itemIcons[index];
    }

    //绘制物品图标
    public static void drawItemIcon(Graphics graphics, SceneData info, int x, int y, boolean isMarked) {
        if (info == null) {
            return;
        }
        Image icon = ItemIcons.getIcon(info.tileId);
        if (isMarked) {
            graphics.drawImage(UiImages.getSeal(), x, y, 20);
            return;
        }
        if (info.tiles == null) {
            graphics.drawImage(icon, x, y, 20);
            return;
        }
        // tiles[1] is a 1-based column and tiles[0] a 1-based row: with tiles {2, 3} the image
        // shifts 40 left and 20 up, so that cell lands in the clip at (x, y). The clip is reset to
        // the full screen afterwards so later drawing is not cut.
        graphics.setClip(x, y, 20, 20);
        graphics.drawImage(icon, x - (info.tiles[1] - 1) * 20, y - (info.tiles[0] - 1) * 20, 20);
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }
}
