/*
 * Drives a two-item service menu whose choices become server requests and reply dialogs, tracked
 * in state. onKey sends a status request for item 0 (state 5) or an experience request for item 1
 * (state 2), or answers a confirm prompt by requesting activation (state 1). updateResult is
 * polled and watches the ResourceStore reply flag for the current state, turning the reply into a
 * message (state 3) or a confirm prompt (state 4). Closing a message or declining a prompt returns
 * to the menu, and key 22 in the menu sets the owner's screenId to 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ServiceMenu {

    private MainMenuScreen2 owner;
    private int state;              // 0=menu, 1=awaiting activation reply, 2=awaiting experience reply, 3=message, 4=confirm prompt, 5=awaiting status reply
    /**
     * Index into options; onKey keeps it between 0 and options.length - 1.
     */
    private int selectedItem;
    public static final String[] options = {"Отбой", "Получить опыт"};
    /**
     * Shown when the status reply has overlayKind 0, while eatMsg3 is shown when the experience
     * reply has stepKind 1. Both lead to state 4, where confirming sends the same activation
     * request.
     */
    private String promptExtend = "Продлить услугу?";
    private String eatMsg3 = "Функция действует 30 дней, Вы будете платить за дополнительный опыт. Подключить услугу?";

    public ServiceMenu(MainMenuScreen2 owner) {
        this.owner = owner;
    }

    public final void reset() {
        // Back to the menu with the first item selected; no waiting state is active, so a late
        // reply is not picked up.
        this.selectedItem = 0;
        this.state = 0;
    }

    public final void updateResult() {
        if (this.state == 1) {
            // enabled was cleared in onKey before the activation request, so true here means a
            // fresh reply. Modes 0 and 1 report an amount from frameCount, and mode 2 reports days
            // from subMode; any other mode shows an empty message.
            if (ResourceStore.enabled) {
                StringBuffer buffer = new StringBuffer();
                if (ResourceStore.mode == 0) {
                    buffer.append("Услуга подключена");
                    buffer.append("/m");
                    buffer.append("Расходы").append(ResourceStore.frameCount).append("Q деньги");
                } else if (ResourceStore.mode == 1) {
                    buffer.append("Недостаточно Q денег!");
                    buffer.append("/m");
                    buffer.append("Нужно").append(ResourceStore.frameCount).append("Q деньги");
                } else if (ResourceStore.mode == 2) {
                    buffer.append("Услуга подключена, используйте отставшее время");
                    buffer.append(ResourceStore.subMode).append("День");
                }

                GameMenu.showMessage(buffer.toString(), (byte)0);
                this.state = 3;
                return;
            }
        } else if (this.state == 2) {
            // hasFrame was cleared before the experience request. stepKind 1 switches to the
            // subscription prompt instead of a message, stepKind 2 is a refusal, and any other
            // value leaves the text empty.
            if (ResourceStore.hasFrame) {
                StringBuffer buffer = new StringBuffer();
                if (ResourceStore.stepKind == 0) {
                    // The amount gained is the sum of both parts, e.g. 100 + 50 = 150. The same
                    // total is added to both wallet and storage.
                    int gained = ResourceStore.stepX + ResourceStore.stepY;
                    buffer.append("Получить").append(gained).append("Используйте оставшееся время");
                    buffer.append(ResourceStore.stepSubKind).append("День");
                    PlayerState2.getInstance().wallet.addValue(gained);
                    PlayerState2.getInstance().storage.addValue(gained);
                } else {
                    if (ResourceStore.stepKind == 1) {
                        GameMenu.showPrompt(this.eatMsg3);
                        this.state = 4;
                        return;
                    }

                    if (ResourceStore.stepKind == 2) {
                        buffer.append("Нельзя получить опыт");
                    }
                }

                GameMenu.showMessage(buffer.toString(), (byte)0);
                this.state = 3;
                return;
            }
        } else if (this.state == 5 && ResourceStore.overlay) {
            // Cleared as soon as it is read, so the next poll does not handle the same reply
            // twice; onKey also clears it before sending.
            ResourceStore.overlay = false;
            byte kind;
            if ((kind = ResourceStore.overlayKind) == 0) {
                GameMenu.showPrompt(this.promptExtend);
                this.state = 4;
                return;
            }

            if (kind == 1) {
                StringBuffer buffer;
                (buffer = new StringBuffer()).append("Услуга подключена, используйте отставшее время");
                buffer.append(ResourceStore.overlaySubKind).append("День");
                GameMenu.showMessage(buffer.toString(), (byte)0);
                this.state = 3;
                return;
            }
        }

    }

    public final void onKey(int key) {
        if (this.state == 0) {
            // Keys 5 and 21 both act on the selected item. Each request first resets frameTick and
            // clears its own reply flag, so updateResult waits for the new reply.
            if (key == 5 || key == 21) {
                if (this.selectedItem == 0) {
                    RenderUtil.frameTick = 0;
                    ResourceStore.overlay = false;
                    PacketRouter.requestServiceStatus(PlayerState2.getInstance().stage);
                    this.state = 5;
                    return;
                }

                if (this.selectedItem == 1) {
                    RenderUtil.frameTick = 0;
                    ResourceStore.hasFrame = false;
                    PacketRouter.requestExperience(PlayerState2.getInstance().stage);
                    this.state = 2;
                    return;
                }
            } else if (key == 22) {
                this.owner.screenId = 0;
                return;
            } else if (key == 3) {
                if (this.selectedItem > 0) {
                    --this.selectedItem;
                    return;
                }
            } else if (key == 1 && this.selectedItem < options.length - 1) {
                ++this.selectedItem;
                return;
            }
        } else if (this.state == 3) {
            if (GameMenu.handleKey(key)) {
                this.state = 0;
                return;
            }
        } else if (this.state == 4) {
            // Confirming sends activation whichever prompt was shown; key 22 declines and returns
            // to the menu without a request.
            if (key == 5 || key == 21) {
                RenderUtil.frameTick = 0;
                ResourceStore.enabled = false;
                PacketRouter.requestServiceActivation(PlayerState2.getInstance().stage);
                this.state = 1;
                return;
            }

            if (key == 22) {
                this.state = 0;
            }
        }

    }

    public final void paint(Graphics g) {
        // The width comes from the wider option, e.g. a text width of 40 gives 10 + 40 + 30 =
        // 80. Subtraction binds tighter than the shift, so panelX = (screenWidth - width) / 2.
        int panelWidth = 10 + (Math.max(g.getFont().stringWidth(options[0]), g.getFont().stringWidth(options[1])) + 30);
        // Ten pixels of padding above and below the rows, e.g. font height 16 gives 20 + 16 * 2 =
        // 52.
        int panelHeight = 20 + g.getFont().getHeight() * options.length;
        int panelX = GameData.screenWidth - panelWidth >> 1;
        int panelY = GameData.screenHeight - panelHeight >> 1;
        GameMenu.drawPanel(g, (byte)3, panelX, panelY, panelWidth, panelHeight, 4069404);

        for(int i = 0; i < options.length; ++i) {
            // Reset for each row, so every row draws against the full-screen clip whatever the
            // previous row's drawing left set.
            g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            g.setColor(i == this.selectedItem ? 16776960 : 16777215);
            int y = panelY + 10 + g.getFont().getHeight() * i;
            // Anchor 20 is Graphics.TOP | Graphics.LEFT. The text starts 22 pixels in, leaving
            // room for the marker drawn at panelX.
            g.drawString(options[i], panelX + 22, y, 20);
            if (i == this.selectedItem) {
                // The last argument is (font height - 14) / 2, e.g. font height 16 gives 1.
                RenderUtil.drawImageFrame(g, UiImages.getJidajiantou(), 0, 0, panelX, y, 15, 14, 5, g.getFont().getHeight() - 14 >> 1);
            }
        }

        // States 1, 2 and 5 all wait for a server reply and share the wait dialog; in state 0 only
        // the menu is drawn.
        if (this.state != 1 && this.state != 2 && this.state != 5) {
            if (this.state == 3) {
                GameMenu.drawMessage(g);
                return;
            }

            if (this.state == 4) {
                GameMenu.drawPrompt(g);
            }
        } else {
            GameMenu.drawWaitDialog(g);
        }

    }
}
