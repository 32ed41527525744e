/*
 * Keeps an ordered list of rules that together decide the value of an adjustable parameter at each
 * time step. It is attached to an Operations set, an AdjustableDiversion function, or both, and
 * asks them for the system, units, elements and time-series data. Most lookups try the diversion
 * first, but getUnitSystem tries operations first. getRuleValue uses an override table when one
 * was loaded by initialize_old; otherwise it lets each rule refine the value in turn. getValue
 * then clamps the result to the parameter's bounds and limits its hourly rate of change. readData
 * and writeData store the controller as "Controller ..." text lines, with each rule's block
 * between them.
 */
package hec.rss.model;

import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.lang.NamedType;
import hec.model.RunTimeStep;
import hec.model.TSLocation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import rma.util.RMAIO;
import rma.util.rmaTokenizer;

public class Controller extends NamedType implements TSLocation
{
    Operations _operations;
    AdjustableDiversion _diversion;
    /**
     * These three names are read and written as one "Controller AdjustableParam" line; the element
     * name is also what findElement receives.
     */
    String _adjparamElement = "";
    String _adjparamFunction = "";
    String _adjparamName = "";
    /**
     * Set only by initialize_old, which also registers this controller with it.
     */
    private transient AdjustableParameter adjustableParameter;
    /**
     * Maps minute Integer keys to Double override values; it is filled only by initialize_old and
     * read by getRuleValue.
     */
    private transient Hashtable releaseValues = null;

    /**
     * Kept in evaluation order, because in getRuleValue a later rule can replace an earlier rule's
     * value.
     */
    Vector ruleVector = new Vector();

    public Controller()
    {
        super();
    }

    public Controller(AdjustableDiversion diversion)
    {
        this._diversion = diversion;
    }

    public Controller(Operations ops, int index)
    {
        super();
        _operations = ops;
        _index = index;
    }

    public Controller(Operations ops)
    {
        super();
        _operations = ops;
    }

    /**
     * Links each FlowFunction rule to its RssNode as connectivity type 3, and each PoolElevation
     * rule to its reservoir as type 4. Rules with a negative node index or a target that cannot be
     * found are skipped, as are all other rule kinds. Targets are found through getSystem, so a
     * diversion must be set whenever such rules exist.
     */
    public List getRuleConnectivityRefs(boolean inputs)
    {
        ArrayList connectivityRefs = new ArrayList();
        for(int i=0; i<ruleVector.size(); i++)
        {
            Rule rule = (Rule)ruleVector.elementAt(i);
            if(rule instanceof FlowFunction)
            {   //connected to RssNode. Get it and set up link.
                FlowFunction flowFunction = (FlowFunction)rule;
                int nodeIndex = flowFunction.getFlowLocationIndex();
                if(nodeIndex < 0) continue;
                RssNode node = getSystem().getNode(nodeIndex);
                if(node != null)
                {
                    RuleConnectivityRef conRef = new RuleConnectivityRef();
                    conRef.setConnectedObject(flowFunction);
                    conRef.setConnectedReference(node);
                    // node connection
                    conRef.setConnectivityType(3);
                    connectivityRefs.add(conRef);
                }
            }
            else if(rule instanceof PoolElevation)
            {   //connected to reservoir. get it and set up link.
                PoolElevation poolElevation = (PoolElevation)rule;
                String name = poolElevation.getReservoirName();
                ReservoirElement re = getSystem().findReservoir(name);
                if(re != null)
                {
                    RuleConnectivityRef conRef = new RuleConnectivityRef();
                    conRef.setConnectedObject(poolElevation);
                    conRef.setConnectedReference(re);
                    // reservoir connection
                    conRef.setConnectivityType(4);
                    connectivityRefs.add(conRef);
                }
            }
        }
        return connectivityRefs;
    }

    public RssSystem getSystem()
    {
        // The system is reached only through the diversion's element; a controller with only
        // Operations gets null.
        if(_diversion == null) return null;
        return ((Function)_diversion).getElement().getSystem();
    }

    public void setOperatations(Operations ops, int index)
    {
        _operations = ops;
        _index = index;
    }

    public void setAdjustableDiversion(AdjustableDiversion adjDiversion)
    {
        _diversion = adjDiversion;
    }

    @Override
    public synchronized Object clone()
    {
        Controller control;
        control = null;
        try
        {
            control = (Controller)super.clone();
            // The clone gets its own vector, but the Rule objects inside are the same instances as
            // in the original.
            control.ruleVector = (Vector)ruleVector.clone();
        }
        catch(CloneNotSupportedException e)
        {
            return(null);
        }
        return(control);
    }

    public int getUnitSystem()
    {
        // Uses operations first, then the diversion, and returns 0 when neither is set.
        if(_operations != null)
            return(_operations.getUnitSystem());
        if(_diversion != null)
            return(((Function)_diversion).getUnitSystem());
        return(0);
    }


