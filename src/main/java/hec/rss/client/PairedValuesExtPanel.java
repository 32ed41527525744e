/*
 * Shows a table of paired values, made of one x column and one or more y columns, beside a small
 * plot that redraws from the table whenever a cell edit stops. fillForm() loads a PairedValuesExt
 * into the table model, and storeForm() reads the table rows back into a cleared copy of one.
 * _reversePlot swaps which labels go on the plot's x and y axes. The constructors that take labels
 * also fill the table with an empty PairedValuesExt in the workspace unit system.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.Parameter;
import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.model.PairedValuesExt;
import hec.model.PairedValuesExtTableModel;
import hec.rss.gfx2d.SimpleJTableData;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJTable;
import rma.swing.print.PageText;
import rma.util.RMAIO;

/*****************************************************************
*  class PairedValuesExtPanel
****************************************************************/
public class PairedValuesExtPanel extends JPanel
{
	String _xColLabel = "Stage (%S)";
	String _yColLabel = "Discharge (%S)";
	/**
	 * Defaults used by the no-argument constructor; the constructors that take labels replace both
	 * arrays before createControls() runs.
	 */
	String[] _colLabels = new String[] {_xColLabel, _yColLabel};
	String[] _plotLabels = new String[] {_xColLabel, _yColLabel};
	String[] _plotLegendNames = null;
	String _plotTitle = "";
	String _lineStyleName = "FLOW-OUT";
	RmaJTable _table = new RmaJTable(this);
	MyG2dPanel _plot = new MyG2dPanel(this);

	boolean _reversePlot = false;

	SimpleJTableData _tableData;
	
	int[] _paramIDs = new int[]{
			Parameter.PARAMID_STAGE, Parameter.PARAMID_FLOW};
		
	public PairedValuesExtPanel() {
		super();
		createControls();
	}
	
	public PairedValuesExtPanel(String[] labels, int[] paramIDs) {
		// Plots reversed by default, unlike the no-argument constructor.
		this(labels, labels, paramIDs, true);
		
	}

