package hec.rss.plugins.opsupport.client;

import hec.dataui.tx.awt.ScrollViewData;
import hec.io.TimeSeriesContainer;
import hec.model.Interpolate;
import hec.rss.plugins.opsupport.model.OpSupportModelVariable;
import hec.rss.plugins.opsupport.model.OpSupportTabConfig;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJTable;
import rma.swing.event.TableChangeListener;
import rma.swing.event.TableUpdateEvent;

/**
 * Shows one tab's model variables as columns, with one row per run time step and a separate
 * Date/Time row header table. It listens to its own table's selection and model events so the
 * parent tab panel's action panel and variable selection stay in step.
 */
public class OpSupportTablePanel extends JPanel implements ListSelectionListener, TableModelListener, TableChangeListener {

	// The table with data and the row header table
	OpSupportTablePanel$OpSupportTable _table;
	String[] _headers;
	OpSupportTablePanel$OpSupportTableModel _tableModel;
	private OpSupportTablePanel$OpSupportRowHeaderModel _rowHeaderModel;
	// Pointers to parent frame and its models
	OpSupportTabPanel _parent;	
	OpSupportTabConfig _tabConfig;
	// Default table cell colors
	static Color[ ]  backgroundColors = {null, new Color(180,180,180), new Color(180,180,180), new Color(220,220,220)};

	static Color[ ] foregroundColors = {Color.black, Color.blue.darker(), Color.black, 
		Color.darkGray.darker(), Color.green.darker(), Color.red, Color.magenta, Color.blue};
	Vector _selectedCells = null;

	// Data for scroll panel and it's row headers
	private ScrollViewData _scrollViewData;
	RmaJTable _rowHeaderTable;
	private ListSelectionListener _rowHeaderSelectListener;
	OsiTableProperties _tableProperties;
	/**
	 * Constructor for OpSupportTablePanel
	 * 
	 * @param parent - the parent frame reference
	 * 
	 */
	public OpSupportTablePanel(OpSupportTabPanel parent) {
		_parent = parent;
		// Initialize the panel components
		buildComponents();
		// Read after the components are built. The table's color and font lookups only reach it
		// once fillForm has set a tab config.
		_tableProperties = OpSupportFrame.getTableProperties();
	}

	/*
	 * Create and initialize the panel space
	 */
	private void buildComponents() {

		// Create the layout manager
		setLayout(new GridBagLayout());

		// Initialize the table
		_headers = new String[] {"Date/Time", "Loc1","Loc2", "Loc3" };
		// These headers are placeholders; the models' setData replaces them once fillForm supplies
		// a tab config.
		_table = new OpSupportTablePanel$OpSupportTable(this, this, _headers);
		initTable();

		// Load all subPanels to  panel
		Insets insets = new Insets(0,0,0,0);
		add(_table.getScrollPane(), new RmaGridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, 
				GridBagConstraints.BOTH , insets, 0, 0));

