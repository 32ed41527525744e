// Stand-in for the maker's UI library: image loading.
package rma.swing;

public class RmaImage {
}
