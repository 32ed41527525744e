// Stand-in for the maker's UI library: data event.
package hec.event;

public class AbstractDataEvent extends java.util.EventObject {
}
