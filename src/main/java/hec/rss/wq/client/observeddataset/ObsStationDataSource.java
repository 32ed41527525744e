/*
 * Adapts an observed station to the DataSource interface, giving it a name, an icon, an editor
 * component and save support. The editor panel is built and filled from the station on the first
 * getComponent call, then reused. save writes the editor back only if it was built, so a station
 * whose editor was never shown is left untouched. Property change listeners are held in a
 * PropertyChangeSupport owned by this object.
 */
package hec.rss.wq.client.observeddataset;

import hec.rss.wq.ui.DataSource;
import hec.wqenginecore.observed.ObsStation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JComponent;

import rma.swing.RmaImage;

/**
 * A data source wrapper class for an ObsStation
 */
public class ObsStationDataSource implements DataSource {
    /**
     * Loaded once and shared by every instance.
     */
    private static final Icon stationIcon =RmaImage.getImageIcon("Images/stationset/blue/wide_diamond_blue.png");
    private final ObsStation station;
    /**
     * Null until getComponent first runs; save checks this to skip unviewed stations.
     */
    private ObsStationEditorPanel editorPanel;
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    
    public ObsStationDataSource(ObsStation station){
        this.station = station;
    }

    /**
     * Get the station associated with the data source
     * @return the station
     */
    public ObsStation getStation() {
        return station;
    }
    
    @Override
    public String getName() {
        // The station must be non-null, as the constructor does not check it.
        return station.getName();
    }

    @Override
    public JComponent getComponent() {
        if(editorPanel == null){
            // Built lazily and filled from the station once, so later calls return the same panel
            // with any unsaved edits.
            editorPanel = new ObsStationEditorPanel();
            editorPanel.fillPanel(station);
        }
        return editorPanel;
    }

    @Override
    public void validateData() throws IOException {
    }

    @Override
    public void save() throws IOException {
        if(editorPanel != null) // will be null if user has yet to view this this in a component.
            editorPanel.savePanel();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener pl) {
        // Listeners are stored here with this object as the event source.
        changeSupport.addPropertyChangeListener(pl);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener pl) {
        changeSupport.removePropertyChangeListener(pl);
    }

    @Override
    public Icon getIcon() {
        return stationIcon;
    }
}
