// Stand-in for the maker's DSS browser: told when a DSS list selector closes.
package hec.dssgui;

public interface DSSListSelectorParent {
    /** @param ok whether the window was closed with OK (the selection is then the user's) */
    void dssListSelectorClosed(boolean ok, DSSListSelector selector);
}
