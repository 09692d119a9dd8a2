/*
 * Runs a two-request exchange. enter sends the first request and waits (state 0) until
 * PlayerState3 reports paused. With a zero spawn count it shows a summary (state 4), then a prompt
 * (state 2). Confirming the prompt sends the second request and waits (state 3) until finished,
 * then shows a result chosen by the map-type status. Any other path ends in a closing message
 * (state 1), after which a key accepted by GameMenu removes scene 36 and returns to scene 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OwnerScene extends Screen {

	private SceneManager2 owner;
	private byte state;

	public OwnerScene(SceneManager2 owner) {
		this.owner = owner;
	}

	public final void enter() {
		PlayerState3.setPaused(false);
		RenderUtil.frameTick = 0;
		PacketRouter.sendSimpleP(PlayerState2.getInstance().stage);
		this.state = 0;
	}

	public final void update() {
		StringBuffer msg;
		byte statusCode;
		if (this.state == 0) {
			// PlayerState3's paused flag acts as the reply signal here; enter clears it first.
			if (!PlayerState3.isPaused()) {
				return;
			}
			msg = new StringBuffer();
			// A non-zero spawn count skips the summary and falls through to the failure text and
			// state 1.
			if (PlayerState3.getSpawnCount() == 0) {
				msg.append("\u0417\u0430\u0445\u0432\u0430\u0442 \u0433\u043e\u0440\u043e\u0434\u0430");
				msg.append(PlayerState3.getLives());
				msg.append("\u0414\u0435\u043d\u044c");
				byte mapId = PlayerState3.getStage();
				if (mapId > 0) {
					// "/m" separates message entries. Each entry pairs the StringCache text for a
					// getSpriteX id with the matching getTileMap number, joined by "*".
					msg.append("/m");
					msg.append("\u041d\u0443\u0436\u043d\u043e \u0434\u0430\u0442\u044c \u0444\u043b\u0430\u0433");
				}
				for (byte i = 0; i < mapId; i++) {
					msg.append("/m");
					msg.append(StringCache.getText(PlayerState3.getSpriteX()[i]));
					msg.append("*");
					msg.append(PlayerState3.getTileMap()[i]);
				}
				// The second list is added only when getBestPlace is exactly 1, and it uses
				// getOpponentCount, getSpriteY and getColorMap in the same way.
				if (PlayerState3.getBestPlace() == 1) {
					msg.append("/m");
					msg.append("\u0417\u0430\u0445\u0432\u0430\u0442");
					msg.append(PlayerState3.getTeamSize());
					msg.append("\u0421\u0435\u0439\u0447\u0430\u0441 \u043d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e");
					byte teamCount = PlayerState3.getOpponentCount();
					for (byte i = 0; i < teamCount; i++) {
						msg.append("/m");
						msg.append(StringCache.getText(PlayerState3.getSpriteY()[i]));
						msg.append("*");
						msg.append(PlayerState3.getColorMap()[i]);
					}
				}
				GameMenu.showMessage(msg.toString(), (byte) 1);
				this.state = 4;
				return;
			}
			msg.append("\u041d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e \u043f\u043e\u043b\u0443\u0447\u0438\u0442\u044c");
		} else {
			if (this.state != 3 || !PlayerState3.isFinished()) {
				return;
			}
			msg = new StringBuffer();
			// Status 0 applies the rewards, and 1 to 3 each show a fixed text. Any other code
			// leaves the message empty but still moves to state 1.
			if ((statusCode = PlayerState3.getMapType()) == 0) {
				int exp = PlayerState3.getYOffset();
				int money = PlayerState3.getXOffset();
				// The same exp and money pair is added to both the wallet and storage.
				PlayerState2.getInstance().wallet.addWeightAndValue(exp, money);
				PlayerState2.getInstance().storage.addWeightAndValue(exp, money);
				msg.append("\u0423\u0441\u043f\u0435\u0448\u043d\u043e \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u043e");
				msg.append("/m");
				msg.append("\u041e\u043f\u044b\u0442* ");
				msg.append(exp);
				msg.append("/m");
				msg.append(GameMenu.formatMoney(money));
				byte itemCount = PlayerState3.getStage();
				for (byte i = 0; i < itemCount; i++) {
					msg.append("/m");
					msg.append(StringCache.getText(PlayerState3.getSpriteX()[i]));
					msg.append("*");
					msg.append(PlayerState3.getTileMap()[i]);
				}
			} else if (statusCode == 1) {
				msg.append("\u041d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e \u043f\u043e\u043b\u0443\u0447\u0438\u0442\u044c");
			} else if (statusCode == 2) {
				msg.append("\u041e\u0434\u0438\u043d \u0434\u0435\u043d\u044c \u043d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u0435\u043d \u0434\u043b\u044f \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f \u0432\u0435\u0449\u0435\u0439");
			} else if (statusCode == 3) {
				msg.append("\u0420\u044e\u043a\u0437\u0430\u043a \u043f\u043e\u043b\u043e\u043d!");
			}
		}
		GameMenu.showMessage(msg.toString(), (byte) 1);
		this.state = 1;
	}

	public final void handleKey(int key) {
		if (this.state == 1) {
			if (GameMenu.handleKey(key)) {
				this.owner.removeScene(36);
				this.owner.changeScene(0);
			}
		} else if (this.state == 4) {
			if (GameMenu.handleKey(key)) {
				GameMenu.showPrompt("\u0418\u0437\u0432\u043b\u0435\u0447\u044c?");
				this.state = 2;
			}
		} else if (this.state == 2) {
			// Keys 21 and 5 confirm; finished is cleared before sending, so update waits for a
			// fresh reply. Key 22 closes the scene without sending.
			if (key == 21 || key == 5) {
				PlayerState3.setFinished(false);
				RenderUtil.frameTick = 0;
				PacketRouter.sendSimpleQ(PlayerState2.getInstance().stage);
				this.state = 3;
			} else if (key == 22) {
				this.owner.removeScene(36);
				this.owner.changeScene(0);
			}
		}
	}

	public final void paint(Graphics g) {
		// The home scene is painted under every state, and the dialog for the current state is
		// drawn on top.
		this.owner.homeScene.paintOverlay(g, true);
		if (this.state == 1 || this.state == 4) {
			GameMenu.drawMessage(g);
		} else if (this.state == 3 || this.state == 0) {
			GameMenu.drawWaitDialog(g);
		} else if (this.state == 2) {
			GameMenu.drawPrompt(g);
		}
	}
}
