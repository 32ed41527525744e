/*
 * Wraps one observed water-quality variable as a tree node for the observed-data editor. It
 * supplies the variable's display name, an icon and a lazily built WQObsDataEditorPanel. The panel
 * lists the variable's DSS and constant data sources as time-series sources. validateData and save
 * act only after getComponent has built the panel, and save writes the chosen data source name
 * back to the variable.
 */
package hec.rss.wq.client.observeddataset;

import hec.rss.wq.client.WQObsDataEditorPanel;
import hec.rss.wq.dataSources.DataSourceFactory;
import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.observed.ObsStation;
import hec.wqengineimpl.observed.WQObsStation;
import hec.wqengineimpl.observed.WQObsVariable;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JComponent;

import rma.swing.RmaImage;
import rma.util.RMAUtil;

public class ObsVariableDataSource implements DataSource {

    private static final Icon icon = RmaImage.getImageIcon("hec/rss/wq/client/observeddataset/Observed16.png");

    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private final WQObsVariable variable;
    private WQObsDataEditorPanel editorPanel;
    /**
     * Read only when the editor panel is first built, to mark DSS data as profile data; it must be
     * set before the first getComponent call for that flag to apply.
     */
    private ObsStation station;
    
    public ObsVariableDataSource(WQObsVariable variable) {
        this.variable = variable;
    }

    @Override
    public String getName() {
        return variable.getDisplayName();
    }

    @Override
    public JComponent getComponent() {
        // The panel is built once and then reused, so later changes to the variable's data sources
        // or station do not show in it.
        if (editorPanel == null) {
            List<Data> dataSources = variable.getDataSources();
            // Data of any type other than DssData or ConstantData is left out of the editor.
            List<Data> obsDataSources = dataSources.stream().filter(ds -> ds instanceof DssData || ds instanceof ConstantData).collect(Collectors.toList());
            List<TimeSeriesDataSource> tsDataSources = new ArrayList<>();
            for (Data obsDataSource : obsDataSources) {

                TimeSeriesDataSource tsDataSource = (TimeSeriesDataSource) DataSourceFactory.createDataSource(obsDataSource);

                // The profile flag is set only when the station is a WQObsStation. It is set on
                // the DSS data after its time-series wrapper has already been created.
                if (obsDataSource instanceof DssData && station instanceof WQObsStation) {
                    WQObsStation obsStation = (WQObsStation) station;
                    boolean isProfile = obsStation.isProfileStation();
                    ((DssData) obsDataSource).setIsProfile(isProfile);
                }

                tsDataSources.add(tsDataSource);
            }
            editorPanel = new WQObsDataEditorPanel(tsDataSources);
            editorPanel.setParameterLabel(variable.getDisplayName());
            // Keeps the panel's default selection when the variable has no saved selection.
            if (variable.getSelectedDataSourceName() != null) {
                editorPanel.setSelectedDataSourceName(variable.getSelectedDataSourceName());
            }
        }
        return editorPanel;
    }

    public WQObsVariable getVariable() {
        return variable;
    }

    @Override
    public void validateData() throws IOException {
        if (editorPanel != null) {
            editorPanel.validateData();
        }
    }

    @Override
    public void save() throws IOException {
        if (editorPanel != null) {
            // Skips the save unless some child component of the panel reports a change, so an
            // untouched panel leaves the variable as it was.
            if (RMAUtil.isChildrenModified(editorPanel)) {
                editorPanel.savePanel();
                variable.setSelectedDataSourceName(editorPanel.getSelectedDataSourceName());
            }
        }
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.addPropertyChangeListener(pcl);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.removePropertyChangeListener(pcl);
    }

    public void setStation(ObsStation station) {
        this.station = station;
    }
    
    public ObsStation getStation(){
        return this.station;
    }

}
