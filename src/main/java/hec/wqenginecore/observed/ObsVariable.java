package hec.wqenginecore.observed;

import hec.wqenginecore.dataSource.Data;

import java.util.List;

/**
 * One observed variable of a station, taken from the selected one of its data sources.
 */
public interface ObsVariable {
    String getDisplayName();

    String getUnits();

    List<Data> getDataSources();

    String getSelectedDataSourceName();

    Data getSelectedData();
}
