// Stand-in for the maker's UI library: lock event.
package hec.event;

public class LockEvent extends AbstractDataEvent {
}
