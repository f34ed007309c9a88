/*
 * Runs the level server of stubs/ as a separate Java process on a free port, waits until it
 * accepts connections and points the JDK's HTTP proxy properties at it, then opens the game
 * submenu. The tests run in name order on one shared list screen, the two c tests ordered by the
 * rest of their names; d moves the proxy to a port with nothing listening.
 */
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

// The online level list against the stand-in level server of stubs/, which the run's proxy
// setting points the game at.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {

static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT2 = -7;
static Process server;

/**
 * Binding port 0 lets the system pick a free port, released on return for the server to take.
 */
static int freePort() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
        return s.getLocalPort();
    }
}

@BeforeClass
public static void start() throws Exception {
    int port = freePort();
    server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LevelServer.java",
        "stubs/levels", "" + port).inheritIO().start();
    // Polls with connections until the server listens; until fails after 30 seconds.
    Phone.until(() -> {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    });
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", "" + port);
    Phone.start();
    Phone.key(SOFT2);
    Phone.until(() -> M.text[1].equals("Игра"));
    Phone.key(FIRE);
    Phone.until(() -> M.text[4].equals("Онлайн-список"));
}

@AfterClass
public static void stop() {
    server.destroy();
}

static void list(String want) throws Exception {
    Phone.until(() -> M.come == 4 && M.pos == 0 && Phone.list().toString().equals(want));
}

@Test
public void a_theListShowsTheServedNames() throws Exception {
    // The cursor starts on "Новая игра", so two DOWNs reach "Онлайн-список".
    Phone.keys(DOWN, 2);
    Phone.key(FIRE);
    // Ten names a page, then the sort row, the page row and "Назад" as rows 10, 11 and 12, so from
    // row 0 three UPs wrap to the sort row and two to the page row.
    list("[map01.lvl, map02.lvl, map03.lvl, map04.lvl, map05.lvl, map06.lvl, map07.lvl, map08.lvl,"
        + " map09.lvl, map10.lvl, Сортировка: name, Страница: 1, Назад]");
}

@Test
public void b_theSortAndPageRowsChangeTheList() throws Exception {
    Phone.keys(UP, 3);
    // RIGHT on the sort row goes name, rate, down and LEFT back, each change reloading the list
    // with the cursor on row 0.
    Phone.key(RIGHT);
    Phone.until(() -> M.sort.equals("rate") && M.pos == 0);
    Phone.keys(UP, 3);
    Phone.key(RIGHT);
    Phone.until(() -> M.sort.equals("down") && M.pos == 0);
    Phone.keys(UP, 3);
    Phone.key(LEFT);
    Phone.until(() -> M.sort.equals("rate") && M.pos == 0);
    Phone.keys(UP, 3);
    Phone.key(LEFT);
    Phone.until(() -> M.sort.equals("name") && M.pos == 0);
    Phone.keys(UP, 2);
    Phone.key(RIGHT);
    // M.page counts from 0 while the row shows it from 1, so page 2 holds map11 to map13.
    list("[map11.lvl, map12.lvl, map13.lvl, Сортировка: name, Страница: 2, Назад]");
    Phone.keys(UP, 2);
    Phone.key(LEFT);
    Phone.until(() -> M.page == 0 && M.pos == 0 && Phone.list().size() == 13);
    // an empty box gives the first page
    Phone.keys(UP, 2);
    Phone.key(FIRE);
    Phone.box("", true);
    Phone.until(() -> M.page == 0 && M.pos == 0 && Phone.list().get(11).equals("Страница: 1"));
    Phone.keys(UP, 2);
    Phone.key(FIRE);
    // The page box opens holding the shown number.
    Phone.until(() -> FW.CD == FW.TB);
    assertEquals("1", FW.TB.getString());
    Phone.box("2", true);
    list("[map11.lvl, map12.lvl, map13.lvl, Сортировка: name, Страница: 2, Назад]");
}

@Test
public void c_aNameLoadsThatMapAndItsExitBringsTheListBack() throws Exception {
    Phone.key(FIRE);
    Phone.until(() -> M.ledit == 3 && M.come == 0 && M.mapx == 19);
    byte[] file = Files.readAllBytes(new File("stubs/levels/map11.lvl").toPath());
    assertEquals(7, M.mapy);
    // map11 is 20 by 8, each layer row by row, so a cell sits at 3 + (layer*8 + row)*20 + col;
    // layer 0 is not compared.
    for (int l = 1; l <= 2; l++)
        for (int row = 0; row <= 7; row++)
            for (int col = 0; col <= 19; col++)
                assertEquals(file[3 + (l * 8 + row) * 20 + col], Phone.cell(l, col, row));
    Phone.hold(RIGHT, () -> M.come == 4);
    list("[map11.lvl, map12.lvl, map13.lvl, Сортировка: name, Страница: 2, Назад]");
    Phone.keys(UP, 2);
    Phone.key(LEFT);
    Phone.until(() -> M.page == 0 && M.pos == 0 && Phone.list().size() == 13);
    Phone.keys(UP, 3);
    Phone.key(LEFT);
    Phone.until(() -> M.sort.equals("down") && M.pos == 0);
    assertEquals("map11.lvl", Phone.list().get(0));
}

// map13 is a hall whose floor is the row above its last
@Test
public void c_theHallStartsThePlayerAtItsSpawnAndItsExitBringsTheListBack() throws Exception {
    Phone.keys(UP, 2);
    Phone.key(RIGHT);
    list("[map10.lvl, map12.lvl, map13.lvl, Сортировка: down, Страница: 2, Назад]");
    Phone.keys(DOWN, 2);
    Phone.key(FIRE);
    Phone.until(() -> M.ledit == 3 && M.come == 0 && M.mapx == 25);
    // The spawn at column 2 gives 2*tsize + 7 pixels across, standing on row 8.
    assertEquals(2 * M.tsize + 7, Phone.mx());
    assertEquals(8, Phone.my() / M.tsize);
    Phone.hold(RIGHT, () -> M.come == 4);
    Phone.until(() -> M.pos == 0 && Phone.list().get(4).equals("Страница: 2"));
    Phone.keys(UP, 2);
    Phone.key(LEFT);
    Phone.until(() -> M.page == 0 && M.pos == 0 && Phone.list().size() == 13);
}

@Test
public void d_withNothingAnsweringTheListShowsTheFailure() throws Exception {
    // Nothing listens on a fresh free port, so requests now fail.
    System.setProperty("http.proxyPort", "" + freePort());
    // a name whose file can't be had leaves the list as it is
    Phone.key(FIRE);
    Phone.key(DOWN);
    assertEquals(1, M.pos);
    // DOWN moved the cursor, so the list is still live; from row 1 two UPs wrap to "Назад", row
    // 12.
    Phone.keys(UP, 2);
    Phone.key(FIRE);
    Phone.until(() -> M.text[1].equals("Продолжить") && M.come == 0);
    Phone.keys(DOWN, 2);
    Phone.key(FIRE);
    // The failure text and the sort row come as one item, leaving three rows, so one UP from row 0
    // reaches "Назад".
    list("[Ошибка -1Сортировка: down, Страница: 1, Назад]");
    Phone.key(UP);
    Phone.key(FIRE);
    Phone.until(() -> M.text[1].equals("Продолжить") && M.come == 0);
}
}
