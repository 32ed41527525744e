/*
 * Fetches water account plot curves for one run from the run's remote DSS output file, limited to
 * the run's time window. The plot readers resolve a time series proxy, then the matching record in
 * the run's regulated output data, then that record's DSS pathname, and finally read it through
 * the run's DSS manager. Reservoir-based reads start from an index into the set's zone references
 * and resolve the reservoir and its selected operation set. computeZoneDifference then subtracts
 * the referenced storage zone from a guide curve or storage series, point by point. Public readers
 * wrap results in TimeSeriesDataSet, and read failures are logged as warnings rather than thrown.
 */
package hec.rss.model;

import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.gfx2d.TimeSeriesDataSet;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.io.DSSIdentifier;
import hec.io.TimeSeriesContainer;
import hec.model.TSRecord;
import hec.rss.client.WaterAccountPlotRowItem;

import java.io.FileNotFoundException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import mil.army.usace.hec.rmi.csinterface.DSSManager;

public class WaterAccountCurveDataReader {

    /**
     * Captured from the run's alternative at construction; every lookup by reference index goes
     * through its zone references.
     */
    private final WaterAccountSet waterAccountSet;
    private final RssRun run;

    /**
     * Reads the water account set from the run's alternative.
     *
     * @param run run whose alternative holds the water account set
     */
    public WaterAccountCurveDataReader(RssRun run) {
        this.waterAccountSet = run.getAlternative().getWaterAccountSet();
        this.run = run;
    }

    /**
     * Returns an empty {@code TimeSeriesContainer()} in case of errors, can get reasoning from logger
     *
     * @param dssPath Path of remote time series to retrieve
     * @return TimeSeriesContainer
     */
    public TimeSeriesContainer readTimeSeries(String dssPath) {
        // Create new empty container
        TimeSeriesContainer timeSeriesContainer = new TimeSeriesContainer();

        // The window and file come from the run on each call, so the read covers the run's
        // start-to-end window of its DSS output file.
        HecTime startTime = run.getRunTimeWindow().getStartTime();
        HecTime endTime = run.getRunTimeWindow().getEndTime();
        DSSManager remoteFileManager = run.getDSSFileManager();

        DSSIdentifier dssId = new DSSIdentifier(run.getDSSOutputFile(), dssPath);
        dssId.setTimeWindow(startTime, endTime);

        try {
            // On a remote or missing-file failure, the empty container created above is returned
            // instead.
            timeSeriesContainer = remoteFileManager.readTS(dssId, true);
        } catch (RemoteException | FileNotFoundException ex) {
            Logger.getLogger(WaterAccountCurveDataReader.class.getName()).log(Level.WARNING,
                    "Failed to retrieve time series container with dss path: " + dssPath + " " + ex);
        }

        return timeSeriesContainer;
    }

    /**
     * Returns an empty {@code TimeSeriesContainer()} in case of errors, can get reasoning from logger, otherwise a Ts populated
     * from DSS will be in the data set
     *
     * @param planRowItem Water account plot plan row, used for part B
     * @param waIndex     time series variable id
     * @return Tsds with populated container from DSS file, otherwise a empty
     */
    public TimeSeriesDataSet readPlotRowTimeSeries(WaterAccountPlotRowItem planRowItem,
            int waIndex) {
        // The plot row's value becomes the B part, the location, of the path that is read.
        String bPart = planRowItem.getValue();

        String dssPath = null;

        // Use the active ts proxy of the first water account; part B is replaced by the plot row's value
        TSRecordProxy tsRecordProxy =
                this.waterAccountSet.getWaterAccounts().get(0).getActiveTSProxy(waIndex);
        // waIndex serves both as the proxy's variable id here and as the record lookup key below.
        if (tsRecordProxy != null) {

            // Get TS Record from tsDataSet
            TSDataSet wkipTsds = run.getRegOutputTSData();

            TSRecord tsRecord = wkipTsds.getTSRecord(tsRecordProxy.getName(), waIndex);
            if (tsRecord != null) {
                // get dss path
                DSSPathname pathname = new DSSPathname(tsRecord.getDSSPathname());
                // Only the B part changes, so the same parameter and interval are read for the
                // plot row's location; e.g. a record with B part RES1 and row value RES2 reads
                // RES2's series.
                pathname.setBPart(bPart);
                dssPath = pathname.toString();
            }
        }

        TimeSeriesContainer remoteTimeSeries = readTimeSeries(dssPath);

        return new TimeSeriesDataSet(remoteTimeSeries);
    }

