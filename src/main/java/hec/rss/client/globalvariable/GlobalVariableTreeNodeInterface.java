package hec.rss.client.globalvariable;

import hec.rss.model.globalvariable.GlobalVariableType;

import java.awt.event.MouseEvent;

/**
 * A node of the global variable editor's tree: a variable or the folder of one type of variable.
 */
public interface GlobalVariableTreeNodeInterface {

    void displayPopupMenu(MouseEvent e);

    String getName();

    String getDescription();

    /** "Input" or "Output" for a variable; empty for a folder. */
    String getUsageType();

    /** The variable's type; null for a folder. */
    GlobalVariableType getType();
}
