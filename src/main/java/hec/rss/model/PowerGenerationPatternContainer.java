/*
 * Holds a table of daily hourly power-generation patterns keyed by a start date in minutes, and
 * turns them into per-step values for a run window or a single step. With the seasonal flag off,
 * every lookup uses the earliest key. With it on, a lookup uses the latest key at or before the
 * time. fillPatternTS walks a window and maps 24 hourly values onto the time step. When local
 * generation is on, it sums the patterns of the reservoirs in resIds instead.
 * computePatternValueForStep builds a 24- or 168-hour pattern and scales its remaining steps to a
 * daily volume within per-step minimum and maximum curves.
 */
package hec.rss.model;

import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.io.AsciiSerializable;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import rma.util.RMASort;

public class PowerGenerationPatternContainer implements AsciiSerializable, AltInputReportInfc, Cloneable
{
	/**
	 * When true, getGenPatternForDay and computePowerGenPattern choose the entry by date;
	 * otherwise they always take the lowest key.
	 */
	boolean	m_systemPwrGenSeasonal	= false;
	/**
	 * Keys are Integer minutes, built by generateTime as the day number of DDMMM in year 1900
	 * times 1440; values are SystemPwrGenerationPattern entries.
	 */
	Map m_pwrGenPatternTable = new Hashtable();
	/**
	 * These three fields are transient, so Java serialization skips them; they only drive
	 * fillPatternTSByLocal.
	 */
	private transient boolean useLocalGeneration = false;
	private transient int[] resIds = null;
	private transient Hashtable<Object,PowerGenerationPatternContainer> resPatternContainer = null;
	
	public PowerGenerationPatternContainer()
	{
		createDefaultData();
	}
	
	public void setUseLocalGeneration(boolean useCache)
	{
		this.useLocalGeneration = useCache;
	}
	
	public void setResIds(int[] ids){
		resIds = ids;
	}
	
	public void setResPatternContainer(Hashtable<Object,PowerGenerationPatternContainer> container){
		resPatternContainer = container;
	}
	
	/**
	 * Precondition: patternValues must hold at least getNumSteps()+1 entries, since every step
	 * index is written. Without ids or a container, each step gets 1.0. Otherwise each reservoir's
	 * series is computed into its own array and added in, so the result is a sum over reservoirs.
	 * A reservoir with no container adds 1.0 per step.
	 */
	public void fillPatternTSByLocal(RunTimeWindow window, double[] patternValues)
	{
		if(window == null || patternValues == null){
			return;
		}
		else if(resIds == null || resPatternContainer == null){
			Arrays.fill(patternValues, 1.0);
			return;
		}
		else{
			int numberSteps = window.getNumSteps();
			// Cleared first, because the loop below only adds to it.
			Arrays.fill(patternValues,0.);
			int size = resIds.length;
			doubleArrayContainer[] resPatterns = new doubleArrayContainer[size];
			for(int i = 0; i < size; i++){
				resPatterns[i] = new doubleArrayContainer();
				resPatterns[i].array = new double[numberSteps+1];
				PowerGenerationPatternContainer container = resPatternContainer.get(new Integer(resIds[i]));
				if(container != null){
					container.fillPatternTS(window, resPatterns[i].array);
				}
				else{
					Arrays.fill(resPatterns[i].array, 1.0); 
				}
				for(int j = 0; j <= numberSteps; j++){
					patternValues[j] += resPatterns[i].array[j]; 
				}
			}
		}
	}
	
