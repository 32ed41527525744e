/*
 * Holds the interval and display settings of a user report and saves them to, or loads them from,
 * a line-based text block. writeOptions writes an indented "OptionsBegin" line, one " Name=value"
 * line per setting, and an "OptionsEnd" line. readOptions reads lines until it meets OptionsEnd,
 * matches each line's name against the setting names, and passes the value to a setter or field.
 * Lines whose name matches no setting fall through every branch and are ignored. clone gives each
 * report its own copy of these settings.
 */
package hec.rss.client.reports;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Calendar;

import rma.util.RMAConst;
import rma.util.RMAIO;
import rma.util.RMAUtil;

public class UserReportOptions implements Cloneable {
	/**
	 * Interval codes run from 0 to 5, and setReportInterval rejects anything outside that range.
	 * Adding a code past CUSTOM_INTERVAL means changing that range check and the switch in
	 * getReportIntervalString.
	 */
	public static final int	EACH_STEP_INTERVAL	= 0;
	public static final int	DAILY_INTERVAL		= 1;
	public static final int	WEEKLY_INTERVAL		= 2;
	public static final int	MONTHLY_INTERVAL	= 3;
	public static final int	YEARLY_INTERVAL		= 4;
	public static final int	CUSTOM_INTERVAL		= 5;
	public static final String EACH_STEP_INTERVAL_STRING = "Each Step";
	public static final String DAILY_INTERVAL_STRING	= "Daily";
	public static final String WEEKLY_INTERVAL_STRING	= "Weekly";
	public static final String MONTHLY_INTERVAL_STRING	= "Monthly";
	public static final String YEARLY_INTERVAL_STRING	= "Yearly";
	/**
	 * Index 1 ("EOP") is the default for dateColumnPeriod; readOptions only accepts values that
	 * appear in this array.
	 */
	public static final String[] DATE_INTERVAL_OPTIONS = {"SOP", "EOP", "BOTH"};
	

	/**
	 * Never set here, so it starts at 0, which is EACH_STEP_INTERVAL.
	 */
	private int				reportInterval;
	/**
	 * Only used while reportInterval is CUSTOM_INTERVAL; both getReportIntervalString and
	 * writeOptions ignore it for the other codes.
	 */
	private String			customInterval;
	private String			hourOfDay			= "24:00";
	private int				dayOfWeek			= Calendar.MONDAY;
	private int				dayOfMonth			= -1;
	private int				reportingMonth		= 12;

	private int defaultMinColWidth				= 100;			// Default min column width				
	private int reportHeight					= 600;			// Default report pop up window height
	private int reportWidth						= 800;			// Default report pop up window width
	private int reportXPosition					= Integer.MIN_VALUE;
	private int reportYPosition					= Integer.MIN_VALUE;
	private String dateColumnPeriod				= DATE_INTERVAL_OPTIONS[1]; // EOP
	private boolean showTime					= true;
	private boolean showDayOfWeek				= false;
	private Font tableFont						= null;
	private int dateColWidth					= 195;			// Default date column width					
	
	public Font getTableFont() {
		return tableFont;
	}
	
	public void setTableFont(Font tableFont) {
		this.tableFont = tableFont;
	}
	
	
	public int getDayOfMonth()
	{
		return dayOfMonth;
	}

	public void setDayOfMonth(int dayOfMonth)
	{
		this.dayOfMonth = dayOfMonth;
	}

	public int getDayOfWeek()
	{
		return dayOfWeek;
	}

	public void setDayOfWeek(int dayOfWeek)
	{
		this.dayOfWeek = dayOfWeek;
	}

	public String getHourOfDay()
	{
		return hourOfDay;
	}

	public void setHourOfDay(String hourOfDay)
	{
		this.hourOfDay = hourOfDay;
	}

	public int getReportingMonth()
	{
		return reportingMonth;
	}

	public void setReportingMonth(int reportingMonth)
	{
		this.reportingMonth = reportingMonth;
	}

	public int getReportInterval()
	{
		return reportInterval;
	}
	
