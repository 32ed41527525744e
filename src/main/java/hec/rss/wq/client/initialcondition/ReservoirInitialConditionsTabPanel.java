/*
 * Shows reservoir initial conditions as a tab. fillPanel unwraps a manager proxy and loads its
 * InitialConditionSetManager. From that manager's geometry reservoirs, constituent set and initial
 * condition set it builds a ReservoirTreeModel, and it gives the reservoir collection to the
 * selector panel. savePanel and setDisplayUnitsSystem delegate to that tree model.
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
import hec.wqengineimpl.WQConstituentSet;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReservoirInitialConditionsTabPanel extends InitialConditionsTabPanel {
	private Logger _logger = Logger.getLogger(ReservoirInitialConditionsTabPanel.class.getName());
	private String _tabName;
	private InitialConditionSetManager _currentIcMgr;
	private ReservoirTreeModel _treeModel;

	public ReservoirInitialConditionsTabPanel() {
		buildControls();
	}
	
	private void buildControls() {
		_tabName = WqI18n.create("IC.ReservoirIcTab.Tabname").getText();
		_treeSelectorPanel.setNameLabel(WqI18n.create("IC.ReservoirIcTab.Label.Reservoir").getText());
	}

	@Override
	public String getTabname() {
		return _tabName;
	}

	public void fillPanel(NamedType manager) {
		// Only the manager reference is cleared. A non-wrapper argument or missing geometry leaves
		// the earlier tree model and selector contents in place, and savePanel still acts on that
		// model.
		_currentIcMgr = null;
		if (manager instanceof ManagerProxyWrapper) {
			setEnabled(true);			
			// load initialconditions manager
			ManagerProxyWrapper wrappedMgr = (ManagerProxyWrapper)manager;
			ManagerProxy proxy = wrappedMgr.getManagerProxy();
			// The cast requires the proxy's loaded manager to be an InitialConditionSetManager,
			// otherwise a ClassCastException is thrown.
			InitialConditionSetManager model = (InitialConditionSetManager)proxy.loadManager(null, null);
			_currentIcMgr = model;
			WqGeometry geometry = _currentIcMgr.getGeometry();
			ConstituentSetManager constituentSetManager = _currentIcMgr.getConstituentSet();
			// A missing geometry or constituent set skips building silently. Only a missing
			// RssWQGeometry below is logged.
			if(geometry != null && constituentSetManager != null){
				// create and attach the data
				// set the tree
				InitialConditionSet icSet = model.getInitialConditionSet();
				WQConstituentSet constituentSet = (WQConstituentSet)constituentSetManager.getSet();
				RssWQGeometry rssWQGeometry = geometry.getRssWqGeometry();
				if(rssWQGeometry != null){
					Collection reservoirList = rssWQGeometry.getReservoirs();
					// The tree is built from the same geometry whose reservoirs feed the selector
					// list, so both describe the same reservoirs.
					_treeModel = new ReservoirTreeModel(rssWQGeometry, constituentSet, icSet); 
					setData(_treeModel);
					_treeSelectorPanel.setSelectionList(reservoirList);
				}else{
					_logger.log(Level.INFO,"No Geometry found for InitialConditions Manager "+model.getName());
				}
			}
		}
	}

	@Override
	public boolean savePanel(NamedType initialConditionsManager) {
		// Without a tree model there is nothing to save, so the tab reports success.
		if(_treeModel != null){
			return _treeModel.saveModel(this);
		}
		return true;
	}

	public void setDisplayUnitsSystem(int unitSystem) {
		if(_treeModel != null){
			_treeModel.setDisplayUnitsSystem(unitSystem);
		}
	}
	
}
