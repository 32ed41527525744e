/*
 * A tree leaf that wraps one global variable and offers Rename and Delete from its popup. A rename
 * or a new description is held in the node as a pending override. The getters return the override
 * when one exists and otherwise read through to the wrapped variable, which this class never
 * changes.
 */
package hec.rss.client.globalvariable;

import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.GlobalVariableType;

import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public class GlobalVariableTreeNode extends DefaultMutableTreeNode implements GlobalVariableTreeNodeInterface {

    private GlobalVariableType _type;
    private GlobalVariableEditor _gve;
    private JPopupMenu _popUpMenu;
    private GlobalVariable _gv;
    private String _newName;
    private String _newDescription;
    private Icon _icon;

    public GlobalVariableTreeNode(GlobalVariableEditor gve, GlobalVariableType type, GlobalVariable gv) {
        // The variable itself is the user object, so the tree label comes from its toString until
        // a rename happens.
        super(gv);
        _gv = gv;
        _gve = gve;
        _type = type;

    }

    private void buildMenuItems() {
        JMenuItem menu = new JMenuItem(new RenameGlobalVariableAction(_gve, this));
        JMenuItem menu2 = new JMenuItem(new DeleteGlobalVariableAction(_gve, this));
        _popUpMenu.add(menu);
        _popUpMenu.add(menu2);
    }

    private void createPopupMenu() {
        _popUpMenu = new JPopupMenu();
        buildMenuItems();
    }

   
    @Override
    public GlobalVariableType getType() {
        return _type;
    }

    /**
     * Returns a pending rename if there is one, otherwise the variable's own name.
     */
    @Override
    public String getName() {
        if (_newName != null) {
            return _newName;
        }
        return _gv.getName();
    }

    @Override
    public String toString() {
        if (_newName != null) {
            return _newName;
        }
        return super.toString();
    }

    @Override
    public void displayPopupMenu(MouseEvent e) {
        // As in the folder node, the Rename and Delete actions are rebuilt on every display and
        // bound to this node.
        createPopupMenu();
        _popUpMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    @Override
    public String getDescription() {
        if (_newDescription != null) {
            return _newDescription;
        }
        return _gv.getDescription();
    }

    /**
     * The user object is also replaced, so the tree shows the new name at once while the wrapped
     * variable keeps its old one.
     */
    public void changeName(String name) {
        _newName = name;
        setUserObject(_newName);
    }

    public void changeDescription(String s) {
        _newDescription = s;
    }

    public GlobalVariable getVariable() {
        return _gv;
    }

    @Override
    public String getUsageType() {
        // The usage is derived from the wrapped variable's input flag: a variable that is not an
        // input counts as an output.
        if (getVariable().isInput()) {
            return "Input";
        }
        return "Output";
    }

    public Icon getIcon() {
        return _icon;
    }
    
    public void setIcon(Icon s) {
        _icon = s;
    }
}
