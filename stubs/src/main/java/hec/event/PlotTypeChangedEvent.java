// Stand-in for the maker's UI library: plot type changed event.
package hec.event;

public class PlotTypeChangedEvent extends java.util.EventObject {
}
