/*
 * Moves one time series record between a DSS store, reached through a DSSManager, and the time and
 * value arrays inherited from AbstractTSRecord. Each read fills a DSSIdentifier with file, path
 * and time window, calls dssManager.read, takes units and type from the result, and then sets
 * _timeArray, _dataArray, _startTime, _endTime and often _timeWindow. The full loader goes
 * further: it resamples the series to the simulation step and offset with TimeSeriesMath, drops a
 * leading undefined value, removes points before the original start, and converts units to the
 * workspace's unit system. Writes build either a TimeSeriesContainer or a DSSIdentifier from the
 * same shared fields and retry on a negative status. Several loaders rewrite or clear _timeWindow,
 * and the no-argument loaders need it set, so call order matters; protected hook methods let
 * subclasses switch interpolation, evaporation handling and intermediate writes.
 */
package hec.clientapp.model;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.data.IVerticalDatum;
import hec.data.Units;
import hec.data.UnitsConversionException;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.dss.HecTimeSeriesBase;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.intArrayContainer;
import hec.hecmath.HecMath;
import hec.hecmath.HecMathException;
import hec.hecmath.TimeSeriesMath;
import hec.io.DSSIdentifier;
import hec.io.DataContainer;
import hec.io.TimeSeriesContainer;
import hec.io.TimeSeriesContainerVertDatum;
import hec.lang.DSSPathString;
import hec.model.AbstractTSRecord;
import hec.model.RunTimeWindow;

import java.io.FileNotFoundException;
import java.rmi.RemoteException;

import mil.army.usace.hec.rmi.csinterface.DSSManager;

import rma.util.RMAConst;
import rma.util.logging.MarkingClassLogger;
import rma.util.logging.marking.InterpolationMessageLoggingMarker;

/**
 * State is shared through the inherited fields and through _tsDataSet. getDataSet, getAltName and
 * every message call go through _tsDataSet, so most methods need a data set attached before they
 * are called.
 */
public class TSRecordImpl extends AbstractTSRecord {

    /**
     * Gates the verbose time window and interpolation progress messages in loadTSData; each of
     * those messages is built only when this logger's fine or info level is enabled.
     */
    private static final MarkingClassLogger INTERPOLATION_MESSAGE_LOGGER =
            MarkingClassLogger.forMarkingClass(InterpolationMessageLoggingMarker.class);

    /**
     * Records write and read failures and remote errors; messages meant for the user go through
     * the data set's print methods instead.
     */
    private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();

    /**
     * Owning data set: it supplies the default DSSManager, the workspace, the alternative name and
     * the message sinks. It is null until a constructor or setTSDataSet sets it, and unloadTSData
     * clears it again.
     */
    protected TSDataSet _tsDataSet;

    /**
     * Leaves _tsDataSet null, so setTSDataSet must run before any method that reaches getDataSet.
     */
    protected TSRecordImpl() {
        super();
    }

    public TSRecordImpl(int index) {
        super(index);
    }

    public TSRecordImpl(TSDataSet tsData, int index) {
        super(index);
        _tsDataSet = tsData;
    }

    /**
     * Unboxes index, so a null Integer throws NullPointerException before the data set is stored.
     */
    public TSRecordImpl(TSDataSet tsData, Integer index) {
        super(index.intValue());
        _tsDataSet = tsData;
    }

    /**
     * Shares the source record's data set reference through plain assignment; the inherited state
     * is handled by the base copy constructor.
     */
    public TSRecordImpl(TSRecordImpl tsRecord) {
        super(tsRecord);
        _tsDataSet = tsRecord._tsDataSet;
    }

    /**
     * Resolution of the path is left entirely to the data set.
     */
    public String getRelativePath(String pathName) {
        return getDataSet().getRelativePath(pathName);
    }

    /**
     * Writes the current arrays under another pathname and data type, using the data set's DSS
     * manager. loadTSData uses this to save raw or interpolated input under an F part with a
     * suffix added.
     */
    public boolean writeTSDataAs(String pathname, String interpUnitsType) {
        return writeTSData(getDataSet().getDSSFileManager(), pathname, _timeArray, _dataArray, interpUnitsType);
    }

    /**
     * Writes back to the record's own pathname with its own data type.
     */
    public boolean writeTSData(DSSManager dssManager) {
        return writeTSData(dssManager, _dssPathname, _timeArray, _dataArray, _unitsType);
    }

