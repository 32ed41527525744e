/*
 * Builds and runs the evaporation editor for a reservoir's storage function: a radio choice
 * between twelve monthly totals and a time series, a twelve-row month table, and a step plot drawn
 * from that table. The constructor builds every control once; fillPanel then loads a Storage from
 * the selected tree node into the radios and table, and savePanel writes the chosen mode, plus the
 * monthly values when that mode is chosen, back to the same Storage. Finished table edits call
 * evapReplot, which refills the single _evapData object the plot already holds. savePanel can only
 * succeed after fillPanel has set _storage.
 */
package hec.rss.client;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.gfx2d.SimpleJTableStepData;
import hec.heclib.util.HecTime;
import hec.model.PairedValuesTableModel;
import hec.rss.model.Element;
import hec.rss.model.Function;
import hec.rss.model.ReservoirElement;
import hec.rss.model.Storage;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Creates the panel that will be displayed when user selects evaporation branch.
 */
public class JEvaporationCardPanel extends PhysicalTreeCardPanel
{
    /**
     * Set by fillPanel only when the node's element has a Storage function; while it is null,
     * savePanel returns false.
     */
    Storage _storage;
    /** Stores the evaporation data. */
    SimpleJTableStepData _evapData = getEvapData();
    /**
     * Both radios share one ButtonGroup, so only one can be selected, and savePanel reads
     * avgEvapRadio alone to choose the mode.
     */
    RmaJRadioButton avgEvapRadio;
    RmaJRadioButton tsEvapRadio;
    RmaJTable avgEvapTable;
    /**
     * Draws _evapData and is enabled only while monthly mode is selected.
     */
    PhysicalG2dPanel avgEvapPlot;

    /**
     * Constructs JEvaporationCardPanel objects.
     */
    public JEvaporationCardPanel ( )
    {
        // Controls are built here, so _controlsCreated is already true and fillPanel skips its
        // createControls call.
        buildEvaporationPanel ( this ) ;
    }
    
    void buildEvaporationPanel(JPanel jp)
    {
        jp.setLayout(new GridBagLayout());
        GridBagConstraints gbc;
		// ____________________________________________________
		// Evaporation section
		// ____________________________________________________
        // Monthly total evaporation
        avgEvapRadio = new RmaJRadioButton("Monthly Total Evaporation");
        avgEvapRadio.setMnemonic('M');
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets( 0, 5, 0, 0 );
        jp.add(avgEvapRadio, gbc);

        // The evaporation table
        String[] columnNames = {"Month", "Evap" + "(%S)"};
        // Row index i is the month index, 0 for Jan to 11 for Dec, which fillPanel and savePanel
        // both rely on.
        Object[][] initialData = { {"Jan", ""}, {"Feb", ""}, {"Mar", ""},
                {"Apr", ""}, {"May", ""}, {"Jun", ""}, {"Jul", ""}, {"Aug", ""},
                {"Sep", ""}, {"Oct", ""}, {"Nov", ""}, {"Dec", ""} };
        // Populate the table with month names and white space left for edits.
        avgEvapTable = new RmaJTable(jp, initialData, columnNames);
        // Replaces the model made from initialData, so the month names reach the table only later
        // through setCells in fillPanel.
        avgEvapTable.setModel(new PairedValuesTableModel(columnNames,
                new boolean[] {true, true}));
        PairedValuesTableModel model =
                (PairedValuesTableModel) avgEvapTable.getModel();
        // With blank rows, pasted rows and add/remove all turned off, the table keeps exactly
        // twelve rows for savePanel to read.
        model.setShouldAddBlankRows(false);
        avgEvapTable.setPasteAddsRows(false);
        avgEvapTable.setColumnEnabled(false, 0);
        avgEvapTable.setAddRemoveEnabled(false);
        // Column 1 gets a numeric editor, so its cells hold values that savePanel can parse back
        // to doubles.
        avgEvapTable.setDoubleCellEditor(1);
        avgEvapTable.setUnitsHeaderRenderer();
        avgEvapTable.clearColors();
        avgEvapTable.setColumnBackground(0, Color.lightGray);
        avgEvapTable.setHorizontalAlignment(0, JLabel.CENTER);
        gbc = new RmaGridBagConstraints(0,1, 1,2, 1.,1.,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0,30,0,0),0,0 );
		JScrollPane spane = avgEvapTable.getScrollPane();
		jp.add(spane, gbc);

		// The G2DPanel
        avgEvapPlot = new PhysicalG2dPanel("Monthly Evaporation: ");
        gbc = new RmaGridBagConstraints(1,1, 1,1, 0.,0.,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				INSETS5555,100,100 );
        jp.add(avgEvapPlot, gbc);
        configureEvapPlot(avgEvapPlot);
        Vector plotObjects = new Vector();
        // This is the same object evapReplot clears and refills, so the plot follows the table
        // without new plot objects being set.
        plotObjects.addElement(_evapData);
        avgEvapPlot.setPlotObjects(plotObjects);