	/**
	 * Maps the interval code to its display text. For the custom code it returns the free-text
	 * customInterval, which is null until one is set. Any other code gives "Unknown " plus the
	 * number; for example, 9 gives "Unknown 9".
	 */
	public String getReportIntervalString() {
		String result;
		
		switch (reportInterval) {
			case EACH_STEP_INTERVAL: result = EACH_STEP_INTERVAL_STRING; break;
			case DAILY_INTERVAL: result = DAILY_INTERVAL_STRING; break;			
			case WEEKLY_INTERVAL: result = WEEKLY_INTERVAL_STRING; break;
			case MONTHLY_INTERVAL: result = MONTHLY_INTERVAL_STRING; break;
			case YEARLY_INTERVAL: result = YEARLY_INTERVAL_STRING; break;
			case CUSTOM_INTERVAL: result = customInterval; break;
			default:
				result = "Unknown " + reportInterval;
		}
		
		return result;
	}	

	public void setReportInterval(int reportInterval)
	{
		// An out-of-range value, such as 6 or -1, throws and leaves the current interval as it
		// was.
		if ((reportInterval > UserReportOptions.CUSTOM_INTERVAL) || (reportInterval < UserReportOptions.EACH_STEP_INTERVAL))
			throw new IllegalArgumentException("Illegal Report Interval "+reportInterval+". Must be 0 to 5");
		this.reportInterval = reportInterval;
	}
	
	public String getCustomInterval() {
		return customInterval;
	}

	public void setCustomInterval(String customInterval) {
		// Setting a custom label also switches the interval to custom, so that
		// getReportIntervalString and writeOptions pick up the label.
		this.reportInterval = UserReportOptions.CUSTOM_INTERVAL;
		this.customInterval = customInterval;
	}	

	public int getDefaultMinColWidth()
	{
		return defaultMinColWidth;
	}

	public void setDefaultMinColWidth(int defaultMinColWidth)
	{
		// Negative widths are silently ignored and the previous width is kept.
		if (defaultMinColWidth < 0) return;
		
		this.defaultMinColWidth = defaultMinColWidth;
	}

	public int getReportHeight()
	{
		return reportHeight;
	}

	public void setReportHeight(int reportHeight)
	{
		this.reportHeight = reportHeight;
	}

	public int getReportWidth()
	{
		return reportWidth;
	}

	public void setReportWidth(int reportWidth)
	{
		this.reportWidth = reportWidth;
	}

	public int getReportXPosition()
	{
		return reportXPosition;
	}

	public void setReportXPosition(int reportXPosition)
	{
		this.reportXPosition = reportXPosition;
	}

	public int getReportYPosition()
	{
		return reportYPosition;
	}

	public void setReportYPosition(int reportYPosition)
	{
		this.reportYPosition = reportYPosition;
	}

	public String getDateColumnPeriod() {
		return dateColumnPeriod;
	}

	public void setDateColumnPeriod(String dateColPeriod) {
		this.dateColumnPeriod = dateColPeriod;
	}

	public boolean isShowTime() {
		return showTime;
	}

