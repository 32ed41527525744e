package hec.rss.model;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.doubleArrayContainer;
import hec.io.DSSIdentifier;
import hec.model.PairedValues;
import hec.model.RunTimeStep;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import rma.util.DSSPathPartGenerator;
import rma.util.RMAConst;

/**
 * This is a spillway control structure class.   
 */
public class Spillway extends ControlStructure implements AltInputReportInfc {

	/**
	 * setSpillFunctionType accepts only values from FIRST_SPILLFUNC_TYPE to LAST_SPILLFUNC_TYPE.
	 */
	public static final int WEIR_COEF = 0;
	public static final int ELEV_VS_OUTFLOW = 1;
	public static final int FIRST_SPILLFUNC_TYPE = WEIR_COEF;
	public static final int LAST_SPILLFUNC_TYPE = ELEV_VS_OUTFLOW;
	
	/**
	 * setHindcastCondition accepts only values from FIRST_HINDCAST_COND to LAST_HINDCAST_COND.
	 */
	public static final int KNOWN_SPILL_CONSTANT = 0;
	public static final int KNOWN_SPILL_TS = 1;
	public static final int FIRST_HINDCAST_COND = KNOWN_SPILL_CONSTANT;
	public static final int LAST_HINDCAST_COND = KNOWN_SPILL_TS;

	 // generic weir properties
	 double _topOfDam = Double.NEGATIVE_INFINITY; // lowest elevation of the
													 // spillway over the dam,
													 // below which no spill occurs
	 double _topLength = Double.NEGATIVE_INFINITY; // length of the top lip of the spillway over the dam
	/**
	 * Example: a coefficient of 3, a length of 100 and an elevation 4 above the top give 3 * 100 *
	 * 4^1.5 = 2400.
	 */
	double _weirCoef = 0; // weir coefficient in the generic equation Q is weirCoef * weirLength * (elev - topOfDam)^1.5
	
	//
	//The following default values are being used to determine whether or not
	//certain data has been explicitly entered by the user.
	private static double defaultTopOfDam = Double.NEGATIVE_INFINITY;
	/**
	 * hasDefaultParameters compares against these values by exact equality.
	 */
	private static double defaultTopLength = Double.NEGATIVE_INFINITY;
	private static double defaultWeirCoef = 0;
	
	PairedValues	_elevOutValues = new PairedValues();
	
	int _spillFunctionType = WEIR_COEF; 
	
	int		_hindcastCondition = KNOWN_SPILL_CONSTANT;
	double	_initialSpill = 0.0;
	
	/**
	 * These containers are bound in initialize and are null before it runs. The compute methods
	 * check the ones they rely on before use.
	 */
	private transient doubleArrayContainer storageContainer;
	private transient doubleArrayContainer node0Container;
	private transient doubleArrayContainer flowContainer;
	private transient doubleArrayContainer knownSpillContainer;
	private transient doubleArrayContainer flowSettingContainer;
	
	
	public Spillway(){ // default spillway structure is at the top
		super._intakeGeometry.setOpening(IntakeOpening.Top);
	}

	public Spillway( Element parentElement )
	{ // default spillway structure is at the top
		super( parentElement );
		super._intakeGeometry.setOpening(IntakeOpening.Top);
	}
	
	
	/**
	 * Returns the estimated flow for a step with the previous and current
	 * elevations, based on the flow-elevation relationship of the control structure.
	 * 
	 * @param step RunTimeStep object giving the current time
	 * @param previousElevation Elevation before the computation step
	 * @param elevation Elevation after the computation step.
	 * @return
	 */
	public double getEstimatedFlow(RunTimeStep step, double previousElevation, double elevation){
		// A period-average step uses both elevations over the step's seconds. An instantaneous
		// step uses only the end elevation.
		if ( step.isPerAvgTimeStep()) {
			return periodAverageFlow(previousElevation, elevation, step.getTimeStepSeconds());
		}
		else {
			return getRelease(elevation);
		}
	}

	
	/**
	 * Returns the estimated flow for a new individual or forecast
	 * @param step RunTimeStep object giving the current time
	 * @param group forecast group index
	 * @return estimated flow.
	 */
	@Override
	public double getEstimatedFlow(RunTimeStep step, int group) {
		
		double flow = 0;
		if(flowContainer == null){
			return flow;
		}
		
		//
		int prev = step.step - 1;
		// On the first step prev is clamped to 0, so the fallback reads the same slot.
		if(prev < 0){
			prev = 0;
		}
		
		// The current step's flow is preferred, then the previous step's. If both are undefined
		// the result stays 0.
		if(!RMAConst.isUndefinedValue(flowContainer.array[step.step])) {
			flow = flowContainer.array[step.step];
		}
		else if(!RMAConst.isUndefinedValue(flowContainer.array[prev])){
			flow = flowContainer.array[prev];
		}

		return flow;
	}
	
