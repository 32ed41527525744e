/*
 * Holds one or more x/y curves read from a Swing table for 2D plotting, and converts them to
 * paired data. Each of the three loaders parses cells by axis type, takes parameter ids and a unit
 * system from an RmaTableModelInterface model, resolves the paired-data units, drops the cached
 * bounds and notifies observers. setMultipleColumnData keeps row-aligned arrays per column;
 * setData with column arrays joins each list into one compacted curve; setData with single columns
 * keeps only rows where both values parse. The per-curve counts in _rowData bound getBounds,
 * getNearestDataPt and getPairedDataContainer, while _addToPairedDataRev picks which axis supplies
 * the paired-data ordinates.
 */
package hec.rss.gfx2d;

import hec.data.Parameter;
import hec.geometry.WorldPt;
import hec.geometry.WorldRect;
import hec.gfx2d.G2dGlyphFactory;
import hec.gfx2d.G2dObject;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.io.PairedDataContainer;

import javax.swing.table.TableModel;

import rma.swing.RmaJTable;
import rma.swing.table.RmaTableModelInterface;
import rma.util.RMAConst;
import rma.util.RMAIO;

public class SimpleJTableData extends hec.gfx2d.SimpleJTableData implements G2dObject
{
	/**
	 * Indexed [curve][row]; the x and y lists may hold different numbers of arrays, as
	 * setMultipleColumnData allows.
	 */
	public double xdata[][];
	public double ydata[][];
	/**
	 * Used rows per curve; getMaxRow takes the largest and bounds every row loop, so each curve
	 * array must be at least that long.
	 */
	int []_rowData;
	/**
	 * First table row read, used only by fillData, that is by setData with column arrays.
	 */
	public int _startRow = 0;
	/**
	 * Axis types 1 and 2 make parseValue and fillData read cells as date/time; any other type
	 * reads numbers.
	 */
	int _xAxisType = 0;
	int _yAxisType = 0;
	String []_curveNames = null;
	RmaJTable _table;
	int _xCol, _yCol;
	/**
	 * Returned by parseValue for blank or unparsable cells.
	 */
	private double undef = -3.4028234663852886E38;
	/**
	 * Shared by parseValue calls; a HecTimeArray cell replaces it with a new object.
	 */
	private HecTime htime = new HecTime();
	/**
	 * Units written to paired data; each loader sets them from yunits/xunits or from the parameter
	 * units.
	 */
	private String pdcYUnits;
	private String pdcXUnits;

	static{
		// Runs at class load, so G2dGlyphFactory can build a SimpleJTableGlyph to draw this data.
		G2dGlyphFactory.addMapping(SimpleJTableData.class, SimpleJTableGlyph.class);
	}
	/**
	 * Default constructor involves a little "Hello, world" data.
	 */
	public SimpleJTableData()
	{
		name   = "Simple Table Data";
        xunits = "xunits";
        yunits = "yunits";
		
		// Init demo data.
		xdata = new double[1][100];
		ydata = new double[1][100];
		// 100 demo points with x from 0 to 99π/20 (about 15.55) and y = 5 sin x.
		for (int i=0; i<100; ++i)
		{
			xdata[0][i] = Math.PI * (double)i / 20.;
			ydata[0][i] = 5 * Math.sin(xdata[0][i]);
		}	
	}

	public String getXAxisName() { return xunits; }
	public String getYAxisName() { return yunits; }
	
	public void setXAxisType(int type) { _xAxisType = type; }
	public int getXAxisType() { return _xAxisType; }
	public void setYAxisType(int type) { _yAxisType = type; }
	public int getYAxisType() { return _yAxisType; }

	public int getCurveCount() {
		int count = 0;
		// The larger of the two array counts, e.g. one x column and three y columns give 3; 0
		// after clearData.
		if (xdata != null && ydata != null)
			count = Math.max(xdata.length, ydata.length);
		return count;
	}
	
