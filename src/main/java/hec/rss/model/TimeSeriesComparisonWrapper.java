/*
 * Wraps an IndependentVariable so an operations rule can read a per-timestep value from one of
 * several sources and compare it with another wrapper or with a plain number. getTimeSeriesValue
 * picks the source by the variable's type, resolves it once into the cached doubleArrayContainer,
 * then asks the variable to evaluate its function at the given step. For an external time series
 * the container comes from this wrapper's own proxy list, which updateTSProxyList fills; that same
 * method also clears the cache. Every lookup goes through the ElementOp, its OperationsElement and
 * that element's RssSystem.
 */
package hec.rss.model;

import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.heclib.util.doubleArrayContainer;
import hec.io.AsciiSerializable;
import hec.io.TimeSeriesContainer;
import hec.model.RunTimeStep;
import hec.model.TSLocation;
import hec.model.TimeSeriesConditionalComparable;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.TimeSeriesGlobalVariable;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

public class TimeSeriesComparisonWrapper implements AsciiSerializable,TSLocation,TimeSeriesConditionalComparable,RssModelVariableConstants
{
  /**
   * The variable whose type decides where values come from; most methods return early, or
   * getTimeSeriesValue returns NaN, while it is null.
   */
  IndependentVariable m_indepVariable=null;
  ElementOp m_reservoirOp = null; //used for getting the RssSystem

  //time series record proxies referenced by the independent variable
  List<TSRecordProxy> m_tsProxyList = new Vector<TSRecordProxy>();

  //not serialized
  private transient doubleArrayContainer cachedContainer;  //cache the container so we don't have to search all the time!

  public TimeSeriesComparisonWrapper()
  {
  }

  public TimeSeriesComparisonWrapper(IndependentVariable indepVar,ElementOp op)
  {
    m_indepVariable=indepVar;
    m_reservoirOp=op;
  }

  //it gets the statevariables referenced by its model variable
  public void getReferencedStateVariables(List referencedStateVariables)
  {
    if(m_indepVariable==null) return;
    // instanceof is false for null, so this also returns when no ElementOp has been set.
    if(!(m_reservoirOp instanceof ElementOp)) return;
    int modelVarType = m_indepVariable.getType();
    // Only type 4 contributes: its id is resolved through the system, and the state variable is
    // added once, so repeated calls never duplicate it in the caller's list.
    if(modelVarType==4)
    {
      OperationsElement opElement = m_reservoirOp.getOperationsElement();
      if(opElement==null) return;

      RssSystem system = opElement.getSystem();
      if(system==null) return;

      //get the id of the state variable
      int variableNumber = m_indepVariable.getStateVariableId();
      StateVariable variable = system.getStateVariable(variableNumber);
      if(variable!=null && !referencedStateVariables.contains(variable))
      {     referencedStateVariables.add(variable); }
    }
    return;
  }

  public IndependentVariable getIndependentVariable()
  {
    return m_indepVariable;
  }

  public void setElementOp(ElementOp op)
  {
    m_reservoirOp = op;
  }

  /**
   * true selects the system's input data set and false its output data set; null comes back when
   * the operations element has no system.
   */
  public TSDataSet getTSDataSet(boolean last)
  {
    RssSystem system=null;
    OperationsElement opElement = m_reservoirOp.getOperationsElement();
    if((system=opElement.getSystem())==null)
    { return null; }
    TSDataSet dataset = (last)?(system.getInputTSDataSet()):(system.getOutputTSDataSet());
    return dataset;
  }

  /**
   * A match needs both the model variable id and the name; a null list is recreated empty, and the
   * call then returns null.
   */
  public TSRecordProxy getTSRecordProxy(String tsName,int modelVar)
  {
    if(tsName==null) return null;
    if(m_tsProxyList==null) { m_tsProxyList = new Vector(); return null; }

    int size = m_tsProxyList.size();
    for(int i=0;i<size;i++)
    {
      TSRecordProxy proxy = m_tsProxyList.get(i);
      if(proxy!=null && proxy.getVariableId()==modelVar && proxy.getName().equals(tsName))
      { return proxy; }
    }
    return null;
  }