	public PairedValuesExtPanel(String[] labels, int[] paramIDs, boolean reversePlot) {
		this(labels, labels, paramIDs, reversePlot);		
	}
	
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		_table.setEnabled(b);
		_table.setBackground(b?Color.white:UIManager.getColor("TextField.disabledBackground"));
		_plot.setEnabled(b);
	}

	/**
	 * paramIDs needs at least two entries, x then y. plotLabels needs one entry per table column,
	 * since getTableData() indexes it by column.
	 */
	public PairedValuesExtPanel(String[] colLabels, String[] plotLabels, int[] paramIDs, boolean reversePlot) {	
		super();
		_colLabels = colLabels;
		_plotLabels = plotLabels;
		_paramIDs = paramIDs;
		_reversePlot = reversePlot;
		createControls();
		PairedValuesExt pve = new PairedValuesExt();
		pve.setUnitSystem(ClientApp.Workspace().getUnitSystem());
		pve.setParamXId(_paramIDs[0]);
		pve.setParamYId(_paramIDs[1]);
		fillForm(pve);
	}

	void createControls() {

		setLayout(new GridBagLayout());
		_table.setModel(new PairedValuesExtTableModel(_colLabels, new boolean[] { false, false, false, false } ) );
		_table.setDoubleCellEditor(true);
		_table.setPrecision(2);
		_table.setUnitsHeaderRenderer();
		add(_table.getScrollPane(), 
			new RmaGridBagConstraints(0, 0, 1, 2, 1., 1., GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 0), 0, 0));
		_table.addCellEditorListener(new CellEditorListener() {
			PairedValuesExtPanel panel = PairedValuesExtPanel.this;
			public void editingCanceled(ChangeEvent e){}
			public void editingStopped(ChangeEvent e){
				panel.pairedValuesReplot();
			}
		});
		
		add(_plot, new RmaGridBagConstraints(1, 0, 1, 1, 0., 0., GridBagConstraints.NORTHWEST, 
			GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 75, 75));
		configurePlot(_plot);
		Vector v_plotData = new Vector();
		// Starts the plot with a single empty series for column 1 until pairedValuesReplot()
		// supplies data.
		_tableData = getTableData(1);
		v_plotData.addElement(_tableData);
		_plot.setPlotObjects(v_plotData);
	}

	public void setTablePrintHeaders(String header) {
		PageText headerPage = new PageText(header, 0);
		_table.setPrintTitle(headerPage);
	}

	public void fillForm(PairedValuesExt pva) {
		clearPanel();
		if(pva == null) return;
		((PairedValuesExtTableModel)_table.getModel()).setPairedValues(pva);
		pairedValuesReplot();
	}

	/**
	 * Works on a clone so the argument is left as it was, and commits the open edit first so the
	 * last typed value is read. Null rows and rows whose first cell parses to
	 * Double.NEGATIVE_INFINITY are skipped. y gets one slot per column after the first; for
	 * example, 3 columns give x plus two y values per pair.
	 */
	public PairedValuesExt storeForm(PairedValuesExt pva) {
		PairedValuesExt pairedValues = pva.clone();
		pairedValues.clearValues();
		_table.commitEdit(true);
		Vector rows = _table.getCells();
		int columns = _table.getColumnCount();
		double[] y = new double[columns-1];
		for(int i = 0 ; i < rows.size() ; i++){
			if(rows.elementAt(i) == null) continue;
			Vector row = (Vector)rows.elementAt(i);
			double x = RMAIO.parseDouble(row.elementAt(0));
			if(x==Double.NEGATIVE_INFINITY) continue;
			for(int column = 1 ; column < columns ; column++){
				y[column-1] = RMAIO.parseDouble(((Vector)rows.elementAt(i)).elementAt(column));
			}
			pairedValues.addPair(x, y);
		}
		return pairedValues;
	}

	public RmaJTable getTable() {
		return _table;
	}
		
	public void clearPanel() {
		_table.commitEdit(true);
		_table.clearCells();
		pairedValuesReplot();
	}

	public void setPopupPlotLegendNames(String[] plotLegendNames){
		_plotLegendNames = plotLegendNames;
	}

	public void setPopupPlotTitle(String title) {
		_plotTitle = title;
	}

	public void setLineStyleName(String lineStyleName) {
		_lineStyleName = lineStyleName;
	}

	public void configurePlot(G2dPanel plot) {

		// The global plot defaults are swapped for HotPlotDefaults only while this plot is
		// configured and then restored, so plots set up elsewhere keep the previous defaults.
		PlotDefaults defaults = PlotDefaultsManager.getDefaults();
		HotPlotDefaults newDefaults = new HotPlotDefaults();
		PlotDefaultsManager.setDefaults(newDefaults);
		G2dPanelProp pProp = new G2dPanelProp();
		pProp.hasTitle = false;
		pProp.hasToolbar = false;
		pProp.hasLegend = false;
		G2dPlotProp plotProp = new G2dPlotProp();
		plotProp.hasXScroll = false;
		plotProp.hasYScroll = false;
		if (!_reversePlot) {
			plotProp.x1AxisProp.name = _plotLabels[0];
			plotProp.y1AxisProp.name = _plotLabels[1];
		} else {
			plotProp.x1AxisProp.name = _plotLabels[1];
			plotProp.y1AxisProp.name = _plotLabels[0];
		}
		// The y axis is reversed whether or not _reversePlot is set.
		plotProp.y1AxisProp.isReversed = true;
		pProp.addPlotProp(plotProp);
		plot.configurePanel(pProp);

		PlotDefaultsManager.setDefaults(defaults);
	}

	/**
	 * Builds one series per y column, plotted against column 0; a table with 3 columns gives 2
	 * series. Legend name i-1 is used for column i only when it exists and is non-empty.
	 */
	final void pairedValuesReplot() {
		Vector plots = new Vector();
		int columns = _table.getColumnModel().getColumnCount();
		for (int column = 1 ; column < columns ; column++) {
			SimpleJTableData tData = getTableData(column);
			tData.setData(_table, column, 0);
			if (_plotLegendNames != null && (column - 1) < _plotLegendNames.length && _plotLegendNames[column - 1].length() > 0) {
				tData.setName(_plotLegendNames[column - 1]);
			}
			tData.lineStyleName = _lineStyleName;
			plots.addElement(tData);
		}
		_plot.setPlotObjects(plots);
		_plot.paintGfx();
		_plot.revalidate();
	}

	/**
	 * JTable.removeEditor() drops the active editor without committing its value.
	 */
	void cancel() {
		_table.removeEditor();
	}
	
	/**
	 * Builds an empty series whose unit labels come from _plotLabels[0] and _plotLabels[column],
	 * swapped when _reversePlot is set.
	 */
	private SimpleJTableData getTableData(int column) {
		SimpleJTableData tableData = new SimpleJTableData();
		if (!_reversePlot) {
			tableData.xunits = _plotLabels[0];
			tableData.yunits = _plotLabels[column];
		} else {
			tableData.xunits = _plotLabels[column];
			tableData.yunits = _plotLabels[0];
		}
		tableData.setData(null, -1, -1);
		return tableData;
	}
	
	/**
	 * Plot that opens its popup window titled with the owning panel's current _plotTitle.
	 */
	static class MyG2dPanel extends G2dPanel {
		
		final PairedValuesExtPanel panel;

		MyG2dPanel(PairedValuesExtPanel p) {
			super();
			panel = p;
		}
	
		public void showPopupPlot() {
			G2dDialog dlg = createPopupPlot();
			dlg.setTitle(panel._plotTitle);
			dlg.setVisible(true);
		}
	}
}
