// Stand-in for the maker's rma.util.RMAFilenameFilterSet: a file filter that accepts what any of its filters accepts.
package rma.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RMAFilenameFilterSet extends javax.swing.filechooser.FileFilter implements java.io.FileFilter {
    private final String _description;
    private final List<RMAFilenameFilter> _filters = new ArrayList<>();

    public RMAFilenameFilterSet(String description) {
        _description = description;
    }

    public void addFilter(RMAFilenameFilter filter) {
        _filters.add(filter);
    }

    @Override
    public boolean accept(File f) {
        for (RMAFilenameFilter filter : _filters) {
            if (filter.accept(f)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return _description;
    }
}
