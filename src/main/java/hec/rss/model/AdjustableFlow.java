package hec.rss.model;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.doubleArrayContainer;
import hec.io.DSSIdentifier;
import hec.model.Interpolate;
import hec.model.PairedValues;
import hec.model.PairedValuesExt;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.model.ValuePair;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import rma.util.DSSPathPartGenerator;
import rma.util.RMAConst;

/**
 * Model the release capacity of a function (structure) under computer control.
 */

public class AdjustableFlow extends ControlStructure
				implements PowerPlantContainer, TailElevContainer,AltInputReportInfc
	{
	/**
	 * Holds the per-setting capacities at one elevation plus a leading zero. Its length is fixed
	 * on first use at the setting count plus one, until initialize clears it.
	 */
	private transient double[] gateCapacityCache = null;
	/**
	 * _gateSettings with 0.0 in front, so {25, 50, 100} becomes {0, 25, 50, 100}. It is built
	 * together with gateCapacityCache and cleared only by initialize.
	 */
	private transient double[] gateSettingsWithZero = null;
	
	/***************************************************************************
	 ***************************************************************************
	 ** DATA MEMBERS
	 ** 
	 ***************************************************************************
	 **************************************************************************/

	/** Known Parent Release is Constant */
	static final public int KNOWN_RELEASE_CONST = 0;
	/** Known Parent Release is Equal to Downstream Time Series */
	static final public int KNOWN_RELEASE_TS = 1;
	/**
	 * Hindcast Release is Storage Derived
	 */
	static final public int KNOWN_RELEASE_STOR = 3;

	/** First allowable hindcast parameter condition */
	static final public int FIRST_HINDCAST_COND = KNOWN_RELEASE_CONST;

	/** Last allowable hindcast parameter condition */
	static final public int LAST_HINDCAST_COND = KNOWN_RELEASE_STOR;

	/**
	 * A control-time adjustable parameter for the Adjustable Flow:
	 * <CTT>Flow</CTT>.
	 */
	AdjustableParameter _flowParam;
	/**
	 * Selects the release source in getHindcastValue. A value matching no KNOWN_RELEASE_* constant
	 * makes that method return negative infinity.
	 */
	int _hindcastCondition = KNOWN_RELEASE_CONST;

	/**
	 * Release for every hindcast step under KNOWN_RELEASE_CONST. applyHindcastData overwrites it,
	 * with 0 when a pump is present.
	 */
	double _initialRelease = 10.0;

	/** Table of elevation VS capacity for each gate */
	PairedValues _capacityValues = new PairedValues();
	/**
	 * Rating tables describe one gate, and capacities are multiplied by this count.
	 */
	int _numGates = 1;
	boolean _multipleGateSettings = false;
	/**
	 * Settings in ascending order, where entry i matches curve i of _capacityValuesBySetting. The
	 * last entry is the fully open setting used by getCapacity.
	 */
	double[] _gateSettings = null;
	/**
	 * PARAMID_PERCENT binds gate-height series 32, any other value series 31.
	 */
	int _gateSettingParamId = Parameter.PARAMID_PERCENT;
	PairedValuesExt _capacityValuesBySetting = new PairedValuesExt();

	boolean _hasPlant = false;
	PowerPlant _powerPlant;

	boolean _hasPump = false;
	Pump _pump = null;

	boolean _hasTailElev = false;
	TailwaterElevation _tailElev;
	
	/** Copy of Element TS Container for elevation */
	transient doubleArrayContainer elevationTS;
	/** Copy of Upstream TS Container for computed flow. */
	transient doubleArrayContainer upstreamFlowTS;
	/**
	 * Copy of Downstream TS Container for computed flow.
	 **/
	transient doubleArrayContainer releaseTS;
	/** Known Release Time Series (hindcast condition 1 only) */
	transient doubleArrayContainer knownReleaseTS;

	private transient doubleArrayContainer _gateHeightTS;
	/** Flow setting time-series */
	private transient doubleArrayContainer _flowSettingTS;
	private transient doubleArrayContainer auxiliaryTS;

	/**
	 * This form leaves _flowParam null and the table parameter ids unset. getCapacityValues and
	 * getCapacityValuesBySetting set the ids again when read.
	 */
	public AdjustableFlow()
		{
		super();
		}

	public AdjustableFlow(Element theElement)
		{
		super(theElement);

		// Regular Capacity table
		_capacityValues.setParamXId(Parameter.PARAMID_ELEV);
		_capacityValues.setParamYId(Parameter.PARAMID_FLOW);
		_capacityValues.setUnitSystem(this.getUnitSystem());
		
		// Extended capacity table by gate settings
		_capacityValuesBySetting.setUnitSystem(this.getUnitSystem());
		_capacityValuesBySetting.setParamXId(Parameter.PARAMID_ELEV);
		_capacityValuesBySetting.setParamYId(Parameter.PARAMID_FLOW);

		_flowParam = createDefaultAdjustableParameter();
		}
	
	protected AdjustableParameter createDefaultAdjustableParameter()
		{
		AdjustableParameter adjParam = new AdjustableParameter(this);
		adjParam.setName("Flow");
		return adjParam;
		}

	public double getStateRate(RunTimeStep step)
		{
		double stateRate = 1.0; // default for the most generic of structures,
		// ie an overspill
		/*
		 * The state rate of an AdjustableFlow function using a gate opening is
		 * related to the rate of change of the release rate vs adverse head at
		 * a fixed gate opening
		 */
		if (_multipleGateSettings && _gateSettings != null)
			{
			// Needs _gateHeightTS, which initialize loads only when _multipleGateSettings is true
			// and _gateSettings is set.
			double effectiveElev = elevationTS.array[step.step];
			double gateHeight = _gateHeightTS.array[step.step];
			double flow = getFlowForGateHeight(effectiveElev, gateHeight);
			double increment = .01;
			// One-sided difference of 0.01 in gate height. It steps up below 0.01 and down
			// otherwise, so the probe never goes below zero. The sign flip keeps the quotient as
			// (f(h) - f(h - 0.01)) / 0.01 or (f(h + 0.01) - f(h)) / 0.01, the slope of flow
			// against gate height.
			int sign = (gateHeight > increment ? -1 : 1);
			double newFlow = getFlowForGateHeight(effectiveElev, gateHeight + (sign * increment));

			stateRate = sign * (newFlow - flow) / increment;
			}
		return stateRate;
		}

	public double computeStepFlow(RunTimeStep step)
		{
		double flow = 0.0;
		if (!_multipleGateSettings || _gateSettings == null)
			{
			// use flow setting parameter
			flow = _flowSettingTS.array[step.step];
			}
		else
			{
			// use the flow for the gate height
			double effectiveElev = elevationTS.array[step.step];
			double gateHeight = _gateHeightTS.array[step.step];
			flow = getFlowForGateHeight(effectiveElev,gateHeight);
			}
		return flow;
		}

	public double getMaxCapacity()
		{
		double maxCapacity = 0.0;
		if (_multipleGateSettings)
			{
			// find largest value possible
			maxCapacity = _capacityValuesBySetting.getLargestValue() * _numGates;
			}
		else
			{
			maxCapacity = _capacityValues.getMaxY() * _numGates;
			}
		return maxCapacity;
		}
	/**
	 * The flow setting is clamped to between 0 and the current capacity, so a setting of 1200
	 * against a capacity of 900 gives 900, and -5 gives 0.
	 */
	public double calcFlow(RunTimeStep step)
		{
		//update tailwater elevation relative to current step
		if (_tailElev != null && _hasTailElev)
			{
			_tailElev.computeElevation(step);
			}

		double maxFlow = getCurrentCapacity(step);
		double flow = 0.0;
		
		if (!_multipleGateSettings || _gateSettings == null)
			{
			// use flow setting parameter
			flow = _flowSettingTS.array[step.step];
			}
		else
			{
			// use the flow for the gate height
			double effectiveElev = elevationTS.array[step.step];
			double gateHeight = _gateHeightTS.array[step.step];
			flow = getFlowForGateHeight(effectiveElev,gateHeight);
			}
		
		// limit flow by computed maximum
		flow = Math.max(0.0, Math.min(flow, maxFlow));
		return flow;
		}

	/**
	 * Initialize time series for forecast operations. The flow setting from
	 * the start of the lookback period onward is set to the release at the
	 * start of the lookback period.
	 */
	@Override
	public int initForecastOperations(RunTimeWindow rtw)
		{
		if (releaseTS == null || _flowSettingTS == null)
			return 1;

		int startKnown = rtw.getNumLookbackSteps();
		int endKnown = rtw.getNumSteps();

		// The bound is inclusive, so the flow setting series must hold getNumSteps() + 1 values.
		// With 24 lookback steps, entries 24 through the last all get releaseTS[24].
		for (int i = startKnown; i <= endKnown; i++)
			{
			_flowSettingTS.array[i] = releaseTS.array[startKnown];
			}
		return 0;
		}

	@Override
	public void applyHindcastData(HindcastData hd)
		{
		if (hd == null)
			{
			return;
			}

		// A structure with a pump always starts from a constant zero release, whatever hd holds.
		if (hasPump())
			{
			_hindcastCondition = KNOWN_RELEASE_CONST;
			_initialRelease = 0.0;
			return;
			}

		// Only variable VID_CTRLOUT_HINDFLW is read. Type CONSTANT_TYPE_ID sets a constant release from hd's value, type TIME_SERIES_TYPE_ID selects
		// the known release series and type LOOKBACK_ELEV_ID the storage-derived release. Any other type leaves
		// the condition unchanged.
		if (hd.getVariableId() == VID_CTRLOUT_HINDFLW)
			{
			if (hd.getType() == HindcastData.CONSTANT_TYPE_ID)
				{
				_hindcastCondition = KNOWN_RELEASE_CONST;
				_initialRelease = hd.getValue();
				return;
				}
			else if (hd.getType() == HindcastData.TIME_SERIES_TYPE_ID)
				{
				_hindcastCondition = KNOWN_RELEASE_TS;
				}
			else if (hd.getType() == HindcastData.LOOKBACK_ELEV_ID)
				{
				_hindcastCondition = KNOWN_RELEASE_STOR;
				}
			}

		}

	@Override
	public void getHindcastDataList(Vector h_params)
		{
		if (h_params == null)
			return;

		if (hasPump())
			return;

		// Offers a single entry of variable VID_CTRLOUT_HINDFLW, type CONSTANT_TYPE_ID, the constant-release form that
		// applyHindcastData reads back. Nothing is offered when a pump is present.
		String funcKey = element.getSystem().getKeyStringForObject(this);
		HindcastData hd = new HindcastData(funcKey, VID_CTRLOUT_HINDFLW, HindcastData.CONSTANT_TYPE_ID);
		h_params.add(hd);
		}

	public PowerPlant getPowerPlant()
		{
		if (_powerPlant == null)
			{
			_powerPlant = new PowerPlant(this);
			}
		if (_powerPlant.getAdjustableFlow() == null)
			{
			_powerPlant.setAdjustableFlow(this);
			}
		return _powerPlant;
		}

	public Pump getPump()
		{
		if (_pump == null)
			{
			_pump = new Pump(this);
			}
		if (_pump.getAdjustableFlow() == null)
			{
			_pump.setAdjustableFlow(this);
			}
		return _pump;
		}

	@Override
	public TailwaterElevation getTailwaterElevation()
		{
		if (_tailElev == null)
			{
			_tailElev = new TailwaterElevation(this.element);
			}
		if (_tailElev.getElement() == null)
			{
			_tailElev.setElement(this.element);
			}
		return _tailElev;		
		}

	
	@Override
	public void setElement(Element theElement)
		{

		super.setElement(theElement);
		if(_tailElev != null)
			{
			_tailElev.setElement(theElement);
			}
		}
	/**
	 * Always returns true.
	 */
	@Override
	public boolean isNodeComputed(int whichNode, RssNode node, Integer index)
		{
		return true;
		}
	
	
	/**
	 * Parameter ids and unit system are set again on every read, including for a table passed to
	 * setCapacityValuesBySetting.
	 */
	public PairedValuesExt getCapacityValuesBySetting()
	{
	_capacityValuesBySetting.setUnitSystem(this.getUnitSystem());
	_capacityValuesBySetting.setParamXId(Parameter.PARAMID_ELEV);
	_capacityValuesBySetting.setParamYId(Parameter.PARAMID_FLOW);
	return _capacityValuesBySetting;
	}
	
	/**
	 * Gives each rating table its own DSS record in the paired-data file. The A part is the top
	 * parent's name, the B part is the element name plus "Rating" or "Gate Rating", and the C part
	 * is elevation-flow.
	 */
	@Override
	public void setupForSerialization()
	{
	super.setupForSerialization();
	String dssFilePath = "";
	DSSPathname pathname = new DSSPathname();
	DSSPathPartGenerator gen = new DSSPathPartGenerator();
	String rootName = "";
	List names = null;
	RssSystem system = null;
	
	if(this.getElement() != null)
		{
		dssFilePath = getElement().getSystem().getDssPairedDataFilePath();
		rootName = this.getElement().getTopParent().getName();
		}
	names = new ArrayList();
	names.add(rootName);
	pathname.setAPart(gen.generatePathnamePart(names,""));

	if (_capacityValues != null)
		{
		names.clear();
		String displayName = "";
		if(this.getElement() != null)
			{
			displayName = this.getElement().getName();
			}
		names.add(displayName);
		names.add("Rating");
		if ((system = ((RssTSLocationObject)this).getSystem()) != null)
			pathname.setBPart((system.generateUniquePathPart(names, "-")));
		else
			pathname.setBPart(gen.generatePathnamePart(names,"-"));
		pathname.setCPart(Parameter.getParamString(Parameter.PARAMID_ELEV) + "-" + Parameter.getParamString(Parameter.PARAMID_FLOW));
		String recordPathname = pathname.getPathname();
		_capacityValues.setDssIdentifer(new DSSIdentifier(dssFilePath, recordPathname));
		_capacityValues.setParamXId(Parameter.PARAMID_ELEV);
		_capacityValues.setParamYId(Parameter.PARAMID_FLOW);
		_capacityValues.setUnitSystem(this.getUnitSystem());
		}
	if (_capacityValuesBySetting != null)
		{
		names.clear();
		// This block needs an element, since getElement() is dereferenced directly.
		names.add(this.getElement().getName());
		names.add("Gate Rating");
		if ((system = ((RssTSLocationObject)this).getSystem()) != null)
			pathname.setBPart((system.generateUniquePathPart(names, "-")));
		else
			pathname.setBPart(gen.generatePathnamePart(names,"-"));
		pathname.setCPart(Parameter.getParamString(Parameter.PARAMID_ELEV) + "-" + Parameter.getParamString(Parameter.PARAMID_FLOW));
		// The pathname object is shared, so the D part is set here after the Rating record's
		// pathname was already taken.
		pathname.setDPart("PairedValuesExt");
		String recordPathname = pathname.getPathname();
		_capacityValuesBySetting.setDssIdentifier(new DSSIdentifier(dssFilePath, recordPathname));
		_capacityValuesBySetting.setParamXId(Parameter.PARAMID_ELEV);
		_capacityValuesBySetting.setParamYId(Parameter.PARAMID_FLOW);
		_capacityValuesBySetting.setUnitSystem(this.getUnitSystem());
		}
	
	if (_tailElev != null)
		{
		_tailElev.setupForSerialization();
		}
	if (_powerPlant != null)
		{
		_powerPlant.setupForSerialization();
		}
	if (_pump != null)
		{
		_pump.setupForSerialization();
		}
	}
	
	public void setCapacityValuesBySetting(PairedValuesExt data)
	{
	_capacityValuesBySetting = data;
	}
	
	public boolean hasMultipleGateSettings()
	{
	return _multipleGateSettings;
	}
	public void setMultipleGateSettings(boolean b)
	{
	if (_multipleGateSettings != b)
		{
		_multipleGateSettings = b;
		this.setModified(true);
		}
	}
	public double[] getGateSettings()
	{
	return _gateSettings;
	}
	/**
	 * Marks the structure modified every time. gateSettingsWithZero keeps the old settings until
	 * initialize clears it.
	 */
	public void setGateSettings(double[] data)
	{
	_gateSettings = data;
	this.setModified(true);
		
	}
	public int getGateSettingsParamId()
	{
	return _gateSettingParamId;
	}
	public void setGateSettingsParamId(int intval)
	{
	if (_gateSettingParamId != intval)
		{
		_gateSettingParamId = intval;
		this.setModified(true);
		}
	}
	public int getGateCount()
	{
	return _numGates;
	}
	/**
	 * A count of 0 makes every capacity 0.
	 */
	public void setGateCount(int intval)
	{
	_numGates = intval;
	}
	
	@Override
	public void setHasTailElev(boolean hasTail)
		{
		_hasTailElev = hasTail;
		}
	@Override
	public boolean hasTailElev()
		{
		return _hasTailElev;
		}

	public void setHasPowerPlant(boolean hasPlant)
		{
		_hasPlant = hasPlant;
		}
	@Override
	public boolean hasPowerPlant()
		{
		return _hasPlant;
		}

	public boolean hasPump()
		{
		return _hasPump;
		}

	public void setHasPump(boolean hasPump)
		{
		_hasPump = hasPump;
		}

	public boolean hasReversiblePump()
		{
		return (hasPowerPlant() && hasPump());
		}

	/**
	 * Sets both flags, so clearing a reversible pump also removes the power plant.
	 */
	public void setHasReversiblePump(boolean hasPump)
		{
		setHasPowerPlant(hasPump);
		setHasPump(hasPump);
		}
	
	//find the gate setting for this flow based on the current pool elevation;
	//instead of returning a discrete value, this interpolates the 
	//	  setting between the 2 defined discrete values.
	public double getGateHeightForElevFlow(double effectiveElev,double flow)
	{
	double returnValue = 0.0;
	if ((!_multipleGateSettings) || (_gateSettings == null) || (_gateSettings.length <= 0) 
		|| (_capacityValuesBySetting == null) || (_capacityValuesBySetting.size() <= 0))
		{
		System.out.println("AdjustableFlow.getGateHeightForElevFlow: no gate setting data ");
		return returnValue;
		}
	
	//if 0 flow, return gate setting of 0
	if (flow <= 0.0)
		{
		return returnValue;
		}
	
	// Capacity tables describe one gate, so the total flow is split evenly. With a gate count of 0
	// or less, the flow is used as given.
	if (_numGates > 0)
		{
		flow = flow / _numGates;
		}
	

	// need to compute flow array for gate settings
	// guarantee that we always start of at gate setting 0 and its flow as 0
	// _gateSettings is assumed to be sorted
	int numGateSettings = _gateSettings.length;
	// Allocated once per initialize from the current setting count. Capacities are refilled on
	// every call because they depend on elevation.
	if (gateCapacityCache == null)
		{
		gateCapacityCache = new double[numGateSettings+1];
		
		// gate settings with a leading zero are computed once
		gateSettingsWithZero = new double[numGateSettings+1];
		gateSettingsWithZero[0] = 0.0;
		for (int i = 0; i < numGateSettings; i++)		
			{
			gateSettingsWithZero[i+1] = this._gateSettings[i];
			}
		}
	gateCapacityCache[0] = 0.0;

	for (int i = 0; i < numGateSettings; i++)		
		{
		gateCapacityCache[i+1] = this._capacityValuesBySetting.interpolateValue(effectiveElev, i);
		}
	
	// Guard against zero gate capacity producing '0' or negative intervals:
	// add 0.001 cfs above the previous value if intervals don't increase.
	for (int i = 0; i <= numGateSettings; i++)
		{
		if (i==0)
			{
			if (gateCapacityCache[i] < 0.0)
				{
				gateCapacityCache[i] = 0.0;
				}
			}
		else
			{
			if (gateCapacityCache[i] <= gateCapacityCache[i-1])
				{
				gateCapacityCache[i] = gateCapacityCache[i-1] + 0.001;
				}
			}
		}
	
	// now, find the gate setting for the flow at this elevation
	//assumption here is that the gate setting array is sorted 
	returnValue = Interpolate.linearInterpolate(gateCapacityCache, gateSettingsWithZero, flow, numGateSettings+1);
	if (returnValue < 0.0)
		{
		returnValue = 0.0;
		}
	return returnValue;
	}

	
	/**
	 * Obtain the height of the gates in the previous time step.
	 */
	public double getPrevGateHeight(RunTimeStep rtStep)
		{
		// Steps 0 and 1 both read index 0. Without a recorded height, it is estimated as previous
		// release over capacity at the previous elevation, so 300 over 1200 gives 0.25. Zero
		// capacity gives 0.
		int prvStep = rtStep.step - 1;
		prvStep = (prvStep > 0) ? prvStep : 0;
		double prevGateHeight = 1.0;
		if (_gateHeightTS != null && _gateHeightTS.array[prvStep] != Double.NEGATIVE_INFINITY)
			{
			prevGateHeight = _gateHeightTS.array[prvStep];
			}
		else
			{
			Element e = getElement();
			double maxCap = getMaxCapacityForElevation(e.getPrevEffectiveElev(rtStep));
			double prevRel = releaseTS.array[prvStep];
			if (maxCap > 0.0)
				{
				prevGateHeight = (prevRel / maxCap);
				}
			else
				{
				prevGateHeight = 0.0;
				}
			}

		return prevGateHeight;
		}

	// obtain flow at an elevation and gate setting
	// percent gate open is a portion value between 0 and 1
	// this form is use by getStateRate calcs
	public double getFlowForGateHeight(double elevation, double gateHeight)
	{
	double returnValue = 0.0;
	if ((!_multipleGateSettings) || (_gateSettings == null) || (_gateSettings.length <= 0) 
		|| (_capacityValuesBySetting == null) || (_capacityValuesBySetting.size() <= 0))
		{
		double maxCap = getMaxCapacityForElevation(elevation);
		returnValue = maxCap * gateHeight;
		return returnValue;
		}
	
	// need to compute flow array for gate settings
	// _gateSettings is assumed to be sorted
	int numGateSettings = _gateSettings.length; 
	
	// a zero setting is put in front when the first setting is above the gate height
	boolean zeroIsAdded = false;
	double[] gateSettings;
	// A zero setting with zero flow is added only when the height is below the first setting, so
	// heights between 0 and that setting interpolate down to zero flow.
	if (_gateSettings[0] > gateHeight)
		{
		zeroIsAdded = true;
		gateSettings = new double[numGateSettings +1];
		System.arraycopy(_gateSettings,0,gateSettings,1,numGateSettings);
		gateSettings[0] = 0.0;
		}
	else
		{
		gateSettings = _gateSettings;
		}
	
	// Sized for the optional zero entry. When none is added the last slot stays 0, and only
	// gateSettings.length entries are passed to the interpolation.
	double[] computedCapacity = new double[numGateSettings + 1];
	int count = 0;
	if (zeroIsAdded)
		{
		computedCapacity[0] = 0.0;
		count++;
		}
	for (int i = 0; i < numGateSettings; i++)		
		{
		computedCapacity[i+count] = this._capacityValuesBySetting.interpolateValue(elevation, i);	
		}

	// now, find where the flow is
	returnValue = Interpolate.linearInterpolate(gateSettings, computedCapacity, gateHeight, gateSettings.length);
	if (returnValue < 0.0)
		{
		returnValue = 0.0;
		}
	return returnValue*_numGates;
	}

	
	@Deprecated
	public double getMaxCapacityForElevation(double elevation)
		{
		return getCapacity(elevation);
		}

	/**
	 * Components are cloned and pointed back at this object. The gate settings, by-setting table
	 * and caches are assigned by reference, so both objects share them.
	 */
	public void copyInto(AdjustableFlow a)
		{
		super.copyInto(a);
		if (a._flowParam != null)
			{
			_flowParam = (AdjustableParameter) a._flowParam.clone();
			_flowParam.setFunction(this);
			}
		else
			_flowParam = null;
		if (a._capacityValues != null)
			_capacityValues = (PairedValues) a._capacityValues.clone();
		else
			_capacityValues = null;

		
		if (a._tailElev != null)
			{
			_tailElev = (TailwaterElevation) ((RssTSLocationObject)a._tailElev).clone();
			_tailElev.setElement(this.element);
			}
		else
			{
			_tailElev = null;
			}

		
		
		if (a._powerPlant != null)
			{
			_powerPlant = (PowerPlant) a._powerPlant.clone();
			_powerPlant.setAdjustableFlow(this);
			}
		else
			{
			_powerPlant = null;
			}

		if (a._pump != null)
			{
			_pump = (Pump) a._pump.clone();
			_pump.setAdjustableFlow(this);
			}
		else
			{
			_pump = null;
			}

		_hindcastCondition = a._hindcastCondition;
		_initialRelease = a._initialRelease;

		_numGates = a._numGates;
		_multipleGateSettings = a._multipleGateSettings;
		_gateSettings = a._gateSettings;
		_gateSettingParamId = a._gateSettingParamId;
		_capacityValuesBySetting = a._capacityValuesBySetting;
		gateCapacityCache = a.gateCapacityCache;
		gateSettingsWithZero = a.gateSettingsWithZero;
		_hasPlant = a._hasPlant;
		_hasPump = a._hasPump;
		_hasTailElev = a._hasTailElev;
		
		}

	/**
	 * Cloned components get their owner links set to the clone rather than this object.
	 */
	@Override
	public synchronized Object clone()
		{
		AdjustableFlow th = (AdjustableFlow) super.clone();
		if (_flowParam != null)
			{
			th._flowParam = (AdjustableParameter) _flowParam.clone();
			th._flowParam.setFunction(th);
			}
		if (_capacityValues != null)
			th._capacityValues = (PairedValues) _capacityValues.clone();

		if (_tailElev != null)
			{
			th._tailElev = (TailwaterElevation) ((RssTSLocationObject)_tailElev).clone();
			th._tailElev.setElement(th.element);
			}
		
		if (_powerPlant != null)
			{
			th._powerPlant = (PowerPlant) _powerPlant.clone();
			th._powerPlant.setAdjustableFlow(th);
			}

		if (_pump != null)
			{
			th._pump = (Pump) _pump.clone();
			th._pump.setAdjustableFlow(th);
			}

		return th;
		}

	/***************************************************************************
	 ***************************************************************************
	 ** ACCESSOR AND MODIFIER MEMBERS
	 ** 
	 ***************************************************************************
	 **************************************************************************/

	/** Get initial release value */
	public double getInitialRelease()
		{
		return _initialRelease;
		}

	/** Set the initial release value */
	public void setInitialRelease(double initRelease)
		{
		_initialRelease = initRelease;
		}

	/** Get hindcast (initialization) option value */
	public int getHindcastCondition()
		{
		return _hindcastCondition;
		}

	/** Set hindcast (initialization) option value */
	public boolean setHindcastCondition(int hdCondition)
		{
		// Accepts KNOWN_RELEASE_CONST through KNOWN_RELEASE_STOR inclusive. Otherwise it returns
		// false and leaves the condition unchanged.
		if (hdCondition < FIRST_HINDCAST_COND || hdCondition > LAST_HINDCAST_COND)
			return false;
		else
			_hindcastCondition = hdCondition;
		return true;
		}

	@Override
	public AdjustableParameter getAdjustableParameter()
		{
		return _flowParam;
		}

	@Override
	public AdjustableParameter findAdjParam(String adjParamStr)
		{
		// Only the exact, case-sensitive name "Flow" matches. A null name throws.
		if (adjParamStr.compareTo("Flow") == 0)
			return _flowParam;
		else
			return null;
		}

	/**
	 * A default adjustable flow function has a rating table of 0,0 1000,1000
	 * This method determines if we have the default.
	 */
	@Override
	public boolean hasDefaultParameters()
		{
		Vector dataVals = _capacityValues.getDataVector();
		if (dataVals.size() != 2)
			return false;
		ValuePair vp;
		vp = (ValuePair) dataVals.elementAt(0);
		if (vp.xval != 0 || vp.yval != 0)
			return false;
		vp = (ValuePair) dataVals.elementAt(1);
		if (vp.xval != 1000 || vp.yval != 1000)
			return false;
		return true;
		}

	public PairedValues getCapacityValues()
		{
		_capacityValues.setUnitSystem(this.getUnitSystem());
		_capacityValues.setParamXId(Parameter.PARAMID_ELEV);
		_capacityValues.setParamYId(Parameter.PARAMID_FLOW);
		return _capacityValues;
		}

	public void setCapacityValues(PairedValues capacity)
		{
		_capacityValues = capacity;
		}

	/**
	 * Every transient series and cache is cleared before any check, so a failed initialize leaves
	 * nothing from an earlier run.
	 */
	@Override
	public boolean initialize()
		{
		upstreamFlowTS = null; //transient
		releaseTS = null; //transient
		elevationTS = null; //transient
		_gateHeightTS = null; //transient
		_flowSettingTS = null; //transient
		auxiliaryTS = null; //transient
		
		//transient
		gateCapacityCache = null;
		gateSettingsWithZero = null;
		
		if (!super.initialize())
			return false;
		RssNode up = element.getNode(0);
		RssNode down = element.getNode(1);
		if (up == null || down == null)
			{
			printErrorMessage("initialize", "Failed to load up and down stream nodes");
			return false;
			}

		// Elevation comes from the top reservoir's storage function. A structure outside a
		// reservoir fails to initialize, and the casts in getCurrentCapacity and getHindcastValue
		// depend on this.
		Element pe = element.getTopParent();
		if (!(pe instanceof ReservoirElement))
			{
			printErrorMessage("initialize", "no parent reservoir");
			return false;
			}
		ReservoirElement reservoir = (ReservoirElement) pe;
		Storage stor = reservoir.getStorageFunction();
		elevationTS = stor.getTSContainer(VID_POOL_ELEV);
		upstreamFlowTS = up.getTSContainer(VID_NODE_FLOW);
		releaseTS = down.getTSContainer(VID_NODE_FLOW);
		if (elevationTS == null || upstreamFlowTS == null || releaseTS == null)
			{
			printErrorMessage("initialize", "failed to load elevation or flow time-series");
			return false;
			}

		// The known release series is required only for that condition and no pump, matching
		// applyHindcastData, which forces a constant release for pumps.
		if (_hindcastCondition == KNOWN_RELEASE_TS && !hasPump())
			{
			// lookback series
			knownReleaseTS = getTSContainer(VID_CTRLOUT_HINDFLW);
			if (knownReleaseTS == null)
				{
				printErrorMessage("initialize", "failed to find lookback time-series");
				return false;
				}
			}

		if (_flowParam != null)
			{
			// flow setting series
			_flowSettingTS = getTSContainer(VID_ADJPARAM_FLOW);
			if (_flowSettingTS == null)
				{
				printErrorMessage("initialize", "failed to load flow setting time-series");
				return false;
				}
			_flowParam.setValueTSContainer(_flowSettingTS);
			}
		// The series follows the units of the settings. It is left null otherwise, and every
		// gate-height write checks the same two conditions.
		if(_multipleGateSettings && _gateSettings != null)
			{
			if(_gateSettingParamId ==Parameter.PARAMID_PERCENT)
				_gateHeightTS = getTSContainer(VID_GATE_PERCENTOPEN);	
			else
				_gateHeightTS = getTSContainer(VID_GATE_OPENING);	
			}
			
		
		auxiliaryTS = getTSContainer(VID_CAPACITY_FACTOR);
		
		if (_tailElev != null && _hasTailElev)
			{
			_tailElev.initialize();
			}

		// A power plant needs a tailwater elevation, so initialize fails rather than compute power
		// without one.
		if (_powerPlant != null && _hasPlant)
			{
			if (_powerPlant.findTailwaterElevation() == null)
				{
				printErrorMessage("initialize", "No Tailwater Elevation found for power plant calculations");
				return false;
				}

			_powerPlant.initialize();
			}

		if (_pump != null && _hasPump)
			{
			if (!_pump.initialize())
				{
				printErrorMessage("initialize", "Pump failed to initialize");
				return false;
				}
			}
		
		return true;
		}

	/**
	 * Compute the current capacity from the previous and current effective
	 * elevations of the element.
	 * 
	 * @param timeStep
	 * @return
	 */
	public double getCurrentCapacity(RunTimeStep timeStep)
		{
		Element e = this.getElement();
		double elevPrevStep = e.getPrevEffectiveElev(timeStep);
		if (!RMAConst.isValidValue(elevPrevStep))
			{
			ReservoirElement r = (ReservoirElement) element.getTopParent();
			Storage s = r.getStorageFunction();
			elevPrevStep = s.getMaxElevation();
			}
		
		double effectiveElev = e.getEffectiveElev(timeStep);
		if (!RMAConst.isValidValue(effectiveElev))
			{
			effectiveElev=elevPrevStep;
			}

		
		return getCurrentCapacity(timeStep,elevPrevStep, effectiveElev);
		}

	/**
	 * For period-average steps with more than one anchor, capacity is the time-weighted mean over
	 * the anchor intervals, each taken at its midpoint elevation. For example, anchors {0, 1800,
	 * 3600} and elevations {100, 102, 106} give capacities at 101 and 104, each with weight 0.5.
	 * Otherwise the last anchor's elevation is used. A restricted plant maximum caps either
	 * result.
	 */
	public double getCurrentCapacity(RunTimeStep timeStep,double[] anchors, double[] elevArray, int anchorCount)
		{
		double capacity = 0.0;
		if (timeStep.isPerAvgTimeStep() && anchorCount > 1)
			{
			// time-weighted average of the capacity over the anchor intervals
			double ratio = 0.0;
			double effectiveElev = 0.0;
			
			// Anchors need distinct first and last values, otherwise the weights are not finite.
			double dstRef = anchors[anchorCount-1] - anchors[0];
			for (int index = 1; index < anchorCount; index++)	
				{
				effectiveElev = (elevArray[index] + elevArray[index-1])/2.0;
				ratio = (anchors[index] - anchors[index-1]) / dstRef;
				capacity += (getCapacity(effectiveElev) * ratio);
				}
			}
		else
			{
				double effectiveElev = elevArray[anchorCount-1];
				capacity =  getCapacity(effectiveElev);
			}

		if (this.hasPowerPlant() && _powerPlant.isRestrictMaximum())
			{
			capacity = Math.min(capacity, _powerPlant.getRestrictMaximum());
			}

		return capacity;
		}

	public double getCurrentCapacity(RunTimeStep timeStep,double prevElev, double effectiveElev)
		{
		// At step 0 the release at index 0 stands in for the previous release.
		int prevStep = timeStep.step - 1;
		prevStep = prevStep < 0 ? 0 : prevStep;
		double maxFlow = 0;
		
		// Period average time steps use the average of the previous release
		// and the capacity at the ending elevation.
		if (timeStep.isPerAvgTimeStep())
			{
			maxFlow = getPerAvgCapacity(releaseTS.array[prevStep], effectiveElev, timeStep.getTimeStepSeconds());
			}
		// Instantaneous values assume the flow is at a constant given ending head
		// at the end of the time step period.
		else
			{
			maxFlow = getCapacity(effectiveElev);
			}

		return maxFlow;
		}

	/**
	 * Convert from a single time ending storage head to capacity computed.
	 */
	public double getCapacity(double elev)
		{
		double capacity = 0.0;
		if(_multipleGateSettings)
			{
			// capacity of the highest gate setting
			int indexHighest = _gateSettings.length - 1;
			capacity = _capacityValuesBySetting.interpolateValue(elev, indexHighest) * _numGates;
			}
		else
			{
			capacity = _capacityValues.interpolateValue(elev) * _numGates;
			}
		return capacity;
		}

	/**
	 * Average flow will be half the previous release
	 * plus half the capacity computed for the end-period storage elevation
	 */
	private double getPerAvgCapacity(double prevRel, double elev, double dt)
		{
		double capacity = 0.0;
		double maxEnd = getCapacity(elev);
		if (maxEnd <= 0.0 && prevRel <= 0.0)
			capacity = 0.0;
		else
			capacity = (maxEnd + prevRel) / 2.0;
		return capacity;
		}

	/**
	 * Release for the current hindcast condition, or negative infinity on
	 * failure.
	 */
	public double getHindcastValue(RunTimeStep timeStep)
		{
		double hindcastReleaseValue = 0.0;
		if (releaseTS == null)
			return Double.NEGATIVE_INFINITY;

		if (_hindcastCondition == KNOWN_RELEASE_TS)
			{
			// The step is checked against the container length before indexing.
			if (knownReleaseTS == null || timeStep.step >= knownReleaseTS.length || !RMAConst.isValidValue(knownReleaseTS.array[timeStep.step]))
				{
				printErrorMessage("computeHindcastStep", "known release TS empty or invalid");
				element.getSystem().printMessage("Date and Time: " + timeStep.dateTimeString());
				return Double.NEGATIVE_INFINITY;
				}
			hindcastReleaseValue = knownReleaseTS.array[timeStep.step];
			}
		else if (_hindcastCondition == KNOWN_RELEASE_CONST)
			{
			hindcastReleaseValue = _initialRelease;
			}
		else if (_hindcastCondition == KNOWN_RELEASE_STOR)
			{
			// release is the net inflow less the storage change over the step
			ReservoirElement reservoir = (ReservoirElement) this.getElement().getTopParent();
			Storage storage = reservoir.getStorageFunction();
			storage.computeInflow(timeStep);
			double inflow = storage.getNetInflow(timeStep);
			double dst = 0.0;
			double prevStorage = 0.0;
			double endStorage = 0.0;

			if (timeStep.step > 0)
				{
				// Runs the storage step before reading end and previous storage, so those reads
				// reflect this step.
				storage.computeHindcastStep(timeStep);
				endStorage = storage.getStorage(timeStep);
				prevStorage = storage.getPreviousStorage(timeStep);
				dst = endStorage - prevStorage;
				}
		
			hindcastReleaseValue = inflow - (dst / timeStep.getTimeStepSeconds()) * Storage.DSDT_TO_Q;
			hindcastReleaseValue = Math.max(0.0, hindcastReleaseValue);
			}
		else
			{
			printErrorMessage("computeHindcastStep", "unknown hindcast equation " + _hindcastCondition);
			element.getSystem().printMessage("Date and Time: " + timeStep.dateTimeString());
			return Double.NEGATIVE_INFINITY;
			}
		return hindcastReleaseValue;
		}
	

	
	/** Step the function for the Adjustable Flow */
	@Override
	public int computeHindcastStep(RunTimeStep timeStep)
		{
		double hindcastReleaseValue = getHindcastValue(timeStep);
		if (hindcastReleaseValue == Double.NEGATIVE_INFINITY)
			return 1;

		// upstream and downstream storage and elevations are already computed
		releaseTS.array[timeStep.step] = hindcastReleaseValue;

		if (_tailElev != null && _hasTailElev)
			{
			_tailElev.computeElevation(timeStep);
			}

		double currentCapacity = getCurrentCapacity(timeStep);

		_flowParam.setMaxValue(currentCapacity);
		_flowParam.setValue(releaseTS.array[timeStep.step]);

		// Upstream flow mirrors the release at this structure.
		upstreamFlowTS.array[timeStep.step] = releaseTS.array[timeStep.step];
		
		//compute power
		double effectiveElev = getElement().getEffectiveElev(timeStep);
		double flow = releaseTS.array[timeStep.step];
		if (_powerPlant != null && _hasPlant)
			{
			_powerPlant.computePower(timeStep,effectiveElev, flow);
			}

		if(_multipleGateSettings && _gateSettings != null)
			_gateHeightTS.array[timeStep.step] = getGateHeightForElevFlow(effectiveElev,releaseTS.array[timeStep.step]);

		
		
		return 0;
		}

	@Override
	public int computeForecastStep(RunTimeStep timeStep)
		{
		// Set the maximum capacity based upon the upstream elevation and check
		// the value against any given value as it is set to the flow parameter.
		if (releaseTS == null || upstreamFlowTS == null)
			{
			printErrorMessage("computeForecastStep", "missing timeseries arrays" + _hindcastCondition);
			element.getSystem().printMessage("Date and Time: " + timeStep.dateTimeString());
			return 1;
			}

		//update tailwater elevation relative to current step
		if (_tailElev != null && _hasTailElev)
			{
			_tailElev.computeElevation(timeStep);
			}
		
		double currentCapacity = getCurrentCapacity(timeStep);

		_flowParam.setMaxValue(currentCapacity);
		double value = _flowParam.getValue(timeStep);

		releaseTS.array[timeStep.step] = value;

		upstreamFlowTS.array[timeStep.step] = releaseTS.array[timeStep.step];
		

		// Gate height uses the stored pool elevation, while power below uses the element's
		// effective elevation.
		if(_multipleGateSettings && _gateSettings != null)
			_gateHeightTS.array[timeStep.step] = getGateHeightForElevFlow(elevationTS.array[timeStep.step],releaseTS.array[timeStep.step]);

		//compute power
		double effectiveElev = getElement().getEffectiveElev(timeStep);
		double flow = releaseTS.array[timeStep.step];
		
		if (_powerPlant != null && _hasPlant)
			{
			_powerPlant.computePower(timeStep,effectiveElev, flow);
			}
		
		return 0;
		}

	/**
	 * Computes a forecast step using the elevations at the given time anchors
	 * within the step.
	 */
	@Override
	public int computeForecastStep(RunTimeStep timeStep, double anchorArray[], double elevArray[], int numberOfAnchors)
		{
		if (releaseTS == null || upstreamFlowTS == null)
			{
			printErrorMessage("computeForecastStep", "missing timeseries arrays" + _hindcastCondition);
			element.getSystem().printMessage("Date and Time: " + timeStep.dateTimeString());
			return 1;
			}			

		//update tailwater elevation relative to current step
		if (_tailElev != null && _hasTailElev)
			{
			_tailElev.computeElevation(timeStep);
			}		
		
		double currentCapacity = getCurrentCapacity(timeStep,anchorArray,elevArray, numberOfAnchors);

		_flowParam.setMaxValue(currentCapacity);
		double flow = _flowParam.getValue(timeStep);
		
		releaseTS.array[timeStep.step] = flow;
		upstreamFlowTS.array[timeStep.step] = releaseTS.array[timeStep.step];
		
		double elevation = elevArray[numberOfAnchors-1];		
		// Elevation here is weighted by the elevation at each interval's start, not its midpoint.
		// With the anchors {0, 1800, 3600} and elevations {100, 102, 106} this gives 101. It feeds
		// only the gate-height lookup below.
		if (timeStep.isPerAvgTimeStep())
			{
			// time-weighted average elevation over the anchor intervals
			elevation = 0.0;
			double timeDuration = anchorArray[numberOfAnchors-1] - anchorArray[0];
			for (int i = 0; i < numberOfAnchors -1; i++)
				{			
				double weightedElev = elevArray[i] * (anchorArray[i+1] - anchorArray[i])/timeDuration;
				elevation += weightedElev;
				}
			}

		//compute power
		flow = releaseTS.array[timeStep.step];		
		
		if (_powerPlant != null && _hasPlant)
			{
			// Power uses the plant's own pool elevation, not the averaged elevation.
			double poolElev = _powerPlant.getPoolElevation(timeStep);
			_powerPlant.computePower(timeStep,poolElev, flow);			
			}
		
		if(_multipleGateSettings && _gateSettings != null)
			_gateHeightTS.array[timeStep.step] = getGateHeightForElevFlow(elevation,releaseTS.array[timeStep.step]);
			

		
		return 0;		
		}
	
	/**
	 * Compute the sub step release. For a per average time-step the flow
	 * parameter value is used. Otherwise the release is interpolated from the
	 * previous release by the time fraction and limited by the capacity at
	 * the ending elevation.
	 */
	@Override
	public double computeSubStepFlow(RunTimeStep thisRTS, double timeFraction, double ending_elev)
		{
		double release = 0.0;
		if (thisRTS.isPerAvgTimeStep())
			{
			release = _flowParam.getValue(thisRTS);
			}
		else
			{
			double prevRel = releaseTS.array[thisRTS.getPrevStep()];
			
			release = prevRel + ((_flowParam.getValue(thisRTS) - prevRel) * (timeFraction/thisRTS.getTimeStepSeconds()));				

			double elevCapacity = getCapacity(ending_elev);

			if (release > elevCapacity)
				release = elevCapacity;

			}

		return release;
		}

	@Override
	public Vector getActiveTSProxies(Vector tsProxies, int hindOrOps)
		{
		if (tsProxies == null)
			{
			tsProxies = new Vector();
			}
		// hindcast run
		if (hindOrOps == 1)
			{
			if (_hindcastCondition == KNOWN_RELEASE_TS)
				{
				tsProxies.add(getTSRecordProxy(VID_CTRLOUT_HINDFLW));
				}
			}
		if (hindOrOps == 0)
			{
			if(_flowParam != null)
				{
				tsProxies.add(getTSRecordProxy(VID_ADJPARAM_FLOW));
				}
			if (_multipleGateSettings && _gateSettings != null)
				{
				if(_gateSettingParamId ==Parameter.PARAMID_PERCENT)	
					tsProxies.add(getTSRecordProxy(VID_GATE_PERCENTOPEN));
				else
					tsProxies.add(getTSRecordProxy(VID_GATE_OPENING));
				}
			// always give the option to look at auxiliary series
			tsProxies.add(getTSRecordProxy(VID_CAPACITY_FACTOR));
	
			}

		if (_powerPlant != null && _hasPlant)
			{
			_powerPlant.getActiveTSRecordProxies(tsProxies, hindOrOps);
			}

		if (_tailElev != null && _hasTailElev)
			{
			((RssTSLocationObject)_tailElev).getActiveTSRecordProxies(tsProxies, hindOrOps);
			}
		
		if (_pump != null && _hasPump)
			{
			_pump.getActiveTSRecordProxies(tsProxies, hindOrOps);
			}

		return tsProxies;

		}

	@Override
	public void updateTSProxyList()
		{
		RssNode node;
		if(element == null)	
			return;

		if ((node = element.getNode(0)) != null && node.getTSRecordProxy(VID_NODE_FLOW) == null)
			{
			node.addTSRecordProxy(VID_NODE_FLOW);
			}
		if ((node = element.getNode(1)) != null && node.getTSRecordProxy(VID_NODE_FLOW) == null)
			{
			node.addTSRecordProxy(VID_NODE_FLOW);
			}

		// Add parameter selections
		if ((_flowParam != null) && 
				(getTSRecordProxy(VID_ADJPARAM_FLOW) == null))
			{
			addTSRecordProxy(VID_ADJPARAM_FLOW);
			}
		if (getTSRecordProxy(VID_CTRLOUT_HINDFLW) == null)
			{
			addTSRecordProxy(VID_CTRLOUT_HINDFLW);
			}
		
		if(getTSRecordProxy(VID_GATE_OPENING) == null)
			addTSRecordProxy(VID_GATE_OPENING);
		if(getTSRecordProxy(VID_GATE_PERCENTOPEN) == null)
			addTSRecordProxy(VID_GATE_PERCENTOPEN);
		if(getTSRecordProxy(VID_CAPACITY_FACTOR) == null)
			addTSRecordProxy(VID_CAPACITY_FACTOR); // This is just a general slot now

		if (_powerPlant != null && _hasPlant)
			{
			_powerPlant.updateTSProxyList();
			}
		if (_tailElev != null && _hasTailElev)
			{
			((RssTSLocationObject)_tailElev).updateTSProxyList();
			}		
		if (_pump != null && _hasPump)
			{
			_pump.updateTSProxyList();
			}

		}

	@Override
	public Object getFieldObject(Field f)
		{
		try
			{
			return (f.get(this));
			}
		catch (IllegalAccessException e)
			{
			return super.getFieldObject(f);
			}
		}

	
	@Override
	public boolean setFieldObject(Field f, Object o)
		{
		try
			{
			f.set(this, o);
			return true;
			}
		catch (IllegalAccessException e)
			{
			// A value of the wrong type is also passed to the superclass.
			return super.setFieldObject(f, o);
			}
		catch (IllegalArgumentException e)
			{
			return super.setFieldObject(f, o);
			}
		}

	
	/**
	 * Output a report of the adjustable flow to the Alternative Input Report.
	 * 
	 */
	@Override
	public void outputReport(AlternativeInputReport aReport, org.jdom.Element parent)
		{
		parent.setAttribute("Name", getDisplayName());
		parent.setAttribute("Number_of_Gates", Integer.toString(_numGates) );

		AdjustableParameter adjParam = findAdjParam("Flow");
		if (adjParam != null)
			{
			ParamDouble pd = new ParamDouble();
			adjParam.getMaxRateOfIncrease(pd);
			parent.setAttribute("Max_Rate_Increase", Double.toString(pd.getValue()));
			adjParam.getMaxRateOfDecrease(pd);
			parent.setAttribute("Max_Rate_Decrease", Double.toString(pd.getValue()));
			}
		
		// Rating
		if (_multipleGateSettings)
			{
			PairedValues valsByHead = null;
			for (int setting = 0; setting < _capacityValuesBySetting.getNumberCurves(); setting++)
				{
				valsByHead = _capacityValuesBySetting.getCurve(setting);
				// Curve 0 and the last two curves are skipped, and curve i is labelled with
				// _gateSettings[i].
				if (setting <= 0 || setting >= _capacityValuesBySetting.getNumberCurves() -2)
					{
					continue;
					}
				org.jdom.Element gateSetting = new org.jdom.Element("GateSetting" + Double.toString(getGateSettings()[setting]));
				parent.addContent(gateSetting);
				XMLUtilities.createArrayElements(gateSetting, valsByHead.getXArray());
				}
			}
		else
			{
			org.jdom.Element gateElevtion = new org.jdom.Element("Gate_Elevation");
			parent.addContent(gateElevtion);
			XMLUtilities.createArrayElements(gateElevtion, _capacityValues.getXArray());
				
			org.jdom.Element capacity = new org.jdom.Element("Gate_MaxCapacity");
			parent.addContent(capacity);
			XMLUtilities.createArrayElements(capacity, _capacityValues.getYArray());
			}
		
	 if (_hasPlant)
			{
			this.getPowerPlant().outputReport(aReport, parent);
			}
	 if (_hasPump)
			{
			this.getPump().outputReport(aReport, parent);
			}
		if (_hasTailElev)
			{
			org.jdom.Element tailRating = new org.jdom.Element("Tailwater");
			parent.addContent(tailRating);
			this.getTailwaterElevation().outputReport(aReport,tailRating);
			}
		
		}
	
	/**
	 * Writes back numSteps steps starting at timeStep.step. Flow setting and upstream flow are set
	 * to the release already in releaseTS, then gate height and power are recomputed. A copy of
	 * the step is advanced, so the caller's step index stays unchanged.
	 */
	public void updateSystemState(RunTimeStep timeStep, int numSteps)
		{
		RunTimeStep newTimeStep = new RunTimeStep(timeStep);
		for(int step = 0; step < numSteps; step++)	
			{
			newTimeStep.step = timeStep.step + step;
			_flowSettingTS.array[newTimeStep.step] = releaseTS.array[newTimeStep.step];
			upstreamFlowTS.array[newTimeStep.step] = releaseTS.array[newTimeStep.step];
			
			if (_multipleGateSettings && _gateSettings != null)
				{
				_gateHeightTS.array[newTimeStep.step] = getGateHeightForElevFlow(elevationTS.array[newTimeStep.step],releaseTS.array[newTimeStep.step]);
				}

			//compute power
			double effectiveElev = getElement().getEffectiveElev(newTimeStep);
			double flow = releaseTS.array[newTimeStep.step];
			if (_powerPlant != null && _hasPlant)
				{
				_powerPlant.computePower(newTimeStep,effectiveElev, flow);
				}
			}			

		}	

	}
