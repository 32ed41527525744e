// Stand-in for the maker's UI library: document for a path name; Windows drive colons and backslashes
// only when allowed, plus any extra characters allowed by position.
package rma.swing.text;

import java.util.HashMap;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class PathnameDocument extends PlainDocument {
    private boolean _allowWindowsPath = true;
    private final Map<Character, Integer> _allowed = new HashMap<>();

    public void setAllowWindowsPath(boolean allow) {
        _allowWindowsPath = allow;
    }

    /** Lets c in at the position (any position when negative). */
    public void addAllowableChar(char c, int position) {
        _allowed.put(c, position);
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            Integer pos = _allowed.get(c);
            boolean extra = pos != null && (pos < 0 || pos == offs + i);
            boolean windows = c == '\\' || c == ':';
            if (extra || (windows ? _allowWindowsPath : "*?\"<>|".indexOf(c) < 0)) {
                sb.append(c);
            }
        }
        super.insertString(offs, sb.toString(), a);
    }
}
