/*
 * Runs a reservoir storage-versus-yield sweep. The span between a minimum and maximum elevation is
 * split into intervals evenly spaced in storage, and for each interval a firm yield and a
 * convergence flag are recorded. initializeCompute collects satisfy rules, checks inputs, fills
 * the per-interval elevation and storage arrays, takes the guide-curve zone's annual average as
 * the pivot, and switches on storage scaling and demand scaling. completeCompute switches both off
 * and writes the results as two paired-data sets to the run's DSS output file. Between those two
 * calls, the per-interval methods take 1-based interval indices and address slot index minus one.
 */
package hec.rss.model;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.heclib.util.HecTime;
import hec.io.DSSIdentifier;
import hec.io.PairedDataContainer;
import hec.model.RunTimeStep;
import hec.rss.client.AdjustmentOptions.AdjustmentStrategy;
import hec.rss.client.AdjustmentOptions.ZoneAdjustments;
import hec.rss.client.ReservoirStorageVsYieldAdjustmentOptions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import mil.army.usace.hec.rmi.csinterface.DSSManager;

import rma.swing.RmaJIntegerSetField;
import rma.util.RMAIO;

/**
 * RSS Reservoir Storage vs. Yield Analysis
 */
public class ReservoirStorageVsYieldAnalysis extends ReverseReservoirYieldAnalysisBase {

    private WaterAccount waterAccount = null;
    private ParamDouble minElevation;
    private ParamDouble maxElevation;
    private int intervalCount;
    /**
     * Elevation of each interval: entry 0 is the minimum elevation, the last entry is the maximum,
     * and the ones between come from the storage function; reallocated by each initializeCompute
     * with intervalCount entries.
     */
    private double[] elevations;
    /**
     * Storage of each interval, evenly spaced from the storage at the minimum elevation to the
     * storage at the maximum; used as the x ordinates of the firm-yield data set.
     */
    private double[] storages;
    /**
     * Firm yield found for each interval, filled through isWithinBracket with a 1-based index and
     * written out by completeCompute.
     */
    private double[] firmYields;
    /**
     * Whether the search for each interval converged; written as 1 or 0 in the convergence data
     * set.
     */
    private boolean[] convergence;
    /**
     * Annual average of the guide-curve zone's seasonal record, the pivot against which
     * applyStorageScale and applyProportionalScaling measure surplus and deficit.
     */
    private double guideCurveStorage;
    private String yieldAnalysesText = "";
    /**
     * Starts as an empty array, but the setter accepts null, so readers of this field check for
     * null before looping.
     */
    private int[] yieldAnalysesToOutput = new int[0];
    private int[] selectedIndices;

    private ReservoirStorageVsYieldAdjustmentOptions adjustmentOptions;

    public ReservoirStorageVsYieldAnalysis(RssAlt alt) {
        super(alt);
    }

    public int[] getYieldAnalysesToOutput() {
        return yieldAnalysesToOutput;
    }

    /**
     * Linear search of yieldAnalysesToOutput; a null or empty array gives false, and duplicate
     * entries make no difference.
     */
    public boolean isYieldAnalysisToOutput(int index) {
        boolean ismatch = false;
        if (yieldAnalysesToOutput != null && yieldAnalysesToOutput.length > 0) {
            for (int i = 0; i < yieldAnalysesToOutput.length; i++) {
                if (yieldAnalysesToOutput[i] == index) {
                    return true;
                }
            }
        }
        return ismatch;
    }

    public void setYieldAnalysesToOutput(int[] yieldAnalysesToOutput) {
        this.yieldAnalysesToOutput = yieldAnalysesToOutput;
    }

    /**
     * Writes only the adjustment options, so adjustmentOptions must be set before saving or this
     * call throws NullPointerException.
     */
    @Override
    final void writeSpecificData(BufferedWriter bw) throws IOException {
        adjustmentOptions.write(bw);
    }

    public String getYieldAnalysesText() {
        return yieldAnalysesText;
    }

    public void setYieldAnalysesText(String strText) {
        this.yieldAnalysesText = strText;
    }

    public int[] getSelectedIndices() {
        return selectedIndices;
    }

    public void setSelectedIndices(int[] selectedIndices) {
        this.selectedIndices = selectedIndices;
    }

    public int getIntervalCount() {
        return intervalCount;
    }

