package hec.rss.plugins.montecarlo.model;

import hec.heclib.util.HecTime;
import hec.model.RunTimeStep;
import hec.model.SeasonalRecord;
import hec.statistics.AbstractContDist;
import hec.statistics.ClipData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Extension of ClipData that supports seasonal periods 
 * within the minimum and maximum probability
 * and value records. The ClipValue and ClipProb for each 
 * seasonal period don't have to equal each other. The bounds
 * aren't used unless the respective clip is set to true.
 * 
 */
public class SeasonalClipData extends ClipData {
	/**
	 * The value and probability records are kept paired. Setting values recomputes probabilities
	 * through each window's CDF, and setting probabilities recomputes values through invCDF.
	 * Interpolation type 2 is set again whenever a record is replaced or cleared.
	 */
	private SeasonalRecord minValRecord = new SeasonalRecord();
	private SeasonalRecord maxValRecord = new SeasonalRecord();
	private SeasonalRecord minProbRecord = new SeasonalRecord();
	private SeasonalRecord maxProbRecord = new SeasonalRecord();
	private List<HecTime> hecTimes;
	private SeasonalContinuousDistribution distribution;
	
	public SeasonalClipData(SeasonalContinuousDistribution dist) {
		super();
		// One time per distribution window. Filled records get this many points, and point i is
		// evaluated with distribution i.
		hecTimes = dist.getFullHecTimes(); //get hectimes corresponding to distribution windows
		distribution = dist;
		getMinValRecord().setInterpolationType(2);
		getMinProbRecord().setInterpolationType(2);
		getMaxValRecord().setInterpolationType(2);
		getMaxProbRecord().setInterpolationType(2);
	}
	
	/** 
	 * Fills in the entire seasonal period with the specifed values
	 * @param double anyMin
	 */
	public void setMinVal(double anyMin) {
		//create fake mintime to force valid time pairs
		int[] anyMinTimes;
		// The existing times are reused only if there is one per window. Otherwise times are built
		// in minutes from month and day in year 1900, so the year of a window never matters.
		if(minValRecord.getTimeArray() != null && minValRecord.getTimeArray().length == hecTimes.size() ) {
			anyMinTimes = minValRecord.getTimeArray();
		} else {
			anyMinTimes = new int[hecTimes.size()];
			for(int i = 0; i < hecTimes.size(); i++) {
				anyMinTimes[i] = HecTime.iymdjl(1900, hecTimes.get(i).month(), hecTimes.get(i).day()) * 1440; // return in minutes
			}
		}
		double[] anyMins = new double[hecTimes.size()];
		for(int i = 0; i < hecTimes.size(); i++) {
			anyMins[i] = anyMin;
		}
		SeasonalRecord fakeMinCV = new SeasonalRecord();
		fakeMinCV.setArrays(anyMinTimes, anyMins);
		// The seasonal record goes first, which also recomputes the min probabilities. The parent
		// scalar is set after.
		setMinVal(fakeMinCV);
		super.setMinVal(anyMin);
	}

	public SeasonalRecord getMaxValRecord() {
		return maxValRecord;
	}

	public SeasonalRecord getMinValRecord() {
		return minValRecord;
	}

	public SeasonalRecord getMaxProbRecord() {
		return maxProbRecord;
	}

	public SeasonalRecord getMinProbRecord() {
		return minProbRecord;
	}

	public void setMaxVal(double anyMax) {
		//create fake maxtime to force valid time pairs
		int[] anyMaxTimes;
		if(maxValRecord.getTimeArray() != null&& maxValRecord.getTimeArray().length == hecTimes.size()  ) {
			anyMaxTimes = maxValRecord.getTimeArray();
		} else {
			anyMaxTimes = new int[hecTimes.size()];
			for(int i = 0; i < hecTimes.size(); i++) {
				anyMaxTimes[i] = HecTime.iymdjl(1900, hecTimes.get(i).month(), hecTimes.get(i).day()) * 1440; // return in minutes
			}
		}
		double[] anyMaxes = new double[hecTimes.size()];
		for(int i = 0; i < hecTimes.size(); i++) {
			anyMaxes[i] = anyMax;
		}
		SeasonalRecord fakeMaxCV = new SeasonalRecord();
		fakeMaxCV.setArrays(anyMaxTimes, anyMaxes);
		setMaxVal(fakeMaxCV);
		super.setMaxVal(anyMax);
	}
	public void setMinVal(SeasonalRecord minValData) {
		minValRecord = minValData;
		getMinValRecord().setInterpolationType(2);
		// A record with fewer points than windows gets one extra point.
		if(getMinValRecord().size() < hecTimes.size()) {
			padRecord(getMinValRecord());
		}
		clearRecord(minProbRecord);
		computeMinProbs();	
	}
	
