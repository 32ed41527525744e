/*
 * Minimal DataSource that carries only the name given to its constructor. It reports no icon,
 * hands out a new empty panel on each getComponent call, accepts any data in validateData and
 * save, and ignores listeners.
 */
package hec.rss.wq.client.metstation;

import hec.rss.wq.ui.DataSource;

import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class StringDataSource implements DataSource {
    private final String name;
    private Icon icon = null;

    public StringDataSource(String name) {
        this.name = name;
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public JComponent getComponent() {
        // A new panel is built per call, so no two callers share one component.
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
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // do nothing
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        // do nothing
    }
}
