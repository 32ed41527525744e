package hec.rss.model;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.model.PairedValues;

import java.util.Hashtable;
import java.util.Vector;

import rma.swing.table.RmaTableModel;
import rma.swing.table.RmaTableModelInterface;
import rma.util.RMAIO;

/**
 * Table model holding the elevation, storage and area columns
 * of a storage function.
 *
 */
public class StorageTableModel extends RmaTableModel implements RmaTableModelInterface
{
	/**
	 * Per-cell edit overrides keyed by "row,col", e.g. row 3 column 1 is "3,1". Keys are positions
	 * and do not follow row contents.
	 */
	Hashtable 	_editableCells  =   new Hashtable();
	/**
	 * Shared buffer for building cell keys. It is reset on every call, and the key handed out is a
	 * separate String.
	 */
	StringBuffer stChkCell = new StringBuffer();
	boolean 	_useConicInterpolation	=	false;
	/**
	 * Constructor
	 */
	public StorageTableModel()
	{
		super();
	}
	
    /**
     * Constructs a StorageTableModel and initilizes it with
     * values based on the input stor data.
     *
     * @param columnNames {@link String} array containing column names.
     * @param stor {@link Storage} containing data.
     * @param editableColumns boolean array containing true or false to indicate 
     * whether column is editable.
     */	
	public StorageTableModel(String[] columnNames, Storage stor, boolean[] editableColumns)
	{
		this(columnNames,stor,editableColumns,false);
	}
	
