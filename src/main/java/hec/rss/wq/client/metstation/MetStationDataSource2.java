/*
 * Wraps one met variable of a met station as a DataSource whose editor is a DataEditorPanel over
 * that variable's data sources. getComponent builds the editor once from the variable's copied
 * data list, leaves out table and Excel data, and restores the variable's selected source by name.
 * save writes back only when some child of the editor is marked modified. It then saves the
 * editor, applies the variable's data source changes and records the chosen source name. clearCopy
 * hands off to the variable.
 */
package hec.rss.wq.client.metstation;

import hec.rss.wq.client.DataEditorPanel;
import hec.rss.wq.dataSources.DataSourceFactory;
import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.TimeSeriesDataSource;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.excel.ExcelData;
import hec.wqenginecore.dataSource.table.TableData;
import hec.wqenginecore.metstation.MetStation;
import hec.wqengineimpl.metstation.WQMetStation;
import hec.wqengineimpl.metstation.WQMetVariable;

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

public class MetStationDataSource2 implements DataSource {

    private static final Icon icon = RmaImage.getImageIcon("Images/stationset/purple/wide_diamond_purple.png");
    private final WQMetVariable metVariable;
    private final WQMetStation metStation;
    private DataEditorPanel editorPanel;
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public MetStationDataSource2(WQMetStation metStation, WQMetVariable metVariable) {
        this.metStation = metStation;
        this.metVariable = metVariable;
    }

    @Override
    public String getName() {
        // The name is the station's, not the variable's, so sources for different variables of one
        // station share it.
        return metStation.getName();
    }

    @Override
    public JComponent getComponent() {
        if (editorPanel == null) {
            // The editors are built over this copy list, and save calls applyDataSourcesChanges
            // after saving the editor.
            List<Data> copyList = metVariable.getDataSourcesCopy();
            copyList = copyList.stream()
                    .filter(data -> {
                        // Table and Excel data are dropped, so those kinds get no editor here.
                        if (data instanceof TableData || data instanceof ExcelData) {
                            return false;
                        }
                        return true;
                    })
                    .collect(Collectors.toList());
            List<TimeSeriesDataSource> dataSourceList = new ArrayList<>();
            for (Data data : copyList) {
                // Each factory result is cast to TimeSeriesDataSource, the only type
                // DataEditorPanel takes.
                dataSourceList.add((TimeSeriesDataSource) DataSourceFactory.createDataSource(data));
            }

            editorPanel = new DataEditorPanel(dataSourceList);
            editorPanel.setParameterLabel(metVariable.getType());
            // Restores the variable's stored choice of source by name.
            editorPanel.setSelectedDataSourceName(metVariable.getSelectedDataSourceName());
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
        if (editorPanel != null) {
            // Skips saving entirely when nothing in the editor is marked modified, so an editor
            // that was opened but not touched changes nothing.
            if (RMAUtil.isChildrenModified(editorPanel)) {
                editorPanel.savePanel();
                // Runs after savePanel, so the editor's save has finished before the variable
                // applies its data source changes.
                metVariable.applyDataSourcesChanges();
                // Records whichever source was showing when saved, or an empty name when there is
                // none.
                metVariable.setSelectedDataSourcename(editorPanel.getSelectedDataSourceName());
            }
        }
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

    public MetStation getMetStation() {
        return metStation;
    }

    /**
     * Delegates to the variable.
     */
    public void clearCopy() {
        metVariable.clearCopy();
    }

}