	/**
	 * Values are labelled by interval end, so a step at 01:00 takes hour 0 and midnight takes hour
	 * 23. Sub-hourly steps each get the full hourly value, and steps longer than an hour sum their
	 * hours. If patternValues is short, the step count is cut to fit.
	 */
	public void fillPatternTS(RunTimeWindow window, double[] patternValues)
	{
		if(useLocalGeneration){
			fillPatternTSByLocal(window, patternValues);
			return;
		}
		
		if(window == null || patternValues == null){
			return;
		}

		int numberSteps = window.getNumSteps();
		if(patternValues.length < numberSteps+1){
			numberSteps = patternValues.length - 1;
		}
		int timeStep = window.getTimeStepSeconds();
		int timeStepsInDay = 86400 / timeStep;
		HecTime time = window.getTimeAtStep(0);
		double[] patternForDay = new double[24];
		getPatternForDay(time,patternForDay);
		
		int stepsInHour = 3600 / timeStep;
		int hoursInStep = timeStep / 3600;
		for(int i=0;i<=numberSteps;++i)
		{
			time=window.getTimeAtStep(i);
			int index=time.secondsSinceMidnight();
			// Midnight counts as the end of the day (86400), so it falls in hour 23 of the current
			// pattern rather than starting a new one.
			if(index==0) index=86400;
			// The first step after midnight reloads the pattern for the new date; the pattern
			// loaded before the loop covers step 0 and the rest of the first day.
			if(index==timeStep) getPatternForDay(time,patternForDay); // beginning of the day - get new pattern
			if (timeStep<3600)
			{
				int hour=index/3600;
				// A time exactly on the hour closes the previous hour: with a 900 s step, 00:15
				// gives hour 0 and 01:00 also gives hour 0.
				if(index%3600==0) --hour;
				patternValues[i]=patternForDay[hour];
			}
			else if (timeStep==3600)
				patternValues[i]=patternForDay[index/timeStep-1];
			else{
				patternValues[i]=0.;
				// Example with a 21600 s step: 06:00 gives hour 0 and sums pattern[0..5]; midnight
				// gives 86400/21600-1 = 3 and sums pattern[18..23].
				int hour = index/timeStep - 1;
				for(int j = 0; j < hoursInStep;++j){
					patternValues[i]+=patternForDay[hour*hoursInStep + j];
				}
			}
		}
	}
	
	/**
	 * The 01JAN entry keeps the table non-empty, because lookups below read keys[0].
	 */
	private void createDefaultData()
	{
		m_pwrGenPatternTable.put(new Integer(generateTime("01JAN")), new SystemPwrGenerationPattern());
	}
	public void setPwrGenPattern(String datestr, SystemPwrGenerationPattern pwrgenpat)
	{
		if(datestr == null || pwrgenpat == null){
			return;
		}
		m_pwrGenPatternTable.put(new Integer(generateTime(datestr)), pwrgenpat);
	}
	/**
	 * The default entry is restored after clearing, so the table never stays empty through this
	 * method.
	 */
	public void clearPwrGenPatterns()
	{
		try{
			m_pwrGenPatternTable.clear();
		}catch(Exception ex){};
		createDefaultData();
	}
	public Map getPowerGenerationTable()
	{
		return m_pwrGenPatternTable;
	}
	/**
	 * Turns each sorted key back into a day number and keeps the first five characters of its
	 * style-4 date text, in the same order as getPwrGenPatternTimes.
	 */
	public String[] getPwrGenPaternDates()
	{
		Set keys = m_pwrGenPatternTable.keySet();

		int[] key = getPwrGenPatternTimes();
		String[] date_key = new String[key.length];
		for(int i=0;i<key.length;++i) 
			date_key[i] = HecTime.juldat(key[i]/1440, 4).substring(0,5);
		return date_key;
	}
	/**
	 * Sorted ascending, so index 0 is the earliest date and the backward scans below find the
	 * latest start at or before a time.
	 */
	public int[] getPwrGenPatternTimes()
	{
		Set keys = m_pwrGenPatternTable.keySet();
		int[] tmpkey = new int [keys.size()];
		int i=0;
		for(Iterator iter = keys.iterator(); iter.hasNext();)
		{
			tmpkey[i++] = ((Integer)iter.next()).intValue();
		}
		Arrays.sort(tmpkey);
		return tmpkey;
	}
	private int generateTime(String datestr)
	{
		int[] jndat = new int[1];
		HecTime.datjul(datestr + "1900", jndat);
		// Days are scaled to minutes so keys compare directly with dayOfYear*1440 plus minutes
		// since midnight.
		return jndat[0]*1440;
	}
	public SystemPwrGenerationPattern getPwrGenPattern(String datestr)
	{
		return (SystemPwrGenerationPattern)m_pwrGenPatternTable.get(new Integer(generateTime(datestr)));
	}
	public boolean isSystemPwrGenarationPatternSeasonal()
	{
		return m_systemPwrGenSeasonal;
	}
	public void setSystemPwrGenearationPatternSeasonal(boolean flag)
	{
		m_systemPwrGenSeasonal	=	flag;	
	}
	/**
	 * Example: with keys for 01JAN and 01JUN and the seasonal flag on, a March time picks the
	 * 01JAN entry. A time before every key falls back to the earliest entry, because ref starts at
	 * 0.
	 */
	public SystemPwrGenerationPattern getGenPatternForDay(HecTime time)
	{
		if(time == null){
			return null;
		}
		int[] keys = getPwrGenPatternTimes();
		if(m_systemPwrGenSeasonal)
		{
			int t	=	time.dayOfYear() * 1440 + time.minutesSinceMidnight();
			int ref=0;
			for(int i=keys.length-1;i>=0;--i)
				if(t>=keys[i])
				{
					ref	=	i;
					break;
				}
			return (SystemPwrGenerationPattern)m_pwrGenPatternTable.get(new Integer(keys[ref]));
		}
		else
		{
			return (SystemPwrGenerationPattern)m_pwrGenPatternTable.get(new Integer(keys[0]));
		}
	}

