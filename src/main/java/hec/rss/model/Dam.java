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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import rma.util.DSSPathPartGenerator;
import rma.util.RMAConst;

/**
 * Dam is a control structure with a simple weir equation and a paired value of discharge
 * indexed to elevation used to represent the flow going through or under the dam.
 * 
 * Flow over the top is computed using a weir equation (with a coefficient of 3.0, or 1.65
 * for metric units) and a look-up table defines the value of leakage or flow going 
 * through or under the dam. Flow is the sum of these two calculations.
 * 
 */
public class Dam extends ControlStructure implements AltInputReportInfc {
	/**
	 * Negative infinity means unset: while either this or _topLength is unset, getRelease adds no
	 * weir flow and returns leakage only.
	 */
	double _topOfDam = Double.NEGATIVE_INFINITY;
	double _topLength = Double.NEGATIVE_INFINITY;
	double _weirCoef = 0.3;

	/**
	 * The leakage table is used only when _computesLeakage is true and the table is non-empty (see
	 * hasLeakageValues).
	 */
	PairedValues _leakageValues = new PairedValues();
	boolean		_computesLeakage = false;

	/**
	 * These series are bound by initialize and are null until it succeeds; the forecast steps
	 * return 1 while any of them is null.
	 */
	private transient doubleArrayContainer elevationContainer;
	private transient doubleArrayContainer upstreamFlowContainer;
	private transient doubleArrayContainer flowContainer;
	private transient doubleArrayContainer flowSettingContainer;

	/**
	 * Zero arg constructor.
	 */
	public Dam(){
	}
	
	public Dam(Element e) {
		super(e);
	}
	
	/* (non-Javadoc)
	 * @see hec.rss.model.Function#computeStepFlow(hec.model.RunTimeStep)
	 */
	public double computeStepFlow( RunTimeStep timeStep) {
		double stepFlow;
		// The period-average branch reads the elevation at step - 1 without clamping, so it needs
		// timeStep.step >= 1.
		if( timeStep.isPerAvgTimeStep()){
			stepFlow = periodAverageFlow( 
				elevationContainer.array[timeStep.step - 1], 
				elevationContainer.array[timeStep.step], 
				timeStep.getTimeStepSeconds() );
		} else {
			stepFlow = getRelease( elevationContainer.array[timeStep.step]);
		}
		return stepFlow;
	}

	public double getHindcastFlow( RunTimeStep timeStep) {
		return 0.0;
	}

	public double getEstimatedFlow( RunTimeStep timeStep, double previousElevation, double elevation) {
		if( timeStep.isPerAvgTimeStep()){
			return periodAverageFlow( previousElevation, elevation, timeStep.getTimeStepSeconds());
		}
		return getRelease( elevation);
	}
	
	@Override
	public double getEstimatedFlow( RunTimeStep timeStep, int subStep) {
		double q = 0.0f;
		if( flowContainer == null) {
			return 0.0f;
		}
		int previousStep;
		// At the first step the previous index is clamped to 0, so the fallback reads the same
		// slot as the current step.
		if( ( previousStep = timeStep.step - 1) < 0) {
			previousStep = 0;
		}
		// Uses the stored flow for this step, falls back to the previous step's flow, and returns
		// 0 if both are undefined.
		if( !RMAConst.isUndefinedValue(flowContainer.array[timeStep.step])) {
			q = flowContainer.array[timeStep.step];
		} else if( !RMAConst.isUndefinedValue(flowContainer.array[previousStep])){
			q = flowContainer.array[previousStep];
		}
		
		return q;
	}
	
	@Override
	public double getEstimatedROI( RunTimeStep timeStep, int subStep) {
		int i;
		// Rate of rise needs a previous step, so step 0 gives 0.
		if( ( i = timeStep.step - 1) < 0) {
			return 0.0f;
		}
		double rof = 0.0f;
		
		if( flowContainer == null) {
			return 0.0f;
		}

		if( !RMAConst.isUndefinedValue( flowContainer.array[timeStep.step]) 
				&& !RMAConst.isUndefinedValue( flowContainer.array[i])) {
			// The flow change is divided by the step length in minutes and multiplied by 60,
			// giving a change per hour. For example, 100 to 160 over a 30-minute step gives 60 /
			// 30 * 60 = 120.
			rof = ( flowContainer.array[timeStep.step] - flowContainer.array[i]) / timeStep.getTimeStepMinutes() * 60.0f;
		}
		return rof;
	}

