/*
 * Derives a cloudiness time series from observed shortwave radiation by comparing it with computed
 * clear-sky radiation for the same location. Both series are interpolated to hourly values,
 * trimmed to the time window and paired by time. For each day, the sums of the daytime hours give
 * an observed-to-clear-sky ratio, which is converted to a cloudiness fraction between 0 and 1. The
 * daily series is then resampled to the requested interval and, when a DSS identifier and manager
 * are given, written to DSS. computeObservedCloudiness first reads the observation from DSS;
 * computeCloudiness works on a container already in hand and writes nothing.
 */
package hec.rss.wq.model;

import hec.data.TimeWindow;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataManager;
import hec.heclib.dss.HecTimeSeriesBase;
import hec.heclib.util.HecTime;
import hec.hecmath.HecMath;
import hec.hecmath.HecMathException;
import hec.hecmath.TimeSeriesMath;
import hec.io.DSSIdentifier;
import hec.io.TimeSeriesContainer;
import hec.model.RunTimeWindow;
import hec.wqenginecore.WQEngineAdapter;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.latlong.LatLongData;
import hec.wqenginecore.dataSource.obs.ObservedData;
import hec.wqenginecore.metstation.MetStation;
import hec.wqenginecore.metstation.MetVariable;
import hec.wqengineimpl.metstation.WQMetStation;
import hec.wqengineimpl.metstation.variable.Cloudiness;
import hec.wqengineimpl.metstation.variable.ShortWaveRadiation;

import java.io.FileNotFoundException;
import java.rmi.RemoteException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import mil.army.usace.hec.metadata.IntervalFactory;
import mil.army.usace.hec.metadata.UnitsConversionException;
import mil.army.usace.hec.rmi.csinterface.DSSManager;

import rma.util.RMAConst;

public final class CloudinessUtils {
 
    /**
     * Working interval for the intermediate clear-sky and observed series; DSS_OUTPUT_INTERVAL
     * exposes the same one-hour value to callers.
     */
    private static final String HOURLY_INTERVAL = IntervalFactory.regular1Hour().getInterval();
    public static final String DSS_OUTPUT_INTERVAL = IntervalFactory.regular1Hour().getInterval();
    
    //Min solar rad threshold to include val in cloudiness calculation (nighttime omission)
    public static final double DAYTIME_SOLAR_RAD_THRESHOLD = 10.0;

    /**
     * Throwing here also stops construction through reflection.
     */
    private CloudinessUtils() {
        throw new AssertionError("CloudinessUtils is a utility class that cannot be instantiated");
    }

    /**
     * Returns null without reading anything when the selected cloudiness data is not ObservedData.
     * Otherwise it reads the observed series from DSS over the run window, finds the station's
     * lat-long data, then computes the series and writes it to cloudinessDSSId. Read, math, unit
     * and solar-radiation errors are rethrown wrapped in CloudinessComputeException.
     */
    public static TimeSeriesContainer computeObservedCloudiness(RunTimeWindow runTimeWindow,
            Cloudiness cloudiness, WQMetStation metStation, hec.io.DSSIdentifier cloudinessDSSId, DSSManager dssMgr, String interval)
            throws CloudinessComputeException {
        TimeSeriesContainer retTSC = null;
        Data obsCloudData = cloudiness.getSelectedData();

        if (obsCloudData instanceof ObservedData ) {
            ObservedData selectedData = (ObservedData) obsCloudData;
            Instant tswStart = runTimeWindow.getStartTime().getInstant(ZoneId.of("UTC"));
            Instant tswEnd = runTimeWindow.getEndTime().getInstant(ZoneId.of("UTC"));
            // The computation window is inclusive at both ends and built from the UTC instants of
            // the run window.
            TimeWindow timeWindow = new TimeWindow(Date.from(tswStart), true, Date.from(tswEnd), true);

            DSSIdentifier currentObsId = new DSSIdentifier();
            currentObsId.setFileName(selectedData.getDssFilePath());
            currentObsId.setDSSPath(selectedData.getDssPath());
            // The DSS read window uses the same instants, expressed in the system default zone.
            currentObsId.setTimeWindow(HecTime.fromInstant(tswStart, ZoneId.systemDefault()), HecTime.fromInstant(tswEnd, ZoneId.systemDefault()));

            try {
                TimeSeriesContainer currentObsTC = dssMgr.readTS(currentObsId, false);
                LatLongData latLongData = getLatLongData(metStation);
                TimeSeriesContainer computedCloudinessAll = computeCloudinessSeries(timeWindow,
                        currentObsTC, latLongData, interval, cloudinessDSSId, dssMgr);

                retTSC = computedCloudinessAll;

            } catch (RemoteException | FileNotFoundException | HecMathException | UnitsConversionException | SolarRadiationComputeException ex) {
                throw new CloudinessComputeException(ex);
            }
        }

        return retTSC;
    }

