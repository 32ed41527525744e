/*
 * Tree node for an outlet element that keeps ElementTreeNode's behaviour and differs only by
 * reporting the fixed detail text "Outlet".
 */
package hec.rss.client;

import hec.rss.model.Element;

import javax.swing.tree.TreeNode;

/*****************************************************************
*  class OutletElementTreeNode
****************************************************************/
public class OutletElementTreeNode extends ElementTreeNode 
{
	public OutletElementTreeNode() {
		super();
	}

	public OutletElementTreeNode(TreeNode parent, Element elem) {
		super(parent, elem);
	}
	
	@Override
	public String getDetail() {
		return "Outlet";
	}
}