	@Override
	public double getEstimatedROD( RunTimeStep timeStep, int subStep) {
		int i;
		if( ( i = timeStep.step - 1) < 0) {
			return 0.0f;
		}
		double rof = 0.0f;
		
		if( flowContainer == null) {
			return 0.0f;
		}
		if( !RMAConst.isUndefinedValue( flowContainer.array[timeStep.step]) 
				&& !RMAConst.isUndefinedValue( flowContainer.array[i])) {
			// This has the opposite sign of getEstimatedROI, so it is positive when flow falls.
			// Undefined values at either step give 0.
			rof = ( flowContainer.array[i] - flowContainer.array[timeStep.step]) / timeStep.getTimeStepMinutes() * 60.0f;
		}
		return rof;
	}


	@Override
	public void setupForSerialization() {
		super.setupForSerialization();

		// Builds the DSS path for the leakage table. The A part is the top parent's name and the B
		// part is "<name>-Leakage". The C part joins the elevation and flow parameter names with a
		// hyphen.
		if( _leakageValues == null) {
			return;
		}
		hec.heclib.dss.DSSPathname dssPathName = new hec.heclib.dss.DSSPathname();
		DSSPathPartGenerator pathGenerator = new DSSPathPartGenerator();
		List<String> dssPartList;
		
		char separator;
		
		// Requires an element with a top parent.
		String basin = getElement().getTopParent().getName();
		
		dssPartList = new ArrayList<String>();
		dssPartList.add( basin);
		dssPathName.setAPart( pathGenerator.generatePathnamePart( dssPartList, ""));

		separator = '-';
		dssPartList.clear();
		dssPartList.add( getName());
		dssPartList.add("Leakage");
		dssPathName.setBPart( pathGenerator.generatePathnamePart( dssPartList, "" + separator));
		
		dssPathName.setCPart( Parameter.getParamString( Parameter.PARAMID_ELEV) + "-"
				+ Parameter.getParamString( Parameter.PARAMID_FLOW));
		
		String dssFileName = getElement().getSystem().getDssPairedDataFilePath();
		String sdssPathNameString = dssPathName.getPathname();
		
		_leakageValues.setDssIdentifer( new DSSIdentifier( dssFileName, sdssPathNameString));
		_leakageValues.setParamXId( Parameter.PARAMID_ELEV);
		_leakageValues.setParamYId( Parameter.PARAMID_FLOW);
		_leakageValues.setUnitSystem( getUnitSystem());
	
	}
	
	public boolean getComputesLeakage() {
		return _computesLeakage;
	}

	public void setComputesLeakage( boolean b) {
		_computesLeakage = b;
	
	}
	
	@Override
	public synchronized Object clone() {
		Dam d = (Dam) super.clone();
		if( _leakageValues != null) {
			// The copy gets its own leakage table object instead of sharing this dam's reference.
			d._leakageValues = (PairedValues) _leakageValues.clone();
		}
		return d;
	}
	
	/**
	 * @return true if this leakage values defined.
	 */
	public boolean hasLeakageValues() {
		if( _computesLeakage && ( _leakageValues != null) && ( _leakageValues.size() > 0)) {
			return true;
		} else {
			return false;
		}
	}

	public PairedValues getLeakageValues() {
		// Each call stamps the dam's current unit system and the elevation/flow axes onto the
		// table before returning it.
		_leakageValues.setUnitSystem( getUnitSystem());
		_leakageValues.setParamXId( Parameter.PARAMID_ELEV);
		_leakageValues.setParamYId( Parameter.PARAMID_FLOW);

		return _leakageValues;
	
	}
	public void setLeakageValues( PairedValues pd) {
		_leakageValues = pd;
	}
	
