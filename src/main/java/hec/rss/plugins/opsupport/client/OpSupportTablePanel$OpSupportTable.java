package hec.rss.plugins.opsupport.client;

import hec.heclib.util.HecTime;
import hec.rss.model.RssRun;
import hec.rss.plugins.opsupport.model.OpSupportModelVariable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Vector;

import rma.swing.RmaJTable;
import rma.swing.table.AlignTableCellRenderer;
import rma.swing.table.CellLocation;
import rma.util.RMAIO;

/**
 * Data table whose cell colors and fonts come from each column's model variable display
 * properties, unless coloring override is on.
 */
public class OpSupportTablePanel$OpSupportTable extends RmaJTable {

	private OsiTableProperty _drawingProps;
	final OpSupportTablePanel _panel;
	private boolean _coloringOverridden;
	/**
	 * Constructor for OpSupportTable
	 * 
	 * @param panel - containing panel
	 */
	private OpSupportTablePanel$OpSupportTable(OpSupportTablePanel panel) {
		super();
		_panel= panel;
		_drawingProps = new OsiTableProperty();
	}

	OpSupportTablePanel$OpSupportTable(OpSupportTablePanel panel, Component parent, String[] colHeaders) {
		super(parent, colHeaders);
		_panel= panel;
	}
	
	/**
	 * Overrides the fill methods in RmaJTable.
	 */
	public void linearFill(CellLocation startPosition, CellLocation endPosition) {
		super.linearFill(startPosition, endPosition);
	}
	
	public void repeatFill() {
		super.repeatFill();	
		// After a fill, re-reports the selected variable so the parent reflects the filled values.
		int col = _panel._table.getSelectedColumn();
		if(col >= 0 ) {
			_panel._parent.updateModelVariableSelection(col);
		}	}

	protected void valueFill(double value, boolean replaceVa){
		super.valueFill(value, replaceVa);
	}
	
	
	/**
	 * Returns a vector of vectors describing the
	 * locations of all the cells in the table selected.
	 * 
	 * @return the selected cell range vector
	 */
	
	public Vector<Vector<CellLocation>> getSelectedCellRangeVector() {
		Vector<Vector<CellLocation>> selectedCells = new Vector<Vector<CellLocation>>();
		int [] cols = getSelectedColumns();
		int[] rows = getSelectedRows();
		int colMax = getColumnCount();
		
		// Returns one inner vector per selected row, each holding one CellLocation per selected
		// column.
		if(rows.length == 0 && cols.length == 0) {
			return selectedCells;
		}
		
		for(int i=0; i<rows.length; i++) {
			Vector<CellLocation> rec = new Vector<CellLocation>();
			for(int j=0; j<cols.length; j++) {
				if(j < colMax) {
					rec.addElement(new CellLocation(rows[i], cols[j], getValueAt(rows[i], cols[j])));
				}
			}
			selectedCells.addElement(rec);
		}
		
		return selectedCells;
	}
	
	/**
	 * Returns the color at the specified column
	 * 
	 * @param column - the column to get background color for
	 * 
	 * @return the background color
	 */
	public Color getColumnBackground(int column) {

		// A column's color is taken from row 0.
		return getCellBackground(0, column);
	}

	/**
	 * Returns the color at the specified column
	 * 
	 * @param column - the column to get foreground color for
	 * 
	 * @return the foreground color
	 */
	public Color getColumnForeground(int column) {

		return getCellForeground(0, column);
	}

	/**
	 * Returns the color at the specified row
	 * 
	 * @param row - the row to get background color for
	 * 
	 * @return the background color
	 */
	public Color getRowBackground(int row) {

		return getCellBackground(row, 0);
	}
	
	/**
	 * Returns the color at the specified cell
	 * 
	 * @param row - the row to get background color for
	 * @param col - the column to get background color for
	 * 
	 * @return the background color
	 */
	public Color getRowBackground(int row, int col) {

		return getCellBackground(row,col);
	}

	/**
	 * Returns the color at the specified row
	 * 
	 * @param row - the row to get foreground color for
	 * 
	 * @return the foreground color
	 */
	public Color getRowForeground(int row) {

		return getCellForeground(row, 0);
	}
	
	/**
	 * Returns the color at the specified cell
	 * 
	 * @param row - the row to get foreground color for
	 * @param col - the column to get foreground color for
	 * 
	 * @return the foreground color
	 */
	public Color getRowForeground(int row, int col) {

		return getCellForeground(row,col);
	}
	
	/**
	 * Override the default cell render to use customized render
	 * 
	 * @param alignment - the alignment for this cell renderer
	 * 
	 * @return the cell renderer
	 */
	public AlignTableCellRenderer createAlignTableCellRenderer(int alignment) {
	    return new OpSupportTablePanel$OpSupportCellRenderer(_panel,alignment);
	}

