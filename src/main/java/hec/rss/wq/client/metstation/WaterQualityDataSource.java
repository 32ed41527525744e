/*
 * Placeholder DataSource named "WQ" with no icon, a new empty panel as its component, and
 * validateData and save that do nothing. It keeps its listeners in a PropertyChangeSupport, but
 * nothing in this class fires events to them.
 */
package hec.rss.wq.client.metstation;

import hec.rss.wq.ui.DataSource;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class WaterQualityDataSource implements DataSource {
    /**
     * This object is the event source. PropertyChangeSupport ignores null listeners and notifies a
     * listener once for each time it was added.
     */
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport( this );

    public WaterQualityDataSource() {
    }

                @Override
    public String getName() {
    return "WQ";
    }

                @Override
    public JComponent getComponent() {
    return new JPanel();
    }

                @Override
    public void validateData() throws IOException {
    // do nothing
    }

                @Override
    public void save() throws IOException {
    // do nothing
    }

                @Override
    public void addPropertyChangeListener(
    PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener( listener );
    }

                @Override
    public void removePropertyChangeListener(
    PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener( listener );
    }

                @Override
    public Icon getIcon() {
    return null;
    }
}