	@Override
	/**  
	 * Computes Hindcast for timestep, sets initial conditions for upstream and
	 * downstream flow and sets adjustable parameter value and min/max.
	 * 
	 * @param timeStep
	 *            timestep indexed into dataTS container.
	 * 
	 * @return = 0  hindcast completed successfully
	 *          = 1 error.
	 */
	public int computeHindcastStep( RunTimeStep timeStep) {
		int returnValue;
		if( ( flowContainer == null) || ( upstreamFlowContainer == null)) {
			returnValue = 1;
		} else {

			flowContainer.array[timeStep.step] = getHindcastFlow( timeStep);
	
			// Set IC's for US and DS flows.
			upstreamFlowContainer.array[timeStep.step] = flowContainer.array[timeStep.step];
			
			// Setting max, min and value to the same flow pins the adjustable parameter. The dam's
			// release follows from elevation and is not adjustable.
			adjustableParam.setMaxValue( flowContainer.array[timeStep.step]);
			adjustableParam.setMinValue( flowContainer.array[timeStep.step]);
			adjustableParam.setValue( flowContainer.array[timeStep.step]);

			// Setup flow settings based on observed flows.
			flowSettingContainer.array[timeStep.step] = flowContainer.array[timeStep.step];
			returnValue = 0;
		}
		return returnValue;
	}

	@Override
	/**
	 * Initialize the function.
	 * @return     true if the function was initialized.
	 */
	public boolean initialize() {
		// The series are cleared first so that a failed initialize leaves them null. The compute
		// methods then report an error instead of using series from an earlier run.
		upstreamFlowContainer = null;
		flowContainer = null;
		elevationContainer = null;
		
		if( !super.initialize()) {
			return false;
		}
		
		// Node 0 is upstream and node 1 is downstream. Flow is written to the downstream node's
		// series and copied to the upstream one.
		RssNode upNode = element.getNode( 0);
		RssNode dnNode = element.getNode( 1);
		if( ( upNode == null) || ( dnNode == null)) {
				printErrorMessage("initialize", "failed to load up and down stream nodes");
			return false;
		}

		Element parent = element.getTopParent(); 
		 if( !( parent instanceof ReservoirElement)) {
			printErrorMessage("initialize", "no parent reservoir");
			 return false;
		 }

		ReservoirElement resElement = (ReservoirElement) parent;
		 // Elevations come from the parent reservoir's storage function. The cast requires that
		 // function to be an RssTSLocationObject.
		 elevationContainer = ((RssTSLocationObject) resElement.getStorageFunction()).getTSContainer( VID_POOL_ELEV);

		 upstreamFlowContainer = upNode.getTSContainer( VID_NODE_FLOW);
		 flowContainer = dnNode.getTSContainer( VID_NODE_FLOW);
		 if( ( elevationContainer == null) || ( upstreamFlowContainer == null) || (flowContainer == null)) {
			printErrorMessage("initialize", "failed to load elevation or flow time-series");
			return false;			 
		 }
		 
		 // An adjustable parameter that is already set is kept.
		 if( adjustableParam == null) {
			 adjustableParam = getAdjustableParameter();
		 }
		 

		// Get the Flow Settings container.
		flowSettingContainer = getTSContainer( VID_ADJPARAM_FLOW);
		if( flowSettingContainer == null) {
			printErrorMessage("initialize", "failed to load flow setting time-series");
			return false;
		}
		
		// Set the value transition container for the adjustable
		// parameter.

		adjustableParam.setValueTSContainer( flowSettingContainer);
				
		return true;
	}
	
