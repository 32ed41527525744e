/*
 * Holds the display and statistics settings for one report column, and turns a slice of values
 * into the seven summary numbers a column can show. It extends UserReportColumnStats, which owns
 * the maximum, minimum, sum, count and average flags. This class adds the two time-of flags,
 * interval, decimal places, units, width, hidden state and range-limit settings. computeStats
 * computes every stat first and then checks the flags, so a stat that is turned off comes back as
 * negative infinity. writeOptions and readOptions keep the settings as a block of Key=value lines
 * between begin and end markers, and the writeStats/readStats overrides route the base class's
 * block methods to that fuller block.
 */
package hec.rss.client.reports;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import rma.util.RMAConst;
import rma.util.RMAIO;

public class UserReportColumnOptions extends UserReportColumnStats implements Cloneable
{
  public final static String REPORT_COLUMN_OPTIONS_BEGIN = "ReportColumnOptionsBegin";
  public final static String REPORT_COLUMN_OPTIONS_END = "ReportColumnOptionsEnd";
  public final static String INTERVAL_OPTIONS[] = {"SOP", "EOP", "PAVG", "PCUM"};
  /**
   * Length of the array computeStats returns; it matches the seven entries of COLUMN_STAT_NAMES,
   * whose order gives each slot's meaning.
   */
  public final static int NUM_COLUMN_STATS = 7;
  public final static String COLUMN_STAT_NAMES[] =
  {
    "Maximum", "Time of Max",
    "Miniumum", "Time of Min",
    "Average", "Sum", "Count"
  };

  /**
   * Default is EOP; setInterval and readOptions store any string without checking it against
   * INTERVAL_OPTIONS.
   */
  private String interval = INTERVAL_OPTIONS[1];
  private int decimalPlaces = 2;
  private String convertUnits = "";
  private boolean displayUnits = false;
  /**
   * Integer.MIN_VALUE means no width set: readOptions maps any non-positive width to it, and
   * writeOptions omits ColumnWidth when RMAConst reports the width undefined.
   */
  private int columnWidth = Integer.MIN_VALUE;
  private boolean hidden;
  /**
   * Stored, written and read as a plain int; this class does not interpret its value.
   */
  private int valueLimits;

  // summary data columns
  private boolean timeMaxStats;
  private boolean timeMinStats;

  // range check values
  private boolean rangeLimitsEnabled;
  /**
   * Both bounds start at negative infinity; writeOptions writes each bound only when RMAConst does
   * not report it undefined.
   */
  private double minRangeValue = Double.NEGATIVE_INFINITY, maxRangeValue = Double.NEGATIVE_INFINITY;

  private boolean showClippedAsMissing;

  /**
   * Scans values[start..end] inclusive, so end must be a valid index, and skips entries RMAConst
   * rejects. Strict comparisons keep the first index on ties, and the time slots hold that array
   * index. Count adds one only for nonzero values, while the average divides by every valid value:
   * {2, 0, 4} gives sum 6, average 2 and count 2. With no valid values, max stays
   * -Double.MAX_VALUE, min stays Double.MAX_VALUE, both indices stay -1 and the average is 0.
   */
  public double[] computeStats(double[] values, int start, int end)
  {
    // indices follow the order of COLUMN_STAT_NAMES
    double stats[] = new double[UserReportColumnOptions.NUM_COLUMN_STATS];
    stats[0] = -Double.MAX_VALUE;
    stats[1] = -1;
    stats[2] = Double.MAX_VALUE;
    stats[3] = -1;
    stats[4] = 0.;
    stats[5] = 0.;
    stats[6] = 0;

    // find max/min/avg stats
    double val;
    int numValues = 0;
    for (int i = start; i <= end; i++)
    {
      if (RMAConst.isValidValue(values[i]))
      {
        val = values[i];
        if (stats[0] < val)
        {
          stats[0] = val;
          stats[1] = i;
        }
        if (stats[2] > val)
        {
          stats[2] = val;
          stats[3] = i;
        }
        // Slots 4 and 5 both collect the running sum; slot 4 becomes the average after the loop.
        stats[4] += val;
        stats[5] += val;
        if (val != 0)
        {
          stats[6] = stats[6] + 1;
        }
        numValues++;
      }
    }
    // With an empty or all-invalid range this leaves the average at 0 instead of 0/0, which would
    // be NaN.
    if (numValues > 0)
    {
      stats[4] /= (double) numValues;
    }

    // Masking runs after the computation so each disabled slot is overwritten last; the time flags
    // belong to this class, the other five to the base class.
    if (!isMaximumStats())
    {
      stats[0] = Double.NEGATIVE_INFINITY; // set to -inf to hide in column display;
    }
    if (!isTimeMaxStats())
    {
      stats[1] = Double.NEGATIVE_INFINITY; // set to -inf to hide in column display;
    }
    if (!isMinimumStats())
    {
      stats[2] = Double.NEGATIVE_INFINITY; // set to -inf to hide in column display;
    }
    if (!isTimeMinStats())
    {
      stats[3] = Double.NEGATIVE_INFINITY; // set to -inf to hide in column display;
    }
    if (!isAverageStats())
    {
      stats[4] = Double.NEGATIVE_INFINITY; // set to -inf to hide in column display;
    }
    if (!isSumStats())
    {
      stats[5] = Double.NEGATIVE_INFINITY;  // set to -inf to hide in column display;
    }
    if (!isCountStats())
    {
      stats[6] = Double.NEGATIVE_INFINITY;  // set to -inf to hide in column display;
    }
    return stats;
  }

