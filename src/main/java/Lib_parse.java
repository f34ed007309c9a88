import java.util.Vector;

// Splits a text into items; empty items are left out.
class Lib_parse {

public static Vector items = new Vector();

public static void line(String text, String separator) {
    items.removeAllElements();
    int from = 0;
    // separator must not be empty. With "", to stays equal to from and the loop never ends.
    while (from <= text.length()) {
        int to = text.indexOf(separator, from);
        if (to == -1) to = text.length();
        // "a||b" split at "|" gives [a, b], because the empty item between them is skipped.
        if (to > from) items.addElement(text.substring(from, to));
        from = to + separator.length();
    }
}

// a page split at its <hr> tags
public static void html(String page) {
    line(page, "<hr>");
}

public static int len() {
    return items.size();
}

public static String get(int i) {
    return (String) items.elementAt(i);
}
}
