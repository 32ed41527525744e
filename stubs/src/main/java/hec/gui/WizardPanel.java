// Stand-in for the maker's UI library: wizard panel.
package hec.gui;

public class WizardPanel extends javax.swing.JPanel {
}