    /**
     * Returns true only when the DSS manager reports status 0. Every path that does not write
     * returns false, and so does any non-zero status.
     */
    protected boolean writeTSData(DSSManager dssManager, String dssPathname, intArrayContainer timeArray,
            doubleArrayContainer dataArray, String unitsType) {
        // A null pathname or null manager ends the call early with false; nothing is written and
        // nothing is retried.
        if (dssPathname == null) {
            LOGGER.atInfo().log("writeTSData: received a null dssPathname.  No write to occur");
            return false;
        }
        if (null == dssManager) {
            LOGGER.atInfo().log("writeTSData: received a null DSSManager.  No write to occur");
            return false;
        }
        String fullPathname = _dssFilename + "::" + dssPathname;
        // An unset data array means there is nothing to write, so the call returns false before
        // any identifier is built.
        if (_dataArray.array == null) {
            LOGGER.atInfo().log("writeTSData: for " + fullPathname + " no data to write");
            return false;
        }


        // Only the raw-array write branch below uses this identifier; the container branch carries
        // its own path and times.
        DSSIdentifier dssId = new DSSIdentifier();

        // Set itemId so this array can be written to the
        // correct DSS file and dss path.
        dssId.setFileName(_dssFilename);
        dssId.setDSSPath(dssPathname);
        dssId.setUnits(_units);
        if (unitsType != null) dssId.setType(unitsType);

        // For the time window, we prefer to use the starttime and endtime
        // when they have been set,
        // otherwise, we'll use the time window that has been set
        if (_timeWindow != null && _timeWindow.length() > 0) {
            if (_startTime == null || _endTime == null) {
                // START AND END TIME NOT SET
                dssId.setTimeWindow(_timeWindow);
            } else {
                // START AND END TIME USED
                dssId.setTimeWindow(_startTime, _endTime);
            }
        } else {
            // When there is no window string but both times are set, a window string is built from
            // them and kept in _timeWindow. Later calls that require a non-empty _timeWindow will
            // then accept the record.
            if (_startTime != null && _endTime != null) {
                RunTimeWindow rtw = new RunTimeWindow(_startTime, _endTime, _startTime);
                _timeWindow = rtw.getStartTimeString() + " " + rtw.getEndTimeString();
                dssId.setTimeWindow(_startTime, _endTime);
            }
        }

        // A failure while setting the vertical datum is only logged; the write still goes ahead
        // without that information.
        if (hasVerticalDatum()) {
            try {
                dssId.setVerticalDatumInfo(getVerticalDatumInfo());
                dssId.setCurrentVerticalDatum(getCurrentVerticalDatum());
            } catch (Exception e) {
                LOGGER.atWarning().log("Error setting vertical datum info:", e);
            }
        }

        // Stays -1 if no write runs, which makes the final status check report failure.
        int numberRead = -1;

        // The retry count comes from the system property TsRecord.RetryCount and defaults to 1.
        // Each loop repeats while the status is negative and retry <= maxRetry. With the default,
        // the first attempt sets retry to 1, 1 <= 1 allows a second attempt, and retry 2 stops the
        // loop, so there are at most two writes.
        int maxRetry = Integer.getInteger("TsRecord.RetryCount", 1);

        try {
            int retry = 0;
            // A usable first time selects the container write, which carries the times: the array
            // must be non-null, have at least one entry, and not start with Integer.MIN_VALUE.
            // Otherwise only the value array is sent along with the identifier.
            if (timeArray != null && timeArray.array != null && timeArray.array.length >= 1
                    && timeArray.array[0] != Integer.MIN_VALUE) {
                // The container is built from the record's own fields, so until the fullName check
                // below it reflects the record's pathname, not the dssPathname argument.
                TimeSeriesContainer tsc = (TimeSeriesContainer) getTimeSeriesContainer();
                /**
                 * If the container has vertical datum information, collapse it before writing
                 */
                if (tsc instanceof IVerticalDatum) {
                    tsc = ((TimeSeriesContainerVertDatum) tsc).collapseVerticalDatum();
                }
                // lets not create new Time Series Container if we don't have to
                // if the pathname passed in is different than the one that is
                // stored in the
                // TimeSeriesContainer for TimeSeriesMath, we'll have to modify
                // it for
                // writing
                if (!dssPathname.equalsIgnoreCase(tsc.fullName)) {
                    // A new pathname is given, create a clone to avoid
                    // potential side effects
                    tsc = (TimeSeriesContainer) tsc.clone();
                    // On the clone, the interval and version are taken again from the new path's E
                    // and F parts, and the type is set to unitsType, so a changed E part changes
                    // the stored interval. The array copies then overwrite the clone's values and
                    // times from the arguments; if either argument array is longer than the
                    // clone's, arraycopy throws.
                    tsc.fullName = dssPathname;
                    DSSPathString pathName = new DSSPathString();
                    pathName.setPathname(dssPathname);
                    String fPart = pathName.getFPart();
                    String timeStep = pathName.getEPart();
                    tsc.interval = HecTimeSeriesBase.getIntervalFromEPart(timeStep);
                    tsc.type = unitsType;
                    tsc.version = fPart;
                    System.arraycopy(dataArray.array, 0, tsc.values, 0, dataArray.array.length);
                    System.arraycopy(timeArray.array, 0, tsc.times, 0, timeArray.array.length);
                }
                // Both kinds of write get the double-storage flag and the record's compression
                // setting.
                tsc.storedAsdoubles = true;
                tsc.setCompressData(_compressData);
                do {
                    numberRead = dssManager.write(tsc);
                    retry++;
                } while (numberRead < 0 && retry <= maxRetry);
            } else {
                do {
                    numberRead = dssManager.write(dssId, dataArray.array, dataArray.array.length, true, _compressData);
                    retry++;
                } while (numberRead < 0 && retry <= maxRetry);
            }
        } catch (RemoteException re) {
            // A RemoteException ends the write at once with false. It is not retried, because the
            // loops only repeat on a negative status.
            LOGGER.atInfo().log("Error in TSRecord with DSSManager  " + re);
            getDataSet()
                    .printErrorMessage("TSRecord.writeTSData: Error accessing remote DSS File Manager." + re);

            return false;
        }

        // Only status 0 counts as success; any other value, positive or negative, is logged and
        // makes the method return false.
        if (numberRead != 0) {
            LOGGER.atInfo().log("TSRecord.writeTSData:error writing " + getDSSFilename() + ":"
                    + dssPathname + " status=" + numberRead);
        }
        return (numberRead == 0);
    }

    public boolean writeTSData() {
        return writeTSData(getDataSet().getDSSFileManager());
    }

    /**
     * Loads an explicit window through the data set's DSS manager.
     */
    public boolean loadTSData(HecTime startTime, HecTime endTime) {
        return loadTSData(getDataSet().getDSSFileManager(), startTime, endTime);
    }

    /**
     * Reads exactly the given start and end, with no padding, resampling or unit conversion.
     * Units, type and vertical datum are taken from what is read.
     */
    public boolean loadTSData(DSSManager dssManager, HecTime startTime, HecTime endTime) {
        if (_dssFilename == null || _dssFilename.length() == 0) {
            getDataSet().printMessage("TSRecord ERROR: no dssfilename specified for rec " + getName());
            return false;
        }

        String fullPathname = _dssFilename + "::" + _dssPathname;
        DSSIdentifier dssId = new DSSIdentifier();

        // Set itemId so this array can be read from the
        // correct DSS file and dss path.
        dssId.setFileName(_dssFilename);
        dssId.setDSSPath(_dssPathname);

        dssId.setTimeWindow(startTime, endTime);

        // Cleared first so that a failed read cannot leave the previous container in place.
        _dssArray = null;
        try {
            _dssArray = dssManager.read(dssId);
            if (_dssArray != null) {
                _units = _dssArray.getUnits();
                _unitsType = _dssArray.getType();
                String vdi = _dssArray.getVerticalDatumInfo();
                // The current datum is forced only when datum info is also present in the read
                // container.
                if (vdi != null) {
                    setVerticalDatumInfo(vdi);
                    String cvd = _dssArray.getCurrentVerticalDatum();
                    if (cvd != null) {
                        forceVerticalDatum(cvd);
                    }
                }
            }
        } catch (Exception re) {
            // Any exception, not only a remote one, fails the load with false after logging it.
            LOGGER.atInfo().log("Error in TSRecord with DSSManager  " + re);
            getDataSet().printErrorMessage("TSRecord.loadTSData: Error loading " + dssId + " for " + getName());
            return false;
        }
        if (_dssArray == null) {
            getDataSet().printErrorMessage("Error in TSRecord. Empty record. " + getName());
            return false;
        }
        // For D and E part data null is returned ,
        // assume all data in timewindow has been read
        if (_dssArray.numberRead == -1) {
            // Example: a numberRead of -1 with numberValues 48 becomes 48, so the empty check
            // below passes.
            _dssArray.numberRead = _dssArray.numberValues;
        }
        getDataSet().printLogMessage(fullPathname + " Number Read " + _dssArray.numberRead);
        // A zero or negative count returns false before the arrays, start or end are touched.
        if (_dssArray.numberRead <= 0) {
            getDataSet().printMessage("Data Set " + fullPathname + " is empty?");
            return false;
        }

        // The arrays now point at the read container's own arrays; they are not copied here.
        _timeArray.array = _dssArray.timeArray;
        _dataArray.array = _dssArray.dataArray;
        _startTime = new HecTime(startTime);
        _endTime = new HecTime(endTime);
        // The begin day and minute are derived from the new start, so they stay consistent with
        // _startTime.
        _beginDate = _startTime.julian();
        _beginTime = _startTime.minute();

        // Clear the base class time window string
        _timeWindow = "";

        // Because _timeWindow is now empty, the no-argument loadTSData, loadRawTSData,
        // isValidValue and checkTSData all reject this record until a window is set again.
        return true;
    }

    /**
     * Full load: a padded read, resampling to the simulation step, and unit conversion.
     */
    public boolean loadTSData() {
        return loadTSData(getDataSet().getDSSFileManager());
    }

