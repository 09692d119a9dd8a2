/*
 * Keeps static slot state: a list of slots in three parallel arrays of kinds, heads and tails,
 * with count giving the number of slots in use. The kind decides which array holds a slot's
 * record: kind 0 or 1 uses heads (ItemRecord), and any other kind uses tails (SaveHeader). Several
 * staged groups (next, alt, 1, 2, 3) each hold a pending flag, an index, a kind and one record of
 * each type, and each group's write method copies its staged record into a chosen slot under that
 * same kind rule. removeSlot compacts the list, and findSelectableSlot and setSlotLabel read slots
 * by kind. The many other fields are plain flags and values with accessors and no logic of their
 * own.
 */
package unnamed;

public final class SlotTable {

	/**
	 * The fallback group has a kind and both record types but no index or write method;
	 * hasFallbackTail reads it.
	 */
	private static boolean fallbackActive;
	private static byte fallbackKind = -1;
	private static ItemRecord fallbackHead;
	private static SaveHeader fallbackTail;

	/**
	 * Starts at 0, unlike most byte fields here, which start at -1.
	 */
	private static byte mode;

	private static boolean ready;
	private static byte index = -1;
	private static String[] labels;
	private static byte[] buffer;

	private static boolean visible;
	private static byte focus = -1;

	private static boolean loaded;
	/**
	 * Starts at -1, which loops over count treat as empty, so findSelectableSlot returns -1 until
	 * a count is set.
	 */
	private static byte count = -1;
	/**
	 * Parallel arrays indexed by slot: heads[i] is meaningful only when kinds[i] is 0 or 1, and
	 * tails[i] only otherwise.
	 */
	private static byte[] kinds;
	private static ItemRecord[] heads;
	private static SaveHeader[] tails;

	/**
	 * Staged record copied by writeNextSlot; its kind, head and tail have setters only and are
	 * read only by that method.
	 */
	private static boolean nextPending;
	private static byte nextIndex = -1;
	private static byte nextKind = -1;
	private static ItemRecord nextHead;
	private static SaveHeader nextTail;

	/**
	 * Staged record copied by writeAltSlot.
	 */
	private static boolean altPending;
	private static byte altIndex = -1;
	private static byte altKind = -1;
	private static ItemRecord altHead;
	private static SaveHeader altTail;

	private static int score = -1;

	private static boolean confirmed;
	private static byte chosen = -1;

	/**
	 * Staged record copied by writeFirstSlot.
	 */
	private static boolean pending1;
	private static byte index1 = -1;
	private static byte kind1 = -1;
	private static ItemRecord item1;
	private static SaveHeader save1;

	private static boolean hovered;
	private static byte rank = -1;
	private static String title;

	private static byte level = -1;

	/**
	 * Staged record copied by writeSecondSlot.
	 */
	private static boolean pending2;
	private static byte index2 = -1;
	private static byte kind2 = -1;
	private static ItemRecord item2;
	private static SaveHeader save2;

	private static int timer = -1;

	/**
	 * Staged record copied by writeThirdSlot.
	 */
	private static boolean pending3;
	private static byte index3 = -1;
	private static byte kind3 = -1;
	private static ItemRecord item3;
	private static SaveHeader save3;

	/**
	 * Reached through getDelay and setDelay.
	 */
	private static int scrollStepDelay = -1;

	private static boolean scrolling;
	private static byte scrollPos = -1;

	private static int width = -1;
	private static boolean enabled;
	private static byte tint = -1;
	private static byte opacity = -1;
	private static int height = -1;

	public static boolean isReady() {
		return ready;
	}

	public static void setReady(boolean ready) {
		SlotTable.ready = ready;
	}

	public static byte getIndex() {
		return index;
	}

	public static void setIndex(byte index) {
		SlotTable.index = index;
	}

	public static String[] getLabels() {
		return labels;
	}

	public static void setLabels(String[] labels) {
		SlotTable.labels = labels;
	}

