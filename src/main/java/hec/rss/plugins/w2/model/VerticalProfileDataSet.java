package hec.rss.plugins.w2.model;

import hec.data.Parameter;
import hec.gfx2d.profilePlot.ProfileDataRecords;
import hec.heclib.util.HecTime;

import java.util.ArrayList;
import java.util.List;

/**
 * VerticalProfileDataSet contains vertical profile data read from Resevoir Simulation
 */
public class VerticalProfileDataSet extends ProfileDataRecords
{
	private String optFile;
	private String bPart;
	private String fPart;
	private String units;
	private String cPart;
	private String userLabel;
	private String segmentId;

	public final static String USER_LABEL = "User Label:";

	protected int yParameterId = Parameter.PARAMID_DEPTH; 
	protected HecTime[] recordTimes;
	protected int[] recordTimeValues;

	private List<VerticalProfileDataRecord> records = new ArrayList<VerticalProfileDataRecord>();

	public VerticalProfileDataSet(String optFile, String bPart, String fPart, String units)
	{
		this.optFile = optFile;
		this.bPart = bPart;
		this.fPart = fPart;
		this.units = units;
		cPart = "";
		userLabel = "";
	}
	public VerticalProfileDataSet(String optFile, String bPart, String cPart, String fPart, String units)
	{
		this.optFile = optFile;
		this.bPart = bPart;
		this.fPart = fPart;
		this.units = units;
		this.cPart = cPart;
		userLabel = "";
	}
	/**
	 * This constructor leaves the B, C and F parts, units and user label null.
	 */
	public VerticalProfileDataSet(String optFile, String segmentId)
	{
		this.optFile = optFile;
		this.segmentId = segmentId;
	}
	/**
	 * Keeps the caller's list itself. The cached times are cleared so getRecordTimes rebuilds
	 * them. Later edits to the list are not reflected in the cache until this is called again.
	 */
	public void setVerticalProfileRecords(List<VerticalProfileDataRecord> list)
	{
		records = list;
		recordTimeValues = null;
		recordTimes = null;
	}

	/**
	 * Get the layer by name. 
	 * @return String
	 */
	public String getName()
	{
		return("Segment " + segmentId);
	}


