package hec.rss.plugins.opsupport.client;

import hec.heclib.util.HecTime;
import hec.rss.model.RssRun;
import hec.rss.plugins.opsupport.model.OpSupportTabConfig;

import rma.swing.table.AbstractRmaTableModel;

/**
 * Model used for the row header table 
 *
 */
class OpSupportTablePanel$OpSupportRowHeaderModel extends AbstractRmaTableModel {

	// The opsupport model tab containing the models
	private OpSupportTabConfig _tabConfig;
	/**
	 * Single-column Date/Time model whose row count always matches the data model's, so both
	 * tables line up.
	 */
	final OpSupportTablePanel _panel;

	/**
	 * Constructor for OpSupportRowHeaderModel
	 * 
	 * @param panel - containing panel
	 * @param colHeaders - column header labels
	 */
	public OpSupportTablePanel$OpSupportRowHeaderModel(OpSupportTablePanel panel, String[] colHeaders) {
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
		
		// Replaces the panel's _headers, which the data model's setData also rewrites. fillForm
		// calls this one second, so _headers ends up holding only "Date/Time".
		_panel._headers = new String[1];
		_panel._headers[0] = "Date/Time";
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
		
		return true;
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
		return false;
	}

	public void refreshData(){
		fireTableDataChanged();
	}
	public int getRowCount() {
		
		if(_tabConfig == null) {
			// Five placeholder rows until a config and run exist, the same as the data model.
			return 5;
		}
		RssRun rssRun = _tabConfig.getOsConfig().getRssRun();
		if(rssRun == null) {
			return 5;
		}
		
		// One row per step boundary: a window of 24 steps gives 25 rows, numbered 0 to 24.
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
		
		if(c == 0) {
			HecTime t = new HecTime(rssRun.getRunTimeWindow().getTimeAtStep(r));
			// Switch granularities 13 and 3 to granularity 11 at minute 1440 of the day
			if(t.getTimeGranularity() == 13 ||
					t.getTimeGranularity() == 3) {
				t.setTimeGranularity(11);
				t.setJulian(t.julian(), 1440);
			}
			return t.dateAndTime(4);
		} else {
			
			return null;
			
		}
	}

	/**
	 * Sets the value for the cell
	 * 
	 * @param value - the value to set
	 * 
	 * @param r - table row
	 * 
	 * @param c - table column
	 */
	public void setValueAt(Object value, int r, int c) {
		
	}
}
