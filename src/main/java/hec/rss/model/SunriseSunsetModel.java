package hec.rss.model;

import hec.heclib.util.HecTime;
import hec.io.AsciiSerializable;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.TimeZone;

import rma.lang.RmaMath;

/** 
 * SunriseSunsetModel Model component of a PriroVan model
 * This model type contains a table with the sunrise and sunset information to 
 * schedule pumping.
 * 
 */

public class SunriseSunsetModel implements AsciiSerializable, AltInputReportInfc {
	/**
	 * Four parallel arrays with one row per table entry; setNumberValues keeps their lengths
	 * equal.
	 */
	int[] m_date;

	double[] m_afterSunset;

	double[] m_beforeSunrise;

	int[] m_noUnits;

	/**
	 * Negative infinity until set, in which case outputReport writes -Infinity.
	 */
	double m_latitude = Double.NEGATIVE_INFINITY;

	double m_longitude = Double.NEGATIVE_INFINITY;
	
	private transient double[] sunriseHours = new double[1];
	private transient double[] sunsetHours = new double[1];

	HecTime filterTime = null;

	/**
	 * Constructor
	 */
	public SunriseSunsetModel() {
	}

	/**
	 * Method getLongitude
	 * 
	 * @return double
	 */
	public double getLongitude() {
		return m_longitude;
	}

	/**
	 * Method setLongitude
	 * 
	 * @param longitude double
	 */
	public void setLongitude(double longitude) {
		m_longitude = longitude;
	}

	/**
	 * Method getLatitude
	 * 
	 * @return double
	 */
	public double getLatitude() {
		return m_latitude;
	}

	/**
	 * Method setLatitude
	 * 
	 * @param latitude double
	 */
	public void setLatitude(double latitude) {
		m_latitude = latitude;
	}

	/**
	 * Method getNumberValues
	 * 
	 * @return int
	 */
	public int getNumberValues() {
		return (m_date == null ? 0 : m_date.length);
	}

	/**
	 * Method setNumberValues
	 * 
	 * @param numValues int
	 */
	public void setNumberValues(int numValues) {
		// All four arrays are resized together so that one index addresses one table row.
		m_date = resize(m_date, numValues);
		m_afterSunset = resize(m_afterSunset, numValues);
		m_beforeSunrise = resize(m_beforeSunrise, numValues);
		m_noUnits = resize(m_noUnits, numValues);
	}

	/**
	 * Keeps existing values up to the new size and fills new int slots with Integer.MIN_VALUE; new
	 * double slots stay 0. A negative size throws NegativeArraySizeException.
	 */
	private int[] resize(int[] old, int size) {
		int[] n = new int[size];
		Arrays.fill(n, Integer.MIN_VALUE);

		for (int i = 0; i < size; i++) {
			if (old == null || i >= old.length) {
				break;
			}
			n[i] = old[i];
		}
		return n;
	}

	private double[] resize(double[] old, int size) {
		double[] n = new double[size];
		for (int i = 0; i < size; i++) {
			if (old == null || i >= old.length) {
				break;
			}
			n[i] = old[i];
		}
		return n;
	}

	/**
	 * Method setValueAt
	 * 
	 * @param elem int
	 * @param date int
	 * @param after double
	 * @param before double
	 * @param numOfUnits int
	 */
	public void setValueAt(int elem, int date, double after, double before,
			int numOfUnits) {
		// Negative indexes are ignored. An index past the end grows the table to fit it, and the
		// rows in between get default values.
		if (elem < 0) {
			return;
		}
		if (elem >= getNumberValues()) {
			setNumberValues(elem + 1);
		}
		m_date[elem] = date;
		m_afterSunset[elem] = after;
		m_beforeSunrise[elem] = before;
		m_noUnits[elem] = numOfUnits;
	}

	/**
	 * Method getDateAt
	 * 
	 * @param index int
	 * @return int
	 */
	public int getDateAt(int index) {		
		// An out-of-range index returns Integer.MIN_VALUE here, and -1 from the other getters,
		// instead of throwing.
		if(index < 0 || index >= m_date.length){
			return Integer.MIN_VALUE;
		}
		return m_date[index];
	}

