// Stand-in for the maker's UI library: label whose "%S" is replaced by the units of the parameter of the
// number field it labels, in the display unit system.
package rma.swing;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;

import hec.data.Parameter;
import rma.services.ServiceLookup;
import rma.services.units.UnitsComponent;

public class RmaJLabel extends JLabel implements UnitsComponent {
    private int _displayUnitSystem = ServiceLookup.getUnitsDisplayService().getDisplayUnitsSystem();

    public RmaJLabel() {
    }

    public RmaJLabel(String text) {
        super(text);
    }

    public RmaJLabel(Icon icon) {
        super(icon);
    }

    @Override
    public String getText() {
        String text = super.getText();
        if (text == null || !text.contains("%S")) {
            return text;
        }
        return text.replace("%S", getDisplayUnitsString(_displayUnitSystem));
    }

    @Override
    public void setDisplayUnitsSystem(int unitSystem) {
        _displayUnitSystem = unitSystem;
        revalidate();
        repaint();
    }

    /** The units of the labelled field's parameter, or "" when it has none. */
    @Override
    public String getDisplayUnitsString(int unitSystem) {
        Component c = getLabelFor();
        if (c instanceof RmaJDecimalField && ((RmaJDecimalField) c).getParameterId() >= 0) {
            return Parameter.getUnitsStringForSystem(((RmaJDecimalField) c).getParameterId(), unitSystem);
        }
        return "";
    }
}
