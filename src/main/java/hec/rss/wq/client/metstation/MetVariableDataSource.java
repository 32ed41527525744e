/*
 * Tree node for one WQMetVariable, named by the variable's type. Its editor panel is built lazily
 * on the first getComponent call from the variable's data-source copy, keeping only the sources
 * the factory turns into time-series sources, and is reused until clearDataSourcesCopy. save acts
 * only when the panel reports changed children: the panel is saved, the variable applies its
 * data-source changes, then it records the panel's selected source name. The station is not passed
 * in the constructor; the tree model sets it afterwards.
 */
package hec.rss.wq.client.metstation;

import hec.rss.wq.client.DataEditorPanel;
import hec.rss.wq.dataSources.DataSourceFactory;
import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.metstation.MetStation;
import hec.wqengineimpl.metstation.WQMetVariable;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

import rma.swing.RmaImage;
import rma.util.RMAUtil;

/**
 * Tree node for one met variable of a station. Its editor works on a copy of the variable's data
 * sources, which reaches the variable when the node is saved.
 */
public class MetVariableDataSource implements DataSource {

    /**
     * One icon is shared by every instance.
     */
    private static final Icon icon = RmaImage.getImageIcon("Images/stationset/purple/wide_diamond_purple.png");
    private final WQMetVariable variable;
    private MetStation station;
    /**
     * Null until the first getComponent call; while it is null, validateData and save do nothing.
     */
    private DataEditorPanel editorPanel;
    /**
     * Holds the listeners registered through the two listener methods at the end.
     */
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public MetVariableDataSource(WQMetVariable variable) {
        this.variable = variable;
    }

    @Override
    public String getName() {
        return variable.getType();
    }

    @Override
    public JComponent getComponent() {
        if (editorPanel == null) {
            List<TimeSeriesDataSource> dataSourceList = new ArrayList<>();
            // Data the factory does not turn into a time-series source is left out of the editor.
            for (Data data : variable.getDataSourcesCopy()) {
                DataSource source = DataSourceFactory.createDataSource(data);
                if (source instanceof TimeSeriesDataSource) {
                    dataSourceList.add((TimeSeriesDataSource) source);
                }
            }
            editorPanel = new DataEditorPanel(dataSourceList, this);
            editorPanel.setParameterLabel(variable.getType());
            // The panel opens with the variable's current selected source.
            editorPanel.setSelectedDataSourceName(variable.getSelectedDataSourceName());
        }
        return editorPanel;
    }

    @Override
    public void validateData() throws IOException {
        if (editorPanel != null) {
            editorPanel.validateData();
        }
    }

    @Override
    public void save() throws IOException {
        // With no changed children the variable is left untouched.
        if (editorPanel != null && RMAUtil.isChildrenModified(editorPanel)) {
            // The panel is saved before the variable applies its data-source changes, and the
            // selected name is recorded last.
            editorPanel.savePanel();
            variable.applyDataSourcesChanges();
            variable.setSelectedDataSourcename(editorPanel.getSelectedDataSourceName());
        }
    }

    /**
     * Drops the copy of the data sources, so the next editor starts from the variable's own.
     */
    public void clearDataSourcesCopy() {
        variable.clearCopy();
        // Dropping the panel makes the next getComponent build a new one from the variable.
        editorPanel = null;
    }

    public WQMetVariable getVariable() {
        return variable;
    }

    public void setStation(MetStation station) {
        // Set by the tree model when the node is built; null until then.
        this.station = station;
    }

    public MetStation getStation() {
        return station;
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
