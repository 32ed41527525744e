// Stand-in for the maker's map library: model drawing attributes.
package hec.map;

public class ModelDrawingAttributeSet {
}
