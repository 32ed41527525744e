/*
 * Groups the variable nodes under an axis that share one object type. The type comes from the
 * first child, and variables of another type or with a name already present are refused. When its
 * last child is removed, the node removes itself from its parent.
 */
package hec.rss.client;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * This class is for ObjectType nodes.
 */
class SelectPlotVariablesJDialog$ObjectTypeNode
  extends DefaultMutableTreeNode
{
  /**
   * Cached object type. It stays null until it is read from the first child.
   */
  String _name;
  
  
  final SelectPlotVariablesJDialog owner;
  
  public SelectPlotVariablesJDialog$ObjectTypeNode(SelectPlotVariablesJDialog dialog)
  {
    super();owner = dialog;
  }
  
  public void add(SelectPlotVariablesJDialog$VariableNode node) {
    if ((node == null) || (node.getModelVariable() == null))
      return;
    int count = getChildCount();
    
    // Once a type is known, a variable of another type is dropped silently, e.g. a "Reach"
    // variable offered to a "Reservoir" group.
    if ((_name != null) && (!node.getModelVariable().getObjectType().equals(_name)))
    {
      return;
    }
    
    // The duplicate check compares variable names only, and a match turns the add into a no-op.
    int found = 0;
    for (int k = 0; k < count; k++) {
      SelectPlotVariablesJDialog$VariableNode child = (SelectPlotVariablesJDialog$VariableNode)getChildAt(k);
      if (child.getModelVariable().getName().equals(node.getModelVariable().getName()))
      {
        found = 1;
        break;
      }
    }
    if (found == 0) {
      super.add(node);
    }
  }
  
  @Override
  public void add(MutableTreeNode child) {
    // Other node kinds are ignored, so only variable nodes can become children.
    if ((child instanceof SelectPlotVariablesJDialog$VariableNode)) {
      add((SelectPlotVariablesJDialog$VariableNode)child);
    }
  }
  
  @Override
  public void remove(MutableTreeNode child) {
    if (child == null) {
      return;
    }
    int index;
    // Removing the first child clears the cached type so that it is reread from the new first
    // child.
    if ((index = getIndex(child)) == 0) {
      _name = null;
    }
    super.remove(child);
    if (getChildCount() == 0) {
      ((DefaultMutableTreeNode)getParent()).remove(this);
    }
  }
  
  @Override
  public String toString() {
    return getObjectType();
  }
  
  public String getObjectType() {
    if (_name == null) {
      // An empty node reports "unknown" without caching it, so a later first child still sets the
      // type.
      if (getChildCount() == 0) {
        return "unknown";
      }
      SelectPlotVariablesJDialog$VariableNode firstNode = (SelectPlotVariablesJDialog$VariableNode)getChildAt(0);
      _name = firstNode.getModelVariable().getObjectType();
    }
    return _name;
  }
  
  public Vector getModelVariables() {
    Vector variables = new Vector();
    int count = getChildCount();
    for (int j = 0; j < count; j++) {
      SelectPlotVariablesJDialog$VariableNode variableNode = (SelectPlotVariablesJDialog$VariableNode)getChildAt(j);
      variables.add(variableNode.getModelVariable());
    }
    return variables;
  }

  /**
   * The object type the variables of this node share, for the tree's tooltip.
   */
  public String getTipText() {
    return getObjectType();
  }
}
