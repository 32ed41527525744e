// Stand-in for the maker's plot library: plot object selection event.
package hec.gfx2d;

public class ObjectSelectionEvent extends java.util.EventObject {
}
