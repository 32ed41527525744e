package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.heclib.util.doubleArrayContainer;
import hec.model.RunTimeStep;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.model.WQOpValue;
import hec.rss.wq.model.WQRun;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.WQEngineAdapter;
import hec.wqenginecore.WQException;
import hec.wqenginecore.geometry.WQControlDevice;
import hec.wqengineimpl.WQConstituent;
import hec.wqengineimpl.geometry.WQGeoSubDomain;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import mil.army.usace.hec.metadata.UnitUtil;
import mil.army.usace.hec.metadata.UnitsConversionException;

/**
 * Operation rule that meets a water-quality target for one named constituent, either by placing a
 * continuous intake's elevation or by splitting the release among the ports of a gated intake. The
 * transient fields are runtime state that initializeCompute rebuilds.
 */
public class WaterQualityOpRule extends ReleaseFuncOpRule
{

	public static final Logger logger = Logger.getLogger(WaterQualityOpRule.class.getName());

    private int _downstreamLocationID = -1;
	private String _constituentName = "";
	private WaterQualityOpReleaseType _releaseType = WaterQualityOpReleaseType.TOP_OF_POOL;

	private transient doubleArrayContainer releaseContainer;
	private transient WQOpValue wqOpValue;
	private transient RssWQGeometry wqGeometry;
	private transient WQEngineAdapter wqEngineAdapter;
	private transient WQGeoSubDomain wqSubdomain;
	private transient WQControlDevice wqControlDevice;
	private transient WaterControlDevice waterControlDevice;
	private transient WQConstituent wqConstituent;

	public WaterQualityOpRule()
	{
		super();
	}

	public WaterQualityOpRule(String name)
	{
		super(name);
	}

	public int getDownstreamControlLocationID()
	{
		return _downstreamLocationID;
	}

	public void setDownstreamControlLocationID(int id)
	{
		// Any id below -1 is clamped to -1, the same value the field starts with.
		if (id < -1)
			id = -1;
		_downstreamLocationID = id;
	}

	public String getConstituentName()
	{
		return _constituentName;
	}

	public void setConstituentName(String name)
	{
		_constituentName = name;
	}

	public WaterQualityOpReleaseType getReleaseType()
	{
		return _releaseType;
	}

	public void setReleaseType(WaterQualityOpReleaseType type)
	{
		_releaseType = type;
	}

