/*
 * Builds a two-row form of labelled decimal fields, Min on row 0 and Max on row 1, in a
 * GridBagLayout grid with labels in column 0 and fields in column 1. setLeft and setRight take a
 * raw double and a parameter id. They wrap the value in a ParamDouble in the workspace unit system
 * with precision 2, then switch the field and its label to the frame's display unit system.
 * getLeft and getRight read the number back from each field's ParamDouble, so the pair round-trips
 * a min/max range through the fields.
 */
package hec.rss.plugins.montecarlo.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;

public class UniformDataPanel extends JPanel
{
	
	private RmaJDecimalField _leftField;
	private RmaJLabel _leftLabel;
	private RmaJDecimalField _rightField;
	private RmaJLabel _rightLabel;
	
	/**
	 * buildPanel adds every component with GridBagConstraints, so the GridBagLayout must be
	 * installed through the superclass constructor before it runs.
	 */
	public UniformDataPanel ()
	{
		super(new GridBagLayout());
		buildPanel();
	}
	
	private void buildPanel()
	{
		// The label text holds a %S placeholder, and setLeft later hands this label the display
		// unit system.
		_leftLabel = new RmaJLabel("Min (%S)");
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
        gbc.gridy = 0;
        // The label column gets zero horizontal weight and no fill, so any spare width goes to the
        // field column.
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
		add(_leftLabel, gbc);
		
		_leftField = new RmaJDecimalField();
		// Linking the label to the field lets the label's mnemonic move focus to the field and
		// tells accessibility tools which field the label names.
		_leftLabel.setLabelFor(_leftField);
		// Two decimals shown, matching the precision 2 that setLeft gives the ParamDouble it
		// builds.
		_leftField.setPrecision(2);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
        gbc.gridy = 0;
        // Weight 1.0 with horizontal fill makes the field stretch across the panel's spare width.
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5505;
		add(_leftField, gbc);

		
		_rightLabel = new RmaJLabel("Max (%S)");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
		add(_rightLabel, gbc);
		
		_rightField = new RmaJDecimalField();
		_rightLabel.setLabelFor(_rightField);
		_rightField.setPrecision(2);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5505;
		add(_rightField, gbc);
		
		
	}

	public double getRight() {
		// Reads the field's ParamDouble rather than its text, so the result is the number last set
		// or entered.
		ParamDouble paramDouble = _rightField.getParamValue();
		if (paramDouble.getValue() == Double.NEGATIVE_INFINITY)
			return Double.NEGATIVE_INFINITY;
		return paramDouble.getValue();
	}

	public double getLeft() {
		ParamDouble paramDouble = _leftField.getParamValue();
		if (paramDouble.getValue() == Double.NEGATIVE_INFINITY)
			return Double.NEGATIVE_INFINITY;
		return paramDouble.getValue();
	}

	public void setRight(double right, int paramId) {
		// The value is stored in the workspace unit system, while the field and label are then
		// told to show the frame's display unit system, which may differ.
		_rightField.setValue(new ParamDouble(right, paramId, ClientApp.Workspace().getUnitSystem(), 2));
		_rightField.setDisplayUnitsSystem(ClientApp.frame().getDisplayUnitSystem());
		_rightLabel.setDisplayUnitsSystem(ClientApp.frame().getDisplayUnitSystem());
	}

	public void setLeft(double left, int paramId) {
		_leftField.setValue(new ParamDouble(left, paramId, ClientApp.Workspace().getUnitSystem(), 2));
		_leftField.setDisplayUnitsSystem(ClientApp.frame().getDisplayUnitSystem());
		_leftLabel.setDisplayUnitsSystem(ClientApp.frame().getDisplayUnitSystem());
	}
	

}
