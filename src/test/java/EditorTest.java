/*
 * Drives the level editor with keys and checks the files it writes under the emulator's root1
 * folder. The tests run in name order, each starting where the last left the game: a reaches the
 * maps folder, b makes and saves room.lvl, c plays it, d restarts the game, e and f open the file
 * again.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// The level editor: the manager on the phone's files, a map made, saved, played and opened again.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EditorTest {

/**
 * Negative codes for the arrows, fire and soft keys as the canvas receives them; digits are passed
 * as their character codes, such as 48 for 0.
 */
static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
static File room;

@BeforeClass
public static void start() throws Exception {
    Phone.start();
    Phone.key(SOFT2);
    Phone.until(() -> M.text[1].equals("Игра"));
    room = new File(Phone.root(), "maps/room.lvl");
}

// moves the editor's cursor to a cell of the map
static void go(int col, int row) throws Exception {
    while (M.t1 != col) Phone.key(M.t1 < col ? RIGHT : LEFT);
    while (M.t2 != row) Phone.key(M.t2 < row ? DOWN : UP);
}

// the manager showing a folder and its list
static void at(String path, String list) throws Exception {
    Phone.until(() -> M.path.equals(path) && M.come == 2 && Phone.list().toString().equals(list));
}

static void levelprop() throws Exception {
    Phone.until(() -> M.text[1].startsWith("Путь: ") && M.come == 1);
}

// the cells of the map in memory, laid out as savemap() writes them
static byte[] memory() {
    // Three header bytes, then three layers of (mapx+1)*(mapy+1) cells; for mapx 12 and mapy 8
    // that is 3 + 3*13*9 = 354 bytes.
    byte[] b = new byte[3 + 3 * (M.mapx + 1) * (M.mapy + 1)];
    b[0] = (byte) M.mapx;
    b[1] = (byte) M.mapy;
    b[2] = 3;
    int n = 3;
    // Layer, then row, then column, so the cell of layer l at (col, row) lands at 3 +
    // l*(mapx+1)*(mapy+1) + row*(mapx+1) + col.
    for (int l = 0; l <= 2; l++)
        for (int row = 0; row <= M.mapy; row++)
            for (int col = 0; col <= M.mapx; col++) b[n++] = (byte) Phone.cell(l, col, row);
    return b;
}

@Test
public void a_theManagerWalksIntoAFolderAndUpAgain() throws Exception {
    Phone.key(DOWN);
    Phone.key(FIRE);
    levelprop();
    Phone.key(FIRE);
    // The root lists only root1/; a folder below it adds "В этой папке" after its subfolders, and
    // SOFT2 goes back up one folder.
    at("/", "[root1/]");
    Phone.key(FIRE);
    at("/root1/", "[maps/, В этой папке]");
    Phone.key(FIRE);
    at("/root1/maps/", "[В этой папке]");
    Phone.key(SOFT2);
    at("/root1/", "[maps/, В этой папке]");
    Phone.key(FIRE);
    at("/root1/maps/", "[В этой папке]");
}

@Test
public void b_aNewNameMakesAMapThatIsSavedWithItsCells() throws Exception {
    Phone.key(FIRE);
    Phone.box("room", true);
    levelprop();
    assertEquals("Путь: /root1/maps/room.lvl", M.text[1]);
    // The depth taken here must be the same after the three edits, so each text box returns into
    // the same levelprop call rather than a nested one.
    long depth = Phone.depth("levelprop");
    Phone.key(DOWN);
    Phone.key(FIRE);
    Phone.box("12", true);
    Phone.until(() -> M.text[2].equals("Ширина: 12"));
    Phone.key(DOWN);
    Phone.key(FIRE);
    Phone.box("8", true);
    Phone.until(() -> M.text[3].equals("Высота: 8"));
    assertEquals(depth, Phone.depth("levelprop"));
    Phone.key(DOWN);
    Phone.key(FIRE);
    Phone.until(() -> M.come == 2 && M.ledit == 1);
    // layer 1, wall tile 1: a row filled as an area, then its last cell cleared
    Phone.key(35);
    Phone.key(51);
    go(0, 8);
    Phone.key(55);
    // the view scrolls with the cursor, a cell a step
    for (int col = 1; col <= 12; col++) {
        Phone.key(RIGHT);
        assertEquals(col, M.t1);
        assertTrue(M.x * 24 < M.w);
    }
    Phone.key(FIRE);
    Phone.until(() -> M.pwall == 0);
    Phone.key(-8);
    // layer 2: a spawn and an exit
    Phone.key(35);
    Phone.key(51);
    go(1, 7);
    Phone.key(FIRE);
    Phone.key(51);
    go(10, 7);
    Phone.key(FIRE);
    Phone.key(SOFT1);
    // Width 12 and height 8 are the last indices, so the map is 13 by 9 cells; waiting on the
    // length lets the save finish before reading.
    Phone.until(() -> room.length() == 3 + 3 * 13 * 9);
    byte[] want = new byte[3 + 3 * 13 * 9];
    want[0] = 12;
    want[1] = 8;
    want[2] = 3;
    // Layer 1 starts at byte 3 + 117 and row 8 at 8*13 within it; columns 0 to 11 hold tile 1 and
    // column 12 stays 0 after the clear.
    for (int col = 0; col < 12; col++) want[3 + 117 + 8 * 13 + col] = 1;
    want[3 + 234 + 7 * 13 + 1] = 1;
    want[3 + 234 + 7 * 13 + 10] = 2;
    Thread.sleep(300);
    assertArrayEquals(want, Files.readAllBytes(room.toPath()));
}