    public void setDiversionFunction(AdjustableDiversion funcDiv)
    {
        this._diversion = funcDiv;
    }

    public AdjustableDiversion getDiversionFunction()
    {
        return this._diversion;
    }


    public Operations getOperations()
    {
        return _operations;
    }

    public String getAdjParamElementName()
    {
        return _adjparamElement;
    }

    public void setAdjParamData(String el, String func, String aname)
    {
        _adjparamElement = el;
        _adjparamFunction = func;
        _adjparamName = aname;
    }

    public Element findElement(String name)
    {
        // With a diversion, the name is ignored and the diversion's own element is returned.
        if(_diversion != null)
        {
            return(((Function)_diversion).getElement());
        }
        if(_operations != null)
            return(_operations.findElement(name));
        return(null);
    }

    public Vector getRuleVector()
    {
        // Returns a copy so callers cannot change the order or membership of the rules, though the
        // rules themselves are shared.
        return((Vector)ruleVector.clone());
    }

    public void addRule(Rule rule)
    {
        ruleVector.addElement(rule);
    }

    public void removeAllRules()
    {
        ruleVector.removeAllElements();
    }

    public Rule findRule(String name)
    {
        // A null or empty name returns null; with duplicate names the first match wins.
        if(name == null || name.length() <= 0)
            return(null);
        Rule rule;

        for(int i = 0; i < ruleVector.size(); i++)
        {
            rule = (Rule)ruleVector.elementAt(i);
            if(rule == null)
                continue;
            if(name.equals(rule.getName()))
                return(rule);
        }
        return(null);
    }

    /**
     * Removes only the first rule with this name; name must not be null while any non-null rule is
     * present.
     */
    public void removeRule(String name)
    {
        Rule rule;
        for(int i = 0; i < ruleVector.size(); i++)
        {

            rule = (Rule)ruleVector.elementAt(i);
            if(rule == null)
                continue;
            if(name.equals(rule.getName()))
            {
                ruleVector.removeElementAt(i);
                return;
            }
        }
    }


    /**
     * Stops at the first rule that fails, so later rules are left uninitialized and false is
     * returned.
     */
    public boolean initialize()
    {
        Enumeration rulesEnum = ruleVector.elements();
        boolean result;

        while(rulesEnum.hasMoreElements())
        {
            Rule rule = (Rule)rulesEnum.nextElement();
            result = rule.initialize();
            if(!result)
                return(false);
        }
        return true;
    }

    public boolean initialize_old()
    {
        // initialize adjustable parameter
        Element el = findElement(_adjparamElement);
        // An element that cannot be found counts as success, and nothing further is set up.
        if(el == null)
            return(true);
        if(_diversion != null)
        {
            adjustableParameter = ((Function)_diversion).getAdjustableParameter();
        }
        else if(_operations != null)
            adjustableParameter = _operations.findAdjParam(_adjparamElement, _adjparamFunction, _adjparamName);
        else
            adjustableParameter = null;

        if(adjustableParameter == null)
        {
            if(_operations != null)
            {
                _operations.printErrorMessage("Controller.initialize: Failed to find adjustable parameter");
                _operations.printErrorMessage("Controller: " + this.getName());
            }
            
            return false;
        }

        adjustableParameter.setController(this);

        // Retrieve parameter overrides
        releaseValues = null;
        if(this._operations != null)
        {
            ReleaseOverrides ro;
            ro = _operations.getReleaseOverrides();
            if(ro != null)
            {
                Element e;
                RssNode n;
                // Override values are matched by the name of the flow time-series record on the
                // downstream node of the element that owns the parameter.
                e = adjustableParameter.getFunction().getElement();
                n = e.getDownstreamNode();
                if(n != null)
                {
                    TSRecordProxy tr;
                    tr = n.getTSRecordProxy(RssModelVariableConstants.VID_NODE_FLOW);
                    if(tr != null)
                        releaseValues = ro.getReleaseValues(tr.getName());
                }
            }
        }

        // initialize rules
        Enumeration rulesEnum = ruleVector.elements();
        while(rulesEnum.hasMoreElements())
        {
            Rule rule = (Rule)rulesEnum.nextElement();

            if(!rule.initialize())
                return(false);
        }
        return(true);
    }

    public double[] findTSArray(String elName, String bName, String pName)
    {
        // Looks in the diversion's system first, then in operations, and otherwise returns null.
        if(_diversion != null)
        {
            return(((Function)_diversion).getElement().getSystem().findTSArray(elName, bName, pName));
        }
        else if(_operations != null)
            return(_operations.findTSArray(elName, bName, pName));
        else
            return(null);
    }

