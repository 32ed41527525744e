/*
 * Builds the junction tree. The root is a JunctionSetDataSource summarising all junctions, with
 * one JunctionDataSource child for each unique boundary of the given types, in sorted order.
 * saveModel and setDisplayUnitsSystem walk the root's children in order and cast each one to
 * JunctionDataSource before forwarding the call.
 */
package hec.rss.wq.client.initialcondition;

import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.wqenginecore.InitialConditionSet;
import hec.wqenginecore.geometry.BoundaryType;
import hec.wqengineimpl.WQConstituentSet;
import hec.wqengineimpl.geometry.WQGeoSubDomainBoundary;

import java.io.IOException;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import rma.util.RMASort;

public class JunctionTreeModel extends DefaultTreeModel {
	private RssWQGeometry _geo;
	private WQConstituentSet _constituentSet;
	private InitialConditionSet _icSet;
	private List<BoundaryType> _junctionTypes;

	public JunctionTreeModel(RssWQGeometry geo, WQConstituentSet constituentSet, InitialConditionSet icSet, List<BoundaryType> junctionTypes) {

		super(new JunctionSetDataSource(icSet, geo, constituentSet, junctionTypes));

		_geo = geo;
		_constituentSet = constituentSet;
		_icSet = icSet;
		_junctionTypes = junctionTypes;
		
		// buildTree reads _junctionTypes and _icSet, so it runs only after those fields are set.
		buildTree(geo);
	}

	private void buildTree(RssWQGeometry geo) {
		// The raw cast treats the geometry's boundaries as WQGeoSubDomainBoundary so each can be
		// passed to JunctionDataSource.
		List<WQGeoSubDomainBoundary> junctions = (List) geo.getBoundariesUnique(_junctionTypes);
		if( junctions != null ) {
			RMASort.quickSort( junctions );
		}
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
		
		for (WQGeoSubDomainBoundary boundary : junctions) {
			JunctionDataSource river = new JunctionDataSource(boundary, _icSet, _constituentSet, geo);
			root.add(river);
		}
	}

	public void saveModel() throws IOException {
		TreeNode root = (TreeNode) getRoot();
		int count = root.getChildCount();

		// If a child's save throws IOException, the loop stops, later children are not saved, and
		// the exception reaches the caller.
		for (int i = 0; i < count; i++) {
			JunctionDataSource river = (JunctionDataSource) root.getChildAt(i);
			river.save();
		}
	}

	public void setDisplayUnitsSystem(int unitSystemId) {
		TreeNode root = (TreeNode) getRoot();
		int count = root.getChildCount();

		for (int i = 0; i < count; i++) {
			JunctionDataSource river = (JunctionDataSource) root.getChildAt(i);
			if (river.hasComponent()) {
				river.setDisplayUnitsSystem(unitSystemId);
			}
		}
	}

}
