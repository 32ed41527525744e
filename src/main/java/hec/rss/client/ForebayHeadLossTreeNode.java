/*
 * Tree node for a forebay head loss function. It returns "ForebayHLPanel" from getLabel instead of
 * the base class's empty string. toString and getDetail both return the fixed node name, not the
 * function's name.
 */
package hec.rss.client;

import hec.rss.model.Element;

import javax.swing.tree.TreeNode;

/**
 * A class implementing a tree node for a Forebay Head Loss object.
 */
public class ForebayHeadLossTreeNode extends FunctionTreeNode {

	public static final String NODE_NAME = "Forebay Head Loss";

	// ==================================================

	public ForebayHeadLossTreeNode() {
	}

	public ForebayHeadLossTreeNode(TreeNode parent, Element userObject) {
		super(parent, userObject);
	}

	@Override
	public String getLabel() {
		return "ForebayHLPanel";
	}

	@Override
	public String toString() {
		return NODE_NAME;
	}

	@Override
	public String getDetail() {
		return toString();
	}

}
