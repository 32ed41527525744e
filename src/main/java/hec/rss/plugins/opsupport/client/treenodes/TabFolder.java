/*
 * Represents one operations support tab as a folder node that owns an OpSupportTabConfig. Its
 * popup menu follows the same pattern as the column folder: add and clear items from the listener,
 * plus a "Disable Actions" check box whose listener is the enable or disable action. Which action
 * is chosen depends on the tab's current no-actions value.
 */
package hec.rss.plugins.opsupport.client.treenodes;

import hec.rss.plugins.opsupport.client.OsiActionButtonSelector;
import hec.rss.plugins.opsupport.model.AbstractType;
import hec.rss.plugins.opsupport.model.OpSupportTabConfig;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node representing the tabs within Operations Support Widget
 * 
 * 
 */
public class TabFolder extends DefaultMutableTreeNode implements OSITreeNode {
  private AbstractType _type;
  private OpSupportTabConfig _owner;

  /**
   * Constructor
   * 
   * @param name
   *          The name
   * @param owner
   *          The object this tree node represents (tab in ops support)
   */
  public TabFolder(String name, OpSupportTabConfig owner) {
    super(name);
    _owner = owner;
    _type = AbstractType.TAB;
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
  public Icon getIcon() {
    // No icon of its own is supplied for tab nodes.
    return null;
  }

  @Override
  public OpSupportTabConfig getOwner() {
    return _owner;
  }

  public void setOwner(OpSupportTabConfig owner) {
    _owner = owner;
  }

  public boolean isLeaf() {
    return false;
  }

  @Override
  public JPopupMenu getPopupMenu(OsiActionButtonSelector listener) {
    // The listener is called directly with no null check, so callers must pass a non-null one.
    JPopupMenu pop = new JPopupMenu();

    pop.add(new JMenuItem(listener.getAddAction()));
    pop.add(new JMenuItem(listener.getClearAction()));

    JCheckBoxMenuItem item = new JCheckBoxMenuItem("Disable Actions");
    item.setSelected(_owner.getActionsScripts().noActionsValue());

    boolean noActionsValue = item.getState();
    // A checked box means actions are currently disabled, so the enable action is attached. An
    // unchecked box gets the disable action.
    if (noActionsValue) {
      item.addActionListener(listener.getEnableAction());
    } else {
      item.addActionListener(listener.getDisableAction());
    }

    pop.add(item);

    return pop;
  }
}
