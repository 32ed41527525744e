/*
 * Shows a two-column table of x/y pairs beside a small plot of the same rows, and converts between
 * that table and a PairedValues object. fillForm clears the table, loads a PairedValues into the
 * table model and replots. storeForm commits any open edit and reads the rows back into a cloned,
 * emptied PairedValues. The plot draws from one SimpleJTableData that reads the table's columns,
 * swapped when _reversePlot is set, so each table change needs pairedValuesReplot; the cell editor
 * listener calls it after every finished edit.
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
import hec.model.PairedValues;
import hec.model.PairedValuesTableModel;
import hec.rss.gfx2d.SimpleJTableData;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJTable;
import rma.swing.print.PageText;
import rma.util.RMAIO;

public class PairedValuesPanel extends JPanel
{
	String 					_xColLabel = "Stage (%S)";
	String 					_yColLabel = "Discharge (%S)";
	/**
	 * Field initializers run in order, so both arrays start with the two default labels above
	 * until a constructor replaces them.
	 */
	String[]				_colLabels = {_xColLabel, _yColLabel};
	String[]				_plotLabels = {_xColLabel, _yColLabel};

	RmaJTable				_table = new RmaJTable(this);
	MyG2dPanel				_plot = new MyG2dPanel(this);
	/**
	 * When true, the plot takes table column 1 as x and column 0 as y, and swaps the axis names
	 * and unit labels to match.
	 */
	boolean					_reversePlot = false;

	String					_plotLegendName = "";
	String					_plotTitle = "";
	String					_lineStyleName = "";

	SimpleJTableData		_tableData;
	int[]					_paramIDs = {Parameter.PARAMID_STAGE, Parameter.PARAMID_FLOW};



	/**
	 * Builds the controls with the default labels and parameter IDs but, unlike the other
	 * constructors, loads no PairedValues into the table.
	 */
	public PairedValuesPanel()
	{
		createControls();
	}


	public PairedValuesPanel(String[] labels, int[] paramIDs)
	{
		// The plot is reversed by default here.
		this(labels, labels, paramIDs, true);
	}

	public PairedValuesPanel(String[] labels, int[] paramIDs, boolean yLabelReversePlot)
	{
		this(labels, labels, paramIDs, yLabelReversePlot);
	}

	public PairedValuesPanel(String[] tableLabels, String[] plotLabels, int[] paramIDs, boolean yLabelReversePlot)
	{
		// These must be set before createControls, which reads the labels for the table model and
		// axes and _reversePlot for the column order; paramIDs needs at least two entries, index 0
		// for x and 1 for y.
		_colLabels = tableLabels;
		_plotLabels = plotLabels;
		_paramIDs = paramIDs;
		_reversePlot = yLabelReversePlot;

		createControls();

		// Starts the table from a new PairedValues carrying the workspace unit system and the
		// given x and y parameter IDs.
		PairedValues pv = new PairedValues();
		pv.setUnitSystem(ClientApp.Workspace().getUnitSystem());
		pv.setParamXId(_paramIDs[0]);
		pv.setParamYId(_paramIDs[1]);
		fillForm(pv);
	}

	/**
	 *	Set the component enabled.
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		_table.setEnabled(enabled);
		_table.setBackground(enabled ? Color.white : (Color)UIManager.get("TextField.disabledBackground"));
		_plot.setEnabled(enabled);
	}

	public void setTablePrintHeaders(String title)
	{
		PageText header = new PageText(title, 0);
		_table.setPrintTitle(header);
	}

	/*
	 *	Fill the paired values panel from a paired values object.
	 */
	public void fillForm(PairedValues pv)
	{
		// The clear runs even when pv is null, so null leaves an empty table and an empty plot.
		clearPanel();
		
		if(pv == null)
			return;

		// The cast relies on the PairedValuesTableModel installed in createControls.
		PairedValuesTableModel pvtm = (PairedValuesTableModel)_table.getModel();
		pvtm.setPairedValues(pv);
		
		pairedValuesReplot();
	}

	/*
	 *	Store the contents of the paired values table in a paired values object.
	 */
	public PairedValues storeForm(PairedValues pv)
	{
		// The caller's object is left unchanged; the result is a clone holding only the rows read
		// from the table.
		PairedValues pvCopy = (PairedValues)pv.clone();
		pvCopy.clearValues();

		// Commits a value still being typed so it is included in the rows read below.
		_table.commitEdit(true);
		Vector cells = _table.getCells();
		for (int i = 0; i < cells.size(); i++)
		{
			double		x, y;

			// Rows that are null or have fewer than two cells are skipped.
			if ((cells.elementAt(i) == null) || (((Vector)cells.elementAt(i)).size() < 2))
				continue;
			Object X = ((Vector)cells.elementAt(i)).elementAt(0);
			Object Y = ((Vector)cells.elementAt(i)).elementAt(1);

			x = RMAIO.parseDouble(X);
			y = RMAIO.parseDouble(Y);

			// A row is dropped when either value is negative infinity; only complete rows are
			// added.
			if (x != Double.NEGATIVE_INFINITY && y != Double.NEGATIVE_INFINITY)
			{
				pvCopy.addPair(x, y);
			}
		}

		return pvCopy;
	}

	public void clearPanel()
	{
		_table.commitEdit(true);
		_table.clearCells();
		// Replotting makes the plot show the emptied table.
		pairedValuesReplot();
	}

	public void configurePlot(G2dPanel plot)
	{
		// The global plot defaults are swapped for HotPlotDefaults only while this plot is
		// configured and restored afterwards, so other plots keep the earlier defaults.
		PlotDefaults pDflts = PlotDefaultsManager.getDefaults();
		PlotDefaultsManager.setDefaults(new HotPlotDefaults());
		G2dPanelProp plotProp = new G2dPanelProp();

		// Set the panel properties
		plotProp.hasTitle = false;
		plotProp.hasToolbar = false;
		plotProp.hasLegend = false;

		// Set the plot properties
		G2dPlotProp prop = new G2dPlotProp();
		prop.hasXScroll = false;
		prop.hasYScroll = false;

		if (!_reversePlot)
		{
			prop.x1AxisProp.name = _plotLabels[0];
			prop.y1AxisProp.name = _plotLabels[1];
		}
		else
		{
			prop.x1AxisProp.name = _plotLabels[1];
			prop.y1AxisProp.name = _plotLabels[0];
		}
		// The y axis is marked reversed in both orientations.
		prop.y1AxisProp.isReversed = true;

		plotProp.addPlotProp(prop);
		plot.configurePanel(plotProp);
		PlotDefaultsManager.setDefaults(pDflts);

	}
	
	public void pairedValuesReplot()
	{
		// For example, with _reversePlot true the plot's x values come from column 1 and its y
		// values from column 0.
		if (!_reversePlot)
			_tableData.setData(_table, 0, 1);
		else
			_tableData.setData(_table, 1, 0);
		
		// A null or empty name leaves the previous legend name in place rather than clearing it.
		if (_plotLegendName != null && _plotLegendName.length() > 0)
			_tableData.name = _plotLegendName;
		
		if (_lineStyleName != null && _lineStyleName.length() > 0)
			_tableData.lineStyleName = _lineStyleName;
	}

	void createControls()
	{
		// Set the panel layout manager
		setLayout(new GridBagLayout());

		// PairedValuesTable +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

		_table.setModel(new PairedValuesTableModel(_colLabels, new boolean[] {true, true}));

		_table.setDoubleCellEditor(true);
		_table.setPrecision(2);
		_table.setUnitsHeaderRenderer();	

		_table.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		_table.getScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		add(_table.getScrollPane(), new RmaGridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
			new Insets(5, 5, 5, 0), 0, 0));
		
		// Only a finished edit replots; a canceled edit leaves the cells and the plot as they
		// were.
		_table.addCellEditorListener(
			new CellEditorListener()
			{
				public void editingCanceled(ChangeEvent e)
				{
				}
																				 
				public void editingStopped(ChangeEvent e)
				{
					pairedValuesReplot();
				}
			});

		// PairedValues plot +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		add(_plot, new RmaGridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
			new Insets(2, 2, 2, 2), 75, 75));

		// configure plot
		configurePlot(_plot);
		
		// the plot table data
		Vector plotObjects = new Vector();
		// The plot's only data object, created here, so pairedValuesReplot cannot run before
		// createControls.
		_tableData = getTableData();
		plotObjects.addElement(_tableData);

		_plot.setPlotObjects(plotObjects);

	}

	void cancel()
	{
		// Drops the open editor without committing its value.
		_table.removeEditor();

	}


	private SimpleJTableData getTableData()
	{
		SimpleJTableData data = new SimpleJTableData(); 

		if (!_reversePlot)
		{
			data.xunits = _plotLabels[0];
			data.yunits = _plotLabels[1];
		}
		else
		{
			data.xunits = _plotLabels[1];
			data.yunits = _plotLabels[0];
		}

		// No table or columns are attached until the first pairedValuesReplot.
		data.setData(null, -1, -1);
		return data;
	}

	public void setPopupPlotLegendName(String legendName)
	{
		_plotLegendName = legendName;
		// The legend name takes effect at once; the line style set below is applied only at the
		// next replot.
		pairedValuesReplot();
	}
	
	public void setPopupPlotTitle(String plotTitle)
	{
		// Read only when the popup plot is opened.
		_plotTitle = plotTitle;
	}

	public void setLineStyleName(String lineStyleName)
	{
		_lineStyleName = lineStyleName;
	}

	class MyG2dPanel extends G2dPanel
	{
		private PairedValuesPanel panel;

		MyG2dPanel(PairedValuesPanel p)
		{
			super();
			panel = p;
		}
		
		/**
		 * The popup dialog is titled with the panel's plot title as it stands when the popup
		 * opens.
		 */
		public void showPopupPlot()
		{
			G2dDialog dialog = createPopupPlot();
			dialog.setTitle(panel._plotTitle);
			dialog.setVisible(true);
		}

	}
}
