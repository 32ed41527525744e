package hec.rss.model;

/**
 * The options of a power generation requirement: how the requirement varies, how it is
 * specified, and the days and period it is generated over (days as DaysOfWeek indices).
 */
public interface PowerGenerationOptions
{
	void setRequirementVariation(int variation);

	int getRequirementVariation();

	void setPowerReqSpecification(int specification);

	int getPowerReqSpecification();

	void setStartingDay(int day);

	int getStartingDay();

	void setDayBelongsToTerm(int day);

	int getDayBelongsToTerm();

	void setStartDayOfPeriod(int day);

	int getStartDayOfPeriod();

	void setGenerationPeriod(int period);

	int getGenerationPeriod();
}
