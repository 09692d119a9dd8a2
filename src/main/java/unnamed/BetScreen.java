/*
 * Runs a paid spin-the-wheel screen as a state machine whose replies arrive through the static
 * BattleData fields. enter loads the cell images and sends a first request, and update turns its
 * reply into a cost prompt (state 1) or an error message (state 2). Confirming sends a second
 * request and waits in state 7; a zero result code starts the wheel spinning (state 3), and a key
 * press slows it (state 4). update then stops it on a cell that matches the reward type, applies
 * the reward, and paint scrolls the reward text (states 5 and 6) before a key returns to the
 * prompt.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ========== 转盘 ==========
// 押注转盘界面
public final class BetScreen extends Screen {
    private SceneManager2 host;
    /**
     * Screen state from 0 to 7; update, handleKey and paint each branch on it, so a new state must
     * be handled in all three.
     */
    private byte state;
    /**
     * Amount added to spinOffset each tick; starts at 150, drifts down to 80 in state 3 and to 10
     * in state 4.
     */
    private int spinSpeed;
    /**
     * Wheel position in the range 0 to 2399 while spinning, reused in state 5 as the vertical
     * offset of the scrolling result text.
     */
    private int spinOffset;
    private String resultText;
    /**
     * Cell from 0 to 15 that drawWheel paints with the highlight image.
     */
    private int highlightIndex;
    /**
     * Four cell images picked by cell index modulo 4, so the pattern repeats every four cells
     * around the ring.
     */
    private Image[] frameNormal;
    private Image[] frameHighlight;
    /**
     * Messages indexed by a positive BattleData.resultCode when the second request fails.
     */
    private String[] resultNames;

    public BetScreen(final SceneManager2 n) {
        this.spinSpeed = 0;
        this.spinOffset = 0;
        this.highlightIndex = 0;
        this.resultNames = new String[]{"Успех", "Недостаточно", "Недостаточно денег", "Нет вещей", "Недостаточно Q денег", "Рюкзак полон"};
        this.host = n;
    }

    /**
     * Arrays are rebuilt on every entry because releaseImages sets them to null whenever the
     * screen exits.
     */
    public final void enter() {
        this.frameNormal = new Image[4];
        this.frameHighlight = new Image[4];
        this.resetSpin();
        for (int n = 1; n < 5; ++n) {
            this.frameNormal[n - 1] = RenderUtil.loadImage(new StringBuffer("ui/bet/bx").append(n).toString());
            this.frameHighlight[n - 1] = RenderUtil.loadImage(new StringBuffer("ui/bet/by").append(n).toString());
        }
        this.state = 0;
        RenderUtil.frameTick = 0;
        // Clearing pending before sending the request makes state 0 wait for pending to turn true
        // again.
        BattleData.pending = false;
        PacketRouter.sendSimpleAB(PlayerState2.getInstance().stage);
    }

    private void resetSpin() {
        this.spinSpeed = 150;
        this.spinOffset = 0;
    }

    private void releaseImages() {
        this.frameNormal = null;
        this.frameHighlight = null;
    }

    public final void update() {
        if (this.state == 3 || this.state == 4) {
            // 2400 is 16 cells times 150, so dividing by 150 always gives a cell from 0 to 15; for
            // example, 2350 + 150 wraps to 100, which is cell 0.
            this.spinOffset = (this.spinOffset + this.spinSpeed) % 2400;
            this.highlightIndex = this.spinOffset / 150;
            // In state 3 the speed falls by 2 from 150 (150, 148, ...) and holds at 80, so the
            // idle wheel keeps turning at a steady rate.
            if (this.state == 3 & this.spinSpeed > 80) {
                this.spinSpeed -= 2;
            }
            // After the key press sets the speed to 50, it falls by 1 per tick and holds at
            // exactly 10, which the stop check below tests for.
            if (this.state == 4 & this.spinSpeed > 10) {
                --this.spinSpeed;
            }
        }
        if (this.state == 0 && BattleData.pending) {
            BattleData.pending = false;
            final byte resultKind = BattleData.resultKind;
            final StringBuffer sb = new StringBuffer();
            // Kind 0 means the spin is allowed; costType picks how the price is worded, and any
            // other costType leaves only the trailing question.
            if (resultKind == 0) {
                final byte costType = BattleData.costType;
                if (costType == 0) {
                    sb.append("Нужен ремонт").append(BattleData.cost);
                } else if (costType == 1) {
                    sb.append("Играть  в азартные игры");
                    sb.append(GameMenu.formatMoney(BattleData.cost));
                } else if (costType == 2) {
                    sb.append("Необходимы Q деньги").append(BattleData.cost);
                } else if (costType == 3) {
                    sb.append("Играть  в азартные игры");
                    sb.append(StringCache.getText(BattleData.itemId));
                    sb.append("*").append(BattleData.cost);
                }
                sb.append("Продолжить?");
            } else {
                sb.append("Неожиданная ошибка");
            }
            if (resultKind == 0) {
                GameMenu.showPrompt(sb.toString());
                this.state = 1;
            } else {
                GameMenu.showMessage(sb.toString(), (byte) 1);
                this.state = 2;
            }
        }
        if (this.state == 7) {
            if (BattleData.resultReady) {
                final byte resultCode;
                if ((resultCode = BattleData.resultCode) > 0) {
                    final StringBuffer sb2 = new StringBuffer();
                    sb2.append(this.resultNames[resultCode]);
                    GameMenu.showMessage(sb2.toString(), (byte) 1);
                    this.state = 2;
                } else if (resultCode == 0) {
                    this.state = 3;
                }
            }
        } else if (this.state == 4 & this.spinSpeed == 10 && BattleData.resultReady) {
            boolean b = false;
            if (BattleData.resultCode == 0) {
                // Cells whose index modulo 4 is 2 or 3 (images bx3 and bx4) match an experience
                // reward, and cells 0 or 1 match an item reward; while the result code is nonzero
                // the flag stays false and the wheel never stops.
                if (this.highlightIndex % 4 >= 2 & BattleData.rewardType == 0) {
                    b = true;
                } else if (this.highlightIndex % 4 < 2 & BattleData.rewardType != 0) {
                    b = true;
                }
            }
            if (b) {
                BattleData.resultReady = false;
                final byte resultCode2 = BattleData.resultCode;
                final StringBuffer sb3 = new StringBuffer();
                if (resultCode2 == 0) {
                    final PlayerState2 player = PlayerState2.getInstance();
                    final byte costType2 = BattleData.costType;
                    // costType 0 writes newValue to player.tick; costType 1 writes it to both
                    // storage.value and wallet.value.
                    if (costType2 == 0) {
                        player.tick = BattleData.newValue;
                    } else if (costType2 == 1) {
                        (player.storage).value = BattleData.newValue;
                        (player.wallet).value = BattleData.newValue;
                    }
                    if (BattleData.rewardType == 0) {
                        sb3.append("Exp*");
                        sb3.append(BattleData.rewardAmount);
                        (player.storage).weight = BattleData.rewardBonus;
                    } else {
                        final Item2 rewardItem = BattleData.rewardItem;
                        sb3.append(StringCache.getText(rewardItem.code));
                        player.addItem(rewardItem);
                    }
                }
                // Puts the result text 64 pixels below the wheel's top edge so that paint can
                // scroll it upward.
                this.spinOffset = 64;
                this.resultText = sb3.toString();
                this.state = 5;
            }
        }
    }

    public final void handleKey(final int n) {
        if (this.state == 2) {
            if (GameMenu.handleKey(n)) {
                this.releaseImages();
                // A dismissed message or a declined prompt leaves the same way: the images are
                // dropped, scene 50 is removed, and scene 49 is shown.
                this.host.removeScene(50);
                this.host.changeScene(49);
            }
        } else if (this.state == 1) {
            if (n == 21 || n == 5) {
                this.state = 7;
                RenderUtil.frameTick = 0;
                BattleData.resultReady = false;
                PacketRouter.sendSimpleAC(PlayerState2.getInstance().stage);
            } else if (n == 22) {
                this.releaseImages();
                this.host.removeScene(50);
                this.host.changeScene(49);
            }
        } else if (this.state == 3) {
            if (n == 21 || n == 5) {
                // Dropping the speed from 80 to 50 starts the slower state 4 deceleration.
                this.spinSpeed = 50;
                this.state = 4;
            }
        } else if ((this.state == 6 || this.state == 5) && (n == 21 || n == 5 || n == 22)) {
            this.resetSpin();
            this.state = 1;
        }
    }

    public final void paint(final Graphics graphics) {
        // Scene 49 is always painted underneath, so this screen appears as an overlay on it.
        SceneManager2.getScene49().paintOverlay(graphics, true);
        if (this.state == 0 || this.state == 7) {
            GameMenu.drawWaitDialog(graphics);
        } else if (this.state == 2) {
            GameMenu.drawMessage(graphics);
        } else if (this.state == 1) {
            GameMenu.drawPrompt(graphics);
        } else if (this.state == 3 || this.state == 4 || this.state == 5 || this.state == 6) {
            GameMenu.drawPanel(graphics, (byte) 1, GameData.screenWidth - 140 >> 1, GameData.screenHeight - 140 >> 1, 140, 140, 6499880);
            // The wheel is 5 cells of 22 pixels, 110 pixels square, centred inside the 140-pixel
            // panel.
            final int n = GameData.screenWidth - 110 >> 1;
            final int n2 = GameData.screenHeight - 110 >> 1;
            this.drawWheel(graphics, n, n2, 22, 22, 5, 5);
            if (this.state == 3) {
                graphics.setColor(9699257);
                graphics.drawString("Нажми на 5", n + 55, n2 + 55, 17);
            } else if (this.state == 5) {
                // The second setClip limits the text to a 62-pixel band level with the wheel's
                // interior but spanning the full screen width.
                graphics.setClip(n + 22 + 2, n2 + 22 + 2, 62, 62);
                graphics.setColor(9699257);
                graphics.setClip(0, n2 + 22 + 2, GameData.screenWidth, 62);
                graphics.drawString(this.resultText, n + 55, n2 + this.spinOffset, 17);
                // Scrolling happens in paint, 2 pixels per frame; state 6 is reached once the
                // text's bottom edge passes offset 0.
                this.spinOffset -= 2;
                if (this.spinOffset + GameMenu.rowHeight < 0) {
                    this.state = 6;
                }
            }
        }
    }

    // 沿边框顺时针绘制 16 个格子，当前高亮格使用高亮图片
    private void drawWheel(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        int n7 = 0;
        int n8 = 0;
        for (int i = 0; i < 16; ++i) {
            final int n9 = i % 4;
            graphics.drawImage((i == this.highlightIndex) ? this.frameHighlight[n9] : this.frameNormal[n9], n + n7 * n3, n2 + n8 * n4, 20);
            if (n7 < n5 - 1 & n8 == 0) {
                ++n7;
            } else if (n7 == n5 - 1 & n8 < n6 - 1) {
                ++n8;
            } else if (n7 > 0 & n8 == n6 - 1) {
                --n7;
            } else {
                if (n7 != 0 || n8 <= 0) {
                    continue;
                }
                --n8;
            }
        }
    }
}
