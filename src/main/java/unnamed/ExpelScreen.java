/*
 * Lists members with role labels, lets the player pick one and confirm, sends an expel request,
 * and reports the server's result code. The byte field state drives update, handleKey and paint
 * together. enter sets 3. update then clears GameState2's tutorial flag, sends the list request
 * and moves to 2, and waits until that flag turns true to build the row arrays and move to 0
 * (browsing). Confirming moves through 5 (prompt) to 4, where update waits for
 * GameState2.isVisible() and shows the result in 1. Dismissing that message returns to 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ExpelScreen extends Screen
{
    private SceneManager2 parent;
    /**
     * Values: 0 browsing, 1 message shown, 2 waiting for the list, 3 about to request it, 4
     * waiting for the expel result, 5 confirm prompt.
     */
    private byte state;
    /**
     * Set per row to true where the item price is 0 and passed to drawScrollList. paint also draws
     * the wait dialog until this array exists.
     */
    private boolean[] canExpel;
    /**
     * Labels parallel to the GameState2 item arrays, indexed by GameMenu.cursorRow for the hint
     * text.
     */
    private String[] roleNames;

    static
    {
        String[] switchLabels = new String[]{"OFF", "ON"};
    }

    public ExpelScreen(SceneManager2 parent)
    {
        this.parent = parent;
    }

    public final void enter()
    {
        // Starts with zero rows; update resizes the list once the reply arrives.
        GameMenu.setPageSize((short) 0, (byte) 21);
        state = 3;
        RenderUtil.frameTick = 0;
    }

    /**
     * Drops the fetched list when leaving, so the next entry waits for a fresh one.
     */
    private static void resetVillage()
    {
        GameState2.clearItems();
    }

    private void handleSelect(int key)
    {
        // Keys 5 and 21 select the row, 22 leaves to scene 20, and any other key is list
        // navigation.
        if (key != 5 && key != 21)
        {
            if (key == 22)
            {
                resetVillage();
                parent.removeScene(22);
                parent.changeScene(20);
                return;
            }
            if (GameMenu.handleListNav(key))
            {
                // Guarded because roleNames is empty when there are no rows.
                if (GameState2.getCount() > 0)
                {
                    GameMenu.message = new StringBuffer("Должность:").append(roleNames[GameMenu.cursorRow]).toString();
                }
            }
            return;
        }
        byte role;
        // Rows whose level is 2 cannot be expelled. Showing the message and setting state 1
        // returns to browsing once it is dismissed.
        if ((role = GameState2.getItemLevels()[GameMenu.cursorRow]) == 2)
        {
            GameMenu.showMessage("Вы не можете выгонять игроков");
            state = 1;
            return;
        }
        GameMenu.showPrompt("Выгнать?");
        state = 5;
    }

    public final void handleKey(int key)
    {
        if (state == 0)
        {
            handleSelect(key);
            return;
        }
        if (state == 1)
        {
            // GameMenu.handleKey returns true when the message is closed.
            if (GameMenu.handleKey(key))
            {
                state = 0;
            }
            return;
        }
        if (state == 5)
        {
            if (key == 5 || key == 21)
            {
                // The visible flag is cleared before sending, so only a fresh reply can move state
                // 4 on. The request carries the stage, the session id and the selected row's item
                // id.
                GameState2.setVisible(false);
                PacketRouter.sendShortInt(PlayerState2.getInstance().stage, SceneManager2.getSessionId(), GameState2.getItemIds()[GameMenu.cursorRow]);
                state = 4;
                RenderUtil.frameTick = 0;
                return;
            }
            if (key == 22)
            {
                state = 0;
            }
        }
    }

    public final void update()
    {
        // These are two separate ifs, so a call that moves 3 to 2 also checks the state 2 block at
        // once. The tutorial flag is cleared before the request, so that check cannot see a value
        // left over from an earlier reply.
        if (this.state == 3)
        {
            GameState2.setTutorial(false);
            this.state = 2;
            RenderUtil.frameTick = 0;
            PacketRouter.sendSimpleG(PlayerState2.getInstance().stage);
        }
        if (this.state == 2)
        {
            if (GameState2.isTutorial())
            {
                GameMenu.setPageSize(GameState2.getCount(), (byte) 21);
                GameMenu.setupMarquee();
                if (GameState2.getCount() > 0)
                {
                    canExpel = new boolean[GameState2.getCount()];
                    roleNames = new String[GameState2.getCount()];
                    // Both arrays are rebuilt on every entry and sized to the current count. Level
                    // 2 gets the helper label, 1 the head label, and anything else the member
                    // label.
                    for (int i = 0; i < GameState2.getCount(); i++)
                    {
                        byte role;
                        if ((role = GameState2.getItemLevels()[i]) == 2)
                        {
                            roleNames[i] = "Помошник";
                        }
                        else if (role == 1)
                        {
                            roleNames[i] = "Глава";
                        }
                        else
                        {
                            roleNames[i] = "Член";
                        }

                        canExpel[i] = GameState2.getItemPrices()[i] == 0;
                    }
                    GameMenu.message = new StringBuffer("Должность:").append(roleNames[GameMenu.cursorRow]).toString();
                }
                else
                {
                    // Empty arrays rather than null, so paint shows an empty list instead of the
                    // wait dialog.
                    canExpel = new boolean[0];
                    roleNames = new String[0];
                    GameMenu.message = "Выбирите помошника";
                }
                this.state = 0;
                return;
            }
        }
        else if (this.state == 4 && GameState2.isVisible())
        {
            // The reply code is read through getWeapon: 0 means success, 1 to 4 have their own
            // messages, and any other value gets a generic error.
            byte result = GameState2.getWeapon();
            StringBuffer message = new StringBuffer();
            if (result == 0)
            {
                message.append(" Выгнан ");
                GameState2.removeItem(GameMenu.cursorRow);
                GameMenu.itemCount = GameState2.getCount();
                // Keeps the cursor valid after removal. Example with pageRows 5: scrollStep 5 and
                // a count that falls from 6 to 5 fails the test, so scrollStep becomes 0 and the
                // cursor moves to row 0. With scrollStep 0 and the count falling from 3 to 2 while
                // on row 2, the cursor moves to row 1.
                if (GameMenu.scrollStep < GameState2.getCount())
                {
                    if (GameMenu.cursorRow >= GameState2.getCount())
                    {
                        GameMenu.cursorRow--;
                    }
                }
                else
                {
                    GameMenu.scrollStep -= GameMenu.pageRows;
                    GameMenu.cursorRow = GameMenu.scrollStep;
                }
            }
            else if (result == 1)
            {
                message.append("Вы не помошник");
            }
            else if (result == 2)
            {
                message.append("Нет в игре");
            }
            else if (result == 3)
            {
                message.append("Вы не можете выгонять игроков");
            }
            else if (result == 4)
            {
                message.append("Невозможно выгнать себя");
            }
            else
            {
                message.append("Неожиданная ошибка");
            }

            GameMenu.showMessage(message.toString());
            this.state = 1;
        }
    }

    public final void paint(Graphics graphics)
    {
        // The list is drawn only in states 0, 1 and 5, with the message or prompt over it. States
        // 2, 3 and 4, or a missing list, show the wait dialog.
        if (state != 3 && state != 2 && state != 4 && canExpel != null)
        {
            drawList(graphics);
            if (state == 1)
            {
                GameMenu.drawMessage(graphics);
                return;
            }
            if (state == 5)
            {
                GameMenu.drawPrompt(graphics);
            }
            return;
        }
        GameMenu.drawWaitDialog(graphics);
    }

    private void drawList(Graphics graphics)
    {
        GameMenu.drawHeader(graphics, "Успех", null);
        // The panel runs from y 22 down to 20 px above the bottom. The striped rows start at y 28,
        // each 21 px tall, with colors {0, 1} alternating, and the bottom 20 px are a separate
        // bar.
        GameMenu.drawPanel(graphics, (byte) 1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
        int width = GameData.screenWidth - 6;
        int height = GameMenu.pageRows * 21 + 1;
        byte[] colors = new byte[2];
        colors[1] = 1;
        RenderUtil.drawStripedBackground(graphics, 3, 28, width, height, 21, colors);
        GameMenu.drawScrollList(graphics, GameState2.getItemNames(), canExpel, roleNames);
        GameMenu.drawMarquee(graphics);
        GameMenu.drawHint(graphics, GameMenu.message, 4456259);
        graphics.setColor(930922);
        graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        graphics.setColor(4948694);
        graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomBar(graphics);
    }
}