	@Override
	public boolean initializeCompute()
	{
		if (!super.initializeCompute())
			return false;

		RssSystem net = getNetwork();
		RssRun rssRun = net.getRssRun();

		OpController controller = getController();
		ReservoirOp op = controller.getReservoirOp();
		ReservoirElement element = op.getReservoirElement();
		WQRun wqRun = net.getWQRun();
		// A missing water-quality run is only a warning and returns true, so the compute goes on;
		// evaluateRule then does nothing for this rule.
		if (wqRun == null)
		{

			String msg = WqI18n.getMessage("WQOpRule.Init.MissingWQRun.Msg").format(getName(), element.getName());
			logger.log(Level.WARNING, msg);
			rssRun.printWarningMessage(msg);
			return true;
		}
		wqGeometry = wqRun.getRssWQGeometry();
		if (wqGeometry == null)
		{
			String msg = WqI18n.getMessage("WQOpRule.Init.MissingRSSGeom.Error").format(getName(), element.getName());
			logger.log(Level.SEVERE, msg);
			rssRun.printErrorMessage(msg);
			return false;
		}
		wqConstituent = wqRun.getWQConstituent(_constituentName);
		if (wqConstituent == null)
		{
			String msg = WqI18n.getMessage("WQOpRule.Init.MissingConstit.Error").format(_constituentName, getName(),
															   element.getName());
			logger.log(Level.SEVERE, msg);
			rssRun.printErrorMessage(msg);
			return false;
		}
		wqSubdomain = wqGeometry.getWQSubdomain(element);
		// A reservoir with no subdomain, or one outside the geometry extent, also returns true;
		// evaluateRule skips it with the same test.
		if (wqSubdomain == null || !wqGeometry.isInExtent(wqSubdomain))
		{
			String msg = WqI18n.getMessage("WQOpRule.Init.MissingRes.Msg").format(element.getName(), getName());
			logger.log(Level.WARNING, msg);
			rssRun.printWarningMessage(msg);
			return true;
		}
		Element release = controller.getReleaseElement();
		waterControlDevice = release.getWaterControlDevice();
		// Unlike the warnings above, a missing outlet device stops initialization even though it
		// is logged as a warning.
		if (waterControlDevice == null)
		{
			String msg = WqI18n.getMessage("WQOpRule.Init.MissingOutletDevice.Msg").format(getName(), element.getName());
			logger.log(Level.WARNING, msg);
			rssRun.printWarningMessage(msg);
			return false;
		}
		wqControlDevice = wqGeometry.getWQControlDevice(release);
		if (wqControlDevice == null)
		{
			String msg = WqI18n.getMessage("WQOpRule.Init.MissingWQControlDevice.Error").format(waterControlDevice.getName(), element.getName());
			logger.log(Level.SEVERE, msg);
			rssRun.printErrorMessage(msg);
			return false;
		}
		
		// A gated intake may have only one WaterQualityOpRule that releases through it. Every zone
		// of the operation set selected for this reservoir is searched for another such rule with
		// the same release element.
		if (waterControlDevice instanceof GatedIntakeControlDevice)
		{
			List<StorageZone> szList = new ArrayList<StorageZone>();
			List<OpRule> ruleList = new ArrayList<OpRule>();
			
			RssAlt alt = rssRun.getAlternative();
			int setNum = alt.getResOpSetSelection(element.getIndex());
			element.getStorageZones(setNum, szList);
			for (StorageZone sz : szList)
			{
				ruleList.clear();
				sz.getRules(ruleList);
				for(OpRule rule : ruleList)
				{
					if( rule == this)
						continue;
					else if(rule instanceof WaterQualityOpRule)
					{
						WaterQualityOpRule opRule = (WaterQualityOpRule) rule;
						OpController opController = opRule.getController();
						Element opRelElem = opController.getReleaseElement();
						if (opRelElem != null && 
							opRelElem.getIndex() == release.getIndex())
						{
							String msg = WqI18n.getMessage("WQOpRule.Init.MultipleWQGatedIntakeRules.Error").format(waterControlDevice.getName(), element.getName());
							logger.log(Level.SEVERE, msg);
							rssRun.printErrorMessage(msg);
							return false;
						}
					}
				}
			}
		}
		wqEngineAdapter = wqRun.getWQEngineAdapter();
		if (waterControlDevice instanceof ContinuousIntakeControlDevice)
		{
			releaseContainer = getTSContainer(VID_OPRULE_WQCD_ELEV);
		}
		// Created only once every check has passed, so after an early return getWQOpValue still
		// returns whatever value the field held before.
		wqOpValue = new WQOpValue();
		return true;
	}

	/**
	 * Dispatches on the device type found during initialization; any other device type is left
	 * untouched.
	 */
	public void evaluateRule(RunTimeStep step, int setNum)
	{
		//FIXME error need to print out if hydro engine not available
		WQRun wqRun = getNetwork().getWQRun();
		if (wqRun == null)
			return;

		
		if (wqSubdomain == null || !wqGeometry.isInExtent(wqSubdomain))
			return;
		if (waterControlDevice instanceof ContinuousIntakeControlDevice)
		{
			evaluateRuleContinuousIntake(step, setNum);
		}
		else if (waterControlDevice instanceof GatedIntakeControlDevice)
		{
			evaluateRuleGatedIntake(step, setNum);
		}

	}