	public void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}

	public boolean isShowDayOfWeek() {
		return showDayOfWeek;
	}

	public void setShowDayOfWeek(boolean showDayOfWeek) {
		this.showDayOfWeek = showDayOfWeek;
	}
	
	public void setDateColWidth(int dateColWidth) {
		this.dateColWidth = dateColWidth;
	}

	public int getDateColWidth() {
		return dateColWidth;
	}	


	public void writeOptions(BufferedWriter printWriter, int indent) {
		String s = RMAIO.fillString(indent, ' ').toString();
		RMAIO.fout(printWriter, s + "OptionsBegin");
		RMAIO.fout(printWriter, s + " ReportInterval=" + reportInterval);
		
		// The custom label is written only for the custom interval; for any other code it is not
		// saved.
		if (reportInterval == CUSTOM_INTERVAL)
			RMAIO.fout(printWriter, s + " CustomInterval=" + customInterval);
		
		RMAIO.fout(printWriter, s + " HourOfDay=" + hourOfDay);
		RMAIO.fout(printWriter, s + " DayOfWeek=" + dayOfWeek);
		RMAIO.fout(printWriter, s + " DayOfMonth=" + dayOfMonth);
		RMAIO.fout(printWriter, s + " ReportingMonth=" + reportingMonth);
		RMAIO.fout(printWriter, s + " DefaultMinColWidth=" + defaultMinColWidth);
		RMAIO.fout(printWriter, s + " DateColWidth=" + dateColWidth);
		// Size and position lines are skipped when RMAConst treats the value as undefined. On
		// reading, a missing line leaves the field at its current value.
		if (!RMAConst.isUndefinedValue(reportWidth)) RMAIO.fout(printWriter, s + " ReportWidth=" + reportWidth);
		if (!RMAConst.isUndefinedValue(reportHeight)) RMAIO.fout(printWriter, s + " ReportHeight=" + reportHeight);
		if (!RMAConst.isUndefinedValue(reportXPosition)) RMAIO.fout(printWriter, s + " ReportXPosition=" + reportXPosition);
		if (!RMAConst.isUndefinedValue(reportYPosition)) RMAIO.fout(printWriter, s + " ReportYPosition=" + reportYPosition);
		RMAIO.fout(printWriter, s + " DateColumnPeriod=" + dateColumnPeriod);
		RMAIO.fout(printWriter, s + " ShowTime=" + showTime);		
		RMAIO.fout(printWriter, s + " ShowDayOfWeek=" + showDayOfWeek);
		
		// A null font writes no line, so reading the block back leaves tableFont as it was.
		if (tableFont != null) {
			RMAIO.fout(printWriter, s + " TableFont=" + RMAUtil.getFontString(tableFont));
		}
		
		RMAIO.fout(printWriter, s + "OptionsEnd");
	}
	
	/**
	 * Assumes the reader is positioned inside an options block. It consumes lines up to and
	 * including OptionsEnd, and reads to end of stream if that marker never comes. Settings whose
	 * lines are absent keep their current values.
	 */
	public void readOptions(BufferedReader reader) throws IOException {
		String line;
		
		while ((line = reader.readLine()) != null) {
			String type = RMAIO.getType(line, "=");
			
			if ("OptionsEnd".equalsIgnoreCase(type)) break;
			
			String param = RMAIO.getParam(line, "=");
			
			// ReportInterval goes through setReportInterval, so a stored value such as 7 throws
			// IllegalArgumentException out of this method.
			if ("ReportInterval".equalsIgnoreCase(type)) 
				setReportInterval(RMAIO.parseInt(param, 0));
			else if ("CustomInterval".equals(type))
				this.customInterval = param;
			else if ("HourOfDay".equalsIgnoreCase(type))
				setHourOfDay(param);
			else if ("DayOfWeek".equalsIgnoreCase(type))
				setDayOfWeek(RMAIO.parseInt(param, 0));
			else if ("DayOfMonth".equalsIgnoreCase(type))
				setDayOfMonth(RMAIO.parseInt(param, 0));
			else if ("ReportingMonth".equalsIgnoreCase(type))
				setReportingMonth(RMAIO.parseInt(param, 0));
			else if ("DefaultMinColWidth".equalsIgnoreCase(type))
				setDefaultMinColWidth(RMAIO.parseInt(param, defaultMinColWidth));
			else if ("DateColWidth".equalsIgnoreCase(type))
				setDateColWidth(RMAIO.parseInt(param, dateColWidth));
			else if ("ReportWidth".equalsIgnoreCase(type))
				setReportWidth(RMAIO.parseInt(param, reportWidth));
			else if ("ReportHeight".equalsIgnoreCase(type))
				setReportHeight(RMAIO.parseInt(param, reportHeight));
			else if ("ReportXPosition".equalsIgnoreCase(type))
				setReportXPosition(RMAIO.parseInt(param, reportXPosition));
			else if ("ReportYPosition".equalsIgnoreCase(type))
				setReportYPosition(RMAIO.parseInt(param, reportYPosition));
			else if ("DateColumnPeriod".equalsIgnoreCase(type)) {
				// Unrecognized values keep the current setting
				for (int style = 0; style < DATE_INTERVAL_OPTIONS.length; ++style) {
					if (DATE_INTERVAL_OPTIONS[style].equalsIgnoreCase(param)) {
						// Stores the array's own entry, so "eop" in the file becomes "EOP".
						dateColumnPeriod = DATE_INTERVAL_OPTIONS[style];
						break;
					}					
				}				
			} else if ("ShowTime".equalsIgnoreCase(type)) 
				showTime = "true".equalsIgnoreCase(param);
			else if ("ShowDayOfWeek".equalsIgnoreCase(type)) 
				showDayOfWeek = "true".equalsIgnoreCase(param);
			else if ("TableFont".equalsIgnoreCase(type)) 
				tableFont = Font.decode(param);
		}
	}
	
	@Override
	public Object clone()
	{
		try
		{
			// Copies every field; the tableFont reference is shared between the original and the
			// copy.
			UserReportOptions newOptions = (UserReportOptions) super.clone();
			
			return newOptions;
		}
		catch (CloneNotSupportedException e)
		{
			System.out.println("UserReportOptions.clone: Error="+e);
			return null;
		}
	}

}
