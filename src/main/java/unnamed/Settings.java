package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The game's music: one looping MIDI track at a time, /music/N.mid, at the shared volume
 * (0-100). Nothing plays while the host's music is off or the volume is 0.
 */
public final class Settings {

    public static int volume = 100;

    /** The track last asked for, played again when the pause overlay is closed. */
    public int currentTrack;

    private Player player;

    public static Settings load() {
        return new Settings();
    }

    public final void play(int track) {
        currentTrack = track;
        stopAll();
        if (!GameHost.instance.musicOn || volume == 0) {
            return;
        }
        try {
            InputStream in = getClass().getResourceAsStream("/music/" + track + ".mid");
            player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            player.setLoopCount(-1);
            resume();
        } catch (Exception e) {
            player = null;
        }
    }

    /** Applies the volume and goes on playing the current track. */
    public final void resume() {
        if (player == null) {
            return;
        }
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        if (control != null) {
            control.setLevel(volume);
        }
        try {
            player.start();
        } catch (MediaException e) {
        }
    }

    public final void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException e) {
            }
        }
    }

    public final void stopAll() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
