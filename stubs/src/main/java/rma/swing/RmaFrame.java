// Stand-in for the maker's UI library: application frame.
package rma.swing;

public interface RmaFrame {
}
