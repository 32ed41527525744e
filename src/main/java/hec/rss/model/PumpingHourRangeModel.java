/*
 * Stores a table of pumping windows as three parallel arrays (begin time, end time and unit count
 * per row) and answers, for a simulation time step, which row applies, whether pumping is on, how
 * many units run and how many hours the window spans or has left. computeIndex is the hub: every
 * time query maps the step to a row through it. It compares times as day-of-year times 1440 plus
 * minutes since midnight, so the year is ignored and rows repeat yearly. Within a day, times are
 * handled in minutes, and windows that cross midnight are moved forward by 1440. The arrays are
 * grown together by setNumberValues or setValueAt and must be sized before any query; outputReport
 * writes them to XML.
 */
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

import org.jdom.Element;

public class PumpingHourRangeModel implements AsciiSerializable,
		AltInputReportInfc {

	/**
	 * Entry i of all three arrays forms one row; begin and end values are read as minute-based
	 * times, through new HecTime(value, 1) or modulo 1440.
	 */
	int[] m_beginDate = null;
	int[] m_endDate = null;
	int[] m_noUnits = null;

	HecTime intervalDayTime;
	/**
	 * Constructor
	 */

	public PumpingHourRangeModel() {
	}

	public int getNumberValues() {
		return m_beginDate == null ? 0 : m_beginDate.length;
	}

	/**
	 * All three arrays get the same length, so getNumberValues, which reads only the begin array,
	 * stays valid for the others.
	 */
	public void setNumberValues(int size) {
		m_beginDate = resize(m_beginDate, size);
		m_endDate = resize(m_endDate, size);
		m_noUnits = resize(m_noUnits, size);
	}

	/**
	 * Copies up to size existing values and fills the new slots with Integer.MIN_VALUE; a null
	 * input yields an array of the given size holding only MIN_VALUE.
	 */
	private int[] resize(int a[], int size) {
		int[] newArray = new int[size];
		Arrays.fill(newArray, Integer.MIN_VALUE);

		for (int i = 0; i < size && a != null && i < a.length; i++)
			newArray[i] = a[i];
		return newArray;
	}

	/**
	 * The double variant pads new slots with 0.0, the Java default, instead of a marker value.
	 */
	private double[] resize(double a[], int size) {
		double[] newArray = new double[size];
		for (int i = 0; i < size && a != null && i < a.length; i++)
			newArray[i] = a[i];
		return newArray;
	}

	/**
	 * A negative index is ignored; an index past the end grows all arrays to index + 1, leaving
	 * any skipped rows at Integer.MIN_VALUE.
	 */
	public void setValueAt(int index, int begin, int end, int noUnits) {
		if (index < 0)
			return;

		if (index >= getNumberValues())
			setNumberValues(index + 1);
		m_beginDate[index] = begin;
		m_endDate[index] = end;
		m_noUnits[index] = noUnits;
	}

	/**
	 * getBeginDateAt
	 * 
	 * @param i
	 *            int
	 * @return int
	 */
	public int getBeginDateAt(int i) {
		// The range check reads the array length, so the arrays must be sized first; an
		// out-of-range index gives Integer.MIN_VALUE.
		if (i < 0 || i >= m_beginDate.length)
			return Integer.MIN_VALUE;
		return m_beginDate[i];
	}

	/**
	 * getEndDateAt
	 * 
	 * @param i
	 *            int
	 * @return int
	 */
	public int getEndDateAt(int i) {
		if (i < 0 || i >= m_endDate.length)
			return Integer.MIN_VALUE;
		return m_endDate[i];
	}

	/**
	 * getNumOfUnitsAt
	 * 
	 * @param i
	 *            int
	 * @return int
	 */
	public int getNumOfUnitsAt(int i) {
		// An out-of-range row reports -1 units, unlike the MIN_VALUE returned by the date getters.
		if (i < 0 || i >= m_noUnits.length)
			return -1;

		return m_noUnits[i];
	}

	/**
	 * Writes the row's window in minutes into begin[0] and end[0], with the end made later than
	 * the begin; e.g. begin 1320 and end 360 (22:00 to 06:00) give 1320 and 1800.
	 */
	public boolean getPumpInterval(RunTimeStep step, int[] begin, int[] end) {
		if (step == null)
			return false;
		int index = computeIndex(step);
		if (index < 0 || index > m_beginDate.length)
			return false;

		int operBegin = m_beginDate[index] % 1440;

		int operEnd;
		// An end that falls exactly on midnight becomes 1440, so a window ending at midnight is
		// not read as zero length.
		if ((operEnd = m_endDate[index] % 1440) == 0)
			operEnd += 1440;

		if (operEnd < operBegin)
			operEnd += 1440;

		begin[0] = operBegin;
		end[0] = operEnd;
		return true;
	}

	public boolean isInPumpingPeriod(RunTimeStep step) {
		int index = computeIndex(step);

		if (index < 0)
			return false;

		// Daily or longer steps always count as pumping, since such a step covers a full day of
		// any window.
		if (step.getTimeStepMinutes() >= 1440)
			return true;

		int beginTime = m_beginDate[index];
		int endTime = m_endDate[index];

		// A row spanning exactly 1440 minutes pumps around the clock.
		if (endTime - beginTime == 1440) {
			return true;
		}
		HecTime begin = new HecTime(beginTime, 1);
		HecTime end = new HecTime(endTime, 1);
		HecTime main = step.getHecTime();

		int m1 = begin.minutesSinceMidnight();
		int m2 = end.minutesSinceMidnight();
		int m3 = main.minutesSinceMidnight();

		// An end or step time before the begin minute is moved into the next day; e.g. a 22:00 to
		// 06:00 window gives m1 1320 and m2 1800, and a step at 02:00 becomes 1560, which falls
		// inside.
		if (m2 < m1) {
			m2 = m2 + 1440;
		}

		if (m3 < m1)
			m3 = m3 + 1440;

		int atTime = m3 - step.getTimeStepMinutes();

		if (m1 <= m3 && m3 <= m2) {
			return true;
		}

		// Also true when the step interval, from atTime to m3, covers the whole window, so a short
		// window inside one long step is not missed.
		if (atTime <= m1 && m2 <= m3) {
			return true;
		}

		return false;

	}

	/**
	 * Returns the window length in whole hours, truncated; 22:00 to 06:00 gives (1800 - 1320) / 60
	 * = 8.
	 */
	public int computePumpingWindow(RunTimeStep step) {
		int index = computeIndex(step);

		if (index < 0)
			return 0;

		int beginTime = m_beginDate[index];
		int endTime = m_endDate[index];

		HecTime begin = new HecTime(beginTime, 1);
		HecTime end = new HecTime(endTime, 1);
		HecTime main = step.getHecTime();

		int m1 = begin.minutesSinceMidnight();
		int m2 = end.minutesSinceMidnight();
		main.minutesSinceMidnight();

		if (m2 < m1)
			m2 = m2 + 1440;

		int ret = (m2 - m1) / 60;
		return ret >= 0 ? ret : 0;

	}

	/**
	 * Returns the hours from the step time to the window end, truncated and floored at 0; with the
	 * 22:00 to 06:00 window, a 02:00 step gives (1800 - 1560) / 60 = 4.
	 */
	public int computeHoursLeftInPumpingTime(RunTimeStep step) {
		int index = computeIndex(step);

		if (index < 0)
			return 0;

		int beginTime = m_beginDate[index];
		int endTime = m_endDate[index];

		HecTime begin = new HecTime(beginTime, 1);
		HecTime end = new HecTime(endTime, 1);
		HecTime main = step.getHecTime();

		int m1 = begin.minutesSinceMidnight();
		int m2 = end.minutesSinceMidnight();
		int m3 = main.minutesSinceMidnight();

		if (m2 < m1)
			m2 = m2 + 1440;

		if (m3 < m1)
			m3 = m3 + 1440;

		int ret = (m2 - m3) / 60;
		return ret >= 0 ? ret : 0;

	}

	/**
	 * Returns -1 only when there are no rows; otherwise it returns a row index, falling back to
	 * the last row when the step precedes every begin time.
	 */
	public int computeIndex(RunTimeStep step) {
		if (m_beginDate == null || m_beginDate.length == 0)
			return -1;

		// filterTime is a scratch HecTime kept between calls and reset before each use.
		if (filterTime == null)
			filterTime = new HecTime();
		int intervalTime = intervalTime(step);

		int endTime = -1;
		int index = -1;
		filterTime.set(intervalTime);
		int dayOfYear = filterTime.dayOfYear();
		int mstep = dayOfYear * 1440
				+ filterTime.minutesSinceMidnight();

		// search backwards for the last row starting at or before the step
		int i = getNumberValues() - 1;
		while (endTime == -1 && i >= 0) {
			filterTime.set(m_beginDate[i]);
			int mTFromStart = (filterTime.dayOfYear() * 1440)
					+ filterTime.minutesSinceMidnight();
			if (mstep >= mTFromStart) { // get the index row
				endTime = m_endDate[i];
				index = i;
			}
			i--;
		}

		if (index < 0)
			index = m_endDate.length - 1;

		int next = index + 1;

		if (next >= m_beginDate.length) {
			next = 0;
		}

		// Hands the step to the following row (wrapping to row 0) when that row begins on the same
		// day of year and the step's clock time is at or before its begin minute but after its end
		// minute.
		filterTime.set(m_beginDate[next]);
		if (filterTime.dayOfYear() == step.getHecTime().dayOfYear()
				&& step.getHecTime().minutesSinceMidnight() <= new HecTime(
						m_beginDate[next], 1).minutesSinceMidnight()
				&& step.getHecTime().minutesSinceMidnight() > new HecTime(
						m_endDate[next], 1).minutesSinceMidnight())
			index = next;

		return index;

	}

	/**
	 * Gives zero outside the pumping period; otherwise the unit count of the row that computeIndex
	 * selects.
	 */
	public int getNumUnitsAtTime(RunTimeStep step) {
		if (!isInPumpingPeriod(step))
			return 0;

		int index = computeIndex(step);
		if (index < 0)
			return 0;

		return m_noUnits[index];
	}

	/**
	 * intervalTime
	 * 
	 * @param step
	 *            RunTimeStep
	 * @return int
	 */
	int intervalTime(RunTimeStep step) {
		HecTime ht = step.getHecTime();
		if (ht == null)
			return 0;

		int index = 0;
		index += ht.dayOfYear() * 1440;
		index += ht.minutesSinceMidnight();
		return index;
	}

	HecTime filterTime;

	/**
	 * Builds two rows, the second added by setValueAt growing the arrays, then prints the hours
	 * left and the window length for each step of a short run window.
	 */
	public static void runExample(String[] args) {

		PumpingHourRangeModel pHR = new PumpingHourRangeModel();
		pHR.setNumberValues(1);
		pHR.setValueAt(0, 2340, 3000, 2);
		pHR.setValueAt(1, 483420, 484260, 1);

		RunTimeWindow win = new RunTimeWindow(new HecTime("30Nov1993"),
				new HecTime("03Dec1993"), new HecTime("29Nov1993"));
		win.setTimeStep(1, 2);
		RunTimeStep step = new RunTimeStep(win);
		for (int i = 0; i < win.getNumSteps(); i++) {
			step.setStep(i);
			pHR.isInPumpingPeriod(step);
			System.out.print("Time = " + step.getHecTime().dateAndTime(4));
			System.out.print("\tHours Left in Pumping time = "
					+ pHR.computeHoursLeftInPumpingTime(step));
			System.out.println("\t Pumping Window = "
					+ pHR.computePumpingWindow(step));

		}
	}

	/**
	 * getFieldObject Use introspection to get the field Object represented by
	 * field.
	 * 
	 * @param field
	 *            Field
	 * @return Object
	 */
	public Object getFieldObject(Field field) {
		try {
			return field.get(this);
		} catch (IllegalAccessException ex) {
		}
		return null;
	}

	/**
	 * setFieldObject Use introspection to set the field Object represented by
	 * field.
	 * 
	 * @param f
	 *            Field
	 * @param value
	 *            Object
	 * @return boolean
	 */
	public boolean setFieldObject(Field f, Object value) {
		try {
			f.set(this, value);
			return true;
		} catch (IllegalAccessException ex) {
		} catch (IllegalArgumentException ex) {
		}
		return false;
	}

	@Override
	public void outputReport(AlternativeInputReport altReport, Element root) {
		Element startElement = new Element("Date_Begin");
		root.addContent(startElement);
		XMLUtilities.createArrayElements(startElement, m_beginDate);

		Element endElement = new Element("Date_End");
		root.addContent(endElement);
		XMLUtilities.createArrayElements(endElement, m_endDate);

		Element vagaryElement = new Element("No_Units");
		root.addContent(vagaryElement);
		XMLUtilities.createArrayElements(vagaryElement, m_noUnits);
	}
}
