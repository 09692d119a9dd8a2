/*
 * Runs the team screen as a state machine held in state. State 0 browses the member list, 1 shows
 * the action menu beside the selected row, 2 and 4 show the leave and kick prompts, and 3, 5 and 6
 * show the left, kicked and not-captain messages. handleKey routes each key to the handler for the
 * current state, and paint draws the list first and then the overlay for that state. Member ids,
 * names and the leader id come from IdNameTable. rowColors picks which menuLabels entries the
 * action menu offers, and updateOwner recomputes it after enter, list navigation and a kick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Экран команды.
 * <p>
 * Показывает список участников команды и позволяет написать участнику, выйти из команды,
 * выгнать участника (капитану) или открыть информацию о нём.
 */
public final class MenuScreen2 extends Screen {
    private SceneManager sceneManager;
    /**
     * Scroll step and cursor row saved just before the Info screen opens; leave writes them back
     * into GameMenu. Both stay 0 until Info is chosen.
     */
    private int savedSlot;
    private int savedCursor;
    /**
     * Points at one of the three static sets. Each entry is an index into menuLabels, and the
     * action menu shows those labels in that order.
     */
    private int[] rowColors;
    private MenuView menu;
    private String[] unitNames;
    /**
     * Current mode, 0 to 6, read by handleKey and paint; in state 0 paint draws only the list.
     */
    private byte state;

    public static String[] menuLabels = {"Чат", "Уйти", "Гнать", "Инфо"};
    public static int[] playerColors;
    public static int[] enemyColors;
    public static int[] neutralColors;

    // наборы номеров пунктов menuLabels, доступных для выбранного участника
    static {
        // New int arrays are zero-filled, so each set starts with 0 (Чат). playerColors ends as
        // {0, 2, 3}, enemyColors as {0, 1} and neutralColors as {0, 3}.
        int[] three = new int[3];
        three[1] = 2;
        three[2] = 3;
        playerColors = three;
        int[] two = new int[2];
        two[1] = 1;
        enemyColors = two;
        // A fresh array is made here; filling the old one would also change enemyColors, which
        // still refers to it.
        two = new int[2];
        two[1] = 3;
        neutralColors = two;
    }

    public MenuScreen2(SceneManager sceneManager_) {
        sceneManager = sceneManager_;
        if (menu == null) {
            menu = MenuView.getInstance();
        }
        menu.setItems(menuLabels);
    }

    public final void enter() {
        // unitNames is indexed like the IdNameTable rows. It holds Капитан for the row whose id
        // equals getLeaderId and Боец for the rest, and paintDetails draws it beside the names.
        unitNames = new String[IdNameTable.getCount()];

        for (int i = 0; i < unitNames.length; i++) {
            if (IdNameTable.getIdAt((byte) i) == IdNameTable.getLeaderId()) {
                unitNames[i] = "Капитан";
            } else {
                unitNames[i] = "Боец";
            }
        }

        GameMenu.setPageSize(IdNameTable.getCount(), (byte) 21);
        GameMenu.setupMarquee();
        // Each entry starts in list mode, and rowColors is set for whatever row the cursor is on.
        state = 0;
        updateOwner();
    }

    public final void leave() {
        GameMenu.setPageSize(IdNameTable.getCount(), (byte) 21);
        GameMenu.setupMarquee();
        // After the list is rebuilt, the scroll position and cursor saved when Info was opened are
        // put back.
        GameMenu.scrollStep = (byte) savedSlot;
        GameMenu.cursorRow = (byte) savedCursor;
    }

    public final void update() {
        // With one member or none left, the screen closes itself: scene 19 is dropped and scene 0
        // takes over.
        if (IdNameTable.getCount() <= 1) {
            sceneManager.removeScene(19);
            sceneManager.changeScene(0);
        }
    }

    /**
     * Keys 5 and 21 open the action menu for the current row, and 22 closes the screen. Any other
     * key moves through the list, after which updateOwner refreshes rowColors for the new row.
     */
    private void onMenuKey(int i) {
        switch (i) {
            case 5:
            case 21:
                state = 1;
                break;
            case 22:
                sceneManager.removeScene(19);
                sceneManager.changeScene(0);
                break;
            default:
                GameMenu.handleListNav(i);
                updateOwner();
        }
    }