	/**
	 * Returns false and leaves pattern untouched when the time is null, the array is not exactly
	 * 24 long, or no entry is found. The pattern gets day-of-week plus one as its day number.
	 */
	public boolean getPatternForDay(HecTime time, double[] pattern)
	{
		SystemPwrGenerationPattern genert_pat;
		if(time == null){
			return false;
		}
		else if(pattern == null || pattern.length != 24){
			return false;
		}
		else if((genert_pat=getGenPatternForDay(time))==null){
			return false;
		}
		return genert_pat.getPatternForDay(RunTimeStep.getDayOfWeek(time)+1, pattern);
	}
	/**
	 * Picks the seasonal entry in one of two ways and delegates the computation to it. Upper
	 * methods 11 and 13 use the step's own time. Other methods move back to weekday lowerMethod,
	 * then up to seven days forward to weekday firstIndex, and use that day's date. If no day
	 * matches, t2 stays 0 and the earliest entry is used.
	 */
	public double[][] computePowerGenPattern(RunTimeStep step, double inflow, int upperMethod, int lowerMethod, int firstIndex, double PRMax, double PRMin, double PRDaily, int curtailableFirst, int curtailableLast)
	{
		HecTime time	=	step.getHecTime();
		int t	=	time.dayOfYear() * 1440 + time.minutesSinceMidnight();
		int[] keys = getPwrGenPatternTimes();
		if(m_systemPwrGenSeasonal)
		{
			int ref=0;
			if (upperMethod==11 || upperMethod==13)  // pattern month is determined by step time
			{
				for(int i=keys.length-1;i>=0;--i)
					if(t>=keys[i])
					{
						ref	=	i;
						break;
					}
				return	((SystemPwrGenerationPattern)m_pwrGenPatternTable.get(new Integer(keys[ref]))).computePowerGenerationPattern(step, inflow, upperMethod, PRMax, PRMin, PRDaily, curtailableFirst, curtailableLast);
			}
			else                            // pattern month is determined by the chosen weekday
			{
				HecTime workTime = new HecTime(time);
				// With increment 3, subtract and add move by whole days, matching the
				// increment-to-unit mapping in getPattern.
				workTime.setTimeIncrement(3);
				int dayOfWeek   = RunTimeStep.getDayOfWeek(time);
				int daysForward = dayOfWeek - lowerMethod;
				// Wraps the difference into 0..6; for example weekday 2 with lowerMethod 5 gives
				// -3, then 4 days back.
				if(daysForward<0) daysForward	= 7 + daysForward;
				workTime.subtract(daysForward);             // get monthly pattern day to use for pattern selection
				int t2 = 0;                                 // get minute day of year
				for(int j=0;j<7;++j)
				{
					if(RunTimeStep.getDayOfWeek(workTime)==firstIndex)
					{
						t2	=	workTime.dayOfYear() * 1440 + workTime.minutesSinceMidnight();
						break;
					}
					workTime.add(1);
				}
				for(int i=keys.length-1;i>=0;--i)  // select pattern for month
					if(t2>=keys[i])
					{
						ref	=	i;
						break;
					}
				return	((SystemPwrGenerationPattern)m_pwrGenPatternTable.get(new Integer(keys[ref]))).computePowerGenerationPattern(step, inflow, upperMethod, PRMax, PRMin, PRDaily, curtailableFirst, curtailableLast);
			}
		}
		else
		{
			return	((SystemPwrGenerationPattern)m_pwrGenPatternTable.get(new Integer(keys[0]))).computePowerGenerationPattern(step, inflow, upperMethod, PRMax, PRMin, PRDaily, curtailableFirst, curtailableLast);
		}
	}

