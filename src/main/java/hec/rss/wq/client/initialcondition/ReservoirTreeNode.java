/*
 * Represents one reservoir in the initial condition tree, with the reservoir SubDomain as its user
 * object. Its children are one ReservoirConstituentTreeNode per constituent, in
 * ConstituentComparator order. getComponent builds a new ReservoirPanel on every call and keeps
 * only the latest one, and validateData, save, isModified and the unit update act on that panel
 * when it exists. Saving writes the panel first and then each constituent child. isModified
 * reports true if the panel or any Modifiable child is modified.
 */
package hec.rss.wq.client.initialcondition;

import hec.rss.client.RssSystemGlyph;
import hec.rss.wq.ui.DataSource;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.InitialConditionSet;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqengineimpl.WQConstituentSet;
import hec.wqengineimpl.geometry.WQSubDomainRef;
import hec.wqengineimpl.initialCondition.WQInitialConditionSet2;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import rma.lang.Modifiable;
import rma.services.ServiceLookup;

public class ReservoirTreeNode extends DefaultMutableTreeNode implements DataSource, Modifiable {
	private IcSymbolIcon _icon;
	private ReservoirPanel _reservoirPanel;
	private InitialConditionSet _icSet;
	private WQConstituentSet _cSet;
	
	static{
		// Runs once when the class loads, before any node creates its icon.
		RssSystemGlyph.initIcons();
	}
	public ReservoirTreeNode(SubDomain res, InitialConditionSet icSet, WQConstituentSet cSet){
		super(res);
		_icSet = icSet;
		_cSet = cSet;
		_icon = new IcSymbolIcon(5);
		addConstituentNodes(cSet);
	}
	
	private void addConstituentNodes(WQConstituentSet constituentSet){
		// Clearing first lets updateConstituentNodes rebuild without duplicating children; a null
		// set leaves the node with no children.
		removeAllChildren();
		if(constituentSet==null){
			return; 
		}
		List<Constituent> cLst = constituentSet.getConstituentList();
		List<Constituent> constituents = new ArrayList<Constituent> (cLst);
		// Sorting a copy keeps the constituent set's own list order unchanged.
		constituents.sort(new ConstituentComparator());
		
		for(Constituent c : constituents){
			// The reservoir reference must be a WQSubDomainRef, otherwise this cast throws
			// ClassCastException.
			WQSubDomainRef wqsdr = (WQSubDomainRef)getReservoir().getRef();
			ReservoirConstituentTreeNode rctn = new ReservoirConstituentTreeNode(_icSet, c, wqsdr);
			add(rctn);
		}
		
	}
	
	public void updateConstituentNodes(){
		addConstituentNodes(_cSet);
	}
	
	public Icon getIcon() {
		return _icon;
	}
	
	public String getName() {
		return ((SubDomain)getUserObject()).getName();		
	}
	
	public JComponent getComponent() {
		_reservoirPanel = new ReservoirPanel();
		// Requires the stored set to be a WQInitialConditionSet2. The unit system is applied right
		// after the panel is filled.
		_reservoirPanel.fillPanel(getReservoir().getRef(), (WQInitialConditionSet2) _icSet, _cSet);
		ServiceLookup.getUnitsDisplayService().updateUnitSystem(_reservoirPanel);
		return _reservoirPanel;
	}
	
	public SubDomain getReservoir(){
		return (SubDomain)getUserObject();
	}
	public void validateData() throws IOException {
		if(_reservoirPanel!=null){
			_reservoirPanel.validateData();
		}		
	}

	public void save() throws IOException {
		if(_reservoirPanel!=null){
			_reservoirPanel.savePanel();
		}
		int cc = getChildCount();
		for(int i=0;i<cc;i++){
			TreeNode node = getChildAt(i);
			if(node instanceof ReservoirConstituentTreeNode){
				ReservoirConstituentTreeNode rctn = (ReservoirConstituentTreeNode)node;
				rctn.save();
			}
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener pl) {
		
	}

	public void removePropertyChangeListener(PropertyChangeListener pl) {
		
	}
	
	public boolean isModified(){
		boolean isModified = false;
		if(_reservoirPanel!=null){
			isModified = _reservoirPanel.isModified();
		}
		int cc = getChildCount();		
		// The loop stops at the first modification found, whether it comes from the panel or from
		// a child.
		for(int i=0;i<cc && !isModified;i++){
			TreeNode node = getChildAt(i);
			if(node instanceof Modifiable){
				Modifiable modifiable = (Modifiable)node;
				isModified = isModified || modifiable.isModified();
			}
		}
		return isModified;
	}
	public void setModified(boolean isModified){
		// Expects getComponent to have created a panel first.
		_reservoirPanel.setModified(isModified);
	}
	
	public boolean hasComponent(){
		boolean hasComp = false;
		if(_reservoirPanel!=null){
			hasComp = true;
		}
		return hasComp;
	}
	
	public void setDisplayUnitsSystem(int displayUnitsSystem){ //call when changing units system
		if(_reservoirPanel!=null){
			ServiceLookup.getUnitsDisplayService().updateUnitSystem(_reservoirPanel);
		}
	}
	
	
	

}