    public final void handleKey(int i) {
        if (state == 0) {
            onMenuKey(i);
            return;
        }
        if (state == 1) {
            onDetailKey(i);
            return;
        }
        if (state == 2) {
            onGiveUpKey(i);
            return;
        }
        if (state == 3) {
            onLeaveKey(i);
            return;
        }
        if (state == 4) {
            onCaptainKey(i);
            return;
        }
        if (state == 5) {
            onConfirmKey(i);
            return;
        }
        if (state == 6) {
            onWaitKey(i);
        }
    }

    /**
     * Once GameMenu.handleKey reports the not-captain message as done, the action menu comes back.
     */
    private void onWaitKey(int i) {
        if (GameMenu.handleKey(i)) {
            state = 1;
        }
    }

    private void onCaptainKey(int i) {
        switch (i) {
            case 21:
            case 5:
                // Captaincy is checked again here against the player's own id (PlayerState2
                // stage), not taken from the rowColors chosen earlier.
                if (IdNameTable.getLeaderId() == PlayerState2.getInstance().stage) {
                    int memberId = IdNameTable.getIdAt((byte) GameMenu.cursorRow);
                    String memberName = IdNameTable.getNameAt((byte) GameMenu.cursorRow);
                    // The member's id and name are read before removeById, so they still describe
                    // the kicked member. The kick is sent with the player's id and the member's
                    // id, and the member is then removed from the local table before the message
                    // is shown.
                    PacketRouter.sendIntC(PlayerState2.getInstance().stage, memberId);
                    IdNameTable.removeById(memberId);
                    GameMenu.showMessage(new StringBuffer("Капитан").append(memberName).append("Выгнан из команды!").toString());
                    state = 5;
                } else {
                    GameMenu.showMessage("Вы не капитан!");
                    state = 6;
                }
                break;
            // Key 22 cancels back to the list; keys other than 5, 21 and 22 leave the prompt open.
            case 22:
                state = 0;
                return;
        }
    }

    /**
     * When the kicked message is dismissed and IdNameTable.isActive holds, the row is removed from
     * GameMenu, unitNames is rebuilt as in enter and rowColors is refreshed. Otherwise the screen
     * closes.
     */
    private void onConfirmKey(int i) {
        if ((GameMenu.handleKey(i))) {
            if (IdNameTable.isActive()) {
                state = 0;
                GameMenu.removeItem();
                unitNames = new String[IdNameTable.getCount()];
                for (int j = 0; j < unitNames.length; j++) {
                    if (IdNameTable.getIdAt((byte) j) == IdNameTable.getLeaderId()) {
                        unitNames[j] = "Капитан";
                    }else{
                        unitNames[j] = "Боец";
                    }
                }
                updateOwner();
            } else {
                sceneManager.removeScene(19);
                sceneManager.changeScene(0);
            }
        }
    }


    /**
     * The player has already left, so dismissing the message closes the screen.
     */
    private void onLeaveKey(int i) {
        if ((GameMenu.handleKey(i))) {
            sceneManager.removeScene(19);
            sceneManager.changeScene(0);
        }
    }

    private void onGiveUpKey(int i) {
        switch (i) {
            case 21:
            case 5:
                // выход из команды
                PacketRouter.sendSimpleF(PlayerState2.getInstance().stage);
                GameMenu.showMessage("Вы покинули команду!");
                state = 3;
                // Page size 0 and an empty unitNames leave the list drawn with no rows while the
                // message is up.
                GameMenu.setPageSize((short)0, (byte)21);
                unitNames = new String[0];
                break;
            // Key 22 returns to the action menu rather than the list.
            case 22:
                state = 1;
                return;
        }
    }

