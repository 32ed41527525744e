/*
 * Holds integer codes 0 (Sunday) through 6 (Saturday) for the days of the week, their names
 * indexed by those codes, and static checks and conversions between codes and names.
 */
package hec.rss.model;

/**
 * Class used to hold integer used to identify an individual day of the week.
 */

public class DaysOfWeek
{
	public static final int SUNDAY     = 0;
	public static final int MONDAY     = 1;
	public static final int TUESDAY    = 2;
	public static final int WEDNSDAY   = 3;
	public static final int THURSDAY   = 4;
	public static final int FRIDAY     = 5;
	public static final int SATURDAY   = 6;
	
	public static final String[] DAYS = new String[]
	{ "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", };
	
	public static final String[] WEEK_DAYS = new String[]
	{ DAYS[MONDAY], DAYS[TUESDAY], DAYS[WEDNSDAY], DAYS[THURSDAY], DAYS[FRIDAY] };
	
	public static final String[] WEEK_END_DAYS = new String[]
	{ DAYS[SUNDAY], DAYS[SATURDAY] };
	
	public static boolean isWeekend(int day)
	{
		if(day == SUNDAY || day == SATURDAY)
			return true;
		else
			return false;
	}
	
	public static boolean isWeekday(int day)
	{
		// Any code other than 0 or 6 counts as a weekday, including out-of-range codes such as -1
		// or 7.
		if(!isWeekend(day))
			return true;
		else
			return false;
	}
	
	public static int indexOfDay(String day)
	{
		if(day == null)
			return -1;
		
		for(int i = SUNDAY; i <= SATURDAY; i++)
		{
			// The full day name must match, ignoring case; null or unmatched input gives -1.
			if(DAYS[i].equalsIgnoreCase(day))
				return i;
		}
		
		return -1;
	}
	
	public static String getDayName(int day)
	{
		if(!(day < 0 || day >= DAYS.length))
			return DAYS[day];
		else
			return null;
	}
	
	public static boolean isValidDay(int day)
	{
		if(day >= 0 && day <= SATURDAY)
			return true;
		else
			return false;
	}
}
