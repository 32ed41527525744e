// Stand-in for the maker's UI library: data list event.
package hec.event;

public class DataListEvent extends java.util.EventObject {
}
