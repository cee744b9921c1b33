/*
 * Keeps one RMS record store open for its lifetime and reads, overwrites and appends byte records
 * by ID. Every storage exception is swallowed, so callers can detect failure only through a null
 * read result or a zero record ID.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

//Wrapper for RMS persistence
public final class RecordStoreWrapper
{
    protected RecordStore store;

    private String storeName;

    public RecordStoreWrapper(String storeName)
    {
        try
        {
            this.storeName = storeName;
            // The true flag creates the store if it does not yet exist.
            store = RecordStore.openRecordStore(this.storeName, true);
        }
        catch (RecordStoreFullException e)
        {
        }
        catch (RecordStoreException e)
        {
        }
    }

    public final byte[] readRecord(int recordId)
    {
        byte[] data = null;
        try
        {
            data = store.getRecord(recordId);
        }
        catch (RecordStoreFullException e)
        {
        }
        catch (RecordStoreException e)
        {
        }
        // Null here means the record could not be read.
        return data;
    }

    public final void writeRecord(int recordId, byte[] data, int offset, int length)
    {
        try
        {
            store.setRecord(recordId, data, 0, length);
        }
        catch (RecordStoreFullException e)
        {
        }
        catch (RecordStoreException e)
        {
        }
    }

    public final int appendRecord(byte[] data, int offset, int length)
    {
        int id = 0;
        try
        {
            id = store.addRecord(data, 0, length);
        }
        catch (RecordStoreFullException e)
        {
        }
        catch (RecordStoreException e)
        {
        }
        // RMS record IDs start at 1, so 0 tells the caller that nothing was added.
        return id;
    }
}