	/**
	 * Converts the hourly pattern to this step size, then adjusts everything from stepIndex to the
	 * end and returns that step's value. upperBounds and lowerBounds must match the converted
	 * length; otherwise scalePattern returns without adjusting. Returns negative infinity when no
	 * entry applies to the step's day.
	 */
	public double computePatternValueForStep(RunTimeStep step, int upperMethod, int intervalType, int startDay, double[] upperBounds, double[] lowerBounds, double inflow, double PRDaily, int stepIndex)
	{
		double[] pattern = getPattern(step,intervalType,startDay);
		int numberDays = pattern.length/24;
		int timeStep = step.getTimeStepSeconds();
		int stepsInDay = 86400 / timeStep;
		double[] adjusted_pattern = new double[numberDays*stepsInDay];
		int totalStepsInPattern= numberDays * stepsInDay;
		if (timeStep==3600)         // hourly - copy values
			System.arraycopy(pattern,0,adjusted_pattern,0,pattern.length);
		else if(timeStep<3600)       // shorter than hourly - disaggregate
		{
			int stepsPerHour=3600/timeStep;
			for(int j=0;j<totalStepsInPattern;++j)
			{
				// Each hour is split evenly; with a 900 s step an hourly value of 8 gives 2 in
				// each of its four steps.
				adjusted_pattern[j]	=	pattern[j/stepsPerHour] / stepsPerHour;
			}
		}
		else                                              // pattern greater than hourly - sum values
		{
			int hoursInStep=timeStep/3600;
			for(int j=0;j<totalStepsInPattern;++j)
			{
				adjusted_pattern[j]=0.;
				for(int k=0;k<hoursInStep;++k)
					adjusted_pattern[j] += pattern[k + j*hoursInStep]; 
			}
		}
		SystemPwrGenerationPattern pgen_pat;
		if ((pgen_pat=getGenPatternForDay(step.getHecTime()))==null)
			return Double.NEGATIVE_INFINITY;
		int adjustMethod = pgen_pat.getPwrPatternAdjustMethod();
		// Method 1 calls scalePattern directly, and every other method reaches it through
		// slidePattern, so both branches give the same result.
		if(adjustMethod == 1)
			scalePattern(adjusted_pattern, PRDaily, stepIndex, adjusted_pattern.length - stepIndex, upperBounds, lowerBounds);
		else
			slidePattern(adjusted_pattern, PRDaily, stepIndex, adjusted_pattern.length - stepIndex, upperBounds, lowerBounds);
		return adjusted_pattern[stepIndex];
	}
	/**
	 * Rescales pattern over [pstHour, end) so its total nears patDaily while staying between
	 * patmin and patmax, working in place. Mismatched bound lengths or a start past the end leave
	 * it unchanged. A negative start is clamped to 0.
	 */
	public static void scalePattern(double[] pattern, double patDaily, int pstHour, int nhrs, double[] patmax, double[] patmin)
	{
		if(pattern == null || patmax == null || patmin == null){
			System.out.println("PowerGenerationPatternContainer.scalePattern - missing pattern patmax or patmin");
			return;
		}
		int patLength = pattern.length;
		if(patmax.length != patLength || patmin.length != patLength){
			return;
		}
		if (pstHour>=patLength)                      // start lies beyond the pattern - nothing to compute
			return;
		else if(pstHour<0){
			pstHour = 0;
		}
		int end = patLength;
		if(pstHour + nhrs < patLength){
			end = pstHour + nhrs;
		}
		double minVolume = 0.;
		double maxVolume = 0.;
		double inPatternVol = 0.;
		for(int i = pstHour; i < end; ++i){
			inPatternVol += pattern[i];
			minVolume += patmin[i];
			maxVolume += patmax[i];
		}
		// A window with no positive volume gets 1 in its first step, so the ratios below have a
		// nonzero divisor.
		if(inPatternVol <= 0.){
			pattern[pstHour] = 1.;
			inPatternVol = 1.;
		}
		// If even the maximum curve cannot exceed the target, the window simply takes the maximum
		// values.
		if(maxVolume <=patDaily){                            // maximum pattern values OK - just copy to adjusted pattern
			System.arraycopy(patmax,pstHour,pattern,pstHour,end - pstHour);  
			return;
		}
		else if(minVolume <= 0.){                         // no minimum values exceed zero - scale to maximum pattern
			double ratio = patDaily/inPatternVol;
			for(int i = pstHour; i < end; ++i){
				pattern[i] *= ratio;
			}
			limitToPattern(pattern, patmax, pstHour, nhrs, patDaily);
			return;
		}
		else if(minVolume >= patDaily){                   // minimum pattern values already exceed limit - scale to minimum pattern
			double ratio = patDaily/inPatternVol;
			for(int i = pstHour; i < end; ++i){
				pattern[i] *= ratio;
			}
			limitToPattern(pattern, patmin, pstHour, nhrs, patDaily);
			return;
		}
		// Each ratio is the scale factor at which a step reaches its minimum; -1 marks steps with
		// no minimum or no positive value, and these sort first.
		double[] interim_ratios = new double[end - pstHour];       // interim ratios of minimum pattern values to pattern values
		for(int i=pstHour; i<end; ++i)
		{
			if(patmin[i] == Double.NEGATIVE_INFINITY || patmin[i] < 0.)
			{
				interim_ratios[i-pstHour] = -1.;           // no minimum pattern value for step
				continue;
			}
			if(i<pstHour || pattern[i]<=0.)                    // no positive pattern value for step
				interim_ratios[i-pstHour] = -1.;           
			else
				interim_ratios[i-pstHour] = patmin[i]/pattern[i];
		}
		double[] sorting_vector		=	new double[end - pstHour];            // pairs to sort with interim ratios on
		System.arraycopy(pattern, pstHour, sorting_vector, 0, end - pstHour);
		RMASort.quickSort(interim_ratios, sorting_vector, true);  // sort interim ratios and pattern value pairs
		double[] patsums = new double[end - pstHour];
		// After sorting, sorting_vector holds running pattern totals and patsums[i] holds the
		// volume when scaling by interim_ratios[i]. At that ratio, steps with lower ratios scale
		// and the rest sit at their minimum. Example: pattern [1,2], minimum [1,1] gives sorted
		// ratios [0.5,1], totals [2,3], and sums [2,3].
		for(int i = 0; i < end - pstHour; ++i)
		{
			if(interim_ratios[i]<0.) sorting_vector[i] = 0.;
			else if(i>0)
				sorting_vector[i] += sorting_vector[i-1];
			if(i==0)                                      // if first position - set sum to the minimum volume
				patsums[i]            	= minVolume;
			else			// sum minimums plus remaining var pattern up to next switch to new minimum
				patsums[i] = patsums[i-1] + (interim_ratios[i]-interim_ratios[i-1])*sorting_vector[i-1];
		}
		int p=0;                                          // reset p to first position
		for(p=0;p<((end - pstHour)-1);++p)         // march through pattern sums to find level that exceeds daily pattern
		{
			if(patsums[p+1]>patDaily)
				break;
		}
		// Interpolates within the bracket: for a target of 2.5 in the example above, p = 0 and the
		// ratio is (2.5-2)/2 + 0.5 = 0.75. This gives [1,1.5] after the floor, a total of 2.5.
		double ratio	=	(patDaily-patsums[p])/sorting_vector[p] + interim_ratios[p];
		if (ratio<0)
		{
			int q	=	end - pstHour - 1;
			ratio	=	(patDaily-patsums[q])/sorting_vector[q] + interim_ratios[q];
		}
		// Scales every step, raises any step below its minimum up to it, then caps against the
		// maximum.
		for(int i=pstHour;i<end;++i)                   // apply computed ratio to all pattern positions for full step
		{
			pattern[i] *= ratio;
			if(pattern[i] < patmin[i]){         // but don't have any values that are lower than minimum pattern values
				pattern[i] = patmin[i];         // or higher than the maximum pattern values
			}
		}
		limitToPattern(pattern, patmax, pstHour, nhrs, patDaily);
	}

