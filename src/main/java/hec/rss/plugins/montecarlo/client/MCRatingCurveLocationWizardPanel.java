/*
 * Lists the junctions whose rating curves can back a Monte Carlo variable as checkable rows, and
 * turns the ticked or selected row into a Junction and its curve data. fillCurrentPanel stores the
 * alternative and rebuilds the rows by calling fillList once per edited variable.
 * getSelectedJunction, getParamID and both getDefaultValue overloads then look junctions up by
 * name in that alternative. The selection listener separately tracks the selected row's name in
 * _selectedName and resolves _selectedJunction from it.
 */
package hec.rss.plugins.montecarlo.client;

import hec.lang.NamedType;
import hec.model.PairedValuesExt;
import hec.rss.model.Junction;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.plugins.montecarlo.model.MCInputRatingCurveVariable;
import hec.rss.plugins.montecarlo.model.MCInputStochasticVariableImpl;
import hec.rss.plugins.montecarlo.model.MCInputVariableImpl;

import java.util.List;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

public class MCRatingCurveLocationWizardPanel extends
		MCVariableLocationWizardPanelImpl {

	public static final String PANEL_NAME = "Rating Curve Location";
	/**
	 * Junction last resolved, either by the selection listener or by getSelectedJunction.
	 */
	Junction _selectedJunction = null;
	private String _selectedName = null;
	/**
	 * Alternative from fillCurrentPanel; name lookups and getDefaultValue need it set first.
	 */
	RssAlt _alt;

	public MCRatingCurveLocationWizardPanel(MCInputPanel parent,
			MCVariableWizardDialog wizard) {
		super(parent, wizard);
		buildPanel();
	}

	private void buildPanel() {
		super.buildPanel(this, "Rating Curves", new String[] { "Location" });
		super._variableTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						// An empty selection (-1) keeps the previous name and junction.
						int selRow = _variableTable.getSelectedRow();
						if (selRow < 0) {
							return;
						}
						Object obj = _variableTable.getModel().getValueAt(
								selRow, 1);
						setSelectedJunctionName((String) obj);
						_selectedJunction = MCInputRatingCurveVariable
								.getJunctionByName(getSelectedJunctionName(), _alt);
					}
				});
	}

	/**
	 * Sets the name of this variable.
	 * 
	 * @param varName
	 */
	public void setVariableName(String varName) {
		super._variableNameField.setText(varName);
	}

	/**
	 * Returns the name of this variable.
	 * 
	 * @return variable name
	 */
	public String getVariableName() {
		return super._variableNameField.getText();
	}

	public String getPanelName() {
		return PANEL_NAME;
	}

	public void fillPanel(NamedType namedObj) {
	}

	public boolean fillCurrentPanel(RssAlt alt, MCInputVariableImpl[] impl) {
		if (impl == null) {
			// A one-element array holding null lets a new variable run the fillList loop once,
			// listing junctions with nothing ticked.
			impl = new MCInputStochasticVariableImpl[1];
		}
		_alt = alt;
		RssSystem system = alt.getSystem();
		if (system == null)
			return true;

		super._variableTable.clearSelection();
		super._variableTable.setNumRows(0);
		super._variableTable.deleteCells();
		if (system != null) {
			List junctions = MCInputRatingCurveVariable
					.getJunctionsWithRatingCurves(system);
			for (int i = 0; i < impl.length; i++) {
				fillList(junctions, impl[i]);
			}
		}

		// False only when the first edited variable is already a rating curve variable; otherwise
		// true.
		if (impl == null || impl[0] == null
				|| !(impl[0] instanceof MCInputRatingCurveVariable))
			return true;
		else
			return false;
	}

	private void fillList(List junctions, MCInputVariableImpl stochasticImpl) {
		for (int i = 0; i < junctions.size(); i++) {
			Junction junction = (Junction) junctions.get(i);	
			// A junction is added if no other variable uses it as a Stage variable, or if it is
			// the edited variable's own Stage location, and only if this table does not list it
			// yet; the second check prevents duplicate rows because fillList runs once per edited
			// variable.
			if ((!super.existsInTable(3, junction.getName(), "Stage") || (
					stochasticImpl != null &&
					(junction.getName().equals(stochasticImpl.getLocation()) &&
					"Stage".equals(stochasticImpl.getParameter())))) &&
					
					!this.existsInLocationTable(junction.getName())) {
				Vector vRow = new Vector();
				vRow.addElement(Boolean.FALSE);
				vRow.add(junction.getName());
				super._variableTable.appendRow(vRow);

				// The edited variable's row is ticked and selected when its parameter is Flow or
				// Stage.
				if (stochasticImpl != null
						&& junction.getName().equals(
								stochasticImpl.getLocation())) {
					if (("Flow".equals(stochasticImpl.getParameter())
							|| "Stage".equals(stochasticImpl.getParameter()))) {
						super._variableTable
								.setSelectedIndices(new int[] { super._variableTable
										.getRowCount() - 1 });
						super._variableTable.setValueAt(Boolean.TRUE,
								super._variableTable.getSelectedRow(), 0);
					}
				}

			}
		}
	}

	/**
	 * Compares only column 1, the junction name.
	 */
	private boolean existsInLocationTable(String row) {
		for (int i = 0; i < super._variableTable.getRowCount(); i++) {
			if (super._variableTable.getValueAt(i, 1).equals(row))
				return true;
		}
		return false;
	}

	public void fillEditPanel(String varName) {
		super._variableNameField.setText(varName);
	}

	public Junction getSelectedJunction() {
		int row = 0;
		// Scans for the first ticked row and looks its junction up by name, overwriting the
		// junction set by the selection listener.
		while (row < super._variableTable.getNumRows()) {
			if ((Boolean) super._variableTable.getValueAt(row, 0)) {
				break;
			}
			row++;
		}
		_selectedJunction = MCInputRatingCurveVariable.getJunctionByName(
				(String) super._variableTable.getValueAt(row, 1), _alt);

		return _selectedJunction;
	}

	public void setSelectedJunctionName(String name) {
		_selectedName = name;
	}

	final String getSelectedJunctionName() {
		return _selectedName;
	}

	public int getParamID() {
		// The id is the Y parameter id of the selected junction's rating curve.
		return getSelectedJunction().getRatingObject().getRatingCurve()
				.getParamYId();
	}

	public TableModel getVariableTable() {
		return super._variableTable.getModel();
	}

	@Override
	public Double[] getDefaultValue(String location, String parameter) {
		List junctions = MCInputRatingCurveVariable.getJunctionsWithRatingCurves(this._alt.getSystem());
		PairedValuesExt ext = null;
		Junction junc;
		junc_loop:
		for (int i = 0; i < junctions.size(); i++) {
			junc = (Junction) junctions.get(i);
			if (location.equals(junc.getName())) {
				ext = MCInputRatingCurveVariable.getFlowVsStageCurves(junc).clone();
				break junc_loop;
			}
		}
		double[] yData = ext.getYArray();
		Double[] returnData = new Double[ext.getYArray().length];
		for (int i = 0; i < returnData.length; i++) {
			returnData[i] = yData[i];
		}
		return returnData;
	}

	/**
	 * Picks index defaultValue from each inner array of the curve's Y data, so Y data
	 * {{1,2,3},{4,5,6}} with defaultValue 1 gives {2.0, 5.0}.
	 */
	public Double[] getDefaultValue(String location, String parameter, int defaultValue) {
		List junctions = MCInputRatingCurveVariable.getJunctionsWithRatingCurves(this._alt.getSystem());
		PairedValuesExt ext = null;
		Junction junc;
		junc_loop:
		for (int i = 0; i < junctions.size(); i++) {
			junc = (Junction) junctions.get(i);
			if (location.equals(junc.getName())) {
				ext = MCInputRatingCurveVariable.getFlowVsStageCurves(junc).clone();
				break junc_loop;
			}
		}
		double[][] yData = ext.getYData();
		Double[] returnData = new Double[yData.length];
		for (int i  = 0; i < returnData.length; i++) {
			returnData[i] = yData[i][defaultValue];
		}
		return returnData;
	}
	
	@Override
	public Double[] getDefaultValue() {
		// Delegates to the two-argument overload with the current row's location and parameter.
		return this.getDefaultValue(getCurrentVariableLocation(),
				getCurrentVariableParameter());
	}

	@Override
	public String getCurrentVariableLocation() {
		return (String) super.getCurrentVariableVector().get(1);
	}

	@Override
	public String getCurrentVariableParameter() {
		return (String) super.getCurrentVariableVector().get(2);
	}
}
