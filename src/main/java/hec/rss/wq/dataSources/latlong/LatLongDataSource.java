/*
 * Wraps a LatLongData record as a time-series data source whose single series is shortwave solar
 * radiation computed by SolarRadiationUtils for a requested time window, not read from storage. A
 * settings panel is built lazily on first request and filled from the same LatLongData. A
 * LatLongPanelPropertyChangeListener watches that panel, copies its units and dust coefficient
 * into this object's package-private fields, and rebroadcasts through changeSupport. Later
 * getTimeSeries calls then compute with the updated dust coefficient.
 */
package hec.rss.wq.dataSources.latlong;

import com.google.common.flogger.FluentLogger;

import hec.data.TimeWindow;
import hec.io.TimeSeriesContainer;
import hec.rss.wq.dataSources.DataSourcePanel;
import hec.rss.wq.model.SolarRadiationComputeException;
import hec.rss.wq.model.SolarRadiationUtils;
import hec.rss.wq.ui.ParameterMap;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.wqenginecore.dataSource.latlong.LatLongData;
import hec.wqengineimpl.metstation.variable.ShortWaveRadiation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

public class LatLongDataSource implements TimeSeriesDataSource {
    public static final String DUST_COEF_PROPERTY = "DustCoef";
    private final LatLongData latLongData;
    /**
     * Set from the panel by the listener and not read anywhere in this class.
     */
    String units = null;
    /**
     * Stays null until the panel reports a change, and while it is null the computation is handed
     * a null dust coefficient.
     */
    Double dustCoef = null;
    private final String typeName = "Lat-Long";

    public LatLongDataSource(LatLongData latLongData) {
        this.latLongData = latLongData;
    }

    @Override
    public JComponent getComponent() {
        return getPanel();
    }

    /**
     * Computes one radiation series for the TIME_WINDOW_PARAMETER window in ShortWaveRadiation's
     * default computed units. A compute failure is logged as a warning and yields an empty list
     * instead of propagating.
     */
    @Override
    public List<TimeSeriesContainer> getTimeSeries(ParameterMap parameters) {
        TimeWindow timeWindow = parameters.get(TimeSeriesDataSource.TIME_WINDOW_PARAMETER);
        Double dustcoef = null;
        if (dustCoef != null) {
            dustcoef = dustCoef;
        }

        try {
            TimeSeriesContainer tsc = SolarRadiationUtils.computeForTimeWindow(timeWindow, dustcoef,
                    ShortWaveRadiation.getDefaultComputedUnits(),
                    latLongData,
                    null,
                    null);

            return Collections.singletonList(tsc);
        } catch (SolarRadiationComputeException e) {
            FluentLogger.forEnclosingClass().atWarning().withCause(e).log("Error computing solar radiation time series for plotting " + latLongData.getName());
            return Collections.emptyList();
        }
    }

    /**
     * Without parameters the window spans the current calendar year. The lenient default
     * SimpleDateFormat rolls hour 2400 of 31DEC over to midnight starting the next year, so the
     * window ends exactly at year end. A parse failure prints the stack trace and returns an empty
     * list.
     */
    @Override
    public List<TimeSeriesContainer> getTimeSeries() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        DateFormat dfm = new SimpleDateFormat("ddMMMyyyy HHmm");
        try {
            Date st = dfm.parse("01JAN" + year + " 0000");
            Date et = dfm.parse("31DEC" + year + " 2400");
            TimeWindow tw = new TimeWindow(st, true, et, true);
            ParameterMap pm = new ParameterMap();
            pm.put(TIME_WINDOW_PARAMETER, tw);
            return getTimeSeries(pm);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * This source stores no window, so the window only comes from getTimeSeries's parameters or
     * the current-year default.
     */
    @Override
    public TimeWindow getTimeWindow() {
        return null;
    }

    public LatLongData getLatLongData() {
        return latLongData;
    }

    /**
     * Created on the first getPanel call, and until then validateData and save do nothing.
     */
    LatLongDataSourcePanel panel = null;
    /**
     * Package-private so that LatLongPanelPropertyChangeListener can fire events to this source's
     * listeners.
     */
    PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Builds, fills and wires the panel only once, and getComponent and getSourceComponent return
     * this same instance.
     */
    public LatLongDataSourcePanel getPanel() {
        if (panel == null) {
            panel = new LatLongDataSourcePanel();
            panel.fillPanel(latLongData);
            panel.addPropertyChangeListener(new LatLongPanelPropertyChangeListener(this));
        }
        return panel;
    }

    @Override
    public String getName() {
        return latLongData.getName();
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    @Override
    public void validateData() throws IOException {
        if (panel != null) {
            panel.validatePanel();
        }
    }

    @Override
    public void save() throws IOException {
        if (panel != null) {
            panel.savePanel();
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        changeSupport.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        changeSupport.removePropertyChangeListener(l);
    }

    /**
     * Returns the fixed type label rather than the station name that getName returns.
     */
    @Override
    public String toString() {
        return typeName;
    }


    @Override
    public DataSourcePanel getSourceComponent() {
        return getPanel();
    }

    @Override
    public Object getData() {
        return getLatLongData();
    }
}
