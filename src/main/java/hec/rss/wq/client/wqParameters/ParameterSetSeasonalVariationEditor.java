/*
 * Seasonal variation dialog whose table holds ddMMM dates in column 0 and, in each column added
 * with addDoubleCellColumn, double values. fillForm loads a SeasonalVariationData into the table
 * and the interpolation combo. On OK, the table is read back into PairedData and passed, with the
 * interpolation type, to the consumer set by setOkConsumer. Value columns must be added before
 * fillForm, since only existing columns receive values.
 */
package hec.rss.wq.client.wqParameters;

import hec.clientapp.client.ClientApp;
import hec.io.PairedDataContainer;
import hec.model.SeasonalPairedValues;
import hec.rss.client.SeasonalVariationJDialog;
import hec.wqenginecore.SeasonalVariationData;
import hec.wqenginecore.dataSource.pairedData.PairedData;

import java.awt.Window;
import java.util.Vector;
import java.util.function.Consumer;

import rma.util.RMAConst;
import rma.util.RMAIO;

final class ParameterSetSeasonalVariationEditor extends SeasonalVariationJDialog {

	/**
	 * Optional; when it is null, OK delivers no data.
	 */
	private Consumer<SeasonalVariationData> _svOkConsumer;
	
	public ParameterSetSeasonalVariationEditor(Window owner, String title, boolean modal) {
		super(owner, title, modal);
	}
	
	public final void addDoubleCellColumn(String colName) {
		MySeasonalVariationTableModel model = (MySeasonalVariationTableModel) _seasonalTable.getModel();
		model.addColumn(colName);

		// Column 0 gets the ddMMM date editor again on every call, and the newly added last column
		// gets a double editor shown in the client unit system.
		_seasonalTable.setDateCellEditor(0, "ddMMM");
		_seasonalTable.setDoubleCellEditor(model.getColumnCount() - 1);
		_seasonalTable.setEditable(true);
		
		int clientUnitSystem = ClientApp.app().getClientUnitSystem();
		_seasonalTable.setDisplayUnitsSystem(clientUnitSystem);
		_seasonalTable.setUnitsHeaderRenderer();
	}
	
	public final void setOkConsumer(Consumer<SeasonalVariationData> okConsumer) {
		_svOkConsumer = okConsumer;
	}
	
	public final void fillForm(SeasonalVariationData svModel) {
		PairedData pairedData = svModel.getPairedData();
		
		int[] xValues = null;
		double[][] yValues = null;
		
		PairedDataContainer pdc = pairedData.getPairedDataContainer();
		// With no container, super.fillForm receives null and no values are filled.
		if (pdc != null) {
			double[] x = pdc.getXOridnates();
			yValues = pdc.getYOridnates();
			
			// convert double times to int date times
			xValues = new int[x.length];
			for (int i = 0; i < x.length; i++) {
				// The cast drops the fractional part of each x ordinate; for example, 1440.7
				// becomes 1440.
				xValues[i] = (int)x[i];
			}
		}
		
		super.fillForm(xValues);
		
		if (yValues != null) {
			// column 0 in the table is the dates. Start filling in with column 1
			for (int col = 1; col < _seasonalTable.getColumnCount(); col++) {
				int varCol = col - 1; // index into variable values
				// yValues[k] fills table column k+1. Table columns without a matching array stay
				// untouched, and values that RMAConst.isValidValue rejects leave their cell as it
				// was.
				if (varCol < yValues.length) { // guard from invalid access
					for (int row = 0; row < yValues[varCol].length; row++) {
						double val = yValues[varCol][row];
						if (RMAConst.isValidValue(val)) {
							_seasonalTable.setValueAt(val, row, col);
						}
					}
				}
			}
		}
		_jInterpCombo.setSelectedIndex(svModel.getInterpolationType());
	}
	
	private PairedData getPairedData() {
		PairedData pairedData = new PairedData();
		MySeasonalVariationTableModel model = (MySeasonalVariationTableModel) _seasonalTable.getModel();
		for (int row = 0; row < model.getRowCount(); row++) {
			Vector rawVals = model.getRow(row);
			// Each row gives one array of columnCount-1 values, parsed with RMAIO.parseDouble. The
			// array is keyed by the Julian minute of the date text, with a null date read as an
			// empty string.
			double[] values = new double[_seasonalTable.getColumnCount() - 1];
			// the first value is the Calendar date- skip it because its not a value
			for (int col = 1; col < _seasonalTable.getColumnCount(); col++) {
				values[col - 1] = RMAIO.parseDouble(rawVals.get(col));
			}
			String dateStr = rawVals.get(0) == null ? "" : rawVals.get(0).toString(); 
			pairedData.add(SeasonalPairedValues.getJulianMinute(dateStr),
					values);
		}
		return pairedData;
	}
	
	@Override
	public final boolean cmdOK_Action() {
		// The pending cell edit is committed first, so typed values are in the model before the
		// table and the interpolation type are read. The consumer runs only when
		// super.cmdOK_Action returns true.
		_seasonalTable.commitEdit(true);
		int interpType = _jInterpCombo.getSelectedIndex();
		PairedData pairedData = getPairedData();
		
		boolean isOK = super.cmdOK_Action();
		if (isOK && _svOkConsumer != null) {
			_svOkConsumer.accept(new SeasonalVariationData(interpType, pairedData));
		}
		return isOK;
	}

}
