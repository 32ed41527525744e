// Stand-in for the maker's map library: the list of map layers that holds the layer selection rows.
package hec.map;

public interface JLayerSelectionParent {
}
