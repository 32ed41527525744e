// Stand-in for the maker's hec.model.WatershedLocation: a named folder that holds watersheds.
package hec.model;

import java.io.Serializable;

public class WatershedLocation implements Serializable {
    private final String _name;
    private final String _directory;

    public WatershedLocation(String name, String directory) {
        _name = name;
        _directory = directory;
    }

    public String getName() {
        return _name;
    }

    public String getDirectory() {
        return _directory;
    }

    @Override
    public String toString() {
        return _name;
    }
}
