package hec.wqenginecore;

import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.geometry.SubDomainBoundaryRef;

import java.util.List;

/**
 * The concentration of one constituent at one subdomain boundary, taken from the selected one of
 * its data sources.
 */
public interface BoundaryCondition {
    int getConstituentId();

    SubDomainBoundaryRef getBoundaryRef();

    List<Data> getDataSources();

    void setDataSources(List<Data> dataSources);

    Data getSelectedDataSource();

    void setSelectedDataSource(Data selectedDataSource);
}
