package hec.wqenginecore.metstation;

import hec.wqenginecore.dataSource.Data;

import java.util.List;

/**
 * One meteorological variable of a station. Its type is the name of one of the MetVariableTypes;
 * its values come from the selected one of its data sources and must lie between the allowed
 * bounds.
 */
public interface MetVariable {
    String getType();

    List<Data> getDataSources();

    String getSelectedDataSourceName();

    Data getSelectedData();

    double getMinAllowedVal();

    double getMaxAllowedVal();
}
