// Stand-in for the maker's UI library: told when a file is picked in a file field.
package hec.event;

public interface FileSelectedListener extends java.util.EventListener {
    void fileSelected(FileSelectedEvent e);
}