    public void setIntervalCount(int intervalCount) {
        this.intervalCount = intervalCount;
    }

    public void setMinElevation(ParamDouble elev) {
        minElevation = elev;
    }

    public ParamDouble getMinElevation() {
        return minElevation;
    }

    public void setMaxElevation(ParamDouble elev) {
        maxElevation = elev;
    }

    public ParamDouble getMaxElevation() {
        return maxElevation;
    }

    public ReservoirStorageVsYieldAdjustmentOptions getAdjustmentOptions() {
        return adjustmentOptions;
    }
    
    public void setAdjustmentOptions(ReservoirStorageVsYieldAdjustmentOptions adjOpts) {
        adjustmentOptions = adjOpts;
    }
    
    /**
     * Prepares one run and returns 0 on success, or the first nonzero code from
     * collectSatisfyRules or validateInputs, in which case the result arrays are left untouched.
     * The order matters: the adjustment options build their seasonal record before validation, and
     * validation must pass before the arrays are sized, since intervalCount minus one is used as a
     * divisor.
     */
    @Override
    public int initializeCompute(RssRun run) {

        reservoir = null;
        ReservoirElement res = getReservoir();
        int retval;

        if ((retval = collectSatisfyRules(run, res)) != 0) {
            return retval;
        }

        initializeRuleRefs(run.getAlternative());

        adjustmentOptions.buildSeasonalRecord();

        if ((retval = validateInputs(run)) != 0) {
            return retval;
        }

        // Fresh arrays on every run, so results from an earlier run are dropped.
        elevations = new double[intervalCount];
        storages = new double[intervalCount];
        firmYields = new double[intervalCount];
        convergence = new boolean[intervalCount];

        ReservoirElement storageRes = getReservoir();
        Storage storageFunc = storageRes.getStorageFunction();
        double minStorage = storageFunc.elevationToStorage(minElevation.getValue());
        double maxStorage = storageFunc.elevationToStorage(maxElevation.getValue());

        elevations[0] = minElevation.getValue();
        storages[0] = minStorage;

        elevations[intervalCount - 1] = maxElevation.getValue();
        storages[intervalCount - 1] = maxStorage;

        // intermediate intervals are evenly spaced in storage
        double dE = (maxStorage - minStorage) / (intervalCount - 1);
        // Example: storages 1000 and 5000 with intervalCount 5 give dE 1000, so the storages run
        // 1000, 2000, 3000, 4000, 5000. Only the three inner elevations are looked up with
        // storageToElevation; the two ends keep the entered values. With intervalCount 2 this loop
        // does not run.
        for (int i = 1; i < intervalCount - 1; i++) {
            double stor = minStorage + (i * dE);
            storages[i] = stor;
            double elev = storageFunc.storageToElevation(stor);
            elevations[i] = elev;
        }

        // The guide curve is taken from the op set selected for this reservoir in the alternative,
        // while the storage-scale switch below goes to the reservoir's active op set.
        int selectedOpIndex = alt.getResOpSetSelection(reservoir.getIndex());
        OpSet activeOpSet = null;
        activeOpSet = reservoir.getReservoirOp().getOperationSet(selectedOpIndex);
        StorageZone guideCurveZone = activeOpSet.getGuideCurveZone();

        guideCurveStorage = guideCurveZone.getSeasonalRecord().getAnnualAverage();

        OpSet os = res.getReservoirOp().getActiveOpSet();
        // Turned off again in completeCompute; the demand-scale switch on the next line is paired
        // the same way.
        os.setUseStorageScale(true, this);

        setYieldAnalysisRuleUseDemandScale(true);

        return retval;

    }

    /**
     * Undoes the two switches set in initializeCompute, then writes the firm-yield and convergence
     * data sets. The write results are ignored here, so a failed write shows only as a console
     * message.
     */
    public void completeCompute(RssRun run) {
        OpSet os = reservoir.getReservoirOp().getActiveOpSet();
        os.setUseStorageScale(false, this);

        setYieldAnalysisRuleUseDemandScale(false);

        writeFirmYieldDataSet(run);
        writeConvergenceDataSet(run);
    }