	/**
	 * This sets the value of minimum clip
	 * @param minimum clip value represented as boolean
	 */
	public void setMinClip(boolean minimumClip) {
		// Turning min clipping off resets the min probability to 0 in every window, which also
		// rewrites the min values through invCDF.
		super.setMinClip(minimumClip);
		if(!minimumClip) {
			setMinProb(0.0);
		}
	}
	
	/**
	 * Recomputes min probabilities on every call.
	 */
	public boolean hasMinClip() {
		computeMinProbs();
		return super.hasMinClip();
	}

	/**
	 * Computes probabilities of each distribution using the Min Clip Value.
	 */
	private void computeMinProbs() {
		int [] times = minValRecord.getTimeArray();
		if(times == null) {
			return;
		}
		double[] minProbsForIntervals = new double[times.length];
		// Both parent clip flags are cleared during the CDF loop and put back to their saved
		// values afterwards. Each flag must be saved before it is cleared.
		boolean maxWasClipped = super.hasMaxClip();
		super.setMaxClip(false);
		boolean minWasClipped = super.hasMinClip();
		super.setMinClip(false);
		for(int i = 0; i < times.length; i++) {
			// Assumes the record has no more points than the distribution has windows.
			minProbsForIntervals[i] = distribution.getDist(i).getCDF(minValRecord.getDataArray()[i]);
		}
		super.setMaxClip(maxWasClipped);
		super.setMinClip(minWasClipped);
		minProbRecord.setArrays(times, minProbsForIntervals);
	}
	
	public boolean hasMaxClip() {
		computeMaxProbs();
		return super.hasMaxClip();
	}

	/**
	 * Computes probabilities of each distribution using the Max Clip Value.
	 */
	private void computeMaxProbs() {
		int [] times = maxValRecord.getTimeArray();
		if(times == null) {
			return;
		}
		double[] maxProbsForIntervals = new double[times.length];
		boolean minWasClipped = super.hasMinClip();
		super.setMinClip(false);
		boolean maxWasClipped = super.hasMaxClip();
		super.setMaxClip(false);
		for(int i = 0; i < times.length; i++) {
			maxProbsForIntervals[i] = distribution.getDist(i).getCDF(maxValRecord.getDataArray()[i]);
		}
		super.setMinClip(minWasClipped);
		super.setMaxClip(maxWasClipped);
		maxProbRecord.setArrays(times, maxProbsForIntervals);
	}
	
	public void setMinProb(double anyMinProb) {
		//create fake minprobtime to force valid time pairs
		int[] anyMinProbTimes;
		if(minProbRecord.getTimeArray() != null && minProbRecord.getTimeArray().length == hecTimes.size() ) {
			anyMinProbTimes = minProbRecord.getTimeArray();
		} else {
			anyMinProbTimes = new int[hecTimes.size()];
			for(int i = 0; i < hecTimes.size(); i++) {
				anyMinProbTimes[i] = HecTime.iymdjl(1900, hecTimes.get(i).month(), hecTimes.get(i).day()) * 1440; // return in minutes
			}
		}
		double[] anyMinProbs = new double[hecTimes.size()];
		for(int i = 0; i < hecTimes.size(); i++) {
			anyMinProbs[i] = anyMinProb;
		}
		SeasonalRecord fakeMinProbCV = new SeasonalRecord();
		fakeMinProbCV.setArrays(anyMinProbTimes, anyMinProbs);
		setMinProb(fakeMinProbCV);
		super.setMinProb(anyMinProb);
	}

