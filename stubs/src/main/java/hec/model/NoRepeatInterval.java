// Stand-in for the maker's hec.model.NoRepeatInterval: an event that does not repeat.
package hec.model;

public class NoRepeatInterval extends RepeatInterval {
    public NoRepeatInterval() {
        super(0, 1, null);
    }
}
