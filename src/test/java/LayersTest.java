import org.junit.Test;

import static org.junit.Assert.assertEquals;

// The map's layer slots as arrays() leaves them at the start.
public class LayersTest {

@Test
public void everySlotCanBeSwitchedToBeforeDim() {
    Lib_array2d.arrays();
    Lib_array2d.setarr(1);
    Lib_array2d.setarr(0);
    assertEquals(0, Lib_array2d.getint(0, 0));
}
}