    /**
     * Returns 1 after printing an error at the first failing check, otherwise 0; the elevation
     * warnings do not fail the run. Each seasonal record read here must hold at least one value,
     * or getAsDouble throws NoSuchElementException.
     */
    public int validateInputs(RssRun run) {
        int retval = 0;
        // Validate User inputs.
        // There must be at least 2 intervals
        if (intervalCount < 2) {
            run.printErrorMessage("Storage vs. Yield Analysis Error: Need at least 2 intervals");
            return 1;
        }

        int selectedOpIndex = alt.getResOpSetSelection(reservoir.getIndex());
        OpSet activeOpSet = reservoir.getReservoirOp().getOperationSet(selectedOpIndex);
        Vector<StorageZone> zoneVect = activeOpSet.getSortedZoneVector(true);

        //create a zone index list
        List<Integer> zoneIndexList = new ArrayList<>();
        for (StorageZone zone : zoneVect) {
            zoneIndexList.add(zone.getIndex());
        }

        StorageZone guideCurveZone = activeOpSet.getGuideCurveZone();
        StorageZone conPZone = getZone2();
        StorageZone inactiveZone = activeOpSet.getInactiveZone();
        StorageZone floodControlZone = activeOpSet.getFloodZone();

        // Positions in the sorted zone list; a guide-curve zone placed before the zone from
        // getZone2 is rejected.
        int guideCurveIndex = zoneIndexList.indexOf(guideCurveZone.getIndex());
        int conPoolIndex = zoneIndexList.indexOf(conPZone.getIndex());

        if (guideCurveIndex < conPoolIndex) {
            run.printErrorMessage("Storage vs. Yield Analysis Error: Lower Limit of Con Pool Zone is above Guide Curve");
            return 1;
        }

        // Lowest value in the inactive zone's seasonal record and highest value in the flood
        // zone's, used only for the warnings below.
        double conPoolMinElevation = Arrays.stream(inactiveZone.getSeasonalRecord().getDataArray()).min().getAsDouble();
        double floodControlMaxElevation = Arrays.stream(floodControlZone.getSeasonalRecord().getDataArray()).max().getAsDouble();

        // Equal elevations are rejected too, since the sweep needs a nonzero span between its end
        // points.
        if (minElevation.getValue() >= maxElevation.getValue()) {
            run.printErrorMessage("Storage vs. Yield Analysis Error: Min Guide Curve Elevation > Max Elevation");
            return 1;
        }

        double rssMaxElev = maxElevation.getValue();
        if (rssMaxElev > floodControlMaxElevation) {
            run.printWarningMessage("Storage vs. Yield Analysis Warning: Max Elevation is above Flood Control Zone");
        }

        double rssMinElev = minElevation.getValue();
        if (rssMinElev < conPoolMinElevation) {
            run.printWarningMessage("Storage vs. Yield Analysis Warning: Min Elevation is below Inactive Zone");
            return retval;
        }
        return retval;
    }

    /**
     * Stores the firm yield of a 1-based interval; an index of 0 or above intervalCount throws
     * ArrayIndexOutOfBoundsException.
     */
    public void isWithinBracket(int intervalIndex, double yield) {
        firmYields[intervalIndex - 1] = yield;
    }

    /**
     * Uses the same 1-based indexing as isWithinBracket.
     */
    public void setConverged(int intervalIndex, boolean converged) {
        convergence[intervalIndex - 1] = converged;
    }

    public int getIterationLimit() {
        return getMaxIterations();
    }

    /**
     * Answers with whether the step's time falls in the exclude period of the adjustment options,
     * so those options must be set.
     */
    public boolean isAdjustmentTime(RunTimeStep timeStep) {
        HecTime time = timeStep.getHecTime();
        return adjustmentOptions.isInExcludePeriod(time);
    }

    /**
     * Returns the zones that follow the guide-curve zone in the sorted vector and whose lowest
     * seasonal value is still above the maximum elevation; zones before the guide curve are never
     * included. If no zone matches the guide-curve index, the result is empty.
     */
    public List<StorageZone> getZonesAboveMaxElevation(OpSet activeOpSet) {
        Vector<StorageZone> zoneVect = activeOpSet.getSortedZoneVector(true);

        //create a zone index list
        List<Integer> zoneIndexList = new ArrayList<>();
        for (StorageZone zone : zoneVect) {
            zoneIndexList.add(zone.getIndex());
        }

        StorageZone guideCurveZone = activeOpSet.getGuideCurveZone();
        double gcElev = maxElevation.getValue();
        boolean afterGC = false;
        List<StorageZone> ls = new ArrayList<>();
        for (StorageZone zone : zoneVect) {
            if (zone.getIndex() == guideCurveZone.getIndex()) {
                afterGC = true;
                continue;
            }
            if (afterGC) {
                double elev = Arrays.stream(zone.getSeasonalRecord().getDataArray()).min().getAsDouble();
                if (gcElev < elev) {
                    ls.add(zone);
                }
            }
        }
        return ls;
    }

