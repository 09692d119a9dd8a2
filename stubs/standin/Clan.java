/*
 * Part of the stand-in game server: the replies for clan, marriage and castle siege (jobs 31 to 36).
 */
package standin;

import java.io.ByteArrayOutputStream;

public class Clan {

    /** Answers the request if it is one of this part's kinds; false otherwise. */
    static boolean handle(World world, short kind, int index, byte mode, Wire in, ByteArrayOutputStream out) {
        switch (kind) {
            default:
                return false;
        }
    }
}
