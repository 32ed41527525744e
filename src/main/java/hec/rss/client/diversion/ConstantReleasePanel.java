/*
 * Swing panel with one labelled decimal field that edits the release value of a ConstantRelease
 * rule. The constructor lays out the label and field, then seeds the field with a zero flow;
 * fillPanel later copies a rule's value into the field, and savePanel writes the field's number
 * back onto a rule.
 */
package hec.rss.client.diversion;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.rss.model.ConstantRelease;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;

public class ConstantReleasePanel extends JPanel {
	private RmaJDecimalField _constantText;

	public ConstantReleasePanel() {
		super(new GridBagLayout());
		buildControls();
		addListeners();
	}

	protected void buildControls() {
		GridBagConstraints gridBagConstraints1;
		GridBagConstraints gridBagConstraints2;

		final RmaJLabel consrDiversionLabel = new RmaJLabel("Constant Diversion(%S):"); //$NON-NLS-1$
		consrDiversionLabel.setDisplayedMnemonic('O');
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridwidth = 1;
		gridBagConstraints1.weightx = 0.0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(10, 20, 0, 0);
		add(consrDiversionLabel, gridBagConstraints1);

		_constantText = new RmaJDecimalField();
		consrDiversionLabel.setLabelFor(_constantText);
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 0;
		gridBagConstraints2.gridwidth = 1;
		gridBagConstraints2.weightx = 1.0D;
		gridBagConstraints2.weighty = 1.0D;
		gridBagConstraints2.ipadx = 40;
		gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints2.fill = GridBagConstraints.NONE;
		gridBagConstraints2.insets = new Insets(10, 3, 0, 0);
		add(_constantText, gridBagConstraints2);
	}

	protected void addListeners() {
		// Seeds the field with a zero flow in the workspace's current unit system, so it shows a
		// value before any rule is loaded.
		_constantText.setValue(
				new ParamDouble(0.0, Parameter.PARAMID_FLOW, ClientApp.Workspace().getUnitSystem()));
	}

	void fillPanel(ConstantRelease rule) {
		ParamDouble pd = new ParamDouble();
		rule.getReleaseValue(pd);
		// NEGATIVE_INFINITY is taken as "no value": the field then keeps what it already showed,
		// either the initial zero or the previously loaded rule's value.
		if (pd.getValue() != Double.NEGATIVE_INFINITY) _constantText.setValue(pd);
	}

	void savePanel(ConstantRelease rule) {
		// Only the plain number is passed to the rule; the unit carried by the field's ParamDouble
		// is not handed over.
		rule.setReleaseValue(_constantText.getParamValue().getValue());
	}

	public void clearPanel() {}

}