	/**
	 * Returns the estimated rate of inflow for a new individual or forecast 
	 * @param step RunTimeStep object giving the current time
	 * @param group forecast group index
	 * @return estimated rate of inflow
	 */
	@Override
	public double getEstimatedROI(RunTimeStep step, int group){
		
		int prev = step.step - 1;
		// The first step has no previous flow, so the rate is 0.
		if(prev < 0){
			return 0;
		}
		
		double roi = 0.0;
		if(flowContainer == null){
			return roi;
		}
		
		
		// Example: flows of 100 then 160 over a 30-minute step give (160 - 100) / 30 * 60 = 120
		// per hour.
		if(!RMAConst.isUndefinedValue(flowContainer.array[step.step]) && !RMAConst.isUndefinedValue(flowContainer.array[prev])){
			//dQ/dt of estimated Q
			roi = (flowContainer.array[step.step] - flowContainer.array[prev])/step.getTimeStepMinutes()*60.0;
		}

		return roi;
	}
	
	/**
	 * Returns the estimated rate of discharge for a new individual or forecast
	 * @param step RunTimeStep object giving the current time
	 * @param group forecast group index
	 * @return estimated rate of discharge
	 */
	@Override
	public double getEstimatedROD(RunTimeStep step, int group){
		int prev = step.step - 1;
		if(prev < 0){
			return 0;
		}
		
		double rod = 0.0;
		if(flowContainer == null){
			return rod;
		}

		// The sign is reversed from ROI, so a falling flow gives a positive rate.
		if(!RMAConst.isUndefinedValue(flowContainer.array[step.step]) && !RMAConst.isUndefinedValue(flowContainer.array[prev])){
			//rod is inverse of roi
			rod = (flowContainer.array[prev] - flowContainer.array[step.step])/step.getTimeStepMinutes()*60.0;
		}

		return rod;
	}
	
	/**
	 * Return the list of active time-series proxies associated with this object
	 * @param v list of proxies
	 * @param group the set of proxies to return
	 * @return the given list of proxies with the new proxies added to the list (or a new list of it was null).
	 */
	@Override
	public Vector getActiveTSProxies(Vector v, int group)
	{
		if(v == null)
		{
			v = new Vector();
		}
		// Group 1 gets the known-spill lookback series only under the time-series hindcast
		// condition. Every other group gets the flow-setting series.
		if(group == 1)
		{
			if(_hindcastCondition == KNOWN_SPILL_TS){
				 // known spill lookback time-series
				 v.add( getTSRecordProxy( VID_SPILL_HINDFLOW ) );
			}
		}
		else
		{
			 // flow setting time-series
			 v.add( getTSRecordProxy( VID_ADJPARAM_FLOW ) );
		}
		
		 
		return v;
	}
	
	@Override
	public void updateTSProxyList(){
		
		if(element == null){
			return;
		}
		
		
		
		// Only missing proxies are added, so repeated calls do not duplicate them. Both nodes need
		// flow proxy VID_NODE_FLOW because initialize reads it from each.
		RssNode upNode = element.getNode(0);
		if(upNode != null && upNode.getTSRecordProxy( VID_NODE_FLOW ) == null){
			upNode.addTSRecordProxy( VID_NODE_FLOW );
		}
		
		RssNode downNode = element.getNode(1);
		if(downNode != null){
			if(downNode.getTSRecordProxy( VID_NODE_FLOW ) == null){
				downNode.addTSRecordProxy( VID_NODE_FLOW );
			}
		}
		
		
		if( getTSRecordProxy( VID_SPILL_HINDFLOW ) == null){
			addTSRecordProxy( VID_SPILL_HINDFLOW );
		}
		
		if(getTSRecordProxy( VID_CAPACITY_FACTOR ) == null){
			addTSRecordProxy( VID_CAPACITY_FACTOR );
		}
		
		 // add the proxies for future updates
		 if ( getTSRecordProxy( VID_ADJPARAM_FLOW ) == null ) {
			addTSRecordProxy( VID_ADJPARAM_FLOW );
		}
		
	}

	
	
