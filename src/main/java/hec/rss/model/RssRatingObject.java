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
import hec.model.PairedValuesExt;
import hec.model.RunTimeStep;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import rma.util.DSSPathPartGenerator;
import rma.util.RMAConst;

public class RssRatingObject extends RssTSLocationObject 
	implements AsciiSerializable, RssModelVariableConstants,
		AltInputReportInfc, Serializable, Cloneable
{
	Element _element;
	String _ratingName;

	boolean _usesRatingCurveElev = false;
	PairedValues _ratingCurve = new PairedValues();
	double _stageDatum = 0.;

	IndependentVariable _independentVariable;
	boolean _usesIndependentVariable;
	boolean _outOfRangeToMissing = false;

	private PairedValues _ivPairedValues = new PairedValues();
	private PairedValuesExt _ivPairedValuesExt = new PairedValuesExt();
	private transient doubleArrayContainer arrayContainer;

	/**
	 * Construct a rating object with no owner.
	 */
	public RssRatingObject() {}
	/**
	 * Construct a tailwater object
	 */
	public RssRatingObject(Element element)
	{
		super();
		_element = element;
	}
	
	/**
	 * Gets the B-part for the rating curve
	 * 
	 * @return Returns the B-part for the paired data
	 */
	protected String getOutputBPart ()
	{
		// A null name list is replaced by an empty one, so the B part is at least the TAILWATER
		// suffix.
		List partList = getElement().getFullNameList();
		if (partList == null)
			partList = new ArrayList();
		partList.add( "TAILWATER" );
		
		return getElement().getSystem(). generateUniquePathPart( partList , "-" );
	}
	
	/**
	 * Configures the necessary data before serialization.
	 * <p>Formats the paths for all paired data and sets parameter/unit info
	 */
	public void setupForSerialization()
	{
		// The network name goes in the A part. A parent with the same name (case ignored) is
		// dropped from the B part so it is not repeated.
		final Element topParent = getElement().getTopParent();
		final String networkName = topParent.getName();
		final Element parentEl = getElement().getParent();
		String elementParentName = "";
		if (parentEl != null)
			elementParentName = parentEl.getName();
		if (elementParentName.equalsIgnoreCase( networkName ))
			elementParentName = "";
		
		// One DSSPathname is reused for every table. The A part is set once, and the B and C parts
		// are overwritten before each table's path is read.
		final DSSPathname dssPath = new DSSPathname();
		DSSPathPartGenerator gen = new DSSPathPartGenerator();
		final List partList = new ArrayList();
		
		partList.add( networkName );
		dssPath.setAPart( gen.generatePathnamePart(partList, "") );
				
		String pdFileName = getElement().getSystem().getDssPairedDataFilePath();
		dssPath.getPathname();
		
		if (_ratingCurve != null) {
			partList.clear();
			if (elementParentName.length() > 0)
				partList.add( elementParentName );
			partList.add( getRatingName() );
			
			dssPath.setBPart( gen.generatePathnamePart ( partList, "-" ) );
			dssPath.setCPart( Parameter.getParamString(Parameter.PARAMID_STAGE) + "-" + Parameter.getParamString(Parameter.PARAMID_FLOW) );
			String fullPath = dssPath.getPathname();
			_ratingCurve.setDssIdentifer( new DSSIdentifier(pdFileName, fullPath) );

			_ratingCurve.setParamXId( Parameter.PARAMID_STAGE  );
			_ratingCurve.setParamYId( Parameter.PARAMID_FLOW );
			_ratingCurve.setUnitSystem( getElement().getUnitSystem() );
		}
		
		if (_independentVariable != null)
		{
			// Empty tables get no DSS identifier, so only populated tables are addressed in the
			// paired-data file.
			if (_ivPairedValuesExt != null && _ivPairedValuesExt.size() > 0) {
				_ivPairedValuesExt.setParamYId( Parameter.PARAMID_STAGE );
				_ivPairedValuesExt.setParamXId( Parameter.PARAMID_FLOW );
				_ivPairedValuesExt.setUnitSystem(getElement().getUnitSystem());

				partList.clear();
				if (elementParentName.length() > 0)
					partList.add( elementParentName );
				partList.add( getRatingName() );
				// The suffixes IV_3VAR and IV keep the B parts of the two independent-variable
				// tables distinct under the same parent and rating name.
				partList.add( "IV_3VAR" );
				
				dssPath.setBPart( gen.generatePathnamePart ( partList, "-" ) );
				dssPath.setCPart( _ivPairedValuesExt.getParamXString() + "-" + 
							  _ivPairedValuesExt.getParamYString() );
				String fullPath = dssPath.getPathname();
				DSSIdentifier tempId = new DSSIdentifier(pdFileName, fullPath);
			
				_ivPairedValuesExt.setDssIdentifier( tempId );	
			}

			if (_ivPairedValues != null && _ivPairedValues.size() > 0) {
				partList.clear();
				if (elementParentName.length() > 0)
					partList.add( elementParentName );
				partList.add( getRatingName() );
				partList.add( "IV" );
				
				dssPath.setBPart( gen.generatePathnamePart ( partList, "-" ) );
				dssPath.setCPart( _ivPairedValues.getParamXString() + "-" + 
							  _ivPairedValues.getParamYString() );
				String fullPath= dssPath.getPathname();		
				
				_ivPairedValues.setUnitSystem(getElement().getUnitSystem() );
				_ivPairedValues.setDssIdentifer( new DSSIdentifier(pdFileName, fullPath) );		
			}
		}
	}
	/**
	 * Determines how out of range values are to be treated.
	 */
	public void setOutOfRangeValuesToMissing( boolean outOfRangeToMissing )
	{
		_outOfRangeToMissing = outOfRangeToMissing;
	}
	/**
	 * Determines how out of range values are to be treated.
	 */
	public boolean getOutOfRangeValuesToMissing( )
	{
		return _outOfRangeToMissing;
	}
	//////// CLONING FOR NESTED CLASS REFS

	/** clones elevation info */
	@Override
	public synchronized Object clone()
	{
		RssRatingObject obj = null;
		obj = (RssRatingObject) super.clone();
		
		// The paired-value tables are cloned so edits to the copy do not reach this object. The
		// owning element is not cloned.
		obj._ratingCurve = (PairedValues) _ratingCurve.clone();
		// This tests the field copied into the clone, which holds the same reference as this
		// object, so a null independent variable stays null.
		if (obj._independentVariable != null)
			obj._independentVariable = (IndependentVariable) _independentVariable.clone();
		obj._ivPairedValues = (PairedValues) _ivPairedValues.clone();
		obj._ivPairedValuesExt = (PairedValuesExt) _ivPairedValuesExt.clone();
		
		return obj;
	}

	/**
	 * Prepares the element for a simulation run
	 */
	public void initialize()
	{
		// The independent variable is prepared for a compute only when it is both enabled and
		// present.
		if (_usesIndependentVariable && _independentVariable != null)
		{
			_independentVariable.initializeCompute( _element.getSystem(), this);
		}
	}
	
	/**
	 * Set the owner
	 */		
	public void setElement ( Element element )
	{
		_element = element;
	}
	/**
	 * Get the owner
	 */
	public Element getElement()
	{
		return _element;
	}

	/**
	 * Set the name of the tailwater
	 */		
	public void setRatingName ( String name )
	{
		_ratingName = name;
	}
	/**
	 * Get the name of the tailwater
	 */
	public String getRatingName()
	{
		return _ratingName;
	}

	/**
	 * Returns the elevation/flow --> tailwater conversion
	 */
	public double getElevation( double q )
	{
		double stage = -Float.MAX_VALUE;

		if (_usesRatingCurveElev && _ratingCurve != null)
		{ 
			// Out-of-range input returns -Float.MAX_VALUE at once. Otherwise the datum is added
			// only when it is a valid value; for example, 12.0 from the curve with a datum of
			// 100.0 gives 112.0.
			if (_ratingCurve.isXValueOutOfRange( q ) )
				return -Float.MAX_VALUE;
			
			stage = _ratingCurve.getXValue(q) + (RMAConst.isValidValue(_stageDatum) ?
														_stageDatum :
														0);
		}		
		return stage;
	}
	
	/**
	 * Returns true if all rating tables are empty
	 */
	public boolean isEmpty() 
	{
		// Only the two independent-variable tables are checked. The simple rating curve is not
		// consulted.
		if (_ivPairedValues.size() > 0)
			return false;
		
		if ( _ivPairedValuesExt.size() > 0)
			return false;
		
		return true;
	}
	
	/**
	 * Returns the elevation/flow --> tailwater conversion
	 */
	public double getElevation( RunTimeStep step, double q )
	{
		double stage =  -Float.MAX_VALUE;
		
		if (_usesRatingCurveElev || _usesIndependentVariable) 
		{
			// When both flags are set, the independent variable wins and the simple rating curve
			// is never consulted.
			if (_usesIndependentVariable && _independentVariable != null) { 
				stage = getIndpVarValue(step, false);
				// An invalid datum is skipped rather than added, so a missing datum acts as 0. A
				// missing stage (-Float.MAX_VALUE) still gets the datum added here.
				if (RMAConst.isValidValue(_stageDatum))
					stage = stage + _stageDatum;
			} else if (_usesRatingCurveElev && _ratingCurve != null) {
				// An out-of-range flow returns the missing sentinel before any lookup, so the
				// datum is never added to it.
				if (_ratingCurve.isXValueOutOfRange( q ) )
					return -Float.MAX_VALUE;
				
				stage = _ratingCurve.getXValue(q) + (RMAConst.isValidValue(_stageDatum) ?
													  _stageDatum :
													  0);
			}
		}
		
		return stage;
	}
	
	/**
	 * Returns the Flow associated with the passed stage
	 */
	public double getFlowFromStage( RunTimeStep step, double stage )
	{
		// The simple-curve branch signals "no flow" with Double.NEGATIVE_INFINITY, but the
		// independent-variable branch passes through getInpVarFlow, which returns
		// -Float.MAX_VALUE, so callers should test for both.
		double flow = Double.NEGATIVE_INFINITY;
		
		if (_usesRatingCurveElev || _usesIndependentVariable) 
		{
			if (_usesIndependentVariable && _independentVariable != null) { 
				flow = getInpVarFlow(step, stage);
			} else if (_usesRatingCurveElev && _ratingCurve != null) {
				if (_ratingCurve.isXValueOutOfRange( stage ) )
					return Double.NEGATIVE_INFINITY;
				
				flow = _ratingCurve.getYValue(stage);
			}
		}
		
		return flow;

	}
	/**
	*	For the given time step gets the independent variable value
	*/
	protected double getIndpVarValue( RunTimeStep step, boolean computing) 
	{
		double val = -Float.MAX_VALUE;
		
		if (_independentVariable == null) 
			return val;
		
		switch (_independentVariable.getType()) {
		
			case 2:
			case 3:
				val = _independentVariable.evaluateTSFunction(step);
				// Both NEGATIVE_INFINITY and -Float.MAX_VALUE from the function are folded into
				// the single -Float.MAX_VALUE sentinel used by the rest of the class.
				if( val == Double.NEGATIVE_INFINITY || val == -Float.MAX_VALUE)
					val = -Float.MAX_VALUE;
				else
				{
					// A TIME_SERIES_TYPE variable with the time-series option checked skips the table, so
					// its value is returned as the stage itself.
					if (_independentVariable.getType() == IndependentVariable.TIME_SERIES_TYPE
						&& _independentVariable.isTSOptChecked() )
					{
						// the time series value is used as is
					}
					else if ( _outOfRangeToMissing && _ivPairedValues.isXValueOutOfRange( val ) )	
						val = -Float.MAX_VALUE;
					else
						val = _ivPairedValues.interpolate( val );	
				}
			break;
			
			case 4:
			case 6:
				// Types 4 and 6 are only evaluated when step.flag is 0. Any other flag leaves the
				// result at -Float.MAX_VALUE.
				if (step.flag == 0) 
				{
					val = _independentVariable.evaluateTSFunction(step);
					if( val == Double.NEGATIVE_INFINITY || val == -Float.MAX_VALUE)
						val = -Float.MAX_VALUE;
					else
					{
						if ( _outOfRangeToMissing && _ivPairedValues.isXValueOutOfRange( val ) )	
							val = -Float.MAX_VALUE;
						else
							val = _ivPairedValues.interpolate( val );
					}					
				}
			break;

			case 5:
				val = getTwoVarValue( _independentVariable.getRowVariable(), 
										_independentVariable.getColVariable(), step, computing);
			break;
				
			default:
				val = -Float.MAX_VALUE;
		}
		
		return val;
	}

	/**
	 * Calculates the "independent" variable for a two variable case. 
	 */
	protected double getTwoVarValue( IndependentVariable rowIV, IndependentVariable colIV,
										RunTimeStep step, boolean computing)
	{
		double val = -Float.MAX_VALUE;
		
		if (rowIV == null || colIV == null)
			return val;

		//First Independent Variable
		
		double colVal = Double.NEGATIVE_INFINITY;
		
		// The column variable is evaluated first because its value is the Z argument of the
		// two-dimensional lookup below. Column types other than MODEL_VARIABLE_TYPE, TIME_SERIES_TYPE,
		// STATE_VARIABLE_TYPE and GLOBAL_VARIABLE_TYPE leave colVal at
		// NEGATIVE_INFINITY.
		switch (colIV.getType()) {
				
			case IndependentVariable.MODEL_VARIABLE_TYPE:
			case IndependentVariable.TIME_SERIES_TYPE:
			case IndependentVariable.STATE_VARIABLE_TYPE:
			case IndependentVariable.GLOBAL_VARIABLE_TYPE:
				colVal = colIV.evaluateTSFunction(step);
				if( colVal == Double.NEGATIVE_INFINITY || colVal == -Float.MAX_VALUE)
					return -Float.MAX_VALUE;
			break;
				
			default:
			break;
		}
		
		//Second Independent Variable
		
		double rowVal = Double.NEGATIVE_INFINITY;
		
		switch (rowIV.getType()) {
			
			case IndependentVariable.MODEL_VARIABLE_TYPE:
			case IndependentVariable.TIME_SERIES_TYPE:
			case IndependentVariable.STATE_VARIABLE_TYPE:
			case IndependentVariable.GLOBAL_VARIABLE_TYPE:
				rowVal = rowIV.evaluateTSFunction(step);
				// Range checks on both axes apply only when out-of-range values are set to go
				// missing. Otherwise the extended table is interpolated with whatever values were
				// produced.
				if ( _outOfRangeToMissing && 
					(_ivPairedValuesExt.isXValueOutOfRange( rowVal ) ||
					 _ivPairedValuesExt.isZValueOutOfRange( colVal )) )	
					val = -Float.MAX_VALUE;
				else
					val = _ivPairedValuesExt.interpolate( rowVal, colVal );
			break;

			default:
			break;
		}
		
		return val;
	}

	/**
	 * Calculates the flow for a given tailwater stage.
	 */
	protected double getInpVarFlow( RunTimeStep step, double stage) 
	{
		double flow = -Float.MAX_VALUE;
		
		// An invalid stage or an absent independent variable returns -Float.MAX_VALUE without
		// evaluating anything.
		if (_independentVariable == null || !RMAConst.isValidValue( stage ) )
			return flow;
			
		switch (_independentVariable.getType()) {
		
			case 2:
			case 3:
			case 4:
			case 6:
				// This is the inverse lookup. It finds the flow on the flow/stage table whose
				// stage matches, so the table must be searchable by Y.
				if ( _outOfRangeToMissing && _ivPairedValues.isYValueOutOfRange( stage ) )	
					flow = -Float.MAX_VALUE;
				else
					flow = _ivPairedValues.interpolateY( stage );	

				break;

			case 5:
				IndependentVariable colIV = _independentVariable.getColVariable();
				
				// For the two-variable case, the column value for this step pins the curve, and
				// the stage is then inverted along it. Column types other than those listed leave
				// flow at -Float.MAX_VALUE.
				switch (colIV.getType()) {
					
					case IndependentVariable.MODEL_VARIABLE_TYPE:
					case IndependentVariable.TIME_SERIES_TYPE:
					case IndependentVariable.STATE_VARIABLE_TYPE:
					case IndependentVariable.GLOBAL_VARIABLE_TYPE:
						double colVal = colIV.evaluateTSFunction(step);
						if( !RMAConst.isValidValue(colVal) )
							return -Float.MAX_VALUE;
						else
							flow = _ivPairedValuesExt.interpolateY( stage, colVal );
					break;
				}
				
				break;	
				
			default:
				flow =  -Float.MAX_VALUE;
		}		
		return flow;
	}
	/**
	 * Currently always returns false.
	 */
	public boolean isDefined( RunTimeStep step) 
	{
		if (_usesRatingCurveElev && _ratingCurve != null)
			if( this.arrayContainer == null)
				return false;
			else
				return false;
		else
			return false;
	}
	/**
	 * See if tailwater elevation is specified 
	 */
	public boolean usesRatingCurveElev()
	{
		return _usesRatingCurveElev;
	}
	/**
	 * Tell system if elevation is specified or not
	 */
	public void setUsesRatingCurveElev( boolean set )
	{
		_usesRatingCurveElev = set;
	}
	
	/** get the tailwater elevation pairedValues
	 */
	public PairedValues getRatingCurve() {
		
		_ratingCurve.setUnitSystem( _element.getUnitSystem() );
		_ratingCurve.setParamXId( Parameter.PARAMID_STAGE  );
		_ratingCurve.setParamYId( Parameter.PARAMID_FLOW );
		
		// Returns a copy after restamping units and stage/flow parameters, so callers cannot alter
		// the stored curve.
		return ((PairedValues)(_ratingCurve.clone()));
	}
	/** set the tailwater evelation pairedValues
	 */
	public void setRatingCurve(final PairedValues pairedVals) {
		
		// A null argument is ignored and the current curve is kept. Otherwise the passed object
		// itself is stored and restamped.
		if (pairedVals == null)
			return;
		
		_ratingCurve = pairedVals;
		_ratingCurve.setUnitSystem( _element.getUnitSystem() );
		_ratingCurve.setParamXId( Parameter.PARAMID_STAGE  );
		_ratingCurve.setParamYId( Parameter.PARAMID_FLOW );
	}

	/**
	 * Get the stage datum for the tailwarter.
	 */
	public void getStageDatum( ParamDouble pDouble )
	{
		// The datum is reported as an elevation in the owning element's unit system.
		pDouble.setValue(_stageDatum);
		pDouble.setUnitSystem( _element.getUnitSystem() );
		pDouble.setParameterId(Parameter.PARAMID_ELEV);
	}
	/**
	 * Set the stage datum for the tailwater.
	 */
	public void setStageDatum( ParamDouble pDouble )
	{ 
		// Only the numeric value is taken. The unit system and parameter of pDouble are not read.
		_stageDatum = pDouble.getValue();
	}
	/**
	 * Set the stage datum for the tailwater.
	 */
	public void setStageDatum (double value)
	{
		_stageDatum = value;
	}
	
	/** get the extended IV elevation pairedValues
	 */
	public PairedValuesExt getIndependentVariableRatingCurveExt() 
	{
		_ivPairedValuesExt.setUnitSystem( _element.getUnitSystem() );
		_ivPairedValuesExt.setParamYId( Parameter.PARAMID_STAGE );
		return ((PairedValuesExt)( _ivPairedValuesExt.clone()));
	}
	/** set the IV tailwater evelation pairedValues
	 */
	public void setIndependentVariableRatingCurveExt (final PairedValuesExt pairedVals) 
	{
		if (pairedVals == null)
			return;
		
		_ivPairedValuesExt = pairedVals;
		_ivPairedValuesExt.setUnitSystem( _element.getUnitSystem() );
		_ivPairedValuesExt.setParamYId( Parameter.PARAMID_STAGE );
	
	}	

	/** get the IV elevation pairedValues
	 */
	public PairedValues getIndependentVariableRatingCurve() 
	{
		_ivPairedValues.setUnitSystem( _element.getUnitSystem() );
		_ivPairedValues.setParamYId(Parameter.PARAMID_STAGE) ;
		_ivPairedValues.setParamXId(Parameter.PARAMID_FLOW) ;
		
		return ((PairedValues)( _ivPairedValues.clone()));
	}
	/** set the IV tailwater evelation pairedValues
	 */
	public void setIndependentVariableRatingCurve (final PairedValues pairedVals)
	{
		if (pairedVals == null)
			return;
		
		_ivPairedValues = pairedVals;
		_ivPairedValues.setUnitSystem( _element.getUnitSystem() );

	}

	/**
	 * See if tailwater elevation is specified 
	 */
	public boolean usesIndependentVariable()
	{
		return  _usesIndependentVariable ;
	}
	
	/**
	 * Tell system if elevation is specified or not
	 */
	public void setUsesIndependentVariable( boolean set )
	{
		_usesIndependentVariable = set;
	}
	/**
	 * get the IV object
	 */
	public IndependentVariable getIndependentVariable( )
	{
		// Lazily creates and stores a default variable, so this getter never returns null. An
		// unset variable becomes a flow variable at the downstream node after the first call.
		if (_independentVariable == null)
			_independentVariable = getDefaultIndependentVariable();
		return _independentVariable;
	}
	/**
	 * set the independentVariable.
	 */
	public void setIndependentVariable( IndependentVariable iv )
	{
		_independentVariable = iv;
	}
	/**
	 * Returns the associated element index(es) that points to the
	 * state variable(s) used by this IV object
	 */
	public int[] getModelVariableElementIds()
	{
		if (_independentVariable != null)
			return _independentVariable.getModelVariableElementIds();
		return null;
	}
	/**
	 * Returns the associated element index (id) that points to the
	 * state variable used by this IV object is out of its element scope.
	 * This is the most downstream element from which the state variable dependacy is located.
	 */
	public int getDownstreamModelVariableElementId(Element element)
	{
		// This needs an independent variable to be set, because getModelVariableElementIds returns
		// null without one.
		int[] dependantElementIds = getModelVariableElementIds();

		final Vector elements = element.getSystem().getDownstreamElements(element,true);
		// Stays Integer.MIN_VALUE when no dependency lies downstream. Later matches overwrite
		// earlier ones.
		int statevarElId = Integer.MIN_VALUE;
		for(int i = 0; i < dependantElementIds.length; i++)
		{
			for(int j = 0; j < elements.size(); j++)
			{
				final Element el = (Element)elements.get(j);
				if(el.getIndex() == dependantElementIds[i])
					statevarElId = dependantElementIds[i];
					
				final int numberOfNestedEl = el.getChildElementCount();	
				for (int k = 0; k < numberOfNestedEl; ++k)
				{
					final Element aref = el.getChildElementAt(k);
					// A match on a nested child reports the index of its enclosing element, not
					// the child's own index.
					if ( aref != null && aref.getIndex() == dependantElementIds[i] )
						statevarElId = el.getIndex();
				}
					
			}
		}
		return statevarElId;

	}

	/**
	 * Gets the iv for an undefined condition
	 */
	public IndependentVariable getDefaultIndependentVariable() 
	{
		// The default is type 2, fed by the first time-series proxy of the downstream node.
		IndependentVariable iv = new IndependentVariable(2);

		final Element myElement = getElement();
		final Element topParent = myElement.getTopParent();
		
		final RssNode downNode = myElement.getDownstreamNode();
		TSRecordProxy tsRecordProxy = null;
		if (downNode != null) {
			tsRecordProxy = downNode.getTSRecordProxy(VID_NODE_FLOW);
			// If the node has no proxy yet, the top parent's proxy lists are rebuilt once and the
			// lookup is retried. The proxy may still be null afterwards.
			if (tsRecordProxy == null) {
				topParent.updateTSProxyList();
				tsRecordProxy = downNode.getTSRecordProxy(VID_NODE_FLOW);	//... try again
			}
		}
		
		ModelVariable mv = new ModelVariable( "Node", "Flow", 0, Parameter.PARAMID_FLOW);
		
		iv.setModalVariableInfo( tsRecordProxy, topParent, mv );
		return iv;
	}	
	//*****
	/**
	 * Gets DataSet proxies for the field.
	 */
	@Override
	public Vector getActiveTSRecordProxies( Vector list, int activeType )
	{
		// Only activeType 0 adds anything, taken from proxy slot 30 of the element's function.
		if (activeType == 0) {
			if (_element == null) {
				return list;
			} else {
				final RssTSLocationObject tsRecordHolder = (RssTSLocationObject) _element.getFunction();
				final TSRecordProxy tsRecordProxy = tsRecordHolder.getTSRecordProxy(VID_TAIL_ELEV);
				if (tsRecordProxy!= null) {
					list.addElement( tsRecordProxy );
				}
			}	
		}
		return list;
	}
	
	/**
	 * Gets all proxies for the field.
	 */
	public Vector getActiveTSProxies( Vector list, int activeType )
	{
		if (list == null) {
			list = new Vector();
		}
		boolean checkForInput = false;
		// activeType 1 selects input proxies; any other value selects non-input proxies.
		if (activeType == 1) {
			checkForInput = true;
		}

		final int numOfTsRecProxies = super._tsrecordVector.size();
		for (int i = 0; i < numOfTsRecProxies; ++i) {
			final TSRecordProxy tsRecProxy = (TSRecordProxy) super._tsrecordVector.elementAt(i);
			if (tsRecProxy.isInput() == checkForInput) {
				list.add(tsRecProxy);
			}
		}
		return list;
	}

	/**
	 * Rebuilds the time series proxies needed by the independent variable.
	 */
	@Override
	public void updateTSProxyList() 
	{
		if(_element == null)
			return;

		if ( super._tsrecordVector != null) {
			// The list is rebuilt from scratch, so proxies no longer needed by the current
			// variable setup are dropped.
			super._tsrecordVector.clear();
		}

		//add any time series input
		if (_usesIndependentVariable && _independentVariable != null &&
			_independentVariable.getType() == IndependentVariable.TIME_SERIES_TYPE)
		{					
			final String pathName = _independentVariable.getTimeSeriesName();
			
			TSRecordProxy tsRecordProxy = null;
			// Slot VID_OPRULETS_TSINPUT is added only when no proxy with this name exists yet, which keeps the list
			// free of duplicates.
			if ( (tsRecordProxy = getTSRecordProxy(pathName, VID_OPRULETS_TSINPUT) ) == null)
				this.addTSRecordProxy(pathName, VID_OPRULETS_TSINPUT);
		}
		
		if (_usesIndependentVariable && _independentVariable != null &&
			_independentVariable.getType() == IndependentVariable.TWO_VARIABLE_TYPE)
		{
			IndependentVariable rowIV = null;
			if ((rowIV = _independentVariable.getRowVariable()) != null &&
				rowIV.getType() == IndependentVariable.TIME_SERIES_TYPE) {		
				
				// An empty time-series name in the two-variable case falls back to this fixed
				// name, so the row and the column can share one proxy.
				String pathName ="External Variable";
				
				if (!rowIV.getTimeSeriesName().isEmpty()) {		
					pathName = rowIV.getTimeSeriesName();
				}
				
				TSRecordProxy tsRecordProxy = null;
				if ( (tsRecordProxy = getTSRecordProxy(pathName, VID_OPRULETS_TSINPUT) ) == null)
					this.addTSRecordProxy(pathName, VID_OPRULETS_TSINPUT);
			}
			
			IndependentVariable columnIV = null;
			if ((columnIV = _independentVariable.getColVariable()) != null &&
				columnIV.getType() == IndependentVariable.TIME_SERIES_TYPE) {		
				
				String pathName = "External Variable";
				
				if (!columnIV.getTimeSeriesName().isEmpty()) {		
					pathName = columnIV.getTimeSeriesName();
				}

				TSRecordProxy tsRecordProxy = null;
				if ( (tsRecordProxy = getTSRecordProxy(pathName, VID_OPRULETS_TSINPUT) ) == null)
					this.addTSRecordProxy(pathName, VID_OPRULETS_TSINPUT);
			}
			
		}
	}

	/**
	 * Get any state variables referenced by this function, and add
	 * them to the list.
	 * 
	 * @param list The list to add state variables to.
	 */
	public void getReferencedStateVariables( List list ) {

		if (_independentVariable == null) return;
		
		final RssSystem system = getSystem();
		if (system == null) return;

		final IndependentVariable independentVariable = _independentVariable;

		// Only STATE_VARIABLE_TYPE variables refer to state variables. A variable already in the list is not
		// added again.
		if(_independentVariable.getType() == IndependentVariable.STATE_VARIABLE_TYPE) {			
			StateVariable var = system.getStateVariable(independentVariable.getStateVariableId());		
			if(var != null && !list.contains( var ) ) {
				list.add( var );
			}
				
		} else if(_independentVariable.getType() == IndependentVariable.TWO_VARIABLE_TYPE) {					
			StateVariable var = null;
			IndependentVariable rowIV = null;				
			if ((rowIV = independentVariable.getRowVariable()) != null &&					
					rowIV.getType() == IndependentVariable.STATE_VARIABLE_TYPE) {
				
				var = system.getStateVariable(rowIV.getStateVariableId());		
				if(var != null && !list.contains( var ) )
					list.add( var );
			}
			
			var = null;
			IndependentVariable columnIV = null;	
			if ((columnIV = independentVariable.getColVariable()) != null &&
					columnIV.getType() == IndependentVariable.STATE_VARIABLE_TYPE) {
				
				var = system.getStateVariable(columnIV.getStateVariableId());		
				if(var != null && !list.contains( var ) )
					list.add( var );
			}
		}
	}
	
	//*****

	/**
	 * Gets the system that this function resides in.
	 */
	@Override
	public RssSystem getSystem() {
		return _element.getSystem();
	}
	@Override
	public Object getFieldObject(Field field)
	{
		try {
			// An access failure is swallowed, and null is returned instead.
			return field.get( this );		
		} catch(final IllegalAccessException iea) {}
		
		return null;			
	}
	
	@Override
	public boolean setFieldObject( Field field, Object value)
	{
		try {
			field.set(this, value);
			return true;
		} catch(final IllegalAccessException iea) {
			// A value of the wrong type or an inaccessible field returns false instead of
			// throwing.
			return false;
		} catch(final IllegalArgumentException iea) {
			return false;
		}
	}
	//Alternative report stuff
	/**
	 * Appends operation information applicable to an alternative report.
	 */
	@Override
	public void outputReport(AlternativeInputReport report, org.jdom.Element parent)
	{
		parent.setAttribute("Use_Simple_Curve", Boolean.toString(_usesRatingCurveElev));

		// The report carries either the simple curve with its datum or the independent-variable
		// setup, never both.
		if (_usesRatingCurveElev)	{
			parent.setAttribute("Stage_Datum", Double.toString(_stageDatum));
			
			org.jdom.Element arrayEl = new org.jdom.Element( "Rating_Curve_Flow" );
			parent.addContent(arrayEl);
			XMLUtilities.createArrayElements(arrayEl, _ratingCurve.getXArray());
			
			arrayEl = new org.jdom.Element( "Rating_Curve_Stage" );
			parent.addContent(arrayEl);
			XMLUtilities.createArrayElements(arrayEl, _ratingCurve.getYArray());
		} else {
		
			if(_independentVariable != null)	{
				org.jdom.Element arrayEl = new org.jdom.Element( "Independent_Variable" );
				parent.addContent(arrayEl);
				_independentVariable.outputReport(report, arrayEl);
			}
		
			if( _ivPairedValuesExt != null && _ivPairedValuesExt.getXArray() != null ) {
			
				org.jdom.Element arrayEl = new org.jdom.Element( "Rating_Curve_Flows" );
				parent.addContent(arrayEl);
				XMLUtilities.createArrayElements(arrayEl, _ivPairedValuesExt.getXArray());

				PairedValues curve;		
				// Each curve of the extended table is written as Rating_Curve_0, Rating_Curve_1,
				// and so on, with only its Y values. They share the single X array written above.
				for (int i = 0; i < _ivPairedValuesExt.getNumberCurves(); i++) {
					curve = _ivPairedValuesExt.getCurve(i);
					arrayEl = new org.jdom.Element( "Rating_Curve_"+Integer.toString(i) );
					parent.addContent(arrayEl);
					XMLUtilities.createArrayElements(arrayEl, curve.getYArray());
				}
			}
		}
	}
}
