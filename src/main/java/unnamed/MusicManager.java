/*
 * Plays at most one MIDI track, loaded from "sound/<n>.mid" into one of seven slots; play closes
 * every open slot first. toggle flips the enabled flag, restarting track 0 when GameThread.mode is
 * 1 and the last requested track otherwise, or stopping everything when switched off.
 */
package unnamed;

 //音乐控制
public final class MusicManager {
    private static MidiPlayer[] clips = new MidiPlayer[7];
    public static boolean enabled = false;
    public static byte currentTrack;

    public static void play(int track) {
        // Nothing happens while disabled or when that track's slot is already filled; track must
        // be 0 to 6.
        if (enabled && clips[track] == null) {
            stopAll();
            clips[track] = new MidiPlayer(new StringBuffer("sound/").append(track).append(".mid").toString());
            currentTrack = (byte) track;
        }
    }

    //停止
    private static void stopClip(byte track) {
        if (clips[track] != null) {
            clips[track].close();
            clips[track] = null;
        }
    }

    //停止全部
    public static void stopAll() {
        byte index = 0;
        while (index < 7) {
            stopClip(index);
            ++index;
        }
    }

    //切换音乐开关
    public static void toggle() {
        MusicManager.enabled = !MusicManager.enabled;
        if (MusicManager.enabled) {
            if (GameThread.mode == 1) {
                MusicManager.play(0);
            } else {
                // currentTrack survives stopAll, so switching music back on resumes the last track
                // played.
                MusicManager.play(currentTrack);
            }
        } else {
            MusicManager.stopAll();
        }
    }


}
