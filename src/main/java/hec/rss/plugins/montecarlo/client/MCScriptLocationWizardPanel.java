/*
 * Defines a wizard page for a script-based Monte Carlo input variable: the user types a script
 * name and picks a location and a parameter from two linked combo boxes. fillCurrentPanel must run
 * first, because it builds the location groups (rating-curve junctions, reaches, reservoirs,
 * time-series locations) and parameter groups (stage, reservoir rule names, hindcast variables,
 * time-series variables) from the alternative and fills both boxes. Choosing a location narrows
 * the parameter list to the groups that fit it, and choosing a parameter narrows the location
 * list. After every change the generated variable name is rebuilt and checkValidity runs, which
 * needs all three values filled and a script name not used by another script variable.
 */
package hec.rss.plugins.montecarlo.client;

import hec.clientapp.model.TSRecordProxy;
import hec.lang.NamedType;
import hec.rss.model.HindcastData;
import hec.rss.model.Junction;
import hec.rss.model.OpRule;
import hec.rss.model.OpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssAlt;
import hec.rss.model.RssModelVariableSet;
import hec.rss.plugins.montecarlo.model.MCAltPluginData;
import hec.rss.plugins.montecarlo.model.MCInputRatingCurveVariable;
import hec.rss.plugins.montecarlo.model.MCInputScriptVariable;
import hec.rss.plugins.montecarlo.model.MCInputVariable;
import hec.rss.plugins.montecarlo.model.MCInputVariableImpl;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJLabel;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;

public class MCScriptLocationWizardPanel extends MCVariableLocationWizardPanelImpl
{
	public static final String PANEL_NAME = "Script Location";

	int _paramID;
	private RmaJTextField _variableTypeField;
	private RmaJComboBox<String> _variableLocationField;
	private RmaJComboBox<String> _variableParameterField;
	/**
	 * Location names grouped under the keys "junctions", "reaches", "reservoirs" and
	 * "tsLocations"; null until fillCurrentPanel runs, and both update methods return early while
	 * it is null.
	 */
	private HashMap<String, List<String>> _locationsMap;
	/**
	 * Parameter names grouped under the keys "ratingPars", "rulePars", "lookbackPars" and
	 * "timeSeriesPars"; built alongside _locationsMap and read by the same code.
	 */
	private Map<String, List<String>> _parametersMap;
	private hec.rss.plugins.montecarlo.client.MCVariableWizardDialog _parent;

	/**
	 * The variable being edited, taken from the first array element passed to fillCurrentPanel, or
	 * null for a new one; isUniqueDescription uses it so an edited variable may keep its own
	 * script name.
	 */
	private MCInputVariableImpl _variable;

	public MCScriptLocationWizardPanel(MCInputPanel inputPanel, MCVariableWizardDialog dialog)
	{
		super(inputPanel, dialog);
		_parent = dialog;
		// buildPanel must come before addActionListeners, because the listeners are attached to
		// the fields it creates.
		buildPanel();
		addActionListeners();
	}
	
