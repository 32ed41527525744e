// Stand-in for the maker's UI library: editor panel.
package hec.gui;

public abstract class AbstractEditorPanel extends rma.swing.EnabledJPanel {
}
