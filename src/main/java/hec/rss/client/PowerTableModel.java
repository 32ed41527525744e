package hec.rss.client;

import hec.rss.model.SystemPwrGenerationPattern;

import java.util.Arrays;

import rma.swing.table.AbstractRmaTableModel;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * This class provides the table model for editing or viewing a power
 * generation pattern.
 */
public class PowerTableModel extends AbstractRmaTableModel
{
	// public constants
	/**
	 * An electric power system can have various levels of granularity on power
	 * generation pattern, the smallest of itself known as hourly pattern. these
	 * hourly patterns can be aggregated to form this specific generation
	 * pattern
	 * 
	 * all seven days
	 */
	public static final int	EACH_DAY_VIEW			= 8;
	/**
	 * weekdays and weekend
	 */
	public static final int	WEEK_DAY_VIEW			= 3;
	/**
	 * all days
	 */
	public static final int	ALL_WEEK_VIEW			= 2;

	// /////////////////////////////////////////////////////////
	// private constants
	// /////////////////////////////////////////////////////////
	private static final String[] dayLetters = { "S", "M", "T", "W", "T", "F",
			"S" };
	/**
	 * Indexed by column - 1, so its length of 2 matches WEEK_DAY_VIEW minus the header column.
	 */
	private static final String[] weekdayGroupNames = { "Weekdays", "Weekend" };
	private static final String[]	everydayNames	= { "Everyday" };
	// different single hours on a specific day
	private static final String[]	hourSlotNames	= { "0000-0100",
			"0100-0200", "0200-0300", "0300-0400", "0400-0500", "0500-0600",
			"0600-0700", "0700-0800",
			"0800-0900", "0900-1000", "1000-1100",
			"1100-1200", "1200-1300", "1300-1400", "1400-1500", "1500-1600",
			"1600-1700", "1700-1800", "1800-1900",
			"1900-2000", "2000-2100", "2100-2200",
			"2200-2300", "2300-2400"	};

	// /////////////////////////////////////////////////////////
	// instance variables
	// /////////////////////////////////////////////////////////

	// current view
	private int m_view = ALL_WEEK_VIEW;
	// the data set by the user of this model
	private SystemPwrGenerationPattern	m_pwrGenPattern = null;
	// the edit box will provide a mapping to the power generation pattern in a
	// specific cell
	private double[][] m_pattern = new double[7][hourSlotNames.length];

	// /////////////////////////////////////////////////////////
	// constructors
	// /////////////////////////////////////////////////////////
	/**
	 * default constructor
	 */
	public PowerTableModel()
	{
		// initialize the table to be 1 by default
		for(int i=0;i<m_pattern.length;i++)
		{
			// Every hour of every day starts at 1 until setData supplies values.
			Arrays.fill(m_pattern[i], 1);
		}
	}

	public int getRowCount()
	{
		return hourSlotNames.length;
	}

	/**
	 * The view constant doubles as the column count. For example, WEEK_DAY_VIEW 3 gives the header
	 * plus Weekdays and Weekend.
	 */
	public int getColumnCount()
	{
		return m_view;
	}

	/**
	 * first column is not editable
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// can edit all columns except for the row headers
		return (columnIndex != 0);
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		if ((rowIndex < 0) || (rowIndex >= hourSlotNames.length))
		{
			return null;	// invalid row index
		}
				
		
		if ( columnIndex == 0)
		{
			return hourSlotNames[rowIndex];
		}
		
		// column 0 is row header, ignor it for access to the data matrix
		--columnIndex;
		
		// m_pattern always keeps 7 day rows whatever the view. A narrower view only shows the
		// first rows and leaves the rest intact.
		if ((columnIndex < 0) || (columnIndex >= m_pattern.length))
		{
			return null;	// invalid column index
		}
		
		double val = m_pattern[columnIndex][rowIndex];
		// Undefined values show as empty cells rather than as the sentinel number.
		return (RMAConst.isUndefinedValue(val) ? null : Double.valueOf(val));
	}
	
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		if ( columnIndex == 0)
		{
			// cannot update the row header
			return;
		}
				
		if ((rowIndex < 0) || (rowIndex >= hourSlotNames.length))
		{
			return;	// invalid row index
		}
				
		// column 0 is row header, ignor it for access to the data matrix
		--columnIndex;
		
		if ((columnIndex < 0) || (columnIndex >= m_pattern.length))
		{
			return;	// invalid column index
		}
		
		m_pattern[columnIndex][rowIndex] = RMAIO.parseDouble(value);
	}
	
	
	
	
	public String getColumnName(int column)
	{
		String name = " ";
		if (column == 0)
		{
			return name;
		}
		// A view outside the three constants would fall through and leave the name as a blank.
		switch (m_view)
		{
		case EACH_DAY_VIEW:
			name = dayLetters[column - 1];
			break;
		case WEEK_DAY_VIEW:
			name = weekdayGroupNames[column - 1];
			break;
		case ALL_WEEK_VIEW:
			name = everydayNames[column - 1];
			break;
		}

		return name;
	}

	/**
	 * Sets the table (column) view, which determines how to aggregate the hour
	 * slots to form the power generation pattern for the different days of the
	 * week
	 * 
	 * 
	 * @param viewFlag
	 */
	public void setTableView(int viewFlag)
	{
		// Unknown flags are ignored and the current view is kept.
		if ( (viewFlag != WEEK_DAY_VIEW) && (viewFlag != EACH_DAY_VIEW) && (viewFlag != ALL_WEEK_VIEW))
		{
			return;	// do nothing
		}
		
		m_view = viewFlag;
		
		// The column count changes with the view, so the table must rebuild its columns, not just
		// repaint.
		fireTableStructureChanged();
	}

