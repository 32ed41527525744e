/*
 * Tree node for a tailwater function: the tree shows the fixed name Tailwater, while getLabel()
 * returns the separate string TailElevPanel.
 */
package hec.rss.client;

import hec.rss.model.Element;

import javax.swing.tree.TreeNode;

/**
 * The tree node class for Tailwater
 */
public class TailElevTreeNode extends FunctionTreeNode
{
	static final public String NODE_NAME = "Tailwater";

   public TailElevTreeNode()
   {
   }

   public TailElevTreeNode(TreeNode parent, Element userObj)
   {
      super(parent, userObj);
   }

   @Override
   public String getLabel()
   {
      return "TailElevPanel";
   }

   @Override
   public String toString()
   {
      return NODE_NAME;
   }

   @Override
   public String getDisplayName()
   {
      // Shares NODE_NAME with toString(), so both always agree.
      return toString();
   }
}
