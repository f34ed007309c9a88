/**
 * The class holds no state, so init may be called any number of times.
 */
class Lib_text {

// Nothing of this library but its start is used.
public static void init() {
}
}
