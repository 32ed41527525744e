/*
 * Fills the time-series step of the variable wizard. Each active time-series location and
 * parameter of the alternative's system becomes a checkbox row, and rows matching the variables
 * being edited are ticked. The panel also reports whether the edited variable is not a time-series
 * variable. The superclass supplies the table and layout, set up here with a "Time Series" title
 * and Location and Variable columns.
 */
package hec.rss.plugins.montecarlo.client;

import hec.clientapp.model.TSRecordProxy;
import hec.rss.model.RssAlt;
import hec.rss.model.RssModelVariableSet;
import hec.rss.model.RssSystem;
import hec.rss.plugins.montecarlo.model.MCInputStochasticVariableImpl;
import hec.rss.plugins.montecarlo.model.MCInputTSVariable;
import hec.rss.plugins.montecarlo.model.MCInputVariableImpl;

import java.util.Vector;

/**
 * sets up the time series location parameter wizard GUI
 */
public class MCTSLocationWizardPanel extends MCVariableLocationWizardPanelImpl {
	/** panel name*/
	public static final String PANEL_NAME = "TS Location and Parameter";

	/**
	 * constructor
	 * @param miwp - input panel
	 * @param mwd - wizard dialog
	 */
	public MCTSLocationWizardPanel(MCInputPanel miwp, MCVariableWizardDialog mwd) {
		super(miwp, mwd);
		buildPanel();
	}
	
	/**
	 * delegate to build the panel
	 */
	private void buildPanel(){
		super.buildPanel(this,"Time Series", new String[]{"Location", "Variable"});
	}
	
	/**
	 * get panel name
	 * @return String
	 */
	@Override
	public String getPanelName() {
		return PANEL_NAME;
	}

	@Override
	public boolean fillCurrentPanel(RssAlt alt, MCInputVariableImpl[] mcVs) {
		boolean hasTS = true;
		TSRecordProxy tsp;
		
		RssSystem sys = alt.getSystem();
		
		// With no system or no input time-series data set, the table is left as it was and true is
		// returned.
		if(sys == null) return true;
		
		if(alt.getInputTSDataSet() == null) return true;
		
		// Clears the selection, rows and cell contents so each refill starts empty.
		super._variableTable.clearSelection();
		super._variableTable.setNumRows(0);
		super._variableTable.deleteCells();
		
		if (sys == null) {
			super._variableTable.setNumRows(0);
			return hasTS;
		}
		
		@SuppressWarnings("unchecked")
		Vector <TSRecordProxy> proxies=sys.getActiveTSProxies(null, 1);
		if (proxies==null){
			return hasTS;
		}
		// A null list becomes one null entry, which the duplicate check and the final result treat
		// as a new variable.
		if (mcVs == null){
			mcVs = new MCInputStochasticVariableImpl[1];
		}

		Vector<String> nonRepeatingKeys=new Vector<String>();
		for (int i=0; i<proxies.size(); i++){
			tsp=proxies.elementAt(i);
			if (tsp==null){
				continue;
			}
			Vector<Object> rowData=new Vector<Object>();
			rowData.addElement(Boolean.FALSE);
			String location = sys.getNameForKeyString(tsp.getName());
			String parameter = RssModelVariableSet.getVariableName(tsp.getVariableId());
			// Joins location and parameter into one key so repeats within this fill are caught,
			// for example "Dam1-Flow".
			String key = location + "-" + parameter;
			//if key already exists in nonRepeatingKeys or already exists in the left or right tables
			if (nonRepeatingKeys.contains(key) || super.existsInTable(0, location, parameter) ||
					super.existsInTable(4, location, parameter)){
				//keep the row only if every variable being edited matches it
				if (mcVs[0] == null) {
					continue;
				}
				// A repeated row is kept only if every edited variable has this location and
				// parameter; the loop stops at the first mismatch, leaving j below mcVs.length.
				int j;
				for (j = 0; j < mcVs.length; j++) {
					if (!location.equals(mcVs[j].getLocation()) || !parameter.equals(mcVs[j].getParameter())) {
						break;
					}
				}
				if (j != mcVs.length) {
					continue;
				}
			}

			rowData.addElement(location);
			rowData.addElement(parameter);
			// The key is recorded only when a row is added, so a kept duplicate still counts
			// against later rows.
			nonRepeatingKeys.addElement(key);
			super._variableTable.appendRow(rowData);
		}

		for(int i = 0; i < mcVs.length; i++) {
			for(int j = 0; j < super._variableTable.getRowCount(); j++) {
				if(mcVs[i] != null) {
					if(super._variableTable.getValueAt(j, 1).equals(mcVs[i].getLocation()) &&
						super._variableTable.getValueAt(j, 2).equals(mcVs[i].getParameter())) {
						// Each match replaces the selection, so the last matching row ends up
						// selected, while every matching row's checkbox is set to true.
						super._variableTable.setSelectedIndices(new int[] {j});
						
						super._variableTable.setValueAt(Boolean.TRUE, super._variableTable.getSelectedRow(), 0);
					}
				}
			}
		}
		
		// Returns true unless the first edited variable is a time-series variable, so a new or
		// non-time-series variable gives true.
		if (mcVs == null || mcVs[0] == null || !(mcVs[0] instanceof MCInputTSVariable)) {
			hasTS = true;
		}
		else {
			hasTS = false;
		}
		
		return hasTS;
	}
	
	public void fillEditPanel(MCInputStochasticVariableImpl mcVariable) {
		// Only the discrete distribution type fills the name field; other types leave it unchanged.
		if(mcVariable.getDistributionType() == MCInputStochasticVariableImpl.DISCRETE) {
			super._variableNameField.setText(mcVariable.getParameterEqualString());
		}
	}
	/**
	 * This panel supplies no default values and no current location or parameter, so these
	 * overrides return null.
	 */
	@Override
	public Double[] getDefaultValue() {return null;	}
	@Override
	public Double[] getDefaultValue(String location, String variable) {return null;}
	@Override
	public String getCurrentVariableLocation() {return null;}
	@Override
	public String getCurrentVariableParameter() {return null;}
}
