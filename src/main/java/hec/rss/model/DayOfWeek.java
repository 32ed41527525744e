/*
 * Enumerates the days of the week from Sunday, with arithmetic that wraps around the week and
 * lookup by index or by a name's first three letters.
 */
package hec.rss.model;

public enum DayOfWeek
{
	Sunday("Sunday"),
	Monday("Monday"),
	Tuesday("Tuesday"),
	Wednesday("Wednesday"),
	Thursday("Thursday"),
	Friday("Friday"),
	Saturday("Saturday");
	
	private static final DayOfWeek[] ENUMS = DayOfWeek.values();
	
	private String _name;
	
	private DayOfWeek(String name) {
		_name = name;
	}
	
	public final int getValue() {
		return ordinal() + 1;
	}
	
	public final String getName() {
		return _name;
	}
	
	public final String getShortName()
	{
		return _name.substring(0, 3);
	}
	
	public final DayOfWeek minus(long days) {
		return plus(-(days % 7));
	}
	
	public final DayOfWeek plus(long days) {
		int amount = (int) (days % 7);
		// days % 7 lies in -6..6, so adding 7 keeps the index non-negative; Saturday.plus(2) gives
		// (6+2+7)%7 = 1, Monday.
		return ENUMS[(ordinal() + (amount + 7)) % 7];
	}
	
	public static DayOfWeek ofIndex(int index)
	{
		if(index >= 0 && index <= DayOfWeek.Saturday.ordinal())
			return DayOfWeek.values()[index];
		else
			return null;
	}
	
	public static DayOfWeek parse(String day)
	{
		DayOfWeek result = null;
		
		// Null or names shorter than three letters give null; only the first three letters are
		// compared, ignoring case.
		if(day != null && day.length() >= 3)
		{
			String shortDay = day.substring(0, 3);
			
			for(DayOfWeek dayEnum : DayOfWeek.values())
			{
				if(dayEnum.getShortName().equalsIgnoreCase(shortDay))
				{
					result = dayEnum;
					break;
				}
			}
		}
		
		return result;
	}
}
