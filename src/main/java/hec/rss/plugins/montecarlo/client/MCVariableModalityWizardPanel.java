/*
 * Collects two independent choices as radio-button pairs, each pair in its own button group:
 * absolute versus relative, and constant versus seasonal distribution parameters. Button listeners
 * copy the choices into _isRelative and _isSeasonal, which isRelative and isSeasonal report along
 * with a read-only name field. When setVariableType has set type 3, choosing seasonal disables the
 * absolute option.
 */
package hec.rss.plugins.montecarlo.client;

import hec.gui.WizardPanel;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJPanel;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTextField;

public class MCVariableModalityWizardPanel extends WizardPanel {

	private RmaJTextField _variableNameField;
	private RmaJRadioButton _absoluteButton;
	private RmaJRadioButton _relativeButton;
	private RmaJPanel _referenceDependencyPanel;
	private RmaJPanel _timeDepencyPanel;
	private RmaJRadioButton _constantButton;
	private RmaJRadioButton _seasonalButton;
	/**
	 * Set by the reference buttons' handler; false matches the absolute button, which is selected
	 * at start.
	 */
	private boolean _isRelative=false;
	/**
	 * Set by the time buttons' handler; false matches the constant button, which is selected at
	 * start.
	 */
	private boolean _isSeasonal=false;
	/**
	 * Only the value 3 changes behaviour, in seasonalityRadioButtonAction; the value is 0 until
	 * setVariableType is called.
	 */
	private int _type;
	public static final String PANEL_NAME = "Variable Parameter Modality";

	public MCVariableModalityWizardPanel() {
		super(new GridBagLayout());
		buildPanel();
		addActionListeners();
	}

