/*
 * Wraps a MetStation as a DataSource whose editor is a MetStationEditorPanel. The editor is built
 * and filled from the station on the first getComponent call. Before that, validateData and save
 * do nothing; afterwards they forward to the editor.
 */
package hec.rss.wq.client.metstation;

import hec.rss.wq.ui.DataSource;
import hec.wqenginecore.metstation.MetStation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JComponent;

import rma.swing.RmaImage;

public class MetStationDataSource implements DataSource {

    /**
     * Shared by every instance.
     */
    private static final Icon icon = RmaImage.getImageIcon("Images/stationset/purple/wide_diamond_purple.png");
    private final MetStation metStation;
    private MetStationEditorPanel editorPanel;
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public MetStationDataSource(MetStation metStation) {
        this.metStation = metStation;
    }

    public MetStation getMetStation() {
        return metStation;
    }

    @Override
    public String getName() {
        return metStation.getName();
    }

    @Override
    public JComponent getComponent() {
        // Built and filled once; later calls return the same panel, so edits survive reselection.
        if (editorPanel == null) {
            editorPanel = new MetStationEditorPanel();
            editorPanel.fillPanel(metStation);
        }
        return editorPanel;
    }

    @Override
    public void validateData() throws IOException {
        // Nothing to validate until the editor exists.
        if (editorPanel != null) {
            editorPanel.validatePanel();
        }
    }

    @Override
    public void save() throws IOException {
        if (editorPanel != null) {
            editorPanel.savePanel();
        }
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
    public Icon getIcon() {
        return icon;
    }
}
