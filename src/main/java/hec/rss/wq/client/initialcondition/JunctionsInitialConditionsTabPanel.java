/*
 * Provides the junction tab of the initial-conditions editor. fillPanel takes a
 * ManagerProxyWrapper, loads its InitialConditionSetManager and calls fillPanelIC. fillPanelIC
 * reads geometry, initial conditions and constituents from that manager and interpolates the
 * initial conditions. It then builds a JunctionTreeModel and a selection list for the same five
 * boundary types. savePanel saves every junction through the tree model and rebuilds the tab from
 * the manager.
 */
package hec.rss.wq.client.initialcondition;

import hec.clientapp.model.ManagerProxy;
import hec.lang.NamedType;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.model.ConstituentSetManager;
import hec.rss.wq.model.InitialConditionSetManager;
import hec.rss.wq.model.ManagerProxyWrapper;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.InitialConditionSet;
import hec.wqenginecore.geometry.BoundaryType;
import hec.wqengineimpl.WQConstituentSet;
import hec.wqengineimpl.geometry.WQGeoSubDomainBoundary;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class JunctionsInitialConditionsTabPanel extends InitialConditionsTabPanel {

	private String _tabName;
	private InitialConditionSetManager _currentIcMgr;
	private JunctionTreeModel _treeModel;

	public JunctionsInitialConditionsTabPanel() {
		buildControls();
	}

	private void buildControls() {
		_tabName = WqI18n.create("IC.JunctionIcTab.Tabname").getText();

		_treeSelectorPanel.setNameLabel(WqI18n.create("IC.JunctionIcTab.Label.Junction").getText());
	}

	public String getTabname() {
		return _tabName;
	}

	public void fillPanel(NamedType namedObj) {
		// Cleared first, so any other input leaves no manager, and a later fillPanelIC returns
		// without changing anything.
		_currentIcMgr = null;

		if (namedObj instanceof ManagerProxyWrapper) {
			setEnabled(true);
			ManagerProxyWrapper TsMgrWrapper = (ManagerProxyWrapper) namedObj;
			ManagerProxy managerProxy = TsMgrWrapper.getManagerProxy();
			_currentIcMgr = (InitialConditionSetManager) managerProxy
					.loadManager(null, null);

			fillPanelIC();
		}
	}
	
	
	private void fillPanelIC()
	{
		// A missing manager, geometry or constituent set leaves the tab's current tree and
		// selection list as they were.
		if( _currentIcMgr == null )
			return;
		
		WqGeometry geoMgr = _currentIcMgr.getGeometry();
		ConstituentSetManager constMgr = _currentIcMgr.getConstituentSet();

		if( geoMgr == null || constMgr == null )
			return;

		RssWQGeometry geo = geoMgr.getRssWqGeometry();
		InitialConditionSet icSet = _currentIcMgr.getSet();
		WQConstituentSet pollutantSet = 
				(WQConstituentSet) constMgr.getSet();

		if( geo == null )
			return;

		// do interpolation on initial conditions
		interpolateInitialConditions(geo, icSet, pollutantSet);
		
		// The tree and the selector list are both built from these types, so they list the same
		// boundaries.
		List<BoundaryType> junctionTypes = new ArrayList<BoundaryType>();
		junctionTypes.add(BoundaryType.RIVER_INFLOW);
		junctionTypes.add(BoundaryType.RIVER_2_RIVER);
		junctionTypes.add(BoundaryType.RIVER_2_RESERVOIR);
		junctionTypes.add(BoundaryType.RIVER_OUTFLOW);
		junctionTypes.add(BoundaryType.RIVER_INFLOW_IN_NETWORK);
		
		List<WQGeoSubDomainBoundary> boundaries = (List) geo.getBoundariesUnique(junctionTypes);
		_treeModel = new JunctionTreeModel( geo, pollutantSet, icSet, junctionTypes);
		
		setData(_treeModel);
		
		_treeSelectorPanel.setSelectionList(boundaries);
	}
	
	public boolean savePanel(NamedType namedObj) {
		try {
			if( _treeModel == null )
				return false;
			
			// The selected rows are read before saving because fillPanelIC replaces the tree
			// model. The first of them is reselected afterwards on the event queue, once the new
			// model is in place.
			int[] rows = getTreeView().getTree().getSelectionRows();
			_treeModel.saveModel();
			
			fillPanelIC();
			
			if( rows.length > 0)
				EventQueue.invokeLater(() -> getTreeView().getTree().setSelectionRow(rows[0]));
		}
		catch( IOException ex )
		{
			// A failed save shows the exception message and returns false without rebuilding the
			// tab.
			String title = WqI18n.create("IC.JunctionIcTab.Msg.SaveFailed.Title").getText();
			JOptionPane.showMessageDialog(this, ex.getMessage(), title, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	public void setDisplayUnitsSystem(int unitSystemId) 
	{
	}
}