	public void evaluateRuleContinuousIntake(RunTimeStep step, int setNum)
	{
		RssSystem net = getNetwork();
		RssRun rssRun = net.getRssRun();
		OpController controller = getController();
		ReservoirOp op = controller.getReservoirOp();
		ReservoirElement element = op.getReservoirElement();
		double releaseVal = controller.getCurOpValue(step).value;
		//FIXME do i care about this, do i need this? i guess it won't hurt anything
		double flows[] = new double[1];
		flows[0] = releaseVal;
		op.setWQControlDeviceFlowRatios(flows, this, releaseVal);

		// findOpElevation keeps its result at or above upperIntake and at or below lowerIntake.
		double upperIntake = getWQCDOpElevation(step, true);
		double lowerIntake = getWQCDOpElevation(step, false);
		// get related reservoir
		// these might be sloped???

		Storage sf = element.getStorageFunction();
		double elevation = sf.getElevation(step);

		double boundaryElevs[] = wqSubdomain.getResLayerBoundaryElevs();
		double layerWQValues[];
		if ((layerWQValues = getLayerVals(element, rssRun)) == null)
			return;

		double wqTarget = getWqTarget(step, element, rssRun);
		double opElev = findOpElevation(boundaryElevs, layerWQValues, wqTarget,
										upperIntake, lowerIntake, elevation, releaseVal);

		//get desired release sp top or bot of selective intake
		boolean topOfPool = (_releaseType == WaterQualityOpReleaseType.TOP_OF_POOL);
		//get desired sp action -  might want to use last interval bias too
		boolean wqValuesIncreasingUp = testValsIncreasingUp(layerWQValues);

        double finalMinIntakeElev, finalMaxIntakeElev;
		// Limit types 1 and unknown pin both bounds to opElev. Types 0 and 2 pair opElev with
		// opposite intake bounds, chosen by the direction of the layer values.
		switch (this.getRuleLimitType())
		{
			case 0:
				if (wqValuesIncreasingUp == true)
				{
					finalMinIntakeElev = opElev;
					finalMaxIntakeElev = lowerIntake;
				}
				else
				{
                    finalMinIntakeElev = upperIntake;
                    finalMaxIntakeElev = opElev;
                }
                break;
            case 1:
                finalMinIntakeElev = opElev;
                finalMaxIntakeElev = opElev;
                break;
            case 2:
				if (wqValuesIncreasingUp == true)
				{
					finalMinIntakeElev = upperIntake;
					finalMaxIntakeElev = opElev;
				}
				else
				{
                    finalMinIntakeElev = opElev;
                    finalMaxIntakeElev = lowerIntake;
                }
                break;
            default:
                finalMinIntakeElev = opElev;
                finalMaxIntakeElev = opElev;
                break;
        }

		//set min and max intake in opERule as ResElev - curVal or Elevation depending
		//var intake
		//set op as minEl + (maxEl - minEl) * factor of where deisered release value is
		// inside min and max inake elevation
        double usingMinIntakeElev = finalMinIntakeElev;
        // Top of pool operates at the max bound, otherwise at the min bound.
        if (topOfPool)
			usingMinIntakeElev = finalMaxIntakeElev;
		wqOpValue.setMinValue(finalMinIntakeElev);
		wqOpValue.setMaxValue(finalMaxIntakeElev);
		wqOpValue.setValue(usingMinIntakeElev);
		releaseContainer.array[step.step] = usingMinIntakeElev;
		// need to save off opElev and desired wqValue and the rule thats responsible for
		// setting opElevation.  So the reservoirOp knows.
	}

	/**
	 * Returns null when the engine fails. The error is already reported, and callers skip the
	 * step.
	 */
	private double[] getLayerVals(ReservoirElement element, RssRun rssRun)
	{
		try
		{
			return wqEngineAdapter.getReservoirLayerWQResults(wqSubdomain, wqConstituent);
		}
		catch (WQException e)
		{
			String msg = WqI18n.getMessage("WQOpRule.EvalRule.LayerValues.Error").format(wqConstituent.getDisplayName(), element.getName());
			logger.log(Level.SEVERE, msg, e);
			rssRun.printErrorMessage(msg);
			return null;
		}

	}