    /**
     * Expects _timeWindow, _timeStepMin and _timeIncrString to be set before the call. On success,
     * the arrays hold the series resampled to the simulation step, and _timeWindow runs from the
     * original start to the padded end.
     */
    protected boolean loadTSData(DSSManager dssManager) {
        // Set only when both the record step and the stored interval are 1440 minutes. It
        // suppresses the lookback step, the resampling branch for input records, and the final
        // removal of early values.
        Boolean dailyDataRunningDaily = false;

        if (_dssFilename == null || _dssFilename.length() == 0) {
            getDataSet().printMessage("TSRecord ERROR: no dssfilename specified for rec " + getName());
            return false;
        }
        // The window string is required. Start and end are parsed from it only when either one is
        // missing, so start and end times that are already set take precedence.
        if (_timeWindow == null || _timeWindow.length() == 0) {
            getDataSet().printMessage("TSRecord ERROR: no Time Window specified for rec " + getName());
            getDataSet().printMessage("Make sure one of the initialize() methods has been called first");
            return false;
        }
        if (_startTime == null || _endTime == null) {
            // both need to be valid
            _startTime = new HecTime(1);
            _endTime = new HecTime(1);
            HecTime.getTimeWindow(_timeWindow, _startTime, _endTime);
        }

        String fullPathname = _dssFilename + "::" + _dssPathname;

        DSSIdentifier dssId = new DSSIdentifier();

        // Set itemId so this array can be read from the
        // correct DSS file and dss path.
        dssId.setFileName(_dssFilename);
        dssId.setDSSPath(_dssPathname);

        if (INTERPOLATION_MESSAGE_LOGGER.atFine().isEnabled()) {
            getDataSet().printLogMessage("Original Timewindow for " + _dssPathname + " is " + _timeWindow);
        }

        // The read end is padded past _endTime using four increments of _timeStepMin, so
        // resampling has points beyond the last simulation time.
        HecTime newEnd = new HecTime();
        newEnd.set(_endTime);
        newEnd.increment(4, _timeStepMin);

        DSSPathString pathName = new DSSPathString();
        pathName.setPathname(_dssPathname);
        String ePart = pathName.getEPart();
        // intervalMin is the stored interval taken from the E part; a value of zero is handled
        // below as irregular data.
        int intervalMin = HecTimeSeriesBase.getIntervalFromEPart(ePart);

        HecTime newStart = new HecTime();
        newStart.set(_startTime);
        // originalStart keeps the unpadded start. Later it anchors the INST-VAL re-read, the
        // removal of early values and the final _timeWindow.
        HecTime originalStart = new HecTime(newStart);

        // Chooses the lookback. Example: with a record step of 60 and daily INST-VAL data
        // (intervalMin 1440), 60 < 1440 holds and the type does not start with per, so the start
        // moves back a full 1440 minutes. Period data at a coarser interval skips this branch and
        // takes the final else.
        if (_timeStepMin < intervalMin && _unitsType != null && !_unitsType.toLowerCase().startsWith("per")) {
            newStart.subtract(intervalMin);
        } else if (intervalMin == 0) {
            newStart.subtract(_timeStepMin);
            HecTimeSeries tS = new HecTimeSeries();
            tS.setPathname(_dssPathname);
            tS.setDSSFileName(_dssFilename);
            tS.setTimeWindow(newStart, newEnd);
            // if there is data at the beginning, we'll get it, if there
            // is data at the end,
            // we'll get it. So just one extra timestep that might not be
            // needed, but
            // it is much faster than reading all the data to find out how
            // much we really
            // want.
            tS.setReadPreviousSubsquent(true, true);
            intArrayContainer times = new intArrayContainer();
            tS.getTimes(times);
            if (times.array == null) {
                getDataSet().printErrorMessage("TSRecord.loadTSData: Error retrieving irregular data.");
                return false;
            }
            // The window now spans the stored times actually found; if no times come back, the
            // load has already failed above.
            newStart = new HecTime(times.array[0], 1);
            newEnd = new HecTime(times.array[times.array.length - 1], 1);
        } else {
            // Example: with a step of 60 and hourly data, neither earlier condition holds, so the
            // start moves back 60 minutes. Daily data running daily keeps its start unchanged.
            if (_timeStepMin == 1440 && (intervalMin == 1440)) {
                dailyDataRunningDaily = true;
            }

            if (!dailyDataRunningDaily) {
                newStart.subtract(_timeStepMin);
            }
        }


        // The window string is rebuilt from the padded times with commas and colons removed. It is
        // then parsed back through the identifier so that _startTime and _endTime match what will
        // be read.
        _timeWindow = newStart.toString(104) + " "
                + newEnd.toString(104);
        _timeWindow = _timeWindow.replaceAll(",", "");
        _timeWindow = _timeWindow.replaceAll(":", "");
        dssId.setTimeWindow(_timeWindow);

        _startTime = dssId.getStartTime();
        _endTime = dssId.getEndTime();

        if (INTERPOLATION_MESSAGE_LOGGER.atFine().isEnabled()) {
            getDataSet().printLogMessage("New Timewindow for " + _dssPathname + " is " + _timeWindow);
        }

        // Cleared so that a failed read leaves no stale container. Only RemoteException and
        // FileNotFoundException are caught here, unlike the explicit-window loader, which catches
        // any exception.
        _dssArray = null;
        try {
            _dssArray = dssManager.read(dssId);
            if (_dssArray != null) {
                _units = _dssArray.getUnits();
                _unitsType = _dssArray.getType();
            }
        } catch (RemoteException re) {
            LOGGER.atInfo().log("Error in TSRecord with DSSManager  " + re);
            getDataSet().printErrorMessage("TSRecord.loadTSData: Error accessing remote DSS File Manager.");

            return false;
        } catch (FileNotFoundException e) {
            LOGGER.atInfo().log("TSRecord.loadTSData: DSS File not found " + dssId.getFileName());
            getDataSet().printErrorMessage("TSRecord.loadTSData: DSS File not found " + dssId.getFileName());
            return false;
        }
        // A null result and an empty count fail the load, as in the explicit-window loader; a
        // count of -1 is taken to mean all values were read.
        if (_dssArray == null) {
            getDataSet().printErrorMessage("Error in TSRecord. Empty record. " + getName());
            return false;
        }
        // For D and E part data null is returned ,
        // assume all data in timewindow has been read
        if (_dssArray.numberRead == -1) {
            _dssArray.numberRead = _dssArray.numberValues;
        }
        getDataSet().printLogMessage(fullPathname + " Number Read " + _dssArray.numberRead);
        if (_dssArray.numberRead <= 0) {
            getDataSet().printMessage("Data Set " + fullPathname + " is empty?");
            return false;
        }

        // A missing step is reported, but it does not stop the load.
        if (_timeStepMin < 1 || _timeStepMin == Integer.MIN_VALUE) {
            getDataSet().printErrorMessage("TSRecord.loadTSData: Time Step size not set.");
        }

        // When a subclass turns interpolation off, the current arrays are written under the F part
        // plus -altName or -INPUT. The explicit-window loader then reads _dssPathname again over
        // the padded window, and true is returned whatever the write or the re-read returned.
        if (!doInterpolations()) {

            String dssPath = _dssPathname;
            DSSPathString pathN = new DSSPathString();
            pathN.setPathname(dssPath);

            if (getAltName() != null) {
                pathN.setFPart(pathN.getFPart() + "-" + getAltName());
            } else {
                pathN.setFPart(pathN.getFPart() + "-INPUT");
            }
            getDataSet().printMessage(
                    "TSRecord.loadTSData: Skipping interpolation of dss data for record - " + pathN.toString());

            writeTSDataAs((pathN.toString()), _unitsType);
            // read it again after writing here,
            loadTSData(dssManager, _startTime, _endTime);
            return true;
        }

        // Any period type other than cumulative is treated as a period average: for example
        // PER-MAX becomes PER-AVER, while PER-CUM is kept as it is.
        if (_unitsType != null && (_unitsType.toLowerCase().indexOf("per") != -1)
                && (_unitsType.toLowerCase().indexOf("cum") == -1)) {
            _unitsType = "PER-AVER";
        }
        // Without a requested type, the data keeps its own type and is only resampled, not
        // transformed.
        if (_interpUnitsType == null) {
            _interpUnitsType = _unitsType;
        }


        // Set when the target is PER-AVER, the data is INST-VAL, and the first value read is
        // undefined. It changes how the transform branch handles an undefined leading output
        // value.
        boolean instToPer = false;
        // INST-VAL to PER-AVER conversion with no value at the first time:
        // re-read starting at the original start time
        if ("PER-AVER".equals(_interpUnitsType) && "INST-VAL".equals(_unitsType)) {
            // An undefined first value triggers a re-read that starts at originalStart instead of
            // the padded start, followed by a warning that the data must reach one step before the
            // window.
            if (RMAConst.isUndefinedValue(_dssArray.dataArray[0])) {
                instToPer = true;
                _timeWindow = originalStart.toString(104) + " " + newEnd.toString(104);
                _timeWindow = _timeWindow.replaceAll(",", "");
                _timeWindow = _timeWindow.replaceAll(":", "");
                dssId.setTimeWindow(_timeWindow);
                _startTime = dssId.getStartTime();
                _endTime = dssId.getEndTime();
                if (INTERPOLATION_MESSAGE_LOGGER.atFine().isEnabled()) {
                    getDataSet().printLogMessage("New Timewindow for " + _dssPathname + " is " + _timeWindow);
                }
                _dssArray = null;
                try {
                    _dssArray = dssManager.read(dssId);
                } catch (FileNotFoundException e) {
                    LOGGER.atInfo().log("TSRecord.loadTSData: DSS File not found " + dssId.getFileName());
                    getDataSet().printErrorMessage(
                            "TSRecord.loadTSData: DSS File not found " + dssId.getFileName());
                    return false;
                } catch (RemoteException re) {
                    LOGGER.atInfo().log("Error in TSRecord with DSSManager  " + re);
                    getDataSet().printErrorMessage(
                            "TSRecord.loadTSData: Error accessing remote DSS File Manager.");
                    return false;
                }

                // Issued as an info log and a log message, not as an error; the load continues
                // with the re-read data.
                LOGGER.atInfo().log("Warning in TSRecord Data Set " + fullPathname
                        + ".  Original data must extend at least one time step outside the timewindow.  Data is needed at or before: "
                        + originalStart.dateAndTime()
                        + " in order for the interpolation of INST-VAL to PER-AVER to be successful.  Otherwise, the second calculated PER-AVE value will be used for the first timestep value.");
                getDataSet().printLogMessage(
                        "Warning in TSRecord Data Set " + fullPathname
                                + ".  Original data must extend at least one time step outside the timewindow.  Data is needed at or before: "
                                + originalStart.dateAndTime()
                                + " in order for the interpolation of INST-VAL to PER-AVER to be successful. Otherwise, the second calculated PER-AVE value will be used for the first timestep value.");
            }
        }
        // A series with no type takes the requested type and reports an error message, rather than
        // failing.
        if (_unitsType == null || _unitsType.length() == 0) {
            _unitsType = _interpUnitsType;
            getDataSet().printErrorMessage(
                    "Input timeseries " + _dssPathname + " did not have a data type and will be used as "
                            + _interpUnitsType + " data in the compute.");
        }

        // ensure we are interpolating a valid type
        if ("INST-VAL".equals(_unitsType) || "PER-AVER".equals(_unitsType)) {
            // INST-VAL and PER-AVER pass this check, except that PER-AVER cannot be turned into
            // INST-VAL. Any other type passes only if isEvapData returns true, which it does by
            // default.
            if ("PER-AVER".equals(_unitsType) && "INST-VAL".equals(_interpUnitsType)) {
                getDataSet().printErrorMessage(
                        "Error in TSRecord.loadTSData.  Input timeseries " + _dssPathname
                                + ".  Period Average Data can not be interpolated as Instantaneous data");
                return false;
            }
        } else {
            if (!isEvapData()) {
                return false;
            }
        }

        // one expects that there is already data
        HecTime startTime = new HecTime(1);
        HecTime endTime = new HecTime(1);
        HecTime.getTimeWindow(_timeWindow, startTime, endTime);

        // startMinutes is the start of the padded window. It becomes the container's start time
        // and the basis for offSet.
        int startMinutes = startTime.value();
        _startTime = startTime;
        _endTime = endTime;


        // Both arrays are sized from the data length and filled with copies, and
        // getTimeSeriesContainer below is built from them. The time copy uses the length of the
        // time array, which must not exceed the data length.
        _timeArray.setSize(_dssArray.dataArray.length);
        _dataArray.setSize(_dssArray.dataArray.length);
        System.arraycopy(_dssArray.dataArray, 0, _dataArray.array, 0, _dssArray.dataArray.length);
        System.arraycopy(_dssArray.timeArray, 0, _timeArray.array, 0, _dssArray.timeArray.length);


        int offSet = 0;

        // default the time increment and offset we are grabbing as the
        // simulation time step and offset
        // this will get changed in the interpolation
        int simOffSet = startTime.getIntervalOffset(2);
        // simOffSet comes from getIntervalOffset on the window start and is passed to
        // TimeSeriesMath as text; an offset of 0 becomes the string 0Minute.
        String simOffSetString = Integer.toString(simOffSet) + "Minute";

        TimeSeriesMath tsMathGuy = null;
        HecMath mathGuy = null;

        DataContainer dc;

        DataContainer outputDc = null;

        HecMath outputMath = null;
        // dc is built from the copied arrays. For PER-AVER data its type is overwritten, so
        // TimeSeriesMath sees the normalized value and not the raw stored type.
        dc = getTimeSeriesContainer();
        if (_unitsType.equals("PER-AVER")) {
            ((TimeSeriesContainer) dc).type = _unitsType;
        }
        // offSet is the gap between the padded window start and the first stored time; for
        // example, a start of 1000 and a first time of 970 give 30. timeStep is taken from the
        // first two stored times and stays 0 when only one value was read.
        offSet = startMinutes - _dssArray.timeArray[0];
        int timeStep = 0;
        if (_dssArray.timeArray.length >= 2) {
            timeStep = _dssArray.timeArray[1] - _dssArray.timeArray[0];
        }

        HecTime stim = new HecTime(_dssArray.timeArray[0], 1);
        // tsOffSet is used only in the offset progress message below.
        int tsOffSet = stim.getIntervalOffset(60);

        // the offset of daily data is ignored
        if ((timeStep == 1440) && (offSet != 0)) {
            if (INTERPOLATION_MESSAGE_LOGGER.atInfo().isEnabled()) {
                getDataSet().printMessage(
                        " Input timeseries " + _dssPathname
                                + ".  Daily time step offset will be ignored and assumed as the 2400 hour in the compute.");
            }
        }


        // Records flagged as input or evaporation by a subclass are resampled unless daily data is
        // running daily. All other records take the else branch, which may skip processing,
        // resample, or transform.
        if (shouldInterpEvapData() || isInputData()) {
            if (dailyDataRunningDaily == false) {
                tsMathGuy = new TimeSeriesMath();
                mathGuy = (HecMath) tsMathGuy;
                outputDc = new TimeSeriesContainer();
                try {
                    ((TimeSeriesContainer) dc).startTime = startMinutes;
                    ((TimeSeriesContainer) dc).interval = intervalMin;
                    mathGuy.setData(dc);
                    // Resamples to the record's step string and the simulation offset, keeping the
                    // data type unchanged.
                    outputMath = tsMathGuy.interpolateDataAtRegularInterval(_timeIncrString, simOffSetString);
                    outputDc = outputMath.getData();
                } catch (HecMathException e) {
                    getDataSet()
                            .printErrorMessage(
                                    "Interpolate: Exception : Unable to process Input timeseries " + _dssPathname
                                            + " in TSRecord.loadTSData" + e);
                    return false;
                }

                // A leading undefined output value is dropped. Example: 25 outputs with values[0]
                // undefined leave 24 values and times, copied from index 1; otherwise all 25 are
                // kept.
                if (RMAConst.isUndefinedValue(((TimeSeriesContainer) outputDc).values[0])) {
                    _dataArray.resize(((TimeSeriesContainer) outputDc).values.length - 1);
                    _timeArray.resize(((TimeSeriesContainer) outputDc).values.length - 1);
                    System.arraycopy(((TimeSeriesContainer) outputDc).values, 1, _dataArray.array, 0,
                            ((TimeSeriesContainer) outputDc).values.length - 1);
                    System.arraycopy(((TimeSeriesContainer) outputDc).times, 1, _timeArray.array, 0,
                            ((TimeSeriesContainer) outputDc).times.length - 1);
                } else {
                    _dataArray.resize(((TimeSeriesContainer) outputDc).values.length);
                    _timeArray.resize(((TimeSeriesContainer) outputDc).values.length);
                    System.arraycopy(((TimeSeriesContainer) outputDc).values, 0, _dataArray.array, 0,
                            ((TimeSeriesContainer) outputDc).values.length);
                    System.arraycopy(((TimeSeriesContainer) outputDc).times, 0, _timeArray.array, 0,
                            ((TimeSeriesContainer) outputDc).times.length);
                }

                if (INTERPOLATION_MESSAGE_LOGGER.atInfo().isEnabled()) {
                    if ((intervalMin != 0) && (timeStep != _timeStepMin)) {
                        getDataSet().printMessage(
                                "Changing input timeseries " + _dssPathname + " time interval. " + "Was " + timeStep
                                        + " minutes.  " + "Converted to " + _timeStepMin + " minute interval. ");
                    }

                    if (intervalMin == 0) {
                        getDataSet().printMessage(
                                "Changing input timeseries " + _dssPathname + " data from irregular to regular. "
                                        + "Converted to " + _timeStepMin + " minute interval. ");
                    }

                    if (offSet > 0) {
                        getDataSet().printMessage(
                                "Interpolating input timeseries " + _dssPathname + " data from offset of " + tsOffSet
                                        + " minutes to " + simOffSet + " minutes.");
                    }
                }
            }
        } else {
            // no interpolation when the original time step, offset and data
            // type already match the simulation, or for matching daily data
            if (((offSet != 0) || (timeStep != _timeStepMin) || (intervalMin == 0) || !_unitsType
                    .equals(_interpUnitsType))
                    && !((timeStep == _timeStepMin) && (timeStep == 1440)
                            && _unitsType.equals(_interpUnitsType))) {
                // This point is reached when the offset, step, irregularity or type differ, except
                // for daily data whose type already matches. When the types are the same, the
                // series is resampled as in the input branch above.
                if (_unitsType.equals(_interpUnitsType)) {
                    tsMathGuy = new TimeSeriesMath();
                    mathGuy = (HecMath) tsMathGuy;
                    outputDc = new TimeSeriesContainer();
                    try {
                        ((TimeSeriesContainer) dc).startTime = startMinutes;
                        ((TimeSeriesContainer) dc).interval = intervalMin;
                        tsMathGuy.setData(dc);
                        outputMath = tsMathGuy.interpolateDataAtRegularInterval(_timeIncrString, simOffSetString);
                        outputDc = outputMath.getData();
                    } catch (HecMathException e) {
                        getDataSet()
                                .printErrorMessage(
                                        "Interpolate: Exception : Unable to process Input timeseries " + _dssPathname
                                                + " in TSRecord.loadTSData" + e);
                        return false;
                    }


                    if (RMAConst.isUndefinedValue(((TimeSeriesContainer) outputDc).values[0])) {
                        _dataArray.resize(((TimeSeriesContainer) outputDc).values.length - 1);
                        _timeArray.resize(((TimeSeriesContainer) outputDc).values.length - 1);
                        System.arraycopy(((TimeSeriesContainer) outputDc).values, 1, _dataArray.array, 0,
                                ((TimeSeriesContainer) outputDc).values.length - 1);
                        System.arraycopy(((TimeSeriesContainer) outputDc).times, 1, _timeArray.array, 0,
                                ((TimeSeriesContainer) outputDc).times.length - 1);
                    } else {
                        _dataArray.resize(((TimeSeriesContainer) outputDc).values.length);
                        _timeArray.resize(((TimeSeriesContainer) outputDc).values.length);
                        System.arraycopy(((TimeSeriesContainer) outputDc).values, 0, _dataArray.array, 0,
                                ((TimeSeriesContainer) outputDc).values.length);
                        System.arraycopy(((TimeSeriesContainer) outputDc).times, 0, _timeArray.array, 0,
                                ((TimeSeriesContainer) outputDc).times.length);
                    }

                    if (INTERPOLATION_MESSAGE_LOGGER.atInfo().isEnabled()) {

                        if ((intervalMin != 0) && (timeStep != _timeStepMin)) {
                            getDataSet().printMessage(
                                    "Changing input timeseries " + _dssPathname + " time interval. " + "Was "
                                            + timeStep + " minutes.  " + "Converted to " + _timeStepMin
                                            + " minute interval. ");
                        }

                        if (intervalMin == 0) {
                            getDataSet().printMessage(
                                    "Changing input timeseries " + _dssPathname + " data from irregular to regular. "
                                            + "Converted to " + _timeStepMin + " minute interval. ");
                        }

                        if (offSet > 0) {
                            getDataSet().printMessage(
                                    "Interpolating input timeseries " + _dssPathname + " data from offset of "
                                            + tsOffSet + " minutes to " + simOffSet + " minutes.");
                        }
                    }
                } else { // different interval and data type
                    // Here the types differ; among the standard types that leaves INST-VAL to
                    // PER-AVER. transformTimeSeries averages onto the record's step, and dc keeps
                    // its own start and interval instead of having them overwritten.
                    tsMathGuy = new TimeSeriesMath();
                    mathGuy = (HecMath) tsMathGuy;
                    outputDc = new TimeSeriesContainer();
                    try {
                        mathGuy.setData(dc);
                        outputMath = tsMathGuy.transformTimeSeries(_timeIncrString, simOffSetString, "AVE", false);
                        outputDc = outputMath.getData();

                        if (RMAConst.isUndefinedValue(((TimeSeriesContainer) outputDc).values[0])) {
                            // After the INST-VAL re-read, an undefined first average is not
                            // dropped but replaced by the second one. Values [U, 5, 7] become [5,
                            // 5, 7], and all times are kept.
                            if (instToPer == true) {
                                _dataArray.resize(((TimeSeriesContainer) outputDc).values.length);
                                _timeArray.resize(((TimeSeriesContainer) outputDc).values.length);
                                System.arraycopy(((TimeSeriesContainer) outputDc).values, 0, _dataArray.array, 0,
                                        ((TimeSeriesContainer) outputDc).values.length);
                                _dataArray.array[0] = ((TimeSeriesContainer) outputDc).values[1];
                                System.arraycopy(((TimeSeriesContainer) outputDc).times, 0, _timeArray.array, 0,
                                        ((TimeSeriesContainer) outputDc).times.length);
                            } else {
                                _dataArray.resize(((TimeSeriesContainer) outputDc).values.length - 1);
                                _timeArray.resize(((TimeSeriesContainer) outputDc).values.length - 1);
                                System.arraycopy(((TimeSeriesContainer) outputDc).values, 1, _dataArray.array, 0,
                                        ((TimeSeriesContainer) outputDc).values.length - 1);
                                System.arraycopy(((TimeSeriesContainer) outputDc).times, 1, _timeArray.array, 0,
                                        ((TimeSeriesContainer) outputDc).times.length - 1);
                            }
                        } else {
                            _dataArray.resize(((TimeSeriesContainer) outputDc).values.length);
                            _timeArray.resize(((TimeSeriesContainer) outputDc).values.length);
                            System.arraycopy(((TimeSeriesContainer) outputDc).values, 0, _dataArray.array, 0,
                                    ((TimeSeriesContainer) outputDc).values.length);
                            System.arraycopy(((TimeSeriesContainer) outputDc).times, 0, _timeArray.array, 0,
                                    ((TimeSeriesContainer) outputDc).times.length);
                        }

                    } catch (HecMathException e) {
                        getDataSet().printErrorMessage(
                                "Interpolate: Exception : Unable to process input timeseries " + _dssPathname
                                        + " in TSRecord.loadTSData" + e);
                        return false;
                    }

                    if (INTERPOLATION_MESSAGE_LOGGER.atInfo().isEnabled()) {

                        if (intervalMin != 0) {
                            getDataSet().printMessage(
                                    "Converting input timeseries " + _dssPathname + " data type from INST-VAL"
                                            + " to PER-AVER.");
                        } else {
                            getDataSet().printMessage(
                                    "Changing input timeseries " + _dssPathname + " data from irregular to regular. "
                                            + "Converted to " + "PER-AVER data at a " + _timeStepMin
                                            + " minute interval. ");
                        }

                        if (timeStep != _timeStepMin) {
                            getDataSet().printMessage(
                                    "Time interval was " + timeStep + " minutes.  " + "Converted to " + _timeStepMin
                                            + " minute interval. ");
                        }
                    }
                }
            }
        }
        // drop the values before the original start time
        if (dailyDataRunningDaily == false) {
            // Removes points before originalStart. Example: for times t0, t1, t2, t3 with
            // originalStart equal to t1, at i=1 both arrays shift left by one and shrink to three
            // entries starting at t1. If no time equals originalStart, nothing is removed.
            for (int i = 0; i < _timeArray.array.length; ++i) {
                HecTime checkStart = new HecTime(_timeArray.array[i], 1);
                if (originalStart.compareTimes(checkStart) == 0) {
                    System.arraycopy(_dataArray.array, i, _dataArray.array, 0, _dataArray.array.length - i);
                    System.arraycopy(_timeArray.array, i, _timeArray.array, 0, _timeArray.array.length - i);
                    _dataArray.resize(_dataArray.array.length - i);
                    _timeArray.resize(_timeArray.array.length - i);
                }
            }
        }

        // Now make sure the computation is happening with the data in the
        // workspace unit system. This happens whether it was interpolated
        // or not.

        _units = _units.toLowerCase();
        // The unit system of the lowercased units. If the workspace cannot be reached, the data's
        // own system is kept, so conversion then happens only for evaporation records.
        int dataUnitSys = Units.getUnitSystemForUnits(_units);
        int unitSys = dataUnitSys;
        try {
            RmiWorkspace wksp = (RmiWorkspace) getDataSet().getWorkspace().getRemote();
            unitSys = wksp.getUnitSystem();
        } catch (RemoteException e) {
            // keep the data's unit system
        }
        // Converts when the two systems differ and the data's system is not 0, and always for
        // evaporation records. unitSys 1 takes the English path; any other value takes the metric
        // path.
        if ((unitSys != dataUnitSys && dataUnitSys != 0) || shouldInterpEvapData()) {
            mathGuy = new TimeSeriesMath();
            outputDc = new TimeSeriesContainer();
            dc = getTimeSeriesContainer();

            try {
                mathGuy.setData(dc);
                if (unitSys == 1) {
                    outputMath = mathGuy.convertToEnglishUnits();
                    outputDc = outputMath.getData();
                    if (shouldInterpEvapData()) {
                        // evap data is further converted to feet
                        String fromUnits = ((TimeSeriesContainer) outputDc).units;
                        String toUnits = "ft";
                        try {
                            Units.convertUnits(((TimeSeriesContainer) outputDc).values, fromUnits, toUnits);
                            ((TimeSeriesContainer) outputDc).units = toUnits;
                        } catch (UnitsConversionException e) {
                            getDataSet().printMessage("Unable to convert Evaporation data units from " + fromUnits
                                    + " to " + toUnits + ". ");
                            return false;
                        }
                    }
                } else {
                    outputMath = mathGuy.convertToMetricUnits();
                    outputDc = outputMath.getData();
                    if (shouldInterpEvapData()) {
                        // evap data is further converted to meters
                        String fromUnits = ((TimeSeriesContainer) outputDc).units;
                        // Only the metric path lowercases the units before converting evaporation
                        // depth; in either path a failed conversion fails the whole load.
                        fromUnits = fromUnits.toLowerCase();
                        String toUnits = "meter";
                        try {
                            Units.convertUnits(((TimeSeriesContainer) outputDc).values, fromUnits, toUnits);
                            ((TimeSeriesContainer) outputDc).units = toUnits;
                        } catch (UnitsConversionException e) {
                            getDataSet().printMessage("Unable to convert Evaporation data units from " + fromUnits
                                    + " to " + toUnits + ". ");
                            return false;
                        }
                    }
                }
                // The record's units now follow the converted container. The arrays are then
                // refilled using the same rule for a leading undefined value.
                _units = ((TimeSeriesContainer) outputDc).units;
            } catch (HecMathException e) {
                getDataSet().printErrorMessage(
                        "Interpolate: Exception : Unable to process Input timeseries " + _dssPathname
                                + " in TSRecord.loadTSData" + e);
                return false;
            }

            if (RMAConst.isUndefinedValue(((TimeSeriesContainer) outputDc).values[0])) {
                _dataArray.resize(((TimeSeriesContainer) outputDc).values.length - 1);
                _timeArray.resize(((TimeSeriesContainer) outputDc).values.length - 1);
                System.arraycopy(((TimeSeriesContainer) outputDc).values, 1, _dataArray.array, 0,
                        ((TimeSeriesContainer) outputDc).values.length - 1);
                System.arraycopy(((TimeSeriesContainer) outputDc).times, 1, _timeArray.array, 0,
                        ((TimeSeriesContainer) outputDc).times.length - 1);
            } else {
                _dataArray.resize(((TimeSeriesContainer) outputDc).values.length);
                _timeArray.resize(((TimeSeriesContainer) outputDc).values.length);
                System.arraycopy(((TimeSeriesContainer) outputDc).values, 0, _dataArray.array, 0,
                        ((TimeSeriesContainer) outputDc).values.length);
                System.arraycopy(((TimeSeriesContainer) outputDc).times, 0, _timeArray.array, 0,
                        ((TimeSeriesContainer) outputDc).times.length);
            }
        }


        // write down intermediate input interpolated data
        if (writeInterpolatedInputData()) {
            String dssPath = _dssPathname;
            DSSPathString pathN = new DSSPathString();
            pathN.setPathname(dssPath);

            if (getAltName() != null) {
                pathN.setFPart(pathN.getFPart() + "-" + getAltName());
            } else {
                pathN.setFPart(pathN.getFPart() + "-INPUT");
            }
            // Intermediate path: the F part gets -altName or -INPUT and the E part becomes the
            // record's step string, so the write does not land on the source record's path.
            pathN.setEPart(_timeIncrString);

            // Input and evaporation records are written with their source type; all others with
            // the requested type.
            if (shouldInterpEvapData() || isInputData()) {
                writeTSDataAs((pathN.toString()), _unitsType);
            } else {
                writeTSDataAs((pathN.toString()), _interpUnitsType);
            }
        }

        // The final window runs from originalStart to the padded end, so the lookback is hidden
        // but the end padding stays. Commas and colons are removed, and start and end are parsed
        // again as before.
        _timeWindow = originalStart.toString(104) + " " + _endTime.toString(104);
        _timeWindow = _timeWindow.replaceAll(",", "");
        _timeWindow = _timeWindow.replaceAll(":", "");
        dssId.setTimeWindow(_timeWindow);
        _startTime = dssId.getStartTime();
        _endTime = dssId.getEndTime();
        return true;
    }

