/*
 * Holds one Player in p, built by load from a bundled resource; loop and start use that p, so load
 * must succeed first, and a failed load sets p to null, which only stop checks.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The music player; load, loop and start each give -1 on success and 0 on failure.
class P {

public static Player p;

public static int load(String res, String type) {
    try {
        p = Manager.createPlayer(S.open(res), type);
        p.realize();
        return -1;
    } catch (Exception e) {
        p = null;
        return 0;
    }
}

public static int loop(int count) {
    try {
        p.setLoopCount(count);
        return -1;
    } catch (Exception e) {
        return 0;
    }
}

public static int start() {
    try {
        p.start();
        return -1;
    } catch (Exception e) {
        return 0;
    }
}

public static void stop() {
    try {
        if (p != null) p.stop();
    } catch (Exception e) {
    }
}
}
