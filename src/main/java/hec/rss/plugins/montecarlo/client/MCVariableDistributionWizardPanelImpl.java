/*
 * Abstract base for wizard panels that share one variable-name text field. setVariableNames shows
 * either a single name or a "Multiple Variables" placeholder.
 */
package hec.rss.plugins.montecarlo.client;

import hec.gui.WizardPanel;

import java.awt.GridBagLayout;
import java.util.List;

import rma.swing.RmaJTextField;

@SuppressWarnings("serial")
public abstract class MCVariableDistributionWizardPanelImpl extends WizardPanel
{
	protected RmaJTextField _variableNameField = new RmaJTextField();

	public MCVariableDistributionWizardPanelImpl()
	{
		super(new GridBagLayout());
	}
	
	public void setVariableNames(List<String> variableNames)
	{
		// Only a list of exactly one name shows that name, so an empty list also shows "Multiple
		// Variables".
		if (variableNames.size() == 1)
			_variableNameField.setText(variableNames.get(0));
		else
			_variableNameField.setText("Multiple Variables");
	}
	
	public void setVariableName(String variable)
	{
		_variableNameField.setText(variable);
	}
	
	public String getVariableName()
	{
		return _variableNameField.getText();
	}	
}