  //clears the cached values and makes sure an external time series has a proxy
  public void updateTSProxyList()
  {
    // Clearing the cache first makes the next getTimeSeriesValue resolve the source again, even if
    // the variable's type or series name has changed.
    cachedContainer=null;
    if(m_indepVariable==null) return;

    //if indepVar is time series, add a tsrecordproxy to reference it
    if(m_indepVariable.getType()==IndependentVariable.TIME_SERIES_TYPE)
    {
      String indepTsName = m_indepVariable.getTimeSeriesName();
      // Looking up before adding keeps a single proxy per series name across repeated calls.
      TSRecordProxy proxy = getTSRecordProxy(indepTsName,VID_OPRULETS_TSINPUT);
      if(proxy==null) { proxy = addTSRecordProxy(indepTsName,VID_OPRULETS_TSINPUT); }
    }
  }

  /**
   * The proxy is created with this wrapper as its owner and stored only when creation succeeds;
   * there is no duplicate check here, so callers look it up with getTSRecordProxy first, as
   * updateTSProxyList does.
   */
  public TSRecordProxy addTSRecordProxy(String tsName,int modelVar)
  {
    OperationsElement opElement = m_reservoirOp.getOperationsElement();
    RssSystem system = opElement.getSystem();
    if(m_tsProxyList==null)
    {m_tsProxyList = new Vector();}
    TSRecordProxy proxy = RssModelVariableSet.newTSRecordProxy(system,this,modelVar);
    if(proxy!=null)
    {
      proxy.setName(tsName);
      m_tsProxyList.add(proxy);
    }
    return proxy;
  }

  /**
   * The list is created when null and returned, so callers should use the return value; mode 0
   * adds nothing, otherwise the external series proxy is appended when one is registered.
   */
  public List getActiveTSRecordProxies(List tsProxies,int mode)
  {
    if(tsProxies==null)
    { tsProxies = new Vector();}

    if(mode==0) return tsProxies;

    if(m_indepVariable==null) return tsProxies;

    int indepVarType = m_indepVariable.getType();
    TSRecordProxy tsProxy = null;

    //if indepVar is time series, use TSRecordProxy and tsContainer
    if(indepVarType==IndependentVariable.TIME_SERIES_TYPE)
    {
      String indepTsName = m_indepVariable.getTimeSeriesName();

      tsProxy = getTSRecordProxy(indepTsName,VID_OPRULETS_TSINPUT);
      if(tsProxy!=null) tsProxies.add(tsProxy);
    }
    return tsProxies;
  }

  /**
   * Only type 2 contributes: the referenced element's top parent is added once, unless that top
   * parent is dependantElement itself. For example, with top parent X different from
   * dependantElement and not yet listed, X is appended.
   */
  public void getElementDependencies(RssSystem system,Element dependantElement,List<Element> dependencies)
  {
    if(m_reservoirOp==null || dependencies==null) return;

    IndependentVariable indpVar = m_indepVariable;
    int variableType =0;
    Element element1 = null;

    if(indpVar!=null)
    {
      variableType = indpVar.getType();

      if(variableType==2)
      {
        element1 = system.getElement(indpVar.getElementId());
        if(element1!=null && element1.getTopParent()!=dependantElement)
        { element1=element1.getTopParent(); if(!dependencies.contains(element1)) {dependencies.add(element1);} }
      }
    }
    return;
  }

  /**
   * Same match rule as getTSRecordProxy, but returns the matching proxy's container; null when
   * nothing matches.
   */
  public doubleArrayContainer getTSContainer(String tsLocatorName,int modelVar)
  {
    if(m_tsProxyList==null) { m_tsProxyList = new Vector(); }

    int size = m_tsProxyList.size();
    for(int i=0;i<size;i++)
    {
      TSRecordProxy proxy = m_tsProxyList.get(i);
      if(proxy!=null && proxy.getVariableId()==modelVar && proxy.getName().equals(tsLocatorName))
      {
         return proxy.getTSContainer();
      }
    }

    return null;
  }

  /**
   * super.clone copies references, so the proxy list, ElementOp and cached container are shared
   * with the original; only the independent variable gets its own copy, and any exception turns
   * into a null result.
   */
  public Object clone()
  {
    try
    {
      TimeSeriesComparisonWrapper cloned = (TimeSeriesComparisonWrapper)super.clone();
      cloned.m_indepVariable = (IndependentVariable)m_indepVariable.clone();
      return cloned;
    }
    catch(Exception ex)
    { return null; }
  }