	/**
	 * Caps each step in the window at allowed_max_pat and spreads the excess into the nearest
	 * steps before and after that still have room. When both have room the excess is split evenly,
	 * and any overflow crosses to the other side. Example: maximum [5,5,5] and pattern [3,8,4] end
	 * as [5,5,5]. Excess that finds no room is dropped. pstHour is not clamped here, so callers
	 * pass a start of 0 or more.
	 */
	public static void limitToPattern(double[] pattern, double[] allowed_max_pat, int pstHour, int nhrs, double patdaily)
	{
		int patLength = pattern.length;
		int endRef=patLength;
		if(pstHour+nhrs<patLength)
			endRef	=	pstHour + nhrs;
		for(int i=pstHour;i<endRef;++i)
		{
			double pattern2check = pattern[i];
		}
		for(int i=pstHour;i<endRef;++i)                     // run through intervals and treat upper pattern as max curve
			if(pattern[i]>allowed_max_pat[i])
			{
				double excess=pattern[i]-allowed_max_pat[i];
				pattern[i]=allowed_max_pat[i];
				int count = 0;                        // find hours that are below the maximum value and spill excess
				// count bounds the search loop at endRef passes, and each pass fills at most one
				// step on each side.
				while(excess>0. && count++<endRef)   // into those hours - cascades values in both directions
				{
					// look backward
					int p=i;
					double g=0.;
					int guide=-1;	
					while(--p>=pstHour)
						if(pattern[p]<allowed_max_pat[p])
						{
							guide=p;
							g=allowed_max_pat[p]-pattern[p];
							break;
						}
					p=i;
					// look forward
					double g2=0.;
					int guide2=-1;
					while(++p<endRef)
						if(pattern[p]<allowed_max_pat[p])
						{
							guide2=p;
							g2=allowed_max_pat[p]-pattern[p];
							break;
						}
					if(guide<0 && guide2<0){
						break;
					}
					// have room both directions
					if(guide>=0 && guide2>=0)
					{
						// not enough room both places
						if(g+g2<excess)
						{
							pattern[guide]=allowed_max_pat[guide];	
							pattern[guide2]=allowed_max_pat[guide2];					
							excess-=(g+g2);						
						}
						// both guides
						else
						{
							pattern[guide]+=(excess/2.);
							if(pattern[guide]>allowed_max_pat[guide])
							{
								pattern[guide2]+=(pattern[guide]-allowed_max_pat[guide]);
								pattern[guide]=allowed_max_pat[guide];
							}
							pattern[guide2]+=(excess/2.);
							if(pattern[guide2]>allowed_max_pat[guide2])
							{
								pattern[guide]+=(pattern[guide2]-allowed_max_pat[guide2]);
								pattern[guide2]=allowed_max_pat[guide2];
							}
							excess=0.;
						}
					}
					// room in one direction
					else if (guide>=0)
					{
						// room for all
						if(excess<=g)
						{		
							pattern[guide]+=excess;
							excess=0.;
						}
						// not enough room
						else
						{
							pattern[guide]+=g;
							excess-=g;
						}
					}
					else
					{
						// room for all
						if(excess<=g2)
						{
							pattern[guide2]+=excess;
							excess=0.;
						}
						// not enough room
						else
						{
							pattern[guide2]+=g2;				// and go find another spot to ask for room
							excess-=g2;	
						}
					}
				}
			}
		for(int i=pstHour;i<endRef;++i)
		{
			double pattern2check=pattern[i];
		}
	}
	void slidePattern(double[] pattern, double file_adjusted_vol,int pstHour, int nhrs, double[] pat_max, double[] pat_min)
	{
		scalePattern(pattern, file_adjusted_vol, pstHour, nhrs, pat_max, pat_min);
	}
	public double[] computeAdjustedPattern(double[] pattern, double inflow, double patthold, double min_daily, int tblock, int nblock)
	{
		return null;
	}
	/**
	 * intervalType 2 builds 168 hourly values, seven daily patterns starting from the latest day
	 * whose day number, day-of-week plus one, equals startDay. Example: day 4 with startDay 2
	 * starts two days back, and day 1 with startDay 3 wraps to five days back. Any other type
	 * gives the current day's 24 values.
	 */
	public double[] getPattern(RunTimeStep step, int intervalType, int startDay)
	{
		HecTime time=step.getHecTime();
		double[] pattern;
		if (intervalType==2)
		{
			double[] day_pat = new double[24];
			pattern = new double[168];
			int forward = RunTimeStep.getDayOfWeek(time)+1 - startDay;
			if (forward<0) forward+=7;

			HecTime workTime = new HecTime(time);
			int timeIncrement = workTime.getTimeIncrement();
			// Converts one day into the HecTime's increment unit (3 days, 2 hours, 1 minutes, 0
			// seconds), so subtract and add move whole days.
			int minForward = 1440;
			if (timeIncrement==3) minForward = 1;
			else if (timeIncrement==2) minForward =24;
			else if (timeIncrement==1) minForward =1440;
			else if (timeIncrement==0) minForward =86400;
			workTime.subtract(minForward*forward);
			
			for(int j=0;j<7;++j)
			{
				getPatternForDay(workTime, day_pat);
				System.arraycopy(day_pat,0,pattern,j*24, day_pat.length);
				workTime.add(minForward);
			}
		}
		else
		{
			pattern = new double[24];
			getPatternForDay(step.getHecTime(),pattern);
		}
		return pattern;
	}

