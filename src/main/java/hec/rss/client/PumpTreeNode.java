package hec.rss.client;

import hec.rss.model.Element;
import hec.rss.model.Function;
import hec.rss.model.TailElevContainer;

import javax.swing.tree.TreeNode;

/**
 *
 * Used to display the pump node in the resevoir tree.
 *
 */
public class PumpTreeNode extends OutletElementTreeNode
{
	public static final String NODE_NAME = "Pump";

	public PumpTreeNode()
	{
		super();
	}

	/**
	 * Create a PumpTreeNode with the given parent node
	 * and the Element element.
	 * @param	parent The parent node.  This node should be a ReservoirTreeNode.
	 * @param	element An Element.
	 */
	public PumpTreeNode(TreeNode parent, Element element)
	{
		super(parent, element);
	}

	/**
	 * Method getLabel
	 *
	 * @return String
	 */
	@Override
	public String getLabel()
	{
		return "PumpPanel";
	}

	/**
	 * Method getDetail
	 *
	 * @return String
	 */
	@Override
	public String getDetail()
	{
		return NODE_NAME;
	}

	/**
	 * Set the name and description of the node
	 * @param name The name
	 * @param description The description
	 * @return If the name is set.
	 */
	@Override
	public boolean updateNameAndDescription(String name, String description){
		// The function's name and description are kept in step with the node. True is returned
		// whatever the superclass reports.
		super.updateNameAndDescription(name, description);
		this.element.getFunction().setName(name);
		this.element.getFunction().setDescription(description);
		return true;
	}
	/**
	 * Reload the child nodes
	 *
	 */
	@Override
	public void refreshChildNodes(){
		// Rebuilds the children from scratch on each call.
		if(this.childNodes.size() > 0){
			this.childNodes.removeAllElements();
		}		
		Function gf = this.element.getFunction();
		// A tail elevation child is added only when the function is a TailElevContainer that
		// currently has tail elevation data.
		if(gf instanceof TailElevContainer && ((TailElevContainer)gf).hasTailElev()){
			TailElevTreeNode TeTm = new TailElevTreeNode (this, this.element);
			this.childNodes.add(TeTm);
		}
		// A forebay head loss child appears only when the element reports a forebay head loss.
		if(this.element.hasForebayHeadLoss()){
			ForebayHeadLossTreeNode fhe = new ForebayHeadLossTreeNode(this, this.element);
			this.childNodes.add(fhe);
		}
	}
}