	public String getCurveName(int curveNumber) {
		if (_curveNames == null)
			return null;
		else if (curveNumber >= 0 && curveNumber < _curveNames.length)
			return _curveNames[curveNumber];
		return null;
	}
	
	/**
	 * Removes all of the data
	 */
	public void clearData()
	{
		xdata = null;
		ydata = null;
		
		this.setChanged();
		this.notifyObservers(this.getDataResetType());
	}

	/**
	 * setMultipleColumnData
	 * Gets data from a RmaJTable instance double[][]
	 *
	 */
	public void setMultipleColumnData(RmaJTable table, int[] xCol, int[] yCol) {
		boolean isValid = 
			(table != null) & (xCol != null) & (yCol != null);

		if (isValid) {
			// Slots are filled by the loop at index i only while i is inside that column list.
			xdata = new double[xCol.length][0];
			ydata = new double[yCol.length][0];
			double x, y;
			TableModel model;
			int i, j;
			
			int numberRows = table.getRowCount();
			int numberCurve = Math.max(xCol.length, yCol.length);
			_rowData = new int[numberCurve];
			_curveNames = new String[numberCurve];
			
			for (i = 0; i < numberCurve; ++i) {
				// Example: xCol {0} and yCol {1,2,3} give 3 curves; curves 1 and 2 read only y,
				// and since x is reset to 0 per curve, their validity test uses x = 0 while xdata
				// keeps its single array.
				int xC = (i < xCol.length) ? i : -1;
				int yC = (i < yCol.length) ? i : -1;
				x = y = 0;
				double[] xTemp = new double[numberRows];
				double[] yTemp = new double[numberRows];
				int nElements = 0;
				// Rows are read from 0 here regardless of _startRow.
				for (j = 0; j < numberRows; ++j) {
					if (xC >= 0) {
						x = (Double)parseValue(table.getCell(j, xCol[xC]), _xAxisType);
					}
					if (yC >= 0) {
						y = (Double)parseValue(table.getCell(j, yCol[yC]), _yAxisType);
					}
					
					// Invalid cells keep their invalid value, so positions stay aligned with table
					// rows (curves share the y column) and the glyph leaves a gap there.
					xTemp[j] = x;
					yTemp[j] = y;
					// nElements ends one past the last row where both values are valid, e.g. valid
					// rows 0, 1 and 3 out of 5 give 4.
					if (RMAConst.isValidValue(x) && RMAConst.isValidValue(y))
						nElements = j + 1;					
				}
				if (xC >= 0) {
					xdata[xC] = xTemp;
				}
				if (yC >= 0) {
					ydata[yC] = yTemp;
				}
				
				// _rowData is freshly allocated, so this stores nElements: the rows up to the last
				// one where both values were valid.
				_rowData[i] = Math.max(nElements, _rowData[i]);

				/*
				 * Attempt to get UnitSystem, Parameter ids from
				 * model.  If this works we can safely assume we have
				 * an RmaTableModel here
				 */
				if (	(model = table.getModel())
						instanceof RmaTableModelInterface)
				{
					int id;
					// Ids are set per curve, so the last curve whose column has a known parameter
					// wins.
					if (	xC >= 0 &&
							(id = ((RmaTableModelInterface)model).
									getColumnParameter(xCol[xC])) != -1)
						this.setXParameterId(id);
					if (	yC >= 0 &&
							(id = ((RmaTableModelInterface)model).
									getColumnParameter(yCol[yC])) != -1)
						this.setYParameterId(id);
					
					this.setUnitSystem(
							((RmaTableModelInterface)model).getUnitSystem());			
				}
				
		
				/*
				 * Check column names
				 */
				if (xC == -1) 
					xC = xCol.length - 1;
				if (yC == -1) 
					yC = yCol.length - 1;
				
				// A curve past a list's end is named with that list's last column, e.g. curve 2
				// above uses xCol[0]; names are read only when both indexes fall inside the model,
				// and name ends as the last named curve's label.
				if (xCol[xC] < model.getColumnCount() && yCol[yC] < model.getColumnCount()) {
					String xCName = model.getColumnName(xCol[xC]);
					String yCName = model.getColumnName(yCol[yC]);
			
					// Change Name...
					String xMatch = stripUnitsFromLabel (xCName);
					String yMatch = stripUnitsFromLabel (yCName);
						name = xMatch + "-" + yMatch;
					_curveNames[i] = name;
				}
			}		// end multiple column loop
		} else {
			xdata = null;
			ydata = null;
		}

		// Paired-data units default to the axis names; with a nonzero unit system, a known
		// parameter id replaces them with that parameter's units in that system.
		pdcYUnits = yunits;
		pdcXUnits = xunits;
		if (getUnitSystem() != 0)
		{
			if (getXParameterId() != -1)
				pdcXUnits = 
					Parameter.getUnitsStringForSystem(
						getXParameterId(), getUnitSystem());
			if (getYParameterId() != -1)
				pdcYUnits = 
					Parameter.getUnitsStringForSystem(
							getYParameterId(), getUnitSystem());	
		}			
		

	    // Dropping the cached bounds makes getBounds rescan the new data.
	    bounds = null;
		/*
		 * Notify observers
		 */
		this.setChanged();
		this.notifyObservers(this.getDataResetType());
		this.clearChanged();
	}
	/**
	 * Gets data from a RmaJTable instance double[][]
	 *
	 */
	public void setData(RmaJTable table, int[] xCol, int[] yCol) 
	{
		// Always exactly one curve; each column list is joined into a single value per row by
		// fillData.
		xdata = new double[1][];
		ydata = new double[1][];
		
		if (table != null) {
			int xNum = 0;
			int xSize = Integer.MAX_VALUE;
			int yNum = 0;
			int ySize = Integer.MAX_VALUE;
			
			xdata[0] = new double[table.getRowCount()];
			// fillData packs values and skips blank rows, so xdata[0] and ydata[0] line up row for
			// row only when both columns are blank in the same rows.
			xNum = fillData(table, xdata[0], xCol, _xAxisType);
			xSize = xNum < Integer.MAX_VALUE? xNum : Integer.MAX_VALUE;
			
			ydata[0] = new double[table.getRowCount()];
			yNum = fillData(table, ydata[0], yCol, _yAxisType);
			ySize = yNum < Integer.MAX_VALUE ? yNum : Integer.MAX_VALUE;

			
			_rowData = new int[1];
			// Used length is the smaller filled count, e.g. 10 x values and 8 y values give 8.
			_rowData[0] = ySize < xSize ? ySize : xSize;
			
			TableModel model;
			/*
			 * Attempt to get UnitSystem, Parameter ids from
			 * model.  If this works we can safely assume we have
			 * an RmaTableModel here
			 */
			if (	(model = table.getModel())
					instanceof RmaTableModelInterface)
			{
				int id;
				// Only the first column of each list supplies the parameter id.
				if ((id = ((RmaTableModelInterface)model).
						getColumnParameter(xCol[0])) != -1)
					this.setXParameterId(id);
				if ((id = ((RmaTableModelInterface)model).
						getColumnParameter(yCol[0])) != -1)
					this.setYParameterId(id);
				
				this.setUnitSystem(
						((RmaTableModelInterface)model).getUnitSystem());			
			}
			
		} else {
			xdata = null;
			ydata = null;
		}
		
		// Units are resolved the same way as in setMultipleColumnData.
		pdcYUnits = yunits;
		pdcXUnits = xunits;
		if (getUnitSystem() != 0)
		{
			if (getXParameterId() != -1)
				pdcXUnits = 
					Parameter.getUnitsStringForSystem(
						getXParameterId(), getUnitSystem());
			if (getYParameterId() != -1)
				pdcYUnits = 
					Parameter.getUnitsStringForSystem(
							getYParameterId(), getUnitSystem());	
		}

	    bounds = null;
		
		/*
		 * Notify observers
		 */
		this.setChanged();
		this.notifyObservers(this.getDataResetType());
		this.clearChanged();
	}
	
