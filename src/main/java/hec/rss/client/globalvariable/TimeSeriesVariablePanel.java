/*
 * Form for editing one time series global variable. addTopPanelComponents lays out a data-location
 * checkbox, a parameter-type combo and two card panels. handleUsageType, run whenever the
 * usage-type combo fires, flips those cards so output variables show a parameter-name field and a
 * time-step combo, while input variables show blank cards. fillPanel copies a
 * TimeSeriesGlobalVariable into the widgets and keeps it in _globalTS. savePanel later writes the
 * widgets back into that same object, and isValidPanel checks output fields before saving.
 */
package hec.rss.client.globalvariable;

import hec.data.Parameter;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.GlobalVariableType;
import hec.rss.model.globalvariable.TimeSeriesGlobalVariable;
import hec.rss.model.globalvariable.TimeStepType;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJLabel;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTextField;

public class TimeSeriesVariablePanel extends BaseGlobalVarPanel {

	/**
	 * Card panel holding a blank "Input" card and the "Output" parameter-name card. CardLayout
	 * shows the first card added, "Input", until handleUsageType switches it.
	 */
	private JPanel _parameterNamePanel;

	private RmaJComboBox<String> _parameterCombo;

	// output components
	private JPanel _paramOutputPanel;
	private RmaJTextField _outputParamField;


	private RmaJComboBox<String> _usageTypeCombo;
	private RmaJComboBox<TimeStepType> _timeStepSelectionCombo;
	
    /**
     * Variable being edited, set by fillPanel or setGlobalVar. While it is null, savePanel writes
     * nothing.
     */
    private TimeSeriesGlobalVariable _globalTS;
    private JPanel _timeStepCardPanel;

	public TimeSeriesVariablePanel(GlobalVariableEditor parent) {
		super(parent);
		// _usageTypeCombo must already have been assigned by addTopPanelComponents when this runs,
		// or the call throws a NullPointerException.
		addActionListeners();
	}

	@Override
	protected int usageTypeRemainder(){
		return -1;
	}
	@Override
	protected void addTopPanelComponents() {
		JPanel pan = getPanel();
		// Kept in a field so the listener, handleUsageType and isValidPanel can all read the
		// selection.
		_usageTypeCombo = getUsageTypeCombo();
		

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = .001;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;

		// add in the is data location 
		pan.add(_isDataLocationCheckBox, c);

		// Card names given here must match the literal strings used in handleUsageType, or show()
		// silently does nothing.
		_parameterNamePanel = new JPanel(new CardLayout());
		JPanel inputPanel = new JPanel();
		_paramOutputPanel = new JPanel(new GridBagLayout());
		addOutputParamComponents();

		c = new GridBagConstraints();
		_parameterNamePanel.add(inputPanel, "Input");
		_parameterNamePanel.add(_paramOutputPanel, "Output");

		RmaJLabel paramLabel = new RmaJLabel("Parameter Type:");
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		pan.add(paramLabel, c);

		String[] parameters = Parameter.getAvailableParameters();
		// Sorts the names into natural String order, so the combo lists them alphabetically.
		Arrays.parallelSort(parameters);
		_parameterCombo = new RmaJComboBox<>(parameters);
		_parameterCombo.setModifiable(true);
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = .001;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		pan.add(_parameterCombo, c);

		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS0000;
		pan.add(_parameterNamePanel, c);
		
		buildTimeStepComponents();
		
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		// The last row takes all spare vertical space (weighty 1), which keeps the rows above
		// packed at the top.
		c.weightx = 1;
		c.weighty = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.INSETS0000;
		pan.add(_timeStepCardPanel, c);
	}
	
	private void buildTimeStepComponents() {
		GridBagConstraints c = new GridBagConstraints();
		_timeStepCardPanel = new JPanel(new CardLayout());
		RmaJPanel timeStepPanel = new RmaJPanel(new GridBagLayout());
		RmaJLabel timestepCombo = new RmaJLabel("Time Step Selection: ");
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		timeStepPanel.add(timestepCombo, c);

		// Lists every TimeStepType constant in declaration order.
		_timeStepSelectionCombo = new RmaJComboBox<>(TimeStepType.values());
		_timeStepSelectionCombo.setModifiable(true);
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0.001;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		timeStepPanel.add(_timeStepSelectionCombo, c);

		// The blank card hides the time-step combo for input variables. "timeStep" was added
		// first, so it shows until handleUsageType runs.
		JPanel emptyPanel = new JPanel();
		_timeStepCardPanel.add(timeStepPanel, "timeStep");
		_timeStepCardPanel.add(emptyPanel, "emptyTimeStep");
	}

