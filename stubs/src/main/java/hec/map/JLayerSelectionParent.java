// Stand-in for the maker's map library: layer selection parent.
package hec.map;

public interface JLayerSelectionParent {
}