	/**
	 * Remembers the table and columns for getRmaJTable, and keeps only rows where both cells are
	 * valid, packed to the front, so an index no longer matches a table row.
	 */
	public void setData(RmaJTable table, int xCol, int yCol)
	{
		if (table != null) {
			_table = table;
			int numberRows = table.getRowCount();
			_xCol = xCol;
			_yCol = yCol;
			double[] xTemp = new double[numberRows];
			double[] yTemp = new double[numberRows];
			int nElements = 0;
			// The first pass counts valid pairs so the arrays can be sized exactly, and the second
			// copies them, e.g. 5 rows with row 2 blank give 4 points.
			for (int j = 0; j < numberRows; ++j) {
				xTemp[j] = (Double)parseValue(table.getCell(j, xCol), _xAxisType);
				yTemp[j] = (Double)parseValue(table.getCell(j, yCol), _yAxisType);

				if (RMAConst.isValidValue(xTemp[j]) && RMAConst.isValidValue(yTemp[j]))
					++nElements;
			}
			xdata = new double[1][nElements];
			ydata = new double[1][nElements];
			int elementId = 0;
			_rowData = new int[1];
			_curveNames = new String[1];
			
			for (int j = 0; j < numberRows; ++j) {
				if (RMAConst.isValidValue(xTemp[j]) && RMAConst.isValidValue(yTemp[j]))
				{
					xdata[0][elementId] = xTemp[j];
					ydata[0][elementId] = yTemp[j];
					++elementId;
				}
			}
			
			_rowData[0] = elementId;
			
			TableModel model;
			/*
			 * Attempt to get UnitSystem, Parameter ids from
			 * model.  If this works we can safely assume we have
			 * an RmaTableModel here
			 */
			if (	(model = table.getModel())
					instanceof RmaTableModelInterface)
			{
				int id;
				if ((id = ((RmaTableModelInterface)model).
						getColumnParameter(xCol)) != -1)
					this.setXParameterId(id);
				if ((id = ((RmaTableModelInterface)model).
						getColumnParameter(yCol)) != -1)
					this.setYParameterId(id);
				
				this.setUnitSystem(
						((RmaTableModelInterface)model).getUnitSystem());			
			}
			
	
			/*
			 * Check column names
			 */
			if (xCol < model.getColumnCount() && yCol < model.getColumnCount()) {
				String xCName = model.getColumnName(xCol);
				String yCName = model.getColumnName(yCol);
		
				// Change Name...
				String xMatch = stripUnitsFromLabel (xCName);
				String yMatch = stripUnitsFromLabel (yCName);
					name = xMatch + "-" + yMatch;
				_curveNames[0] = name;
			}
		} else {
			xdata = null;
			ydata = null;
		}

		pdcYUnits = yunits;
		pdcXUnits = xunits;
		if (getUnitSystem() != 0)
		{
			if (getXParameterId() != -1)
				pdcXUnits = 
					Parameter.getUnitsStringForSystem(
						getXParameterId(), getUnitSystem());
			if (getYParameterId() != -1)
				pdcYUnits = 
					Parameter.getUnitsStringForSystem(
							getYParameterId(), getUnitSystem());	
		}			
		

	    bounds = null;
		/*
		 * Notify observers
		 */
		this.setChanged();
		this.notifyObservers(this.getDataResetType());
		this.clearChanged();
		
	}