  /**
   * Display text: the series name for external series, the variable's own text for state and
   * global variables, and otherwise the proxy key's display name from the system plus the model
   * variable, or the raw key when there is no operations element.
   */
  public String toString()
  {
    if(m_indepVariable==null)
    {return "";}
    String str="";
    if(m_indepVariable.getType()==IndependentVariable.TIME_SERIES_TYPE)
    {
      str = m_indepVariable.getTimeSeriesName();
    }
    else if(m_indepVariable.getType()==IndependentVariable.STATE_VARIABLE_TYPE)
    {
      str = m_indepVariable.toString();
    }
    else if(IndependentVariable.GLOBAL_VARIABLE_TYPE==m_indepVariable.getType())
    {
      str = m_indepVariable.toString();
    }
    else
    {
      OperationsElement opElement = m_reservoirOp.getOperationsElement();
      if(opElement!=null)
      {
        RssSystem system = opElement.getSystem();
        str = system.getNameForKeyString(m_indepVariable.getTSProxyName())+":"+m_indepVariable.getModelVariable().toString();
      }
      else
      { str= m_indepVariable.getTSProxyName()+":"+m_indepVariable.getModelVariable().toString(); }
    }
    return str;
  }

  /**
   * Returns 0, 1 or -1 like a comparator. NaN on either side fails both the equality and the
   * greater-than test, so it yields -1; for example 5 against 3 gives 1.
   */
  public int compare(RunTimeStep step,TimeSeriesComparisonWrapper wrapper)
  {
    double val1 = getTimeSeriesValue(step);
    double val2 = wrapper.getTimeSeriesValue(step);

    if(val1==val2) return 0;
    else if(val1>val2) return 1;
    else { return -1;}
  }

  public int compare(RunTimeStep step,double val2)
  {
    double val1 = getTimeSeriesValue(step);

    // Unlike the wrapper overload, a NaN on this side counts as equal (0); a NaN passed as val2
    // still gives -1.
    if(Double.isNaN(val1)) return 0;
    else if(val1==val2) return 0;
    else if(val1>val2) return 1;
    else { return -1;}
  }

