/*
 * Holds the network hotstart settings: whether and when to save a hotstart (at end of run, at
 * lookback, at an interval, at a set date), where to write it, and whether to load one. writeData
 * and loadData persist these settings as a block of "Key:value" lines ending in "Hotstart End",
 * and loadData accepts the keys in any order and in any letter case. clone makes a copy that
 * shares no HecTime instance with the source, and outputReport copies most of the settings onto an
 * XML element as attributes.
 */
package hec.rss.model;

import hec.heclib.util.HecTime;
import hec.lang.annotation.Scriptable;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;

import rma.util.RMAIO;

/**
 * Bean class for holding the network hotstart options
 */
public class HotstartOptions implements AltInputReportInfc, Serializable, Cloneable
{
	/**
	 * Set directly by setEnabled or read from the Enabled key; when loadData finds no Enabled key
	 * it derives this from _createHotstart or _loadHotstart.
	 */
	private boolean _enabled;
	private boolean _createHotstart;
	private boolean _saveAtEndofSim;
	private boolean _saveAtInterval;
	private HecTime _intervalDateTime;
	/**
	 * Defaults of 1 and 2 stay in effect when loaded data has no TimeStep or TimeIncrement key.
	 */
	private int _timeStep = 1;
	private int _timeIncrement = 2;
	private String _destDir;
	/**
	 * Persisted under the key TimeStepsToSave, not under a name matching this field.
	 */
	private double _hoursToSave = 1.0;
	private boolean _loadHotstart;
	private String _loadAltName;
	/**
	 * Only loadData sets this and only writeData reads it; there is no accessor, and outputReport
	 * does not report it.
	 */
	private String _srcDir;
	private boolean _saveAtDateTime;
	/**
	 * Created here and never replaced except in clone, so the setters copy a time into this
	 * instance and getSaveAtDateTime hands out this same object.
	 */
	private HecTime _saveAtDate = new HecTime();
	private boolean _saveAtLookback;

	public HotstartOptions()
	{
		// Both HecTime fields get the same display setting before any value is copied into them.
		_saveAtDate.showTimeAsBeginningOfDay(true);
		_intervalDateTime = new HecTime();
		_intervalDateTime.showTimeAsBeginningOfDay(true);
	}
	@Scriptable
	public boolean shouldCreateHotstart()
	{
		return _createHotstart;
	}

	@Scriptable
	public void setCreateHotstart(boolean createHotstart)
	{
		_createHotstart = createHotstart;
	}
	@Scriptable
	public boolean shouldSaveAtEndofSim()
	{
		return _saveAtEndofSim;
	}
	@Scriptable
	public void setSaveAtEndofSim(boolean saveAtEndofSim)
	{
		_saveAtEndofSim = saveAtEndofSim;
	}

	@Scriptable
	public boolean shouldSaveAtInterval()
	{
		return _saveAtInterval;
	}
	@Scriptable
	public void setSaveAtInterval(boolean saveAtInterval)
	{
		_saveAtInterval = saveAtInterval;
	}
	/**
	 * Set the interval date and time in this HotstartOptions object
	 */
	public void setIntervalDateTime(HecTime intervalDateTime)
	{
		// Copies the value into the held instance instead of keeping the caller's object, so later
		// changes to the argument do not leak in.
		_intervalDateTime.set(intervalDateTime);
	}
	/**
	 * Return the interval date and time in this HotstartOptions
	 */
	public HecTime getIntervalDateTime()
	{
		// Returns the internal instance, so a caller that modifies it changes these options
		// directly.
		return _intervalDateTime;
	}
	
	@Scriptable
	public int getTimeStep()
	{
		return _timeStep;
	}
	@Scriptable
	public void setTimeStep(int timeStep)
	{
		_timeStep = timeStep;
	}
	
	@Scriptable
	public int getTimeIncrement()
	{
		return _timeIncrement;
	}
	@Scriptable
	public void setTimeIncrement(int timeIncrement)
	{
		_timeIncrement = timeIncrement;
	}
	
	public String getDestDir()
	{
		return _destDir;
	}
	public void setDestDir(String destDir)
	{
		_destDir = destDir;
	}
	
	@Scriptable
	public double getHoursToSave()
	{
		return _hoursToSave;
	}
	
	public void setHoursToSave(double hoursToSave)
	{
		_hoursToSave = hoursToSave;
	}
	
	public boolean shouldLoadHotstart()
	{
		return _loadHotstart;
	}
	public void setLoadHotstart(boolean loadHotstart)
	{
		_loadHotstart = loadHotstart;
	}
	
	public String getLoadAltName()
	{
		return _loadAltName;
	}
	public void setLoadAltName(String loadAltName)
	{
		_loadAltName = loadAltName;
	}
	