		// Selection listener for the row header table
		_rowHeaderSelectListener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Since && binds tighter than ||, this skips intermediate drag events (a null
				// event counts as final) and any call made before the row header table exists.
				if(e != null && e.getValueIsAdjusting() || _rowHeaderTable == null) {
					return;
				}
				int selectedRow;

				selectedRow = _rowHeaderTable.getSelectedRow();
				int numCols = _tableModel.getColumnCount();
				// Mirrors the row chosen in the header table into the data table, passing the data
				// column count.
				_table.updateSelection(selectedRow, numCols, false, true);				
			}
		};		
	}
	public OpSupportMainPanel getMainPanel() {
		return _parent.getMainPanel();
	}

	public void fireTableDataChanged(){
		_tableModel.fireTableDataChanged();
	}
	
	public void addTableListener(TableModelListener l){
		_tableModel.addTableModelListener(l);
	}
	
	public void removeTableListener(TableModelListener l){
		_tableModel.removeTableModelListener(l);
	}
	
	/**
	 * Creates and initializes the op support table
	 *
	 */	
	private void initTable() {

		// Create and set the data model for the table
		_tableModel = new OpSupportTablePanel$OpSupportTableModel(this, _headers);
		_table.setModel(_tableModel);

		// Create the row header model
		String headers[] = {"Date/Time"};
		_rowHeaderModel = new OpSupportTablePanel$OpSupportRowHeaderModel(this, headers);
		// Set the selected cell type
		_table.setRowSelectionAllowed(true);
		
		//this changes the header model.
		_rowHeaderTable = _table.setViewportRowHeader(_rowHeaderModel, null, null, 120);

		_table.setColumnWidths(new int[] {110, 70});

		

		//this is the table menu.  It appears when you right click on the table.  Below
		//you add new items to the default menu		

		AbstractAction action = new AbstractAction("Edit Variable....") {
			public void actionPerformed( ActionEvent e ) {
				_parent._parent._parent.editVariable();
			}
		};
		JMenuItem menuItem = new JMenuItem(action);
		// Both items are inserted at index 1, so the later Add item ends up above Edit.
		_table.addPopupItem(menuItem, 1);	
		
		AbstractAction addAction = new AbstractAction("Add Variable....") {
			public void actionPerformed( ActionEvent e ) {
				_parent._parent._parent.addVariable();
			}
		};
		menuItem = new JMenuItem(addAction);
		_table.addPopupItem(menuItem, 1);	
		
		
		
		_table.removePopupMenuRowEditingOptions();

		
		
		// The scroll pane's own menu offers only Add, so a variable can still be added by
		// right-clicking the scroll pane outside the table.
		JPopupMenu popupMenu = new JPopupMenu( );
		popupMenu.add( addAction);

		JScrollPane scrollPane = _table.getScrollPane();
		scrollPane.setComponentPopupMenu(popupMenu);
		
		
	}

	

		/*
		 * Clears the entire form
		 */
		public void clearForm() {

		} // End of clearForm()


		/**
		 * Fill the form with the passed data model
		 * 
		 * @param tabConfig - the data model to fill from
		 */
		public void fillForm( OpSupportTabConfig tabConfig ) {
			// Stored before the null check, so a null config also turns the selection actions into
			// no-ops, since they return early on a null _tabConfig.
			_tabConfig = tabConfig;

			clearForm();
			if(tabConfig == null) {
				return;
			}

			// Populate the tables with the data models
			_tableModel.setData(tabConfig);
			_rowHeaderModel.setData(tabConfig);
	

			// Adjust the column widths
			int numberOfCol = _tabConfig.getNumModelVariables( );
			TableColumnModel columnModel = _table.getColumnModel();
			// Auto-resize is off so columns keep the widths from setColumnWidth, and a horizontal
			// scroll bar appears when they outgrow the view.
			_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			_table.getScrollPane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			for(int i=0; i < numberOfCol; i++) {
				
				_table.setDoubleCellEditor(i);
				
			}
			int flowColumnWidth = tabConfig.getOsConfig().getColumnWidth();
			setColumnWidth(flowColumnWidth,  flowColumnWidth);

		
	
			int precision = tabConfig.getOsConfig().getDecimalPrecision();
			setDecimalPosition(precision);		
			

			// Each listener is removed and then added, so repeated fillForm calls register it
			// exactly once.
			_table.removeTableChangeListener(this);
			_table.addTableChangeListener(this);
			_tableModel.removeTableModelListener(this);
			_tableModel.addTableModelListener(this);			
			ListSelectionModel rowSM = _table.getSelectionModel();
			rowSM.removeListSelectionListener(this);
			rowSM.addListSelectionListener(this);
			ListSelectionModel colSM = _table.getColumnModel().getSelectionModel();
			colSM.removeListSelectionListener(this);
			colSM.addListSelectionListener(this);
			ListSelectionModel rowSm = _rowHeaderTable.getSelectionModel();
			rowSm.removeListSelectionListener(_rowHeaderSelectListener);
			rowSm.addListSelectionListener(_rowHeaderSelectListener);


		} // End of fillform( OpSupportTabConfig tabConfig )

		
		/*
		 * Sets the minimum and preferred width of each variable column
		 */
		void setColumnWidth(int min, int pref) {
			if(_tabConfig == null || _table == null) {
				return;
			}

			// Only the first getNumModelVariables columns are sized, so the column model must hold
			// at least that many.
			int numberOfCol = _tabConfig.getNumModelVariables( );
			TableColumnModel columnModel = _table.getColumnModel();
			for(int i=0; i < numberOfCol; i++) {
				columnModel.getColumn(i).setMinWidth(min);
				columnModel.getColumn(i).setPreferredWidth(pref);
			}
		} // End of setColumnWidth(int min, int pref)

		/**
		 * Updates the data models from the form data
		 * 
		 * @return true if successful
		 */
		public boolean saveForm( ) {


			// Force all table edits to be committed
			if(_table == null) {
				return true;
			}
			// Pushes any in-progress cell edit into the model first; otherwise the last typed
			// value would not be saved.
			_table.commitEdit(true);

			// Save the data
			if(_tableModel == null) {
				return false;
			}
			return _tableModel.saveData();
		} // End of saveForm( )
		
		public void refreshData(){
			if (_tableModel != null){
				_tableModel.refreshData();
			}
		}

		public void computeRession(){

			if (_table == null || _tabConfig == null){
				return;
			}

			// Runs on each selected column at the first selected row. With no column selected but
			// a row selected, it runs on every column. With neither selected, nothing happens.
			int[] columns = _table.getSelectedColumns();
			int column = _table.getSelectedColumn();
			int row = _table.getSelectedRow();

			if (columns != null && columns.length > 0){
				for(int i = 0; i < columns.length; ++i) {				
					_tabConfig.computeRession(columns[i], row);	
				}	
			}
			else if(row >= 0){
				int numCols = _tableModel.getColumnCount();
				for(int i = 0; i < numCols; ++i) {				
					_tabConfig.computeRession(i, row);
				}	
			}
						

			
		}
		
		
		public OpSupportModelVariable getSelectedModelVariable(){
			if (_table == null || _tabConfig == null){
				return null;
			}

			int column = _table.getSelectedColumn();
			return _tabConfig.getModelVariable( column );	

		}

		
		
		public void clearTimeSeriesSelected(){
			if (_table == null || _tabConfig == null){
				return;
			}

			int[] columns = _table.getSelectedColumns();
			int column = _table.getSelectedColumn();
			int row = _table.getSelectedRow();
			// endRow is one past the last selected row for a contiguous block: rows 4 to 6 give
			// row 4, count 3, endRow 7. For a split selection it spans only count rows from the
			// first selected row.
			int endRow = row + _table.getSelectedRowCount();

			if (columns != null && columns.length > 0){
				for(int i = 0; i < columns.length; ++i) {				
					_tabConfig.clearTimeSeries(columns[i], row, endRow);	
				}	
			}
			else if(row >= 0){
				int numCols = _tableModel.getColumnCount();
				for(int i = 0; i < numCols; ++i) {				
					_tabConfig.clearTimeSeries(i, row, endRow);
				}	
			}
						

			
		}

		public void clearTimeSeriesBelow(){
			if (_table == null || _tabConfig == null){
				return;
			}

			int[] columns = _table.getSelectedColumns();
			int column = _table.getSelectedColumn();
			int row = _table.getSelectedRow();

			if (columns != null && columns.length > 0){
				for(int i = 0; i < columns.length; ++i) {				
					// Same column choice as clearTimeSeriesSelected, with -1 as the end row.
					_tabConfig.clearTimeSeries(columns[i], row, -1);	
				}	
			}
			else if(row >= 0){
				int numCols = _tableModel.getColumnCount();
				for(int i = 0; i < numCols; ++i) {				
					_tabConfig.clearTimeSeries(i, row, -1);
				}	
			}
						

			
		}	
		
