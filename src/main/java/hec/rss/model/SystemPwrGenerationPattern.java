package hec.rss.model;

import hec.heclib.util.HecTime;
import hec.io.AsciiSerializable;
import hec.model.RunTimeStep;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Arrays;

import rma.util.RMAConst;

/**
 * Keeps one, two or seven 24-hour generation patterns and turns them into hourly generation for a
 * time step. The pattern is matched to a target energy by scaling or sliding, and power above base
 * load is then moved into hours below it.
 */
public class SystemPwrGenerationPattern implements AsciiSerializable, Serializable, Cloneable {

	// VARIABLES
	public static final int PATTERN_ADJUST_SLIDE = 0;
	/**
	 * SCALE multiplies every hour by one factor. SLIDE adds the same amount to every non-zero
	 * hour.
	 */
	public static final int PATTERN_ADJUST_SCALE = 1;
	
	// pattern types; the value is the number of daily patterns kept
	public static final int POWER_GEN_DAY = 7;
	public static final int POWER_GEN_ALL_WEEK = 1;
	public static final int POWER_GEN_WEEK_DAY_END = 2;

	int m_pwrPatternAdjustMethod = PATTERN_ADJUST_SCALE;
	/**
	 * Holds one row of 24 hourly values per pattern. The row count is expected to equal
	 * m_patternType, because every lookup indexes rows by pattern type.
	 */
	double[][] m_powerGenPattern;
	int m_patternType = 1;
	String[] months = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
	/**
	 * February leap days are added by getDaysInMonth, not by this table.
	 */
	private static int[] daysInMonth = {31,28,31,30,31,30,31,31,30,31,30,31}; // normal (non leap-year)
	
	// METHODS

	public SystemPwrGenerationPattern() {
		// m_patternType starts at POWER_GEN_ALL_WEEK, so a new object holds a single row of 24
		// ones.
		m_powerGenPattern = new double[m_patternType][24];
		for (int i = 0; i < m_patternType; i++)
			Arrays.fill(m_powerGenPattern[i], 1.0);
	}

	// for testing / diagnostics
	public static void runSelfTest(String[] args) {
		SystemPwrGenerationPattern patt = new SystemPwrGenerationPattern();
		for (int pt = 0; pt < patt.m_patternType; pt++)
			for (int ii = 0; ii < 24; ii++)
				patt.m_powerGenPattern[pt][ii] = 50.0;
		
		patt.setPwrGenPatternType(POWER_GEN_ALL_WEEK);
		
		System.out.println("Finished");
	}

	/**
	 * dayOfWeek runs 1..7, and 1 and 7 count as the weekend. values must have exactly 24 slots and
	 * is overwritten. Returns false without touching values on bad input or an unknown type.
	 */
	public boolean getPatternForDay(int dayOfWeek, double[] values) {
		if ((dayOfWeek <=0) || (dayOfWeek > 7))
			return false;
		if ((values == null) || (values.length != 24))
			return false;
		if (m_powerGenPattern == null) return false;
		
		int patternIndex = 0;
		switch (m_patternType) {
		case SystemPwrGenerationPattern.POWER_GEN_ALL_WEEK:
			patternIndex = 0;
			System.arraycopy(m_powerGenPattern[patternIndex], 0, values, 0, 24);
			break;
		case SystemPwrGenerationPattern.POWER_GEN_WEEK_DAY_END:
			// Days 2..6 use row 0 and days 1 and 7 use row 1.
			if ((dayOfWeek > 1) && (dayOfWeek < 7)) {
				// weekday
				patternIndex = 0;
				System.arraycopy(m_powerGenPattern[patternIndex], 0, values, 0, 24);
			}
			else {
				// weekend
				patternIndex = 1;
				System.arraycopy(m_powerGenPattern[patternIndex], 0, values, 0, 24);
			}			
			break;
		case SystemPwrGenerationPattern.POWER_GEN_DAY:
			patternIndex = dayOfWeek - 1;
			System.arraycopy(m_powerGenPattern[patternIndex], 0, values, 0, 24);
			break;
		default:
			// don't know any other types.
			return false;
		}
		return true;
	}
	
	
	/**
	 * @return the m_pwrPatternAdjustMethod
	 */
	public int getPwrPatternAdjustMethod() {
		return m_pwrPatternAdjustMethod;
	}
	/**
	 * @param m_pwrPatternAdjustMethod the m_pwrPatternAdjustMethod to set
	 */
	public void setPwrPatternAdjustMethod(int m_pwrPatternAdjustMethod) {
		if ((m_pwrPatternAdjustMethod != PATTERN_ADJUST_SCALE) && (m_pwrPatternAdjustMethod != PATTERN_ADJUST_SLIDE))
			throw new IllegalArgumentException("Invalid power pattern adjustment in SystemHydropowerOpRule.setPwrPatternAdjustMethod()");
		this.m_pwrPatternAdjustMethod = m_pwrPatternAdjustMethod;
	}

