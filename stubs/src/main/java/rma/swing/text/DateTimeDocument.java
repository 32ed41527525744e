// Stand-in for the maker's UI library: document for a date and time such as "01JAN2000 1200" (letters
// upper-cased, only letters, digits, spaces, colons and dashes).
package rma.swing.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class DateTimeDocument extends PlainDocument {
    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null) {
            return;
        }
        super.insertString(offs, str.replaceAll("[^A-Za-z0-9 :\\-]", "").toUpperCase(), a);
    }
}
