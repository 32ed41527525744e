// Stand-in for the maker's UI library: a file was selected.
package rma.swing.event;

import java.util.EventObject;

public class FileSelectedEvent extends EventObject {
    private final String _file;

    public FileSelectedEvent(Object source, String file) {
        super(source);
        _file = file;
    }

    public String getFile() {
        return _file;
    }
}
