import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Wraps the "tankdata" record store. Record 1 holds the sound flag, 2 the level counter and 3 the
 * best time in seconds, all as text.
 */
public final class ScoreStore
{
	/** The record store for storing the game's overall settings. */
	private RecordStore recordStore = null;
	
	public ScoreStore()
	{
		try
		{
			// The store is created if it does not exist. On failure recordStore stays null.
			recordStore = RecordStore.openRecordStore("tankdata", true);
			
			// Check to see how many records are on file and initialize them.
			if (recordStore.getNumRecords() == 0)
			{
				// The order matters. Record IDs on a new store are assigned 1, 2, 3 in sequence,
				// and the setters and loaders address records by those IDs.
				initSoundFlag();
				initCounter();
				initTimeRecord();
			}

		} 
		catch (RecordStoreException e)
		{
			System.out.println(e);
			e.printStackTrace();
		}
	}
	
	public final void initSoundFlag()
	{
		String encodedString = "true";
		try
		{
			byte buffer[] = encodedString.getBytes();
			recordStore.addRecord(buffer, 0, buffer.length);
		}
		catch (RecordStoreException e)
		{
			System.out.println(e);
			e.printStackTrace();
		}
	}
	
    public final void saveSoundFlag(String flag)
	{
        // encode the string into a byte array
        try 
        {
			byte buffer[] = flag.getBytes();
			
			// set the record bytes writing the record from index 0
			recordStore.setRecord(1, buffer, 0, buffer.length);

		} 
        catch (RecordStoreException e)
		{
			System.out.println(e);
			e.printStackTrace();
		}

	}
	
	public final void initCounter()
	{
		String encodedString = "0";
		try
		{
			byte buffer[] = encodedString.getBytes();
			recordStore.addRecord(buffer, 0, buffer.length);
		}
		catch (RecordStoreException e)
		{
			System.out.println(e);
			e.printStackTrace();
		}
	}
	
    public final void saveLevelCounter(String level)
	{
        // encode the string into a byte array
        try 
        {
			byte buffer[] = level.getBytes();
			
			// set the record bytes writing the record from index 0
			recordStore.setRecord(2, buffer, 0, buffer.length);

		} 
        catch (RecordStoreException e)
		{
			System.out.println(e);
			e.printStackTrace();
		}

	}

	public final String loadLevelCounter()
	{	
		try 
		{
		    // Starts with a 5-byte buffer and grows it to the record size so that the record fits.
		    byte[] buffer = new byte[5];
		      
		    // check for better buffer size
		    if (recordStore.getRecordSize(2) > buffer.length)
		    {
		      buffer = new byte[recordStore.getRecordSize(2)]; 
		    } 

		    int iRecordLength = recordStore.getRecord(2, buffer, 0);
		    String strRecord = new String(buffer, 0, iRecordLength);
		      
		    return strRecord;
			
		}
		catch (Exception e)
		{
			System.err.println(e.toString());
			// Any failure, including a missing record or store, reads as "0".
			return "0"; 
		}		
	}
	
	public final void initTimeRecord()
	{
		// The default best time is 90 seconds, so a first race must finish faster than that to be
		// a new best.
		String encodedString = "90";
		try
		{
			byte buffer[] = encodedString.getBytes();
			recordStore.addRecord(buffer, 0, buffer.length);
		}
		catch (RecordStoreException e)
		{
			System.out.println(e);
			e.printStackTrace();
		}
	}
	
    public final void saveBestTime(String time)
	{
        // encode the string into a byte array
        try 
        {
			byte buffer[] = time.getBytes();
			
			// set the record bytes writing the record from index 0
			recordStore.setRecord(3, buffer, 0, buffer.length);

		} 
        catch (RecordStoreException e)
		{
			System.out.println(e);
			e.printStackTrace();
		}

	}

	public final String loadSavedTime()
	{	
		try 
		{
		    byte[] buffer = new byte[5];
		      
		    // check for better buffer size
		    if (recordStore.getRecordSize(2) > buffer.length)
		    {
		      buffer = new byte[recordStore.getRecordSize(2)]; 
		    } 

		    int iRecordLength = recordStore.getRecord(3, buffer, 0);
		    String strRecord = new String(buffer, 0, iRecordLength);
		      
		    return strRecord;
			
		}
		catch (Exception e)
		{
			System.err.println(e.toString());
			return "0"; 
		}		
	}
	
	
    /** Closes the record store. */
    public final void close()
	{
        try 
        {
			// Each owner opens its own instance: the MIDlet in destroyApp and ResultCanvas on a
			// key press.
			recordStore.closeRecordStore();
		} 
        catch (Exception e)
		{
			System.err.println(e.toString());
		}
	}
}