    private void onDetailKey(int i) {
        if (i == 22) {
            state = 0;
        } else {
            int idx;
            // keyToIndexLimited turns the game action into a position within rowColors, or -1 when
            // nothing is picked; the value at that position is the menuLabels index. Example: on
            // the player's own row rowColors is {0, 1}, so position 1 gives 1 and opens the Выйти?
            // prompt.
            if ((idx = menu.keyToIndexLimited(MainCanvas.gameAction, rowColors.length)) != -1) {
                int selected = rowColors[idx];
                int byId = IdNameTable.getIdAt((byte) GameMenu.cursorRow);
                String byName = IdNameTable.getNameAt((byte) GameMenu.cursorRow);
                if (selected == 0) {
                    // Чат: sets up the chat form for this member with chat type 3, drops scene 19
                    // and switches to scene 6.
                    GameThread.repaintPending = false;
                    SceneManager.setFrameDelay(19);
                    ChatSettingsForm.setSavedName(byName);
                    ChatSettingsForm.setChatType(3);
                    sceneManager.removeScene(19);
                    sceneManager.setScene(6);
                } else if (selected == 1) {
                    GameMenu.showPrompt("Выйти?");
                    state = 2;
                } else if (selected == 2) {
                    GameMenu.showPrompt("Выгнать?");
                    state = 4;
                } else if (selected == 3) {
                    // Инфо: passes the member's id and name to BattleScreen4, with 19 as the
                    // screen to return to. It also saves the list position for leave before
                    // switching to scene 20.
                    BattleScreen4.setBattleId(byId);
                    BattleScreen4.setBattleTitle(byName);
                    BattleScreen4.setReturnScreen(19);
                    state = 0;
                    savedSlot = GameMenu.scrollStep;
                    savedCursor = GameMenu.cursorRow;

                    sceneManager.setScene(20);
                }
            }
        }

    }

    /**
     * If the cursor row is the player, the menu offers Chat and Uiti. If the player is the captain
     * (getLeaderId is the captain's id, as in enter), it offers Chat, Gnat and Info. Otherwise it
     * offers Chat and Info.
     */
    private void updateOwner() {
        int selected = PlayerState2.getInstance().stage;
        if (IdNameTable.getIdAt((byte) GameMenu.cursorRow) == selected) {
            rowColors = enemyColors;
        } else if (selected == IdNameTable.getLeaderId()) {
            rowColors = playerColors;
        } else {
            rowColors = neutralColors;
        }

        this.menu.reset();
    }

    public final void paint(Graphics g) {
        paintDetails(g);
        // The team list is always drawn first, and each state other than 0 draws its overlay on
        // top. States 2 and 4 share the prompt, and 3, 5 and 6 all draw the current message.
        if (state == 1) {
            paintList(g);
        } else if (state == 2) {
            GameMenu.drawPrompt(g);
        } else if (state == 3) {
            paintFooterAlt(g);
        } else if (state == 4) {
            GameMenu.drawPrompt(g);
        } else if (state == 5) {
            paintFooter(g);
        } else if (state == 6) {
            GameMenu.drawMessage(g);
        }
    }

    private static void paintFooter(Graphics g) {
        GameMenu.drawMessage(g);
    }

    private static void paintFooterAlt(Graphics g) {
        GameMenu.drawMessage(g);
    }

    private void paintDetails(Graphics g) {
        GameMenu.drawHeader(g, "Команда", null);
        GameMenu.drawPanel(g, (byte) 1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);

        int width = GameData.screenWidth - 6;
        // Striped rows are 21 pixels tall, starting at y 28; with 5 page rows the background is
        // 5×21+1 = 106 pixels high.
        int height = GameMenu.pageRows * 21 + 1;
        byte[] stripes = new byte[]{0, 1};
        RenderUtil.drawStripedBackground(g, 3, 28, width, height, 21, stripes);
        GameMenu.drawScrollList(g, IdNameTable.getNames(), unitNames);
        GameMenu.drawMarquee(g);
        int rowId;
        if ((rowId = IdNameTable.getIdAt((byte) GameMenu.cursorRow)) == IdNameTable.getLeaderId()) {
            GameMenu.drawHint(g, "ОК - подробности 1 - вперёд 3 - назад", 4456259);
        } else {
            GameMenu.drawHint(g, "ОК - подробности 1 - вперёд 3 - назад", 4456259);
        }

        // A 20 pixel bar fills the bottom of the screen, with a line along its top edge, before
        // the bottom bar contents are drawn.
        g.setColor(930922);
        g.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        g.setColor(4948694);
        g.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);

        GameMenu.drawBottomBar(g);

    }

    private void paintList(Graphics g) {
        // Anchored to the cursor row. With screenWidth 240 and cursorRow 2, x is 160 and y is 8 +
        // 2×fontHeight.
        menu.drawIndexedMenu(g, rowColors, GameData.screenWidth / 2 + 40, 8 + GameMenu.cursorRow * RenderUtil.fontHeight);
    }
}