	public static byte[] getBuffer() {
		return buffer;
	}

	public static void setBuffer(byte[] buffer) {
		SlotTable.buffer = buffer;
	}

	public static boolean isVisible() {
		return visible;
	}

	public static void setVisible(boolean visible) {
		SlotTable.visible = visible;
	}

	public static byte getFocus() {
		return focus;
	}

	public static void setFocus(byte focus) {
		SlotTable.focus = focus;
	}

	public static boolean isLoaded() {
		return loaded;
	}

	public static void setLoaded(boolean loaded) {
		SlotTable.loaded = loaded;
	}

	public static byte getCount() {
		return count;
	}

	public static void setCount(byte count) {
		SlotTable.count = count;
	}

	public static byte[] getKinds() {
		return kinds;
	}

	public static void setKinds(byte[] kinds) {
		SlotTable.kinds = kinds;
	}

	public static ItemRecord[] getHeads() {
		return heads;
	}

	public static void setHeads(ItemRecord[] heads) {
		SlotTable.heads = heads;
	}

	public static SaveHeader[] getTails() {
		return tails;
	}

	public static void setTails(SaveHeader[] tails) {
		SlotTable.tails = tails;
	}

	/**
	 * Sets count to 0 rather than -1 and drops the arrays, so setKinds, setHeads and setTails must
	 * run before any write or remove.
	 */
	public static void reset() {
        count = 0;
        kinds = null;
        heads = null;
        tails = null;
        loaded = false;
    }

	public static boolean isNextPending() {
		return nextPending;
	}

	public static void setNextPending(boolean value) {
		nextPending = value;
	}

	public static byte getNextIndex() {
		return nextIndex;
	}

	public static void setNextIndex(byte value) {
		nextIndex = value;
	}

	public static void setNextKind(byte value) {
		nextKind = value;
	}

	public static void setNextHead(ItemRecord value) {
		nextHead = value;
	}

	public static void setNextTail(SaveHeader value) {
		nextTail = value;
	}

	public static boolean isAltPending() {
		return altPending;
	}

	public static void setAltPending(boolean value) {
		altPending = value;
	}

	public static byte getAltIndex() {
		return altIndex;
	}

	public static void setAltIndex(byte value) {
		altIndex = value;
	}

	public static void setAltKind(byte value) {
		altKind = value;
	}

	public static void setAltHead(ItemRecord value) {
		altHead = value;
	}

	public static void setAltTail(SaveHeader value) {
		altTail = value;
	}

	public static int getScore() {
		return score;
	}

	public static void setScore(int value) {
		score = value;
	}

	public static boolean getConfirmed() {
		return confirmed;
	}

	public static void setConfirmed(boolean value) {
		confirmed = value;
	}

	public static byte getChosen() {
		return chosen;
	}

	public static void setChosen(byte value) {
		chosen = value;
	}

	public static boolean isPending1() {
		return pending1;
	}

	public static void setPending1(boolean value) {
		pending1 = value;
	}

	public static byte getIndex1() {
		return index1;
	}

	public static void setIndex1(byte value) {
		index1 = value;
	}

	public static void setKind1(byte value) {
		kind1 = value;
	}

	public static void setItem1(ItemRecord value) {
		item1 = value;
	}

	public static void setSave1(SaveHeader value) {
		save1 = value;
	}

	public static boolean getHovered() {
		return hovered;
	}

	public static void setHovered(boolean value) {
		hovered = value;
	}

	public static byte getRank() {
		return rank;
	}

	public static void setRank(byte value) {
		rank = value;
	}

	public static String getTitle() {
		return title;
	}

	public static void setTitle(String value) {
		title = value;
	}

	 /**
	  * Moves rows index+1 to old count-1 down by one in all three arrays, with no bounds check on
	  * the index. Example: count 4, remove 1, gives count 3, with rows 2 and 3 moving to 1 and 2,
	  * while row 3 keeps its old data outside the live range. An index at or past the new count
	  * only lowers the count.
	  */
	 public static void removeSlot(byte index) {
	        count = (byte) (count - 1);
	        for (int i = index; i < count; i++) {
	            kinds[i] = kinds[i + 1];
	            heads[i] = heads[i + 1];
	            tails[i] = tails[i + 1];
	        }
	  }