    /**
     * Get reservoir element from the water account set referred to by referencedElemIndex.
     *
     * @param referencedElemIndex index into the set's reservoir zone references.
     * @return reservoir element.
     */
    public ReservoirElement getReservoirElement(int referencedElemIndex) {
        // Requires referencedElemIndex to be within the reference list, because List.get throws
        // otherwise. Returns null when the set has no references or the slot is null.
        ReservoirElement element = null;

        List<StorageZoneRef> refs = this.waterAccountSet.getResZoneRefs();

        if (refs == null) {
            return element;
        }

        StorageZoneRef resZone = refs.get(referencedElemIndex);

        if (resZone == null) {
            return null;
        }

        int reservoirIndex = resZone.getReservoirIndex();
        // The reference stores the reservoir's system element index, and the cast assumes that
        // element is a ReservoirElement.
        element = (ReservoirElement) run.getAlternative().getSystem().getElement(reservoirIndex);

        return element;
    }

    /**
     * Returns the operation set the alternative selects for the referenced reservoir, or null when
     * the reservoir cannot be resolved.
     */
    private OpSet getOpSet(int referencedElemIndex) {
        OpSet opset = null;

        ReservoirElement ele = getReservoirElement(referencedElemIndex);
        if (ele != null) {
            int superSetIndex = run.getAlternative().getResOpSetSelection(ele.getIndex());

            opset = ele.getReservoirOp().getOperationSet(superSetIndex);
        }

        return opset;
    }

    /**
     * Returns null at each failed step (no operation set, proxy, record or read), unlike
     * readTimeSeries, which returns an empty container, so callers test for null.
     */
    private TimeSeriesContainer readZoneTimeSeries(StorageZone buffer, int referencedElemIndex) {
        OpSet opset = getOpSet(referencedElemIndex);
        if (opset == null) {
            return null;
        }
        // Variable id 78 is used both to find the proxy under the zone's full name and to find the
        // output record, so the two lookups must agree.
        TSRecordProxy tsRecordProxy = ((RssTSLocationObject) buffer.getOpSet()).getTSRecordProxy(
                opset.getFullZoneName(buffer), 78);
        if (tsRecordProxy == null) {
            return null;
        }

        TSRecord tsRecord = run.getRegOutputTSData()
                .getTSRecord(tsRecordProxy.getName(), 78);
        if (tsRecord == null) {
            return null;
        }

        HecTime startTime = run.getRunTimeWindow().getStartTime();
        HecTime endTime = run.getRunTimeWindow().getEndTime();
        DSSManager remoteFileManager = run.getDSSFileManager();

        DSSIdentifier dssId = new DSSIdentifier(run.getDSSOutputFile(),
                tsRecord.getDSSPathname());
        dssId.setTimeWindow(startTime, endTime);

        TimeSeriesContainer timeSeriesContainer;

        try {
            timeSeriesContainer = remoteFileManager.readTS(dssId, true);
        } catch (RemoteException | FileNotFoundException ex) {
            // The reservoir is resolved again only to name it in the warning; a missing reservoir
            // leaves the name blank.
            ReservoirElement ele = getReservoirElement(referencedElemIndex);
            String reservoirName = "";
            if (ele != null) {
                reservoirName = ele.getDisplayName();
            }
            String zoneName = "Reservoir: " + reservoirName + ", Zone: " + buffer.getDisplayName();
            Logger.getLogger(WaterAccountCurveDataReader.class.getName()).log(Level.WARNING,
                    "Failed to retrieve time series container for " + zoneName + " " + ex);
            return null;
        }

        return timeSeriesContainer;
    }