        // Evap time series radio button
        tsEvapRadio = new RmaJRadioButton("Evaporation Time Series");
        tsEvapRadio.setMnemonic('S');
        gbc = new RmaGridBagConstraints(0,3, 1,1, 1.,1.,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0,5,0,0),0,0 );
        jp.add(tsEvapRadio, gbc);

        ButtonGroup bg = new ButtonGroup();
        bg.add(avgEvapRadio);
        bg.add(tsEvapRadio);
        
        // Commits any open edit before changing the table, then turns column 0 off again after
        // enabling the table so the month names stay read-only.
        avgEvapRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (avgEvapRadio.isSelected()) {
                    avgEvapTable.commitEdit(true);
                    avgEvapTable.setEnabled(true);
                    avgEvapTable.setBackground(Color.white);
                    avgEvapTable.setColumnEnabled(false, 0);
                    avgEvapPlot.setEnabled(true);
                }
            }
        });
        // Commits any open edit before disabling the table so a typed value is not lost when
        // time-series mode is picked.
        tsEvapRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (tsEvapRadio.isSelected()) {
                    avgEvapTable.commitEdit(true);
                    avgEvapTable.setEnabled(false);
                    avgEvapTable.setBackground(Color.lightGray);
                    avgEvapPlot.setEnabled(false);
                }
            }
        });
        
        // Only finished edits replot; a cancelled edit leaves the plot as it was.
        avgEvapTable.addCellEditorListener(new CellEditorListener() {
            public void editingStopped(ChangeEvent arg0)
            {
                evapReplot();
            }
            public void editingCanceled(ChangeEvent arg0) {}
        });
        
        // The programmatic click selects monthly mode and runs its listener, and it is wrapped in
        // setModifiable calls so this start-up choice is not treated as a change;
        // setModified(false) then clears the panel state.
        avgEvapRadio.setModifiable(false);
        avgEvapRadio.doClick();
        avgEvapRadio.setModifiable(true);
        _controlsCreated = true;
        this.setModified(false);
    }
    

    /**
     * Sets up the plot properties for the evaporation plot
     *
     * @param plot The plot that needs to be configured.
     */
    private void configureEvapPlot(G2dPanel plot)
    {
        // Keeps the current plot defaults, swaps in HotPlotDefaults while the panel is configured,
        // and restores them at the end so other plots are not affected.
        PlotDefaults tmp = PlotDefaultsManager.getDefaults();
        PlotDefaultsManager.setDefaults(new HotPlotDefaults());
        
        G2dPanelProp g2dpanel = new G2dPanelProp();
        g2dpanel.hasTitle = false;
        g2dpanel.hasToolbar = false;
        g2dpanel.hasLegend = false;
        
        G2dPlotProp g2dplot = new G2dPlotProp();
        g2dplot.hasXScroll = false;
        g2dplot.hasYScroll = false;
        g2dplot.x1AxisProp.name = "Minutes";
        // Uses the same axis type that getEvapData sets on the data with setXAxisType(1).
        g2dplot.x1AxisProp.type = 1;
        g2dplot.y1AxisProp.name = "Evap" + "(%S)";
        g2dplot.x1AxisProp.numTicLabelLayers = 1;
        g2dplot.hasX1Label = false;
        g2dplot.y1AxisProp.isReversed = true;
        // Default limits are off, so the x axis spans from the 01 January value to the 31 December
        // value given by HecTime.
        g2dplot.x1AxisProp.isDefaultLimits = false;
        HecTime minTime = new HecTime("01 January");
        g2dplot.x1AxisProp.min = minTime.value();
        HecTime maxTime = new HecTime("31 December");
        g2dplot.x1AxisProp.max = maxTime.value();
        g2dpanel.addPlotProp(g2dplot);
        
        plot.configurePanel(g2dpanel);
        PlotDefaultsManager.setDefaults(tmp);
    }
    
    /**
     * Populates the GUI attributes from the storage function of the selected element.
     *
     * @param e The ReservoirElement.
     * @param node The RSimTreeNode corresponding to the selected tree node.
     */
    public void fillPanel(ReservoirElement e, RSimTreeNode node)
    {
        super.fillPanel(e, node);
        if (!_controlsCreated) createControls();
        // Each missing piece returns early and leaves the table as it was; note that _storage is
        // assigned before the _currentReservoir check.
        if (node == null) return;
       Element re = node.getElement();
       if (re == null) return;
       if (!(re.getFunction() instanceof Storage)) return;
       _storage = (Storage) re.getFunction();
       if (_currentReservoir == null) return;
        // Modified events are ignored while the table is filled by code and are turned back on at
        // the end of this method.
        setIgnoreModifiedEvents(true);
        avgEvapTable.commitEdit(true);
        // Resets all twelve rows to blank so values from a previously shown element do not stay
        // behind.
        Object[][] initialData = { {"Jan", ""}, {"Feb", ""}, {"Mar", ""},
                {"Apr", ""}, {"May", ""}, {"Jun", ""}, {"Jul", ""}, {"Aug", ""},
                {"Sep", ""}, {"Oct", ""}, {"Nov", ""}, {"Dec", ""} };
        avgEvapTable.setCells(initialData);
        avgEvapTable.setNumRows(12);
        // EVAP_MONTHLY means monthly totals; any other value is treated as a time series, and
        // savePanel writes back only EVAP_MONTHLY or EVAP_TS.
        if (_storage.getEvapType() == Storage.EVAP_MONTHLY)
        {
            avgEvapRadio.setModifiable(false);
            avgEvapRadio.doClick(0);
            avgEvapRadio.setModifiable(true);
            double[] monthlyEvap = _storage.getMonthlyEvap();
            ParamDouble pd = new ParamDouble();
            if (monthlyEvap != null)
            {
	            // Defined values are shown with 2 decimals and undefined ones as 0 with 1 decimal;
	            // for example, an undefined March value shows 0 in row 2.
	            for(int i = 0; i < monthlyEvap.length; i++)
	            {
	                if(!RMAConst.isUndefinedValue(monthlyEvap[i]))
	                    avgEvapTable.setCell(new ParamDouble(monthlyEvap[i],
	                    		Parameter.PARAMID_EVAP,
	                            ((Function) _storage).getUnitSystem(), 2), i, 1);
	                else avgEvapTable.setCell(new ParamDouble(0,
	                		Parameter.PARAMID_EVAP,
	                        ((Function) _storage).getUnitSystem(), 1), i, 1);
	            }
	            evapReplot();
            }
        }
        else
        {
            tsEvapRadio.setModifiable(false);
            tsEvapRadio.doClick(0);
            tsEvapRadio.setModifiable(true);
            
	        // In time-series mode the value column is filled with zeros, and the storage's monthly
	        // values are not read.
	        for (int j = 0; j < avgEvapTable.getNumRows(); j++)
	            avgEvapTable.setCell(new ParamDouble(0,
	            		Parameter.PARAMID_EVAP,
	            		((Function) _storage).getUnitSystem(), 1), j, 1);
        }
        evapReplot();
        setIgnoreModifiedEvents(false);
    }
    
    /**
     * Saves contents of panel into the model.
     * 
     * @return boolean true if save was sucessful
     */
    public boolean savePanel()
    {
        // Without controls there is nothing to save, so this counts as success.
        if(!areControlsCreated()) return true;
        if (_storage == null || _currentReservoir == null) return false;
        avgEvapTable.commitEdit(true);
        if (avgEvapRadio.isSelected())
        {
            _storage.setEvapType(Storage.EVAP_MONTHLY);
            // A row that is null or has fewer than two cells keeps the value 0 here.
            double[] evapValues = new double[12];
            Vector cells = (Vector) avgEvapTable.getCells();
            // Bounded by both 12 and the row count, so a short cell vector cannot cause an
            // out-of-range read.
            for (int i = 0; i < evapValues.length && i < cells.size(); i++)
            {
                if (cells.elementAt(i) == null) continue;
                if (((Vector)cells.elementAt(i)).size() < 2) continue;
                evapValues[i] = RMAIO.parseDouble(
                        ((Vector)cells.elementAt(i)).elementAt(1).toString());
            }
            _storage.setMonthlyEvap(evapValues);
            _storage.setEvapType(Storage.EVAP_MONTHLY);
        }
        else _storage.setEvapType(Storage.EVAP_TS);
        return true;
    }

    /**
     * Replots the evaporation data from the table.
     */
    final void evapReplot()
    {
        // Clearing first and then binding table columns 0 and 1 as x and y rebuilds the curve in
        // place; the plot holds this same object.
        _evapData.clearData();
        _evapData.name = "Evaporation";
        _evapData.setData(avgEvapTable, 0, 1);
    }

    /**
     * Creates and allocates storage for <code>_evapData</code>
     * Sets up the SimpleJTableStepData.
     *
     * @return SimpleJTableStepData The object that was created. 
     */
    private SimpleJTableStepData getEvapData()
    {
        // Runs as a field initializer before the constructor body, so _evapData already exists
        // when buildEvaporationPanel hands it to the plot.
        SimpleJTableStepData res = new SimpleJTableStepData();
        res.xunits = "Minutes";
        res.yunits = "Evap" + "(%S)";
        res.setXAxisType(1);
        res.setYParameterId(Parameter.PARAMID_EVAP);
        // Starts with no table bound, using -1 for both columns; evapReplot binds avgEvapTable
        // later.
        res.setData(null, -1, -1);
        return res;
    }
}
