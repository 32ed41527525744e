/*
 * Edits minimum and maximum diversion values against date and time in a four-column table of date,
 * time, min and max, beside a plot with one series for each limit. The MinMax model keeps each
 * limit as one comma-separated string of alternating date-time and value entries. fillPanel splits
 * both strings into table rows and savePanel rebuilds them from valid rows, so the two methods
 * share that format. Finishing a cell edit redraws both series through replotMinMaxTable.
 */
package hec.rss.client.diversion;

import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.heclib.util.HecTime;
import hec.rss.gfx2d.SimpleJTableData;
import hec.rss.model.MinMax;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.RmaJTable;
import rma.util.RMAIO;

/**
 * Displays min max diversion parameters.
 *
 */
public class MinMaxPanel extends JPanel {
    
    /**
     * Series for the min column and, below, the max column, created in the constructor and
     * refilled on every replot.
     */
    private SimpleJTableData      _minData;
    private SimpleJTableData      _maxData;
    private RmaJTable _minMaxTable;
    private G2dPanel              _minMaxPlot;

    public MinMaxPanel() {
		super(new GridBagLayout());
		// The series exist before buildControls passes them to the plot, and addListeners runs
		// after it because it attaches to the table built there.
		_minData = getMinMaxData();
		_maxData = getMinMaxData();
        buildControls();
    	addListeners();
	}

    protected void buildControls() {
        String[] colNames = { "Date", "Time", "Min Value", "Max Value"};
        _minMaxTable = new RmaJTable(this, colNames);
        _minMaxTable.setDoubleCellEditor(2);
        _minMaxTable.setDoubleCellEditor(3);
        _minMaxTable.setNumRows(10);
        
        GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
        gridBagConstraints26.gridx = 0;
        gridBagConstraints26.gridy = 0;
        gridBagConstraints26.gridwidth = 1;
        gridBagConstraints26.gridheight = 2;
        gridBagConstraints26.weightx = 2.0;
        gridBagConstraints26.weighty = 1.0;
        gridBagConstraints26.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints26.fill = GridBagConstraints.BOTH;
        gridBagConstraints26.insets = new Insets( 10, 5, 0, 0 );
        add(_minMaxTable.getScrollPane(), gridBagConstraints26);


        _minMaxPlot = new G2dPanel(){};
        GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
        gridBagConstraints27.gridx = 1;
        gridBagConstraints27.gridy = 0;
        gridBagConstraints27.gridwidth = 1;
        gridBagConstraints27.gridheight = 1;
        gridBagConstraints27.weightx = 0.0;
        gridBagConstraints27.weighty = 0.0;
        gridBagConstraints27.ipadx = 80;
        // The plot keeps its preferred size plus 80 pixels of padding, while the table takes all
        // extra space.
        gridBagConstraints27.ipady = 80;
        gridBagConstraints27.anchor = GridBagConstraints.WEST;
        gridBagConstraints27.fill = GridBagConstraints.NONE;
        gridBagConstraints27.insets = new Insets( 10, 10, 0, 0 );
        add(_minMaxPlot, gridBagConstraints27);
        
        configureMinMaxPlot(_minMaxPlot);

        Vector<SimpleJTableData> plotObjs = new Vector<>();
        plotObjs.addElement(_minData);
        plotObjs.addElement(_maxData);
        _minMaxPlot.setPlotObjects(plotObjs);
        _minMaxPlot.setLabelFontSizes(11,8,11,11);
        _minMaxPlot.setTicFontSizes(10,8,10,10);
    }

