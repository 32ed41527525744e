// Stand-in for the maker's map library: something that tells listeners of its element selections.
package hec.map.selection;

public interface GraphicElementSelectionEventNotifier {
    void addListener(GraphicElementSelectionEventListener l);

    void removeListener(GraphicElementSelectionEventListener l);
}
