/*
 * Serializable holder of one run's settings as public fields: its name, description and file
 * paths; the start, end and lookback dates and times; the time step as a number and as text; a
 * print option; two compute flags; and a log level.
 */
package hec.rss.model;

import java.io.Serializable;

public class RunDataRecord implements Serializable {
	public String _name;
	public String _description;
	public String _systemPath;
	public String _filename;
	public String _operationsPath;
	public String _inputTSDataPath;
	public String _outputTSDataPath;
	
	public String _startDate;
	public String _startTimeString;
	public String _endDate;
	public String _endTimeString;
	public int _timeStep;
	public String _timeStepString;
	public String _lookbackDate;
	public String _lookbackTime;
	public int _lookbackPeriod;
	public String _print;
	public boolean _computeUnregFlow;
	public boolean _computeResHoldouts;
	public int logLevel;
	
}