    @Override
    public TSDataSet getTSDataSet(boolean inputDataSet)
    {
        if(_diversion != null)
        {
            if(inputDataSet)
                return(((Function)_diversion).getElement().getSystem().getInputTSDataSet());
            else
                return(((Function)_diversion).getElement().getSystem().getOutputTSDataSet());
        }
        else if(_operations != null)
        {
            if(inputDataSet)
                return(_operations.getInputTSDataSet());
            else
                return(_operations.getOutputTSDataSet());
        }
        else
            return(null);
    }

    /**
     * Double.NEGATIVE_INFINITY means "no value". If overrides map minute 120 to 50.0, the call at
     * minute 120 returns 50 and the rules are skipped. Otherwise each rule receives the running
     * value and may replace it, and a rule that returns NEGATIVE_INFINITY leaves the value
     * unchanged. If no rule produces a value, NEGATIVE_INFINITY is returned.
     */
    public double getRuleValue(AdjustableParameter param, RunTimeStep minuteTracker)
    {
        double value = Double.NEGATIVE_INFINITY;
        Double dMinutes = null;

        // First check for Override Release and apply it
        if(releaseValues != null)
        {
            // The key is boxed as an Integer so that the Hashtable lookup matches keys stored as
            // Integers.
            dMinutes = (Double)releaseValues.get(new Integer(minuteTracker.valueMinutes()));

            if(dMinutes != null && dMinutes.doubleValue() != Double.NEGATIVE_INFINITY)
                value = dMinutes.doubleValue();
        }

        if(value == Double.NEGATIVE_INFINITY)
        {
            for(int i = 0; i < ruleVector.size(); i++)
            {
                Rule rule = (Rule)ruleVector.elementAt(i);
                if(rule == null)
                    continue;
                double rval = rule.getValue(param, minuteTracker, value);
                if(rval != Double.NEGATIVE_INFINITY)
                    value = rval;
            }
        }
        return(value);
    }

    /**
     * The rule value is first clamped to the parameter's min and max, which turns a
     * NEGATIVE_INFINITY result into the minimum. Then the move from the current value is limited
     * by hourly rates. For example, with current 100, target 200, max increase 50/h and a 3600 s
     * step, the change of 100/h exceeds 50, so the result is 150. Over a 21600 s step the change
     * is about 16.7/h, so the result is 200.
     */
    public double getValue(AdjustableParameter param, RunTimeStep minuteTracker)
    {
        double stretchedVal, finalVal, chgInVal, chgInTime;
        double maxRateOfIncrease;
        double maxRateOfDecrease;

        stretchedVal = getRuleValue(param, minuteTracker);

        if(stretchedVal > param.getMaxValue())
            stretchedVal = param.getMaxValue();
        if(stretchedVal < param.getMinValue())
            stretchedVal = param.getMinValue();

        finalVal = param.getCurrentValue();

        double numSeconds = minuteTracker.getTimeStepSeconds();

        // change per hour
        chgInVal = (stretchedVal - finalVal) / (numSeconds / 3600.0);

        // check for rate of change limitations
        if(stretchedVal > finalVal)
        {
            maxRateOfIncrease = param.getMaxRateOfIncrease();
            // A limit of NEGATIVE_INFINITY means there is no rate limit in that direction.
            if(maxRateOfIncrease != Double.NEGATIVE_INFINITY && chgInVal > maxRateOfIncrease)
                finalVal += maxRateOfIncrease * (numSeconds / 3600.0);
            else
                finalVal = stretchedVal;
        }
        else if(stretchedVal < finalVal)
        {
            maxRateOfDecrease = param.getMaxRateOfDecrease();

            if(maxRateOfDecrease != Double.NEGATIVE_INFINITY && (-chgInVal) > maxRateOfDecrease)
                finalVal -= maxRateOfDecrease * (numSeconds / 3600.0);
            else
                finalVal = stretchedVal;
        }
        else
            finalVal = stretchedVal;

        return(finalVal);
    }


    public boolean writeData(BufferedWriter fw)
    {
        Rule rule;
        // readData has no branch for the bare "Controller" token, so this index line is skipped
        // when read back.
        RMAIO.fout(fw, "Controller=" + getIndex());
        RMAIO.fout(fw, "Controller Name=" +getName());
        RMAIO.fout(fw, "Controller Desc=" +getDescription());
        RMAIO.fout(fw, "Controller AdjustableParam= " + _adjparamElement + ", "
            + _adjparamFunction + ", " + _adjparamName);

        RMAIO.fout(fw, "");

        // Each rule writes its own block, which readData later passes back to the same rule to
        // parse.
        for(int i = 0; i < ruleVector.size(); i++)
        {
            rule = (Rule)ruleVector.elementAt(i);
            if(rule == null)
                continue;
            rule.writeData(fw);
        }

        RMAIO.fout(fw, "");
        RMAIO.fout(fw, "Controller End");
        return(true);
    }


