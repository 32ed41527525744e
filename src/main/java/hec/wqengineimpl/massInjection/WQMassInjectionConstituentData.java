package hec.wqengineimpl.massInjection;

import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.massinjection.MassInjectionConstituentData;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sources of one constituent at a site and the one selected.
 */
public class WQMassInjectionConstituentData implements MassInjectionConstituentData {
    private List<Data> _dataSources;
    private Data _selectedDataSource;

    public WQMassInjectionConstituentData() {
    }

    /**
     * Starts from the default sources for the constituent, then takes copies of the other's.
     */
    public WQMassInjectionConstituentData(WQMassInjectionConstituentData from, String constituentName) {
        setDataSources(WQMassInjectionSiteData.createDataSources(constituentName));
        copyFrom(from);
    }

    @Override
    public List<Data> getDataSources() {
        return _dataSources;
    }

    @Override
    public void setDataSources(List<Data> dataSources) {
        _dataSources = dataSources;
    }

    @Override
    public Data getSelectedDataSource() {
        return _selectedDataSource;
    }

    @Override
    public void setSelectedDataSource(Data selectedDataSource) {
        _selectedDataSource = selectedDataSource;
    }

    /**
     * Replaces the sources with copies of the other's and selects the copy of its selected source.
     * An other without sources leaves this one as it is.
     */
    public void copyFrom(WQMassInjectionConstituentData from) {
        if (from == null || from._dataSources == null) {
            return;
        }
        List<Data> copies = new ArrayList<>();
        for (Data data : from._dataSources) {
            copies.add(data.copy());
        }
        int selected = from._dataSources.indexOf(from._selectedDataSource);
        _dataSources = copies;
        _selectedDataSource = selected < 0 ? null : copies.get(selected);
    }
}
