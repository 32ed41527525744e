package hec.rss.model;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.model.TSRecordProxy;
import hec.data.Parameter;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.io.AsciiSerializable;
import hec.model.Interpolate;
import hec.model.PairedValues;
import hec.model.PairedValuesExt;
import hec.model.RunTimeStep;
import hec.rss.RssRmiWorkspace;
import hec.rss.model.reports.AlternativeInputReport;
import hec.rss.server.RssComputeOptions;
import hec.util.XMLUtilities;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;

import rma.util.RMAConst;

public class InducedSurchargeOpRule extends OpRule implements AsciiSerializable, Serializable, Cloneable {

    private InflowTimeSeriesOptionModel _inflowTimeSeriesOption;
    private OutletUsageModel _outletUsage;

    IndependentVariable _independentVariable;
    IndependentVariable _tableLookupIndependentVariable;
    private boolean _useTableLookupIndependentVariable = false;

    /**
     * Compute-time series are rebuilt by initializeCompute and are not serialized.
     */
    private transient doubleArrayContainer outputElevationSeries;
    private transient doubleArrayContainer outputNetInflowSeries;
    private transient doubleArrayContainer outputRateOfRiseSeries;
    private transient doubleArrayContainer releaseSeries;
    private transient doubleArrayContainer storageInflowSeries;
    private transient doubleArrayContainer storageElevationSeries;

    private transient AdjustableFlow releaseAdjustableFlow;
    private transient Element releaseElement;
    private transient double priorRelease = 0.0;
    private transient double previousRelease = 0.0;
    private transient double peakRelease = 0.0;
    private transient HecTime currentTime;
    transient double savedPriorReleases[];
    transient double savedPeakReleases[];

    private PairedValues _surchargeCurve = new PairedValues();

    /**
     * NEGATIVE_INFINITY marks a value as not set.
     */
    private double _recessionConst = Double.NEGATIVE_INFINITY;
    private double _minDischarge = Double.NEGATIVE_INFINITY;
    private double _topOfFCPool = Double.NEGATIVE_INFINITY;
    private double _thresholdTime = Double.NEGATIVE_INFINITY;
    /**
     * Default is PEAK_RELEASE.
     */
    private int _fallingPoolOption = 3;

    private double _ratio = Double.NEGATIVE_INFINITY;
    private double _ratioPeriod = Double.NEGATIVE_INFINITY;
    private double _inflowAvgPeriod = Double.NEGATIVE_INFINITY;

    private PairedValuesExt _userDefinedIsCurves = new PairedValuesExt();
    private double[] _inflowsForCurves;
    private boolean _useUserDefinedIsCurves = false;
    private boolean _userCurvesAreRateOfRise = false;
    private double _rateOfRisePeriod;

    private transient PairedValuesExt userCurves = new PairedValuesExt();
    private transient double[] curveMinElevations;
    private transient double minCurveRelease = 0.0;
    private transient double[] curveInflowBreakpoints;

    private PairedValuesExt _userDefinedRateOfRiseCurves = new PairedValuesExt();
    private PairedValuesExt _userDefinedFuncOfInflowCurves = new PairedValuesExt();
    private double[] _rateOfRiseForCurves;
    private double[] _reservoirInflowsForCurves;

    private double[] _plotInflows;
    private double[] _plotRateOfRise;
    private double _rateOfRiseLookbackHours = 1.0;

    private boolean _useRateOfRise;

    private double[] _inflowValues;

    public static final int UNDEF_OPTION = -1;
    public static final int RATIO_OF_INFLOW = 0;
    public static final int AVG_RELEASE_AND_INFLOW = 1;
    public static final int PEAK_GATE_OPENING = 2;
    public static final int PEAK_RELEASE = 3;

    static {
        FluentLogger.forEnclosingClass();
    }

    public InducedSurchargeOpRule() {
        super();
        this.init();
    }

    /**
     * Constructor.
     * @param ruleName
     */
    public InducedSurchargeOpRule(String ruleName) {
        super(ruleName);
        this.init();
    }

    /**
     * Computes either the operation limit or the stage hydrograph value
     * depending on whether this operations rule governs (is the limiting rule).
     *
     * @param step the time step
     * @param index the operating criteria index
     */
    @Override
    public void evaluateLimits(RunTimeStep step, int index) {
        int unitSystem = getUnitSystem();
        // Reads the previous step's values, clamped to index 0 on the first step.
        int timeStepIndex = step.step - 1;
        if (timeStepIndex < 0) {
            timeStepIndex = 0;
        }

        // Two steps back, so the rate of rise spans the previous step. Also clamped at 0.
        int rocTimeStepIndex = step.step - 2;
        if (rocTimeStepIndex < 0) {
            rocTimeStepIndex = 0;
        }

        double previousRelease = releaseSeries.array[timeStepIndex];
        currentTime = step.getHecTime();
        Storage storageFunction = _controller.getElementOp().getOperationsElement().getStorageFunction();
        double independentValue = _independentVariable.evaluateTSFunction(step, this.storageInflowSeries.array);
        double pool = this.storageElevationSeries.array[timeStepIndex];
        this.outputNetInflowSeries.array[step.step] = independentValue;
        this.outputElevationSeries.array[step.step] = pool;

        // Pool is not falling
        if (!reservoirFalling(step, _thresholdTime)) {
            double rate = 0.0;
            double qNew;

            if (_useUserDefinedIsCurves) {
                if (_userCurvesAreRateOfRise) {
                    // Rate of rise per hour over the last step. A 0.5 rise over a 30-minute step
                    // gives 60*0.5/30 = 1.0.
                    rate = 60.0 * (pool - this.storageElevationSeries.array[rocTimeStepIndex]) / step.getTimeStepMinutes();
                    this.outputRateOfRiseSeries.array[step.step] = rate;
                    this.previousRelease = previousRelease;
                    qNew = computeReleaseFromEsrdRateOfRise(pool, independentValue, rate);
                } else {
                    double userCurveIndependentValue = independentValue;

                    // if we have a table lookup-flow should always use whatever time series has been specified
                    if (_useTableLookupIndependentVariable && null != _tableLookupIndependentVariable) {
                        userCurveIndependentValue = _tableLookupIndependentVariable.evaluateTSFunction(step);
                    }
                    this.previousRelease = previousRelease;
                    qNew = computeReleaseFromUserCurves(pool, userCurveIndependentValue);
                }
                // When the user curves give no release but the previous limit is valid, the
                // previous limit carries on.
                if (qNew == -Float.MAX_VALUE && RMAConst.isValidValue(limitSeries.array[timeStepIndex])) {
                    qNew = limitSeries.array[timeStepIndex];
                }
            } else {
                qNew = computeReleaseFromSurchargeFunction(pool, independentValue);
            }

            // No surcharge release could be computed
            if (qNew == -Float.MAX_VALUE) {
                peakRelease = 0.0;
                this.previousRelease = 0.0;
                limitSeries.array[step.step] = -Float.MAX_VALUE;

            } else {
                // Never go below the limit of the previous step
                if (RMAConst.isValidValue(limitSeries.array[timeStepIndex])) {
                    if (limitSeries.array[timeStepIndex] > qNew) {
                        qNew = limitSeries.array[timeStepIndex];
                    }
                }
                priorRelease = Double.NEGATIVE_INFINITY;
                // The last rising-pool release becomes the peak that the falling-pool options and
                // the curve fallbacks cap to or hold.
                peakRelease = qNew;
                this.previousRelease = previousRelease;

                limitSeries.array[step.step] = qNew;
            }
            return;
        }
        if (_useUserDefinedIsCurves && _userCurvesAreRateOfRise) {
            outputRateOfRiseSeries.array[step.step] = -Float.MAX_VALUE;
        }
        boolean reservoirInducedSurchargeActive = false;
        // A falling pool keeps a surcharge release only if the previous step had a valid positive
        // limit.
        if (RMAConst.isValidValue(limitSeries.array[timeStepIndex]) && limitSeries.array[timeStepIndex] > 0) {
            reservoirInducedSurchargeActive = true;
        }

        // Without a valid top of flood control pool, the first elevation on the surcharge curve is
        // the threshold.
        double effectiveInducedSurchareElevation = _topOfFCPool;
        if (!RMAConst.isValidValue(_topOfFCPool)) {
            effectiveInducedSurchareElevation = _surchargeCurve.getXValue(0);
        }

        if (pool > effectiveInducedSurchareElevation && reservoirInducedSurchargeActive) {

            // Falling pool is above top of flood control.
            double baseGateDischargeRate = 0.0;
            double newRelease;

            if (_fallingPoolOption == RATIO_OF_INFLOW) {
                double ratio = _ratio;
                // A missing or non-positive ratio falls back to 1.
                if (ratio <= 0. || !RMAConst.isValidValue(ratio)) ratio = 1.;
                double flowValue1 = ratio * averageInflow(step, _ratioPeriod);

                newRelease = flowValue1;
                // Falling-pool releases are capped at the peak release.
                if (newRelease > peakRelease) {
                    newRelease = peakRelease;
                }

            } else if (_fallingPoolOption == AVG_RELEASE_AND_INFLOW) {
                double flowValue2 = averageInflow(step, _inflowAvgPeriod);
                // Mean of the averaged inflow and the previous step's release. With 800 and 1200
                // it is 1000, and then the peak cap applies.
                double avg = 0.5 * (flowValue2 + previousRelease);

                newRelease = avg;
                if (newRelease > peakRelease) {
                    newRelease = peakRelease;
                }

            } else if (_fallingPoolOption == PEAK_GATE_OPENING) {
                //The estimated base discharge for time step T
                baseGateDischargeRate = _controller.getFlowForPrevGateHeight(step, pool);

                //The estimated elevation at the end of time step T if the previous
                //base discharge for time step T is used
                double eopElev = estimateEOPElevation(step, storageFunction, pool, baseGateDischargeRate, true);

                //The estimated base discharge for time step T+1
                newRelease = _controller.getFlowForPrevGateHeight(step, eopElev);

            } else if (_fallingPoolOption == PEAK_RELEASE) {

                //Force the base discharge to be the peak release
                newRelease = peakRelease;
            } else {
                // An unknown option gives zero release.
                newRelease = 0.0;
            }
            limitSeries.array[step.step] = newRelease;
            return;
        }
        // Below the threshold, or with no active release, the surcharge operation ends and the
        // peak is cleared.
        peakRelease = 0.0;
        limitSeries.array[step.step] = -Float.MAX_VALUE;
        return;

    }