	/**
	 * @return the patternType
	 */
	public int getPwrGenPatternType() {
		return m_patternType;
	}
	/**
	 * @param p the patternType to set
	 */
	public void setPwrGenPatternType(int p) {
		if ((p != POWER_GEN_ALL_WEEK) && (p != POWER_GEN_DAY) && (p != POWER_GEN_WEEK_DAY_END))
			throw new IllegalArgumentException("Unrecognized Power Generation Type");
		// An unknown type throws before anything changes. Rows are kept up to the smaller of the
		// old and new counts, and added rows start at zero. For example, ALL_WEEK to DAY keeps row
		// 0 and leaves rows 1..6 zero.
		m_patternType = p;		
		// update pattern data
		double[][] old = m_powerGenPattern;
		m_powerGenPattern = new double[m_patternType][24];
		for (int i = 0; (i < m_powerGenPattern.length) && (i < old.length); i++) {
			System.arraycopy(old[i], 0, m_powerGenPattern[i], 0, 24);
		}
	}

	/**
	 * @return the power generation pattern
	 */
	public double[][] getPwrGenPattern() {
		// Returns the stored array itself, so edits by the caller change this pattern.
		return m_powerGenPattern;
	}
	/**
	 * Sets the pattern; a null pattern is ignored.
	 * @param p the pattern
	 */
	public void setPwrGenPattern(double[][] p) {
		if (p == null) return;
		// Stored as given. The caller must supply as many 24-value rows as the current type needs.
		m_powerGenPattern = p;
	}
	
//------------------------------------------------------------------------------------------	
	public double[][] computePowerGenerationPattern(RunTimeStep runTime, double dailyPower, 
			int DSS_periodType, double base_load, double maxOveragePower, double overagePower, 
			int maxOverageFlag, int maxOverageDays){
			
		// Shifted by one so the 1..7 numbering matches getPatternForDay, with 1 and 7 as the
		// weekend.
		int dayOfWeek = runTime.getDayOfWeek() + 1;
		boolean isWeekend = ((dayOfWeek == 1) || (dayOfWeek == 7));
		
		int patternIndex = 0;
		switch (m_patternType) {
		case POWER_GEN_ALL_WEEK:
			patternIndex = 0;
			break;
		case POWER_GEN_WEEK_DAY_END:
			patternIndex = isWeekend ? 1 : 0;
			break;
		case POWER_GEN_DAY:
			patternIndex = dayOfWeek - 1;
			break;
		}

		// Work on a copy so the stored pattern is never changed by the computation.
		double[][] pwrGen = new double[m_powerGenPattern.length][m_powerGenPattern[0].length];
		for (int i=0; i<m_powerGenPattern.length; i++) {
			System.arraycopy(m_powerGenPattern[i], 0, pwrGen[i], 0, m_powerGenPattern[i].length);
		}
									
		for (int i=0; i<pwrGen.length; i++) {
			for (int j=0; j<pwrGen[i].length; j++) {
				// Invalid values become zero, so they are neither scaled nor slid.
				if (!RMAConst.isValidValue(pwrGen[i][j])) {
					pwrGen[i][j]=0;
				}				
			}
		}
		
		if (m_pwrPatternAdjustMethod == PATTERN_ADJUST_SCALE) {
			scale(runTime, pwrGen, dailyPower, DSS_periodType);
		}
		else {
			double oldTotal;
				
			// We must either expand the pattern or consider the whole pattern
			// depending on the power gen pattern type.
			oldTotal = getTotalPowerGeneration(runTime, DSS_periodType);
			// Sliding works on a full seven-day week and is folded back to the pattern's row count
			// afterwards.
			double[][] slidePwrGen = expandPattern(pwrGen, m_patternType);
			slide(runTime, slidePwrGen, dailyPower, oldTotal, DSS_periodType,
					0, 0, slidePwrGen.length, 24);
			pwrGen = compressPattern(slidePwrGen, m_patternType);
		}
			
		double[][] results = new double[2][24];
			
		distributeOveragePower(pwrGen, base_load);

		// results[1] is the day without the maximum overage. results[0] is filled at the end and
		// equals it when maxOveragePower is zero.
		System.arraycopy(pwrGen[patternIndex], 0, results[1], 0, 24);
		
		// Second calculate extra capacity for maximum daily overage
		if (maxOveragePower != 0.0) {
			int firstSlideIndex = 0;
			int lastSlideIndex = 0;
			
			if (maxOverageFlag == 1) {
				// The overage capacity is adjusted for the used day of the week only
				// Slide the expanded day that compressPattern keeps for the returned row.
				firstSlideIndex = (m_patternType == POWER_GEN_DAY) ? patternIndex
						: (m_patternType == POWER_GEN_ALL_WEEK) ? 6 : (isWeekend ? 0 : 1);
				lastSlideIndex = firstSlideIndex + 1;
			} else if (maxOverageFlag == 2) {
				// Runs from the current day through maxOverageDays into the next week; indexes
				// wrap modulo 7 in slide. For example, day 3 with 2 extra days covers 3,4,5,6,0,1.
				firstSlideIndex = runTime.getDayOfWeek();
				lastSlideIndex = 7 + maxOverageDays;
			}
									
			// Hours before the time step's hour are left as they are. Sliding and the later carry
			// start at endHour.
			int endHour = runTime.getHecTime().minutesSinceMidnight() / 60; 
			// The slide shifts maxOveragePower minus overagePower. With dailyPower 100,
			// overagePower 10 and maxOveragePower 30, it moves from 90 to 120, adding 30 over the
			// non-zero hours.
			double totalOverrideExtra = dailyPower - overagePower;		
			double totalDayPower = totalOverrideExtra + maxOveragePower;
			double total = getTotalPowerGeneration(runTime, DSS_periodType, pwrGen);
			// Now we distribute the overage on the day of the week for the timestep.
			// assigned the weekly overage through the entire week (if specified).
			
			double[][] maxOveragePwrGen = expandPattern(pwrGen, m_patternType);
			
			for (int hour = 0; hour < endHour; hour++) {
				total -= maxOveragePwrGen[firstSlideIndex][hour];
			}
			// Slide cannot raise zero hours, so an empty remainder puts the whole day's power into
			// hour endHour. The endHour check keeps the index within 24 hours.
			if ((total == 0) && (endHour != 24)) {
				maxOveragePwrGen[firstSlideIndex][endHour] = totalDayPower;
				// this is 'flat line' case
				// construct the proper sized pecent generation array
				pwrGen = compressPattern(maxOveragePwrGen, m_patternType);
			}
			else {
				slide(runTime, maxOveragePwrGen, totalDayPower, totalOverrideExtra, DSS_periodType, 
					firstSlideIndex, endHour, lastSlideIndex, 24);
				
				// here we shift the 'slid' time-slice to all the other slid days
				if ((maxOverageFlag == 2) && (firstSlideIndex > 0) && (firstSlideIndex <= 5)) {
					// compressPattern keeps only expanded day 1 for weekdays, so a slid weekday
					// must be copied there to survive.
					System.arraycopy(maxOveragePwrGen[firstSlideIndex], 0, maxOveragePwrGen[1], 0, 24);
				}
	
				// construct the proper sized pecent generation array
				pwrGen = compressPattern(maxOveragePwrGen, m_patternType);
			}
			
			// Now that we have a total daily generation power including the period specific
			// overage, we "look forward" to see if there are any positive generation hours
			// that we could instead generate less power during
			
			double[][] overageDistribution = new double[pwrGen.length][24];
			// Positive entries are power above base load. Negative entries are room left below it.
			for (int i=0; i<pwrGen.length; i++) {
				for (int j=0; j<pwrGen[i].length;j++) {
					overageDistribution[i][j] = pwrGen[i][j] - base_load;								
				}
			}
			
			double overageCarry = 0.0d;
			// The same endHour applies to every row from the earlier of firstSlideIndex and
			// patternIndex on. A carry left over from one day is added to the next day's first
			// positive hour.
			for (int i=Math.min(firstSlideIndex, patternIndex); i < pwrGen.length; i++) {
				for (int j = 0; j< pwrGen[i].length; j++) {
					
					// if we don't have anything to carry, break now.
					if (overageCarry == 0.0d) {
						break;
					}
					if (pwrGen[i][j] > 0) {
						pwrGen[i][j] = pwrGen[i][j] + overageCarry;
						overageDistribution[i][j] = overageDistribution[i][j] + overageCarry;
						break;
					}	
				}
				overageCarry = 0.0d;
				// Excess is pushed only to later hours, so hours before endHour stay as computed.
				for (int j = endHour; j< pwrGen[i].length; j++) {
							
					if (overageDistribution[i][j] <= 0) {						
						continue;
					}					
					overageCarry += distributeRight(overageDistribution[i][j], j, pwrGen[i], overageDistribution[i]);
					pwrGen[i][j] = base_load;
					overageDistribution[i][j] = 0;					
				}
			}
		}
		
		System.arraycopy(pwrGen[patternIndex], 0, results[0], 0, 24);
				
		return results;

	}
	
