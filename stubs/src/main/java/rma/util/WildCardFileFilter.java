// Stand-in for the maker's rma.util.WildCardFileFilter: a file filter by a name pattern with * and ?.
package rma.util;

import java.io.File;
import java.util.regex.Pattern;

public class WildCardFileFilter extends javax.swing.filechooser.FileFilter implements java.io.FileFilter {
    private final String _pattern;
    private final Pattern _regex;
    private boolean _acceptDirectories = true;

    public WildCardFileFilter(String pattern) {
        _pattern = pattern;
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        }
        _regex = Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE);
    }

    public void setAcceptDirectories(boolean accept) {
        _acceptDirectories = accept;
    }

    @Override
    public boolean accept(File f) {
        return f.isDirectory() ? _acceptDirectories : _regex.matcher(f.getName()).matches();
    }

    @Override
    public String getDescription() {
        return _pattern;
    }
}
