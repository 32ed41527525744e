/*
 * Shows a power plant's turbine operating limits as three check box and value rows (minimum flow,
 * minimum efficiency, maximum flow) and writes them back. fillPanel copies a PowerPlant's flags
 * and values into the controls and keeps that plant. verifyPanel rejects a checked box whose field
 * is undefined. savePanel writes every control back into the same plant. Each value field is
 * enabled only while its check box is selected, and flows are stored in the workspace unit system
 * but shown in the client's.
 */
package hec.rss.client;

import hec.appInterface.AppDaddy;
import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.gui.PanelSelectorCard;
import hec.rss.model.PowerPlant;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import rma.swing.DefaultJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJDecimalField;
import rma.util.RMAConst;

/**
 * This panel is responsible for showing and saving the information on turbine operating limits.
 * It takes a PowerPlant object as input and saves its information into a PowerPlant object.
 *
 */
public class OperatingLimitsPanel extends DefaultJPanel implements PanelSelectorCard {
	/**
	 * Titled group holding the minimum flow and minimum efficiency rows; it is added to this panel
	 * first, so it sits above _maximumOLPanel.
	 */
	private JPanel _minimumOLPanel;
	private RmaJCheckBox _restrictMinimumCheckBox;
	private RmaJDecimalField _restrictMinimumDecimalBox;
	private RmaJCheckBox _efficiencyReleaseCheckBox;
	private RmaJDecimalField _efficiencyReleaseDecimalBox;
	private JPanel _maximumOLPanel;
	private RmaJCheckBox _restrictMaximumCheckBox;
	private RmaJDecimalField _restrictMaximumDecimalBox;
	/**
	 * Plant from the last fillPanel call with a non-null argument; savePanel writes into it and
	 * returns false while it is still null.
	 */
	private PowerPlant _powerPlant;
	private JLabel _noteLabel;

	/**
	 * buildControls must run first, because setToolTip and addActionListeners dereference the
	 * check boxes and fields it creates.
	 */
	public OperatingLimitsPanel() {
		super( new GridBagLayout() );
		buildControls();
		setToolTip();
		addActionListeners();
	}