	private double getTotalPowerGeneration(RunTimeStep runTime,
			int DSS_periodType, double[][] pwrGen) {
		double total = 0.0;

		// 11 selects the daily total, 12 the weekly and 13 the monthly. Any other value gives 0.
		switch (DSS_periodType) {
		case 11:
			total = computeDailyPowerGeneration(runTime, pwrGen);
			break;
		case 12:
			total = computeWeeklyPowerGeneration(runTime, pwrGen);
			break;
		case 13:
			total = computeMonthlyPowerGeneration(runTime, pwrGen);
			break;
		}
		
		return total;
	}
	
	private double getTotalPowerGeneration(RunTimeStep runTime,
			int DSS_periodType) {
		return getTotalPowerGeneration(runTime, DSS_periodType, m_powerGenPattern);
	}

	/**
	 * Total generation of the pattern over the month of the time step.
	 * @param runTime
	 * @return the monthly total
	 */
	private double computeMonthlyPowerGeneration(RunTimeStep runTime, double[][] pwrGen) {
		double pwrGenTotal = 0.0;

		// compute the monthly pattern and the total

		int day = runTime.getHecTime().day();
		int month = runTime.getHecTime().month() - 1;
		int year = runTime.getHecTime().year();

		int daysInMonth = getDaysInMonth(month, year);

		// Every day uses the same row. For example, a 31-day month of all-1.0 hours totals 31 × 24
		// = 744.
		if (m_patternType == POWER_GEN_ALL_WEEK) {
			return daysInMonth * sumArray(pwrGen[0]);
		}

		// Loop one day at a time and sum each day's pattern
		HecTime ht = new HecTime();
		// Counts from the first of the month whatever day the time step falls on; month is
		// zero-based here.
		ht.set("01" + months[month] + year);
		ht.setTimeIncrement(3);

		int patternIndex = 0;
		for (day = ht.day(); day <= daysInMonth; day++) {
			int dayOfWeek = RunTimeStep.getDayOfWeek(ht) + 1;
			switch (m_patternType) {
			case POWER_GEN_DAY:
				patternIndex = dayOfWeek - 1;
				break;
			case POWER_GEN_WEEK_DAY_END:
				boolean isWeekend = ((dayOfWeek == 1) || (dayOfWeek == 7));
				patternIndex = isWeekend ? 1 : 0;
				break;
			}
			pwrGenTotal += sumArray(pwrGen[patternIndex]);
			ht.add(1);
		}
		return pwrGenTotal;
	}

