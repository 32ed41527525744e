package hec.rss.client;

import hec.rss.model.DssOutputGroups;
import hec.rss.model.DssOutputTableModel;
import hec.rss.model.Element;
import hec.rss.model.RssAlt;
import hec.rss.model.StateVariable;
import hec.ui.TristateCheckBox;
import hec.ui.TristateCheckBoxData;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJTable;
import rma.swing.table.RmaCellEditor;
import rma.swing.table.RmaVerticalTableCellRenderer;

/**
 * Panel for assigning dss output parameters to the rule simulation program on
 * a per alternative basis.
 * 
 *  @see hec.rss.model.DssOutputGroups
 */
public class DssOutputPanel extends EnabledJPanel{

/**
 * Tab name and dss group name to be displayed of rule simulation outputs.
 */
private String _tabName;

/**
 * Table for checkboxes to write dss output.
 */
private RmaJTable _selectDssTable;

/**
 * Alternative panel this panel is on
 */
AlternativePanel _parentPanel;

/**
 * Modified flag.
 */
boolean _modified;

/**
 * Builds the panel for the given tab name.
 */
public DssOutputPanel (String title, AlternativePanel parentPanel)
{
	super(new GridBagLayout());

	_parentPanel = parentPanel;
	_tabName = title;

	buildPanel();
}

/**
 * Returns the title of this panel.
 */
public String getTabName()
{
	return _tabName;
}

/**
 * Constructs dss output panel.
 */
private void buildPanel()
{
	//table of output check boxes
	_selectDssTable = new DssOutputTable(this){
		public Dimension getPreferredScrollableViewportSize()
		{
			Dimension pref = super.getPreferredScrollableViewportSize();
			// Fixed at 50 so the scroll pane does not ask for the whole table's height; the
			// GridBag weights below let it grow to fill the panel.
			pref.height = 50;
			return pref;
		}
	};
	_selectDssTable.setRowHeaderEnabled(true);
	_selectDssTable.setAutoResizeMode(RmaJTable.AUTO_RESIZE_ALL_COLUMNS);
	int h = _selectDssTable.getRowHeight();
	// Five pixels are added to the default height, e.g. 16 becomes 21, to give room for the check
	// boxes.
	h += 5;
	_selectDssTable.setRowHeight(h);
	
	DssOutputTableModel model;
	// The columns come from the output groups of this tab's element, so the tab name must be a
	// name DssOutputGroups knows.
	model = new DssOutputTableModel(DssOutputGroups.getGroupNamesForElement(_tabName));
	model.addTableModelListener(new TableModelListener(){
		public void tableChanged(TableModelEvent e){
			// Any model event marks the whole alternative as modified.
			_parentPanel.setModified(true);
		}
	});
	_selectDssTable.setModel(model);

	// Set up column editors and renderers.
	TableColumn column = null;
	TableColumnModel cModel = _selectDssTable.getColumnModel();
	for (int i = 0; i < cModel.getColumnCount(); i++){
		column = cModel.getColumn(i);
		// Column 0 holds the row labels with leading check boxes, and every other column is one
		// output group with a centred box.
		if (i == 0) {
			RmaJCheckBox editorCheckBox = new RmaJCheckBox();
			editorCheckBox.setHorizontalAlignment(SwingConstants.LEADING);
			RmaCellEditor editor = new DssOutputCellEditor(editorCheckBox);
			column.setCellEditor(editor);
			DssOutCheckBoxRenderer renderer = new DssOutCheckBoxRenderer(true);
			renderer.setHorizontalAlignment(SwingConstants.LEADING);
			column.setCellRenderer(renderer);
		}
		else {
			RmaJCheckBox editorCheckBox = new RmaJCheckBox();
			editorCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
			RmaCellEditor editor = new DssOutputCellEditor(editorCheckBox);
			column.setCellEditor(editor);
			DssOutCheckBoxRenderer renderer = new DssOutCheckBoxRenderer();
			renderer.setHorizontalAlignment(SwingConstants.CENTER);
			column.setCellRenderer(renderer);
		}
		// Only the Reservoirs tab draws its group headers vertically.
		if (i != 0 && _tabName.equals("Reservoirs")){
			RmaVerticalTableCellRenderer labelRenderer = new RmaVerticalTableCellRenderer();
			column.setHeaderRenderer(labelRenderer);
		}
	}
		
	_selectDssTable.setPasteAddsRows(false);
	_selectDssTable.removePopupMenuSumOptions();
	
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.weightx = 1;
	gbc.weighty = 1;
	gbc.anchor = GridBagConstraints.NORTHWEST; //starting location
	gbc.fill = GridBagConstraints.BOTH;
	gbc.insets = RmaInsets.INSETS5555; //white space around frame area
	add(_selectDssTable.getScrollPane(), gbc);// add table  
}

/**
 * Clears out the table.
 */
public void clearPanel()
{
	_selectDssTable.removeAll();
}

/**
 * Fills the panel with the proper check boxes form the selected elements
 * in rule simulation window.
 * check boxes dependent upon which panel is open (which element tab).
 * @param alt the currently displayed alternative.
 */
public void fillPanel(Vector elements, RssAlt alt)
{
	// With no elements the table keeps whatever rows it already had.
	if (elements.isEmpty()) return;

	// One extra row for the "All" row at index 0, so element i lives in row i + 1; three elements
	// give four rows.
	_selectDssTable.setNumRows(elements.size() + 1);

	DssOutputTableModel model = (DssOutputTableModel) _selectDssTable.getModel();
	model.setTableFilling(true);

	if (_selectDssTable.getColumnCount() == 0 || 
		_selectDssTable.getRowCount() == 0) return;
	// Sized to the table as it is now, so the columns must already come from the model set in
	// buildPanel.
	TristateCheckBoxData[][] tData = 
		new TristateCheckBoxData[_selectDssTable.getRowCount()][_selectDssTable.getColumnCount()];
	//set up the top row of the table first
	TristateCheckBoxData tc2 = new TristateCheckBoxData("All", TristateCheckBox.SELECTED);
	tData[0][0] = tc2;
	
	if (elements == null || elements.isEmpty()) return;
	for (int i = 0; i< elements.size(); i++){
		// An entry that is neither an Element nor a StateVariable leaves its row of tData null.
		if (elements.get(i) instanceof Element){
			tc2 = new TristateCheckBoxData("  " + ((Element)elements.get(i)).getDisplayName(), TristateCheckBox.SELECTED);
			tData[i+1][0] = tc2;
			
			int stIndex = ((Element)elements.get(i)).getIndex();

			int[] allVids = DssOutputGroups.getAllVidsForElement(((Element)elements.get(i)).getElementType());
			//check box status for individual element.
			for (int j = 0; j < allVids.length; j++){
				TristateCheckBoxData tc;
				// With no alternative every record defaults to being written.
				boolean writeRecord = true;
				if (alt != null){
				writeRecord = alt.getWriteDSSOutputDataTable().writeRecord(((Element)elements.get(i)).getElementType(), stIndex, allVids[j]);
				}
				int groupColumn = DssOutputGroups.getGroupColumnForVariableIdElement(allVids[j],
						(((Element)elements.get(i)).getElementType()));
				// Integer.MIN_VALUE means this vid has no group column on this tab, so it is
				// skipped.
				if (groupColumn != Integer.MIN_VALUE) {
					if(writeRecord){
						tc = new TristateCheckBoxData("", TristateCheckBox.SELECTED);
						model.setValueAt(Boolean.TRUE, i + 1, groupColumn);
					}
					else {
						tc = new TristateCheckBoxData("", TristateCheckBox.NOT_SELECTED);
						model.setValueAt(Boolean.FALSE, i+1, groupColumn);
					}
					//if it is set true above, don't make it false when writeRecord is false
					if (tData[i + 1][groupColumn] == null || writeRecord) {
						tData[i + 1][groupColumn] = tc;
					}
				}
			}
		} 
		else if (elements.get(i) instanceof StateVariable){
			tc2 = new TristateCheckBoxData("  " + ((StateVariable)elements.get(i)).getDisplayName(), TristateCheckBox.SELECTED);
			tData[i+1][0] = tc2;
			
			int stIndex = ((StateVariable)elements.get(i)).getIndex();
			
			// State variables all share the fixed element type "state variable" for both lookups.
			int[] allVids = DssOutputGroups.getAllVidsForElement("state variable");
			
			//check box status for individual element.
			for (int j = 0; j < allVids.length; j++){
				TristateCheckBoxData tc;
				boolean writeRecord = true;
				if (alt != null){
				writeRecord = alt.getWriteDSSOutputDataTable().writeRecord("state variable", stIndex, allVids[j]);
				}
				int groupColumn = DssOutputGroups.getGroupColumnForVariableIdElement(allVids[j], "state variable");
				if (groupColumn != Integer.MIN_VALUE) {
					if(writeRecord){
						tc = new TristateCheckBoxData("", TristateCheckBox.SELECTED);
						model.setValueAt(Boolean.TRUE, i + 1, groupColumn);
					}
					else {
						tc = new TristateCheckBoxData("", TristateCheckBox.NOT_SELECTED);
						model.setValueAt(Boolean.FALSE, i+1, groupColumn);
					}
					//if it is set true above, don't make it false when writeRecord is false
					if (tData[i + 1][groupColumn] == null || writeRecord) {
						tData[i + 1][groupColumn] = tc;
					}
				}
				
			}

		}
	}
	// The first entry decides the class passed with the data; if it is neither a StateVariable nor
	// an Element, the cast throws ClassCastException.
	if (elements.get(0) instanceof StateVariable){
		((DssOutputTableModel) _selectDssTable.getModel()).setDataArray(tData, StateVariable.class);
	}
	else {
	((DssOutputTableModel) _selectDssTable.getModel()).setDataArray(tData, ((Element)elements.get(0)).getClass());
	}
	// Column 0 is sized to its widest label.
	_selectDssTable.setColumnWidth(0, _selectDssTable.getColumnWidthFromData(0));
	
	model.setTableFilling(false);
}

/**
 * Saves the table selections to the alternative's dss output table.
 */
public boolean savePanel(RssAlt alt) {
	((DssOutputTableModel) _selectDssTable.getModel()).saveTable(alt.getWriteDSSOutputDataTable());
	// The table's own flag is cleared once its selections are written to the alternative.
	_selectDssTable.setModified(false);
	return true;
	}	

/**
 * Table whose cells are not editable while the table is disabled.
 */
public class DssOutputTable extends RmaJTable {
	
	  public DssOutputTable(Component parent)
		{	
			super(parent);
		}
	  	@Override public boolean isCellEditable(int r, int c)
		{
			// A disabled table refuses every edit, whatever the model allows.
			if (!isEnabled()) return false;
			return super.isCellEditable(r, c);
		}
}

/**
 * Check box cell editor for the dss output table.
 */
public class DssOutputCellEditor extends RmaCellEditor
{
	RmaJCheckBox _cb;

	public DssOutputCellEditor(JToggleButton cb){
		super(cb);
		
		if (cb instanceof RmaJCheckBox){
			_cb = (RmaJCheckBox)cb;
			// A single click toggles the box instead of the default click count.
			setClickCountToStart(1);
		}
	}
	
	public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int col){
		// Only column 0 uses the shared check box so it can show the row's label next to it.
		if (col > 0){
			return super.getTableCellEditorComponent(table, value, isSelected, row,
					col);
		}
		if (value instanceof TristateCheckBoxData){
			TristateCheckBoxData temp = (TristateCheckBoxData) value;
			_cb.setText(temp.getLabel());
		}
		return _cb;
	}

}
}
