/*
 * Shows a titled choice between using the pool elevation and entering a fixed elevation, with the
 * elevation field enabled only while the elevation option is selected. Callers seed the panel
 * through the constructor or fillPanel and read the choice and number back through the two
 * getters.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;

import rma.swing.RmaInsets;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJPanel;
import rma.swing.RmaJRadioButton;

public class BedElevationPanel extends RmaJPanel{

	private RmaJRadioButton _usePoolElevationRadio;
	private RmaJRadioButton _elevationRadio;
	private RmaJDecimalField _elevationTextField;

	public BedElevationPanel(boolean usePoolElevation, double elevation){
		super(new GridBagLayout());
		buildControls();
		fillPanel(usePoolElevation, elevation);
	}

	/**
	 * Both radios are set explicitly and the enabled state is re-synced at the end, because
	 * setSelected does not fire the radios' action listeners. The number is wrapped as an
	 * elevation parameter in the workspace's unit system.
	 */
	public void fillPanel(boolean usePoolElevation, double elevation){
		_usePoolElevationRadio.setSelected(usePoolElevation);
		_elevationRadio.setSelected(!usePoolElevation);

		ClientApp.app();
		int	unitSystem = ClientApp.Workspace().getUnitSystem();
		_elevationTextField.setValue(new ParamDouble(elevation, Parameter.PARAMID_ELEV, unitSystem));
		radioSelectionChanged();
	}
	/**
	 * One constraints object is reused, with every setting restated per cell; REMAINDER ends a
	 * row, so the width-1 elevation radio and the field share a row.
	 */
	private void buildControls(){
		GridBagConstraints gbc = new GridBagConstraints();
		this.setBorder(BorderFactory.createTitledBorder("Bed Elevation at"));

		// build/add components by row/cell
		gbc.gridx = gbc.RELATIVE; gbc.gridy = gbc.RELATIVE; gbc.gridwidth = gbc.REMAINDER;
		gbc.weightx = 0.0; gbc.weighty = 0.0;
		gbc.anchor = gbc.WEST; gbc.fill = gbc.NONE;
		gbc.insets = RmaInsets.insets(5,5,0,5);
		this.add(new RmaJLabel("Device Location"), gbc);

		_usePoolElevationRadio = new RmaJRadioButton("Use Pool Elevation");
		_usePoolElevationRadio.setSelected(true);
		_usePoolElevationRadio.addActionListener(ae -> radioSelectionChanged());
		gbc.gridx = gbc.RELATIVE; gbc.gridy = gbc.RELATIVE; gbc.gridwidth = gbc.REMAINDER;
		gbc.weightx = 0.0; gbc.weighty = 0.0;
		gbc.anchor = gbc.WEST; gbc.fill = gbc.NONE;
		gbc.insets = RmaInsets.insets(5,5,0,5);
		this.add(_usePoolElevationRadio, gbc);

		_elevationRadio = new RmaJRadioButton("Elevation (%S)");
		_elevationRadio.setParameterId(Parameter.PARAMID_ELEV);
		_elevationRadio.addActionListener(ae -> radioSelectionChanged());
		gbc.gridx = gbc.RELATIVE; gbc.gridy = gbc.RELATIVE; gbc.gridwidth = 1;
		gbc.weightx = 0.0; gbc.weighty = 0.0;
		gbc.anchor = gbc.WEST; gbc.fill = gbc.NONE;
		gbc.insets = RmaInsets.insets(5,5,0,5);
		this.add(_elevationRadio, gbc);
		
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(_usePoolElevationRadio);
		buttonGroup.add(_elevationRadio);
		_elevationTextField = new RmaJDecimalField();
		// Starts disabled to match the pool option selected by default above.
		_elevationTextField.setEnabled(false);
		gbc.gridx = gbc.RELATIVE; gbc.gridy = gbc.RELATIVE; gbc.gridwidth = gbc.REMAINDER;
		gbc.weightx = 1.0; gbc.weighty = 0.0;
		gbc.anchor = gbc.WEST; gbc.fill = gbc.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5,5,0,5);
		this.add(_elevationTextField, gbc);
	}
	private void radioSelectionChanged(){
		_elevationTextField.setEnabled(_elevationRadio.isSelected());		
	}
	public boolean getUsePoolElevation(){
		return _usePoolElevationRadio.isSelected();
	}
	/**
	 * Returns the field's value whichever radio is selected, so callers should check
	 * getUsePoolElevation first.
	 */
	public double getElevation(){
		return _elevationTextField.getValue();
	}
}