	/**
	 * handle the weekly day counts
	 * 
	 * @param runTime
	 * @return the weekly total
	 */
	private double computeWeeklyPowerGeneration(RunTimeStep runTime, double[][] pwrGen) {
		double pwrGenTotal = 0.0;

		if (m_patternType == POWER_GEN_ALL_WEEK) {
			pwrGenTotal = 7 * sumArray(pwrGen[0]);
		} else if (m_patternType == POWER_GEN_WEEK_DAY_END) {
			pwrGenTotal = 5 * sumArray(pwrGen[0]) + 2 * sumArray(pwrGen[1]);
		} else {
			// The loop bound comes from the stored pattern, so pwrGen needs at least that many
			// rows.
			for (int i = 0; i < m_powerGenPattern.length; i++) {
				pwrGenTotal += sumArray(pwrGen[i]);
			}
		}
		return pwrGenTotal;
	}

	/**
	 * This is the most common case... figure out The day of the week (or
	 * specified only day of the week) percent generation
	 * 
	 * @param runTime
	 * @return the daily total
	 */
	private double computeDailyPowerGeneration(RunTimeStep runTime, double[][] pwrGen) {

		int dayOfWeek = runTime.getDayOfWeek() + 1;
		boolean isWeekend = ((dayOfWeek == 1) || (dayOfWeek == 7));

		int patternIndex = 0;
		switch (m_patternType) {
		case POWER_GEN_ALL_WEEK:
			patternIndex = 0;
			break;
		case POWER_GEN_WEEK_DAY_END:
			patternIndex = isWeekend ? 1 : 0;
			break;
		case POWER_GEN_DAY:
			patternIndex = dayOfWeek - 1;
			break;
		}

		return sumArray(pwrGen[patternIndex]);
	}