    /**
     * Returns the zones that come before the guide-curve zone in the sorted vector and whose
     * highest seasonal value exceeds the minimum elevation; the walk stops at the guide curve, so
     * zones after it are never included.
     */
    public List<StorageZone> getZonesAboveMinElevation(OpSet activeOpSet) {
        Vector<StorageZone> zoneVect = activeOpSet.getSortedZoneVector(true);

        //create a zone index list
        List<Integer> zoneIndexList = new ArrayList<>();
        for (StorageZone zone : zoneVect) {
            zoneIndexList.add(zone.getIndex());
        }

        StorageZone guideCurveZone = activeOpSet.getGuideCurveZone();
        double gcElev = minElevation.getValue();

        List<StorageZone> ls = new ArrayList<>();
        for (StorageZone zone : zoneVect) {
            if (zone.getIndex() == guideCurveZone.getIndex()) {
                break;
            }
            double elev = Arrays.stream(zone.getSeasonalRecord().getDataArray()).max().getAsDouble();
            if (gcElev < elev) {
                ls.add(zone);
            }
        }
        return ls;
    }

    /**
     * Sets the selected op set's storage scale for a 1-based interval from where that interval's
     * elevation sits relative to guideCurveStorage, and records the side in the zone-resolved flag
     * for applyProportionalScaling. Above the pivot the scale runs from 0 up to 1 at the maximum:
     * max 100, pivot 80, value 90 gives 10 / 20 = 0.5. At or below the pivot it runs toward -1 at
     * the minimum: min 60, pivot 80, value 70 gives -10 / 20 = -0.5.
     */
    public void applyStorageScale(int intervalIndex) {
        double scale;
        double actualStor = elevations[intervalIndex - 1];
        if (actualStor > guideCurveStorage) {
            setZoneResolved(true);
            double range = maxElevation.getValue() - guideCurveStorage;
            double surplus = actualStor - guideCurveStorage;
            scale = surplus / range;
        } else {
            setZoneResolved(false);
            double range = guideCurveStorage - minElevation.getValue();
            double deficit = guideCurveStorage - actualStor;
            scale = -deficit / range;
        }
        int selectedOpIndex = alt.getResOpSetSelection(reservoir.getIndex());
        OpSet activeOpSet = reservoir.getReservoirOp().getOperationSet(selectedOpIndex);
        activeOpSet.setStorageScale(scale, null);
    }

    /**
     * Acts only when the strategy is slide pattern or zones are proportionally scaled. It sets the
     * inherited tolerance to the distance from the pivot to the max or min elevation, signed by
     * rssUpDown. For proportional scaling it then gives each zone returned by the matching zone
     * lookup a scale clamped to the range 0 to 1.
     */
    public void applyProportionalScaling() {
        boolean resolved = getZoneResolved();
        // +1 when the last applyStorageScale put the interval above the pivot, -1 otherwise;
        // multiplying by it gives the distances on both sides the same sign.
        double rssUpDown = (resolved) ? 1 : -1;

        if (adjustmentOptions.getAdjustmentStrategy() == AdjustmentStrategy.SLIDE_PATTERN
                || adjustmentOptions.getZoneAdjustments() == ZoneAdjustments.PROPORTIONALLY_SCALE) {

            int selectedOpIndex = alt.getResOpSetSelection(reservoir.getIndex());
            OpSet activeOpSet = reservoir.getReservoirOp().getOperationSet(selectedOpIndex);

            double maxOrMinElev = (resolved) ? maxElevation.getValue() : minElevation.getValue();
            tolerance = rssUpDown * (maxOrMinElev - guideCurveStorage);

            if (adjustmentOptions.getZoneAdjustments() == ZoneAdjustments.PROPORTIONALLY_SCALE) {
                // Scale each affected zone between 0 and 1 by its distance from the max or min elevation
                List<StorageZone> ls = (zoneResolved) ? getZonesAboveMaxElevation(activeOpSet) : getZonesAboveMinElevation(activeOpSet);

                for (StorageZone zone : ls) {
                    double zoneSeasonalGC = zone.getSeasonalRecord().getAnnualAverage();
                    // Example above the pivot: max 100, pivot 80, tolerance 20, zone average 95
                    // gives 1 - (100 - 95) / 20 = 0.75. Example below: min 60, pivot 80, tolerance
                    // 20, zone average 70 gives 1 + (60 - 70) / 20 = 0.5. Results outside 0 to 1
                    // are clamped.
                    double scale = Math.max(0.0, Math.min(1.0, 1 - rssUpDown * (maxOrMinElev - zoneSeasonalGC) / tolerance));
                    zone.setProportionScale(scale);
                }
            }
        }
    }