	@Override
	public void setupForSerialization(){
		super.setupForSerialization();

		// Without paired data there is no DSS identifier to build.
		if(_elevOutValues == null)
		{
			return;
		}
		
		String dssPath, cPart, bPart;
		DSSPathname path = new DSSPathname();
		
		//setup A part info
		DSSPathPartGenerator gen = new DSSPathPartGenerator();
		
		//get the name of the top most node 
		String aPart =	getElement().getTopParent().getName();
		List strings = new ArrayList();
		strings.add( aPart );
		aPart = gen.generatePathnamePart( strings, "" );
		path.setAPart( aPart );

		//setup B part info
		strings.clear();
		strings.add( getElement().getName() );
		strings.add( "Rating" );
		
		//if we have access to the simulation system/container, then ask it for
		//the pathname part to use.
		RssSystem system = getSystem();
		if(system != null){
			bPart = system.generateUniquePathPart(strings, "-");
		}
		else{
			bPart = gen.generatePathnamePart( strings, "-" );
		}
		
		path.setBPart( bPart );
		
		//setup C part info
		cPart = Parameter.getParamString( Parameter.PARAMID_ELEV )+ "-" + Parameter.getParamString( Parameter.PARAMID_FLOW );
		
		path.setCPart( cPart );

		// The element's system is dereferenced here with no null check, unlike getSystem() above.
		dssPath = getElement().getSystem().getDssPairedDataFilePath();
		
		DSSIdentifier refid = new DSSIdentifier( dssPath, path.getPathname( ) );
		_elevOutValues.setDssIdentifer( refid );

		_elevOutValues.setParamXId( Parameter.PARAMID_ELEV );
		_elevOutValues.setParamYId( Parameter.PARAMID_FLOW );
		_elevOutValues.setUnitSystem( getUnitSystem() );
	}
	
	
	@Override
	public void applyHindcastData(HindcastData hindcastData){
		
		if(hindcastData == null){
			return;
		}
		
		
		//apply changes in HindcastData for the known spill variable
		if(hindcastData.getVariableId() == VID_SPILL_HINDFLOW){
			// Type CONSTANT_TYPE_ID selects a constant spill taken from the value, and type TIME_SERIES_TYPE_ID selects the
			// lookback series. Any other type leaves the condition unchanged.
			if(hindcastData.getType() == HindcastData.CONSTANT_TYPE_ID){
				_hindcastCondition = KNOWN_SPILL_CONSTANT;
				_initialSpill = hindcastData.getValue();
			}
			else if(hindcastData.getType() == HindcastData.TIME_SERIES_TYPE_ID){
				_hindcastCondition = KNOWN_SPILL_TS;
			}
		}
	}
	
	
	/**
	 * getHindcastDataList, return a list of hindcast (lookback) data objects that this object
	 * requires.  In this case it is the known spill variable to use as spill when 'hindcasting'. 
	 * @param hindcastList
	 */
	@Override
	public void getHindcastDataList(Vector hindcastList){
		if( hindcastList == null ){
			return;
		}
		
		//unique identifier for this object within the system using this object
		String lookbackKey = element.getSystem().getKeyStringForObject(this);
		
		//create a HindcastData object to add to the list. give a lookback key, variable id
		//and the type of value.
		HindcastData hd = new HindcastData(lookbackKey, VID_SPILL_HINDFLOW, HindcastData.CONSTANT_TYPE_ID);
		// The single entry uses variable VID_SPILL_HINDFLOW and type CONSTANT_TYPE_ID, which applyHindcastData treats as a
		// constant known spill.
		hindcastList.add(hd);
	}

	
	/**
	 * Makes a copy of this spillway; the elevation-outflow values are copied for the clone.
	 */
	@Override
	public synchronized Object clone(){
		Spillway clone = (Spillway)super.clone();
		if(_elevOutValues != null){
			// The paired data is copied, so edits to the table through one spillway do not show in
			// the other.
			clone._elevOutValues = (PairedValues)_elevOutValues.clone();
		}
		return clone;
	}
	
