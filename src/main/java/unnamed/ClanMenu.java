/*
 * Drives the clan menu as a small state machine kept in the state field. handleKey reacts to key
 * codes, update polls GameState2 for server replies, and paint draws the list plus whichever
 * message, prompt or wait dialog the state calls for. Three actions reach the server: creating a
 * clan, leaving and disbanding. Each moves from a confirm-prompt state (2, 4, 6) to a waiting
 * state (3, 5, 7) after clearing a GameState2 flag and sending a PacketRouter request. update
 * shows the reply and moves to message state 1 once that flag is set again, while the other rows
 * only switch scenes or show a refusal.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ClanMenu extends Screen {
   /**
    * Used to open sub-scenes, and on exit to remove scene 16 before changing to scene 0.
    */
   private SceneManager2 navigator;
   /**
    * Each index equals the GameMenu.cursorRow tested in handleKey, so reordering items means
    * reordering those branches; the length also sets the list size in enter.
    */
   public static final String[] MENU_ITEMS = new String[]{"Создать клан", "Поддержать клан", "Вступить в клан", "Управление", "Выйти из клана", "Удалить", "Список помошников", "Запасы"};
   /**
    * 0 browsing, 1 message shown, 2/4/6 confirm prompts for create/leave/disband, 3/5/7 waiting
    * for the matching reply.
    */
   private byte state;
   /**
    * Set only by setClanName and sent with the create request when state 2 is confirmed.
    */
   private String clanName;

   public ClanMenu(SceneManager2 navigator) {
      this.navigator = navigator;
   }

   public final void enter() {
      // Each entry starts in browsing state, dropping any prompt or wait left from an earlier
      // visit.
      this.state = 0;
      GameMenu.setPageSizeReset(true, (byte)MENU_ITEMS.length, (byte)21);
      GameMenu.setupMarquee();
   }

   // Polls for server replies to the create, leave and disband requests.
   public final void update() {
      // Set on every tick, not only on a state change, so the wait dialog and marquee keep being
      // redrawn while polling.
      GameThread.repaintPending = true;
      if(this.state == 3) {
         if(GameState2.isReady()) {
            // The create reply code is read through getCursor: 0 is success, 1 to 8 pick specific
            // refusals, and any other value gives the generic error text.
            byte result = GameState2.getCursor();
            StringBuffer buffer = new StringBuffer();
            if(result == 0) {
               buffer.append("Клан создан");
            } else if(result == 1) {
               buffer.append("Длинное название");
            } else if(result == 2) {
               buffer.append("Недостаточно популярности");
            } else if(result == 3) {
               buffer.append("Недостаточно денег");
            } else if(result == 4) {
               buffer.append("Клан уже существует");
            } else if(result == 5) {
               buffer.append("У Вас уже есть клан");
            } else if(result == 6) {
               buffer.append("Ты уже поддержал");
            } else if(result == 7) {
               buffer.append("Максимальный набор людей");
            } else if(result == 8) {
               buffer.append("Недостаточный уровень");
            } else {
               buffer.append("Неожиданная ошибка");
            }
            GameMenu.showMessage(buffer.toString(), (byte)1);
            // State 1 makes paint show the message, and the next 5, 21 or 22 key returns to the
            // list.
            this.state = 1;
            return;
         }
      } else if(this.state == 5) {
         if(GameState2.isLoaded()) {
            // The leave reply code comes through getGold: 0 is success and 1 is a refusal.
            byte result = GameState2.getGold();
            StringBuffer buffer = new StringBuffer();
            if(result == 0) {
               buffer.append("Успех");
            } else if(result == 1) {
               buffer.append("Помошник неможет выйти из клана");
            }
            GameMenu.showMessage(buffer.toString(), (byte)1);
            this.state = 1;
            return;
         }
      } else if(this.state == 7 && GameState2.isActive()) {
         byte result = GameState2.getArmor();
         StringBuffer buffer = new StringBuffer();
         if(result == 0) {
            buffer.append("Клан распущен");
            // Resetting the clan state to 0 makes rows 3, 4, 5 and 7 treat the player as having no
            // clan afterwards.
            GameState2.setState(0);
         } else if(result == 1) {
            buffer.append("Невозможно");
         } else if(result == 2) {
            buffer.append("Без результатов");
         }
         GameMenu.showMessage(buffer.toString(), (byte)1);
         this.state = 1;
      }
   }

   public final void handleKey(int keyCode) {
      if(this.state == 0) {
         StringBuffer buffer;
         // Keys 5 and 21 both select, and the branch taken depends on cursorRow matching the
         // MENU_ITEMS index.
         if(keyCode == 5 || keyCode == 21) {
            if(GameMenu.cursorRow == 0) {
               // A getState above 0 means the player already belongs to a clan, so creation is
               // refused with a message.
               if(GameState2.getState() > 0) {
                  (buffer = new StringBuffer()).append("Вы присоединились к ");
                  buffer.append(GameState2.getTitle());
                  buffer.append("Вы уже состоите в клане");
                  GameMenu.showMessage(buffer.toString(), (byte)1);
                  this.state = 1;
               } else {
                  // With no clan, name input scene 17 opens and is told to return to scene 16;
                  // setClanName is the entry point that takes a name and opens the confirm prompt.
                  NameInputForm.setReturnState(16);
                  NameInputForm.setMode(0);
                  this.navigator.setScene(17);
               }
               return;
            }

            if(GameMenu.cursorRow == 1) {
               if(GameState2.getState() > 0) {
                  (buffer = new StringBuffer()).append("Вы уже в клане");
                  buffer.append(GameState2.getTitle());
                  buffer.append("Помошник просит распустить клан");
                  GameMenu.showMessage(buffer.toString(), (byte)1);
                  this.state = 1;
               } else {
                  this.navigator.setScene(18);
               }

               return;
            }

            if(GameMenu.cursorRow == 2) {
               if(GameState2.getState() > 0) {
                  (buffer = new StringBuffer()).append("Вы уже в клане");
                  buffer.append(GameState2.getTitle());
                  buffer.append("Помошник просит уволить его");
                  GameMenu.showMessage(buffer.toString(), (byte)1);
                  this.state = 1;
               } else {
                  this.navigator.setScene(19);
               }

               return;
            }

            String text;
            if(GameMenu.cursorRow == 3) {
               if(GameState2.getState() == 0) {
                  text = "Невозможно, Вы не можете вступить в клан";
                  GameMenu.showMessage("Невозможно, Вы не можете вступить в клан", (byte)1);
                  this.state = 1;
               } else if(GameState2.getKind() == 0) {
                  text = "У Вас нет прав управлять кланом";
                  GameMenu.showMessage("У Вас нет прав управлять кланом", (byte)1);
                  this.state = 1;
               } else {
                  this.navigator.setScene(20);
               }

               return;
            }

            if(GameMenu.cursorRow == 4) {
               if(GameState2.getState() == 0) {
                  text = "Невозможно, Вы не можете вступить в клан";
                  GameMenu.showMessage("Невозможно, Вы не можете вступить в клан", (byte)1);
                  this.state = 1;
               } else if(GameState2.getKind() == 2) {
                  text = "Помошник неможет выйти из клана";
                  GameMenu.showMessage("Помошник неможет выйти из клана", (byte)1);
                  this.state = 1;
               } else {
                  text = "Выйти из клана?";
                  GameMenu.showPrompt("Выйти из клана?");
                  // Only the prompt is shown here; nothing is sent until the prompt is confirmed
                  // in state 4.
                  this.state = 4;
               }

               return;
            }

            if(GameMenu.cursorRow == 5) {
               if(GameState2.getState() == 0) {
                  text = "Невозможно, Вы не можете вступить в клан";
                  GameMenu.showMessage("Невозможно, Вы не можете вступить в клан", (byte)1);
                  this.state = 1;
               } else if(GameState2.getKind() != 2) {
                  text = "Помошник не имеет прав распускать клан";
                  GameMenu.showMessage("Помошник не имеет прав распускать клан", (byte)1);
                  this.state = 1;
               } else {
                  text = "Распустить клан?";
                  GameMenu.showPrompt("Распустить клан?");
                  this.state = 6;
               }

               return;
            }

            // Row 6 opens scene 24 with no clan or kind check.
            if(GameMenu.cursorRow == 6) {
               this.navigator.setScene(24);
               return;
            }

            if(GameMenu.cursorRow == 7) {
               if(GameState2.getState() == 0) {
                  text = "Невозможно, Вы не можете вступить в клан";
                  GameMenu.showMessage("Невозможно, Вы не можете вступить в клан", (byte)1);
                  this.state = 1;
               } else {
                  this.navigator.setScene(26);
               }

               return;
            }
         } else if(keyCode == 22) {
            // Back key in browsing state unregisters scene 16 before switching to scene 0.
            this.navigator.removeScene(16);
            this.navigator.changeScene(0);
            return;
         }

         // Reached for any key except 22 or a select that matched a row; only 3 and 1 move the
         // list cursor.
         if(keyCode == 3 || keyCode == 1) {
            GameMenu.handleListNav(keyCode);
         }

      } else if(this.state == 1) {
         // While a message shows, 5, 21 and 22 dismiss it and other keys are passed to
         // GameMenu.handleKey.
         if(keyCode != 5 && keyCode != 21 && keyCode != 22) {
            GameMenu.handleKey(keyCode);
         } else {
            this.state = 0;
         }

      } else {
         if(this.state == 2) {
            // In a prompt state, 22 cancels back to the list and keys other than 5 or 21 are
            // ignored.
            if(keyCode != 5 && keyCode != 21) {
               if(keyCode == 22) {
                  this.state = 0;
               }

            } else {
               // Clearing the ready flag before sending makes update wait for this request's reply
               // rather than act on a flag left set earlier.
               GameState2.setReady(false);
               PacketRouter.sendClanRequest(PlayerState2.getInstance().stage, SceneManager2.getSessionId(), this.clanName);
               this.state = 3;
               // Reset on entering the wait, as in the leave and disband branches.
               RenderUtil.frameTick = 0;
            }
         } else if(this.state == 4) {
            if(keyCode != 5 && keyCode != 21) {
               if(keyCode == 22) {
                  this.state = 0;
               }

            } else {
               // Same sequence as creation, using the loaded flag and sendIntF for leaving.
               GameState2.setLoaded(false);
               PacketRouter.sendIntF(PlayerState2.getInstance().stage, SceneManager2.getSessionId());
               this.state = 5;
               RenderUtil.frameTick = 0;
            }
         } else if(this.state == 6) {
            if(keyCode != 5 && keyCode != 21) {
               if(keyCode == 22) {
                  this.state = 0;
               }

            } else {
               // Disbanding follows the same sequence with the active flag and sendIntG.
               GameState2.setActive(false);
               PacketRouter.sendIntG(PlayerState2.getInstance().stage, SceneManager2.getSessionId());
               this.state = 7;
               RenderUtil.frameTick = 0;
            }
         }
      }
   }

   public final void paint(Graphics g) {
      GameMenu.drawHeader(g, "Меню", null);
      // Panel starts at y 22 and is 42 pixels shorter than GameData.screenHeight.
      GameMenu.drawPanel(g, (byte)1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
      // A 3-pixel margin on each side, hence the width of screenWidth - 6.
      byte x = 3;
      int width = GameData.screenWidth - 6;
      // The 21-pixel row height must match the value passed to setPageSizeReset in enter(); for example, 5
      // rows give 106.
      int height = GameMenu.pageRows * 21 + 1;
      byte[] pattern;
      (pattern = new byte[2])[1] = 1;
      RenderUtil.drawStripedBackground(g, x, 28, width, height, 21, pattern);
      GameMenu.drawScrollList(g, MENU_ITEMS, null);
      GameMenu.drawMarquee(g);
      GameMenu.drawHint(g, "ОК - выбор 1 - вперёд 3 - назад", 4456259);
      // State 1 draws the message, 2, 4 and 6 the confirm prompt, 3, 5 and 7 the wait dialog, and
      // state 0 nothing over the list.
      if(this.state == 1) {
         GameMenu.drawMessage(g);
      } else if(this.state != 2 && this.state != 4 && this.state != 6) {
         if(this.state == 3 || this.state == 5 || this.state == 7) {
            GameMenu.drawWaitDialog(g);
         }
      } else {
         GameMenu.drawPrompt(g);
      }

      // Drawn after any dialog, so it stays on top where they overlap.
      GameMenu.drawBottomBar(g);
   }

   /**
    * Stores the name for the create request and opens the confirm prompt by moving to state 2,
    * whatever state the menu was in.
    */
   public final void setClanName(String clanName) {
      this.clanName = clanName;
      StringBuffer buffer;
      (buffer = new StringBuffer()).append("Назовите клан");
      buffer.append(this.clanName);
      buffer.append(" Создать клан?");
      GameMenu.showPrompt(buffer.toString());
      this.state = 2;
   }
}
