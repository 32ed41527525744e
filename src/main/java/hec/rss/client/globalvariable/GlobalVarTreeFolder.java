/*
 * A non-leaf tree node that groups the global variables of one type, labelled with the type name
 * plus " Variables". Its popup offers only a New action for that type. The folder has no name or
 * usage, and it reports no type through getType.
 */
package hec.rss.client.globalvariable;

import hec.rss.model.globalvariable.GlobalVariableType;

import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public class GlobalVarTreeFolder extends DefaultMutableTreeNode implements GlobalVariableTreeNodeInterface {

    private JPopupMenu _popUpMenu;
    private GlobalVariableEditor _gve;
    private GlobalVariableType _type;
    private Icon _icon;

    public GlobalVarTreeFolder(GlobalVariableEditor gve, GlobalVariableType type) {
        // The node's user object, which is its tree label, is the type name followed by "
        // Variables".
        super(type.toString() + " Variables");
        _type = type;
        _gve = gve;

    }

    private void buildMenuItems() {
        JMenuItem menu = new JMenuItem(new NewGlobalVariableAction(_gve, _type));
        _popUpMenu.add(menu);
    }

    @Override
    public boolean isLeaf() {
        // Always false, so the node is drawn as a folder even when it has no children.
        return false;
    }

    private void createPopupMenu() {
        _popUpMenu = new JPopupMenu();
        buildMenuItems();
    }

    @Override
    public void displayPopupMenu(MouseEvent e) {
        // The menu is rebuilt on every right-click, so each display gets a fresh New action tied
        // to this folder's type.
        createPopupMenu();
        _popUpMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getDescription() {
        return _type.toString();
    }

    @Override
    public String getUsageType() {
        return "";
    }

    @Override
    public GlobalVariableType getType() {
        // Returns null instead of _type; the stored type is used only for the description and for
        // the New action.
        return null;
    }

    public Icon getIcon() {
        return _icon;
    }

    public void setIcon(Icon s) {
        _icon = s;
    }
}
