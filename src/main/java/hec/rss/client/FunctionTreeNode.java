/*
 * Base tree node for an element's function. The two-argument constructor caches the element's
 * function, and toString shows that function's name. The node refuses renaming, and its label is
 * empty unless a subclass overrides getLabel, as the forebay head loss node does.
 */
package hec.rss.client;

import hec.rss.model.Element;
import hec.rss.model.Function;

import javax.swing.tree.TreeNode;

/**
 * A base class implementing a tree node for a function model object.
 */
public class FunctionTreeNode extends RSimTreeNode {

	/**
	 * Set only by the two-argument constructor; toString needs it to be non-null.
	 */
	private Function function;

	// ==================================================

	public FunctionTreeNode() {
	}

	public FunctionTreeNode(TreeNode parent, Element userObject) {
		super(parent, userObject);
		function = userObject.getFunction();
	}

	@Override
	public boolean rename(String name) {
		// Always reports failure and changes nothing.
		return false;
	}

	@Override
	public String getLabel() {
		return "";
	}

	@Override
	public String toString() {
		return function.getName();
	}

}
