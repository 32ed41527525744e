// Stand-in for the maker's UI library: check box that marks its panel modified when the user toggles it
// and enables the component it labels only while selected; "%S" in its text stands for the units of that component.
package rma.swing;

import java.awt.Component;

import javax.swing.JCheckBox;

import hec.data.Parameter;
import rma.services.ServiceLookup;

public class RmaJCheckBox extends JCheckBox {
    private boolean _modifiable = true;
    private boolean _modified;
    private Component _labelFor;

    public RmaJCheckBox() {
        this(null, false);
    }

    public RmaJCheckBox(String text) {
        this(text, false);
    }

    public RmaJCheckBox(String text, boolean selected) {
        super(text, selected);
        addActionListener(e -> valueChanged());
        addItemListener(e -> {
            if (_labelFor != null) {
                _labelFor.setEnabled(isSelected() && isEnabled());
            }
        });
    }

    /** Called when the user toggles the box; marks it modified (when modifiable). */
    public void valueChanged() {
        if (_modifiable) {
            setModified(true);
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

    /** The text, "%S" replaced by the display units of the labelled number field's parameter, as RmaJLabel does. */
    @Override
    public String getText() {
        String text = super.getText();
        if (text == null || !text.contains("%S") || !(_labelFor instanceof RmaJDecimalField)
                || ((RmaJDecimalField) _labelFor).getParameterId() < 0) {
            return text;
        }
        int unitSystem = ServiceLookup.getUnitsDisplayService().getDisplayUnitsSystem();
        return text.replace("%S", Parameter.getUnitsStringForSystem(((RmaJDecimalField) _labelFor).getParameterId(), unitSystem));
    }

    public void setLabelFor(Component c) {
        _labelFor = c;
        if (c != null) {
            c.setEnabled(isSelected() && isEnabled());
        }
    }
}
