/*
 * Shows initial conditions at reservoir outflow boundaries as a tab. After loading the
 * InitialConditionSetManager from the wrapped proxy, fillPanelIC runs interpolateInitialConditions
 * and builds a JunctionTreeModel. That model is limited to RESERVOIR_OUTFLOW and RESERVOIR_2_RIVER
 * boundaries, and the unique boundaries of those types fill the selector. The manager is kept in a
 * field because savePanel calls fillPanelIC again after saving to rebuild the tree from the stored
 * set.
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

import java.awt.EventQueue;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReservoirOutflowInitialConditionsTabPanel extends InitialConditionsTabPanel {
	private String _tabName;
	private InitialConditionSetManager _currentIcMgr;
	private JunctionTreeModel _treeModel;

	public ReservoirOutflowInitialConditionsTabPanel() {
		buildControls();
	}
	
	private void buildControls() {
		_tabName = WqI18n.create("IC.ReservoirIcOutflowTab.Tabname").getText();
		_treeSelectorPanel.setNameLabel(WqI18n.create("IC.ReservoirIcOutflowTab.Label.Reservoir").getText());
	}

	@Override
	public String getTabname() {
		return _tabName;
	}

	public void fillPanel(NamedType manager) {
		// clear the current manager
		_currentIcMgr = null;

		// got a manager
		if (manager instanceof ManagerProxyWrapper) {
			setEnabled(true);			
			// load initialconditions manager
			ManagerProxyWrapper wrappedMgr = (ManagerProxyWrapper)manager;
			ManagerProxy proxy = wrappedMgr.getManagerProxy();
			// The manager is stored so that fillPanelIC can be rerun after each save without the
			// original wrapper.
			_currentIcMgr = (InitialConditionSetManager)proxy.loadManager(null, null);
			// create and attach the data
			fillPanelIC();
		}
	}

	private void fillPanelIC() {
		// A save before any successful load leaves nothing to rebuild from.
		if(_currentIcMgr == null){
			return;
		}
		WqGeometry geometry = _currentIcMgr.getGeometry();
		ConstituentSetManager constituentSetManager = _currentIcMgr.getConstituentSet();
		if(geometry != null && constituentSetManager != null){
			RssWQGeometry rssWQGeometry = geometry.getRssWqGeometry();
			InitialConditionSet icSet = _currentIcMgr.getSet();
			WQConstituentSet constituentSet = (WQConstituentSet)constituentSetManager.getSet();
			if(rssWQGeometry != null){
				// Interpolation runs on the same icSet before the tree model is constructed from
				// it.
				interpolateInitialConditions(rssWQGeometry, icSet, constituentSet);
				List<BoundaryType> boundaryTypes = new ArrayList<BoundaryType>();
				// The same type list drives both the tree model and the unique boundary list, so
				// the tree and the selector cover the same boundaries.
				boundaryTypes.add(BoundaryType.RESERVOIR_OUTFLOW);
				boundaryTypes.add(BoundaryType.RESERVOIR_2_RIVER);
				List boundaryList = rssWQGeometry.getBoundariesUnique(boundaryTypes);
				_treeModel = new JunctionTreeModel(rssWQGeometry, constituentSet, icSet, boundaryTypes);
				setData(_treeModel);
				_treeSelectorPanel.setSelectionList(boundaryList);
			}
		}
	}

	@Override
	public boolean savePanel(NamedType initialConditionsManager) {
		try {
			if(_treeModel == null){
				// Without a tree model this tab reports failure.
				return false;
			}
			// The selected rows are captured before fillPanelIC replaces the tree model, since
			// setData discards the current selection.
			int[] selectedRows = getTreeView().getTree().getSelectionRows();
			_treeModel.saveModel();
			fillPanelIC();
			if(selectedRows.length > 0){
				// Restores only the first selected row, by row index rather than by node. The
				// restore is deferred to the event queue so it runs after the rebuilt tree has
				// been installed.
				EventQueue.invokeLater(() -> {
					getTreeView().getTree().setSelectionRow(selectedRows[0]);
				});
			}
			return true;
		} catch (IOException e) {
			// When saveModel throws, the tree is not rebuilt and the save is reported as failed.
			return false;
		}
	}

	public void setDisplayUnitsSystem(int unitSystem) {
		if(_treeModel != null){
			_treeModel.setDisplayUnitsSystem(unitSystem);
		}
	}

}