	/**
     * Constructs a StorageTableModel and initilizes it with
     * values based on the input stor and conic interpolation toggle data.
     *
     * @param columnNames {@link String} array containing column names.
     * @param stor {@link Storage} containing data.
     * @param editableColumns boolean array containing true or false to indicate 
     * whether column is editable.
	 * @param useConicInterpolation true to compute the storage column by conic interpolation
     */	
	public StorageTableModel(String[] columnNames, Storage stor, boolean[] editableColumns, boolean useConicInterpolation)
	{
		super(columnNames,new Object[0][0], editableColumns);
		
		_useConicInterpolation = useConicInterpolation;
		
//use the storage function's unit system
		setUnitSystem(((Function)stor).getUnitSystem());
		
		PairedValues values = null;
		PairedValues areaValues = null;
		double conicInitialDepth = Double.NEGATIVE_INFINITY;
		double firstStorageValue = Double.NEGATIVE_INFINITY;
		
		if(_useConicInterpolation)
		{
			areaValues = stor.getConicElevationAreaValues();
			conicInitialDepth = stor.getInitialConicDepth();
			firstStorageValue = stor.getFirstStorageValue();
		}
		else
		{
			values = stor.getElevationStorageValues();
			areaValues = stor.getElevationAreaValues();
		}
		
//get the 3 parameter ids
		int elevationParamId = areaValues.getParametersIds()[0];
		int paramIdY1 = areaValues.getParametersIds()[1];
		int paramIdY2 = Parameter.PARAMID_STOR;
		
//set the parameter Id
		int [] paramIds = new int[3];
		// Column order is elevation, storage, area. The storage column always uses PARAMID_STOR,
		// while the area column takes the Y parameter of the area curve.
		paramIds[0] = elevationParamId;
		paramIds[1] = paramIdY2;
		paramIds[2] = paramIdY1;
		setColumnParameters(paramIds);
			
//get the data of stor
		double[] xValues = null;
		double[] yValuesToStor = null;
		double[] yValuesToArea = null;
		
		if(values != null)
		{
			xValues = values.getXArray();		
			yValuesToStor = values.getYArray();
		}

		if(areaValues != null)
		{
			yValuesToArea = areaValues.getYArray();
			// In conic mode values stays null, so the elevations come from the conic area curve
			// instead of a storage curve.
			if(_useConicInterpolation)
				xValues = areaValues.getXArray();
		}

		if(xValues != null && (yValuesToStor != null || yValuesToArea != null))
		{		
			Vector vRV;
	
		//load values to rows
			int size = xValues.length;

			for(int i = 0; i < size; ++i)
			{
				vRV = new Vector(3);
				double x = xValues[i];
				// Elevations equal to NEGATIVE_INFINITY mark missing points. Their rows are
				// skipped entirely, so table row numbers can differ from array indices.
				if(x != Double.NEGATIVE_INFINITY)
				{
			//col0 - first value , x locator
					vRV.add(new ParamDouble(xValues[i], getColumnParameter(0),((Function)stor).getUnitSystem(),2));
					
			//col1 - second value y1
					if(_useConicInterpolation)
					{
						// In conic mode row 0 shows the stored first storage value. Every later
						// row is computed from its elevation, the area curve, that first value and
						// the initial conic depth.
						if(i==0)//for conic interpolation, the first value conic storage is the storage value
						{
							vRV.add(new ParamDouble(firstStorageValue, getColumnParameter(1),((Function)stor).getUnitSystem(),2));
						}
						else
						{
							if(yValuesToArea[i] != Double.NEGATIVE_INFINITY)
							{
								double conicStorage = Storage.getConicStorageForElevation(xValues[i], areaValues, firstStorageValue, conicInitialDepth);
								vRV.add(new ParamDouble(conicStorage, getColumnParameter(1),((Function)stor).getUnitSystem(),2));
							}
							else
								vRV.add("");
						}
					}
					else
					{
						if(yValuesToStor[i] != Double.NEGATIVE_INFINITY)
							vRV.add(new ParamDouble(yValuesToStor[i], getColumnParameter(1),((Function)stor).getUnitSystem(),2));
						else
							vRV.add("");
					}
					
					// Without area values the row holds only elevation and storage cells.
					if(yValuesToArea != null)//area values may be missing
					{
						// The area array may be shorter than the elevation array. Areas that are
						// missing or NEGATIVE_INFINITY become blank cells.
						if(i < yValuesToArea.length && yValuesToArea[i] != Double.NEGATIVE_INFINITY)
							vRV.add(new ParamDouble(yValuesToArea[i], getColumnParameter(2),((Function)stor).getUnitSystem(),2));
						else
							vRV.add("");
					}
					addRow(vRV);
				}
			}
			
		//must have at least one row
		   if(size == 0)
	       {
		  		vRV = new Vector(columnNames.length);
		  		vRV.addElement("");
	  			addRow(vRV);
		  	}
		 
		 //add 10 more rows at the end to allow input
		 	for(int i = 0; i < 10; ++i)
		  	{
				vRV = new Vector(columnNames.length);
		  		addRow(vRV);
		  	}
			
		}
		else//must have at least one row
	    {
	  		// With no usable data the table gets ten rows: one holding a blank cell and nine empty
	  		// ones.
	  		Vector vRV = new Vector(columnNames.length);
	  		vRV.addElement("");
  			addRow(vRV);
	  		for(int i = 1; i < 10; ++i)
		  	{
				vRV = new Vector(columnNames.length);
		  		addRow(vRV);
		  	}
			
	  	}

	}

