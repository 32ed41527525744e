/*
 * Tree node for a routing element that passes its parent and element to FunctionTreeNode and
 * always shows the fixed name "Routing", while getLabel returns the separate string
 * "RoutingPanel".
 */
package hec.rss.client;

import hec.rss.model.Element;

import javax.swing.tree.TreeNode;

public class RoutingTreeNode extends FunctionTreeNode {
  public static final String NODE_NAME = "Routing";

  public RoutingTreeNode() {
    super();
  }

  public RoutingTreeNode(TreeNode parent, Element element) {
    super(parent, element);    
  }

  @Override
  public String getLabel() {
    return "RoutingPanel";
  }

  /**
   * Every routing node shows the same fixed label, whatever its element.
   */
  @Override
  public String toString() {
    return(NODE_NAME);
  }

  @Override
  public String getDisplayName() {
    // Going through toString keeps the display name equal to NODE_NAME, so both change together.
    return(toString());
  }
}