    // by default we are not interpolating evap data
    protected boolean shouldInterpEvapData() {
        return false;
    }

    /**
     * The default of true lets any type other than INST-VAL or PER-AVER through loadTSData's type
     * check.
     */
    protected boolean isEvapData() {
        return true;
    }

    /**
     * The default of false means ordinary records are resampled only when their offset, step,
     * irregularity or type differ.
     */
    protected boolean isInputData() {
        return false;
    }

    /**
     * The default of true makes loadTSData write the resampled series to a derived path on every
     * successful full load.
     */
    protected boolean writeInterpolatedInputData() {
        return true;
    }

    /**
     * The default is true; returning false makes loadTSData write and re-read the data without
     * resampling.
     */
    protected boolean doInterpolations() {
        return true;
    }

    /**
     * Raw load through the data set's DSS manager.
     */
    public boolean loadRawTSData() {
        return loadRawTSData(getDataSet().getDSSFileManager());
    }

    /**
     * Reads the data without resampling or unit conversion, over a window derived from
     * _timeWindow.
     */
    public boolean loadRawTSData(DSSManager dssManager) {
        if (_dssFilename == null || _dssFilename.length() == 0) {
            getDataSet().printMessage("TSRecord ERROR: no dssfilename specified for rec " + getName());
            return false;
        }
        if (_timeWindow == null || _timeWindow.length() == 0) {
            getDataSet().printMessage("TSRecord ERROR: no Time Window specified for rec " + getName());
            getDataSet().printMessage("Make sure one of the initialize() methods has been called first");
            return false;
        }
        String fullPathname = _dssFilename + "::" + _dssPathname;

        DSSIdentifier dssId = new DSSIdentifier();

        // Set itemId so this array can be read from the
        // correct DSS file and dss path.
        dssId.setFileName(_dssFilename);
        dssId.setDSSPath(_dssPathname);

        // The window start is treated as the lookback; the run start is set 60 minutes later and
        // the end is pushed one record step later. Example: a window from 0100 to 1200 with a 60
        // minute step gives lookback 0100, start 0200 and end 1300.
        HecTime lookbackTime = new HecTime(1);
        HecTime endTime = new HecTime(1);
        HecTime.getTimeWindow(_timeWindow, lookbackTime, endTime);

        HecTime startTime = new HecTime(lookbackTime);
        startTime.add(60);

        RunTimeWindow rtwTmp = new RunTimeWindow();
        rtwTmp.setLookbackTime(lookbackTime);
        rtwTmp.setStartTime(startTime);

        int timeStepMin = _timeStepMin;
        endTime.add(timeStepMin);
        rtwTmp.setEndTime(endTime);
        rtwTmp.setTimeStep(1, 2);

        // The read window string comes from the RunTimeWindow, not directly from _timeWindow.
        String timeWindow = rtwTmp.getTimeWindowString();
        dssId.setTimeWindow(timeWindow);

        _dssArray = null;
        // Uses the same retry property as writes. Each pass that throws or returns null leaves
        // loaded false. With the default of 1, retryCnt goes from 0 to 1 and a second attempt
        // runs; at 2 the loop stops.
        int maxRetry = Integer.getInteger("TsRecord.RetryCount", 1);
        int retryCnt = 0;
        boolean loaded = false;
        do {
            try {
                _dssArray = dssManager.read(dssId);
                if (_dssArray != null) {
                    _units = _dssArray.getUnits();
                    _unitsType = _dssArray.getType();
                }
                loaded = true;
            } catch (FileNotFoundException e) {
                LOGGER.atInfo().log("TSRecord.loadRawTSData: DSS File not found " + dssId.getFileName());
                getDataSet().printErrorMessage(
                        "TSRecord.loadRawTSData: DSS File not found " + dssId.getFileName());

            } catch (RemoteException re) {
                LOGGER.atInfo().log("Error in TSRecord with DSSManager  " + re);
                getDataSet().printErrorMessage("TSRecord.checkTSData: Error accessing remote DSS File Manager.");

                if (retryCnt > 0) // don't print on first time through
                    re.printStackTrace();
            }
            if (_dssArray == null) {
                getDataSet().printErrorMessage("Error in TSRecord. Empty record. " + getName());
                loaded = false;
            }
            retryCnt++;
        } while ((retryCnt <= maxRetry) && (!loaded));

        // If every attempt fails, the method returns false and _dssArray is left null.
        if (!loaded) {
            return false;
        }

        // For D and E part data null is returned ,
        // assume all data in timewindow has been read
        if (_dssArray.numberRead == -1) {
            _dssArray.numberRead = _dssArray.numberValues;
        }

        // The record's start is the lookback, not the run start, and its end is the extended end.
        _startTime = new HecTime(rtwTmp.getLookbackTime());
        _endTime = new HecTime(rtwTmp.getEndTime());

        _beginDate = _startTime.julian();
        _beginTime = _startTime.minute();

        // The arrays point at the read container directly. numberRead is corrected but never
        // checked, so an empty read still returns true.
        _dataArray.array = _dssArray.dataArray;
        _timeArray.array = _dssArray.timeArray;

        return true;
    }