	private int countNonZeroValues(double[] values) {
		return countNonZeroValues(0, values);
	}

	private int countNonZeroValues(int startHour, double[] values) {
		int values2Slide = 0;
		if (values == null)
			return 0;
		if ((startHour < 0) || (startHour >= values.length))
			return 0;

		for (int i = startHour; i < values.length; i++) {
			// Only valid values above zero are counted.
			if (RMAConst.isValidValue(values[i]) && (values[i] > 0.0d))
				values2Slide++;
		}
		return values2Slide;
	}

	private double sumArray(double[] values) {
		return sumArray(0, values);
	}

	private double sumArray(int startHour, double[] values) {
		double subTotal = 0.0d;
		if (values == null)
			return 0.0;
		if ((startHour < 0) || (startHour >= values.length))
			return 0.0;

		for (int i = startHour; i < values.length; i++) {
			if (RMAConst.isValidValue(values[i]))
				subTotal += values[i];
		}
		return subTotal;
	}

	private void scale(RunTimeStep runTime, double[][] pwrGen, double dailyPower,
			int DSS_periodType) {
		double scaleAdjustment = 0.0;

		// in this case daily power is weekly, monthly, etc.
		double oldTotal = getTotalPowerGeneration(runTime, DSS_periodType);

		// For example, a daily total of 24 and a dailyPower of 480 give a factor of 20. An
		// all-zero pattern uses dailyPower itself as the factor, so its hours stay zero.
		if (oldTotal != 0.0)
			scaleAdjustment = dailyPower / oldTotal;
		else
			scaleAdjustment = dailyPower;

		for (int i = 0; i < pwrGen.length; i++) {
			for (int j = 0; j < pwrGen[i].length; j++) {
				pwrGen[i][j] *= scaleAdjustment;
			}
		}

	}
	
	private double[][] expandPattern(double[][] patt, int type) {
		double[][] expanded = new double[7][24];		
		// The row layout comes from m_patternType; the type argument is not read.
		switch (m_patternType) {
		case POWER_GEN_ALL_WEEK:
			for (int k=0; k<7; k++)
				System.arraycopy(patt[0], 0, expanded[k], 0, patt[0].length);
			break;
		case POWER_GEN_WEEK_DAY_END:
			// Weekday row 0 fills days 1..5, and weekend row 1 fills days 0 and 6.
			for (int k=0; k<5; k++)
				System.arraycopy(patt[0], 0, expanded[k+1], 0, patt[0].length);
			System.arraycopy(patt[1], 0, expanded[0], 0, patt[1].length);
			System.arraycopy(patt[1], 0, expanded[6], 0, patt[1].length);
			break;
		case POWER_GEN_DAY:
			for (int k=0; k<7; k++)
				System.arraycopy(patt[k], 0, expanded[k], 0, patt[k].length);
			break;
		}
		return expanded;
	}
	
