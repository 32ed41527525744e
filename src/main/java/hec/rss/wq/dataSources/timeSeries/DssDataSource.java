/*
 * Reads one DSS record as either a time series or paired data, and lazily builds the panel in
 * which the user picks that record. The file path and pathname start from the DssData given to the
 * constructor. When the panel fires a change, TimeSeriesPanelPropertyChangeListener writes the
 * panel's new paths into the protected fields and clears the cached list, so later reads use the
 * new record. A time window found in a ParameterMap is turned into HecTime bounds on the reader.
 * Equality and hashing compare both paths without regard to case.
 */
package hec.rss.wq.dataSources.timeSeries;

import hec.data.Parameter;
import hec.data.TimeWindow;
import hec.heclib.dss.HecPairedData;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.hecmath.HecMathException;
import hec.hecmath.TimeSeriesMath;
import hec.io.PairedDataContainer;
import hec.io.TimeSeriesContainer;
import hec.rss.wq.dataSources.DataSourcePanel;
import hec.rss.wq.dataSources.dss.BaseDssPanel;
import hec.rss.wq.dataSources.pairedData.PairedDataDSSPanel;
import hec.rss.wq.ui.PairedDataDataSource;
import hec.rss.wq.ui.ParameterMap;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.wqenginecore.dataSource.pairedData.SelectionType;
import hec.wqenginecore.dataSource.timeSeries.DssData;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JComponent;

import mil.army.usace.hec.metadata.UnitUtil;

/**
 * A source of a time series of values supplied by the user.
 */
public class DssDataSource implements PairedDataDataSource,TimeSeriesDataSource {

    public static final Logger logger = Logger.getLogger(DssDataSource.class.getName());
    /**
     * Created on the first call to getDssPanel; the listener reads the new paths from it, and
     * validateData and save do nothing while it is null.
     */
    protected BaseDssPanel panel;
    private DssData dssData;
    protected boolean interpretedUnits = true;
    protected String dssPath;
    protected String dssFilePath;
    /**
     * Result of the last loadTimeSeries call; the panel listener sets it back to null when the
     * selection changes.
     */
    protected List<TimeSeriesContainer> timeSeries = null;
    private TimeSeriesContainer timeSeriesContainer = null;
    /**
     * These two patterns give HecTime a date string (day, three-letter month, four-digit year) and
     * a four-digit hours-and-minutes time; seconds are dropped.
     */
    private DateFormat timeFormat = new SimpleDateFormat("HHmm");
    private DateFormat dateFormat = new SimpleDateFormat("ddMMMyyyy");
    /**
     * Built with this instance so that it can write into the protected path fields and fire
     * through changeSupport.
     */
    protected TimeSeriesPanelPropertyChangeListener panelListener = new TimeSeriesPanelPropertyChangeListener(this);
    protected PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * The paths are copied once here and are replaced later only by the panel listener.
     */
    public DssDataSource(DssData dssData) {
        this.dssData = dssData;
        interpretedUnits = dssData.hasInterpretedUnits();
        dssPath = this.dssData != null ? dssData.getDssPath() : "";
        dssFilePath = this.dssData != null ? dssData.getDssFilePath() : "";
    }

    /**
     * Gets the TimeSeries read from the user selected DSS data set.
     *
     * @return an empty list if no valid TimeSeriesContainer could be read
     */
    @Override
    public List<TimeSeriesContainer> getTimeSeries() {
        // A null map means no time window, so the reader gets no start or end bound.
        return getTimeSeries(null);
    }

    /**
     * Gets the Paired Data read from the path in data.
     *
     * @return the PairedDataContainer read from the DSS file
     */
    public PairedDataContainer readPairedData() {
        return getPairedData(null);
    }

    /**
     * Returns null for a null date, but both callers check for null before calling.
     */
    private HecTime toHecTime(Date date) {
        if (date == null) {
            return null;
        }
        return new HecTime(dateFormat.format(date), timeFormat.format(date));
    }

    @Override
    public List<TimeSeriesContainer> getTimeSeries(ParameterMap parameters) {
        return loadTimeSeries(parameters);
    }

