/*
 * Edits a twelve-month diversion schedule as a two-column table of fixed month names and editable
 * flow values, beside a small step plot of the same values. fillPanel copies a MonthlyRelease's
 * values into column 1 and replots, each finished cell edit replots through the editor listener,
 * and savePanel commits any open edit and reads the cells back into a twelve-value array. The
 * plot's single data object, _monthData, is registered once in buildControls and refilled in place
 * by replotMonthlyTable.
 */
package hec.rss.client.diversion;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.gfx2d.SimpleJTableStepData;
import hec.heclib.util.HecTime;
import hec.model.ParamDoubleTableModel;
import hec.rss.model.DiversionElement;
import hec.rss.model.MonthlyRelease;
import hec.rss.model.Rule;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.RmaJTable;
import rma.util.RMAIO;

public class MonthlyReleasePanel extends JPanel
{
	private RmaJTable _monthTable;
	private G2dPanel _monthPlot;
	/**
	 * Field initializers run before the constructor body, so this object already exists when
	 * buildControls hands it to the plot.
	 */
	private SimpleJTableStepData _monthData = getMonthData();
	DiversionElement _diversion;

	public MonthlyReleasePanel()
	{
		super(new GridBagLayout());
		buildControls();
	}

	protected void buildControls()
	{
		String columns[] = new String[2];
		columns[0] = "Month";
		columns[1] = "Diversion(%S)";

		// Row index doubles as month index (0 is January), which fillPanel and savePanel rely on
		// when they address cells by row.
		Object tempData[][] = {
		{"Jan", ""},
		{"Feb", ""},
		{"Mar", ""},
		{"Apr", ""},
		{"May", ""},
		{"Jun", ""},
		{"Jul", ""},
		{"Aug", ""},
		{"Sep", ""},
		{"Oct", ""},
		{"Nov", ""},
		{"Dec", ""}};

		_monthTable = new RmaJTable(this);
    	// Column 0 gets parameter id -1 and false in the boolean array, column 1 is typed as flow,
    	// which matches the ParamDouble flow values fillPanel puts there.
    	ParamDoubleTableModel dtm = new ParamDoubleTableModel(columns,
    														 new int[]{ -1, Parameter.PARAMID_FLOW},
    														 new boolean[] {false, true});
		dtm.setData(tempData);
		_monthTable.setModel(dtm);
		_monthTable.setUnitsHeaderRenderer();
		_monthTable.setColumnBackground(0, Color.lightGray);
		_monthTable.setColumnEnabled(false, 0);
		_monthTable.setHorizontalAlignment(SwingConstants.CENTER,0);
		_monthTable.setAddRemoveEnabled(false);
		_monthTable.setDoubleCellEditor(1);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 2;
		gbc.weightx = 2.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(10,5,0,0);

        add(_monthTable.getScrollPane(),gbc);

		_monthPlot = new G2dPanel(){
		// Returns without a dialog while _diversion is null, because the title is built from its
		// name.
		public void showPopupPlot()
		{
			if (_diversion == null) return;

			G2dDialog d = createPopupPlot();
			String title = "Diversion Flow: " + _diversion.getName();
			d.setTitle(title);
			d.setVisible(true);
		}

    };

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.ipadx = 80;
		gbc.ipady = 80;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(10,10,0,0);

		add(_monthPlot,gbc);
		configureMonthPlot(_monthPlot);

		Vector v = new Vector();
		v.addElement(_monthData);
		_monthPlot.setPlotObjects(v);

		// Set FontSizes
		_monthPlot.setLabelFontSizes(11,8,11,11);
		_monthPlot.setTicFontSizes(10,8,10,10);

		// Only a completed edit replots; a cancelled edit leaves the cell unchanged, so nothing
		// needs redrawing.
		_monthTable.addCellEditorListener(new CellEditorListener(){
        		public void editingCanceled(ChangeEvent e) {}
        		public void editingStopped(ChangeEvent e) {replotMonthlyTable();}
        });
    }

