/*
 * Runs a proposal screen: on entry it either shows a single message or builds a list of GameData2
 * characters whose flag differs from the player's wallet.secondary value, each row with a status
 * label. The state byte drives both handleKey and paint: 0 is the list, 6 is a yes/no prompt over
 * it, and 8 is a message over the list that returns to 0. States 7 and 9 are messages whose
 * confirmation closes the screen by removing scene 29 and switching to scene 0. Choosing a row
 * checks GameSettings and two inventory items before a request goes out through TeamInviteManager.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MarriageScreen2 extends Screen {

    private SceneManager2 sceneManager;
    /**
     * Screen mode read by handleKey and paint; each handles only 0, 6, 7, 8 and 9, and does
     * nothing for any other value.
     */
    private byte state;
    /**
     * ids, names, targets, flags and taken are parallel arrays indexed by list row; buildList
     * gives them all the same length, and GameMenu.cursorRow indexes into them.
     */
    private int[] ids;
    private String[] names;
    private byte[] targets;
    private byte[] flags;
    private byte[] taken;
    /**
     * One label per row: the GameMenu subclass name for that row's target and flag, or "Занят"
     * when its taken value is 1.
     */
    private String[] statusTexts;


    /**
     * The manager is used only to remove scene 29 and switch to scene 0 when the screen closes.
     */
    public MarriageScreen2(SceneManager2 charManager) {
        this.sceneManager = charManager;
    }

    /**
     * Every path except a non-empty list ends in state 7, so the next key 21, 5 or 22 closes the
     * screen. When the list comes out empty, buildList has already shown its own message and set
     * state 9; the check below then shows a second message and overwrites the state with 7.
     */
    public final void enter() {
        PlayerState2 playerState = PlayerState2.getInstance();
        if (playerState.wallet.secondary == 1) {
            if (GameSettings2.getPhase() == 2) {
                GameMenu.showMessage("Пустить цветы?", (byte) 1);
                this.state = 7;
                return;
            }
            if (GameSettings2.getPhase() == 1) {
                GameMenu.showMessage("Развод?", (byte) 1);
                this.state = 7;
                return;
            }
            buildList();
            if (this.names.length == 0) {
                GameMenu.showMessage(
                        "В настоящие время на локе нет персонажей противоположного пола!",
                        (byte) 1);
                this.state = 7;
                return;
            }
        } else {
            if (GameSettings2.getPhase() == 2) {
                GameMenu.showMessage("Пустить цветы?", (byte) 1);
                this.state = 7;
                return;
            }
            GameMenu.showMessage("Зделал предложение!", (byte) 1);
            this.state = 7;
        }
    }

    /**
     * Copies the five member arrays from GameData2 into the fields, keeps the rows isAvailable
     * accepts, and then trims every array to that count. memberNames, memberRoles, memberStates
     * and clanLevels must each hold at least clanIds.length entries, or System.arraycopy throws.
     */
    private void buildList() {
        GameData2 gameData = GameData2.getInstance();
        int total = gameData.clanIds.length;
        int[] allIds = new int[total];

        byte[] allFlags;
        String[] allNames;
        byte[] allRoles;
        byte[] allTaken;

        allNames = new String[total];
        allRoles = new byte[total];
        allFlags = new byte[total];
        allTaken = new byte[total];
        this.ids = new int[total];
        this.names = new String[total];
        this.targets = new byte[total];
        this.flags = new byte[total];
        this.taken = new byte[total];

        // These copies must come first, because isAvailable reads this.flags by index inside the
        // filter loop.
        System.arraycopy(gameData.clanIds, 0, this.ids, 0, total);
        System.arraycopy(gameData.memberNames, 0, this.names, 0, total);
        System.arraycopy(gameData.memberRoles, 0, this.targets, 0, total);
        System.arraycopy(gameData.memberStates, 0, this.flags, 0, total);
        System.arraycopy(gameData.clanLevels, 0, this.taken, 0, total);

        // Filtering packs matches to the front: with five rows of which rows 1 and 3 pass, they
        // land at positions 0 and 1 and filtered ends as 2.
        int filtered = 0;
        for (int i = 0; i < total; i++) {
            if (isAvailable(i)) {
                allIds[filtered] = this.ids[i];
                allNames[filtered] = this.names[i];
                allRoles[filtered] = this.targets[i];
                allFlags[filtered] = this.flags[i];
                allTaken[filtered] = this.taken[i];
                filtered++;
            }
        }
        this.ids = new int[filtered];
        this.names = new String[filtered];
        this.targets = new byte[filtered];
        this.flags = new byte[filtered];
        this.taken = new byte[filtered];
        this.statusTexts = new String[filtered];
        System.arraycopy(allIds, 0, this.ids, 0, filtered);
        System.arraycopy(allNames, 0, this.names, 0, filtered);
        System.arraycopy(allRoles, 0, this.targets, 0, filtered);
        System.arraycopy(allFlags, 0, this.flags, 0, filtered);
        System.arraycopy(allTaken, 0, this.taken, 0, filtered);

        for (int i = 0; i < filtered; i++) {
            this.statusTexts[i] = GameMenu.getSubclassName(this.targets[i], this.flags[i]);
            if (this.taken[i] == 1) {
                this.statusTexts[i] = "Занят";
            }
        }

        if (this.ids.length > 0) {
            // Rows are 21 pixels high, the same height drawList uses for its striped background.
            GameMenu.setPageSize((short) this.names.length, (byte) 21);
            GameMenu.setupMarquee();
            this.state = 0;
        } else {
            GameMenu.showMessage("В настоящие время на локе нет персонажей противоположного пола!");
            this.state = 9;
        }
    }

    /**
     * Clears three GameSettings switches, then sends a join request naming the highlighted row;
     * state 8 keeps the sent message over the list until a key returns to state 0.
     */
    private void sendInvitation() {
        GameSettings.setEnabled(false);
        GameSettings.setLocked(false);
        GameSettings.setVisible(false);
        TeamInviteManager.setTargetName(this.names[GameMenu.cursorRow]);
        TeamInviteManager.sendJoinRequest();
        GameMenu.showMessage("Приглашение отправлено", (byte) 1);
        this.state = 8;
    }

    // only characters whose gender differs from the player's are listed
    private boolean isAvailable(int index) {
        byte playerGender;
        PlayerState2 playerState = PlayerState2.getInstance();
        playerGender = playerState.wallet.secondary;
        // Any flag value other than the player's counts: with wallet.secondary 1, rows flagged 0
        // or 2 both pass.
        if (this.flags[index] != playerGender) {
            return true;
        }
        return false;
    }

    /**
     * Nothing changes per frame; every transition happens in handleKey.
     */
    public final void update() {
    }

    /**
     * statusTexts is left as it is. Every caller then removes scene 29 and switches to scene 0.
     */
    private void reset() {
        this.ids = null;
        this.names = null;
        this.targets = null;
        this.flags = null;
        this.taken = null;
    }

    public final void handleKey(int key) {
        switch (this.state) {
            case 0:
                handleKeyMain(key);
                return;
            // In the prompt, keys 21 and 5 send the request, key 22 returns to the list, and all
            // other keys are ignored.
            case 6:
                if (key == 21 || key == 5) {
                    sendInvitation();
                    return;
                }
                if (key == 22) {
                    this.state = 0;
                    return;
                }
                break;
            case 7:
                handleKeyFinal(key);
                return;
            case 8:
                handleKeyConfirm(key);
                break;
            // Waits until GameMenu.handleKey reports the message as finished, then closes the
            // screen.
            case 9:
                if (GameMenu.handleKey(key)) {
                    reset();
                    this.sceneManager.removeScene(29);
                    this.sceneManager.changeScene(0);
                    return;
                }
                break;
        }
    }

    public final void paint(Graphics g) {
        switch (this.state) {
            case 0:
                drawList(g);
                return;
            case 6:
                drawList(g);
                GameMenu.drawPrompt(g);
                return;
            case 7:
                GameMenu.drawMessage(g);
                return;
            // There is no return here: state 8 falls through into case 9, so the message is drawn
            // over the list.
            case 8:
                drawList(g);
            case 9:
                GameMenu.drawMessage(g);
                break;
        }
    }

    /**
     * Reads the highlighted row through GameMenu.cursorRow, which must lie within the filtered
     * arrays. Each refusal sets state 8, so its message appears over the list and the next
     * confirming key returns to it.
     */
    private void handleKeyMain(int key) {
        if (key == 21 || key == 5) {
            // When GameSettings.isNotBlocked() is false, no offer is checked and the wait message
            // is shown instead.
            if (!GameSettings.isNotBlocked()) {
                GameMenu.showMessage(
                        "Ждите результатов предыдущего приглашения",
                        (byte) 1);
                this.state = 8;
                return;
            }
            // The offer goes ahead if the target's role equals the player's primary class, or if the
            // player holds item 4626. It then also needs at least one of item 5387.
            if (this.targets[GameMenu.cursorRow] == PlayerState2.getInstance().wallet.primary
                    || PlayerState2.getInstance().countItem((short) 4626) > 0) {
                if (PlayerState2.getInstance().countItem((short) 5387) > 0) {
                    this.state = 6;
                    // The prompt joins the two fixed strings around the row's name with no spaces
                    // added.
                    GameMenu.showPrompt(new StringBuffer().append("ОК").append(this.names[GameMenu.cursorRow]).append("Выйти замуж?").toString());
                } else {
                    GameMenu.showMessage("Принесите красную линию для брака.",
                            (byte) 1);
                    this.state = 8;
                }
            } else {
                GameMenu.showMessage("Вам отказали!", (byte) 1);
                this.state = 8;
            }
        } else if (key == 22) {
            reset();
            this.sceneManager.removeScene(29);
            this.sceneManager.changeScene(0);
        } else {
            // Every other key moves the list cursor.
            GameMenu.handleListNav(key);
        }
    }

    /**
     * Keys 21, 5 and 22 dismiss the message and return to the list; any other key goes to
     * GameMenu.handleKey, and its result is ignored.
     */
    private void handleKeyConfirm(int key) {
        if (key == 21 || key == 5 || key == 22) {
            this.state = 0;
            return;
        }
        GameMenu.handleKey(key);
    }

    /**
     * Other keys are ignored, so the message stays until one of these three arrives.
     */
    private void handleKeyFinal(int key) {
        if (key == 21 || key == 5 || key == 22) {
            reset();
            this.sceneManager.removeScene(29);
            this.sceneManager.changeScene(0);
        }
    }

    private void drawList(Graphics g) {
        // With an empty list, only the pending message is drawn.
        if (this.names.length > 0) {
            GameMenu.drawHeader(g, "Зделать предложение", null);
            // The panel spans y 22 to screenHeight - 20 and meets the 20-pixel bottom strip drawn
            // below: 22 + (screenHeight - 42) = screenHeight - 20.
            GameMenu.drawPanel(g, (byte) 1, 0, 22, GameData.screenWidth,
                    GameData.screenHeight - 42, 600379);
            // Stripe height is 21, matching setPageSize, so the block is pageRows * 21 + 1 pixels
            // high; with 5 rows that is 106 pixels starting at y 28.
            RenderUtil.drawStripedBackground(g, 3,
                    28, GameData.screenWidth - 6,
                    GameMenu.pageRows * 21 + 1,
                    21, new byte[]{0, 1});
            GameMenu.drawScrollList(g, this.names,
                    this.statusTexts);
            GameMenu.drawMarquee(g);
            GameMenu.drawHint(g,
                    "ОК - подтвердить 1 - вперёд 3 - назад",
                    4456259);
            g.setColor(930922);
            g.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
            g.setColor(4948694);
            g.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth,
                    GameData.screenHeight - 20);
            GameMenu.drawBottomBar(g);
        } else {
            GameMenu.drawMessage(g);
        }
    }
}