	private double getWqTarget(RunTimeStep step, ReservoirElement element, RssRun rssRun)
	{
		double targetVal = getLimitValue(step);
		// Only for unit system 1 and constituent id 1 is the limit read as Fahrenheit and
		// converted to Celsius. If conversion fails, the unconverted value is kept and a warning
		// is printed.
		if (getUnitSystem() == 1)
			if (wqConstituent.getId() == 1)//temp constituent
			{
				try
				{
					targetVal = UnitUtil.convertUnits(targetVal, "F", "C");
				}
				catch (UnitsConversionException e1)
				{
					String msg = WqI18n.getMessage("WQOpRule.EvalRule.TempConversion.Error").format(
																				 getName(), element.getName());
					logger.log(Level.WARNING, msg, e1);
					rssRun.printWarningMessage(msg);
				}
			}
		return targetVal;
	}
	
	public void evaluateRuleGatedIntake(RunTimeStep step, int setNum)
	{
		// rules could have been deleted and side config not reset
		
		//sanity check on operation selection quality rules
		//show no minimun operation - can cause mixing to go 
		//really wrong give no minimum see DFA wc op rule
		
		RssSystem net = getNetwork();
		RssRun rssRun = net.getRssRun();
		OpController controller = getController();
		ReservoirOp op = controller.getReservoirOp();
		ReservoirElement element = op.getReservoirElement();
		double releaseVal = controller.getCurOpValue(step).value;

		GatedIntakeControlDevice wcDevice = (GatedIntakeControlDevice) waterControlDevice;
		int numLevels = wcDevice.getNumberOfPortLevels();
		double minWQCDFlows[] = new double[numLevels];
		double maxWQCDFlows[] = new double[numLevels];
		double curWQCDflows[] = new double[numLevels];
		Arrays.fill(minWQCDFlows, 0);
		Arrays.fill(maxWQCDFlows, releaseVal);
		Arrays.fill(curWQCDflows, 0);

		// make max flow through updown - wc.back
		double centerlines[] = wcDevice.getPortCenterlines();
		Storage sf = element.getStorageFunction();
		double elevation = sf.getElevation(step);
		int invertIndex = -1;
		// Ports whose centerline is above the forebay get zero max flow. invertIndex ends on the
		// last port at or below the forebay. Example: centerlines {100,120,140}, forebay 130 gives
		// max flows {R,R,0} and invertIndex 1.
		for (int i = 0; i < numLevels; i++)
		{
			if (centerlines[i] > elevation)
				maxWQCDFlows[i] = 0;
			else
				invertIndex = i;
		}
		// With no port submerged, all-zero ratios are sent and no port series are written this
		// step.
		if (invertIndex == -1)
		{
			String msg = WqI18n.getMessage("WQOpRule.EvalRule.NoSubmergedPorts.Warning").format(waterControlDevice.getName(), element.getName());
			logger.log(Level.WARNING, msg);
			rssRun.printWarningMessage(msg);
			op.setWQControlDeviceFlowRatios(curWQCDflows, this, releaseVal);
			return;
		}

		double wqTarget = getWqTarget(step, element, rssRun);

		//get what it would take to meet target
		double minReleaseFlows[] = new double[numLevels];
		try
		{
			minReleaseFlows = wqEngineAdapter.computeWQCDFlows(wqSubdomain, wqControlDevice, wqConstituent,
														   numLevels, minWQCDFlows, maxWQCDFlows, 
														   releaseVal, wqTarget);
		}
		catch (WQException e)
		{
			// On engine failure the step ends before any ratios are set or port series written.
			String msg = WqI18n.getMessage("WQOpRule.EvalRule.LayerValues.Error").format(getName(), element.getName());
			logger.log(Level.SEVERE, msg, e);
			rssRun.printErrorMessage(msg);

			return;
		}

		// Top release sends everything through port invertIndex; bottom release sends everything
		// through port 0.
		double maxReleaseFlows[] = getTopRelease(numLevels, invertIndex, releaseVal);

		double lowestlevelReleaseFlows[] = getBottomRelease(numLevels, releaseVal);

		//get desired release sp top or bot of selective intake
		boolean topOfPool = (_releaseType == WaterQualityOpReleaseType.TOP_OF_POOL);
		//get desired sp action
		double layerWQValues[];
		if ((layerWQValues = getLayerVals(element, rssRun)) == null)
			return;
		boolean wqValuesIncreasingUp = testValsIncreasingUp(layerWQValues);

		double finalMinReleaseFlows[], finalMaxReleaseFlows[];

		// Same limit-type selection as for a continuous intake, applied to per-port flow arrays.
		switch (this.getRuleLimitType())
		{
			case 0:
				if (wqValuesIncreasingUp == true)
				{
					finalMaxReleaseFlows = Arrays.copyOf(maxReleaseFlows, numLevels);
					finalMinReleaseFlows = Arrays.copyOf(minReleaseFlows, numLevels);
				}
				else
				{
					finalMaxReleaseFlows = Arrays.copyOf(minReleaseFlows, numLevels);
					finalMinReleaseFlows = Arrays.copyOf(lowestlevelReleaseFlows, numLevels);
				}
				break;
			case 1:
				finalMaxReleaseFlows = Arrays.copyOf(minReleaseFlows, numLevels);
				finalMinReleaseFlows = Arrays.copyOf(minReleaseFlows, numLevels);
				break;
			case 2:
				if (wqValuesIncreasingUp == true)
				{
					finalMaxReleaseFlows = Arrays.copyOf(minReleaseFlows, numLevels);
					finalMinReleaseFlows = Arrays.copyOf(lowestlevelReleaseFlows, numLevels);
				}
				else
				{
					finalMaxReleaseFlows = Arrays.copyOf(maxReleaseFlows, numLevels);
					finalMinReleaseFlows = Arrays.copyOf(minReleaseFlows, numLevels);
				}
				break;
			default:
				finalMinReleaseFlows = Arrays.copyOf(minReleaseFlows, numLevels);
				finalMaxReleaseFlows = Arrays.copyOf(minReleaseFlows, numLevels);
				break;

		}
		double releaseFlows[] = null; 
		if(topOfPool)
			releaseFlows = Arrays.copyOf(finalMaxReleaseFlows, numLevels); 
		else
			releaseFlows = Arrays.copyOf(finalMinReleaseFlows, numLevels); 
		op.setWQControlDeviceFlowRatios(releaseFlows, this, releaseVal);
		
        // Writes each port's flow into its own series. DSS B parts are numbered from 1. The local
        // container shadows the field.
        for (int i = 0; i < numLevels; i++)
        {
            String bpart = wcDevice.getDSSBpart(i+1);
            doubleArrayContainer releaseContainer = wcDevice.getTSContainer(bpart, VID_OPCTRL_DECISION);
			releaseContainer.array[step.step] = releaseFlows[i];                        
        } 
	}

