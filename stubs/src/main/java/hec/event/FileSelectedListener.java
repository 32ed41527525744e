// Stand-in for the maker's UI library: file selected listener.
package hec.event;

public interface FileSelectedListener {
}
