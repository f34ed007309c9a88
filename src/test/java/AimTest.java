import org.junit.Test;

import static org.junit.Assert.assertEquals;

// The shot vector of length 41 as keys() works it out from an angle, screen y growing downward.
public class AimTest {

static int[] shot(int ang) {
    return new int[] {F.tI(F.M(F.C(F.tR(F.fI(ang))), F.fI(41))), F.tI(F.M(F.s(F.tR(F.fI(ang))), F.fI(41)))};
}

@Test
public void anglesGiveTheShotVector() {
    assertEquals("[0, 41]", java.util.Arrays.toString(shot(90)));
    assertEquals("[0, -41]", java.util.Arrays.toString(shot(270)));
    assertEquals("[41, 0]", java.util.Arrays.toString(shot(0)));
    // cos 225° × 41 is -28.99, and the shift floors it to -29.
    assertEquals("[-29, -29]", java.util.Arrays.toString(shot(225)));
}
}
