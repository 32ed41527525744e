/*
 * Turns a scheduled energy requirement into a hydropower release limit for a reservoir. Each step,
 * evaluateLimits converts the requirement to power, asks the controller for the release that
 * yields that power, and stores both in per-step containers that getOpValue and getPowerOpValue
 * read back. initializeCompute must run first, because it fetches every container and builds the
 * power plant list plus per-plant arrays that the other methods index in the same order. After a
 * run, evaulatePerformance totals plant generation over per-step, daily or weekly periods and
 * records a shortfall at the last step of each period.
 */
package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.io.AsciiSerializable;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.model.SeasonalRecord;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

import rma.util.RMAConst;

@SuppressWarnings("serial")
public class ScheduledHydropowerOpRule extends OpRule
	implements AsciiSerializable, DemandRuleInf, PowerGenerationOptions, Serializable,
			Cloneable
{
	public static final int
	UNDEFINED=-1;

	/**
	 * Time-series arrays indexed by run step. They are transient, set to null and fetched again in
	 * initializeCompute, so they hold data only after that call succeeds.
	 */
	private transient doubleArrayContainer releaseContainer;
	private transient doubleArrayContainer storageContainer;

	private transient doubleArrayContainer poolElevationContainer;
	private transient doubleArrayContainer powerContainer;
	private transient doubleArrayContainer energyRequirementContainer;
	transient doubleArrayContainer requirementContainer;
	private transient doubleArrayContainer cumulativeEnergyContainer;
	transient doubleArrayContainer limitContainer;
	private transient doubleArrayContainer energyShortfallContainer;
	private transient doubleArrayContainer generationContainer;

	private transient double cachedValue = 0.0;
	private transient int cachedIndex = -1;

	/**
	 * One entry per power plant, in the order of powerPlants, so index j in evaluateLimits and
	 * evaulatePerformance refers to the same plant in both arrays.
	 */
	transient doubleArrayContainer[] tailwaterFlowContainers;
	transient doubleArrayContainer[] plantFlowContainers;

	private transient WaterAccount waterAccount;

	protected boolean m_independantPowerReq = false;
	protected boolean m_usePlantFactor = true;
	protected boolean m_systemPwrGenSeasonal = false;

	/**
	 * Unlike the transient compute state above, these settings are kept by Java serialization.
	 */
	protected PowerGenerationPatternContainer m_patternContainer = new PowerGenerationPatternContainer();
	protected SeasonalRecord _seasonalPowerRequirement = new SeasonalRecord();
	protected int m_powerReqVariation = 0;
	/**
	 * The default is one of the five codes, 10 to 14, that setPowerReqSpecification accepts.
	 */
	protected int m_powerReqSpecifiedAs = 13;
	protected int m_startingDay = 0;
	protected int m_dayBelongsToTerm = 0;
	protected int m_startDayOfPeriod = 0;
	protected int m_generationPeriod = 0;
	protected transient List<PowerPlant> powerPlants = null;
	/**
	 * Month lengths for a non-leap year, indexed 0 to 11; getDaysInMonth handles the February leap
	 * case itself.
	 */
	private static int[] daysInMonth = new int[] { 31, 28, 31, 30, 31, 30, 31,
			31, 30, 31, 30, 31 };

	public ScheduledHydropowerOpRule()
	{}

	public ScheduledHydropowerOpRule(String name)
	{
		super(name);
	}

	@Override
	public TSRecordProxy getTargetTSRecordProxy()
	{
		return getTSRecordProxy(VID_PWR_ENGYGEN);
	}

	@Override
	public void evaluateLimits(RunTimeStep rts,
			int nCycle)
	{
		getUnitSystem();
		// The first step has no predecessor, so step 0 stands in as its own previous step.
		int prevStep = (rts.step - 1);
		if (prevStep < 0)
		{
			prevStep = 0;
		}

		_controller.getElementOp().getOperationsElement().getStorageFunction();

		double tailwaterElevation;
		int j = 0;
		double prevPoolElevation = poolElevationContainer.array[prevStep];
		double stepsPerHour = rts.getTimeStepSeconds();
		stepsPerHour = stepsPerHour / 3600.0;

		for (PowerPlant plant : powerPlants)
		{

			PowerPlant powerPlant = plant;
			tailwaterElevation = powerPlant.getTailwaterElevation(rts);
			// the pool elevation of the last plant is the one handed to the energy requirement
			prevPoolElevation = powerPlant.getPoolElevation(rts);
			// Each plant's capacity is computed from its own pool and tailwater elevation. After
			// the loop, prevPoolElevation holds the last plant's value, which replaces the
			// container value read above.
			powerPlant.calculateAvailablePowerCapacity(prevPoolElevation,
					tailwaterElevation);

			if (RMAConst.isValidValue(tailwaterFlowContainers[j].array[prevStep]))
			{
				double drawDown = tailwaterFlowContainers[j].array[prevStep];
			}
			j++;
		}

		double powerValue = 0;
		double releaseValue = 0;
		double energyRequirement;
		energyRequirement = getEnergyReguirement(rts, prevPoolElevation);
		// A valid negative requirement is stored and used as zero.
		if (energyRequirement < 0.0 && RMAConst.isValidValue(energyRequirement))
			energyRequirement = 0.0;

		// The requirement is stored before the validity check, so the requirement series also
		// records steps whose value is invalid.
		energyRequirementContainer.array[rts.step] = energyRequirement;

		// Writing the marker value into both series makes getOpValue and getPowerOpValue return
		// null for this step, and the early return skips filling the decision steps.
		if (!RMAConst.isValidValue(energyRequirement))
		{
			powerContainer.array[rts.step] = -3.4028234663852886E38;
			limitSeries.array[rts.step] = -3.4028234663852886E38;
			return;

		}

		
		// A zero requirement still reaches the decision-step fill below, where powerValue and
		// releaseValue are both 0.
		if (energyRequirement==  0.0)
		{
			powerContainer.array[rts.step] = 0.0;
			limitSeries.array[rts.step] = 0.0;
		}
		else
		{
			// divide by time step in minutes and multiply by 60 for mw 
			double timestepMinutes = rts.getTimeStepMinutes();
			// Example: 120 over a 60-minute step gives 120, and the same 120 over a 15-minute step
			// gives 120 / 15 * 60 = 480.
			powerValue = (energyRequirement / timestepMinutes) *60.0;


			powerContainer.array[rts.step] = powerValue;

			releaseValue = _controller.getElementReleaseForPower(rts,
					powerValue);

			limitSeries.array[rts.step] = releaseValue;

			// This return skips the forward fill, so powerContainer keeps powerValue while the
			// limit holds the marker value.
			if (!RMAConst.isValidValue(releaseValue))
			{
				limitSeries.array[rts.step] = -3.4028234663852886E38;
				return;
			}
			
		}

		

		ReservoirOp reservoirOp = (ReservoirOp) getController().getElementOp();

		// Copies the step's values forward over the decision steps, stopping at the end of the
		// array. Example: at step 10 with 3 decision steps, steps 10, 11 and 12 are written.
		int decisionSteps = reservoirOp.getNumDecisionSteps();
		for (int i = 0; i < decisionSteps; i++)
		{
			if ((rts.step + i) < powerContainer.array.length)
			{
				powerContainer.array[rts.step + i] = powerValue;
				limitSeries.array[rts.step + i] = releaseValue;
			}
		}

	}

	@Override
	public OpValue getOpValue(RunTimeStep rts)
	{
		OpValue opValue = null;

		// Returns null instead of an OpValue when the stored limit for this step is invalid.
		if (!RMAConst.isValidValue(limitSeries.array[rts.step]))
		{
			return opValue;
		}

		opValue = new OpValue();

		opValue.value = limitSeries.array[rts.step];
		opValue.type = 0;

		return opValue;
	}
	
	@Override
	public OpValue getPowerOpValue(RunTimeStep rts)
	{
		OpValue opVal = null;
		
		if(!RMAConst.isValidValue(powerContainer.array[rts.step]))
		{
			return opVal;
		}
		
		opVal = new OpValue();
		opVal.value = powerContainer.array[rts.step];
		opVal.type = 0;
		
		return opVal;
	}

	
	
	

	@Override
	public void evaulatePerformance(RunTimeWindow rtw)
	{
		HecTime hecTime;
		int dateStepsPerPeriod;
		getSystem();
		// One RunTimeStep object is reused for the whole loop below, and its step field is
		// overwritten on each pass.
		RunTimeStep rts = rtw.getRunTimeStepAtTime(rtw.getLookbackTime());

		int secInt = rts.getTimeStepSeconds();
		int startOfRun = rts.rtw.getNumSteps();

		double accumulatedEnergy = 0;
		int seconds;
		int dateStep;
		hecTime = rts.getHecTime();
		seconds = hecTime.secondsSinceMidnight();
		// Midnight counts as 86400 seconds, so a step ending at midnight is the last of its day.
		// With hourly steps, 00:00 gives dateStep 23.
		if (seconds == 0)
			seconds = 86400;
		if (m_generationPeriod == 0)
		{
			// Period 0 makes every step a period of its own, so accumulation resets and a
			// shortfall is computed at every step.
			dateStepsPerPeriod = 1;
			dateStep = 0;
		}
		else if (m_generationPeriod == 1)
		{
			// Example: with 3600-second steps a day has 24 steps, and a time of 01:00 gives
			// dateStep 0.
			dateStepsPerPeriod = 86400 / secInt;
			dateStep = (seconds / secInt) - 1;
		}
		else
		{
			// A week of hourly steps has 168 steps. The offset adds whole days since the period's
			// start day, wrapping a negative difference by 7. Example: day 2 with start day 5
			// gives 4, which adds 96 steps.
			dateStepsPerPeriod = (86400 * 7) / secInt;
			int calcStartOfPeriod = RunTimeStep.getDayOfWeek(hecTime);
			int iDiff = calcStartOfPeriod - m_startDayOfPeriod;
			if (iDiff < 0)
				iDiff += 7;
			dateStep = (seconds / secInt) - 1 + ((iDiff * 86400) / secInt);
		}

		// The loop includes getNumSteps itself, so every container must hold numSteps + 1 entries.
		for (int i = 0; i <= rtw.getNumSteps(); i++)
		{
			rts.step = i;
			if (dateStep == 0)
				accumulatedEnergy = 0;

			double sum = 0.0;
			for (int j = 0; j < powerPlants.size(); j++)
			{
				// accumulatedEnergy carries across the whole period, while sum is the total across
				// all plants for this step alone.
				accumulatedEnergy += plantFlowContainers[j].array[i];
				sum += plantFlowContainers[j].array[i];
			}

			cumulativeEnergyContainer.array[i] = accumulatedEnergy;

			generationContainer.array[i] = sum;

			// A shortfall is recorded only at the last step of a period, capped at zero so a
			// surplus reads as 0. Example: 90 generated against 100 required gives -10. Every
			// other step gets the marker value.
			if (dateStep == (dateStepsPerPeriod - 1))
			{
				energyShortfallContainer.array[i] = cumulativeEnergyContainer.array[i]
						- energyRequirementContainer.array[i];
				if (energyShortfallContainer.array[i] > 0.0)
					energyShortfallContainer.array[i] = 0.0;
			}
			else
				energyShortfallContainer.array[i] = -3.4028234663852886E+38f;
			// Wraps back to 0 so the next step begins a new period and resets the accumulation.
			dateStep += 1;
			if (dateStep == dateStepsPerPeriod)
				dateStep = 0;
		}

	}

	public PowerGenerationPatternContainer getPowerPatternContainer()
	{
		return m_patternContainer;
	}

	@Override
	public void setRequirementVariation(int variation)
	{
		// Accepts only 0 or 1. Any other value throws and leaves the stored variation unchanged.
		if (variation == 0
				|| variation == 1)
		{
			m_powerReqVariation = variation;
		}
		else
		{
			throw new IllegalArgumentException(
					"Invalid HydroPower Variation Requirement");
		}
	}

	@Override
	public int getRequirementVariation()
	{
		return m_powerReqVariation;

	}
	@Override
	public void setStartingDay(int day)
	{
		if (DaysOfWeek.isValidDay(day))
		{
			m_startingDay = day;
		}
		else
		{
			throw new IllegalArgumentException(
					"Invalid Day being set in SystemHydropowerOpRule.setStartingDay()");
		}
	}

	@Override
	public int getStartingDay()
	{
		return m_startingDay;
	}

	@Override
	public int getDayBelongsToTerm()
	{
		return m_dayBelongsToTerm;
	}

	@Override
	public void setDayBelongsToTerm(int day)
	{
		if (DaysOfWeek.isValidDay(day))
			m_dayBelongsToTerm = day;
		else
		{
			throw new IllegalArgumentException(
					"Invalid Day being set in SystemHydropowerOpRule.setDayBelongsToTerm()");
		}
	}

	@Override
	public int getStartDayOfPeriod()
	{
		return m_startDayOfPeriod;
	}

	@Override
	public void setStartDayOfPeriod(int day)
	{
		if (DaysOfWeek.isValidDay(day))
		{
			m_startDayOfPeriod = day;
		}
		else
		{
			throw new IllegalArgumentException(
					"Invalid Day being set in SystemHydropowerOpRule.setStartDayOfPeriod()");
		}
	}

	@Override
	public void setGenerationPeriod(int genPeriod)
	{
		// evaulatePerformance treats 0 as per-step, 1 as daily and any other stored value as
		// weekly.
		if (genPeriod == 1
				|| genPeriod == 0
				|| genPeriod == 2)
		{
			m_generationPeriod = genPeriod;
		}
		else
		{
			throw new IllegalArgumentException(
					"Invalid geration period in SystemHydropowerOprRule.setGenerationPeriod()");
		}
	}

	@Override
	public void setPowerReqSpecification(int specification)
	{
		if (specification == 10
				|| specification == 11
				|| specification == 12
				|| specification == 13
				|| specification == 14)
		{
			m_powerReqSpecifiedAs = specification;
		}
		else
		{
			throw new IllegalArgumentException(
					"Invalid Power Requirement Specification in SystemHydropowerOpRule.setPowerReqSpecifaction()");
		}
	}

	@Override
	public int getPowerReqSpecification()
	{
		return m_powerReqSpecifiedAs;

	}

	@Override
	public int getGenerationPeriod()
	{
		return m_generationPeriod;
	}

	@Override
	public boolean initializeCompute()
	{
		// The system is fetched first so that the error messages below can name the controller.
		RssSystem qualifier = _controller.getElementOp()
				.getOperationsElement().getSystem();

		// Clearing the containers before the superclass setup ensures that a failed initialization
		// keeps no arrays from an earlier run.
		poolElevationContainer = null;
		storageContainer = null;
		releaseContainer = null;
		powerContainer = null;
		energyRequirementContainer = null;
		requirementContainer = null;
		cumulativeEnergyContainer = null;
		limitContainer = null;
		energyShortfallContainer = null;
		generationContainer = null;

		if (!super.initializeCompute())
			return false;

		RssTSLocationObject reservoir = (RssTSLocationObject) _controller
				.getElementOp().getOperationsElement().getStorageFunction();
		// The storage function is cast to RssTSLocationObject to read its pool-elevation and
		// net-inflow series.
		poolElevationContainer = reservoir
				.getTSContainer(VID_POOL_ELEV);
		storageContainer = reservoir
				.getTSContainer(VID_POOL_NETINFLOW);

		releaseContainer = _controller.getReleaseTSContainer();

		powerPlants = _controller.getPowerPlantList(false);

		powerContainer = this
				.getTSContainer(VID_PWR_REQUIRED);
		energyRequirementContainer = this
				.getTSContainer(VID_PWR_ENGYREQD);
		requirementContainer = this
				.getTSContainer(VID_PWR_ENGYPERREQD);

		cumulativeEnergyContainer = this
				.getTSContainer(VID_PWR_ENGYPERGEN);
		limitContainer = this
				.getTSContainer(VID_PWR_ENGYPATTERN);
		energyShortfallContainer = this
				.getTSContainer(VID_PWR_ENGYVIOL);
		generationContainer = this
				.getTSContainer(VID_PWR_ENGYGEN);

		// The plant check comes after the containers are fetched. Returning false here stops the
		// compute before any per-plant arrays exist.
		if (powerPlants == null || powerPlants.isEmpty())
		{
			qualifier
					.printErrorMessage("ScheduledHydropowerOpRule.initializeCompute: There is no Power Plant associated with "
							+ qualifier.getNameForKeyString(_controller
									.getName()));
			return false;
		}

		tailwaterFlowContainers = new doubleArrayContainer[powerPlants.size()];
		plantFlowContainers = new doubleArrayContainer[powerPlants.size()];

		int i = 0;
		for (PowerPlant plant : powerPlants)
		{
			PowerPlant powerPlant = plant;

			// Every plant needs a tailwater. A failure here returns false with the per-plant
			// arrays only partly filled.
			if (powerPlant.getAssociatedTailwater() == null)
			{
				qualifier
						.printErrorMessage("ScheduledHydropowerOpRule.initializeCompute: There is no Tailwater associated with the Power Plant for "
								+ qualifier.getNameForKeyString(_controller
										.getName()));
				return false;
			}

			// Both per-plant series come from the plant's adjustable flow object, not from its
			// tailwater.
			tailwaterFlowContainers[i] = (doubleArrayContainer) ((RssTSLocationObject) powerPlant
					.getAdjustableFlow()).getTSContainer(VID_PWR_PWRCAP);
			plantFlowContainers[i] = (doubleArrayContainer) ((RssTSLocationObject) powerPlant
					.getAdjustableFlow())
					.getTSContainer(VID_PWR_ENGYGEN);
			i++;
		}

		return true;

	}

	@Override
	public OpValue evaluateRule(RunTimeStep rts,
			double baseflow)
	{
		// Ignores baseflow, computes the limits with cycle 0 and then reads back the stored limit
		// for this step.
		evaluateLimits(rts, 0);
		return getOpValue(rts);
	}

	/**
	 * Returns 0.0 here, so unless a subclass overrides it, evaluateLimits always takes its
	 * zero-power branch.
	 */
	protected double getEnergyReguirement(RunTimeStep rts,
			double prevPoolElevation)
	{
		return 0.0;
	}

	/**
	 * Returns null when no controller is set, which getMonthlyEnergyCapacity turns into negative
	 * infinity.
	 */
	protected List<PowerPlant> getPowerPlantList()
	{
		if (_controller == null)
		{
			return null;
		}
		return _controller.getPowerPlantList(false);
	}

	/**
	 * Returns null when the release element's function is not an AdjustableFlow.
	 */
	protected AdjustableFlow getAdjustableFlow()
	{
		Function function = _controller.getReleaseElement().getFunction();

		if (function instanceof AdjustableFlow)
		{
			AdjustableFlow power = (AdjustableFlow) function;
			return power;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Sums the valid plant capacities and multiplies by the hours in the month, ignoring leap
	 * years. Example: plants of 50 and 30 in month 0 give 31 * 24 * 80 = 59520. A bad month index,
	 * no plant list or a zero total gives negative infinity.
	 */
	public double getMonthlyEnergyCapacity(int month)
	{
		double sum = 0.0;
		if (month >= 0 && month <= 11)
		{
			int days = daysInMonth[month];
			List<PowerPlant> powerPlants = getPowerPlantList();
			if (powerPlants == null)
			{
				return Double.NEGATIVE_INFINITY;
			}
			for (PowerPlant plant : powerPlants)
			{
				PowerPlant powerPlant = plant;
				if (powerPlant == null
						|| !RMAConst.isValidValue(powerPlant.getCapacity()))
				{
					continue;
				}
				sum += powerPlant.getCapacity();
			}
			if (sum == 0.0)
			{
				return Double.NEGATIVE_INFINITY;
			}
			return (((double) days) * 24.0 * sum);
		}
		return Double.NEGATIVE_INFINITY;
	}

	@Override
	public Object clone()
	{
		ScheduledHydropowerOpRule opRule = (ScheduledHydropowerOpRule) super.clone();
		return opRule;

	}

	protected static int getDaysInMonth(HecTime dateTime)
	{
		// HecTime months are 1-based, so they are shifted to the 0-based table index. Years
		// divisible by 400 count as leap years, while other century years do not.
		int index = dateTime.month() - 1;
		int year = dateTime.year();
		if (index == 1 && year % 4 == 0
				&& (year % 100 != 0 || year % 400 == 0))
		{
			return 29;
		}
		return daysInMonth[index];
	}

	@Override
	public int getRuleLimitType()
	{
		return 0;
	}

	@Override
	public Vector getActiveTSRecordProxies(final Vector tsRecordProxies,
			final int version)
	{
		Vector vec = super.getActiveTSRecordProxies(tsRecordProxies, version);

		// Only version 0 adds the power series, and it adds only the proxies that already exist.
		if (version == 0)
		{
			TSRecordProxy tsProxy = getTSRecordProxy(VID_PWR_REQUIRED);
			if (tsProxy != null)
				vec.addElement(tsProxy);
			tsProxy = getTSRecordProxy(VID_PWR_ENGYREQD);
			if (tsProxy != null)
				vec.addElement(tsProxy);
			tsProxy = getTSRecordProxy(VID_PWR_ENGYPATTERN);
			if (tsProxy != null)
				vec.addElement(tsProxy);
			tsProxy = getTSRecordProxy(VID_PWR_ENGYPERGEN);
			if (tsProxy != null)
				vec.addElement(tsProxy);
			tsProxy = getTSRecordProxy(VID_PWR_ENGYPERREQD);
			if (tsProxy != null)
				vec.addElement(tsProxy);
			tsProxy = getTSRecordProxy(VID_PWR_ENGYVIOL);
			if (tsProxy != null)
				vec.addElement(tsProxy);

			tsProxy = getTSRecordProxy(VID_PWR_ENGYGEN);
			if (tsProxy != null)
				vec.addElement(tsProxy);
		}
		return vec;
	}

	@Override
	public void updateTSProxyList()
	{
		super.updateTSProxyList();
		String ruleName = getTSProxyName();
		// Each proxy is added only when missing, so repeated calls do not create duplicates.
		if (getTSRecordProxy(ruleName,
				VID_PWR_REQUIRED) == null)
			addTSRecordProxy(ruleName,
					58);

		if (getTSRecordProxy(ruleName,
				VID_PWR_ENGYPATTERN) == null)
			addTSRecordProxy(
					ruleName,
					155);

		if (getTSRecordProxy(ruleName,
				VID_PWR_ENGYPERGEN) == null)
			addTSRecordProxy(ruleName, VID_PWR_ENGYPERGEN);

		if (getTSRecordProxy(ruleName,
				VID_PWR_ENGYPERREQD) == null)
			addTSRecordProxy(ruleName,
					157);

		if (getTSRecordProxy(ruleName, VID_PWR_ENGYREQD) == null)
			addTSRecordProxy(ruleName,
					59);

		if (getTSRecordProxy(ruleName, VID_PWR_ENGYVIOL) == null)
			addTSRecordProxy(ruleName, VID_PWR_ENGYVIOL);

		if (getTSRecordProxy(ruleName, VID_PWR_ENGYGEN) == null)
			addTSRecordProxy(ruleName, VID_PWR_ENGYGEN);

	}

			
			/**
			 * Reads the field reflectively on this object and falls back to the superclass when
			 * access is denied.
			 */
			@Override
			public Object getFieldObject( Field inField ) 
			{
			    Object ret = null;
			    try
			    {
			        ret = inField.get( this );
			    }
			    catch( IllegalAccessException e )
			    {
			        ret = super.getFieldObject( inField );
			    }
			    return ret;
			}
			
			@Override
			public boolean setFieldObject( Field inField, Object inNewObject )
			{
			    boolean bRet = true;
			    try
			    {
			        // When access is denied or the value does not fit the field, the superclass
			        // handles the set and its result is returned.
			        inField.set( this, inNewObject );
			    }
			    catch( IllegalAccessException e )
			    {
			        bRet = super.setFieldObject( inField, inNewObject );
			    }
			    catch( IllegalArgumentException e )
			    {
			        bRet = super.setFieldObject( inField, inNewObject );
			    }
			    return bRet;
			}
			

	@Override
	public void outputReport(AlternativeInputReport aiReport, org.jdom.Element parent)
	{
	
		super.outputReport(aiReport, parent);

		parent.setAttribute("Rule", "HydropowerScheduledHydropower");
	
		parent.setAttribute("PowerVaries", Integer.toString(m_powerReqVariation));
		parent.setAttribute("SpecifiedAs", Integer.toString(m_powerReqSpecifiedAs));
		parent.setAttribute("StartingDay", Integer.toString(m_startingDay));
		parent.setAttribute("DayBelongsToTerm", Integer.toString(m_dayBelongsToTerm));
		parent.setAttribute("DayofPeriod", Integer.toString(m_generationPeriod));
		parent.setAttribute("StartDayofPeriod", Integer.toString(m_startDayOfPeriod));
	
		// Seasonal times and seasonal data are written as separate sibling elements under parent,
		// each built from its own array.
		org.jdom.Element elemSeastat = new org.jdom.Element(
				"Seasonal_Times");
		parent.addContent(elemSeastat);

		XMLUtilities.createArrayElements(elemSeastat, _seasonalPowerRequirement.getTimeArray());

		org.jdom.Element elemSeasDat = new org.jdom.Element(
				"Seasonal_Data");
		parent.addContent(elemSeasDat);

		XMLUtilities.createArrayElements(elemSeasDat, _seasonalPowerRequirement.getDataArray());

		org.jdom.Element elemPowerGen = new org.jdom.Element("PowerGenerationPattern");
		parent.addContent(elemPowerGen);
		getPowerPatternContainer().outputReport(aiReport, elemPowerGen);

	}


	@Override
	public WaterAccount getWaterAccount()
	{
		return waterAccount;
	}

	@Override
	public void setWaterAccount( WaterAccount inAccount )
	{
		waterAccount = inAccount;
	}
	
	/**
	 * Marks this rule as a power rule for code that checks rule types.
	 */
	@Override
	boolean isPowerRule() {
		return true;
	}

}
