/*
 * Part of the stand-in game server: the replies for character, bag, skills and pets (jobs 37 to 43).
 */
package standin;

import java.io.ByteArrayOutputStream;

public class Belongings {

    /** Answers the request if it is one of this part's kinds; false otherwise. */
    static boolean handle(World world, short kind, int index, byte mode, Wire in, ByteArrayOutputStream out) {
        switch (kind) {
            default:
                return false;
        }
    }
}