	/**
	 * Returns the elevation at which the spill function 
	 * Assumes the spill function is in increased output with increased elevation.
	 * @return the elevation at which the spill function achieves 0 outflow, or negative infinity if the
	 * spillway is not set up properly.
	 */
	public double getMinSpillElevation(){
		// The weir function's zero-flow limit is the top of the dam.
		if(_spillFunctionType == Spillway.WEIR_COEF){
			return _topOfDam;
		}
		else if(_spillFunctionType == Spillway.ELEV_VS_OUTFLOW){
			//find the first non-zero flow in the paired data
			for(int i = 0; i < _elevOutValues.size(); i++){
				if(_elevOutValues.getYValue(i) > 0.0) {
					return _elevOutValues.getXValue(i);
				}
			}
		}
		
		// Any other function type, or a table with no positive flow, yields NEGATIVE_INFINITY.
		return Double.NEGATIVE_INFINITY;
	}
	
	/**
	 * method overrides default in ControlStructure to indicate the Spillway flow is always
	 * available regardless of reservoir opening.  
	 * 
	 * @return true, Spillway function can always output flow regardless of elevation.
	 */
	@Override
	public boolean isNodeComputed(int node, RssNode nodeObject, Integer step){		
		// This is true for every node and step, regardless of the opening.
		return true;
	}
	
	
	@Override
	public boolean initialize(){
		
		
		// These are cleared first so a failed initialize leaves no arrays from an earlier run.
		node0Container = null;
		flowContainer = null;
		storageContainer = null;
		
		if(!super.initialize()){
			return false;
		}
		
		
		
		//get nodes and verify they exist
		RssNode nodeZero = element.getNode(0);
		RssNode nodeOne = element.getNode(1);
		 if( nodeZero == null || nodeOne == null ) {
			printErrorMessage( "initialize", "Failed to load up and down stream nodes" );
		 	return false;
		 }
		 
		 Element parent = element.getTopParent();
		 if(!(parent instanceof ReservoirElement)){
			 printErrorMessage( "initialize", "no parent reservoir" );
			 return false;
		 }
		 
		 // storageContainer comes from slot VID_POOL_ELEV of the parent reservoir's storage function. The cast
		 // requires that function to be an RssTSLocationObject.
		 storageContainer = ((RssTSLocationObject)((ReservoirElement)parent).getStorageFunction()).getTSContainer(VID_POOL_ELEV);
		 node0Container = nodeZero.getTSContainer( VID_NODE_FLOW );
		 // The spill flow lives in slot VID_NODE_FLOW of the downstream node. Node 0 is the upstream side and
		 // is written with the same flow.
		 flowContainer = nodeOne.getTSContainer( VID_NODE_FLOW );
		 if(storageContainer== null || node0Container== null || flowContainer== null) {
			printErrorMessage( "initialize", "failed to load elevation or flow time-series" );
		 	return false;
		 }
		 
		// The lookback series is required only under the time-series hindcast condition.
		if(_hindcastCondition == KNOWN_SPILL_TS){
			knownSpillContainer = getTSContainer( VID_SPILL_HINDFLOW );
			if(knownSpillContainer == null) {
				printErrorMessage( "initialize", "failed to lookback time-series" );
			    return false;
			}
		}
		
		
		//value containers for adjustable parameter
		if(this.adjustableParam == null){
			// An adjustable parameter already set is kept.
			this.adjustableParam = getAdjustableParameter();
		}
		
		 flowSettingContainer = getTSContainer( VID_ADJPARAM_FLOW );
		 if(flowSettingContainer == null) {
			printErrorMessage( "initialize", "failed to load flow setting time-series" );
		    return false;
		 }
		 
		 // Values of the adjustable parameter are held in the flow-setting series.
		 this.adjustableParam.setValueTSContainer( flowSettingContainer );
		
		
		return true;
	}
	

	
	
