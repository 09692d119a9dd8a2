/*
 * A lazily created singleton holds game and clan data in public fields. Eleven arrays, from
 * clanIds to memberFlags, are kept parallel, so index i of each describes the entry whose id is
 * clanIds[i]. setEntries installs the arrays, addEntry appends one entry, removeEntry drops one
 * and updateEntry changes the mutable columns of one. Each of these rebuilds or edits all eleven
 * arrays together, and raises BattleScreen3's refresh or update flag where the code sets it.
 * clearData nulls the arrays, so setEntries has to run again before the three entry methods, which
 * read clanIds.length.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class GameData2 {
	private static GameData2 instance;
	public byte mode;
	public byte focusRow;
	public byte focusCol;
	public byte turn;
	public short score;
	public short[] scores;
	public short level;
	public byte mood;
	public short[] hp;
	public byte[] flags;
	public short[] timers;
	public byte[] states;
	public byte[] counters;
	public byte speed;
	public byte direction;
	public short[] xs;
	public short[] ys;
	public byte[] marks;
	public byte[] hits;
	public byte[] tags;
	public byte[] stamps;
	/**
	 * One of the eleven parallel entry arrays; the other ten must keep its length.
	 */
	public Shop[] clans;
	public int[] clanIds;
	/**
	 * Set by removeEntry to the name of the entry it removed.
	 */
	public String clanNameCache;
	/**
	 * Set by updateEntry, together with selectedIndex, to the last entry it changed.
	 */
	public String selectedName;
	public int selectedIndex;
	public short[] clanPoints;
	public String[] clanTitles;
	public byte[] clanRanks;
	public ByteTriple[] members;
	public String[] memberNames;
	public byte[] memberRoles;
	public byte[] memberStates;
	public byte[] memberFlags;
	public String title;
	public short mapWidth;
	public short mapHeight;
	public short total;
	public short[][] tiles;
	public short[] rowsA;
	public short[] rowsB;
	public short[] rowsC;
	public byte[] bytesA;
	public byte[] bytesB;
	public byte[] bytesC;
	public short count;
	public short[] shortsA;
	public short[] shortsB;
	public short[] shortsC;
	public short[] shortsD;
	public short[] shortsE;
	public short[] shortsF;
	public short[] shortsG;
	public byte[] bytesD;
	public byte[] bytesE;
	public Image image;
	public Image[] images;
	public byte rankA;
	public byte rankB;
	public byte[] clanLevels;

	/**
	 * Synchronized so that two threads calling it for the first time cannot create two instances.
	 */
	public static synchronized GameData2 getInstance() {
		if (instance == null) {
			instance = new GameData2();
		}
		return instance;
	}

	/**
	 * The arrays are stored as given, by reference, so removeEntry's in-place shifting writes into
	 * the caller's arrays. Parameters map to fields by position, not by name: scores goes to
	 * clanPoints, flags to clanTitles, levels to clanRanks and states to clanLevels.
	 */
	public final void setEntries(int[] ids, Shop[] shops, ByteTriple[] monsters, String[] names, byte[] data,
			byte[] info, short[] scores, String[] flags, byte[] levels, byte[] states, byte[] extras) {
		clanIds = ids;
		clans = shops;
		members = monsters;
		memberNames = names;
		memberRoles = data;
		memberStates = info;
		clanPoints = scores;
		clanTitles = flags;
		clanRanks = levels;
		clanLevels = states;
		memberFlags = extras;
	}

	public final void addEntry(int id, Shop shop, ByteTriple monster, String name, byte otherId, byte level, short points,
			String title, byte rank, byte state, byte extra) {
		// An id that is already present is ignored, which keeps ids unique.
		for (int id2 : clanIds) {
			if (id2 == id) {
				return;
			}
		}

		short newSize = (short) (clanIds.length + 1);
		// The player's own stage id is never added.
		if (id == PlayerState2.getInstance().stage) {
			return;
		}
		int[] newIdArray = new int[newSize];
		Shop[] newShops = new Shop[newSize];
		ByteTriple[] newMembers = new ByteTriple[newSize];
		String[] newNames = new String[newSize];
		byte[] newData = new byte[newSize];
		byte[] newInfo = new byte[newSize];
		short[] newPoints = new short[newSize];
		String[] newTitles = new String[newSize];
		byte[] newRanks = new byte[newSize];
		byte[] newLevels = new byte[newSize];
		byte[] newExtras = new byte[newSize];
		// size is the old length and is also the index of the new last slot.
		short size = (short) (newIdArray.length - 1);
		for (int j = 0; j < size; j++) {
			newIdArray[j] = clanIds[j];
			newShops[j] = clans[j];
			newMembers[j] = members[j];
			newNames[j] = memberNames[j];
			newData[j] = memberRoles[j];
			newInfo[j] = memberStates[j];
			newPoints[j] = clanPoints[j];
			newTitles[j] = clanTitles[j];
			newRanks[j] = clanRanks[j];
			newLevels[j] = clanLevels[j];
			newExtras[j] = memberFlags[j];
		}
		newIdArray[size] = id;
		newShops[size] = shop;
		newMembers[size] = monster;
		newNames[size] = name;
		// Positional mapping again: otherId goes to memberRoles, level to memberStates and state
		// to clanLevels.
		newData[size] = otherId;
		newInfo[size] = level;
		newPoints[size] = points;
		newTitles[size] = title;
		newRanks[size] = rank;
		newLevels[size] = state;
		newExtras[size] = extra;
		clanIds = newIdArray;
		clans = newShops;
		members = newMembers;
		memberNames = newNames;
		memberRoles = newData;
		memberStates = newInfo;
		clanPoints = newPoints;
		clanTitles = newTitles;
		clanRanks = newRanks;
		clanLevels = newLevels;
		memberFlags = newExtras;
		// Refresh is flagged only while the list stays below 20 entries. Growing from 18 to 19
		// flags it; growing from 19 to 20 does not.
		if (clanIds.length < 20) {
			BattleScreen3.setRefreshPending(true);
		}

	}

	public final void removeEntry(int id) {
		// Removing the player's own id leaves the arrays alone and only requests a refresh.
		if (id == PlayerState2.getInstance().stage) {
			BattleScreen3.setRefreshPending(true);
			return;
		} else {
			int[] oldIds = clanIds;
			Shop[] oldShops = clans;
			ByteTriple[] oldMembers = members;
			String[] oldNames = memberNames;
			byte[] oldData = memberRoles;
			byte[] oldInfo = memberStates;
			short[] oldPoints = clanPoints;
			String[] oldTitles = clanTitles;
			byte[] oldRanks = clanRanks;
			byte[] oldLevels = clanLevels;
			byte[] oldExtras = memberFlags;
			boolean found = false;
			for (int i = 0; i < oldIds.length; i++) {
				if (oldIds[i] == id) {
					found = true;
					clanNameCache = oldNames[i];
					// Shifts the later elements one place left inside the old arrays. For ids {4,
					// 7, 9}, removing 7 gives {4, 9, 9}, and the copy below keeps the first two,
					// giving {4, 9}.
					for (int j = i; j < oldIds.length - 1; j++) {
						oldIds[j] = oldIds[j + 1];
						oldShops[j] = oldShops[j + 1];
						oldMembers[j] = oldMembers[j + 1];
						oldNames[j] = oldNames[j + 1];
						oldData[j] = oldData[j + 1];
						oldInfo[j] = oldInfo[j + 1];
						oldPoints[j] = oldPoints[j + 1];
						oldTitles[j] = oldTitles[j + 1];
						oldRanks[j] = oldRanks[j + 1];
						oldLevels[j] = oldLevels[j + 1];
						oldExtras[j] = oldExtras[j + 1];
					}
				}
			}
			// An unknown id changes nothing and requests no refresh.
			if (!found) {
				return;
			}
			// New arrays one shorter receive the shifted prefix, which drops the duplicated last
			// slot.
			short newSize = (short) (oldIds.length - 1);
			clanIds = new int[newSize];
			clans = new Shop[newSize];
			members = new ByteTriple[newSize];
			memberNames = new String[newSize];
			memberRoles = new byte[newSize];
			memberStates = new byte[newSize];
			clanPoints = new short[newSize];
			clanTitles = new String[newSize];
			clanRanks = new byte[newSize];
			clanLevels = new byte[newSize];
			memberFlags = new byte[newSize];
			for (int k = 0; k < clanIds.length; k++) {
				clanIds[k] = oldIds[k];
				clans[k] = oldShops[k];
				members[k] = oldMembers[k];
				memberNames[k] = oldNames[k];
				memberRoles[k] = oldData[k];
				memberStates[k] = oldInfo[k];
				clanPoints[k] = oldPoints[k];
				clanTitles[k] = oldTitles[k];
				clanRanks[k] = oldRanks[k];
				clanLevels[k] = oldLevels[k];
				memberFlags[k] = oldExtras[k];
			}
			BattleScreen3.setRefreshPending(true);
			return;
		}
	}

	/**
	 * Only points, title, rank, state and the extra flag change; id, shop, member, name and the
	 * other two bytes keep their values. Every index with a matching id is updated, and an unknown
	 * id does nothing.
	 */
	public final void updateEntry(int id, short points, String title, byte rank, byte state, byte extra) {
		for (int i = 0; i < clanIds.length; i++) {
			if (id == clanIds[i]) {
				clanPoints[i] = points;
				clanTitles[i] = title;
				clanRanks[i] = rank;
				clanLevels[i] = state;
				memberFlags[i] = extra;
				selectedName = memberNames[i];
				selectedIndex = i;
				BattleScreen3.setUpdatePending(true);
			}
		}
	}

	/**
	 * Nulls the large arrays but keeps the scalars, title, images and name fields.
	 */
	public final void clearData() {
		tiles = null;
		hp = null;
		scores = null;
		flags = null;
		timers = null;
		states = null;
		counters = null;
		xs = null;
		ys = null;
		marks = null;
		hits = null;
		tags = null;
		stamps = null;
		clans = null;
		clanIds = null;
		clanLevels = null;
		clanPoints = null;
		clanTitles = null;
		clanRanks = null;
		members = null;
		memberNames = null;
		memberRoles = null;
		memberStates = null;
		memberFlags = null;
	}

	public GameData2() {
		mode = 0;
		focusRow = 0;
		focusCol = 0;
	}
}
