/*
 * Static fields shared across the program, with no behaviour of their own; other code sets and
 * reads them.
 */
package unnamed;

public final class GameData3 {
  /**
   * Starts at 0; the other fields stay null, 0 or false until assigned.
   */
  public static byte mode = 0;
  
  public static String title;
  
  public static int[] counts;
  
  public static int[] values;
  
  public static String[] names;
  
  public static String[] descriptions;
  
  public static String message;
  
  public static boolean dirty;
  
  public static byte phase;
  
  public static int[] scores;
  
  public static short[] costs;
  
  public static short[] levels;
  
  public static short[] ranges;
  
  public static String[] captions;
  
  /** The block that comes with the server list. */
  public static byte[] payload;
}
