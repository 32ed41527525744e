/*
 * Table model for the depth profile of one reservoir constituent, backed by rows of plain Objects.
 * The constructor reads the PairedData container through PairedDepth and loads one row for each
 * depth that has a valid override for the given constituent id. The editing methods change only
 * the in-memory rows; saveData writes every row back into the container as WQInitialCondition
 * objects. Column 0 holds the depth and is shown as an elevation. _columnObjs gives each column's
 * header and, from column 1 on, the Constituent that the column stands for.
 */
package hec.rss.wq.client.initialcondition;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.InitialCondition;
import hec.wqenginecore.dataSource.pairedData.PairedData;
import hec.wqengineimpl.initialCondition.PairedDepth;
import hec.wqengineimpl.initialCondition.WQInitialCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.Vector;

import rma.swing.table.AbstractRmaTableModel;
import rma.util.RMAConst;
import rma.util.RMAIO;

public class ReservoirConstituentDepthModel extends AbstractRmaTableModel {
	public final static int ELEVATION_COL = 0;
	private final int _constituentId;
	private final PairedData _data;
	private List<List<Object>> _rows = new ArrayList<List<Object>>();
	private Object[] _columnObjs;
	/**
	 * A single shared elevation value reused by getValueAt; callers receive clones of it.
	 */
	private ParamDouble _elevParamDouble;
	
	public ReservoirConstituentDepthModel(Object[] columnObjs, PairedData data,
			int constituentID) {
		_columnObjs = columnObjs;
		_data = data;
		_constituentId = constituentID;
		
		int unitSys = ClientApp.Workspace().getUnitSystem();
		_elevParamDouble = new ParamDouble(0.0, Parameter.PARAMID_ELEV, unitSys);
		_elevParamDouble.setPrecision(2);
		
		buildTableModel();
	}
	
	public List<List<Object>> getData() {
		return _rows;
	}
	
	public boolean isCellEditable(int row, int column) {
		return true;
	}
	
	

	private void buildTableModel() {
		PairedDepth pairedDepth = new PairedDepth(_data.getPairedDataContainer());
		SortedSet<Double> depthSet = pairedDepth.getDepths();
		// The depths come from a SortedSet of Double in ascending order; they are reversed so rows
		// load in descending elevation.
		List<Double> depths = new ArrayList<Double>(depthSet);
		Collections.reverse(depths);
		
		Map<Double, InitialCondition> conditions = pairedDepth.getConditions(_constituentId);
		
		// Each loaded row has two entries, depth and override, even if there are more columns;
		// cells past a row's end read as null. Depths with no condition, or with an invalid
		// override, get no row.
		for (Double depth : depths) {
			InitialCondition c = conditions.get(depth);
			if (c != null) {
				Double override = c.getOverride();
				if (override != null && RMAConst.isValidValue(override)) {
					List<Object> rowData = new ArrayList<Object>();
					rowData.add(depth);
					rowData.add(override);
					
					_rows.add(rowData);
				}
			}
		}
		fireTableDataChanged();
	}
	
	public int getColumnForConstituentId(int constituentId) {
		int column = -1;
		
		// Starts at 1 because column 0 is the elevation column. Returns -1 if no constituent
		// matches.
		for (int i = 1; i < _columnObjs.length; i++) {
			Constituent c = (Constituent) _columnObjs[i];
			if (c.getId() == constituentId) {
				column = i;
				break;
			}
		}
		
		return column;
	}
	
	public void saveData() {
		PairedDepth pairedDepth = new PairedDepth(_data.getPairedDataContainer());
		// Conditions are added only after clearConditions runs, so the rows' depths and cells are
		// what gets written.
		pairedDepth.clearConditions();
		
		
		for (int rowIndex = 0; rowIndex < _rows.size(); rowIndex++) {
			List<Object> rowData = _rows.get(rowIndex);
			double depth = RMAIO.parseDouble(rowData.get(0));
			// Rows whose depth does not parse to a valid value are printed and skipped.
			if (RMAConst.isValidValue(depth)) {
				
				for (int colIndex = 1; colIndex < rowData.size(); colIndex++) {
					double value = RMAIO.parseDouble(rowData.get(colIndex));
					Constituent c = (Constituent) _columnObjs[colIndex];
					int constituentId = c.getId();
					
					WQInitialCondition condition = new WQInitialCondition(constituentId);
					// An invalid or blank cell is still written, as a condition with a null
					// override, so every column up to the row's length gets an entry at that
					// depth.
					condition.setOverride(RMAConst.isValidValue(value)?(Double)value:null);
					pairedDepth.addCondition(depth, condition);
				}
			}
			else {
				System.out.println("Invalid depth: " + depth);
			}
		}
	}
	