	private void buildPanel()
	{
		// A fresh empty table is assigned to the inherited field; this panel places no table in
		// its own layout.
		super._variableTable = new RmaJTable();
		super._variableTable.clear();

		JLabel titleLabel = new JLabel("Select Location and Parameter");
		titleLabel.setFont(new Font(titleLabel.getFont().getName(), Font.BOLD, titleLabel.getFont().getSize()));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(5, 5, 0, 0);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		add(titleLabel, gbc);

		JPanel formPanel = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.weightx = 1.0d;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		add(formPanel, gbc);

		JLabel variableTypeLabel = new JLabel("Variable");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(5, 5, 0, 0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		formPanel.add(variableTypeLabel, gbc);

		// The inherited name field shows the generated name; it is disabled so the user can't type
		// in it.
		super._variableNameField = new RmaJTextField();
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0d;
		gbc.insets = new Insets(5, 5, 0, 5);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		formPanel.add(super._variableNameField, gbc);
		super._variableNameField.setEnabled(false);

		JLabel scriptLabel = new JLabel("Script");
		GridBagConstraints gbc_scriptLabel = new GridBagConstraints();
		gbc_scriptLabel.gridx = 0;
		gbc_scriptLabel.gridy = 2;
		gbc_scriptLabel.weighty = 0.0;
		gbc_scriptLabel.weightx = 1.0;
		gbc_scriptLabel.anchor = GridBagConstraints.NORTHWEST;
		gbc_scriptLabel.fill = GridBagConstraints.NONE;
		gbc_scriptLabel.insets = RmaInsets.INSETS5500;
		add(scriptLabel, gbc_scriptLabel);

		RmaJPanel rmaJPanel = new RmaJPanel(new GridBagLayout());
		GridBagConstraints gbc_rmaJPanel = new GridBagConstraints();
		gbc_rmaJPanel.gridx = 0;
		gbc_rmaJPanel.gridy = 3;
		gbc_rmaJPanel.weighty = 1.0;
		gbc_rmaJPanel.anchor = GridBagConstraints.NORTHWEST;
		gbc_rmaJPanel.fill = GridBagConstraints.BOTH;
		gbc_rmaJPanel.insets = RmaInsets.INSETS5500;
		add(rmaJPanel, gbc_rmaJPanel);

		RmaJLabel scriptNameLabel = new RmaJLabel("Script Name:");
		GridBagConstraints gbc_scriptNameLabel = new GridBagConstraints();
		gbc_scriptNameLabel.gridx = 0;
		gbc_scriptNameLabel.gridy = 0;
		gbc_scriptNameLabel.weighty = 0;
		gbc_scriptNameLabel.weightx = 0;
		gbc_scriptNameLabel.insets = new Insets(5, 5, 0, 0);
		gbc_scriptNameLabel.fill = GridBagConstraints.HORIZONTAL;
		gbc_scriptNameLabel.anchor = GridBagConstraints.NORTHWEST;
		rmaJPanel.add(scriptNameLabel, gbc_scriptNameLabel);
		
		// Despite its name, this field holds the script name; getDescription reads it and that
		// text is the value checked for uniqueness.
		_variableTypeField = new RmaJTextField();
		GridBagConstraints gbc_variableTypeField = new GridBagConstraints();
		gbc_variableTypeField.gridx = 1;
		gbc_variableTypeField.gridy = 0;
		gbc_variableTypeField.weighty = 0;
		gbc_variableTypeField.weightx = 1;
		gbc_variableTypeField.insets = new Insets(5, 5, 0, 5);
		gbc_variableTypeField.fill = GridBagConstraints.HORIZONTAL;
		gbc_variableTypeField.anchor = GridBagConstraints.NORTHWEST;
		rmaJPanel.add(_variableTypeField, gbc_variableTypeField);

		RmaJLabel variableLocationLabel = new RmaJLabel("Location:");
		GridBagConstraints gbc_variableLocationLabel = new GridBagConstraints();
		gbc_variableLocationLabel.gridx = 0;
		gbc_variableLocationLabel.gridy = 1;
		gbc_variableLocationLabel.weighty = 0;
		gbc_variableLocationLabel.weightx = 0;
		gbc_variableLocationLabel.insets = new Insets(5, 5, 0, 0);
		gbc_variableLocationLabel.fill = GridBagConstraints.HORIZONTAL;
		gbc_variableLocationLabel.anchor = GridBagConstraints.NORTHWEST;
		rmaJPanel.add(variableLocationLabel, gbc_variableLocationLabel);

		_variableLocationField = new RmaJComboBox();
		GridBagConstraints gbc_variableLocationField = new GridBagConstraints();
		gbc_variableLocationField.gridx = 1;
		gbc_variableLocationField.gridy = 1;
		gbc_variableLocationField.weighty = 0;
		gbc_variableLocationField.weightx = 1;
		gbc_variableLocationField.insets = new Insets(5, 5, 0, 5);
		gbc_variableLocationField.fill = GridBagConstraints.HORIZONTAL;
		gbc_variableLocationField.anchor = GridBagConstraints.NORTHWEST;
		rmaJPanel.add(_variableLocationField, gbc_variableLocationField);

		RmaJLabel variableParameterLabel = new RmaJLabel("Parameter:");
		GridBagConstraints gbc_variableParameterLabel = new GridBagConstraints();
		gbc_variableParameterLabel.gridx = 0;
		gbc_variableParameterLabel.gridy = 2;
		gbc_variableParameterLabel.weighty = 0;
		gbc_variableParameterLabel.weightx = 0;
		gbc_variableParameterLabel.insets = new Insets(5, 5, 0, 0);
		gbc_variableParameterLabel.fill = GridBagConstraints.HORIZONTAL;
		gbc_variableParameterLabel.anchor = GridBagConstraints.NORTHWEST;
		rmaJPanel.add(variableParameterLabel, gbc_variableParameterLabel);

		_variableParameterField = new RmaJComboBox();
		GridBagConstraints gbc_variableParameterField = new GridBagConstraints();
		gbc_variableParameterField.gridx = 1;
		gbc_variableParameterField.gridy = 2;
		// Giving the last row vertical weight pushes all three rows to the top of the sub-panel.
		gbc_variableParameterField.weighty = 1;
		gbc_variableParameterField.weightx = 1;
		gbc_variableParameterField.insets = new Insets(5, 5, 0, 5);
		gbc_variableParameterField.fill = GridBagConstraints.HORIZONTAL;
		gbc_variableParameterField.anchor = GridBagConstraints.NORTHWEST;
		rmaJPanel.add(_variableParameterField, gbc_variableParameterField);

	}

	private void addActionListeners()
	{
		// The name and validity refresh only when the script field loses focus, not on each
		// keystroke.
		_variableTypeField.addFocusListener(new FocusListener()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				resetVariableName();
				checkValidity();
			}

			@Override
			public void focusGained(FocusEvent e)
			{
			}
		});

