// Stand-in for the maker's map library: line symbol.
package hec.map;

public class LineSymbol extends LayerSymbol.LayerSymbolShape {
}
