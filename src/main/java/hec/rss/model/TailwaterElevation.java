/*
 * Computes a model element's tailwater elevation for each time step as the highest of up to three
 * active sources: a rating curve, a downstream junction or reservoir elevation, and a constant.
 * The rating value comes either from an RssRatingObject that uses an independent variable or from
 * a stage-flow PairedValues curve read with the element's node-1 flow plus a stage datum.
 * initialize() must run before getElevation or computeElevation, because it binds the transient
 * flow, tailwater and downstream containers those methods read. computeElevation writes the result
 * into the tailwater series of the element's function. The class also prepares the curve for DSS
 * storage, clones itself, collects time-series proxies and dependencies, and writes report
 * attributes.
 */
package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.doubleArrayContainer;
import hec.io.AsciiSerializable;
import hec.io.DSSIdentifier;
import hec.model.ModelVariable;
import hec.model.PairedValues;
import hec.model.RunTimeStep;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import rma.util.DSSPathPartGenerator;
import rma.util.RMAConst;

/**
 * Represents a model element's tailwater elevation.  A model element's
 * tailwater elevation is the highest of its active tailwater "control elevations."  
 * An element can have 3 types of "external" control elevation objects.  
 * Each type of object may or may not be "active" for a model element.
 * <p>
 * All of these objects represent a "control elevation" but each may be
 * implemented differently.  The three objects are (1) Constant Elevation,
 * (2) Downstream Elevation, and (3) Rating Curve Elevation.
 * <p>
 * The Constant Elevation value is just a static value and is represented by a 
 * ParamDouble object. Data representing the downstream elevation object is stored
 * in the downstream junction or reservoir element.  Data representing a 
 * RatingCurveElev is represented by a PairedValues object or a rating object.
 * 
 */
