/*
 * A tree node that wraps one plot Viewport and holds at most two axis nodes. On construction it
 * reads the viewport's vertical share of its GridBagLayout parent as a percentage weight. It then
 * creates one axis node per scale, using the scale's axis at index 1, or a fresh reversed default
 * axis where that is null. A missing viewport, or one with no scales, gets a single default axis.
 * Its label defaults to its position under the dialog's selected root, and its popup menu is
 * shared through the dialog.
 */
package hec.rss.client;

import hec.geometry.Axis;
import hec.geometry.AxisFactory;
import hec.geometry.Scale;
import hec.gfx2d.Viewport;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import rma.swing.tree.PopupTreeNode;

/**
 * This class is for viewport related objects
 */
class SelectPlotVariablesJDialog$ViewportNode
  extends DefaultMutableTreeNode
  implements PopupTreeNode
{
  private String _name;
  /**
   * Vertical share as a whole percentage, or -1 when the viewport has no GridBagLayout parent.
   */
  private int _weight;
  
  final SelectPlotVariablesJDialog owner;
  
  public SelectPlotVariablesJDialog$ViewportNode(SelectPlotVariablesJDialog dialog, Viewport viewport)
  {
    super(viewport);owner = dialog;
    
    // weight is the viewport's grid bag weighty as a percentage, or -1 if unknown
    int weight = -1;
    Container parent;
    LayoutManager layout;
    if ((viewport != null) && ((parent = viewport.getParent()) != null) && ((layout = parent.getLayout()) instanceof GridBagLayout))
    {
      GridBagConstraints constraints = ((GridBagLayout)layout).getConstraints(viewport);
      // A weighty of 0.5 gives 50. The cast truncates, so 0.333 gives 33.
      weight = (int)(constraints.weighty * 100.0D);
    }
    _weight = weight;
    
    if (viewport != null)
    {
      // A viewport without scales still gets one axis so that variables can be placed on it.
      if (viewport.getScaleVector().size() == 0)
      {
        SelectPlotVariablesJDialog$AxisNode defaultAxisNode;
        (defaultAxisNode = new SelectPlotVariablesJDialog$AxisNode(dialog, AxisFactory.createAxis(0, ""))).setReversed(true);
        
        add(defaultAxisNode);
        return;
      }
      
      // Axes are added in scale order, but add drops any axis beyond the second.
      for (int i = 0; i < viewport.getScaleVector().size(); i++) {
        Scale scale = (Scale)viewport.getScaleVector().get(i);
        Axis axis;
        SelectPlotVariablesJDialog$AxisNode axisNode;
        if ((axis = scale.getAxis(1)) != null)
        {
          int parameterId;
          parameterId = axis.getParameterId();
          (axisNode = new SelectPlotVariablesJDialog$AxisNode(dialog, axis)).setParamId(parameterId);
        }
        else {
          (axisNode = new SelectPlotVariablesJDialog$AxisNode(dialog, AxisFactory.createAxis(0, ""))).setReversed(true);
        }
        add(axisNode);
      }
    }
    else {
      SelectPlotVariablesJDialog$AxisNode defaultAxisNode;
      (defaultAxisNode = new SelectPlotVariablesJDialog$AxisNode(dialog, AxisFactory.createAxis(0, ""))).setReversed(true);
      
      add(defaultAxisNode);
    }
  }
  
  public Viewport getViewport()
  {
    return (Viewport)super.getUserObject();
  }
  
  @Override
  public String toString() {
    if (_name == null) {
      // The name is fixed on the first call: the third child of the root becomes "Plot Region 3",
      // and it keeps that label even if the nodes later move.
      _name = ("Plot Region " + (owner._selectedRoot.getIndex(this) + 1));
    }
    return _name;
  }
  
  public void setName(String name) {
    // The tree model is told of the change so that the renamed row is redrawn and resized.
    _name = name;
    ((DefaultTreeModel)owner._selectedTree.getModel()).nodeChanged(this);
  }
  
  public void add(SelectPlotVariablesJDialog$AxisNode axisNode) {
    if (axisNode == null)
      return;
    // A third axis is ignored without notice, which caps each viewport at two axes.
    if (getChildCount() == 2)
      return;
    super.add(axisNode);
  }
  
  @Override
  public void add(MutableTreeNode child)
  {
    // Children that are not axis nodes are ignored.
    if ((child instanceof SelectPlotVariablesJDialog$AxisNode)) {
      add((SelectPlotVariablesJDialog$AxisNode)child);
    }
  }
  
  public void setWeight(int weight) {
    _weight = weight;
  }
  
  public int getWeight() {
    return _weight;
  }
  
  public JPopupMenu getPopupMenu()
  {
    // The menu is built once per dialog, and its items call dialog methods by name through the
    // dialog's listener. Later calls only retitle it with this node's label.
    if (owner._viewportPopup == null)
    {
      owner._viewportPopup = new JPopupMenu();
      owner._viewportPopup.add(new JLabel("      " + toString()));
      owner._viewportPopup.addSeparator();
      JMenuItem addAxisItem;
      (addAxisItem = new JMenuItem("Add Axis")).addActionListener(owner._listener.add(owner, addAxisItem, "addAxis"));
      
      owner._viewportPopup.add(addAxisItem);
      owner._viewportPopup.addSeparator();
      
      JMenuItem moveUpItem;
      (moveUpItem = new JMenuItem("Move Up")).addActionListener(owner._listener.add(owner, moveUpItem, "spinUp"));
      
      owner._viewportPopup.add(moveUpItem);
      
      JMenuItem moveDownItem;
      (moveDownItem = new JMenuItem("Move Down")).addActionListener(owner._listener.add(owner, moveDownItem, "spinDown"));
      
      owner._viewportPopup.add(moveDownItem);
      
      owner._viewportPopup.addSeparator();
      JMenuItem removeItem;
      (removeItem = new JMenuItem("Remove")).addActionListener(owner._listener.add(owner, removeItem, "removeViewport"));
      
      owner._viewportPopup.add(removeItem);
    } else {
      JLabel titleLabel = (JLabel)owner._viewportPopup.getComponent(0);
      titleLabel.setText("      " + toString());
    }
    return owner._viewportPopup;
  }

  /**
   * The viewport label, for the tree's tooltip.
   */
  public String getTipText() {
    return toString();
  }
}