	@Override
	/**  
	 * Computes forecast for timestep and sets adjustable parameter value
	 * and min/max.
	 * 
	 * @param timeStep
	 *            timestep indexed into upstreamFlow container.
	 * 
	 * @return     = 0  forecast completed successfully
	 *  			 = 1 error
	 */
	public int computeForecastStep( RunTimeStep timeStep) {
		int returnValue;
		
		if( upstreamFlowContainer == null){
			returnValue = 1;
		} else 	if( flowContainer == null) {
			returnValue = 1;
		} else 	if( elevationContainer == null) {
			returnValue = 1;
		} else {
			if( timeStep.isPerAvgTimeStep()){
				// On the first step the previous index is clamped to 0, so the period average uses
				// the same elevation at both ends.
				int previousTimeStep = (timeStep.step > 0 ) ? timeStep.step - 1 : 0;
				
				flowContainer.array[timeStep.step] = periodAverageFlow(
						elevationContainer.array[previousTimeStep], 
						elevationContainer.array[timeStep.step], 
						timeStep.getTimeStepSeconds() );
			} else {
				flowContainer.array[timeStep.step] = getRelease( elevationContainer.array[timeStep.step]);
			}
			
			// Set IC's for US and DS flows.
			upstreamFlowContainer.array[timeStep.step] = flowContainer.array[timeStep.step];

			adjustableParam.setMaxValue( flowContainer.array[timeStep.step]);
			adjustableParam.setMinValue( flowContainer.array[timeStep.step]);
			adjustableParam.setValue( flowContainer.array[timeStep.step]);

			// Setup flow settings based on observed flows.
			flowSettingContainer.array[timeStep.step] = flowContainer.array[timeStep.step];
			returnValue = 0;
		}

		return returnValue;
	}
	
	@Override
	public int computeForecastStep( RunTimeStep timeStep, double[] previousElevations, double[] elevations, int publishedStep) {
		int returnValue;
		
		if( upstreamFlowContainer == null){
			returnValue = 1;
		} else 	if( flowContainer == null) {
			returnValue = 1;
		} else 	if( elevationContainer == null) {
			returnValue = 1;
		} else {
			if( timeStep.isPerAvgTimeStep()){
				flowContainer.array[timeStep.step] = periodAverageFlow( previousElevations, elevations, publishedStep);
			} else {
				// publishedStep is 1-based into elevations.
				flowContainer.array[timeStep.step] = getRelease( elevations[publishedStep-1]);
			}
			
			// Set IC's for US and DS flows.
			upstreamFlowContainer.array[timeStep.step] = flowContainer.array[timeStep.step];

			adjustableParam.setMaxValue( flowContainer.array[timeStep.step]);
			adjustableParam.setMinValue( flowContainer.array[timeStep.step]);
			adjustableParam.setValue( flowContainer.array[timeStep.step]);

			// Setup flow settings based on observed flows.
			flowSettingContainer.array[timeStep.step] = flowContainer.array[timeStep.step];
			returnValue = 0;
		}

		return returnValue;
	}

	/**
	 * 
	 * Computes the flow for this function based on the elevation
	 * for the current time step.
	 * @param timeStep - timestep
	 * @param previousElevation - elevation from the previous time step
	 * @param elevation - elevation for the current time step
	 * @return - flow for the current time step
	 */
	@Override
	public double computeSubStepFlow(RunTimeStep timeStep, double previousElevation, double elevation) {
		 double flowPrevious = 0;
	
		// Only the current elevation is used; previousElevation does not affect the result.
		flowPrevious = getRelease( elevation);
				
		return flowPrevious;
	}

	@Override
	public double getRelease( double elev) {
        double q = 0.0;
        
        if(( _topOfDam == Double.NEGATIVE_INFINITY) || ( _topLength == Double.NEGATIVE_INFINITY)) {
        	q = 0.0;
        } else {
	        
	        // Weir flow is C * L * H^1.5, with H the head above the top of dam. For example, C =
	        // 3.0, L = 100 and H = 2 give 3.0 * 100 * 2.828 ≈ 848.5. Unit system 2 uses C = 1.65.
	        if (elev > _topOfDam) {
	            double coef = 3.0;
	
	            if( getUnitSystem() == 2) {
	                coef = 1.65;
	            } 
        	q = (coef) * _topLength * Math.pow(elev - _topOfDam, 1.5);
	        }
        }
        
        // Leakage is added at any elevation, including below the top of dam.
        if( hasLeakageValues()){
        	q += _leakageValues.interpolateValue( elev);
        }
        return q;
    }
	
	/**
	 * Fills the given parameter with the top of dam elevation.
	 */
	public void getTopOfDam(ParamDouble the_topOfDam) {
		the_topOfDam.setValue( _topOfDam);
		the_topOfDam.setUnitSystem( getUnitSystem());
		the_topOfDam.setParameterId( Parameter.PARAMID_ELEV);
	}

