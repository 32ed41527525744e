// Stand-in for the maker's UI library: the user-defined plot types were changed (how: added, removed...).
package hec.event;

public class PlotTypeChangedEvent extends java.util.EventObject {
    private final int _how;

    public PlotTypeChangedEvent(Object source, int how) {
        super(source);
        _how = how;
    }
}