    /**
     * 1-based like the other interval accessors: getElevationAt(1) returns the minimum elevation.
     */
    public double getElevationAt(int i) {
        return elevations[i - 1];
    }

    /**
     * Writes one curve of firm yield against storage to the run's DSS output file; returns false,
     * after printing the pathname, if the write throws or returns a negative code.
     */
    private boolean writeFirmYieldDataSet(RssRun run) {
        //prepare data for writing to dss
        PairedDataContainer dataContainer = new PairedDataContainer();


        int X_paramId = Parameter.PARAMID_STOR;
        int Y_paramId;
        // The y parameter is power when hydropower rules are used and flow otherwise;
        // readStoredDataSet makes the same choice so that it rebuilds the same pathname.
        if (useHydropowerRules()) {
            Y_paramId = Parameter.PARAMID_POWER;
        } else {
            Y_paramId = Parameter.PARAMID_FLOW;
        }

        // The storages array itself is handed to the container; no copy is made.
        double[] xOrdinates = storages;

        double[][] yOrdinates = new double[1][intervalCount];
        for (int i = 0; i < intervalCount; i++) {
            yOrdinates[0][i] = firmYields[i];
        }

        String[] labels = {"Firm Yield"};

        dataContainer.xOrdinates = xOrdinates;
        dataContainer.yOrdinates = yOrdinates;
        dataContainer.labels = labels;
        dataContainer.numberOrdinates = intervalCount;
        dataContainer.numberCurves = yOrdinates.length;

        dataContainer.xparameter = Parameter.getParamString(X_paramId);
        dataContainer.xunits = Parameter.getUnitsStringForSystem(X_paramId, run.getAlternative().getUnitSystem());

        dataContainer.yparameter = Parameter.getParamString(Y_paramId);
        dataContainer.yunits = Parameter.getUnitsStringForSystem(Y_paramId, run.getAlternative().getUnitSystem());

        dataContainer.labelsUsed = true;
        dataContainer.fullName = buildDssPath(run, X_paramId, Y_paramId);
        dataContainer.fileName = run.getDSSOutputFile();

        int iRet;
        try {
            iRet = run.getDSSFileManager().write(dataContainer);
        } catch (Exception e) {
            System.out.println("Failed to save data set: " + dataContainer.fullName);
            return false;
        }
        if (iRet < 0) {
            System.out.println("Failed to save data set: " + dataContainer.fullName);
            return false;
        }
        return true;
    }

    /**
     * Reads back the firm-yield data set written by completeCompute, using the same pathname;
     * returns null if the read throws RemoteException.
     */
    public PairedDataContainer readStoredDataSet(RssRun run) {
        DSSManager dssManager = run.getDSSFileManager();
        String DSSPathname = run.getDSSOutputFile();

        int X_paramId = Parameter.PARAMID_STOR;
        int Y_paramId;
        if (useHydropowerRules()) {
            Y_paramId = Parameter.PARAMID_POWER;
        } else {
            Y_paramId = Parameter.PARAMID_FLOW;
        }

        String dsName = buildDssPath(run, X_paramId, Y_paramId);
        DSSIdentifier dssId = new DSSIdentifier(DSSPathname, dsName);

        PairedDataContainer pdc = null;
        try {
            pdc = dssManager.readPairedDataContainer(dssId);
        } catch (RemoteException re) {
            System.out.println("Failed to read data set: " + dsName);
        }
        return pdc;
    }