    protected List<TimeSeriesContainer> loadTimeSeries(ParameterMap parameters) {
        // Starts from the shared immutable empty list, so a blank path or a failed read returns an
        // empty list that callers must not add to.
        timeSeries = Collections.EMPTY_LIST;
        if (dssFilePath != null && !dssFilePath.isEmpty()
                && dssPath != null && !dssPath.isEmpty()) {
            HecTimeSeries hts = new HecTimeSeries();
            hts.setDSSFileName(dssFilePath);
            hts.setPathname(dssPath);
            // Each bound of the window is set on the reader only when it is present; a missing
            // side leaves that bound unset.
            TimeWindow window = parameters != null ? parameters.getValue(TIME_WINDOW_PARAMETER)
                    : null;
            if (window != null) {
                if (window.getStartDate() != null) {
                    hts.setStartTime(toHecTime(window.getStartDate()));
                }
                if (window.getEndDate() != null) {
                    hts.setEndTime(toHecTime(window.getEndDate()));
                }
            }
            TimeSeriesContainer t = new TimeSeriesContainer();
            int status = hts.read(t, false);
            // The file is closed before the status is checked, so it is released on success and on
            // failure alike.
            hts.close();
            // Only a status below -1 counts as a failure and is logged at FINE; -1 and above wrap
            // the single container in a new mutable list.
            if (status < -1) {
                logger.log(Level.FINE, "Time Series Read: \n"+
                        dssData.getDssFilePath() + "\n"
                        + dssData.getDssPath()
                        +"\nReturned status of "+status);
            } else {
                timeSeries = new ArrayList<TimeSeriesContainer>();
                timeSeries.add(t);
            }
        }
        return timeSeries;
    }


    @Override
    public PairedDataContainer getPairedData(ParameterMap parameters) {
        // Uses the current field paths, which may have been replaced by a panel selection since
        // construction.
        return getPairedData(parameters, dssFilePath, dssPath);
    }

    @Override
    public PairedDataContainer getPairedData(ParameterMap parameters, String dssFilePath, String dssPath) {
        HecPairedData ppd = new HecPairedData();
        ppd.setDSSFileName(dssFilePath);
        ppd.setPathname(dssPath);
        TimeWindow window = parameters != null ? parameters.getValue(TIME_WINDOW_PARAMETER)
                : null;
        if (window != null) {
            if (window.getStartDate() != null) {
                ppd.setStartTime(toHecTime(window.getStartDate()));
            }
            if (window.getEndDate() != null) {
                ppd.setEndTime(toHecTime(window.getEndDate()));
            }
        }
        PairedDataContainer container = new PairedDataContainer();
        int status = ppd.read(container);
        ppd.close();
        // Unlike the time-series read, a failed status is only logged, and the container is still
        // oriented and returned.
        if (status < -1) {
            logger.log(Level.FINE, "Paired Data Read: \n"
                    + dssData.getDssFilePath() + "\n"
                    + dssData.getDssPath() + "\nReturned status of " + status);
        }
        // getCurve gives 0 for profile data and null otherwise, and null becomes 0 here, so this
        // method always swaps against curve 0.
        Integer curve = getCurve(parameters);
        if (curve == null) {
            curve = 0;
        }
        orientElevationAxis(container, parameters, curve);
        return container;
    }

