// Stand-in for the maker's UI library: selector object model.
package hec.client;

public interface SelectorObjectModel<T> {
}
