package hec.rss.plugins.opsupport.client.treenodes;

import hec.rss.plugins.opsupport.client.OsiActionButtonSelector;
import hec.rss.plugins.opsupport.model.AbstractType;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import rma.swing.RmaImage;

/**
 * The node used to keep track of the actions within the tree
 * 
 * 
 */
public class ActionsFolder extends DefaultMutableTreeNode implements OSITreeNode {
  /**
   * This is the same image that ScriptsFolder uses.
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
  public ActionsFolder(String name, Object owner) {
    super(name);
    _owner = owner;
    _type = AbstractType.ACTIONS;
  }

  @Override
  public AbstractType getType() {
    return _type;
  }

  @Override
  public Object getOwner() {
    return _owner;
  }

  @Override
  public Icon getIcon() {
    return icon;
  }

  public void setOwner(Object owner) {
    _owner = owner;
  }

  @Override
  public String getName() {
    return super.toString();
  }
  
  /**
   * Method used to determine whether or not the node can have children
   * @return True if it cannot have children, otherwise false
   */
  public boolean isLeaf() {
    // Always a folder, so an empty actions list still shows as a branch.
    return false;
  }
  
  public JPopupMenu getPopupMenu(OsiActionButtonSelector listener) {
   
    // A null listener yields a null menu.
    if (listener == null) return null;
    JPopupMenu pop = new JPopupMenu();
    
    JMenuItem item;
    
    item = new JMenuItem(listener.getClearAction());
    // The item starts enabled whatever the action's current state is. Later enabled changes on the
    // bound action still update it.
    item.setEnabled(true);
    pop.add(item);
    
    item = new JMenuItem(listener.getResetAction());
    item.setEnabled(true);
    pop.add(item);

    return pop;
  }
}
