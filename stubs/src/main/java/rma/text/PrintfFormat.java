// Stand-in for the maker's UI library: printf-style number format.
package rma.text;

public class PrintfFormat {
}
