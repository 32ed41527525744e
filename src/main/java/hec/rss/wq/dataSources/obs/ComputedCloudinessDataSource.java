/*
 * Supplies a cloudiness time series for an observed-data record, either read from a DSS file or
 * computed from observed shortwave radiation together with lat-long data. addParameters puts the
 * met station's lat-long data into the parameter map. getTimeSeries first tries the DSS path and
 * file held in ObservedData, and if that yields nothing it loads the observed series with the
 * inherited loader and passes the first one to CloudinessUtils.computeCloudiness. The panel,
 * panelListener and logger are inherited.
 */
package hec.rss.wq.dataSources.obs;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.data.TimeWindow;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.hecmath.HecMathException;
import hec.io.TimeSeriesContainer;
import hec.rss.client.RSimSimulationMode;
import hec.rss.wq.dataSources.DataSourcePanel;
import hec.rss.wq.dataSources.dss.BaseDssPanel;
import hec.rss.wq.dataSources.timeSeries.DssDataSource;
import hec.rss.wq.model.CloudinessComputeException;
import hec.rss.wq.model.CloudinessUtils;
import hec.rss.wq.ui.ParameterMap;
import hec.rss.wq.ui.ParameterMap.Id;
import hec.wqenginecore.dataSource.latlong.LatLongData;
import hec.wqenginecore.dataSource.obs.ObservedData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqengineimpl.metstation.WQMetStation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JComponent;

import mil.army.usace.hec.metadata.UnitsConversionException;

public class ComputedCloudinessDataSource extends DssDataSource {
    private final ObservedData observedData;

    public ComputedCloudinessDataSource(ObservedData observedData) {
        super(observedData);
        this.observedData = observedData;
    }

    @Override
    public JComponent getComponent() {
        return getPanel();
    }

    public ObservedData getObservedData() {
        return observedData;
    }

    /**
     * Builds the panel only once. Before filling it, the stored cloudiness DSS file name and path
     * are cleared, so afterwards getTimeSeries skips the DSS read until both are set again. With
     * null observedData the panel is created empty and no listener is attached.
     */
    public ComputedCloudinessDataSourcePanel getPanel() {
        if (panel == null) {
            panel = new ComputedCloudinessDataSourcePanel();
            if (observedData != null) {
                observedData.setCloudinessDSSFileName(null);
                observedData.setCloudinessDSSPath(null);
                panel.fillPanel(observedData);
                panel.addPropertyChangeListener(panelListener);
            }
        }
        return (ComputedCloudinessDataSourcePanel) panel;
    }

    /**
     * Starts from the inherited window. In RSim simulation mode a non-null simulation window
     * replaces it. If date parsing fails, the inherited window is kept.
     */
    @Override
    public TimeWindow getTimeWindow() {
        TimeWindow tw = super.getTimeWindow();
        ClientMode clientMode = ClientApp.frame().getCurrentMode();
        if (clientMode instanceof RSimSimulationMode) {
            RSimSimulationMode rsc = (RSimSimulationMode) clientMode;
            TimeWindow simTw = rsc.getSimTimeWindow();
            if (simTw != null) {
                tw = simTw;
            }
        } else {
            // Outside simulation mode, use the whole calendar year of the window's end,
            // but no later than the current year
            if (tw != null) {
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                Calendar twCal = Calendar.getInstance();
                twCal.setTime(tw.getEndDate());
                int twYear = twCal.get(Calendar.YEAR);
                // Example: an end date in an earlier year Y gives 01JAN Y 0000 to 31DEC Y 2400,
                // while an end date in a future year is pulled back to the current year.
                if (twYear < currentYear) {
                    currentYear = twYear;
                }

                DateFormat dfm = new SimpleDateFormat("ddMMMyyyy HHmm");
                try {
                    final Date startDate = dfm.parse("01JAN" + currentYear + " 0000");
                    final Date endDate = dfm.parse("31DEC" + currentYear + " 2400");
                    tw = new TimeWindow(startDate, true, endDate, true);
                } catch (ParseException e) {
                    FluentLogger.forEnclosingClass().atWarning().withCause(e).log("Error parsing date");
                }
            }
        }
        return tw;
    }

