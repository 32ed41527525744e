// Stand-in for the maker's UI library: table change listener.
package rma.swing.event;

public interface TableChangeListener {
}
