// Stand-in for the maker's UI library: dialog the application can close.
package rma.swing;

public interface ClosableDialog {
}
