// Stand-in for the maker's UI library: told when a data list changes.
package hec.event;

public interface DataListListener extends java.util.EventListener {
    void dataListChanged(DataListEvent e);
}
