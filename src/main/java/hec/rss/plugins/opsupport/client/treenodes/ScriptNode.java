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
 * The node used to keep track of script referenced by actions
 * 
 * 
 */
public class ScriptNode extends DefaultMutableTreeNode implements AbstractNode {
  /**
   * One icon is loaded when the class loads and shared by every script node.
   */
  private static ImageIcon icon = RmaImage.getImageIcon("Images/rss/treeIcons/osiScript.gif");
  private AbstractType _type;
  private String _path;
  private Object _owner;

  /**
   * Constructor
   * 
   * @param name
   *          The name of the tree node
   * @param path
   *          Represents the path of the script
   * @param owner
   *          The object this tree node represents
   */
  public ScriptNode(String name, String path, Object owner) {
    super(name);
    _path = path;
    _type = AbstractType.SCRIPT;
    _owner = owner;
  }

  @Override
  public AbstractType getType() {
    return _type;
  }

  @Override
  public String getPathOrAction() {
    // Returns the script path, where ActionNode returns its action string.
    return _path;
  }

  @Override
  public String getName() {
    return super.toString();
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

  /**
   * Method used to determine whether or not the node can have children
   * 
   * @return True if it cannot have children, otherwise false
   */
  public boolean isLeaf() {
    // Always a leaf, so scripts never show an expander.
    return true;
  }
  
  public JPopupMenu getPopupMenu(OsiActionButtonSelector listener) {
   
    // A null listener yields a null menu.
    if (listener == null) return null;
    JPopupMenu pop = new JPopupMenu();
    
    // This node uses the same Up, Down and Remove items as an action node.
    pop.add(new JMenuItem(listener.getUpAction()));
    pop.add(new JMenuItem(listener.getDownAction()));
    pop.add(new JMenuItem(listener.getRemoveAction()));

    return pop;
  }
}
