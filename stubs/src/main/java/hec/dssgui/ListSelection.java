// Stand-in for the maker's UI library: DSS list selection.
package hec.dssgui;

public class ListSelection {
}
