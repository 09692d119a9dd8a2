/*
 * Walks the player through handing over siege flags. enter counts flag items and checks
 * GameState2, then shows either an error message (state 0) or a prompt (state 1). Confirming shows
 * how many flags the player holds (state 4), after which a number entry opens (state 3). A valid
 * amount is sent through PacketRouter and the screen waits (state 2) until update sees
 * PlayerState3 report a result, which it turns into a message in state 0. paint picks the dialog
 * from the same state byte, and any closing path removes scene 38 and returns to scene 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FlagScreen extends Screen {
    private SceneManager2 manager;
    /**
     * 0 message, 1 prompt, 4 count message, 3 number entry, 2 waiting for the reply.
     */
    private byte state;
    private int flagCount;
    /**
     * Amount last sent; it is subtracted from flagCount only when the reply reports success.
     */
    private int selectedCount;
    private String impossibleMsg = "Невозможно";
    private String noRightsMsg = "У Вас нет прав";

    public FlagScreen(SceneManager2 manager) {
        this.manager = manager;
    }

    public final void enter() {
        // Counts item 3295 in the player's inventory; a count of zero ends the flow at the first
        // check.
        this.flagCount = PlayerState2.getInstance().countItem((short) 3295);
        this.selectedCount = 0;
        // The flag count is checked before the game state and the kind, so a player with no flags
        // always gets that message first.
        if(this.flagCount == 0) {
            GameMenu.showMessage("У вас нет приказа на осаду!", (byte)1);
            this.state = 0;
        } else if(GameState2.getState() == 0) {
            GameMenu.showMessage(this.impossibleMsg, (byte)1);
            this.state = 0;
        } else if(GameState2.getKind() != 2) {
            GameMenu.showMessage(this.noRightsMsg, (byte)1);
            this.state = 0;
        } else {
            StringBuffer buffer;
            (buffer = new StringBuffer()).append("Для осады, вы должны иметь флаг");
            GameMenu.showPrompt(buffer.toString());
            this.state = 1;
        }
    }

    public final void update() {
        if(this.state == 2) {
            // The flag is cleared straight away, so each reply is handled once.
            if(PlayerState3.isLoaded()) {
                PlayerState3.setLoaded(false);
                byte result = PlayerState3.getMenuStep();
                StringBuffer buffer = new StringBuffer();
                if(result == 0) {
                    buffer.append("Флаг здан!");
                    // For example, holding 5 and sending 3 leaves 2 for the next number entry.
                    this.flagCount -= this.selectedCount;
                    this.selectedCount = 0;
                }
                else if(result == 1) {
                    buffer.append(this.impossibleMsg);
                } else if(result == 2) {
                    buffer.append(this.noRightsMsg);
                } else if(result == 3) {
                    buffer.append("Вы уже здали флаг!");
                } else if(result == 4) {
                    buffer.append("Вы не можете нести флаг!");
                } else if(result == 5) {
                    buffer.append("Вы не подали заявку!");
                } else if(result == 6) {
                    buffer.append("Вы не можете нести флаг!");
                } else if(result == 7) {
                    buffer.append("Нет вещей в рюкзаке");
                } else {
                    buffer.append("Неожиданная ошибка");
                }

                GameMenu.showMessage(buffer.toString(), (byte)1);
                this.state = 0;
            }

        }
    }

    public final void handleKey(int key) {
        if(this.state == 0) {
            // In state 0, keys 21, 5 and 22 all close the screen.
            if(key == 21 || key == 5 || key == 22) {
                this.manager.removeScene(38);
                this.manager.changeScene(0);
                return;
            }
        } else if(this.state == 1) {
            if(key != 21 && key != 5) {
                if(key == 22) {
                    this.manager.removeScene(38);
                    this.manager.changeScene(0);
                }
            } else {
                StringBuffer buffer;
                (buffer = new StringBuffer()).append("У вас есть");
                // The parts are joined with no spaces, so the count sits directly between the two
                // phrases.
                buffer.append(this.flagCount);
                buffer.append("Макс. кол-во флагов 99");
                GameMenu.showMessage(buffer.toString(), (byte)1);
                this.state = 4;
            }
        } else if(this.state == 4) {
            // Once the count message is dismissed, number entry starts with the range
            // 1..flagCount.
            if(GameMenu.handleKey(key)) {
                this.state = 3;
                GameMenu.startNumberInput(1, this.flagCount);
            }

        } else if(this.state == 3) {
            if(key == 21 || key == 5) {
                byte count;
                // The cast to byte wraps entries above 127, for example 200 becomes -56. That
                // value, or 0, fails this test, so nothing is sent and state 3 stays.
                if((count = (byte)GameMenu.getEnteredNumber()) > 0) {
                                    // An amount above the flags held ends in an error message
                                    // instead of a request.
                                    if(count > this.flagCount) {
                                        GameMenu.showMessage("Введённое число превышает допустимое", (byte)1);
                                        this.state = 0;
                                        return;
                                    }

                                    // The tick counter is reset and selectedCount stored before
                                    // waiting, so update can apply the amount on success.
                                    RenderUtil.frameTick = 0;
                                    PacketRouter.sendByteG(PlayerState2.getInstance().stage, count);
                                    this.selectedCount = count;
                                    this.state = 2;
                                }
            } else if(key == 22) {
                // Key 22 removes the last digit; only when popDigit returns false does it close
                // the screen.
                if(!GameMenu.popDigit()) {
                    this.manager.removeScene(38);
                    this.manager.changeScene(0);
                }
            } else if(key != -1) {
                // digit keys '0'..'9'
                if(MainCanvas.lastKey >= 48 & MainCanvas.lastKey <= 57) {
                    // The character code minus 48 gives the digit value, for example 55 ('7')
                    // gives 7.
                    int digit = MainCanvas.lastKey - 48;
                    GameMenu.pushDigit(digit);
                }
            }
        }

    }

    public final void paint(Graphics graphics) {
        this.manager.homeScene.paintOverlay(graphics, true);
        // States 0 and 4 share the message dialog.
        if(this.state != 0 && this.state != 4) {
            if(this.state == 3) {
                GameMenu.drawNumberInput(graphics);
            } else if(this.state == 2) {
                GameMenu.drawWaitDialog(graphics);
            } else if(this.state == 1) {
                GameMenu.drawPrompt(graphics);
            }
        } else {
            GameMenu.drawMessage(graphics);
        }
    }
}
