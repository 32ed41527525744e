package hec.rss.client.reports;

import hec.gfx2d.TimeSeriesDataSet;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.model.RunTimeWindow;
import hec.rss.model.RssRun;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * A named group of report columns, saved as a ReportBlockBegin/ReportBlockEnd text block. The
 * transient fields are rebuilt by fillValues and are never written out.
 */
public class UserReportBlock
	implements Cloneable
{
    public static final String REPORT_BLOCK_BEGIN = "ReportBlockBegin";

    public static final String REPORT_BLOCK_END = "ReportBlockEnd";

    /**
     * Indexed by dayOfWeek() - 1, so a day-of-week of 1 maps to "Sun".
     */
    public static final String[] DAY_OF_WEEK_STR = new String[] { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

    private transient int valueCount; // the number of
    // values

    private transient int statCount; // the number of
    // stats
    // displayed

    private transient int valueColumnCount; // the number
    // of columns
    // displayed

    private transient boolean[] statFlags; // the
    // stats to
    // be
    // displayed

    private transient Object[][] table;

    /**
     * The name of the block
     */
    private String label = "";

    /** the columns in this report block */
    private List columns = new ArrayList();

    private transient int[] timeValues;

    /**
     * if true, only display the statistics table. Otherwise,
     * display a table of the data and then a table containing
     * each statistics.
     */
    private boolean statsOnly;

    /**
     * Creates a new UserReportBlock object.
     */
    public UserReportBlock()
	{
		super();
	}

    /**
     * Sets the list of columns
     * 
     * @param cols
     *            a
     *            <code>List</code> of
     *            <code>
     *         UserReportColumn</code>s
     *            corresponding to the statistics to be
     *            computed and displayed
     */
    public void setColumns(List cols)
	{
		columns.clear();
		if(cols == null)
		{
			return;
		}

		columns.addAll(cols);
	}

    /**
     * Specifies the name of the block.
     * 
     * @param label
     *            the name of the block
     */
    public void setLabel(String label)
	{
		if(label == null)
		{
			this.label = "";
			return;
		}
		this.label = label;
	}

    /**
     * Sets the flag which specifies whether the block should
     * display all the time series data combined with the
     * data's statistics, or should display ONLY the
     * statistics.
     * 
     * @param stats
     *            if true, only display the statistics
     *            table. Otherwise, display a table of the
     *            data, and also a table containing each
     *            statistics.
     */
    public void setStatsOnly(boolean stats)
	{
		statsOnly = stats;
	}

    /**
     * Returns the number of value columns in the table
     * 
     * @return the number of value columns
     */
    public int getValueColumnCount()
	{
		return valueColumnCount;
	}

    /**
     * Returns the number of statistic columns the block adds after its interval columns: one per
     * statistic selected on any of its columns (the union, as fillValues lays them out).
     *
     * @return the number of statistic columns
     */
    public int getBlockColumnCount()
	{
		boolean[] flags = new boolean[7];
		for(int i = 0; i < columns.size(); i++)
		{
			UserReportColumnOptions opts = ((UserReportColumn) columns.get(i)).getOptions();
			flags[0] |= opts.isMaximumStats();
			flags[1] |= opts.isTimeMaxStats();
			flags[2] |= opts.isMinimumStats();
			flags[3] |= opts.isTimeMinStats();
			flags[4] |= opts.isAverageStats();
			flags[5] |= opts.isSumStats();
			flags[6] |= opts.isCountStats();
		}
		int count = 0;
		for(boolean f : flags)
		{
			if(f)
				++count;
		}
		return count;
	}

    /**
     * Returns the maximum number of selected stats from any
     * single column
     * 
     * @return the number of stats selected
     */
    public int getMaxStatCount()
	{
		// Counts the seven statistic options of each column and keeps the largest count, so a
		// column with no options counts 0.
		int maxStats = 0;

		int size = columns.size();
		for(int i = 0; i < size; i++)
		{
			int count = 0;

			UserReportColumn col = (UserReportColumn) columns.get(i);
			UserReportColumnOptions opts = col.getOptions();

			// Calculate count of
			// selected options
			if(opts.isMaximumStats())
			{
				++count;
			}
			if(opts.isTimeMaxStats())
			{
				++count;
			}
			if(opts.isMinimumStats())
			{
				++count;
			}
			if(opts.isTimeMinStats())
			{
				++count;
			}
			if(opts.isAverageStats())
			{
				++count;
			}
			if(opts.isSumStats())
			{
				++count;
			}
			if(opts.isCountStats())
			{
				++count;
			}
			if(maxStats < count)
			{
				maxStats = count;
			}
		}
		return maxStats;
	}

    /**
     * Returns the table of report data
     * 
     * @return the table
     */
    public Object[][] getTable()
	{
		return table;
	}

    /**
     * Returns the columns comprising this
     * UserReportBlock.
     * 
     * @return the columns in this statistics block
     */
    public List getColumns()
	{
		return columns;
	}

    /**
     * Gets the label for this UserReportBlock.
     * 
     * @return the label
     */
    public String getLabel()
	{
		return label;
	}

    /**
     * Returns whether this block should be displayed using
     * the reduced (stats) format.
     * 
     * @return true if only the stats should be displayed,
     *         false otherwise
     */
    public boolean isStatsOnly()
	{
		return statsOnly;
	}

    public UserReportColumn getColumn(String name)
	{
		for(int i = 0; i < columns.size(); ++i)
		{
			UserReportColumn col = (UserReportColumn) columns.get(i);
			if(col.getDisplayName().equals(name))
			{
				return col;
			}
		}
		return null;
	}

    public String[] getHeaders(int nValues)
	{
		List headers = new ArrayList(columns.size() + 1);
		for(int i = 0; i < columns.size(); ++i)
		{
			UserReportColumn col = (UserReportColumn) columns.get(i);
			headers.add(col.getDisplayName());
		}
		// Pads with blank headers until the regular columns plus the blanks reach nValues.
		// Example: 3 columns, 1 hidden, nValues 5 gives 3 names, 3 blanks and the label in front.
		int i = headers.size() - getSpecialColumnCount();

		for(; i < nValues; ++i)
		{
			headers.add(" ");
		}

		headers.add(0, getLabel());
		String[] headerList = new String[headers.size()];
		headers.toArray(headerList);
		return headerList;
	}

    /**
     * Returns the indexes of the hidden columns.
     * 
     * @return the indexes of the hidden columns
     */
    public int[] getSpecialColumnIndexes()
	{
		// Indexes refer to the column list. In the table they are one higher because of the date
		// column.
		int sz = getSpecialColumnCount();
		int[] indexes = new int[sz];
		int index = 0;
		for(int i = 0; i < columns.size(); i++)
		{
			UserReportColumn col = (UserReportColumn) columns.get(i);
			UserReportColumnOptions colOptions = col.getOptions();
			if(colOptions.isHidden())
			{
				indexes[index++] = i;
			}
		}
		return indexes;
	}

    /**
     * Return an array of integers for column width for regular
     * columns.
     * 
     * @param dateWidth
     *            the width used when a column has no valid width
     * @return the widths of the regular columns
     */
    public int[] getColumnIndexes(int dateWidth)
	{
		// Despite the name, this returns widths for the non-hidden columns in list order. A
		// negative or undefined width falls back to dateWidth.
		int count = getRegularColumnCount();
		int[] indexes = new int[count];
		int colIndex = 0;
		for(int index = 0; index < indexes.length; ++index)
		{
			UserReportColumn col = (UserReportColumn) columns.get(colIndex);
			while(col.getOptions().isHidden() && colIndex < columns.size())
			{
				col = (UserReportColumn) columns.get(++colIndex);
			}
			UserReportColumn column = col.getOptions().isHidden() ? null : col;
			int i = dateWidth;
			if(column != null)
			{
				i = column.getOptions().getColumnWidth();
			}
			if(i < 0 || RMAConst.isUndefinedValue(i))
			{
				indexes[index] = dateWidth;
			}
			else
			{
				indexes[index] = i;
			}
			colIndex++;
		}
		return indexes;
	}

    /**
     * Counts the number of columns.
     * 
     * @return the number of columns
     */
    public int getColumnCount()
	{
		return columns.size();
	}

    /**
     * Counts the number of columns that are not hidden
     * 
     * @return the number of regular columns
     */
    public int getRegularColumnCount()
	{
		return getColumnCount() - getSpecialColumnCount();
	}

    /**
     * Counts the number of hidden columns.
     * 
     * @return the number of hidden columns
     */
    public int getSpecialColumnCount()
	{
		int count = 0;
		for(int i = 0; i < columns.size(); i++)
		{
			UserReportColumn col = (UserReportColumn) columns.get(i);
			UserReportColumnOptions colOptions = col.getOptions();
			if(colOptions.isHidden())
			{
				count++;
			}
		}
		return count;
	}

    /**
     * Creates a data set for each column whose values are all filled.
     * 
     * @return a List of TimeSeriesDataSets
     */
    public List getDataSets()
	{
		List dataSetList = new ArrayList();
		TimeSeriesDataSet dataSet = null;
		TimeSeriesContainer tsc;

		// Only valid after fillValues. headers[0] is the block label, so headers[i] names
		// table[i].
		String[] headers = getHeaders(getColumnCount());
		for(int i = 1; i < getColumnCount() + 1; i++)
		{
			boolean skipIt = false;
			double[] values = new double[valueCount];
			for(int j = 0; j < valueCount; ++j)
			{
				// A column with any null among its first valueCount entries is left out entirely.
				// The statistic rows beyond valueCount are never read here.
				if(table[i][j] == null)
				{
					skipIt = true;
					break;
				}
				// getValue applies the column's scale factor.
				values[j] = ((ScaledParamDouble) table[i][j]).getValue();
			}
			if(skipIt != true)
			{
				tsc = new TimeSeriesContainer();
				tsc.fullName = headers[i];
				tsc.numberValues = values.length;
				boolean isEOP = true;
				// Columns are looked up by display name, so duplicate names all resolve to the
				// first match.
				if(this.getColumn(tsc.fullName).isPerUnit())
				{
					tsc.type = "PER-AVE";
					// Per-unit columns using the first interval option are plotted as
					// beginning-of-period data. All others are end-of-period.
					if(this.getColumn(tsc.fullName).getOptions().getInterval().compareTo(UserReportColumnOptions.INTERVAL_OPTIONS[0]) == 0)
					{
						isEOP = false;
					}

				}
				else
				{
					tsc.type = "INST-VAL";
				}
				tsc.values = values;
				tsc.times = timeValues;
				tsc.units = this.getColumn(tsc.fullName).getUnits();
				tsc.parameter = this.getColumn(tsc.fullName).getVariable();
				dataSet = new TimeSeriesDataSet(tsc);
				dataSet.setEndOfPeriodData(isEOP);
				dataSet.setName(headers[i]);
				dataSetList.add(dataSet);
			}
		}
		return dataSetList;
	}

    /**
     * Generates Object[] of selected statistics for report
     * table Stores time series statistics table as Object[]
     * 
     * @param run
     * @param valueCount
     * @param startAndEndIndeces
     * @param globalOpts
     * @param valueColumnCount
     */
    public void fillValues(RssRun run, int valueCount,
			int[][] startAndEndIndeces, UserReportOptions globalOpts,
			int valueColumnCount)
	{
		// With a null run or null indexes, the block keeps whatever table it had. globalOpts must
		// not be null.
		if(run == null || startAndEndIndeces == null)
		{
			return;
		}

		this.valueCount = valueCount;
		HecTime startTime;
		HecTime endTime;
		timeValues = new int[valueCount];

		// Flags are the union over all columns, in the order maximum, time of max, minimum, time
		// of min, average, sum, count.
		statFlags = new boolean[7];
		int size = columns.size();
		for(int i = 0; i < size; ++i)
		{
			UserReportColumn column = (UserReportColumn) columns.get(i);
			UserReportColumnOptions options = column.getOptions();

			// Get which statistics should be displayed
			if(options.isMaximumStats())
			{
				statFlags[0] = true;
			}
			if(options.isTimeMaxStats())
			{
				statFlags[1] = true;
			}
			if(options.isMinimumStats())
			{
				statFlags[2] = true;
			}
			if(options.isTimeMinStats())
			{
				statFlags[3] = true;
			}
			if(options.isAverageStats())
			{
				statFlags[4] = true;
			}
			if(options.isSumStats())
			{
				statFlags[5] = true;
			}
			if(options.isCountStats())
			{
				statFlags[6] = true;
			}
		}
		statCount = 0;
		int[] indexArray = new int[7];
		// Maps each statistic to its offset among the selected ones, or -1. Example: maximum and
		// average selected gives [0, -1, -1, -1, 1, -1, -1] and statCount 2.
		for(int i = 0; i < 7; ++i)
		{
			if(statFlags[i] == true)
			{
				indexArray[i] = statCount;
				++statCount;
			}
			else
			{
				indexArray[i] = -1;
			}
		}

		this.valueColumnCount = valueColumnCount;

		// valueColumnCount must be at least valueCount + statCount, or the statistic labels below
		// run past the array.
		table = new Object[columns.size() + 1][valueColumnCount];

		RunTimeWindow runTimeWindow = run.getRunTimeWindow();
		String option = globalOpts.getDateColumnPeriod();
		boolean showTime = globalOpts.isShowTime();
		boolean showDayOfWeek = globalOpts.isShowDayOfWeek();

		int stopfor = this.valueCount;

		// Put dates in first column of the table
		for(int i = 0; i < stopfor; ++i)
		{
			String date = null;
			if(option.equals(UserReportOptions.DATE_INTERVAL_OPTIONS[0]))
			{
				// startAndEndIndeces[0][i] and [1][i] are the run steps that start and end period
				// i.
				startTime = runTimeWindow.getTimeAtStep(startAndEndIndeces[0][i]);
				date = showDayOfWeek ? DAY_OF_WEEK_STR[startTime.dayOfWeek() - 1] + " " + startTime.date(4) : startTime.date(4);

				if(showTime == true)
				{
					String time = startTime.time();
					if(startTime.secondsSinceMidnight() == 0)
					{
						date += ", 0000";
					}
					else
					{
						if(time != null && time.length() > 0)
						{
							date += ", " + time;
						}
					}
				}
				startTime.setTimeGranularity(1);
				timeValues[i] = startTime.value();
			}
			else if(option.equals(UserReportOptions.DATE_INTERVAL_OPTIONS[1]))
			{
				endTime = runTimeWindow.getTimeAtStep(startAndEndIndeces[1][i]);
				// An end time at midnight is labelled as the previous day at 2400. Example: a
				// period ending at 00:00 on the 2nd shows the 1st, 2400.
				if(endTime.secondsSinceMidnight() == 0)
				{
					endTime.setJulian(endTime.julian() - 1);
				}

				date = showDayOfWeek ? DAY_OF_WEEK_STR[endTime.dayOfWeek() - 1] + " " + endTime.date(4) : endTime.date(4);

				if(showTime == true)
				{
					String time = endTime.time();
					if(endTime.secondsSinceMidnight() == 0)
					{
						date += ", 2400";
					}
					else
					{
						if(time != null && time.length() > 0)
						{
							date += ", " + time;
						}
					}
				}
				endTime.setTimeGranularity(1);
				timeValues[i] = endTime.value();
			}
			else
			{
				startTime = new HecTime(runTimeWindow.getTimeAtStep(startAndEndIndeces[0][i]));
				String startDate = startTime.date(4);
				endTime = runTimeWindow.getTimeAtStep(startAndEndIndeces[1][i]);
				if(endTime.secondsSinceMidnight() == 0)
				{
					endTime.setJulian(endTime.julian() - 1);
				}
				String endDate = endTime.date(4);

				if(showDayOfWeek)
				{
					startDate = DAY_OF_WEEK_STR[startTime.dayOfWeek() - 1] + " " + startDate;
					endDate = DAY_OF_WEEK_STR[endTime.dayOfWeek() - 1] + " " + endDate;
				}

				if(showTime == true)
				{
					String time = startTime.time();
					if(startTime.secondsSinceMidnight() == 0)
					{
						startDate += ", 0000";
					}
					if(time != null && time.length() > 0)
					{
						startDate += ", " + time;
					}
					time = endTime.time();
					if(endTime.secondsSinceMidnight() == 0)
					{
						endDate += ", 2400";
					}
					else
					{
						if(time != null && time.length() > 0)
						{
							endDate += ", " + time;
						}
					}
				}
				endTime.setTimeGranularity(1);
				timeValues[i] = endTime.value();
				date = startDate + " - " + endDate;
			}
			table[0][i] = date;
		}

		for(int i = 0; i < size; ++i)
		{
			UserReportColumn column = (UserReportColumn) columns.get(i);
			if(column != null)
			{
				// Each column fills its own table row at i + 1. It uses indexArray to place its
				// statistics after the valueCount period entries.
				column.fillData(run, valueCount, startAndEndIndeces, table, i + 1, indexArray);
			}
		}

		// Labels go in the same fixed order used to build indexArray, starting right after the
		// last period.
		int count = valueCount;
		if(statFlags[0])
		{
			table[0][count] = "Maximum";
			++count;
		}
		if(statFlags[1])
		{
			table[0][count] = "Time of Max";
			++count;
		}
		if(statFlags[2])
		{
			table[0][count] = "Minimum";
			++count;
		}
		if(statFlags[3])
		{
			table[0][count] = "Time of Min";
			++count;
		}
		if(statFlags[4])
		{
			table[0][count] = "Average";
			++count;
		}
		if(statFlags[5])
		{
			table[0][count] = "Sum";
			++count;
		}
		if(statFlags[6])
		{
			table[0][count] = "Count";
		}
	}

    /**
     * Writes the report block and its columns.
     * 
     * @param bw
     *            the writer to write to
     * @param level
     *            the indentation level
     * @throws IOException
     */
    public void write(BufferedWriter bw, int level)
		throws IOException
	{
		// Columns are written one level deeper. read must accept every key written here.
		String indent = RMAIO.fillString(level, ' ').toString();
		RMAIO.fout(bw, indent + REPORT_BLOCK_BEGIN);
		RMAIO.fout(bw, indent + " Label=" + label);
		RMAIO.fout(bw, indent + " StatsOnly=" + statsOnly);

		for(int i = 0; i < columns.size(); ++i)
		{
			UserReportColumn column = (UserReportColumn) columns.get(i);
			column.writeTo(bw, level + 1);
		}

		RMAIO.fout(bw, indent + REPORT_BLOCK_END);
	}

    /**
     * Reads the report block from file
     * 
     * @param br
     *            the
     *            <code>BufferedReader</code> from which
     *            to read
     * @throws IOException
     */
    public void read(BufferedReader br)
		throws IOException
	{
		// Reads until ReportBlockEnd or end of input. Keys ignore case, and unknown lines are
		// skipped.
		columns.clear();
		String line;
		while((line = br.readLine()) != null)
		{
			String type = RMAIO.getType(line, "=");
			String value;

			if(REPORT_BLOCK_END.equalsIgnoreCase(type))
			{
				return;
			}

			value = RMAIO.getParam(line, "=");
			if("Label".equalsIgnoreCase(type))
			{
				label = value;
			}
			else if("StatsOnly".equalsIgnoreCase(type))
			{
				// Any value other than "true", in any case, reads as false.
				statsOnly = "true".equalsIgnoreCase(value);
			}
			else if("ReportColumnBegin".equalsIgnoreCase(type))
			{
				System.out.println("readReportBlock: found report column");
				UserReportColumn column = new UserReportColumn();
				column.readFrom(br);
				columns.add(column);
			}
		}
	}

    public String toString()
	{
		String str = columns.toString();
		str = RMAIO.removeChar(str, '[');
		return RMAIO.removeChar(str, ']');
	}

    /**
     * @see java.lang.Object#clone()
     */
    public Object clone()
	{
		try
		{
			// super.clone shares the transient arrays, including table, with this block. Only the
			// column list is rebuilt, and it holds cloned columns.
			UserReportBlock block = (UserReportBlock) super.clone();
			block.columns = new ArrayList();
			for(int i = 0; i < this.columns.size(); ++i)
			{
				UserReportColumn col = (UserReportColumn) this.columns.get(i);
				block.columns.add(col.clone());
			}
			return block;
		}
		catch(CloneNotSupportedException ex)
		{
			System.out.println("clone:Cloning error " + ex);
		}
		return null;
	}

}