	/**
	 * Blank text, or any exception while parsing, leaves undef; a null cell also ends there, since
	 * its toString call throws into the outer catch.
	 */
	protected double parseValue(Object vals, int dataType) {
		double value = undef;
		try {
			if (!vals.toString().trim().isEmpty()) {  // We don't simply want an empty string "" or just blank spaces " "
				// axis types 1 and 2 hold date/time values
				if (dataType == 1
						|| dataType == 2) {
					try {
						// A HecTimeArray cell supplies its first element.
						if (vals instanceof HecTimeArray) {
							htime = new HecTime(
									((HecTimeArray) vals).element(0));
						} else {
							// Integer.MIN_VALUE from RMAIO.parseInt is taken as not an integer, so
							// the text goes to HecTime.set as a date/time string.
							int intTime = RMAIO.parseInt(vals.toString());
							if (intTime == Integer.MIN_VALUE)
								htime.set(vals.toString());
							else
								htime.set(intTime);
						}
					} catch (NumberFormatException ex) {
						htime.set(vals.toString());
					}
					value = htime.value();
				}
		
				else if (dataType == 3) {
					value = RMAIO.parseDouble(vals);
				}
		
				else 
					value = RMAIO.parseDouble(vals);
			}
		} catch (Exception ex) {
		}
	
		return value;
	}
	
