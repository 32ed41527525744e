// Stand-in for the maker's hec.io.ProcessOutputLine: one line of a program's output, and whether it is an error.
package hec.io;

import java.io.Serializable;

public class ProcessOutputLine implements Serializable {
    private final String _text;
    private final boolean _error;

    public ProcessOutputLine(String text, boolean error) {
        _text = text;
        _error = error;
    }

    @Override
    public String toString() {
        return _text;
    }
}
