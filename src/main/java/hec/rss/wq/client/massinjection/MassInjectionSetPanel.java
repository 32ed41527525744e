/*
 * Builds a read-only table that shows, for each mass injection site under a summary tree node, the
 * data source selected for each constituent. fillPanel finds the workspace's mass injection
 * manager and sorts the sites taken from the node's children. It gathers the constituents used
 * across those sites, limited to the constituent set, and makes one column per constituent after a
 * leading site column. Each cell holds a data description with its units, or an empty string.
 * updatePanel repeats the fill with the last set given, and the inner table model serves the rows
 * by index.
 */
package hec.rss.wq.client.massinjection;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.ManagerProxy;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.rss.wq.client.WqUiUtils;
import hec.rss.wq.client.initialcondition.ConstituentComparator;
import hec.rss.wq.model.massinjection.MassInjectionManager;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.massinjection.MassInjectionConstituentData;
import hec.wqenginecore.massinjection.MassInjectionSite;
import hec.wqengineimpl.WQConstituentSet;
import hec.wqengineimpl.geometry.WQGeometry;
import hec.wqengineimpl.massInjection.WQMassInjectionSet;
import hec.wqengineimpl.massInjection.WQMassInjectionSiteData;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JScrollPane;
import javax.swing.UIManager;

import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.swing.table.AbstractRmaTableModel;
import rma.util.RMASort;

public class MassInjectionSetPanel extends EnabledJPanel {
    private RmaJTable _miSetTable;
    private WQGeometry _wqGeo;
    /**
     * The constituent set limits which constituents become columns; when it is null, no
     * constituent columns are built.
     */
    private WQConstituentSet _cSet; 
	/**
	 * The summary node whose child nodes supply the sites, one table row per child.
	 */
	private MassInjectionSummaryTreeNode _node;
	/**
	 * Assigned by the last fillPanel call that found a manager; updatePanel reuses it.
	 */
	private WQMassInjectionSet _miSet;
	
    public MassInjectionSetPanel(WQGeometry currentGeo, WQConstituentSet cSet, MassInjectionSummaryTreeNode node){
    	// The table and scroll pane are built before the fields are assigned; initComponents reads
    	// none of those fields.
    	initComponents();
    	_wqGeo = currentGeo;
        _cSet = cSet;
    	_node = node;
    }
    
    private void initComponents()
    {

    	super.setLayout(new GridBagLayout());

    	// Cells can't be edited from the table, and the model below refuses edits as well.
    	_miSetTable = new RmaJTable(this)
    	{
            @Override
            public boolean isCellEditable(int row, int column)
            {
                return false;
            }            
        };

    	Font tipFont = UIManager.getFont("ToolTip.font");
    	Font tableFont = _miSetTable.getFont();
    	// Takes the tooltip font's family but keeps the table's own style and size, so the text
    	// size does not change.
    	Font sizedFont = new Font(tipFont.getName(), tableFont.getStyle(), tableFont.getSize());
    	_miSetTable.setFont(sizedFont);
    	
    	// Removes the fill, insert/append, row-editing and sum entries from the table's popup
    	// menu, because the rows are generated rather than typed in.
    	_miSetTable.removePopuMenuFillOptions();
        _miSetTable.removePopupMenuInsertAppendOnly();
        _miSetTable.removePopupMenuRowEditingOptions();
        _miSetTable.removePopupMenuSumOptions();

    	int h = _miSetTable.getRowHeight();
    	_miSetTable.setRowHeight(h+5);
        
    	GridBagConstraints gbc = new GridBagConstraints();
    	JScrollPane scrollPane;
    	scrollPane = _miSetTable.getScrollPane();


		// One cell spanning the rest of the row, with weight 1 on both axes and BOTH fill, so the
		// scroll pane takes all the space the panel gets.
		gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.INSETS5555;

        super.add(scrollPane, gbc);

    }
 
    private WQGeometry getCurrentGeometry()
    {
    	return _wqGeo;
    }
    
