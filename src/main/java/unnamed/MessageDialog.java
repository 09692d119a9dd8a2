/*
 * Draws word-wrapped text in a vertically centred panel that shows a scrolling window of at most 8
 * lines, optionally with a button bar. setup must run before paint, scrolling or getBottomY,
 * because it fills lines and all the geometry. Button mode 0 draws a single marker, mode 1 puts Да
 * left and Нет right, and mode 2 swaps them. getBottomY, getBoxX and getBoxWidth report the same
 * panel edges that drawContent uses, so callers can place things next to the panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageDialog
{
    private String[] lines;
    private int visibleLines = 4;
    private int scrollOffset;
    private int lineHeight;
    private int textColor;
    private int buttonMode;
    private int boxX;
    private int boxY;
    public int boxWidth;
    private int boxHeight;
    private int minLines;

    public final void setup(String messageText, byte buttonType, int color)
    {
        this.textColor = color;
        // Height is a fraction of screenWidth rounded down to whole font rows. With screenHeight 200,
        // screenWidth 240 and fontHeight 16: 240*4/7 = 137, 137/16 = 8, so 128 px and 8 lines. Above
        // 320 no branch runs and boxHeight keeps its previous value.
        if (GameData.screenHeight > 160 && GameData.screenHeight <= 220)
        {
            boxHeight = (short) ((GameData.screenWidth * 4 / 7) / RenderUtil.fontHeight * RenderUtil.fontHeight);
        }
        else if (GameData.screenHeight > 220 && GameData.screenHeight <= 320)
        {
            boxHeight = (short) ((GameData.screenWidth * 4 / 5) / RenderUtil.fontHeight * RenderUtil.fontHeight);
        }
        else if (GameData.screenHeight <= 160)
        {
            boxHeight = (short) ((GameData.screenWidth / 2) / RenderUtil.fontHeight * RenderUtil.fontHeight);
        }

        // With the 128 px example, 128/16 gives 8 lines. The cap at 8 applies even when a tall box
        // would fit more.
        visibleLines = (byte) (boxHeight / RenderUtil.fontHeight);
        if (visibleLines > 8)
        {
            visibleLines = 8;
        }
        // Keeps the panel at least two rows tall for one-line messages.
        minLines = 2;
        scrollOffset = 0;
        int maxWidth = GameData.screenWidth - 8;
        // Wrap width is screenWidth less 40 px of margins, so 240 gives 200.
        int textAreaWidth = maxWidth - 20 - 12;
        boxX = 20;
        boxWidth = textAreaWidth;
        // The row step is font height plus 2, while boxHeight is measured in RenderUtil.fontHeight
        // units.
        lineHeight = RenderUtil.getFont().getHeight() + 2;
        scrollOffset = 0;
        lines = RenderUtil.wrapText(messageText, RenderUtil.getFont(), textAreaWidth);
        // Center the visible text block vertically
        if (lines.length <= visibleLines)
        {
            // Example: 3 lines of 18 px on a 200 px screen gives (200 - 54) >> 1 = 73.
            boxY = (GameData.screenHeight - lines.length * lineHeight) >> 1;
        }
        else
        {
            boxY = (GameData.screenHeight - visibleLines * lineHeight) >> 1;
        }

        this.buttonMode = buttonType;
    }

    public final void scrollUp()
    {
        if (scrollOffset > 0)
        {
            scrollOffset--;
        }
    }

    public final void scrollDown()
    {
        // Stops when the last line is in the window. With 10 lines and 8 visible, the offset
        // ranges from 0 to 2.
        if (scrollOffset + visibleLines < lines.length)
        {
            scrollOffset++;
        }
    }

    private void drawContent(Graphics graphics, int startY)
    {
        UiImages.drawBackground(graphics);
        graphics.setColor(16565);
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        int effectiveLines;
        // Row count is min(lines, visibleLines), raised to minLines when smaller.
        if ((effectiveLines = lines.length > visibleLines ? visibleLines : lines.length) < minLines)
        {
            effectiveLines = minLines;
        }
        // The panel starts 13 px above the first line and ends 22 px below the last row slot (35 -
        // 13).
        GameMenu.drawPanel(graphics, (byte) 3, boxX - 6, startY - 13, boxWidth + 12, lineHeight * effectiveLines + 35, 4992799);
        graphics.setColor(textColor);
        graphics.setFont(RenderUtil.getFont());
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        int lineIndex = 0;
        // Stops at effectiveLines or at the end of lines, so the padding rows added by minLines
        // draw no text. Because scrollDown caps the offset, scrollOffset + lineIndex stays in
        // range.
        while (((lineIndex < effectiveLines ? 1 : 0) & (lineIndex < lines.length ? 1 : 0)) != 0)
        {
            graphics.drawString(lines[scrollOffset + lineIndex], boxX, startY + lineIndex * lineHeight, 20);
            lineIndex++;
        }
        // drawArrowUp marks lines still below the window and is drawn under the text;
        // drawArrowDown marks scrolled-off lines and is drawn above it.
        if (scrollOffset + visibleLines < lines.length)
        {
            UiImages.drawArrowUp(graphics, boxX + boxWidth / 2 - 3, startY + lineHeight * visibleLines + 2);
        }
        if (scrollOffset > 0)
        {
            UiImages.drawArrowDown(graphics, boxX + boxWidth / 2 - 3, startY - 7);
        }
        if (buttonMode == 0)
        {
            UiImages.clipToPanelLeft(graphics, boxX + boxWidth - 9, startY + lineHeight * effectiveLines + 13);
            return;
        }
        if (buttonMode == 1)
        {
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            // The button bar starts exactly where the text panel ends, which is the y that
            // getBottomY returns.
            GameMenu.drawPanel(graphics, (byte) 3, boxX - 6, startY - 13 + lineHeight * effectiveLines + 35, boxWidth + 12, 30, 2695725);
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            graphics.setColor(16773376);
            graphics.drawString("Да", boxX + 9, startY - 13 + lineHeight * effectiveLines + 35 + 4, 20);
            graphics.drawString("Нет", boxX + boxWidth - 19, startY - 13 + lineHeight * effectiveLines + 35 + 4, 20);
            return;
        }
        if (buttonMode == 2)
        {
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            GameMenu.drawPanel(graphics, (byte) 3, boxX - 6, startY - 13 + lineHeight * effectiveLines + 35, boxWidth + 12, 35, 2695725);
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            graphics.setColor(16773376);
            graphics.drawString("Нет", boxX + 9, startY - 13 + lineHeight * effectiveLines + 35 + 4, 20);
            graphics.drawString("Да", boxX + boxWidth - 9, startY - 13 + lineHeight * effectiveLines + 35 + 4, 20);
        }
    }

    public final void paint(Graphics graphics)
    {
        drawContent(graphics, boxY);
    }

    public final int getBottomY()
    {
        int effectiveLines;
        if ((effectiveLines = lines.length > visibleLines ? visibleLines : lines.length) < minLines)
        {
            effectiveLines = minLines;
        }
        // Repeats drawContent's row-count rule, so the result always matches the panel's bottom
        // edge.
        return boxY - 13 + lineHeight * effectiveLines + 35;
    }

    public final int getBoxX()
    {
        return boxX - 6;
    }

    public final int getBoxWidth()
    {
        return boxWidth + 12;
    }
}
