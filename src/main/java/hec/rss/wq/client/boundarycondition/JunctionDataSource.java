/*
 * A tree node for one junction, built either from a SubDomainBoundary or from a bare name. Its
 * editor is a JunctionSummaryCardPanel that is created on the first getComponent call and refilled
 * on every call. validateData and save forward to that panel only once it exists, and otherwise do
 * nothing.
 */
package hec.rss.wq.client.boundarycondition;

import hec.rss.wq.client.initialcondition.IcSymbolIcon;
import hec.rss.wq.model.BoundaryConditionSetManager;
import hec.rss.wq.ui.DataSource;
import hec.wqenginecore.geometry.SubDomainBoundary;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Tree node for a junction; its component is the junction summary card panel.
 */
public class JunctionDataSource implements DataSource {

    private JunctionSummaryCardPanel summaryCardPanel;
    private SubDomainBoundary boundary;
    private BoundaryConditionSetManager setManager;
    private IcSymbolIcon icon;
    private String name;
    /**
     * True only when built from a boundary. With the name-only constructor, boundary stays null
     * and the summary panel receives a null junction, which gives a table with headers only.
     */
    private boolean fromBoundary;
    /**
     * Holds registered listeners. Nothing in this class fires events through it.
     */
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public JunctionDataSource(SubDomainBoundary boundary, BoundaryConditionSetManager setManager) {
        this.boundary = boundary;
        this.name = boundary.getName();
        this.setManager = setManager;
        this.fromBoundary = true;
        this.icon = new IcSymbolIcon(3);
    }

    /**
     * Name-only node: boundary stays null and getBoundary returns null.
     */
    public JunctionDataSource(String name, BoundaryConditionSetManager setManager) {
        this.name = name;
        this.setManager = setManager;
        this.fromBoundary = false;
        this.icon = new IcSymbolIcon(3);
    }

    public boolean isFromBoundary() {
        return fromBoundary;
    }

    public SubDomainBoundary getBoundary() {
        return boundary;
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public JComponent getComponent() {
        // The panel is created once and reused on later calls.
        if (summaryCardPanel == null) {
            summaryCardPanel = new JunctionSummaryCardPanel(setManager, boundary);
        }
        // Refilled on every request, so the panel shows the manager's current conditions rather
        // than those at creation.
        summaryCardPanel.fillPanel(boundary, setManager);
        return summaryCardPanel;
    }

    @Override
    public void validateData() throws IOException {
        // Before the first getComponent call there is no panel, so validation and saving are
        // no-ops.
        if (summaryCardPanel != null) {
            summaryCardPanel.validateData();
        }
    }

    @Override
    public void save() throws IOException {
        if (summaryCardPanel != null) {
            summaryCardPanel.save();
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
}
