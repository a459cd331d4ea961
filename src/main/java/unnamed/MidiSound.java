package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiSound {

    /**
     * names keeps the cache keys in insertion order for update and releaseAll to walk.
     */
    private static Hashtable cache = new Hashtable();
    private static Vector names = new Vector();
    private Player player;
    private long touchedAt = 0;
    private boolean ready = false;

    public static void play(GameCanvas canvas, String sample, boolean overlap) {
        if (!cache.containsKey(sample)) {
            MidiSound s = new MidiSound();
            s.ready = true;
            try {
                s.player = Manager.createPlayer(canvas.midlet.getClass().getResourceAsStream(new StringBuffer().append( "/res/sounds/" ).append(sample ).append( ".mid" ).toString()), "audio/midi");
                s.player.setLoopCount(-1);
                s.player.prefetch();
                VolumeControl vc;

                // Set volume
                vc = (VolumeControl)s.player.getControl("VolumeControl");
                vc.setLevel(80);
            } catch (Exception ex) {
            }
            // Only a sound with a created player is cached; otherwise the next play call tries
            // again.
            if (s.player != null) {
                cache.put(sample, s);
                names.addElement(sample);
            }

        } else {
            try {
                MidiSound ms = (MidiSound) cache.get(sample);
                // Replaying only rewinds; starting is left to update.
                ms.player.setMediaTime(0);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * touch and stop do nothing for a name never played, because the exception from the failed
     * lookup is caught.
     */
    public static void touch(GameCanvas canvas, String sample) {
        // update the alive time
        try {
            MidiSound ms = (MidiSound) cache.get(sample);
            ms.touchedAt = canvas.time;
        } catch (Exception ex) {
        }
    }

    public static void stop(String sample) {
        // mark the sound to be stopped on the next update
        try {
            MidiSound ms = (MidiSound) cache.get(sample);
            ms.touchedAt = -1;
        } catch (Exception ex) {
        }
    }

    public static void update(GameCanvas canvas) {
        for (int i = 0; i < names.size(); ++i) {
            try {
                MidiSound ms = (MidiSound) cache.get(names.elementAt(i));
                // A sound starts only if it was touched within 400 time units. An untouched sound
                // is never stopped; only stop stops it.
                if (ms.touchedAt < 0) {
                    if (ms.player.getState() == Player.STARTED) {
                        ms.player.stop();
                    }
                } else if (canvas.time - ms.touchedAt < 400 && canvas.musicEnabled) {
                    if (ms.player.getState() != Player.STARTED) {
                        ms.player.start();
                        while (!ms.ready && ms.player.getState() == Player.STARTED) {
                            Thread.yield();
                        }
                    }
                }
                // Because touchedAt is cleared on every pass, touch must be called again before each
                // update. While time is below 400, a cleared value still counts as recent.
                ms.touchedAt = 0;
            } catch (Exception ex) {
            }
        }
    }

    public static void releaseAll() {
        for (int i = 0; i < names.size(); ++i) {
            MidiSound ms = (MidiSound) cache.get(names.elementAt(i));
            try {
                Player p = ms.player;
                p.stop();
                p.close();
                p.deallocate();
            } catch (Exception ex) {
            }
            ms.player = null;
        }
        cache.clear();
        names.removeAllElements();
    }

}
