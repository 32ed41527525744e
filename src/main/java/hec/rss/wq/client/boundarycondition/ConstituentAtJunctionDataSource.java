/*
 * Adapts one boundary condition for one constituent into a DataSource whose component is an editor
 * panel for choosing and editing the condition's data source. getComponent builds the
 * DataEditorPanel on first call from the condition's data sources. refresh, validateData and save
 * act on that panel only once it exists. Another instance can hand over its panel through
 * setComponent or setPanel so two views edit the same panel, and save copies the chosen source
 * back onto the boundary condition by name.
 */
package hec.rss.wq.client.boundarycondition;

import hec.rss.wq.client.DataEditorPanel;
import hec.rss.wq.dataSources.DataSourceFactory;
import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.wqenginecore.BoundaryCondition;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.ambient.AmbientData;
import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqenginecore.dataSource.table.TableData;
import hec.wqenginecore.dataSource.timeSeries.DssData;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import rma.util.RMAUtil;

public abstract class ConstituentAtJunctionDataSource implements DataSource {
    protected ConstituentAtJunctionDataSource(BoundaryCondition boundaryCondition, Constituent constituent) {
        this.boundaryCondition = boundaryCondition;
        this.constituent = constituent;
    }

    /**
     * Reloads an already built editor from the boundary condition and constituent; before
     * getComponent has run there is nothing to refresh.
     */
    public final void refresh() {
        if (editorPanel != null) {
            editorPanel.fillPanel(boundaryCondition, constituent);
        }
    }

    @Override
    public final JComponent getComponent() {
        if (editorPanel == null) {

            List<TimeSeriesDataSource> boundaryDataSources = new ArrayList<>();

            final List<Data> bcDataSources = boundaryCondition.getDataSources();

            if (bcDataSources != null) {
                // Keeps sources whose exact class is DssData, ConstantData or AmbientData;
                // getClass is compared rather than instanceof, so subclasses of these are dropped.
                List<Data> definedDataSources = bcDataSources.stream().filter(jobConfig -> List
                        .of(DssData.class, ConstantData.class, AmbientData.class).contains(jobConfig.getClass()))
                        .collect(Collectors.toList());


                for (Data dataSource : definedDataSources) {
                    Data unitDataSource = dataSource;
                    if (unitDataSource instanceof TableData) {
                        ((TableData) unitDataSource).setVariableName(constituent.getDisplayName());
                    }
                    // Each source is limited to the constituent's unit, and the factory result is
                    // cast to TimeSeriesDataSource, so the factory must return that type for these
                    // classes or a ClassCastException follows.
                    unitDataSource.setAvailableUnits(new String[]{constituent.getUnit()});
                    boundaryDataSources.add((TimeSeriesDataSource) DataSourceFactory.createDataSource(unitDataSource));
                }
            }
            editorPanel = new DataEditorPanel(boundaryDataSources);
            editorPanel.setParameterLabel(constituent.getDisplayName());
            // The editor starts on the condition's current selection, matched by name; with no
            // selection, no name is passed to it.
            Data selectedDataSource = boundaryCondition.getSelectedDataSource();
            if (selectedDataSource != null) {
                editorPanel.setSelectedDataSourceName(selectedDataSource.getName());
            }
        }
        return editorPanel;
    }

    /**
     * Shares the editor of the same boundary condition shown in the other view.
     */
    public final void setComponent(JComponent component) {
        // The cast throws ClassCastException for anything but a DataEditorPanel, whereas setPanel
        // ignores other components.
        editorPanel = (DataEditorPanel) component;
    }

    @Override
    public final void validateData() throws IOException {
        if (editorPanel != null) {
            editorPanel.validateData();
        }
    }

    @Override
    public final void save() throws IOException {
        // Saves only when some child of the editor reports a change. The first data source whose
        // name equals the editor's selected name then becomes the selected source; if none
        // matches, the selection is left as it was.
        if (editorPanel != null && RMAUtil.isChildrenModified(editorPanel)) {
            editorPanel.savePanel();
            for (Data dataSource : boundaryCondition.getDataSources()) {
                if (dataSource.getName().equals(editorPanel.getSelectedDataSourceName())) {
                    boundaryCondition.setSelectedDataSource(dataSource);
                    break;
                }
            }
        }
    }

    @Override
    public final void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        changeSupport.addPropertyChangeListener(propertyChangeListener);
    }

    @Override
    public final void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        changeSupport.removePropertyChangeListener(propertyChangeListener);
    }

    public final void setPanel(JComponent panel) {
        if (panel instanceof DataEditorPanel) {
            editorPanel = (DataEditorPanel) panel;
        }
    }

    public final BoundaryCondition getBoundaryCondition() {
        return boundaryCondition;
    }

    public final Constituent getConstituent() {
        return constituent;
    }

    private DataEditorPanel editorPanel;
    private final BoundaryCondition boundaryCondition;
    private final Constituent constituent;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
}