    /**
     * Reads until "Controller End", a non-blank line without "Controller", or the end of the
     * stream, and returns true in each case. A non-blank line without "Controller" is consumed by
     * this method. It returns false only on an IOException.
     */
    public boolean readData(BufferedReader fr)
    {
        try
        {
            String line = fr.readLine();
            String rest, token;

            while(line != null)
            {
                if(line.length() == 0)
                {
                    line = fr.readLine();
                    continue;
                }
                if(line.indexOf("Controller") < 0)
                    return(true);
                token = RMAIO.getType(line, "=");
                rest = RMAIO.getParam(line, "=");

                if(token.compareTo("Controller Name") == 0)
                    setName(rest);
                else if(token.compareTo("Controller Desc") == 0)
                    setDescription(rest);
                else if(token.compareTo("Controller AdjustableParam") == 0)
                {
                    // Splits "element, function, name" at commas and trims each part. Any fields
                    // missing at the end keep their earlier values.
                    rmaTokenizer tok = new rmaTokenizer(rest, ",");
                    try
                    {
                        _adjparamElement = tok.nextToken().trim();
                        _adjparamFunction = tok.nextToken().trim();
                        _adjparamName = tok.nextToken().trim();
                    }
                    catch(NoSuchElementException ex)
                    {
                        // fewer than three entries: keep what was read
                    }
                }
                else if(token.compareTo("Controller Rule") == 0)
                {
                    // RuleFactory builds the rule from the text after "=", and the reader is then
                    // handed to the rule to consume its block. A rule that cannot be built or read
                    // is dropped, and a message is printed only when operations are set.
                    Rule rule = RuleFactory.createRule(this, rest);
                    if(rule == null)
                    {
                        if(_operations != null)
                            _operations.printMessage("Could not create Rule " + rest);
                    }
                    else if(rule.readData(fr))
                        ruleVector.addElement(rule);
                    else if(_operations != null)
                        _operations.printMessage("Error reading data for Rule " + rest);
                }
                else if(token.compareTo("Controller End") == 0)
                {
                    return(true);
                }

                line = fr.readLine();
            }
        }
        catch(IOException e)
        {
            return(false);
        }
        return(true);
    }

    public void updateTSProxyList()
    {
        Enumeration rulesEnum = ruleVector.elements();
        while(rulesEnum.hasMoreElements())
        {
            RssTSLocationObject o = (Rule)rulesEnum.nextElement();
            if(o != null)
                o.updateTSProxyList();
        }
    }

    public Vector getActiveTSRecordProxies(Vector v, int alternatives)
    {
        // Adds to the caller's vector when one is given, so results from several controllers can
        // be gathered in one vector.
        if(v == null)
            v = new Vector();

        Enumeration<Rule> rules = ruleVector.elements();
        while(rules.hasMoreElements())
        {
            Rule rule = rules.nextElement();
            rule.getActiveTSRecordProxies(v, alternatives);
        }
        return v;
    }

    public Vector getTSRecordProxies(boolean flowsOnly)
    {
        Vector v = new Vector ();

        // Returns an empty vector when the element named for the adjustable parameter cannot be
        // found.
        Element el = findElement(_adjparamElement);
        if(el == null)
            return(v);

        for(int i = 0; i < ruleVector.size(); i++)
        {
            RssTSLocationObject o = (Rule)ruleVector.elementAt(i);
            if(o == null)
                continue;
            Vector timeSeriesRecords = o.getTSRecordProxies();

            if(timeSeriesRecords != null)
            {
                for(int j = 0; j < timeSeriesRecords.size(); j++)
                {
                    TSRecordProxy tr = (TSRecordProxy) timeSeriesRecords.elementAt(j);
                    if(tr != null)
                    {
                        // Keeps only the records whose isInput() equals flowsOnly, so passing true
                        // selects input records.
                        if(tr.isInput() == flowsOnly)
                            v.addElement(timeSeriesRecords.elementAt(j));
                    }
                }
            }
        }
        return(v);
    }

    // for Java Reflection

    @Override
    public Object getFieldObject(Field f)
    {
        Object obj = null;
        try
        {
            // Reads the field on this object and falls back to the superclass when access is
            // refused.
            obj = f.get(this);
            return obj;
        }
        catch(java.lang.IllegalAccessException ex)
        {
            return super.getFieldObject(f);
        }
    }

    @Override
    public boolean setFieldObject(Field f, Object obj)
    {
        try
        {
            f.set(this, obj);
            return true;
        }
        catch(java.lang.IllegalAccessException ex)
        {
            return super.setFieldObject(f, obj);
        }
        catch(java.lang.IllegalArgumentException ex)
        {
            return super.setFieldObject(f, obj);
        }
    }
}