	/**
	 * Output the hotstart object
	 */
	public boolean writeData(BufferedWriter outWrite) throws IOException
	{
		// A null writer writes nothing and reports failure with false.
		if(outWrite == null)
		{
			return false;
		}
		
		outWrite.write("Hotstart Options");
		outWrite.newLine();
		outWrite.write("Enabled:");
		outWrite.write(String.valueOf(_enabled));
		outWrite.newLine();
		outWrite.write("CreateHotStart:");
		outWrite.write(String.valueOf(_createHotstart));
		outWrite.newLine();
		outWrite.write("SaveAtEnd:");
		outWrite.write(String.valueOf(_saveAtEndofSim));
		outWrite.newLine();
		outWrite.write("SaveAtLookback:");
		outWrite.write(String.valueOf(_saveAtLookback));
		outWrite.newLine();
		outWrite.write("SaveAtInterval:");
		outWrite.write(String.valueOf(_saveAtInterval));
		outWrite.newLine();
		outWrite.write("IntervalDateTime:");
		outWrite.write(String.valueOf(_intervalDateTime));
		outWrite.newLine();
		outWrite.write("TimeStep:");
		outWrite.write(String.valueOf(_timeStep));
		outWrite.newLine();
		outWrite.write("TimeIncrement:");
		outWrite.write(String.valueOf(_timeIncrement));
		outWrite.newLine();
		
		outWrite.write("SaveAtDateTime:");
		outWrite.write(String.valueOf(_saveAtDateTime));
		outWrite.newLine();
		
		// SaveAtDate, DestDir, AltName and SrcDir lines are written only when they have a value;
		// loadData leaves the matching fields untouched when those lines are absent.
		if(_saveAtDate.isDefined())
		{
			outWrite.write("SaveAtDate:");
			outWrite.write(_saveAtDate.dateAndTime());
			outWrite.newLine();
		}

		if(_destDir != null)
		{
			outWrite.write("DestDir:" + _destDir);
			outWrite.newLine();
		}
		
		outWrite.write("TimeStepsToSave:");
		outWrite.write(String.valueOf(_hoursToSave));
		outWrite.newLine();
		outWrite.write("LoadHotstart:");
		outWrite.write(String.valueOf(_loadHotstart));
		outWrite.newLine();
		
		if(_loadAltName != null)
		{
			outWrite.write("AltName:");
			outWrite.write(_loadAltName);
			outWrite.newLine();
		}
		
		if(_srcDir != null)
		{
			outWrite.write("SrcDir:");
			outWrite.write(_srcDir);
			outWrite.newLine();
		}
		
		// This terminator is what loadData stops on, so it must stay the last line of the block.
		outWrite.write("Hotstart End");
		outWrite.newLine();
		
		return true;
	}
	