  /**
   * Missing inputs give NaN, while failed source lookups give 0.0, most of them after logging a
   * message. Once a source has been resolved, later calls skip the switch and only evaluate the
   * step.
   */
  public double getTimeSeriesValue(RunTimeStep step)
  {
    //error checking for variables
    if(m_indepVariable==null || m_reservoirOp==null || step==null)
    {
      return Double.NaN;
    }

    //error checking for reservoir operation
    ElementOp op = m_reservoirOp;
    if(op.getOperationsElement()==null)
    {
      return Double.NaN;
    }

    // Every failure path leaves the cache null, so the next call retries the lookup and logs
    // again.
    if(cachedContainer==null)
    {
      //figure out variable type
      RssSystem system=op.getOperationsElement().getSystem();
      TSRecordProxy proxy;

      int variableType = m_indepVariable.getType();
      //dependant on variable type
      switch(variableType)
      {
        //first case, it is local time series
        case IndependentVariable.MODEL_VARIABLE_TYPE:
          {
            // A model variable is looked up in the system by proxy key and model variable id, not
            // in this wrapper's own list.
            proxy = (TSRecordProxy)system.getTSRecordProxy(m_indepVariable.getTSProxyName(),m_indepVariable.getModelVariableId());
            if(proxy==null)
            {
               system.printErrorMessage("TimeSeriesComparisonWrapper.compare: failed to find TSRecordProxy for "+getProxyName(system,m_indepVariable.getTSProxyName())+", for Element:"+m_reservoirOp.getOperationsElement()+", Operations Set:"+m_reservoirOp.getActiveOpSet()
                                        +". Check If Blocks for the Time Series "+system.getObjectForKeyString(m_indepVariable.getTSProxyName())+" and readd it to the If block");
               return 0.0;
            }

            cachedContainer = proxy.getTSContainer();
            if(cachedContainer==null)
            {
              system.printErrorMessage("TimeSeriesComparisonWrapper.compare: failed to find Independent Variable Time Series for "+getProxyName(system,m_indepVariable.getTSProxyName())+", for Element:"+m_reservoirOp.getOperationsElement()+", Operations Set:"+m_reservoirOp.getActiveOpSet());
              return 0.0;
            }
          }
          break;

        //next case, it is external time series
        case IndependentVariable.TIME_SERIES_TYPE:
          {
            //error checking time series name exists
            String indepTsName = m_indepVariable.getTimeSeriesName();
            if(indepTsName==null)
            {
              system.printErrorMessage("TimeSeriesComparisonWrapper.compare: external time series name is null for "+getProxyName(system,m_indepVariable.getTSProxyName())+", for Element:"+m_reservoirOp.getOperationsElement()+", Operations Set:"+m_reservoirOp.getActiveOpSet());
              return 0.0;
            }
            //get the time series container
            cachedContainer = getTSContainer(indepTsName,VID_OPRULETS_TSINPUT);
            if(cachedContainer==null)
            {
              system.printErrorMessage("TimeSeriesComparisonWrapper.compare: failed to find Independent Variable Time Series for "+getProxyName(system,m_indepVariable.getTSProxyName())+", for Element:"+m_reservoirOp.getOperationsElement()+", Operations Set:"+m_reservoirOp.getActiveOpSet());
              return 0.0;
            }
          }
          break;

        //next test:state variable
        case IndependentVariable.STATE_VARIABLE_TYPE:
          {
            int indepVarId = m_indepVariable.getStateVariableId();
            RssTSLocationObject obj = system.getStateVariable(indepVarId);
            if(obj==null) obj = system.getStateVariable(m_indepVariable.getStateVariableName()); //fall back to lookup by name
            if(obj==null)
            {
              system.printErrorMessage("TimeSeriesComparisonWrapper.compare: failed to find State Variable for "+m_indepVariable.getStateVariableName());
              return 0.0;
            }

            // The state variable's container is read under the VID_STATE_VAR id.
            cachedContainer = obj.getTSContainer(VID_STATE_VAR);

            if(cachedContainer==null)
            {
              system.printErrorMessage("TimeSeriesComparisonWrapper.compare: failed to find State Variable Time Series for "+m_indepVariable.getStateVariableName());
              return 0.0;
            }
          }
          break;

        //global variable
        case IndependentVariable.GLOBAL_VARIABLE_TYPE:
          {
            int varId = m_indepVariable.getGlobalVariableId();
            GlobalVariable globalVariable = system.getGlobalVariable(varId);
            if(globalVariable==null) globalVariable = system.getGlobalVariable(m_indepVariable.getGlobalVariableName());
            // A missing global variable, or one that is not a time series, returns 0.0 without
            // logging.
            if(globalVariable==null || !(globalVariable instanceof TimeSeriesGlobalVariable))
            {
              return 0.0;
            }
            TimeSeriesGlobalVariable var = (TimeSeriesGlobalVariable)globalVariable;
            TimeSeriesContainer series = var.getTimeSeriesContainer();
            if(series==null)
            {
              system.printErrorMessage("TimeSeriesComparisonWrapper.compare: failed to find Global Variable Time Series for "+m_indepVariable.getGlobalVariableName());
              return 0.0;
            }
            // Wraps the global series' value array; an empty array is reported as missing data and
            // 0.0 is returned.
            cachedContainer = new doubleArrayContainer(series.values);
            if(cachedContainer.length==0)
            {
               system.printErrorMessage("TimeSeriesComparisonWrapper.compare: failed to find Global Variable Time Series Data for "+m_indepVariable.getGlobalVariableName());
               return 0.0;
            }
          }
          break;

        // Any other type returns 0.0 without logging and without caching anything.
        default:
          return 0.0;

      }//end switch
    }

    //evaluate the independent variable's function on the cached values
    return m_indepVariable.evaluateTSFunction(step,cachedContainer.array);
  }

  /**
   * Keys that start with "~" are resolved through the system and shown as the object's text
   * followed by the key in parentheses; any other name is returned unchanged.
   */
  private String getProxyName(RssSystem system, String proxyName)
  {
    String newProxyName = proxyName;
    if(proxyName.startsWith("~"))
    {
      newProxyName = system.getObjectForKeyString(newProxyName)+" ("+proxyName+")";
    }
    return newProxyName;
  }

  public int compare(RunTimeStep step, TimeSeriesConditionalComparable value)
  {
    // The cast means any other TimeSeriesConditionalComparable implementation throws
    // ClassCastException.
    return compare(step,(TimeSeriesComparisonWrapper)value);
  }
  public Object getFieldObject(java.lang.reflect.Field field)
  {
    // Reflective read of one of this object's fields; an access failure yields null.
    try{return field.get(this);}catch(IllegalAccessException ex){ return null;}
  }

  public boolean setFieldObject(java.lang.reflect.Field field,Object value)
  {
    // Returns false when access is denied or the value does not fit the field's type.
    try{field.set(this,value); return true;}catch(IllegalAccessException iae){ return false;}
    catch(IllegalArgumentException ae){ return false;}
  }


}
