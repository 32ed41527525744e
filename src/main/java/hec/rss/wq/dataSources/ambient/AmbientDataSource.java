/*
 * Wraps an AmbientData record as a data source whose only editable setting is its option type,
 * edited in a panel that is built on first request. The name comes from the wrapped data. The
 * panel is created and filled the first time getComponent, getSourceComponent or getPanel is
 * called, and save pushes the panel's choice back into the same AmbientData. Listener registration
 * does nothing and both time-series methods return empty lists, so this source supplies no series.
 */
package hec.rss.wq.dataSources.ambient;

import hec.data.TimeWindow;
import hec.io.TimeSeriesContainer;
import hec.rss.wq.dataSources.DataSourcePanel;
import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.ParameterMap;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.wqenginecore.dataSource.ambient.AmbientData;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

public class AmbientDataSource implements DataSource, TimeSeriesDataSource {

    private final AmbientData ambientData;
    /**
     * Stays null until getPanel first runs; save relies on that to skip saving when the form was
     * never built.
     */
    private AmbientDataSourcePanel panel = null;

    public AmbientDataSource(AmbientData ambientData) {
        this.ambientData = ambientData;
    }

    @Override
    public String toString() {
        // Callers that display the source through toString show the wrapped data's name.
        return getName();
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    @Override
    public String getName() {
        return ambientData.getName();
    }

    @Override
    public JComponent getComponent() {
        return getPanel();
    }

    @Override
    public void validateData() throws IOException {

    }

    @Override
    public void save() throws IOException {
        // the panel is created lazily; nothing to save if it was never shown
        if (panel != null) {
            panel.saveForm();
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener pcl) {
    }

    @Override
    public List<TimeSeriesContainer> getTimeSeries(ParameterMap pmap) {
        // A new empty list on each call, so a caller that adds to it does not affect later calls.
        return new ArrayList<>();
    }

    @Override
    public List<TimeSeriesContainer> getTimeSeries() {
        return new ArrayList<>();
    }

    @Override
    public TimeWindow getTimeWindow() {
        // No time window is reported for this source.
        return null;
    }

    public AmbientData getAmbientData() {
        return ambientData;
    }

    public AmbientDataSourcePanel getPanel() {
        if (panel == null) {
            // fillPanel runs right after construction so the selected button matches the data
            // before first display, and the panel holds the AmbientData that saveForm later writes
            // to.
            panel = new AmbientDataSourcePanel();
            panel.fillPanel(ambientData);
        }
        return panel;
    }

    @Override
    public DataSourcePanel getSourceComponent() {
        return getPanel();
    }

    @Override
    public Object getData() {
        return getAmbientData();
    }
}
