// Stand-in for the maker's map library: layer selection factory.
package hec.map;

public class LayerSelectionFactory {
}
