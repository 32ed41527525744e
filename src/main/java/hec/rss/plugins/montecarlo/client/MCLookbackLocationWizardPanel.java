/*
 * Lists the historic lookback values of an alternative as checkable rows of location, variable and
 * default value. These are the hindcast entries of type 1, and the Monte Carlo variable wizard
 * builds a variable from one of them. fillCurrentPanel must run first: it stores the alternative
 * that getDefaultValue later reads, rebuilds the rows and fills _paramIDS in step with them. The
 * selection listener turns the selected row into _paramID through that parallel list. The mouse
 * listener and setSelection set _isValid false, and warn with a dialog, when a ticked row lacks a
 * default value.
 */
package hec.rss.plugins.montecarlo.client;

import hec.lang.NamedType;
import hec.model.ModelVariable;
import hec.rss.model.HindcastData;
import hec.rss.model.RssAlt;
import hec.rss.model.RssModelVariableSet;
import hec.rss.model.RssSystem;
import hec.rss.plugins.montecarlo.model.MCInputLookbackVariable;
import hec.rss.plugins.montecarlo.model.MCInputStochasticVariableImpl;
import hec.rss.plugins.montecarlo.model.MCInputVariable;
import hec.rss.plugins.montecarlo.model.MCInputVariableImpl;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MCLookbackLocationWizardPanel extends
		MCVariableLocationWizardPanelImpl {

	public static final String PANEL_NAME = "Lookback Location and Parameter";
	/**
	 * Parameter id of the selected row, or of the first edited variable when fillCurrentPanel is
	 * given one; getParamID returns it.
	 */
	int _paramID;
	/**
	 * Parameter ids kept in table-row order, so index i belongs to row i; fillCurrentPanel
	 * rebuilds it empty on each call.
	 */
	Vector _paramIDS;
	/**
	 * Alternative last passed to fillCurrentPanel; getDefaultValue reads its system and hindcast
	 * data, so that call must come first.
	 */
	private RssAlt _alt;

	public MCLookbackLocationWizardPanel(MCInputPanel parent,
			MCVariableWizardDialog wizard) {
		super(parent, wizard);
		buildPanel();
	}

	private void buildPanel() {
		// Rows built by fillCurrentPanel carry a leading Boolean, so the code reads the tick box
		// as column 0 and the location, variable and value as columns 1, 2 and 3.
		super.buildPanel(this, "Lookback Values", new String[] { "Location",
				"Variable", "Default Value" });
		super._variableTable.getSelectionModel()
				.addListSelectionListener(new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						// NOTE - This only gets the ParamID; other info will
						// be available from tableModel
						int row = _variableTable.getSelectedRow();
						// With nothing selected (row -1), the first row's id is taken.
						if (row < 0)
							row = 0;
						// Returns without change before fillCurrentPanel has run, or when the row
						// has no matching id.
						if (_paramIDS == null || row >= _paramIDS.size())
							return;
						_paramID = (Integer) _paramIDS.get(row);
					}
				});
	}

	protected void addListeners() {
		super._variableTable.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent e) {
				// A release while column 0 is the selected column flips that row's tick box.
				if (_variableTable.getColumnModel().getSelectionModel()
						.getMinSelectionIndex() == 0) {
					_variableTable
							.setValueAt(
									!(Boolean) _variableTable.getValueAt(
											_variableTable.getSelectedRow(), 0),
									_variableTable.getSelectedRow(), 0);
				}
				// isSelectedCheckBox is given a synthetic event and returns a lead selection
				// index; in multi-selection mode with a lead above 0, the selected row's box is
				// flipped a second time.
				int leadSelection = MCLookbackLocationWizardPanel.this
						.isSelectedCheckBox(new ActionEvent(new Object(), 0, ""));
				if (_multiSelection &&
						leadSelection > 0) {
					_variableTable
							.setValueAt(
									!(Boolean) _variableTable.getValueAt(
											_variableTable.getSelectedRow(), 0),
									_variableTable.getSelectedRow(), 0);
				}
				// The first ticked row with an empty default value (column 3) marks the panel
				// invalid, shows the error and stops the scan; each ticked row before it sets the
				// panel valid.
				for (int i = 0;i < _variableTable.getNumRows(); 
					i++) {
					if ((Boolean) _variableTable.getValueAt(i, 0)) {
						if (_variableTable.getValueAt(i, 3).equals("")) {
							_isValid = false;
							_parent.setValidPanelControlsNextButton(true);
							JOptionPane
									.showMessageDialog(_parent,
											"Cannot create MC variable from lookback without a default value.\n"
													+ "In order to create this variable, close the Random Variable Wizard,\n"
													+ "then specify a value for this variable in the lookback tab.\n"
													+ "Once a value is specified, you may use the Random Variable Wizard to create this variable.",
											"Lookback Variable Error",
											JOptionPane.ERROR_MESSAGE);
							return;
						}
						_isValid = true;
						_parent.setValidPanelControlsNextButton(true);
					}
				}
			}

			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

		});
	}

	/**
	 * Builds a two-element array from the selected row: element 0 holds column 0 only if it is a
	 * String, and element 1 joins columns 1 and 2, so "Dam A" and "Elev" give "Dam A=Elev".
	 */
	public String[] getSelectedTimeSeries() {
		int row = super._variableTable.getSelectedRow();
		String[] timeSeries = new String[2];
		if (super._variableTable.getValueAt(row, 0) != null
				&& super._variableTable.getValueAt(row, 0) instanceof String)
			timeSeries[0] = (String) super._variableTable.getValueAt(row, 0);
		if (super._variableTable.getValueAt(row, 1) != null
				&& super._variableTable.getValueAt(row, 1) instanceof String)
			timeSeries[1] = (String) super._variableTable.getValueAt(row, 1);
		if (super._variableTable.getValueAt(row, 2) != null
				&& super._variableTable.getValueAt(row, 2) instanceof String)
			timeSeries[1] += "=" + (String) super._variableTable.getValueAt(row, 2);
		return timeSeries;
	}

	public String getPanelName() {
		return PANEL_NAME;
	}

	public void fillPanel(NamedType namedObj) {
	}

	public int getParamID() {
		return _paramID;
	}

	public boolean fillCurrentPanel(RssAlt alt, MCInputVariableImpl[] impl) {
		_alt = alt;
		RssSystem system = alt.getSystem();
		// Reset before the early returns, so with no system or hindcast data the list is empty and
		// the selection listener leaves _paramID unchanged.
		_paramIDS = new Vector();
		if (system == null)
			return true;
		if (alt.getHindcastData() == null)
			return true;
		if (impl == null) {
			// A one-element array holding null stands for a new variable, so the later impl[0]
			// checks run on an array rather than null.
			impl = new MCInputStochasticVariableImpl[1];
		} else 
			_paramID = impl[0].getParamId();
		super._variableTable.clearSelection();
		super._variableTable.setNumRows(0);
		super._variableTable.deleteCells();
		if (system == null) {
			return true;
		}
		Vector hindcastData = alt.getHindcastData();
		if (hindcastData == null)
			return true;
		HindcastData data;
		// Add new entries to the list
		int numDatas = hindcastData.size();
		for (int i = 0; i < numDatas; i++) {
			data = (HindcastData) hindcastData.elementAt(i);
			String location = system.getNameForKeyString(data.getObjectKey());
			String parameter = RssModelVariableSet.getVariableName(data
					.getVariableId());
			// Entries already used by another variable (existsInTable with 2) are skipped unless
			// their location and variable match one of the variables being edited, so an edited
			// variable keeps its own row.
			if (data == null || super.existsInTable(2, system.getNameForKeyString(data.getObjectKey()), 
					RssModelVariableSet.getVariableName(data.getVariableId()))) {
				// already used elsewhere; only list it if it belongs to one of the edited variables
				if (impl[0] == null)
					continue;
				boolean matchesImpl = false;
				for (int j = 0; j < impl.length; j++) {
					if (location.equals(impl[j].getLocation())
							&& parameter.equals(impl[j].getParameter())) {
						matchesImpl = true;
						break;
					}
				}
				if (!matchesImpl)
					continue;
			}
			// type 1: historic lookback time series
			if (data.getType() == 1) {
				Vector vRow = new Vector();
				vRow.addElement(Boolean.FALSE);
				vRow.addElement(system.getNameForKeyString(data
						.getObjectKey()));
				vRow.addElement(RssModelVariableSet.getVariableName(data
						.getVariableId()));
				ModelVariable var = RssModelVariableSet.getModelVariable(data
						.getVariableId());
				_paramIDS.add((Integer) var.getParamId());
				vRow.addElement(data.getValueString());
				super._variableTable.appendRow(vRow);
			}
		}
		// Ticks and selects every row whose location and variable match an edited variable; with
		// several matches, the last one stays selected.
		for (int i = 0;  i < impl.length; i++) {
				for (int j = 0; j < super._variableTable.getRowCount(); j++) {
					if (impl[i] != null && ((super._variableTable.getValueAt(j, 1).equals(impl[i].getLocation()))
							&& (super._variableTable.getValueAt(j, 2).equals(impl[i].getParameter())))) {
						super._variableTable.setSelectedIndices(new int[] { j });
						super._variableTable.setValueAt(
								Boolean.TRUE,
								super._variableTable.getSelectedRow(), 0);
					}
				}
		}
		// Returns false only when the first edited variable is already a lookback variable; new
		// variables and other types give true.
		if (impl == null || impl[0] == null
				|| !(impl[0] instanceof MCInputLookbackVariable))
			return true;
		else
			return false;
	}

	/**
	 * True if some table row has the same location (index 1) and variable (index 2) as the given
	 * row vector.
	 */
	private boolean rowExists(Vector row) {
		for (int i = 0; i < super._variableTable.getRowCount(); i++) {
			if (row.get(1).equals(super._variableTable.getValueAt(i, 1))
					&& row.get(2).equals(super._variableTable.getValueAt(i, 2))) {
				return true;
			}
		}
		return false;
	}

	public void fillEditPanel(MCInputVariable var, String varName) {
		// type 2: lookback variable
		if (var.getType() == 2) {
			super._variableNameField.setText(varName);
		}
	}

	public Double[] getDefaultValue() {
		return this.getDefaultValue(getCurrentVariableLocation(),
				getCurrentVariableParameter());
	}
	
	@Override
	public Double[] getDefaultValue(String location, String parameter) {
		RssSystem system = this._alt.getSystem();
		Vector hindcastData = this._alt.getHindcastData();
		HindcastData data;
		int numDatas = hindcastData.size();
		for (int i = 0; i < numDatas; i++) {
			data = (HindcastData) hindcastData.elementAt(i);
			// type 1: historic lookback time series
			if (data.getType() == 1) {
				String objName = system.getNameForKeyString(data.getObjectKey());
				String varName = RssModelVariableSet.getVariableName(data.getVariableId());
				if (location.equals(objName) && parameter.equals(varName)) {
					return new Double[] { Double.parseDouble(data.getValueString())};
				}
			} 
		}
		return null;
	}

	@Override
	public String getCurrentVariableLocation() {
		// Reads element 1 of getCurrentVariableVector; rows built here put the location there.
		return (String) super.getCurrentVariableVector().get(1);
	}

	@Override
	public String getCurrentVariableParameter() {
		return (String) super.getCurrentVariableVector().get(2);
	}
	
	public void setSelection() {
		// After the base selection, repeats the mouse listener's check: the first ticked row
		// without a default value makes the panel invalid and shows the error, and each row that
		// passes sets it valid again.
		super.setSelection();
		for (int i = 0; i < this._variableTable.getNumRows(); i++) {
			if ((Boolean)_variableTable.getValueAt(i, 0)) {
				if (this._variableTable.getValueAt(i, 3).equals("")) {
					this._isValid = false;
					this._parent.setValidPanelControlsNextButton(true);
					JOptionPane
							.showMessageDialog(this._parent,
									"Cannot create MC variable from lookback without a default value.\n"
											+ "In order to create this variable, close the Random Variable Wizard,\n"
											+ "then specify a value for this variable in the lookback tab.\n"
											+ "Once a value is specified, you may use the Random Variable Wizard to create this variable.",
									"Lookback Variable Error",
									JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			this._isValid = true;
			this._parent.setValidPanelControlsNextButton(true);
		}
	}
}
