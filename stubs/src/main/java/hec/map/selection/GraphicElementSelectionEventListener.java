// Stand-in for the maker's map library: selection listener.
package hec.map.selection;

public interface GraphicElementSelectionEventListener {
}