public void clearTimeSeriesVariable(){
			if (_table == null || _tabConfig == null){
				return;
			}

			int[] columns = _table.getSelectedColumns();
			int column = _table.getSelectedColumn();
			int row = _table.getSelectedRow();

			if (columns != null && columns.length > 0){
				for(int i = 0; i < columns.length; ++i) {				
					// Same column choice as clearTimeSeriesSelected, with -1 for both the start
					// and end row.
					_tabConfig.clearTimeSeries(columns[i], -1, -1);	
				}	
			}
			else if(row >= 0){
				int numCols = _tableModel.getColumnCount();
				for(int i = 0; i < numCols; ++i) {				
					_tabConfig.clearTimeSeries(i, -1, -1);
				}	
			}
						

			
		}	

public void clearTimeSeriesAll(){
	if (_table == null || _tabConfig == null){
		return;
	}
	// -1 for the column as well, and no selection is needed.
	_tabConfig.clearTimeSeries(-1, -1, -1);
	
}
public void calcLocal(){
	if (_table == null || _tabConfig == null){
		return;
	}
	
	int[] columns = _table.getSelectedColumns();
	int column = _table.getSelectedColumn();
	int row = _table.getSelectedRow();

	if (columns != null && columns.length > 0){
		for(int i = 0; i < columns.length; ++i) {				
			_tabConfig.calcLocal(columns[i], row);	
		}	
	}
	else if(row >= 0){
		int numCols = _tableModel.getColumnCount();
		for(int i = 0; i < numCols; ++i) {				
			_tabConfig.calcLocal(i, row);
		}	
	}
	else{
		// Reached only when nothing is selected, so both column and row are -1 here.
		_tabConfig.calcLocal(column, row);
	}	
	
}
public void setToObs(){
	if (_table == null || _tabConfig == null){
		return;
	}
	
	int column = _table.getSelectedColumn();
	int row = _table.getSelectedRow();

	// Column and row are -1 when nothing is selected and are passed on unchecked.
	_tabConfig.setToObs(column, row);
}
public void setDecimalPosition(int value) {

	if(_tableModel != null) {
		_tableModel.setDecimalPosition(value);		
		
		// A hidden panel picks up the new precision the next time its cells are redrawn, because
		// getValueAt reads it on every call.
		if( isVisible() ) {
			_tableModel.fireTableDataChanged();
		}
	}
} 

