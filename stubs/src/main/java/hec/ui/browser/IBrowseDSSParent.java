// Stand-in for the maker's UI library: DSS browser parent.
package hec.ui.browser;

public interface IBrowseDSSParent {
}
