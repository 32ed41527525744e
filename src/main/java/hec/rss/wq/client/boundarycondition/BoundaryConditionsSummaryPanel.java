/*
 * Builds a summary table of which data source feeds each boundary condition, with one column per
 * advected constituent and one row per inflow boundary, grouped by junction. fillPanel walks the
 * junctions in sorted order and adds each junction's network inflow row followed by its local
 * inflow rows. createRow fills each cell, and the boundary names go into a separate one-column
 * model shown as the table's row header. makeTableColumnLabel splits header labels into one line
 * per word, and getColumnWidth measures those lines so each column is at least as wide as its
 * widest header line.
 */
package hec.rss.wq.client.boundarycondition;

import hec.rss.model.JunctionElement;
import hec.rss.wq.model.BoundaryConditionSetManager;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.BoundaryCondition;
import hec.wqenginecore.BoundaryConditionSet;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqenginecore.geometry.BoundaryType;
import hec.wqenginecore.geometry.SubDomainBoundary;

import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.swing.table.MleHeadRenderer;
import rma.swing.table.RmaTableModel;

public class BoundaryConditionsSummaryPanel extends JPanel{
    public BoundaryConditionsSummaryPanel()
    {
        initComponents();
    }
    private void initComponents()
    {
        JScrollPane scrollPane = new JScrollPane();
        setLayout(new GridBagLayout());
        _boundaryCondSetTable = new RmaJTable(this);
        _boundaryCondSetTable.getTableHeader().setDefaultRenderer(new MleHeadRenderer());
        scrollPane.setViewportView(_boundaryCondSetTable);
        
        // A single grid cell with weight 1 in both directions and BOTH fill, so the scrolling
        // table grows with the panel.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = RmaInsets.INSETS5555;        
        add(scrollPane, c);

    }