    /**
     * Writes convergence against elevation as one curve, 1 for converged and 0 otherwise, with the
     * same failure handling as the firm-yield write.
     */
    private boolean writeConvergenceDataSet(RssRun run) {
        //prepare data for writing to dss
        PairedDataContainer dataContainer = new PairedDataContainer();

        int X_paramId = Parameter.PARAMID_ELEV;
        int Y_paramId = Parameter.PARAMID_COUNT;
        double[] xOrdinates = elevations;

        double[][] yOrdinates = new double[1][intervalCount];
        for (int i = 0; i < intervalCount; i++) {
            yOrdinates[0][i] = (convergence[i]) ? 1 : 0;
        }

        String[] labels = {"Convergence"};

        dataContainer.xOrdinates = xOrdinates;
        dataContainer.yOrdinates = yOrdinates;
        dataContainer.labels = labels;
        dataContainer.numberOrdinates = intervalCount;
        dataContainer.numberCurves = yOrdinates.length;

        dataContainer.xparameter = Parameter.getParamString(X_paramId);
        dataContainer.xunits = Parameter.getUnitsStringForSystem(X_paramId, run.getAlternative().getUnitSystem());

        dataContainer.yparameter = Parameter.getParamString(Y_paramId);
        dataContainer.yunits = Parameter.getUnitsStringForSystem(Y_paramId, run.getAlternative().getUnitSystem());

        dataContainer.labelsUsed = true;
        dataContainer.fullName = buildDssPath(run, X_paramId, Y_paramId);
        dataContainer.fileName = run.getDSSOutputFile();

        int iRet;
        try {
            iRet = run.getDSSFileManager().write(dataContainer);
        } catch (Exception e) {
            System.out.println("Failed to save data set: " + dataContainer.fullName);
            return false;
        }
        if (iRet < 0) {
            System.out.println("Failed to save data set: " + dataContainer.fullName);
            return false;
        }
        return true;
    }

    /**
     * Builds a pathname from parts A through F with parts A, D and E empty. For a run named R it
     * gives //Storage vs Yield Analysis/X-Y///R/, where X and Y are the parameter names, so the
     * two data sets of a run differ only in part C.
     */
    private static String buildDssPath(RssRun run, int X_paramId, int Y_paramId) {

        String dataSetNameA = "";
        String dataSetNameB = "Storage vs Yield Analysis";
        String dataSetNameC = Parameter.getParamString(X_paramId) + "-" + Parameter.getParamString(Y_paramId);
        String dataSetNameD = "";
        String dataSetNameE = "";
        String dataSetNameF = run.getName();

        List<String> pathNameParts = Arrays.asList("", dataSetNameA, dataSetNameB, dataSetNameC, dataSetNameD, dataSetNameE, dataSetNameF, "");

        return String.join("/", pathNameParts);
    }

    /**
     * Writes the section between its begin and end markers, with the base-class data inside, then
     * the interval count and the output list. Example: output indices 1 and 3 build "1, 3, ", and
     * deleting the character two from the end removes the last comma, leaving "1, 3 ".
     */
    @Override
    public boolean writeFile(BufferedWriter bw, RssAlt alt) throws IOException {
        if (bw == null) {
            return false;
        }
        bw.write("ReservoirStorageVsYieldAnalysisBegin");
        bw.newLine();
        super.writeFile(bw, alt);

        bw.write("Intervals=" + intervalCount);
        bw.newLine();
        StringBuilder sb = new StringBuilder();
        if (yieldAnalysesToOutput != null) {
            for (int index : yieldAnalysesToOutput) {
                sb.append(index).append(", ");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 2);
            }
        }
        bw.write("YieldAnalysesToOutput=" + sb.toString());
        bw.newLine();