public void setColWidth(int value){
	setColumnWidth(value, value);
}

public boolean setSelectedRows(int[] rows) {
	
	if(_table == null || rows == null || rows.length <= 0) {
		return false;
	}
	
	// Get the vertical scrollbar so we can adjust postion
	JScrollPane scrollPane = _table.getScrollPane();
	
	// Remove the listener so the table does not try to scroll selection on its
	// own
	ListSelectionModel selectionModel = _table.getSelectionModel();
	// The listener is detached and the model marked adjusting so that adding each interval does
	// not fire a selection update. valueChanged is called once below instead.
	selectionModel.removeListSelectionListener(this);
	selectionModel.setValueIsAdjusting(true);
	
	// Set the requested rows selected
	selectionModel.clearSelection();
	for(int i=0; i<rows.length; i++) {
		selectionModel.addSelectionInterval(rows[i], rows[i]);
	}
	
	// Determine if we need to adjust scroll bar
	JScrollBar vBar = scrollPane.getVerticalScrollBar();
	int scrollPos = vBar.getValue();
	int visibleRows = vBar.getVisibleAmount();
	int rowHeight = _table.getRowHeight();
	int firstRow = rows[0];
	int firstPixel = firstRow * rowHeight;
	// Compares pixel offsets with scroll bar values, so it assumes one row height for all rows.
	// Example: height 16, row 50 gives pixel 800. If the view shows 0 to 400, the new position is
	// 800 - 200 = 600, which centers the row.
	if( firstPixel < scrollPos+1 || firstPixel > (scrollPos+visibleRows-1) ) {
		// First row of selection is not in view. We will set this row
		// in the middle of the current view.
		scrollPos = firstPixel - (visibleRows/2);
		if(scrollPos < 0) {
			scrollPos = 0;
		}
		vBar.setValue(scrollPos);
	}
	
	// Trigger an action event to update parent's action panel.
	valueChanged( null );
	
	// Turn list selection back on
	selectionModel.setValueIsAdjusting(false);
	selectionModel.addListSelectionListener(this);
	
	return true;
}
/**
 * Writes a straight-line path through the points (xpos[i], ypos[i]) into column col. xpos uses the
 * same units as tsc.times and should ascend. ypos must be at least as long as xpos. A single point
 * writes nothing.
 */
