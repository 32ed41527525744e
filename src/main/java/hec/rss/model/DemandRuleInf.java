package hec.rss.model;

/**
 * A rule that can draw its demand on a water account.
 */
public interface DemandRuleInf
{
	void setWaterAccount(WaterAccount account);

	/** The water account the rule draws on, null when none. */
	WaterAccount getWaterAccount();
}
