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
 * The node represent an Action within the tree.
 * 
 * 
 */
public class ActionNode extends DefaultMutableTreeNode implements AbstractNode {
  /**
   * One icon is loaded when the class loads and shared by every action node.
   */
  private static ImageIcon icon = RmaImage.getImageIcon("Images/rss/treeIcons/osiAction.gif");
  private AbstractType _type;
  private String _action;
  private Object _owner;

  /**
   * Constructor
   * 
   * @param name
   *          The name of the tree node
   * @param action
   *          The action
   * @param owner
   *          The object this tree node represents
   */
  public ActionNode(String name, String action, Object owner) {
    super(name);
    _action = action;
    _type = AbstractType.ACTION;
    _owner = owner;
  }

  @Override
  public AbstractType getType() {
    return _type;
  }

  @Override
  public String getName() {
    // The display name is the user object given to the constructor, so a null name gives null
    // here.
    return super.toString();
  }

  public String getAction() {
    return _action;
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
  public String getPathOrAction() {
    // Returns the same string as getAction; a script node returns its path from this method.
    return _action;
  }
  
  /**
   * Method used to determine whether or not the node can have children
   * @return True if it cannot have children, otherwise false
   */
  public boolean isLeaf() {
    // Always a leaf, so the tree never shows an expander for an action, even if children were
    // added.
    return true;
  }
  
  public JPopupMenu getPopupMenu(OsiActionButtonSelector listener) {
   
    // A null listener yields no menu, so callers must handle a null return.
    if (listener == null) return null;
    JPopupMenu pop = new JPopupMenu();
    
    // Items appear in the order Up, Down, Remove.
    pop.add(new JMenuItem(listener.getUpAction()));
    pop.add(new JMenuItem(listener.getDownAction()));
    pop.add(new JMenuItem(listener.getRemoveAction()));
    
    return pop;
  }
}