    protected void addListeners()
    {
        _minMaxTable.addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingCanceled(ChangeEvent e) {
            }
            @Override
            public void editingStopped(ChangeEvent e) {
                replotMinMaxTable();
            }
        });
    }

    /**
     * Columns 0 and 1 together supply the x value for both series, column 2 the min and column 3
     * the max; the two series go to the plot in that order.
     */
    final void replotMinMaxTable() {
        int[] firstData = { 0, 1 };
        int[] minColumns = { 2 };
        int[] maxColumns = { 3 };
        Vector<SimpleJTableData> vdata = new Vector<>();
        _minData.setData(_minMaxTable, firstData, minColumns);
        _maxData.setData(_minMaxTable, firstData, maxColumns);
        vdata.addElement(_minData);
        vdata.addElement(_maxData);
        _minMaxPlot.setPlotObjects(vdata);
        _minMaxPlot.paintGfx();
        _minMaxPlot.revalidate();
    }

    /**
     * Empty series for one limit; its x-axis type and units match the axis settings in
     * configureMinMaxPlot.
     */
    SimpleJTableData getMinMaxData()
    {
        SimpleJTableData data = new SimpleJTableData();
        data.setXAxisType(1);
        data.xunits = "Minutes";
        data.yunits = "CFS";
        data.setData(null,-1,-1);
        return data;
    }
    
    /**
     * Uses the same temporary swap to HotPlotDefaults as the flow plot, restoring the previous
     * defaults once configurePanel returns.
     */
    void configureMinMaxPlot(G2dPanel plotPanel)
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
        plotInfo.x1AxisProp.name = "Minutes";
        plotInfo.x1AxisProp.type = 1;
        plotInfo.y1AxisProp.name = "CFS";
        plotInfo.x1AxisProp.numTicLabelLayers = 1;
        plotInfo.hasX1Label = false;
        plotInfo.y1AxisProp.isReversed = true;
        
        panelInfo.addPlotProp(plotInfo);
        plotPanel.configurePanel(panelInfo);

        // restore original
        PlotDefaultsManager.setDefaults(current);
    }
    
    /**
     * If either string is null, the table is left untouched. Both strings must hold the same
     * number of entries, each a date-time token followed by a value, or nextToken runs out of
     * tokens.
     */
    void fillPanel(MinMax minMax) {
    	String minValues = minMax.getMinValues();
		String maxValues = minMax.getMaxValues();
		
		if( minValues == null || maxValues == null) {
			return;
		}
		
		StringTokenizer minTok = new StringTokenizer(minValues,",",false);
		StringTokenizer maxTok = new StringTokenizer(maxValues,",",false);
		int rowIndex = 0;
		while( minTok.hasMoreTokens() ) {
			String token = minTok.nextToken();
			// The date-time entry is split on spaces: the first part goes to the date column and a
			// second part, when present, to the time column. Example: min "d1 t1, 5, d2, 7" fills
			// row 0 with d1, t1 and " 5", and row 1 with d2, no time and " 7"; values keep the
			// space that followed the comma.
			StringTokenizer timeTok = new StringTokenizer(token," ",false);
			String token1 = timeTok.nextToken();
			_minMaxTable.setCell(token1,rowIndex,0);
			if( timeTok.hasMoreTokens() ) {
				token1 = timeTok.nextToken();
				_minMaxTable.setCell(token1,rowIndex,1);
			}
			token = minTok.nextToken();
			_minMaxTable.setCell(token, rowIndex, 2);
			// The max string's date-time entry is skipped and only its value is used, so rows are
			// paired by position, not by matching dates.
			token1 = maxTok.nextToken();
			token1 = maxTok.nextToken();
			_minMaxTable.setCell(token1, rowIndex, 3);
			rowIndex++;
		}
		
		replotMinMaxTable();
    }

    
    /**
     * Clears both limits in the model, then rebuilds them from the table rows in order.
     */
    void savePanel(MinMax minMax) {
    	_minMaxTable.commitEdit(true);
		String minValues = new String();
		String maxValues = new String();
		Vector dateVal = new Vector();
		Vector data = new Vector();
		Vector laminaVal = new Vector();
		data.addElement(laminaVal);
		Vector ipvalues = new Vector();
		data.addElement(ipvalues);
		HecTime time = new HecTime();
		
		// put together the min and max values strings
		minMax.removeAllMinValues();
		minMax.removeAllMaxValues();
		Vector events = _minMaxTable.getCells();
		for (int j = 0; j < events.size(); j++) {
			String token1, token2, token3;
			Vector values = (Vector) events.elementAt(j);
			// Rows without all four cells, or with no date, min or max, are skipped; the time cell
			// is optional and is joined to the date with a space.
			if (values == null || values.size() < 4) {
				continue;
			}
			token1 = (String) values.elementAt(0);
			if( values.elementAt(1) != null && values.elementAt(1).toString().length() > 0 ) {
				token1 += " " + values.elementAt(1);
			}
			token2 = values.elementAt(2) == null ? null : values.elementAt(2).toString();
			token3 = values.elementAt(3) == null ? null : values.elementAt(3).toString();
			if (token1 == null || token2 == null
				|| token3 == null)
				continue;
			// Strings are built after the time and values are checked, so a row with an undefined
			// time or an unparsable value is not saved.
			time = new HecTime(token1);
			double min = RMAIO.parseDouble(token2);
			double max = RMAIO.parseDouble(token3);
			// -36159 marks an undefined time
			if (time.dayOfYear() == -36159 || min == Double.NEGATIVE_INFINITY || max == Double.NEGATIVE_INFINITY )
				continue;
			// The cell text is stored as typed, not as the parsed number, and each entry ends with
			// ", ", trimmed once after the loop. Example: rows (d1, t1, 5, 9) and (d2, blank, 7,
			// 8) give min "d1 t1, 5, d2, 7" and max "d1 t1, 9, d2, 8".
			minValues += new String(token1 + ", " + token2	+ ", ");
			maxValues += new String(token1 + ", " + token3 + ", ");
			dateVal.addElement(new Double((double) time.dayOfYear()));
			laminaVal.addElement(min);
			ipvalues.addElement(max);
		}
		// Every kept row adds more than two characters, so this removes only the trailing
		// separator; with no valid rows both strings stay empty, and fillPanel later produces no
		// rows from them.
		if( minValues.length() > 2 ) minValues = minValues.substring(0, minValues.length() - 2);
		if( maxValues.length() > 2 ) maxValues = maxValues.substring(0, maxValues.length() - 2);
		minMax.setMinValues(minValues);
		minMax.setMaxValues(maxValues);
    }

	public void clearPanel() {
	}

    
}
