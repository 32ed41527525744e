/*
 * Base class for the computation attached to an element of the network: it holds the parent
 * element and an optional adjustable parameter, and supplies defaults for subclasses to override.
 * The compute entry points (forecast and hindcast equations and steps) only log an error and
 * report failure here, while lifecycle hooks such as hindcast loops, function state and hotstart
 * state do nothing and report success. Output record names come from the element's full name plus
 * this function's name. The flow records it treats as computed belong to the element's downstream
 * nodes, and updateTSProxyList creates them. Static getFlowVolume helpers turn flows into a volume
 * over one time step.
 */
package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.model.ModelVariable;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public abstract class Function extends RssTSLocationObject
  implements RssModelVariableConstants, RssReturnStatusConstants, RssTSLocation
{

	/**
	 * Parent element; several methods dereference it without a null check, so it must be set by a
	 * constructor, setElement or resetParent before they are called.
	 */
	Element element = null;
	/**
	 * Optional single adjustable parameter; clone and resetParent keep its function reference
	 * pointing at the function that owns it.
	 */
	AdjustableParameter adjustableParam = null;

	public Function()
		{

		}

	public Function(Element el)
		{
		element = el;
		}

	public void cleanupFromDeSerialization()
	{
		// Do nothing, maybe subclass needs to do things
	}

	protected void initTSVals(int step) {} //default to no-op
    
	/**
	* computes flow volume over a step.
	* The step index is clamped to the bounds of QArray; the previous
	* flow is taken from the index before it (or index 0).
	*/
	public static double getFlowVolume(RunTimeStep step, double[] QArray)
	{
		// A null step or a null flow array gives zero volume.
		if ( (step == null) || (QArray == null))
			return 0.0;
		else
			{
			int ss = step.step;
			// Clamping example: with a QArray of length 5, step 7 uses indices 3 and 4, while step
			// 0 uses index 0 for both flows, so the first step's volume comes from a constant
			// flow.
			if ( ss < 0)
				ss = 0;
			else if (ss >= QArray.length)
				ss = QArray.length - 1;
            
			int ps = ss-1;
			if (ps < 0)
				ps = 0;
			return getFlowVolume(step, QArray[ps], QArray[ss]);
			}
	}

	/**
	* computes flow volume over a step.
	* Assumes flows have been transformed into correct units of flow
	*/
	public static double getFlowVolume(RunTimeStep step, double previousFlow,
		double currentFlow)
	{
		if (step == null)
			return 0;

        double vol;
		// Instantaneous series use the average of the two flows; period-average series already
		// hold the mean for the step, so only currentFlow is used. For example, flows of 100 then
		// 200 over 3600 s give 150 * 3600 / DSDT_TO_Q, while a period-average step gives 200 *
		// 3600 / DSDT_TO_Q.
		if ( !step.isPerAvgTimeStep())
			vol = (0.5 * (currentFlow + previousFlow)) / Storage.DSDT_TO_Q *
				(step.getTimeStepSeconds());
		else
			vol = (currentFlow / Storage.DSDT_TO_Q) * step.getTimeStepSeconds();
		return vol;
	}
	
	public RssSystem getSystem()
	{
		if ( element == null)
			return null;
		else
			return element.getSystem();
	} 

	public void printErrorMessage( String message)
		{ printErrorMessage( null, message); }

	/**
	 * Reports the class name (plus .methodName when given) and the message as an error, then
	 * prints the element's class and full name for context; element must be non-null.
	 */
	public void printErrorMessage( String methodName, String message)
	{
		RssSystem system = element.getSystem();
		
        String className = getClass().getName();
		if ( methodName != null)
            className = className + "." + methodName;
        system.printErrorMessage(className +": " + message);
		system.printMessage(element.getClass().getName() + ": " + element.getFullName()); 
	}

	/** default to no-op; override to override functionality of function in hindcast mode */
	public void applyHindcastData( HindcastData hindcastData) {}
	
	/**
	 * Falls back to this function's own name when no element is attached.
	 */
	public String getDisplayName()
	{ 
        if ( element == null)
            return getName();
		return element.getDisplayName(); 
	}

    /**
     * Uses the full name when the name parts total at most 64 characters, not counting the hyphens
     * between parts. Longer names are shortened by the system into a unique path part, or cut to
     * their first 64 characters when the element has no system. For example, parts totalling 70
     * characters go to generateUniquePathPart.
     */
    protected String getOutputBPart() 
    { 
        List nameList = getFullNameList();

        int total=0;
        for ( int i=0; i<nameList.size(); ++i)
            total += nameList.get(i).toString().length();
            
        if (total <= 64)
            return getFullName(); 
        else
        {
            RssSystem system;
            if ((system = getElement().getSystem()) != null)
                return system.generateUniquePathPart(nameList, "-");
            else
                return getFullName().substring(0, 64);
        }
    }
    
    /**
     * Appends this function's name to the element's name list, or to a new list when there is no
     * element.
     */
    List getFullNameList()
    {
        List nameList = null;
        if (element != null)
            nameList = element.getFullNameList();
        if ( nameList == null )
            nameList = new ArrayList();
        nameList.add(getName());
        return nameList;
    }

    /**
     * Joins the element's full name and this function's name with a hyphen; for example, an
     * element whose full name is R1 and a function named Dam give R1-Dam.
     */
    public String getFullName()
	{
        if ( element == null)
            return getName();
		return element.getFullName() + "-" + getName();
	}
	
    public void setupForSerialization()
    { }
    
    public void getHindcastDataList(Vector list) {}

    /**
     * Throws an IllegalAccessError instead of returning a default when no element is attached.
     */
    public int getUnitSystem()
    {
        if ( element == null)
            throw new IllegalAccessError("ERROR <Function.getUnitSystem()> :" +
            " Null parent Element.  Can't get Unit System");
        else
            return element.getUnitSystem();
    }

    /**
     * Re-parents the function and everything that points back at it: the adjustable parameter and
     * each record proxy get this function as their parent.
     */
    public void resetParent(Element elem)
	{
		setElement(elem);
        if (adjustableParam != null)
        {
            adjustableParam.setFunction(this);
        }
        
		TSRecordProxy tsrt;
        Enumeration enumTSP = _tsrecordVector.elements();
		while ( enumTSP.hasMoreElements())
			{
			tsrt = (TSRecordProxy)enumTSP.nextElement();
			tsrt.setParent( this);
			}	
	}

	public void copyInto(Function target)
	{
		if ( target == null)
			return;

        super.copyInto(target);
        
		if (target.adjustableParam != null)
			{
			adjustableParam = (AdjustableParameter)target.adjustableParam.clone();
			adjustableParam.setFunction(this);
			}
	}
    
    /**
     * Each clone gets its own adjustable parameter, whose function reference points at the clone.
     */
    public synchronized Object clone()
    {
        Function f = (Function)super.clone();
        
        if (adjustableParam != null)
        {
            f.adjustableParam = (AdjustableParameter)adjustableParam.clone();
            f.adjustableParam.setFunction(f);
        }
		
		return f;
    }

	/**
	 * Collects the element's non-null nodes whose direction is 0, the same rule isNodeComputed
	 * applies.
	 */
	Vector getComputedNodes()
	{
		Vector nodes = new Vector();
		RssNode node;
		
		for ( int i=0; i<element.getNodeCount(); ++i)
			{
			node = element.getNode(i);
			if ( node != null)
				{
				if (element.getNodeDir(i) == 0)
					nodes.addElement(node);
				}
			}
			
		return nodes;
	}

	public void setElement(Element elem) { element = elem; }

	public Element getElement() { return element; }
    
    /**
     * Prepares for a run by initializing the adjustable parameter first, then each non-null record
     * proxy; this base version always returns true.
     */
    public boolean initialize()
    {
        if ( adjustableParam != null)
            adjustableParam.initialize();
        
        TSRecordProxy proxy;
        for ( int i=0; i<_tsrecordVector.size(); ++i)
        {
            if ( (proxy = (TSRecordProxy)_tsrecordVector.elementAt(i)) != null)
                proxy.initialize();
        } 
        return true;
    }
    
    /**
     * Post-processing re-initializes only the adjustable parameter; record proxies are left
     * untouched.
     */
    public boolean initForPostProcessing()
    {
        if ( adjustableParam != null)
            adjustableParam.initialize();
            
        return true;
    }

	public boolean initHindcastLoop( RunTimeWindow runWindow) { return true; };

	public boolean initForecastLoop( RunTimeWindow runWindow) { return true; };
	
    /** this should be overloaded if subclass has StateVariables or data needed in forecast model for hindcast loop */
    public void saveFunctionState( int currentForecastHindcastOffset) {}
    /** this should be overloaded if subclass has StateVariables or data needed in forecast model for hindcast loop */
    public void restoreFunctionState(int currentForecastHindcastOffset) {}
    
	public boolean hasDefaultParameters() { return false; }

	/**
	 * Exact, case-sensitive match against the single adjustable parameter; paramName must be
	 * non-null whenever a parameter exists, and no match returns null.
	 */
	public AdjustableParameter findAdjParam( String paramName)
	{
		if ( adjustableParam != null)
			{
			String adjParamName = adjustableParam.getName();
			if ( paramName.compareTo( adjParamName) == 0)
				return adjustableParam;
			}

		return null;
	}

	/**
	 * Default for subclasses without an equation: logs the class as unimplemented and returns
	 * false.
	 */
	public boolean getForecastEquation( RunTime runTime)
	{
		element.getSystem().printErrorMessage("Function.getForecastEquation: not implemented in Class "
								+ getClass().getName());
		return false;
	}

	public boolean getHindcastEquation( RunTime runTime)
	{
		element.getSystem().printErrorMessage("Function.getHindcastEquation: not implemented in Class "
								+ getClass().getName());
		return false;
	}

	/**
	 * The default step computations log an error and return 1.
	 */
	public int computeHindcastStep( RunTimeStep step)
	{
		element.getSystem().printErrorMessage("Function.computeHindcastStep: not implemented in Class "
								+ getClass().getName());
		return 1;
	}

	public int computeForecastStep( RunTimeStep step)
	{
		element.getSystem().printErrorMessage("Function.computeForecastStep: not implemented in Class "
			+ getClass().getName());
		return 1;
	}

	/**
	 * The extra flow arrays are ignored; the call goes to the single-argument computeForecastStep.
	 */
	public int computeForecastStep(RunTimeStep step, double[] totalFlows, double[] usGateFlows,
		int usGateFlowsIndex)
	{
		return computeForecastStep(step);
	}
	
	/** default implementation is no-op */
	public double computeSubStepFlow( RunTimeStep step, double bottomFlow, double topFlow) { return 0.0; }

	public boolean writeData(BufferedWriter buffWriter) { return true; };
    
	public boolean readData(BufferedReader buffReader) { return true; };

	public AdjustableParameter getAdjustableParameter() { return adjustableParam; };

	public String getKeyStringForObject( Object obj)
	{
		return element.getKeyStringForObject( obj);
	}

	public Object getObjectForKeyString( String keyString)
	{
		return element.getObjectForKeyString( keyString);
	}

	/**
	 * effect 1 gathers input records and any other value gathers non-input records; the given list
	 * is appended to and returned, or a new one is made when it is null.
	 */
	public Vector getActiveTSProxies(Vector list, int effect)
	{
		if ( list == null)
			list = new Vector();
		
		boolean isInput = false;
		if ( effect == 1)
			isInput = true;
			
		int size = _tsrecordVector.size();
		TSRecordProxy proxy;
		for ( int i=0; i<size; ++i)
		{
			proxy = (TSRecordProxy)_tsrecordVector.elementAt(i);
			if ( proxy.isInput() == isInput)
				list.add(proxy);
		}
		return list;
	}
    
    public void updateTSProxyList() 
    { 
        // Without an element there are no downstream nodes to give records to.
        if ( element == null)
            return;
        
        List nodeList = element.getDownstreamNodes(null);
        
        int size = nodeList.size();
        RssNode node;
        for ( int i=0; i<size; ++i)
        {
            node = (RssNode)nodeList.get(i);
            TSRecordProxy proxy = node.getTSRecordProxy(VID_NODE_FLOW);
            // Adds the flow record (type VID_NODE_FLOW) to each downstream node that lacks it.
            if ( proxy == null)
                node.addTSRecordProxy(VID_NODE_FLOW);
        }
    }

    /**
     * Same pattern as updateTSProxyList, but adds to each downstream node a missing record of each
     * water-quality variable's type; for example, two nodes and three variables give up to six
     * added records.
     */
    public void updateWQTSProxyList(List<ModelVariable> waterQualityVariableList)
    { 
        if ( element == null)
            return;
        
        List nodeList = element.getDownstreamNodes(null);
        
        int size = nodeList.size();
        RssNode node;
        for ( int i=0; i<size; ++i)
        {
            node = (RssNode)nodeList.get(i);
            for (ModelVariable var : waterQualityVariableList)
            {
                int dssType = var.getType();
                TSRecordProxy proxy = node.getTSRecordProxy(dssType);
                if ( proxy == null)
                    node.addTSRecordProxy(dssType);
            }
        }
    }

	public Vector getComputedTSRecordProxies()
	{
		return getComputedTSRecordProxies( null);
	}

	/**
	 * Returns the flow records of the element's downstream nodes, skipping null nodes and nodes
	 * without a flow record; with no element, the given vector comes back unchanged, or empty when
	 * it was null.
	 */
	public Vector getComputedTSRecordProxies( Vector tsrpVector)
	{
        if ( tsrpVector == null)
            tsrpVector = new Vector();
        
        List nodeList = element != null ? element.getDownstreamNodes(null) : new ArrayList();
        
		int size = nodeList.size();
		RssNode node;
		for ( int i=0; i<size; ++i)
		{
			node = (RssNode)nodeList.get(i);
			if (node != null)
				if (node.getTSRecordProxy(VID_NODE_FLOW) != null)
					tsrpVector.addElement(node.getTSRecordProxy( VID_NODE_FLOW));
		}
		return tsrpVector;
	}

	/** base class returns true when the node direction is 0
	* @param timeStep the RunTimeStep
	* @param checkNode the RssNode to check
	  @param nodeDirection an Integer giving the node direction */
	public boolean isNodeComputed( int timeStep, RssNode checkNode, Integer nodeDirection)
	{
       // The result depends only on nodeDirection, where 0 means computed; nodeDirection must be
       // non-null.
       if (nodeDirection.intValue() == 0)
            return true;
        else
            return false;
    }
	
	/**
	 * Save the state (which is described by the RssHotstarState object and possible ancillary information / files)
	 * This should be overridden in any extending classes that have a hotstart state (at the very least they should subclass
	 * this and extend FunctionHotstartState).
	 * @param timeStep
	 */
	public void saveHotstartState(HotstartState state, int timeStep) {}
	
	/**
	 * Restore the state (which is described by the RssHotstarState object and possible ancillary information / files)
	 * This should be overridden in any extending classes that have a hotstart state (at the very least they should subclass
	 * this and extend FunctionHotstartState).
	 * @param state
	 */
	public boolean restoreHotstartState(HotstartState state) { return true; }

    /**
     * On an inaccessible field, this falls back to the superclass accessor instead of failing.
     */
    public Object getFieldObject(Field field)
    {
        try
        {
            return field.get(this); 
        }
        catch (IllegalAccessException iae)
        {
            return super.getFieldObject(field);
        }
    }
    
    /**
     * When setting fails, because the field is inaccessible or the value has the wrong type, the
     * superclass setter is tried and its result returned.
     */
    public boolean setFieldObject(Field field, Object values)
    {
        try
        {
            field.set(this, values); 
            return true;
        }
        catch (IllegalAccessException iae)
        {
            return super.setFieldObject(field, values);
        }
        catch (IllegalArgumentException iae)
        {
            return super.setFieldObject(field, values);
        }
    }

}