    /**
     * Prefers the first LatLongData source of the station's first ShortWaveRadiation variable.
     * Failing that, it builds one from the station with createLatLongData. Returns null when the
     * station's variable list is null.
     */
    public static LatLongData getLatLongData(MetStation metStation) {
        LatLongData latLongData = null;

        List<MetVariable> variables = metStation.getVariables();
        if (variables == null) {
            return latLongData; // early exit
        }

        Optional<MetVariable> swrOps = variables.stream().filter(var -> var instanceof ShortWaveRadiation).findFirst();
        ShortWaveRadiation swr = (ShortWaveRadiation) swrOps.orElse(null);
        if (swr != null) {
            Optional<Data> latLongOps = swr.getDataSources().stream().filter(var -> var instanceof LatLongData).findFirst();
            Data llDataOps = latLongOps.orElse(null);
            // The instanceof test also covers the case where no match was found and orElse gave
            // null.
            if (llDataOps instanceof LatLongData) {
                latLongData = (LatLongData) llDataOps;
            }
        }

        if (latLongData == null) {
            latLongData = LatLongData.createLatLongData(metStation);
        }

        return latLongData;
    }
    
    /**
     * Runs the same computation on an in-memory series; DSS output is skipped because the
     * identifier and manager are passed as null.
     */
    public static TimeSeriesContainer computeCloudiness(TimeWindow timeWindow, TimeSeriesContainer tsc, LatLongData latLongData, String interval) throws CloudinessComputeException {

        try {
            return computeCloudinessSeries(timeWindow, tsc, latLongData, interval, null, null);
        } catch (HecMathException | RemoteException | UnitsConversionException | SolarRadiationComputeException ex) {
            throw new CloudinessComputeException(ex);
        }
    }