	/**
	 * Writes only into curve 0; an element at or past that array's length is ignored.
	 */
	public void setXDataElement(int element, double value) {
		if (xdata.length == 0 || element >= xdata[0].length);
		else {
			xdata[0][element] = value;
		}
	}

	public void setYDataElement(int element, double value) {
		if (ydata.length == 0 || element >= ydata[0].length);
		else {
			ydata[0][element] = value;
		}
	}
	
	public void setStartRow(int row) {
		_startRow = row;
	}
	
	public int getStartRow() {
		return _startRow;
	}

	/**
	 * Reads from _startRow on, joining each row's cells from colIds with single spaces into one
	 * text, such as a date column and a time column; blank rows leave no slot, so the returned
	 * count can be below the row count.
	 */
	int fillData(RmaJTable table, double[] data, int[] colIds, int dataType) {
		int p = 0;
		Object vals;
		// A local HecTime, separate from the field parseValue uses, made only for the date/time
		// types.
		HecTime htime = null;
		if (dataType == 1
				|| dataType == 2)
			htime = new HecTime();

		for (int i = _startRow; i < table.getRowCount(); ++i) {
			try {
				vals = table.getCell(i, colIds[0]);
				for (int j = 1; j < colIds.length; ++j) {
					vals = 
						vals.toString() 
							+ " " + table.getCell(i, colIds[j]).toString();
				}
				
				if (!vals.toString().trim().isEmpty()) {  // We don't simply want an empty string "" or just blank spaces " "
					if (dataType == 1
							|| dataType == 2) {
						try {
							int intTime = RMAIO.parseInt(vals.toString());
							if (intTime == Integer.MIN_VALUE)
								htime.set(vals.toString());
							else
								htime.set(intTime);
						} catch (NumberFormatException ex) {
							htime.set(vals.toString());
						}
						data[p++] = htime.value();
					}
					else if (dataType == 3) {
						data[p++] = RMAIO.parseDouble(vals);
					} else {
						data[p++] = RMAIO.parseDouble(vals);
					}
				}
			}
			 catch (Exception ex) {} 
		}
		return p;
	}

	public void load() {}
	public void unload() {}
	
	/**
	 * Cached until a loader resets bounds. The seed is curve 0's first point, built differently
	 * when either first value is negative, then rows 1 to getMaxRow-1 of every curve widen it
	 * using valid values only.
	 */
	public WorldRect getBounds()
	{
		if (xdata == null || ydata == null)
			return null;
		
		if (_rowData == null)
			return null;
		
		if (bounds == null) {
			if (_rowData.length <= 0)
				return null;
			if (ydata.length == 0 || ydata[0].length == 0)
				return null;
			if (xdata.length == 0 || xdata[0].length == 0)
				return null;
			if (ydata[0][0] < 0 || xdata[0][0] < 0) 
				bounds = new WorldRect(xdata[0][0], ydata[0][0], 0, 0);
			else 
				bounds = new WorldRect(xdata[0][0], ydata[0][0], xdata[0][0], ydata[0][0]);

			int ctr = getMaxRow();
			for (int i = 1; i < ctr; ++i) {
				for (int k=0; k < xdata.length; ++k) {
					if (RMAConst.isValidValue(xdata[k][i])) {
						if (bounds.w > xdata[k][i])
							bounds.w = xdata[k][i];
						else if (bounds.e < xdata[k][i])
							bounds.e = xdata[k][i];
					}
				}

				for (int k=0; k < ydata.length; ++k) {
					if (RMAConst.isValidValue(ydata[k][i])) {
						if (bounds.s > ydata[k][i])
							bounds.s = ydata[k][i];
						else if (bounds.n < ydata[k][i])
							bounds.n = ydata[k][i];
					}
				}
			}
		}
		return bounds;
	}
	
