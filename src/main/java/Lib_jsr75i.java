import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

// The phone's files through JSR-75, on paths such as "/root1/maps/room.lvl".
class Lib_jsr75i {

public static FileConnection fc;
public static InputStream is;
public static OutputStream os;

public static FileConnection open(String path) throws Exception {
    return (FileConnection) Connector.open("file://" + path);
}

// Lists end each item with "|".
public static String get_roots() {
    String s = "";
    Enumeration e = FileSystemRegistry.listRoots();
    while (e.hasMoreElements()) s = s + e.nextElement() + "|";
    return s;
}

public static String list(String path, boolean dirs) throws Exception {
    String s = "";
    FileConnection c = open(path);
    Enumeration e = c.list();
    while (e.hasMoreElements()) {
        String n = (String) e.nextElement();
        // A name is kept when its trailing "/" agrees with dirs: entries "maps/" and "a.lvl" give
        // "maps/|" for folders and "a.lvl|" for files.
        if (n.endsWith("/") == dirs) s = s + n + "|";
    }
    c.close();
    return s;
}

// Folder names keep their "/".
public static String get_dirs(String path) throws Exception {
    return list(path, true);
}

public static String get_files(String path) throws Exception {
    return list(path, false);
}

public static int file_exists(String path) throws Exception {
    FileConnection c = open(path);
    int i = c.exists() ? 1 : 0;
    c.close();
    return i;
}

public static void delete_file(String path) throws Exception {
    FileConnection c = open(path);
    c.delete();
    c.close();
}

public static void file_create(String path) throws Exception {
    FileConnection c = open(path);
    c.create();
    c.close();
}

public static int open_file(String path) throws Exception {
    fc = open(path);
    is = null;
    os = null;
    return 0;
}

public static int read_byte() throws Exception {
    if (is == null) is = fc.openInputStream();
    return is.read();
}

public static void write_byte(int b) throws Exception {
    if (os == null) os = fc.openOutputStream();
    os.write(b);
}

/**
 * Needs a write_byte since open_file, as os is opened only there.
 */
public static void flush() throws Exception {
    os.flush();
}

public static int close_file(String path) throws Exception {
    if (is != null) is.close();
    if (os != null) os.close();
    fc.close();
    return 0;
}
}
