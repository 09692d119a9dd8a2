/*
 * Lets the player choose a wedding place from a server-sent list and pay for it with a counted
 * item. enter checks player and game status and either shows a refusal (state 1) or sends a
 * request and waits (state 3). update then loads the parallel arrays of ids, names and costs into
 * state 0. Selecting a row opens a prompt (4), and confirmPlace checks the item count against the
 * row's cost before sending the place id and waiting (5). Every exit path removes scene 31,
 * changes to scene 0 and clears the place arrays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MarriageScreen extends Screen
{
    private SceneManager2 parent;
    private byte state;
    private byte selectedRank = -1;
    private byte[] placeIds = null;
    private String[] placeNames = null;
    /**
     * Static, so it is shared by every instance. Like placeIds, it is indexed by
     * GameMenu.cursorRow in parallel with placeNames.
     */
    private static byte[] costs = null;

    public MarriageScreen(SceneManager2 parent)
    {
        this.parent = parent;
    }

    public final void enter()
    {
        RenderUtil.frameTick = 0;
        // Checked before the phase, so this message wins whatever the phase is.
        if (PlayerState2.getInstance().wallet.secondary == 2)
        {
            GameMenu.showMessage("Бракосочетание - событие построенное на чувствах и эмоциях!", (byte) 1);
            state = 1;
            return;
        }
        // Phase 1 is the only path that requests the place list. Other phases end in a message in
        // state 1.
        if (GameSettings2.getPhase() == 1)
        {
            state = 3;
            PlayerState2 player;
            PacketRouter.sendSimpleK((player = PlayerState2.getInstance()).stage);
            return;
        }
        if (GameSettings2.getPhase() == 2)
        {
            state = 1;
            GameMenu.showMessage("Вы уже состоите в браке!", (byte) 1);
            return;
        }
        state = 1;
        GameMenu.showMessage("Вы неподходящая пара!", (byte) 1);
    }

    private void loadPlaces()
    {
        // The turn owner value is passed to setPageSizeReset along with the row height used by
        // drawPlaces.
        selectedRank = GameSettings2.getTurnOwner();
        placeIds = GameSettings2.getBoardData();
        placeNames = GameSettings2.getPlayerNames();
        costs = GameSettings2.getSavedData();
        // An empty list shows a message instead of an unusable selection screen.
        if (placeNames.length <= 0)
        {
            state = 1;
            GameMenu.showMessage("Эту локацию невозможно использовать!", (byte) 1);
            return;
        }
        GameMenu.setPageSizeReset(true, selectedRank, (byte) 21);
        GameMenu.setupMarquee();
        state = 0;
    }

    public final void update()
    {
        if (state == 3)
        {
            // State 3 waits for getConnected. A game state of 1 ends in a refusal, anything else
            // loads the list.
            if (GameSettings2.getConnected())
            {
                if (GameSettings2.getGameState() == 1)
                {
                    state = 1;
                    GameMenu.showMessage("Бракосочетание невозможно", (byte) 1);
                    return;
                }
                loadPlaces();
                return;
            }
        }
        else if (state == 5 && GameSettings2.getReady())
        {
            // Clearing the ready flag lets a later reply be seen. If getLevel() is 0 or less, the
            // screen stays in state 5 showing the wait dialog.
            GameSettings2.setReady(false);
            if (GameSettings2.getLevel() > 0)
            {
                parent.removeScene(31);
                parent.changeScene(0);
                clearPlaces();
            }
        }
    }

    public final void handleKey(int key)
    {
        // States 3 and 5 ignore keys while waiting.
        switch (state)
        {
            case 0:
                handleSelect(key);
                return;
            case 1:
                handleBack(key);
                return;
            case 2:
                return;
            case 4:
                handlePlaceKey(key);
                break;
        }
    }

    public final void paint(Graphics graphics)
    {
        switch (state)
        {
            case 0:
                drawPlaces(graphics);
                return;
            case 1:
                drawResult(graphics);
                return;
            case 2:
                return;
            case 3:
                GameMenu.drawWaitDialog(graphics);
                return;
            case 4:
                drawPlaces(graphics);
                GameMenu.drawPrompt(graphics);
                return;
            case 5:
                GameMenu.drawWaitDialog(graphics);
                break;
        }
    }

    private void drawPlaces(Graphics graphics)
    {
        GameMenu.drawHeader(graphics, "Лока", null);
        GameMenu.drawPanel(graphics, (byte) 1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
        int width = GameData.screenWidth - 6;
        int height = GameMenu.pageRows * 21 + 1;
        byte[] colors = new byte[2];
        colors[1] = 1;
        RenderUtil.drawStripedBackground(graphics, 3, 28, width, height, 21, colors);
        GameMenu.drawScrollList(graphics, placeNames, null);
        GameMenu.drawMarquee(graphics);
        GameMenu.drawHint(graphics, "ОК - действие 1 - вперёд 3 - назад", 4456259);
        graphics.setColor(930922);
        graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        graphics.setColor(4948694);
        graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomBar(graphics);
    }

    private void handleSelect(int key)
    {
        if (key != 5 && key != 21)
        {
            if (key == 22)
            {
                parent.removeScene(31);
                parent.changeScene(0);
                clearPlaces();
                return;
            }
            GameMenu.handleListNav(key);
            return;
        }
        state = 4;
        // Joins the row's name and cost into the prompt text, so costs must have at least as many
        // entries as placeNames.
        GameMenu.showPrompt(new StringBuffer("Вы хотите").append(placeNames[GameMenu.cursorRow]).append("Организовать свадьбу").append(costs[GameMenu.cursorRow]).append("Выбрать место свадьбы?").toString());
    }

    private void handleBack(int key)
    {
        if (key == 21 || key == 5 || key == 22)
        {
            parent.removeScene(31);
            parent.changeScene(0);
            clearPlaces();
        }
    }

    private void handlePlaceKey(int key)
    {
        if (key != 21 && key != 5)
        {
            // Key 22 cancels the prompt and returns to the list; other non-confirm keys are
            // ignored.
            if (key == 22)
            {
                state = 0;
            }
            return;
        }
        confirmPlace();
    }

    private void drawResult(Graphics graphics)
    {
        // The message is drawn over the parent's home scene overlay rather than over the place
        // list.
        parent.homeScene.paintOverlay(graphics, true);
        GameMenu.drawMessage(graphics);
    }

    private void clearPlaces()
    {
        // costs and selectedRank are left as they are; loadPlaces overwrites them on the next
        // load.
        placeIds = null;
        placeNames = null;
    }

    private void confirmPlace()
    {
        // Item 4624 is the currency paid for the chosen place
        if (PlayerState2.getInstance().countItem((short) 4624) >= costs[GameMenu.cursorRow])
        {
            // The ready flag is cleared before sending, so update in state 5 reacts only to the
            // reply to this request. Example: with a cost of 3, holding 5 items sends the request
            // and holding 2 shows the shortage message.
            RenderUtil.frameTick = 0;
            GameSettings2.setReady(false);
            PacketRouter.sendByteF(PlayerState2.getInstance().stage, placeIds[GameMenu.cursorRow]);
            state = 5;
            return;
        }
        state = 1;
        GameMenu.showMessage("Недостаточно камней!", (byte) 1);
    }
}
