// Stand-in for the maker's UI library: a file was picked in a file field.
package hec.event;

public class FileSelectedEvent extends java.util.EventObject {
    private final String _path;

    public FileSelectedEvent(Object source, String path) {
        super(source);
        _path = path;
    }
}
