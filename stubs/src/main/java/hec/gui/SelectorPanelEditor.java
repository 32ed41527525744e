// Stand-in for the maker's UI library: selector panel editor.
package hec.gui;

public class SelectorPanelEditor extends rma.swing.RmaJDialog {
}
