/*
 * Table model for capacity curves that vary by gate setting, with a computed, never-editable last
 * column. Reading that column takes the value in the column just before it and multiplies it by
 * the gate count typed in the owning panel. The panel calls setNumberOfGatesChanged whenever that
 * count changes so the column is redrawn.
 */
package hec.rss.client;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.model.PairedValuesExt;
import hec.model.PairedValuesExtTableModel;
import hec.rss.model.Function;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;

import rma.util.RMAIO;

class CapacityExtTableModel extends PairedValuesExtTableModel {

	private double numberOfGates = 1;
	List<ParamDouble> _prodList = new ArrayList<>();
	private final JControllerCardPanel panel;

	public  CapacityExtTableModel(JControllerCardPanel panel, String[] columnNames, boolean[] columnEditable) {
		super(columnNames,columnEditable);
		this.panel = panel;
	}

	public  CapacityExtTableModel(JControllerCardPanel panel, String[] columnNames, PairedValuesExt pairedValuesExt, boolean[] columnEditable) {
		super(columnNames, pairedValuesExt, columnEditable);
		this.panel = panel;
	}

	public boolean isCellEditable(int row, int col) {
		if ( col == (this.getColumnCount() - 1) ) {
			return false;
		} else {
			return true;
		}
	}

	public void setNumberOfGatesChanged() {
		int col = getColumnCount() - 1;
		fireTableChanged(new TableModelEvent(this, 0, getRowCount() - 1, col));
	}

	public Object getValueAt( int row, int col)	{
		if( col == (this.getColumnCount() - 1) )	{
			Object o = super.getValueAt(row, col-1);
			if ( o instanceof ParamDouble ) {
				ParamDouble pd = (ParamDouble)o;
				// Grows the cache lazily so each row owns one flow ParamDouble, which is
				// overwritten on every read.
				while(row >= _prodList.size()) {
					ParamDouble pp = new ParamDouble();
					pp.setParameterId(Parameter.PARAMID_FLOW);
					pp.setUnitSystem(((Function)(panel._adjustableFlow)).getUnitSystem());
					_prodList.add(pp);
				}
				ParamDouble p = _prodList.get(row);
				// Example: 250 in the preceding column with "4" in the gate field returns 1000; 1
				// is passed to parseInt as the fallback.
				p.setValue(pd.getValue() * RMAIO.parseInt(panel._jNumGatesTxt.getText(), 1));
				return p;
			}
		}
		return super.getValueAt(row, col);
	}
}