    /**
     * Computes the induced surcharge spillway discharge at a given reservoir
     * water surface elevation and reservoir inflow.
     *
     * @param waterSurfaceElevation - Pool
     * @param inflow - reservoir inflow
     * @return the spillway rate, or -Float.MAX_VALUE if no surcharge release applies
     */
    private double computeReleaseFromSurchargeFunction(double waterSurfaceElevation, double inflow) {
        Storage storageFunction = _controller.getElementOp().getOperationsElement().getStorageFunction();
        int unitSystem = getUnitSystem();
        double unitConversionFromYUnitToAf = 1.;
        if (unitSystem == 2) {
            unitConversionFromYUnitToAf = 0.028344671201814057;
        }

        // If the minimum surcharge spillway discharge is below this value
        // the logarithmic recession term is not used
        double dischargeZeroEffective = 1. * unitConversionFromYUnitToAf;

        double dt = 60.0 * 60.0;
        double Ks = dt * _recessionConst;

        //The minimum surcharge spillway discharge
        double kqmin = _surchargeCurve.getYValue(0);

        //Storage at the elevation of the minimum surcharge discharge
        double vvreg = storageFunction.elevationToStorage(_surchargeCurve.getXValue(kqmin));
        // Without the log term the storage offset is just Ks times the inflow.
        double dqdt = Ks * inflow;
        double adqdt = 0.;
        // The log recession term is used only when the first curve discharge exceeds the
        // zero-effective threshold. This also keeps the log argument away from a zero denominator.
        if (kqmin > dischargeZeroEffective) {
            adqdt = Ks * (inflow - kqmin * (1. + Math.log(inflow / kqmin)));
            dqdt = adqdt;
        }
        // The storage offset is turned back into volume with Storage.DSDT_TO_Q before it is
        // subtracted.
        double recessionElevation = storageFunction.storageToElevation(vvreg - dqdt / Storage.DSDT_TO_Q);

        // Surcharge spillway discharge is invalid if
        // 1) the recession elevation is above the pool
        // 2) inflow is less than the minimum surcharge discharge
        if ((recessionElevation > waterSurfaceElevation) || (inflow < kqmin)) {
            return -Float.MAX_VALUE;
        }

        double discharge = getDischargeValue(inflow, waterSurfaceElevation);

        return discharge;
    }

    @Override
    public OpValue getOpValue(RunTimeStep step) {
        // A step whose limit is not a valid value produces no operation value.
        if(!RMAConst.isValidValue(limitSeries.array[step.step])){
            return null;
        }
        OpValue value = new OpValue();
        value.type = 0;
        value.value = limitSeries.array[step.step];
        return value;
    }

    private void init() {
        _surchargeCurve = new PairedValues();
        _independentVariable = new IndependentVariable(3);
    }

    protected boolean initOtherIndependentVariable(IndependentVariable independentVar) {
        RssSystem useThisSystem = getSystem();
        if (useThisSystem == null) {
            return false;
        }

        if (independentVar == null) {
            useThisSystem.printErrorMessage("InducedSurchargeOpRule.initializeCompute(" + getName() + "): Function is not defined");
            return false;
        }
        return independentVar.initializeCompute(useThisSystem, this);
    }

    /***** Setter Methods *****/
    public void setInflowValues(double[] inflowValues) {
        if (inflowValues == null) {
            return;
        }

        _inflowValues = new double[inflowValues.length];
        double value;

        for (int i = 0; i < inflowValues.length; i++) {
            value = inflowValues[i];
            // Copying stops at the first NEGATIVE_INFINITY, and the rest of the array stays 0.
            // Input {10, 20, -inf, 40} gives {10, 20, 0, 0}. Null input leaves the stored values
            // unchanged.
            if (value == Double.NEGATIVE_INFINITY) {
                //found a null break out
                return;
            }
            _inflowValues[i] = value;
        }
    }

    public void setRecessionConstant(double recessionConstant) {
        _recessionConst = recessionConstant;
    }

    public void setTopOfFloodControlPool(double topFCPool) {
        _topOfFCPool = topFCPool;
    }

    public void setFallingPoolThresholdTime(double thresholdTimetimeWindow) {
        _thresholdTime = thresholdTimetimeWindow;
    }

    public void setFallingPoolOption(int fallingPoolOption) {
        _fallingPoolOption = fallingPoolOption;
    }

    public void setRatio(double ratio) {
        _ratio = ratio;
    }

    public void setRatioPeriod(double ratioPeriod) {
        _ratioPeriod = ratioPeriod;
    }

    public void setInflowAvgPeriod(double inflowPeriod) {
        _inflowAvgPeriod = inflowPeriod;
    }

    public void setSurchargeCurve(PairedValues surchargeCurve) {
        _surchargeCurve.setParamXId(Parameter.PARAMID_ELEV);
        _surchargeCurve.setParamYId(Parameter.PARAMID_FLOW);
        _surchargeCurve = surchargeCurve;
    }

    public void setPlotInflowValues(double[] plotInflows) {
        _plotInflows = plotInflows;
        if (_plotInflows != null) {
            // Setting plot inflows switches off rate of rise, and setting plot rates switches it
            // on. Null leaves the flag as it was.
            _useRateOfRise = false; // if we are using inflow we are not using roc
        }
    }

    public void setPlotRateOfRiseValues(double[] plotRateOfRise) {
        _plotRateOfRise = plotRateOfRise;
        if (_plotRateOfRise != null) {
            _useRateOfRise = true; // if we are using roc we are not using inflow
        }
    }

    public void setPlotRateOfRiseLookbackHours(double rateOfRiseLookBackHours) {

        _rateOfRiseLookbackHours = rateOfRiseLookBackHours;
    }

    public void setUseRateOfRise(boolean use) {
        _useRateOfRise = use;
    }


    public void setOutletUsageModel(OutletUsageModel inMdl) {
        _outletUsage = inMdl;
    }

    public void setTimeSeriesOptionModel(InflowTimeSeriesOptionModel inMdl) {
        _inflowTimeSeriesOption = inMdl;
    }