	/**
	 * Compute the spill hindcast value from the constant/ts variable spill value.
	 * The reservoir elevation and elevation-outflow function are not taken into account.
	 * @param step
	 * @return
	 */
	public double getHindcastValue(RunTimeStep step){
		double spill = 0.0;
		int cond = _hindcastCondition;
		
		if(cond == KNOWN_SPILL_TS){
					// A missing or invalid lookback value is logged and gives 0 spill instead of
					// failing the step.
					if(knownSpillContainer == null || !RMAConst.isValidValue(knownSpillContainer.array[step.step])){
						printErrorMessage("computeHindcastStep", "known spill TS empty or invalid");
						element.getSystem().printMessage("Date and Time: "+step.dateTimeString());
						return spill;
					}
					
					spill = knownSpillContainer.array[step.step];
		}
		else if(cond == KNOWN_SPILL_CONSTANT){
			spill = _initialSpill;
		}
		else{
			System.out.println("Spillway.getHindcastEquation: unknown hindcast condition "+cond);
			return 1.0;
		}
		
		
		return spill;
	}
	
	/**
	 * Computes the 'hindcast' flow for a given RunTimeStep.  The value for the given time-step
	 * is either a known, constant spill value or taken from the known spill time-series.
	 * @param step computation step in run control
	 * @return success or failure of the step computation.
	 */
	@Override
	public int computeHindcastStep(RunTimeStep step){
		
	
		if(flowContainer == null || node0Container == null){
			printErrorMessage("computeHindcastStep", "Time series arrays missing");
			element.getSystem().printMessage("Date and Time: "+step.dateTimeString());
			return 1;
		}
		
				
		flowContainer.array[step.step] = getHindcastValue(step);
		
		// A NEGATIVE_INFINITY result fails the step before the upstream node, parameter and
		// flow-setting series are written.
		if(flowContainer.array[step.step] == Double.NEGATIVE_INFINITY){
			return 1;
		}
		
		//spillway outflow has same flow profile as inflow to dam
		node0Container.array[step.step] = flowContainer.array[step.step] ;
		
		
		//update adjustable parameter low/high/input values
		adjustableParam.setMaxValue( flowContainer.array[step.step] );
		// Max, min and value are pinned to the same flow, so the parameter is fixed at the
		// computed spill for this step.
		adjustableParam.setMinValue( flowContainer.array[step.step] );
		adjustableParam.setValue( flowContainer.array[step.step] );

		//copy to observed (lookback) TS for output record.
		flowSettingContainer.array[step.step] = flowContainer.array[step.step];
		
		return 0;
	}
	
	
	
	/**
	 * This function is called by the simulator engine (during the forecast loop) after the parameter value is set by the optimizer.
	 * This computes the spill for a given step from the storage function values.
	 * This function uses the downstream node's flow array for storing data
	 * @param step RunTimeStep object giving the current time
	 * @return
	 */
	@Override
	public int computeForecastStep(RunTimeStep step)
	{
		if(flowContainer == null || node0Container == null || storageContainer == null){
			printErrorMessage("computeForecastStep", "Time series arrays missing");
			element.getSystem().printMessage("Date and Time: "+step.dateTimeString());
			return 1;
		}
		
		int prev = 0;
		// On the first step the previous value is the step's own value.
		if(step.step > 0){
			prev = step.step - 1;
		}
		
		if(step.isPerAvgTimeStep()){
			flowContainer.array[step.step] = periodAverageFlow(
					storageContainer.array[prev],
					storageContainer.array[step.step],
					step.getTimeStepSeconds());
		}
		else{
			flowContainer.array[step.step] = getRelease(storageContainer.array[step.step]);
		}
		
		//spillway outflow has same flow profile as inflow
		node0Container.array[step.step] = flowContainer.array[step.step] ;
		
		//update adjustable parameter low/high/input values
		adjustableParam.setMaxValue( flowContainer.array[step.step] );
		adjustableParam.setMinValue( flowContainer.array[step.step] );
		adjustableParam.setValue( flowContainer.array[step.step] );

		//copy to observed (lookback) TS for output record.
		flowSettingContainer.array[step.step] = flowContainer.array[step.step];
		
		return 0;
	}
	
