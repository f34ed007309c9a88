/*
 * Fetches an HTTP GET response through the MIDP Connector and buffers the whole body in bfile.
 * Callers open with connect, read the stream to its end with writeb, read single bytes with getb
 * and finish with close, and all of them share the static fields.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

class Lib_connect {
public static int len;
public static HttpConnection connect;
public static OutputStream os;
public static InputStream is;
public static ByteArrayOutputStream baos;
public static byte[] bfile;
public static byte[] byt;
// 0 when the streams are open, -1 when opening failed; connect, os or is may then be partly set.
public static int connect(String adres) {
 try {
   connect = (HttpConnection) Connector.open(adres);
   connect.setRequestMethod(HttpConnection.GET);
   connect.setRequestProperty( "User-Agent" , "MIDlet 2.0");
   os = connect.openOutputStream();
   is = connect.openInputStream();
   return 0;
    } catch (IOException ioe)  { return -1; }
}

public static int createb() {
 try {
   bfile = new byte[1024*25];
    return 0;
  } catch (Exception Ex) { return -1; }
}

public static void writeb() {
try {
   baos = new ByteArrayOutputStream();
   byte[] buffer = new byte[1024 * 25];
   
   // Copies the body in 25 KB chunks until read returns -1; on an IOException bfile keeps whatever
   // arrived before it.
   while ((len = is.read(buffer)) != -1)
   baos.write(buffer, 0, len);
   
} catch (IOException ioe)   {    }
 bfile = baos.toByteArray();  
  }

public static int getb (int x) {
// Bytes are signed, so a 0xFF byte comes back as -1.
return bfile[x];
 }

public static void close () {
try {
      os.close();
      is.close();
      connect.close();
      bfile = null;
 } catch (IOException ioe)  {   }
}
}
