// Stand-in for the maker's UI library: mode that plots.
package hec.client;

public interface PlottableMode {
}
