/*
 * Keeps string settings in one record store, with each record holding a key and then its value,
 * both written with writeUTF. Every lookup scans all records. Every failure is swallowed, so if
 * the store never opened, reads return "" and writes do nothing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Saved settings and progress: a record store whose records each hold one key and its value.
 */
public final class SaveStore {
    private RecordStore store;

    public SaveStore(String name) {
        try {
            store = RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
        }
    }

    /** The record id of key, or 0 when it has none. */
    private int find(String key) {
        try {
            // Record ids start at 1, so 0 can mean not found. Deleted ids throw on getRecord and
            // are skipped, and the first matching record wins.
            for (int id = 1; id < store.getNextRecordID(); id++) {
                try {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
                    if (in.readUTF().equals(key))
                        return id;
                } catch (Exception deleted) {
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /** The value saved under key, or "" when there is none. */
    public String read(String key) {
        try {
            int id = find(key);
            if (id != 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
                // Skips the key to reach the value.
                in.readUTF();
                return in.readUTF();
            }
        } catch (Exception e) {
        }
        return "";
    }

    public void write(String key, String value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(key);
            out.writeUTF(value);
            byte[] data = bytes.toByteArray();
            int id = find(key);
            // An existing key is overwritten in place, so each key keeps a single record.
            if (id != 0)
                store.setRecord(id, data, 0, data.length);
            else
                store.addRecord(data, 0, data.length);
        } catch (Exception e) {
        }
    }

    public void commit() {
        try {
            // After the store is closed, further reads and writes fail silently.
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
