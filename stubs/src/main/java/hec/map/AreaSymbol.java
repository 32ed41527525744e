// Stand-in for the maker's map library: area symbol.
package hec.map;

public class AreaSymbol extends LayerSymbol.LayerSymbolShape {
}
