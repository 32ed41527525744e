/*
 * Table model behind JPrescribedOpRulePanel, one PrescribedOpItem per row with columns for index,
 * start, end, operator, value and units. Values are shown converted from the rule system's unit
 * system to the application's display system and converted back on entry. A per-item map keeps the
 * value last entered for each operator, so switching an item's operator restores that operator's
 * own value. Time edits are checked against the previous row and the row's own start or end, with
 * warnings only when the panel's shouldShowMessage allows them.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.Parameter;
import hec.data.Units;
import hec.heclib.util.HecTime;
import hec.rss.model.PrescribedOpItem;
import hec.rss.model.RssTSLocationObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

import rma.swing.table.AbstractRmaTableModel;
import rma.util.RMAIO;

class PrescribedTableModel extends AbstractRmaTableModel
{
	private List<PrescribedOpItem> _data = new ArrayList<PrescribedOpItem>();
	/**
	 * Per row item, the value last entered under each operator string, in system units; entries go
	 * away with deleteRow and clearAll.
	 */
	private Map<PrescribedOpItem,Map<String,Double>> _opValueStore = 			new HashMap<PrescribedOpItem,Map<String,Double>>();
	/**
	 * Owning panel: supplies the current rule for unit conversion and decides whether dialogs may
	 * appear.
	 */
	final JPrescribedOpRulePanel panel;

	public PrescribedTableModel(JPrescribedOpRulePanel owner,String[] columnNames)
	{
		super();

		panel = owner;

		m_columnNames = columnNames;
	}

	/**
	 * Builds a new list of clone() results, so adding or removing entries in the returned list
	 * never changes the table.
	 */
	public List<PrescribedOpItem> getData()
	{
		List<PrescribedOpItem> dlist = new ArrayList<PrescribedOpItem>(_data.size());
		for (int i = 0; i < _data.size(); i++)
		{
			PrescribedOpItem ri = _data.get(i);
			dlist.add(ri.clone());
		}
		return dlist;
	}

	/**
	 * Keeps the given item objects but not the list itself, makes start times show as beginning of
	 * day, and seeds the value store with each stored value; wantConvert is false because stored
	 * values are already in system units. A null list leaves the table empty.
	 */
	public void setData(List<PrescribedOpItem> list)
	{
		_data.clear();

		if (list != null)
		{
			_data.addAll(list);
			for (int i = 0; i < _data.size(); i++)
			{
				PrescribedOpItem ri = _data.get(i);
				HecTime htStart = ri.getStartTime();
				if(htStart != null)htStart.showTimeAsBeginningOfDay(true);
				setValueColMapData(ri, ri.getValue(), i, false);
			}
		}

		fireTableDataChanged();
	}

	@Override
	public int getRowCount()
	{
		return _data.size();
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		if ((row < 0) || (row >= _data.size()))
		{
			return null;
		}

		if ((col < 0) || (col >= m_columnNames.length))
		{
			return null;
		}

		PrescribedOpItem opitem = _data.get(row);

		switch (col)
		{
		case 0:
			// The index column is 1-based and computed, not stored.
			return row+1;

		case 1:
			HecTime htStart = opitem.getStartTime();
			if(htStart == null)return null;
			// The cell text is HecTime's dateAndTime(4) form with every comma and colon removed.
			String txt = htStart.dateAndTime(4);
			txt = RMAIO.removeChar(txt, ',');
			txt = RMAIO.removeChar(txt, ':');
			return txt;

		case 2:
			HecTime htEnd = opitem.getEndTime();
			if(htEnd == null)return null;
			txt = htEnd.dateAndTime(4);
			txt = RMAIO.removeChar(txt, ',');
			txt = RMAIO.removeChar(txt, ':');
			return txt;

		case 3:
			return opitem.getOpCodeString();

		case 4:							// value
		{
			// Null when the operator uses no value. Otherwise the value is converted from the
			// system to the display unit system when they differ and the item has units (id not
			// -1); if conversion fails the unconverted value is shown.
			boolean valueNotUsed = opitem.isValueNotUsed();
			if(valueNotUsed)return null;
			double val = opitem.getValue();
			int units = opitem.getUnitsParamId();
			int su = ((RssTSLocationObject)panel._currentRuleRef.getRule()).getSystem().getUnitSystem();
			int du = ClientApp.frame().getDisplayUnitSystem();
			if(su != du && units != -1)
			{
				try
				{
					val = Units.convertUnits(val, units, su, du);
				}
				catch(Exception e)
				{
					System.out.println("getValueAt:conversion error " + e);
				}
			}
			return val;
		}
		case 5:
		{
			int units = opitem.getUnitsParamId();
			try
			{
			String un = Parameter.getUnitsStringForSystem(units,ClientApp.frame().getDisplayUnitSystem());
			// A units string of "undef", in any case, shows as blank, as does a failed lookup.
			if(!"undef".equalsIgnoreCase(un))return un;
			return "";
			}
			catch (Exception e) 
			{
				return "";
			}
		}
		default:
			return null;
		}
	}
	
	public PrescribedOpItem getPrescribedOpItem(int row){return _data.get(row);}
	
	@Override
	public void setValueAt(Object value, int row, int col)
	{
		if ((row < 0) || (row >= _data.size()))
		{
			return;
		}

		if ((col < 0) || (col >= m_columnNames.length))
		{
			return;
		}
		// Null input becomes empty text so the toString calls below cannot fail.
		if(value == null)value = "";
		PrescribedOpItem opitem = _data.get(row);

		switch (col)
		{
		case 0:
			break;

		case 1:
		{
			HecTime startTime = new HecTime();
			startTime.showTimeAsBeginningOfDay(true);
			startTime.set(value.toString());
			// Only rows after the first are ordered: the new start must be later than the previous
			// row's start, else the edit is dropped, with a warning only when allowed.
			if (row > 0)
			{
				HecTime start = getStartTimeAt(row-1);

				if (startTime.isDefined() && start != null && start.isDefined() &&
						startTime.lessThanEqualTo(start) )
				{
					if (panel.shouldShowMessage())
					JOptionPane.showMessageDialog(panel,
							"Start times must be in increasing order.", "Invalid Start Date",
							JOptionPane.WARNING_MESSAGE);
					return;
				}
				// Rechecks the other adjacent pairs, skipping the pair that starts at this row,
				// since its old start is about to be replaced.
				checkTableTimes(row,false);
			}
			// The new start must also not be after the row's defined end time.
			if (opitem.getEndTime() != null && opitem.getEndTime().isDefined() && !startTime.lessThanEqualTo(opitem.getEndTime()))
			{
				if (panel.shouldShowMessage())
					JOptionPane.showMessageDialog(panel,
							"Start Date/Time must be before End Date/time", "Invalid Date",
							JOptionPane.WARNING_MESSAGE);
				return;
			}

			opitem.setStartTime(startTime);
			break;
		}
		case 2:
		{
			// checkEndDateTime may already have warned and returned null; a null end skips the
			// order check and is stored as the end time.
			HecTime endTime = panel.checkEndDateTime(value, row);
			if(endTime != null && opitem.getStartTime() != null && opitem.getStartTime().isDefined() && !endTime.greaterThanEqualTo(opitem.getStartTime()))
			{
				if (panel.shouldShowMessage())
					JOptionPane.showMessageDialog(panel,
							"End Date/Time must be after Start Date/time", "Invalid Date",
							JOptionPane.WARNING_MESSAGE);
				return;
			}			
			opitem.setEndTime(endTime);
			break;
		}

		case 3:
		{
			// The value remembered for the new operator (0 if none) replaces the item's value, so
			// switching operator and back brings each operator's value back.
			Double val = setOpColMapData(opitem, value);
			opitem.setOpCodeString(value.toString());
			opitem.setValue(val);
		}
		break;
		case 4:
		{
			double val = setValueColMapData(opitem, value, row, true);
			opitem.setValue(val);
		}
		break;
		}
		fireTableCellUpdated(row, col);
		// The operator decides whether a value is used and which units apply, so those two cells
		// repaint as well.
		if(col == 3)
		{
			fireTableCellUpdated(row, 4);
			fireTableCellUpdated(row, 5);
		}
	}
	/**
	 * Parses value to double, converts it from the display to the system unit system when
	 * wantConvert is set, the systems differ and units exist, records it under the row's current
	 * operator string and returns the stored number. Example: with matching systems, entering
	 * "12.5" stores and returns 12.5.
	 */
	private double setValueColMapData(PrescribedOpItem opitem, Object value, int row, boolean wantConvert)
	{
		Map<String,Double> map = _opValueStore.get(opitem);
		if(map == null)
		{
			map = new HashMap<String,Double>();
			_opValueStore.put(opitem, map);
		}
		
		double val = RMAIO.parseDouble(value);
		
		int units = opitem.getUnitsParamId();
		int su = ((RssTSLocationObject)panel._currentRuleRef.getRule()).getSystem().getUnitSystem();
		int du = ClientApp.frame().getDisplayUnitSystem();
		if(su != du && units != -1 && wantConvert)
		{
			try
			{
				val = Units.convertUnits(val, units, du, su);
			}
			catch(Exception e)
			{
				System.out.println("setValueAt:conversion error " + e);
			}
		}
		
		
		map.put((String)getValueAt(row,3), val);
		
		return val;
	}
	
	private Double setOpColMapData(PrescribedOpItem opitem, Object value)
	{
		// we must store the value specific to the op Type.
		// So if we change between target and delta Elev 
		// value should be different in each case
		Map<String,Double> map = _opValueStore.get(opitem);
		if(map == null)
		{
			map = new HashMap<String,Double>();
			_opValueStore.put(opitem, map);
			// A new item starts with 0 remembered for the operator being chosen.
			map.put(value.toString(), 0.);
		}
		Double val = map.get(value.toString());
		if(val == null)val = 0.;
		return val;
	}

	/**
	 * Returns true at once when dialogs are muted. Returns false at the first adjacent pair whose
	 * starts are both defined and out of order, except the pair beginning at ntime. Rows that need
	 * an end time but lack a defined one are collected as 1-based numbers and reported together
	 * without changing the true result.
	 */
	public boolean checkTableTimes(int ntime, boolean finalCheck)
	{
		if(!panel.shouldShowMessage())
			return true;
		int n = getRowCount();
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < n-1; i++)
		{
			PrescribedOpItem sp1 = _data.get(i);
			PrescribedOpItem sp2 = _data.get(i+1);
			HecTime startTime = sp1.getStartTime();
			HecTime start = sp2.getStartTime();
			if (startTime != null && start != null &&
					startTime.isDefined() && start.isDefined() && !sp1.getStartTime().lessThanEqualTo(sp2.getStartTime()) && i != ntime)
			{
				JOptionPane.showMessageDialog(panel,
						"Start times must be in increasing order." +
						"\nRow " + (i+1) + " start time is not earilier or equal to row " + (i+2),
								"Invalid Start Date",
								JOptionPane.WARNING_MESSAGE);
				return false;
			}
			if(sp1.isEndTimeReqd())
			{
				HecTime endTime = sp1.getEndTime();
				if(endTime == null || !endTime.isDefined())list.add(i+1);
			}
		}
		
		if(list.size() > 0)
		{
			Object[] nos = list.toArray();
			// Example: rows 2 and 5 give "[2, 5]", which after stripping brackets and spaces and
			// turning commas into newlines lists 2 and 5 on separate lines.
			String message = Arrays.toString(nos);
			message = RMAIO.removeChar(message, '[');
			message = RMAIO.removeChar(message, ']');
			message = RMAIO.removeChar(message, ' ');
			message = message.replace(',', '\n');
			JOptionPane.showMessageDialog(panel,
					"Missing end date for row(s):\n" + message, "Missing End Date",
					JOptionPane.WARNING_MESSAGE);
			
		}
		
		return true;
	}


	private HecTime getStartTimeAt(int ntime)
	{
		if (ntime < 0 || ntime >= _data.size())
		{
			return null;
		}

		PrescribedOpItem sp = _data.get(ntime);
		return sp.getStartTime();
	}

	public void addRow(Vector dataVector)
	{
		// dataVector is ignored; a blank item is appended.
		PrescribedOpItem row = new PrescribedOpItem();
		_data.add(row);
		fireTableRowsInserted(_data.size() - 1, _data.size() - 1);
	}

	public void clearAll()
	{
		_data.clear();
		_opValueStore.clear();
		fireTableDataChanged();
	}

	public void deleteRow(int row)
	{
		PrescribedOpItem op = _data.get(row);
		// The item's remembered operator values are dropped along with the row.
		_opValueStore.remove(op);
		_data.remove(row);
		fireTableRowsDeleted(row, row);
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		// Index and units are always read-only; value is editable only when the operator uses a
		// value; a null item leaves the cell editable.
		if (column == 0 || column == 5) // index or units
		{
			return false;
		}
		PrescribedOpItem opitem = _data.get(row);
		if(opitem == null)return true;
		if(column == 4)
		{
			if(!opitem.isValueNotUsed())return true;
			return false;
		}

		return true;
	}

	public void insertRow(int row, Vector dataVector)
	{
		// Inserts a blank item at the given index, shifting later rows down; dataVector is
		// ignored.
		PrescribedOpItem op = new PrescribedOpItem();
		_data.add(row, op);
		fireTableRowsInserted(row, row);
	}
}
