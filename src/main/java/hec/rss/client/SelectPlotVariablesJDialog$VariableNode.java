package hec.rss.client;

import hec.model.ModelVariable;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class is for the ModelVariable leaves of the plot variable trees.
 */
class SelectPlotVariablesJDialog$VariableNode
  extends DefaultMutableTreeNode
{
  public SelectPlotVariablesJDialog$VariableNode(ModelVariable variable)
  {
    super(variable, false);
  }

  public ModelVariable getModelVariable() {
    return (ModelVariable)getUserObject();
  }

  /**
   * The variable's object type, name and units, for the tree's tooltip.
   */
  public String getTipText() {
    ModelVariable variable = getModelVariable();
    if (variable == null) {
      return "";
    }
    return variable.getObjectType() + ": " + variable.getName() + " (" + variable.getUnitString() + ")";
  }

  @Override
  public String toString() {
    ModelVariable variable = getModelVariable();
    return variable == null ? "" : variable.getName();
  }
}
