package hec.rss.plugins.opsupport.client;

import hec.rss.model.RssRun;
import hec.rss.plugins.opsupport.model.OpSupportConfig;
import hec.rss.plugins.opsupport.model.OpSupportModelVariable;
import hec.rss.plugins.opsupport.model.OpSupportTabConfig;

import rma.swing.table.AbstractRmaTableModel;
import rma.util.RMAIO;

/**
 * Model used for the data table
 * 
 *
 */
public class OpSupportTablePanel$OpSupportTableModel extends AbstractRmaTableModel {

	/**
	 * One column per model variable and one row per run step. Values are shown at _precision
	 * decimals.
	 */
	private OpSupportTabConfig _tabConfig;
	private int _precision = 2;
	final OpSupportTablePanel _panel;
	/**
	 * Constructor for OpSupportTableModel
	 * 
	 * @param panel - containing panel
	 * @param colHeaders - column header labels
	 */
	public OpSupportTablePanel$OpSupportTableModel(OpSupportTablePanel panel, String[] colHeaders) {
		super();

		m_columnNames = colHeaders;
		_panel= panel;
	}

	/**
	 * Set the data for the table
	 * 
	 * @param tabConfig - the data 
	 */
	void setData(OpSupportTabConfig tabConfig) {
		_tabConfig = tabConfig;
		
		if(_tabConfig == null) {
			return;
		}
		// Determine number of output variables
		int numOutput = tabConfig.getNumModelVariables();
		_panel._headers = new String[numOutput];
		for(int i=0; i<numOutput; i++) {
			OpSupportModelVariable v = tabConfig.getModelVariable(i);
			if(v == null) {
				// A missing variable still gets an "N/A" column, so column indexes keep matching
				// variable positions.
				_panel._headers[i] = "N/A";
			}
			else {
				_panel._headers[i] = v.getName();
				_panel._table.setDoubleCellEditor(i);
			}	
		}
		
		m_columnNames = _panel._headers;
		
		// Set the table column headings and notify listeners of change
		fireTableStructureChanged();
		fireTableDataChanged();
	}

	/**
	 * Saves the edited data to the data container
	 * 
	 * @return true if successful
	 */
	boolean saveData() {
		
		if(_tabConfig == null) {
			return true;
		}
		return _tabConfig.saveData();
		
	}

	/**
	 * Indicates if a cell is editable
	 * 
	 * @param row - table row
	 * 
	 * @param col - table column
	 * 
	 * @return true if cell is editable
	 */
	public boolean isCellEditable(int row, int col) {
		
		if(_tabConfig == null) {
			return false;
		}
		
		OpSupportConfig osConfig = _tabConfig.getOsConfig();
		// With lookback protection on, every lookback row is read-only whatever the variable type.
		if(osConfig.getProtectLookback() && osConfig.stepIsInLookback(row)) {
			return false;
		}
		
		OpSupportModelVariable variable = _tabConfig.getModelVariable(col);
		if(variable==null)
			return false;
		
		// Computed variables are never editable; release and elevation target variables are not
		// editable in the lookback
		else if (variable.getVarType() == OpSupportModelVariable.OPVAR_TYPE_COMPUTED){
			return false;
		}
		else if ( (variable.getVarType() == OpSupportModelVariable.OPVAR_TYPE_RELEASE ||
				variable.getVarType() == OpSupportModelVariable.OPVAR_TYPE_ELEVTAR ) &&
				osConfig.stepIsInLookback(row)){
			return false;
		}
		else
		 	return true;
	}

	public void refreshData(){
		if (_tabConfig != null){
			_tabConfig.refreshData();
		}
		fireTableDataChanged();
	}
	public int getRowCount() {
		
		if(_tabConfig == null) {
			// Five placeholder rows, matching the row header model.
			return 5;
		}
		RssRun rssRun = _tabConfig.getOsConfig().getRssRun();
		if(rssRun == null) {
			return 5;
		}
		
		return (rssRun.getRunTimeWindow().getNumSteps()+1); 
	}

	/**
	 * Get the value for a table cell
	 * 
	 * @param r - table row
	 * 
	 * @param c - table column
	 * 
	 * @return the value in the cell
	 */
	public Object getValueAt(int r, int c) {
		
		if(_tabConfig == null) {
			return null;
		}
		
		RssRun rssRun = _tabConfig.getOsConfig().getRssRun();
		if(rssRun == null) {
			return null;
		}
		
		OpSupportModelVariable v =
			_tabConfig.getModelVariable(c);
		if(v != null) {
			// Shown at _precision decimals, which is 2 until setDecimalPosition is called.
			return RMAIO.setPrecision2(v.getValue((r)), _precision);
		}else {
			return null;
		}
	}

	/**
	 * Sets the value for the cell
	 * 
	 * @param value - the value to set
	 * 
	 * @param row - table row
	 * 
	 * @param col - table column
	 */
	public void setValueAt(Object value, int row, int col) {
		
		if(_tabConfig == null) {
			return;
		}
		
		RssRun rssRun = _tabConfig.getOsConfig().getRssRun();
		if(rssRun == null) {
			return;
		}
		
		OpSupportModelVariable v =
			_tabConfig.getModelVariable(col);
		if(v != null) {
			// Set the data
			if(value instanceof Double) {
				v.setValue(row ,((Double)value).doubleValue());
			}
			else if( value instanceof String ) {
				try {
					// An empty string also throws here, so deleting a cell's text clears that row.
					double d = Double.parseDouble( (String)value );
					v.setValue(row ,d);
				}
				catch(NumberFormatException e) {
					// Non-numeric input clears the value
					v.clearTimeSeries(row, row+1);
				}
			}
		}
		fireTableCellUpdated(row,col);
	}
	
	void setDecimalPosition(int precision){
		_precision = precision;
	}
}