	/**
	 * Method getAfterSunsetAt
	 * 
	 * @param index int
	 * @return double
	 */
	public double getAfterSunsetAt(int index) {
		if(index < 0 || index >= m_afterSunset.length){
			return -1.;
		}
		return m_afterSunset[index];
	}

	/**
	 * Method getBeforeSunriseAt
	 * 
	 * @param index int
	 * @return double
	 */
	public double getBeforeSunriseAt(int index) {
		if(index < 0 || index >= m_beforeSunrise.length) {
			return -1.;
		}
		return m_beforeSunrise[index];
	}

	/**
	 * Method getNumOfUnitsAt
	 * 
	 * @param index int
	 * @return int
	 */
	public int getNumOfUnitsAt(int index) {
		if(index < 0 || index >= m_noUnits.length){
			return -1;
		}
		return m_noUnits[index];
	}

	/**
	 * Method getPumpInterval - simply determines the start and end times of the
	 * pumping interval. Does not consider any pre-existing pumping interval.
	 * Uses serial numeric representation of times...
	 * 
	 * @param step RunTimeStep
	 * @param tZone TimeZone
	 * @param intStart int[]
	 * @param intEnd int[]
	 * @return boolean
	 */
	public boolean getPumpInterval(RunTimeStep step, TimeZone tZone, int[] intStart,
			int[] intEnd) {
		if (m_date == null || m_date.length == 0) {
			return false;
		}

		int dayOfYear = step.getHecTime().dayOfYear();
		int currentTime = intervalTime(step);
		// Fills the shared sunriseHours and sunsetHours fields, so concurrent calls on one
		// instance can overwrite each other's values.
		RmaMath.computeSunriseSunset(dayOfYear, m_latitude, m_longitude, tZone,
				sunriseHours, sunsetHours);
		
		int month = -1;
		int dayOfMonth = -1;
		// If the current time falls before the first table date, the last entry applies, carried
		// over from the end of the year. Otherwise the loop takes the last entry whose date is on
		// or before the current time, so m_date must be in ascending order.
		if (currentTime < m_date[0]) {
			month = m_date[m_date.length - 1];
			dayOfMonth = m_date.length - 1;
		}
		for (int i = getNumberValues()-1; month == -1 && i >= 0; i--) {
			if (currentTime >= m_date[i]) {	
				month = m_date[i];
				dayOfMonth = i;
			}
		}

		if (month == -1) {
			return false;
		}

		// Minutes since midnight. Sunset at 17.5 h plus 3 h after gives 180 + 1050 = 1230. With 8
		// h after it is 1530, which wraps to 90.
		int start = (int) (m_afterSunset[dayOfMonth] * 60. + 60 * sunsetHours[0]);
		if (start > 1440) {
			start = start - 1440;
		} 
		// Sunrise at 6.25 h minus 2 h before gives 375 - 120 = 255. Minus 7 h gives -45, which is
		// shifted to 1395. A result of exactly 0 becomes 1440.
		int end = (int) (60 * sunriseHours[0] - m_beforeSunrise[dayOfMonth] * 60.);
		if (end <= 0) {
			end = end + 1440;
		}

		// Results go into element 0 of the caller's arrays, which must each hold at least one
		// element.
		intStart[0] = start;
		intEnd[0] = end;

		return true;
	}

