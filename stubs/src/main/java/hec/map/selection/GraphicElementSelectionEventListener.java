// Stand-in for the maker's map library: listener of map element selections made elsewhere.
package hec.map.selection;

public interface GraphicElementSelectionEventListener {
    /** The selection is replaced by the event's element. */
    void selectionChange(Object source, GraphicElementSelectionEvent e);

    void addToSelection(Object source, GraphicElementSelectionEvent e);

    void clearSelection(Object source, GraphicElementSelectionEvent e);
}
