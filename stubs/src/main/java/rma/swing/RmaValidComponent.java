// Stand-in for the maker's UI library: component that validates its input.
package rma.swing;

public interface RmaValidComponent {
}
