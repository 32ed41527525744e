/*
 * Samples one parameter of a reservoir release function rule in each Monte Carlo realization and
 * writes it into the rule, then puts the pre-run value back. initInputVariable binds the
 * alternative and records the rule's value in originalValue. applyRealization looks the rule up
 * again, draws a value from the clipped distribution and writes it through setRuleValue.
 * restoreInputVariable writes originalValue back. getRuleValue and setRuleValue are a matched read
 * and write chosen by paramType, and readField and writeParameters keep the ids as labeled lines.
 */
package hec.rss.plugins.montecarlo.model;

import hec.rss.model.IndependentVariable;
import hec.rss.model.OpRule;
import hec.rss.model.OpSet;
import hec.rss.model.ReleaseFuncOpRule;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssAlt;
import hec.statistics.ClipDist;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.List;

import rma.util.RMAIO;

/**
 * Samples a parameter of a reservoir release function rule of the alternative's operation set:
 * the largest value of its table (paramType -1, the table is scaled to it), its time series
 * offset (2) or its time series averaging period (3). A relative distribution is in percent of
 * the rule's own value.
 */
public class MCInputResRuleVariable extends MCInputClippedDataVariable
{
    public static final int TABLE_VALUES = -1;
    public static final int TS_OFFSET = 2;
    public static final int TS_PERIOD = 3;

    private int reserviorID;
    private int ruleID;
    /**
     * Any paramType other than TS_OFFSET or TS_PERIOD falls to the default branches, so it is
     * handled as table values.
     */
    private int paramType = TABLE_VALUES;
    private int controllerOpID;
    /** the rule's value before the realizations, put back by restoreInputVariable */
    private double originalValue = Double.NaN;

    public MCInputResRuleVariable(String location, String parameter, int seed)
    {
        super(location, parameter, seed);
        // rule parameter variable type id
        type = 1;
    }

    @Override
    public String getClassName()
    {
        return "MCInputResRuleVariable";
    }

    public int getReserviorID()
    {
        return reserviorID;
    }

    public void setReserviorID(int reserviorID)
    {
        this.reserviorID = reserviorID;
    }

    public int getRuleID()
    {
        return ruleID;
    }

    public void setRuleID(int ruleID)
    {
        this.ruleID = ruleID;
    }

    public void setParamType(int paramType)
    {
        this.paramType = paramType;
    }

    public int getControllerOpID()
    {
        return controllerOpID;
    }

    public void setControllerOpID(int controllerOpID)
    {
        this.controllerOpID = controllerOpID;
    }

    /** the rule in the alternative's operation set of the reservoir, null if it is not there */
    private ReleaseFuncOpRule getRule()
    {
        if (alt == null || alt.getSystem() == null)
        {
            return null;
        }
        // The rule is searched for on every call rather than cached, so it always reflects the
        // alternative's current system.
        for (Object o : alt.getSystem().getElementVectorByClass("hec.rss.model.ReservoirElement"))
        {
            ReservoirElement res = (ReservoirElement) o;
            if (res.getIndex() != reserviorID)
            {
                continue;
            }
            // The operation set is the one the alternative selects for this reservoir, so changing
            // the selection changes which rule is found.
            OpSet opSet = res.getReservoirOp().getOperationSet(alt.getResOpSetSelection(res.getIndex()));
            if (opSet == null)
            {
                return null;
            }
            List<OpRule> rules = opSet.getRules(new ArrayList<OpRule>());
            for (OpRule rule : rules)
            {
                // A rule with a matching ID that is not a release function rule is skipped, and
                // the method can then return null.
                if (rule.getIndex() == ruleID && rule instanceof ReleaseFuncOpRule)
                {
                    return (ReleaseFuncOpRule) rule;
                }
            }
        }
        return null;
    }

    /** the rule's current value of the parameter sampled */
    private double getRuleValue(ReleaseFuncOpRule rule)
    {
        IndependentVariable indepVar = rule.getIndependentVariable();
        switch (paramType)
        {
            case TS_OFFSET:
                // The offset is the negated lag, so a lag of -2 reads as an offset of 2;
                // setRuleValue negates again, so a read followed by a write leaves the lag
                // unchanged.
                return -indepVar.getTimeSeriesLag();
            case TS_PERIOD:
                return indepVar.getTimeSeriesPeriod();
            default:
                return rule.getLargestLimitValue();
        }
    }