	private void configureMonthPlot(G2dPanel pp)
	{
		// save plot default colors, and set them to the hotPlot ones
        PlotDefaults savedDefaults = PlotDefaultsManager.getDefaults();
        PlotDefaultsManager.setDefaults(new HotPlotDefaults());
		G2dPanelProp panelProp = new G2dPanelProp();
		panelProp.hasTitle = false;
		panelProp.hasToolbar = false;
		panelProp.hasLegend = false;
		G2dPlotProp plotProp = new G2dPlotProp();

		plotProp.hasXScroll = false;
		plotProp.hasYScroll = false;
		plotProp.x1AxisProp.name = "Minutes";
		plotProp.x1AxisProp.type = 1;
		plotProp.y1AxisProp.name = "Diversion(cfs)";
		plotProp.x1AxisProp.numTicLabelLayers = 1;
		plotProp.hasX1Label = false;

		plotProp.y1AxisProp.isReversed = true;

		// set initial X min and max visible values
		plotProp.x1AxisProp.isDefaultLimits = false;
		// The x axis is pinned to span 1 January to 31 December as HecTime values, using the same
		// axis type 1 that getMonthData sets on the data.
		HecTime ht = new HecTime("01 January");
		plotProp.x1AxisProp.min = ht.value();
		ht = new HecTime("31 December");
		plotProp.x1AxisProp.max = ht.value();

		panelProp.addPlotProp(plotProp);
		pp.configurePanel(panelProp);
		// restore default colors
		PlotDefaultsManager.setDefaults(savedDefaults);
	}

	final void replotMonthlyTable()
	{
		// The old points are cleared before reading, then column 0 supplies x and column 1
		// supplies y.
		_monthData.clearData();
		_monthData.setData(_monthTable,0,1);
		_monthData.lineStyleName = "FLOW";
		_monthData.name = "Diverted Flow";
	}

	SimpleJTableStepData getMonthData()
	{
		SimpleJTableStepData sjtd = new SimpleJTableStepData();
		sjtd.xunits = "Minutes";
		sjtd.yunits = "Diversion(cfs)";
		sjtd.setXAxisType(1);
		// Starts with no table and columns -1, so the plot has nothing to draw until
		// replotMonthlyTable first runs.
		sjtd.setData(null, -1,-1);
		return sjtd;
	}

	void fillPanel(MonthlyRelease monthlyRelease)
	{
		double[] monthlyValues = monthlyRelease.getMonthlyValues();
		for (int i = 0; i < monthlyValues.length; ++i)
		{
			// The cast requires every MonthlyRelease passed in to also be a Rule, otherwise a
			// ClassCastException is thrown; its unit system is attached to each value.
			ParamDouble param = new ParamDouble(monthlyValues[i], Parameter.PARAMID_FLOW, ((Rule)monthlyRelease).getUnitSystem());
			_monthTable.setCell(param,i,1);
		}
		replotMonthlyTable();
	}

	void savePanel(MonthlyRelease monthlyRelease)
	{
		// Commits a cell still being edited so its text is included in the read below.
		_monthTable.commitEdit(true);
		Vector cells = _monthTable.getCells();
		// A month whose row is missing or has fewer than two cells keeps 0.0; for example, with
		// only ten rows, November and December are saved as 0.0.
		double[] monthVals = new double[12];
		for(int i = 0; i < monthVals.length; i++)
		{
			if(i >= cells.size())
				break;
			if (cells.elementAt(i) != null && ((Vector)cells.elementAt(i)).size() >= 2)
			{
					String valueText = ((Vector)cells.elementAt(i)).elementAt(1).toString();
					monthVals[i] = RMAIO.parseDouble(valueText);
			}
		}
		monthlyRelease.setValues(monthVals);
	}

	public void clearPanel()
	{
		// Blanks only the value column, so the month names remain; the plot is not redrawn here.
		for(int i = 0; i < _monthTable.getRowCount(); i++)
			_monthTable.setCell("",i,1);
	}
}
