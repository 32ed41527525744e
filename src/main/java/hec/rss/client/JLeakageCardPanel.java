/*
 * Edits a dam's leakage-versus-reservoir-elevation curve through a two-column editable table with
 * a plot beside it. The constructor lays out the label, table and plot. fillPanel loads the
 * selected dam's leakage pairs into the table and replots. Each finished cell edit calls
 * leakReplot, which rebinds the shared _leakData series to the table's columns. savePanel copies
 * the table rows back to the dam held in _dam, so it returns false until fillPanel has found a dam
 * and a reservoir.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.model.PairedValues;
import hec.model.PairedValuesTableModel;
import hec.rss.gfx2d.SimpleJTableData;
import hec.rss.model.Dam;
import hec.rss.model.Element;
import hec.rss.model.ReservoirDamElement;
import hec.rss.model.ReservoirElement;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJTable;
import rma.swing.print.PageText;

public class JLeakageCardPanel extends PhysicalTreeCardPanel
  {
	Dam _dam;
	
	/**
	 * Field initializers run before the constructor body, so this series already exists when
	 * buildSeepagePanel adds it to the plot.
	 */
	SimpleJTableData _leakData = getLeakData();

	RmaJTable reLeakTable;
	PhysicalG2dPanel reLeakPlot;

	public JLeakageCardPanel()
	  {
	    super();
	    buildSeepagePanel(this);
	  }

	  void buildSeepagePanel(JPanel panel)
	  {
	    panel.setLayout(new GridBagLayout());
	    JLabel msgLabel = new JLabel("Leakage as a function of Reservior Elevation");
	    RmaGridBagConstraints c = new RmaGridBagConstraints(0, 0, 1, 1, 0.0,
	        0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5500, 0,
	        0);
	    panel.add(msgLabel, c);
	    String colNames[] = { "Elevation (%S)", "Leakage(%S)" };
	    reLeakTable = new RmaJTable(panel);
	    reLeakTable.setModel(new PairedValuesTableModel(colNames, new boolean[] {
	        true, true }));
	    reLeakTable.setUnitsHeaderRenderer();
	    ((PairedValuesTableModel) reLeakTable.getModel()).setShouldAddBlankRows(true);
	    reLeakTable.setDoubleCellEditor();

	    // The table cell has weightx 1.0, so it takes all extra width. The plot cell has weightx 0
	    // and fill NONE, so it keeps its 100-pixel padded size.
	    c = new RmaGridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS5550, 0, 0);
	    JScrollPane reTableScrollPane = reLeakTable.getScrollPane();
	    panel.add(reTableScrollPane, c);
	    reLeakPlot = new PhysicalG2dPanel("Leakage Curve: ");
	    c = new RmaGridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5555, 100, 100);
	    panel.add(reLeakPlot, c);
	    configureLeakPlot(reLeakPlot);
	    

	    Vector plotObjs = new Vector();

	    plotObjs.addElement(_leakData);
	    reLeakPlot.setPlotObjects(plotObjs);
	    
	    // Only a completed edit replots. A cancelled edit leaves the table values unchanged, so
	    // there is nothing to redraw.
	    reLeakTable.addCellEditorListener(new CellEditorListener() {
	    	
	    	@Override
	    	public void editingStopped(ChangeEvent e) {
	    		leakReplot();
	    	}
	    	
	    	@Override
	    	public void editingCanceled(ChangeEvent e) {
	    		// do nothing
	    	}
	    	 
	    });
	    

	    // Marks the controls as built so fillPanel does not call createControls a second time.
	    _controlsCreated = true;
	  }
	  
	/**
	 * Returns a series with no table source (null, -1, -1), so the plot starts empty until
	 * leakReplot binds it to the table. Its units mirror the axes set in configureLeakPlot:
	 * leakage on x, elevation on y.
	 */
	private SimpleJTableData getLeakData() {
		SimpleJTableData jtData = new SimpleJTableData();
		jtData.xunits = "Leakage(%S)";
		jtData.yunits = "Elev(%S)";
		jtData.setData(null, -1, -1);
		return (jtData);
	}

	public void fillPanel(ReservoirElement reservoir, RSimTreeNode treeNode)
	  {
		super.fillPanel(reservoir, treeNode);
	    if (!_controlsCreated) createControls();
	    if (treeNode == null) return;
	    Element modelElement = treeNode.getElement();

	    if (modelElement == null) return;
	    if ( (modelElement instanceof ReservoirDamElement))
	     {
	  	  // _dam is assigned before the null check, so a node without a dam function leaves _dam
	  	  // null and savePanel then returns false.
	  	  _dam = ((ReservoirDamElement) modelElement).getDamFunction();
	        if (_dam == null) {
	  		
	        	return;
	        }
	        if (_currentReservoir == null) return;

	        // Finishes any open cell edit before the model's values are replaced by the dam's
	        // stored curve.
	        reLeakTable.commitEdit(true);
	        
	        
	        // ************* seepage stuff ************* //
	        ((PairedValuesTableModel) reLeakTable.getModel()).setPairedValues(_dam.getLeakageValues());
	          
	        leakReplot();
	        
        

	        ClientApp clientApp = ClientApp.app();
	        // Builds the heading used when the table is printed: workspace, system and reservoir
	        // names, then the loss type.
	        String title = new String("Workspace: " + ClientApp.Workspace().getTitleName());
	        title += ("\n PriroVan System: " + _currentReservoir.getSystem().getName());
	        title += ("\n Reservoir: " + _currentReservoir.getName());
	        title += "\n Loss Type: Leakage \n ";
	        PageText pageText = new PageText(title, 0);
	        reLeakTable.setPrintTitle(pageText);

	     
	        // Freshly loaded values count as unchanged.
	        setModified(false);
	        
	        return;

	      }

	    return;
	  }




	/**
	 * Returns true when no controls exist, because there is nothing to save. Otherwise it commits
	 * the open edit and stores the rows into a new PairedValues that replaces the dam's leakage
	 * curve.
	 */
	public boolean savePanel()
	  {
		if (!areControlsCreated()) return (true);
	    if(_dam == null) return (false);
	    if (_currentReservoir == null) return (false);
	    
	    

	    reLeakTable.commitEdit(true);
	    PairedValues seepage = new PairedValues();
	    ((PairedValuesTableModel)reLeakTable.getModel()).storeData(seepage);
	    _dam.setLeakageValues(seepage);
	    
	    
	    return (true);
	  }

	  /**
	   * Swaps the global plot defaults to HotPlotDefaults only while these properties are built
	   * and the panel is configured. It then restores the saved defaults so that plots created
	   * later are unaffected.
	   */
	  private void configureLeakPlot(G2dPanel g2dPanel)
	  {
	    G2dPanelProp panelProp = null;

	    // panel defaults
	    PlotDefaults saveDef = PlotDefaultsManager.getDefaults();
	    PlotDefaults defs = new HotPlotDefaults();
	    PlotDefaultsManager.setDefaults(defs);
	    panelProp = new G2dPanelProp();
	    panelProp.hasTitle = false;
	    panelProp.hasToolbar = false;
	    panelProp.hasLegend = false;

	    // plot 1
	    G2dPlotProp prop1 = new G2dPlotProp();
	    prop1.hasXScroll = false;
	    prop1.hasYScroll = false;
	    prop1.x1AxisProp.name ="Leakage(%S)";
	    prop1.y1AxisProp.name ="Elev(%S)";
	    prop1.y1AxisProp.isReversed = true;
	    panelProp.addPlotProp(prop1);
	    g2dPanel.configurePanel(panelProp);
	    PlotDefaultsManager.setDefaults(saveDef);
	    
	  }

	  final void leakReplot()
	  {
	    // Binds the series to table column 1 (leakage) and column 0 (elevation), matching the x
	    // and y units set in getLeakData. A new Vector is then handed to the plot before
	    // repainting.
	    _leakData.setData(reLeakTable, 1, 0);
	    _leakData.name = new String("Leakage");
	    Vector v = new Vector();
	    v.addElement(_leakData);
	    reLeakPlot.setPlotObjects(v);
	    reLeakPlot.paintGfx();
	    reLeakPlot.revalidate();
	  }
  

}
