// Stand-in for the maker's UI library: plot type listener.
package hec.event;

public interface PlotTypeListener extends java.util.EventListener {
}
