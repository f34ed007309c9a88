/*
 * Plays the game with keys from a first start with empty records, checking the menu text, the
 * records of the "Data" store and the player's place on the map. The tests run in name order and
 * build on each other: b reaches level 1, d relies on it, and the settings set in e outlast a
 * restart and are used by f.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The game as a player meets it: first start, menu, levels with portals, settings, info, exit.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

@BeforeClass
public static void start() throws Exception {
    Phone.start();
}

static void menu() throws Exception {
    Phone.until(() -> M.text[1].equals("Игра") && M.come == 0);
}

@Test
public void a_firstStartAsksForMusicAndWritesTheRecords() throws Exception {
    assertEquals("Включить музыку?", M.text[1]);
    Phone.key(SOFT2);
    menu();
    assertEquals(0, M.music);
    // Record 4 holds the level reached, empty until then; record 5 follows the music answer and
    // record 7 the control type, as e and h show.
    assertEquals("04", Phone.record(1));
    assertEquals("1", Phone.record(2));
    assertEquals("", Phone.record(4));
    assertEquals("0", Phone.record(5));
    assertEquals("0", Phone.record(6));
    assertEquals("1", Phone.record(7));
}

@Test
public void b_newGamePlaysLevel0ThroughPortalsToLevel1() throws Exception {
    Phone.key(FIRE);
    Phone.until(() -> M.text[2].equals("Новая игра"));
    // With no level reached the cursor starts on "Новая игра", row 2; in d, with a level reached,
    // it starts on row 1.
    assertEquals(2, M.pos);
    Phone.key(FIRE);
    Phone.until(() -> M.mapx == 19 && M.map == 0 && M.usk == 0);
    int x0 = Phone.mx(), y0 = Phone.my();
    assertEquals(2 * 24 + 7, x0);
    Phone.hold(RIGHT, () -> Phone.mx() > x0 + 24);
    // UP is pressed directly so it stays held while the jump rises; landing on y0 with usk and
    // iner at 0 means the player stands still.
    M.T.keyPressed(UP);
    Phone.until(() -> Phone.my() < y0 - 10);
    M.T.keyReleased(UP);
    Phone.until(() -> Phone.my() == y0 && M.usk == 0 && M.iner == 0);
    // * and left put the orange portal on the left wall, # and right the blue one on the right wall
    Phone.key(42);
    Phone.key(LEFT);
    Phone.until(() -> M.vr[1] == 2 && M.pwall == 0);
    // vr 2 marks the left wall, px 24 its right face; the blue portal at 19*24 - 1 is the last
    // pixel before column 19.
    assertEquals(24, M.px[1]);
    Phone.key(35);
    Phone.key(RIGHT);
    Phone.until(() -> M.vr[2] == 4 && M.pwall == 0);
    assertEquals(19 * 24 - 1, M.px[2]);
    // walking left into the orange portal comes out of the blue one, beside the exit
    Phone.hold(LEFT, () -> M.map == 1);
    assertEquals("1", Phone.record(4));
}

@Test
public void c_level1MeetsCheckpointButtonAndDeath() throws Exception {
    Phone.until(() -> M.mapx == 19 && M.usk == 0);
    Phone.hold(RIGHT, () -> Phone.cell(1, 9, 8) != 5);
    assertEquals(6 * 24, M.spawnx);
    assertEquals(8 * 24, M.spawny);
    final int[] far = {0};
    // the pit at column 11 kills; the player comes back at the checkpoint
    Phone.hold(RIGHT, () -> {
        far[0] = Math.max(far[0], Phone.mx());
        return Phone.mx() < far[0] - 48;
    });
    Phone.until(() -> M.iner == 0);
    assertEquals(6, Phone.mx() / 24);
    Phone.until(() -> Phone.cell(1, 9, 8) == 5);
}

@Test
public void d_continueAndTheMapListOfferTheLevelReached() throws Exception {
    Phone.key(SOFT2);
    menu();
    Phone.key(FIRE);
    Phone.until(() -> M.text[1].equals("Продолжить"));
    assertEquals(1, M.pos);
    Phone.key(FIRE);
    Phone.until(() -> M.map == 1 && M.mapx == 19);
    Phone.key(SOFT2);
    menu();
    Phone.key(FIRE);
    // Two DOWNs from "Продолжить" reach the map list, which offers each level reached plus
    // "Назад".
    Phone.keys(DOWN, 2);
    Phone.key(FIRE);
    Phone.until(() -> M.come == 4 && Phone.list().toString().equals("[Тест 0, Тест 1, Назад]"));
    Phone.key(FIRE);
    Phone.until(() -> M.map == 0 && M.mapx == 19);
    Phone.key(SOFT2);
    menu();
}

@Test
public void e_settingsAreKeptAfterARestart() throws Exception {
    Phone.keys(DOWN, 2);
    Phone.key(FIRE);
    Phone.until(() -> M.text[5].equals("Назад") && M.text[4].equals("Сброс"));
    // RIGHT and LEFT change the value on a row: music on, control type 2 and graphics low, all
    // within one settings call, as the depth of 1 checks.
    Phone.key(RIGHT);
    Phone.key(DOWN);
    Phone.key(RIGHT);
    Phone.key(DOWN);
    Phone.key(LEFT);
    Phone.until(() -> M.text[3].equals("Графика: низко"));
    assertEquals(1, Phone.depth("settings"));
    Phone.keys(DOWN, 2);
    Phone.key(FIRE);
    menu();
    assertEquals("1", Phone.record(5));
    assertEquals("1", Phone.record(6));
    assertEquals("2", Phone.record(7));
    FW fw = FW.fw;
    // The menu wraps, so UP from its first row reaches the exit entry and two UPs the info entry.
    Phone.key(UP);
    Phone.key(FIRE);
    Phone.until(() -> Phone.ended(fw));
    Phone.start();
    assertEquals("Игра", M.text[1]);
    assertEquals(1, M.music);
    assertEquals(2, M.keystype);
    assertEquals(1, M.graphic);
    assertEquals(1, M.clvl);
}

@Test
public void f_controlType2PlaysThroughKeys2() throws Exception {
    Phone.key(FIRE);
    Phone.until(() -> M.text[1].equals("Продолжить"));
    Phone.key(DOWN);
    Phone.key(FIRE);
    Phone.until(() -> M.mapx == 19 && M.map == 0 && M.usk == 0);
    // 4 shoots the orange portal to the left, then 6 the blue one, which comes next, to the right
    Phone.key(52);
    Phone.until(() -> M.vr[1] == 2 && M.pwall == 0);
    Phone.key(54);
    Phone.until(() -> M.vr[2] == 4 && M.pwall == 0);
    Phone.key(SOFT2);
    menu();
}

@Test
public void g_infoShowsAndGoesBack() throws Exception {
    Phone.keys(UP, 2);
    Phone.key(FIRE);
    Phone.until(() -> M.text[1].equals("Разработчик - Zephyr."));
    Phone.key(FIRE);
    menu();
}

@Test
public void h_resetAsksTheMusicQuestionAgain() throws Exception {
    Phone.keys(DOWN, 2);
    Phone.key(FIRE);
    Phone.until(() -> M.text[4].equals("Сброс"));
    Phone.keys(DOWN, 3);
    Phone.key(FIRE);
    Phone.until(() -> M.text[1].equals("Включить музыку?"));
    // Reset clears record 4 before asking; SOFT1 then sets record 5 to "1" and the control type
    // back to 1.
    assertEquals("", Phone.record(4));
    Phone.key(SOFT1);
    Phone.until(() -> M.text[4].equals("Сброс"));
    assertEquals("Тип управления: 1", M.text[2]);
    assertEquals("1", Phone.record(5));
}
}
