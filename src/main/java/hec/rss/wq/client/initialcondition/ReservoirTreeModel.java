/*
 * Builds the initial condition tree: a ReservoirSummaryTreeNode root with one ReservoirTreeNode
 * child per reservoir, and each child adds its own constituent nodes. saveModel walks only the
 * root's direct children. setDisplayUnitsSystem walks recursively through every level.
 */
package hec.rss.wq.client.initialcondition;

import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.ui.DataSource;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.InitialConditionSet;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqengineimpl.WQConstituentSet;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import rma.util.RMASort;

public class ReservoirTreeModel extends DefaultTreeModel {
	private RssWQGeometry _geo;
	private WQConstituentSet _constituentSet;
	private InitialConditionSet _icSet;
	
	public ReservoirTreeModel(RssWQGeometry geo, WQConstituentSet cSet, InitialConditionSet icSet){
		super(new ReservoirSummaryTreeNode(WqI18n.create("IC.TreeNode.Reservoirs").getText(), geo, cSet, icSet));
		_geo = geo;
		_constituentSet = cSet;
		_icSet = icSet;
		
		buildTree(geo);
	}
	
	@SuppressWarnings("unchecked")
	private void buildTree(RssWQGeometry geo){
		Collection<SubDomain> reservoirs = geo.getReservoirs();
		// Only a List can be sorted in place; any other collection keeps the order the geometry
		// returns.
		if(reservoirs instanceof List){
			RMASort.quickSort((List<SubDomain>) reservoirs);
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)getRoot();
		for(SubDomain res : reservoirs){
			DataSource ds = new ReservoirTreeNode(res, _icSet, _constituentSet);
			node.add((ReservoirTreeNode)ds);
		}
	}
	
	public boolean saveModel(JComponent app){
		TreeNode root = (TreeNode)getRoot();
		int cc = root.getChildCount();
		for(int i=0;i<cc;i++){
			// buildTree adds only ReservoirTreeNode children to the root, which this cast relies
			// on.
			ReservoirTreeNode node = (ReservoirTreeNode)root.getChildAt(i);
			try {
				// Unmodified nodes are skipped. A modified node is validated before it is saved,
				// so an IOException from validation stops that node from being saved.
				if(node.isModified()){
					node.validateData();
					node.save();
				}
			} catch (IOException e) {
				// The first IOException shows an error dialog and returns false. Nodes earlier in
				// the loop stay saved, and later ones are not attempted.
				String oFileTreeNode_Task_Msg_SaveRulesFailed_Title = WqI18n.create("IC.TreeNode.Reservoirs.Msg.SaveFailed.Title").format(node.toString());
				JOptionPane.showMessageDialog(app, e.getMessage(), oFileTreeNode_Task_Msg_SaveRulesFailed_Title, JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}
	public void setDisplayUnitsSystem(int displayUnitsSystem){
    	TreeNode root = (TreeNode)this.getRoot();
    	if(root instanceof ReservoirSummaryTreeNode){
    		ReservoirSummaryTreeNode srn = (ReservoirSummaryTreeNode) root;
    		srn.setDisplayUnitSystem(displayUnitsSystem);
    	} 	
    	// The root is handled above; this recursive walk covers all of its descendants.
    	setTreeNodesDisplayUnitSystem(displayUnitsSystem, (DefaultMutableTreeNode) root);//iterate through tree nodes and set display units of open panels
	}
	
	private void setTreeNodesDisplayUnitSystem(int displayUnitsSystem, DefaultMutableTreeNode startNode){
		int numChild = startNode.getChildCount();
		for (int j=0;j<numChild;j++){
			TreeNode node = startNode.getChildAt(j);
			if(node instanceof ReservoirTreeNode){
				ReservoirTreeNode rctn = (ReservoirTreeNode) node;
				// Only nodes that have created a panel are updated. A ReservoirTreeNode applies
				// the current unit system itself whenever getComponent builds a new panel.
				if(rctn.hasComponent()){
					rctn.setDisplayUnitsSystem(displayUnitsSystem);
				}
			}else if(node instanceof ReservoirConstituentTreeNode){
				ReservoirConstituentTreeNode rcctn = (ReservoirConstituentTreeNode) node;
				if(rcctn.hasComponent()){
					rcctn.setDisplayUnitsSystem(displayUnitsSystem);
				}
			}
			// Recursing depth-first reaches the constituent nodes under each reservoir.
			if(node.getChildCount() > 0){
				setTreeNodesDisplayUnitSystem(displayUnitsSystem, (DefaultMutableTreeNode)node);
			}
		}
	}
	
	
	
	
	
	
}