	/**
	 * This function is called by the simulator engine (during the forecast loop) after the parameter value is set by the optimizer.
	 * This function stores the flow data computed from the given arrays, using the passed in parameter as the index
	 * @param step RunTimeStep object giving the current time
	 * @param outflows array of values for some number of sub time steps
	 * @param elevations array of elevation values for some number of sub time steps
	 * @param index sub-step index among the elevations array.
	 * @return
	 */
	@Override
	public int computeForecastStep(RunTimeStep step, double[] outflows, double[] elevations, int index){
		
		if(flowContainer == null || node0Container == null ){
			printErrorMessage("computeForecastStep", "Time series arrays missing");
			element.getSystem().printMessage("Date and Time: "+step.dateTimeString());
			return 1;
		}
		
		if(step.isPerAvgTimeStep()){
			flowContainer.array[step.step] = periodAverageFlow(
					outflows,
					elevations,
					index);
		}
		else{
			// The end-of-sub-step elevation is at index - 1, so index must be at least 1.
			flowContainer.array[step.step] = getRelease(elevations[index-1]);
		}
		
		//spillway outflow has same flow profile as inflow
		node0Container.array[step.step] = flowContainer.array[step.step] ;
		
		//update adjustable parameter low/high/input values
		adjustableParam.setMaxValue( flowContainer.array[step.step] );
		adjustableParam.setMinValue( flowContainer.array[step.step] );
		adjustableParam.setValue( flowContainer.array[step.step] );

		//copy to observed (lookback) TS for output record.
		flowSettingContainer.array[step.step] = flowContainer.array[step.step];
		
		
		return 0;
	}

	/**
	 * computeSubStepFlow calculates the flow for the given sub-time step
	 * from the current elevation.
	 * @param step
	 * @param previousElevation
	 * @param currentElevation
	 * @return
	 */
	@Override
	public double computeSubStepFlow(RunTimeStep step, double previousElevation, double currentElevation)
	{
		double currentFlow;
		
		//instantaneous type function, flow equal to current elevation
		currentFlow = getRelease(currentElevation);
		
		//no storage routing performed, just compute f(elev) for now.
		return currentFlow;
	}

	

	/**
	 * computeStepFlow calculates the flow for the given computation step.
	 * @param step
	 * @return double step flow
	 */
	public double computeStepFlow(RunTimeStep step)
	{
		double stepFlow;
		
		if(step.isPerAvgTimeStep()){
			// Reads the previous slot, so a period-average step needs step.step of at least 1. It
			// also relies on initialize having set storageContainer.
			stepFlow = periodAverageFlow(
					storageContainer.array[step.step-1],
					storageContainer.array[step.step],
					step.getTimeStepSeconds());
		}
		else{
			stepFlow = getRelease(storageContainer.array[step.step]);
		}
		
		//no storage routing performed, just compute f(elev) for now.
		return stepFlow;
	}
	
	/**
	 * calculates the flow out of the spillway for the given reservoir elevation
	 * 
	 * @return flow out of the spillway at the given elevation.
	 */
	@Override
	public double getRelease(double elevation)
	{
		double spillFlow;

		if (_spillFunctionType == WEIR_COEF) {
			
			// verify that the spillway elevations are valid to compute flow
			if (_topOfDam == Double.NEGATIVE_INFINITY || _topLength == Double.NEGATIVE_INFINITY) {
				// While either weir dimension is unset, the spill is 0.
				return 0;
			}

			// At or below the top of the dam nothing spills.
			if (elevation > _topOfDam) {
				spillFlow = _weirCoef * _topLength * Math.pow(elevation - _topOfDam, 1.5);
			} else {
				spillFlow = 0;
			}
		}
		else if(_spillFunctionType == ELEV_VS_OUTFLOW){
			spillFlow = _elevOutValues.interpolateValue(elevation);
		}
		else{
			spillFlow = 0;
		}
		
		return spillFlow;
	}

	
	public double getTopOfDam(){
		return _topOfDam;
	}
	
	/**
	 * Fills the given parameter with the value, the current unit system and the elevation id.
	 */
	public void getTopOfDam(ParamDouble param){
		param.setValue(getTopOfDam());
		param.setUnitSystem(getUnitSystem());
		param.setParameterId(Parameter.PARAMID_ELEV);
	}
	
