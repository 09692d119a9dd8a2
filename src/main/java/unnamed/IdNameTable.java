/*
 * Keeps one static table of rows held in five parallel arrays (ids, names and three byte arrays),
 * of which rows 0 to count-1 are live, plus an active flag and a leader id. Callers install the
 * arrays and the count through the setters; removeById then deletes a row by id and shifts the
 * later rows down so the live rows stay packed, while findNameById only reads. The arrays are
 * shared by reference and are never copied. reset clears the flag, count and leader but keeps the
 * arrays for reuse, and only setActive is synchronized.
 */
package unnamed;

public final class IdNameTable {
    /**
     * A byte, so no more than 127 rows can be addressed; every array must be at least count long.
     */
    private static byte count;
    private static int[] ids;
    private static String[] names;
    /**
     * Starts at -1 and goes back to -1 on reset.
     */
    private static int leaderId = -1;
    private static boolean active;
    
    private static byte[] firstBytes;
    private static byte[] secondBytes;
    private static byte[] thirdBytes;
    
    private static boolean showing;
    
    public static void reset() {
        active = false;
        leaderId = -1;
        count = 0;
    }

	public static boolean isActive() {
		return active;
	}

	public static synchronized void setActive(boolean active) {
		IdNameTable.active = active;
	}

	public static int getLeaderId() {
		return leaderId;
	}

	public static void setLeaderId(int leaderId) {
		IdNameTable.leaderId = leaderId;
	}

	public static byte getCount() {
		return count;
	}

	public static void setCount(byte count) {
		IdNameTable.count = count;
	}

	public static int[] getIds() {
		return ids;
	}
	
	/**
	 * Reads the array directly, so an index at or past count returns whatever stale value is still
	 * stored there.
	 */
	public static int getIdAt(byte i) {
		return ids[i];
	}

	public static void setIds(int[] ids) {
		IdNameTable.ids = ids;
	}

	public static String getNameAt(byte i) {
		return names[i];
	}
	
	public static String[] getNames() {
		return names;
	}

	public static void setNames(String[] names) {
		IdNameTable.names = names;
	}

	public static boolean isShowing() {
		return showing;
	}

	public static void setShowing(boolean showing) {
		IdNameTable.showing = showing;
	}
	
	 /**
	  * Returns "" when the table is inactive or the id is absent, and otherwise returns the
	  * removed name. The count drops before the checks, so on the two early returns the row is
	  * counted out but not shifted, and the table is deactivated instead. Example: count 3, ids
	  * {10,20,30}, removing 20 gives count 2, no deactivation, and after the shift ids {10,30,30},
	  * where index 2 is now outside the live range.
	  */
	 public static String removeById(int id) {
	        String name = "";
	        if (!active) {
	            return name;
	        }
	        for (int i = 0; i < count; i++) {
	            if (ids[i] != id) continue;
	            name = names[i];
	            count--;
	            if (count < 2) {
	                setActive(false);
	                return name;
	            }
	            if (PlayerState2.getInstance().stage == id) {
	                setActive(false);
	                return name;
	            }
	            // All five arrays shift together so that each index still names one row; the three
	            // byte arrays must therefore be set before any removal reaches this loop.
	            for (int j = i; j < count; j++) {
	                ids[j] = ids[j + 1];
	                names[j] = names[j + 1];
	                firstBytes[j] = firstBytes[j + 1];
	                secondBytes[j] = secondBytes[j + 1];
	                thirdBytes[j] = thirdBytes[j + 1];
	            }
	            return name;
	        }
	        return name;
	    }
	 
	 /**
	  * Scans only the live rows, returns the first match or "" when none matches, and unlike
	  * removeById ignores the active flag.
	  */
	 public static String findNameById(int id) {
	        String name = "";
	        for (int i = 0; i < count; i++) {
	            if (ids[i] != id) continue;
	            name = names[i];
	            break;
	        }
	        return name;
	    }

	public static byte[] getFirstBytes() {
		return firstBytes;
	}

	public static void setFirstBytes(byte[] firstBytes) {
		IdNameTable.firstBytes = firstBytes;
	}

	public static byte[] getSecondBytes() {
		return secondBytes;
	}

	public static void setSecondBytes(byte[] secondBytes) {
		IdNameTable.secondBytes = secondBytes;
	}

	public static byte[] getThirdBytes() {
		return thirdBytes;
	}

	public static void setThirdBytes(byte[] thirdBytes) {
		IdNameTable.thirdBytes = thirdBytes;
	}
}
