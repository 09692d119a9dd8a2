/*
 * Holds a large set of game values in static fields shared across the program; there are no
 * instances and no locking, and each value is read and written through its own static getter and
 * setter. Some groups belong together: the four item arrays are parallel lists whose live length
 * is count, removeItem shifts all four in step, and clearItems drops them at once. The status
 * fields from resultCode on are written through public setters but read only through private
 * getters, which buildStatusText and buildActionMessage use to turn them into display text.
 */
package unnamed;

public final class GameState2
{
	private static int	 state	= 0;
	private static String title	= "";
	
	public static int getState()
	{
		return state;
	}
	
	public static void setState(int value)
	{
		state = value;
		// Zero is the one state value with a side effect: it resets title to the empty string,
		// while any other value leaves the current title in place.
		if (value == 0)
		{
			title = "";
		}
	}
	
	public static String getTitle()
	{
		return title;
	}
	
	public static void setTitle(String value)
	{
		title = value;
	}
	
	/**
	 * The array reference is final, but because the field is public any caller can still reassign
	 * its three entries.
	 */
	public static final String[] categories = {"Члены", "Защита", "Помошник"};
	private static byte			 kind		= 0;
	private static boolean		 ready		= false;
	/**
	 * Many byte fields from here on start at -1 and the booleans at false, so a getter called
	 * before its matching setter returns those starting values.
	 */
	private static byte			 cursor		= -1;
	private static boolean		 muted		= false;
	private static byte			 level		= -1;
	private static boolean		 paused		= false;
	private static int			 score		= -1;
	private static String		 message	= "";
	private static byte			 mode		= -1;
	
	public static byte getKind()
	{
		return kind;
	}
	
	public static void setKind(byte value)
	{
		kind = value;
	}
	
	public static boolean isReady()
	{
		return ready;
	}
	
	public static void setReady(boolean value)
	{
		ready = value;
	}
	
	public static byte getCursor()
	{
		return cursor;
	}
	
	public static void setCursor(byte value)
	{
		cursor = value;
	}
	
	public static boolean isMuted()
	{
		return muted;
	}
	
	public static void setMuted(boolean value)
	{
		muted = value;
	}
	
	public static byte getLevel()
	{
		return level;
	}
	
	public static void setLevel(byte value)
	{
		level = value;
	}
	
	public static boolean isPaused()
	{
		return paused;
	}
	
	public static void setPaused(boolean value)
	{
		paused = value;
	}
	
	public static int getScore()
	{
		return score;
	}
	
	public static void setScore(int value)
	{
		score = value;
	}
	
	public static String getMessage()
	{
		return message;
	}
	
	public static void setMessage(String value)
	{
		message = value;
	}
	
	public static byte getMode()
	{
		return mode;
	}
	
	public static void setMode(byte value)
	{
		mode = value;
	}
	
	private static byte	 rank	= -1;
	private static boolean sound	= false;
	private static byte	 health = -1;
	private static boolean loaded = false;
	private static byte	 gold	= -1;
	private static boolean active = false;
	private static byte	 armor	= -1;
	
	public static byte getRank()
	{
		return rank;
	}
	
	public static void setRank(byte value)
	{
		rank = value;
	}
	
	public static boolean isSound()
	{
		return sound;
	}
	
	public static void setSound(boolean value)
	{
		sound = value;
	}
	
	public static byte getHealth()
	{
		return health;
	}
	
	public static void setHealth(byte value)
	{
		health = value;
	}
	
	public static boolean isLoaded()
	{
		return loaded;
	}
	
	public static void setLoaded(boolean value)
	{
		loaded = value;
	}
	
	public static byte getGold()
	{
		return gold;
	}
	
	public static void setGold(byte value)
	{
		gold = value;
	}
	
	public static boolean isActive()
	{
		return active;
	}
	
	public static void setActive(boolean value)
	{
		active = value;
	}
	
	public static byte getArmor()
	{
		return armor;
	}
	
	public static void setArmor(byte value)
	{
		armor = value;
	}
	
	private static boolean visible = false;
	private static byte	   weapon  = -1;
	private static boolean dropped = false;
	private static byte	   food	   = -1;
	private static boolean locked  = false;
	
	public static boolean isVisible()
	{
		return visible;
	}
	
	public static void setVisible(boolean value)
	{
		visible = value;
	}
	
	public static byte getWeapon()
	{
		return weapon;
	}
	
	public static void setWeapon(byte value)
	{
		weapon = value;
	}
	