	/**
	 * Rebuilds the table model from scratch for the given set. It returns without touching the
	 * table or _miSet when the workspace lists no mass injection manager, and it loads only the
	 * first proxy found.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void fillPanel(WQMassInjectionSet wqMIS) {
		List<ManagerProxy> mgrProxyList;
		List<MassInjectSiteTreeNode> nodes;
		mgrProxyList = ClientApp.Workspace().getManagerProxyList("rss", MassInjectionManager.class.getName());
		MassInjectionManager miMgr = null;
		if (mgrProxyList.size() > 0) miMgr = (MassInjectionManager) mgrProxyList.get(0).loadManager(null, null);
		if (miMgr == null) return;
		_miSet = wqMIS;
		ArrayList<MassInjectionSite> massInjSites = new ArrayList<>(miMgr.getMassInjectionSites()); 
		wqMIS.getMassInjectionSiteList(massInjSites);
		nodes = _node.getSiteNodes();

		List<MassInjectionSite> siteList;
		List<MassInjectionSite> sortedNodes;
		// Rows come from the summary node's child nodes, not from the manager's list, and RMASort
		// orders them, so row order does not follow tree order.
		siteList = nodes.stream().map(Site -> Site.getSite()).collect(Collectors.toList());		
		sortedNodes = new ArrayList<>(siteList);
		RMASort.quickSort(sortedNodes);
		
		Set<Constituent> sitesUnion = new HashSet<>();
		WQMassInjectionSiteData miData;
		  List<Constituent> listCons = new ArrayList<>();
		// Columns are the union of constituents across all sorted sites, each filtered by the
		// constituent set's list; the HashSet drops constituents shared by several sites. With a
		// null _cSet this block is skipped and the union stays empty, leaving only the site
		// column.
		if (_cSet !=  null)
		{
			listCons = _cSet.getConstituentList();
			for (int i = 0; i < sortedNodes.size(); i++) {
				if ((miData = wqMIS.getMassInjectionSiteData(sortedNodes.get(i))) != null){
					//now filter based on selected constituents only
					sitesUnion.addAll(miData.getConstituents(listCons));
				}
			}
		}
		//sort constituents
		List<Constituent> cList = sitesUnion.stream().collect(Collectors.toList());
		// One slot more than the constituents: index 0 holds the localized site header, and the
		// k-th constituent in sorted order goes to index k+1. For example, three constituents give
		// four headers, with the third sorted one at index 3.
		String[] cons = new String[ cList.size()+1 ];
		cons[0] = WqI18n.create("MI.SummaryPanel.Header.MassInjection").getText();
        List<Constituent> sOpts = new ArrayList<Constituent>(cList);
        Collections.sort(sOpts, new ConstituentComparator());
        for (int i = 0; i < sOpts.size(); i++){
            cons[i+1] = sOpts.get(i).getDisplayName();
        }
        
        List<List<Object>> tableData = new ArrayList<>();
        
        ClientApp.Workspace().getUnitSystem();
        
        for (int rowIdx = 0; rowIdx < sortedNodes.size(); rowIdx++) {//for each Mass Injection Site (station)
        	MassInjectionSite site = sortedNodes.get(rowIdx);
        	List<Object> siteData = new ArrayList<>();
        	tableData.add(siteData);
        
        	
	        // The row is first filled with cons.length empty strings so that set(column, ...) can
	        // reach any column without an index error; cell 0 then holds the site object itself.
	        fillTableRow(siteData, cons.length);
	        siteData.set(0, site);
	        
	        // A site with no data in this set still gets a row, with only the site cell filled.
	        if ((miData = wqMIS.getMassInjectionSiteData( site)) != null)
	        {
	        	List<Constituent> constituentList;
	        	constituentList = miData.getConstituents(listCons);
	        	MassInjectionConstituentData miConsData;
	        	hec.wqenginecore.dataSource.Data data; 
	        		
	        	// Loops over the site's own constituents, not over the columns; each one is placed
	        	// by display name, so the loop index is not its column.
	        	for (int col = 0; col < constituentList.size(); col++ ) {
	        		int column = 0;
	        		Constituent constituent = constituentList.get(col);

	        		miConsData = miData.getMassInjectionConstituentData(constituent); 
	        		// A constituent with no selected data source leaves its cell as an empty
	        		// string.
	        		if ((data = miConsData.getSelectedDataSource()) == null) continue;
	        		
		        	// A constituent whose display name matches no header gets -1 and is skipped.
		        	if ((column = findColumnForConstituent(cons, constituent)) >= 0)
		        	{
		                String units = "";
		                if (data.getUnits() != null) units = data.getUnits();
		                
			            // The cell text is the first element from describeData, then " - ", then
			            // the units; null units leave nothing after the dash.
			            String data_name = WqUiUtils.describeData(data)[0];
			            data_name = data_name.concat(" - ").concat(units);
			            siteData.set(column, data_name);
		        	}
	                }
	                }
			
        }

        // A new model is set on every fill, so the headers follow the current constituents.
        MassInjectionSetTableModel dm = new MassInjectionSetTableModel(cons, tableData);
        _miSetTable.setModel(dm);
        _miSetTable.setUnitsHeaderRenderer();
        WqUiUtils.autoSizeColumns(_miSetTable);


		return;
	}	
	
	  /**
	   * Linear search over the headers by exact string content; returns the first matching index,
	   * or -1 when none matches.
	   */
	  private int findColumnForConstituent(String[] cons, Constituent c)
	    {
	        String displayName = c.getDisplayName();
	        for (int i = 0; i< cons.length; i++)
	        {
	            if (displayName.contentEquals(cons[i]))
	            {
	                return i;
	            }
	        }
	        return -1;
	    }

