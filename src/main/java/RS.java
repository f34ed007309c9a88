import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class RS {

// Opens the store, making it if need be.
public static RecordStore open(String name) throws RecordStoreException {
    return RecordStore.openRecordStore(name, true);
}

// A record as a String; "" where the record is empty or not there yet.
public static String get(RecordStore rs, int id) throws Exception {
    try {
        byte[] b = rs.getRecord(id);
        // getRecord gives null for a record stored with no bytes.
        return b == null ? "" : new String(b, "UTF-8");
    } catch (RecordStoreException e) {
        return "";
    }
}

// Adds a record and returns its id.
public static int add(RecordStore rs, String s) throws Exception {
    byte[] b = s.getBytes("UTF-8");
    // Ids start at 1 and rise with each add, so records are numbered in the order they were added.
    return rs.addRecord(b, 0, b.length);
}

public static void set(RecordStore rs, String s, int id) throws Exception {
    byte[] b = s.getBytes("UTF-8");
    // The id must already exist, because setRecord does not add.
    rs.setRecord(id, b, 0, b.length);
}

public static void close(RecordStore rs) throws RecordStoreException {
    rs.closeRecordStore();
}

public static void delete(String name) throws RecordStoreException {
    RecordStore.deleteRecordStore(name);
}
}
