// Stand-in for the maker's UI library: dialog the application can ask to close.
package rma.swing;

public interface ClosableDialog {
    /** Closes the dialog, asking about unsaved edits; false when the user keeps it open. */
    boolean closeDialog();
}
