// Stand-in for the maker's UI library: keeps the rows whose column text matches a wildcard pattern
// (* any text, ? one character; case ignored; an empty pattern keeps every row).
package rma.swing.table;

import java.util.regex.Pattern;

import javax.swing.RowFilter;

public class WildcardRowFilter<M, I> extends RowFilter<M, I> {
    private final Pattern _pattern;
    private final int _column;

    public WildcardRowFilter(String wildcard, int column) {
        _column = column;
        if (wildcard == null || wildcard.trim().isEmpty()) {
            _pattern = null;
        } else {
            StringBuilder sb = new StringBuilder();
            for (char c : wildcard.trim().toCharArray()) {
                if (c == '*') {
                    sb.append(".*");
                } else if (c == '?') {
                    sb.append('.');
                } else {
                    sb.append(Pattern.quote(String.valueOf(c)));
                }
            }
            _pattern = Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        }
    }

    @Override
    public boolean include(Entry<? extends M, ? extends I> entry) {
        if (_pattern == null) {
            return true;
        }
        String s = _column < entry.getValueCount() ? entry.getStringValue(_column) : "";
        return _pattern.matcher(s == null ? "" : s).matches();
    }
}
