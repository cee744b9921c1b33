package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class RecordStorage
{

    protected RecordStore store;
    private String name;

    public RecordStorage(String s)
    {
        try
        {
            name = s;
            store = RecordStore.openRecordStore(name, true);
        }
        catch(RecordStoreFullException _ex) { }
        catch(RecordStoreException _ex) { }
    }

    public final byte[] readRecord(int i)
    {
        byte result[] = null;
        try
        {
            result = store.getRecord(i);
        }
        catch(RecordStoreFullException _ex) { }
        catch(RecordStoreException _ex) { }
        return result;
    }

    public final void writeRecord(int i, byte data[], int j, int k)
    {
        try
        {
            store.setRecord(i, data, 0, k);
        }
        catch(RecordStoreFullException _ex) { }
        catch(RecordStoreException _ex) { }
    }

    public final int appendRecord(byte data[], int i, int j)
    {
        int id = 0;
        try
        {
            id = store.addRecord(data, 0, j);
        }
        catch(RecordStoreFullException _ex) { }
        catch(RecordStoreException _ex) { }
        return id;
    }
}
