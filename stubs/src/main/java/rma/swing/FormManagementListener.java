// Stand-in for the maker's UI library: panel that clears its form on request.
package rma.swing;

public interface FormManagementListener {
    void clearPerformed();
}
