/*
 * Tree node for an outlet group element that reports fixed label and detail texts, and drops one
 * child node from the list after the inherited child nodes are rebuilt.
 */
package hec.rss.client;

import hec.rss.model.Element;
import hec.rss.model.TailElevContainer;

import javax.swing.tree.TreeNode;

/*****************************************************************
*  class OutletGroupElementTreeNode
*****************************************************************/
public class OutletGroupElementTreeNode extends ElementTreeNode 
{
	public OutletGroupElementTreeNode() {
		super();
	}

	public OutletGroupElementTreeNode(TreeNode parent, Element elem) {
		super(parent, elem);
	}
	
	@Override
	public String getLabel() {
		return "OutletGroupPanel";
	}

	@Override
	public String getDetail() {
		return "Group";
	}

	@Override
	public void refreshChildNodes() {
		super.refreshChildNodes();
		// Skips the tail-elevation, forebay-head-loss and water-control-device child nodes, each
		// counted only when present. With a tail elevation and a water control device, startIndex
		// is 2 and the third child is removed. The cast requires the element to be a
		// TailElevContainer.
		int startIndex = 0;
		if (((TailElevContainer)element).hasTailElev())
			startIndex++;
		if (element.hasForebayHeadLoss())
			startIndex++;
		if (element.hasWaterControlDevice())
			startIndex++;
		if (childNodes.size() > 0)
			childNodes.removeElementAt(startIndex);
	}
}