        bw.write("ReservoirStorageVsYieldAnalysisEnd");
        bw.newLine();
        return true;
    }

    /**
     * Reads lines until the end marker or the end of input. Key=value lines set the interval count
     * and the output list, keeping the raw text for display. Whole-line begin markers hand the
     * reader to the nested readers, which consume their own blocks. Unrecognised lines are
     * skipped, and true is returned even if the end marker never appears.
     */
    @Override
    public boolean readFile(BufferedReader br) throws IOException {
        if (br == null) {
            return false;
        }
        String line;
        while ((line = br.readLine()) != null) {
            if ("ReservoirStorageVsYieldAnalysisEnd".equalsIgnoreCase(line)) {
                break; // end of input section
            }
            String key = RMAIO.getType(line, "=");
            String value = RMAIO.getParam(line, "=");

            if ("Intervals".equalsIgnoreCase(key)) {
                intervalCount = RMAIO.parseInt(value);
            } else if ("YieldAnalysesToOutput".equalsIgnoreCase(key)) {
                RmaJIntegerSetField intField = new RmaJIntegerSetField();
                intField.setText(value);
                yieldAnalysesToOutput = intField.getIntegerSet();
                yieldAnalysesText = value;
            } else if ("YieldAnalysisBegin".equalsIgnoreCase(line)) {
                super.readFile(br);
            } else if ("SatisfyMapBegin".equalsIgnoreCase(line)) {
                readSatisfyMap(br);
            } else if ("ReservoirDataBegin".equalsIgnoreCase(line)) {
                readFields(br);
            } else if ("AdjustmentOptionsBegin".equalsIgnoreCase(line)) {
                adjustmentOptions = ReservoirStorageVsYieldAdjustmentOptions.read(br);
            }
        }
        return true;
    }

    /**
     * Min and Max are written only when set; readExtraField reads them back.
     */
    @Override
    final void writeExtraData(BufferedWriter bw) throws IOException {
        if (minElevation != null) {
            bw.write("Min=" + minElevation.getValue());
            bw.newLine();
        }
        if (maxElevation != null) {
            bw.write("Max=" + maxElevation.getValue());
            bw.newLine();
        }
    }

    /**
     * Rebuilds Min and Max as elevation parameters tagged with the file version; other keys are
     * ignored, and a repeated key replaces the earlier value.
     */
    @Override
    final void readExtraField(String key, String value, int version) {
        if ("Min".equalsIgnoreCase(key)) {
            double dValue = RMAIO.parseDouble(value);
            minElevation = new ParamDouble(dValue, Parameter.PARAMID_ELEV, version);
        } else if ("Max".equalsIgnoreCase(key)) {
            double dValue = RMAIO.parseDouble(value);
            maxElevation = new ParamDouble(dValue, Parameter.PARAMID_ELEV, version);
        }
    }
    
    /** The water account the analysis works on, null when none. */
    public WaterAccount getWaterAccount2() {
        return waterAccount;
    }

    public void setWaterAccount(WaterAccount account) {
        waterAccount = account;
    }

    /**
     * Starts from super.clone, then gives the copy its own adjustment options, min and max
     * elevations, reservoir, tolerance and output list, while the water account is the same object
     * as the original's. Reservoir name, index and zone index are set again explicitly. Any
     * RuntimeException or CloneNotSupportedException is printed and null is returned, so callers
     * must handle null.
     */
    public ReservoirStorageVsYieldAnalysis copyAnalysis() {
        try {
            ReservoirStorageVsYieldAnalysis analysis = (ReservoirStorageVsYieldAnalysis) super.clone();
            if (adjustmentOptions != null) {
                analysis.setAdjustmentOptions(adjustmentOptions.copy());
            }
            analysis.setWaterAccount(getWaterAccount2());

            if (minElevation != null) {
                analysis.setMinElevation((ParamDouble) minElevation.clone());
            }
            if (maxElevation != null) {
                analysis.setMaxElevation((ParamDouble) maxElevation.clone());
            }
            if (reservoir != null) {
                analysis.setReservoir((ReservoirElement) ((Element) reservoir).clone());
            }
            if (getTolerance() != null) {
                analysis.setTolerance((ParamDouble) getTolerance().clone());
            }
            
            analysis.reservoirName = reservoirName;
            analysis.reservoirIndex = reservoirIndex;
            analysis.zoneIndex = zoneIndex;
            if (yieldAnalysesToOutput != null) {
                analysis.yieldAnalysesToOutput = yieldAnalysesToOutput.clone();
            }
            analysis.yieldAnalysesText = yieldAnalysesText;

            return analysis;
        } catch (RuntimeException | CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Delegates to copyAnalysis, so it returns null on failure instead of throwing.
     */
    @Override
    public Object clone() {
        return copyAnalysis();        
    }

}