    private void setRuleValue(ReleaseFuncOpRule rule, double value)
    {
        IndependentVariable indepVar = rule.getIndependentVariable();
        switch (paramType)
        {
            case TS_OFFSET:
                indepVar.setTimeSeriesLag(-value);
                break;
            case TS_PERIOD:
                indepVar.setTimeSeriesPeriod(value);
                break;
            default:
                // The scale factor is value / largest; for example, a largest value of 500 and a
                // sample of 600 give 1.2. A largest value of 0 or negative infinity has no usable
                // ratio, so the table is left as it is.
                double largest = rule.getLargestLimitValue();
                if (largest != 0 && largest != Double.NEGATIVE_INFINITY)
                {
                    rule.updateByDemandScale(value / largest);
                }
                break;
        }
    }

    @Override
    public boolean initInputVariable(RssAlt alt)
    {
        this.alt = alt;
        ReleaseFuncOpRule rule = getRule();
        if (rule == null)
        {
            return false;
        }
        // Taken once here, before any realization changes the rule; restoreInputVariable and
        // getAbsoluteDist both depend on it.
        originalValue = getRuleValue(rule);
        return true;
    }

    @Override
    public boolean applyRealization(double probability)
    {
        ReleaseFuncOpRule rule = getRule();
        if (rule == null)
        {
            return false;
        }
        // When other input variables drive this one, the distribution's parameters are recomputed
        // from them in each realization.
        if (!inputVariableNames.isEmpty())
        {
            setDependentDistParams(alt);
        }
        // A relative distribution is converted to absolute units around the rule's value;
        // otherwise a clone is used, so setting the seasonal start time does not change the stored
        // distribution.
        ClipDist dist = isRelative() ? getAbsoluteDist() : (ClipDist) getClipDist().clone();
        if (isSeasonal())
        {
            ((SeasonalContinuousDistribution) dist).setStartTime(alt.getSystem().getRssRun().getRunTimeWindow().getStartTime());
        }
        // The inverse CDF maps the probability to a value; for example, 0.5 gives the
        // distribution's median.
        double value = dist.invCDF(probability);
        setVariate(value);
        setRuleValue(rule, value);
        return true;
    }

    @Override
    public boolean restoreInputVariable(Object... params)
    {
        ReleaseFuncOpRule rule = getRule();
        // NaN means initInputVariable never found the rule, so there is nothing to put back.
        if (rule == null || Double.isNaN(originalValue))
        {
            return false;
        }
        setRuleValue(rule, originalValue);
        return true;
    }

    @Override
    public ClipDist getAbsoluteDist()
    {
        // The live rule is read only before initialization; afterwards the recorded value is used,
        // so values written by earlier realizations do not shift the base of the percentages.
        ReleaseFuncOpRule rule = Double.isNaN(originalValue) ? getRule() : null;
        return getAbsoluteDist(new Double[] {rule == null ? originalValue : getRuleValue(rule)});
    }

    @Override
    public Double getRelativeValue(Double value, RssAlt alt)
    {
        this.alt = alt;
        ReleaseFuncOpRule rule = getRule();
        // For example, a value of 120 against a rule value of 100 gives 120 percent. This call
        // also rebinds alt as a side effect.
        return rule == null ? null : value / getRuleValue(rule) * 100.0;
    }

    @Override
    protected boolean readField(String label, String data, BufferedReader reader)
    {
        // The labels match the lines writeParameters writes; any other label goes to the
        // superclass.
        switch (label)
        {
            case "ReservoirID":
                reserviorID = Integer.parseInt(data);
                return true;
            case "RuleID":
                ruleID = Integer.parseInt(data);
                return true;
            case "RuleParamType":
                paramType = Integer.parseInt(data);
                return true;
            case "ControllerOpID":
                controllerOpID = Integer.parseInt(data);
                return true;
            default:
                return super.readField(label, data, reader);
        }
    }

    @Override
    public void writeParameters(BufferedWriter writer)
    {
        RMAIO.fout(writer, "ReservoirID:" + reserviorID);
        RMAIO.fout(writer, "RuleID:" + ruleID);
        RMAIO.fout(writer, "RuleParamType:" + paramType);
        RMAIO.fout(writer, "ControllerOpID:" + controllerOpID);
        super.writeParameters(writer);
    }
}