	private double[] getTopRelease(int numLevels, int invertIndex, double releaseVal)
	{
		double maxReleaseFlows[] = new double[numLevels];
		Arrays.fill(maxReleaseFlows, 0);
		maxReleaseFlows[invertIndex] = releaseVal;
		return maxReleaseFlows;
	}

	private double[] getBottomRelease(int numLevels, double releaseVal)
	{
		double lowestlevelReleaseFlows[] = new double[numLevels];
		Arrays.fill(lowestlevelReleaseFlows, 0);
		lowestlevelReleaseFlows[0] = releaseVal;
		return lowestlevelReleaseFlows;
	}
	
	public WQOpValue getWQOpValue()
	{
		return wqOpValue;
	}

	public void setWQControlDeviceElev(double newMinElev)
	{

		// The engine receives exactly one elevation (count 1). A failure is logged and reported
		// but not rethrown.
		double minFlows[] = new double[] {newMinElev};
		try
		{
			wqEngineAdapter.reallocateWQControlDeviceElevs(wqSubdomain, wqControlDevice, 
														   1, minFlows);
		}
		catch (WQException e)
		{
			ReservoirElement element = getController().getReservoirOp().getReservoirElement();
			RssRun rssRun = getNetwork().getRssRun();
			String msg = WqI18n.getMessage("WQOpRule.EvalRule.ApplyRule.Error").format(getName(), element.getName(), newMinElev);
			logger.log(Level.SEVERE, msg, e);
			rssRun.printErrorMessage(msg);
			//report error
			return;
		}
	}