	private double[][] compressPattern(double[][] patt, int type) {
		double compressed[][] = null;
		
		switch (m_patternType) {
		case POWER_GEN_ALL_WEEK:
			compressed = new double[1][24];
			// Each day overwrites row 0, so the row ends up holding day 6.
			for (int k=0; k<7; k++)
				System.arraycopy(patt[k], 0, compressed[0], 0, patt[0].length);
			break;
		case POWER_GEN_WEEK_DAY_END:
			compressed = new double[2][24];
			// Only day 0 (weekend) and day 1 (weekdays) are kept. Changes to days 2..6 are
			// dropped.
			System.arraycopy(patt[0], 0, compressed[1], 0, patt[0].length); // we always keep sunday!
			System.arraycopy(patt[1], 0, compressed[0], 0, patt[0].length); // versus rest of week
			break;
		case POWER_GEN_DAY:
			compressed = new double[7][24];
			for (int k=0; k<7; k++)
				System.arraycopy(patt[k], 0, compressed[k], 0, patt[k].length);
			break;
		}
		return compressed;
	}

	private void slide(RunTimeStep runTime, double[][] pwrGen, double dailyPower,
			double oldTotal, int DSS_periodType, int firstIndex, int startHour, int lastIndex, int endHour) {

		double toDistribute = dailyPower;
		boolean adjustNotFinished = false;
		
		int values2Slide = 0;
		int[] daySlide = new int[pwrGen.length];
		
		for (int k = firstIndex; k < lastIndex; k++) {
			daySlide[k % 7] = countNonZeroValues(startHour, pwrGen[k % 7]);
			if (daySlide[k % 7] > 0)
				values2Slide += daySlide[k % 7];
		}
		
		// Lets a range run past day 6 into the next week, since days are indexed modulo 7.
		if (lastIndex < firstIndex) lastIndex += 7;
		for (int k = firstIndex; k < lastIndex; k++) {
			int negativeFlagged = adjustNotFinished ? 1 : 0;
			double[] thisDay = pwrGen[k % 7];
			adjustNotFinished = true;
			double oldRegion = oldTotal;
			double newRegion = toDistribute;
			while (negativeFlagged !=0 || (adjustNotFinished == true)) { // Iterate until we can finish the entire weeks timeseries pattern
				// The first pass spreads (dailyPower − oldTotal) over every counted hour in the
				// range. For example, an all-1.0 week with a total of 168 and a target of 336
				// shifts each hour by 1.0. Later passes spread the amount clipped below zero over
				// the hours that remain.
				double adjustment = (newRegion - oldRegion) / values2Slide;
				negativeFlagged = 0;
				adjustNotFinished = false;
				oldRegion = 0.0;
				newRegion = 0.0;
				for (int iHour = startHour; iHour < endHour; iHour++) {
					// Zero hours are never lifted, so an all-zero day is left unchanged.
					if (thisDay[iHour] == 0)
						continue;
					thisDay[iHour] += adjustment;
					newRegion += thisDay[iHour];					
					// newRegion already holds the negative value while oldRegion skips it. Their
					// difference is the clipped amount spread on the next pass.
					if (thisDay[iHour] < 0) {
						thisDay[iHour] = 0;
						negativeFlagged = 1;
						values2Slide--;
						continue;
					}					
					oldRegion += thisDay[iHour];					
				}				
			}
		}
	}

	private void distributeOveragePower(double[][] pwrGen, double base_load) {

		double overageCarry = 0.0d;

		// Positive entries are power above base load. Negative entries are room below it.
		double[][] overageDistribution = new double[pwrGen.length][pwrGen[0].length];
		for (int i=0; i<pwrGen.length; i++) {
			for (int j=0; j<pwrGen[i].length;j++) {
				overageDistribution[i][j] = pwrGen[i][j] - base_load;								
			}
		}
		
		for (int i=0; i < pwrGen.length; i++) {
			boolean first = true;
	
			
			// The previous day's leftover carry goes onto this day's first positive hour.
			for (int j = 0; j< pwrGen[i].length; j++) {
				
				// if we don't have anything to carry, break now.
				if (overageCarry == 0.0d) {
					break;
				}
								
				if (pwrGen[i][j] > 0) {
					pwrGen[i][j] = pwrGen[i][j] + overageCarry;
					overageDistribution[i][j] = overageDistribution[i][j] + overageCarry;
					break;
				}
						
			}
			
			overageCarry = 0.0d;
			
			// this code moves the excess overage onto the next hour;
			for (int j = 0; j < pwrGen[i].length; j++ )  {
			
				if (overageDistribution[i][j] <= 0) {						
					continue;
				}
		
				// Each excess hour drops to base_load. Its power fills room to the left and right,
				// and whatever the right side cannot hold becomes the carry.
				if (first) {
					// Until a carry over occurs, split the hour's over-generation
					// between the hours to the left and to the right.
					double newHour = distributeLeft(overageDistribution[i][j]/2.0d, j, pwrGen[i], overageDistribution[i]);
					double newHour2 = distributeRight(overageDistribution[i][j]/2.0d + newHour, j, pwrGen[i], overageDistribution[i]);
					pwrGen[i][j] = base_load;
					overageDistribution[i][j] = 0;					
									
					if (newHour2 > 0) {
						overageCarry += newHour2;
						first = false;					
					}
					continue;			
				} 


				// After a carry over, push the overage to the carry.
				overageCarry += overageDistribution[i][j];
				overageDistribution[i][j] = 0;
				pwrGen[i][j] = base_load;
				continue; 
			}
		}			
	}