	/**
	 * populate the table model with the converted conic data copied
	 * from another instance of a StorageTableModel
	 * @param linearModel
	 * @param conicInitialDepth
	 */
	public void copyConicFromLinear(StorageTableModel linearModel, double conicInitialDepth)
	{
		PairedValues stored = new PairedValues();
		PairedValues areaVals = new PairedValues();

		StorageTableModel model = (StorageTableModel)linearModel.getModel();
		// storeData keeps only rows with a parseable elevation, so stored and areaVals share the
		// same elevations.
		linearModel.storeData(stored,areaVals);

		// The first linear storage value anchors the conic curve, the same role firstStorageValue
		// has in the constructor.
		double firstStorVal = stored.size() > 0 ? stored.getYValue(0) : Double.NEGATIVE_INFINITY;
		double[] conicStor = stored.size() > 0 ? Storage.getConicStorageArray(areaVals, firstStorVal, conicInitialDepth) : null;
		
		clearAll();
		
		int size = areaVals.size();
		for(int i = 0; i < size; ++i)
		{
			Vector vRV = new Vector(3);
		// elev
			ParamDouble pd = new ParamDouble();
			areaVals.getXValue(i,pd);
			vRV.add(pd);
			
		// area value, added after the storage column
			ParamDouble areaPd = new ParamDouble();
			// Area is read here but added after storage, which keeps the column order elevation,
			// storage, area.
			areaVals.getYValue(i,areaPd);
			
		// stor
			if(conicStor != null && i < conicStor.length)
				pd = new ParamDouble(conicStor[i],getColumnParameter(1),areaVals.getUnitSystem(),2);
			else
				pd = new ParamDouble(Double.NEGATIVE_INFINITY,getColumnParameter(1),areaVals.getUnitSystem(),2);
			vRV.add(pd);
			
		// area
			vRV.add(areaPd);
			
			addRow(vRV);
		}

	//must have at least one row
	   if(size == 0)
       {
	  		Vector vRV = new Vector(3);
	  		vRV.addElement("");
  			addRow(vRV);
	  	}
	}
	
	/**
	 * populate the table model with the linear data copied
	 * from another instance of a StorageTableModel
	 * @param conicModel
	 */
	public void copyLinearFromConic(StorageTableModel conicModel)
	{
		clearAll();
		
	//import values from last tablemodel
		Vector vV = conicModel.getDataVector();
		
	//load values to rows
		int size = vV.size();
		for(int i = 0; i < size; ++i)
		{
			Vector vRV = (Vector)vV.elementAt(i);
			Vector newvRV = new Vector(3);
			
			for(int c = 0; c < 3; ++c)
			{
				Object obj = vRV.elementAt(c);
				if(obj instanceof ParamDouble)
				{
					try
					{
						// Cells are cloned so the two models do not share ParamDouble objects. A
						// failed clone or a non-ParamDouble cell becomes blank.
						newvRV.add((ParamDouble)((ParamDouble)obj).clone());
					}
					catch(Exception ex)
					{
						newvRV.add("");
					}
				}
				else
				{
					newvRV.add("");
				}
			}
			
			 addRow(newvRV);
		}			

	//must have at least one row
	   if(size == 0)
       {
	  		Vector vRV = new Vector(3);
	  		vRV.addElement("");
  			addRow(vRV);
	  	}
		
	}

    /**
     * Returns true if all cells in table are empty.
     * 
     * @return boolean true if all cells in table are empty. False if not.
     */
	public boolean isEmpty()
	{
		Vector vV = getDataVector();		
		for(int i=0; i<vV.size(); i++)
		{
			Vector vr = (Vector)vV.elementAt(i);
			Object vx = vr.elementAt(0);
			Object vy1 = vr.elementAt(1);
			Object vy2 = vr.elementAt(2);
			
			// A row counts as filled when any of its three cells has non-empty text.
			if(vx != null && !vx.toString().equals("") ||
				vy1 != null && !vy1.toString().equals("") ||
				vy2 != null && !vy2.toString().equals(""))
			{
				return false;
			}
		}
		
		return true;
	}
	
    /**
     * Returns the table model.
     * The object itself is already a table model, so return itself.
     *
     * @return {@link RmaTableModel} The table model containing data.
     */	
	public RmaTableModel getModel()
	{
		return this;
	}
	

    /**
     * Returns the value of the table cell at [row, col].
     *
     * @param row The row of the cell.
     * @param col The column of the cell.
     * @see #setValueAt
     * @return The value for the specified table cell.
     */	
	@Override
	public Object getValueAt(int row, int col)
	{		//checkrange
		// Out-of-range indices return null instead of throwing.
		if(row< 0 || row>=getRowCount()) 	return null;
		if(col < 0 || col >= getColumnCount())  return null;
	
		Object val = super.getValueAt(row, col);
		// A cell that is not yet a ParamDouble is parsed with RMAIO.parseDouble and written back,
		// so even reading a cell changes what the model stores.
		if(!(val instanceof ParamDouble))
		{
			ParamDouble nVal = new ParamDouble(RMAIO.parseDouble(val), getColumnParameter(col));
			nVal.setUnitSystem(getUnitSystem());
			setValueAt(nVal, row, col);
			return nVal;
		}
		
		return val;
	}	
	
