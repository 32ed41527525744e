/*
 * Acts as the summary tree node and data source for the whole reservoir initial condition set,
 * with the display name as its user object. The first getEditorPanel call creates a
 * ReservoirSetPanel that is kept for later calls. Every call refills that panel from the stored
 * set and applies the current unit system, so the table reflects edits made elsewhere.
 */
package hec.rss.wq.client.initialcondition;

import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.ui.DataSource;
import hec.wqenginecore.InitialConditionSet;
import hec.wqengineimpl.WQConstituentSet;

import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import rma.services.ServiceLookup;

public class ReservoirSummaryTreeNode extends DefaultMutableTreeNode implements DataSource {
	private ReservoirSetPanel _panel;
	private RssWQGeometry _geo;
	private WQConstituentSet _constituentSet;
	private InitialConditionSet _icSet;
	
	public ReservoirSummaryTreeNode(String name, RssWQGeometry geo, WQConstituentSet cSet, InitialConditionSet icSet){
		super(name);
		_geo = geo;
		_constituentSet = cSet;
		_icSet = icSet;
	}
	public ReservoirSetPanel getEditorPanel(){
		if(_panel == null){
			_panel = new ReservoirSetPanel(_geo, _constituentSet);
		}
		_panel.fillPanel(_icSet);
		ServiceLookup.getUnitsDisplayService().updateUnitSystem(_panel);
		return _panel;
	}
	public Icon getIcon() {
		return null;
	}

	public String getName() {
		// The constructor stores the name string as the user object, so this cast holds unless
		// setUserObject is later given something else.
		return (String)getUserObject();
	}

	public JComponent getComponent() {
		return getEditorPanel();
	}

	public void validateData() throws IOException {
		
	}

	public void save() throws IOException {
		
	}

	public void addPropertyChangeListener(PropertyChangeListener pl) {
		
	}

	public void removePropertyChangeListener(PropertyChangeListener pl) {
		
	}
	
	public void setDisplayUnitSystem(int displayUnitSystem){
		// Until a panel has been requested there is nothing to update.
		if(_panel!=null){
			ServiceLookup.getUnitsDisplayService().updateUnitSystem(_panel);
		}
	}

}
