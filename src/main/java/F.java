// Fixed-point numbers held in int, 16 bits after the point, so that + and - work on them as they are.
class F {

public static int fI(int i) {
    return i << 16;
}

public static int tI(int f) {
    return f >> 16;
}

public static int M(int a, int b) {
    // The product carries 32 fraction bits, so it is formed as a long and shifted back by 16.
    return (int) (((long) a * b) >> 16);
}

// degrees to radians
public static int tR(int f) {
    // The scale passes through unchanged: 90 << 16 = 5898240 gives 102943, about 1.5708 * 65536.
    return (int) (f * Math.PI / 180);
}

public static int s(int f) {
    // Adding 0.5 before the floor rounds to the nearest step.
    return (int) Math.floor(Math.sin(f / 65536.0) * 65536 + 0.5);
}

public static int C(int f) {
    return (int) Math.floor(Math.cos(f / 65536.0) * 65536 + 0.5);
}
}
