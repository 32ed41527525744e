// Stand-in for the maker's UI library: wrapping text area for a description that marks its panel modified
// on user edits.
package rma.swing;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RmaJDescriptionField extends JTextArea {
    private boolean _modifiable = true;
    private boolean _modified;
    private boolean _settingText;

    public RmaJDescriptionField() {
        this("", 0);
    }

    public RmaJDescriptionField(String text) {
        this(text, 0);
    }

    public RmaJDescriptionField(String text, int columns) {
        super(text, 1, columns);
        setLineWrap(true);
        setWrapStyleWord(true);
        getDocument().addDocumentListener(new DocumentListener() {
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
    public void setText(String t) {
        _settingText = true;
        try {
            super.setText(t);
        } finally {
            _settingText = false;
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

    public void clearPerformed() {
        setText("");
    }
}