	/**
	 * Largest used-row count across curves; 0 when _rowData is empty.
	 */
	private int getMaxRow() {
		int ctr = 0;
		for (int i = 0; i < _rowData.length; ++i) {
			ctr = Math.max(ctr, _rowData[i]);
		}
		return ctr;
	}
	
	/**
	 * Needs _curveNames sized by setMultipleColumnData or single-column setData; extra names are
	 * ignored and missing ones keep their old value.
	 */
	public void setCurveNames(String[] curveNames) {
		for (int i = 0; i < _curveNames.length; ++i) {
			if (i < curveNames.length)
				_curveNames[i] = curveNames[i];
		}
	}
	
	/**
	 * When _addToPairedDataRev is set, y data supplies the ordinates and each x array becomes a
	 * curve; otherwise x supplies them. Only the first array of the ordinate axis is used.
	 */
	public PairedDataContainer getPairedDataContainer() {
		
		double[][] ydata1;
		double[] xdata1;
		String xUnits1;
		String yUnits1;
		if (_addToPairedDataRev) {
			ydata1 = xdata;
			xdata1 = ydata[0];
			xUnits1 = pdcXUnits;
			yUnits1 = pdcYUnits;
		} else {
			ydata1 = ydata;
			xdata1 = xdata[0];
			xUnits1 = pdcYUnits;
			yUnits1 = pdcXUnits;
		}
		
		PairedDataContainer pdc = new PairedDataContainer();
		// Entries past a source array's length, and curves beyond ydata1's count, stay 0.
		pdc.numberOrdinates = getMaxRow();
		pdc.numberCurves = getCurveCount();

		pdc.xOrdinates = new double[pdc.numberOrdinates];
		pdc.yOrdinates = new double[pdc.numberCurves][pdc.numberOrdinates];
		for (int j = 0; j < pdc.numberOrdinates; ++j) {
			if (j < xdata1.length)
				pdc.xOrdinates[j] = xdata1[j];
		}

		for (int k=0; k < ydata1.length; ++k) {
			for (int j = 0; j < pdc.numberOrdinates; ++j) {
				if (j < ydata1[k].length)
					pdc.yOrdinates[k][j] = ydata1[k][j];
			}
		}
		

        /*
         * Labels
         */
        pdc.labelsUsed = true;
        // Labels come from getCurveName, so they are null where no name was recorded.
        pdc.labels = new String[pdc.numberCurves];
        for (int k=0; k < pdc.labels.length; ++k)
        	pdc.labels[k] = getCurveName(k);
        
        // This swap undoes the one above, so pdc x units always belong to the ordinate axis:
        // pdcYUnits when reversed, pdcXUnits otherwise.
        pdc.xunits = yUnits1;
        pdc.yunits = xUnits1;
        pdc.xtype = "UNT";
        pdc.ytype = "UNT";
        pdc.xprecision = -1;
        pdc.yprecision = -1;
        
        return pdc;
	}

	public void addToPairedDataContainerReveresed(boolean b) {
		_addToPairedDataRev = b;
	}
	
