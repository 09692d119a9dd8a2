/*
 * Shows a list of team members fetched from the server and lets the player pick one and open a
 * small action menu offering chat, adding a friend or a team invite. A byte state drives
 * everything: enter sets 4, update then sends the list request and moves to 3, and when the reply
 * flag in GameState2 is set it builds per-row flags and role labels and moves to 0. handleKey and
 * paint both branch on that same state. The selected row is shared through GameMenu.cursorRow, and
 * the member data through GameState2's static arrays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TeamScreen extends Screen {
   private SceneManager navigator;
   /**
    * Labels indexed by action number; each indices array below lists action numbers by position,
    * so allIndices offers all three, leaderIndices offers only action 1 and emptyIndices offers
    * none.
    */
   private static String[] roleNames = new String[]{"Чат", "Друг", "Команда"};
   private static int[] emptyIndices = new int[0];
   private static int[] allIndices = new int[]{0, 1, 2};
   private static int[] leaderIndices = new int[]{1};
   /**
    * Action numbers offered for the current row, picked by refreshMenu; a menu choice is a
    * position into this array, not an action number.
    */
   private int[] indices;
   // 0 = member list, 1 = action menu, 2 = message shown, 3 = waiting for the list, 4 = list not yet requested
   private byte state;
   /**
    * Filled in update: flags[i] is true when row i's price byte is zero, and roleLabels[i] comes
    * from its level byte.
    */
   private boolean[] flags;
   private String[] roleLabels;
   private MenuView menu;

   public TeamScreen(SceneManager navigator) {
      this.navigator = navigator;
   }

   /**
    * Sets state 4 so that the next update sends the list request; the page size is zeroed until
    * the reply arrives.
    */
   public final void enter() {
      GameMenu.setPageSize((short)0, (byte)21);
      if(this.menu == null) {
         this.menu = MenuView.getInstance();
      }

      this.menu.setItems(roleNames);
      GameState2.setBusy(false);
      this.state = 4;
      RenderUtil.frameTick = 0;
   }

   private static void resetSelection() {
      GameState2.clearItems();
   }

   private void handleKey2(int key) {
      // Keys 5 and 21 open the action menu, but only when the selected row's id differs from the
      // player's own stage value.
      if(key != 5 && key != 21) {
         if(key == 22) {
            resetSelection();
            this.navigator.removeScene(21);
            this.navigator.setScene(22);
         } else if(GameMenu.handleListNav(key) && GameState2.getCount() > 0) {
            this.refreshMenu();
         }
      } else {
         int selectedId;
         if((selectedId = GameState2.getItemIds()[GameMenu.cursorRow]) != PlayerState2.getInstance().stage) {
            this.state = 1;
         }

      }
   }

   private void handleMenuKey(int key) {
      if(key == 22) {
         this.state = 0;
      } else {
         int choice;
         // Returns -1 when the key maps to no position below indices.length, and then nothing
         // happens.
         if((choice = this.menu.keyToIndexLimited(MainCanvas.gameAction, this.indices.length)) != -1) {
            int targetId = GameState2.getItemIds()[GameMenu.cursorRow];
            String targetName = GameState2.getItemNames()[GameMenu.cursorRow];
            int action;
            if((action = this.indices[choice]) == 0) {
               GameThread.repaintPending = false;
               SceneManager.setFrameDelay(21);
               ChatSettingsForm.setSavedName(targetName);
               ChatSettingsForm.setChatType(4);
               this.navigator.setScene(6);
            } else if(action == 1) {
               int playerId = PlayerState2.getInstance().stage;
               // Re-checks the own row here as well, showing a message instead of sending the add
               // packet.
               if(playerId == GameState2.getItemIds()[GameMenu.cursorRow]) {
                  GameMenu.showMessage("Невозможно добавить себя");
                  this.state = 2;
                  return;
               }

               PacketRouter.sendIntString(playerId, GameState2.getItemIds()[GameMenu.cursorRow], GameState2.getItemNames()[GameMenu.cursorRow]);
               GameMenu.showMessage("Добавлен");
               this.state = 2;
            } else if(action == 2) {
               // The invite goes out only while GameSettings allows it; otherwise a wait message
               // is shown and state 2 holds until GameMenu.handleKey returns true.
               if(GameSettings.isNotBlocked()) {
                  TeamInviteManager.setTargetId(targetId);
                  TeamInviteManager.setTargetName(targetName);
                  TeamInviteManager.sendInviteRequest();
                  this.state = 0;
               } else {
                  GameMenu.showMessage("Ждите результатов последнего запроса");
                  this.state = 2;
               }
            }
         }

      }
   }

   /**
    * States 3 and 4 ignore keys, because the list is still loading.
    */
   public final void handleKey(int key) {
      if(this.state == 0) {
         this.handleKey2(key);
      } else if(this.state == 1) {
         this.handleMenuKey(key);
      } else if(this.state == 2 && GameMenu.handleKey(key)) {
         this.state = 0;
      }

   }

   public final void update() {
      GameThread.repaintPending = true;
      // A pending hint is shown once as a toast, and the busy flag is cleared so it isn't
      // repeated.
      if(GameState2.isBusy()) {
         GameState2.setBusy(false);
         String message;
         BattleScreen3.showToast(message = (new StringBuffer("Сообщение:")).append(GameState2.getHint()).toString());
      }

      if(this.state == 4) {
         GameMenu.setPageSize((short)0, (byte)21);
         // The tutorial flag is cleared before the request, so that its becoming true at the check
         // below marks the reply.
         GameState2.setTutorial(false);
         PacketRouter.sendSimpleG(PlayerState2.getInstance().stage);
         this.state = 3;
         RenderUtil.frameTick = 0;
      }

      if(this.state == 3 && GameState2.isTutorial()) {
         GameMenu.setPageSize(GameState2.getCount(), (byte)21);
         GameMenu.setupMarquee();
         if(GameState2.getCount() > 0) {
            this.flags = new boolean[GameState2.getCount()];
            this.roleLabels = new String[GameState2.getCount()];

            for(int i = 0; i < GameState2.getCount(); ++i) {
               byte value = GameState2.getItemPrices()[i];
               this.flags[i] = value == 0;
               // Level 2, 1 and 0 each get a label; any other value leaves that entry null.
               if((value = GameState2.getItemLevels()[i]) == 2) {
                  this.roleLabels[i] = "Помошник";
               } else if(value == 1) {
                  this.roleLabels[i] = "Глава";
               } else if(value == 0) {
                  this.roleLabels[i] = "Член";
               }
            }
         }

         // After the list is built, the first row's actions are chosen and a second packet is
         // sent.
         this.state = 0;
         this.refreshMenu();
         PacketRouter.sendSimpleH(PlayerState2.getInstance().stage);
      }

   }

   private void refreshMenu() {
      int selectedId;
      // For example, a row that isn't the player's own and has price 0 gets {1}, so only the
      // second label is offered; one with a nonzero price gets all three.
      if((selectedId = GameState2.getItemIds()[GameMenu.cursorRow]) == PlayerState2.getInstance().stage) {
         this.indices = emptyIndices;
      } else if(GameState2.getItemPrices()[GameMenu.cursorRow] == 0) {
         this.indices = leaderIndices;
      } else {
         this.indices = allIndices;
      }

      this.menu.reset();
   }

   private void drawHeader(Graphics graphics) {
      GameMenu.drawHeader(graphics, "Состав", (String)null);
      GameMenu.drawPanel(graphics, (byte)1, 0, 22, GameData.screenWidth, GameData.screenHeight - 42, 600379);
      // Row height 21 matches the page-size byte passed to GameMenu.setPageSize.
      RenderUtil.drawStripedBackground(graphics, 3, 28, GameData.screenWidth - 6, GameMenu.pageRows * 21 + 1, 21, new byte[]{0, 1});
      GameMenu.drawScrollList(graphics, GameState2.getItemNames(), this.flags, this.roleLabels);
      GameMenu.drawMarquee(graphics);
      GameMenu.drawHint(graphics, "ОК - выбор 1 вперёд 3 - назад", 4456259);
      graphics.setColor(930922);
      graphics.fillRect(0, GameData.screenHeight - 20, GameData.screenWidth, 20);
      graphics.setColor(4948694);
      graphics.drawLine(0, GameData.screenHeight - 20, GameData.screenWidth, GameData.screenHeight - 20);
      GameMenu.drawBottomBar(graphics);
      graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
   }

   public final void paint(Graphics graphics) {
      // States 3 and 4 show only the wait dialog; otherwise the list is drawn, with a message or
      // the action menu drawn over it.
      if(this.state != 4 && this.state != 3) {
         this.drawHeader(graphics);
         if(this.state == 2) {
            GameMenu.drawMessage(graphics);
         } else if(this.state == 1) {
            this.drawMenu(graphics);
         }
      } else {
         GameMenu.drawWaitDialog(graphics);
      }
   }

   private void drawMenu(Graphics graphics) {
      int x = GameData.screenWidth / 2 + 40;
      // Places the menu beside the selected visible row: with cursorRow 5, scrollStep 3 and
      // fontHeight 14, y = 8 + 2 * 14 = 36.
      int y = 8 + (GameMenu.cursorRow - GameMenu.scrollStep) * RenderUtil.fontHeight;
      this.menu.drawIndexedMenu(graphics, this.indices, x, y);
   }
}
