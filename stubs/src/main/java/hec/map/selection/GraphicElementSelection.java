// Stand-in for the maker's map library: graphic element selection.
package hec.map.selection;

public class GraphicElementSelection {
}
