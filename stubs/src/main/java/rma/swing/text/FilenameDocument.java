// Stand-in for the maker's UI library: document for a file name (no path separators or characters that
// file systems refuse).
package rma.swing.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class FilenameDocument extends PlainDocument {
    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null) {
            return;
        }
        super.insertString(offs, str.replaceAll("[\\\\/:*?\"<>|]", ""), a);
    }
}
