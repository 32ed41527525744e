/*
 * A wizard page where the user sets how one Monte Carlo output variable is tested: which statistic
 * to take, an optional flag threshold with a comparison operator, optional convergence settings,
 * and a list of values of interest. setVariable or fillEditPanel picks the MCOutputVariable to
 * edit and fillPanel copies its settings into the controls. getOutputVariable later writes the
 * control state back into that same held object and returns it. Checkbox listeners keep the
 * dependent fields enabled only while their box is ticked. Choosing the "Volume" statistic retags
 * the threshold with a storage or energy parameter.
 */
package hec.rss.plugins.montecarlo.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.gui.WizardPanel;
import hec.rss.model.Element;
import hec.rss.model.RssAlt;
import hec.rss.model.RssModelVariableSet;
import hec.rss.plugins.montecarlo.model.MCOutputVariable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.util.DoubleArray;

public class OutputVarTestWizardPanel extends WizardPanel
{
	/**
	 * the name of this panel.
	 */
	public static final String PANEL_NAME = "Test Criterion";
	/**
	 * Threshold for the flag test; its ParamDouble is rebuilt whenever the variable or the
	 * statistic changes.
	 */
	private RmaJDecimalField _testValueField;

	/**
	 * Starts with three statistics; fillPanel appends or removes a fourth, "Volume", depending on
	 * the variable's parameter.
	 */
	private JComboBox<String> _statComboBox;
	private JComboBox<String> _testComboBox;
	/**
	 * Ticking this enables the operator combo and the threshold field through flagCheckAction.
	 */
	private JCheckBox _flagCheckBox;
	/**
	 * Caption for the threshold field; its display unit system is set again each time the
	 * threshold is rebuilt.
	 */
	private RmaJLabel _valueLabel;

	/**
	 * Read-only display name, filled by setVariableName or fillEditPanel, never by the user.
	 */
	private RmaJTextField _variableNameField;
	/**
	 * Limited to 0 to 100 because the value is a percentage.
	 */
	private RmaJDecimalField _confidenceField;
	private RmaJDecimalField _toleranceField;
	private RmaJTable _valuesTable;
	private JCheckBox _convergenceCheckBox;

	/**
	 * Variable being edited; getOutputVariable mutates and returns this same instance rather than
	 * a new one.
	 */
	private MCOutputVariable _variable;
	/**
	 * Owning dialog, used to reach its location panel for the current time-series and
	 * model-variable selection.
	 */
	private OutputVarWizardDialog _parent;

	/**
	 * Creates new form OutputVarTestWizardPanel.
	 */
	public OutputVarTestWizardPanel(OutputVarWizardDialog dialog)
	{
		super(new GridBagLayout());
		_parent = dialog;
		// Controls must exist before any setVariable or fillPanel call, since those write straight
		// into the fields.
		buildControls();
	}