	/**
	 * This assumes the first value at bottom. If size is 1 it returns true, if
	 * its not it checks the first and last values and if the first value is
	 * less than the last value them it assumes its incerasing
	 * 
	 * @param wqValues
	 * @return [false means decreasing values, true means increasing values]
	 */
	private boolean testValsIncreasingUp(double wqValues[])
	{
		// examine first and last val - not sure if there is a better way
		boolean wqValsIncreasingUp = false;
		// Index 0 is the bottom layer, and only the end values are compared. Example: {10,12,8}
		// gives false, and equal ends also give false. An empty array throws.
		int size = wqValues.length;
		if (size == 1)
			wqValsIncreasingUp = true;
		else if (wqValues[0] < wqValues[size - 1])
			wqValsIncreasingUp = true;
		return wqValsIncreasingUp;
	}

	/**
	 * In this case boundary elevs assume lowest to highest
	 * 
	 * @param subBoundaryElevs
	 * @param subWQVals
	 * @param targetVal
	 * @param upperBoundElev
	 * @param lowerBoundElev
	 * @param forebayElev
	 * @param releaseFlow
	 * @return op elevation, limited by upperBoundElev from below and lowerBoundElev from above
	 */
	private double findOpElevation(double subBoundaryElevs[], double subWQVals[], double targetVal,
					   double upperBoundElev, double lowerBoundElev, double forebayElev,
					   double releaseFlow)
	{
		// If no segment brackets the target, for instance when it equals the bottom value exactly,
		// this sentinel stays and the final clamp raises it to upperBoundElev.
		double opElev = -Float.MAX_VALUE;
		// this is a check to see what corresponding piecwise segment forebay elev lies and make it that wqvalue
		int boundIndex = findLayerForElevation(subBoundaryElevs, forebayElev);
		// A forebay in or below the first layer uses the first layer's midpoint. At least two
		// boundary elevations are needed.
		if (boundIndex == 0)
		{
			opElev = (subBoundaryElevs[0] + subBoundaryElevs[1]) * .5;
		}
		else
		{
			//FIXME abstract this to an engine method later 
			List<Double> wqVals = new ArrayList<Double>();
			List<Double> tdgElevations = new ArrayList<Double>();
			// The table starts at the bottom boundary with the bottom layer value, then adds each
			// layer midpoint up to boundIndex with the engine's value for this release. boundIndex
			// is at most length-2, so i+1 stays in range.
			wqVals.add(subWQVals[0]);
			tdgElevations.add(subBoundaryElevs[0]);
			for (int i = 0; i <= boundIndex; i++)
			{
				//get mid point between elevations and add to list so this can form pwlf function
				double tdgZElev = 0.5 * (subBoundaryElevs[i] + subBoundaryElevs[i + 1]);
				tdgElevations.add(tdgZElev);
				try
				{
					double wqResult = wqEngineAdapter.getWQResultForReleaseAtElev(
												   wqSubdomain, wqConstituent, releaseFlow, tdgZElev);
					//this below eliminates a nasty artifact issue for TDG
					if(i == boundIndex && Math.abs(wqResult) < .001)
						wqResult = wqVals.get(wqVals.size() - 1);
					wqVals.add(wqResult);
				}
				catch (WQException e)
				{
					String msg = WqI18n.getMessage("WQOpRule.EvalRule.GetWQResult.Error").format(tdgZElev, wqConstituent.getDisplayName());
					logger.log(Level.WARNING, msg, e);
					// If the engine fails, that layer's own value stands in.
					wqVals.add(subWQVals[i]);
				}
			}
			//either add or replace the forebay elevation value to this the atable list
			double checkElevation = tdgElevations.get(boundIndex + 1);
			// Either the last entry (boundIndex + 1) moves down to the forebay elevation, or the
			// forebay is appended with its own engine value.
			if (checkElevation >= forebayElev)
			{
				tdgElevations.set(boundIndex + 1, forebayElev);
			}
			else
			{
				tdgElevations.add(forebayElev);
					
				try
				{
					double wqResult = wqEngineAdapter.getWQResultForReleaseAtElev(
													 wqSubdomain, wqConstituent, releaseFlow, forebayElev);
					if(Math.abs(wqResult) < .001)
						wqResult = wqVals.get(wqVals.size() - 1);
					wqVals.add(wqResult);
				}
				catch (WQException e)
				{
					String msg = WqI18n.getMessage("WQOpRule.EvalRule.GetWQResult.Error").format(forebayElev, wqConstituent.getDisplayName());
					logger.log(Level.WARNING, msg, e);
					wqVals.add(subWQVals[boundIndex]);
				}
			}

			int musNumSize = tdgElevations.size();
			//if target is less than lowest value use lowest Zs elev
			if (targetVal < wqVals.get(0))
				opElev = tdgElevations.get(0);
			// if above set to forebay elev
			else if (targetVal > wqVals.get(musNumSize - 1))
				opElev = forebayElev;
			else
				//iterate over list
			outerloop:
				{
					for (int i = 0; i < (musNumSize - 1); i++)
						if (targetVal > wqVals.get(i) && targetVal <= wqVals.get(i + 1))
						{
							//get the difference between
							double diffZElev = tdgElevations.get(i + 1)
								- tdgElevations.get(i);
							//get the difference between the tdg vals
							double diffTdgVals = wqVals.get(i + 1) - wqVals.get(i);
							//get the difference between the target tdg and the stored
							//divide that by the diff tdg vals
							//then that factor means times elevation difference plus
							//stored z elev
							double targetZElev = tdgElevations.get(i) + (targetVal - wqVals.get(i)) * diffZElev
								/ diffTdgVals;
							opElev = targetZElev;
							break outerloop;
						}
				}
		}
		// Clamped to at least upperBoundElev, then to at most lowerBoundElev, so lowerBoundElev
		// wins if the two cross.
		return Math.min(Math.max(opElev, upperBoundElev), lowerBoundElev);
	}

