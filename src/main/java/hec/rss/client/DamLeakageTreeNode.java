package hec.rss.client;

import hec.rss.model.Element;

import javax.swing.tree.TreeNode;

/**
 * Tree node for a dam's leakage function, opening the leakage panel.
 */
public class DamLeakageTreeNode extends FunctionTreeNode {

	public static final String NODE_NAME = "Leakage";

	/**
	 * Constructor
	 *
	 */
	public DamLeakageTreeNode() {}

	/**
	 * Constructor
	 *
	 * @param funcList       The parent function list
	 * @param elementFunc    The element function this node is associated with
	 */
	public DamLeakageTreeNode(TreeNode funcList, Element elementFunc) {
		super(funcList, elementFunc);
	}

	/**
	 * get the name of the associated panel for this node
	 */
	@Override
	public String getLabel() {
		return "LeakPanel";
	}

	/**
	 * String representation of this node
	 */
	@Override
	public String toString() {
		// JTree's default renderer shows this text as the node label.
		return NODE_NAME;
	}

}
