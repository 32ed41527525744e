/*
 * Edits a function that gives diversion as a function of flow at a chosen node, using a combo box
 * of flow locations, a two-column flow/diversion table and a small plot of the same pairs.
 * setSystem must run first, since it fills the combo and sets the system that fillPanel uses to
 * look up the stored node index. fillPanel copies a FlowFunction into the combo and table and
 * redraws the plot, and savePanel reads the table back into PairedValues and stores them with the
 * selected node's index. A single _flowData object is shared by table and plot, and finishing any
 * cell edit refreshes it through replotFlowTable.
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
import hec.rss.model.Element;
import hec.rss.model.FlowFunction;
import hec.rss.model.JunctionElement;
import hec.rss.model.RssNode;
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

/**
 * Displays diversion as function of flow.
 *
 */
public class FlowPanel extends JPanel {
	
    /**
     * Candidate flow locations, filled by setSystem.
     */
    private RmaJComboBox<RssNode> _flowCombo;
    private RmaJTable             _flowTable;
    private G2dPanel              _flowPlot;
    /**
     * Plot series for the table's two columns; created once in the constructor and refilled by
     * replotFlowTable rather than replaced.
     */
    private SimpleJTableData      _flowData;
    
    /**
     * Null until setSystem runs, and fillPanel dereferences it.
     */
    private RssSystem _system;
    
    
    public FlowPanel() {
		super(new GridBagLayout());
		// Created before buildControls, which hands this object to the plot; the reverse order
		// would give the plot a null series.
		_flowData = getFlowData();
        buildControls();
	}

    
    protected void buildControls() {

        
        JPanel combo_panel = new JPanel( new GridBagLayout() );
        GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
        gridBagConstraints17.gridx = 0;
        gridBagConstraints17.gridy = 0;
        gridBagConstraints17.gridwidth = 3;
        gridBagConstraints17.gridheight = 1;
        gridBagConstraints17.weightx = 3.0;
        gridBagConstraints17.weighty = 0.0;
        gridBagConstraints17.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints17.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints17.insets = new Insets( 0, 0, 0, 0 );
        add( combo_panel, gridBagConstraints17 );

        
        JLabel flow_location_label = new JLabel("Flow Location : ");
        flow_location_label.setDisplayedMnemonic('F');
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 0;
        gridBagConstraints6.gridwidth = 1;
        gridBagConstraints6.gridheight = 1;
        gridBagConstraints6.weightx = 0.0;
        gridBagConstraints6.weighty = 0.0;
        gridBagConstraints6.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints6.fill = GridBagConstraints.NONE;
        gridBagConstraints6.insets = new Insets( 5, 7, 0, 0 );
        combo_panel.add(flow_location_label, gridBagConstraints6);

        _flowCombo = new RmaJComboBox<>();
        _flowCombo.setModifiable(true);
        flow_location_label.setLabelFor(_flowCombo);
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        // The combo sits in column 3 of the inner panel and, with weightx 1 against the label's 0,
        // takes all spare width while the label keeps its size.
        gridBagConstraints7.gridx = 3;
        gridBagConstraints7.gridy = 0;
        gridBagConstraints7.gridwidth = 1;
        gridBagConstraints7.gridheight = 1;
        gridBagConstraints7.weightx = 1.0;
        gridBagConstraints7.weighty = 0.0;
        gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.insets = new Insets( 5, 3, 0, 5 );
        combo_panel.add(_flowCombo, gridBagConstraints7);

        
        // These strings serve as both column headers and axis names, and getFlowData uses them as
        // units.
        String[] colNames = { "Flow(%S)", "Diversion(%S)"};
        _flowTable = new RmaJTable(this);
        _flowTable.setModel(new PairedValuesTableModel(colNames, new boolean[]{true,true}));
        ((PairedValuesTableModel) _flowTable.getModel()).setShouldAddBlankRows(true);
        _flowTable.setUnitsHeaderRenderer();
        _flowTable.setDoubleCellEditor(0);
        _flowTable.setDoubleCellEditor(1);
        
        GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
        gridBagConstraints21.gridx = 0;
        gridBagConstraints21.gridy = 1;
        gridBagConstraints21.gridwidth = 3;
        gridBagConstraints21.gridheight = 2;
        gridBagConstraints21.weightx = 3.0;
        gridBagConstraints21.weighty = 1.0;
        gridBagConstraints21.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints21.fill = GridBagConstraints.BOTH;
        gridBagConstraints21.insets = new Insets( 3, 5, 0, 0 );
        // The table spans columns 0-2 and rows 1-2 and takes all extra height and most extra
        // width.
        add(_flowTable.getScrollPane(), gridBagConstraints21);


        _flowPlot = new G2dPanel()
        {};
        GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
        gridBagConstraints22.gridx = 3;
        gridBagConstraints22.gridy = 1;
        gridBagConstraints22.gridwidth = 1;
        gridBagConstraints22.gridheight = 1;
        gridBagConstraints22.weightx = 0.0;
        gridBagConstraints22.weighty = 0.0;
        // With zero weights and fill NONE, the plot stays at its preferred size plus 80 pixels of
        // internal padding on each axis, however the panel is resized.
        gridBagConstraints22.ipadx = 80;
        gridBagConstraints22.ipady = 80;
        gridBagConstraints22.anchor = GridBagConstraints.WEST;
        gridBagConstraints22.fill = GridBagConstraints.NONE;
        gridBagConstraints22.insets = new Insets( 10, 10, 0, 0 );
        add(_flowPlot, gridBagConstraints22);
        
        // The plot is configured before the series is attached below.
        configureFlowPlot(_flowPlot);

        Vector<SimpleJTableData> plotObjs = new Vector<>();
        plotObjs.addElement(_flowData);
        _flowPlot.setPlotObjects(plotObjs);
        _flowPlot.setLabelFontSizes(11,8,11,11);
        _flowPlot.setTicFontSizes(10,8,10,10);

        // Finishing a cell edit redraws the plot; a cancelled edit changes no cell, so it is
        // ignored.
        _flowTable.addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingCanceled(ChangeEvent e) {}
            @Override
            public void editingStopped(ChangeEvent e) {
                replotFlowTable();
            }
        });

    }
    
    /**
     * Configures the plot while the global PlotDefaultsManager holds HotPlotDefaults, then
     * restores the defaults that were active before, so plots configured later use the usual
     * defaults.
     */
    private void configureFlowPlot(G2dPanel plotPanel)
    {
        PlotDefaults current = PlotDefaultsManager.getDefaults();
        // temporarily use the hot plot defaults
        PlotDefaultsManager.setDefaults(new HotPlotDefaults());

        G2dPanelProp panelInfo = new G2dPanelProp();
        panelInfo.hasTitle = false;
        panelInfo.hasToolbar = false;
        panelInfo.hasLegend = false;

        G2dPlotProp plotInfo = new G2dPlotProp();
        plotInfo.hasXScroll = false;
        plotInfo.hasYScroll = false;
        plotInfo.x1AxisProp.name = "Flow(%S)";
        plotInfo.y1AxisProp.name = "Diversion(%S)";
        plotInfo.y1AxisProp.isReversed = true;
        panelInfo.addPlotProp(plotInfo);
        plotPanel.configurePanel(panelInfo);

        // restore original
        PlotDefaultsManager.setDefaults(current);
    }
    
    /**
     * Reloads _flowData with column 0 as x and column 1 as y, wraps it in a fresh one-element
     * vector for the plot and repaints. Runs after each finished edit and at the end of fillPanel.
     */
    final void replotFlowTable() {
		_flowData.setData(_flowTable, 0, 1);
		Vector<SimpleJTableData> vdata = new Vector<>();
        vdata.addElement(_flowData);
        _flowPlot.setPlotObjects(vdata);
        _flowPlot.paintGfx();
        _flowPlot.revalidate();
	}
    
    
            
    /**
     * Builds an empty series with flow and diversion units; setData(null,-1,-1) leaves it with no
     * table source until replotFlowTable supplies one.
     */
    SimpleJTableData getFlowData()
    {
        SimpleJTableData data = new SimpleJTableData();
        data.xunits = "Flow(%S)";
        data.yunits = "Diversion(%S)";
        data.setData(null,-1,-1);
        return data;
    }    
    
    /**
     * Must be called before fillPanel. The combo's model is replaced on each call.
     */
    void setSystem(RssSystem system) {
		_system = system;
		// the downstream nodes of all junctions are offered as flow locations
		Vector<JunctionElement> junctions = _system.getElementVectorByClass(JunctionElement.class);
		Vector<RssNode> downNodes = new Vector<>();
		// Every junction appends its downstream nodes to the same vector, and nothing here removes
		// a node that two junctions both list.
		for (int j = 0; j < junctions.size(); j++) {
			Element element = junctions.elementAt(j);
			element.getDownstreamNodes(downNodes);
		}
		RmaListModel model = new RmaListModel(false);
		for (int j = 0; j < downNodes.size(); j++) {
			model.addElement((Object) downNodes.elementAt(j));
		}
		_flowCombo.setModel(model);
	}
    
    /**
     * Fills all gui elements with data.
     * @param function
     */
    void fillPanel(FlowFunction function) {
		// If no node has the stored index, the combo keeps its previous selection; the table is
		// still replaced and the plot redrawn.
		int flowLoc = function.getFlowLocationIndex();
		RssNode flowNode = _system.getNode(flowLoc);
		if( flowNode != null ) {
			_flowCombo.setSelectedItem(flowNode);
		}
		setTable(_flowTable, function.getFlowValues());
		replotFlowTable();
		
	}

    void savePanel(FlowFunction function) {
		// Commits any cell still being edited before the cells are read.
		_flowTable.commitEdit(true);
		PairedValues pairs = new PairedValues();
		savePairedValues(_flowTable,pairs);
		function.setFlowValues(pairs);
		// With nothing selected, the function keeps its previous flow location index.
		RssNode node = (RssNode)_flowCombo.getSelectedItem();
		if( node != null ) {
			function.setFlowLocationIndex(node.getIndex());
		}
	}
    
    public void clearPanel() {
    	// Only the table is cleared; the combo selection and the plotted series stay as they were
    	// until the next replot.
    	_flowTable.clearCells();
	}
    
    /**
     * Rows that are null or have fewer than two cells are skipped. A row is dropped when either
     * cell parses to NEGATIVE_INFINITY.
     */
    void savePairedValues(RmaJTable table, PairedValues pv) {

        // getCells yields one vector per row; column 0 is read as the flow and column 1 as the
        // diversion, both through toString.
        Vector allText = table.getCells();

        for (int i = 0; i < allText.size(); i++) {
            if (allText.elementAt(i) == null)
                continue;
            if (((Vector) allText.elementAt(i)).size() >= 2) {
                String in = ((Vector) allText.elementAt(i)).elementAt(0).toString();
                String out = ((Vector) allText.elementAt(i)).elementAt(1).toString();

                // The NaN start value is overwritten two lines below and never reaches a pair.
                double indbl = Double.NaN;
                double outdbl = RMAIO.parseDouble(out);
                indbl = RMAIO.parseDouble(in);

                boolean addPair = true;

                // Only NEGATIVE_INFINITY excludes a row, so any other parsed result, NaN included,
                // is added. Example: a row holding "100" and "25" adds the pair (100, 25).
                if (indbl == Double.NEGATIVE_INFINITY || outdbl == Double.NEGATIVE_INFINITY) {
                    addPair = false;
                }

                if( addPair ) pv.addPair(indbl, outdbl);
            }

        }
    }
    
    
    /**
     * Clears the table first, so a null pv leaves it empty; otherwise the model loads the pairs
     * from pv.
     */
    private void setTable(RmaJTable table, PairedValues pv) {
        
        table.clearCells();
        
        if ( pv != null )
        {

            PairedValuesTableModel model =  (PairedValuesTableModel)table.getModel();
            model.setPairedValues(pv);

        }
    }
    
}