    /**
     * ZoneID is the variable id for both the storage proxy and the output record; if any step
     * fails, the data set is built around a null container.
     */
    public TimeSeriesDataSet readStorageTimeSeries(int referencedElemIndex, int ZoneID) {
        TimeSeriesContainer container = null;

        ReservoirElement reservoirElement = getReservoirElement(referencedElemIndex);
        if (reservoirElement != null) {
            TSRecordProxy storagsTSProxy = ((RssTSLocationObject) reservoirElement.getStorageFunction())
                    .getTSRecordProxy(ZoneID);
            if (storagsTSProxy != null) {
                TSDataSet regOutputTSData = run.getRegOutputTSData();
                TSRecord resultsTSRecord = regOutputTSData.getTSRecord(
                        storagsTSProxy.getName(), ZoneID);

                if (resultsTSRecord != null) {
                    container = readTimeSeries(resultsTSRecord.getDSSPathname());
                }
            }
        }

        return new TimeSeriesDataSet(container);
    }

    /**
     * Yields an empty series when no operation set is selected; otherwise it yields the guide
     * curve zone minus the referenced storage zone.
     */
    public TimeSeriesDataSet getGuideCurveTimeSeries(int referencedElemIndex) {

        TimeSeriesContainer container = new TimeSeriesContainer();

        OpSet opset = getOpSet(referencedElemIndex);
        if (opset != null) {
            container = computeZoneDifference(
                    readZoneTimeSeries(opset.getGuideCurveZone(), referencedElemIndex),
                    referencedElemIndex);
        }

        return new TimeSeriesDataSet(container);
    }

    private TimeSeriesContainer computeZoneDifference(TimeSeriesContainer zone1,
            int referencedElemIndex) {
        TimeSeriesContainer container = new TimeSeriesContainer();

        ReservoirElement ele = getReservoirElement(referencedElemIndex);
        if (ele == null) {
            return container;
        }

        // The zone index comes from the same reference as the reservoir, so the subtracted zone
        // belongs to that reservoir and its selected operation set.
        int index = this.waterAccountSet.getResZoneRefs().get(referencedElemIndex).getZoneIndex();
        OpSet opset = getOpSet(referencedElemIndex);
        if (opset != null) {
            StorageZone zone = ele.getStorageZone(opset.getIndex(), index);
            TimeSeriesContainer zone2 = readZoneTimeSeries(zone, referencedElemIndex);
            // If either series is missing, the result stays empty rather than partly computed.
            if (zone1 == null || zone2 == null) {
                return container;
            }
            // copy zone1 and replace its values with zone1 minus the referenced zone
            container = (TimeSeriesContainer) zone1.clone();
            double[] newValues = new double[zone1.numberValues];
            // Pairs values by position over zone1's count, so zone2 must cover the same times;
            // e.g. zone1 [100, 120] and zone2 [40, 50] give [60, 70].
            for (int i = 0; i < zone1.numberValues; i++) {
                newValues[i] = zone1.getValue(i) - zone2.getValue(i);
            }
            container.setValues(newValues);
        }

        return container;
    }

    /**
     * Variable id 11 is passed to readStorageTimeSeries as the storage proxy id, and the
     * referenced zone is then subtracted from that series.
     */
    public TimeSeriesDataSet getDifferenceTimeSeries(int referencedElemIndex) {
        int TimeSeries = 11;

        TimeSeriesDataSet storageTimeSeries = readStorageTimeSeries(referencedElemIndex, TimeSeries);

        // computeZoneDifference returns an empty container when this series is null.
        return new TimeSeriesDataSet(computeZoneDifference(storageTimeSeries._timeSeries, referencedElemIndex));
    }

    /**
     * Example: for set "Set A" and account "Irrigation", false gives "Set A - Irrigation", and
     * true gives "Irrigation - DEFAULT WATER ACCOUNT" without the set name.
     */
    public String buildCurveLabel(String waterAccountName, boolean defaultWaterAccount) {

        if (defaultWaterAccount) {
            return waterAccountName + " - DEFAULT WATER ACCOUNT";
        }

        return this.waterAccountSet.getName() + " - " + waterAccountName;
    }
}
