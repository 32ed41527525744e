// Stand-in for the maker's UI library: document for a 24-hour time "HHMM" (digits only, four at most,
// hours up to 23, or 24 when allowed, minutes up to 59).
package rma.swing.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class MilitaryTimeDocument extends PlainDocument {
    private boolean _allowsHour2400 = true;

    public void setAllowsHour2400(boolean allows) {
        _allowsHour2400 = allows;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null) {
            return;
        }
        String digits = str.replaceAll("[^0-9]", "");
        String current = getText(0, getLength());
        String result = current.substring(0, offs) + digits + current.substring(offs);
        if (result.length() > 4 || !valid(result)) {
            return;
        }
        super.insertString(offs, digits, a);
    }

    private boolean valid(String t) {
        if (t.length() >= 2) {
            int h = Integer.parseInt(t.substring(0, 2));
            if (h > 24 || (h == 24 && !_allowsHour2400)) {
                return false;
            }
            if (t.length() >= 3 && t.charAt(2) > '5') {
                return false;
            }
            if (h == 24 && t.length() == 4 && !t.endsWith("00")) {
                return false;
            }
        }
        return true;
    }
}
