// Stand-in for the maker's map library: selection listener list.
package hec.map.selection;

public class GraphicElementSelectionEventSupport {
}