	public static boolean isDropped()
	{
		return dropped;
	}
	
	public static void setDropped(boolean value)
	{
		dropped = value;
	}
	
	public static byte getFood()
	{
		return food;
	}
	
	public static void setFood(byte value)
	{
		food = value;
	}
	
	public static boolean isLocked()
	{
		return locked;
	}
	
	public static void setLocked(boolean value)
	{
		locked = value;
	}
	
	private static byte	   dutyResult	 = -1;
	private static boolean tutorial	 = false;
	/**
	 * count is the number of live entries in the four item arrays, not their length; removeItem
	 * reads it as its loop bound and then lowers it by one.
	 */
	private static byte	   count	 = 0;
	/**
	 * itemIds, itemNames, itemLevels and itemPrices are parallel: index i in each describes the
	 * same entry, so code that reorders one must reorder all four, as removeItem does.
	 */
	private static int[]   itemIds	 = null;
	private static String[] itemNames = null;
	
	public static byte getDutyResult()
	{
		return dutyResult;
	}
	
	public static void setDutyResult(byte value)
	{
		dutyResult = value;
	}
	
	public static boolean isTutorial()
	{
		return tutorial;
	}
	
	public static void setTutorial(boolean value)
	{
		tutorial = value;
	}
	
	public static byte getCount()
	{
		return count;
	}
	
	public static void setCount(byte value)
	{
		count = value;
	}
	
	public static int[] getItemIds()
	{
		return itemIds;
	}
	
	/**
	 * The array setters here keep the caller's array reference rather than copying it, and the
	 * getters return that same reference, so writes through either side are seen by both.
	 */
	public static void setItemIds(int[] value)
	{
		itemIds = value;
	}
	
	public static String[] getItemNames()
	{
		return itemNames;
	}
	
	public static void setItemNames(String[] value)
	{
		itemNames = value;
	}
	
	private static byte[] itemLevels = null;
	
	public static byte[] getItemLevels()
	{
		return itemLevels;
	}
	
	public static void setItemLevels(byte[] value)
	{
		itemLevels = value;
	}
	
	/**
	 * Writes one entry in place; itemLevels must already hold an array longer than index,
	 * otherwise the write throws NullPointerException or ArrayIndexOutOfBoundsException.
	 */
	public static void setItemLevelAt(int index, byte value)
	{
		itemLevels[index] = value;
	}
	
	/**
	 * Prices in this array are bytes, so each is limited to -128..127, unlike the short values
	 * kept in prices further down.
	 */
	private static byte[] itemPrices = null;
	
	public static byte[] getItemPrices()
	{
		return itemPrices;
	}
	
	public static void setItemPrices(byte[] value)
	{
		itemPrices = value;
	}
	
	/**
	 * Drops all four parallel item arrays together; count is left as it was.
	 */
	public static void clearItems()
	{
		itemPrices = null;
		itemNames  = null;
		itemLevels = null;
		itemIds	   = null;
	}
	
	/**
	 * Removes one entry by moving every later entry of the four parallel arrays down one slot and
	 * then lowering count. For count 4 and index 1, entries 2 and 3 move to slots 1 and 2 and
	 * count becomes 3. All four arrays must be non-null and hold at least count entries; their
	 * lengths do not change.
	 */
	public static void removeItem(int index)
	{
		// The bound is count - 1 because each pass reads slot i + 1, so the last live slot is only
		// read, never written.
		for (int i = index; i < count - 1; i = i + 1)
		{
			itemIds[i] = itemIds[i + 1];
			itemNames[i] = itemNames[i + 1];
			itemLevels[i] = itemLevels[i + 1];
			itemPrices[i] = itemPrices[i + 1];
		}
		count--;
	}
	
	private static boolean busy		 = false;
	private static String  hint		 = "";
	private static boolean saved	 = false;
	/**
	 * coins is a short, so callers must fit the value into -32768..32767 before calling setCoins.
	 */
	private static short   coins	 = 0;
	private static short[] prices	 = null;
	private static String[] descriptions = null;
	
	public static boolean isBusy()
	{
		return busy;
	}
	
	public static void setBusy(boolean value)
	{
		busy = value;
	}
	
	public static String getHint()
	{
		return hint;
	}
	
	public static void setHint(String value)
	{
		hint = value;
	}
	
	public static boolean isSaved()
	{
		return saved;
	}
	
	public static void setSaved(boolean value)
	{
		saved = value;
	}
	
	public static short getCoins()
	{
		return coins;
	}
	