    /**
     * Computes clear-sky radiation for the window, interpolates both series to hourly values,
     * trims them, pairs the samples by time and groups them by day into fractions. It then moves
     * the first point back a day, resamples and writes. Returns an empty container if either input
     * series has no values.
     */
    private static TimeSeriesContainer computeCloudinessSeries(TimeWindow timeWindow,
            TimeSeriesContainer tsc, LatLongData latLongData, String interval,
            DSSIdentifier outputDSSId, DSSManager dssMgr)
            throws HecMathException, RemoteException, UnitsConversionException, CloudinessComputeException, SolarRadiationComputeException {

        TimeSeriesContainer retTSC = new TimeSeriesContainer();
        // Clear-sky radiation comes from the lat-long data and its dust coefficient, in the
        // default shortwave units.
        TimeSeriesContainer latLongTSC = SolarRadiationUtils.computeForTimeWindow(timeWindow,
                latLongData.getDustCoefficient(), ShortWaveRadiation.getDefaultComputedUnits(), latLongData, null, null);

        if (tsc.numberValues == 0 || latLongTSC.numberValues == 0) {
            return retTSC; //empty series for early exit
        }

        // interpolate both series to hourly values, the observed series may not share the computed series' times
        String offset = timeWindow.getStartDate().getTimezoneOffset() + "M";
        TimeSeriesContainer latLongTSCInterp = interpolateToInterval(latLongTSC, HOURLY_INTERVAL, offset);
        TimeSeriesContainer obsTCInterp = interpolateToInterval(tsc, HOURLY_INTERVAL, offset);
        
        //make time series match input timeWindow
        TimeSeriesContainer latLongSubRemove = trimToWindow(latLongTSCInterp, timeWindow); 
        TimeSeriesContainer obsTCSubRemove = trimToWindow(obsTCInterp, timeWindow);
        
        retTSC.type = DssDataType.PER_AVER.toString();//make data "period average" instead of default
        // One slot per calendar day in the window, plus one for the leading point; for example, a
        // window from the 1st to the 3rd counts 3 days and allocates 4 slots.
        int timeWindowDays = CloudinessUtils.countDays(timeWindow.getStartDate(), timeWindow.getEndDate());
        retTSC.values = new double[timeWindowDays + 1];
        // Slots start as the missing marker, so days that are never filled are dropped by
        // removeAllMissing.
        Arrays.fill(retTSC.values, -Float.MAX_VALUE);
        retTSC.times = new int[timeWindowDays + 1];
        retTSC.parameter = latLongTSC.parameter;
        retTSC.units = Cloudiness.getDefaultUnits();
        retTSC.numberValues = retTSC.values.length;

        double[] obsTCArray = obsTCSubRemove.values;
        // Clear-sky values are matched to the observed samples by time, not by position.
        double[] latTSCArray = new double[obsTCArray.length];
        int latIdx = 0;
        for (int k = 0; k < obsTCArray.length; k++) {
            // Both times arrays are taken as ascending, so latIdx only moves forward. An observed
            // sample with no clear-sky value at the same time gets the missing marker, which
            // computeCloudinessFraction then skips.
            while (latIdx < latLongSubRemove.numberValues && latLongSubRemove.times[latIdx] < obsTCSubRemove.times[k]) {
                latIdx++;
            }
            latTSCArray[k] = (latIdx < latLongSubRemove.numberValues && latLongSubRemove.times[latIdx] == obsTCSubRemove.times[k])
                    ? latLongSubRemove.values[latIdx] : -Float.MAX_VALUE;
        }

        List<Double> latLongForCloudList = new ArrayList();
        List<Double> obsTCForCloudList = new ArrayList();

        int currentDay = 1; //starting index 1 for times[] (times[0] is set after the loop)
        HecTime hecTime = new HecTime();
        // Needs at least one observed value after trimming. Both arrays are indexed by the same i
        // and hold values for the same hourly times.
        hecTime.set(obsTCSubRemove.times[0]);
        // Slot 0 briefly holds the first observed time and the value 0; both are replaced after
        // the loop when more than one value survives.
        retTSC.times[0] = (int) hecTime.getMinutes();
        retTSC.values[0] = 0;

        ZoneId zoneId = ZoneId.of("UTC");
        // Days are told apart by day of month, so a change between consecutive samples marks a new
        // day.
        int day = hecTime.getLocalDateTime().getDayOfMonth();
        for (int i = 0; i < obsTCArray.length; i++) {
            hecTime.set(obsTCSubRemove.times[i]);
            int thisDay = hecTime.getLocalDateTime().getDayOfMonth();

            // Samples are collected until the day changes or the last sample is reached. At a day
            // change, the collected hours become one fraction stamped with the new sample's time,
            // and that sample starts the next day's lists.
            if (thisDay == day && (i != obsTCArray.length - 1)) {
                latLongForCloudList.add(latTSCArray[i]);
                obsTCForCloudList.add(obsTCArray[i]);
            } else {
                // Filling stops once currentDay reaches timeWindowDays, so slots 1 to
                // timeWindowDays - 1 can be filled. In a 3-day window, slots 1 and 2 are filled
                // and slot 3 stays missing.
                if (currentDay < timeWindowDays) {
                    // The final sample joins the current day, and the stamp moves to the start of
                    // the next UTC day, so that day's fraction is timed at its end.
                    if (i == obsTCArray.length - 1) {
                        latLongForCloudList.add(latTSCArray[i]);
                        obsTCForCloudList.add(obsTCArray[i]);
                        Instant instant = hecTime.getInstant(zoneId);
                        instant = instant.atZone(zoneId).toLocalDate().atStartOfDay(zoneId).toInstant();
                        instant = instant.plus(Duration.ofDays(1));
                        hecTime.set(HecTime.fromInstant(instant, zoneId));
                    }
                    retTSC.times[currentDay] =  (int) hecTime.getMinutes();
                    double[] latLongValues = latLongForCloudList.stream().mapToDouble(Double::doubleValue).toArray();
                    double[] observedValues = obsTCForCloudList.stream().mapToDouble(Double::doubleValue).toArray();
                    retTSC.values[currentDay] = CloudinessUtils.computeCloudinessFraction(latLongValues, observedValues);
                    currentDay++;
                    day = thisDay;
                    latLongForCloudList.clear();
                    obsTCForCloudList.clear();
                    latLongForCloudList.add(latTSCArray[i]);
                    obsTCForCloudList.add(obsTCArray[i]);
                }
            }
        }

        retTSC.removeAllMissing();//drop values that were never computed
        
        // With at least two values, slot 0 is moved to midnight UTC one day before the first
        // computed stamp and takes that day's fraction. For example, a first stamp at 00:00 on the
        // 2nd puts slot 0 at 00:00 on the 1st.
        if (retTSC.numberValues > 1) {
            //first value starts at the beginning of the day before the first computed day
            HecTime startTime = new HecTime(retTSC.times[1], 11);
            Instant instant = startTime.getInstant(zoneId);
            startTime.set(HecTime.fromInstant(instant.atZone(zoneId).toLocalDate().atStartOfDay(zoneId).toInstant().minus(Duration.ofDays(1)), zoneId));
            retTSC.setStartTime(startTime);
            HecTime endTime = new HecTime();
            endTime.set(retTSC.times[retTSC.times.length - 1]);
            retTSC.setEndTime(endTime);
            retTSC.times[0] = (int) startTime.getMinutes();
            retTSC.values[0] = retTSC.values[1];
        }
        
        // Resampled to the caller's interval with a zero offset, then written only when DSS output
        // was requested.
        TimeSeriesContainer correctAvg = resampleToInterval(retTSC, interval);
        writeToDss(correctAvg, outputDSSId, dssMgr);

        return correctAvg;
    }

