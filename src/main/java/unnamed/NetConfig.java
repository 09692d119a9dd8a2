/*
 * Program-wide static network settings: server address, logging switch and a timeout.
 */
package unnamed;

public final class NetConfig {
    public static String serverUrl = "http://server.example:11110";
    public static boolean loggingEnabled = false;
    public static short timeout = (short) 5000;
}
