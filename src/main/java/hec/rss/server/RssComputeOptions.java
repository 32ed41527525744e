/*
 * Holds the tuning settings for one simulation compute: the pass count, the storage-calculation
 * tolerance and step counts, the induced-surcharge iteration limit, the rate-of-change look-ahead
 * and tolerance settings, and several behaviour flags. Every value starts from a default constant.
 * Two reset methods restore separate groups: setDefaults covers the pass, storage and flag
 * settings, and resetROCDefaults covers only the rate-of-change group. The validating setters drop
 * or clamp out-of-range input, while the other setters store whatever they are given. outputReport
 * writes a subset of the settings as string attributes on a report element.
 */
package hec.rss.server;

import hec.clientapp.client.ClientApp;
import hec.properties.HECProperties;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;

import java.io.Serializable;

import org.jdom.Element;

public class RssComputeOptions implements AltInputReportInfc, Serializable
	{
	public static final int DEFAULT_MINPASSES = 2;
	public static final double DEFAULT_STORERRTOL = 1E-005;
	public static final int DEFAULT_STORSUBSTEPS = 200;
	public static final int DEFAULT_STORSAVSTEPS = 20;
	public static final int DEFAULT_INDUCED_SURCHARGE_ITERATIONS = 50;
	public static final boolean DEFAULT_SAVERELEASETOGUIDECURVE = false;
	public static final boolean DEFAULT_NOSYSHYDROROUTINGSTEPS = false;

	public int minComputePasses = DEFAULT_MINPASSES;		// minimum number of compute passes to perform
	public double storCalcErrTolFac = DEFAULT_STORERRTOL;		// storage elevation calculation error factor
	public int storCalcSubSteps = DEFAULT_STORSUBSTEPS;		// max number of sub-steps for the storage calculation
	public int storCalcSavSteps = DEFAULT_STORSAVSTEPS;		// number of steps between saving results
	public boolean	_saveReleaseToGuideCurve = DEFAULT_SAVERELEASETOGUIDECURVE; // flags a DSS write of release to guide curve
	/**
	 * setDefaults does not reset this limit, so a value stored through
	 * setInducedSurchargeMaxIterations stays until it is set again.
	 */
	public int _inducedSurchargeMaxIterations = DEFAULT_INDUCED_SURCHARGE_ITERATIONS;
	
	public boolean	_noSysHydroRoutingSteps = DEFAULT_NOSYSHYDROROUTINGSTEPS;
	
// restore the default compute settings
	public void setDefaults()
		{
		// Only the pass, storage and flag settings are restored here; the rate-of-change group
		// keeps its values until resetROCDefaults is called.
		minComputePasses = DEFAULT_MINPASSES;
		storCalcErrTolFac = DEFAULT_STORERRTOL;
		storCalcSubSteps = DEFAULT_STORSUBSTEPS;
		storCalcSavSteps = DEFAULT_STORSAVSTEPS;
		_saveReleaseToGuideCurve = DEFAULT_SAVERELEASETOGUIDECURVE;
		_noSysHydroRoutingSteps	= DEFAULT_NOSYSHYDROROUTINGSTEPS;
		// The field and its default are declared near the end of the class, which Java allows
		// because both are members of the class.
		_invalidGVisError = DEFAULT_INVALIDGVISERROR;
		}

	public int getDefaultMinComputePasses()
		{
		return DEFAULT_MINPASSES;
		}

	public int getMinComputePasses()
		{
		return minComputePasses;
		}

	public void setMinComputePasses(int i)
		{
		// The previous value stays: after setMinComputePasses(3) then setMinComputePasses(0), the
		// count is still 3.
		if (i <= 0) return; // invalid value is ignored
		minComputePasses = i;
		}

	public double getDefaultStorCalcErrTolFac()
		{
		return DEFAULT_STORERRTOL;
		}

	public double getStorCalcErrTolFac()
		{
		return storCalcErrTolFac;
		}

	public void setStorCalcErrTolFac(double d)
		{
		// Zero is rejected as well as negatives, so the tolerance stays strictly positive.
		if (d <= 0) return; // invalid value is ignored
		storCalcErrTolFac = d;
		}

	public int getDefaultStorCalcSavSteps()
		{
		return DEFAULT_STORSAVSTEPS;
		}

	public int getStorCalcSavSteps()
		{
		return storCalcSavSteps;
		}

	public void setStorCalcSavSteps(int i)
		{
		// Unlike the other validating setters, this one clamps instead of ignoring:
		// setStorCalcSavSteps(0) or setStorCalcSavSteps(-5) stores 1, so the value is always at
		// least 1.
		if (i <= 0)
			{
			i = 1;
			}
		storCalcSavSteps = i;
		}

	public int getDefaultStorCalcSubSteps()
		{
		return DEFAULT_STORSUBSTEPS;
		}

	public int getStorCalcSubSteps()
		{
		return storCalcSubSteps;
		}

	public void setStorCalcSubSteps(int i)
		{
		// Only 2 or more is accepted: setStorCalcSubSteps(1) leaves the previous value in place,
		// for example the default 200.
		if (i < 2) return; // invalid value is ignored
		storCalcSubSteps = i;
		}
	  @Override
	  public void outputReport(AlternativeInputReport report, Element element) {
		      // Each value is written as a string attribute on the element. The save-step count,
		      // the induced-surcharge limit and the rate-of-change settings are not written.
		      element.setAttribute("Minimum_Number_of_Compute_Passes", Integer.toString(minComputePasses));
		      element.setAttribute("Error_Tolorance_Factor_for_Storage_Calculation", Double.toString(storCalcErrTolFac));
		      element.setAttribute("Max_sub-steps_for_Storage_Calculation", Integer.toString(storCalcSubSteps));
		      element.setAttribute("Save_Release_to_Guide_Curve_DSS", Boolean.toString(saveReleaseToGuideCurve()));      
		      element.setAttribute("No_Sys_Hydro_Routing_Steps", Boolean.toString(noSysHydroRoutingSteps()));
		      element.setAttribute("Invalid_GobalVariable_is_Error", Boolean.toString(invalidGlobalVariableIsError()));
		      // The testing attribute is added only when the application has properties and the
		      // JVM system property computeTesting is "true" (Boolean.getBoolean reads a system
		      // property). Its value is then taken from the computeTestingEnabled application
		      // property.
		      HECProperties props = ClientApp.app().getProperties();
		      if (props != null && Boolean.getBoolean("computeTesting"))
		        element.setAttribute("Enable_Compute_Testing_Options", props.getProp("computeTestingEnabled"));

		  }

	// flags a DSS write of release to guide curve
	public boolean saveReleaseToGuideCurve()
		{
		return _saveReleaseToGuideCurve;
		}

	public void setSaveReleaseToGuideCurve(boolean f)
		{
		_saveReleaseToGuideCurve = f;
		}
	

	public void setNoSysHydroRoutingSteps(boolean value)
		{
		_noSysHydroRoutingSteps = value;
		}

	public boolean noSysHydroRoutingSteps()
		{
		return _noSysHydroRoutingSteps;
		}


// rate of change settings
private boolean _considerROC = defaultConsiderROC;
/**
 * These instance fields take their starting values from the static defaults declared below. The
 * forward reference works because static fields are set when the class is initialized, before any
 * instance exists.
 */
private boolean _useLookAhead = defaultUseLookAhead;
private boolean _iterateNonConstantROC = defaultIterateNonConstantROC;
private double _minLookAheadDays = defaultMinLookAheadDays;
private double _maxLookAheadDays = defaultMaxLookAheadDays;
private int _maxIterNonConstROC = defaultMaxIterNonConstROC;
private double _flowTol = defaultFlowTol;
private double _storTol = defaultStorTol;

// defaults
private static boolean defaultConsiderROC = true;
/**
 * The defaults are static but not final, and within this class they are only read, when fields are
 * initialized and by resetROCDefaults.
 */
private static boolean defaultUseLookAhead = true;
private static boolean defaultIterateNonConstantROC = true;
private static double defaultMinLookAheadDays = 3.0;
private static double defaultMaxLookAheadDays = 14.0;
private static int defaultMaxIterNonConstROC = 20;
private static double defaultFlowTol = 1.E-6;
private static double defaultStorTol = 1.E-6;

/**
 * Restores only the rate-of-change group; the pass, storage and flag settings are restored by
 * setDefaults instead.
 */
public void resetROCDefaults()
	{
	_considerROC = defaultConsiderROC;
	_useLookAhead = defaultUseLookAhead;
	_iterateNonConstantROC = defaultIterateNonConstantROC;
	_minLookAheadDays = defaultMinLookAheadDays;
	_maxLookAheadDays = defaultMaxLookAheadDays;
	_maxIterNonConstROC = defaultMaxIterNonConstROC;
	_flowTol = defaultFlowTol;
	_storTol = defaultStorTol;
	}

public boolean getConsiderROC()
	{
	return _considerROC;
	}

public void setConsiderROC(boolean value)
	{
	_considerROC = value;
	}

public boolean getUseLookAhead()
	{
	return _useLookAhead;
	}

public void setUseLookAhead(boolean value)
	{
	_useLookAhead = value;
	}

public boolean getIterateNonConstantROC()
	{
	return _iterateNonConstantROC;
	}

public void setIterateNonConstantROC(boolean value)
	{
	_iterateNonConstantROC = value;
	}

public double getMinLookAheadDays()
	{
	return _minLookAheadDays;
	}

/**
 * The rate-of-change setters store values as given, without range checks like those on the storage
 * setters above.
 */
public void setMinLookAheadDays(double value)
	{
	_minLookAheadDays = value;
	}

public double getMaxLookAheadDays()
	{
	return _maxLookAheadDays;
	}

public void setMaxLookAheadDays(double value)
	{
	_maxLookAheadDays = value;
	}

public int getMaxIterNonConstROC()
	{
	return _maxIterNonConstROC;
	}

public void setMaxIterNonConstROC(int value)
	{
	_maxIterNonConstROC = value;
	}

public double getFlowTol()
	{
	return _flowTol;
	}

public void setFlowTol(double value)
	{
	_flowTol = value;
	}

public double getStorTol()
	{
	return _storTol;
	}

public void setStorTol(double value)
	{
	_storTol = value;
	}

/**
 * Stored without validation, and kept across setDefaults.
 */
public void setInducedSurchargeMaxIterations(int iterations)
	{
	_inducedSurchargeMaxIterations = iterations;
	}

public int getInducedSurchargeMaxIterations()
	{
	return _inducedSurchargeMaxIterations;
	}

/**
 * setDefaults resets this flag, and outputReport writes it under the attribute
 * Invalid_GobalVariable_is_Error.
 */
private boolean _invalidGVisError 		= false;
private static final boolean DEFAULT_INVALIDGVISERROR = false;

public boolean invalidGlobalVariableIsError()
	{
	return _invalidGVisError;
	}

public void setInvalidGlobalVariableIsError(boolean flag)
	{
	_invalidGVisError = flag;
	}


	}
