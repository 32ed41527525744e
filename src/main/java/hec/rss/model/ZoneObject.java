package hec.rss.model;

import hec.model.RunTimeStep;

import java.util.List;

/**
 * An entry of a storage zone or conditional block: a rule reference or a conditional block
 * reference, ordered by priority.
 */
public interface ZoneObject
{
	Object clone();

	void setParent(ZoneObjectParent parent);

	float getPriority();

	void setPriority(float priority);

	List getActiveRuleRefs(RunTimeStep runTimeStep);

	List getRuleRefs();

	void removeRuleRef(int ruleIndex);

	void getReferencedStateVariables(List stateVariables);
}