	/// This method distributes as much the givenPower
	/// to the right until it is all distributed.  If it cannot 
	/// be completly distributed, returns the remainder.
	private double distributeRight(double givenPower, int hour, double[] vals, double[] negativeHours) {
		
		// Fills hours below base load, nearest first, never above it, and returns what could not
		// be placed. For example, 5 against room of −2 and then −4 fills 2 and then 3, leaving −1
		// and returning 0.
		for (int j=hour+1; j< vals.length; j++) {
					
			double remainder = 0.0d;
		
			// find the next negativeHour that needs to be shifted.
			if (negativeHours[j] >= 0.0d) {
				continue;
			}
			 			 						 			
			if ( (remainder = (givenPower + negativeHours[j]))  <= 0.0d) {
				vals[j] += (givenPower);
				negativeHours[j] = remainder;
				// We can be finished here;
				return 0.d;
			} 
			
			vals[j] += (-1.0d * negativeHours[j]);
			givenPower = remainder;
			negativeHours[j] = 0;												
		}
		return givenPower;		
	}
	
	/// This method distributes as much the givenPower
	/// to the left until it is all distributed.  If it cannot 
	/// be completly distributed, returns the remainder.
	private double distributeLeft(double givenPower, int hour, double[] vals, double[] negativeHours) {
		
		// Mirror of distributeRight, walking toward hour 0.
		for (int j=hour-1; j>=0; j--) {
					
			double remainder = 0.0d;
		
			// find the next negativeHour that needs to be shifted.
			if (negativeHours[j] >= 0.0d) {
				continue;
			}
			 			 						 			
			if ( (remainder = (givenPower + negativeHours[j]))  <= 0.0d) {
				vals[j] += (givenPower);
				negativeHours[j] = remainder;
				// We can be finished here;
				return 0.d;
			} 
			
			vals[j] += (-1.0d * negativeHours[j]);
			givenPower = remainder;
			negativeHours[j] = 0;												
		}
		return givenPower;		
	}
	
	/**
	 * Counts positive hours over the same periods and row choices as the total methods.
	 */
	private int computeNonZeroPatternValues(int DSS_periodType, RunTimeStep runTime) {
		return computeNonZeroPatternValues(DSS_periodType, runTime, m_powerGenPattern); 
	}

	private int computeNonZeroPatternValues(int DSS_periodType,
			RunTimeStep runTime, double[][] pwrGen) {
		int values2Slide = 0;
		
		switch (DSS_periodType) {
		case 11:
			values2Slide = computeDailyNonZeroPatternValues(runTime, pwrGen);
			break;
		case 12:
			values2Slide = computeWeeklyNonZeroPatternValues(runTime, pwrGen);
			break;
		case 13:
			values2Slide = computeMonthlyNonZeroPatternValues(runTime, pwrGen);
			break;
		}
		
		return values2Slide;
	}

