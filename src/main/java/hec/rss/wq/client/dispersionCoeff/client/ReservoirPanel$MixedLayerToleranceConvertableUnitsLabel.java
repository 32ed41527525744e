/*
 * A label for the mixed-layer tolerance that rewrites the units between parentheses in its text
 * into mass per area when they match an area unit.
 */
package hec.rss.wq.client.dispersionCoeff.client;

import hec.data.Parameter;

import rma.swing.RmaJLabel;

class ReservoirPanel$MixedLayerToleranceConvertableUnitsLabel
	extends RmaJLabel
{
	ReservoirPanel$MixedLayerToleranceConvertableUnitsLabel(String text)
	{
		super(text);
	}

	@Override
	public String getText()
	{
		// The stored text needs a '(' before the first ')'; anything after the ')' is dropped and
		// a ':' is appended.
		String text = super.getText();

		int openingBracketIndex = text.indexOf('(');
		int closingBracketIndex = text.indexOf(')');
		String unitString = "";
		if ((openingBracketIndex != -1) && (closingBracketIndex != -1))
		{
			unitString = text.substring(openingBracketIndex + 1, closingBracketIndex);
		}
		// If the units equal the area units for system 2 they get a "kgs/" prefix, for system 1
		// "lbs/"; for example "Tolerance (A)", where A is the system 2 area string, reads
		// "Tolerance (kgs/A):", and other units pass through unchanged.
		if (unitString.equalsIgnoreCase(Parameter.getUnitsStringForSystem(
			Parameter.PARAMID_AREA, 2)))
		{
			unitString = "kgs/" + unitString;
		}
		else if (unitString.equalsIgnoreCase(Parameter.getUnitsStringForSystem(
			Parameter.PARAMID_AREA, 1)))
		{
			unitString = "lbs/" + unitString;
		}
		return text
			.substring(0, openingBracketIndex) + "(" + unitString + "):";
	}
}
