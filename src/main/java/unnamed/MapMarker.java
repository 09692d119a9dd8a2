/*
 * Draws one map marker: its image, an optional label above it, a bobbing icon chosen by BattleData
 * for the given location, and three animated arrows when the player entry stands within 32 pixels.
 * Two static counters drive the animation and are shared by every marker. tick advances frame from
 * outside, and draw advances offset itself. loadImage must run before draw or the size getters,
 * because image stays null until then.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapMarker {

	public short code;
	public String text;
	public int index;
	private Image image;
	/**
	 * Cycles 0..15 through tick; (frame >> 2) - 2 turns it into a vertical bob of -2..1 pixels.
	 */
	private static int frame = 0;
	/**
	 * Cycles 0,1,2 on each draw that shows the arrows; because it is static, several markers drawn
	 * in one frame each advance it.
	 */
	private static int offset = 0;

	public final void draw(Graphics g, int x, int y, short prevLocation) {
		int w = this.image.getWidth();
		int h = this.image.getHeight();
		// The clip is widened back to the full screen before anything is drawn outside the image
		// box.
		g.setClip(x, y, w, h);
		g.drawImage(this.image, x, y, 20);
		if (GameData.rankCode > 0) {
			g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
			g.setColor(0xff);
			// The placeholder is overwritten in the field itself, so the substitution happens only
			// on the first draw after text is set.
			if (this.text.equals("%eb") || this.text.equals("%hb")) {
				this.text = GameData3.title;
			} else if (this.text.equals("%eg") || this.text.equals("%hg")) {
				this.text = RenderUtil.footerText;
			}
			if (this.text == null) {
				this.text = "null";
			}
			// Centres the label over the image: with an image 40 wide and text 20 wide, x2 is
			// x+10. The label sits one font height above the marker.
			int x2 = x + (this.image.getWidth() - RenderUtil.defaultFont.stringWidth(this.text) >> 1);
			int y2 = y - RenderUtil.defaultFont.getHeight();
			g.drawString(this.text, x2, y2, 20);
		}

		if (BattleData.isSetA(prevLocation) == 1) {
			g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

			int frameOffset = (frame >> 2) - 2;
			// Anchor 33 is HCENTER|BOTTOM, so the icon's bottom edge sits at y plus the bob
			// offset, centred on the marker.
			g.drawImage(UiImages.getWenhao(), x + this.image.getWidth() / 2, y + frameOffset, 33);
			if (GameEngine.speed > 0 && GameEngine.speed < 5) {
				g.setColor(0);
				g.drawString("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u041e\u041a", x + w / 2,
						y + frameOffset - RenderUtil.fontHeight, 33);
			}
		} else if (BattleData.isSetB(prevLocation) == 1) {
			g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
			int frameOffset2 = (frame >> 2) - 2;
			g.drawImage(UiImages.getGantan(), x + this.image.getWidth() / 2, y + frameOffset2, 33);
			if (GameEngine.speed > 0 && GameEngine.speed < 5) {
				g.setColor(0);
				g.drawString("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u041e\u041a", x + w / 2,
						y + frameOffset2 - RenderUtil.fontHeight, 33);
			}
		}

		if (!GameSettings2.isSoundEnabled()) {
			GameState player = EntryTable.getEntry(0);
			// The player's point comes from the entry's fields as the code combines them. It is
			// compared with the marker's bottom centre.
			int px = player.energy + player.maxHp / 2;
			int py = player.exp + player.hp;

			// center marker
			int dx = px - (x + w / 2);
			int dy = py - (y + h);

			if (dx < 0) {
				dx = -dx;
			}
			if (dy < 0) {
				dy = -dy;
			}

			// Each arrow is clipped to a 9×9 window. The right arrow shows the part of the image
			// 18 pixels in, the bottom one the part 9 pixels in, and the left one the first 9
			// pixels. offset slides them 0–2 pixels outward.
			if ((dx < 32) & (dy < 32)) {
				g.setClip(x + w + 1 + offset, y + h - 9, 9, 9);
				g.drawImage(UiImages.getNpcArrow(), x + w + 1 + offset - 18, y + h - 9, 20);

				g.setClip((x - 1) - 9 - offset, y + h - 9, 9, 9);
				g.drawImage(UiImages.getNpcArrow(), (x - 1) - 9 - offset, y + h - 9, 20);

				g.setClip(x + w / 2 - 4, y + h + 1 + offset, 9, 9);
				g.drawImage(UiImages.getNpcArrow(), x + w / 2 - 4 - 9, y + h + 1 + offset, 20);

				offset = (offset + 1) % 3;
			}
		}
	}

	/**
	 * Falls back to image 1 when the requested index yields null; index still records the
	 * requested value.
	 */
	public final void loadImage(int index) {
		this.index = index;
		this.image = RenderUtil.loadNpcImage(index);
		if (this.image == null) {
			this.image = RenderUtil.loadNpcImage(1);
		}
	}

	public final int getWidth() {
		return this.image.getWidth();
	}

	public final int getHeight() {
		return this.image.getHeight();
	}

	public static void tick() {
		frame = (frame + 1) % 16;
	}

	/**
	 * Leaves image null, so loadImage must run again before draw, getWidth or getHeight.
	 */
	public final void reset() {
		this.text = null;
		this.image = null;
	}
}