    public boolean isValidValue() {
        return isValidValue(getDataSet().getDSSFileManager());
    }

    /**
     * Reads over _timeWindow without padding and without taking units or type. The arrays are
     * pointed at the result, and the data container decides whether the values are valid.
     */
    public boolean isValidValue(DSSManager dssManager) {
        if (_dssFilename == null || _dssFilename.length() == 0) {
            getDataSet().printMessage("TSRecord ERROR: no dssfilename specified for rec " + getName());
            return false;
        }
        if (_timeWindow == null || _timeWindow.length() == 0) {
            getDataSet().printMessage("TSRecord ERROR: no Time Window specified for rec " + getName());
            getDataSet().printMessage("Make sure one of the initialize() methods has been called first");
            return false;
        }
        String fullPathname = _dssFilename + "::" + _dssPathname;

        DSSIdentifier dssId = new DSSIdentifier();

        // Set itemId so this array can be read from the
        // correct DSS file and dss path.
        dssId.setFileName(_dssFilename);
        dssId.setDSSPath(_dssPathname);
        dssId.setTimeWindow(_timeWindow);

        _dssArray = null;
        try {
            _dssArray = dssManager.read(dssId);
        } catch (FileNotFoundException e) {
            LOGGER.atInfo().log("TSRecord.isValidValue: DSS File not found " + dssId.getFileName());
            getDataSet().printErrorMessage("TSRecord.isValidValue: DSS File not found " + dssId.getFileName());
            return false;
        } catch (RemoteException re) {
            LOGGER.atInfo().log("Error in TSRecord with DSSManager  " + re);
            getDataSet().printErrorMessage("TSRecord.checkTSData: Error accessing remote DSS File Manager.");

            return false;
        }
        if (_dssArray == null) {
            getDataSet().printErrorMessage("Error in TSRecord. Empty record. " + getName());
            return false;
        }
        _timeArray.array = _dssArray.timeArray;
        _dataArray.array = _dssArray.dataArray;

        return _dataArray.isValidValue();
    }

