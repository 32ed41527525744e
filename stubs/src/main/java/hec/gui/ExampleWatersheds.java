// Stand-in for the maker's UI library: example watersheds.
package hec.gui;

public class ExampleWatersheds {
}
