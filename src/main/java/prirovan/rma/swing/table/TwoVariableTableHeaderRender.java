package prirovan.rma.swing.table;

import hec.clientapp.client.ClientApp;
import hec.data.Parameter;

import javax.swing.JTable;

import rma.swing.table.UnitsHeaderRenderer;

/** simple render extension to provide dynamic units in multiple column
 * headers for two-variable GUIs to easily provide external GUI changes in
 * units
 */
public class TwoVariableTableHeaderRender 
            extends UnitsHeaderRenderer {
	
	@Override
	protected String replaceUnitTemplate(JTable table, String siBaseHeader,
				int col) {
	  // Runs after the superclass has filled its own unit templates.
	  String newHeader = super.replaceUnitTemplate(table, siBaseHeader, col);
		int system = ClientApp.app().getClientUnitSystem();
		String unit = Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, 
																									 system);
		//check for %S
		int spos = newHeader.indexOf("%S");
		// Only the first "%S" is replaced, with the elevation units for the client's current unit
		// system. Any later "%S" stays in the header.
		if (spos == -1)
			return newHeader;
		StringBuffer strBuf = new StringBuffer(newHeader);
		strBuf.replace(spos, spos+2, unit);
		return strBuf.toString();
	}
        
}
