// Stand-in for the maker's UI library: modified-state listener.
package hec.event;

public interface ModifiableListener {
}
