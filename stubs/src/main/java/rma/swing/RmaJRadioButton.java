// Stand-in for the maker's UI library: radio button that marks its panel modified when the user picks it
// and enables the component it labels only while selected.
package rma.swing;

import java.awt.Component;

import javax.swing.JRadioButton;

import hec.data.Parameter;
import rma.services.ServiceLookup;

public class RmaJRadioButton extends JRadioButton {
    private boolean _modifiable = true;
    private Component _labelFor;
    private Integer _paramId;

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

    /** The parameter whose display units replace "%S" in the text. */
    public void setParameterId(int paramId) {
        _paramId = paramId;
        repaint();
    }

    @Override
    public String getText() {
        String text = super.getText();
        if (_paramId == null || text == null || !text.contains("%S")) {
            return text;
        }
        int unitSystem = ServiceLookup.getUnitsDisplayService().getDisplayUnitsSystem();
        return text.replace("%S", Parameter.getUnitsStringForSystem(_paramId, unitSystem));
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
