// Stand-in for the maker's UI library: DSS browser.
package hec.dssgui;

public class BrowseDSS extends rma.swing.RmaJDialog {
}
