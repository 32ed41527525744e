/*
 * Presents one boundary condition set as a DataSource. The summary panel is built once, and each
 * getComponent call refills it from the manager and the junction-to-boundary map. validateData and
 * save do nothing. Listeners are stored, but this class fires no events to them.
 */
package hec.rss.wq.client.boundarycondition;

import hec.rss.model.JunctionElement;
import hec.rss.wq.model.BoundaryConditionSetManager;
import hec.rss.wq.model.JsonManager;
import hec.rss.wq.ui.DataSource;
import hec.wqenginecore.geometry.SubDomainBoundary;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;

import rma.swing.RmaImage;

public class BoundaryConditionDataSource implements DataSource {
	private final static Icon emptyIcon = RmaImage.getImageIcon("hec/rss/wq/client/boundarycondition/emptyImage.png");
	private BoundaryConditionsSummaryPanel summaryPanel;
	private BoundaryConditionSetManager manager;
	private Map<JunctionElement, List<SubDomainBoundary>> boundariesByJunction;
	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public BoundaryConditionDataSource(BoundaryConditionSetManager bcMgr,
			Map<JunctionElement, List<SubDomainBoundary>> boundariesByJunction) {
		this.manager = bcMgr;
		this.boundariesByJunction = boundariesByJunction;
	}

	@Override
	public Icon getIcon() {
		return emptyIcon;
	}

	@Override
	public String getName() {
		// Assumes the manager is also a JsonManager; any other type makes this cast throw
		// ClassCastException.
		return ((JsonManager) manager).getName();
	}

	@Override
	public JComponent getComponent() {
		// One panel instance is reused, so each call refreshes it with the current data before
		// returning it.
		if (summaryPanel == null) {
			summaryPanel = new BoundaryConditionsSummaryPanel();
		}

		summaryPanel.fillPanel(manager, boundariesByJunction);
		return summaryPanel;
	}

	@Override
	public void validateData() throws IOException {
	}

	@Override
	public void save() throws IOException {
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