  public int getColumnWidth()
  {
    return columnWidth;
  }

  public void setColumnWidth(int columnWidth)
  {
    this.columnWidth = columnWidth;
  }

  public int getDecimalPlaces()
  {
    return decimalPlaces;
  }

  public void setDecimalPlaces(int decimalPlaces)
  {
    this.decimalPlaces = decimalPlaces;
  }

  public boolean isHidden()
  {
    return hidden;
  }

  public void setHidden(boolean hidden)
  {
    this.hidden = hidden;
  }

  public String getInterval()
  {
    return interval;
  }

  public void setInterval(String interval)
  {
    this.interval = interval;
  }

  public boolean isTimeMaxStats()
  {
    return timeMaxStats;
  }

  public void setTimeMaxStats(boolean timeMaxStats)
  {
    this.timeMaxStats = timeMaxStats;
  }

  public boolean isTimeMinStats()
  {
    return timeMinStats;
  }

  public void setTimeMinStats(boolean timeMinStats)
  {
    this.timeMinStats = timeMinStats;
  }

  public String getConvertUnits()
  {
    return convertUnits;
  }

  /**
   * The literal text "null" becomes empty; writeOptions writes a null field as "null", so this
   * keeps a read-back from restoring that text. A null argument throws NullPointerException from
   * equals.
   */
  public void setConvertUnits(String convertUnits)
  {
    if (convertUnits.equals("null"))
    {
      convertUnits = "";
    }
    this.convertUnits = convertUnits;
  }

  public boolean isDisplayUnits()
  {
    return displayUnits;
  }

  public void setDisplayUnits(boolean displayUnits)
  {
    this.displayUnits = displayUnits;
  }

  // get the range limits for this column
  public int getValueLimits()
  {
    return valueLimits;
  }

  // set the range limits for this column
  public void setValueLimits(int flags)
  {
    this.valueLimits = flags;
  }

  public void setRangeLimitsEnabled(boolean enable)
  {
    rangeLimitsEnabled = enable;
  }

  public void setMinRangeValue(double value)
  {
    this.minRangeValue = value;
  }

  public void setMaxRangeValue(double value)
  {
    this.maxRangeValue = value;
  }

  public boolean isRangeLimitsEnabled()
  {
    return rangeLimitsEnabled;
  }

  public double getMinRangeValue()
  {
    return minRangeValue;
  }

  public double getMaxRangeValue()
  {
    return maxRangeValue;
  }

  public boolean isShowClippedAsMissing()
  {
    return showClippedAsMissing;
  }

  public void setShowClippedAsMissing(boolean show)
  {
    showClippedAsMissing = show;
  }

  //
  // reading and writing for reports
  //
  public void writeOptions(BufferedWriter fp, int indent)
          throws IOException
  {
    if (fp == null)
    {
      System.out.println("writeReportColumnOptions: null writer!");
    }
    else
    {
      // Markers get indent spaces and each key line one more space, so the block nests inside an
      // enclosing writer's output.
      String prefix = RMAIO.fillString(indent, ' ').toString();
      RMAIO.fout(fp, prefix + REPORT_COLUMN_OPTIONS_BEGIN);
      RMAIO.fout(fp, prefix + " Interval=" + interval);
      RMAIO.fout(fp, prefix + " DecimalPlaces=" + decimalPlaces);
      RMAIO.fout(fp, prefix + " ConvertUnits=" + getConvertUnits());
      RMAIO.fout(fp, prefix + " DisplayUnits=" + displayUnits);
      // ColumnWidth is optional; when the line is absent, readOptions leaves the current width in
      // place.
      if (!RMAConst.isUndefinedValue(columnWidth))
      {
        RMAIO.fout(fp, prefix + " ColumnWidth=" + columnWidth);
      }
      RMAIO.fout(fp, prefix + " Hidden=" + hidden);

      RMAIO.fout(fp, prefix + " ValueLimits=" + valueLimits);
      RMAIO.fout(fp, prefix + " MaximumStats=" + maximumStats);
      RMAIO.fout(fp, prefix + " TimeMaxStats=" + timeMaxStats);
      RMAIO.fout(fp, prefix + " MinimumStats=" + minimumStats);
      RMAIO.fout(fp, prefix + " TimeMinStats=" + timeMinStats);
      RMAIO.fout(fp, prefix + " SumStats=" + sumStats);
      RMAIO.fout(fp, prefix + " CountStats=" + countStats);
      RMAIO.fout(fp, prefix + " AverageStats=" + averageStats);
      RMAIO.fout(fp, prefix + " RangeLimitsEnabled=" + rangeLimitsEnabled);
      if (!RMAConst.isUndefinedValue(minRangeValue))
      {
        RMAIO.fout(fp, prefix + " MinRangeValue=" + minRangeValue);
      }
      if (!RMAConst.isUndefinedValue(maxRangeValue))
      {
        RMAIO.fout(fp, prefix + " MaxRangeValue=" + maxRangeValue);
      }
      RMAIO.fout(fp, prefix + " ShowClippedAsMissing=" + showClippedAsMissing);

      RMAIO.fout(fp, prefix + REPORT_COLUMN_OPTIONS_END);

    }
  }