	/**
	 * Lays out the top-level grid: row 0 holds the variable name across three columns, column 0
	 * rows 1 to 5 hold the statistic, flag and convergence sections, and column 1 holds the values
	 * table spanning rows 1 to 5.
	 */
	private void buildControls()
	{
		/**
		 * Variable Name Panels
		 */
		JPanel varNamePanel = new JPanel(new GridBagLayout());
		GridBagConstraints varNamePanelLayout = new GridBagConstraints();
		varNamePanelLayout.gridx = 0;
		varNamePanelLayout.gridy = 0;
		varNamePanelLayout.gridwidth = 3;
		varNamePanelLayout.anchor = GridBagConstraints.WEST;
		varNamePanelLayout.fill = GridBagConstraints.HORIZONTAL;
		varNamePanelLayout.insets = RmaInsets.insets(0, 0, 0, 0);
		add(varNamePanel, varNamePanelLayout);
		JLabel varNameLabel = new JLabel("Variable");
		GridBagConstraints varNameLabelLayout = new GridBagConstraints();
		varNameLabelLayout.gridx = 0;
		varNameLabelLayout.gridy = 0;
		varNameLabelLayout.insets = new Insets(5, 5, 5, 5);
		varNameLabelLayout.fill = GridBagConstraints.NONE;
		varNameLabelLayout.anchor = GridBagConstraints.WEST;
		varNamePanel.add(varNameLabel, varNameLabelLayout);
		_variableNameField = new RmaJTextField();
		GridBagConstraints variableNameFieldLayout = new GridBagConstraints();
		variableNameFieldLayout.gridx = 1;
		variableNameFieldLayout.gridy = 0;
		variableNameFieldLayout.weightx = 1.0;
		variableNameFieldLayout.insets = new Insets(5, 5, 5, 5);
		variableNameFieldLayout.fill = GridBagConstraints.HORIZONTAL;
		variableNameFieldLayout.anchor = GridBagConstraints.WEST;
		varNamePanel.add(_variableNameField, variableNameFieldLayout);
		// Disabled so the name can only be set in code.
		_variableNameField.setEnabled(false);
		/**
		 * Statistic Combo Box Panel
		 */
		JPanel statComboBoxPanel = new JPanel(new GridBagLayout());
		GridBagConstraints statComboBoxPanelLayout = new GridBagConstraints();
		statComboBoxPanelLayout.gridx = 0;
		statComboBoxPanelLayout.gridy = 1;
		statComboBoxPanelLayout.anchor = GridBagConstraints.WEST;
		statComboBoxPanelLayout.fill = GridBagConstraints.NONE;
		statComboBoxPanelLayout.insets = RmaInsets.INSETS0000;
		add(statComboBoxPanel, statComboBoxPanelLayout);
		JLabel statLabel = new JLabel("Statistic");
		GridBagConstraints statLabelLayout = new GridBagConstraints();
		statLabelLayout.gridx = 0;
		statLabelLayout.gridy = 0;
		statLabelLayout.insets = new Insets(5, 5, 5, 5);
		statLabelLayout.fill = GridBagConstraints.NONE;
		statLabelLayout.anchor = GridBagConstraints.WEST;
		statComboBoxPanel.add(statLabel, statLabelLayout);
		_statComboBox = new JComboBox<String>(new String[] { "Maximum", "Minimum", "Mean" });
		// The listener also runs when code changes the selection, for example fillPanel's
		// setSelectedItem, not only on user clicks.
		_statComboBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent actionEvent)
			{
				statComboBoxAction();
			}
		});
		GridBagConstraints statComboBoxLayout = new GridBagConstraints();
		statComboBoxLayout.gridx = 1;
		statComboBoxLayout.gridy = 0;
		statComboBoxLayout.ipadx = 100;
		statComboBoxLayout.insets = new Insets(5, 5, 0, 0);
		statComboBoxLayout.fill = GridBagConstraints.HORIZONTAL;
		statComboBoxLayout.anchor = GridBagConstraints.WEST;
		statComboBoxPanel.add(_statComboBox, statComboBoxLayout);
		/**
		 * Flag Check Box Panel
		 */
		_flagCheckBox = new JCheckBox("Flag");
		_flagCheckBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent actionEvent)
			{
				flagCheckAction();
			}
		});
		GridBagConstraints flagCheckBoxLayout = new GridBagConstraints();
		flagCheckBoxLayout.gridx = 0;
		flagCheckBoxLayout.gridy = 2;
		flagCheckBoxLayout.gridwidth = 2;
		flagCheckBoxLayout.weightx = 0.0;
		flagCheckBoxLayout.insets = new Insets(5, 5, 5, 0);
		flagCheckBoxLayout.fill = GridBagConstraints.NONE;
		flagCheckBoxLayout.anchor = GridBagConstraints.WEST;
		add(_flagCheckBox, flagCheckBoxLayout);
		/**
		 * Flag Condition Panel
		 */
		JPanel flagConditionPanel = new JPanel(new GridBagLayout());
		flagConditionPanel.setBorder(BorderFactory.createTitledBorder("Flag Condition"));
		GridBagConstraints flagConditionPanelLayout = new GridBagConstraints();
		flagConditionPanelLayout.gridx = 0;
		flagConditionPanelLayout.gridy = 3;
		flagConditionPanelLayout.weightx = 0.0;
		flagConditionPanelLayout.weighty = 0.0;
		flagConditionPanelLayout.anchor = GridBagConstraints.WEST;
		flagConditionPanelLayout.fill = GridBagConstraints.BOTH;
		flagConditionPanelLayout.insets = RmaInsets.INSETS5500;
		add(flagConditionPanel, flagConditionPanelLayout);
		JLabel testConditionLabel = new JLabel("Test");
		GridBagConstraints testConditionLabelLayout = new GridBagConstraints();
		testConditionLabelLayout.gridx = 0;
		testConditionLabelLayout.gridy = 0;
		testConditionLabelLayout.weightx = 0.0;
		testConditionLabelLayout.weighty = 0.0;
		testConditionLabelLayout.anchor = GridBagConstraints.WEST;
		testConditionLabelLayout.fill = GridBagConstraints.NONE;
		testConditionLabelLayout.insets = RmaInsets.INSETS5555;
		flagConditionPanel.add(testConditionLabel, testConditionLabelLayout);
		_testComboBox = new JComboBox<String>(new String[] { "<", ">", "=" });
		GridBagConstraints testComboBoxLayout = new GridBagConstraints();
		testComboBoxLayout.gridx = 1;
		testComboBoxLayout.gridy = 0;
		testComboBoxLayout.weightx = 0.0;
		testComboBoxLayout.weighty = 0.0;
		testComboBoxLayout.ipadx = 50;
		testComboBoxLayout.anchor = GridBagConstraints.WEST;
		testComboBoxLayout.fill = GridBagConstraints.NONE;
		testComboBoxLayout.insets = RmaInsets.INSETS5555;
		flagConditionPanel.add(_testComboBox, testComboBoxLayout);
		// The caption gets its display unit system from fillPanel and statComboBoxAction.
		_valueLabel = new RmaJLabel("Threshold (%S)");
		GridBagConstraints valueLabelLayout = new GridBagConstraints();
		valueLabelLayout.gridx = 0;
		valueLabelLayout.gridy = 1;
		valueLabelLayout.anchor = GridBagConstraints.WEST;
		valueLabelLayout.fill = GridBagConstraints.NONE;
		valueLabelLayout.insets = RmaInsets.INSETS5555;
		flagConditionPanel.add(_valueLabel, valueLabelLayout);
		_testValueField = new RmaJDecimalField();
		_valueLabel.setLabelFor(_testValueField);
		GridBagConstraints testValueFieldLayout = new GridBagConstraints();
		testValueFieldLayout.gridx = 1;
		testValueFieldLayout.gridy = 1;
		testValueFieldLayout.weighty = 1.0;
		testValueFieldLayout.weightx = 1.0;
		testValueFieldLayout.ipadx = 100;
		testValueFieldLayout.anchor = GridBagConstraints.WEST;
		testValueFieldLayout.fill = GridBagConstraints.NONE;
		testValueFieldLayout.insets = RmaInsets.INSETS5555;
		flagConditionPanel.add(_testValueField, testValueFieldLayout);
		/**
		 * Convergence check box
		 */
		_convergenceCheckBox = new JCheckBox("Convergence");
		_convergenceCheckBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent actionEvent)
			{
				convergenceCheckAction();
			}
		});
		GridBagConstraints convergenceCheckBoxLayout = new GridBagConstraints();
		convergenceCheckBoxLayout.gridx = 0;
		convergenceCheckBoxLayout.gridy = 4;
		convergenceCheckBoxLayout.gridwidth = 2;
		convergenceCheckBoxLayout.weightx = 0.0;
		convergenceCheckBoxLayout.insets = new Insets(5, 5, 5, 0);
		convergenceCheckBoxLayout.fill = GridBagConstraints.NONE;
		convergenceCheckBoxLayout.anchor = GridBagConstraints.WEST;
		add(_convergenceCheckBox, convergenceCheckBoxLayout);
		/**
		 * Convergence Condition Panel
		 */
		JPanel convergenceConditionPanel = new JPanel(new GridBagLayout());
		convergenceConditionPanel.setBorder(BorderFactory.createTitledBorder("Convergence Condition"));
		GridBagConstraints convergencePanelLayout = new GridBagConstraints();
		convergencePanelLayout.gridx = 0;
		convergencePanelLayout.gridy = 5;
		convergencePanelLayout.anchor = GridBagConstraints.WEST;
		convergencePanelLayout.fill = GridBagConstraints.BOTH;
		convergencePanelLayout.insets = RmaInsets.INSETS5500;
		add(convergenceConditionPanel, convergencePanelLayout);
		JLabel confidenceLabel = new JLabel("Confidence (%)");
		GridBagConstraints confidenceLabelLayout = new GridBagConstraints();
		confidenceLabelLayout.gridx = 0;
		confidenceLabelLayout.gridy = 0;
		confidenceLabelLayout.weightx = 0.0;
		confidenceLabelLayout.weighty = 0.0;
		confidenceLabelLayout.anchor = GridBagConstraints.WEST;
		confidenceLabelLayout.fill = GridBagConstraints.NONE;
		confidenceLabelLayout.insets = RmaInsets.INSETS5555;
		convergenceConditionPanel.add(confidenceLabel, confidenceLabelLayout);
		_confidenceField = new RmaJDecimalField();
		// Same 0 to 100 percentage range as the tolerance field below.
		_confidenceField.setMaxValue(100.0);
		_confidenceField.setMinValue(0.0);
		GridBagConstraints confidenceFieldLayout = new GridBagConstraints();
		confidenceFieldLayout.gridx = 1;
		confidenceFieldLayout.gridy = 0;
		confidenceFieldLayout.ipadx = 100;
		confidenceFieldLayout.weightx = 0.0;
		confidenceFieldLayout.weighty = 0.0;
		confidenceFieldLayout.anchor = GridBagConstraints.WEST;
		confidenceFieldLayout.fill = GridBagConstraints.NONE;
		confidenceFieldLayout.insets = RmaInsets.INSETS5555;
		convergenceConditionPanel.add(_confidenceField, confidenceFieldLayout);
		JLabel toleranceLabel = new JLabel("Tolerence (%)");
		GridBagConstraints toleranceLabelLayout = new GridBagConstraints();
		toleranceLabelLayout.gridx = 0;
		toleranceLabelLayout.gridy = 1;
		toleranceLabelLayout.weightx = 0.0;
		toleranceLabelLayout.weighty = 0.0;
		toleranceLabelLayout.anchor = GridBagConstraints.WEST;
		toleranceLabelLayout.fill = GridBagConstraints.NONE;
		toleranceLabelLayout.insets = RmaInsets.INSETS5555;
		convergenceConditionPanel.add(toleranceLabel, toleranceLabelLayout);
		_toleranceField = new RmaJDecimalField();
		_toleranceField.setMaxValue(100.0);
		_toleranceField.setMinValue(0.0);
		GridBagConstraints toleranceFieldLayout = new GridBagConstraints();
		toleranceFieldLayout.gridx = 1;
		toleranceFieldLayout.gridy = 1;
		toleranceFieldLayout.weighty = 1.0;
		toleranceFieldLayout.weightx = 1.0;
		toleranceFieldLayout.ipadx = 100;
		toleranceFieldLayout.anchor = GridBagConstraints.WEST;
		toleranceFieldLayout.fill = GridBagConstraints.NONE;
		toleranceFieldLayout.insets = RmaInsets.INSETS5555;
		convergenceConditionPanel.add(_toleranceField, toleranceFieldLayout);
		/**
		 * Values of Interest Table Panel
		 */
		JPanel valuesPanel = new JPanel(new GridBagLayout());
		valuesPanel.setBorder(BorderFactory.createTitledBorder("Values of Interest"));
		GridBagConstraints valuesPanelLayout = new GridBagConstraints();
		valuesPanelLayout.gridx = 1;
		valuesPanelLayout.gridy = 1;
		valuesPanelLayout.gridheight = 5;
		valuesPanelLayout.gridwidth = 1;
		valuesPanelLayout.weighty = 1.0;
		valuesPanelLayout.weightx = 1.0;
		valuesPanelLayout.anchor = GridBagConstraints.WEST;
		valuesPanelLayout.fill = GridBagConstraints.BOTH;
		// The large right inset keeps the values table from stretching to the panel's right edge.
		valuesPanelLayout.insets = new Insets(5, 5, 5, 200);
		add(valuesPanel, valuesPanelLayout);
		// The header is replaced in fillPanel with the variable's parameter name, and the column
		// parameter is set there too.
		_valuesTable = new RmaJTable(this, new String[] { "Flow (%S)" });
		_valuesTable.setDoubleCellEditor(0);
		_valuesTable.setUnitsHeaderRenderer();
		GridBagConstraints valuesTableLayout = new GridBagConstraints();
		valuesTableLayout.gridx = 0;
		valuesTableLayout.gridy = 0;
		valuesTableLayout.weighty = 1.0;
		valuesTableLayout.weightx = 1.0;
		valuesTableLayout.anchor = GridBagConstraints.WEST;
		valuesTableLayout.fill = GridBagConstraints.BOTH;
		valuesTableLayout.insets = RmaInsets.INSETS5505;
		valuesPanel.add(_valuesTable.getScrollPane(), valuesTableLayout);
		// Ten blank rows give the user room to type values before any variable is loaded.
		_valuesTable.appendRows(10);
	}

	public void setVariableName(String name)
	{
		_variableNameField.setText(name);
	}

	/**
	 * A null argument creates a fresh variable from the location panel's current time-series and
	 * model-variable selection, so that selection must already exist. An MCOutputVariable is
	 * edited in place. Any other type is ignored, leaving the previous variable and controls
	 * unchanged.
	 */
	public void setVariable(Object obj)
	{
		if (obj == null)
		{
			_variable = new MCOutputVariable(_parent.getLocationPanel().getSelectedTSProxy().getName(),
				_parent.getLocationPanel().getSelectedModelVariable().getType(),
				_parent.getLocationPanel().getSelectedModelVariable().getParamId());
			fillPanel(_variable);
		}
		else if (obj instanceof MCOutputVariable)
		{
			_variable = (MCOutputVariable) obj;
			fillPanel(_variable);
		}
	}

	/**
	 * Copies a variable's settings into the controls; null input changes nothing. Each checkbox is
	 * set before its enable action runs, so the dependent fields match the loaded state.
	 */
	public void fillPanel(MCOutputVariable outputVariable)
	{
		if (outputVariable == null)
		{
			return;
		}
		_flagCheckBox.setSelected(outputVariable.hasTest());
		_testComboBox.setSelectedItem(outputVariable.getTestOp());
		_testValueField.clearPerformed();
		// The threshold is tagged with the variable's own parameter and the workspace unit system;
		// the display unit system comes from the frame.
		ParamDouble newValue = new ParamDouble();
		newValue.setValue(outputVariable.getTestVal());
		newValue.setParameterId(outputVariable.getParamId());
		newValue.setUnitSystem(ClientApp.Workspace().getUnitSystem());
		_testValueField.setValue(newValue);
		_testValueField.setDisplayUnitsSystem(ClientApp.frame().getDisplayUnitSystem());
		_valueLabel.setDisplayUnitsSystem(ClientApp.frame().getDisplayUnitSystem());
		// "Volume" is only offered for flow and power variables
		if ((RssModelVariableSet.getParamName(outputVariable.getModelVariableId()).contains("Flow"))
			|| (RssModelVariableSet.getParamName(outputVariable.getModelVariableId()).contains("Power")))
		{
			if (_statComboBox.getItemCount() != 4)
			{
				_statComboBox.addItem("Volume");
			}
		}
		else
		{
			if (_statComboBox.getItemCount() == 4)
			{
				_statComboBox.removeItem("Volume");
			}
		}
		// Selecting the statistic can fire statComboBoxAction, which reads _variable. Both
		// setVariable and fillEditPanel assign _variable before calling here. If "Volume" is
		// chosen, that action retags the threshold set just above.
		_statComboBox.setSelectedItem(outputVariable.getStatistic());
		flagCheckAction();
		_convergenceCheckBox.setSelected(outputVariable.hasConv());
		_toleranceField.setValue(outputVariable.getRelTol());
		_confidenceField.setValue(outputVariable.getConfidence());
		convergenceCheckAction();
		// For a flow variable the header becomes "Flow (%S)".
		_valuesTable.setColumnLabel(0, RssModelVariableSet.getParamName(outputVariable.getModelVariableId()) + " (%S)");
		int[] paramIds = new int[1];
		paramIds[0] = outputVariable.getParamId();
		// One parameter id per table column; the table has a single column.
		_valuesTable.setColumnParameters(paramIds);
		_valuesTable.setDisplayUnitsSystem(ClientApp.frame().getDisplayUnitSystem());
		// Table values keep the variable's own parameter even when "Volume" is selected.
		setTableValues(outputVariable.getUsrCdfVals(), outputVariable.getParamId());
	}

	@Override
	public String getPanelName()
	{
		return PANEL_NAME;
	}

	/**
	 * Always reports the page as valid, so the wizard never blocks here.
	 */
	@Override
	public boolean isValidPanel()
	{
		return true;
	}

	/**
	 * Runs from the checkbox listener and from fillPanel; the enabled state simply mirrors the
	 * checkbox.
	 */
	public void flagCheckAction()
	{
		if (_flagCheckBox.isSelected())
		{
			_testComboBox.setEnabled(true);
			_testValueField.setEnabled(true);
		}
		else
		{
			_testComboBox.setEnabled(false);
			_testValueField.setEnabled(false);
		}
	}

	/**
	 * Same pattern as flagCheckAction, applied to the tolerance and confidence fields.
	 */
	public void convergenceCheckAction()
	{
		if (_convergenceCheckBox.isSelected())
		{
			_toleranceField.setEnabled(true);
			_confidenceField.setEnabled(true);
		}
		else
		{
			_toleranceField.setEnabled(false);
			_confidenceField.setEnabled(false);
		}
	}

	/**
	 * Switches the threshold units to storage or energy when "Volume" is selected.
	 */
	final void statComboBoxAction()
	{
		// Saves the number currently typed so the rebuilt field shows the same value under its new
		// parameter.
		if (_testValueField.getParamValue() != null)
		{
			_variable.setTestVal(_testValueField.getParamValue().getValue());
		}
		int paramId = _variable.getParamId();
		// Identity comparison works here because the combo item and this literal are the same
		// interned string constant. For a flow variable, "Volume" picks the storage parameter and
		// for a power variable the energy parameter. Every other case keeps the variable's own
		// parameter.
		if (_statComboBox.getSelectedItem() == "Volume")
		{
			if (RssModelVariableSet.getParamName(_variable.getModelVariableId()).contains("Flow"))
			{
				paramId = Parameter.PARAMID_STOR;
			}
			else if (RssModelVariableSet.getParamName(_variable.getModelVariableId()).contains("Power"))
			{
				paramId = Parameter.PARAMID_ENERGY;
			}
		}
		ParamDouble newValue = new ParamDouble();
		newValue.setValue(_variable.getTestVal());
		newValue.setParameterId(paramId);
		newValue.setUnitSystem(ClientApp.Workspace().getUnitSystem());
		_testValueField.setValue(newValue);
		_testValueField.setDisplayUnitsSystem(ClientApp.frame().getDisplayUnitSystem());
		_valueLabel.setDisplayUnitsSystem(ClientApp.frame().getDisplayUnitSystem());
	}

	/**
	 * Returns null if no variable was ever loaded. Otherwise it overwrites every setting from the
	 * controls, keeping the old test value if the threshold field is empty. The stored statistic
	 * may be "Volume".
	 */
	public MCOutputVariable getOutputVariable()
	{
		if (_variable == null)
		{
			return null;
		}
		_variable.setStatistic((String) _statComboBox.getSelectedItem());
		_variable.setTest(_flagCheckBox.isSelected());
		_variable.setTestOp((String) _testComboBox.getSelectedItem());
		if (_testValueField.getParamValue() != null)
		{
			_variable.setTestVal(_testValueField.getParamValue().getValue());
		}
		_variable.setConv(_convergenceCheckBox.isSelected());
		_variable.setRelTol(_toleranceField.getValue());
		_variable.setConfidence(_confidenceField.getValue());
		// Values of interest are stored sorted ascending, whatever order the user typed them in.
		_variable.setUsrCdfVals(getTableValues());
		return _variable;
	}

	public String getVariableName()
	{
		return _variableNameField.getText();
	}

	/**
	 * Collects the non-empty numeric cells of the single column into a sorted array.
	 */
	private double[] getTableValues()
	{
		// Commits any cell still being edited, so a value the user has not confirmed with Enter is
		// still counted.
		_valuesTable.commitEdit(true);
		DoubleArray valueList = new DoubleArray();
		for (int i = 0; i < _valuesTable.getRowCount(); i++)
		{
			// Null cells, blank strings and negative-infinity values are skipped. Text cells are
			// parsed, so non-numeric text throws NumberFormatException. Example: rows "5", null, "
			// 2.5 " and a ParamDouble of 10 give [2.5, 5.0, 10.0].
			if (_valuesTable.getValueAt(i, 0) != null)
			{
				if (_valuesTable.getValueAt(i, 0) instanceof String)
				{
					String values = (String) _valuesTable.getValueAt(i, 0);
					values = values.trim();
					if (!values.isEmpty() && (Double.parseDouble(values) != Double.NEGATIVE_INFINITY))
					{
						double val = Double.parseDouble(values);
						valueList.add(val);
					}
				}
				else if (_valuesTable.getValueAt(i, 0) instanceof ParamDouble)
				{
					if (((ParamDouble) _valuesTable.getValueAt(i, 0)).getValue() != Double.NEGATIVE_INFINITY)
					{
						double val = ((ParamDouble) _valuesTable.getValueAt(i, 0)).doubleValue();
						valueList.add(val);
					}
				}

			}
		}
		valueList.trimToSize();
		double[] values = valueList.toArray();
		Arrays.sort(values);
		return values;
	}

	/**
	 * Writes values from row 0 downward in the given order; rows past vals.length keep whatever
	 * they held before.
	 */
	private void setTableValues(double[] vals, int paramId)
	{
		for (int i = 0; i < vals.length; i++)
		{
			_valuesTable.setValueAt(new ParamDouble(vals[i], paramId, ClientApp.frame().getDisplayUnitSystem(), 2), i, 0);
		}
	}

	/**
	 * Used when an existing variable is edited; null outputVar leaves the panel untouched. With an
	 * alternative, the name shows as "type - location name : parameter name". If the element's own
	 * type is empty, its top parent's type is used. Without an alternative the name field keeps
	 * its old text.
	 */
	public void fillEditPanel(MCOutputVariable outputVar, RssAlt selectedAlt)
	{
		if (outputVar != null)
		{
			_variable = outputVar;
			if (selectedAlt != null)
			{
				// The element is looked up through the alternative's system, using the variable's
				// proxy name and model-variable id.
				Element elem = _parent.getLocationPanel().getElementForTSProxy(selectedAlt.getSystem().getTSRecordProxy(outputVar.getProxyName(), outputVar.getModelVariableId()));
				String type = elem.getElementType();
				if (type.isEmpty() && (elem.getTopParent() != null))
				{
					type = elem.getTopParent().getElementType();
				}
				_variableNameField.setText(type + " - "  
				+ selectedAlt.getSystem().getNameForKeyString(outputVar.getProxyName())
				+ " : " + RssModelVariableSet.getParamName(outputVar.getModelVariableId()));
			}
			// Runs after _variable is assigned, which fillPanel's statistic listener relies on.
			fillPanel(outputVar);
		}
	}
}
