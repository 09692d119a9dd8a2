/*
 * Shows incoming player requests as yes/no prompts, sends the local answer, and reacts to what the
 * other side does afterwards. checkIncoming picks up a pending request from GameSettings (state 0)
 * or GameState2 (state 2) and saves the sender's id and name. For state 0, showPrompt builds the
 * question text from GameSettings.getLevel(). handleKey passes keys to a handler chosen by state,
 * and paint draws the matching dialog. Once a request is accepted, the waiting flag makes
 * handleResponse watch GameSettings for the other side's answer or cancellation. onOtherCancelled
 * moves to state 1, which shows a message that returns the engine to state 1 when dismissed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InviteHandler {
	public GameEngine owner;
	/**
	 * Starts at -1, so handleKey and paint do nothing until checkIncoming runs. 0 is a
	 * GameSettings request, 2 is the clan-join question from GameState2, and 1 is the cancellation
	 * message.
	 */
	private byte state;
	/**
	 * Set only after this side accepts in handleConfirm. handleResponse returns at once while it
	 * is false.
	 */
	private boolean waiting = false;
	private int senderId;
	private String senderName;

	public InviteHandler() {
		this.state = -1;
	}

	/**
	 * GameSettings is checked first. If both sources are pending, the GameState2 request stays
	 * flagged for a later call. Each branch clears its source flag so the same request is not read
	 * twice. The state 2 prompt is shown here, while state 0 waits for showPrompt.
	 */
	public final void checkIncoming() {
		if (GameSettings.isSoundOn()) {
			this.senderId = GameSettings.getCount();
			this.senderName = GameSettings.getLabel();
			this.state = 0;
			GameSettings.setSoundOn(false);
			GameSettings.setVisible(false);
		} else if (GameState2.isPaused()) {
			GameState2.setPaused(false);
			this.senderId = GameState2.getScore();
			this.senderName = GameState2.getMessage();
			String subclass = GameMenu.getSubclassName(GameState2.getMode(), GameState2.getRank());
			GameMenu.showPrompt((new StringBuffer(String.valueOf(this.senderName))).append("/").append(subclass).append(" Принять в клан? ").toString());
			this.state = 2;
		}
	}

	/**
	 * This query has a side effect: a pending GameSettings request is dropped (its flag cleared,
	 * false returned) when GameEngine.state is 2 or 3 and scene 15 is current. A GameState2
	 * request is only reported, never cleared here.
	 */
	public static boolean hasPendingInvite() {
		if (GameSettings.isSoundOn()) {
			if ((GameEngine.state == 3 || GameEngine.state == 2) && SceneManager.getInstance().currentId == 15) {
				GameSettings.setSoundOn(false);
				return false;
			} else {
				return true;
			}
		} else {
			if (GameState2.isPaused()) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Acts only in state 0. Level 20 puts GameSettings.getTitle() in place of the sender name.
	 * Level 21 also sets the menu index to 0, which starts the two-step question in handleConfirm.
	 * Any other level shows no new prompt.
	 */
	public final void showPrompt() {
		if (this.state == 0) {
			byte level = GameSettings.getLevel();
			String subclass = GameMenu.getSubclassName(GameSettings.getSlot(), GameSettings.getCursor());
			if (level == 16) {
				GameMenu.showPrompt((new StringBuffer(String.valueOf(this.senderName))).append("/").append(subclass).append("Вам предложили Поединок, принимаете запрос?").toString());
			} else if (level == 17) {
				GameMenu.showPrompt((new StringBuffer(String.valueOf(this.senderName))).append("/").append(subclass).append("С требованиями вашей сделки, действительно ли принимать?").toString());
			} else if (level == 24) {
				GameMenu.showPrompt((new StringBuffer(String.valueOf(this.senderName))).append("/").append(subclass).append(" Вы хотите объедениться?").toString());
			} else if (level == 20) {
				StringBuffer buffer;
				(buffer = new StringBuffer()).append(" ");
				buffer.append(GameSettings.getTitle());
				buffer.append(" Вас приглашают в клан, желаете вступить в клан? ");
				GameMenu.showPrompt(buffer.toString());
			} else if (level == 21) {
				StringBuffer buffer;
				(buffer = new StringBuffer()).append(this.senderName);
				buffer.append("Является ли он вашим фаворитом ?");
				GameMenu.showPrompt(buffer.toString());
				GameMenu.setSelectedIndex(0);
			}
		}
	}

	public final void onOtherCancelled() {
		// Fires only while the state 0 prompt is still open and GameSettings reports visible with
		// stage 0. Switching to state 1 sends later keys to handleBack and makes paint draw the
		// message.
		if (this.state == 0 && GameSettings.isVisible() && GameSettings.getStage() == 0) {
			GameSettings.setVisible(false);
			clearGameFlag();
			GameMenu.showMessage("Другая сторона отменила приглашение!", (byte) 2);
			this.state = 1;
		}
	}

	private static void clearGameFlag() {
		TeamInviteManager.setBusy(false);
	}

	/**
	 * Meant to be polled. If neither the cancellation test nor isLocked() holds, waiting stays
	 * true and the next call checks again. When locked, phase 0 carries out the accepted action
	 * for the level; any other phase is treated as a cancellation.
	 */
	public final void handleResponse() {
		if (!this.waiting) {
			return;
		}
		if (GameSettings.isVisible() && GameSettings.getStage() == 0) {
			GameSettings.setVisible(false);
			BattleScreen3.showToast("Другая сторона отменила приглашение!");
			clearGameFlag();
			this.waiting = false;
		} else if (GameSettings.isLocked()) {
			byte level = GameSettings.getLevel();
			if (GameSettings.getPhase() == 0) {
				if (level == 16) {
					BattleScreen3.exitBattle(false, this.senderId);
				} else if (level == 17) {
					// The counterpart's id and name are copied into TeamInviteManager, and the
					// GameSettings flag is cleared before the wait request goes out.
					TeamInviteManager.setTargetId(GameSettings.getCount());
					TeamInviteManager.setTargetName(GameSettings.getLabel());
					TeamInviteManager.setWaiting(false);
					GameSettings.setSoundOn(false);
					TeamInviteManager.sendWaitRequest();
				} else if (level == 24) {
					GameEngine.setState(1);
				}
				this.waiting = false;
			} else {
				BattleScreen3.showToast("Другая сторона отменила приглашение!");
				this.waiting = false;
				TeamInviteManager.setBusy(false);
			}
		}
	}

	/**
	 * States other than 0, 1 and 2, including the initial -1, ignore keys.
	 */
	public final void handleKey(int key) {
		if (this.state == 0) {
			this.handleConfirm(key);
		} else if (this.state == 2) {
			this.handleDecline(key);
		} else if (this.state == 1) {
			this.handleBack(key);
		}
	}

	private void handleBack(int key) {
		if (GameMenu.handleKey(key)) {
			GameEngine.setState(1);
		}
	}

	/**
	 * For level 21, an accept at index 0 swaps in a second prompt at index 1 and returns without
	 * answering. At index 1 the keys swap: 5 or 21 become 22 (decline), and 22 becomes 5. For
	 * example, pressing 22 on the second prompt takes the accept path and sends byte 0.
	 */
	private void handleConfirm(int key) {
		if (GameSettings.getLevel() == 21) {
			if (GameMenu.getSelectedIndex() == 0) {
				if (key == 5 || key == 21) {
					StringBuffer buffer;
					(buffer = new StringBuffer()).append("Вы обещаете").append(this.senderName).append("Вы хотите устроить свадьбу?").append(this.senderName).append("?");
					GameMenu.showPrompt(buffer.toString(), true);
					GameMenu.setSelectedIndex(1);
					return;
				}
			} else if (GameMenu.getSelectedIndex() == 1) {
				if (key != 5 && key != 21) {
					if (key == 22) {
						key = 5;
					}
				} else {
					key = 22;
				}
			}
		}
		// On accept, locked and visible are cleared, byte 0 is sent, and waiting is set so
		// handleResponse follows up. Every level except 21 also records the level in
		// TeamInviteManager and marks it busy.
		if (key == 5 || key == 21) {
			GameSettings.setLocked(false);
			GameSettings.setVisible(false);
			PacketRouter.sendByte(PlayerState2.getInstance().stage, (byte) 0);
			byte level;
			if ((level = GameSettings.getLevel()) == 21) {
				BattleScreen3.showToast("У вас будет свадьба");
			} else {
				BattleScreen3.showToast("Соглашение принято");
				TeamInviteManager.setState(level);
				TeamInviteManager.setTargetName("");
				TeamInviteManager.setBusy(true);
			}
			this.waiting = true;
			GameEngine.setState(1);
		} else if (key == 22) {
			PacketRouter.sendByte(PlayerState2.getInstance().stage, (byte) 1);
			GameEngine.setState(1);
		}
	}

	/**
	 * Answers the clan-join question with the senderId saved by checkIncoming. Any key other than
	 * 5, 21 or 22 keeps the prompt open.
	 */
	private void handleDecline(int key) {
		if (key == 5 || key == 21) {
			PacketRouter.sendBoolInt(PlayerState2.getInstance().stage, true, this.senderId);
			GameEngine.setState(1);
		} else if (key == 22) {
			PacketRouter.sendBoolInt(PlayerState2.getInstance().stage, false, this.senderId);
			GameEngine.setState(1);
		}
	}

	/**
	 * In state -1 nothing is drawn.
	 */
	public final void paint(Graphics g) {
		if (this.state == 0 || this.state == 2) {
			GameMenu.drawPrompt(g);
		} else if (this.state == 1) {
			GameMenu.drawMessage(g);
		}
	}
}