    @Override
    public boolean setFieldObject(Field field, Object value) {
        // Fields this class cannot set are passed to the parent.
        try {
            field.set(this, value);
            return true;
        } // end try
        catch (IllegalAccessException ex) {
            //continue and try in parent
        }
        catch (IllegalArgumentException ex) {
            //continue and try in parent
        }

        return super.setFieldObject(field, value);
    }

    /***** Getter Methods *****/
    public double[] getInflowValues() {
        return _inflowValues;
    }

    public double getRecessionConstant() {
        return _recessionConst;
    }

    public double getTopOfFloodControlPool() {
        return _topOfFCPool;
    }

    public double getFallingPoolThresholdTime() {
        return _thresholdTime;
    }

    public int getFallingPoolOption() {
        return _fallingPoolOption;
    }

    public double getRatio() {
        return _ratio;
    }

    public double getRatioPeriod() {
        return _ratioPeriod;
    }

    public double getInflowAvgPeriod() {
        return _inflowAvgPeriod;
    }

    public PairedValues getSurchargeCurve() {
        // Each read stamps the current unit system and the elevation and flow parameters onto the
        // curve.
        _surchargeCurve.setUnitSystem(getUnitSystem());
        _surchargeCurve.setParamXId(Parameter.PARAMID_ELEV);
        _surchargeCurve.setParamYId(Parameter.PARAMID_FLOW);
        return _surchargeCurve;
    }

    /**
     * Computes the discharge at a given inflow and reservoir elevation by
     * iterating on the induced surcharge curve.
     *
     * @param inflow The reservoir inflow.
     * @param waterSurfaceElevation The current reservoir water surface elevation.
     *
     * @return The discharge; the inflow if the iteration did not converge.
     */
    public double getDischargeValue(double inflow, double waterSurfaceElevation) {
        double unitConversionFromYUnitToAf = 1.;
        int unitSystem = getUnitSystem();
        if (unitSystem == 2) {
            unitConversionFromYUnitToAf = 0.028344671201814057;
        }

        // Iteration has converged when successive discharges differ by less than this
        double insignificantQ = 1. * unitConversionFromYUnitToAf;
        Storage storageFunction = _controller.getElementOp().getOperationsElement().getStorageFunction();

        // A is the storage at the current pool. It is passed unchanged to every residual
        // evaluation.
        double A = storageFunction.elevationToStorage(waterSurfaceElevation);
        double minDischarge = _surchargeCurve.getYValue(0);

        double qe;
        double lastQ;
        double newQ = 0.0;
        double upperQ;
        double lowerQ;
        double newF;
        double fUpper;
        double fLower;

        // Make a copy of the inflow (I) because this value is constant throughout the computation.
        double I = inflow;

        // At or above the last elevation on the curve the iteration is skipped and the release
        // equals the inflow. Log level 7 or higher adds a trace.
        if (waterSurfaceElevation >= _surchargeCurve.getXValue(_surchargeCurve.size() - 1)) {
            ReservoirElement wsre = (ReservoirElement) _controller.getElementOp().getOperationsElement();
            double damOutflow = wsre.getTotalCompositeRelease(waterSurfaceElevation);
            if (getNetwork().getRssRun() != null && getNetwork().getRssRun().getLogLevel() >= 7) {
                String wsreLoc = _controller.getElementOp().getOperationsElement().getName();
                getNetwork().printLogMessage("Reservoir elevation beyond definition of");
                getNetwork().printLogMessage("Induced surcharge curve for " + wsreLoc);
                getNetwork().printLogMessage("    Date/Time = " + currentTime);
                getNetwork().printLogMessage("    Inflow = " + inflow);
                getNetwork().printLogMessage("    Elev   = " + waterSurfaceElevation);
                getNetwork().printLogMessage("  Release will be set to inflow.");
                getNetwork().printLogMessage("    Qout   = " + inflow + "\n");
            }
            return inflow;
        }

        // Initial guess for discharge
        lowerQ = 0.250 * I;
        qe = _surchargeCurve.interpolate(waterSurfaceElevation);
        if (qe > lowerQ) {
            lowerQ = qe;
        }
        // When the curve already asks for more than the inflow, no iteration is done. The release
        // is held at the larger of the inflow and the peak release.
        if (qe > I) {
            double highestRelease = I;
            if (peakRelease > I) {
                highestRelease = peakRelease;
            }
            printCurveDischargeMessages("", I, qe, waterSurfaceElevation, highestRelease);
            return highestRelease;
        }

        lastQ = lowerQ;
        upperQ = lowerQ;
        // The upper bound is the lower bound moved by one residual. It is then kept at or above
        // the curve minimum and at or below 95% of the inflow.
        double delq = fq(A, I, storageFunction, lowerQ);
        upperQ += delq;

        if (upperQ < minDischarge) {
            upperQ = minDischarge;
        }
        if (upperQ > 0.95 * I) {
            upperQ = 0.95 * I;
        }
        // Equal bounds would give equal residuals and a zero denominator in the update, so the
        // upper bound is moved 10% above the lower one.
        if (upperQ == lowerQ) {
            upperQ = 1.1 * lowerQ;
        }
        fLower = fq(A, I, storageFunction, lowerQ);
        fUpper = fq(A, I, storageFunction, upperQ);
        boolean converged = false;
        int maxIteration = getGlobalMaxIteration();
        int maxIter = maxIteration;
        // Secant / false position iteration, limited so we don't get caught in a loop.
        for (int k = 0; k < maxIteration; k++) {
            // False position step: the secant through the two bracket points is cut at zero. With
            // lowerQ 100, upperQ 200, fLower 50 and fUpper -50 the new guess is 150. When the two
            // residuals are equal the division has no finite result, which is why the bracket is
            // widened before the loop.
            newQ = lowerQ - fLower * ((upperQ - lowerQ) / (fUpper - fLower));

            if (newQ < minDischarge) {
                newQ = minDischarge;
            }

            // Convergence is if deltaQ is very small
            if (Math.abs(lastQ - newQ) < insignificantQ) {
                converged = true;
                maxIter = k;
                break;
            }

            newF = fq(A, I, storageFunction, newQ);
            double ftest = fLower * newF;

            // A negative product means the residual changed sign between the lower bound and the
            // new guess, so the new guess replaces the upper bound. Otherwise it replaces the
            // lower bound, and the root stays bracketed.
            if (ftest < 0) { // root lies between lower and new discharge
                upperQ = newQ;
                fUpper = newF;
            } else {
                lowerQ = newQ;
                fLower = newF;
            }

            lastQ = newQ;
        }

        // A run that does not converge returns the inflow. maxIter then still holds the configured
        // limit.
        if (converged == false) {
            String wsreLoc = _controller.getElementOp().getOperationsElement().getName();
            getNetwork().printLogMessage("Induced surcharge did not converge for " + wsreLoc);
            getNetwork().printLogMessage("    Date/Time = " + currentTime);
            getNetwork().printLogMessage("    Inflow = " + inflow);
            getNetwork().printLogMessage("    Elev   = " + waterSurfaceElevation);
            getNetwork().printLogMessage("    N Iter = " + maxIter);
            getNetwork().printLogMessage("  Release will be set to inflow. ");
            getNetwork().printLogMessage("    Qout   = " + inflow + "\n");
            newQ = inflow;
        }

        return newQ;
    }

    private int getGlobalMaxIteration() {
        //get remote workspace
        RssRmiWorkspace remoteWorkspace = (RssRmiWorkspace) getSystem().getWorkspace().getRemote();
        RssComputeOptions computeOptions;
        StringBuffer sb;
        // Without a remote workspace, or when the server call fails, 50 iterations are used and an
        // error is printed.
        if (remoteWorkspace == null) {
            getSystem().printErrorMessage("An error occurred while trying to get the "
                    + "Global Induced Surcharge Max Iteration Option.\nA defualt value "
                    + "of 50 iterations will be used.");
            return 50;
        } else {
            try {
                //get the compute options
                computeOptions = remoteWorkspace.getRssComputeOptions();
            } catch (RemoteException exception) {
                sb = new StringBuffer("An error occurred while trying to get the"
                        + " Global Induced Surcharge Max Iteration Option from the server.\nA "
                        + "defualt value of 50 iterations will be used.");
                sb.append(exception.getMessage());
                getSystem().printErrorMessage(sb.toString());
                return 50;
            }
        }

        //return the max induced surcharge iteration option
        return computeOptions.getInducedSurchargeMaxIterations();

    }

