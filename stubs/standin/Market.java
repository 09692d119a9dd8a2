/*
 * Part of the stand-in game server: the replies for market, shops, money, the system menu and logging out (jobs 52 to 60).
 */
package standin;

import java.io.ByteArrayOutputStream;

public class Market {

    /** Answers the request if it is one of this part's kinds; false otherwise. */
    static boolean handle(World world, short kind, int index, byte mode, Wire in, ByteArrayOutputStream out) {
        switch (kind) {
            default:
                return false;
        }
    }
}
