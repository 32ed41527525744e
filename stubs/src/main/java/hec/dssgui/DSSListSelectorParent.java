// Stand-in for the maker's UI library: DSS list selector parent.
package hec.dssgui;

public interface DSSListSelectorParent {
}
