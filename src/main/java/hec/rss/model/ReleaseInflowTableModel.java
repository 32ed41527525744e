/*
 * Table model for editing a two-column X/Y curve. parsePairedValues loads the pairs from a
 * PairedValues into rows and appends blank rows for new entries, and storeData writes the edited
 * rows back into a target PairedValues. The last PairedValues loaded is kept in _pv, and
 * getValueAt, getColumnParameter and storeData take parameter ids and the unit system from it.
 * Until a non-null set has been loaded, they return raw cells, return -1, or do nothing.
 */
package hec.rss.model;

import hec.data.ParamDouble;
import hec.model.PairedValues;

import java.util.Vector;

import rma.swing.table.RmaTableModel;
import rma.swing.table.RmaTableModelInterface;
import rma.util.RMAIO;

public class ReleaseInflowTableModel extends  RmaTableModel implements RmaTableModelInterface
{
	/**
	 * Source of the parameter ids and unit system; stays null until a PairedValues has been
	 * parsed.
	 */
	PairedValues _pv;
	boolean _inflowRatio;
	
	public ReleaseInflowTableModel ()
	{
		super();
	}
	public ReleaseInflowTableModel(String[] names, boolean[] editable)
	{
		super(names,new Object[][] {}, editable);
	}
	public ReleaseInflowTableModel(String[] names, PairedValues pv, boolean inflowRatio, boolean[] editable)
	{
		super(names,new Object[][] {}, editable);
		clearAll();
	
		parsePairedValues(pv, inflowRatio);					
	}
	
	public void setPairedValues(PairedValues pv, boolean inflowRatio)
	{
		// A null argument keeps the current rows and _pv unchanged and fires no change event.
		if(pv == null)
		{
			return;
		}

		clearAll();
		parsePairedValues(pv, inflowRatio);
		fireTableDataChanged();		
	}
	
	private void parsePairedValues(PairedValues pv, boolean inflowRatio)
	{
		_pv = pv;
		double[] dX = pv.getXArray();
		double[] dY = pv.getYArray();
		_inflowRatio = inflowRatio;
		
		setColumnParameters(pv.getParametersIds());
		setUnitSystem(pv.getUnitSystem());
		
		if (dX!=null && dY!=null)
		{
			
			// add data from the paired values.
			// rows with a missing x value are skipped
			int num;
			Vector v;
			
			num = dX.length;
			for (int ii=0; ii<num; ii++) 
			{
				v = new Vector(3);			
				// An X equal to negative infinity marks a missing value and drops the whole row; a
				// missing Y keeps the row with an empty Y cell.
				if (dX[ii] != Double.NEGATIVE_INFINITY)
				{
					ParamDouble tmpX = new ParamDouble();
					// The X cell stores a ParamDouble filled by the PairedValues rather than a raw
					// double, so getValueAt returns it unchanged.
					_pv.getXValue(ii, tmpX);
					v.add(tmpX);
					
					if(dY[ii] != Double.NEGATIVE_INFINITY)
						v.add(Double.toString(dY[ii]));
					else v.add("");
					
					addRow(v);
				}
			}
			// With zero pairs, one row with an empty first cell comes before the ten blank rows,
			// giving 11 rows in all.
			if(num == 0)
			{
				v = new Vector(getColumnCount());
				v.addElement("");				
				addRow(v);		
			}
			//add 10 dummy rows
			
			for(int ii = 0; ii < 10; ii++)
			{
				addRow(new Vector(getColumnCount()));
			}
		}
		else
		{
			// With no arrays, one row with an empty first cell plus nine blank rows gives ten
			// rows.
			Vector v = new Vector(getColumnCount());
			v.addElement("");				
			addRow(v);
			for(int ii = 1; ii < 10; ii++)
			{
				addRow(new Vector(getColumnCount()));
			}
		}
	}
	
	public Object getValueAt(int row, int col)
	{
		if (row >= 0 && col >= 0 && col < getColumnCount())
		{
			Object tmp = super.getValueAt(row, col);
					
			// Column 1 (Y) is returned exactly as stored, usually a String.
			if (col == 1)
				return tmp;
						
			if (tmp instanceof ParamDouble)
			{
				return tmp;
			}
			else	// need to have Param
			{
				// A cell that is not a ParamDouble, such as typed text, is parsed and tagged with
				// the column's parameter id and the unit system of _pv; for example, "12.5" in
				// column 0 becomes a ParamDouble of 12.5 with parameter id 0.
				if (_pv != null)
				{
					ParamDouble pd = new ParamDouble(RMAIO.parseDouble(tmp), _pv.getParametersIds()[col]);
					pd.setUnitSystem(_pv.getUnitSystem());
					return pd;
				}
				return tmp;
			}					
		}
		// A negative row, a negative column or a column past the last one returns null.
		return null;
	}
	
	/**
 	* getColumnParameter.
 	* @return -1 if not valid
 	*/
	public int getColumnParameter(int column)
	{
		if (_pv == null)
			return -1;
		// Column 1 and any column beyond the parameter id array yield -1.
		if (column >= 0 && column < _pv.getParametersIds().length && column != 1) 
		{	
			return _pv.getParametersIds()[column];
		}
		return -1;
	}
	
	public RmaTableModel getModel()
	{
		return this;
	}
	
	/**
	* Copy data in the dataVector into pv
	* @param pv : the paired values to fill
	*/
	public void storeData(PairedValues pv,boolean inflowRatio)
	{
		if(pv == null || _pv == null)	
			return;
		
		Vector dataVector = getDataVector();
		Vector v;
		Object x;
		Object y;
		
		// Because pv is cleared first, it ends up holding only the rows that pass the checks
		// below.
		pv.clearValues();
		for (int ii=0; ii<dataVector.size(); ii++) 
		{
			v= (Vector) dataVector.elementAt(ii);
			x = v.elementAt(0);
			y = v.elementAt(1);
			
			if (x==null || x.equals("") || y==null || y.equals("")) // user didn't enter it, skip this row
				continue;
			
			double xVal, yVal;
			
			xVal = RMAIO.parseDouble(x);
			yVal = RMAIO.parseDouble(y);
			// Only X is checked against negative infinity; Y is stored however it parsed.
			if(xVal != Double.NEGATIVE_INFINITY) 
			{
				pv.addPair(xVal, yVal);
			}
				
		}
		// Units and the X/Y parameter ids come from the loaded _pv, not from the target.
		pv.setUnitSystem(_pv.getUnitSystem());
		pv.setParamXId(_pv.getParametersIds()[0]);
		pv.setParamYId(_pv.getParametersIds()[1]);
	}
	
	/**
	 * Counts rows whose X does not parse to negative infinity; unlike storeData, a row with an
	 * empty Y still counts.
	 */
	public int getNumValidRows()
	{
		Vector dataVector = getDataVector();
		Vector v;
		Object x;
		int numValidRows = 0;
		for (int ii=0; ii<dataVector.size(); ii++) 
		{
			v= (Vector) dataVector.elementAt(ii);
			x = v.elementAt(0);
			
			if (x==null || RMAIO.parseDouble(x) == Double.NEGATIVE_INFINITY) // user didn't enter it, skip this row
				continue;
			numValidRows++;
		}
		return numValidRows;
	}
}
