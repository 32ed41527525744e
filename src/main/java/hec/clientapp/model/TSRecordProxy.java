package hec.clientapp.model;

import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.model.RunTimeWindow;
import hec.model.TSLocation;
import hec.model.TSRecord;

/**
 * A time series of a model location (its parent) that stands for a record of a data set: it is
 * known by name, variable id and parameter, and reaches its data through the record of the same
 * name and variable in its TSDataSet. Without such a record it keeps the values itself; a proxy
 * that a data set holds as its record (a water quality input) is a record with its own DSS file
 * and pathname.
 */
public class TSRecordProxy extends TSRecordImpl
{
	private static final long serialVersionUID = 1L;

	protected TSLocation _parent;
	/** Hides TSRecordImpl's field, so the data set is not written with the network that holds the proxy. */
	protected transient TSDataSet _tsDataSet;
	protected transient TSRecord _tsRecord;
	protected boolean _input = false;
	protected double _factor = 1.0;
	protected String _fullName;

	public TSRecordProxy()
	{
		super();
	}

	public TSRecordProxy(TSLocation parent)
	{
		this();
		_parent = parent;
	}

	public TSLocation getParent()
	{
		return _parent;
	}

	public void setParent(TSLocation parent)
	{
		_parent = parent;
	}

	public TSDataSet getTSDataSet()
	{
		return _tsDataSet;
	}

	/** The data set whose record of this name and variable holds the data. */
	public void setTSDataSet(TSDataSet dataSet)
	{
		if (dataSet != _tsDataSet)
		{
			_tsRecord = null;
		}
		_tsDataSet = dataSet;
	}

	@Override
	public Manager getDataSet()
	{
		return _tsDataSet;
	}

	@Override
	public String getAltName()
	{
		return _tsDataSet.getAltName();
	}

	/** The record of the data set, null when there is none or it is a proxy (this one or a copy). */
	public TSRecord getTSRecord()
	{
		if (_tsRecord == null && _tsDataSet != null)
		{
			_tsRecord = _tsDataSet.getTSRecord(getName(), getVariableId());
			if (_tsRecord instanceof TSRecordProxy)
			{
				_tsRecord = null;
			}
		}
		return _tsRecord;
	}

	public boolean isInput()
	{
		return _input;
	}

	public void setInput(boolean input)
	{
		_input = input;
	}

	/** The factor the values are multiplied by where the location uses them. */
	public double getFactor()
	{
		return _factor;
	}

	public void setFactor(double factor)
	{
		_factor = factor;
	}

	public String getFullName()
	{
		return _fullName != null ? _fullName : getName();
	}

	public void setFullName(String fullName)
	{
		_fullName = fullName;
	}

	/** Shown by its display name once a picker has set one. */
	@Override
	public String toString()
	{
		return getFullName();
	}

	public void setParamName(String paramName)
	{
		_paramName = paramName;
	}

	public void setVariableId(int variableId)
	{
		_varId = variableId;
	}

	public void setInterpUnitsType(String unitsType)
	{
		_interpUnitsType = unitsType;
	}

	@Override
	public void initialize(RunTimeWindow window)
	{
		TSRecord rec = getTSRecord();
		if (rec != null)
		{
			rec.initialize(window);
		}
		else
		{
			super.initialize(window);
		}
	}

	/**
	 * Readies the record for a compute: an input record is read over its time window; an output
	 * record, which its data set has set up over the run's window, is not read. False when there
	 * is no record.
	 */
	public boolean initialize()
	{
		TSRecord rec = getTSRecord();
		return rec != null && (!isInput() || rec.loadTSData());
	}

	@Override
	public double[] getTSArray()
	{
		TSRecord rec = getTSRecord();
		return rec != null ? rec.getTSArray() : super.getTSArray();
	}

	@Override
	public int[] getTimeArray()
	{
		TSRecord rec = getTSRecord();
		return rec != null ? rec.getTimeArray() : super.getTimeArray();
	}

	@Override
	public doubleArrayContainer getTSContainer()
	{
		TSRecord rec = getTSRecord();
		return rec != null ? rec.getTSContainer() : super.getTSContainer();
	}

	@Override
	public double getValue(int step)
	{
		TSRecord rec = getTSRecord();
		return rec != null ? rec.getValue(step) : super.getValue(step);
	}

	@Override
	public void setCurrentValue(int step, double value)
	{
		TSRecord rec = getTSRecord();
		if (rec != null)
		{
			rec.setCurrentValue(step, value);
		}
		else
		{
			super.setCurrentValue(step, value);
		}
	}

	public boolean loadTSData()
	{
		TSRecord rec = getTSRecord();
		return rec != null && rec.loadTSData();
	}

	public boolean loadTSData(HecTime start, HecTime end)
	{
		TSRecord rec = getTSRecord();
		return rec != null && rec.loadTSData(start, end);
	}

	public boolean loadRawTSData()
	{
		TSRecord rec = getTSRecord();
		return rec != null && rec.loadRawTSData();
	}

	public boolean writeTSData()
	{
		TSRecord rec = getTSRecord();
		return rec != null && rec.writeTSData();
	}

	/** Drops the record's values. */
	public void unloadTSData()
	{
		if (_tsRecord instanceof TSRecordImpl)
		{
			((TSRecordImpl) _tsRecord).unloadTSData();
		}
		_dataArray = new doubleArrayContainer();
	}

	/** Lets go of the record; it is looked up again when next needed. */
	public void unload()
	{
		_tsRecord = null;
	}
}
