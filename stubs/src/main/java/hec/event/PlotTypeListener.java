// Stand-in for the maker's UI library: told when the user-defined plot types change.
package hec.event;

public interface PlotTypeListener extends java.util.EventListener {
    void plotTypesChanged(PlotTypeChangedEvent e);
}
