/*
 * A decimal field for the stability critical value that records unit-system changes on the owning
 * ReservoirPanel and turns a parameter's value into display text through the panel's conversion
 * method.
 */
package hec.rss.wq.client.dispersionCoeff.client;

import hec.data.ParamDouble;
import hec.rss.wq.ui.TruncatedZerosDecimalField;

class ReservoirPanel$2
	extends TruncatedZerosDecimalField
{
	final ReservoirPanel panel;

	ReservoirPanel$2(ReservoirPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void setDisplayUnitsSystem(int unitsSysId)
	{
		// Same order as the other field: the new system is recorded first and becomes the previous
		// system only after the superclass call returns.
		panel._newUnitSystem = unitsSysId;
		super.setDisplayUnitsSystem(unitsSysId);
		panel._prevSystemUsed = panel._newUnitSystem;
	}

	public void convertAndDisplayParamValue(ParamDouble param, int intIndex, int subIndex)
	{
		setText(panel.convertStabilityECritText(getText(), param.getValue()));
	}
}
