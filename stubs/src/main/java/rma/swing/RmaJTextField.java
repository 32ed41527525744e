// Stand-in for the maker's UI library: text field that marks itself and its panel modified on user edits,
// with an optional length limit and upper-case conversion.
package rma.swing;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class RmaJTextField extends JTextField implements RmaValidComponent {
    private boolean _modifiable = true;
    private boolean _modified;
    private boolean _emptyOk = true;
    private int _maxLength = -1;
    private boolean _uppercaseOnly;
    /** Set while the program (not the user) changes the text. */
    boolean _settingText;

    public RmaJTextField() {
        this(null, null, 0);
    }

    public RmaJTextField(int columns) {
        this(null, null, columns);
    }

    public RmaJTextField(String text) {
        this(null, text, 0);
    }

    public RmaJTextField(String text, int columns) {
        this(null, text, columns);
    }

    public RmaJTextField(Document doc, String text, int columns) {
        super(doc, null, columns);
        if (text != null) {
            setText(text);
        }
        listenTo(getDocument());
        addPropertyChangeListener("document", e -> listenTo((Document) e.getNewValue()));
    }

    /** With no columns set and no size given, wide enough for a short entry (not a few pixels when empty). */
    @Override
    public java.awt.Dimension getPreferredSize() {
        java.awt.Dimension d = super.getPreferredSize();
        if (getColumns() == 0 && !isPreferredSizeSet()) {
            d.width = Math.max(d.width, 10 * getFontMetrics(getFont()).charWidth('m'));
        }
        return d;
    }

    private void listenTo(Document doc) {
        if (doc == null) {
            return;
        }
        doc.addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                edited();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                edited();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    private void edited() {
        if (_modifiable && !_settingText && isEditable()) {
            setModified(true);
        }
    }

    @Override
    protected Document createDefaultModel() {
        return new PlainDocument() {
            @Override
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                if (str == null) {
                    return;
                }
                if (_uppercaseOnly) {
                    str = str.toUpperCase();
                }
                if (_maxLength >= 0 && getLength() + str.length() > _maxLength) {
                    str = str.substring(0, Math.max(0, _maxLength - getLength()));
                }
                super.insertString(offs, str, a);
            }
        };
    }

    @Override
    public void setText(String t) {
        boolean old = _settingText;
        _settingText = true;
        try {
            super.setText(t);
        } finally {
            _settingText = old;
        }
    }

    public void setModifiable(boolean modifiable) {
        _modifiable = modifiable;
    }

    public boolean isModified() {
        return _modified;
    }

    public void setModified(boolean modified) {
        _modified = modified;
        if (modified) {
            RmaJPanel.forwardModified(getParent());
        }
    }

    /** Clears the text. */
    public void clearPerformed() {
        setText("");
    }

    public void setEmptyOk(boolean ok) {
        _emptyOk = ok;
    }

    boolean isEmptyOk() {
        return _emptyOk;
    }

    /** Empty text is invalid unless empty is allowed. */
    @Override
    public boolean isValid(boolean warn) {
        boolean ok = isEmptyOk() || !getText().trim().isEmpty();
        if (!ok && warn) {
            javax.swing.JOptionPane.showMessageDialog(this, "A value is required.");
        }
        return ok;
    }

    public void setMaxLength(int max) {
        _maxLength = max;
    }

    public void setUppercaseOnly(boolean upper) {
        _uppercaseOnly = upper;
    }
}
