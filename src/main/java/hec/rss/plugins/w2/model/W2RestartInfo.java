package hec.rss.plugins.w2.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Restart settings for a W2 run: input and output restart filenames, their on/off flags, and the
 * output record times.
 */
public class W2RestartInfo implements Cloneable
{
	private String inputRestartFilename;
	private String outputRestartFilename;
	
	private boolean shouldWriteRestartFile;
	private boolean shouldInputRestartFile;
	
	private List<DateTimeFrequencyRecord> outputRecordsList=new ArrayList<DateTimeFrequencyRecord>();
	
	/**
	 * Return the input restart file name.
	 * @return the name of the input restart filename.
	 */
	public String getInputRestartFilename()
	{
		// A null name reads as "", so callers can check its length without a null check.
		if (inputRestartFilename==null)
			return "";
		return inputRestartFilename;
	}

	/**
	 * Set the name of the input restart filename.
	 * @param restartFile
	 */
	public void setInputRestartFilename(String restartFile)
	{
		this.inputRestartFilename = restartFile;
	}

	/**
	 * Return the output restart file name.
	 * @return the name of the output restart filename.
	 */
	public String getOutputRestartFilename()
	{
		if (outputRestartFilename==null)
			return "";
		return outputRestartFilename;
	}

	/**
	 * Set the name of output restart filename.
	 * @param restartFile
	 */
	public void setOutputRestartFilename(String restartFile)
	{
		this.outputRestartFilename = restartFile;
	}

	/**
	 * Return whether to read an input restart file.
	 * @return true, if this simulation use an existing restart file as input.
	 */
	public boolean shouldInputRestartFile()
	{
		return shouldInputRestartFile;
	}

	/**
	 * Set whether to read to an input restart file.
	 * @param state
	 */
	public void setShouldInputRestartFile(boolean state)
	{
		this.shouldInputRestartFile = state;
	}

	/**
	 * Return whether to write an output restart file.
	 * @return true, if this simulation should write a restart file as output.
	 */
	public boolean shouldWriteRestartFile()
	{
		return shouldWriteRestartFile;
	}

	/**
	 * Set whether to write to an output restart file.
	 * @param state
	 */
	public void setShouldWriteRestartFile(boolean state)
	{
		this.shouldWriteRestartFile = state;
	}

	/**
	 * Return the list of restart output file records.
	 * @return a copy of the list of restart output file records.
	 * Never returns null.
	 */
	public List<DateTimeFrequencyRecord> getOutputRecordsList()
	{
		// A new list is returned, so changes to it do not affect this object. The records
		// themselves are shared.
		List<DateTimeFrequencyRecord> list=new ArrayList<DateTimeFrequencyRecord>();
		if (outputRecordsList != null)
		{
			list.addAll(outputRecordsList);
		}
		return list;
	}

	/**
	 * Set the output records list.
	 * If the records list object is null, the list will be cleared.
	 * @param records
	 */
	public void setOutputRecordsList(List<DateTimeFrequencyRecord> records)
	{
		// The list object is kept and its contents replaced. The caller's list is copied, not
		// stored.
		outputRecordsList.clear();
		if (records==null)
			return;
		outputRecordsList.addAll(records);
	}
	
	public W2RestartInfo clone()
	{
		try
		{
			W2RestartInfo cloned=(W2RestartInfo)super.clone();
			// super.clone would share the record list. The clone therefore gets its own list of
			// cloned records, so edits to one object never show in the other.
			cloned.outputRecordsList=new ArrayList<DateTimeFrequencyRecord>(outputRecordsList.size());
			DateTimeFrequencyRecord record;
			for (int i=0;i<outputRecordsList.size(); ++i)
			{
				record=outputRecordsList.get(i);
				DateTimeFrequencyRecord recordCopy= record.clone();
				cloned.outputRecordsList.add(recordCopy);
			}
			
			return cloned;
		}
		catch(CloneNotSupportedException e)
		{
			System.out.println("clone: exception "+e);
		}
		
		return null;
	}

}
