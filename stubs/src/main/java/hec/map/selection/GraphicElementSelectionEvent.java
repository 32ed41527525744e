// Stand-in for the maker's map library: graphic element selection event.
package hec.map.selection;

public class GraphicElementSelectionEvent {
}