public void interpolateToLine(int col, double[] xpos, double[] ypos) {

	// Sanity checks
	if(xpos == null || xpos.length <= 0 || ypos == null || ypos.length <= 0) {
		return;
	}
	
	// Set up arrays to map data points
	int numPoints = xpos.length;
	
	// Determine what model variable we're working with
	OpSupportModelVariable v = _tabConfig.getModelVariable(col);
	if(v == null) {
		return;
	}
	TimeSeriesContainer tsc = v.getEditableTSContainer();
	if (tsc == null){
		return;
	}

	// Set up binary search for start/end times of interpolation segments
	int[] times = tsc.times;
	int size = times.length;
	// left and right start inverted so they can track the lowest and highest rows written. If no
	// segment runs, numRows is at most 0 and nothing is selected.
	int left = size;
	int right = 0;
	// Commits any open editor before cells are overwritten, so its stale value is not written back
	// afterwards.
	_table.commitEdit(true);
	for(int i=0; i<numPoints-1; i++) {
		// Rounds to the nearest whole time: 100.4 gives 100 and 100.5 gives 101.
		int startTime = (int)(xpos[i]+0.5);
		int endTime = (int)(xpos[i+1]+0.5);
		int b1 = Interpolate.bisearch(times, startTime, size);
		int b2 = Interpolate.bisearch(times, endTime, size);
		if(b1<0) {
			b1 = 0;
		}
		if(b2 > size-1) {
			b2 = size-1;
		}
		// Moves b1 to the next step when it lands before startTime, so only steps inside the
		// segment are written.
		if(times[b1] < startTime) {
			++b1;
		}
		if(left>b1) { 
			left = b1;
		}
		if(right<b2) {
			right = b2;
		}
		
	
	
		// Determine rise of segment
		double rise = (ypos[i+1]-ypos[i]);
	
		// Perform linear interpolation
		for(int j=b1; j<=b2; j++) {
			double x = times[j];
			// Read-only cells, such as protected lookback rows, are skipped but still fall inside
			// the selected range.
			if(_tableModel.isCellEditable(j, col)) {
				// Example: xpos 0 to 60 and ypos 10 to 40 give 30 × (30 / 60) + 10 = 25 at x = 30.
				double value = rise * ((x-xpos[i])/(xpos[i+1]-xpos[i])) + ypos[i];
				_table.setValueAt(value, j, col);
			}
		}
	}
	// Set the active cells
	int numRows = right - left + 1;
	if(numRows <= 0) {
		return;
	}
	
	int[] rows = new int[numRows];
	for(int i=0; i<numRows; i++) {
		rows[i] = i + left;
	}
	setSelectedRows(rows);
}

@Override
public void valueChanged(ListSelectionEvent e) {

	if(e != null && e.getValueIsAdjusting()) {
		return;
	}
	
	_parent.updateActionPanel();	
	
	// -1 when no column is selected; the parent is then not told of a variable.
	int col = _table.getSelectedColumn();
	if(col >= 0 ) {
		_parent.updateModelVariableSelection(col);
	}
}

public void commitTableEdit(boolean save) {
	if(_table != null) {
		_table.commitEdit(save);
	}
	
}

public boolean isTableEditing() {
	if(_table == null) {
		return false;
	}
	return _table.isEditing();
}

// Data modification is not tracked
private void setDataModified(boolean b) {
	
}
@Override
public void tableChanged(TableModelEvent e) {
	int eventType = e.getType();
	// Only row inserts and deletes reach setDataModified; cell updates are ignored.
	if(eventType != TableModelEvent.INSERT && eventType != TableModelEvent.DELETE)
		return;
	
	setDataModified(true);
}

public void tableDataChanged(TableUpdateEvent e) {
	int verb = e.getChangeReason();
	if(verb == TableUpdateEvent.COPY)
		return;
	
	int startRow = e.getStartPosition()[0];
	int stopRow = e.getStopPosition()[0];
}

public OpSupportTablePanel$OpSupportTable getTable() {
	return _table;
}




public void modelVariableModified(OpSupportModelVariable variable) {
	if (_tabConfig== null || variable == null){
		return;
	}
	
	// The column label follows the variable's current position in the tab config.
	int pos = _tabConfig.getModelVariablePosition( variable );
	_table.setColumnLabel(pos, variable.getName() );
	
}





}
