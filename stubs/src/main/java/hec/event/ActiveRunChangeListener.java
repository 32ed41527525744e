// Stand-in for the maker's UI library: active run change listener.
package hec.event;

public interface ActiveRunChangeListener {
    void activeRunChanged(javax.swing.event.ChangeEvent e);
}