	public static void setCoins(short value)
	{
		coins = value;
	}
	
	public static short[] getPrices()
	{
		return prices;
	}
	
	public static void setPrices(short[] value)
	{
		prices = value;
	}
	
	public static String[] getDescriptions()
	{
		return descriptions;
	}
	
	public static void setDescriptions(String[] value)
	{
		descriptions = value;
	}
	
	private static boolean pendingSale = false;
	private static byte	   storageResult   = 0;
	private static byte	   maxQuantity = 0;
	private static Item2[]  shopItems  = null;
	private static boolean shopOpen	   = false;
	
	public static boolean isPendingSale()
	{
		return pendingSale;
	}
	
	public static void setPendingSale(boolean value)
	{
		pendingSale = value;
	}
	
	public static byte getStorageResult()
	{
		return storageResult;
	}
	
	public static void setStorageResult(byte value)
	{
		storageResult = value;
	}
	
	public static byte getMaxQuantity()
	{
		return maxQuantity;
	}
	
	public static void setMaxQuantity(byte value)
	{
		maxQuantity = value;
	}
	
	public static Item2[] getShopItems()
	{
		return shopItems;
	}
	
	public static void setShopItems(Item2[] value)
	{
		shopItems = value;
	}
	
	public static void clearShopItems()
	{
		shopItems = null;
	}
	
	public static boolean isShopOpen()
	{
		return shopOpen;
	}
	
	public static void setShopOpen(boolean value)
	{
		shopOpen = value;
	}
	
	private static byte pendingAction = 0;
	private static byte pendingDetail = 0;
	
	public static byte getPendingAction()
	{
		return pendingAction;
	}
	
	public static void setPendingAction(byte value)
	{
		pendingAction = value;
	}
	
	/**
	 * Private, so pendingDetail is read only by buildActionMessage, which appends it after the
	 * first message text.
	 */
	private static byte getPendingDetail()
	{
		return pendingDetail;
	}
	
	public static void setPendingDetail(byte value)
	{
		pendingDetail = value;
	}
	
	private static boolean confirming = false;
	private static byte	   dialogId	  = 0;
	
	public static boolean isConfirming()
	{
		return confirming;
	}
	
	public static void setConfirming(boolean value)
	{
		confirming = value;
	}
	
	public static byte getDialogId()
	{
		return dialogId;
	}
	
	public static void setDialogId(byte value)
	{
		dialogId = value;
	}
	
	private static byte	   resultCode = 0;
	private static byte	   itemCount  = 0;
	private static byte	   maxItems	  = 0;
	private static byte	   defense	  = 0;
	private static byte	   maxDefense = 0;
	private static int	   popularity = 0;
	private static int	   materials  = 0;
	private static int	   capital	  = 0;
	private static int	   weaponStock = 0;
	private static boolean promoted	   = false;
	
	/**
	 * The getters from here through getWeaponStock are private; outside code can set these values
	 * but sees them only as the text built by buildStatusText.
	 */
	private static byte getResultCode()
	{
		return resultCode;
	}
	
	public static void setResultCode(byte value)
	{
		resultCode = value;
	}
	
	private static byte getItemCount()
	{
		return itemCount;
	}
	
	public static void setItemCount(byte value)
	{
		itemCount = value;
	}
	
	private static byte getMaxItems()
	{
		return maxItems;
	}
	
	public static void setMaxItems(byte value)
	{
		maxItems = value;
	}
	
	private static byte getDefense()
	{
		return defense;
	}
	
	public static void setDefense(byte value)
	{
		defense = value;
	}
	
	private static byte getMaxDefense()
	{
		return maxDefense;
	}
	
	public static void setMaxDefense(byte value)
	{
		maxDefense = value;
	}
	
	private static int getPopularity()
	{
		return popularity;
	}
	
	public static void setPopularity(int value)
	{
		popularity = value;
	}
	
	private static int getMaterials()
	{
		return materials;
	}
	
	public static void setMaterials(int value)
	{
		materials = value;
	}
	
	private static int getCapital()
	{
		return capital;
	}
	
	public static void setCapital(int value)
	{
		capital = value;
	}
	
	private static int getWeaponStock()
	{
		return weaponStock;
	}
	
	public static void setWeaponStock(int value)
	{
		weaponStock = value;
	}
	
	public static boolean isPromoted()
	{
		return promoted;
	}
	
	public static void setPromoted(boolean value)
	{
		promoted = value;
	}
	
