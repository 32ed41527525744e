package hec.rss.wq.model;

import hec.data.TimeWindow;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.io.DSSIdentifier;
import hec.io.TimeSeriesContainer;
import hec.model.RunTimeWindow;
import hec.wqenginecore.ConversionUtils;
import hec.wqenginecore.dataSource.latlong.LatLongData;

import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import mil.army.usace.hec.rmi.csinterface.DSSManager;

import rma.util.RMAConst;

/**
 * 
 * Utility class that computes solar radiation timeseries
 */
public class SolarRadiationUtils {
    
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private SolarRadiationUtils() {}
    
    /**
     * Computes solar radiation values using settings from a location
     * and for the RunTimeWindow start and end time. If DSS identifier
     * and interface are provide a timeseries is written to the DSS file.
     * 
     * @param window run window
     * @param dustCoefficient dust coeffecient
     * @param units units
     * @param location location information
     * @param identifier DSS location to write the series  
     * @param dssInterface optional DSSInterface to write
     * @return computed solar radiation time series
     */
    public static TimeSeriesContainer computeForRunWindow(RunTimeWindow window, Double dustCoefficient, String units, LatLongData location, DSSIdentifier identifier, DSSManager dssInterface)
            throws SolarRadiationComputeException {
   
        // Only the run's start and end go in here; computeSolarSeries expands the two-element
        // array to one time per compute interval.
        HecTime startTime = window.getStartTime();
        HecTime endTime = window.getEndTime();
        HecTimeArray timeArray = new HecTimeArray();
        timeArray.setSize(2);
        timeArray.set(0,startTime);
        timeArray.set(1,endTime);
        return computeSolarSeries(timeArray, dustCoefficient, units, location, identifier, dssInterface);
    
    }

    /**
     * Computes solar radiation values using settings from a location
     * and for a given TimeWindow. If DSS identifier and interface are
     * provide a timeseries is written to the DSS file.
     *  
     * @param timeWindow current tiem window
     * @param dustCoefficient dust coeffecient
     * @param units units
     * @param location location information
     * @param identifier DSS location to write the series  
     * @param dssInterface optional DSSInterface to write
     * @return computed solar radiation time series
     */
    public static TimeSeriesContainer computeForTimeWindow(TimeWindow timeWindow, Double dustCoefficient, String units, LatLongData location, DSSIdentifier identifier, DSSManager dssInterface)
            throws SolarRadiationComputeException {
        
        // Dates are passed to the time array as text at minute resolution, so seconds and
        // milliseconds are dropped. The month abbreviation follows the default locale.
        DateFormat dateFormatter = new SimpleDateFormat("ddMMMyyyy HHmm");
        HecTimeArray timeArray = new HecTimeArray();
        timeArray.setSize(2);
        timeArray.set(0,dateFormatter.format(timeWindow.getStartDate()));
        timeArray.set(1,dateFormatter.format(timeWindow.getEndDate()));
        return computeSolarSeries(timeArray, dustCoefficient, units, location, identifier, dssInterface);
    }
    
    /**
     * Computes solar radiation values using settings from a location
     * for a given HecTimeArray.
     *  
     * @param timeArray HecTimeArray data array
     * @param dustCoefficient dust coeffecient
     * @param units units
     * @param location location information
     * @param identifier DSS location to write the series  
     * @param dssInterface optional DSSInterface to write
     * @return computed solar radiation time series
     */
    public static TimeSeriesContainer computeSolarSeries(HecTimeArray timeArray, Double dustCoefficient, String units,
            LatLongData location, DSSIdentifier identifier,  DSSManager dssInterface) throws SolarRadiationComputeException {
        /*
         * Expand the start/end time array to one time per compute interval
         * (span and interval in minutes)
         */
        int interval = (int) location.getComputeInterval();
        HecTime start = timeArray.element(0);
        HecTime end = timeArray.element(1);
        // Example: a one-day window is 1440 minutes, and with a 60-minute interval the resize
        // argument is 1440 / 60 - 1 = 23. Integer division drops a partial last interval, and an
        // interval of 0 throws ArithmeticException.
        int span = (int) ((end.getTimeInMillis() - start.getTimeInMillis()) / 1000 /60);
        // This resizes the caller's array in place.
        timeArray.resizeWithInterval(1, span / interval - 1, interval);
       
        TimeSeriesContainer radiationTSC = new TimeSeriesContainer();
        double[] values = new double[timeArray.numberElements()];
        // An explicit coefficient overrides the location's value. The validity check below applies
        // to either source and turns an invalid value into 0.0.
        double dust = dustCoefficient != null ? dustCoefficient.doubleValue() : location.getDustCoefficient();
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        double meridian = location.getNearestMeridian();
        // Set before the write block because the DSS E part is derived from this interval.
        radiationTSC.interval = interval;
        if (!RMAConst.isValidValue(dust)) {
            dust = 0.0;
        }
        for(int i=0 ; i< values.length ; i++) {
            values[i] = ConversionUtils.computeSolarRaditation(timeArray.element(i), latitude, longitude, meridian, dust, 10.0, 0.0);
        }
        radiationTSC.set(values, timeArray);
        // The units argument takes precedence over the location's units.
        radiationTSC.units = units != null ? units: location.getUnits();
        
        /* write the datasets */
        if (identifier != null && dssInterface != null) {
            // The identifier's path is used as given except for its E part, which is replaced to
            // match the compute interval.
            radiationTSC.fullName = identifier.getDSSPath();
            radiationTSC.fileName = identifier.getFileName();

            // get e part
            DSSPathname pathName = new DSSPathname(radiationTSC.fullName);
            int[] retval = new int[1];
            int dosVersion = HecDataManager.getDssFileVersion(identifier.getFileName());
            int paramInterval = radiationTSC.interval;
            // Version 7 files take the interval as minutes × 60 (60 minutes gives 3600). Other
            // versions take minutes.
            if (dosVersion == 7) {
                paramInterval = radiationTSC.interval * 60;
            }
            String Epart = DSSPathname.getRegularTsEPartFromInterval(dosVersion, paramInterval, retval);
            pathName.setEPart(Epart);
            // The E part is already set at this point, but a nonzero status stops the method
            // before anything is written.
            if (retval[0] != 0){
               throw new SolarRadiationComputeException("Failed to get pathname interval (e-part) for  " + radiationTSC.interval + " for timeseries: " + radiationTSC);
            }
            
            try {
                radiationTSC.fullName = pathName.getPathname();
                radiationTSC.type = DssDataType.INST_VAL.toString();
                int status = dssInterface.write(radiationTSC);
                // A nonzero status and a RemoteException both become
                // SolarRadiationComputeException.
                if (status != 0) {
                    throw new SolarRadiationComputeException(
                            "Failed to write Solar Radiation TimeSeries " + radiationTSC + " return:" + status);
                }
            } catch (RemoteException e) {
                throw new SolarRadiationComputeException("Failed to write Solar Radiation TimeSeries " + radiationTSC, e);
            }

        }
        // The series is returned even when identifier or dssInterface is null and nothing was
        // written.
        return radiationTSC;
        
    }
    
    
}