	@Override
	public Object clone()
	{
		PowerGenerationPatternContainer obj;
		try {
			obj = (PowerGenerationPatternContainer)super.clone();
		} catch (Exception e) {
			return null;
		}
		Set keys = m_pwrGenPatternTable.keySet();
		Iterator iterator = keys.iterator();
		Map aMap = new Hashtable();
		while(iterator.hasNext())
		{
			Object key = iterator.next();
			SystemPwrGenerationPattern pat = (SystemPwrGenerationPattern)m_pwrGenPatternTable.get(key);
			aMap.put(key, pat.clone());
		}
		obj.m_pwrGenPatternTable = aMap;
		return obj;
	}
	/**
	 * Reads a field of this object by reflection, giving null when access is denied.
	 */
	public Object getFieldObject(Field field) {
		try {
			return field.get(this);
		}
		catch (IllegalAccessException ex) {
			return null;
		}
	}
	/**
	 * Writes a field by reflection; returns false instead of throwing when access is denied or the
	 * value does not fit the field's type.
	 */
	public boolean setFieldObject(Field field, Object value) {
		try {
			field.set(this, value);
			return true;
		}
		catch (IllegalAccessException ex) {
			return false;
		}
		catch (IllegalArgumentException ex2) {
			return false;
		}
	}
	@Override
	public void outputReport(AlternativeInputReport writer, org.jdom.Element top)
	{
		top.setAttribute("UseSeasonalVariation", Boolean.toString(m_systemPwrGenSeasonal));
		
		Object[] keys = m_pwrGenPatternTable.keySet().toArray();
		for(int i=0;i<keys.length;++i)
		{			
			Object key = keys[i];
			if(key instanceof Integer){
				Object value = m_pwrGenPatternTable.get(key);
				if(value != null && value instanceof SystemPwrGenerationPattern){
					SystemPwrGenerationPattern pattern = (SystemPwrGenerationPattern)value;
					org.jdom.Element spg_pattern_like_element = new org.jdom.Element("Table");
					spg_pattern_like_element.setAttribute("Date", ((Integer)key).toString());
					spg_pattern_like_element.setAttribute("Pattern_Type", Integer.toString(pattern.m_patternType));
					spg_pattern_like_element.setAttribute("Pattern_Adjustment_Method", Integer.toString(pattern.m_pwrPatternAdjustMethod));
					top.addContent(spg_pattern_like_element);
					XMLUtilities.createArrayElements(spg_pattern_like_element, pattern.m_powerGenPattern);
				}
			}
		}
	}
}