	public void setTopOfDam(ParamDouble param){
		setTopOfDam(param.getValue());
	}
	
	public void getWidthOfDam(ParamDouble param){
		param.setValue(getWidthOfDam());
		param.setUnitSystem(getUnitSystem());
		param.setParameterId(Parameter.PARAMID_WIDTH);
	}
	
	public void setWidthOfDam(ParamDouble param){
		setWidthOfDam(param.getValue());
	}
	public double getWidthOfDam(){
		return _topLength;
	}
	
	public void setTopOfDam(double topOfDam){
		_topOfDam = topOfDam;
	}
	public void setWidthOfDam(double widthOfDam){
		_topLength = widthOfDam;
	}
	
	public double getWeirCoef(){
		return _weirCoef;
	}
	
	public void setWeirCoef(double weirCoef){
		_weirCoef = weirCoef;
	}

	
	/**
	 * checks that the values for length of spill, top of spill, and weir coefficient
	 * have been changed by the user or are at their default values from object instantiation.
	 * 
	 * @return true, if the object contains the default generic equation parameters.
	 */
	@Override
	public boolean hasDefaultParameters(){
		// Any user change to one of the three values makes this false.
		return (_topOfDam == Spillway.defaultTopOfDam &&
				_topLength == Spillway.defaultTopLength && 
				_weirCoef == Spillway.defaultWeirCoef);
	}
	
	
	public  boolean  setSpillFunctionType( int type )
	{
		// An out-of-range type is rejected and the current type kept.
		if(type >= FIRST_SPILLFUNC_TYPE && type <= LAST_SPILLFUNC_TYPE){
			_spillFunctionType = type;
			return true;
		}
		
		return false;
		
	}
	
	public int getSpillFunctionType( )
	{
		return _spillFunctionType;
	}
		
	public PairedValues getElevOutflowValues(){
		
		// Units and parameter ids are restamped on each call to match the spillway's current
		// settings.
		_elevOutValues.setUnitSystem( getUnitSystem() );
		_elevOutValues.setParamXId( Parameter.PARAMID_ELEV );
		_elevOutValues.setParamYId( Parameter.PARAMID_FLOW );
		
		return _elevOutValues;
	}
	
	public void setElevOutflowValues( PairedValues po){
		
		// po is dereferenced straight away, so it must not be null.
		_elevOutValues = po;
		_elevOutValues.setUnitSystem( getUnitSystem() );
		_elevOutValues.setParamXId( Parameter.PARAMID_ELEV );
		_elevOutValues.setParamYId( Parameter.PARAMID_FLOW );
	}
	
	public int getHindcastCondition(){
		return _hindcastCondition;
	}
	
	public boolean setHindcastCondition(int condition){
		
		if(condition< FIRST_HINDCAST_COND || condition> LAST_HINDCAST_COND)
			return false;
		
		_hindcastCondition = condition;
		return true;
	}
	
	public double getInitialSpill(){
		return _initialSpill;
	}
	
	public void setInitialSpill( double spill)
	{
		 _initialSpill = spill;
	}
	
	//
	//alternative input report
	@Override
	public void outputReport(AlternativeInputReport parentTag, org.jdom.Element reportElement) {
		
		reportElement.setAttribute("Name", getDisplayName());
		// OutletElevation is written for both function types.
		reportElement.setAttribute("OutletElevation", Double.toString(_topOfDam));
		
		if(_spillFunctionType == Spillway.WEIR_COEF){
			reportElement.setAttribute("WeirCoff", Double.toString(_weirCoef));
			reportElement.setAttribute("WeirLength", Double.toString(_topLength));
		}
		else{
			org.jdom.Element elevArray = new org.jdom.Element("Elevation");
			reportElement.addContent(elevArray);
			XMLUtilities.createArrayElements(elevArray, _elevOutValues.getXArray());
			
			org.jdom.Element dischargeArray = new org.jdom.Element("Outflow");
			reportElement.addContent(dischargeArray);
			XMLUtilities.createArrayElements(dischargeArray, _elevOutValues.getYArray());
		}
		
	}
	
}
