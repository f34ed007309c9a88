import java.io.IOException;
import java.io.InputStream;

class S {

// A resource's stream, or null when there is none.
public static InputStream open(String name) {
    return S.class.getResourceAsStream(name);
}

public static void close(InputStream is) throws IOException {
    is.close();
}

// The next line without its end, "" at the end of the stream.
public static String nl(InputStream is) throws IOException {
    StringBuffer sb = new StringBuffer();
    int c;
    // Each byte becomes one char, so only single-byte text reads as is. "\r" is dropped so CRLF
    // and LF lines read alike.
    while ((c = is.read()) != -1 && c != '\n') {
        if (c != '\r') sb.append((char) c);
    }
    return sb.toString();
}

// The next byte 0..255, -1 at the end of the stream.
public static int rb(InputStream is) throws IOException {
    return is.read();
}

// A text that is no number gives 0.
public static int parseInt(String s) {
    try {
        // trim lets " 12 " parse. A null s is not caught.
        return Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
        return 0;
    }
}
}
