/*
 * Opens a record store by name, creating it if absent, and reads, overwrites and appends records.
 * Store errors are swallowed, so a failed read returns null, a failed add returns 0 and a failed
 * write does nothing.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class RecordStoreHelper
{
  private RecordStore recordStore;
  private String storeName;
    
  public RecordStoreHelper(String name)
  {
    try
    {
      this.storeName = name;
      this.recordStore = RecordStore.openRecordStore(this.storeName, true);
    }
    catch (RecordStoreFullException e) {}catch (RecordStoreException e) {}
  }
  
  public final byte[] readRecord(int recordId)
  {
    byte[] data = null;
    try
    {
      data = this.recordStore.getRecord(recordId);
    }
    catch (RecordStoreFullException e) {}catch (RecordStoreException e) {}
    return data;
  }
  
  public final void writeRecord(int recordId, byte[] data, int dataOffset, int dataSize)
  {
    try
    {
      this.recordStore.setRecord(recordId, data, 0, dataSize);
    }
    catch (RecordStoreFullException e) {}catch (RecordStoreException e) {}
  }
  
  public final int addRecord(byte[] data, int dataOffset, int dataSize)
  {
    int recordId = 0;
    try
    {
      recordId = this.recordStore.addRecord(data, 0, dataSize);
    }
    catch (RecordStoreFullException e) {}catch (RecordStoreException e) {}
    // Record ids start at 1, so 0 means the add failed.
    return recordId;
  }
}
