import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The music player; each a() gives -1 on success and 0 on failure.
class P {

public static Player p;

public static int a(String res, String type) {
    try {
        p = Manager.createPlayer(S.r(res), type);
        p.realize();
        return -1;
    } catch (Exception e) {
        p = null;
        return 0;
    }
}

public static int a(int count) {
    try {
        p.setLoopCount(count);
        return -1;
    } catch (Exception e) {
        return 0;
    }
}

public static int a() {
    try {
        p.start();
        return -1;
    } catch (Exception e) {
        return 0;
    }
}

public static void b() {
    try {
        if (p != null) p.stop();
    } catch (Exception e) {
    }
}
}
