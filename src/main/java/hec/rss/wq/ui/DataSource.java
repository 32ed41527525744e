/*
 * Contract for a source of data shown in the UI: an icon, a name and a Swing component to display
 * it, validation and saving that may fail with IOException, and property-change listeners;
 * addParameters does nothing unless overridden.
 */
package hec.rss.wq.ui;

import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface DataSource {

    public Icon getIcon();

    /**
     * @return the name
     */
    public String getName();

    public JComponent getComponent();

    public void validateData() throws IOException;

    public void save() throws IOException;

    public void addPropertyChangeListener(PropertyChangeListener l);

    public void removePropertyChangeListener(PropertyChangeListener l);

    default public void addParameters(ParameterMap parameters, Object wqRun) {
    }
}
