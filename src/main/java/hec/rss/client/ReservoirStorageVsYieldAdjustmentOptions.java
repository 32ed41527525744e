/*
 * Holds the adjustment settings for a reservoir storage-vs-yield run: the adjustment strategy, the
 * adjacent-zone adjustment, and an optional exclusion window given as start and end date strings.
 * buildSeasonalRecord turns that window into a yearly 0/1 seasonal curve, and isInExcludePeriod
 * samples it. The curve must be built after the flag and dates are set. Until then,
 * isInExcludePeriod returns false. write and read persist the settings as key=value lines ending
 * with an end marker. The curve is not written, so an object returned by read has no curve until
 * buildSeasonalRecord is called.
 */
package hec.rss.client;

import hec.heclib.util.HecTime;
import hec.model.SeasonalRecord;
import hec.rss.client.AdjustmentOptions.AdjustmentStrategy;
import hec.rss.client.AdjustmentOptions.ZoneAdjustments;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import rma.util.RMAIO;

public class ReservoirStorageVsYieldAdjustmentOptions implements Cloneable
{
	/**
	 * read does not look for this begin marker; it only stops at the end marker or at end of
	 * input.
	 */
	public static final String ADJUSTMENT_OPTIONS_BEGIN = "AdjustmentOptionsBegin";
	private static final String ADJUSTMENT_OPTIONS_END = "AdjustmentOptionsEnd";
	private AdjustmentStrategy adjustmentStrategy;
	private boolean excludePeriod;
	private String startDate;
	private String endDate;
	/**
	 * Stays null until buildSeasonalRecord runs with excludePeriod set; copies made by copy share
	 * this same instance.
	 */
	private SeasonalRecord seasonalRecord;
	private ZoneAdjustments zoneAdjustments;
	

	ReservoirStorageVsYieldAdjustmentOptions()
	{
	}
	
	final void setZoneAdjustments(ZoneAdjustments zoneAdjustments)
	{
		this.zoneAdjustments = zoneAdjustments;
	}
	
	public ZoneAdjustments getZoneAdjustments()
	{
		return zoneAdjustments;
	}

	public AdjustmentStrategy getAdjustmentStrategy()
	{
		return adjustmentStrategy;
	}

	final void setAdjustmentStrategy(AdjustmentStrategy adjustmentStrategy)
	{
		this.adjustmentStrategy = adjustmentStrategy;
	}

	final boolean getExcludePeriod()
	{
		return excludePeriod;
	}

	final void setExcludePeriod(boolean excludePeriod)
	{
		this.excludePeriod = excludePeriod;
	}

	final String getStartDate()
	{
		return startDate;
	}

	final void setEndDate(String endDate)
	{
		this.endDate = endDate;
	}

	final String getEndDate()
	{
		return endDate;
	}

	final void setStartDate(String startDate)
	{
		this.startDate = startDate;
	}
	
	/**
	 * Breakpoints are minutes from the start of the year, running from 1 up to 60*24*365 = 525600,
	 * with one day of ramp on each side of the window. The record uses interpolation type 2.
	 * Nothing happens when excludePeriod is false, so any earlier record is kept.
	 */
	public void buildSeasonalRecord()
	{
		if(excludePeriod)
		{
			HecTime start = new HecTime(startDate);
			HecTime end = new HecTime(endDate);
			double[] data = new double[6];
			int[] cdTime = new int[6];
			cdTime[0] = 1;
			cdTime[5] = 60*24*365;  //end of year
			// Window inside one year. Example: start day 263 and end day 359 give breakpoints 1,
			// 262*1440, 263*1440, 359*1440, 360*1440 and 525600 with values 0,0,1,1,0,0.
			if(start.dayOfYear() <= end.dayOfYear()) //20Sept to 25 Dec
			{
				cdTime[1] = (start.dayOfYear()-1)*60*24;
				cdTime[2] = start.dayOfYear()*60*24;
				cdTime[3] = end.dayOfYear()*60*24;
				cdTime[4] = (end.dayOfYear()+1)*60*24;
				data[0] = 0; //step down
				data[1] = 0;
				data[2] = 1; //pool
				data[3] = 1;
				data[4] = 0;
				data[5] = 0;
				
			}
			else //28Dec to 30May
			{
				// Window wraps past year end, so the curve is 1 from the year start to the end
				// day, 0 between, and 1 again from the start day on. Example: start day 362 and
				// end day 150 give breakpoints 150*1440, 151*1440, 361*1440 and 362*1440.
				cdTime[1] = end.dayOfYear()*60*24;
				cdTime[2] = (end.dayOfYear()+1)*60*24;
				cdTime[3] = (start.dayOfYear()-1)*60*24;
				cdTime[4] = start.dayOfYear()*60*24;
				data[0] = 1; //step up
				data[1] = 1;
				data[2] = 0; //pool
				data[3] = 0;
				data[4] = 1;
				data[5] = 1;
			}
			seasonalRecord = new SeasonalRecord();
			seasonalRecord.setArrays(cdTime, data);
			seasonalRecord.setInterpolationType(2);
		}
	}
	