    /**
     * If the x units, after UnitUtil.getBestMatch, equal the elevation units of system 1 or system
     * 2, the x ordinates trade places with the selected curve's y ordinates, and the units and
     * parameter names trade places too. For example, x {100, 110} with y[0] {0, 50} becomes x {0,
     * 50} and y[0] {100, 110}; other curves are left as they were. After one call the x units are
     * no longer elevation, so a second call leaves the container as it is.
     */
    public static void orientElevationAxis(PairedDataContainer container, ParameterMap parameterDataDto,
                                           int selectedCurve) {
        String xUnits = container.xunits;
        xUnits = UnitUtil.getBestMatch(xUnits);
        String elevUnitsEN = Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, 1);
        String elevUnitsSI = Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, 2);
        if (elevUnitsEN.equalsIgnoreCase(xUnits) || elevUnitsSI.equalsIgnoreCase(xUnits)) {
            double[] temp = container.xOrdinates;
            container.xOrdinates = container.yOrdinates[selectedCurve];
            container.yOrdinates[selectedCurve] = temp;

            String string = container.xunits;
            container.xunits = container.yunits;
            container.yunits = string;

            string = container.xparameter;
            container.xparameter = container.yparameter;
            container.yparameter = string;

        }
    }

    @Override
    public Integer getCurve(ParameterMap parameterDataDto) {
        // A null dssData gives null, the same as data that is not profile data.
        if (dssData != null && dssData.isProfileData()) {
            return 0;
        } else {
            return null;
        }
    }

    @Override
    public SelectionType getSelectionType(ParameterMap parameterDataDto) {
        return SelectionType.UseSelectedRecord;
    }

    /**
     * Returns a time window that represents the earliest and latest times in a
     * certain time series, if there is any.
     * 
     * @return {@link TimeWindow} - the time window in the provided time series
     */
    @Override
    public TimeWindow getTimeWindow() {
        // Rereads the full record with no window, which also replaces the cached timeSeries list.
        List<TimeSeriesContainer> timeSeriesCollection = loadTimeSeries((ParameterMap)null);
        if (timeSeriesCollection.isEmpty()) {
            return null;
        }
        HecTime mintime = null;
        HecTime maxtime = null;
        for (TimeSeriesContainer t : timeSeriesCollection) {
            HecTimeArray times = t.getTimes();
            if (times != null) {
                for (int j = 0; j < times.numberElements(); j++) {
                    // Scans every time in every container for the smallest and largest; containers
                    // without a times array are skipped.
                    if (mintime == null || mintime.greaterThan(times.element(j))) {
                        mintime = times.element(j);
                    }
                    if (maxtime == null || maxtime.lessThan(times.element(j))) {
                        maxtime = times.element(j);
                    }
                }
            }
        }
        // The text HecTime gives for style 4 is parsed with this pattern; if it does not match,
        // the ParseException is printed and null is returned, as it is when no times were found.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy, HH:mm");
        try {
            if (mintime != null && maxtime != null) {
                TimeWindow window = new TimeWindow(sdf.parse(mintime.dateAndTime(4)),
                        true, sdf.parse(maxtime.dateAndTime(4)), true);
                return window;
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * @return the dssData
     */
    public DssData getDssData() {
        return dssData;
    }

    /**
     * Get the panel for this object if no panel is created build one
     *
     * @return the DSS panel for this data source
     */
    public BaseDssPanel getDssPanel() {
        // Built once: profile data gets a paired-data panel and anything else gets a
        // TimeSeriesPanel using the stored units flag. Both kinds get panelListener, so a new
        // selection in either one reaches this source.
        if(panel == null){
            if(dssData.isProfileData()){
                panel = new PairedDataDSSPanel();
                panel.fillPanel(dssData);
                panel.addPropertyChangeListener(panelListener);
            }else{
                panel = new TimeSeriesPanel(interpretedUnits);
                panel.fillPanel(dssData);
                panel.addPropertyChangeListener(panelListener);
            }
        }
        return panel;
    }

    /**
     * Trim data in a time series container to the continuous set of data
     * encompassed by the provided time window.
     * 
     * @param tsc - the time series container to be trimmed
     * @param t1 - beginning of the superset time trim window
     * @param t2 - end of the superset time trim window
     * 
     * @return container - the subset of data with the contiguous set 
     * encompassed by timeWindow
     * 
     * @throws HecMathException if data supplied in this function is
     * unacceptable
     */
    public static TimeSeriesContainer trimTimeSeries(TimeSeriesContainer tsc,
                                                     HecTime t1, HecTime t2)
        throws HecMathException {
        // Rejects a container that TimeSeriesMath finds invalid before its times are indexed.
        TimeSeriesMath.checkTimeSeries(tsc);
        // The window lies wholly after the last time, so no sample can fall inside it.
        if (t1.value() > tsc.times[tsc.numberValues - 1]) {
            HecTime endHecTime = new HecTime();
            endHecTime.set(tsc.times[tsc.numberValues - 1]);
            String message = "Beginning of timewindow " + t1 + " exceeds the end time " +
                endHecTime + " of the time series";
            throw new HecMathException("DssDataSource.trimTimeSeries: " + message);
        }
        // The window lies wholly before the first time.
        if (t2.value() < tsc.times[0]) {
            HecTime startHecTime = new HecTime();
            startHecTime.set(tsc.times[0]);
            String message = "End of timewindow " + t2 + " before the beginning time " + startHecTime
                     + " of the time series";
            throw new HecMathException("DssDataSource.trimTimeSeries: " + message);
        }
        TimeSeriesMath tsm = new TimeSeriesMath(tsc);
        // Working on a copy leaves the caller's container unchanged and keeps its other fields;
        // only times, values, count and the start and end times are replaced below.
        TimeSeriesContainer container = (TimeSeriesContainer) ((TimeSeriesMath) tsm.copy()).getData();
        int size = 0;
        int start = -1;
        int t1Value = t1.value();
        int t2Value = t2.value();
        // Times before t1 are skipped, those up to t2 are counted, and the loop stops at the first
        // time after t2, so ascending times yield one contiguous run. For times {10, 20, 30, 40}
        // with t1 15 and t2 35, start is 1 and size is 2, giving {20, 30}.
        for (int i = 0; i < tsc.times.length; i++) {
            if (t1Value <= tsc.times[i]) {
                if ( t2Value < tsc.times[i]){
                    break;
                }
                size++;
                if (start < 0) {
                    start = i;  // first index in the window
                }
            }
        }
        // Happens when the window falls between two samples, for example t1 21 and t2 29 with the
        // times above.
        if (size == 0) {
        	throw new HecMathException("DssDataSource.trimTimeSeries: "+
                                   "No values found in time window");
        }
        int[] times = new int[size];
        double[] values = new double[size];
        System.arraycopy(tsc.times, start, times, 0, size);
        System.arraycopy(tsc.values, start, values, 0, size);
        container.times = times;
        container.values = values;
        container.numberValues = size;
        // Start and end come from the trimmed array, not from the window bounds.
        container.startTime = times[0];
        container.endTime = times[size - 1];
        return container;
    }

    @Override
    public String getName(){
        // The name comes from dssData, so it does not follow a path chosen later in the panel.
        return dssData.getName();
    }

    @Override
    public JComponent getComponent(){
        return getDssPanel();
    }

    @Override
    public Icon getIcon(){
        return null;
    }

    @Override
    public void validateData() throws IOException {
        // Before getDssPanel has built the panel, validation and saving do nothing.
        if(panel != null){
            panel.validateData();
        }
    }
    
    @Override
    public void save() throws IOException {
        if(panel != null){
            panel.save();
        }
    }
    
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Listeners added here receive the "TimeSeriesProperty" event that the panel listener
        // fires after a new selection.
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public String toString(){
        return getName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DssDataSource that = (DssDataSource) o;
        // Two nulls count as equal; otherwise the paths are compared ignoring case. Because the
        // listener can replace the paths, equality and the hash can change after a panel
        // selection.
        boolean sameDssPath = Objects.equals(dssPath, that.dssPath) ||
            (dssPath != null && dssPath.equalsIgnoreCase(that.dssPath));
        boolean sameDssFilepath = Objects.equals(dssFilePath, that.dssFilePath) ||
            (dssFilePath != null && dssFilePath.equalsIgnoreCase(that.dssFilePath));
        return sameDssPath && sameDssFilepath;
    }

    @Override
    public int hashCode() {
        // Lowercasing keeps the hash consistent with the case-insensitive comparison in equals.
        return Objects.hash(dssPath == null ? null : dssPath.toLowerCase(),
                            dssFilePath == null ? null : dssFilePath.toLowerCase());
    }

    @Override
    public DataSourcePanel getSourceComponent() {
        return getDssPanel();
    }

    @Override
    public Object getData() {
        return getDssData();
    }
}