	 /**
	  * Sets the kind and exactly one of heads or tails; the other array keeps its previous entry
	  * at i, which readers here ignore because they choose by kind.
	  */
	 public static void writeFirstSlot(byte i) {
	        kinds[i] = SlotTable.kind1;
	        if (SlotTable.kind1 == 0 || SlotTable.kind1 == 1) {
	            heads[i] = SlotTable.item1;
	        } else {
	            tails[i] = SlotTable.save1;
	        }
	 }

	 /**
	  * Same rule as writeFirstSlot, using group 2.
	  */
	 public static void writeSecondSlot(byte i) {
	        kinds[i] = SlotTable.kind2;
	        if (SlotTable.kind2 == 0 || SlotTable.kind2 == 1) {
	            heads[i] = SlotTable.item2;
	        } else {
	            tails[i] = SlotTable.save2;
	        }
	 }

	 /**
	  * Same rule as writeFirstSlot, using group 3.
	  */
	 public static void writeThirdSlot(byte i) {
	        kinds[i] = SlotTable.kind3;
	        if (SlotTable.kind3 == 0 || SlotTable.kind3 == 1) {
	            heads[i] = SlotTable.item3;
	        } else {
	            tails[i] = SlotTable.save3;
	        }
	 }

	 /**
	  * Renames the stored record itself, so any staged field still holding the same object sees
	  * the new name too; the slot's record must not be null.
	  */
	 public static void setSlotLabel(byte i, String name) {
	        byte kind = kinds[i];
	        if (kind == 0 || kind == 1) {
	             heads[i].name = name;
	        } else {
	             tails[i].name = name;
	        }
	 }

	 /**
	  * Same rule as writeFirstSlot, using the alt group.
	  */
	 public static void writeAltSlot(byte i) {
	        kinds[i] = SlotTable.altKind;
	        if (SlotTable.altKind == 0 || SlotTable.altKind == 1) {
	            heads[i] = SlotTable.altHead;
	        } else {
	            tails[i] = SlotTable.altTail;
	        }
	 }

	 /**
	  * Same rule as writeFirstSlot, using the next group.
	  */
	 public static void writeNextSlot(byte i) {
	        kinds[i] = SlotTable.nextKind;
	        if (SlotTable.nextKind == 0 || SlotTable.nextKind == 1) {
	            heads[i] = SlotTable.nextHead;
	        } else {
	            tails[i] = SlotTable.nextTail;
	        }
	 }

	public static boolean isPending2() {
		return pending2;
	}

	public static void setPending2(boolean value) {
		pending2 = value;
	}

	public static byte getIndex2() {
		return index2;
	}

	public static void setIndex2(byte value) {
		index2 = value;
	}

	public static void setKind2(byte value) {
		kind2 = value;
	}

	public static void setItem2(ItemRecord value) {
		item2 = value;
	}

	public static void setSave2(SaveHeader value) {
		save2 = value;
	}

	public static boolean isFallbackActive() {
		return fallbackActive;
	}

	public static void setFallbackActive(boolean value) {
		fallbackActive = value;
	}

	public static byte getFallbackKind() {
		return fallbackKind;
	}

	public static void setFallbackKind(byte value) {
		fallbackKind = value;
	}

	public static ItemRecord getFallbackHead() {
		return fallbackHead;
	}

	public static void setFallbackHead(ItemRecord value) {
		fallbackHead = value;
	}

	public static SaveHeader getFallbackTail() {
		return fallbackTail;
	}

	public static void setFallbackTail(SaveHeader value) {
		fallbackTail = value;
	}