	/**
	 * True by default, so y data serves as the ordinates.
	 */
	boolean _addToPairedDataRev = true;
	/**
	 * Adds this data to pdc on the ordinates produced by HecDoubleArray.merge. Returns -1 with pdc
	 * untouched when pdc's x units differ from the units of this data's ordinates, otherwise 0.
	 */
	public int addToPairedDataContainer(PairedDataContainer pdc) {
		double[][] ydata1;
		double[] xdata1;  // our data
				
		if (!pdc.xunits.equals(_addToPairedDataRev ? pdcYUnits : pdcXUnits))
			return -1;
		
		if (_addToPairedDataRev) {
			ydata1 = xdata;
			xdata1 = ydata[0];
		} else {
			ydata1 = ydata;
			xdata1 = xdata[0];
		}
	
		HecDoubleArray ourXOrdinates, otherXOrdinates, mergedXOrdinates;
		ourXOrdinates = new HecDoubleArray(xdata1);  // Our data
		otherXOrdinates = new HecDoubleArray(pdc.xOrdinates);  // Other paired data xords
		// Example: if the merge of pdc {1,3} and ours {2,3} is {1,2,3}, then j=0 copies pdc's
		// first row, j=1 places our first value, j=2 both; unmatched cells stay 0.
		mergedXOrdinates = otherXOrdinates.merge(ourXOrdinates);
		
		int length = mergedXOrdinates.numberElements();
		double[][] ydataNew =
			new double[(pdc.numberCurves + ydata1.length)][length];

		// k walks pdc's ordinates and is not reset per added curve, so existing curves are copied
		// on the first pass and later passes place only this data's values.
		int j = 0;
		int k = 0;
		int ourIndex = 0;  // position in our x ordinates
		double[] dvals = mergedXOrdinates.getDoubleArray();
		for (int i = 0; i < ydata1.length; ++i) {
			ourIndex = 0;
			for (j = 0; j < length; ++j) {
				if (k < pdc.xOrdinates.length && dvals[j] == pdc.xOrdinates[k]) {
					for (int h = 0; h < pdc.numberCurves; ++h) {
						ydataNew[h][j] = pdc.yOrdinates[h][k];
					}
					++k;
				}

				if (ourIndex < xdata1.length && dvals[j] == xdata1[ourIndex]) {
					ydataNew[pdc.numberCurves + i][j] = ydata1[i][ourIndex];
					++ourIndex;
				}
			}
		}

		pdc.xOrdinates = dvals;
		pdc.numberOrdinates = length;
		pdc.yOrdinates = ydataNew;
		
		String[] lables = new String[pdc.numberCurves + ydata1.length];
		for (int i = 0; i < pdc.numberCurves; ++i) {
			lables[i] = pdc.labels[i];
		}
		// One label is appended per added curve, taken from this data's name.
		for (int i = 0; i < ydata1.length; ++i)
			lables[pdc.numberCurves + i] = name;
		
		pdc.labels = lables;
		pdc.numberCurves = pdc.numberCurves + ydata1.length;
		return 0;
	}

	
	/**
	 * Pairs every x array with every y array by row index up to getMaxRow and keeps the closest
	 * point by straight-line distance; an exact hit returns wpt itself. Returns null when no rows
	 * are used or data is cleared.
	 */
	public WorldPt getNearestDataPt(WorldPt wpt)
	{
		double eps = Double.POSITIVE_INFINITY;
		WorldPt candidate = null;
		int ctr = getMaxRow();
		if (ctr == 0 || xdata == null || ydata == null)
			return null;

		for (int k=0; k < xdata.length; ++k) {
			for (int j = 0; j < ydata.length; ++j) {
				for (int i=0; i < ctr; ++i) {
					if (candidate == null)
						candidate = new WorldPt(xdata[k][0], ydata[j][0]);

					double x = xdata[k][i];
					double y = ydata[j][i];

					double dx = wpt.e-x;
					double dy = wpt.n-y;


					if (dx == 0 && dy == 0)
						return     wpt;

					double distance = Math.sqrt(dx*dx + dy*dy) ;
					if (distance<eps)   
					{
						eps       = distance;
						candidate.init(x, y);
					}
				}
			}
		}

		return candidate;
	}
	/**
	 * Only single-column setData sets this; the other loaders leave it as it was.
	 */
	RmaJTable getRmaJTable() { return _table; }
}