@Test
public void c_zeroPlaysTheMapFromItsSpawnAndItsExitBringsTheEditorBack() throws Exception {
    Phone.key(48);
    Phone.until(() -> M.ledit == 2 && M.come == 0);
    assertEquals(24 + 7, Phone.mx());
    Phone.until(() -> Phone.my() == 7 * 24);
    // The exit at column 10 returns to the editor, where ledit is 1.
    Phone.hold(RIGHT, () -> M.ledit == 1);
    Phone.until(() -> M.come == 2);
}

@Test
public void d_afterARestartSavingWithNoNameIsRefused() throws Exception {
    Phone.key(SOFT2);
    levelprop();
    Phone.key(UP);
    Phone.key(FIRE);
    Phone.until(() -> M.text[1].equals("Игра"));
    FW fw = FW.fw;
    // UP then FIRE on the menu ends the MIDlet; ended waits until the emulator drops its context.
    Phone.key(UP);
    Phone.key(FIRE);
    Phone.until(() -> Phone.ended(fw));
    Phone.start();
    assertEquals("/root1/maps/", M.path);
    assertEquals("", M.name);
    Phone.key(FIRE);
    Phone.key(FIRE);
    Phone.until(() -> M.mapx == 19 && M.ledit == 0 && M.layers == 3);
    Phone.key(SOFT2);
    Phone.until(() -> M.text[1].equals("Игра"));
    Phone.key(DOWN);
    Phone.key(FIRE);
    levelprop();
    Phone.keys(DOWN, 4);
    Phone.key(FIRE);
    Phone.until(() -> M.come == 2 && M.ledit == 1);
    // With no name, SOFT1 writes nothing: after the pause the editor still moves its cursor and
    // the folder holds only room.lvl.
    Phone.key(SOFT1);
    Thread.sleep(1500);
    Phone.key(RIGHT);
    Phone.until(() -> M.t1 == 1);
    assertEquals("[room.lvl]", Arrays.toString(room.getParentFile().list()));
}

@Test
public void e_pickingTheSavedFileOpensItWithTheSameTiles() throws Exception {
    Phone.key(SOFT2);
    levelprop();
    Phone.key(FIRE);
    at("/root1/maps/", "[В этой папке, room.lvl]");
    Phone.key(DOWN);
    Phone.key(FIRE);
    Phone.until(() -> M.mapx == 12 && M.come == 2);
    assertEquals("/root1/maps/room.lvl", M.path);
    assertArrayEquals(Files.readAllBytes(room.toPath()), memory());
}

@Test
public void f_anExistingNameInTheBoxOpensItForEditing() throws Exception {
    Phone.key(SOFT2);
    levelprop();
    Phone.key(FIRE);
    at("/root1/maps/", "[В этой папке, room.lvl]");
    Phone.key(FIRE);
    Phone.box("room", true);
    // An existing name opens that file rather than making a new map, and the canvas is shown
    // again.
    Phone.until(() -> M.come == 2 && M.ledit == 1 && M.pos == 0);
    assertEquals("/root1/maps/room.lvl", M.path);
    assertTrue(M.T.isShown());
}
}
