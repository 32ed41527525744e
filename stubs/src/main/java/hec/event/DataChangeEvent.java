// Stand-in for the maker's UI library: data change event.
package hec.event;

public class DataChangeEvent extends AbstractDataEvent {
}