	public boolean isInPumpingPeriod(RunTimeStep step, TimeZone tZone) {
		if (m_date == null || m_date.length == 0) {
			return false;
		}

		double[] sunriseHours = new double[1];
		double[] sunsetHours = new double[1];

		int dayOfYear = step.getHecTime().dayOfYear();
		RmaMath.computeSunriseSunset(dayOfYear, m_latitude, m_longitude, tZone,
				sunriseHours, sunsetHours);

		int currentTime = intervalTime(step);
		int month = -1;
		int dayOfMonth = -1;
		if (currentTime < m_date[0]) {
			month = m_date[m_date.length - 1];
			dayOfMonth = m_date.length - 1;
		}
		for (int i = getNumberValues()-1; month == -1 && i >= 0; i--) {
			if (currentTime >= m_date[i]) {
				month = m_date[i];
				dayOfMonth = i;
			}
		}
		
		if (month == -1) {
			return false;
		}

		double start = m_afterSunset[dayOfMonth] * 60. + 60 * sunsetHours[0];
		int startTime = month + (int) start;
		if (start >= 24. * 60.) {
			start = start - 1440.;
		} 
		
		double end = 60 * sunriseHours[0] - m_beforeSunrise[dayOfMonth] * 60.;
		int endTime = month + 1440 + (int) end;
		if (end < 0.) {
			end = end + 1440.;
		}

		HecTime startTimeHecTime = new HecTime(startTime, 1);
		HecTime endTimeHecTime = new HecTime(endTime, 1);
		
		int actualTime = step.getHecTime().minutesSinceMidnight();
		// The window usually spans midnight, so the test is an OR. With start 1230 and end 255,
		// 1300 and 100 are inside and 600 is not. A start wrapped past midnight, before the end,
		// gives a window within the day.
		if(start < end ? (actualTime >= start && actualTime < end) : (actualTime >= start || actualTime < end)){
			return true;
		}else{
			return false;
		}
	}

	// Returns the index of table input that applies
	private int computeIndex(RunTimeStep step, TimeZone timeZone) {
		if ((m_date == null) || (m_date.length == 0)) {
			return -1;
		}

		// Created once and reused by every call, so this lookup changes instance state.
		if (filterTime == null) {
			filterTime = new HecTime();
		}

		int currentTime = intervalTime(step);
		int dateindex = -1;
		if (currentTime < m_date[0]) {
			dateindex = m_date.length - 1;
		}

		// What day of the year is this time step
		filterTime.set(currentTime);
		int currentDayOfYear = filterTime.dayOfYear();

		// loop backwards over input dates until we reach one
		// that is on or before the current day

		for (int i = getNumberValues()-1; dateindex == -1 && i >= 0; i--) {
			filterTime.set(m_date[i]);
			// An entry's day of year is compared plus one, and 366 wraps to 1. If no entry is on
			// or before the current day, -1 is returned.
			int tDayOfYear = 1 + filterTime.dayOfYear();
			if (tDayOfYear > 365) {
				tDayOfYear = tDayOfYear - 365;
			}

			if (currentDayOfYear >= tDayOfYear) {
				dateindex = i;
			}
		}

		return dateindex;
	}

	public int computePumpingWindow(RunTimeStep step, TimeZone tZone) {
		int index = computeIndex(step, tZone);
		if (index == -1) {
			return 0;
		}

		// get the sunset/sunrise for this normal day
		double[] sunriseHours = new double[1];
		double[] sunsetHours = new double[1];

		int dayOfYear = step.getHecTime().dayOfYear();
		RmaMath.computeSunriseSunset(dayOfYear, m_latitude, m_longitude, tZone,
				sunriseHours, sunsetHours);

		// get the sunset/sunrise values at given index
		int nextIndex = index + 1;
		if (nextIndex >= m_date.length) {
			nextIndex = 0;
		}

		int start = (int) (m_date[index] + m_afterSunset[index] * 60 + sunsetHours[0] * 60);
		HecTime startDate = new HecTime(start, 1);
		
		int end = (int) (m_date[nextIndex] - m_beforeSunrise[nextIndex] * 60 + sunriseHours[0] * 60);
		HecTime endDate = new HecTime(end, 1);
		
		// The next entry supplies the end only when its day follows today and now is at or after
		// the start. Otherwise the current entry supplies it.
		boolean nextDay = endDate.dayOfYear() - 1 == step.getHecTime().dayOfYear();
		
		if(!nextDay || step.getHecTime().minutesSinceMidnight() < startDate.minutesSinceMidnight()){
			end = (int) (m_date[index] - m_beforeSunrise[index] * 60. + sunriseHours[0] * 60);
			endDate.set(end);
		}else{
			System.out.print("");
		}

		// A time on the start's own day that is at or before the end belongs to the window begun
		// by the previous entry. The first entry wraps to the last.
		if (startDate.dayOfYear() == step.getHecTime().dayOfYear() &&
			step.getHecTime().minutesSinceMidnight() <= endDate.minutesSinceMidnight()) {
			// use the previous index
			index--;
			if(index < 0){
				index = m_date.length-1;
			}
			startDate.set((int) (m_date[index] + m_afterSunset[index] * 60 + sunsetHours[0] * 60 ));
		}

		int now = step.getHecTime().minutesSinceMidnight();
		int startMinutes = startDate.minutesSinceMidnight();
		int endMinutes = endDate.minutesSinceMidnight();

		// Zero only when now lies outside the window: strictly between the end and the start, or,
		// for a start wrapped past midnight, before the start or after the end.
		if(startMinutes < endMinutes ? (now < startMinutes || now > endMinutes) : (now < startMinutes && now > endMinutes)){
			return 0;
		}else{
			// The end is pushed into the next day when it is not after the start. Start
			// 1230 and end 255 give (1695 - 1230) / 60 = 7 hours, truncated.
			if (endMinutes <= startMinutes) {
				endMinutes += 1440;
			}
			int val = (endMinutes - startMinutes)/60;
			return val;
		}		
	}
	