	/**
	 * One shared listener re-syncs all three fields whenever any check box is clicked, so a click
	 * on one box also re-applies the state of the others.
	 */
	private void addActionListeners() {
		ActionListener updateAction = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				updateTextBoxStatus();
			}
		};
		_restrictMaximumCheckBox.addActionListener( updateAction );
		_restrictMinimumCheckBox.addActionListener( updateAction );
		_efficiencyReleaseCheckBox.addActionListener( updateAction );
	}

	private void setToolTip(){
		_restrictMinimumDecimalBox.setToolTipText("Release no less than a specified minimum flow. The user will "
				+ "enter a minimum flow for the turbineand the PriroVan computational "
				+ "logic will not assign a release to that turbine less than the minimum "
				+ "flow. Note - flow for station service use (electrical power for the "
				+ "reservoir project or other bypass structures) should be accounted for "
				+ "separately.");
		_efficiencyReleaseDecimalBox.setToolTipText("Release water through a power plant only when the plant can operate "
				+ "within a limited efficiency band. The user will enter a minimum "
				+ "efficiency and PriroVan will not assign a release through the outlet that causes "
				+ "the plant to operate at less than the given efficiency");
		_restrictMaximumDecimalBox.setToolTipText("Release no more than a specified maximum flow.  The user will enter a "
				+ "maximum flow for the outlet and the PriroVan computational logic will "
				+ "not assign a release to that outlet greater than the maximum flow.  "
				+ "Although the outlets maximum capacity curve should be adequate to "
				+ "reflect a maximum release, the maximum turbine flow (flow used to "
				+ "generate power) may be less than the total outlet flow since a station "
				+ "service unit as well as other potential bypass structures may be included "
				+ "in the total flow capacity of a power plant).");
	}

	/**
	 * Lays out two titled groups stacked in this panel, each a grid of check box and value field
	 * rows. A single GridBagConstraints is reused for every add, so any setting not reassigned
	 * before an add carries over from the previous component.
	 */
	protected void buildControls() {

		////////////////////////////////////////////////////////
		// "Min Operating" panel
		_minimumOLPanel = new JPanel(new GridBagLayout());
		TitledBorder tb = BorderFactory.createTitledBorder("Minimum Operating Limits");
		_minimumOLPanel.setBorder(tb);
			
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		// REMAINDER makes each group fill a whole row of this panel, so the groups stack
		// vertically.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = RmaInsets.INSETS5050;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(_minimumOLPanel, gbc);
		
		_restrictMinimumCheckBox = new RmaJCheckBox("Restrict Power Release to at Least (%S):");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = RmaInsets.INSETS5050;
		gbc.fill = GridBagConstraints.NONE;
		_minimumOLPanel.add(_restrictMinimumCheckBox, gbc);
		
		_restrictMinimumDecimalBox = new RmaJDecimalField();
		// The flow is shown in the client's unit system; fillPanel and savePanel convert between
		// it and the workspace unit system.
		_restrictMinimumDecimalBox.setDisplayUnitsSystem( AppDaddy.getApp().getClientUnitSystem() );
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		// REMAINDER ends the row after the field, so the next check box starts a new row; weightx
		// 1.0 gives the field all the spare width while the check box keeps its preferred size.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5555;
		_minimumOLPanel.add( _restrictMinimumDecimalBox, gbc);
		_restrictMinimumCheckBox.setLabelFor(_restrictMinimumDecimalBox);
		 
		_efficiencyReleaseCheckBox = new RmaJCheckBox("Only Release for Power if Efficiency is at Least (%):");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = RmaInsets.INSETS5050;
		// fill is not reassigned here, so this check box inherits GridBagConstraints.HORIZONTAL
		// from the minimum flow field above it.
		_minimumOLPanel.add(_efficiencyReleaseCheckBox, gbc);
		
		_efficiencyReleaseDecimalBox = new RmaJDecimalField();
		// Efficiency is a plain percentage with no unit conversion, bounded to 0 through 100.
		_efficiencyReleaseDecimalBox.setMinValue(0.0);
		_efficiencyReleaseDecimalBox.setMaxValue(100.0);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.01;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5555;
		_minimumOLPanel.add(_efficiencyReleaseDecimalBox, gbc );
		
		////////////////////////////////////////////////////////
		// "Max Operating" panel
		_maximumOLPanel = new JPanel(new GridBagLayout());
		TitledBorder tb1 = BorderFactory.createTitledBorder("Maximum Operating Limits");
		_maximumOLPanel.setBorder(tb1);
			
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.0;
		// This group is the only component of the outer panel with non-zero weighty, so it takes
		// any extra height; with the NORTHWEST anchor and horizontal fill, both groups still sit
		// at the top.
		gbc.weighty = 0.01;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = RmaInsets.INSETS5050;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(_maximumOLPanel, gbc);
		
		_restrictMaximumCheckBox = new RmaJCheckBox("Restrict Power Release to No More Than (%S):        ");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = RmaInsets.INSETS5050;
		_maximumOLPanel.add(_restrictMaximumCheckBox, gbc);  // add _restrictMaximumCheckBox to GridBagLayout
		
		_restrictMaximumDecimalBox = new RmaJDecimalField();
		_restrictMaximumDecimalBox.setDisplayUnitsSystem( AppDaddy.getApp().getClientUnitSystem() );
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.001;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5555;
		_maximumOLPanel.add( _restrictMaximumDecimalBox, gbc );
		_restrictMaximumCheckBox.setLabelFor( _restrictMaximumDecimalBox );
		
		// Runs after all three fields exist, so each starts enabled or disabled to match its check
		// box's initial state.
		updateTextBoxStatus();
	}
	
	public String getTabname() {
		return "Operating Limits";
	}
	
	/**
	 * A null plant is ignored, leaving the controls and any previously filled plant unchanged.
	 * Stored flows are wrapped as flow ParamDoubles in the workspace unit system, so the field can
	 * show them in the client's units. A flow that RMAConst deems invalid is not set, so its field
	 * keeps whatever it showed before.
	 */
	public void fillPanel(PowerPlant powerPlant){
		if( powerPlant == null ) return;
		
		_powerPlant = powerPlant;
		_restrictMinimumCheckBox.setSelected( _powerPlant.isRestrictMinimum() );
		_restrictMaximumCheckBox.setSelected( _powerPlant.isRestrictMaximum() );
		_efficiencyReleaseCheckBox.setSelected( _powerPlant.isEfficiencyRelease() );
		if( RMAConst.isValidValue( _powerPlant.getRestrictMinimum()) ){
			_restrictMinimumDecimalBox.setValue( new ParamDouble( _powerPlant.getRestrictMinimum(), Parameter.PARAMID_FLOW, ClientApp.app().Workspace().getUnitSystem() ));
		}
		
		if( RMAConst.isValidValue( _powerPlant.getRestrictMaximum()) ){
			_restrictMaximumDecimalBox.setValue( new ParamDouble( _powerPlant.getRestrictMaximum(), Parameter.PARAMID_FLOW, ClientApp.app().Workspace().getUnitSystem() ));
		}
		
		// Efficiency is set with no validity check and no unit conversion.
		_efficiencyReleaseDecimalBox.setValue(_powerPlant.getEfficiencyRelease());
		// setSelected does not fire ActionEvents, so the shared listener never runs while filling,
		// and the enabled state must be refreshed here.
		updateTextBoxStatus();
	}
	
	@Override
	public boolean savePanel(){
		// Nothing has been filled yet, so there is no plant to write to.
		if( _powerPlant == null) return false;
		
		// Values are written even when their check box is cleared, so an unchecked limit keeps its
		// last entered number on the plant.
		_powerPlant.setIsRestrictMinimum( _restrictMinimumCheckBox.isSelected() );
		// The entered flow is converted to the workspace unit system before it is stored on the
		// plant.
		_powerPlant.setRestrictMinimum( _restrictMinimumDecimalBox.getParamValue().convertToUnitSystem( ClientApp.app().Workspace().getUnitSystem() ) );
		_powerPlant.setIsRestrictMaximum( _restrictMaximumCheckBox.isSelected() );
		_powerPlant.setRestrictMaximum( _restrictMaximumDecimalBox.getParamValue().convertToUnitSystem(ClientApp.app().Workspace().getUnitSystem()) );
		_powerPlant.setIsEfficiencyRelease(_efficiencyReleaseCheckBox.isSelected() );
		_powerPlant.setEfficiencyRelease(_efficiencyReleaseDecimalBox.getValue());
		return true;
	}
	
	/**
	 * Checks the minimum flow, maximum flow and efficiency rows in that order. It stops at the
	 * first checked box whose field holds RMAConst's undefined value, shows an error dialog for it
	 * and returns false. Rows whose box is unchecked are not examined.
	 */
	public boolean verifyPanel(){
		if( _restrictMinimumCheckBox.isSelected() && RMAConst.isUndefinedValue(_restrictMinimumDecimalBox.getValue())){
			JOptionPane.showMessageDialog(this, "Must specify a minimum power release (or uncheck the box).", "Missing Power Restriction", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if( _restrictMaximumCheckBox.isSelected() && RMAConst.isUndefinedValue(_restrictMaximumDecimalBox.getValue())){
			JOptionPane.showMessageDialog(this, "Must specify a maximum power release (or uncheck the box).", "Missing Power Restriction", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if(_efficiencyReleaseCheckBox.isSelected()&&RMAConst.isUndefinedValue(_efficiencyReleaseDecimalBox.getValue())){
			JOptionPane.showMessageDialog(this, "Must specify a minimum operating efficiency(or uncheck the box).", "Missing Power Efficiency", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Each field is editable only while its check box is selected; disabling a field does not
	 * clear its value.
	 */
	final void updateTextBoxStatus(){
		_restrictMinimumDecimalBox.setEnabled( _restrictMinimumCheckBox.isSelected());
		_restrictMaximumDecimalBox.setEnabled( _restrictMaximumCheckBox.isSelected() );
		_efficiencyReleaseDecimalBox.setEnabled(_efficiencyReleaseCheckBox.isSelected());
	}
	
}
