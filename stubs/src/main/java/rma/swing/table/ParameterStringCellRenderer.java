// Stand-in for the maker's UI library: renders a parameter string in the display unit system.
package rma.swing.table;

import javax.swing.table.DefaultTableCellRenderer;

import hec.data.ParameterString;
import rma.services.ServiceLookup;

public class ParameterStringCellRenderer extends DefaultTableCellRenderer {
    @Override
    protected void setValue(Object value) {
        if (value instanceof ParameterString) {
            setText(((ParameterString) value).renderString(
                    ServiceLookup.getUnitsDisplayService().getDisplayUnitsSystem()));
        } else {
            super.setValue(value);
        }
    }
}