	/**
	 * Action listeners fire on clicks. Item listeners fire on every select and deselect, including
	 * calls to setSelected. Each handler reads the current button state, so either kind of event
	 * sets the same flags.
	 */
	private void addActionListeners() {
		_absoluteButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				referenceRadioButtonAction();
			}			
		});
		_relativeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				referenceRadioButtonAction();
		}});
		_constantButton.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				seasonalityRadioButtonAction();
		}});
		_seasonalButton.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				seasonalityRadioButtonAction();
			}			
		});
	}

	/**
	 * Builds the heading, the read-only name field and the two titled groups, each starting with
	 * its first button selected. It registers the button listeners itself.
	 */
	public void buildPanel() {
		JLabel selectLabel = new JLabel("Select Variable Parameters Modality");
		selectLabel.setFont(new Font(selectLabel.getFont().getName(),
				Font.BOLD, selectLabel.getFont().getSize()));
		GridBagConstraints gbConst = new GridBagConstraints();
		gbConst = new GridBagConstraints();
		gbConst.gridx = 0;
		gbConst.gridy = 0;
		gbConst.insets = new Insets(5, 5, 0, 0);
		gbConst.fill = GridBagConstraints.HORIZONTAL;
		gbConst.anchor = GridBagConstraints.WEST;
		add(selectLabel, gbConst);

		JPanel variablePanel = new JPanel(new GridBagLayout());
		gbConst = new GridBagConstraints();
		gbConst.gridx = 0;
		gbConst.gridy = 1;
		gbConst.gridwidth = 2;
		gbConst.weightx = 1.0;
		gbConst.fill = GridBagConstraints.HORIZONTAL;
		gbConst.anchor = GridBagConstraints.WEST;
		add(variablePanel, gbConst);

		JLabel variableLabel = new JLabel("Variable");
		gbConst = new GridBagConstraints();
		gbConst.gridx = 0;
		gbConst.gridy = 0;
		gbConst.insets = new Insets(5, 5, 0, 0);
		gbConst.fill = GridBagConstraints.NONE;
		gbConst.anchor = GridBagConstraints.WEST;
		variablePanel.add(variableLabel, gbConst);

		_variableNameField = new RmaJTextField();
		gbConst = new GridBagConstraints();
		gbConst.gridx = 1;
		gbConst.gridy = 0;
		gbConst.weightx = 1.0;
		gbConst.insets = new Insets(5, 5, 0, 5);
		gbConst.fill = GridBagConstraints.HORIZONTAL;
		gbConst.anchor = GridBagConstraints.WEST;
		variablePanel.add(_variableNameField, gbConst);
		_variableNameField.setEnabled(false);		
		
		_referenceDependencyPanel = new RmaJPanel(new GridBagLayout());
		_referenceDependencyPanel.setBorder(BorderFactory.createTitledBorder("Reference-Dependency"));

		gbConst = new GridBagConstraints();
		gbConst.gridx = 0;
		gbConst.gridy = 2;
		gbConst.weightx = 0.0;
		gbConst.weighty = 0.0;
		gbConst.anchor = GridBagConstraints.WEST;
		gbConst.fill = GridBagConstraints.NONE;
		gbConst.insets = RmaInsets.INSETS5500;
		add(_referenceDependencyPanel, gbConst);
		
		_absoluteButton = new RmaJRadioButton("Absolute Distribution Parameters (one variable)");
		gbConst = new GridBagConstraints();
		gbConst.gridx = 0;
		gbConst.gridy = 0;
		gbConst.anchor = GridBagConstraints.WEST;
		gbConst.insets = RmaInsets.INSETS0000 ;
		_referenceDependencyPanel.add(_absoluteButton, gbConst);
		_absoluteButton.setSelected(true);

		_relativeButton = new RmaJRadioButton("Relative Distribution Parameters (one or more variables)");
		gbConst = new GridBagConstraints();
		gbConst.gridx = 0;
		gbConst.gridy = 1;
		gbConst.anchor = GridBagConstraints.WEST;
		gbConst.insets = RmaInsets.INSETS0000 ;
		_referenceDependencyPanel.add(_relativeButton, gbConst);

		// A button group keeps the two buttons mutually exclusive.
		ButtonGroup buttons = new ButtonGroup();
		buttons.add(_absoluteButton);
		buttons.add(_relativeButton);
		
		_timeDepencyPanel = new RmaJPanel(new GridBagLayout());
		_timeDepencyPanel.setBorder(BorderFactory.createTitledBorder("Time-Dependency"));
		gbConst = new GridBagConstraints();
		gbConst.gridx = 0;
		gbConst.gridy = 3;
		gbConst.weightx = 1.0;
		gbConst.weighty = 1.0;
		gbConst.anchor = GridBagConstraints.WEST;
		gbConst.fill = GridBagConstraints.NONE;
		gbConst.insets = RmaInsets.INSETS5500;
		add(_timeDepencyPanel, gbConst);
		
		_constantButton = new RmaJRadioButton("Constant Distribution Parameters");
		gbConst = new GridBagConstraints();
		gbConst.gridx = 0;
		gbConst.gridy = 0;
		gbConst.anchor = GridBagConstraints.WEST;
		gbConst.insets = RmaInsets.INSETS0000 ;
		_timeDepencyPanel.add(_constantButton, gbConst);
		_constantButton.setSelected(true);

		_seasonalButton = new RmaJRadioButton("Seasonal Distribution Parameters");
		gbConst = new GridBagConstraints();
		gbConst.gridx = 0;
		gbConst.gridy = 1;
		gbConst.anchor = GridBagConstraints.WEST;
		gbConst.insets = RmaInsets.INSETS0000 ;
		_timeDepencyPanel.add(_seasonalButton, gbConst);

		// A separate group, so the time choice does not affect the reference choice.
		buttons = new ButtonGroup();
		buttons.add(_constantButton);
		buttons.add(_seasonalButton);		
		
		addActionListeners();
	}

	/**
	 * Every combination of choices is accepted.
	 */
	public boolean isValidPanel() {
		return true;
	}

	public String getPanelName() {
		return PANEL_NAME;
	}
	
	/**
	 * Shows the single name, or "Multiple Variables" for any other count, including an empty list.
	 */
	public void setVariableNames(List<String> names) {	
		if(names.size()==1)
			_variableNameField.setText(names.get(0));
		else
			_variableNameField.setText("Multiple Variables");				
	}	
	public void setVariableName(String name) {
		_variableNameField.setText(name);
	}	
	public void setVariableType(int type) {
		this._type=type;
	}
	public void setVariableNames(String name) {
		_variableNameField.setText(name);
	}	

	public String getVariableName() {
		return _variableNameField.getText();
	}	
	
	final void referenceRadioButtonAction(){
		if(_absoluteButton.isSelected()){
			setRelative(false);
		}else if(_relativeButton.isSelected()){
			setRelative(true);
		}
	}
	
	/**
	 * With type 3, seasonal disables the absolute button and constant enables it again. Only the
	 * enabled state changes; the current selection is left as it is.
	 */
	final void seasonalityRadioButtonAction(){
		if(_constantButton.isSelected()){
			setSeasonal(false);
			if(_type==3)
				_absoluteButton.setEnabled(true);	
		}else if(_seasonalButton.isSelected()){
			setSeasonal(true);
			if(_type==3)
				_absoluteButton.setEnabled(false);	
		}
	}

	private void setSeasonal(boolean isSeaonal) {
		_isSeasonal=isSeaonal;
	}

	public RmaJRadioButton getAbsoluteButton() {
		return _absoluteButton;
	}	

	public RmaJRadioButton getRelativeButton() {
		return _relativeButton;
	}
	/**
	 * True only when the absolute button is not selected and either the flag or the relative
	 * button says relative. A relative button selected without an action event therefore still
	 * counts.
	 */
	public boolean isRelative() {
		return (_isRelative || _relativeButton.isSelected()) && !_absoluteButton.isSelected();
	}
	protected void setRelative(boolean b){
		_isRelative=b;
	}

	public boolean isSeasonal() {
		return _isSeasonal;
	}
	
	public RmaJRadioButton getSeasonalButton() {
		return _seasonalButton;
	}

	public RmaJRadioButton getConstantButton() {
		return _constantButton;
	}	
}
