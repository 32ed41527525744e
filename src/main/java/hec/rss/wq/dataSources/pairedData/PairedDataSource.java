/*
 * Adapts a PairedData object to the PairedDataDataSource interface by handing back the container
 * and settings it already holds, without reading any DSS file. The parameter map, file path and
 * DSS path arguments are ignored. There is no icon or editor component, and validation and saving
 * do nothing.
 */
package hec.rss.wq.dataSources.pairedData;

import hec.io.PairedDataContainer;
import hec.rss.wq.ui.PairedDataDataSource;
import hec.rss.wq.ui.ParameterMap;
import hec.wqenginecore.dataSource.pairedData.PairedData;
import hec.wqenginecore.dataSource.pairedData.SelectionType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * DataSource implementation for PairedData. The PairedData supplies its own {@link PairedDataContainer}.
 */
public class PairedDataSource implements PairedDataDataSource {
    /**
     * Listeners can be added and removed, but no method here fires events to them.
     */
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private PairedData pairedData;

    public PairedDataSource(PairedData pairedData) {
        this.pairedData = pairedData;
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    @Override
    public String getName() {
        return pairedData.getName();
    }

    @Override
    public JComponent getComponent() {
        return null;
    }

    @Override
    public void validateData() throws IOException {
        // always valid
    }

    @Override
    public void save() throws IOException {
        // nothing to save
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public PairedDataContainer getPairedData(ParameterMap parameterMap) {
        return pairedData.getPairedDataContainer();
    }

	@Override
	public PairedDataContainer getPairedData(ParameterMap parameterMap, String dssFilePath, String dssPath) {
        return pairedData.getPairedDataContainer();
	}

    @Override
    public Integer getCurve(ParameterMap parameterMap) {
        // The curve comes from the stored data regardless of the parameter map.
        return pairedData.getCurve();
    }

    @Override
    public SelectionType getSelectionType(ParameterMap parameterMap) {
        return pairedData.getSelectionType();
    }
}
