/*
 * Presents one constituent as a DataSource whose component is a plot of that constituent at the
 * inflow boundaries of every junction. Its name and toString are the constituent's display name.
 * The set manager and junction map are held as passed, without copying, so later changes to them
 * appear on the next getComponent call. Nothing here is edited, so validateData and save do
 * nothing.
 */
package hec.rss.wq.client.boundarycondition;

import hec.rss.model.JunctionElement;
import hec.rss.wq.model.BoundaryConditionSetManager;
import hec.rss.wq.ui.DataSource;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.geometry.SubDomainBoundary;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;

import rma.swing.RmaImage;

public class ConstituentDataSource implements DataSource {
    public ConstituentDataSource(BoundaryConditionSetManager setManager,Map<JunctionElement,List<SubDomainBoundary>> junctionBoundaries, Constituent constituent) {
        this.junctionBoundaries = junctionBoundaries;
        this.constituent = constituent;
        this.setManager = setManager;
    }

    public Constituent getConstituent() {
        return constituent;
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    @Override
    public String getName() {
        return constituent.getDisplayName();
    }

    @Override
    public JComponent getComponent() {
        // the plot panel is created once and refreshed with the current data on each call
        if(plotPanel == null) {
        	plotPanel = new ConstituentPlotPanel();
        }
        plotPanel.setData(setManager, junctionBoundaries, constituent);
        return plotPanel;
    }

    @Override
    public void validateData() throws IOException {
    }

    @Override
    public void save() throws IOException {
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        changeSupport.addPropertyChangeListener(propertyChangeListener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        changeSupport.removePropertyChangeListener(propertyChangeListener);
    }

    @Override
    public String toString() {
        return constituent.getDisplayName();
    }

    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private ConstituentPlotPanel plotPanel;
    private Constituent constituent;
    private BoundaryConditionSetManager setManager;
    private final Map<JunctionElement,List<SubDomainBoundary>> junctionBoundaries;
    /**
     * One icon, loaded from a classpath resource, is shared by all instances.
     */
    private static final Icon icon = RmaImage.getImageIcon("hec/rss/wq/client/boundarycondition/emptyImage.png");
}