	// True when the fallback is active and refers to a tail record (kind other than 0 or 1).
	public static boolean hasFallbackTail() {
		if (fallbackActive) {
			if (fallbackKind != 0 && fallbackKind != 1) {
				return true;
			}
			return false;
		}
		return false;
	}

	public static int getTimer() {
		return timer;
	}

	public static void setTimer(int timer) {
		SlotTable.timer = timer;
	}

	public static boolean isPending3() {
		return pending3;
	}

	public static void setPending3(boolean value) {
		pending3 = value;
	}

	public static byte getIndex3() {
		return index3;
	}

	public static void setIndex3(byte value) {
		index3 = value;
	}

	public static void setKind3(byte value) {
		kind3 = value;
	}

	public static void setItem3(ItemRecord value) {
		item3 = value;
	}

	public static void setSave3(SaveHeader value) {
		save3 = value;
	}

	public static int getDelay() {
		return scrollStepDelay;
	}

	public static void setDelay(int value) {
		scrollStepDelay = value;
	}

	/**
	 * Returns the first slot, in index order, whose record is flagged: a head's stackable flag for
	 * kinds 0 and 1, and a tail's activeFlag otherwise. It returns -1 when none is flagged or
	 * count is at most 0. Example: kinds {0,2}, heads[0].stackable false and tails[1].activeFlag
	 * true give 1.
	 */
	public static byte findSelectableSlot() {
		for (byte i = 0; i < count; ++i) {
			if (kinds[i] != 0 && kinds[i] != 1) {
				if (tails[i].activeFlag) {
					return i;
				}
			} else if (heads[i].stackable) {
				return i;
			}
		}
		return -1;
	}

	public static byte getLevel() {
		return level;
	}

	public static void setLevel(byte value) {
		level = value;
	}

	public static boolean getScrolling() {
		return scrolling;
	}

	public static void setScrolling(boolean value) {
		scrolling = value;
	}

	public static byte getScrollPos() {
		return scrollPos;
	}

	public static void setScrollPos(byte value) {
		scrollPos = value;
	}

	public static boolean getEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean value) {
		enabled = value;
	}

	public static byte getTint() {
		return tint;
	}

	public static void setTint(byte value) {
		tint = value;
	}

	public static byte getOpacity() {
		return opacity;
	}

	public static void setOpacity(byte value) {
		opacity = value;
	}

	public static int getWidth() {
		return width;
	}

	public static void setWidth(int value) {
		width = value;
	}

	public static int getHeight() {
		return height;
	}

	public static void setHeight(int value) {
		height = value;
	}

	public static byte getMode() {
		return mode;
	}

	public static void setMode(byte value) {
		mode = value;
	}

	// The list of pets offered for trade: its flag and its length.
	private static boolean dirty;
	private static byte cursor = -1;

	/**
	 * Returns the dirty flag, despite the getter's name.
	 */
	public static boolean isBusy2() {
		return dirty;
	}

	public static void setDirty(boolean value) {
		dirty = value;
	}

	public static byte getCursor() {
		return cursor;
	}

	public static void setCursor(byte value) {
		cursor = value;
	}

	// The release reply: its flag and its result.
	private static boolean paused;
	private static byte releaseResult = -1;

	public static boolean getPaused() {
		return paused;
	}

	public static void setPaused(boolean value) {
		paused = value;
	}

	public static byte getReleaseResult() {
		return releaseResult;
	}

	public static void setReleaseResult(byte value) {
		releaseResult = value;
	}

	// The naming reply: its flag, its result and the kind of the named pet.
	private static boolean nameReplyReady;
	private static byte stage = -1;
	private static byte selectedIndex = -1;

	public static boolean isNameReplyReady() {
		return nameReplyReady;
	}

	public static void setNameReplyReady(boolean value) {
		nameReplyReady = value;
	}

	public static byte getStage() {
		return stage;
	}

	public static void setStage(byte value) {
		stage = value;
	}

	public static byte getSelectedIndex() {
		return selectedIndex;
	}

	public static void setSelectedIndex(byte value) {
		selectedIndex = value;
	}
}
