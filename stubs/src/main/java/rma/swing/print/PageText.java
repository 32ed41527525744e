// Stand-in for the maker's UI library: page text for printing.
package rma.swing.print;

public class PageText {
}
