/*
 * Two-entry menu screen that reads MainCanvas.gameAction to decide what a key does, while keyCode
 * is passed only to list navigation. Choosing entry 0 switches the parent to scene 21 and entry 1
 * to scene 23. Backing out removes scene 22 and changes to scene 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageMenu extends Screen
{
    public int selectedIndex;
    private SceneManager parent;
    private static final String[] labels = new String[]{"Член", "Атрибут"};
    private Image[] icons;

    public ImageMenu(SceneManager parent)
    {
        this.parent = parent;
        selectedIndex = 0;
    }

    public final void enter()
    {
        // The array is allocated once, but both icons are reloaded on every entry.
        if (icons == null)
        {
            icons = new Image[labels.length];
        }
        icons[0] = RenderUtil.loadImage("usermenu/92");
        icons[1] = RenderUtil.loadImage("usermenu/67");
    }

    public final void handleKey(int keyCode)
    {
        int action;
        // Actions 8 and 21 open the highlighted entry, 22 and 2 go back, 1 and 6 move the
        // highlight, and anything else is tried as a digit key mapped to an entry.
        if ((action = MainCanvas.gameAction) != 8 && action != 21)
        {
            if (action != 22 && action != 2)
            {
                if (action != 1 && action != 6)
                {
                    int digit;
                    if ((digit = MainCanvas.keyToDigit(action, labels.length)) != -1)
                    {
                        openChoice(digit);
                    }
                }
                else if (GameMenu.handleListKey(keyCode, labels.length, 0, selectedIndex))
                {
                    selectedIndex = GameMenu.selectedRow;
                    return;
                }
                return;
            }
            parent.removeScene(22);
            parent.changeScene(0);
            return;
        }
        openChoice(selectedIndex);
    }

    private void openChoice(int idx)
    {
        if (idx == 0)
        {
            parent.setScene(21);
            return;
        }
        if (idx == 1)
        {
            parent.setScene(23);
        }
    }

    public final void update()
    {
    }

    public final void paintOverlay(Graphics graphics, boolean drawBackground)
    {
        // drawBackground is ignored; only the label list with its highlight is drawn.
        GameMenu.drawList(graphics, labels.length, labels, 0, selectedIndex);
    }

    public final void paint(Graphics graphics)
    {
        paintOverlay(graphics, false);
    }
}
