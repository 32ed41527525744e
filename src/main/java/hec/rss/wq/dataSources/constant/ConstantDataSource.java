/*
 * Presents a single constant value as a time series over a requested window. The panel is created
 * together with the source and filled from the ConstantData. A panel listener copies edited units
 * and value into fields that take precedence over the stored data when series are built.
 * getTimeSeries(pmap) returns two points, at the window's start and end, that share one value; the
 * no-argument form uses the current calendar year as the window. Validation and saving go to the
 * panel, and registered listeners receive "TimeSeriesProperty" after each panel edit.
 */
package hec.rss.wq.dataSources.constant;

import hec.data.TimeWindow;
import hec.heclib.util.HecTimeArray;
import hec.io.TimeSeriesContainer;
import hec.rss.wq.dataSources.DataSourcePanel;
import hec.rss.wq.ui.ParameterMap;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.wqenginecore.dataSource.constant.ConstantData;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

import rma.util.RMAConst;

public class ConstantDataSource implements TimeSeriesDataSource {

    ConstantDataSourcePanel panel = new ConstantDataSourcePanel();
    private ConstantData data;
    PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private ConstantDataSource$ConstantDataPanelPropertyChangeListener panelListener
            = new ConstantDataSource$ConstantDataPanelPropertyChangeListener(this);
    /**
     * Both stay null until the panel fires "DssData"; while null, getTimeSeries falls back to the
     * units and value stored in data.
     */
    String units = null;
    Double constantValue = null;

    public ConstantDataSource(ConstantData constantData) {
        data = constantData;
        panel.fillPanel(data);
        // The listener writes into this instance's fields and change support, which links panel
        // edits to this source's listeners.
        panel.addPropertyChangeListener(new ConstantDataSource$ConstantDataPanelPropertyChangeListener(this));
    }


    /**
     * units and constantValue are not cleared here, so values copied from earlier panel edits keep
     * overriding those of the new data.
     */
    public void setConstantData(ConstantData constantData) {
        this.data = constantData;
        panel.fillPanel(data);
    }

    @Override
    public JComponent getComponent() {
        return getPanel();
    }

    @Override
    public List<TimeSeriesContainer> getTimeSeries(ParameterMap pmap) {

        TimeWindow use = pmap.getParameter(TimeSeriesDataSource.TIME_WINDOW_PARAMETER);
        double val = constantValue != null ? constantValue.doubleValue() : data.getConstantValue();
        // A value that RMAConst does not accept as valid yields an empty list instead of a series.
        if(!RMAConst.isValidValue(val)) {
            return Collections.EMPTY_LIST;
        }
        DateFormat df = new SimpleDateFormat("ddMMMyyyy HHmm");

        HecTimeArray hta = new HecTimeArray();
        hta.setSize(2);
        // The window's start and end become the only two times; a window from S to E with value v
        // gives the points (S, v) and (E, v).
        hta.set(0, df.format(use.getStartDate()));
        hta.set(1, df.format(use.getEndDate()));

        TimeSeriesContainer ret = new TimeSeriesContainer();
        // The two values are equal, so the series is flat across the window.
        ret.set(new double[]{val,val},hta);
        // Edited units take precedence; otherwise the stored units are used.
        ret.units = units != null ? units : data.getUnits();

        return Collections.singletonList(ret);
    }

    @Override
    public List<TimeSeriesContainer> getTimeSeries() {
        Calendar cal = Calendar.getInstance();
        int yr =  cal.get(Calendar.YEAR);
        DateFormat df = new SimpleDateFormat("ddMMMyyyy HHmm");
        try {
            // Under the default lenient parsing, hour 2400 rolls over to the following midnight,
            // so the window spans the whole year.
            TimeWindow time = new TimeWindow(df.parse("01JAN" + yr + " 0000"), true,  df.parse("31DEC" + yr + " 2400"), true);
            ParameterMap pmap = new ParameterMap();
            pmap.setParameter(TimeSeriesDataSource.TIME_WINDOW_PARAMETER, time);

            return getTimeSeries(pmap);
        } catch (ParseException e) {
            // A parse failure is printed and the method falls through to the empty list.
            e.printStackTrace();
        }

        return Collections.EMPTY_LIST;
    }

    @Override
    public TimeWindow getTimeWindow() {
        return null;
    }

    public ConstantData getConstantData() {
        return data;
    }

    public ConstantDataSourcePanel getPanel() {
        return panel;
    }

    @Override
    public String getName() {
        return data.getName();
    }

    @Override
    public void validateData() throws IOException {
        // Validation is delegated to the panel, whose exceptions reach the caller.
        if (panel != null) {
            panel.validateData();
        }
    }

    /**
     * Saves the data.
     */
    @Override
    public void save() throws IOException {
        if (panel != null) {
            panel.save();
        }
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        // Listeners added here receive the "TimeSeriesProperty" events fired by the panel
        // listener.
        changeSupport.addPropertyChangeListener(pcl);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.removePropertyChangeListener(pcl);
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public DataSourcePanel getSourceComponent() {
        return getPanel();
    }

    @Override
    public Object getData() {
        return getConstantData();
    }
}