	@Override
	public int getRowCount() {
		return _rows.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (rowIndex < 0 || rowIndex >= _rows.size()) {
			return null;
		}
		if (columnIndex < 0 || columnIndex >= getColumnCount()) {
			return null;
		}
		
		List<Object> rowData = _rows.get(rowIndex);
		if (columnIndex >= rowData.size()) {
			return null;
		}
		else if (columnIndex == ELEVATION_COL) {
			// The shared ParamDouble is loaded and then cloned, so each returned value stays
			// independent of later calls. If cloning fails, the plain double is returned.
			double elev = RMAIO.parseDouble(rowData.get(0));
			_elevParamDouble.setValue(elev);
			_elevParamDouble.setPrecision(2);
			try {
				return _elevParamDouble.clone();
			} catch (CloneNotSupportedException e) {
				return elev;
			}
			
		}
		
		return rowData.get(columnIndex);
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		if (rowIndex < 0 || rowIndex >= _rows.size()) {
			return;
		}
		if (columnIndex < 0 || columnIndex >= getColumnCount()) {
			return;
		}
		
		List<Object> rowData = _rows.get(rowIndex);
		if (columnIndex >= rowData.size()) {
			return;
		}
		else if (columnIndex == ELEVATION_COL 
				&& value instanceof ParamDouble 
				&& rowData.get(columnIndex) instanceof ParamDouble) {
			
			ParamDouble p = (ParamDouble) value;
			ParamDouble t = (ParamDouble) rowData.get(columnIndex);
			t.setValue(p.getValue());
			fireTableCellUpdated(rowIndex, columnIndex);
			return;
		}
		
		rowData.set(columnIndex, value);
		
		fireTableCellUpdated(rowIndex, columnIndex);
	}
	
	/**
	 * Unlike insertRow, the row is not padded to the column count.
	 */
	public void addRow(Vector rowData) {
		_rows.add(rowData);
		fireTableRowsInserted(_rows.size() - 1, _rows.size() - 1);
	}

	public void clearAll() {
		_rows.clear();
		fireTableDataChanged();
	}

	public void deleteRow(int row) {
		_rows.remove(row);
		fireTableRowsDeleted(row, row);
	}
	
	@Override
	public int getColumnParameter(int column) {
		if (column == ELEVATION_COL) {
			return Parameter.PARAMID_ELEV;
		}
		return -1;
	}
	public void insertRow(int row, Vector rowData) {
		// Pads with blanks so every column has a cell. For example, with three columns a one-entry
		// row gains two empty strings.
		while (rowData.size() < getColumnCount()) {
			rowData.add("");
		}
		_rows.add(row, rowData);
		fireTableRowsInserted(row, row);
	}
	
	@Override
	public int getColumnCount() {
		if (_columnObjs == null) {
			return 0;
		}
		return _columnObjs.length;
	}
	
	@Override
	public String getColumnName(int column) {
		if (_columnObjs == null) {
			return null;
		}
        else if (column >= 0 && column < _columnObjs.length) {
        	Object col = _columnObjs[column];
        	return getColumnName(col);
		}
		return null;
	}

	private String getColumnName(Object columnObj) {
		// Strings are used as given, and constituents are shown as name with the unit in
		// parentheses; any other object has no name.
		if (columnObj instanceof String) {
			return (String) columnObj;
		}
		else if (columnObj instanceof Constituent) {
			Constituent constituent = (Constituent) columnObj;
			return constituent.getDisplayName().concat(" (")
					.concat(constituent.getUnit()).concat(")");
		}
		return null;
	}
	

}
