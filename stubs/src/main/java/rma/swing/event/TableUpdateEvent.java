// Stand-in for the maker's UI library: table update event.
package rma.swing.event;

public class TableUpdateEvent extends java.util.EventObject {
}