	/**
	 * Get the background color for a cell
	 * 
	 * @param r - table row
	 * @param c - table column
	 * @return the background color
	 */
	public Color getCellBackground(int r, int c) {
		
		// With override on, precedence is cell color, then row color, then the variable's display
		// properties. Cell keys are "row,col" strings such as "3,2"; row keys are Integers.
		if (_coloringOverridden){
			// A color set for the cell wins over one set for the row
			Color background = _cellBackground.get("" + (r + "," + c));
			if (background== null){
				
				background = _rowBackground.get(Integer.valueOf(r));
				
			}
			
			
			if (background != null){
				return background;
			}
		
			
			
		}
		
		
		
		if(_panel._tabConfig== null) {
			return null;
		}
		// Created on demand because the constructor the panel uses does not set it.
		if(_drawingProps == null) {
			_drawingProps = new OsiTableProperty();
		}
				
        OpSupportModelVariable v = _panel._tabConfig.getModelVariable(c);    
        if(v == null) {
            return null;
        }
        
		// One property object is reused: every lookup overwrites it, so read it straight after
		// this call.
		v.getDisplayedValueProperties(r, _panel._tableProperties, _drawingProps);
		Color bg = _drawingProps.getBgcolor();
		if(bg == null) {
			bg = OpSupportTablePanel.backgroundColors[0];
		}
		return bg;
	}
	
	
	@Override
    public Font getCellFont(int r, int c) {
		// With override on, fonts come entirely from the superclass, unlike the color getters.
		if (_coloringOverridden){
			return super.getCellFont(r,c);
		}
		
		if(_panel._tabConfig == null) {
			return null;
		}
		
        OpSupportModelVariable v = _panel._tabConfig.getModelVariable(c);    
        if(v == null) {
            return null;
        }

	    v.getDisplayedValueProperties(r, _panel._tableProperties, _drawingProps);
	    Font f = _panel._table.getFont();
	    String fontName = null;
	    int attribute = f.getStyle();
	    if(_drawingProps.usingFont() && _drawingProps.getFontName() != null) {
	    	fontName = _drawingProps.getFontName();
	    }
	    if( _drawingProps.usingBold() && _drawingProps.isBold() ) {
	    	attribute = attribute | Font.BOLD;
	    }
	    if( _drawingProps.usingItalic() && _drawingProps.isItalics() ) {
	    	attribute = attribute | Font.ITALIC;
	    }
	    
	    // A font is returned only when the name or style differs from the table font; null means
	    // use the table font. A plain table font with bold set returns a bold font of the same
	    // size.
	    if(fontName != null || attribute != f.getStyle()) {
	    	// Need to override the table attribute
	    	if(fontName == null) {
	    		fontName = f.getFontName();
	    	}	  
	    	int size = f.getSize();
	    	return new Font(fontName, attribute, size);
	    }
	    return null;
	}

	
    /**
     * Get the table cell foreground color based on the table properties
     *
     * @param r - table row
     * @param c - table column
     * @return the Color for the cell
     */
    public Color getCellForeground(int r, int c) {
    	if (_coloringOverridden){
			Color foreground = _cellForeground.get("" + (r + "," + c));
			if (foreground== null){
				foreground = _rowForeground.get(Integer.valueOf(r));
			}
			
			if (foreground != null){
				return foreground;
			}
		}
    	
		
    	if(_panel._tabConfig == null) {
    		return null;
    	}
    	
    	if(_drawingProps == null) {
    		_drawingProps = new OsiTableProperty();
    	}

    	OpSupportModelVariable v = _panel._tabConfig.getModelVariable(c);    
        if(v == null) {
            return null;
        }
    	
    	
        v.getDisplayedValueProperties(r, _panel._tableProperties, _drawingProps);
        Color fg = _drawingProps.getFgcolor();
        if(fg == null) {
            fg = OpSupportTablePanel.foregroundColors[0];
        }
        return fg;
    }
	
	
	
    
    /**
     * Returns the time for the row at the passed in row index.
     * 
     * @param row - the row to get the time for
     * 
     * @return the row time
     */
	public HecTime getHecTimeForRow(int row) {
		
		if(row < 0 || row >= getRowCount()) {
			return null;
		}
		
		// The row time is parsed from the header table's cell, not from the run window.
		Object rowKey = _panel._rowHeaderTable.getValueAt(row, 0);
		HecTime hecTime = null;
		String dateTime = null;
		if(rowKey instanceof String) {
			dateTime = (String)rowKey;
			RMAIO.removeChar(dateTime, ',');
			hecTime = new HecTime(dateTime);
		}
		else if(rowKey instanceof HecTime) {
			// A new HecTime set from the header value is returned.
			hecTime = new HecTime();
			hecTime.set((HecTime)rowKey);
		}
		return(hecTime);
		
	}
	
	/**
	 * Returns the model variable at the passed in column index.
	 * 
	 * @param column - the column index to get the model variable for
	 * 
	 * @return the model variable
	 */
	public OpSupportModelVariable getModelVariableAtColumn(int column) {
		
		if(column < 0 || column >= getColumnCount()) {
			return null;
		}
		
		OpSupportModelVariable v = _panel._tabConfig.getModelVariable(column);
		return(v);
		
	}
	
	public int getColumnForModelVariable(String modelVarName){
		if (modelVarName == null){
			return -1;
		}
		
		OpSupportModelVariable mv = _panel._tabConfig.getModelVariable( modelVarName );
		return _panel._tabConfig.getModelVariablePosition(mv);
				
	}
	
	
	
	/**
	 * Sets whether explicitly set cell and row colors take precedence over
	 * the model variable display properties.
	 * 
	 * @param override - true to use the explicitly set colors
	 */
	public void setTableColoringOverride(boolean override){
		_coloringOverridden = override;
	}

	public int getRowTimeStepMinutes(){
		RssRun rssRun = _panel._tabConfig.getOsConfig().getRssRun();
		if(rssRun == null) {
			return -1;
		}
		return rssRun.getRunTimeWindow().getTimeStepMinutes();
			
		
	}

	public int getRowAtStartOfForecast(){
		RssRun rssRun = _panel._tabConfig.getOsConfig().getRssRun();
		if(rssRun == null) {
			return -1;
		}
		
		HecTime startTime = rssRun.getRunTimeWindow().getStartTime();
		int step = rssRun.getRunTimeWindow().getStepAtTime(startTime);
		return step;
	}
}
