// Stand-in for the maker's UI library: world/local scale.
package hec.geometry;

public class Scale implements IScale {
}