	private static byte	   statusKind	 = 0;
	private static byte	   statusSubKind = 0;
	private static int	   statusValue	 = 0;
	private static int	   statusLimit	 = 0;
	
	public static byte getStatusKind()
	{
		return statusKind;
	}
	
	public static void setStatusKind(byte value)
	{
		statusKind = value;
	}
	
	public static byte getStatusSubKind()
	{
		return statusSubKind;
	}
	
	public static void setStatusSubKind(byte value)
	{
		statusSubKind = value;
	}
	
	public static int getStatusValue()
	{
		return statusValue;
	}
	
	public static void setStatusValue(int value)
	{
		statusValue = value;
	}
	
	public static int getStatusLimit()
	{
		return statusLimit;
	}
	
	public static void setStatusLimit(int value)
	{
		statusLimit = value;
	}
	
	/**
	 * Builds the status panel text: faction first, then one labelled entry per value, each
	 * followed by the token /m. Bytes and ints are appended as decimal digits, so an item count of
	 * 3 with a maximum of 10 gives 3/10. When showAll is false, materials, capital and weapon
	 * stock are replaced by ?? while every other figure is still shown.
	 */
	public static StringBuffer buildStatusText(boolean showAll, String faction)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(faction);
		sb.append("/m");
		sb.append("Уровень:");
		sb.append(getResultCode());
		sb.append("Уровень");
		sb.append("/m");
		sb.append("Кол-во:");
		sb.append(getItemCount());
		sb.append("/");
		sb.append(getMaxItems());
		sb.append("/m");
		sb.append("Защита:");
		sb.append(getDefense());
		sb.append("/");
		sb.append(getMaxDefense());
		sb.append("/m");
		sb.append("Популярность:");
		sb.append(getPopularity());
		sb.append("/m");
		sb.append("Запасы материала:");
		// Each of the three hidden values has its own showAll test, so the ?? placeholder replaces
		// only the number and keeps the label and the /m after it.
		if (showAll)
		{
			sb.append(getMaterials());
		}
		else
		{
			sb.append("??");
		}
		sb.append("/m");
		sb.append("Капитал: ");
		if (showAll)
		{
			sb.append(getCapital());
		}
		else
		{
			sb.append("??");
		}
		sb.append("/m");
		sb.append("Запасы оружия:");
		if (showAll)
		{
			sb.append(getWeaponStock());
		}
		else
		{
			sb.append("??");
		}
		sb.append("/m");
		return sb;
	}
	
	/**
	 * Maps pendingAction to one fixed text: 0 gives a text followed by pendingDetail, 1 through 8
	 * give a text alone, and any other value leaves the buffer empty. With pendingAction 0 and
	 * pendingDetail 3, the digit 3 is appended straight after the text with no space.
	 */
	public static StringBuffer buildActionMessage()
	{
		StringBuffer sb = new StringBuffer();
		byte		 t	= getPendingAction();
		if (t == 0)
		{
			sb.append("Уровень повышен");
			sb.append(getPendingDetail());
		}
		else
		if (t == 1)
		{
			sb.append("Невозможно повысить уровень");
		}
		else
		if (t == 2)
		{
			sb.append("Недостаточно популярности. 2ур = 5000 3ур=42000 4=100000");
		}
		else
		if (t == 3)
		{
			sb.append("Недостаточно камней. 2ур=5 3ур=10 4ур=20");
		}
		else
		if (t == 4)
		{
			sb.append("У Вас наивысший уровень");
		}
		else
		if (t == 5)
		{
			sb.append("Уровень снижен");
		}
		else
		if (t == 6)
		{
			sb.append("Недостаточно капитала 2ур=3000 3ур=20000 4ур=60000");
		}
		else
		if (t == 7)
		{
			sb.append("Недостаточно оружия. 2ур=2000 3ур=15000 4ур=50000");
		}
		else
		if (t == 8)
		{
			sb.append("Недостаточно материалов. 2ур=2000 3ур=12000 4ур=45000");
		}
		return sb;
	}
	
	private static boolean eventActive = false;
	private static byte	   alert	   = 0;
	private static byte	   notice	   = 0;
	
	public static boolean isEventActive()
	{
		return eventActive;
	}
	
	public static void setEventActive(boolean value)
	{
		eventActive = value;
	}
	
	public static byte getAlert()
	{
		return alert;
	}
	
	public static void setAlert(byte value)
	{
		alert = value;
	}
	
	public static byte getNotice()
	{
		return notice;
	}
	
	public static void setNotice(byte value)
	{
		notice = value;
	}
}