public class TailwaterElevation extends RssTSLocationObject
   implements AsciiSerializable, RssModelVariableConstants, AltInputReportInfc, Serializable, Cloneable
{ 
   //Constants, Fields & Classes
	
	Element _element;

	/**
	 * The constant is used only when this flag is set and _constElev is no longer
	 * NEGATIVE_INFINITY, which serves as the unset marker.
	 */
	boolean 			_usesConstElev = false;
	double 			_constElev = Double.NEGATIVE_INFINITY;

	boolean 			_usesDnstrmElev = false;
	/**
	 * Integer.MIN_VALUE means no downstream element is chosen; getElementDependencies and
	 * initialize skip the downstream lookup in that case.
	 */
	int                _dnstrmJuncId = Integer.MIN_VALUE;

	boolean 			_usesRatingCurveElev = false;
	/**
	 * Stage is the X value and flow is the Y value, so getElevation looks up the X value for a
	 * given flow. setRatingCurve ignores null, so this field stays non-null.
	 */
	PairedValues 		_ratingCurve = new PairedValues();
	double           _stageDatum = 0.0;

  /**
   * When this object uses an independent variable, it takes precedence over _ratingCurve in
   * getElevation.
   */
  RssRatingObject   _ratingObject;

  /**
   * These containers are bound by initialize and are not serialized. They stay null until
   * initialize finds the element, its node 1 and the needed series.
   */
  transient private doubleArrayContainer flowContainer;
  transient private doubleArrayContainer elevationContainer;
  transient private doubleArrayContainer downstreamElevationContainer;

  /**
   * default constructor
   */
	public TailwaterElevation()
	{
	}
	
	/**
	 * constructor
	 * @param element
	 */
	public TailwaterElevation(Element element)
	{
		// Only this constructor creates a rating object. With the default constructor,
		// _ratingObject stays null until getRatingObject creates one lazily.
		_element = element;
        _ratingObject = new RssRatingObject(_element);
	}
	
	/**
	 * gets a list of elements that this element is dependent upon
	 * @param deps
	 * @param skipElement
	 */
	public void getElementDependencies(List<Element> deps, Element skipElement){
		if(deps == null || skipElement == null){
			return;
		}
		
		// The downstream id is resolved in skipElement's system, so skipElement must belong to a
		// system.
		RssSystem system = skipElement.getSystem();
		
		int elementId = getDnstrmJuncId();
		Element element;
		if(elementId != Integer.MIN_VALUE && usesDnstrmElev()) {
			element = system.getElement(elementId);
			if(element != null) {
				// The dependency is recorded at the top-level parent, and it is skipped when that
				// parent is skipElement itself, so an element never depends on itself.
				element = element.getTopParent();
				
				if(element != skipElement){
				    if(!deps.contains(element))
				    	deps.add(element);
				}
			}
		}
		
		// Elements referenced by the rating's independent variable are added through the same list
		// and skip rules.
		if(_ratingObject != null && _ratingObject.usesIndependentVariable()) {
			IndependentVariable iv = _ratingObject.getIndependentVariable();
			iv.getElementDependencies(deps, skipElement);
		}
	}
	/**
	 * Builds the output B part from the element's full name list with "TAILWATER" appended, joined
	 * with "-" and made unique by the system. A null list is replaced with an empty one, so the
	 * part is then based on "TAILWATER" alone.
	 */
	protected String getOutputBPart()
	{
		List names = getElement().getFullNameList();
		if(names == null)
			names = new ArrayList(); 
		names.add("TAILWATER");
		return getElement().getSystem().generateUniquePathPart(names, "-");
	}
	
	/**
	 * prepares itself for being serialized (called before serialization)
	 */
	public void setupForSerialization()
	{
		// The final A part comes from the top parent's name. The B part joins the parent's name
		// with "Tail Rating Curve", and the C part is stage-flow.
		if(_ratingCurve!=null)
		{
			DSSPathname pname = new DSSPathname();
			pname.setAPart(getElement().getSystem().getName());
			DSSPathPartGenerator dppg = new DSSPathPartGenerator();
			
			String topParent = getElement().getTopParent().getName();
			List strings = new ArrayList();
			strings.add(topParent);
			pname.setAPart(dppg.generatePathnamePart(strings,""));
			strings.clear();
			strings.add(getElement().getParent().getName());
			strings.add("Tail Rating Curve");
			pname.setBPart(dppg.generatePathnamePart(strings,"-"));
			pname.setCPart(Parameter.getParamString(Parameter.PARAMID_STAGE) + "-" +
					       Parameter.getParamString(Parameter.PARAMID_FLOW));
			String filename = getElement().getSystem().getDssPairedDataFilePath();
			String dsspath = pname.getPathname();
			// The curve is tied to the system's paired-data DSS file, under the pathname built
			// above.
			_ratingCurve.setDssIdentifer(new DSSIdentifier(filename,dsspath));
			_ratingCurve.setParamXId(Parameter.PARAMID_STAGE);
			_ratingCurve.setParamYId(Parameter.PARAMID_FLOW);
			_ratingCurve.setUnitSystem(getElement().getUnitSystem());
		}
		if(_ratingObject!=null){
			_ratingObject.setRatingName("Tail Rating Curve");
			_ratingObject.setupForSerialization();
		}
	}

	/**
	 * clone method
	 * @return
	 */
	public synchronized Object clone()
	{
		// super.clone is shallow, so _element and the transient containers are shared with the
		// original. The paired curve is cloned so that edits to the clone do not change the
		// original's curve.
		TailwaterElevation clone = (TailwaterElevation)super.clone();
		clone._ratingCurve = (PairedValues)_ratingCurve.clone();
		if(_ratingObject!=null)
		{
			// The cloned rating object is rebound to clone._element, which is the same element the
			// original references.
			clone._ratingObject = (RssRatingObject)((RssTSLocationObject)_ratingObject).clone();
			clone._ratingObject.setElement(clone._element);
		}
		
		return clone;
	}

	
  /**
   * Places in container objects the time series required to compute tailwater elevation.
   */
  public void initialize()
  {
      // Both containers are cleared first, so nothing from an earlier initialize survives. If the
      // element or its node 1 is missing, they stay null, and both computeElevation and the
      // paired-curve branch of getElevation do nothing.
      flowContainer = null;
      elevationContainer = null;

      if(_element == null || _element.getNode(1)==null){
         return;
      }
      flowContainer = _element.getNode(1).getTSContainer(VID_NODE_FLOW);

      if(_element.getFunction() != null) {
          // tailwater elevation time series of the element's function
          elevationContainer = ((RssTSLocationObject)_element.getFunction()).getTSContainer(VID_TAIL_ELEV);
      }

      // Only two kinds of downstream element supply a series: a junction with a rating curve gives
      // its junction elevation, and a reservoir gives its pool elevation. Any other element type
      // leaves this null, so the downstream source is ignored.
      downstreamElevationContainer = null;
      if(_usesDnstrmElev && _dnstrmJuncId != Integer.MIN_VALUE)
      {
          RssSystem system = getElement().getSystem();
          Element element = system.getElement(_dnstrmJuncId);
          if(element instanceof JunctionElement) {
              JunctionElement junction = (JunctionElement)element;
              if(junction.hasRatingCurve())
                 downstreamElevationContainer = ((Junction)junction.getFunction()).getTSContainer(VID_JUNC_ELEV);
          }
          else if(element instanceof ReservoirElement){
              ReservoirElement reservoirElement = (ReservoirElement)element;
              downstreamElevationContainer = ((RssTSLocationObject)reservoirElement.getStorageFunction()).getTSContainer(VID_POOL_ELEV);
          }
      }
      
      if(_ratingObject != null) {
         _ratingObject.initialize();
      }
  }

  public void computeElevation(RunTimeStep timeStep)
  {
     // Without a tailwater series on the element's function, there is nowhere to store the result,
     // so the method returns without computing.
     if(elevationContainer == null) {
        return;
     }
     
     elevationContainer.array[timeStep.step] = getElevation(timeStep);
  }
 		
  public void setElement(Element element)
  {
	  _element = element;
      if(_ratingObject != null){
          _ratingObject.setElement(element);
      }
  }
  
  public Element getElement()
  {
	  return _element;
  }

  //Constant Elevation Methods

  public boolean usesConstElev(){
	  return _usesConstElev;
  }

  public void setUsesConstElev(boolean usesConstElev){
	  _usesConstElev = usesConstElev;
  }

  public void getConstElev(ParamDouble constElev) {
      constElev.setValue(_constElev);
      constElev.setUnitSystem(_element.getUnitSystem());
      constElev.setParameterId(Parameter.PARAMID_ELEV);
  }

  public double getElevation(RunTimeStep timeStep)
  {
      double elev = Double.NEGATIVE_INFINITY;

      // A rating object with an independent variable is used even when _usesRatingCurveElev is
      // false. The paired curve is used only when no such rating object exists.
      if(_usesRatingCurveElev || (_ratingObject != null && _ratingObject.usesIndependentVariable()))
      {
          if(_ratingObject != null && _ratingObject.usesIndependentVariable()){
              elev = _ratingObject.getElevation(timeStep,0.0d);
          }
          else if(_usesRatingCurveElev && _ratingCurve != null && flowContainer != null)
          {
              // For example, a flow of 1000 that maps to stage 12.0 on the curve, with a stage
              // datum of 100, gives 112.0. An invalid datum counts as 0.
              double flow = flowContainer.array[timeStep.step];
              elev = _ratingCurve.getXValue(flow);
              double sd = 0.0;
              if(RMAConst.isValidValue(_stageDatum)) {
                  sd = _stageDatum;
              }
              elev = elev + sd;
          }
      }
	   
      if(_usesDnstrmElev && downstreamElevationContainer != null)
      {
          // The downstream elevation is read from the previous step, so step 5 reads index 4. Step
          // 0 is clamped to read index 0.
          int stepIvl = timeStep.step - 1;
          if(stepIvl < 0) {
              stepIvl = 0;
          }
          // A downstream value replaces the current result only if it is valid and higher. If no
          // source applies, the method returns NEGATIVE_INFINITY.
          if(RMAConst.isValidValue(downstreamElevationContainer.array[stepIvl]) && downstreamElevationContainer.array[stepIvl] > elev) {
              elev = downstreamElevationContainer.array[stepIvl];
          }
      }
	   
      if(_usesConstElev && _constElev != Double.NEGATIVE_INFINITY && _constElev > elev){
          elev = _constElev;
      }

      return elev;
  }

  public void getElevation(RunTimeStep timeStep, ParamDouble elev)
  {
      double value = getElevation(timeStep);

      elev.setValue(value);
      elev.setUnitSystem(_element.getUnitSystem());
      elev.setParameterId(Parameter.PARAMID_ELEV);
  }

  /**
   * Sources are checked in a fixed order: the paired curve needs a valid flow, otherwise an active
   * constant needs a valid value. The downstream check reads the current step, not the previous
   * one, and the rating object's independent variable is not considered here.
   */
  public boolean isDefined(RunTimeStep timeStep)
  {
      if(_usesRatingCurveElev && _ratingCurve != null && flowContainer != null)
      {
          double flow = flowContainer.array[timeStep.step];
          return RMAConst.isValidValue(flow);
      }else if(_usesConstElev) {
          return RMAConst.isValidValue(_constElev);
      }
      
      if(_usesDnstrmElev && downstreamElevationContainer != null) {
         int stepIvl = timeStep.step;
         return RMAConst.isValidValue(downstreamElevationContainer.array[stepIvl]);
      }

      return false;
  }

  public void setConstElev(ParamDouble constElev)
  {
      _constElev = constElev.getValue();
  }

  //Downstream Elevation Methods

  public boolean usesDnstrmElev()
  {
	  return _usesDnstrmElev;
  }

  public void setUsesDnstrmElev(boolean usesDnstrmElev)
  {
	  _usesDnstrmElev = usesDnstrmElev;
  }

  public void setDnstrmJuncId(int dnstrmJuncId)
  {
	  _dnstrmJuncId = dnstrmJuncId;
  }

  public int getDnstrmJuncId()
  {
	  return _dnstrmJuncId;
  }

  //Rating Curve Elevation Methods

  public boolean usesRatingCurveElev()
  {
	  return _usesRatingCurveElev;
  }

  public void setUsesRatingCurveElev(boolean usesRatingCurveElev)
  {
	  _usesRatingCurveElev = usesRatingCurveElev;
  }

  public PairedValues getRatingCurve()
  {
	// Unit system and stage-flow parameter ids are stamped on the stored curve. A clone is
	// returned, so changes the caller makes do not reach this object.
	_ratingCurve.setUnitSystem(_element.getUnitSystem());
	_ratingCurve.setParamXId(Parameter.PARAMID_STAGE);
	_ratingCurve.setParamYId(Parameter.PARAMID_FLOW);
    return (PairedValues)_ratingCurve.clone();
  }
  
  public void setRatingCurve(PairedValues ratingCurve)
  {
	  if(ratingCurve==null)
		  return;
	// The given instance is stored directly, not copied, so later changes by the caller affect
	// this object.
	_ratingCurve = ratingCurve;
	_ratingCurve.setUnitSystem(_element.getUnitSystem());
	_ratingCurve.setParamXId(Parameter.PARAMID_STAGE);
	_ratingCurve.setParamYId(Parameter.PARAMID_FLOW);
  }
  
  public void getStageDatum(ParamDouble datum) {
     datum.setValue(_stageDatum);
     datum.setUnitSystem(_element.getUnitSystem());
     datum.setParameterId(Parameter.PARAMID_ELEV);
  }
  
  public void setStageDatum(ParamDouble datum) {
      _stageDatum = datum.getValue();
  }

  public RssRatingObject getRatingObject(){
      // Lazily creates a rating object whose default independent variable reads the element's
      // node-1 flow, and names it "Tail Rating Curve". This needs a non-null _element.
      if(_ratingObject==null) {
        _ratingObject = new RssRatingObject(_element);
        IndependentVariable iv = getDefaultIndependentVariable();
        _ratingObject.setIndependentVariable(iv);
        _ratingObject.setRatingName("Tail Rating Curve");
      }
      return _ratingObject;
  }

  public void setRatingObject(RssRatingObject ratingObject){
      _ratingObject = ratingObject;
  }
  
  public int getDownstreamModelVariableElementId(){
      // Stays Integer.MIN_VALUE unless the rating object uses an independent variable.
      int id = Integer.MIN_VALUE;
      
      if( (_ratingObject != null) && _ratingObject.usesIndependentVariable()){
          id = _ratingObject.getDownstreamModelVariableElementId(_element);
      }
      
      return id;
  }
  
  /**
   * Returns a default independent variable for this tail water elevation rating curve.
   * @return
   */
  public IndependentVariable getDefaultIndependentVariable(){
	  IndependentVariable iv = new IndependentVariable(2);
	  
	  Element element = getElement();
	  Element topParent = element.getTopParent();
	  
	  RssNode flowNode = element.getNode(1);

	  //find flow record proxy
	  TSRecordProxy recordProxy = null;
	  // If the element has no node 1, the record proxy stays null and is passed on as null.
	  if(flowNode != null){
		  recordProxy = flowNode.getTSRecordProxy(VID_NODE_FLOW);
	  }
	  
	  iv.setModalVariableInfo(recordProxy, topParent, new ModelVariable("Node","Flow",0,Parameter.PARAMID_FLOW));
	  
	  return iv;
  }
  
  /**
   * Gathers all of the time series that are references by this Object from tsProxies of
   * the specified type into a set of tsProxies, vector.
   * @param tsProxies
   * @param type
   * @return
   */
  public Vector getActiveTSRecordProxies(Vector tsProxies, int type){
	  // Type 0 adds the function's tailwater proxy when the element has a function. The rating
	  // object's proxies are added for every type.
	  if(type == 0){
		  // Type 0 returns the list unchanged when there is no element, so the rating object's
		  // proxies are not added either.
		  if(_element == null ){
			  return tsProxies;
		  }
		  
		  TSRecordProxy proxy = (_element.getFunction() == null) ? null : ((RssTSLocationObject)_element.getFunction()).getTSRecordProxy(VID_TAIL_ELEV);
		  if( proxy != null){
			  tsProxies.addElement(proxy);
		  }
	  }
	  
	  if(_ratingObject != null){
		  ((RssTSLocationObject)_ratingObject).getActiveTSRecordProxies(tsProxies, type);
	  }
	  
	  return tsProxies;
  }  
  
  public Vector getActiveTSProxies(Vector tsProxies, int type)
  {
	 if(tsProxies == null)
	 {
		 tsProxies = new Vector();
	 }
	 
	 // Type 1 selects input proxies, and every other type selects non-input proxies. A null list
	 // is replaced with a new Vector, so callers must use the returned list.
	 boolean getInput = false;
	 if(type ==1 )
	 {
		 getInput = true;
	 }
	 int num = super._tsrecordVector.size();
	 
	 
	  TSRecordProxy proxy;
	  for(int i=0; i<num; i++)
	  {
		  proxy = (TSRecordProxy)super._tsrecordVector.elementAt(i);
		  if(proxy.isInput() == getInput)
		  {
			  tsProxies.add(proxy);
		  }
	  }
	  
	  if(_ratingObject != null)
	  {
		  _ratingObject.getActiveTSProxies(tsProxies, type);
	  }
	  
	  return tsProxies;
  }
  
  /**
   * adds the tailwater elevation record proxy to the element's function if missing
   * and updates the rating object's proxy list
   *
   */
  public void updateTSProxyList() {
      if(_element == null) {
          return;
      }
      
	 // The tailwater proxy is added only when missing, so repeated calls do not duplicate it.
	 if(_element.getFunction() != null && ((RssTSLocationObject)_element.getFunction()).getTSRecordProxy(VID_TAIL_ELEV) == null){
		  ((RssTSLocationObject)_element.getFunction()).addTSRecordProxy(VID_TAIL_ELEV);
	  }
	  
	  if(_ratingObject != null){
		  ((RssTSLocationObject)_ratingObject).updateTSProxyList();
	  }
  
  }
  
  public void getReferencedStateVariables(java.util.List variables){
	  if (_ratingObject != null ){
		  _ratingObject.getReferencedStateVariables(variables);
	  }
  }
  
  public RssSystem getSystem(){
	  return _element.getSystem();
  }
  
  public Object getFieldObject(Field field)
  {
      try
      {
          // Unlike setFieldObject's counterpart in SystemStorageZone, an access failure here
          // returns null instead of falling back to a superclass.
          return field.get(this);
      } catch (IllegalAccessException ex)
      {
      }
      return null;
  }

  /**
   * sets the value of the specified field on this object
   * @return
   */
  public boolean setFieldObject(Field field, Object value)
  {
      // Returns false when the field is inaccessible or the value has the wrong type, leaving the
      // field unchanged.
      try
      {
          field.set(this, value);
          return true;
      } catch (IllegalAccessException ex)
      {
      } catch (IllegalArgumentException ex)
      {
      }
      return false;
  }
  
  public void outputReport(
          AlternativeInputReport report,
          org.jdom.Element element)
  {
  	// Each value attribute is written only when its source is active; the downstream id is
  	// formatted as a double.
  	element.setAttribute("Use_Constant_Elev", Boolean.toString(_usesConstElev));
  	if(_usesConstElev)
  		element.setAttribute("Constant_Elev", Double.toString(_constElev));
  	
  	element.setAttribute("Use_Downstream_Control", Boolean.toString(_usesDnstrmElev));
  	if(_usesDnstrmElev)
  		element.setAttribute("Downstream_Controll", Double.toString(_dnstrmJuncId));
  		
  		org.jdom.Element rootElement;
  	element.setAttribute("Use_Rating_Curve", Boolean.toString(_usesRatingCurveElev));
    if(_usesRatingCurveElev) {
        rootElement = new org.jdom.Element("Rating_Curve");
        element.addContent(rootElement);
        // getRatingObject may create a default rating object here if none exists yet, so writing a
        // report can change this object.
        getRatingObject().outputReport(report, rootElement);
    }

       if(_usesRatingCurveElev)
        element.setAttribute("Downstream_Controll", Double.toString(_dnstrmJuncId));
  }

	
}
