package hec.rss.model;

import hec.model.RunTimeStep;

/**
 * Tandem operating rule that refers to a TandemOpParent and a downstream reservoir.
 */

public class TandemSysOpRule extends OpRule
{
    /**
     * Integer.MIN_VALUE marks an index that has not been set.
     */
    int _parentIndex = Integer.MIN_VALUE;               // TandemOpParent for this operational rule.
    int _reservoirIndex = Integer.MIN_VALUE;            // Element index for the downstream reservoir.

    public TandemSysOpRule()
    {
        super();
    }

    public TandemSysOpRule(String groupPath)
    {
        super(groupPath);
    }


    public void setParentIndex(int index)
    {
        _parentIndex = index;
    }

    public int getParentIndex()
    {
        return _parentIndex;
    }

    /**
     * Replaces any index set through setReservoirIndex with the one the parent holds for this
     * rule's operations element.
     */
    public void copyParentInto(TandemOpParent parent)
    {
        // Downstream information.
        OperationsElement childElement = getOperationsElement();
        this._reservoirIndex = parent.getDownstreamResId(childElement.getIndex());
    }
    
    public void setReservoirIndex(int index)
    {
        _reservoirIndex = index;
    }

    public int getReservoirIndex()
    {
        return _reservoirIndex;
    }

    /**
     * Used to set up any rule information prior to accessing values for a computation.
     * @return boolean
     */
    @Override
    public boolean initializeCompute()
    {
        // There is nothing to prepare, so initialization always succeeds.
        return true;
    }

    /**
     * Returns a rule limit.
     * @param timeStep RunTimeStep Current timestep.
     * @param level double Elevation of the reservoir for the rule evaluation.
     * @param ruleIndex int Index into the contained set of rules.
     * @return OpValue (currently always null)
     */
    @Override
    public OpValue evaluateRule(RunTimeStep timeStep, double level, int ruleIndex)
    {
        // Every path returns null, so this rule never supplies a limit value.
        if (ruleIndex < 0)
        {
            return null;
        }
        
        //
        // Look up the TandemOpParent for this rule.
        RssSystem system = getSystem();
        TandemOpParent parent = system.getTandemOpParent(this._parentIndex);
        if (parent == null)
        {
            return null;
        }

        return null;
    }
}
