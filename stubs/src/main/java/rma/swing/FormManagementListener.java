// Stand-in for the maker's UI library: form clear listener.
package rma.swing;

public interface FormManagementListener {
}
