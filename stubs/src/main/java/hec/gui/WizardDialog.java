// Stand-in for the maker's UI library: wizard dialog.
package hec.gui;

public class WizardDialog extends rma.swing.RmaJDialog {
}
