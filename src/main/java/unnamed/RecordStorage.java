/*
 * Wraps one RMS RecordStore, which the constructor opens by name and creates if it does not exist.
 * Read, overwrite and append helpers catch RecordStoreException and its subclass. On a caught
 * failure readRecord returns null, appendRecord returns 0 and writeRecord does nothing, and store
 * stays null if opening failed.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class RecordStorage
{

    /**
     * PaymentScreen reaches this field directly as store.store.
     */
    protected RecordStore store;
    private String name;

    public RecordStorage(String storeName)
    {
        try
        {
            name = storeName;
            store = RecordStore.openRecordStore(name, true);
        }
        catch(RecordStoreFullException _ex) { }
        catch(RecordStoreException _ex) { }
    }

    public final byte[] readRecord(int recordId)
    {
        byte result[] = null;
        try
        {
            result = store.getRecord(recordId);
        }
        catch(RecordStoreFullException _ex) { }
        catch(RecordStoreException _ex) { }
        return result;
    }

    public final void writeRecord(int recordId, byte data[], int offset, int length)
    {
        try
        {
            store.setRecord(recordId, data, 0, length);
        }
        catch(RecordStoreFullException _ex) { }
        catch(RecordStoreException _ex) { }
    }

    public final int appendRecord(byte data[], int offset, int length)
    {
        int id = 0;
        try
        {
            // RMS record ids start at 1, so the 0 kept after a caught failure cannot be confused
            // with a real record id.
            id = store.addRecord(data, 0, length);
        }
        catch(RecordStoreFullException _ex) { }
        catch(RecordStoreException _ex) { }
        return id;
    }
}