		_variableLocationField.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The parameter list is rebuilt before the name is reset, so resetVariableName
				// reads the parameter selection as it stands after the rebuild.
				updateParameterComboBox();
				resetVariableName();
				checkValidity();
			}
		});

		_variableParameterField.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Mirror of the location listener: the location list is filtered by the chosen
				// parameter before the name and validity are refreshed.
				updateLocationComboBox();
				resetVariableName();
				checkValidity();
			}
		});
	}
	
	/**
	 * The page is valid only when parameter, location and script name are all neither null nor
	 * empty and the script name passes isUniqueDescription.
	 */
	final void checkValidity()
	{
		if (getVariableParameter() == null || getVariableParameter().equals("") || getVariableLocation() == null ||
				getVariableLocation().equals("") || getDescription() == null || getDescription().equals("") || !isUniqueDescription(getDescription()))
		{
			super._isValid = false;
		}
		else
		{
			super._isValid = true;
		}
		// Runs after every check, valid or not, with the same argument.
		_parent.setValidPanelControlsNextButton(true);
	}

	private boolean isUniqueDescription(String desc)
	{
		boolean unique = true;
		// Reads the Monte Carlo data stored under the key "Monte Carlo" on the dialog's
		// alternative and walks its input variables.
		MCAltPluginData existingMCData = (MCAltPluginData) _parent._alt.getAltPluginData("Monte Carlo");
		List<MCInputVariableImpl> existingVars = existingMCData.getInputVariables();

		// Only script variables are compared. Example: an existing script named "adjust" blocks a
		// new variable typed as "adjust", but while editing a variable whose stored name is
		// "adjust" that name still counts as unique.
		for (MCInputVariableImpl mciVar : existingVars)
		{
			if (mciVar instanceof MCInputScriptVariable)
			{
				// a matching description is allowed only when it belongs to the variable being edited
				if(((MCInputScriptVariable)mciVar).getDescription().equals(desc) && !(_variable instanceof MCInputScriptVariable && ((MCInputScriptVariable)_variable).getDescription().equals(desc)))
				{
					unique = false;
				}
			}
		}
		
		return unique;
	}

	final void resetVariableName()
	{
		// Example: script "adjust", location "Res A", parameter "Stage" gives "Script - adjust:Res
		// A:Stage"; a null selection is written as "null".
		super.setVariableName(
			"Script - " + _variableTypeField.getText() + ":" + _variableLocationField.getSelectedItem() + ":" + _variableParameterField.getSelectedItem());
	}

	final void updateParameterComboBox()
	{
		String selectedLocation = (String) _variableLocationField.getSelectedItem();
		String selectedParameter = (String) _variableParameterField.getSelectedItem();
		String locationKey = null;
		if (_locationsMap == null || _parametersMap == null)
		{
			return;
		}
		java.util.Set<String> locationKeys = _locationsMap.keySet();
		// Takes the first group whose list holds the selected location; a name listed in two
		// groups matches whichever key the hash map yields first.
		for (String lKey : locationKeys)
		{
			List<String> listForLKey = _locationsMap.get(lKey);
			if (listForLKey.contains(selectedLocation))
			{
				locationKey = lKey;
				break;
			}
		}

		Set<String> paramKeysToAdd = new HashSet();

		// No group matched, which covers the blank entry and a null selection, so all four
		// parameter groups are offered.
		if (locationKey == null)
		{
			paramKeysToAdd.add("rulePars");
			paramKeysToAdd.add("lookbackPars");
			paramKeysToAdd.add("timeSeriesPars");
			paramKeysToAdd.add("ratingPars");
			_variableParameterField.removeAllItems();
			_variableParameterField.addItem("");
			for (String key : paramKeysToAdd)
			{
				for (String par : _parametersMap.get(key))
				{
					_variableParameterField.addItem(par);
				}
			}
			_variableParameterField.setSelectedItem(selectedParameter);
			return;
		}

		// Junctions offer the rating parameter, reservoirs offer rule and hindcast names,
		// time-series locations offer time-series variables, and reaches add nothing, leaving only
		// the blank entry.
		if (locationKey.equals("junctions"))
		{
			paramKeysToAdd.add("ratingPars");
		}
		else if (locationKey.equals("reaches"))
		{
			// reaches offer no parameters
		}
		else if (locationKey.equals("reservoirs"))
		{
			paramKeysToAdd.add("rulePars");
			paramKeysToAdd.add("lookbackPars");
		}
		else if (locationKey.equals("tsLocations"))
		{
			paramKeysToAdd.add("timeSeriesPars");
		}

		// The blank first entry lets the selection be cleared; the previous parameter is then
		// reselected so a choice that still fits survives the rebuild.
		_variableParameterField.removeAllItems();
		_variableParameterField.addItem("");
		for (String key : paramKeysToAdd)
		{
			for (String par : _parametersMap.get(key))
			{
				_variableParameterField.addItem(par);
			}
		}
		_variableParameterField.setSelectedItem(selectedParameter);
	}

	final void updateLocationComboBox()
	{
		String selectedParameter = (String) _variableParameterField.getSelectedItem();
		String selectedLocation = (String) _variableLocationField.getSelectedItem();
		String paramKey = null;
		if (_parametersMap == null || _locationsMap == null)
		{
			return;
		}
		// Takes the first parameter group that lists the selection; a name such as "Stage" found
		// in both the rating and a time-series group matches whichever key the hash map yields
		// first.
		java.util.Set<String> paramKeys = _parametersMap.keySet();
		for (String pKey : paramKeys)
		{
			List<String> listForPKey = _parametersMap.get(pKey);
			if (listForPKey.contains(selectedParameter))
			{
				paramKey = pKey;
				break;
			}
		}

		Set<String> locationKeysToAdd = new HashSet();

		// No group matched, so every location group is offered; reaches appear only on this path
		// because no parameter group maps to them.
		if (paramKey == null)
		{
			locationKeysToAdd.add("junctions");
			locationKeysToAdd.add("reservoirs");
			locationKeysToAdd.add("tsLocations");
			locationKeysToAdd.add("reaches");
			_variableLocationField.removeAllItems();
			_variableLocationField.addItem("");
			for (String key : locationKeysToAdd)
			{
				for (String loc : _locationsMap.get(key))
				{
					_variableLocationField.addItem(loc);
				}
			}
			_variableLocationField.setSelectedItem(selectedLocation);
			return;
		}

		// Inverse of the parameter filter: rating leads to junctions, rule and hindcast parameters
		// lead to reservoirs, time-series parameters lead to time-series locations. Example:
		// picking "Stage" as a rating parameter limits locations to junctions with rating curves.
		if (paramKey.equals("ratingPars"))
		{
			locationKeysToAdd.add("junctions");
		}
		else if (paramKey.equals("rulePars"))
		{
			locationKeysToAdd.add("reservoirs");
		}
		else if (paramKey.equals("lookbackPars"))
		{
			locationKeysToAdd.add("reservoirs");
		}
		else if (paramKey.equals("timeSeriesPars"))
		{
			locationKeysToAdd.add("tsLocations");
		}

		// Same rebuild pattern as the parameter box: blank entry first, then the allowed groups,
		// then the previous location reselected.
		_variableLocationField.removeAllItems();
		_variableLocationField.addItem("");
		for (String key : locationKeysToAdd)
		{
			for (String loc : _locationsMap.get(key))
			{
				_variableLocationField.addItem(loc);
			}
		}
		_variableLocationField.setSelectedItem(selectedLocation);
	}

	@Override
	public String getPanelName()
	{
		return PANEL_NAME;
	}

	public void fillPanel(NamedType data)
	{
	}

	public int getParamID()
	{
		return _paramID;
	}

	/**
	 * 
	 * @param rssalt RssAlt
	 * @param variables MCInputVariable[]
	 * @return boolean editable, if true, user can modify location and parameter
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public boolean fillCurrentPanel(RssAlt rssalt, MCInputVariableImpl[] variables)
	{
		// Only the first element is used; a null array means a new variable is being defined.
		if (variables != null)
		{
			_variable = variables[0];
		}
		else
		{
			_variable = null;
		}

		// Items are appended in hash-map key order, so the groups are not listed in a fixed order.
		_locationsMap = getLocations(rssalt);
		_variableLocationField.addItem("");
		for (String locationVector : _locationsMap.keySet())
		{
			for (String location : _locationsMap.get(locationVector))
			{
				_variableLocationField.addItem(location);
			}
		}

		_parametersMap = getParameters(rssalt);
		_variableParameterField.addItem("");
		for (String parameterVector : _parametersMap.keySet())
		{
			for (String parameter : _parametersMap.get(parameterVector))
			{
				_variableParameterField.addItem(parameter);
			}
		}

		// In edit mode the stored script name, location and parameter are restored; selecting them
		// fires the combo listeners, which filter the other list and rebuild the name.
		if (variables != null && variables[0] != null && variables[0] instanceof MCInputScriptVariable)
		{
			_variableTypeField.setText(((MCInputScriptVariable) variables[0]).getDescription());
			_variableLocationField.setSelectedItem(variables[0].getLocation());
			_variableParameterField.setSelectedItem(variables[0].getParameter());
		}
		
		// Returns false for an existing script variable, which locks location and parameter, and
		// true otherwise.
		if (variables != null && variables[0] != null && variables[0] instanceof MCInputScriptVariable)
		{
			return false;
		}
			
		return true;
	}

	private Map<String, List<String>> getParameters(RssAlt r)
	{
		List ruleNames = new ArrayList();

		// For each reservoir, the operation set chosen for it in this alternative supplies the
		// rule names; reservoirs without a selected set contribute none.
		Vector resElems = r.getSystem().getElementVectorByClass("hec.rss.model.ReservoirElement");
		for (int i = 0; i < resElems.size(); i++)
		{
			if (resElems.get(i) instanceof ReservoirElement)
			{
				ReservoirElement resElem = (ReservoirElement) resElems.get(i);


				int opSel = r.getResOpSetSelection(resElem._index);
				OpSet opSet = resElem.getReservoirOp().getOperationSet(opSel);

				List rules = new ArrayList();
				if (opSet != null)
				{
					opSet.getRules(rules);
					for (int j = 0; j < rules.size(); j++)
					{
						ruleNames.add(((OpRule) rules.get(j)).getDisplayName());
					}
				}
			}
		}

		List ratingParList = new ArrayList();
		List<Junction> junctions = MCInputRatingCurveVariable.getJunctionsWithRatingCurves(r.getSystem());
		// The single rating parameter "Stage" is offered only when at least one junction has a
		// rating curve.
		if (junctions.size() > 0)
		{
			ratingParList.add("Stage");
		}

		List hindCastParList = new ArrayList();
		Vector hindcastDatas = r.getHindcastData();
		if (hindcastDatas != null)
		{
			int numDatas = hindcastDatas.size();
			for (int i = 0; i < numDatas; i++)
			{
				HindcastData hcData = (HindcastData) hindcastDatas.elementAt(i);
				// Only hindcast entries whose type equals 1 contribute their variable names.
				if (hcData.getType() == 1)
				{
					hindCastParList.add(RssModelVariableSet.getVariableName(hcData.getVariableId()));
				}
			}
		}

		List timeSeriesParList = new ArrayList();
		// One entry per active time-series proxy, so a variable shared by several proxies is
		// listed more than once; null proxies are skipped.
		Vector tsProxies = r.getSystem().getActiveTSProxies(null, 1);
		if (tsProxies != null)
		{
			for (int i = 0; i < tsProxies.size(); i++)
			{
				TSRecordProxy tsProxy = (TSRecordProxy) tsProxies.elementAt(i);
				if (tsProxy != null)
				{
					timeSeriesParList.add(RssModelVariableSet.getVariableName(tsProxy.getVariableId()));
				}
			}
		}

		Map parameters = new HashMap();
		parameters.put("ratingPars", ratingParList);
		parameters.put("rulePars", ruleNames);
		parameters.put("lookbackPars", hindCastParList);
		parameters.put("timeSeriesPars", timeSeriesParList);

		return parameters;
	}

	private HashMap<String, List<String>> getLocations(RssAlt alt)
	{
		List ratingJunction = new ArrayList();
		// Only junctions with rating curves become locations, matching the condition for offering
		// "Stage" in getParameters.
		List<Junction> junctions = MCInputRatingCurveVariable.getJunctionsWithRatingCurves(alt.getSystem());
		for (Junction junction : junctions)
		{
			ratingJunction.add(junction.getName());
		}

		String[] reaches = alt.getSystem().getReachNames();
		List reachList = new ArrayList();
		for (int i = 0; i < reaches.length; ++i)
		{
			reachList.add(reaches[i]);
		}

		String[] reservoirs = alt.getSystem().getReservoirNames();
		List resList = new ArrayList();
		for (int i = 0; i < reservoirs.length; ++i)
		{
			resList.add(reservoirs[i]);
		}

		List tsLocation = new ArrayList();
		// Time-series locations come from the same active proxies used for time-series parameters,
		// listed by proxy name.
		Vector tsproxies = alt.getSystem().getActiveTSProxies(null, 1);
		if (tsproxies != null)
		{
			for (int i = 0; i < tsproxies.size(); i++)
			{
				TSRecordProxy tsProxy = (TSRecordProxy) tsproxies.elementAt(i);
				tsLocation.add(tsProxy.getName());
			}
		}

		HashMap locationMap = new HashMap();
		locationMap.put("junctions", ratingJunction);
		locationMap.put("reaches", reachList);
		locationMap.put("reservoirs", resList);
		locationMap.put("tsLocations", tsLocation);

		return locationMap;
	}

	public void fillEditPanel(MCInputVariable variable, String varType)
	{
	}

	@Override
	public String getCurrentVariableLocation()
	{
		return null;
	}

	@Override
	public String getCurrentVariableParameter()
	{
		return null;
	}

	/**
	 * Script variables carry no default values; both overloads return null.
	 */
	@Override
	public Double[] getDefaultValue()
	{
		return null;
	}

	@Override
	public Double[] getDefaultValue(String locationName, String parameter)
	{
		return null;
	}

	/**
	 * Returns the selected item, which may be null or the blank entry; checkValidity treats both
	 * as missing.
	 */
	public String getVariableParameter()
	{
		return (String) _variableParameterField.getSelectedItem();
	}

	public String getVariableLocation()
	{
		return (String) _variableLocationField.getSelectedItem();
	}

	/**
	 * The script name typed by the user, used in the generated name and in the uniqueness check.
	 */
	public String getDescription()
	{
		return _variableTypeField.getText();
	}


}
