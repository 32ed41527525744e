/*
 * A decimal field for the mixed-layer tolerance that records unit-system changes on the owning
 * ReservoirPanel and turns a parameter's value into display text through the panel's conversion
 * method.
 */
package hec.rss.wq.client.dispersionCoeff.client;

import hec.data.ParamDouble;
import hec.rss.wq.ui.TruncatedZerosDecimalField;

class ReservoirPanel$1
	extends TruncatedZerosDecimalField
{
	final ReservoirPanel panel;
	
	ReservoirPanel$1(ReservoirPanel panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void setDisplayUnitsSystem(int unitsSysId)
	{
		// _newUnitSystem is set before the superclass call and _prevSystemUsed only after it, so
		// during that call the panel holds both the previous and the new system.
		panel._newUnitSystem = unitsSysId;
		super.setDisplayUnitsSystem(unitsSysId);
		panel._prevSystemUsed = panel._newUnitSystem;
	}

	public void convertAndDisplayParamValue(ParamDouble param, int intIndex, int subIndex)
	{
		// The two index arguments are unused; the new text comes from the field's current text and
		// the parameter value.
		setText(panel.convertMixedLayerToleranceText(getText(), param.getValue()));
	}
}
