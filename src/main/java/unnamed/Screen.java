/*
 * Base for screens: subclasses must supply enter, update, handleKey and paint, while leave and
 * paintOverlay do nothing unless overridden.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {
    public abstract void enter();

    public void leave() {
    }

    public abstract void update();

    public abstract void handleKey(int keyCode);

    public abstract void paint(Graphics g);

    public void paintOverlay(Graphics g, boolean flag) {
    }
}