    /**
     * Computes the elevation at a given reservoir inflow for
     * the specified spillway discharge.
     *
     * @param inflow - reservoir inflow
     * @param dischargeFromSurchargeCurve - the spillway discharge on the surcharge curve
     * @return the output elevation
     */
    public double getElevationForInflowRelease(double inflow, double dischargeFromSurchargeCurve) {

        // Check if the surcharge curve is valid
        if (_surchargeCurve.size() < 3) {
            return Float.NEGATIVE_INFINITY;
        }

        // Check if surcharge discharge is valid
        double lowestQOnSurchargeCurve = _surchargeCurve.getYValue(0);
        double highestQOnSurchargeCurve = _surchargeCurve.getYValue(_surchargeCurve.size() - 1);

        if (dischargeFromSurchargeCurve < lowestQOnSurchargeCurve || dischargeFromSurchargeCurve > highestQOnSurchargeCurve) {
            return Float.NEGATIVE_INFINITY;
        }

        double dt = 60.0 * 60.0;
        double dpieQ = dt * _recessionConst;
        double storageRateOfChange = 0.;
        // Below 0.001 the log term is dropped and the offset is Ks times the inflow.
        if (dischargeFromSurchargeCurve < 0.001) {
            storageRateOfChange = dpieQ * inflow;
        } else {
            storageRateOfChange = dpieQ * (inflow - dischargeFromSurchargeCurve * (1.0 + Math.log(inflow / dischargeFromSurchargeCurve)));
        }
        double storageRateOfChangeAf = storageRateOfChange;
        int unitCode = getUnitSystem();
        // For any unit system other than 2 the offset is divided by 43560. An offset of 87120
        // becomes 2.0.
        if (unitCode != 2) {
            double unitConversionToCfs = 43560.0;
            storageRateOfChangeAf = storageRateOfChange / unitConversionToCfs;
        }

        // Storage at the elevation of the surcharge discharge
        Storage storageFunction = _controller.getElementOp().getOperationsElement().getStorageFunction();
        double storageTotal = storageFunction.elevationToStorage(_surchargeCurve.getXValue(dischargeFromSurchargeCurve));

        double outputStorage = storageTotal - storageRateOfChangeAf;

        // Convert output storage to elevation
        double stagePlpControl = storageFunction.storageToElevation(outputStorage);

        return stagePlpControl;
    }

    /**
     * Iteratively computes the water surface elevation at a given rate of rise
     * for a given spillway discharge.
     *
     * @param rateOfRiseFt the rate of rise
     * @param dischargeFromSurchargeCurve the spillway discharge on the surcharge curve
     * @return the estimated water surface elevation
     */
    public double getElevationForRateOfRise(double rateOfRiseFt, double dischargeFromSurchargeCurve) {
        // Check if the surcharge curve is valid
        if (_surchargeCurve.size() < 3) {
            return Float.NEGATIVE_INFINITY;
        }

        // Check if surcharge discharge is valid
        double lowestQOnSurchargeCurve = _surchargeCurve.getYValue(0);
        double highestQOnSurchargeCurve = _surchargeCurve.getYValue(_surchargeCurve.size() - 1);
        if (dischargeFromSurchargeCurve < lowestQOnSurchargeCurve
                || dischargeFromSurchargeCurve > highestQOnSurchargeCurve) {
            return Float.NEGATIVE_INFINITY;
        }

        Storage storageFunction = _controller.getElementOp().getOperationsElement().getStorageFunction();

        double expectedReleaseForQroR = dischargeFromSurchargeCurve;
        double currentWaterSurfaceElevationForQroR = _surchargeCurve.getXValue(expectedReleaseForQroR);
        double conversionFactor = 1.0;
        if (getUnitSystem() == 2) {
        	conversionFactor = 0.028344671201814057;
        }
        double epsi = conversionFactor * 0.001;

        double ptm = 360.;
        int maxIteration = getGlobalMaxIteration();
        for (int k = 0; k < maxIteration; k++) {
        	double inflowForQroR = storageFunction.getFlowForRateOfRise(rateOfRiseFt, currentWaterSurfaceElevationForQroR, ptm) + expectedReleaseForQroR;
        	double previousElevation = currentWaterSurfaceElevationForQroR;
        	double waterSurfaceElevationForQroR = getElevationForInflowRelease(inflowForQroR, expectedReleaseForQroR);
        	// damp the update after the first few iterations
        	double damping = 1.0;
        	// Iterations 0 to 3 take the full elevation change, and later ones take half of it.
        	if (k > 3) {
        		damping = 0.5;
        	}
        	double delElev = waterSurfaceElevationForQroR - previousElevation;
        	currentWaterSurfaceElevationForQroR = previousElevation + damping * delElev;
        	// Exits once the undamped change is below 0.001 scaled by the unit factor. Otherwise
        	// the last damped estimate is returned when the iteration limit is reached.
        	if (Math.abs(delElev) < epsi) {
        	    break;
        	}
        }

        return currentWaterSurfaceElevationForQroR;
    }

    public void setUserDefinedIsCurves(PairedValuesExt isCurves, double[] inflowsForCurves) {
        _userDefinedIsCurves = isCurves; // this should be used to do our real time releases
        _inflowsForCurves = inflowsForCurves;
    }

    public PairedValuesExt getUserDefinedIsCurves() {
        return _userDefinedIsCurves;
    }

    public double[] getUserDefinedIsInflows() {
        return _inflowsForCurves;
    }

    public void setUseUserDefinedIsCurves(boolean useUserDefinedIsCurves) {
        _useUserDefinedIsCurves = useUserDefinedIsCurves;
    }

    /**
     * Method for determining if user defined induced surcharge curves are being used.
     * @return <code>true</code> if user defined curves are to be used.
     */
    public boolean getUseUserDefinedIsCurves() {
        return _useUserDefinedIsCurves;
    }

    public void setUserCurvesAreRateOfRise(boolean userCurvesAreRateOfRise) {
        _userCurvesAreRateOfRise = userCurvesAreRateOfRise;
    }

    /**
     * Method for determining if the user defined curves are used with rate of rise.
     * @return <code>true</code> if the user defined curves are with rate of rise.
     */
    public boolean getUserCurvesAreRateOfRise() {
        return _userCurvesAreRateOfRise;
    }

    public void setUserDefinedIsCurvesForRateOfRise(PairedValuesExt isCurves, double[] rateOfRiseForCurves) {
        _userDefinedRateOfRiseCurves = isCurves;
        _rateOfRiseForCurves = rateOfRiseForCurves;

    }

    public PairedValuesExt getUserDefinedIsCurvesForRateOfRise() {
        return _userDefinedRateOfRiseCurves;
    }

    public double[] getUserDefinedRateOfRise() {
        return _rateOfRiseForCurves;
    }

    public void setUserDefinedIsCurvesForFunctionOfInflow(PairedValuesExt isCurves, double[] reservoirInflowsForCurves) {
        _userDefinedFuncOfInflowCurves = isCurves;
        _reservoirInflowsForCurves = reservoirInflowsForCurves;
    }

    public PairedValuesExt getUserDefinedIsCurvesForFunctionOfInflow() {
        return _userDefinedFuncOfInflowCurves;
    }

    public double[] getUserDefinedIsReservoirInflow() {
        return _reservoirInflowsForCurves;
    }

