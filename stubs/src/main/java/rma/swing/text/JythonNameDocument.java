// Stand-in for the maker's UI library: document for a Jython identifier (a letter or underscore, then
// letters, digits and underscores).
package rma.swing.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class JythonNameDocument extends PlainDocument {
    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            boolean first = offs + sb.length() == 0;
            if (Character.isLetter(c) || c == '_' || (!first && Character.isDigit(c))) {
                sb.append(c);
            }
        }
        super.insertString(offs, sb.toString(), a);
    }
}
