package hec.rss.model;

import hec.heclib.util.HecTime;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.model.SeasonalRecord;
import hec.model.TSRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rma.util.RMAConst;

/**
 * Holds a generation requirement from monthly values, a seasonal record or a time series, and
 * spreads it over run-time steps in proportion to a generation pattern. Transient fields are not
 * serialized.
 */
public class GenerationRequirement implements PowerGenerationOptions {

	/**
	 * Indexed by zero-based month. February is 28 here; getDaysInMonth supplies 29 in leap years.
	 */
	private static int[]	daysInMonth	= {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

	// Generation Requirement Option
	private int				requirementVariation;

	// Power Rule Specification
	private int				powerReqSpecification;

	// Values by month
	private double[]		monthlyValues;

	// Optional parameters based on specification
	private int				generationPeriod;
	// Generation Requirement starting day of the period
	private int				startDayOfPeriod;

	/** The time series record. */
	transient private TSRecord timeSeriesRecord	= null;

	/**
	 * Last interval hit in getTimeSeriesValue, so that sequential lookups usually avoid the binary
	 * search.
	 */
	private transient int	cachedIndex;

	private transient RssSystem	system;

	private int				startingDay;


	private int				dayBelongsToTerm;
	private SeasonalRecord	seasonalRecord;
	private double			capacity;
	/**
	 * A value of -1 means not yet computed. Once getPeriodSteps sets it, nothing here clears it,
	 * so later changes to generationPeriod or the time step do not change the count.
	 */
	private transient int			cachedPeriodSteps	= -1;


	public GenerationRequirement(int requirementVariation, int powerReqSpecification, double[] monthlyValues,
			int generationPeriod, int startingDay, int startDayOfPeriod, int dayBelongsToTerm, SeasonalRecord seasonalRecord,
			double capacity, RssSystem system) {
		super();
		this.requirementVariation = requirementVariation;
		this.powerReqSpecification = powerReqSpecification;
		this.monthlyValues = monthlyValues;
		this.generationPeriod = generationPeriod;
		this.startDayOfPeriod = startDayOfPeriod;
		this.startingDay = startingDay;
		this.dayBelongsToTerm = dayBelongsToTerm;
		this.seasonalRecord = seasonalRecord;
		this.capacity = capacity;
		this.system = system;
	}

	@Override
	public void setRequirementVariation(int option) {
		requirementVariation = option;
	}

	@Override
	public int getRequirementVariation() {
		return requirementVariation;
	}

	@Override
	public void setPowerReqSpecification(int option) {
		powerReqSpecification = option;
	}

	@Override
	public int getPowerReqSpecification() {
		return powerReqSpecification;
	}

	@Override
	public void setStartingDay(int startingDay) {
		this.startingDay = startingDay;

	}

	@Override
	public int getStartingDay() {
		return startingDay;
	}

	@Override
	public void setDayBelongsToTerm(int dayBelongsToTerm) {
		this.dayBelongsToTerm = dayBelongsToTerm;

	}

	@Override
	public int getDayBelongsToTerm() {
		return dayBelongsToTerm;
	}

	@Override
	public void setStartDayOfPeriod(int startDayOfPeriod) {
		this.startDayOfPeriod = startDayOfPeriod;
	}

	@Override
	public int getStartDayOfPeriod() {
		return startDayOfPeriod;
	}

	@Override
	public void setGenerationPeriod(int option) {
		generationPeriod = option;
	}

	@Override
	public int getGenerationPeriod() {
		return generationPeriod;
	}

	public void setTimeSeries(TSRecord ts) {
		timeSeriesRecord = ts;
	}

	/**
	 * The pattern arrives holding per-step weights and is rescaled in place, so each block's steps
	 * sum to that block's requirement value. Steps run from 0 to numSteps inclusive. If the
	 * window, container or pattern is missing, or the pattern is too short, the method returns and
	 * leaves both arrays unchanged.
	 */
	public void distributeRequirement(RunTimeWindow rtw, PowerGenerationPatternContainer patCont, double[] pattern,
			double[] requirement) {
		if (rtw == null || patCont == null)
			return;

		int numSteps = rtw.getNumSteps();
		if (pattern == null || pattern.length < numSteps + 1)
			return;

		if (powerReqSpecification == 11) {
			PowerGenerationPatternContainer _patCont = patCont;
			RunTimeWindow _rtw = rtw;
			GenerationRequirement _requirementObj = this;

			// Fill up the pattern by day
			int timeStepSeconds = _rtw.getTimeStepSeconds();
			// Steps per day, using integer division; hourly steps give 24. A step that does not
			// divide 86400 evenly gives blocks that are not exactly one day long.
			int numIntervals = 86400 / timeStepSeconds;
			int numSteps_ = _rtw.getNumSteps();
			HecTime startTime = _rtw.getLookbackTime();
			RunTimeStep rts = _rtw.getRunTimeStepAtTime(startTime);
			int startTimeSecsAfterMidnight = startTime.secondsSinceMidnight();
			// A start exactly at midnight counts as the end of the previous day. With hourly steps
			// that gives 86400/3600 - 1 = 23 steps back, so the lookback step is the last step of
			// its day.
			if (startTimeSecsAfterMidnight == 0)
				startTimeSecsAfterMidnight = 86400;
			// Compute the number of time steps back to the beginning of the day
			int steps2Midnight = (startTimeSecsAfterMidnight / timeStepSeconds) - 1;
			// Partial first day. Weights for the whole day are fetched and scaled so the full day
			// sums to the daily value, but only the steps from the lookback onward are copied.
			// Example: hourly steps with the lookback at 06:00 give steps2Midnight 5, so
			// pat[5..23] goes to pattern[0..18].
			if (steps2Midnight != 0) {
				// The value is read at the lookback step, before rts is moved back to the start of
				// the day.
				double monthYearWeeklyValue = _requirementObj.getRequirementValue(rts);

				rts.step = rts.step - steps2Midnight;
				HecTime startTime_ = new HecTime(rts.getHecTime());
				HecTime startTime2 = new HecTime(startTime_);
				rts.step = rts.step + (numIntervals - 1);
				HecTime endTime_ = new HecTime(rts.getHecTime());
				RunTimeWindow rtw_ = new RunTimeWindow(startTime2, endTime_, startTime_);
				rtw_.setTimeStep(_rtw.getTimeStep(), _rtw.getTimeIncrement());
				double[] pat = new double[numIntervals];
				_patCont.fillPatternTS(rtw_, pat);
				double sum = 0.0;
				for (int j = 0; j < numIntervals; j++)
					sum = sum + pat[j];
				if (sum > 0.0) {
					double ratio = monthYearWeeklyValue / sum;
					for (int j = steps2Midnight; j < numIntervals; j++) {
						pattern[j - steps2Midnight] = pat[j] * ratio;
						requirement[j - steps2Midnight] = monthYearWeeklyValue;
					}
				} else {
					for (int j = steps2Midnight; j < numIntervals; j++) {
						pattern[j - steps2Midnight] = 0.0;
						requirement[j - steps2Midnight] = 0.0;
					}
				}
			}
			// First pattern index that begins a whole day; with the example above, 24 - 5 = 19.
			int startPeriod = 0;
			if (steps2Midnight != 0)
				startPeriod = numIntervals - steps2Midnight;

			// Find the number of days from the start date to the end date.
			int numIntervals_ = numSteps_ - startPeriod;
			int numDays = numIntervals_ / numIntervals;
			// Whole days rescale the caller's pattern values in place and do not refetch them, so
			// pattern must already hold the weights for these steps.
			for (int i = 0; i < numDays; i++) {
				rts.step = startPeriod + i * numIntervals;
				double monthYearWeeklyValue = _requirementObj.getRequirementValue(rts);

				double sum = 0.0;
				for (int j = 0; j < numIntervals; j++)
					sum = sum + pattern[startPeriod + i * numIntervals + j];

				if (sum > 0.0) {
					double ratio = monthYearWeeklyValue / sum;
					for (int j = 0; j < numIntervals; j++) {
						pattern[startPeriod + i * numIntervals + j] = pattern[startPeriod + i * numIntervals + j] * ratio;
						requirement[startPeriod + i * numIntervals + j] = monthYearWeeklyValue;
					}
				} else {
					for (int j = 0; j < numIntervals; j++) {
						pattern[startPeriod + i * numIntervals + j] = 0.0;
						requirement[startPeriod + i * numIntervals + j] = 0.0;
					}
				}
			}
			// Tail shorter than a full block. The +1 is there because numSteps is an inclusive
			// index. Weights are fetched for a full block, so the remaining steps get only their
			// share of the block value, not all of it.
			if (startPeriod + numDays * numIntervals < numSteps_ + 1) {
				int startLastPeriod = startPeriod + numDays * numIntervals;
				rts.step = startLastPeriod;
				double monthYearWeeklyValue = _requirementObj.getRequirementValue(rts);
				HecTime startTime_ = new HecTime(rts.getHecTime());
				HecTime startTime2 = new HecTime(startTime_);
				rts.step = rts.step + numIntervals;
				HecTime endTime_ = new HecTime(rts.getHecTime());
				RunTimeWindow rtw_ = new RunTimeWindow(startTime2, endTime_, startTime_);
				rtw_.setTimeStep(_rtw.getTimeStep(), _rtw.getTimeIncrement());
				double[] pat = new double[numIntervals];
				_patCont.fillPatternTS(rtw_, pat);
				double sum = 0.0;
				for (int j = 0; j < numIntervals; j++)
					sum = sum + pat[j];
				int numRemaining = numSteps_ - startLastPeriod + 1;
				if (sum > 0.0) {
					double ratio = monthYearWeeklyValue / sum;
					for (int j = 0; j < numRemaining; j++) {
						pattern[startLastPeriod + j] = pat[j] * ratio;
						requirement[startLastPeriod + j] = monthYearWeeklyValue;
					}
				} else {
					for (int j = 0; j < numRemaining; j++) {
						pattern[startLastPeriod + j] = 0.0;
						requirement[startLastPeriod + j] = 0.0;
					}
				}
			}
		} else if (powerReqSpecification == 12) {
			PowerGenerationPatternContainer _patCont = patCont;
			RunTimeWindow _rtw = rtw;
			GenerationRequirement _requirementObj = this;

			// Fill up the pattern by week
			
			int timeStepSeconds = _rtw.getTimeStepSeconds();
			// Steps per week; hourly steps give 168.
			int numIntervals = 604800 / timeStepSeconds;
			int numSteps_ = _rtw.getNumSteps();
			HecTime startTime = _rtw.getLookbackTime();
			RunTimeStep rts = _rtw.getRunTimeStepAtTime(startTime);
			int startTimeSecsAfterMidnight = startTime.secondsSinceMidnight();
			if (startTimeSecsAfterMidnight == 0)
				startTimeSecsAfterMidnight = 86400;

			// Need to get the day of the week for the current date and time
			int dayOfWeek = RunTimeStep.getDayOfWeek(startTime) - startingDay;
			if (dayOfWeek < 0) dayOfWeek = dayOfWeek + 7;
			
			// Compute the number of time steps to the beginning of the week
			int steps2BeginningOfWeek = ((startTimeSecsAfterMidnight / timeStepSeconds) - 1)
					+ (dayOfWeek * 86400 / timeStepSeconds);

			// Copy this time step to use in getRequirementValue to avoid changing the original time step
			RunTimeStep rts2 = new RunTimeStep(rts);
			// Get the number of steps from the start of the week to the day which belongs to the term
			int termDayOfWeek = dayBelongsToTerm - startingDay;
			// The weekly value is read on the dayBelongsToTerm day of each week. A week that
			// crosses a month or season boundary therefore takes the value for that one day.
			// Example: a term day 3 days after the start with hourly steps gives dayOfTerm 72.
			if (termDayOfWeek < 0) {
				termDayOfWeek = termDayOfWeek + 7;
			}
			int dayOfTerm = termDayOfWeek * (86400 / timeStepSeconds);

			// If the start day of the week is a day other than the first day of the week...
			if (steps2BeginningOfWeek != 0) {
				
				// Get the start date of the week to get this value
				rts.step = rts.step - steps2BeginningOfWeek;
				HecTime startTime_ = new HecTime(rts.getHecTime());
				HecTime startTime2 = new HecTime(startTime_);
				
				// Use the day of the week which belongs to the term
				rts2.step = rts.step + dayOfTerm;
				double monthYearWeeklyValue = _requirementObj.getRequirementValue(rts2);

				// Now we want to compute the real number of steps to the end of the week
				rts.step = rts.step + (numIntervals - 1);
				HecTime endTime_ = new HecTime(rts.getHecTime());
				RunTimeWindow rtw_ = new RunTimeWindow(startTime2, endTime_, startTime_);
				rtw_.setTimeStep(_rtw.getTimeStep(), _rtw.getTimeIncrement());
				
				double[] pat = new double[numIntervals + 1];
				_patCont.fillPatternTS(rtw_, pat);
				
				// Get the sum of intervals to the end of the week
				double sum = 0.0;
				for (int j = 0; j < numIntervals; j++) {
					sum = sum + pat[j];
				}
				if (sum > 0.0) {
					double ratio = monthYearWeeklyValue / sum;
					// The copy stops at the end of pattern when the run ends before the first week
					// does.
					for (int j = steps2BeginningOfWeek; (j < numIntervals) && (j - steps2BeginningOfWeek < pattern.length); j++) {
						pattern[j - steps2BeginningOfWeek] = pat[j] * ratio;
						requirement[j - steps2BeginningOfWeek] = monthYearWeeklyValue;
					}
				} else {
					for (int j = steps2BeginningOfWeek; (j < numIntervals) && (j - steps2BeginningOfWeek < pattern.length); j++) {
						pattern[j - steps2BeginningOfWeek] = 0.0;
						requirement[j - steps2BeginningOfWeek] = 0.0;
					}
				}
			}
			int startPeriod = 0;
			if (steps2BeginningOfWeek != 0)
				startPeriod = numIntervals - steps2BeginningOfWeek;
			
			// Find the number of complete weeks from the start date to the end date.
			int numIntervals_ = numSteps_ - startPeriod; 
			int numCompleteWeeks = numIntervals_ / numIntervals;
			
			// For the complete weeks
			for (int i = 0; i < numCompleteWeeks; i++) {
				// Set the step to fill in values for this week
				rts.step = startPeriod + i * numIntervals;
				// Use the day of this week which belongs to the term
				rts2.step = rts.step + dayOfTerm;
				double monthYearWeeklyValue = _requirementObj.getRequirementValue(rts2);

				double sum = 0.0;
				for (int j = 0; j < numIntervals; j++) {
					sum = sum + pattern[startPeriod + i * numIntervals + j];
				}
				if (sum > 0.0) {
					double ratio = monthYearWeeklyValue / sum;
					for (int j = 0; j < numIntervals; j++) {
						pattern[startPeriod + i * numIntervals + j] = pattern[startPeriod + i * numIntervals + j] * ratio;
						requirement[startPeriod + i * numIntervals + j] = monthYearWeeklyValue;
					}
				} else {
					for (int j = 0; j < numIntervals; j++) {
						pattern[startPeriod + i * numIntervals + j] = 0.0;
						requirement[startPeriod + i * numIntervals + j] = 0.0;
					}
				}
			}
			
			// if we are not at the last interval, but we are in the middle of a week
			if (startPeriod + numCompleteWeeks * numIntervals < numSteps_ + 1) {
				int startLastPeriod = startPeriod + numCompleteWeeks * numIntervals;
				rts.step = startLastPeriod;
				rts2.step = rts.step + dayOfTerm;
				double monthYearWeeklyValue = _requirementObj.getRequirementValue(rts2);

				HecTime startTime_ = new HecTime(rts.getHecTime());
				HecTime startTime2 = new HecTime(startTime_);
				rts.step = rts.step + numIntervals;
				HecTime endTime_ = new HecTime(rts.getHecTime());
				RunTimeWindow rtw_ = new RunTimeWindow(startTime2, endTime_, startTime_);
				rtw_.setTimeStep(_rtw.getTimeStep(), _rtw.getTimeIncrement());
				double[] pat = new double[numIntervals + 1];
				_patCont.fillPatternTS(rtw_, pat);
				double sum = 0.0;
				for (int j = 0; j < numIntervals; j++)
					sum = sum + pat[j];
				int numRemaining = numSteps_ - startLastPeriod + 1;
				if (sum > 0.0) {
					double ratio = monthYearWeeklyValue / sum;
					for (int j = 0; j < numRemaining; j++) {
						pattern[startLastPeriod + j] = pat[j] * ratio;
						requirement[startLastPeriod + j] = monthYearWeeklyValue;
					}
				} else {
					for (int j = 0; j < numRemaining; j++) {
						pattern[startLastPeriod + j] = 0.0;
						requirement[startLastPeriod + j] = 0.0;
					}
				}
			}
		} else {
			
			// Fill up the pattern by month or by seasonal period
			PowerGenerationPatternContainer _patCont = patCont;
			RunTimeWindow _rtw = rtw;
			GenerationRequirement _requirementObj = this;
			int timeStepSeconds = _rtw.getTimeStepSeconds();

			int numSteps_ = _rtw.getNumSteps();
			HecTime startTime = _rtw.getLookbackTime();
			RunTimeStep rts = _rtw.getRunTimeStepAtTime(startTime);
			int startTimeSecsAfterMidnight = startTime.secondsSinceMidnight();
			if (startTimeSecsAfterMidnight == 0)
				startTimeSecsAfterMidnight = 86400;
			// Days from the beginning of the period to the start time, and days in that period
			int daysSincePeriodStart;
			int daysInFirstPeriod;
			// A variation of 0 uses calendar months. Any other value uses periods taken from the
			// time array.
			if (requirementVariation == 0) {
				// We are not rolling a year
				daysSincePeriodStart = startTime.day() - 1;
				daysInFirstPeriod = getDaysInMonth(startTime);
			} else {
				int rollYears = 0;

				int[] timeArray = null;
				if (timeSeriesRecord != null) {
					timeArray = timeSeriesRecord.getTimeArray();
				} else {
					timeArray = seasonalRecord.getTimeArray();
				}
				
				// Days from the start of the current time-array entry to the lookback. Example: an
				// entry at 44640 minutes and a lookback at 00:00 on day-of-year 41 give (57600 -
				// 44640) / 1440 = 9 days.
				if (timeArray != null && timeArray.length != 0) {
					int indexBefore = getTimeArrayIndex(rts);
					HecTime ht = rts.getHecTime();
					int effectiveMinutes = 1440 * (ht.dayOfYear() - 1) + ht.minutesSinceMidnight();
					if (timeSeriesRecord != null) {
						ht.subtractDays(1);
						effectiveMinutes = (int) ht.getMinutes();
					}
					rollYears = (effectiveMinutes - timeArray[indexBefore]) / 1440;
				}
				daysSincePeriodStart = rollYears;
				// Number of days in the current seasonal period
				daysInFirstPeriod = getDaysInPeriod(rts);
			}

			// Example: a 31-day month with hourly steps gives 744 steps.
			int numIntervals = daysInFirstPeriod * 86400 / timeStepSeconds; // Number of steps in the period

			int steps2BeginningOfPeriod = ((startTimeSecsAfterMidnight / timeStepSeconds) - 1)
					+ (daysSincePeriodStart * 86400 / timeStepSeconds);

			RunTimeStep rts2 = new RunTimeStep(rts);

			// If the start day is a day other than the first day of the period...
			if (steps2BeginningOfPeriod != 0) {
				// Get the start date of the period to get this value
				rts.step = rts.step - steps2BeginningOfPeriod;
				HecTime startTime_ = new HecTime(rts.getHecTime());
				HecTime startTime2 = new HecTime(startTime_);

				double value = _requirementObj.getRequirementValue(rts);
				// For specification 10 the value is multiplied by capacity times the hours in the
				// period. Example: 0.5 * 100 * 30 * 24 = 36000.
				if (powerReqSpecification == 10)
					value *= capacity * daysInFirstPeriod * 24.0;

				// Now we want to compute the real number of steps to the end of the period
				rts.step = rts.step + (numIntervals - 1);
				HecTime endTime_ = new HecTime(rts.getHecTime());
				RunTimeWindow rtw_ = new RunTimeWindow(startTime2, endTime_, startTime_);
				rtw_.setTimeStep(_rtw.getTimeStep(), _rtw.getTimeIncrement());

				double[] pat = new double[numIntervals];
				_patCont.fillPatternTS(rtw_, pat);

				// Get the sum of intervals to the end of the period
				double sum = 0.0;
				for (int j = 0; j < numIntervals; j++) {
					sum = sum + pat[j];
				}
				if (sum > 0.0) {
					double ratio = value / sum;
					for (int j = steps2BeginningOfPeriod; (j < numIntervals) && (j - steps2BeginningOfPeriod < pattern.length); j++) {
						pattern[j - steps2BeginningOfPeriod] = pat[j] * ratio;
						requirement[j - steps2BeginningOfPeriod] = value;
					}
				} else {
					for (int j = steps2BeginningOfPeriod; (j < numIntervals) && (j - steps2BeginningOfPeriod < pattern.length); j++) {
						pattern[j - steps2BeginningOfPeriod] = 0.0;
						requirement[j - steps2BeginningOfPeriod] = 0.0;
					}
				}
			}
			int startPeriod = 0;
			if (steps2BeginningOfPeriod != 0)
				startPeriod = numIntervals - steps2BeginningOfPeriod;

			// For the complete periods
			rts.step = startPeriod;
			HecTime periodStartTime = rts.getHecTime();
			getDaysInMonth(periodStartTime);
			int daysInPeriod = 0;
			// Months and seasons vary in length, so the block length is recomputed from the time
			// at each block start.
			if (requirementVariation == 0) {
				daysInPeriod = getDaysInMonth(periodStartTime);
			} else {
				daysInPeriod = getDaysInPeriod(rts);
			}

			numIntervals = daysInPeriod * 86400 / timeStepSeconds;

			// Only blocks that fit entirely within steps 0..numSteps are handled here. The length
			// for the next block is computed at the bottom of each pass; hourly steps give 744 for
			// January, then 672 for a non-leap February.
			while ((startPeriod + numIntervals <= numSteps_ + 1)) {
				rts.step = startPeriod;
				double value = _requirementObj.getRequirementValue(rts);
				if (powerReqSpecification == 10) {
					value *= capacity * daysInPeriod * 24.0;
				}

				double sum = 0.0;
				for (int j = 0; j < numIntervals; j++) {
					sum = sum + pattern[startPeriod + j];
				}
				if (sum > 0.0) {
					double ratio = value / sum;
					for (int j = 0; j < numIntervals; j++) {
						pattern[startPeriod + j] = pattern[startPeriod + j] * ratio;
						requirement[startPeriod + j] = value;
					}
				} else {
					for (int j = 0; j < numIntervals; j++) {
						pattern[startPeriod + j] = 0.0;
						requirement[startPeriod + j] = 0.0;
					}
				}
				startPeriod = startPeriod + numIntervals;

				rts.step = startPeriod;
				HecTime hecTime = rts.getHecTime();
				if (requirementVariation == 0) {
					daysInPeriod = getDaysInMonth(hecTime);
				} else {
					daysInPeriod = getDaysInPeriod(rts);
				}
				numIntervals = daysInPeriod * 86400 / timeStepSeconds;
			}
			// The tail uses daysInPeriod and numIntervals as left by the last pass of the loop, so
			// both describe the period the tail falls in.
			if (startPeriod < numSteps_ + 1) {
				int startLastPeriod = startPeriod;
				rts.step = startLastPeriod;
				double value = _requirementObj.getRequirementValue(rts);
				if (powerReqSpecification == 10) {
					value *= capacity * daysInPeriod * 24.0;
				}

				HecTime startTime_ = new HecTime(rts.getHecTime());
				HecTime startTime2 = new HecTime(startTime_);
				rts.step = rts.step + numIntervals;
				HecTime endTime_ = new HecTime(rts.getHecTime());
				RunTimeWindow rtw_ = new RunTimeWindow(startTime2, endTime_, startTime_);
				rtw_.setTimeStep(_rtw.getTimeStep(), _rtw.getTimeIncrement());

				double[] pat = new double[numIntervals];
				_patCont.fillPatternTS(rtw_, pat);
				double sum = 0.0;
				for (int j = 0; j < numIntervals; j++)
					sum = sum + pat[j];
				int numRemaining = numSteps_ - startLastPeriod + 1;
				if (sum > 0.0) {
					double ratio = value / sum;
					for (int j = 0; j < numRemaining; j++) {
						pattern[startLastPeriod + j] = pat[j] * ratio;
						requirement[startLastPeriod + j] = value;
					}
				} else {
					for (int j = 0; j < numRemaining; j++) {
						pattern[startLastPeriod + j] = 0.0;
						requirement[startLastPeriod + j] = 0.0;
					}
				}
			}
		}

		// Limit the pattern to the capacity available in each time step
		double maxStepValue = capacity * rtw.getTimeStepSeconds() / 3600d;
		double[] maxPatternValues = new double[pattern.length];
		Arrays.fill(maxPatternValues, maxStepValue);

		PowerGenerationPatternContainer.limitToPattern(pattern, maxPatternValues, 0, pattern.length, 1.0);

		// At this point, pattern is already set, the requirement can be simply copied
		if (generationPeriod == 0) {
			System.arraycopy(pattern, 0, requirement, 0, requirement.length);
		} else {
			// Otherwise each step of a generation period gets the pattern total over that period.
			// The counter starts at the offset, so the first period is cut at the lookback.
			// Example: a daily period, hourly steps and the lookback at 06:00 give numStepsBack 5.
			// The first total covers p = 0..18, because the counter reaches 23 at p = 18, and the
			// start index -5 is clamped to 0.
			RunTimeStep rts = rtw.getRunTimeStepAtTime(rtw.getLookbackTime());

			// Compute the number of time steps to the beginning of the period and the period length
			int numStepsBack = getOffsetSteps(rts);
			int numStepsAhead = getPeriodSteps(rts);

			int counter = numStepsBack;
			int prevRetrieval = 0;
			double patternTotal = 0.0d;

			int p = 0;

			for (p = 0; p <= numSteps; p++) {
				if (counter + 1 >= numStepsAhead) {
					counter = 0;
					patternTotal = patternTotal + pattern[p];
					// fill the requirements
					prevRetrieval = p - numStepsAhead + 1;
					if (prevRetrieval < 0) prevRetrieval = 0;
					Arrays.fill(requirement, prevRetrieval, p + 1, patternTotal);

					// Reset counter and total for next period
					patternTotal = 0.0d;
				} else {
					counter = counter + 1;
					patternTotal = patternTotal + pattern[p];
				}
			}

			// If there is any left, add it
			if (counter > 0) {
				// needs to be filled
				prevRetrieval = p - counter;
				if (prevRetrieval < 0) prevRetrieval = 0;
				Arrays.fill(requirement, prevRetrieval, p, patternTotal);
			}
		}
	}

	/**
	 * Get a value from the time series record based on the given time.
	 * 
	 * @param minutes
	 *            the time in minutes
	 * @return the value for the given time or negative infinity if the time falls outside of the time series record
	 */
	private double getTimeSeriesValue(int minutes) {
		// Assumes a non-empty time array in ascending order. Returns negative infinity outside its
		// range. It checks the cached interval, then the next one, then searches the whole array.
		int[] timeArray = timeSeriesRecord.getTimeArray();
		double value = Double.NEGATIVE_INFINITY;

		if ((minutes < timeArray[0]) || (minutes > timeArray[timeArray.length - 1])) return value;

		// Get the cached index location
		int index = cachedIndex;
		// The check reads index + 1, so an index on or past the final entry is reset to 0.
		if (index < 0 || index >= timeArray.length - 1) index = 0;

		// Check the cached index
		if (index < timeArray.length - 1 && minutes >= timeArray[index] && minutes < timeArray[index + 1]) {
			cachedIndex = index;
			return timeSeriesRecord.getValue(index);
		}

		// Check the next time step item in the array
		index++;
		if (index < timeArray.length - 1 && minutes >= timeArray[index] && minutes < timeArray[index + 1]) {
			cachedIndex = index;
			return timeSeriesRecord.getValue(index);
		}

		// Search the whole array
		index = findIndex(timeArray, minutes, timeArray.length);
		value = timeSeriesRecord.getValue(index);

		return value;
	}

	/**
	 * Bisection over a one-based window, where middleIndex - 1 is the array index. It handles
	 * ascending or descending arrays, chosen by comparing the last entry with the first. For
	 * ascending data it returns the index of the last entry not above xPos, or -1 before the first
	 * entry. Example: {0, 1440, 2880} with 2000 gives 1, and 1440 also gives 1.
	 */
	protected static int findIndex(int[] anArray, int xPos, int arrayLen) {
		int retIndex = 0;
		int upperIndex = arrayLen + 1;
		int lowerIndex = 0;
		if (anArray[arrayLen - 1] > anArray[0]) {
			while ((upperIndex - lowerIndex) > 1.) {
				int middleIndex = (int) ((upperIndex + lowerIndex) / 2.);
				if (anArray[middleIndex - 1] > xPos) {
					upperIndex = middleIndex;
				} else {
					lowerIndex = middleIndex;
				}

			}
		} else {
			while ((upperIndex - lowerIndex) > 1.) {
				int middleIndex = (int) ((upperIndex + lowerIndex) / 2.);
				if (anArray[middleIndex - 1] < xPos) {
					upperIndex = middleIndex;
				} else {
					lowerIndex = middleIndex;
				}

			}
		}
		retIndex = lowerIndex - 1;

		return retIndex;
	}

	/**
	 * Returns the value for the current time step for this requirement.
	 * 
	 * @param rts the current run time step
	 * @return the current step's requirement value
	 */
	private double getRequirementValue(RunTimeStep rts) {
		double value;
		HecTime time = rts.getHecTime();
		if (timeSeriesRecord != null) {
			// The time series record is used
			value = getTimeSeriesValue((int) time.getMinutes());
			// Undefined series values become 0.
			if (RMAConst.isUndefinedValue(value)) value = 0.0;
			// For specification 10 a value above 1 is only reported; it is still returned
			// unchanged.
			if (powerReqSpecification == 10 && value > 1.0)
				system.printErrorMessage("SystemHydropowerRule: Plant Factor is expected but the input time series data is greater than 1.");
		} else {
			// The monthly values or the seasonal record are used, depending on the requirement variation flag
			if (requirementVariation == 0) {
				int monthIndex = time.month() - 1; // 0 based
				value = monthlyValues[monthIndex];
			} else {
				int index = getTimeArrayIndex(rts);
				value = seasonalRecord.getDataArray()[index];
			}
		}
		return value;
	}

	/**
	 * Get the index of the seasonal record time array at the current run time step.
	 * 
	 * @param rts the current run time step
	 * @return the index of the time array
	 */
	private int getTimeArrayIndex(RunTimeStep rts) {
		int[] timeArray = null;
		if (timeSeriesRecord != null) {
			timeArray = timeSeriesRecord.getTimeArray();
		} else {
			timeArray = seasonalRecord.getTimeArray();
		}

		if (timeArray == null) {
			return 0;
		} else if (timeArray.length == 0) return 0;

		HecTime time = rts.getHecTime();
		int lastIndex = timeArray.length - 1;
		int effectiveMinutes = 1440 * time.dayOfYear() + time.minutesSinceMidnight();
		if (timeSeriesRecord != null) effectiveMinutes = (int) time.getMinutes();
		int year = time.year();
		for (int idx = timeArray.length - 1; idx >= 0; idx--) {
			int t = timeArray[idx];
			// Gregorian leap rule. In leap years, entries at day index 60 or later are shifted one
			// day, so they keep their calendar date after February 29.
			if ((year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0))) {
				if ((t / 1440) >= 60) t += 1440;
			}
			if (effectiveMinutes >= t) {
				lastIndex = idx;
				break;
			}
		}
		return lastIndex;
	}