	private void addOutputParamComponents() {
		GridBagConstraints c = new GridBagConstraints();

		RmaJLabel outputParamLabel = new RmaJLabel("Parameter Name:");
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		_paramOutputPanel.add(outputParamLabel, c);

		_outputParamField = new RmaJTextField("", 20);

		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0.01;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		_paramOutputPanel.add(_outputParamField, c);

	}

	protected void handleUsageType() {

		// Compares the selection's text with "Input"; anything else, such as "Output", shows the
		// output cards. With no selection, both panels keep their current cards.
		CardLayout c1 = (CardLayout) _parameterNamePanel.getLayout();
		CardLayout c2 = (CardLayout) _timeStepCardPanel.getLayout();

		if (_usageTypeCombo.getSelectedItem() != null) {
			if ("Input".equals(_usageTypeCombo.getSelectedItem().toString())) {
				c1.show(_parameterNamePanel, "Input");
				c2.show(_timeStepCardPanel, "emptyTimeStep");
			} else {
				c1.show(_parameterNamePanel, "Output");
				c2.show(_timeStepCardPanel, "timeStep");
			}
		}
	}

	@Override
	protected void fillPanel(GlobalVariable globalVar) {
		// For any other variable type, the widgets and _globalTS stay as they were, but the
		// modified flag is still cleared below.
		if (globalVar instanceof TimeSeriesGlobalVariable) {
			_globalTS = (TimeSeriesGlobalVariable) globalVar;
			_isDataLocationCheckBox.setSelected(_globalTS.getIsDataLocation());
			setInput(_globalTS.isInput());
			setDescriptionPanel(globalVar.getName(), globalVar.getDescription());

			_outputParamField.setText(_globalTS.getParameter());
			// Clearing the selection first means a stored type that matches no entry leaves the
			// combo at index -1 instead of keeping the previous variable's type. isValidPanel then
			// flags -1 for outputs.
			_parameterCombo.setSelectedIndex(-1);
			_parameterCombo.setSelectedItem(_globalTS.getParameterType());
			_timeStepSelectionCombo.setSelectedItem(_globalTS.getTimeStepType());
		}
		// The widgets were set in code, so loading must not count as an unsaved user edit.
		setModified(false);
	}

	@Override
	protected void savePanel() {

		if (_globalTS != null) {
			_globalTS.setName(getDescriptionPanel().getName());
			_globalTS.setDescription(getDescriptionPanel().getDescription());
			_globalTS.setInput(isInput());
			_globalTS.setParameter(_outputParamField.getText());
			// With no selection, the variable keeps its earlier parameter type instead of being
			// overwritten with null.
			if(_parameterCombo.getSelectedItem() != null) {
				_globalTS.setParameterType(_parameterCombo.getSelectedItem().toString());
			}
			// Saved for every usage type, even though its card is hidden for inputs.
			_globalTS.setTimeStepType((TimeStepType) _timeStepSelectionCombo.getSelectedItem());
			_globalTS.setIsDataLocation(isDataLocationSelected());
		}
		setModified(false);

	}

	/**
	 * Only swaps the target object and leaves the widgets untouched. A later savePanel writes the
	 * current widget values into p.
	 */
	public void setGlobalVar(TimeSeriesGlobalVariable p) {
		if (_globalTS != p) {
			_globalTS = p;
		}

	}

	private void addActionListeners() {
		_usageTypeCombo.addActionListener(evt -> handleUsageType());
	}

	@Override
	protected boolean isValidPanel() {
		
		// Only outputs are checked, and inputs always pass. The type is tested before the name, so
		// one message appears at a time. Example: no type and a blank name gives "Please select a
		// Parameter Type".
		if("Output".equals(_usageTypeCombo.getSelectedItem())) {
			String message = null;
			if(_parameterCombo.getSelectedIndex() == -1) {
				message = "Please select a Parameter Type";
			} else if(_outputParamField.getText().trim().isEmpty()) {
				message = "Please enter a Parameter Name";
			}
			if(message != null) {
				JOptionPane.showMessageDialog(this, message,  "Missing Data", JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
		}
		return true;
	}

	@Override
	protected String getTypeString() {
		return GlobalVariableType.TIME_SERIES.toString();
	}
}