  /**
   * Reads Key=value lines until the end marker or end of stream, matching keys ignoring case and
   * ignoring unknown keys. Nothing is reset first, so keys missing from the block keep their
   * current values. Numeric keys pass the current value to RMAIO as the default. Boolean keys are
   * true only for the text true in any case, except DisplayUnits, which goes through
   * RMAIO.parseBoolean with false.
   */
  public void readOptions(BufferedReader fp)
          throws IOException
  {
    if (fp == null)
    {
      System.out.println("writeReportColumnOptions: null reader!");
    }
    else
    {
      String strLine;
      String type;
      String param;

      while (null != (strLine = fp.readLine()))
      {
        type = RMAIO.getType(strLine, "=");
        if (REPORT_COLUMN_OPTIONS_END.equalsIgnoreCase(type))
        {
          break;
        }
        param = RMAIO.getParam(strLine, "=");

        if ("Interval".equalsIgnoreCase(type))
        {
          interval = param;
        }
        else if ("DecimalPlaces".equalsIgnoreCase(type))
        {
          decimalPlaces = RMAIO.parseInt(param, decimalPlaces);
        }
        else if ("ConvertUnits".equalsIgnoreCase(type))
        {
          setConvertUnits(param);
        }
        else if ("DisplayUnits".equalsIgnoreCase(type))
        {
          setDisplayUnits(RMAIO.parseBoolean(param, false));
        }
        else if ("ColumnWidth".equalsIgnoreCase(type))
        {
          // A width of zero or below, for example ColumnWidth=0, is stored as Integer.MIN_VALUE,
          // the same as no width.
          columnWidth = RMAIO.parseInt(param, columnWidth);
          if (columnWidth <= 0)
          {
            columnWidth = Integer.MIN_VALUE;
          }
        }
        else if ("Hidden".equalsIgnoreCase(type))
        {
          hidden = "true".equalsIgnoreCase(param);
        }
        else if ("ValueLimits".equalsIgnoreCase(type))
        {
          valueLimits = RMAIO.parseInt(param, valueLimits);
        }
        else if ("MaximumStats".equalsIgnoreCase(type))
        {
          maximumStats = "true".equalsIgnoreCase(param);
        }
        else if ("TimeMaxStats".equalsIgnoreCase(type))
        {
          timeMaxStats = "true".equalsIgnoreCase(param);
        }
        else if ("MinimumStats".equalsIgnoreCase(type))
        {
          minimumStats = "true".equalsIgnoreCase(param);
        }
        else if ("TimeMinStats".equalsIgnoreCase(type))
        {
          timeMinStats = "true".equalsIgnoreCase(param);
        }
        else if ("SumStats".equalsIgnoreCase(type))
        {
          sumStats = "true".equalsIgnoreCase(param);
        }
        else if ("CountStats".equalsIgnoreCase(type))
        {
          countStats = "true".equalsIgnoreCase(param);
        }
        else if ("AverageStats".equalsIgnoreCase(type))
        {
          averageStats = "true".equalsIgnoreCase(param);
        }
        else if ("RangeLimitsEnabled".equalsIgnoreCase(type))
        {
          rangeLimitsEnabled = "true".equalsIgnoreCase(param);
        }
        else if ("MinRangeValue".equalsIgnoreCase(type))
        {
          minRangeValue = RMAIO.parseDouble(param, minRangeValue);
        }
        else if ("MaxRangeValue".equalsIgnoreCase(type))
        {
          maxRangeValue = RMAIO.parseDouble(param, maxRangeValue);
        }
        else if ("ShowClippedAsMissing".equalsIgnoreCase(type))
        {
          showClippedAsMissing = "true".equalsIgnoreCase(param);
        }
      }
    }
  }

  /**
   * Callers holding this object as a UserReportColumnStats get the whole options block with the
   * options markers, not the stats block.
   */
  @Override
  public void writeStats(BufferedWriter fp, int indent)
          throws IOException
  {
    writeOptions(fp, indent); // write one block of text
  }

  /**
   * Reads up to REPORT_COLUMN_OPTIONS_END, so the input must be an options block rather than a
   * stats block.
   */
  @Override
  public void readStats(BufferedReader fp)
          throws IOException
  {
    readOptions(fp); // to read one block of text
  }

  /**
   * The base clone makes the field copy; every field here is a primitive or a String, so the copy
   * shares no mutable state.
   */
  @Override
  public Object clone()
  {
    UserReportColumnOptions obj = null;
    obj = (UserReportColumnOptions) super.clone();
    return obj;
  }
}
