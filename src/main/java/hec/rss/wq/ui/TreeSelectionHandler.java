/*
 * Turns tree selection changes into the owning TreeView's selected DataSource and notifies that
 * view's selection listeners with a SelectionEvent. Before it notifies them, an observed-variable
 * node takes the station of its parent station node.
 */
package hec.rss.wq.ui;

import hec.rss.wq.client.observeddataset.ObsStationDataSource;
import hec.rss.wq.client.observeddataset.ObsVariableDataSource;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

class TreeSelectionHandler implements TreeSelectionListener {
	private TreeView treeView;

	TreeSelectionHandler(TreeView treeView) {
		this.treeView = treeView;
	}

	@Override
	public void valueChanged(TreeSelectionEvent evt) {
		TreePath tp;
		// A cleared selection sets selectedObject to null but sends no event to the listeners.
		if ((tp = evt.getNewLeadSelectionPath()) == null) {
			treeView.selectedObject = null;
			return;
		}

		Object val;
		// Nodes that are not DataSources are ignored: the previous selection stays and no event is
		// sent.
		if (!((val = tp.getLastPathComponent()) instanceof DataSource))
			return;

		treeView.selectedObject = (DataSource) val;

		TreePath pp;
		// The station is copied only when the parent node is a station and the selected node is a
		// variable, so listeners receive the variable already bound to that station.
		if ((pp = tp.getParentPath()) != null && pp.getLastPathComponent() instanceof ObsStationDataSource
				&& treeView.selectedObject instanceof ObsVariableDataSource) {
			ObsStationDataSource s = (ObsStationDataSource) pp.getLastPathComponent();
			((ObsVariableDataSource) treeView.selectedObject).setStation(s.getStation());
		}

		SelectionEvent e = new SelectionEvent(treeView.selectedObject);
		for (View.SelectionListener l : treeView.selectionListeners)
			l.valueChanged(e);
	}
}
