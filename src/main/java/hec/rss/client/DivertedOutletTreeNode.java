/*
 * Tree node for a diverted outlet element. acceptsDrop refuses a dragged outlet node with a
 * warning while only one control structure remains, and otherwise defers to the superclass.
 * refreshChildNodes trims two of the inherited child nodes and adds a routing node for connected
 * outlets.
 */
package hec.rss.client;

import hec.rss.model.AdjustableFlow;
import hec.rss.model.DivertedOutletElement;
import hec.rss.model.Element;
import hec.rss.model.Function;
import hec.rss.model.OutletGroupElement;
import hec.rss.model.Spillway;
import hec.rss.model.TailElevContainer;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;

public class DivertedOutletTreeNode extends ElementTreeNode {

	public DivertedOutletTreeNode() {
		super();
	}

	public DivertedOutletTreeNode(TreeNode parent, Element element) {
		super(parent, element);
	}

	@Override
	public String getLabel() {
		return "OutletGroupPanel";
	}

	@Override
	public boolean acceptsDrop(Object draggedObject) {

		// we can't delete the last outlet
		DivertedOutletElement diverted = (DivertedOutletElement) getElement();
		int count = countControlStructures(diverted.getElementVector());
		if (count == 1) {
			if (draggedObject instanceof OutletElementTreeNode) {
				ReservoirJFrame parentFrame = ReservoirJFrame.getActiveFrame();
				JOptionPane.showMessageDialog(parentFrame, "Can't delete the last outlet for DivertedOutlet "
						+ DivertedOutletTreeNode.this.toString(), "Warning", JOptionPane.WARNING_MESSAGE);
				return false;
			}

		}

		return super.acceptsDrop(draggedObject);
	}

	/**
	 * Counts each element whose function is a Spillway or AdjustableFlow, and recurses into outlet
	 * groups, counting a group once if it holds at least one; a group holding two spillways plus
	 * one adjustable-flow element gives 1 + 1 = 2.
	 */
	private int countControlStructures(List elements) {

		int count = 0;
		for (int i = 0; i < elements.size(); i++) {
			Element element = (Element) elements.get(i);
			if (element instanceof OutletGroupElement) {
				int c2 = countControlStructures(((OutletGroupElement) element).getElementVector());
				if (c2 > 0)
					count++;
			}

			Function func = element.getFunction();

			if (func instanceof Spillway || func instanceof AdjustableFlow) {
				count++;
			}
		}

		return count;

	}

	@Override
	public void refreshChildNodes() {
		super.refreshChildNodes();
		
		// count the optional nodes that come first
		int excludeCount = 0;
		if(((TailElevContainer) element).hasTailElev()) {
			excludeCount++;
		}

		if (element.hasWaterControlDevice())
			excludeCount++;

		if (element.hasForebayHeadLoss())
			excludeCount++;

		// remove the two nodes that follow them
		if (childNodes.size() > 1)
			childNodes.removeElementAt(excludeCount + 1);

		// With a tail elevation and a water control device, excludeCount is 2, so index 3 is
		// removed first and then index 2; removing the higher index first keeps the lower one in
		// place.
		if (childNodes.size() > 0)
			childNodes.removeElementAt(excludeCount);
		
		if (((DivertedOutletElement) element).isConnected())
			childNodes.add(new RoutingTreeNode(this, element));
	}

	@Override
	public String getDetail() {
		return "Outlet";
	}
}
