/*
 * Acts as the root tree node labelled "Junctions" and shows a read-only summary table of junction
 * initial conditions. It keeps the initial-condition set, geometry, constituent set and junction
 * types given to the constructor. It builds one JunctionSetPanel on first request and refills it
 * with those values on every getComponent call. Listeners are registered with a
 * PropertyChangeSupport tied to this node.
 */
package hec.rss.wq.client.initialcondition;

import hec.rss.wq.ui.DataSource;
import hec.wqenginecore.InitialConditionSet;
import hec.wqenginecore.geometry.BoundaryType;
import hec.wqengineimpl.WQConstituentSet;
import hec.wqengineimpl.geometry.WQGeometry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

public class JunctionSetDataSource extends DefaultMutableTreeNode
		implements DataSource {
	
	private JunctionSetPanel _panel;
	private InitialConditionSet _initialConditionsSet;
	private WQGeometry _wqGeo;
	private WQConstituentSet _constituentSet;
	private List<BoundaryType> _junctionTypes;
	
	public JunctionSetDataSource(InitialConditionSet initialConditionsSet, WQGeometry wqGeo, WQConstituentSet constituentSet, List<BoundaryType> junctionTypes) {
		super("Junctions");
		_initialConditionsSet = initialConditionsSet;
		_wqGeo = wqGeo;
		_constituentSet = constituentSet;
		_junctionTypes = junctionTypes;
	}

	public Icon getIcon() 
	{
		return null;
	}
	public String getName() 
	{
		return "Junctions";
	}
	@Override
	public JComponent getComponent() 
	{
		// The panel is created once and reused. Refilling it on each call rebuilds its table model
		// from the current contents of the initial-condition set, so later changes appear when the
		// node is shown again.
		if (_panel == null)
		{
			_panel = new JunctionSetPanel(_wqGeo, _constituentSet);
		}
		_panel.fillPanel(_initialConditionsSet, _junctionTypes);
		return _panel;
	}
	public void validateData() throws IOException 
	{
		
	}
	
	public void save() throws IOException {

	}
	
	PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);
	public void addPropertyChangeListener(PropertyChangeListener listener) 
	{
		_propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) 
	{
		_propertyChangeSupport.removePropertyChangeListener(listener);
	}

}
