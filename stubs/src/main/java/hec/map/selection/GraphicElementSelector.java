// Stand-in for the maker's map library: shared selection.
package hec.map.selection;

public class GraphicElementSelector implements GraphicElementSelectionEventListener {
}