	/**
	 * Get the number of days in the current period of the seasonal record
	 * 
	 * @param rts the current run time step
	 * @return the number of days
	 */
	private int getDaysInPeriod(RunTimeStep rts) {
		int[] timeArray = null;
		if (timeSeriesRecord != null) {
			timeArray = timeSeriesRecord.getTimeArray();
		} else {
			timeArray = seasonalRecord.getTimeArray();
		}

		if (timeArray == null) {
			return 0;
		} else if (timeArray.length == 0) return 0;

		int index = getTimeArrayIndex(rts);
		int nextIndex = index + 1;
		if (nextIndex >= timeArray.length) nextIndex = 0;
		HecTime time = rts.getHecTime();
		int year = time.year();

		if (nextIndex == index) return (year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0)) ? 366 : 365;

		if (nextIndex < index) {
			// this is spanning the first of the year
			int startOfYear = timeArray[index];
			int days = 365 - startOfYear / 1440 + 1;
			if (startOfYear / 1440 <= 59 && ((year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0)))) {
				// Add a leap year extra day
				days += 1;
			}
			return days;
		}
		// standard circumstance
		int startOfPeriod = timeArray[index];
		int endOfPeriod = timeArray[nextIndex];
		int days = (endOfPeriod / 1440) - (startOfPeriod / 1440);

		// Example: entries at days 31 and 90 give 59 days, or 60 in a leap year.
		if (startOfPeriod / 1440 <= 59 && endOfPeriod / 1440 >= 60
				&& ((year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0)))) {
			// Add a leap year extra day
			days += 1;
		}

		return days;
	}

	/**
	 * Returns {startStep, stepCount} pairs. After the first pair, the start is moved by the count
	 * minus the offset, so later pairs begin on block boundaries.
	 */
	public List getIntervals(RunTimeWindow rtw) {
		int numSteps_ = rtw.getNumSteps();
		List stepList = new ArrayList();

		RunTimeStep rts = rtw.getRunTimeStepAtTime(rtw.getLookbackTime());
		GenerationRequirement gen = this;
		int timeStepSeconds = rts.getTimeStepSeconds();

		HecTime time = rts.getHecTime();
		int startTimeSecsAfterMidnight = time.secondsSinceMidnight();
		if (startTimeSecsAfterMidnight == 0)
			startTimeSecsAfterMidnight = 86400;
		int steps2BeginningOfPeriod = 0;
		int c = -1;
		if (gen.powerReqSpecification == 11) {
			// Just daily, so simply compute the number of steps back to the
			// beginning of the day
			c = ((startTimeSecsAfterMidnight) / timeStepSeconds) - 1;
		} else if (gen.powerReqSpecification == 12) {
			// Need to get the day of the week for the current date and time
			int dayOfWeek = RunTimeStep.getDayOfWeek(time) - gen.startDayOfPeriod;
			if (dayOfWeek < 0) dayOfWeek = dayOfWeek + 7;

			// Compute the number of time steps to the beginning of the week
			c = ((startTimeSecsAfterMidnight) / timeStepSeconds) - 1 + (dayOfWeek * 86400 / timeStepSeconds);
		} else if (gen.powerReqSpecification == 13) {
			// Compute the number of time steps to the beginning of the day
			c = (startTimeSecsAfterMidnight / timeStepSeconds) - 1;

		} else if (gen.powerReqSpecification == 14) {
			c = (startTimeSecsAfterMidnight / timeStepSeconds) - 1;
		} else {
			// Need to get the day of the week for the current date and time
			int dayOfWeek = RunTimeStep.getDayOfWeek(time) - gen.startDayOfPeriod;
			if (dayOfWeek < 0) dayOfWeek = dayOfWeek + 7;

			// Compute the number of time steps to the beginning of the week
			c = ((startTimeSecsAfterMidnight) / timeStepSeconds) - 1 + (dayOfWeek * 86400 / timeStepSeconds);
		}
		steps2BeginningOfPeriod = c;

		c = getStepCount(rts);

		stepList.add(new int[] {rts.step, c});

		rts.step += c - steps2BeginningOfPeriod;

		while (rts.step <= numSteps_) {
			c = getStepCount(rts);

			stepList.add(new int[] {rts.step, c});

			rts.step += c;
		}
		return stepList;
	}

	private int getStepCount(RunTimeStep rts) {
		int c = 1;
		int timeStepSeconds = rts.getTimeStepSeconds();

		if (powerReqSpecification == 11) {
			c = 86400 / timeStepSeconds;
		} else if (powerReqSpecification == 12) {
			c = 604800 / timeStepSeconds;
		} else if (powerReqSpecification == 13) {
			HecTime time = rts.getHecTime();
			int daysInMonth = getDaysInMonth(time);
			c = daysInMonth * 86400 / timeStepSeconds;
		} else if (powerReqSpecification == 14) {
			getTimeArrayIndex(rts);
		}
		return c;
	}

	/**
	 * Given a run time step, computes the associated RunTimePeriod.
	 * 
	 * @param rts the run time step
	 * @return the run time period at the specified step
	 */
	public RunTimePeriod getRunTimePeriod(RunTimeStep rts) {
		// firstStep receives the period length and lastStep the offset back to the period start.
		RunTimePeriod rtp = new RunTimePeriod();
		rtp.step = rts;

		// Gets the number of steps in the period
		rtp.firstStep = getPeriodSteps(rts);

		// Number of steps back to the beginning of the period
		rtp.lastStep = getOffsetSteps(rts);

		// Make sure the period does not run past the last step
		if ( (rts.step + (rtp.firstStep - rtp.lastStep)) > rts.getTotalNumSteps() ) {
			// Shortens the period so it ends at the last step. Example: 100 total steps, step 95,
			// length 24, offset 5 give 100 - 90 + 1 = 11 steps.
			rtp.firstStep = rts.getTotalNumSteps() - (rts.step - rtp.lastStep) + 1;
		}

		return rtp;
	}

	/**
	 * Get the number of steps in a generation period; the result is cached after the first computation.
	 * 
	 * @param rts the current run time step
	 * @return the number of steps
	 */
	public int getPeriodSteps(RunTimeStep rts) {
		if (cachedPeriodSteps >= 0) return cachedPeriodSteps;

		// Without a window it returns 1 and caches nothing.
		if (rts == null || rts.rtw == null) return 1;

		// Any value other than 0 or 1 is treated as a week.
		if (generationPeriod == 0) {
			cachedPeriodSteps = 1;
		} else if (generationPeriod == 1) {
			cachedPeriodSteps = 86400 / rts.rtw.getTimeStepSeconds();
		} else {
			cachedPeriodSteps = 604800 / rts.rtw.getTimeStepSeconds();
		}
		return cachedPeriodSteps;
	}

	/**
	 * For a generation requirement positioned at a specified time step, computes the number of steps back to the first step of the
	 * requirement.
	 * 
	 * @param rts the run time step
	 * @return number of steps back to the first step of the requirement
	 */
	public int getOffsetSteps(RunTimeStep rts) {
		int c = 1;
		int timeStepSeconds = rts.getTimeStepSeconds();
		rts.rtw.getNumSteps();
		HecTime time = rts.getHecTime();
		int startTimeSecsAfterMidnight = time.secondsSinceMidnight();
		if (startTimeSecsAfterMidnight == 0)
			startTimeSecsAfterMidnight = 86400;
		
		// Compute the number of time steps to the beginning of the period
		if (generationPeriod == 0) {
			// Each step is its own period, so there is nothing to step back over.
			c = 0;
		} else if (generationPeriod == 1) {
			// Just daily, so simply compute the number of steps back to the beginning of the day
			c = ((startTimeSecsAfterMidnight) / timeStepSeconds) - 1;
		} else {
			// Need to get the day of the week for the current date and time
			int dayOfWeek = RunTimeStep.getDayOfWeek(time) - startingDay;
			if (dayOfWeek < 0) dayOfWeek = dayOfWeek + 7;

			// Compute the number of time steps to the beginning of the week
			c = ((startTimeSecsAfterMidnight) / timeStepSeconds) - 1 + (dayOfWeek * 86400 / timeStepSeconds);
		}
		return c;
	}

	public static int getDaysInMonth(HecTime time) {
		int month = time.month() - 1; // 0 based
		int year = time.year();

		// February returns 29 in leap years.
		if (month == 1 && ((year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0)))) {
			return 29;
		}
		return daysInMonth[month];
	}

	public double getRollingValue(RunTimeStep rts, double[] seq) {
		double rollValue;
		if (requirementVariation == 0) {
			rollValue = getMonthlyValue(rts);
		} else {
			rollValue = getSeriesValue(rts);
		}

		// A zero value returns at once, before any scaling.
		if (rollValue == 0.0D) return 0.0D;

		if (generationPeriod == 1) {
			return rollValue / 7.d;
		} else if (generationPeriod == 2) {
			return rollValue;
		}

		int numIntervalsPerDay = 86400 / rts.getTimeStepSeconds();
		// A step longer than a day makes this 0, and the method then returns 0.
		if (numIntervalsPerDay <= 0) return 0;

		// Start three days back
		int start = rts.step - (3 * numIntervalsPerDay);
		if (start < 0) start = 0;

		double runSum = 0.0d;
		int numSteps = rts.rtw.getNumSteps();
		for (int j = 0; j < numIntervalsPerDay * 7; j++) {
			int n = start + j;
			if (n > numSteps) n = numSteps;
			runSum += seq[n];
		}
		// A zero or negative window sum returns 0 instead of dividing by it.
		if (runSum <= 0.0d) return 0.0d;

		double rollStepValue = rollValue * seq[rts.step] / runSum;

		return rollStepValue;
	}

	protected double getMonthlyValue(RunTimeStep rts) {

		HecTime time = rts.getHecTime();
		int monthIndex = time.month() - 1; // 0 based

		// Monthly inputs are put on a weekly basis. Specification 13 spreads the month over its
		// days first, so 3100 over 31 days gives 700.
		if (powerReqSpecification == 11) {
			return monthlyValues[monthIndex] * 7;
		} else if (powerReqSpecification == 13) {
			int daysInMonth = getDaysInMonth(time);
			if (timeSeriesRecord != null) {
				double timeSeriesValue = getTimeSeriesValue((int) rts.getHecTime().getMinutes());
				return timeSeriesValue / daysInMonth * 7;
			}
			return monthlyValues[monthIndex] / daysInMonth * 7;
		} else if (powerReqSpecification == 12) {
			HecTime newTime = new HecTime(time);
			// Set the time increment to days for computing the day of week
			newTime.setTimeIncrement(3);

			// Need to get the day of the week for the current date and time
			int dayOfWeek = RunTimeStep.getDayOfWeek(time) - startDayOfPeriod;
			if (dayOfWeek < 0) dayOfWeek = dayOfWeek + 7;
			// Get the number of steps from the start of the week to the day which belongs to the term
			int termDayOfWeek = dayBelongsToTerm - startDayOfPeriod;
			if (termDayOfWeek < 0) termDayOfWeek = termDayOfWeek + 7;
			// The month is read at the week's term day, so a week spanning two months uses one
			// month's value.
			newTime.subtract(dayOfWeek - termDayOfWeek);
			monthIndex = newTime.month() - 1; // 0 based
			return monthlyValues[monthIndex];

		}

		// 24 * 7 = 168 hours in a week; 0.5 * 100 * 168 = 8400.
		return monthlyValues[monthIndex] * capacity * 24 * 7;
	}

	protected double getSeriesValue(RunTimeStep rts) {

		HecTime time = rts.getHecTime();
		
		if(timeSeriesRecord != null) {
			// The time series record is used
			return getTimeSeriesValue((int)time.getMinutes());
		}
		
		int[] timeArray = null;
		if (timeSeriesRecord != null) {
			timeArray = timeSeriesRecord.getTimeArray();
		} else {
			timeArray = seasonalRecord.getTimeArray();
		}

		if (timeArray == null) {
			return 0.0D;
		} else if (timeArray.length == 0) return 0.0D;

		int index = getTimeArrayIndex(rts);

		if (powerReqSpecification == 11) {
			if (timeSeriesRecord != null) {
				return timeSeriesRecord.getValue(index);
			}

			return seasonalRecord.getDataArray()[index] * 7;
		} else if (powerReqSpecification == 14) {
			if (timeSeriesRecord != null) {
				return timeSeriesRecord.getValue(index);
			}

			int days = 0;
			if (index + 1 < timeArray.length) {
				days = (timeArray[index + 1] - timeArray[index]) / 1440;
			} else {
				days = 365 - timeArray[index] / 1440;
			}
			// The seasonal value is spread over the period's days, with at least 1 day, then
			// scaled to a week; 600 over 30 days gives 140.
			if (days <= 0) days = 1;
			return seasonalRecord.getDataArray()[index] / days * 7;
		} else if (powerReqSpecification == 12) {
			if (timeSeriesRecord != null) {
				return timeSeriesRecord.getValue(index);
			}

			HecTime newTime = new HecTime(time);
			// Set the time increment to days for computing the day of week
			newTime.setTimeIncrement(3);

			// Need to get the day of the week for the current date and time
			int dayOfWeek = RunTimeStep.getDayOfWeek(time) - startDayOfPeriod;
			if (dayOfWeek < 0) dayOfWeek = dayOfWeek + 7;
			// Get the number of steps from the start of the week to the day which belongs to the term
			int termDayOfWeek = dayBelongsToTerm - startDayOfPeriod;
			if (termDayOfWeek < 0) termDayOfWeek = termDayOfWeek + 7;
			newTime.subtract(dayOfWeek - termDayOfWeek);
			index = timeArray.length - 1;
			int effectiveMinutes = 1440 * newTime.dayOfYear() + newTime.minutesSinceMidnight();
			int year = newTime.year();
			for (int idx = timeArray.length - 1; idx >= 0; idx--) {
				int t = timeArray[idx];
				if ((year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0))) {
					if ((t / 1440) >= 60) t += 1440;
				}
				if (effectiveMinutes >= t) {
					index = idx;
					break;
				}
			}

			return seasonalRecord.getDataArray()[index];
		}

		if (timeSeriesRecord != null) {
			return getTimeSeriesValue((int) time.getMinutes()) * capacity * 24 * 7;
		}
		
		// Fraction of capacity over a full week
		return seasonalRecord.getDataArray()[index] * capacity * 24 * 7;
	}
}