	/**
	 * @param the_topOfDam the top of dam elevation to set
	 */
	public void setTopOfDam(ParamDouble the_topOfDam) {
		// Stores the raw value; the parameter's unit system is not consulted.
		_topOfDam = the_topOfDam.getValue();
	}
	
	public double getTopOfDam() {
		return _topOfDam;
	}


	/**
	 * Fills the given parameter with the length of the dam top.
	 */
	public void getWidthOfDam(ParamDouble the_widthOfDam) {
		the_widthOfDam.setValue( _topLength);
		the_widthOfDam.setParameterId( Parameter.PARAMID_WIDTH);
		the_widthOfDam.setUnitSystem( getUnitSystem());
	}

	/**
	 * @param the_widthOfDam the length of the dam top to set
	 */
	public void setWidthOfDam(ParamDouble the_widthOfDam) {
		_topLength = the_widthOfDam.getValue();
	}
	
	public double getWidthOfDam() {
		return _topLength;
	}
	
	/**
	 * @param d the top of dam elevation to set
	 */
	public void setTopOfDam(double d) {
		_topOfDam = d;
	}
	/**
	 * @param d the length of the dam top to set
	 */
	public void setWidthOfDam(double d) {
		_topLength = d;
	}

	public double getWeirCoef() {
		return _weirCoef;
	}
	
	public void setWeirCoef(double weirCoef) {
		_weirCoef = weirCoef;
	}

	
	@Override
	public void updateTSProxyList() {
		if( element == null) {
			return;
		}

		// create time series proxy objects that represent data connections
		RssNode n;
		// Adding each proxy only when it is missing keeps repeated calls from creating duplicates.
		if(( n = element.getNode( 0)) != null) {
			if( n.getTSRecordProxy( VID_NODE_FLOW) == null) {
				n.addTSRecordProxy( VID_NODE_FLOW);
			}
		}
		if(( n = element.getNode( 1)) != null) {
			if( n.getTSRecordProxy( VID_NODE_FLOW) == null) {
				n.addTSRecordProxy( VID_NODE_FLOW);
			}
		}
		if( getTSRecordProxy( VID_ADJPARAM_FLOW) == null) {
			addTSRecordProxy( VID_ADJPARAM_FLOW);
		}
	}

	/**
	 * this function is a part of the implementation of AltInputReportInfc.  It
	 * provides access to fields to be output in the alternative XML file.  
	 * This function isn't part of a class's public API.
	 * @return the field value, or the superclass result if access is not granted to the field.
	 */
	@Override
	public Object getFieldObject( Field fld) {
		Object ret = null;
		try {
			// If reflection denies access, the superclass resolves the field.
			ret = fld.get( this);
		} catch( IllegalAccessException e) {
			ret = super.getFieldObject( fld);
		}
		return ret;
	}
	
	/**
	 * <p>this function is a part of the implementation of AltInputReportInfc.  It
	 * provides access to set fields coming from the alternative XML file.  
	 * This function isn't part of a class's public API.
	 * @param fld the field to be set.
	 * @param fldValue the value to which to set the field.
	 */
	@Override
	public boolean setFieldObject( Field fld, Object fldValue) {
		try {
			fld.set( this, fldValue);
			return true;
		} catch( IllegalAccessException e) {
			return super.setFieldObject( fld, fldValue);
		} catch( IllegalArgumentException e1) {
			return super.setFieldObject( fld, fldValue);	
		}
	}

	/**
	 * <p>This function is part of the implementation of the AltInputReportInfc
	 * interface.  It allows this object to provide additional data to the alternatives 
	 * input XML file.  This function isn't part of a class's public API.
	 * @param rpt the alternatives input report that is currently being written.
	 * @param elem the JDOM element representing this object in the report file.
	 */
	@Override
	public void outputReport( AlternativeInputReport rpt, org.jdom.Element elem) {
		// Only the top elevation and top length are written; the leakage flag and table are not.
		elem.setAttribute( "Elev_At_Top", Double.toString( _topOfDam));
		elem.setAttribute( "Length_At_Top", Double.toString( _topLength));
	}

}