    /**
     * Sets the value of the cell table cell at [row, col].
     * 
     * @param value Some String to put in the cell.
     * @param row The row of the cell.
     * @param col The column of the cell.
     */	
	@Override
	public void setValueAt(Object value, int row, int col)
    {
//make sure the incoming value is ParamDouble type
		if(!(value instanceof ParamDouble))
		{
			ParamDouble val = new ParamDouble();
			val.setValue(value.toString());
			val.setParameterId(getColumnParameter(col));
			val.setUnitSystem(getUnitSystem());
			super.setValueAt(val, row, col);
		}
		else
			super.setValueAt(value, row, col);
    }
	
    /**
     * Returns true if the cell, specified by row and col, can be edited. 
     * Call setCellEnabled (boolean enable, row, col) to set the edit 
     * status of each individual cell that can be edited.
     *
     * @param row The cell's row.
     * @param col The cell's column.
     * @return true if editable, false if not.
     */	
    @Override
    public boolean isCellEditable(int row, int col)
    {
		String st = getRowCellString(row, col);
		// A cell enabled through setCellEnabled is editable even if its column is not. Otherwise
		// the column setting decides.
		if(_editableCells.get(st) != null)
			return true;
		return super.isCellEditable(row, col);
    }
    /**
     * Sets the edit status of the cell specified as [row and col]
     *
     * @param row The cell's row.
     * @param col The cell's column.
     * @param b true if editable, false if not.
     */	
	@Override
	public void setCellEnabled(boolean b, int row, int col)
	{//use a hash table to track the enabled cells
		// Negative indices are ignored.
		if(row < 0 || col < 0)
			return;
		String st = getRowCellString(row, col);
		
		// Disabling only removes the per-cell override, so a column marked editable stays
		// editable.
		if(!b)
			_editableCells.remove(st);
		else
			_editableCells.put(st, st);
	}
	
	private String getRowCellString(int row, int col)
	{
		stChkCell.setLength(0);
		stChkCell.append(row);
		stChkCell.append(",");
		stChkCell.append(col);
		
		return stChkCell.toString();
	
	}
	
    /**
	 * changes from string to double
	 */
	public void storeData(PairedValues elev_stor, PairedValues elev_area)
	{
		Vector vV = getDataVector();
		elev_stor.clearValues();
		elev_area.clearValues();
		
	//load values to rows
		for(int i = 0; i < vV.size(); ++i)
		{
			Vector vRV = (Vector)vV.elementAt(i);
			
			Object elevCell = vRV.elementAt(0);
			Object storCell = vRV.elementAt(1);
			Object areaCell = vRV.elementAt(2);
			// Rows with a blank elevation cell are skipped. A row whose elevation parses to
			// NEGATIVE_INFINITY is skipped as well.
			if(elevCell != null && !elevCell.toString().equals(""))
			{
				double x = RMAIO.parseDouble(elevCell);
				double y1 = RMAIO.parseDouble(storCell);
				double y2 = RMAIO.parseDouble(areaCell);
				if(x != Double.NEGATIVE_INFINITY)
				{
					// Both curves get a pair for every kept row, even when storage or area is
					// blank, so their X values always match.
					elev_stor.addPair(x, y1);
					elev_area.addPair(x, y2);
				}
			}
		}
		
		// Units and parameter ids follow the table columns: storage pairs use columns 0 and 1,
		// area pairs use columns 0 and 2.
		elev_stor.setUnitSystem(getUnitSystem());
		elev_stor.setParamXId(getColumnParameter(0));
		elev_stor.setParamYId(getColumnParameter(1));
		
		elev_area.setUnitSystem(getUnitSystem());
		elev_area.setParamXId(getColumnParameter(0));
		elev_area.setParamYId(getColumnParameter(2));
	}
}
