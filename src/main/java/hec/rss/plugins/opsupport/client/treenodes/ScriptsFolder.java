package hec.rss.plugins.opsupport.client.treenodes;

import hec.rss.plugins.opsupport.client.OsiActionButtonSelector;
import hec.rss.plugins.opsupport.model.AbstractType;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import rma.swing.RmaImage;

/**
 * The node used to keep track of script referenced by actions
 * 
 * 
 */
public class ScriptsFolder extends DefaultMutableTreeNode implements OSITreeNode {
  /**
   * This reuses the actions-folder image, so both folders look the same.
   */
  private static ImageIcon icon = RmaImage.getImageIcon("Images/rss/treeIcons/osiActions.gif");
  private AbstractType _type;
  private Object _owner;

  /**
   * Constructor
   * 
   * @param name
   *          The name of the tree node
   * @param owner
   *          The object this tree node represents
   */
  public ScriptsFolder(String name, Object owner) {
    super(name);
    _owner = owner;
    _type = AbstractType.SCRIPTS;
  }

  @Override
  public AbstractType getType() {
    return _type;
  }

  @Override
  public Object getOwner() {
    return _owner;
  }

  public void setOwner(Object owner) {
    _owner = owner;
  }

  @Override
  public Icon getIcon() {
    return icon;
  }

  @Override
  public String getName() {
    return super.toString();
  }
  
  public boolean isLeaf() {
    // Always a folder, even when no scripts are referenced.
    return false;
  }
  
  public JPopupMenu getPopupMenu(OsiActionButtonSelector listener) {
   
    // A null listener yields null. Any other listener gets a menu with no items rather than null.
    if (listener == null) return null;
    return new JPopupMenu();
  }
}
