// Stand-in for the maker's UI library: name and description panel.
package hec.gui;

public class NameDescriptionPanel extends javax.swing.JPanel {
}