	/**
	 * Turning max clipping off resets the max probability to 1 in every window.
	 */
	public void setMaxClip(boolean maxClipValue) {
		super.setMaxClip(maxClipValue);
		if(!maxClipValue) {
			setMaxProb(1.0);
		}
	}
	
	public void setMaxProb(double anyMaxProb) {
		//create fake maxprobtime to force valid time pairs
		int[] anyMaxProbTimes;
		if(getMaxProbRecord().getTimeArray() != null  && getMaxProbRecord().getTimeArray().length == hecTimes.size() ) {
			anyMaxProbTimes = getMaxProbRecord().getTimeArray();
		} else {
			anyMaxProbTimes = new int[hecTimes.size()];
			for(int i = 0; i < hecTimes.size(); i++) {
				anyMaxProbTimes[i] = HecTime.iymdjl(1900, hecTimes.get(i).month(), hecTimes.get(i).day()) * 1440; // return in minutes
			}
		}
		double[] anyMaxProbs = new double[hecTimes.size()];
		for(int i = 0; i < hecTimes.size(); i++) {
			anyMaxProbs[i] = anyMaxProb;
		}
		SeasonalRecord fakeMaxProbCV = new SeasonalRecord();
		fakeMaxProbCV.setArrays(anyMaxProbTimes, anyMaxProbs);
		setMaxProb(fakeMaxProbCV);
		super.setMaxProb(anyMaxProb);
	}

	/**
	 * Copies the first value of a record to pad it 
	 * to length one greater than its current length.
	 * @param SeasonalRecord record to be changed
	 */
	private static void padRecord(SeasonalRecord record) {
		// Appends the first value so the seasonal cycle wraps, e.g. values [5, 7, 9] become [5, 7,
		// 9, 5]. The record must already have at least one value.
		int[] times = record.getTimeArray();
		int[] paddedTimes = new int[times.length + 1];
		double[] vals = record.getDataArray();
		double[] paddedVals = new double[times.length + 1];
		for(int i = 0; i < times.length; i++) {
			paddedTimes[i] = times[i];
			paddedVals[i] = vals[i];
		}
		paddedVals[times.length] = vals[0];
		record.setArrays(paddedTimes, paddedVals);
	}

