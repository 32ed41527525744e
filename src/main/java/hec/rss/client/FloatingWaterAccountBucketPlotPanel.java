/*
 * Shows the water-account buckets as a plot beside a two-column table of account names and storage
 * values. Construction lays out the plot and table and registers the bucket glyph for the curve
 * data class. fillPanel must be called with a data manager before updateValues. It fills the
 * table, sets up the plot with the default and account curves, and shows time step 0. updateValues
 * has the manager recompute the bucket geometry for a time index and refreshes the storage column.
 * Table rows follow the manager's getAllCurves order, which is what lets row i match curve i.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.gfx2d.G2dGlyphFactory;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.io.TimeSeriesContainer;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTable;
import rma.swing.table.RmaTableModel;

@SuppressWarnings("serial")
class FloatingWaterAccountBucketPlotPanel extends RmaJPanel
{


	private static final String NAME = "Account";
	private static final String STORAGE = "Storage";
	private FloatingWaterAccountBucketDataManager _dataManager;
	private RmaJTable _bucketTable;
	private G2dPanel _bucketPlot;

	FloatingWaterAccountBucketPlotPanel()
	{
		buildControls();
		// Maps FloatingWaterAccountCurveData to the bucket glyph, so the G2dPanel draws these
		// objects as buckets once they are set as plot objects.
		G2dGlyphFactory.addMapping(FloatingWaterAccountCurveData.class.getName(), FloatingWaterAccountBucketGlyph.class.getName());
	}


	/** calls methods for laying out the widgets of the panel  */
	private void buildControls()
	{
		setLayout(new GridBagLayout());

		JPanel bucketPlotPanel;
		GridBagConstraints gbcBase = new GridBagConstraints();
		gbcBase.gridx = GridBagConstraints.RELATIVE;
		gbcBase.gridy = GridBagConstraints.RELATIVE;
		gbcBase.gridwidth = 1;
		gbcBase.weightx = 1.0;
		gbcBase.weighty = 1.0;
		gbcBase.anchor = GridBagConstraints.WEST;
		gbcBase.fill = GridBagConstraints.BOTH;
		gbcBase.insets = RmaInsets.insets(5, 5, 5, 5);

		_bucketPlot = new G2dPanel();
		bucketPlotPanel = new RmaJPanel(new GridBagLayout());
		bucketPlotPanel.add(_bucketPlot, gbcBase);

		// add the plot panel to this panel

		gbcBase.gridx = GridBagConstraints.RELATIVE;
		gbcBase.gridy = GridBagConstraints.RELATIVE;
		gbcBase.gridwidth = 1;
		gbcBase.weightx = 1.0;
		gbcBase.weighty = 1.0;
		gbcBase.anchor = GridBagConstraints.WEST;
		gbcBase.fill = GridBagConstraints.BOTH;
		gbcBase.insets = RmaInsets.insets(0, 0, 0, 0);
		add(bucketPlotPanel, gbcBase);



		gbcBase.gridx = GridBagConstraints.RELATIVE;
		gbcBase.gridy = GridBagConstraints.RELATIVE;
		gbcBase.gridwidth = GridBagConstraints.REMAINDER;
		gbcBase.weightx = .25;
		gbcBase.weighty = 1.0;
		gbcBase.anchor = GridBagConstraints.WEST;
		gbcBase.fill = GridBagConstraints.BOTH;
		gbcBase.insets = RmaInsets.insets(5, 5, 5, 5);

		// add the table
		add(createBucketTable().getScrollPane(), gbcBase);
	}

	/**
	 * Must run before updateValues, which uses _dataManager and the rows created here. It fills
	 * the table, rebuilds the plot and draws time step 0.
	 */
	public void fillPanel(FloatingWaterAccountBucketDataManager inData)
	{
		_dataManager = inData;
		loadBucketTable();
		createInitialViewport();
		updateValues(0);
	}

	private RmaJTable createBucketTable()
	{
		// Column 1 holds storage values. The subclass caps the table's maximum width at 200.
		_bucketTable = new RmaJTable(this, new String[] { NAME, STORAGE + " (%S)" })
		{
			public Dimension getMaximumSize()
			{
				Dimension dim = super.getMaximumSize();
				dim.width = 200;
				return dim;
			}
			public void setDisplayUnitsSystem(int newUnits)
			{
				super.setDisplayUnitsSystem(newUnits);
			}
		};

		_bucketTable.setColumnSelectionAllowed(false);
		_bucketTable.setCellSelectionEnabled(false);
		_bucketTable.setRowSelectionAllowed(false);
		_bucketTable.setAddRemoveEnabled(false);
		_bucketTable.setEditable(false);

		_bucketTable.setUnitsHeaderRenderer();
		_bucketTable.setNumRows(10);
		_bucketTable.setRowHeight(20);
		int units = ClientApp.Workspace().getUnitSystem();
		RmaTableModel model = (RmaTableModel)_bucketTable.getModel();
		model.setUnitSystem(units);
		model.setColumnParameters(new int[] { -1, Parameter.PARAMID_STOR });
		// setNumRows(10) creates rows that are removed here, so the table starts empty and
		// loadBucketTable supplies every row.
		for(int i = model.getRowCount() - 1; i >= 0; --i)
		{
			model.deleteRow(i);
		}

		_bucketTable.setPreferredScrollableViewportSize(new Dimension(200, 200));

		return _bucketTable;
	}

	private void loadBucketTable()
	{

		for(int i = _bucketTable.getModel().getRowCount() - 1; i >= 0; --i)
			((RmaTableModel) _bucketTable.getModel()).deleteRow(i);
		int units = ClientApp.Workspace().getUnitSystem();
		// Rows are appended in getAllCurves order, which updateValues relies on when it writes row
		// i. Each row starts with the first actual value, or 0 when the series is empty, and is
		// tinted with the curve's fill colour.
		for(FloatingWaterAccountCurveData data: _dataManager.getAllCurves())
		{
			String name = data.getName();
			final TimeSeriesContainer container = data.getActualCurve().getData();
			double firstValue = 0;
			if(container.getValues()!= null && container.getValues().length > 0)
			{
				firstValue = container.getValue(0);
			}
			Vector<Object> row = new Vector<Object>(2);
			row.add(name);
			row.add(new ParamDouble(firstValue, Parameter.PARAMID_STOR, units, 2));
			_bucketTable.appendRow(row);
			_bucketTable.setRowBackground(_bucketTable.getRowCount() - 1, data.getDrawingProperties().getFillColor());
		}
	}

	private void createInitialViewport()
	{
		_bucketPlot.clearPanel();
		G2dPanelProp panelProp = new G2dPanelProp();
		panelProp.hasLegend = false;
		panelProp.hasToolbar = true;
		panelProp.toolbarProp = G2dPanel.createDefaultToolbarProperties();

		G2dPlotProp plotProp = new G2dPlotProp();
		plotProp.hasX1Tics = false;
		plotProp.hasY1Tics = false;
		plotProp.hasY1Label = false;
		plotProp.hasX1Label = false;
		//Inverts the y-axis scale
		plotProp.y1AxisProp.isReversed = true;
		plotProp.viewportDrawProp.drawMajorXGrid = true;
		plotProp.viewportDrawProp.drawMajorYGrid = true;
		plotProp.x1AxisProp.name = "XAxis";
		plotProp.x1AxisProp.label = "XAxisProp";
		plotProp.y1AxisProp.name = "YAxis";
		plotProp.y1AxisProp.label = "YAxisProp";
		// The x range 0–10 matches the 10-unit bucket width used by the data manager. The reversed
		// y range 0–14 extends beyond the 10-unit bucket height.
		plotProp.x1AxisProp.min = 0;
		plotProp.x1AxisProp.max = 10;
		plotProp.y1AxisProp.min = 0;
		plotProp.y1AxisProp.max = 14;


		panelProp.addPlotProp(plotProp);

		_bucketPlot.configurePanel(panelProp);
		// Only the default and account curves are plotted; the conservation curve appears only in
		// the table.
		List<FloatingWaterAccountCurveData> plotObjects = new ArrayList<FloatingWaterAccountCurveData>();
		plotObjects.add(_dataManager.getDefaultData());
		plotObjects.addAll(_dataManager.getAccountCurves());

		_bucketPlot.setPlotObjects(plotObjects);

	}

	/**
	 * Recomputes the bucket geometry for a time-step index, then writes each curve's actual value
	 * at that index into column 1 of the matching row.
	 */
	void updateValues(int inIndex)
	{
		_dataManager.updateBucketValues2(inIndex);

		int units = ClientApp.Workspace().getUnitSystem();
		List<FloatingWaterAccountCurveData> curves = _dataManager.getAllCurves();
		for(int i = 0; i < curves.size(); ++i)
		{

			FloatingWaterAccountCurveData data = curves.get(i);
			double act = data.getActualCurveValue(inIndex);
			ParamDouble val = new ParamDouble(act, Parameter.PARAMID_STOR, units);
			_bucketTable.setValueAt(val, i, 1);
		}

	}
}
