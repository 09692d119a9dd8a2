/*
 * Screen that asks the server for a list of applications and then shows it. enter clears
 * PlayerState3's enabled flag, resets the frame tick, sends the request and sets step 0. update
 * waits at step 0 until PlayerState3 is enabled again, builds the message and moves to step 1. At
 * step 1 a dismissing key removes scene 39 and changes to scene 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RequestScreen extends Screen {
	private SceneManager2 canvas;
	private byte step;

	public RequestScreen(SceneManager2 canvas) {
		this.canvas = canvas;
	}

	public final void enter() {
		// Cleared before the request is sent, so update waits for a fresh reply and does not reuse
		// an older one.
		PlayerState3.setEnabled(false);
		RenderUtil.frameTick = 0;
		PacketRouter.sendSimpleS(PlayerState2.getInstance().stage);
		this.step = 0;
	}

	public final void update() {
		if (this.step == 0 && PlayerState3.isEnabled()) {
			StringBuffer buffer = new StringBuffer();
			byte count = PlayerState3.getKind();
			if (count > 0) {
				buffer.append("Подайте заявку до 20 ");
				for (byte i = 0; i < count; ++i) {
					// Numbering starts at 1: options[0] is shown as "1、" followed by its text,
					// after a "/m" separator.
					buffer.append("/m").append((i + 1)).append("、").append(PlayerState3.getOptions()[i]);
				}
			} else {
				buffer.append("Заявок нет ");
			}
			GameMenu.showMessage(buffer.toString());
			this.step = 1;
		}
	}

	public final void handleKey(int key) {
		// Keys are ignored at step 0, while the wait dialog is shown.
		if (this.step == 1 && GameMenu.handleKey(key)) {
        	canvas.removeScene(39);
            canvas.changeScene(0);
		}
	}

	public final void paint(Graphics g) {
		if (this.step == 0) {
			GameMenu.drawWaitDialog(g);
		} else if (this.step == 1) {
			GameMenu.drawMessage(g);
		}
	}
}
