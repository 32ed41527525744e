// Stand-in for the maker's UI library: file selected listener.
package rma.swing.event;

public interface FileSelectedListener {
    void fileSelectedEvent(FileSelectedEvent e);
}
