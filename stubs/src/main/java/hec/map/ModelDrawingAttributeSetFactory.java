// Stand-in for the maker's map library: drawing attribute factory.
package hec.map;

public class ModelDrawingAttributeSetFactory {
}
