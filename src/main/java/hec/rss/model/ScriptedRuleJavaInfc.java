package hec.rss.model;

import hec.model.RunTimeStep;

/**
 * A scripted rule computed by a user's Java class instead of its script: initRuleScript at the
 * start of a compute, runRuleScript at each step, returning the rule's OpValue.
 */
public interface ScriptedRuleJavaInfc
{
	void initRuleScript(ScriptOpRule currentRule, RssSystem network);

	OpValue runRuleScript(ScriptOpRule currentRule, RssSystem network, RunTimeStep currentRuntimestep);
}