	/**
	 * Get the type of data. (ScatterType or ContourType)
	 * @return int
	 */
	@Override
	public int getType()
	{
		return(1);
	}
	/**
	 * Returns the numeric data for this layer at the specified record
	 * position. The position always starts at zero.
	 */
	public float[] getXData(int position)
	{
		// position must be in 0..getRecordCount()-1, or List.get throws.
		if(records == null)
			return(null);
		VerticalProfileDataRecord record = records.get(position);
		return(record.getXData());
	}
	/**
	 * Returns the ordinate data for this plot layer.
	 * null may be returned if the layer has no ordinates, as in a time series plot
	 */
	public float[] getYData(int position, String parameterName)
	{
		return(getYData(position));
	}
	public float[] getYData(int position)
	{
		if(records == null)
			return(null);
		VerticalProfileDataRecord record = records.get(position);
		return(record.getYData());
	}
	/**
	 * Returns the designated time for this plot layer.
	 */
	public HecTime getTime(int position)
	{
		// A negative position returns null. On an empty set, getEndTime passes -1 and therefore
		// gets null.
		if(records == null || position < 0)
			return(null);
		VerticalProfileDataRecord record = records.get(position);
		return(record.getTime());
	}
	public HecTime getStartTime()
	{
		if(getRecordCount() <= 0)
			return(null);
		return(getTime(0));
	}
	public HecTime getEndTime()
	{
		return(getTime(getRecordCount() - 1));
	}
	/**
	 * Returns the number of profile records in the data
	 */
	public int getRecordCount()
	{
		if(records == null)
			return(0);
		else
			return(records.size());
	}
	public String getParameterName()
	{
		// An empty set returns "xparam". A record with no parameter name falls back to its short
		// id.
		if(records == null || records.size() <= 0)
			return("xparam");
		VerticalProfileDataRecord record = records.get(0);
		String name = record.getParameterName();
		if(name == null || name.length() <= 0)
			name = record.getShortId();
		return(name);
	}	
	/**
	 * @return List of parameters.
	 * The first entry is always X parameter
	 */
	public List getParameterNames()
	{
		List list = new ArrayList();
		list.add("Temperature");
		return(list);
	}
	/**
	 * Returns upper and lower Parameter bounds for this plot layer.
	 * null return values are allowed when scaling is controlled
	 * by other methods: AnnotationLayers, individual Curves/Features.
	 */
	@Override
	public float[] getParameterBounds(String parameter)
	{
		// The 0..10 start values are always overwritten. The result is the y minimum and maximum
		// across all records; with no records it is 1e20 and -1e20. The parameter argument is
		// ignored.
		float[] range = new float[2];
		range[0] = 0.e0f;
		range[1] = 10.e0f;
		float minimum = 1.e20f;
		float maximum = -1.e20f;
		for(int i = 0; i < records.size(); ++i)
		{
			VerticalProfileDataRecord record = records.get(i);
			if(minimum > record.getYMin())
				minimum = record.getYMin();
			if(maximum < record.getYMax())
				maximum = record.getYMax();
		}
		range[0] = minimum;
		range[1] = maximum;
		return range;
	}
	/**
	 * Returns the position of the first record at or after the given time.
	 */
	public int getTimeStepPosition(int time)
	{
		// Returns 0 when there are no records, when time is at or before the first record, and
		// when every record is earlier than time. For example, times [100, 200, 300] give 1 for
		// time 150 and 0 for time 400.
		if(records == null || records.size() <= 0)
			return(0);
		int value = 0;
		int[] ivalues = getRecordTimes();
		for(int i = 0; i < ivalues.length; ++i)
		{
			if(ivalues[i] >= time)
			{
				value = i;
				break;
			}
		}
		return(value);
	}
	/**
	 * Returns a list of time steps in data layer.
	 * Used to derive data times in conjunction with timeStep.
	 */
	public List<Integer> getTimeList()
	{
		List<Integer> list = new ArrayList<Integer>();
		// Fills the cache on first use. With no records the result is an empty list.
		if(recordTimes == null && records != null)
			getRecordTimes();
		if(recordTimes != null)
		{
			for(int i = 0; i < recordTimeValues.length; ++i)
				list.add(Integer.valueOf(recordTimeValues[i]));
		}
		return(list);
	}
	/**
	 * Returns the position of the first record at or after the given time.
	 */
	public int getTimeStepPosition(HecTime time)
	{
		return(getTimeStepPosition(time.value()));
	}
	/**
	 * Returns null when there are no records. The times are computed once and cached until
	 * setVerticalProfileRecords is called. Every record must have a non-null time.
	 */
	public int[] getRecordTimes()
	{
		if(records == null || records.size() <= 0)
			return(null);
		if(recordTimes == null)
		{
			recordTimes = new HecTime[records.size()];
			recordTimeValues = new int[records.size()];
			for(int index = 0; index < records.size(); ++index)
			{
				VerticalProfileDataRecord record = records.get(index);
				recordTimes[index] = record.getTime();
				recordTimeValues[index] = recordTimes[index].value();
			}
		}
		return(recordTimeValues);
	}
	/**
	 * Returns the timestep symbol for used with getTimeList or getTimeStepPosition
	 */
	public String getTimeStep()
	{
		return("timeStep");
	}
	public String getBPart()
	{
		return(bPart);
	}
	public String getCPart()
	{
		return(cPart);
	}
	public String getFPart()
	{
		return(fPart);
	}
	public String getUnits()
	{
		return(units);
	}
	public String getOptFile()
	{
		return(optFile);
	}
	public void setBPart(String text)
	{
		bPart = text;
	}
	public void setCPart(String text)
	{
		cPart = text;
	}
	public void setFPart(String text)
	{
		fPart = text;
	}
	public void setUnits(String text)
	{
		units = text;
	}
	public void setOptFile(String text)
	{
		optFile = text;
	}
	@Override
	public String toString()
	{
		return(optFile);
	}
	public void setUserLabel(String text)
	{
		userLabel = text;
	}
	public String getUserLabel()
	{
		return(userLabel);
	}
	public int getYParameterId()
	{
		return(yParameterId);
	}
	public void setYParameterId(int param)
	{
		yParameterId = param;
	}
}