    /**
     * Returns an empty list when neither source produces data, including when parameters is null.
     */
    @Override
    public List<TimeSeriesContainer> getTimeSeries(ParameterMap parameters) {
        List<TimeSeriesContainer> timeSeries = Collections.emptyList();
        // The DSS read runs only when both the path and the file name are set, and an empty result
        // falls through to the computed path below.
        if (observedData.getCloudinessDSSPath() != null && observedData.getCloudinessDSSFileName() != null) {
            timeSeries = loadFromDss(parameters);
        }
        if (timeSeries.isEmpty()) {
            // The series is loaded even when parameters is null, but in that case nothing is
            // computed from it.
            List<TimeSeriesContainer> tscList = loadTimeSeries(parameters);
            if (parameters != null) {
                LatLongData latLongData = parameters.get(LAT_LONG_PARAMETER);
                String computedUnits = CloudinessUtils.DSS_OUTPUT_INTERVAL;
                // Only the first observed series is used, and without lat-long data in the map the
                // result stays empty.
                if (!tscList.isEmpty() && latLongData != null) {
                    TimeWindow timeWindow = parameters.get(TIME_WINDOW_PARAMETER);
                    try {
                        TimeSeriesContainer tsc = CloudinessUtils.computeCloudiness(timeWindow,
                                tscList.get(0), latLongData, computedUnits);
                        timeSeries = Collections.singletonList(tsc);
                    } catch (CloudinessComputeException e) {
                        FluentLogger.forEnclosingClass().atWarning().withCause(e).log("Error computing cloudiness for plotting " +
                                observedData.getName() + " with observed SW Radiation " + tscList.get(0) +
                                " and computed Lat-Long SW Radiation");
                    }
                }
            }
        }

        return timeSeries;
    }

    /**
     * Reads the stored DSS record, limited to whichever time window bounds are present, and
     * resamples it to CloudinessUtils.DSS_OUTPUT_INTERVAL. Null parameters or a read status below
     * -1 give an empty list, and a status of -1 or higher is treated as usable.
     */
    private List<TimeSeriesContainer> loadFromDss(final ParameterMap parameters) {
        List<TimeSeriesContainer> seriesList = new ArrayList<>();
        if (parameters != null) {
            String cloudinessDSSPath = observedData.getCloudinessDSSPath();
            String cloudinessDSSFileName = observedData.getCloudinessDSSFileName();
            HecTimeSeries ts = new HecTimeSeries();
            ts.setDSSFileName(cloudinessDSSFileName);
            ts.setPathname(cloudinessDSSPath);
            TimeWindow tw = parameters.get(TIME_WINDOW_PARAMETER);
            if (tw != null) {
                if (tw.getStartDate() != null) {
                    ts.setStartTime(new HecTime(tw.getStartDate(), 0));
                }
                if (tw.getEndDate() != null) {
                    ts.setEndTime(new HecTime(tw.getEndDate(), 0));
                }
            }
            TimeSeriesContainer tsc = new TimeSeriesContainer();
            int status = ts.read(tsc, false);
            // Closed right after the read and before the status check, so the handle is released
            // on both branches.
            ts.close();
            if (status < -1) {
                logger.log(Level.FINE, "Time Series Read: \n" + cloudinessDSSFileName +
                        "\n" + cloudinessDSSPath + "\nReturned status of " + status);
            } else {
                String interval = CloudinessUtils.DSS_OUTPUT_INTERVAL;
                try {
                    tsc = CloudinessUtils.resampleToInterval(tsc, interval);
                } catch (HecMathException | UnitsConversionException he) {
                    logger.log(Level.WARNING, "Error converting to time step " + interval + " for timeseries " +
                            tsc, he);
                }
                seriesList.add(tsc);
            }
        }
        return seriesList;
    }

    @Override
    public String getName() {
        return observedData.getName();
    }

    @Override
    public String toString() {
        return "Compute from ObsSW and Lat-Long";
    }

    /**
     * Key for the lat-long data that addParameters stores and getTimeSeries reads.
     */
    public static final Id<LatLongData> LAT_LONG_PARAMETER = new Id<>();

    @Override
    public void addParameters(ParameterMap parameterMap, Object parent) {
        // Parents other than WQMetStation add nothing to the map.
        if (parent instanceof WQMetStation) {
            WQMetStation station = (WQMetStation) parent;
            LatLongData latLongData = CloudinessUtils.getLatLongData(station);
            parameterMap.put(LAT_LONG_PARAMETER, latLongData);
        }
    }

    /**
     * getDssPanel, getSourceComponent and getComponent all return the same lazily built panel, and
     * getDssData and getData return the observed data.
     */
    @Override
    public BaseDssPanel getDssPanel() {
        return getPanel();
    }

    @Override
    public DssData getDssData() {
        return getObservedData();
    }

    @Override
    public DataSourcePanel getSourceComponent() {
        return getPanel();
    }

    @Override
    public Object getData() {
        return getObservedData();
    }


}