    // this method is only called if useUserDefinedIsCurves is true and userCurvesAreRateOfRise is false
    private double computeReleaseFromUserCurves(double pool, double independentValue) {
        ReservoirElement wsre = (ReservoirElement) _controller.getElementOp().getOperationsElement();
        wsre.getTotalCompositeRelease(pool);
        // look up in curve

        // 1 if inflow is not above the minimum break point then no action
        double inflow = independentValue;
        // Breakpoint 0 is the minimum curve release and breakpoint i+1 is _inflowsForCurves[i], so
        // breakpoint index i pairs with curve index i.
        if (inflow <= curveInflowBreakpoints[0]) {
            return -Float.MAX_VALUE;
        }

        // 2 if pool is below minimum break point no action

        if (pool < userCurves.getXValue(0)) {
            return -Float.MAX_VALUE;
        }

        // 3 if inflow is greater than the largest curve break then interpolate on pool
        if (inflow >= curveInflowBreakpoints[curveInflowBreakpoints.length - 1]) {
            return userCurves.getYValue(pool, curveInflowBreakpoints.length - 1);
        }

        // 4 find the first break point at or above the inflow
        int pt = 0;
        // The loop stops at the first breakpoint at or above the inflow. With breakpoints {50,
        // 100, 200, 400} and inflow 150, pt is 2.
        for (; pt < curveInflowBreakpoints.length - 1 && inflow > curveInflowBreakpoints[pt]; pt++) {
        } // end for


        // Each curve applies only from the elevation of its first valid ordinate upward.
        if (pool < curveMinElevations[pt]) {
            return -Float.MAX_VALUE;
        }

        // 5 now interpolate to get to q

        double q1 = userCurves.getYValue(pool, 0);

        if(pt == 0) {
                pt = 1;
        }


        double q2 = userCurves.getYValue(pool, pt - 1);
        double q3 = userCurves.getYValue(pool, pt);

        // Neighbouring curves whose discharges differ by less than 1.0 are treated as the same
        // curve.
        if (Math.abs(q3 - q2) < 1.0) {

            // interpolation is impossible because curves are already same

            if (inflow < q2) {
                double swellAction = inflow;
                if (peakRelease > inflow) {
                    swellAction = peakRelease;
                }
                printCurveDischargeMessages("", inflow, q2, pool, swellAction);
                return swellAction;
            }
            else {
                return q2; // proceed as usual
            }

        }
       // ok, some curves are not the same yet

        dqde(pool, pt - 1);
        dqde(pool, pt);

        // This interpolates linearly between curves pt-1 and pt by inflow. Breakpoints 100 and
        // 200, inflow 150, q2 300 and q3 500 give 400.
        q2 = q2 + (inflow - curveInflowBreakpoints[pt - 1]) / (curveInflowBreakpoints[pt] - curveInflowBreakpoints[pt - 1]) * (q3 - q2);

        // If the inflow is below the first curve's discharge at this pool, the release is held at
        // the inflow or at the previous peak release, whichever is larger.
        if (inflow < q1) {
            double swellAction = inflow;
            if (peakRelease > inflow) {
                swellAction = peakRelease;
            }
            printCurveDischargeMessages("", inflow, q2, pool, swellAction);
            return swellAction;
        }


        // if first curve is not what we are suppose to interpolate
        if (q1 > curveInflowBreakpoints[pt - 1]) {
            q2 = q1 + (inflow - q1) / (curveInflowBreakpoints[pt] - q1) * (q3 - q1);
        }


        return q2;

    }

    /**
     * Returns the slope of one curve on the elevation interval holding inElv. Below the table the
     * first interval is used and above it the last one, so at least two elevations are needed.
     * Elevations 100 and 110 with discharges 0 and 500 give 50.
     */
    private double dqde(double inElv, int curvenmb) {
        double[] elevations = userCurves.getXArray();
        double[] discharges = userCurves.getYArray(curvenmb);

        int nel = elevations.length;
        int stageIndex = 0;

        if (inElv < elevations[0]) {  // stage is lower than range, use first interval

            stageIndex = 0;
        } else if (inElv >= elevations[nel - 1]) { // stage is higher than range, use last interval
            stageIndex = nel - 2;
        } else {
            // use binary search
            stageIndex = Interpolate.bisearch(elevations, inElv, elevations.length);
        }

        double dstage = elevations[stageIndex + 1] - elevations[stageIndex];
        double dq = (discharges[stageIndex + 1] - discharges[stageIndex]);
        double dqdstage = dq / dstage;

        return dqdstage;

    }


    private double computeReleaseFromEsrdRateOfRise(double pool, double hydrographValue, double rateOfRise) {
        // A negative rate of rise keeps the current peak release.
        if ((rateOfRise < 0.0))
        {
            return peakRelease;
        }

        // if delta pool is positive then we should use the rate of rise curves to obtain the peak release
        ReservoirElement wsre = (ReservoirElement) _controller.getElementOp().getOperationsElement();
        double currentRelease = wsre.getTotalCompositeRelease(pool);

        double[] breakpointValues = new double[_inflowsForCurves.length + 1];
        breakpointValues[0] = minCurveRelease;
        breakpointValues[0] = 0.0;
        System.arraycopy(_inflowsForCurves, 0, breakpointValues, 1, _inflowsForCurves.length);

        if (hydrographValue <= minCurveRelease) {
            return -Float.MAX_VALUE;
        }

        // if rate of rise is greater than the largest curve break then interpolate on pool
        if (rateOfRise >= breakpointValues[breakpointValues.length - 1]) {
            return userCurves.getYValue(pool, breakpointValues.length - 1);
        }

        // find the first break point at or above the rate of rise

        int pt;
        // Same search as the inflow case, but on rate of rise: pt is the first breakpoint at or
        // above the rate.
        for (pt = 0; pt < breakpointValues.length - 1 && rateOfRise > breakpointValues[pt]; pt++) {
        } // end for


        if (pool < curveMinElevations[pt]) {
            return -Float.MAX_VALUE;
        }

        // now interpolate to get to q

        double q1 = userCurves.getYValue(pool, 0);

        if(pt == 0) {
                pt = 1;
        }

        double q2 = userCurves.getYValue(pool, pt - 1);
        double q3 = userCurves.getYValue(pool, pt);

        if (Math.abs(q3 - q2) < 1.0) {

            // interpolation is impossible because curves are already same

            if (hydrographValue < q2) {
                double incomingValue = hydrographValue;
                if (peakRelease > hydrographValue) {
                    incomingValue = peakRelease;
                }
                printCurveDischargeMessages("", hydrographValue, q2, pool, incomingValue);

                return incomingValue;
            }
            else {
                return q2; // proceed as usual
            }

        }
       // ok, some curves are not the same yet

        dqde(pool, pt - 1);
        dqde(pool, pt);

        // Linear interpolation between curves pt-1 and pt by rate of rise.
        double q = q2 + (rateOfRise - breakpointValues[pt - 1]) / (breakpointValues[pt] - breakpointValues[pt - 1]) * (q3 - q2);

        if (hydrographValue < q1) {
            double incomingValue = hydrographValue;
            if (peakRelease > hydrographValue) {
                incomingValue = peakRelease;
            }
            printCurveDischargeMessages("Rate of Rise", hydrographValue, q, pool, incomingValue);

            return incomingValue;
        }

        if (q1 > breakpointValues[pt - 1]) {
            double ratio = (hydrographValue - q1) / (breakpointValues[pt] - q1);
        }

        return q;
    }

    //print messages if curve discharge is greater than inflow
    private void printCurveDischargeMessages(String messageLabel, double inflow, double q2, double pool, double swellAction) {
        if (getNetwork().getRssRun() != null && getNetwork().getRssRun().getLogLevel() >= 7) {
            String wsreLoc = _controller.getElementOp().getOperationsElement().getName();
            getNetwork().printLogMessage("ESRD " + messageLabel + " curve discharge value for the current reservoir elevation");
            getNetwork().printLogMessage("is greater than inflow for " + wsreLoc);
            getNetwork().printLogMessage("    Date/Time = " + currentTime.dateAndTime(104));
            getNetwork().printLogMessage("    Inflow = " + inflow);
            getNetwork().printLogMessage("    Qcurve = " + q2);
            getNetwork().printLogMessage("    Elev   = " + pool);
            getNetwork().printLogMessage("  Release will be set to inflow or previous peak release.");
            getNetwork().printLogMessage("    Qout   = " + swellAction);
            getNetwork().printLogMessage("    ResPrev= " + previousRelease + "\n");
        }
    }



    public double[] getPlotInflowValues() {
        return _plotInflows;
    }

    public double[] getPlotRateOfRiseValues() {
        return _plotRateOfRise;
    }

    public double getPlotRateOfRiseLookbackHours() {
        return _rateOfRiseLookbackHours;
    }

    public InflowTimeSeriesOptionModel getInflowTimeSeriesOption() {
        return _inflowTimeSeriesOption;
    }

    public OutletUsageModel getOutletUsageModel() {
        return _outletUsage;
    }

    public void setIndependentVariable(IndependentVariable independentVariable) {
        _independentVariable = independentVariable;
    }

    public void setTableLookupIndependentVariable(IndependentVariable independentVariable) {
        _tableLookupIndependentVariable = independentVariable;
    }

