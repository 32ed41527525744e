package hec.rss.plugins.opsupport.client.treenodes;

import hec.rss.plugins.opsupport.client.OsiActionButtonSelector;
import hec.rss.plugins.opsupport.model.AbstractType;
import hec.rss.plugins.opsupport.model.OpSupportConfig;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import rma.swing.RmaImage;

/**
 * The node used to keep track of all tabs within the tree
 * 
 * 
 */
public class OSIFolder extends DefaultMutableTreeNode implements OSITreeNode {
  private static ImageIcon icon = RmaImage.getImageIcon("Images/Viewport.gif");
  private AbstractType _type;
  private OpSupportConfig _owner;

  /**
   * Constructor
   * 
   * @param name
   *          The name of the tree node
   * @param owner
   *          The object this tree node represents
   */
  public OSIFolder(String name, OpSupportConfig owner) {
    super(name);
    _owner = owner;
    // MASTER marks this node as the top folder that holds all tabs.
    _type = AbstractType.MASTER;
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
  public OpSupportConfig getOwner() {
    return _owner;
  }

  public void setOwner(OpSupportConfig owner) {
    _owner = owner;
  }

  /**
   * isLeaf is not overridden here, so this node draws as a leaf while it has no children.
   */
  @Override
  public Icon getIcon() {
    return icon;
  }

  @Override
  public JPopupMenu getPopupMenu(OsiActionButtonSelector listener) {
    // The listener is used without a null check, so callers must pass a non-null one.
    JPopupMenu pop = new JPopupMenu();
    pop.add(new JMenuItem(listener.getResetAction()));

    return pop;
  }
}
