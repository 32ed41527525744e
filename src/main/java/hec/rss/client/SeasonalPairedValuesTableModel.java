/*
 * Builds a table model from seasonal paired values through static helpers, which run before the
 * superclass constructor. storeData turns the rows back into a PairedDataContainer. Ten blank rows
 * below the data leave room for new points. Season columns can be inserted, deleted and renamed;
 * storeData uses the column headers as curve labels, so those edits reach the stored values.
 */
package hec.rss.client;

import hec.io.PairedDataContainer;
import hec.model.SeasonalPairedValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import rma.swing.table.RmaTableModel;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Table of seasonal paired values: column 0 holds the x values and each further column the y
 * values of one season, headed by the season's start date (for example "01JAN").
 */
public class SeasonalPairedValuesTableModel extends RmaTableModel
{
	/**
	 * Empty rows added below the data for entering more points.
	 */
	private static final int BLANK_ROWS = 10;

	public SeasonalPairedValuesTableModel(String xLabel, SeasonalPairedValues values, String firstDate)
	{
		super(columnNames(xLabel, values, firstDate), rows(values), editable(values));
	}

	private static int curveCount(SeasonalPairedValues values)
	{
		// Null or empty values count as zero curves, so the table still gets one season column,
		// headed firstDate.
		return values == null || values.size() == 0 ? 0 : values.getNumberCurves();
	}

	private static String[] columnNames(String xLabel, SeasonalPairedValues values, String firstDate)
	{
		int curves = curveCount(values);
		if (curves == 0)
			return new String[] {xLabel, firstDate};
		String[] names = new String[curves + 1];
		names[0] = xLabel;
		int[] times = values.getTimeArray();
		for (int c = 0; c < curves; c++)
		{
			// A curve with no matching time gets firstDate as its header.
			names[c + 1] = times != null && c < times.length ? SeasonalPairedValues.getDateString(times[c]) : firstDate;
		}
		return names;
	}

	private static Object[][] rows(SeasonalPairedValues values)
	{
		// There is always at least one y column. With null values, the result is 10 rows by 2
		// columns, all null.
		int curves = Math.max(1, curveCount(values));
		int size = values == null ? 0 : values.size();
		Object[][] data = new Object[size + BLANK_ROWS][curves + 1];
		for (int r = 0; r < size; r++)
		{
			data[r][0] = RMAIO.toTable(values.getXValue(r));
			for (int c = 0; c < curveCount(values); c++)
			{
				data[r][c + 1] = RMAIO.toTable(values.getYValue(r, c));
			}
		}
		return data;
	}

	private static boolean[] editable(SeasonalPairedValues values)
	{
		boolean[] editable = new boolean[Math.max(1, curveCount(values)) + 1];
		Arrays.fill(editable, true);
		return editable;
	}

	/**
	 * Writes the rows with a valid x value into the given values, one curve a season column.
	 */
	public void storeData(SeasonalPairedValues values)
	{
		// Every column after the x column is one curve.
		int curves = getColumnCount() - 1;
		List<Integer> rows = new ArrayList<>();
		for (int r = 0; r < getRowCount(); r++)
		{
			// A row joins the data only when its x cell parses to a valid value, so blank rows,
			// and rows with y values but no x, are dropped. For example, x in rows 0, 1 and 3
			// gives three ordinates.
			if (RMAConst.isValidValue(RMAIO.parseDouble(getValueAt(r, 0))))
				rows.add(r);
		}
		PairedDataContainer pdc = new PairedDataContainer();
		pdc.numberOrdinates = rows.size();
		pdc.numberCurves = curves;
		pdc.xOrdinates = new double[rows.size()];
		pdc.yOrdinates = new double[curves][rows.size()];
		pdc.labels = new String[curves];
		pdc.labelsUsed = true;
		for (int c = 0; c < curves; c++)
		{
			// The headers, such as "01JAN", become the curve labels.
			pdc.labels[c] = getColumnName(c + 1);
		}
		for (int i = 0; i < rows.size(); i++)
		{
			int r = rows.get(i);
			pdc.xOrdinates[i] = RMAIO.parseDouble(getValueAt(r, 0));
			for (int c = 0; c < curves; c++)
			{
				pdc.yOrdinates[c][i] = RMAIO.parseDouble(getValueAt(r, c + 1));
			}
		}
		values.setData(pdc);
	}

	/** Inserts an empty season column headed name at the given column. */
	public void insertColumn(String name, int col)
	{
		// m_columnNames is an array, so it is rebuilt through a list. Later columns shift right,
		// and the new column's cells start null.
		List<String> names = new ArrayList<>(Arrays.asList(m_columnNames));
		names.add(col, name);
		m_columnNames = names.toArray(new String[0]);
		for (Object row : getDataVector())
		{
			((Vector) row).add(col, null);
		}
		fireTableStructureChanged();
	}

	/** Removes the season column at the given column. */
	public void deleteColumn(int col)
	{
		List<String> names = new ArrayList<>(Arrays.asList(m_columnNames));
		names.remove(col);
		m_columnNames = names.toArray(new String[0]);
		for (Object row : getDataVector())
		{
			((Vector) row).remove(col);
		}
		fireTableStructureChanged();
	}

	@Override
	public boolean isCellEditable(int row, int col)
	{
		// Every cell, the x column included, can be edited.
		return true;
	}

	public void setColumnName(String name, int col)
	{
		m_columnNames[col] = name;
		fireTableStructureChanged();
	}
}
