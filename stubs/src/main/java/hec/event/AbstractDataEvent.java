// Stand-in for the maker's UI library: an event about shared data, naming the user whose action raised it.
package hec.event;

public abstract class AbstractDataEvent extends java.util.EventObject {
    private final String _eventGenerator;

    protected AbstractDataEvent(Object source, String eventGenerator) {
        super(source == null ? "" : source);
        _eventGenerator = eventGenerator;
    }

    /** The user whose action raised the event. */
    public String getEventGenerator() {
        return _eventGenerator;
    }
}
