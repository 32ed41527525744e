/*
 * Draws the nodes of the plot-variable trees with an icon chosen per node. Axis nodes that have
 * variables get an icon by their reversed flag. Any other DefaultMutableTreeNode is matched by its
 * label text, and whatever remains falls back to an icon keyed by the node's class. Icons are
 * loaded once in the constructor. Any that fail to load are left out, and the default Swing leaf,
 * open or closed icon is drawn in their place.
 */
package hec.rss.client;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import rma.swing.RmaImage;

/**
 * This class is for tree cell renderer.
 */
public class SelectPlotVariablesJDialog$PlotTreeCellRenderer
  extends DefaultTreeCellRenderer
{
  /**
   * Maps node classes to their icons. Only icons that actually loaded are put in.
   */
  private HashMap _iconMap;

  private Icon _viewportIcon;

  private Icon _axisIcon;

  private Icon _axisIconNormal;

  private Icon _axisIconReversed;

  private Icon _reservoirIcon;

  private Icon _reachIcon;

  private Icon _diversionIcon;

  private Icon _junctionIcon;
  
  private Icon _lineIcon;
  
  final SelectPlotVariablesJDialog owner;
  
  public SelectPlotVariablesJDialog$PlotTreeCellRenderer(SelectPlotVariablesJDialog dialog)
  {
    owner = dialog;
    _iconMap = new HashMap();
    _viewportIcon = RmaImage.getImageIcon("Images/Viewport.gif");
    if (_viewportIcon != null) {
      _iconMap.put(SelectPlotVariablesJDialog$ViewportNode.class, _viewportIcon);
    }
    _axisIcon = RmaImage.getImageIcon("Images/YAxis.gif");
    if (_axisIcon != null) {
      _iconMap.put(SelectPlotVariablesJDialog$AxisNode.class, _axisIcon);
    }
    _axisIconReversed = RmaImage.getImageIcon("Images/YAxisReversed.gif");
    _axisIconNormal = RmaImage.getImageIcon("Images/YAxisNormal.gif");
    _lineIcon = RmaImage.getImageIcon("Images/Line.gif");
    if (_lineIcon != null) {
      _iconMap.put(SelectPlotVariablesJDialog$VariableNode.class, _lineIcon);
    }
    _reservoirIcon = RmaImage.getImageIcon("Images/rss/treeIcons/Reservoir.gif");
    _reachIcon = RmaImage.getImageIcon("Images/rss/treeIcons/Reach.gif");
    _junctionIcon = RmaImage.getImageIcon("Images/rss/treeIcons/Junction.gif");
  }
  
  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean focused)
  {
    // The tree supplies the text, normally from the node's toString.
    String text = tree.convertValueToText(value, isSelected, expanded, leaf, row, focused);
    
    hasFocus = focused;
    setText(text);
    
    if (isSelected) {
      setForeground(getTextSelectionColor());
    } else {
      setForeground(getTextNonSelectionColor());
    }
    // Swing paints a disabled label with its disabled icon, so a disabled tree needs that icon set
    // rather than the normal one.
    if (!tree.isEnabled())
    {
      setEnabled(false);
      
      if (leaf) {
        setDisabledIcon(getLeafIcon(value, row));
      } else if (expanded) {
        setDisabledIcon(getOpenIcon(value, row));
      } else
        setDisabledIcon(getClosedIcon(value, row));
    } else {
      setEnabled(true);
      
      if (leaf) {
        setIcon(getLeafIcon(value, row));
      } else if (expanded) {
        setIcon(getOpenIcon(value, row));
      } else {
        setIcon(getClosedIcon(value, row));
      }
    }
    setComponentOrientation(tree.getComponentOrientation());
    
    // The inherited selected flag drives the highlight background that DefaultTreeCellRenderer
    // paints.
    selected = isSelected;
    
    return this;
  }
  
  Icon getLeafIcon(Object value, int row) {
    // A null value skips the lookup, because getIcon calls value.getClass().
    if (value == null) {
      return super.getLeafIcon();
    }
    Icon icon = getIcon(value, row);
    return icon == null ? super.getLeafIcon() : icon;
  }
  
  Icon getOpenIcon(Object value, int row) {
    if (value == null) {
      return super.getOpenIcon();
    }
    Icon icon = getIcon(value, row);
    return icon == null ? super.getOpenIcon() : icon;
  }
  
  Icon getClosedIcon(Object value, int row) {
    if (value == null) {
      return super.getClosedIcon();
    }
    Icon icon = getIcon(value, row);
    return icon == null ? super.getClosedIcon() : icon;
  }
  
  Icon getIcon(Object value, int row) {
    Class valueClass = value.getClass();
    SelectPlotVariablesJDialog$AxisNode axisNode;
    if ((value instanceof SelectPlotVariablesJDialog$AxisNode)) {
      // An axis node with no children falls through to the class map and gets the plain Y axis
      // icon.
      if ((axisNode = (SelectPlotVariablesJDialog$AxisNode)value).getChildCount() != 0) {
        if (!axisNode.isReversed()) {
          return _axisIconReversed;
        }
        return _axisIconNormal;
      }
    } else if (((value instanceof SelectPlotVariablesJDialog$ObjectTypeNode)) || ((value instanceof DefaultMutableTreeNode)))
    {
      // The text match runs for every DefaultMutableTreeNode that is not an axis. A label matching
      // none of these names, or one whose icon failed to load, falls through to the class map.
      if (("Reservoir".equals(value.toString())) && (_reservoirIcon != null))
        return _reservoirIcon;
      if (("Reach".equals(value.toString())) && (_reachIcon != null))
        return _reachIcon;
      if (("Junction".equals(value.toString())) && (_junctionIcon != null))
        return _junctionIcon;
      if (("Diversion".equals(value.toString())) && (_diversionIcon != null))
        return _diversionIcon;
      if (("Diverted Outlet".equals(value.toString())) && (_diversionIcon != null)) {
        return _diversionIcon;
      }
    }
    // A viewport node, for example, maps to the viewport icon. A class with no entry yields null,
    // and the caller then uses the Swing default.
    return (Icon)_iconMap.get(valueClass);
  }
}
