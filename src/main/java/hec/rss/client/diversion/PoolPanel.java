/*
 * Edits a pool-elevation diversion rule: a reservoir chosen in a combo box and a table of
 * elevation/diversion pairs, with a plot of diversion (x) against elevation (y). setSystem loads
 * the reservoir names, fillPanel selects the rule's reservoir, loads its pairs and replots, and
 * finished cell edits replot through the listener added after buildControls. savePanel commits any
 * open edit, gathers the usable rows into new PairedValues and writes them back together with the
 * selected reservoir name.
 */
package hec.rss.client.diversion;

import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.model.PairedValues;
import hec.model.PairedValuesTableModel;
import hec.rss.gfx2d.SimpleJTableData;
import hec.rss.model.PoolElevation;
import hec.rss.model.RssSystem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.RmaJComboBox;
import rma.swing.RmaJTable;
import rma.swing.list.RmaListModel;
import rma.util.RMAIO;

public class PoolPanel extends JPanel
{
	private RmaJComboBox _reservoirCombo;
	private RmaJTable _poolTable;
	private G2dPanel _poolPlot;
	/**
	 * Created by the field initializer before the constructor body, so buildControls can register
	 * it with the plot.
	 */
	private SimpleJTableData _poolData = getPoolData();

	public PoolPanel()
	{
		super(new GridBagLayout());
		buildControls();
		// Must follow buildControls, because the listener is attached to _poolTable, which
		// buildControls creates.
		addListeners();
	}

	protected void buildControls()
	{
		JPanel reservoirPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 3;
		gbc.gridheight = 1;
		gbc.weightx = 3.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(7,5,0,0);
		
		add(reservoirPanel, gbc);

		JLabel label = new JLabel("Reservoir");
		label.setDisplayedMnemonic('R');
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(7,5,0,0);
		reservoirPanel.add(label,gbc);

		_reservoirCombo = new RmaJComboBox();
		_reservoirCombo.setModifiable(true);
		label.setLabelFor(_reservoirCombo);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5,3,0,5);
		reservoirPanel.add(_reservoirCombo,gbc);

		String[] columns = new String[2];
		columns[0] = "Elevation(%S)";
		columns[1] = "Diversion(%S)";
		_poolTable = new RmaJTable(this,columns);
    	// Both columns take double editors, and blank rows are added by the model so new pairs can
    	// be typed; rows that do not parse are dropped in savePairedValues.
    	PairedValuesTableModel pvtm = new PairedValuesTableModel(columns,
    														 new boolean[] {true, true});
		_poolTable.setModel(pvtm);
		_poolTable.setUnitsHeaderRenderer();
		_poolTable.setDoubleCellEditor(0);
		_poolTable.setDoubleCellEditor(1);
		((PairedValuesTableModel)_poolTable.getModel()).setShouldAddBlankRows(true);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 3;
		gbc.gridheight = 2;
		gbc.weightx = 3;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(5,5,0,0);

        add(_poolTable.getScrollPane(),gbc);

		_poolPlot = new G2dPanel(){
		};
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.ipadx = 80;
		gbc.ipady = 80;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(10,10,0,0);

		add(_poolPlot,gbc);
		configurePoolPlot(_poolPlot);

		Vector v = new Vector();
		v.addElement(_poolData);
		_poolPlot.setPlotObjects(v);

		// Set FontSizes
		_poolPlot.setLabelFontSizes(11,8,11,11);
		_poolPlot.setTicFontSizes(10,8,10,10);
	}

	protected void addListeners()
	{
		_poolTable.addCellEditorListener(new CellEditorListener(){
        		public void editingCanceled(ChangeEvent e) {}
        		public void editingStopped(ChangeEvent e) {replotPoolTable();}
        });
	}

	private void configurePoolPlot(G2dPanel pp)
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
		// Axis names match the data units in getPoolData: diversion on x and elevation on y, the
		// same order replotPoolTable reads from the table.
		plotProp.x1AxisProp.name = "Diversion(%S)";
		plotProp.y1AxisProp.name = "Elevation(%S)";

		plotProp.y1AxisProp.isReversed = true;

		panelProp.addPlotProp(plotProp);
		pp.configurePanel(panelProp);

		// restore default colors
        PlotDefaultsManager.setDefaults(savedDefaults);
	}

	SimpleJTableData getPoolData()
	{
		SimpleJTableData sjtd = new SimpleJTableData();
		sjtd.xunits = "Diversion(%S)";
		sjtd.yunits = "Elevation(%S)";
		sjtd.setData(null, -1,-1);
		return sjtd;
	}

	final void replotPoolTable()
	{
		// Columns are read swapped, column 1 (diversion) as x and column 0 (elevation) as y; the
		// plot-object list is then rebuilt and repainted so the new values appear.
		_poolData.setData(_poolTable,1,0);
		
		Vector v = new Vector();
		v.addElement(_poolData);
		_poolPlot.setPlotObjects(v);

		_poolPlot.paintGfx();
		_poolPlot.revalidate();
	}

	void setSystem(RssSystem system)
	{
		String[] resNames = system.getReservoirNames();
		RmaListModel rlm = new RmaListModel(true,resNames);
		_reservoirCombo.setModel(rlm);
	}

	void fillPanel(PoolElevation poolElevation)
	{
		// Chooses the combo entry by name, so the names from setSystem should already be loaded.
		_reservoirCombo.setSelectedItem(poolElevation.getReservoirName());
		// The table is filled before replotting, since the plot reads its data from the table.
		setTable(_poolTable, poolElevation.getPoolValues());
		replotPoolTable();
	}

	void savePanel(PoolElevation poolElevation)
	{
		_poolTable.commitEdit(true);
		
		// A new PairedValues is built, so pairs deleted from the table are not carried over from
		// the rule's previous values.
		PairedValues poolVals = new PairedValues();
		savePairedValues(_poolTable, poolVals);

		poolElevation.setPoolValues(poolVals);
		poolElevation.setReservoirName((String)_reservoirCombo.getSelectedItem());
	}

	private void setTable(RmaJTable table, PairedValues pairedData)
	{
		// Clearing first means a null pairedData leaves an empty table instead of the previous
		// rule's rows.
		table.clearCells();
		if (pairedData != null)
			((PairedValuesTableModel)table.getModel()).setPairedValues(pairedData);
	}

	void savePairedValues(RmaJTable table, PairedValues pairedValues)
	{
		Vector cells = table.getCells();
		for(int i=0; i<cells.size(); i++)
		{
		    // Rows that are null or hold fewer than two cells are skipped; for example, a row
		    // holding "1050.0" and "200.0" adds the pair elevation 1050.0, diversion 200.0, with
		    // elevation passed first.
		    if (cells.elementAt(i) != null && ((Vector)cells.elementAt(i)).size() >= 2)
		    {
				String elevationText = ((Vector)cells.elementAt(i)).elementAt(0).toString();
				String diversionText = ((Vector)cells.elementAt(i)).elementAt(1).toString();
				double diversion = RMAIO.parseDouble(diversionText);
				double elevation = RMAIO.parseDouble(elevationText);
				// A row is dropped when either cell parses to NEGATIVE_INFINITY. Only rows with
				// both cells parseable are added.
				if((elevation != Double.NEGATIVE_INFINITY) && (diversion != Double.NEGATIVE_INFINITY))
					pairedValues.addPair(elevation, diversion);
		    }
		} 
	}

	public void clearPanel()
	{
		// Empties the table only; the reservoir selection and the plotted data are left as they
		// were.
		_poolTable.clearCells();
	}
}
