/*
 * Table model for a single capacity curve whose third column (index 2) is read-only and derived.
 * Each read of that column copies the parameter and value from column 1 and scales them by the
 * panel's gate count. The panel calls setNumberOfGatesChanged so the derived column repaints when
 * the count is edited.
 */
package hec.rss.client;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.model.PairedValues;
import hec.model.PairedValuesTableModel;
import hec.rss.model.Function;

import javax.swing.event.TableModelEvent;

import rma.util.RMAIO;

class CapacityPairedValuesTableModel extends PairedValuesTableModel {

	private final JControllerCardPanel panel;

	public  CapacityPairedValuesTableModel(JControllerCardPanel panel, String[] columnNames, boolean[] columnEditable) {
		super(columnNames,columnEditable);
		this.panel = panel;
	}

	public  CapacityPairedValuesTableModel(JControllerCardPanel panel, String[] columnNames, PairedValues pairedValues, boolean[] columnEditable) {
		super(columnNames, pairedValues, columnEditable);
		this.panel = panel;
	}

	public void setNumberOfGatesChanged() {
		int col = getColumnCount() - 1;

		fireTableChanged(new TableModelEvent(this, 0, getRowCount() - 1, col));
	}


	public boolean isCellEditable(int row, int col) {
		if ( col == 2 ) {
			return false;
		} else {
			return true;
		}
	}

	public Object getValueAt( int row, int col)	{
		if( col != 2 )	{
			return super.getValueAt(row, col);
		}
		// The derived cell holds its own ParamDouble in the underlying model, created on first
		// read and refreshed from column 1 on every later read.
		Object o = super.getValueAt(row, col);
		Object o1 = super.getValueAt(row, 1);
		if ( o1 instanceof ParamDouble ) {
			ParamDouble pd = (ParamDouble)o1;
			ParamDouble p;
			if(!(o instanceof ParamDouble)) {
				p = new ParamDouble();
				p.setParameterId(Parameter.PARAMID_FLOW);
				p.setUnitSystem(((Function)(panel._adjustableFlow)).getUnitSystem());
				// Storing the new object makes later reads of this row reuse it instead of
				// allocating again.
				getModel().setValueAt(p, row, col);
			} else
				p = (ParamDouble)o;
			p.setParameterId(pd.getParameterId());
			p.setValue(pd.getValue());
			p.scaleValue(RMAIO.parseInt(panel._jNumGatesTxt.getText(),1));
			return p;
		}
		// A row without a ParamDouble in column 1, such as a blank added row, shows an empty
		// derived cell.
		return "";
	}
}
