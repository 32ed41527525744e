/*
 * Represents one constituent of one reservoir as a tree node, and builds that constituent's
 * editing panel the first time the node's component is requested. The node keeps no modified flag
 * of its own. isModified, setModified, the asterisk in getName, validateData and save all read or
 * act on the cached panel. Until getComponent has built that panel, these calls report unmodified
 * or do nothing. The panel is only built when the initial condition set is a
 * WQInitialConditionSet2.
 */
package hec.rss.wq.client.initialcondition;

import hec.event.ModifiableListener;
import hec.rss.wq.ui.DataSource;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.InitialConditionSet;
import hec.wqengineimpl.geometry.WQSubDomainRef;
import hec.wqengineimpl.initialCondition.WQInitialConditionSet2;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import rma.lang.Modifiable;
import rma.services.ServiceLookup;
import rma.util.RMAUtil;

public class ReservoirConstituentTreeNode extends DefaultMutableTreeNode implements DataSource, Modifiable {
	public static final Logger logger = Logger.getLogger(ReservoirConstituentTreeNode.class.getName());
	private PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);    
	private WQSubDomainRef _reservoir;
	private Constituent _constituent;
	private InitialConditionSet _icSet;
	private ReservoirConstituentPanel _panel;
	/**
	 * Copies the panel's modified state back through setModified. That method writes only when the
	 * value differs from the panel's own, so this echo does not loop back into the panel.
	 */
	private ModifiableListener _panelListener = (modifiable, modified) -> setModified(modified);

	/**
	 * Constructor
	 */
	public ReservoirConstituentTreeNode(InitialConditionSet icSet, Constituent constit, WQSubDomainRef res){
		// The node's user object is fixed to the display name at construction. getName adds the
		// modified marker separately.
		super(constit.getDisplayName());
		_icSet = icSet;
		_reservoir = res;
		_constituent = constit;
	}
	/**
	 * Get the constituent
	 */
	public Constituent getConstituent(){
		return _constituent;
	}
	/**
	 * @return none
	 */
	@Override
	public Icon getIcon(){
		return null;
	}
	/**
	 * Get constituent name, with asterisk if modified
	 */
	@Override
	public String getName(){
		// For example, a constituent shown as "DO" reads "DO*" while its panel reports unsaved
		// edits. Before the panel exists, no asterisk is shown.
		return _constituent.getDisplayName()+(isModified() ? "*" : "");
	}
	/**
	 * test if the panel is ready
	 */
	public boolean hasComponent(){
		// Lets callers check for the panel without triggering the lazy creation in getComponent.
		return _panel != null;
	}
	/**
	 * get a populated tabpanel as needed according to the set type
	 */
	@Override
	public JComponent getComponent(){
		// The panel is built once and cached. For any other set type, or a null set, _panel stays
		// null, so each call logs the warning again and returns null.
		if(_panel == null){
			if(_icSet instanceof WQInitialConditionSet2){
				WQInitialConditionSet2 ics = (WQInitialConditionSet2)_icSet;
				_panel = new ReservoirConstituentPanel();
				// The listener is attached before fillPanel, so modification events raised while
				// filling reach the node. The setModified(false) that follows then clears whatever
				// state filling left.
				_panel.addModifiableListener(_panelListener);
				_panel.fillPanel(_reservoir, ics, _constituent);
				setModified(false);
			} else {
				String icsType = "null";
				if(_icSet != null){
					icsType = _icSet.getClass().getName();
				}
				logger.warning("Unknown InitialConditionSet: "+icsType);
			}
		}
		return _panel;
	}
	
	@Override
	public void validateData()throws IOException {
		if(_panel != null){
			_panel.validateData();
		}
	}

	@Override
	public void save() throws IOException {
		save(_icSet);
	}

	public void save(InitialConditionSet ics) throws IOException {
		// Skips the save when the panel was never built or RMAUtil finds none of its children
		// modified.
		if(_panel != null && RMAUtil.isChildrenModified(_panel)){
			_panel.save();
		}
	}
	
	@Override
	public boolean isModified(){
		boolean modified = false;
		if(_panel != null){
			modified = _panel.isModified();
		}
		return modified;
	}

	@Override
	public void setModified(boolean newValue){
		// Comparing first avoids rewriting an unchanged flag and keeps the listener's echo from
		// re-entering the panel.
		if(_panel != null){
			boolean modified = _panel.isModified();
			if(modified != newValue){
				_panel.setModified(newValue);
			}
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener l){
		_propertyChangeSupport.addPropertyChangeListener(l);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener l){
		_propertyChangeSupport.removePropertyChangeListener(l);
	}

	public void setDisplayUnitsSystem(int unitSystem){
		// Does nothing before the panel exists. Otherwise the units display service refreshes the
		// panel as a whole.
		if(_panel != null){
			ServiceLookup.getUnitsDisplayService().updateUnitSystem(_panel);
		}
	}
}