    /**
     * Rebuilds both table models from scratch on each call. If the constituent set manager holds
     * no set, it returns before touching the table, so the previous contents stay.
     */
    public void fillPanel(BoundaryConditionSetManager bcSetManager,Map<JunctionElement,List<SubDomainBoundary>> boundaryMaps){
        Vector headColumnNames = new Vector();
        Vector firstColumnNames = new Vector();
        // The row header has a single column, titled with the localized Junction label.
        firstColumnNames.add(WqI18n.create("BC.BoundaryConditionsEditor.BCSummaryPanel.Junction").getText());
        ConstituentSet cs = bcSetManager.getConstituentSet().getSet();        
        if (cs == null)
            return;
        Collection constituents = cs.getConstituentList();
        Object[] objs = constituents.toArray();
        
		// Only advected constituents get a column; createRow applies the same filter over the same
		// list, so each cell lines up under its header.
		for (int i = 0; i < constituents.size(); i++) {			
			Constituent constituent = (Constituent) objs[i];
			if (constituent.getIsAdvected())
			    headColumnNames.add(makeTableColumnLabel(constituent.getDisplayName()));
		}
        Vector tableRows = new Vector();
        Vector firstColumnRows = new Vector();
        
        // Copying into a TreeMap sorts the junctions by their natural ordering, so the row order
        // does not depend on the order of the caller's map.
        Map<JunctionElement,List<SubDomainBoundary>> boundaries = new TreeMap<JunctionElement,List<SubDomainBoundary>>(boundaryMaps);
        for(Map.Entry<JunctionElement,List<SubDomainBoundary>> junction: boundaries.entrySet()){
            SubDomainBoundary boundary= BoundaryConditionUtilities.findNetworkInflowBoundary(junction.getValue());
            Vector tableRow = new Vector();
            Vector firstColumnRow = new Vector();
            // A junction without a network inflow still gets a row showing its name, but its data
            // row has no cells. With one, the row is named after the boundary and filled per
            // constituent.
            if(boundary==null){             
                firstColumnRow.add(junction.getKey().getName());              
            }
            else{
                tableRow= createRow(boundary,cs,bcSetManager.getSet());
                firstColumnRow= createFirstColRow(boundary);
            }                
            // tableRows and firstColumnRows are always appended together, so row i of the row
            // header labels row i of the data table.
            tableRows.add(tableRow);
            firstColumnRows.add(firstColumnRow);
            // Local inflows follow their junction's row; createFirstColRow indents their names so
            // they read as belonging to it.
            List<SubDomainBoundary> localInflowBoundaryList= BoundaryConditionUtilities.filterLocalInflows(junction.getValue());
            for(SubDomainBoundary localInflowBoundary:localInflowBoundaryList){
                Vector row= createRow(localInflowBoundary,cs,bcSetManager.getSet());
                Vector firstColRow= createFirstColRow(localInflowBoundary);
                tableRows.add(row);
                firstColumnRows.add(firstColRow);
            }
        }   
        // One false entry per data column is passed as the column-class vector to both models.
        Vector columnClass=new Vector();
        for(int i=0;i<headColumnNames.size();i++){
            columnClass.add(false);
        }        
        RmaTableModel rmaTableModel = new RmaTableModel (headColumnNames, tableRows, columnClass);
        RmaTableModel firstColumnTableModel = new RmaTableModel (firstColumnNames, firstColumnRows, columnClass);
        _boundaryCondSetTable.setModel(rmaTableModel);
        _boundaryCondSetTable.setViewportRowHeader(firstColumnTableModel, null, null, 220);
        if(_boundaryCondSetTable.getColumnModel().getColumnCount()>0){
        	_boundaryCondSetTable.getColumnModel().getColumn(0).setMinWidth(150);
        	JTableHeader th = _boundaryCondSetTable.getTableHeader();
        	FontMetrics fm = th.getFontMetrics(th.getFont());        	
        	for (int j = 0; j < _boundaryCondSetTable.getColumnCount(); j++) {
        		int width = getColumnWidth(_boundaryCondSetTable.getColumnName(j), fm);
        		_boundaryCondSetTable.getColumnModel().getColumn(j).setMinWidth(width+10);                  
        	}
        }        
        // With auto-resize off the columns keep these widths, and the scroll pane scrolls sideways
        // instead of squeezing them.
        _boundaryCondSetTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF );
    }
    
    /**
     * Measures a header label in the header font. An html label is taken to start with <html> and
     * end with the seven characters </html>, as makeTableColumnLabel builds it. The text between
     * is split on <br> and the widest piece wins, so for <html>Water<br>Temperature</html> the
     * result is the width of Temperature.
     */
    private int getColumnWidth(String value, FontMetrics fm) {
    	int rc = 0;
    	if (value.startsWith("<html>")) {
    		// widest line between the html tags
    		String content = value.substring(6, value.length()-7);
    		String[] lines = content.split ("<br>");
    		for (int i = 0; i < lines.length; i++) {
    			int width = fm.stringWidth(lines[i]);
    			rc = Math.max(rc, width);   			
    		}    		
    	} else {
    		rc = fm.stringWidth(value);
    	}
		return rc;
	}

	/**
	 * Turns a display name into an html label with one line per space-separated word, so Dissolved
	 * Oxygen becomes <html>Dissolved<br>Oxygen</html>. A name made only of spaces splits into no
	 * parts and is returned unchanged.
	 */
	private String makeTableColumnLabel(String parameterName) {
		String[] parts = parameterName.split(" ");
		if ((parts == null) || (parts.length == 0)) {
			return parameterName;
		}
		StringBuilder strBuf = new StringBuilder();
		strBuf.append("<html>");
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				strBuf.append("<br>");
			}
			strBuf.append(parts[i]);
		}
		strBuf.append("</html>");
		return strBuf.toString();
	}

	/**
	 * Builds the one-cell row-header row for a boundary; local inflows get three leading spaces so
	 * they sit indented under their junction's network inflow.
	 */
	private Vector createFirstColRow(SubDomainBoundary boundary){
        Vector firstColRow = new Vector();
        if(boundary.getBoundaryType()==BoundaryType.LOCAL_INFLOW){
            firstColRow.add("   "+boundary.getName());
        }
        else {
            firstColRow.add(boundary.getName());
        }
        return firstColRow;
    }
    /**
     * Builds one data row with a cell per advected constituent, in constituent list order. A cell
     * reads name - units of the boundary condition's selected data source. It is blank when there
     * is no condition for that constituent and boundary, no selected source, or a constant source
     * whose value is negative infinity.
     */
    private Vector createRow(SubDomainBoundary boundary, ConstituentSet cs,BoundaryConditionSet bcSet){
        Collection constituents = cs.getConstituentList();
        Vector row = new Vector();
        for(Constituent c:(Collection<Constituent>)constituents){
            if(c.getIsAdvected()){
                BoundaryCondition bc = bcSet.getBoundaryCondition(c, boundary);
                if(bc!=null){
                    if(bc.getSelectedDataSource()!=null){
                        if(bc.getSelectedDataSource() instanceof ConstantData){
                            Double value = ((ConstantData)bc.getSelectedDataSource()).getConstantValue();
                            // A constant of negative infinity shows as blank rather than as the
                            // source name; comparing against the primitive constant unboxes value,
                            // so the test is numeric.
                            if(value!=Double.NEGATIVE_INFINITY)
                                row.add(bc.getSelectedDataSource().getName()+" - "+bc.getSelectedDataSource().getUnits());
                            else
                                row.add("");
                        }
                        else
                            row.add(bc.getSelectedDataSource().getName()+" - "+bc.getSelectedDataSource().getUnits());
                    }
                    else
                        row.add("");
                }
                else
                    row.add("");
            }
        }
        return row;
    }
    
    private RmaJTable _boundaryCondSetTable;
}