    public boolean checkTSData() {
        return checkTSData(getDataSet().getDSSFileManager());
    }

    /**
     * A read used only for validation: units and type are taken from the data, but the arrays are
     * not assigned. The result is true only when every entry read has a defined time and value.
     */
    private boolean checkTSData(DSSManager dssManager) {
        if (_dssFilename == null || _dssFilename.length() == 0) {
            getDataSet().printMessage("TSRecord ERROR: no dssfilename specified for rec " + getName());
            return false;
        }
        if (_timeWindow == null || _timeWindow.length() == 0) {
            getDataSet().printMessage("TSRecord ERROR: no Time Window specified for rec " + getName());
            getDataSet().printMessage("Make sure one of the initialize() methods has been called first");
            return false;
        }
        String fullPathname = _dssFilename + "::" + _dssPathname;

        DSSIdentifier dssId = new DSSIdentifier();

        // Set itemId so this array can be read from the
        // correct DSS file and dss path.
        dssId.setFileName(_dssFilename);
        dssId.setDSSPath(_dssPathname);

        dssId.setTimeWindow(_timeWindow);

        _dssArray = null;
        try {
            _dssArray = dssManager.read(dssId);
            if (_dssArray != null) {
                _units = _dssArray.getUnits();
                _unitsType = _dssArray.getType();
            }
        } catch (FileNotFoundException e) {
            LOGGER.atInfo().log("TSRecord.checkTSData: DSS File not found " + dssId.getFileName());
            getDataSet().printErrorMessage("TSRecord.checkTSData: DSS File not found " + dssId.getFileName());
            return false;
        } catch (RemoteException re) {
            LOGGER.atInfo().log("Error in TSRecord with DSSManager  " + re);
            getDataSet().printErrorMessage("TSRecord.checkTSData: Error accessing remote DSS File Manager.");

            return false;
        }
        if (_dssArray == null) {
            getDataSet().printErrorMessage("Error in TSRecord. Empty record. " + getName());
            return false;
        }
        // For D and E part data null is returned ,
        // assume all data in timewindow has been read
        if (_dssArray.numberRead == -1) {
            _dssArray.numberRead = _dssArray.numberValues;
        }
        getDataSet().printLogMessage(fullPathname + " Number Read " + _dssArray.numberRead);
        // Apart from a non-positive count, a missing data array or missing time array also fails
        // the check.
        if (_dssArray.numberRead <= 0 || _dssArray.dataArray == null || _dssArray.timeArray == null) {
            getDataSet().printErrorMessage("Data Set " + fullPathname + " is empty?");
            return false;
        }

        if (_timeStepMin < 1 || _timeStepMin == Integer.MIN_VALUE) {
            getDataSet().printErrorMessage("TSRecord.checkTSData: Time Step size not set.");
        }

        HecTime startTime = new HecTime(1);
        HecTime endTime = new HecTime(1);
        HecTime.getTimeWindow(_timeWindow, startTime, endTime);

        startTime.value();

        // fail on any undefined time or value
        for (int i = 0; i < _dssArray.numberRead; ++i) {
            // Only the first numberRead entries are checked. The first entry whose time is
            // Integer.MIN_VALUE or whose value equals the undefined sentinel makes the method
            // return false.
            if (_dssArray.timeArray[i] == Integer.MIN_VALUE) {
                getDataSet().printErrorMessage("Undefined data for  " + fullPathname);
                return false;
            }
            if (_dssArray.dataArray[i] == -3.4028234663852886E38) {
                getDataSet().printErrorMessage("Undefined data for  " + fullPathname);
                return false;
            }
        }
        return true;
    }