	/**
	 * Boundaries must ascend. Returns i where boundary[i] < forebay <= boundary[i+1]. Example:
	 * {0,10,20,30} with 25 or 35 gives 2, and with -5 or exactly 0 gives 0.
	 */
	private int findLayerForElevation(double[] boundaryElevs, double forebayElev)
	{
		int largestButNotCount = boundaryElevs.length -1;

		if(forebayElev < boundaryElevs[0])
			return 0;
		if(forebayElev > boundaryElevs[largestButNotCount])
			return largestButNotCount-1;
		
		for (int i = 0; i < largestButNotCount; i++)
		{
			if(forebayElev > boundaryElevs[i] && forebayElev <= boundaryElevs[i+1])
			{
				return i;
			}
		}
		return 0;
    }

	/**
	 * Max or min intake for this wq control device. E.g. if not a top intake
	 * then much go from control device elev to top of pool or representitive
	 * elevation for that, or for a headwater intake gate check against top of
	 * pool or represents elevation for0 that
	 * 
	 * @param maxIntake
	 * @return max or min op elevation
	 */
	private double getWQCDOpElevation(RunTimeStep step, boolean maxIntake)
	{
		ReservoirElement element = getController().getReservoirOp().getReservoirElement();
		double lowestPossMax = RssWQGeometry.getReservoirMinElevation(element); //lowest possible op elevation
		double opElev = Double.NaN;
		double forebayElev = element.getStorageFunction().getElevation(step);
		if (waterControlDevice instanceof ContinuousIntakeControlDevice)
		{
			ContinuousIntakeControlDevice contIntakeDevice = (ContinuousIntakeControlDevice) waterControlDevice;
			boolean useElevation = maxIntake
				? contIntakeDevice.useElevationForMaxIntake() : contIntakeDevice.useElevationForMinIntake();

			double elev;
			// Either an absolute elevation, or a depth below the forebay. Example: forebay 500
			// with intake 20 gives 480.
			if (useElevation)
			{
				elev = maxIntake ? contIntakeDevice.getMaxIntake() : contIntakeDevice.getMinIntake();
			}
			else
			{
				elev = forebayElev - (maxIntake
					? contIntakeDevice.getMaxIntake() : contIntakeDevice.getMinIntake());
			}
			opElev = elev;
			String errorMsg = "";
			if(maxIntake && (opElev < lowestPossMax))
			{
				errorMsg = WqI18n.getMessage("WQOpRule.EvalRule.HighIntake.Error").getText();
			}
			else if(!maxIntake && opElev > forebayElev)
			{
				errorMsg = WqI18n.getMessage("WQOpRule.EvalRule.LowIntake.Error").getText();
			}
			if(!errorMsg.isEmpty())
			{
				logger.log(Level.WARNING, errorMsg);
				getNetwork().printWarningMessage(errorMsg);
			}
			// After any warning, the value is still forced between the reservoir minimum elevation
			// and the forebay.
			opElev = Math.min(Math.max(opElev, lowestPossMax), forebayElev);  //make this the full reservoir pool
		}
		return opElev;
	}

