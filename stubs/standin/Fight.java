/*
 * Part of the stand-in game server: the replies for moving and fighting in the world (jobs 12 to 17).
 */
package standin;

import java.io.ByteArrayOutputStream;

public class Fight {

    /** Answers the request if it is one of this part's kinds; false otherwise. */
    static boolean handle(World world, short kind, int index, byte mode, Wire in, ByteArrayOutputStream out) {
        switch (kind) {
            default:
                return false;
        }
    }
}