	/**
	 * Load the hotstart data
	 */
	public boolean loadData(BufferedReader bufRead) throws IOException
	{
		if(bufRead == null)
		{
			return false;
		}

		String line;
		String endTag = "Hotstart End";
		String type;
		String param;
		boolean foundEnabled = false;
		
		// Reads line by line until the end tag or end of stream, so the reader is left positioned
		// just past "Hotstart End".
		while((line = bufRead.readLine()) != null)
		{
			line = line.trim();
			
			// The end tag is compared after trimming and ignoring case, so "  hotstart end" also
			// ends the block.
			if(endTag.equalsIgnoreCase(line))
			{
				// For example, CreateHotStart:true and LoadHotstart:false with no Enabled line
				// give _enabled = true.
				if(!foundEnabled)
				{
					// set if we should enable based on creating hotstart or loading hotstart
					_enabled = _createHotstart || _loadHotstart;
				}
				
				return true;
			}
			
			// Lines whose key matches none of the branches below are skipped, so unknown keys do
			// not stop loading.
			type = RMAIO.getType(line, ":");
			param = RMAIO.getParam(line, ":");
			
			if("Enabled".equalsIgnoreCase(type))
			{
				_enabled = Boolean.parseBoolean(param);
				foundEnabled = true;
			}
			else if("CreateHotStart".equalsIgnoreCase(type))
			{
				_createHotstart = Boolean.parseBoolean(param);
			}
			else if("SaveAtEnd".equalsIgnoreCase(type))
			{
				_saveAtEndofSim = Boolean.parseBoolean(param);
			}
			else if("SaveAtLookback".equalsIgnoreCase(type))
			{
				_saveAtLookback = Boolean.parseBoolean(param);
			}
			else if("SaveAtInterval".equalsIgnoreCase(type))
			{
				_saveAtInterval = Boolean.parseBoolean(param);
			}
			else if("IntervalDateTime".equalsIgnoreCase(type))
			{
				_intervalDateTime.set(param);
			}
			else if("TimeStep".equalsIgnoreCase(type))
			{
				_timeStep = RMAIO.parseInt(param);
			}
			else if("TimeIncrement".equalsIgnoreCase(type))
			{
				_timeIncrement = RMAIO.parseInt(param);
			}
			else if("DestDir".equalsIgnoreCase(type))
			{
				_destDir = param;
			}
			else if("TimeStepsToSave".equalsIgnoreCase(type))
			{
				_hoursToSave = RMAIO.parseDouble(param);
			}
			else if("LoadHotstart".equalsIgnoreCase(type))
			{
				_loadHotstart = Boolean.parseBoolean(param);
			}
			else if("AltName".equalsIgnoreCase(type))
			{
				_loadAltName = param;
			}
			else if("SrcDir".equalsIgnoreCase(type))
			{
				_srcDir = param;
			}
			else if("SaveAtDateTime".equalsIgnoreCase(type))
			{
				_saveAtDateTime = Boolean.parseBoolean(param);
			}
			else if("SaveAtDate".equalsIgnoreCase(type))
			{
				_saveAtDate.set(param);
			}
		}
		// Reached when the stream ends with no end tag; the same derivation of _enabled is
		// applied, and the method still returns true.
		if(!foundEnabled)
		{
			// set if we should enable based on creating hotstart or loading hotstart
			_enabled = _createHotstart || _loadHotstart;
		}
		return true;
	}
	public HotstartOptions clone()
	{
		try
		{
			// super.clone copies every field by reference; the booleans, numbers and immutable
			// Strings can be shared, but the two HecTime objects cannot.
			HotstartOptions modifiedOptions = (HotstartOptions) super.clone();
			//have to redo the HecTime clones
			modifiedOptions._saveAtDate = new HecTime();
			modifiedOptions._saveAtDate.set(this._saveAtDate);
			modifiedOptions._intervalDateTime = new HecTime();
			modifiedOptions._intervalDateTime.set(this._intervalDateTime);
			return (modifiedOptions);
		}
		catch(CloneNotSupportedException error)
		{
			System.out.println("clone: Exception cloning HotstartOptions " + error);
		   	return(null);
		}
	}
	/**
	 * This method will output a brief description of this report model to the 
	 * specified Element.  
	 * @param parent The parent element
	 */
	public void outputReport(AlternativeInputReport report,org.jdom.Element parent)
	{
		// The lookback flag is reported as Save_at_State_of_Simulation, and the destination
		// directory, source directory and time step are not reported.
		parent.setAttribute("HotStart_Enabled", Boolean.toString(_enabled));
		parent.setAttribute("Create_Hotstart_File", Boolean.toString(_createHotstart));
		parent.setAttribute("Number_of_Hours_to_Save", Double.toString(_hoursToSave));
		parent.setAttribute("Save_at_State_of_Simulation", Boolean.toString(_saveAtLookback));
		parent.setAttribute("Save_at_End_of_Simulation", Boolean.toString(_saveAtEndofSim));
		parent.setAttribute("Save_at_Data_Time", Boolean.toString(_saveAtDateTime));
		parent.setAttribute("Date", _saveAtDate.toString(4));
    	parent.setAttribute("Save_at_Interval", Boolean.toString(_saveAtInterval));
    	parent.setAttribute("Interval", Integer.toString(_timeIncrement));
    	parent.setAttribute("Interval_Date_Time", _intervalDateTime.toString(4));
    	parent.setAttribute("Load_Hotstart_File", Boolean.toString(_loadHotstart));
    	// Alternative_Name is added only when a load alternative name is set.
    	if (getLoadAltName() != null )
    	{
        	parent.setAttribute("Alternative_Name", getLoadAltName());
    	}
	}
	/**
	 * @return the _enabled
	 */
	public boolean isEnabled()
	{
		return _enabled;
	}
	/**
	 * @param enabled the _enabled to set
	 */
	public void setEnabled(boolean enabled)
	{
		_enabled = enabled;
	}
	/**
	 * @return the _saveAtDateTime
	 */
	public boolean shouldSaveAtDateTime()
	{
		return _saveAtDateTime;
	}
	/**
	 * @param dateTime the _saveAtDateTime to set
	 */
	public void setSaveAtDateTime(boolean dateTime)
	{
		_saveAtDateTime = dateTime;
	}
	
	/**
	 * This overload sets the save date, while the boolean overload sets only the flag; the flag is
	 * read through shouldSaveAtDateTime and the date through getSaveAtDateTime.
	 */
	public void setSaveAtDateTime(HecTime dateTime)
	{
		_saveAtDate.set(dateTime);
	}
	
	public HecTime getSaveAtDateTime()
	{
		return _saveAtDate;
	}
	/**
	 * @return the _saveAtLookback
	 */
	public boolean shouldSaveAtLookback()
	{
		return _saveAtLookback;
	}
	/**
	 * @param lookback the _saveAtLookback to set
	 */
	public void setSaveAtLookback(boolean lookback)
	{ 
		_saveAtLookback = lookback;
	}

}
