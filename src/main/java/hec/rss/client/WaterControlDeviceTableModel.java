/*
 * Shows a list of port row items as a three-column Swing table: a 1-based position, the invert
 * elevation as an elevation parameter in the model's unit system, and the number of ports. The
 * constructor and setData copy the incoming list into a new one. addRow and deleteRow change that
 * list and fire the matching table events. Cell edits go through setValueAt directly into the row
 * item objects.
 */
package hec.rss.client;

import hec.data.ParamDouble;
import hec.data.Parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import rma.swing.table.AbstractRmaTableModel;
import rma.util.RMAIO;

public class WaterControlDeviceTableModel extends AbstractRmaTableModel{

	/**
	 * One row item per table row; the list belongs to the model, but the items in it are the
	 * caller's own objects.
	 */
	List<WaterControlPortRowItem> _portRows = new ArrayList<>();
	/**
	 * Unit system given to each ParamDouble built for column 1; it stays 0 until a caller passes
	 * one in.
	 */
	int _unitSystem = 0;
	
	public WaterControlDeviceTableModel() {
		setColumnParameters(new int[] { -1, Parameter.PARAMID_ELEV});
		m_columnNames = new String[] { "Port Level", "Invert\nElevation(%S)", "Number of Ports" };
	}
	
	public WaterControlDeviceTableModel(List<WaterControlPortRowItem> portRows, int unitSystem) {
		this();
		// Because the list is new, later adds or removals on the caller's list do not reach the
		// table.
		_portRows = new ArrayList<>();
		_portRows.addAll(portRows);
		_unitSystem = unitSystem;
	}
	
	public void setData(List<WaterControlPortRowItem> portRows, int unitSystem) {
		_portRows = new ArrayList<>();
		_portRows.addAll(portRows);
		_unitSystem = unitSystem;
		fireTableDataChanged();
	}
	
	/**
	 * Returns the parameter id of the given column; only the invert elevation column has one.
	 * @param col
	 * @return
	 */
	@Override
	public int getColumnParameter(int col) {
		if (col == 1) {
			return Parameter.PARAMID_ELEV;
		}
		return -1;
	}
	
	public void deleteRow(int row) {
		// An index outside the rows is ignored, and no event is fired.
		if (row < 0 || row >= _portRows.size()) {
			return;
		}
		_portRows.remove(row);
		this.fireTableRowsDeleted(row, row);
	}
	
	public void addRow(Vector aRowData) {
		WaterControlPortGeometry geo = new WaterControlPortGeometry();
		// The new row starts with negative infinity as its invert elevation, one port and a
		// default geometry.
		WaterControlPortRowItem port = new WaterControlPortRowItem(Double.NEGATIVE_INFINITY, 1, geo);
		_portRows.add(port);
		// The new item is always last, so with three rows before the call the event covers index 3
		// only.
		int row = getRowCount() - 1;
		this.fireTableRowsInserted(row, row);
	}
	
	public Vector getRow(int index) {
		Vector row = new Vector(getColumnCount());
		if (index < 0 || index >= getRowCount()) {
			return row;
		}
		for(int c = 0; c < getColumnCount(); c++) {
			row.add(this.getValueAt(index, c));
		}
		return row;
	}
	
	@Override
	public int getRowCount() {
		return _portRows.size();
	}
	
	@Override
	public Class getColumnClass(int colNo) {
		return super.getColumnClass(colNo);
	}
	
	@Override
	public int getColumnCount() {
		return super.getColumnCount();
	}
	
	@Override
	public Object getValueAt(int rowIndex, int colIndex) {
		if (colIndex == 0) {
			// The number comes from the row's position, e.g. row index 0 shows 1, so the numbers
			// shift after a deletion.
			return rowIndex + 1;
		}
		else if (colIndex == 1) {
			if (_portRows == null || _portRows.get(rowIndex) == null) {
				return new ParamDouble(Double.NEGATIVE_INFINITY, Parameter.PARAMID_ELEV, _unitSystem);
			}
			return new ParamDouble(_portRows.get(rowIndex).getInvertElevation(), Parameter.PARAMID_ELEV, _unitSystem);
		}
		else {
			if (_portRows == null || _portRows.get(rowIndex) == null) {
				return WaterControlPortRowItem.DEFAULT_NUM_PORTS;
			}
			return _portRows.get(rowIndex).getNumOfPorts();
		}
	}	

	@Override
	public boolean isCellEditable(int rowIndex, int colIndex) {
		if (colIndex != 0) {
			return true;
		} 
		return false;
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int colIndex) {
		if (colIndex == 0) {
			return;
		}
		else if (colIndex == 1) {
			double invertElev;
			if (aValue instanceof ParamDouble) {
				ParamDouble paramDouble = (ParamDouble) aValue;
				invertElev = paramDouble.getValue();
			} else {
				String aStr = aValue != null ? aValue.toString() : "";
				invertElev = RMAIO.parseDouble(aStr);
			}
			// The value is stored on the row item in place, so the caller's object changes too.
			_portRows.get(rowIndex).setInvertElevation(invertElev);
		}
		else if (colIndex == 2) {
			int numOfPorts = RMAIO.parseInt(aValue);
			_portRows.get(rowIndex).setNumOfPorts(numOfPorts);
		}
	}
	
	/**
	 * Returns the model's own list rather than a copy, so changes made through it fire no table
	 * events.
	 */
	public List<WaterControlPortRowItem> getPortRows() {
		return _portRows;
	}

	public int[] getPortNumbers() {
		int iSize = getRowCount();
		int[] ports = new int[iSize];
		for (int i = 0; i < iSize; i++) {
			// The numbers match column 0, e.g. three rows give {1, 2, 3}.
			ports[i] = i + 1;
		}
		return ports;
	}
}