	/**
	 * Returns the ClipData interpolated at the given RunTimeStep
	 * @param RunTimeStep step
	 */
	public ClipData getClipData(RunTimeStep step) {
		// Starts from a clone of the default distribution's clip data, so its other settings carry
		// over. Flags and bounds are interpolated at the step.
		ClipData clipValue = (ClipData)distribution.getDefaultDist().getClipData().clone();
		clipValue.setMaxClip(isMaxClipped(step));
		clipValue.setMinClip(isMinClipped(step));
		clipValue.setMaxVal(interpolatedMaxVal(step));
		clipValue.setMinVal(interpolatedMinVal(step));
		return clipValue;
	}

	
	/**
	 * Boolean value of whether the ClipData should be clipped is determined here
	 * Calculations which are dependent on window size happen here and do not happen
	 * in the getClipData(index) method
	 * This method is called by getClipData(RunTimeStep)
	 * @return boolean determine if minimum clipped is necessary (true or false)
	 */
	private boolean isMinClipped(RunTimeStep step) {
		if(getMinProbRecord().getDataArray() == null) {
			return false;
		} else {
			// Min clipping is on only where the interpolated min probability is above 0. Max
			// clipping is on only where the interpolated max probability is below 1.
			if(getMinProbRecord().interpolate(step.getHecTime()) > 0.0) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Boolean value of whether the ClipData has maximum clipped is determined here
	 * Calculations which are dependent on window size happen here and do not happen
	 * in the getClipData(index) method
	 * This method is called by getClipData(RunTimeStep)
	 * @return boolean determine if maximum clipped is necessary (true or false)
	 */
	private boolean isMaxClipped(RunTimeStep step) {
		if (getMaxProbRecord().getDataArray() == null) {
			return false;
		} else {
			if (getMaxProbRecord().interpolate(step.getHecTime()) < 1.0) {
				return true;
			} else {
				return false;
			}
		}
	}

	
	/**
	 * Returns the ClipData for the specified index
	 * @param int index
	 */
	public ClipData getClipData(int index) {
		ClipData clipDataVal = (ClipData)distribution.getDefaultDist().getClipData().clone();
		// Per window, clipping needs both a probability in range at the index and the parent flag
		// set.
		clipDataVal.setMaxClip(getMaxProbRecord().getDataArray() != null && getMaxProbRecord().getDataArray().length > index && getMaxProbRecord().getDataArray()[index] < 1.0 && super.hasMaxClip());
		clipDataVal.setMinClip(getMinProbRecord().getDataArray() != null && getMinProbRecord().getDataArray().length > index && getMinProbRecord().getDataArray()[index] > 0.0 && super.hasMinClip());
		clipDataVal.setMaxVal(maxValueAt(index));
		clipDataVal.setMinVal(minValueAt(index));

		return clipDataVal;
	}

	/**
	 * An index past the record falls back to window 0. With no time array, the parent scalar is
	 * returned.
	 */
	private double maxValueAt(int index) {
		while (maxValRecord.getTimeArray() != null) {
			if (maxValRecord.getTimeArray().length > index) {
				return maxValRecord.getDataArray()[index];
			} else {
				index = 0;
			}
		}
		return getMaxVal();
	}

	private double minValueAt(int index) {
		while (minValRecord.getTimeArray() != null) {
			if (minValRecord.getTimeArray().length > index) {
				return minValRecord.getDataArray()[index];
			} else {
				index = 0;
			}
		}
		return getMinVal();
	}

	/**
	 * Interpolates the maximum value depends on interpolated date.
	 * Hence, size may be dependent on which year is chosen
	 * @param RunTimeStep model 
	 * @return double value of interpolated maximum value
	 */
	private double interpolatedMaxVal(RunTimeStep model) {
		return maxValRecord.interpolate(model);
	}
	
	/**
	 * Interpolates the minimum value depends on interpolated date.
	 * Hence, size may be dependent on which year is chosen
	 * @param RunTimeStep model 
	 * @return double value of interpolated minimum value
	 */
	private double interpolatedMinVal(RunTimeStep model) {
		return minValRecord.interpolate(model);
	}

	/**
	 * Adopts the given record without copying it. The new value record shares its time array, and
	 * a record with no time array throws.
	 */
	public void setMinProb(SeasonalRecord minProbs) {
		this.minProbRecord = minProbs;
		this.minProbRecord.setInterpolationType(2);
		clearRecord(minValRecord);
		double minVals[] = new double[minProbRecord.getTimeArray().length];
		for(int i = 0; i < minProbRecord.getTimeArray().length; i++) {
			minVals[i] = distribution.getDist(i).invCDF(minProbRecord.getDataArray()[i]);
		}
		minValRecord.setArrays(minProbRecord.getTimeArray(), minVals);
	}

	private static void clearRecord(SeasonalRecord record) {
		record.clear();
		record.setInterpolationType(2);
	}

	public void setMaxVal(SeasonalRecord maxValData) {
		maxValRecord = maxValData;
		maxValRecord.setInterpolationType(2);
		if(maxValRecord.size() < hecTimes.size()) {
			padRecord(maxValRecord);
		}
		clearRecord(maxProbRecord);
		computeMaxProbs();	
	}
	
	public void setMaxProb(SeasonalRecord maxProbs) {
		maxProbRecord = maxProbs;
		maxProbRecord.setInterpolationType(2);
		clearRecord(maxValRecord);
		double maxVals[] = new double[maxProbRecord.getTimeArray().length];
		for(int i = 0; i < maxProbRecord.getTimeArray().length; i++) {
			maxVals[i] = distribution.getDist(i).invCDF(maxProbRecord.getDataArray()[i]);
		}
		maxValRecord.setArrays(maxProbRecord.getTimeArray(), maxVals);
	}
	
	/**
	 * Times and distributions are copied deeply, so the clone shares no window data with this
	 * object. Calling hasMinClip and hasMaxClip here recomputes this object's probabilities. All
	 * four records in the clone share one time array.
	 */
	public Object clone() {
		List<HecTime> times = new ArrayList<HecTime>();
		List<AbstractContDist> dists = new ArrayList<AbstractContDist>();
		for(int i = 0; i < hecTimes.size(); i++) {
			times.add((HecTime) hecTimes.get(i).clone());
			dists.add((AbstractContDist) distribution.getDist(i).clone());
		}
		
		SeasonalContinuousDistribution seasonalRiderDist = new SeasonalContinuousDistribution(times, dists, new RunTimeStep(distribution.getRunTimeStep()));
		ClipData cData = new SeasonalClipData( seasonalRiderDist); //making a completely new object from copies of the times and distributions
		((SeasonalClipData)cData).setMinClip(hasMinClip());
		int[] sourceTimes = getMinValRecord().getTimeArray();
		int[] times3 = new int[sourceTimes.length];
		for(int i = 0; i < times3.length; i++) {
			times3[i] = sourceTimes[i];
		}
		((SeasonalClipData)cData).getMinValRecord().setArrays(times3, copyArray(getMinValRecord().getDataArray()));
		((SeasonalClipData)cData).getMinProbRecord().setArrays(times3, copyArray(getMinProbRecord().getDataArray()));
		((SeasonalClipData)cData).setMaxClip(hasMaxClip());
		((SeasonalClipData)cData).getMaxValRecord().setArrays(times3, copyArray(getMaxValRecord().getDataArray()));
		((SeasonalClipData)cData).getMaxProbRecord().setArrays(times3, copyArray(getMaxProbRecord().getDataArray()));
		return cData;
	}

	private static double[] copyArray(double[] sourceValues) {
		double[] values = new double[sourceValues.length];
		for(int i = 0; i < values.length; i++) {
			values[i] = sourceValues[i];
		}
		return values;
	}
	/**
	 * Holds 0 to 2 values, min first, in the same order as getClipParamNames. getSummary pairs the
	 * two arrays by index. Both are evaluated at the distribution's run-time step.
	 */
	public double[] getClipParamVals() {
        int clipCount = 0;
        int clipIndex = 0;
        if (isMinClipped(distribution.getRunTimeStep())) {
       	 clipCount++;
        } 
        if (isMaxClipped(distribution.getRunTimeStep())) {
       	 clipCount++;
        }
        double[] retVal = new double[clipCount];
        if (isMinClipped(distribution.getRunTimeStep())) {
       	 retVal[clipIndex++] = interpolatedMinVal(distribution.getRunTimeStep());
        } 
        if (isMaxClipped(distribution.getRunTimeStep())) {
       	 retVal[clipIndex] = interpolatedMaxVal(distribution.getRunTimeStep());
        }
        return retVal;
	}
    
	public String[] getClipParamNames() {
        int clipCount = 0;
        int clipIndex = 0;
        if (isMinClipped(distribution.getRunTimeStep())) {
       	 clipCount++;
        } 
        if (isMaxClipped(distribution.getRunTimeStep())) {
       	 clipCount++;
        }
        String[] retVal = new String[clipCount];
        if (isMinClipped(distribution.getRunTimeStep())) {
       	 retVal[clipIndex++] = "Min";
        } 
        if (isMaxClipped(distribution.getRunTimeStep())) {
       	 retVal[clipIndex] = "Max";
        }
        return retVal;
	}
	/**
	 * Example with format "%.2f", min 3 at probability 0.05 and max 10 at probability 0.98: the
	 * result is "Min=3.00,(5%)Max=10.00(2%)".
	 */
	public String getSummary(String format) {
		String[] names = getClipParamNames();
		double[] values = getClipParamVals();
        String retVal = "";
        if (names == null || names.length == 0) {
            return "No clipping";
        }
        // Lets be nice and have some percent clipped here...
        DecimalFormat decFormat = new DecimalFormat("##.##");     
        for(int i = 0; i < names.length; i++){
            retVal += names[i] + "=" + String.format(format, values[i]) + ((i < names.length -1) ? "," : "");
            if (names[i].equals("Min")) {
           	 retVal += "(" + decFormat.format(minProbRecord.interpolate(distribution.getRunTimeStep())*100) + "%)";
            }    
            if (names[i].equals("Max")) {
           	 // Shows the share above the max bound, as 100 minus the max probability in percent.
           	 retVal += "(" + decFormat.format(100.0 - (maxProbRecord.interpolate(distribution.getRunTimeStep())*100)) + "%)";
            }               
        }
        return retVal;
	}

}
