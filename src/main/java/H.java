/*
 * Keeps one HttpConnection in hc across calls: open sets it, method and header prepare the
 * request, code sends it and reads the status, read takes the body and close ends it, so open must
 * succeed before any other call. A failed open leaves hc unchanged.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// One HTTP request at a time.
class H {

public HttpConnection hc;

// -1 on success, 0 on failure.
public int open(String url) {
    try {
        hc = (HttpConnection) Connector.open(url);
        return -1;
    } catch (Exception e) {
        return 0;
    }
}

public void method(String method) throws IOException {
    hc.setRequestMethod(method);
}

public void header(String key, String value) throws IOException {
    hc.setRequestProperty(key, value);
}

// The response code, -1 where no answer came.
public int code() {
    try {
        return hc.getResponseCode();
    } catch (IOException e) {
        return -1;
    }
}

public String read() throws IOException {
    InputStream is = hc.openInputStream();
    // The whole body is gathered before decoding, so a UTF-8 character spread over several bytes
    // decodes whole.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    int c;
    while ((c = is.read()) != -1) baos.write(c);
    is.close();
    return new String(baos.toByteArray(), "UTF-8");
}

public void close() {
    try {
        hc.close();
    } catch (IOException e) {
    }
}
}