	/**
	 * True only when the flag is set, the curve exists, and the sampled value is above 0.5, the
	 * midpoint between the 0 and 1 levels.
	 */
	public boolean isInExcludePeriod(HecTime time)
	{
		boolean retval = false;
		if(excludePeriod && seasonalRecord != null)
		{
			double val = seasonalRecord.interpolate(time);
			if(val > 0.5)
			{
				retval = true;
	    	}
		}
		return retval;
	}
 	

	/**
	 * Null fields are written as the text "null" by string concatenation. The enum values go out
	 * through toString, which is what read matches against.
	 */
	public void write(BufferedWriter bw) throws IOException
	{
		bw.write(ADJUSTMENT_OPTIONS_BEGIN);
		bw.newLine();
		bw.write("AdjustmentStrategy=" + adjustmentStrategy);
		bw.newLine();
		bw.write("HasExcludePeriod=" + excludePeriod);
		bw.newLine();
		bw.write("Start=" + startDate);
		bw.newLine();
		bw.write("End=" + endDate);
		bw.newLine();
		bw.write("ZoneAdjustmentType=" + zoneAdjustments);
		bw.newLine();
		bw.write(ADJUSTMENT_OPTIONS_END);
		bw.newLine();
	}
	
	/**
	 * Keys match without regard to case. Unknown keys are skipped, and keys that are absent leave
	 * the field null or false.
	 */
	public static ReservoirStorageVsYieldAdjustmentOptions read(BufferedReader br) throws IOException
	{
		ReservoirStorageVsYieldAdjustmentOptions options = new ReservoirStorageVsYieldAdjustmentOptions();
		String line;
		while((line = br.readLine()) != null)
		{
			if(ADJUSTMENT_OPTIONS_END.equalsIgnoreCase(line))
			{
				break;
			}
			String type = RMAIO.getType(line, "=");
			String value = RMAIO.getParam(line, "=");
			if("AdjustmentStrategy".equalsIgnoreCase(type))
			{
				// Any strategy text that matches neither name falls back to SLIDE_PATTERN.
				AdjustmentStrategy strategy =  AdjustmentStrategy.SLIDE_PATTERN;
				if(strategy.toString().equalsIgnoreCase(value))
				{
					strategy = AdjustmentStrategy.SLIDE_PATTERN;
				}
				else if(AdjustmentStrategy.PROPORTIONALLY_SCALE.toString().equalsIgnoreCase(value))
				{
					strategy = AdjustmentStrategy.PROPORTIONALLY_SCALE;
				}
				options.setAdjustmentStrategy(strategy);
			}
			if("HasExcludePeriod".equalsIgnoreCase(type))
			{
				boolean hasExcludePeriod = RMAIO.parseBoolean(value, false);
				options.setExcludePeriod(hasExcludePeriod);
			}
			if("Start".equalsIgnoreCase(type))
			{
				options.setStartDate(value);
			}
			if("End".equalsIgnoreCase(type))
			{
				options.setEndDate(value);
			}
			if("ZoneAdjustmentType".equalsIgnoreCase(type))
			{
				ZoneAdjustments zAdj = ZoneAdjustments.parseZoneAdjustments(value);
				options.setZoneAdjustments(zAdj);
			}
		}
		return options;
	}
	
	/**
	 * Start and end dates are left null here, so buildSeasonalRecord should not be relied on until
	 * dates are set.
	 */
	static ReservoirStorageVsYieldAdjustmentOptions createDefault()
	{
		ReservoirStorageVsYieldAdjustmentOptions options = new ReservoirStorageVsYieldAdjustmentOptions();
		//default is slide
		options.setAdjustmentStrategy(AdjustmentStrategy.SLIDE_PATTERN);
		//dont exclude period by default
		options.setExcludePeriod(false);
		
		options.setZoneAdjustments(ZoneAdjustments.COLLAPSE_ZONES);
		return options;
	}
	
	/**
	 * Object.clone copies fields shallowly. Because the class implements Cloneable the catch is
	 * not reached in practice, but if it were, null would be returned.
	 */
	public ReservoirStorageVsYieldAdjustmentOptions copy()
	{
		ReservoirStorageVsYieldAdjustmentOptions copy = null;
		try
		{
			copy = (ReservoirStorageVsYieldAdjustmentOptions) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return copy;
	}

	/**
	 * Delegates to copy, which calls Object.clone directly, so the two methods do not recurse into
	 * each other.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return copy();
	}
}