    /**
     * Does nothing unless both the identifier and the manager are given. Otherwise it names the
     * series after the identifier, replaces the pathname E part with one matching the series
     * interval and writes it. A nonzero status from the E-part lookup or from the write raises
     * CloudinessComputeException.
     */
    private static void writeToDss(TimeSeriesContainer tsc, DSSIdentifier dssId, DSSManager dssMgr) throws RemoteException, CloudinessComputeException {
        if (dssId != null && dssMgr != null) {
            tsc.fullName = dssId.getDSSPath();
            tsc.fileName = dssId.getFileName();
            DSSPathname path = new DSSPathname(tsc.fullName);
            int[] status = new int[1];
            int dssVersion = HecDataManager.getDssFileVersion(dssId.getFileName());
            int itvl = tsc.interval;
            // For DSS version 7 files the interval is multiplied by 60 before the E-part lookup;
            // for example, 60 becomes 3600.
            if (dssVersion == 7) {
                itvl = tsc.interval * 60;
            }
            String dssIntervalString = DSSPathname.getRegularTsEPartFromInterval(dssVersion, itvl, status);
            path.setEPart(dssIntervalString);
            if (status[0] == 0) {
                tsc.fullName = path.getPathname();
            } else {
                throw new CloudinessComputeException("Failed to get pathname interval (e-part) for  "
                        + tsc.interval + " for timeseries: " + tsc);
            }

            int status2 = dssMgr.write(tsc);
            if (status2 != 0) {
                throw new CloudinessComputeException("Failed to write Cloudiness TimeSeries "
                        + tsc + " return:" + status2);
            }
        }

    }

