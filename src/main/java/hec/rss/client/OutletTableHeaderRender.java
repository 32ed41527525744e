/*
 * Column-header renderer for the gate-setting group in the multi-setting outlet table. After the
 * base class fills unit templates, it replaces the first %S still in the text with the units of
 * the gate-setting parameter in the client's unit system. Text is unchanged without an element,
 * without multiple settings, or when no %S remains.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.Parameter;

import javax.swing.JTable;

import rma.swing.table.UnitsHeaderRenderer;

class OutletTableHeaderRender extends UnitsHeaderRenderer {
	private final JControllerCardPanel panel;

	public OutletTableHeaderRender(JControllerCardPanel panel) {
		super();
		this.panel = panel;
	}

	protected String replaceUnitTemplate( JTable table, String template, int col) {

		String oldText = super.replaceUnitTemplate(table, template, col);

		if ( panel._adjustableFlow == null )
			return oldText;
		if ( ! panel._adjustableFlow.hasMultipleGateSettings() )
			return oldText;


		ClientApp app = ClientApp.app();
		int unitSystem = app.getClientUnitSystem();

		int param = panel._adjustableFlow.getGateSettingsParamId();

    	String newUnits = Parameter.getUnitsStringForSystem(param, unitSystem);
        // Only the first remaining template is replaced; e.g. a template left as "(%S)" becomes
        // the gate-setting units in parentheses.
        int i = oldText.indexOf("%S");
        if(i==-1) return oldText;
    	StringBuffer text = new StringBuffer(oldText);
        text.replace(i, i+2, newUnits);

        return text.toString();
	}



}
