/*
 * Shows the character sheet as paged label/value rows, plus an attribute sub-screen where the
 * three attributes held in stats 13 to 15 are raised with free points (stats 16) or lowered by
 * using item 4608. The byte state drives both handleKey and paint: 0 is the sheet, 1 the attribute
 * list, 2 and 3 number entry for adding and removing, 4 a message, 5 a confirm prompt and 6 a wait
 * for a reply. loadStats copies player data into the static stats array that both paint methods
 * read. enter calls it, and update reloads it whenever PlayerState's hidden flag is set. Removal
 * sends a request and waits in state 6 until update sees the proposal flag, then removes items and
 * shows the result code's text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CharacterScreen extends Screen {
    private SceneManager owner;
    /**
     * Filled by loadStats: 0 is a level built from rank and primary, 1 the tag, 2/3 and 4/5
     * percent and hundredths, 6 to 15 wallet fields, 16 free points, 17 the tick and 18 endurance.
     * Being static, it is shared by every instance.
     */
    private static int[] stats;
    /**
     * Index 0 to 2 into the three attributes. It picks the hint text, the painted highlight and
     * the request slot that receives the amount.
     */
    private int selectedIndex;
    /**
     * 0 for removing and 1 for adding. After an insufficient-points message, handleMessageKey uses
     * it to reopen state 3 or state 2 respectively.
     */
    private int action;
    private int page;
    private int pageCount;
    /**
     * Row count for the attribute screen's striped background; it matches the three attribute
     * rows.
     */
    private int visibleRows;
    private int rowsPerPage;
    /**
     * Wrapped hint text. It is only set and painted when the screen is at least 240 pixels wide.
     */
    private String[] lines;
    private static final String[] labels;
    private static final String[] hints;
    private static final String[] messages;
    /**
     * Where the confirm keys on the sheet lead. It is static, so setPendingAction affects every
     * instance, and it starts at -1.
     */
    private static int pendingAction;
    private byte state;
    /**
     * When true, dismissing a message returns to the attribute list. When false, it reopens number
     * entry so the player can retry.
     */
    private boolean messageShown;

    public CharacterScreen(SceneManager owner) {
        this.page = 0;
        // rowsPerPage counts 22-pixel rows left after 79 pixels of chrome, with screenHeight used as
        // the clip height. For example, 320 gives (320-79)/22 = 10 rows, and 19 labels make
        // pageCount 2. A screenHeight under 101 gives 0 rows, and the modulo on the next line
        // throws.
        this.rowsPerPage = (GameData.screenHeight - 79) / 22;
        this.visibleRows = 3;
        // Ceiling division: 19 labels with 10 rows per page give 19 % 10 = 9 > 0, so 19 / 10 + 1 =
        // 2 pages.
        this.pageCount = labels.length % this.rowsPerPage > 0 ? labels.length / this.rowsPerPage + 1 : labels.length / this.rowsPerPage;
        this.owner = owner;
        this.state = 0;
    }

    /**
     * Reads the storage and wallet PlayerStats from the PlayerState2 singleton and writes all 19
     * stats slots. Both paint methods read only this snapshot, so changes to the player show up
     * only after this runs again.
     */
    private static void loadStats() {
        PlayerStats storage = PlayerState2.getInstance().storage;
        PlayerStats wallet;
        byte rank = (wallet = PlayerState2.getInstance().wallet).getClampedRank();
        byte primary = wallet.primary;
        // A rank-based level: primary 2 with clamped rank 3 gives 3 + 1*5 = 8.
        stats[0] = rank + (primary - 1) * 5;
        stats[1] = wallet.tag;
        int current = storage.weight;
        int max = wallet.weight;
        // Integer percent plus two decimals. With current 37 and max 150, percent is 3700/150 = 24
        // and fraction is (3700-3600)*100/150 = 66, shown as 24 and 66. A max of 0 throws
        // ArithmeticException.
        int percent = current * 100 / max;
        int fraction = (current * 100 - percent * max) * 100 / max;
        stats[2] = percent;
        stats[3] = fraction;
        current = storage.extra;
        max = wallet.extra;
        percent = current * 100 / max;
        fraction = (current * 100 - percent * max) * 100 / max;
        stats[4] = percent;
        stats[5] = fraction;
        stats[6] = wallet.charm;
        stats[7] = wallet.strength;
        stats[8] = wallet.agility;
        stats[9] = wallet.luck;
        stats[10] = wallet.wisdom;
        stats[11] = wallet.dexterity;
        stats[12] = wallet.vitality;
        stats[13] = wallet.armor;
        stats[14] = wallet.damage;
        stats[15] = wallet.defense;
        stats[16] = wallet.unsignedValue;
        stats[17] = PlayerState2.getInstance().tick;
        stats[18] = wallet.endurance;
    }

    /**
     * Sets the menu page size and marquee, snapshots the stats, then returns to the sheet with the
     * first attribute selected. The sheet page is not reset here.
     */
    public final void enter() {
        GameMenu.setPageSize((short)0, (byte)22);
        GameMenu.setupMarquee();
        loadStats();
        this.reset();
    }

    public final void update() {
        // The hidden flag acts as a refresh request: the stats are reloaded and the flag is
        // cleared so the reload happens once.
        if (PlayerState.getHidden()) {
            loadStats();
            PlayerState.setHidden(false);
        }

        // Runs only while waiting for a removal reply, and only after spendPoints has cleared the
        // proposal flag and something has set it again.
        if (this.state == 6 && PlayerState.getProposalSent()) {
            PlayerState.setProposalSent(false);
            byte result;
            // Result 0 is the success entry in messages. On success, one item 4608 is removed for
            // each point that was entered.
            if ((result = PlayerState.getInviteType()) == 0) {
                for(int i = 0; i < GameMenu.getEnteredNumber(); ++i) {
                    PlayerState2.getInstance().removeItem((short)4608);
                }
            }

            this.messageShown = true;
            StringBuffer buffer = new StringBuffer();
            // Result codes outside the messages table fall back to a generic error text.
            if (result < messages.length && result >= 0) {
                buffer.append(messages[result]);
            } else {
                buffer.append("Неожиданная ошибка");
            }

            GameMenu.showMessage(buffer.toString());
            // messageShown is true, so dismissing this message returns to the attribute list.
            this.state = 4;
        }

    }

    /**
     * Dispatches on state. State 6 has no handler, so keys are ignored while a reply is awaited.
     */
    public final void handleKey(int key) {
        if (this.state == 0) {
            this.handleMainMenuKey(key);
        } else if (this.state == 5) {
            this.handleConfirmKey(key);
        } else if (this.state == 1) {
            this.handleAttributeMenuKey(key);
        } else if (this.state == 2 || this.state == 3) {
            this.handleNumberKey(key);
        } else if (this.state == 4) {
            this.handleMessageKey(key);
        }

    }

    /**
     * Keys 5 and 21 accept and open removal entry, limited to 1 through the current item count.
     * Key 22 cancels back to the list, and other keys are ignored.
     */
    private void handleConfirmKey(int key) {
        if (key != 5 && key != 21) {
            if (key == 22) {
                this.state = 1;
            }

        } else {
            this.state = 3;
            GameMenu.startNumberInput(1, getPoints());
        }
    }

    /**
     * Keys 3 and 1 scroll the message. Keys 5, 21 and 22 close it and pick the next state from
     * messageShown and action.
     */
    private void handleMessageKey(int key) {
        if (key != 5 && key != 21 && key != 22) {
            if (key == 3) {
                GameMenu.scrollMessageUp();
            } else if (key == 1) {
                GameMenu.scrollMessageDown();
            }
        } else if (this.messageShown) {
            this.state = 1;
        } else if (this.action == 0) {
            this.state = 3;
        } else if (this.action == 1) {
            this.state = 2;
        }
    }

    /**
     * Key 6 opens the attribute screen on the first attribute, 2 and 0 page forward and back
     * within range, and 10 drops scene 8 and sets engine state 1. Confirm keys follow
     * pendingAction.
     */
    private void handleMainMenuKey(int key) {
        if (key == 6) {
            this.selectedIndex = 0;
            this.action = 0;
            // Below 240 pixels wide, the hint runs as a ticker in the 22-pixel top bar. Wider
            // screens wrap it into lines for the description panel, which paintAttributes then
            // needs.
            if (GameData.screenWidth < 240) {
                GameMenu.showTicker2(hints[this.selectedIndex], 0, (22 - RenderUtil.fontHeight) / 2, GameData.screenWidth, 22);
            } else {
                this.lines = RenderUtil.wrapText(hints[this.selectedIndex], RenderUtil.defaultFont, GameData.screenWidth - 20);
            }

            this.state = 1;
        } else if (key != 5 && key != 21 && key != 22) {
            if (key == 2) {
                if (this.page < this.pageCount - 1) {
                    ++this.page;
                }
            } else if (key == 0) {
                if (this.page > 0) {
                    --this.page;
                }
            } else if (key == 10) {
                this.owner.removeScene(8);
                GameEngine.setState(1);
            }

        } else if (pendingAction == -1) {
            GameEngine.setState(1);
        } else if (pendingAction == 1) {
            this.owner.removeScene(8);
            this.owner.changeScene(1);
        } else if (pendingAction == 2) {
            this.owner.removeScene(8);
            this.owner.changeScene(2);
        }

    }

    /**
     * Keys 3 and 1 move the selection within 0 to 2 and refresh the hint even when it does not
     * move. Key 0 starts removal and key 2 starts adding. The confirm and back keys return to the
     * sheet.
     */
    private void handleAttributeMenuKey(int key) {
        if (key != 5 && key != 21 && key != 22) {
            if (key == 3) {
                if (this.selectedIndex > 0) {
                    --this.selectedIndex;
                }

                if (GameData.screenWidth < 240) {
                    GameMenu.showTicker2(hints[this.selectedIndex], 0, (22 - RenderUtil.fontHeight) / 2, GameData.screenWidth, 22);
                } else {
                    this.lines = RenderUtil.wrapText(hints[this.selectedIndex], RenderUtil.defaultFont, GameData.screenWidth - 20);
                }
            } else if (key == 1) {
                if (this.selectedIndex < 2) {
                    ++this.selectedIndex;
                }

                if (GameData.screenWidth < 240) {
                    GameMenu.showTicker2(hints[this.selectedIndex], 0, (22 - RenderUtil.fontHeight) / 2, GameData.screenWidth, 22);
                } else {
                    this.lines = RenderUtil.wrapText(hints[this.selectedIndex], RenderUtil.defaultFont, GameData.screenWidth - 20);
                }
            } else if (key == 0) {
                this.action = 0;
                int available;
                // With no item 4608 there is nothing to remove with, so the message is shown and
                // closing it returns to the list.
                if ((available = getPoints()) == 0) {
                    GameMenu.showMessage("Невозможно уменьшить без воды", (byte)1);
                    this.messageShown = true;
                    this.state = 4;
                    return;
                }

                GameMenu.showPrompt((new StringBuffer("Имеется ")).append(available).append("С помощью воды Вы можете  стереть очко любого атрибута").append(available).append("Продолжить?").toString());
                // The prompt's answer is handled by handleConfirmKey.
                this.state = 5;
            } else if (key == 2) {
                // stats 16 holds the free points. At zero, adding is refused before any number
                // entry opens.
                if (stats[16] == 0) {
                    GameMenu.showMessage("Недостаточно очков!", (byte)1);
                    this.messageShown = true;
                    this.state = 4;
                    return;
                }

                this.action = 1;
                this.state = 2;
                // Entry is limited to 1 through the free points; addPoints still checks the wallet
                // again.
                GameMenu.startNumberInput(1, stats[16]);
            }

        } else {
            this.state = 0;
        }
    }

    /**
     * Key 22 deletes a digit, and leaves to the list when popDigit returns false. Keys 5 and 21
     * submit. Any other key adds a digit only when MainCanvas.lastKey is an ASCII digit.
     */
    private void handleNumberKey(int key) {
        if (key != 21 && key != 5) {
            if (key == 22) {
                if (!GameMenu.popDigit()) {
                    this.state = 1;
                }
            } else {
                int pressed;
                if (key != -1 && (pressed = MainCanvas.lastKey) >= 48 & pressed <= 57) {
                    // Character codes 48 to 57 are '0' to '9', so '7' (55) gives 7.
                    int digit = pressed - 48;
                    GameMenu.pushDigit(digit);
                }
            }

        } else {
            byte amount;
            // An entered value of 0 does nothing and leaves the number entry open. State 2 adds
            // and state 3 removes.
            if ((amount = (byte)GameMenu.getEnteredNumber()) != 0) {
                if (this.state == 2) {
                    this.addPoints(amount);
                } else if (this.state == 3) {
                    this.spendPoints(amount);
                }
            }

        }
    }

    /**
     * Rechecks the item count, because it may differ from the limit given when entry opened. It
     * sends the amount in the slot of the selected attribute with a flag of 0. Local stats are not
     * changed here.
     */
    private void spendPoints(byte amount) {
        if (amount > 0) {
            int available = getPoints();
            PlayerState2 player = PlayerState2.getInstance();
            if (available >= amount) {
                byte first = 0;
                byte second = 0;
                byte third = 0;
                if (this.selectedIndex == 0) {
                    first = amount;
                } else if (this.selectedIndex == 1) {
                    second = amount;
                } else if (this.selectedIndex == 2) {
                    third = amount;
                }

                // Clearing the flag before sending makes update wait for a new reply rather than
                // react to an old one.
                PlayerState.setProposalSent(false);
                PacketRouter.requestCharacterStats(player.stage, first, second, third, (byte)0);
                this.state = 6;
                RenderUtil.frameTick = 0;
            } else {
                this.messageShown = false;
                GameMenu.showMessage("Недостаточно очков!");
                this.state = 4;
                // Action 0 makes dismissing the message reopen removal entry in state 3.
                this.action = 0;
            }
        }
    }

    /**
     * Adding is applied locally at once. It debits wallet.unsignedValue, mirrors the new value
     * into stats 13 to 15 and the points left into stats 16 so the page repaints them, and sends
     * with a trailing flag byte of 1 and no wait state. The short casts wrap above 32767.
     */
    private void addPoints(byte amount) {
        if (amount > 0) {
            PlayerState2 player = PlayerState2.getInstance();
            PlayerStats wallet;
            short points;
            // The amount is checked against the wallet's free points before anything is changed
            // locally.
            if ((points = (wallet = PlayerState2.getInstance().wallet).unsignedValue) >= amount) {
                wallet.unsignedValue = (short)(points - amount);
                stats[16] = points - amount;
                byte first = 0;
                byte second = 0;
                byte third = 0;
                if (this.selectedIndex == 0) {
                    short armor = wallet.armor;
                    wallet.armor = (short)(armor + amount);
                    first = amount;
                    stats[13] = armor + amount;
                } else if (this.selectedIndex == 1) {
                    short damage = wallet.damage;
                    wallet.damage = (short)(damage + amount);
                    second = amount;
                    stats[14] = damage + amount;
                } else if (this.selectedIndex == 2) {
                    short defense = wallet.defense;
                    wallet.defense = (short)(defense + amount);
                    third = amount;
                    stats[15] = defense + amount;
                }

                this.messageShown = true;
                GameMenu.showMessage("Успех!");
                this.state = 4;
                PacketRouter.requestCharacterStats(player.stage, first, second, third, (byte)1);
            } else {
                this.messageShown = false;
                GameMenu.showMessage("Недостаточно очков!");
                this.state = 4;
                // Action 1 makes dismissing the message reopen adding entry in state 2.
                this.action = 1;
            }
        }

    }

    /**
     * Every state except 0 paints the attribute screen first and then draws its overlay on top.
     */
    public final void paint(Graphics graphics) {
        if (this.state == 0) {
            this.paintCharacter(graphics);
        } else if (this.state == 1) {
            this.paintAttributes(graphics);
        } else if (this.state == 2 || this.state == 3) {
            this.paintAttributes(graphics);
            GameMenu.drawNumberInput(graphics);
        } else if (this.state == 4) {
            this.paintAttributes(graphics);
            GameMenu.drawMessage(graphics);
        } else if (this.state == 5) {
            this.paintAttributes(graphics);
            GameMenu.drawPrompt(graphics);
        } else if (this.state == 6) {
            this.paintAttributes(graphics);
            GameMenu.drawWaitDialog(graphics);
        }

    }

    private void paintAttributes(Graphics graphics) {
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        UiImages.drawTopBar(graphics);
        graphics.setColor(16777215);
        if (GameData.screenWidth < 240) {
            GameMenu.drawTicker(graphics);
        } else {
            GameMenu.drawHeader(graphics, "Атрибут", null);
        }

        GameMenu.drawPanel(graphics, (byte)1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
        int width = GameData.screenWidth - 6;
        // Three rows make the stripe 3*22+1 = 67 pixels high, starting at y 28.
        int height = this.visibleRows * 22 + 1;
        byte[] pattern;
        (pattern = new byte[2])[1] = 1;
        RenderUtil.drawStripedBackground(graphics, 3, 28, width, height, 21, pattern);

        // Row r shows labels[r + 15] next to stats[r + 13], so the three attributes use the last
        // block of sheet labels.
        for(int row = 0; row < 3; ++row) {
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            graphics.setColor(16777215);
            graphics.drawString((new StringBuffer(String.valueOf(labels[row + 15]))).append(":").toString(), 10, 28 + (22 - RenderUtil.fontHeight) / 2 + row * 21, 20);
            if (row == this.selectedIndex) {
                // The value panel widens by 5 pixels per digit: 123 gives 22 + 3*5 = 37. The right
                // arrow is placed just past it.
                int digits = RenderUtil.countDigits(stats[row + 13]);
                GameMenu.drawPanel(graphics, (byte)2, GameData.screenWidth - 88, 28 + row * 21, 22 + digits * 5, 21, 3874057);
                GameMenu.drawNumberRight(graphics, stats[row + 13], GameData.screenWidth - 88 + 9, 28 + row * 21 + 8, 1);
                UiImages.drawArrowLeft(graphics, GameData.screenWidth - 98, 28 + row * 21 + 6);
                UiImages.drawArrowRight(graphics, GameData.screenWidth - 98 + 13 + 22 + digits * 5, 28 + row * 21 + 6);
            } else {
                String text = new StringBuffer(String.valueOf(stats[row + 13])).toString();
                GameMenu.drawPanel(graphics, (byte)2, GameData.screenWidth - 88, 28 + row * 21, 22 + text.length() * 5, 21, 599867);
                GameMenu.drawNumberRight(graphics, stats[row + 13], GameData.screenWidth - 88 + 9, 28 + row * 21 + 8, 0);
            }
        }

        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        // The description panel starts at y 92, below the three rows, and stops above the points
        // line and bottom bar.
        GameMenu.drawPanel(graphics, (byte)3, 4, 92, GameData.screenWidth - 8, GameData.screenHeight - 89 - 24, 2695725);
        if (GameData.screenWidth >= 240) {
            graphics.setColor(16777215);

            // Depends on lines having been set by handleMainMenuKey before the state left 0.
            for(int line = 0; line < this.lines.length; ++line) {
                graphics.drawString(this.lines[line], 10, 96 + line * RenderUtil.fontHeight, 20);
            }

            graphics.setColor(4456259);
            graphics.drawString("Выбор", 10, 96 + (this.lines.length + 1) * RenderUtil.fontHeight, 20);
            graphics.drawString("Влево -", 10, 96 + (this.lines.length + 2) * RenderUtil.fontHeight, 20);
            graphics.drawString("Вправо +", 10, 96 + (this.lines.length + 3) * RenderUtil.fontHeight, 20);
        } else {
            graphics.setColor(4456259);
            graphics.drawString("Выбор", 10, 96, 20);
            graphics.drawString("Влево -", 10, 96 + RenderUtil.fontHeight, 20);
            graphics.drawString("Вправо +", 10, 96 + 2 * RenderUtil.fontHeight, 20);
        }

        graphics.setColor(5937151);
        // Anchor 24 is Graphics.RIGHT|TOP, so the points text ends 10 pixels from the right edge.
        // Anchor 20, used elsewhere, is LEFT|TOP.
        graphics.drawString((new StringBuffer("Очки атрибута:")).append(stats[16]).toString(), GameData.screenWidth - 4 - 6, GameData.screenHeight - 32 - RenderUtil.fontHeight, 24);
        graphics.setColor(930922);
        graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        graphics.setColor(4948694);
        graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomBar(graphics);
    }

    /**
     * Resets only the selection and the state; page, action and messageShown keep their values.
     */
    private void reset() {
        this.selectedIndex = 0;
        this.state = 0;
    }

    // count of item 4608 held; needed to remove attribute points
    private static int getPoints() {
        return PlayerState2.getInstance().countItem((short)4608);
    }

    public static void setPendingAction(int action) {
        pendingAction = action;
    }

    /**
     * Draws a page indicator and arrows in the top-right corner, then only the rows that belong to
     * the current page.
     */
    private void paintCharacter(Graphics graphics) {
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        GameMenu.drawHeader(graphics, "Хар-ка", null);
        graphics.drawImage(UiImages.getWeixianzhedi02(), GameData.screenWidth - 55, 0, 20);
        // Shown as page+1 of pageCount. The arrows appear only when there is a page in that
        // direction.
        GameMenu.drawNumberSeparated(graphics, this.page + 1, this.pageCount, GameData.screenWidth - 55 + 7, 7);
        if (this.page < this.pageCount - 1) {
            UiImages.drawArrowRight(graphics, GameData.screenWidth - 55 + 42 + 3, 5);
        }

        if (this.page > 0) {
            UiImages.drawArrowLeft(graphics, GameData.screenWidth - 55 - 3 - 7, 5);
        }

        GameMenu.drawPanel(graphics, (byte)1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
        int width = GameData.screenWidth - 6;
        int height = this.rowsPerPage * 22 + 1;
        byte[] pattern;
        (pattern = new byte[2])[1] = 1;
        RenderUtil.drawStripedBackground(graphics, 3, 28, width, height, 21, pattern);
        GameMenu.drawMarquee(graphics);
        graphics.setColor(16777215);

        // The rows of one page are page*rowsPerPage up to the next page or the label count. With
        // 10 rows per page, page 1 covers rows 10 to 18.
        for(int row = this.page * this.rowsPerPage; row < (this.page + 1) * this.rowsPerPage && row < labels.length; ++row) {
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            // The label's y is relative to the page's first row, so each page starts at y 28.
            // Number rows below use y+7.
            graphics.drawString((new StringBuffer(String.valueOf(labels[row]))).append(":").toString(), 10, 28 + (row - this.page * this.rowsPerPage) * 21, 20);
            // Maps a label index to its value source. Stat slots are not in label order: row 11
            // shows stats 10, row 12 shows stats 18 and row 18 shows stats 17.
            switch(row) {
                case 0:
                    graphics.drawString(PlayerState2.getInstance().label, 10 + 3 * RenderUtil.cjkCharWidth, 28 + (row - this.page * this.rowsPerPage) * 21, 20);
                    break;
                case 1:
                    graphics.drawString(GameMenu.getSubclassName(PlayerState2.getInstance().wallet.primary, PlayerState2.getInstance().wallet.secondary), 10 + 3 * RenderUtil.cjkCharWidth, 28 + (row - this.page * this.rowsPerPage) * 21, 20);
                    break;
                case 2:
                    graphics.drawString(GameMenu.formatDurability(GameSettings2.getPhase(), GameSettings2.getPlayerName()), 10 + 3 * RenderUtil.cjkCharWidth, 28 + (row - this.page * this.rowsPerPage) * 21, 20);
                    break;
                case 3:
                    graphics.drawString(GameMenu.getTitleName(PlayerState2.getInstance().wallet.primary, PlayerState2.getInstance().wallet.getClampedRank()), 10 + 3 * RenderUtil.cjkCharWidth, 28 + (row - this.page * this.rowsPerPage) * 21, 20);
                    break;
                case 4:
                    GameMenu.drawNumberRight(graphics, stats[1], 10 + 3 * RenderUtil.cjkCharWidth, 35 + (row - this.page * this.rowsPerPage) * 21, 0);
                    break;
                case 5:
                    GameMenu.drawNumberWithSign(graphics, stats[2], stats[3], 10 + 3 * RenderUtil.cjkCharWidth, 35 + (row - this.page * this.rowsPerPage) * 21);
                    break;
                case 6:
                    GameMenu.drawNumberWithSign(graphics, stats[4], stats[5], 10 + 3 * RenderUtil.cjkCharWidth, 35 + (row - this.page * this.rowsPerPage) * 21);
                    break;
                case 7: {
                    GameState entry;
                    short current;
                    // A negative current value is shown as 0.
                    if ((current = (entry = EntryTable.getEntry(0)).tileWidth) < 0) {
                        current = 0;
                    }

                    GameMenu.drawNumberSeparated(graphics, current, entry.mapRows, 10 + 3 * RenderUtil.cjkCharWidth, 35 + (row - this.page * this.rowsPerPage) * 21);
                    break;
                }
                case 8: {
                    GameState entry;
                    short current;
                    if ((current = (entry = EntryTable.getEntry(0)).tileHeight) < 0) {
                        current = 0;
                    }

                    GameMenu.drawNumberSeparated(graphics, current, entry.mapCols, 10 + 3 * RenderUtil.cjkCharWidth, 35 + (row - this.page * this.rowsPerPage) * 21);
                    break;
                }
                case 9:
                    // When both values are zero, two markers are drawn; the second starts at the x
                    // that the first call returns.
                    if (stats[8] == 0 && stats[9] == 0) {
                        GameMenu.drawMarker(graphics, GameMenu.drawMarker(graphics, 10 + 3 * RenderUtil.cjkCharWidth, 35 + (row - this.page * this.rowsPerPage) * 21), 35 + (row - this.page * this.rowsPerPage) * 21);
                        break;
                    }

                    GameMenu.drawNumberPair(graphics, stats[8], stats[9], 10 + 3 * RenderUtil.cjkCharWidth, 35 + (row - this.page * this.rowsPerPage) * 21);
                    break;
                case 10:
                    if (stats[6] == 0 && stats[7] == 0) {
                        GameMenu.drawMarker(graphics, GameMenu.drawMarker(graphics, 10 + 3 * RenderUtil.cjkCharWidth, 35 + (row - this.page * this.rowsPerPage) * 21), 35 + (row - this.page * this.rowsPerPage) * 21);
                        break;
                    }

                    GameMenu.drawNumberPair(graphics, stats[6], stats[7], 10 + 3 * RenderUtil.cjkCharWidth, 35 + (row - this.page * this.rowsPerPage) * 21);
                    break;
                case 11:
                    GameMenu.drawNumberRight(graphics, stats[10], 10 + 3 * RenderUtil.cjkCharWidth, 35 + (row - this.page * this.rowsPerPage) * 21, 0);
                    break;
                case 12:
                    GameMenu.drawNumberRight(graphics, stats[18], 10 + 3 * RenderUtil.cjkCharWidth, 35 + (row - this.page * this.rowsPerPage) * 21, 0);
                    break;
                case 13:
                    GameMenu.drawNumberRight(graphics, stats[11], 10 + 3 * RenderUtil.cjkCharWidth, 35 + (row - this.page * this.rowsPerPage) * 21, 0);
                    break;
                case 14:
                    GameMenu.drawNumberRight(graphics, stats[12], 10 + 3 * RenderUtil.cjkCharWidth, 35 + (row - this.page * this.rowsPerPage) * 21, 0);
                    break;
                case 15:
                    GameMenu.drawNumberRight(graphics, stats[13], 10 + 3 * RenderUtil.cjkCharWidth, 35 + (row - this.page * this.rowsPerPage) * 21, 0);
                    break;
                case 16:
                    GameMenu.drawNumberRight(graphics, stats[14], 10 + 3 * RenderUtil.cjkCharWidth, 35 + (row - this.page * this.rowsPerPage) * 21, 0);
                    break;
                case 17:
                    GameMenu.drawNumberRight(graphics, stats[15], 10 + 3 * RenderUtil.cjkCharWidth, 35 + (row - this.page * this.rowsPerPage) * 21, 0);
                    break;
                case 18:
                    GameMenu.drawNumberRight(graphics, stats[17], 10 + 3 * RenderUtil.cjkCharWidth, 35 + (row - this.page * this.rowsPerPage) * 21, 0);
                    break;
                default:
                    break;
            }
        }

        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        GameMenu.drawMarquee(graphics);
        graphics.setColor(4456259);
        // The points total and key hint sit in the marquee area, positioned from
        // GameMenu.marqueeY.
        graphics.drawString((new StringBuffer("Очки:")).append(stats[16]).append("         " + "1 - " + "действие").toString(), 10, GameMenu.marqueeY + 15 - RenderUtil.fontHeight / 2, 20);
        graphics.setColor(930922);
        graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
        graphics.setColor(4948694);
        graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
        GameMenu.drawBottomBar(graphics);
    }

    static {
        // 19 slots, one per label. hints has one entry per selectable attribute, and messages is
        // indexed by the reply code read in update.
        stats = new int[19];
        labels = new String[]{"Ник ", "Класс", "Брак", "Класс", "Lv ", "Опыт", "Репа", "НР", "МР", "Атака", "М.атк", "Защ", "М.защ", "Точн", "Укл", "Сила", "Лов", "Инт", "Рем"};
        hints = new String[]{"Увеличивает атаку и НР", "Увеличивает уклон и НР", "Увеличивает Вол.атаку и МР"};
        messages = new String[]{"Успех", "Невозможно уменьшить без воды!", "Невозможно уменьшить атрибут ниже минимума"};
        pendingAction = -1;
    }
}
