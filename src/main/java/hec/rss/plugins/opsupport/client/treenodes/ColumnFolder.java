/*
 * Represents one model-variable column as a folder node in the operations support tree and builds
 * its right-click menu. The menu holds add and clear items from the listener and a "Disable
 * Actions" check box. The check box mirrors the owner's actions-scripts state and wires in the
 * opposite action, so a click switches that state. The owner can be swapped with setOwner, and
 * each menu build reads the current owner.
 */
package hec.rss.plugins.opsupport.client.treenodes;

import hec.rss.plugins.opsupport.client.OsiActionButtonSelector;
import hec.rss.plugins.opsupport.model.AbstractType;
import hec.rss.plugins.opsupport.model.OpSupportModelVariable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import rma.swing.RmaImage;

/**
 * Tree node used for columns
 * 
 * 
 */
public class ColumnFolder extends DefaultMutableTreeNode implements OSITreeNode {
  private static ImageIcon icon = RmaImage.getImageIcon("Images/Line.gif");
  private AbstractType _type;
  private OpSupportModelVariable _owner;

  /**
   * Constructor
   * 
   * @param name
   *          The name of the tree node
   * @param owner
   *          The object this tree node represents (model variable)
   */
  public ColumnFolder(String name, OpSupportModelVariable owner) {
    super(name);
    _owner = owner;
    _type = AbstractType.COLUMN;
  }

  @Override
  public AbstractType getType() {
    return _type;
  }

  @Override
  public String getName() {
    return super.toString();
  }

  @Override
  public OpSupportModelVariable getOwner() {
    return _owner;
  }

  public void setOwner(OpSupportModelVariable owner) {
    _owner = owner;
  }

  @Override
  public Icon getIcon() {
    return icon;
  }
  
  /**
   * Always false, so the node draws as a folder even before any children are added.
   */
  public boolean isLeaf() {
    return false;
  }
  
  public JPopupMenu getPopupMenu(OsiActionButtonSelector listener) {
    // A null listener yields no menu at all rather than an empty one.
    if (listener == null) return null;
    JPopupMenu pop = new JPopupMenu();
    
    pop.add(new JMenuItem(listener.getAddAction()));
    pop.add(new JMenuItem(listener.getClearAction()));
    JCheckBoxMenuItem item = new JCheckBoxMenuItem("Disable Actions");
    // Needs a non-null owner whose getActionsScripts() is non-null, because both are dereferenced
    // while the menu is built.
    item.setSelected(_owner.getActionsScripts().noActionsValue());
    boolean noActionsValue = item.getState();
    // The box shows the current state, and the attached listener performs the switch. For example,
    // noActionsValue true leaves the box checked with the enable action attached, so clicking it
    // re-enables actions.
    if (noActionsValue) {
      item.addActionListener(listener.getEnableAction());
    } else {
      item.addActionListener(listener.getDisableAction());
    }
    pop.add(item);
    
    return pop;
  }
}
