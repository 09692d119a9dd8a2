/*
 * Plays one MIDI resource on a loop through the MIDP media API and releases the player on close.
 * The constructor starts playback at once. On any failure it leaves player null, which makes close
 * do nothing.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MidiPlayer {
	public Player player = null;

	/**
	 * Stops, deallocates and closes, in that order, then nulls the field. If a MediaException is
	 * thrown partway, the field keeps the player.
	 */
	public final void close() {
		try {
			if (this.player == null)
				return;
			this.player.stop();
			this.player.deallocate();
			this.player.close();
			this.player = null;
		} catch (MediaException exception) {
			return;
		}
	}

	public MidiPlayer(String resource) {
		InputStream stream = null;
		try {
			stream = new GameData().getClass()
					.getResourceAsStream(new StringBuffer().append("/").append(resource).toString());
			this.player = Manager.createPlayer(stream, "audio/midi");
			this.player.prefetch();
			// 9999 plays the track that many times rather than indefinitely.
			this.player.setLoopCount(9999);
			this.player.start();
		} catch (Exception exception) {
			exception.printStackTrace();
			if (this.player != null) {
				this.player.close();
				this.player = null;
			}
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException exception) {
					exception.printStackTrace();
				}
			}
		}
	}

}
