package hec.rss.wq.ui;

import hec.data.TimeWindow;
import hec.io.TimeSeriesContainer;
import hec.rss.wq.dataSources.DataSourcePanel;

import java.util.List;

/**
 * A data source that supplies time series, read over the time window passed under
 * TIME_WINDOW_PARAMETER.
 */
public interface TimeSeriesDataSource extends DataSource {

    public static final ParameterMap.Id<TimeWindow> TIME_WINDOW_PARAMETER = new ParameterMap.Id<>();

    public List<TimeSeriesContainer> getTimeSeries(ParameterMap parameters);

    /**
     * The series over the source's own default window.
     */
    public List<TimeSeriesContainer> getTimeSeries();

    /**
     * The window the data covers, or null when it has none of its own.
     */
    public TimeWindow getTimeWindow();

    public DataSourcePanel getSourceComponent();

    /**
     * Writes the editor's values into the data.
     */
    default void saveComponent() {
        getSourceComponent().save();
    }

    /**
     * Shows the data in the editor.
     */
    default void fillComponent() {
        getSourceComponent().fillPanel(getData());
    }

    /**
     * The engine data object this source edits.
     */
    public Object getData();
}
