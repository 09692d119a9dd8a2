/*
 * Part of the stand-in game server: the replies for other players, team, friends, chat and trade (jobs 44 to 51).
 */
package standin;

import java.io.ByteArrayOutputStream;

public class Social {

    /** Answers the request if it is one of this part's kinds; false otherwise. */
    static boolean handle(World world, short kind, int index, byte mode, Wire in, ByteArrayOutputStream out) {
        switch (kind) {
            default:
                return false;
        }
    }
}
