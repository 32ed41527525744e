// Stand-in for the maker's UI library: radio button that marks its panel modified when the user picks it
// and enables the component it labels only while selected.
package rma.swing;

import java.awt.Component;

import javax.swing.JRadioButton;

public class RmaJRadioButton extends JRadioButton {
    private boolean _modifiable = true;
    private Component _labelFor;

    public RmaJRadioButton() {
        this(null, false);
    }

    public RmaJRadioButton(String text) {
        this(text, false);
    }

    public RmaJRadioButton(String text, boolean selected) {
        super(text, selected);
        addActionListener(e -> {
            if (_modifiable) {
                RmaJPanel.forwardModified(getParent());
            }
        });
        addItemListener(e -> {
            if (_labelFor != null) {
                _labelFor.setEnabled(isSelected() && isEnabled());
            }
        });
    }

    public void setModifiable(boolean modifiable) {
        _modifiable = modifiable;
    }

    public void setLabelFor(Component c) {
        _labelFor = c;
        if (c != null) {
            c.setEnabled(isSelected() && isEnabled());
        }
    }
}