	/**
	 * Returns at once, as does save: the table can't be edited, so this panel has nothing to check
	 * or write.
	 */
	public void validateData() throws IOException
	{
		return;
	}

	public void save() throws IOException
	{
		return;
	}
	
	/**
	 * Refills from the set kept by the last fillPanel call that got past the manager lookup.
	 */
	public void updatePanel() {
		this.fillPanel(_miSet);
	}
	
	  /**
	   * Appends rather than overwrites, so the row's size equals length only if the list is empty
	   * on entry.
	   */
	  private void fillTableRow(List<Object> row, int length)
	  {
	        for (int i = 0; i < length; i++)
	        {
	            row.add("");
	        }
	  }

	/**
	 * Read-only model over the row lists built by fillPanel; the list passed in is held here, not
	 * copied.
	 */
	public class MassInjectionSetTableModel extends AbstractRmaTableModel 
	{
	    private List<List<Object>> _data;
	    private ParamDouble _paramDouble;
	    
	    public MassInjectionSetTableModel(String[] columnHeaders, List<List<Object>> DataList)
	    {
	        super();
	        m_columnNames = columnHeaders;
	        _data = DataList;
	        int unitSystem = ClientApp.Workspace().getUnitSystem();
	        _paramDouble = new ParamDouble(0.0, Parameter.PARAMID_ELEV, unitSystem);
	        _paramDouble.setPrecision(2);
	    }

	    @Override
	    public boolean isCellEditable(int rowIndex, int columnIndex)
	    {
	       return false;
	    }

	    @Override
	    public int getRowCount()
	    {
	        return _data.size();
	    }

	    @Override
	    public Object getValueAt(int row, int col)
	    {
	        Object obj = null;
	        // A row or column out of range gives null instead of an exception; columns are bounded
	        // by the inherited column count.
	        if(row < 0 || row >= _data.size()) return obj;
	        if(col < 0 || col >= this.getColumnCount()) return obj;
	        
	        List<Object> rowData = _data.get(row);
	        obj = rowData.get(col);
	        return obj;
	    }
	}

}
