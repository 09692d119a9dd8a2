/*
 * Asks the server for city-owner results on entry and shows a wait dialog until PlayerState3
 * becomes visible, then builds one message and waits for it to be dismissed. enter hides
 * PlayerState3 before sending, so update reacts only to data that arrives after this request.
 * State 0 is waiting and state 1 is showing the message; dismissing removes scene 33 and changes
 * to scene 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ResultScreen2 extends Screen {
  private SceneManager2 sceneManager;
  
  private byte state;
  
  public ResultScreen2(SceneManager2 sceneManager) {
    this.sceneManager = sceneManager;
  }
  
  public final void enter() {
    PlayerState3.setVisible(false);
    RenderUtil.frameTick = 0;
    PacketRouter.sendSimpleR(PlayerState2.getInstance().stage);
    this.state = 0;
  }
  
  public final void update() {
    if (this.state == 0 && 
      PlayerState3.isVisible()) {
      StringBuffer buffer = new StringBuffer();
      // Direction 0 builds an owner report; any other value reports that the city has no owner.
      if (PlayerState3.getDirection() == 0) {
        buffer.append("Владелец Феникса:");
        buffer.append("/m");
        buffer.append(PlayerState3.getTitleText());
        buffer.append("/m");
        buffer.append("Войны:");
        buffer.append("/m");
        // Priority 1 adds a day word chosen by the retry count, the last action, the point value
        // and the help text; any other priority gives a fixed publication notice.
        if (PlayerState3.getPriority() == 1) {
          if (PlayerState3.getRetryCount() == 1) {
            buffer.append("Сегодня");
          } else {
            buffer.append("Завтра");
          } 
          buffer.append(PlayerState3.getLastAction());
          buffer.append("Очко");
          // two-digit value, zero padded
          byte value = PlayerState3.getSubtype();
          // Example: 5 prints as 05, while 12 prints unchanged.
          if (value < 10)
            buffer.append("0"); 
          buffer.append(value);
          buffer.append("Генерал будет");
          buffer.append(PlayerState3.getHelpText());
          buffer.append("Осадили!");
        } else {
          buffer.append("Результаты будут опубликованы в 20:00!");
        } 
      } else {
        buffer.append("У города нет хозяина!");
      } 
      GameMenu.showMessage(buffer.toString());
      // Moving to state 1 stops later updates from rebuilding the message.
      this.state = 1;
    } 
  }
  
  public final void handleKey(int key) {
    if (this.state == 1 && 
      GameMenu.handleKey(key)) {
      this.sceneManager.removeScene(33);
      this.sceneManager.changeScene(0);
    } 
  }
  
  public final void paint(Graphics graphics) {
    if (this.state == 0) {
      GameMenu.drawWaitDialog(graphics);
    } else if (this.state == 1) {
      GameMenu.drawMessage(graphics);
    } 
  }
}