	// /////////////////////////////////////////////////////////////////////
	// public accessors
	// /////////////////////////////////////////////////////////////////////
	/**
	 * sets the data
	 * 
	 * 
	 * @param pwrGenPattern
	 */
	public void setData( SystemPwrGenerationPattern pwrGenPattern)
	{
		// keep a refence to the power node object
		m_pwrGenPattern = pwrGenPattern;
		
		// set the view transparent to the user based on the power
		// generation pattern type
		int pwrGenPatternType = m_pwrGenPattern.getPwrGenPatternType();
		// Pattern type matches the number of data columns: 1 selects ALL_WEEK_VIEW, 2
		// WEEK_DAY_VIEW, 7 EACH_DAY_VIEW. Any other type keeps the current view. The pattern
		// passed in must not be null.
		switch(pwrGenPatternType)
		{
		case 1:
		{
			m_view = ALL_WEEK_VIEW;
			break;
		}
		case 2:
		{
			m_view = WEEK_DAY_VIEW;
			break;
		}
		case 7:
		{
			m_view = EACH_DAY_VIEW;
			break;
		}
		default:
		{
			// nothing
		}
		}
		
		// now obtain the data from the power node and set it
		// to this editor model
		double[][] pwrGenData = m_pwrGenPattern.getPwrGenPattern();
		
		// Days beyond the source data are reset to 1. A source row shorter than 24 overwrites only
		// its leading hours, and one longer than 24 makes arraycopy throw.
		for(int i=0;i<m_pattern.length;i++)
		{
			if( i < pwrGenData.length)
			{
				System.arraycopy(pwrGenData[i], 0 , m_pattern[i], 0, pwrGenData[i].length); 
			}
			else
			{
				Arrays.fill(m_pattern[i], 1);
			}
		}
				
		// Structure change because the view, and so the column count, may have changed.
		fireTableStructureChanged();
	}
	
	/**
	 * commits the data typed into the editor to the power node object.
	 * 
	 * Basically all the edited data are kept in a temporary matrix, which
	 * needs to be copied into the upstream power node object that holds them
	 */
	public void commitData()
	{
		// next set the power generation pattern back into the power node object
		
		int pwrGenPatternType = 0;
		
		// m_view can only hold the three view constants, since setTableView and setData never
		// store anything else. A matching type is therefore always chosen.
		switch (m_view)
		{
		case EACH_DAY_VIEW:
		{
			pwrGenPatternType = 7;
			break;
		}
		case WEEK_DAY_VIEW:
		{
			pwrGenPatternType = 2;
			break;
		}
		case ALL_WEEK_VIEW:
		{
			pwrGenPatternType = 1;
			break;
		}
		}//end of switch

		// update the power generation pattern type first
		m_pwrGenPattern.setPwrGenPatternType(pwrGenPatternType);

		// now copy the data of this editor model into the
		// power node
		double[][] pwrGenData = m_pwrGenPattern.getPwrGenPattern();
		
		// setData must have run first. All 7 edited day rows are copied, up to the shorter of the
		// two arrays, whichever view is active. Each copy uses the target row length, so a target
		// row longer than 24 would throw.
		for(int i=0;i<pwrGenData.length && i < m_pattern.length;i++)
		{
			System.arraycopy(m_pattern[i], 0 , pwrGenData[i], 0, pwrGenData[i].length); 
		}

	}
	
	// ///////////////////////////////////////////////////////////////////
	// overrides getColumnClass method of the table model.
	// ///////////////////////////////////////////////////////////////////
	public Class getColumnClass(int columnIndex)
	{
		if (columnIndex == 0)
		{
			// Row 0, column 0 is always an hour slot label, so the header column reports String.
			return getValueAt(0, 0).getClass(); // header sidelabel obj
		}
		else
		{
			return Double.class;
		}

	}
}
