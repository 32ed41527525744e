// Stand-in for the maker's UI library: document for one part of a DSS pathname (no slashes, upper case,
// limited length).
package rma.swing.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class DssPathnamePartDocument extends PlainDocument {
    private int _length = 64;

    public void setLength(int length) {
        _length = length;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null) {
            return;
        }
        str = str.replace("/", "").toUpperCase();
        int room = _length - getLength();
        if (room <= 0) {
            return;
        }
        super.insertString(offs, str.length() > room ? str.substring(0, room) : str, a);
    }
}
