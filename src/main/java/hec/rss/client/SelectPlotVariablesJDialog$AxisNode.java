/*
 * A tree node that wraps a non-null Axis, sits under a viewport node and holds object-type nodes
 * whose variables share that axis. Its label is built lazily: toString takes the axis parameter
 * from the first variable and caches a "Y Axis (units)" name in _name. setParamId and removing the
 * last child clear that name so it is rebuilt. Reversal is written to the axis, and both trees are
 * told the node changed. Its popup menu is stored on the owning dialog and shared by all axis
 * nodes.
 */
package hec.rss.client;

import hec.data.Parameter;
import hec.geometry.Axis;

import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import rma.swing.tree.PopupTreeNode;

/**
 * This class is for Axis related objects
 */
class SelectPlotVariablesJDialog$AxisNode
  extends DefaultMutableTreeNode
  implements PopupTreeNode
{
  /**
   * Cached label. Null means toString must rebuild it.
   */
  private String _name;
  private String _units = "";
  final SelectPlotVariablesJDialog owner;
  
  public SelectPlotVariablesJDialog$AxisNode(SelectPlotVariablesJDialog dialog, Axis axis)
  {
    super(axis);owner = dialog;
    // Every getter casts the user object to Axis and calls it, so a null axis is rejected here
    // rather than failing later.
    if (axis == null) {
      throw new NullPointerException("AxisNode:Axis can not be null");
    }
  }
  
  public Axis getAxis() {
    return (Axis)getUserObject();
  }
  
  public int getParamId() {
    return getAxis().getParameterId();
  }
  
  public void setParamId(int paramId) {
    getAxis().setParameterId(paramId);
    // Clearing the cached label makes toString recompute the units for the new parameter.
    _name = null;
  }
  
  public String getUnits() {
    int unitSystem = SelectPlotVariablesJDialog.getUnitSystem();
    return getAxis().getDisplayUnitsString(unitSystem);
  }
  
  public Vector getModelVariables() {
    // Every child is cast to an object-type node, and their variables are concatenated in child
    // order.
    Vector variables = new Vector();int count = getChildCount();
    for (int j = 0; j < count; j++) {
      SelectPlotVariablesJDialog$ObjectTypeNode typeNode = (SelectPlotVariablesJDialog$ObjectTypeNode)getChildAt(j);
      variables.addAll(typeNode.getModelVariables());
    }
    return variables;
  }
  
  @Override
  public String toString() {
    // The label is rebuilt only when there are children and either the parameter is unset (-1) or
    // no name is cached. Otherwise the cached name or the plain "Y Axis" is returned.
    if ((getChildCount() > 0) && ((getParamId() == -1) || (_name == null)))
    {
      SelectPlotVariablesJDialog$ObjectTypeNode typeNode = (SelectPlotVariablesJDialog$ObjectTypeNode)getChildAt(0);
      
      if (typeNode.getChildCount() > 0) {
        SelectPlotVariablesJDialog$VariableNode variableNode = (SelectPlotVariablesJDialog$VariableNode)typeNode.getChildAt(0);
        
        SelectPlotVariablesJDialog.getUnitSystem();
        
        // The first variable of the first type node decides the axis parameter, so the axis takes
        // that variable's units.
        setParamId(variableNode.getModelVariable().getParamId());
        
        String units = getUnits();
        
        if (units != null) {
          _name = ("Y Axis (" + units + ")");
        }
        return _name;
      }
      // If the first type node is empty but a parameter is known, the label is built from that
      // parameter's units.
      if (getParamId() != -1) {
        setUnitsString(getParamId());
      }
    }
    return _name != null ? _name : "Y Axis";
  }
  
  void setUnitsString(int paramId) {
    int unitSystem = SelectPlotVariablesJDialog.getUnitSystem();
    String units = Parameter.getUnitsStringForSystem(paramId, unitSystem);
    if (units != null)
      _name = ("Y Axis (" + units + ")");
  }
  
  @Override
  public void remove(MutableTreeNode child) {
    super.remove(child);
    // Once the last child goes, the axis drops its parameter so that a later variable with any
    // units can claim it.
    if (getChildCount() == 0) {
      getAxis().setParameterId(-1);
      _name = null;
    }
  }
  
  @Override
  public void remove(int index) {
    super.remove(index);
    if (getChildCount() == 0) {
      getAxis().setParameterId(-1);
      _name = null;
    }
  }
  
  @Override
  public void removeAllChildren() {
    super.removeAllChildren();
    getAxis().setParameterId(-1);
    _name = null;
  }
  
  public boolean isReversed() {
    return getAxis().getReversed();
  }
  
  public void setReversed(boolean reversed) {
    getAxis().setReversed(reversed);
    ((DefaultTreeModel)owner._selectedTree.getModel()).nodeChanged(this);
    ((DefaultTreeModel)owner._availableTree.getModel()).nodeChanged(this);
  }
  
  public JPopupMenu getPopupMenu() {
    // The menu is built once and stored on the dialog. Later calls only refresh the title label at
    // component 0 with this node's text.
    if (owner._axisPopup == null)
    {
      owner._axisPopup = new JPopupMenu();
      owner._axisPopup.add(new JLabel("      " + toString()));
      
      owner._axisPopup.addSeparator();
      JMenuItem reverseItem;
      (reverseItem = new JMenuItem("Reverse")).addActionListener(owner._listener.add(owner, reverseItem, "reverseAxis"));
      
      owner._axisPopup.add(reverseItem);
    }
    else {
      JLabel titleLabel = (JLabel)owner._axisPopup.getComponent(0);
      titleLabel.setText("      " + toString());
    }
    return owner._axisPopup;
  }

  /**
   * The axis label and its display units, for the tree's tooltip.
   */
  public String getTipText() {
    return toString() + " (" + getUnits() + ")";
  }
}
