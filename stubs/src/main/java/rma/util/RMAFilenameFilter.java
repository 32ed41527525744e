// Stand-in for the maker's rma.util.RMAFilenameFilter: a file chooser filter by file extension.
package rma.util;

import java.io.File;
import java.util.Locale;

/**
 * Accepts files with one of the extensions (given with or without "*."), or whose names match one
 * given as a file name or pattern ("w2_con.npt", "rs*.*pt"), and directories.
 */
public class RMAFilenameFilter extends javax.swing.filechooser.FileFilter implements java.io.FileFilter {
    private final String[] _extensions;
    private final String _description;
    private boolean _acceptDirectories = true;

    public RMAFilenameFilter(String extension, String description) {
        _extensions = new String[] {clean(extension)};
        _description = description;
    }

    public RMAFilenameFilter(String[] extensions) {
        _extensions = new String[extensions.length];
        for (int i = 0; i < extensions.length; i++) {
            _extensions[i] = clean(extensions[i]);
        }
        _description = "*." + String.join(", *.", _extensions);
    }

    private static String clean(String extension) {
        String e = extension.trim();
        if (e.startsWith("*")) {
            e = e.substring(1);
        }
        if (e.startsWith(".")) {
            e = e.substring(1);
        }
        return e.toLowerCase(Locale.US);
    }

    public void setAcceptDirectories(boolean accept) {
        _acceptDirectories = accept;
    }

    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return _acceptDirectories;
        }
        String name = f.getName().toLowerCase(Locale.US);
        for (String e : _extensions) {
            if (name.endsWith("." + e)
                    || (e.contains(".") && java.nio.file.FileSystems.getDefault().getPathMatcher("glob:" + e).matches(java.nio.file.Paths.get(name)))) {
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
