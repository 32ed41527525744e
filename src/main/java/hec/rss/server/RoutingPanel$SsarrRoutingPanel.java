/*
 * Edits an SSARR routing function, whose time of storage comes either from an outflow versus
 * time-of-storage table or from the equation TS = KTS/Q**n, together with a subreach count. Two
 * radio buttons pick the method, and each choice enables either the table or the KTS and n fields.
 * buildPanel creates the controls and writes the plot panel and its table-backed data into the
 * outer panel's _g2dPanelSsarr and _ssarrArray fields, which the replot methods and the cell
 * editor listener then reuse. fillPanel copies a function into the controls, and savePanel writes
 * every control back, whichever method is selected.
 */
package hec.rss.server;

import hec.clientapp.client.ClientApp;
import hec.data.Parameter;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.model.PairedValues;
import hec.model.PairedValuesTableModel;
import hec.rss.gfx2d.SimpleJTableData;
import hec.rss.model.Function;
import hec.rss.model.SsarrRouting;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import rma.swing.RmaInsets;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJIntegerField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;

public class RoutingPanel$SsarrRoutingPanel extends JPanel implements
		RoutingPanel$IRoutingPanel<SsarrRouting>, ActionListener
{
	private RmaJRadioButton tableRadioButton;
	private RmaJRadioButton equationRadioButton;
	private RmaJIntegerField numberOfSubreaches_tf;
	private RmaJDecimalField kts_df;
	private RmaJDecimalField n_df;
	private RmaJTable _ssarrTable;
	/**
	 * Becomes true once fillPanel loads a table and false again when clearPanel runs.
	 */
	private boolean hasData = false;
	/**
	 * Holds the function last passed to fillPanel, or the one made by the constructor; savePanel
	 * does not change it.
	 */
	SsarrRouting _function = null;
	final RoutingPanel routingPanel;

	public RoutingPanel$SsarrRoutingPanel(RoutingPanel routingPanel)
	{
		this.routingPanel = routingPanel;
		// buildPanel reads the outer panel's maximum subreach count and sets its plot fields, so
		// routingPanel must be assigned first.
		buildPanel();
		_function = new SsarrRouting();
	}

	@Override
	public boolean canHandleFunction(Function func)
	{
		return func.getClass().equals(SsarrRouting.class);
	}

	@Override
	public JComponent getComponent()
	{
		return this;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Besides the panel itself, the table follows the enabled state and gets a matching
		// background: white when enabled, the outer panel's disabled color otherwise.
		super.setEnabled(enabled);
		_ssarrTable.setEnabled(enabled);
		_ssarrTable.setBackground(enabled ? Color.white
				: RoutingPanel.disabledBackgroundColor);
		_ssarrTable.setEnabled(enabled);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		// Compares the event source by identity with the two radio buttons; events from any other
		// source are ignored.
		if (source == tableRadioButton)
		{
			selectInterpolationTable();
		}
		else if (source == equationRadioButton)
		{
			selectEquationMethod();
		}
	}

	@Override
	public void savePanel(SsarrRouting ssarrRouting)
	{
		SsarrRouting ssarrMethod = ssarrRouting;
		ssarrRouting.setNumberReaches(numberOfSubreaches_tf.getValue());

		if (tableRadioButton.isSelected())
		{
			ssarrMethod.setUseTable(true);
		}
		else
		{
			ssarrMethod.setUseTable(false);
		}

		// Committing first makes a value still being typed in a cell part of the stored table.
		_ssarrTable.commitEdit(true);
		// A new PairedValues is filled from the table model and handed to the function. Because
		// nothing here checks the selected method, the table is saved even under the equation
		// method, and KTS and n are saved even under the table method.
		PairedValues timeStorageTable = new PairedValues();
		((PairedValuesTableModel) _ssarrTable.getModel())
				.storeData(timeStorageTable);
		ssarrMethod.setOutflowTimeOfStorageTable(timeStorageTable);
		ssarrMethod.setKTS(kts_df.getValue());
		ssarrMethod.setNCoefficient(n_df.getValue());
		ssarrMethod.setNumberReaches(numberOfSubreaches_tf.getValue());
	}

	@Override
	public void fillPanel(SsarrRouting ssarrRouting)
	{
		_function = ssarrRouting;
		// A null function becomes the current function, but the controls keep their previous
		// contents.
		if (ssarrRouting == null)
		{
			return;
		}
		if (ssarrRouting.useTable())
		{
			// setSelected does not fire an action event, so the matching select method is called
			// directly to enable the right controls.
			tableRadioButton.setSelected(true);
			selectInterpolationTable();
		}
		else
		{
			equationRadioButton.setSelected(true);
			selectEquationMethod();
		}

		kts_df.setValue(ssarrRouting.getKTS());
		n_df.setValue(ssarrRouting.getNCoefficient());
		PairedValues timeStorage = ssarrRouting.getOutflowTimeOfStorageTable();
		numberOfSubreaches_tf.setValue(ssarrRouting.getNumberReaches());
		// With no table the method returns here, and hasData is not changed.
		if (timeStorage == null)
			return;
		((PairedValuesTableModel) _ssarrTable.getModel())
				.setPairedValues(timeStorage);
		hasData = true;
	}

	@Override
	public SsarrRouting getFunction()
	{
		return _function;
	}

	@Override
	public void clearPanel()
	{
		// Any open edit is committed before the cells are cleared. The table then gets back the
		// ten rows that buildPanel starts with.
		_ssarrTable.commitEdit(true);
		_ssarrTable.clearCells();
		_ssarrTable.setNumRows(10);
		hasData = false;
	}

	/**
	 * Unlike plotSSARRTable, this also makes the data the plot's only object and repaints the
	 * panel, so the plot shows the current table right away.
	 */
	public void ratingCurveReplot()
	{

		Vector vector = new Vector();

		// Columns are passed as 0, 1, the same as plotSSARRTable. The plot is then repainted
		// and revalidated.
		routingPanel._ssarrArray.setData(_ssarrTable, 0, 1);
		vector.addElement(routingPanel._ssarrArray);
		routingPanel._g2dPanelSsarr.setPlotObjects(vector);
		routingPanel._g2dPanelSsarr.paintGfx();
		routingPanel._g2dPanelSsarr.revalidate();
	}

	/**
	 * Only reloads the plot data from table columns 0 and 1, outflow and time of storage, without
	 * repainting. The cell editor listener calls it after each finished edit.
	 */
	public void plotSSARRTable()
	{
		routingPanel._ssarrArray.setData(_ssarrTable, 0, 1);
	}

	protected void buildPanel()
	{
		setLayout(new GridBagLayout());
		// The panel is built hidden and must be made visible by whoever shows it.
		setVisible(false);

		JPanel methodPanel = new JPanel();
		methodPanel.setLayout(new GridBagLayout());

		tableRadioButton = new RmaJRadioButton("Use Interpolation Table");
		tableRadioButton.setSelected(true);
		tableRadioButton.setModifiable(false);
		GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				RmaInsets.INSETS0500, 0, 0);
		methodPanel.add(tableRadioButton, c);

		equationRadioButton = new RmaJRadioButton("TS = KTS/Q**n");
		c = new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, RmaInsets.INSETS0500, 0, 0);
		methodPanel.add(equationRadioButton, c);

		// Grouping the buttons makes the two methods exclusive; the table method is selected from
		// the start.
		ButtonGroup bg = new ButtonGroup();
		bg.add(tableRadioButton);
		bg.add(equationRadioButton);

		methodPanel.setBorder(BorderFactory
				.createTitledBorder("Time of Storage Method"));
		add(methodPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				RmaInsets.INSETS0500, 0, 0));

		// ssarr table
		String[] headings = new String[] { "Outflow\n(%S)",
				"Time Of Storage\n(hours)" };
		_ssarrTable = new RmaJTable(this);
		// Editor events from the table reach the outer routing panel here, and further down they
		// also reach the listener that refreshes the plot data.
		_ssarrTable.addCellEditorListener(routingPanel);
		PairedValuesTableModel model = new PairedValuesTableModel(headings,
				new boolean[] { true, true });
		model.setUnitSystem(ClientApp.Workspace().getUnitSystem());
		_ssarrTable.setModel(model);
		((PairedValuesTableModel) _ssarrTable.getModel())
				.setShouldAddBlankRows(true);
		_ssarrTable.setHorizontalAlignment(SwingConstants.RIGHT);
		RmaJDecimalField d = _ssarrTable
				.setDoubleCellEditor(0);

		// The loop body runs once and gives column 1, time of storage, a decimal editor with a
		// minimum of 0. Column 0 keeps the editor set just above, which has no lower bound.
		for (int i = 1; i < 2; i++)
		{
			d = _ssarrTable.setDoubleCellEditor(1);
			if (d != null)
			{
				d.setMinValue(0.0);
			}
		}
		_ssarrTable.setUnitsHeaderRenderer();
		c = new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				RmaInsets.insets(10, 10, 10, 10), 0, 0);
		add(_ssarrTable.getScrollPane(), c);

		_ssarrTable.addCellEditorListener(new RoutingPanel$SsarrRoutingPanel$1(this));

		JPanel methodDataPanel = new JPanel();
		methodDataPanel.setLayout(new GridBagLayout());

		c = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, RmaInsets.insets(5, 20, 0, 0), 0, 0);
		RmaJLabel label = new RmaJLabel("KTS");
		methodDataPanel.add(label, c);

		kts_df = new RmaJDecimalField();
		c = new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, RmaInsets.insets(5, 10, 0, 60), 0,
				0);
		methodDataPanel.add(kts_df, c);

		c = new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, RmaInsets.insets(5, 20, 5, 0), 0, 0);
		label = new RmaJLabel("n");
		methodDataPanel.add(label, c);

		n_df = new RmaJDecimalField();
		c = new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, RmaInsets.insets(5, 10, 5, 60), 0,
				0);
		methodDataPanel.add(n_df, c);

		methodDataPanel.setBorder(BorderFactory
				.createTitledBorder("Time of Storage Equation"));
		add(methodDataPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				RmaInsets.insets(0, 5, 5, 0), 0, 0));

		JPanel subreachesPanel = new JPanel();
		subreachesPanel.setLayout(new GridBagLayout());

		c = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, RmaInsets.insets(5, 10, 5, 10), 0, 0);
		label = new RmaJLabel("Number of Subreaches");
		subreachesPanel.add(label, c);

		numberOfSubreaches_tf = new RmaJIntegerField();
		numberOfSubreaches_tf.setMinValue(1);
		int maxReaches = routingPanel.getMaxNumberSubReaches();
		numberOfSubreaches_tf.setMaxValue(maxReaches);

		c = new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, RmaInsets.insets(5, 10, 5, 10), 0,
				0);
		subreachesPanel.add(numberOfSubreaches_tf, c);

		add(subreachesPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				RmaInsets.insets(0, 0, 5, 0), 0, 0));

		//plot panel
		routingPanel._g2dPanelSsarr = new RoutingPanel$SsarrRoutingPanel$2(this);
		// The plot sits in column 1 and spans all four rows of the left side. Its weightx of 0
		// keeps it from taking extra width, and it gets 160 pixels of internal padding in each
		// direction.
		c = new GridBagConstraints(1, 0, 1, 4, 0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, RmaInsets.insets(10, 10, 10, 10), 160,
				160);
		add(routingPanel._g2dPanelSsarr, c);
		configurePlotPanel(routingPanel._g2dPanelSsarr);
		// The plot data reads from the table, so it can only be built after the table exists. The
		// same object goes to the plot panel and is kept on the outer panel for later replots.
		routingPanel._ssarrArray = getPlotData();
		routingPanel._ssarrArray.setData(_ssarrTable, 0, 1);
		Vector vector = new Vector();
		vector.addElement(routingPanel._ssarrArray);
		routingPanel._g2dPanelSsarr.setPlotObjects(vector);

		tableRadioButton.addActionListener(this);
		equationRadioButton.addActionListener(this);
		// Starts with ten rows, the same count clearPanel restores.
		_ssarrTable.setNumRows(10);
	}

	void configurePlotPanel(G2dPanel plotPanel)
	{
		// The global plot defaults are swapped for HotPlotDefaults only while this panel is
		// configured, then restored. Plots made afterwards therefore keep the earlier defaults.
		PlotDefaults defaults = PlotDefaultsManager.getDefaults();
		PlotDefaultsManager.setDefaults(new HotPlotDefaults());

		G2dPanelProp g2dPanelProp = new G2dPanelProp();
		g2dPanelProp.hasTitle = false;
		g2dPanelProp.hasToolbar = false;
		g2dPanelProp.hasLegend = false;
		G2dPlotProp g2dPlotProp = new G2dPlotProp();
		g2dPlotProp.hasXScroll = false;
		g2dPlotProp.hasYScroll = false;
		g2dPlotProp.x1AxisProp.name = "Outflow (%S)";
		g2dPlotProp.y1AxisProp.name = "Time Of Storage (hrs)";
		g2dPanelProp.addPlotProp(g2dPlotProp);
		plotPanel.configurePanel(g2dPanelProp);
		PlotDefaultsManager.setDefaults(defaults);
	}

	/**
	 * Builds the plot data from table columns 0 and 1, using axis labels that match the plot panel
	 * and flow as the x parameter.
	 */
	private SimpleJTableData getPlotData()
	{
		SimpleJTableData array = new SimpleJTableData();
		array.xunits = "Outflow (%S)";
		array.yunits = "Time Of Storage (hrs)";
		array.setXParameterId(Parameter.PARAMID_FLOW);
		array.setData(_ssarrTable, 0, 1);
		array.addToPairedDataContainerReveresed(false);
		return array;
	}

	/**
	 * Table method: the table becomes editable on a white background, and the KTS and n fields are
	 * disabled.
	 */
	private void selectInterpolationTable()
	{
		_ssarrTable.setEnabled(true);
		_ssarrTable.setBackground(Color.white);
		kts_df.setEnabled(false);
		n_df.setEnabled(false);
	}

	/**
	 * Equation method: the reverse. The table is disabled and given the outer panel's disabled
	 * color, and KTS and n become editable.
	 */
	private void selectEquationMethod()
	{
		_ssarrTable.setBackground(RoutingPanel.disabledBackgroundColor);
		_ssarrTable.setEnabled(false);
		kts_df.setEnabled(true);
		n_df.setEnabled(true);
	}
}