    //Method for calculating a daily average value for cloudiness from hourly solar rad values
    private static double computeCloudinessFraction(double[] latLongHourly, double[] obsHourly) {
        // Values are paired by index, so arrays of different lengths are rejected.
        if (latLongHourly.length != obsHourly.length) {
            throw new IllegalArgumentException("Hourly LatLong and Hourly Observed SW Radiation Arrays must be of equal length");
        }

        double dailySolarLatLongSum = 0;
        double dailySolarObsSum = 0;
        int includedHours = 0; //for cloudiness calculation

        for (int i = 0, des = latLongHourly.length; i < des; i++) {
            //include point? to be included point needs to be a valid number and above minimum threshold for clear sky sunrad (nighttime omission)
            if (RMAConst.isValidValue(latLongHourly[i]) && RMAConst.isValidValue(obsHourly[i])
                    && latLongHourly[i] > DAYTIME_SOLAR_RAD_THRESHOLD) {
                dailySolarLatLongSum += latLongHourly[i];
                dailySolarObsSum += obsHourly[i];
                includedHours++;
            }
        }

        double retFrac;

        if (includedHours == 0) {
            retFrac = 0.5; //fails to compute, value = 0.5
        } else {
            // Ratio of summed observed to summed clear-sky radiation over the included hours; for
            // example, sums of 300 and 600 give 0.5.
            double ratio = dailySolarObsSum / dailySolarLatLongSum;
            retFrac = cloudinessFromRatio(ratio);
        }

        return retFrac;
    }

    // Convert the observed / clear sky radiation ratio to a cloudiness fraction.
    private static double cloudinessFromRatio(double ratio) {
        // Ratios of 1 or more give 0. Below 1 the value is sqrt((1 - ratio) / 0.65), capped at 1.
        // For example, a ratio of 0.5 gives sqrt(0.769), about 0.877, and any ratio at or below
        // 0.35 reaches the cap.
        double retVal = 0;
        //keep values between 0 and 1
        if (ratio < 1) {
            retVal = Math.sqrt((1 - ratio) / 0.65);
            if (retVal > 1){ 
                retVal = 1;
            }
        }
        return retVal;
    }
    
    /**
     * Trims the container in place to the window's start and end dates and returns the same
     * object.
     */
    private static TimeSeriesContainer trimToWindow(TimeSeriesContainer tsc, TimeWindow timeWindow) {
        HecTime tsrsOptionStartHT = new HecTime(timeWindow.getStartDate(), 0);
        HecTime tsrsOptionEndHT = new HecTime(timeWindow.getEndDate(), 0);
        tsc.trimToTime(tsrsOptionStartHT, tsrsOptionEndHT);
        
        return tsc;
    }

    //allows user specified offset in the Moffset suffix
    private static TimeSeriesContainer interpolateToInterval(TimeSeriesContainer tsc, String interval, String offset)
            throws HecMathException, UnitsConversionException {
        TimeSeriesContainer tscCopy = (TimeSeriesContainer) tsc.clone();
        tscCopy.type = DssDataType.PER_AVER.toString();//make data "period average" type instead of default
        TimeSeriesMath timeSeriesMath = new TimeSeriesMath(tscCopy);

        // The interval number taken from the E part is passed on with an M suffix.
        int hoursInterval = HecTimeSeriesBase.getIntervalFromEPart(interval);
        String intervalString = hoursInterval + "M";

        HecMath aggregate = timeSeriesMath.interpolateDataAtRegularInterval(intervalString, offset);
        // If interpolation returns null, the copy is used without interpolation.
        if (aggregate != null) {
            tscCopy = (TimeSeriesContainer) aggregate.getData();
        }

        double[] interpValues = tscCopy.values;
        // The values are passed through convertSWRad with the series units before being stored
        // back.
        interpValues = WQEngineAdapter.convertSWRad(interpValues, tscCopy.units);

        tscCopy.setValues(interpValues);
        return tscCopy;
    }

    // interpolates to the given interval with a zero offset
    public static TimeSeriesContainer resampleToInterval(TimeSeriesContainer tsc, String interval)
            throws HecMathException, UnitsConversionException {
        String offset = "0M";
        return interpolateToInterval(tsc, interval, offset);
    }
     
    /**
     * Counts calendar days inclusively in the system default zone; for example, the 1st to the 1st
     * gives 1, and the 1st to the 3rd gives 3.
     */
    private static int countDays(Date startDate, Date endDate) { //add one to final total to make inclusive for days in each case 
        LocalDate firstDate = startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate secondDate = endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        Duration duration = Duration.between(firstDate.atStartOfDay(), secondDate.atStartOfDay());
        return (int) (duration.toDays()) + 1;
    }

}
