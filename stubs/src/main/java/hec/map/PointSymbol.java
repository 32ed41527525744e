// Stand-in for the maker's map library: point symbol.
package hec.map;

public class PointSymbol extends LayerSymbol.LayerSymbolShape {
}
