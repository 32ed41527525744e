/*
 * Binds one constituent id to a sub-domain boundary and keeps the candidate data sources for it,
 * the one selected, its setting and units, plus a units array. It uses the same name-based
 * TypeResolver as the other water-quality types, and the default constructor with matching setters
 * lets Jackson rebuild it. setDataSources and getDataSources both act on the stored list: the
 * setter resets unit interpretation on DSS sources and the getter adds an ambient source when none
 * is present.
 */
package hec.wqengineimpl.boundaryconditions;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.BoundaryCondition;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.ambient.AmbientData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.jackson.TypeResolver;
import hec.wqengineimpl.geometry.WQSubDomainBoundaryRef;

import java.util.List;

import rma.services.annotations.ServiceProvider;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQBoundaryCondition implements BoundaryCondition {

    @ServiceProvider(service=TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration {
        public Resolver() { super(WQBoundaryCondition.class); }
    }

    private int _constituentId;
    private WQSubDomainBoundaryRef _boundaryRef;
    private List<Data> _dataSources;
    private String[] _units;
    private Data _selectedDataSource;
    private String _selectedDataSourceSetting;
    private String _selectedDataUnits;

    /**
     * Leaves the constituent id at 0 and every other field null.
     */
    public WQBoundaryCondition() {    }
    public WQBoundaryCondition(int constituent, WQSubDomainBoundaryRef boundary) {
        _constituentId = constituent;
        _boundaryRef = boundary;
    }

    @Override
    public WQSubDomainBoundaryRef getBoundaryRef() {
        return _boundaryRef;
    }

    // ensures an ambient data source is always among the available sources
    public List<Data> getDataSources() {
        // Changes the stored list itself, so that list must accept add; a null list stays null,
        // and once an AmbientData is present later calls add nothing.
        if (_dataSources != null && _dataSources.stream().noneMatch(d -> d instanceof AmbientData))
        {
            _dataSources.add(new AmbientData());
        }
        return _dataSources;
    }

    @Override
    public int getConstituentId() {
        return _constituentId;
    }

    public String[] getUnits() {
        return _units;
    }
    @Override
    public Data getSelectedDataSource() { return _selectedDataSource; }
    public String getSelectedDataSourceSetting() {  return _selectedDataSourceSetting;  }
    public String getSelectedDataUnits() {
        return _selectedDataUnits;
    }
    public void setConstituentId(int constituentId) {  _constituentId = constituentId; }
    public void setBoundaryRef(WQSubDomainBoundaryRef location) {
        _boundaryRef = location;
    }
    /**
     * Stored as given rather than copied, so an ambient source added later by getDataSources
     * appears in the caller's list; each DssData in it has its interpreted-units flag set to false
     * at this point.
     */
    public void setDataSources(List<Data> dataSources) {
        _dataSources = dataSources;

        if (_dataSources != null) {
            for (int i = 0; i < _dataSources.size(); i++) {
                Data data = _dataSources.get(i);
                if (data instanceof DssData) {
                    ((DssData) data).setHasInterpretedUnits(false);
                }
            }
        }
    }

    public void setUnits(String[] units) {
        _units = units;
    }
    public void setSelectedDataSource(Data selectedDataSource) {
        _selectedDataSource = selectedDataSource;
    }
    public void setSelectedDataSourceSetting(String selectedDataSourceSetting) {
        _selectedDataSourceSetting = selectedDataSourceSetting;
    }
    public void setSelectedDataUnits(String selectedDataUnits) {        _selectedDataUnits = selectedDataUnits;    }

}