    public WaterControlDevice getWaterControlDevice()
    {
        return waterControlDevice;
    }

	@Override
    public Vector getActiveTSRecordProxies(Vector proxies, int interval)
    {
        if (proxies == null)
            proxies = new Vector();
        //Below will look for release if in a release func rule
        proxies = super.getActiveTSRecordProxies(proxies, interval);
        
        // The VID_OPRULE_WQCD_ELEV series proxy is offered only for interval 0 and is never added twice.
        if(interval == 0)
        {
            TSRecordProxy trp = getTSRecordProxy(VID_OPRULE_WQCD_ELEV);//if switch to supporting IRREG change this to supported types
            if (trp != null && !proxies.contains(trp))
                proxies.addElement(trp);
        }
        return proxies;
    }

	@Override
    public void updateTSProxyList()
    {
        super.updateTSProxyList();

        String tsProxyFileName = getTSProxyName();
        TSRecordProxy trp =  getTSRecordProxy(tsProxyFileName, VID_OPRULE_WQCD_ELEV);
        // Creates the VID_OPRULE_WQCD_ELEV proxy only if it does not exist yet.
        if (trp == null)
        {
            addTSRecordProxy(tsProxyFileName, VID_OPRULE_WQCD_ELEV);
        }
    }

    @Override
	public Object getFieldObject(Field field)
	{
		// Reflection access; fields this class cannot reach are handed to the superclass.
		try
		{
			return field.get(this);
		}
		catch (IllegalAccessException e)
		{
			return super.getFieldObject(field);
		}
	}

    @Override
	public boolean setFieldObject(Field field, Object object)
	{
		try
		{
			field.set(this, object);
			return true;
		}
		catch (IllegalAccessException e)
		{
			return super.setFieldObject(field, object);
		}
        catch (IllegalArgumentException e)
        {
            return super.setFieldObject(field, object);
        }
	}

}
