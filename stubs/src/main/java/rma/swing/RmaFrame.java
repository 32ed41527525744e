// Stand-in for the maker's UI library: an application frame.
package rma.swing;

public interface RmaFrame {
}
