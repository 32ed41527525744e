package hec.rss.client;

import hec.rss.model.Element;

import javax.swing.tree.TreeNode;

/**
 * The custom tree node for the RSS tree view.
 * This node represents a single reservoir object in the system model.
 */

public class ReservoirElementTreeNode extends ElementTreeNode
{

    /**
     * Default Constructor.
     */
    public ReservoirElementTreeNode()
    {
        super();
    }

    /**
     * Builds a tree node for the supplied ResElement.
     */
    public ReservoirElementTreeNode(TreeNode parent, Element element)
    {
        super(parent, element);
    }

    /**
     * Find the panel that will be used to display the node's data.
     *
     * @return String the panel
     */
    @Override
    public String getLabel()
    {
        // The panel key for reservoir nodes. The dam node returns "DamPanel" instead, so each node
        // type selects its own editor.
        return "ReservoirPanel";
    }

}