	public int computeHoursLeftInPumpingTime(RunTimeStep step, TimeZone tZone){
		int index = computeIndex(step, tZone);
		if (index == -1) {
			return 0;
		}

		// get the sunset/sunrise for this normal day
		double[] sunriseHours = new double[1];
		double[] sunsetHours = new double[1];

		int dayOfYear = step.getHecTime().dayOfYear();
		RmaMath.computeSunriseSunset(dayOfYear, m_latitude, m_longitude, tZone,
				sunriseHours, sunsetHours);

		// get the sunset/sunrise values at given index
		int nextIndex = index + 1;
		if (nextIndex >= m_date.length) {
			nextIndex = 0;
		}

		HecTime startDate = new HecTime(m_date[index], 1);
		HecTime endDate = new HecTime(m_date[nextIndex], 1);
		
		// The next entry's beforeSunrise applies only when that entry's date falls on today's day
		// of year.
		boolean nextDay = endDate.dayOfYear() == step.getHecTime().dayOfYear();
		
		if(!nextDay){
			nextIndex = index;
		}
		
		double startTime = m_afterSunset[index] * 60. + sunsetHours[0] * 60;
		if(startTime >= 24*60){
			startTime = startTime - 24*60;
		}
		
		double endTime = sunriseHours[0] * 60 - m_beforeSunrise[nextIndex] * 60.;
		if(endTime < 0){
			endTime = endTime + 24*60;
		}

		int startD = m_date[index];
		int endD = m_date[nextIndex];
		int now = step.getHecTime().minutesSinceMidnight();
		
		if(startTime < endTime ? (now < startTime || now > endTime) : (now < startTime && now > endTime)) {
			return 0;
		}else {		
			// With end 255, now 1300 gives (1695 - 1300) / 60 = 6 hours, and now 100 gives 155 /
			// 60 = 2.
			if(now > (int)endTime){
				endTime += 24*60;
			}
			return ((int)endTime - now)/60;
		}
	}
	
	public int getNumUnitsAtTime(RunTimeStep step) {
		int currentTime = intervalTime(step);
		
		if (getNumberValues() == 0) {
			return 0;
		}

		// Before the first date, or at or after the last, the last entry's unit count applies,
		// wrapping across the year end.
		if (currentTime < m_date[0]
				|| currentTime >= m_date[m_date.length - 1]) {
			return m_noUnits[m_noUnits.length - 1];
		}
		
		// find the last entry on or before the current time
		for (int i = getNumberValues()-1; i >= 0; i--) {
			if (currentTime >= m_date[i]) {
				return m_noUnits[i];
			}
		}

		return 0;
	}
	
	
	
