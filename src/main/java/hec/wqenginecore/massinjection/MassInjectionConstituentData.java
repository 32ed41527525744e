package hec.wqenginecore.massinjection;

import hec.wqenginecore.dataSource.Data;

import java.util.List;

/**
 * The load of one constituent at a site, taken from the selected one of its data sources.
 */
public interface MassInjectionConstituentData {
    List<Data> getDataSources();

    void setDataSources(List<Data> dataSources);

    Data getSelectedDataSource();

    void setSelectedDataSource(Data selectedDataSource);
}
