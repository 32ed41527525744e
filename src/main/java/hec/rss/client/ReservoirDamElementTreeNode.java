package hec.rss.client;

import hec.rss.model.Element;
import hec.rss.model.ReservoirDamElement;
import hec.rss.model.TailElevContainer;

import javax.swing.tree.TreeNode;

/**
 * The Tree Node that is associated with the ReservoirDamElement Geometric Object.
 */

public class ReservoirDamElementTreeNode extends ElementTreeNode
{
    /**
     * Default Constructor.
     */
    public ReservoirDamElementTreeNode()
    {
    }

    /**
     * builds a tree node for the supplied element
     *
     * @param parent  The TreeNode
     * @param element the dam element
     */
    public ReservoirDamElementTreeNode(TreeNode parent, Element element)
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
        return "DamPanel";
    }

    /**
     * refreshes the tree node associated with this item.
     */
    @Override
    public void refreshChildNodes()
    {
        super.refreshChildNodes();


        // n counts the optional tail elevation, forebay head loss and control device children kept
        // ahead of the two entries removed below.
        int n = 0;
        // element must be a TailElevContainer, or this cast throws.
        if (((TailElevContainer) element).hasTailElev())
            ++n;
        if (element.hasForebayHeadLoss())
            ++n;
        if (element.hasWaterControlDevice())
            ++n;

        // Removes index 1 + n before index n so the first removal does not shift the second. With
        // more than one child, at least n + 2 are needed, or removeElementAt throws.
        if (super.childNodes.size() > 1)
        {
            super.childNodes.removeElementAt(1 + n);
        }

        if (super.childNodes.size() > 0)
        {
            super.childNodes.removeElementAt(n);
        }

        if (((ReservoirDamElement) element).getComputesLeakage())
        {
            // The leakage node is inserted at index 0, so it always shows as the first child.
            super.childNodes.insertElementAt(new DamLeakageTreeNode(this, element), 0);
        }

    }

    /**
     * used during tree view creations to determine what kind of node this is
     *
     * @return "Dam" as string
     */
    @Override
    public String getDetail()
    {
        return "Dam";
    }
}