    public IndependentVariable getIndependentVariable() {
        return _independentVariable;
    }

    public IndependentVariable getTableLookupIndependentVariable() {
        if (_tableLookupIndependentVariable == null) {
            // The first read with no lookup variable set creates it as a clone of the main
            // independent variable.
            _tableLookupIndependentVariable = (IndependentVariable) _independentVariable.clone();
        }
        return _tableLookupIndependentVariable;
    }

    @Override
    public Object getFieldObject(Field field) {
        try {
            return field.get(this);
        } // end try
        catch (IllegalAccessException ex) {
        }
        return super.getFieldObject(field);
    }

    @Override
    public boolean initializeCompute() {
        // These are cleared before the parent initialization, so an early return leaves none from
        // an earlier compute.
        this.storageElevationSeries = null;
        this.storageInflowSeries = null;
        this.releaseSeries = null;

        if (!super.initializeCompute()) {
            return false;
        }

        RssTSLocationObject potentialStorage = _controller.getElementOp().getOperationsElement().getStorageFunction();
        this.storageElevationSeries = potentialStorage.getTSContainer(VID_POOL_ELEV);
        this.storageInflowSeries = potentialStorage.getTSContainer(VID_POOL_NETINFLOW);
        this.releaseSeries = _controller.getReleaseTSContainer();

        Element release = _controller.getReleaseElement();
        this.releaseAdjustableFlow = null;
        this.releaseElement = null;
        // At most one of releaseElement and releaseAdjustableFlow is set.
        if (release instanceof ReservoirDamElement || release instanceof OutletGroupElement) {
            this.releaseElement = release;
        } else {
            
            Function f = _controller.getReleaseElement().getFunction();
            if (f instanceof AdjustableFlow) {
                this.releaseAdjustableFlow = (AdjustableFlow) f;
            }
            
        }
        priorRelease = 0.0;
        peakRelease = 0.0;
        // Seven save slots. Slot numbers of 7 or more are ignored when saving and restoring.
        this.savedPriorReleases = new double[7];
        this.savedPeakReleases = new double[7];

        this.outputElevationSeries = this.getTSContainer(VID_POOL_ELEV);
        if (this.outputElevationSeries == null && super.system != null) {
            super.system.printErrorMessage("InducedSurchargeOpRule.initializeCompute: Failed to find output elevation series array for " + this.getName());
            return false;
        }

        this.outputNetInflowSeries = this.getTSContainer(VID_POOL_NETINFLOW);
        if (this.outputNetInflowSeries == null && super.system != null) {
            super.system.printErrorMessage("InducedSurchargeOpRule.initializeCompute: Failed to find output net inflow series array for " + this.getName());
            return false;
        }

        // The rate-of-rise output series is only required for rate-of-rise user curves.
        if (_useUserDefinedIsCurves && _userCurvesAreRateOfRise) {
            this.outputRateOfRiseSeries = this.getTSContainer(VID_POOL_ELEVROC);
            if (this.outputRateOfRiseSeries == null && super.system != null) {
                super.system.printErrorMessage("InducedSurchargeOpRule.initializeCompute: Failed to find output roc series array for " + this.getName());
                return false;
            }
        }

        if (_useUserDefinedIsCurves) {
            initializeUserCurvesForCompute();
            if (_useTableLookupIndependentVariable) {
                this.initOtherIndependentVariable(_tableLookupIndependentVariable);
            }
        }

        if (_useTableLookupIndependentVariable) {
            if (super.system == null) {
                super.system = getSystem();
            }
            if (_independentVariable == null) {
                super.system.printErrorMessage("InducedSurchargeOpRule.initializeCompute(" + this.getName() + "): Table lookup Independent Variable is not defined");
                return false;

            }
        }
        return true;
    }



    private boolean initializeUserCurvesForCompute() {
        userCurves = _userDefinedIsCurves.clone();

        //fill missing y's at both ends of curves
        int nCurves = userCurves.getNumberCurves();
        int nOrds = userCurves.size();

        curveMinElevations = new double[nCurves];
        double[] xArr = userCurves.getXArray();

        double[][] yArr = userCurves.getYData();
        // Leading missing ordinates are filled with the first valid value, and that value's
        // elevation becomes the curve's minimum elevation. With x {100,105,110,115} and row
        // {missing, missing, 200, 300}, the row becomes {200,200,200,300} and the minimum
        // elevation is 110. A row with no valid value is left as it is, with a minimum of
        // NEGATIVE_INFINITY.
        for (int i = 0; i < nCurves;i++) {
            double[] row = yArr[i];
            //set default min elevation for curve to minimum possible value
            curveMinElevations[i] = Float.NEGATIVE_INFINITY;
            for (int j = 0; j < nOrds; j++) {
                if (!RMAConst.isValidValue(row[j])) {
                    continue; //skip missing values
                }
                int fout = j;
                // row value has been found so replace all invalid values with it
                for (int k = 0; k < fout;k++) {
                    row[k] = row[fout];
                }
                // the minimum elevation where curve can be applied is that of the first good value
                double minElev = xArr[j];
                curveMinElevations[i] = minElev;
                break; // don't do anymore corrections on row
            }

            // Trailing missing ordinates are filled with the last valid value.
            for (int j = nOrds - 1; j >= 0; j --) {
                if (!RMAConst.isValidValue(row[j])) {
                    continue; //skip missing values
                }

                int fout = j;
                // row value has been found so replace all invalid values with it
                for (int k = nOrds - 1; k > fout;k--) {
                    row[k] = row[fout];
                }
                break; // don't do anymore corrections on row
            }
        }

        // now fill in the minimum release
        // by looking at the minimum y values of the first curve
        minCurveRelease = 0.0;
        // The minimum release comes only from the first curve's valid values. It stays 0.0 when
        // that curve has none.
        double minrel = 10000000000.0;
        boolean found = false;
        double[] row = yArr[0];
        for (int j = 0; j < nOrds; j++) {
            if (!RMAConst.isValidValue(row[j])) {
                continue; // skip missing values
            }

            if (minrel > row[j]) {
                minrel = row[j];
                found = true;
            }
        }

        if (found) {
            minCurveRelease = minrel;
        }

        userCurves.setArrays(xArr, yArr);

        // build up inflow break list for mapping pool to curve
        int inflowBreakCount = _inflowsForCurves.length;
        // The breakpoints are the minimum curve release followed by _inflowsForCurves, one more
        // entry than there are inflows.
        curveInflowBreakpoints = new double[inflowBreakCount + 1];
        curveInflowBreakpoints[0] = minCurveRelease;

        System.arraycopy(_inflowsForCurves, 0, curveInflowBreakpoints, 1, inflowBreakCount);

        return true;
    }

    @Override
    public OpValue evaluateRule (RunTimeStep step, double x)
    {
        // x is not used. The limit is recomputed for the step and then read back.
        evaluateLimits(step, 0);
        return getOpValue(step);
    }

    @Override
    public void saveFunctionState(int saveNumber)
    {
        if (savedPriorReleases!= null && saveNumber < savedPriorReleases.length)savedPriorReleases[saveNumber] = priorRelease;
        if (savedPeakReleases != null && saveNumber < savedPeakReleases.length) savedPeakReleases[saveNumber] = peakRelease;
    }
    @Override
    public void restoreFunctionState(int saveNumber)
    {
            // Slot 3 is never restored.
            if (saveNumber == 3 ) return;

            if (savedPriorReleases!= null && saveNumber < savedPriorReleases.length)priorRelease = savedPriorReleases[saveNumber];
            if (savedPeakReleases!= null && saveNumber < savedPeakReleases.length) peakRelease = savedPeakReleases[saveNumber];
    }

      public void saveHotstartState(ElementHotstartState elcState, int type) {
          InducedSurchargeOpHotstartState cond;
          // Reuses the child state stored under this rule's name and class, and creates and
          // attaches one only when none exists.
          cond = (InducedSurchargeOpHotstartState) elcState.getChildState(getName(), this.getClass().getName());
          if (cond == null) {
              cond = new InducedSurchargeOpHotstartState(this);
              elcState.addChildState(cond);
        }
        // now save the state
        cond.saveState( type);

      }

    @Override
    public Object clone()
    {
        return (InducedSurchargeOpRule) super.clone();
    } // end method clone


