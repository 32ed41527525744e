// Stand-in for the maker's hec.io.FilePath: the path of a file.
package hec.io;

import java.io.Serializable;

public class FilePath implements Serializable {
    private final String _path;

    public FilePath(String path) {
        _path = path;
    }

    public String getPath() {
        return _path;
    }

    @Override
    public String toString() {
        return _path;
    }
}
