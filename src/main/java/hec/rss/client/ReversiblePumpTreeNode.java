/*
 * Tree node for a reversible pump element with fixed label and detail text. Renaming also renames
 * the element's function. Its children are rebuilt from the element: a tail elevation node, then a
 * forebay head loss node, each added only when present.
 */
package hec.rss.client;

import hec.rss.model.Element;
import hec.rss.model.Function;
import hec.rss.model.TailElevContainer;

import javax.swing.tree.TreeNode;

/**
 * Reversible Pump tree node class
 */
public class ReversiblePumpTreeNode extends OutletElementTreeNode
{
    /** node name displayed in gui */
    public final static String NODE_NAME = "Reversible Plant";

    /**
     * constructor
     */
    public ReversiblePumpTreeNode()
    {
        super();
    }

    /**
     * constructor
     */
    public ReversiblePumpTreeNode(TreeNode parentNode, Element pump)
    {
        super(parentNode, pump);
    }

    @Override
    public String getLabel()
    {
        return "ReversiblePump";
    }

    @Override
    public String getDetail()
    {
        return "ReversiblePlant";
    }

    /**
     * update name and desc, also on the element's function
     */
    @Override
    public boolean updateNameAndDescription(String name, String description)
    {
        // The function's name and description are kept equal to the node's.
        super.updateNameAndDescription(name, description);
        this.element.getFunction().setName(name);
        this.element.getFunction().setDescription(description);
        return true;
    }

    @Override
    public void refreshChildNodes()
    {
        // Rebuilds the children from scratch. A tail elevation child is added only when the
        // function is a TailElevContainer that reports a tail elevation; a forebay head loss child
        // follows only when the element has one.
        if (childNodes.size() > 0)
             childNodes.removeAllElements();

        Function function = element.getFunction();
        if (function instanceof TailElevContainer)
        {
            TailElevContainer container = (TailElevContainer)function;
            if (container.hasTailElev())
                childNodes.add(new TailElevTreeNode(this, element));
        }

        if (this.element.hasForebayHeadLoss())
            childNodes.add(new ForebayHeadLossTreeNode(this, element));
    }
}
