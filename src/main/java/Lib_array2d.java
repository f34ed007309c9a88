/*
 * Keeps ten int grids in a Vector with one active grid in data; arrays() refills the slots with
 * 1x1 grids and loads slot curr, while dim, putint, getint and fillint act only on the active
 * grid.
 */
import java.util.Vector;

class Lib_array2d {

public static int[][] data;
public static Vector v_Vector = new Vector();
public static int curr = 0;

public static void arrays() {
    v_Vector.removeAllElements();
    for (int we = 0; we < 10 ; we++) {
    int[][] array = new int[1][1];
    v_Vector.addElement(array);
    }
    data = (int[][])v_Vector.elementAt(curr);
}
// Stores the active array back into its slot and switches to another slot
public static void setarr(int index) {
    v_Vector.setElementAt(data,curr);
    curr = index;
    data = (int[][])v_Vector.elementAt(index);
}

public static int dim(int x, int y) {
    try {
        // After dim(0,0) there is no active grid until a later dim or setarr.
        if (x == 0 && y == 0) { data =null; System.gc();}
        else data = new int[x][y];
        return 0;
    } catch (Exception e) {
        return -1;
    }
}

public static void putint(int x, int y, int value) {
    data[x][y] = value;
}

public static int getint( int x, int y) {
    return data[x][y];
}

public static void fillint(int value) {
    for ( int x=0; x<data.length; x++) {
        for (int y=0; y<data[0].length; y++) {
            data[x][y] = value;
        }
    }
}

}