	/**
	 * Main Method for testing
	 */
	public static void main(String[] args) {
		double[] sunriseHours = new double[1];
		double[] sunsetHours = new double[1];

		int dayOfYear = new HecTime("16JAN04").dayOfYear();
		double m_latitude = 38.5314622;
		double m_longitude = -121.7864906;
		TimeZone tZone = TimeZone.getDefault();

		RmaMath.computeSunriseSunset(dayOfYear, m_latitude, m_longitude, tZone,
				sunriseHours, sunsetHours);

		String val = "AM";
		int min = 0;
		if (sunriseHours[0] > 12.) {
			val = "PM";
			sunriseHours[0] = sunriseHours[0] - 12.;
			min = (int) ((sunriseHours[0] - (int) sunriseHours[0]) * 60);
		}
		String minString = (min != 0 ? "" + min : "00");
		System.out.println("Sunrise = " + (int) sunriseHours[0] + ":"
				+ minString + " " + val);

		val = "AM";
		if (sunsetHours[0] > 12.) {
			val = "PM";
			sunsetHours[0] = sunsetHours[0] - 12.;
			min = (int) ((sunsetHours[0] - (int) sunsetHours[0]) * 60);
		}

		minString = (min != 0 ? "" + min : "00");
		System.out.println("Sunset = " + (int) sunsetHours[0] + ":" + minString
				+ " " + val);

		SunriseSunsetModel model = new SunriseSunsetModel();
		model.setLatitude(38.);
		model.setLongitude(-122.);
		model.setNumberValues(2);
		model.setValueAt(0, 0, 3, 2, 2);

		RunTimeWindow window = new RunTimeWindow(new HecTime("11Feb2004"),
				new HecTime("19Feb2004"), new HecTime("10Feb2004"));
		window.setTimeStep(1, 2);

		RunTimeStep step = new RunTimeStep(window);
		TimeZone timeZone = TimeZone.getDefault();

		for (int i = 0; i < window.getNumSteps(); i++) {
			step.setStep(i);
			model.isInPumpingPeriod(step, timeZone);
		}
	}

	// computes the serial sequence representing the current day of the year
	// to minutes
	int intervalTime(RunTimeStep step) {
		HecTime timeAtStart = step.getHecTime();
		// A null time gives 0, which falls before any positive first table date.
		if (timeAtStart == null) {
			return 0;
		}

		int serialTime = 0;
		// Day 32 at 06:30 gives 32 * 1440 + 390 = 46470. Table dates are compared in this same
		// form.
		serialTime += timeAtStart.dayOfYear() * 24 * 60;
		serialTime += timeAtStart.minutesSinceMidnight();

		return serialTime;
	}

	/**
	 * A reflection access failure returns null. setFieldObject returns false for an inaccessible
	 * field or a value of the wrong type.
	 */
	public Object getFieldObject(Field field) {
		try {
			return field.get(this);
		} catch (IllegalAccessException e) {
			return null;
		}
	}

	public boolean setFieldObject(Field field, Object value) {
		try {
			field.set(this, value);
			return true;
		} catch (IllegalAccessException e) {
			return false;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see hec.rss.model.reports.AltInputReportInfc#outputReport(hec.rss.model.reports.AlternativeInputReport, org.jdom.Element)
	 */
	@Override
	public void outputReport(AlternativeInputReport report, org.jdom.Element elem) {
		org.jdom.Element datesRecord = new org.jdom.Element("Dates");
        elem.addContent(datesRecord);
        XMLUtilities.createArrayElements(datesRecord, m_date);
        
        org.jdom.Element afterRecord = new org.jdom.Element("AfterSS");
        elem.addContent(afterRecord);
        XMLUtilities.createArrayElements(afterRecord, m_afterSunset);
        
        org.jdom.Element beforeRecord = new org.jdom.Element("BeforeSunrise");
        elem.addContent(beforeRecord);
        XMLUtilities.createArrayElements(beforeRecord, m_beforeSunrise);
        
        org.jdom.Element noUnitsRecord = new org.jdom.Element("NoUnits");
        elem.addContent(noUnitsRecord);
        XMLUtilities.createArrayElements(noUnitsRecord, m_noUnits);
        
        elem.setAttribute("Latitude", Double.toString(m_latitude));
        elem.setAttribute("Longitude", Double.toString(m_longitude));
	}

}
