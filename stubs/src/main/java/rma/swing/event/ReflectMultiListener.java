// Stand-in for the maker's UI library: listener that calls methods by name.
package rma.swing.event;

public class ReflectMultiListener {
}
