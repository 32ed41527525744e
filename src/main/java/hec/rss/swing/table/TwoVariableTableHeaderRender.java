/*
 * Renders table headers whose unit template may contain a %S placeholder, filling it with the
 * elevation units for the client's current unit system after the base class has made its own
 * substitutions.
 */
package hec.rss.swing.table;

import hec.clientapp.client.ClientApp;
import hec.data.Parameter;

import javax.swing.JTable;

import rma.swing.table.UnitsHeaderRenderer;

@SuppressWarnings ("serial")
public class TwoVariableTableHeaderRender extends UnitsHeaderRenderer
{
	@Override
	protected String replaceUnitTemplate( JTable table, String text, int columnIndex )
	{
		String unitTemplate = super.replaceUnitTemplate( table, text, columnIndex );
		
		int units = ClientApp.app().getClientUnitSystem();
		
		String parameterUnits = Parameter.getUnitsStringForSystem( Parameter.PARAMID_ELEV, units );
		// Only the first %S is replaced. For example, the template "Stage (%S)" becomes "Stage ("
		// followed by the elevation units string and ")", and a template without %S is returned
		// unchanged.
		int index = unitTemplate.indexOf( "%S" );
		
		if( index == -1 ) return unitTemplate;
	
		StringBuffer sb = new StringBuffer( unitTemplate );
	
		sb.replace( index, index + 2, parameterUnits );
		return sb.toString();
	}
}
