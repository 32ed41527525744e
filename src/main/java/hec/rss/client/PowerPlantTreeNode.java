/*
 * Tree node for a power plant outlet element. A rename also updates the element's function, and
 * the node's children are rebuilt from what the element and its function report.
 */
package hec.rss.client;

import hec.rss.model.Element;
import hec.rss.model.Function;
import hec.rss.model.TailElevContainer;

import javax.swing.tree.TreeNode;

public class PowerPlantTreeNode extends OutletElementTreeNode {

	public static final String NODE_NAME  = "Power Plant";

	public PowerPlantTreeNode() {
		super();
	}

	public PowerPlantTreeNode(TreeNode node, Element element) {
		super(node, element);
	}

	@Override
	public String getLabel() {
		return "PowerPanel";
	}

	@Override
	public String getDetail() {
		return "PowerPlant";
	}

	@Override
	public boolean updateNameAndDescription(String name, String description) {
		// Besides the base update, the new name and description are copied onto the element's
		// function, and true is returned whatever the base call returns.
		super.updateNameAndDescription(name, description);
		element.getFunction().setName(name);
		element.getFunction().setDescription(description);
		return true;
	}

	@Override
	public void refreshChildNodes() {
		if (childNodes.size() > 0) {
			childNodes.removeAllElements();
		}

		Function func = element.getFunction();
		if (func instanceof TailElevContainer) {
			if (((TailElevContainer) func).hasTailElev())
				childNodes.add(new TailElevTreeNode(this, element));
		}
		if (element.hasForebayHeadLoss()) {
			childNodes.add(new ForebayHeadLossTreeNode(this, element));
		}
		if (element.hasWaterControlDevice()) {
			childNodes.add(new WaterControlDeviceTreeNode(this, element));
		}
	}


}
