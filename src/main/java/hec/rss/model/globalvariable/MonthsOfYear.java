package hec.rss.model.globalvariable;

/**
 * Month names indexed 0 (January) to 11 (December), as month-of-year scalar variables store them.
 */
public class MonthsOfYear
{
	public static final String[] MONTHS = new String[]
	{ "January", "February", "March", "April", "May", "June", "July", "August", "September",
		"October", "November", "December" };
}
