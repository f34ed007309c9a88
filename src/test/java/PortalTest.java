import org.junit.Test;

import static org.junit.Assert.assertEquals;

// portals() as the game loop calls it: one teleport a call, out of the other portal.
public class PortalTest {

@Test
public void jumpingIntoAWallPortalLeavesByTheCeilingPortalAndStaysThere() throws Exception {
    M.tsize = 24; M.plw = 10; M.plh = 24; M.w2 = 88; M.h2 = 110;
    M.allmapx = M.allmapy = -1000;
    M.dmx = new int[4]; M.dmy = new int[4]; M.vr = new int[4]; M.tr = new int[4];
    M.px = new int[3]; M.py = new int[3]; M.sipl = new int[11];
    // orange on the right face of tile (1,4), blue under tile (10,2)
    M.vr[1] = 2; M.px[1] = 48; M.py[1] = 96;
    // Blue's y 72 is the bottom of tile row 2, whose lower face is 72 px down.
    M.vr[2] = 3; M.px[2] = 240; M.py[2] = 72;
    // moving left and up into the orange one
    M.x = 50; M.y = 96; M.iner = -3; M.usk = -3;
    M.portals();
    // The player leaves at blue's x 240 and one pixel under its y 72, giving 73.
    assertEquals(240, M.x - M.dmx[1]);
    assertEquals(73, M.y - M.dmy[1]);
}
}
