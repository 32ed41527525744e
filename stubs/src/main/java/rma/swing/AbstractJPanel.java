// Stand-in for the maker's UI library: panel.
package rma.swing;

public abstract class AbstractJPanel extends EnabledJPanel {
}
