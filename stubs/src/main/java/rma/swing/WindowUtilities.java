// Stand-in for the maker's UI library: window utilities.
package rma.swing;

public class WindowUtilities {
}
