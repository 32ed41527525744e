// Stand-in for the maker's map library: map symbols.
package hec.map;

public class LayerSymbol {
    public static abstract class LayerSymbolShape {
    }

    public static class Triangle1Symbol extends LayerSymbolShape {
    }

    public static class DiversionSymbol extends LayerSymbolShape {
    }
}