	/**
	 * Count of non-zero pattern values over the month of the time step.
	 * @param runTime
	 * @return the monthly count
	 */
	private int computeMonthlyNonZeroPatternValues(RunTimeStep runTime, double[][] pwrGen) {
		int pwrGenTotal = 0;

		// compute the monthly pattern and the total

		int day = runTime.getHecTime().day();
		int month = runTime.getHecTime().month() - 1;
		int year = runTime.getHecTime().year();

		int daysInMonth = getDaysInMonth(month, year);

		if (m_patternType == POWER_GEN_ALL_WEEK) {
			return daysInMonth * countNonZeroValues(pwrGen[0]);
		}

		// Loop one day at a time and count each day's pattern
		HecTime ht = new HecTime();
		ht.set("01" + months[month] + year);
		ht.setTimeIncrement(3);

		int patternIndex = 0;
		for (day = ht.day(); day <= daysInMonth; day++) {
			int dayOfWeek = RunTimeStep.getDayOfWeek(ht) + 1;
			switch (m_patternType) {
			case POWER_GEN_DAY:
				patternIndex = dayOfWeek - 1;
				break;
			case POWER_GEN_WEEK_DAY_END:
				boolean isWeekend = ((dayOfWeek == 1) || (dayOfWeek == 7));
				patternIndex = isWeekend ? 1 : 0;
				break;
			}
			pwrGenTotal += countNonZeroValues(pwrGen[patternIndex]);
			ht.add(1);
		}
		return pwrGenTotal;
	}
	
	/**
	 * handle the weekly day counts
	 * 
	 * @param runTime
	 * @return the weekly count
	 */
	private int computeWeeklyNonZeroPatternValues(RunTimeStep runTime, double[][] pwrGen) {
		int pwrGenTotal = 0;

		if (m_patternType == POWER_GEN_ALL_WEEK) {
			pwrGenTotal = 7 * countNonZeroValues(pwrGen[0]);
		} else if (m_patternType == POWER_GEN_WEEK_DAY_END) {
			pwrGenTotal = 5 * countNonZeroValues(pwrGen[0]) + 2 * countNonZeroValues(pwrGen[1]);
		} else {
			for (int i = 0; i < m_powerGenPattern.length; i++) {
				pwrGenTotal += countNonZeroValues(pwrGen[i]);
			}
		}
		return pwrGenTotal;
	}


	/**
	 * This is the most common case... figure out The day of the week (or
	 * specified only day of the week) percent generation
	 * 
	 * @param runTime
	 * @return the daily count
	 */
	private int computeDailyNonZeroPatternValues(RunTimeStep runTime, double[][] pwrGen) {

		int dayOfWeek = runTime.getDayOfWeek() + 1;
		boolean isWeekend = ((dayOfWeek == 1) || (dayOfWeek == 7));

		int patternIndex = 0;
		switch (m_patternType) {
		case POWER_GEN_ALL_WEEK:
			patternIndex = 0;
			break;
		case POWER_GEN_WEEK_DAY_END:
			patternIndex = isWeekend ? 1 : 0;
			break;
		case POWER_GEN_DAY:
			patternIndex = dayOfWeek - 1;
			break;
		}

		return countNonZeroValues(pwrGen[patternIndex]);
	}

	//-----------------------------------------------------------------------------------------------

	/**
	 * Returns the value of a field of this object.
	 *
	 * @param field Reflection Field object for field
	 * @return object associated with the field, or null if it cannot be accessed.
	 */
	public Object getFieldObject( Field field ) {
		try {
			// A null return cannot be told apart from a field whose value is null.
			return (field.get(this));
		} catch (IllegalAccessException ex) {
		}
		return null;
	}
	
	/**
	 * Sets the value of a field of this object.
	 *
	 * @param field Reflection Field object for field
	 * @param value Object to set field to.
	 * @return boolean value:
	 * <br>&nbsp; true == field was set
	 * <br>&nbsp; false == field was not set.
	 */
	public boolean setFieldObject( Field field, Object value ) {
		try {
			// Returns false when the field cannot be accessed or the value does not fit the field.
			field.set(this, value);
			return true;
		} catch (IllegalAccessException ex) {
		} catch (IllegalArgumentException ex) {
		}
		return false;
	}
	
	/**
	 * Override the object's clone method so the object can be duplicated.
	 */
	@Override
	public synchronized Object clone() {
		try {
			// Object.clone is shallow, so the copy shares m_powerGenPattern and months with this
			// object. The class implements Cloneable, so the catch branch is not reached.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			System.out.println("CloneNotSupportedException => " + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
	
	// month is zero based (0 == January)
	protected static int getDaysInMonth(int month, int year) {
		// month is zero-based, so 1 is February. A year divisible by 100 but not by 400 keeps 28
		// days.
		if (month == 1 && (year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0))) {
			return 29;
		}
		else {
			try {
				// A month outside 0..11 prints the stack trace and returns 0.
				return daysInMonth[month];
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return 0;
	}

}