    /**
     * Determines if the regulation options are valid.
     * @return <code>true</code> if options are valid.
     */
    public boolean fallingPoolOptionsValid() {
        // RATIO_OF_INFLOW needs a ratio and a period, and AVG_RELEASE_AND_INFLOW needs a period.
        // Every other option needs a threshold time and a top of flood control pool. Values still
        // at their NEGATIVE_INFINITY default fail.
        if (_fallingPoolOption == UNDEF_OPTION) {
            return false;
        }

        if (_fallingPoolOption == RATIO_OF_INFLOW) {
            if (_ratio == Float.NEGATIVE_INFINITY || _ratioPeriod == Float.NEGATIVE_INFINITY) {
                return false;
            }
        } else if (_fallingPoolOption == AVG_RELEASE_AND_INFLOW) {
            if (_inflowAvgPeriod == Float.NEGATIVE_INFINITY) {
                return false;
            }
        } else {
            if (_thresholdTime == Float.NEGATIVE_INFINITY || _topOfFCPool == Float.NEGATIVE_INFINITY) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compute the average inflow at a given simulation time step
     * for a specified period of time.
     *
     * @param timeStep
     * @param savedFallingAveragePeriod the averaging period in hours
     * @return the average inflow
     */
    public double averageInflow(RunTimeStep timeStep, double savedFallingAveragePeriod) {
        int period = 1; // default is one time step

        if (savedFallingAveragePeriod <= 0. || !RMAConst.isValidValue(savedFallingAveragePeriod)) savedFallingAveragePeriod = 1.;

        // Convert the period in hours to a number of time steps
        double timeStepSizeInSeconds = timeStep.getTimeStepSeconds();
        if (timeStepSizeInSeconds > 1. && savedFallingAveragePeriod > 0.) {
            // The period in hours becomes whole steps, truncated. Six hours at 3600 s is 6 steps,
            // and the loop then averages 7 values, steps step-6 through step. Steps of one second
            // or less keep a period of 1.
            period = (int) (savedFallingAveragePeriod * 3600. / timeStepSizeInSeconds);
        }

        int step = timeStep.step;
        int ndx = step - period;    // holds index of averaged ts
        if (ndx < 0) {
            ndx = 0;
        }

        double numberInbIn = 0.;
        double averageInflow = 0.;
        double totalInflow = 0.;

        for (int k = ndx; k <= step; k++) {
            totalInflow += this.storageInflowSeries.array[k];
            numberInbIn++;
        }
        if(numberInbIn > 0.) {
        	averageInflow = totalInflow / numberInbIn;
        }
        return averageInflow;
    }

    /**
     * Method that determines if the reservoir elevations are falling at a given simulation time step.
     * The elevation is falling if all valid preceding elevations within the threshold time window
     * are higher than the current one.
     * @param step - the current simulation time step
     * @param thresholdTime - the user defined time window in hours
     * @return <code>true</code> if the reservoir elevations are falling.
     */
    public boolean reservoirFalling(RunTimeStep step, double thresholdTime) {
        int period = 1; // default is one time step
        if (thresholdTime <= 0. || !RMAConst.isValidValue(thresholdTime)) thresholdTime = 1.;
        double timeStepSizeInSeconds = step.getTimeStepSeconds();
        if (timeStepSizeInSeconds > 1. && thresholdTime > 0) {

            // Same hours-to-steps truncation as averageInflow, and a non-positive or missing time
            // defaults to 1 hour.
            period = (int) (thresholdTime * 3600. / timeStepSizeInSeconds);
        } // units are always seconds
        int index = step.step - 1;
        if (index < 0) index = 0; // we are at the beginning at the simulation

        int startndx = index - period;
        if (startndx < 0) {
            startndx = 0;
        }
        double currentFloor = this.storageElevationSeries.array[index];
        // Falling means every valid earlier elevation in the window is strictly above the current
        // one, with missing values skipped. At index 0 there is nothing to compare, so the result
        // is true.
        for (int i = startndx; i < index; i++) {
            if (!RMAConst.isValidValue( this.storageElevationSeries.array[i])) {
            	continue;
            }
            if (this.storageElevationSeries.array[i] <=  currentFloor) {
                // then the elevations were not all declining
                return false;
            }
        }
        return true;
    }

    /**
     * Residual function solved for the reservoir release.
     * @param storageAtNextTimeStep storage at the current elevation
     * @param inflow reservoir inflow
     * @param storageObj storage function
     * @param q guessed discharge
     * @return the residual, zero at the solution
     */
    public double fq(double storageAtNextTimeStep, double inflow, Storage storageObj, double q) {

        // getXValue(q) is an inverse lookup: the elevation at which the surcharge curve gives
        // discharge q.
        double H_guess = storageObj.elevationToStorage(_surchargeCurve.getXValue(q));
        double ds = H_guess - storageAtNextTimeStep;
        double ds_x_DSDT_TO_Q = ds*Storage.DSDT_TO_Q;

        double vvreg = _recessionConst;
        // The recession constant is always scaled by one hour in seconds, whatever the model time
        // step is. A constant of 0.5 gives 1800.
        double dt = 60.0 * 60.0;
        double ks = vvreg * dt;

        // logarithmic recession term, kept away from zero
        double logTerm = 10.0;
        if (q > 0.001) {
            logTerm = 1.0 + Math.log(inflow / q);
        }
        // The log term is pushed out of the band (-0.1, 0.1) so the division above cannot blow up.
        // If inflow/q is about e^-1, 1 + ln(inflow/q) is near 0 and becomes 0.1. A value of -0.05
        // becomes -0.1.
        if (logTerm >= 0.0 && logTerm < 0.1) {
            logTerm = 0.1;
        }
        if (logTerm < 0.0 && logTerm > -0.1) {
            logTerm = -0.1;
        }

        // The residual is zero when q equals the inflow minus the scaled storage difference,
        // divided by the log term. The storage difference is between the curve elevation for q and
        // the current storage. getDischargeValue solves this for q.
        double fQ0 = (inflow - ds_x_DSDT_TO_Q / ks) / logTerm - q;
        return fQ0; //we want f to be close to zero
    }



	/**
     * Computes and returns the estimated elevation at the end of
     * the current simulation time step.
     * @param timeStep
     * @param storageFunction
     * @param elevationStart
     * @param thisGateFlow
     * @param useAveragedValues
     * @return the estimated elevation at the end of the time step.
     */
    private double estimateEOPElevation(RunTimeStep timeStep, Storage storageFunction, double elevationStart, double thisGateFlow, boolean useAveragedValues) {
        double baseDischarge = thisGateFlow;
        double inflow = storageFunction.getNetInflow(timeStep);

        // Current flow is invalid
        if (!RMAConst.isValidValue(thisGateFlow) || !RMAConst.isValidValue(inflow)) {
            return elevationStart;
        }

        double previousStorage = storageFunction.getPreviousStorage(timeStep);

        // If not average time step and using average values,
        // then average the flows with those of the previous time step.
        if (!timeStep.isPerAvgTimeStep() && useAveragedValues) {
            // Averaging reads step-1, so this branch needs a step index of at least 1.
            double priorBackwaterBaseDischarge = storageFunction.getOutflowArray()[timeStep.step - 1];
            double priorInflow = storageFunction.getNetInflowArray()[timeStep.step - 1];

            if (!(RMAConst.isValidValue(priorBackwaterBaseDischarge) && RMAConst.isValidValue(priorInflow))) {
                return elevationStart;
            }

            baseDischarge = (thisGateFlow + priorBackwaterBaseDischarge) / 2.0;
            inflow = (inflow + priorInflow) / 2.0;
        }

        // Storage is carried forward by the net flow over the step, divided by Storage.DSDT_TO_Q.
        double storageEstimate = previousStorage + ((inflow - baseDischarge) * timeStep.getTimeStepSeconds()) / Storage.DSDT_TO_Q;
         
		return storageFunction.storageToElevation(storageEstimate);
    }

      public boolean useRateOfRise(){
        return _useRateOfRise;
      }

     @Override
     public int getRuleLimitType() {
         return 0;
     }

     @Override
     public Vector getActiveTSRecordProxies(Vector modelVariableProxies, int timing) {
         modelVariableProxies = super.getActiveTSRecordProxies(modelVariableProxies, timing);

         // Output series are added only for timing 0, and each only once.
         if (timing == 0) {
             TSRecordProxy proxy = getTSRecordProxy(VID_POOL_ELEV);
            if (proxy != null) {
                 if (!modelVariableProxies.contains(proxy)) {
                    modelVariableProxies.addElement(proxy);
                }
            }

             proxy = getTSRecordProxy(VID_POOL_NETINFLOW);
            if (proxy != null) {
                 if (!modelVariableProxies.contains(proxy)) {
                    modelVariableProxies.addElement(proxy);
                }
            }

            if (_useUserDefinedIsCurves && _userCurvesAreRateOfRise) {
             proxy = getTSRecordProxy(VID_POOL_ELEVROC);
                if (proxy != null) {
                     if (!modelVariableProxies.contains(proxy)) {
                        modelVariableProxies.addElement(proxy);
                    }

                }

                }

            }
        // The lookup series is added for timing 1 without a duplicate check.
        if (timing == 1 && _tableLookupIndependentVariable != null
                && _tableLookupIndependentVariable.getType() == IndependentVariable.TIME_SERIES_TYPE
                && useTableLookupIndependentVariable()) {
            TSRecordProxy proxy = getTSRecordProxy(_tableLookupIndependentVariable.getTimeSeriesName(),
                                                   85);
            if (proxy != null) {
                modelVariableProxies.addElement(proxy);
            }
        }


        return modelVariableProxies;
    }

    public boolean useTableLookupIndependentVariable() {
        return _useTableLookupIndependentVariable;
    }

    /**
     * Sets whether the table lookup independent variable is used.
     * @param teste
     */
    public void setUseTableLookupIndependentVariable(boolean teste) {
        _useTableLookupIndependentVariable = teste;
    }

    @Override
    public void updateTSProxyList() {
        super.updateTSProxyList();

        String baseScenarioname = getTSProxyName();
        TSRecordProxy proxy = getTSRecordProxy(baseScenarioname, VID_POOL_ELEV);
        // Proxies are created only when they are not already registered.
        if (proxy == null) {
            addTSRecordProxy(baseScenarioname, VID_POOL_ELEV);
        }
        proxy = getTSRecordProxy(baseScenarioname, VID_POOL_NETINFLOW);
        if (proxy == null) {
            addTSRecordProxy(baseScenarioname, VID_POOL_NETINFLOW);
        }

        if (_useUserDefinedIsCurves && _userCurvesAreRateOfRise) {
            proxy = getTSRecordProxy(baseScenarioname, VID_POOL_ELEVROC);
            if (proxy == null) {
                addTSRecordProxy(baseScenarioname, VID_POOL_ELEVROC);
            }

        }

        if (_tableLookupIndependentVariable != null && _tableLookupIndependentVariable.getType() == IndependentVariable.TIME_SERIES_TYPE) {
            String functionTName = _tableLookupIndependentVariable.getTimeSeriesName();
            proxy =
                    getTSRecordProxy(functionTName, VID_OPRULETS_TSINPUT);
            if (proxy == null) {
                addTSRecordProxy(functionTName, VID_OPRULETS_TSINPUT);
            }
        }
    }

    @Override
    public Vector getRequiredTSRecordProxies(Vector v) {
        // A null argument gets a fresh vector, which is returned even when no lookup variable,
        // controller or operations element exists.
        if (v == null) {
            v = new Vector();
        }
        if (_tableLookupIndependentVariable == null) {
            return v;
        }

        RssSystem system = null;
        OpController controller = getController();
        if (controller == null) {
            return v;
        }
        OperationsElement ops = controller.getElementOp().getOperationsElement();
        if (ops == null) {
            return v;
        }

        system = ops.getSystem();

        int id = _tableLookupIndependentVariable.getElementId();
        Element lookupElement = system.getElement(id);

        TSRecordProxy proxy =
                system.getTSRecordProxy(_tableLookupIndependentVariable.getTSProxyName(),
                _tableLookupIndependentVariable.getModelVariableId());
        if (proxy != null) {
            v.add(proxy);
        }
        return v;
    }

    @Override
    public void getReferencedStateVariables(List v) {
        if (_independentVariable == null) {
            return;
        }

        // Only an independent variable of type STATE_VARIABLE_TYPE contributes a state variable, and it is listed
        // once.
        if (_independentVariable.getType() == IndependentVariable.STATE_VARIABLE_TYPE) {
            RssSystem system = getSystem();
            if (system == null) {
                return;
            }
            StateVariable sv = system.getStateVariable(_independentVariable.getStateVariableId());
            if (sv != null) {
                if (!v.contains(sv)) {
                    v.add(sv);
                }
            }
        }
    }

      /**
       * Reporting the op rule to the alternatives file.
       *
       * @param rpt AlternativeInputReport
       * @param parent org.jdom.Element
       */
      @Override
    public void outputReport (AlternativeInputReport rpt, org.jdom.Element parent) {

        super.outputReport(rpt, parent);
        int ij = 0;
        parent.setAttribute("Rule","InducedSurcharge");

        if (_useUserDefinedIsCurves)
        {
            parent.setAttribute("UseRateOfRise",Boolean.toString(useRateOfRise()));
            getSurchargeCurve();

            PairedValuesExt pIsCurves = getUserDefinedIsCurves();
            org.jdom.Element e = new org.jdom.Element("SpecifyESRDCurves");
            parent.addContent(e);
            XMLUtilities.createArrayElements(e, pIsCurves.getXArray());

            for (int i = 0; i < pIsCurves.getNumberCurves(); i++) {
                e = new org.jdom.Element("SpecifyESRDCurves" + i);
                parent.addContent(e);
                XMLUtilities.createArrayElements(e, pIsCurves.getCurve(i).getYArray());
            }
        }
        else
        {
            parent.setAttribute("TimeOfRecession",Double.toString(_thresholdTime));
            PairedValues pv = getSurchargeCurve();

            parent.setAttribute("InterpType",Integer.toString(pv.getInterpolationType()));

            org.jdom.Element intExt = new org.jdom.Element("ISEnvelopeCurve_Elevation");
            parent.addContent(intExt);
            XMLUtilities.createArrayElements(intExt, pv.getXArray());
            intExt = new org.jdom.Element("ISEnvelopeCurve_Release");
            parent.addContent(intExt);
            XMLUtilities.createArrayElements(intExt, pv.getYArray());
        }

        // now output inflow options and then independent variable if it is used
        org.jdom.Element tsAtt = new org.jdom.Element("InflowTimeSeriesOptions");
        parent.addContent(tsAtt);
        if( _inflowTimeSeriesOption != null )
        {
           tsAtt.setAttribute("Function_Type",Integer.toString(_inflowTimeSeriesOption.getTimeSeriesFunctionType()));
           tsAtt.setAttribute("Lag",Double.toString(_inflowTimeSeriesOption.getTimeSeriesLag()));
           tsAtt.setAttribute("Period",Double.toString(_inflowTimeSeriesOption.getTimeSeriesPeriod()));
         }

             tsAtt = new org.jdom.Element("UseVariableforESRDOptions");
             parent.addContent(tsAtt);
        if (_useTableLookupIndependentVariable) {
           tsAtt = new org.jdom.Element("IndependentVariable");
           this._independentVariable.outputReport(rpt,tsAtt);
        }

        if ( super._enableRiseFallCond )
        {
          tsAtt = new org.jdom.Element("FallingPoolOptions");
         parent.addContent(tsAtt);
         tsAtt.setAttribute("TimeOfPoolDecrease",Double.toString(getFallingPoolThresholdTime()));
         tsAtt.setAttribute("FallingPoolTrancitionElev",Double.toString(getTopOfFloodControlPool()));

         ij = getFallingPoolOption();
         tsAtt.setAttribute("Type",Integer.toString(ij));

        if (ij == RATIO_OF_INFLOW) {
          tsAtt.setAttribute("Release",Double.toString(this.getRatio()));
          tsAtt.setAttribute("Period",Double.toString(getRatioPeriod()));

        } else if (ij == AVG_RELEASE_AND_INFLOW) {
          tsAtt.setAttribute("Period",Double.toString(getInflowAvgPeriod()));

        } else if( ij == PEAK_GATE_OPENING ) {
            tsAtt.setAttribute("MaintainPeakGateOpenings","true");
        } else if( ij == PEAK_RELEASE ) {
            tsAtt.setAttribute("MaintainPeakRelease","true");	
        }
       }
    }
}
