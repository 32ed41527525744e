// Stand-in for the maker's UI library: reservoir draw properties.
package hec.client;

public class ResDrawPropData {
}
