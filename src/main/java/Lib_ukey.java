// Keys as M.keyPressed and M.keyReleased record them: KC the last key pressed, KP the key held now.
class Lib_ukey {

public static void keystart() {
    M.KC = 0;
    M.KP = 0;
}

// A key that was pressed and has since been released, given once; else 0.
public static int getkeyreleased() {
    int k = 0;
    // A key is handed out only when nothing is held, and then KC is cleared so each press is given
    // once.
    if (M.KP == 0) {
        k = M.KC;
        M.KC = 0;
    }
    return k;
}

public static int getkeynum() {
    return M.KP != 0 ? 1 : 0;
}

// The n-th key held now, from 1; 0 where there is none.
public static int getkey(int n) {
    return n == 1 ? M.KP : 0;
}
}
