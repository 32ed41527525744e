// Stand-in for the maker's UI library: document that takes only digits (and a minus sign when negative
// values are allowed), up to a length.
package rma.swing.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class IntegerDocument extends PlainDocument {
    private int _length = Integer.MAX_VALUE;
    private int _min = Integer.MIN_VALUE;

    public void setLength(int length) {
        _length = length;
    }

    /** A minimum of zero or more keeps out the minus sign. */
    public void setMin(int min) {
        _min = min;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isDigit(c) || (c == '-' && _min < 0 && offs + i == 0)) {
                sb.append(c);
            }
        }
        int room = _length - getLength();
        if (sb.length() > room) {
            sb.setLength(Math.max(0, room));
        }
        super.insertString(offs, sb.toString(), a);
    }
}