    public void setParamName(String paramName) {
        _paramName = paramName;
    }

    public void setVariableId(int variableId) {
        _varId = variableId;
    }

    /**
     * Applied to every later write, through the container's setCompressData or the raw write call.
     */
    public void setCompressData(boolean compress) {
        _compressData = compress;
    }

    /**
     * Replacing the data set switches the DSS manager, workspace, alternative name and message
     * sinks used by every later call.
     */
    public void setTSDataSet(TSDataSet tsds) {
        _tsDataSet = tsds;
    }

    /**
     * Drops the arrays and the read container, and clears the data set's record list before
     * detaching it. Afterwards the record has no data set, so setTSDataSet and new arrays are
     * needed before any load or write.
     */
    public void unloadTSData() {
        _dataArray = null;
        _dssArray = null;
        _timeArray = null;

        // When tsRecord is destroyed, so should its list
        if (_tsDataSet != null) {
            _tsDataSet.clearTSRecordList();
            _tsDataSet = null;
        }
    }

    /**
     * Returns the TSDataSet through its Manager type; it is null when no data set is attached.
     */
    public Manager getDataSet() {
        return _tsDataSet;
    }


    /**
     * Requires an attached data set. The returned value forms the F part suffix for derived writes
     * in loadTSData, with -INPUT used when it is null.
     */
    public String getAltName() {
        return _tsDataSet.getAltName();
    }

}
