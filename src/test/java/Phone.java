import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;

import static org.junit.Assert.assertTrue;

// Starts the game as the phone does (FW under MicroEmulator's Headless starter, with JSR-75 files
// and record stores under a home of its own) and plays it with keys.
class Phone {

static File home;

static File root() {
    return new File(home, ".microemulator/filesystem/root1");
}

static void start() throws Exception {
    // home is made once per run. user.home is set before the emulator starts, so files and records
    // outlast restarts.
    if (home == null) {
        home = Files.createTempDirectory("phone").toFile();
        System.setProperty("user.home", home.getPath());
        new File(root(), "maps").mkdirs();
    }
    // Waiting for a new text array tells the new game apart from the one that ended.
    final String[] old = M.text;
    // "--rms file" keeps record stores in files, so they survive a restart.
    org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "file",
        "--impl", "org.microemu.cldc.file.FileSystem", "FW"});
    until(() -> M.text != old && M.text != null && M.T.isShown()
        && (M.text[1].equals("Игра") || M.text[1].equals("Включить музыку?")));
}

static boolean ended(FW fw) {
    return MIDletBridge.getMIDletContext(fw) == null;
}

static void until(Callable<Boolean> c) throws Exception {
    // Up to 30 s, polled every 20 ms.
    long end = System.currentTimeMillis() + 30000;
    while (!c.call()) {
        assertTrue("timed out on " + Arrays.toString(M.text), System.currentTimeMillis() < end);
        Thread.sleep(20);
    }
}

// A key pressed and released, then taken by the game.
static void key(int k) throws Exception {
    M.T.keyPressed(k);
    // The 60 ms hold lets the game loop see KP. KC back at 0 shows the game took the key.
    Thread.sleep(60);
    M.T.keyReleased(k);
    until(() -> M.KC == 0);
    Thread.sleep(120);
}

static void keys(int k, int times) throws Exception {
    for (int n = 0; n < times; n++) key(k);
}

// A key held until c holds.
static void hold(int k, Callable<Boolean> c) throws Exception {
    M.T.keyPressed(k);
    until(c);
    M.T.keyReleased(k);
    until(() -> M.KC == 0);
    Thread.sleep(120);
}

// Types into the text box that the game shows and chooses OK or Back.
static void box(String s, boolean ok) throws Exception {
    until(() -> FW.CD == FW.TB);
    FW.TB.setString(s);
    // Called directly, as the phone does for OK or Back.
    FW.fw.commandAction(ok ? M.con : M.cback, FW.TB);
    until(() -> FW.CD == M.T);
    Thread.sleep(200);
}

static String record(int id) throws Exception {
    RecordStore rs = RecordStore.openRecordStore("Data", true);
    try {
        // A record stored with no bytes gives "".
        return rs.getRecordSize(id) == 0 ? "" : new String(rs.getRecord(id), "UTF-8");
    } finally {
        rs.closeRecordStore();
    }
}

@SuppressWarnings("unchecked")
static List<String> list() {
    return Collections.list(Lib_parse.items.elements());
}

// A cell of the map that the game holds: layer 0..2, column, row.
static int cell(int layer, int col, int row) {
    // The current layer lives in data and the others in their vector slot.
    int[][] a = layer == Lib_array2d.curr ? Lib_array2d.data : (int[][]) Lib_array2d.v_Vector.elementAt(layer);
    return a[col][row];
}

// How many calls of a method of M the game's thread is in now.
static long depth(String method) {
    // Counts frames on FW's thread t.
    return Arrays.stream(FW.fw.t.getStackTrace()).filter(f -> f.getMethodName().equals(method)).count();
}

// The player's place on the map, not on the screen.
static int mx() {
    return M.x - M.dmx[1];
}

static int my() {
    return M.y - M.dmy[1];
}
}
