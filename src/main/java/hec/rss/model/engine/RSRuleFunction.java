/*
 * Contract for rule functions: each has a rule index, target limit time series, a priority per
 * step, active storages and an operating rule.
 */
package hec.rss.model.engine;

import hec.rss.model.OpRule;

import java.util.List;

public interface RSRuleFunction extends RSFunction
{
	int getRuleIndex();

	void addTargetLimitTS( RSEngineTS limitTS, double multiplier, int period );

	void setPriorityTS(RSEngineTS priorityTS);
	int getPriority( int t );

	RSEngineTS getPriorityTS();
	
	public List<RSStorFunction> getActiveStorList();
	
	public OpRule getOpRule();

}
