/*
 * Keeps five on/off flags for which column statistics to show (maximum, minimum, sum, count,
 * average), and saves or restores them as a text block between REPORT_COLUMN_STATS_BEGIN and
 * REPORT_COLUMN_STATS_END. The flags are protected so UserReportColumnOptions can use them
 * directly, and that subclass overrides writeStats and readStats with its own block.
 */
package hec.rss.client.reports;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import rma.util.RMAIO;

public class UserReportColumnStats implements Cloneable
{
  public final static String REPORT_COLUMN_STATS_BEGIN = "ReportColumnStatsBegin";
  public final static String REPORT_COLUMN_STATS_END = "ReportColumnStatsEnd";

  //these are set/get via options or summary object
  protected boolean maximumStats;
  protected boolean minimumStats;
  protected boolean sumStats;
  protected boolean countStats;
  protected boolean averageStats;

  public boolean isCountStats()
  {
    return countStats;
  }

  public void setCountStats(boolean countStats)
  {
    this.countStats = countStats;
  }

  public boolean isMaximumStats()
  {
    return maximumStats;
  }

  public void setMaximumStats(boolean maximumStats)
  {
    this.maximumStats = maximumStats;
  }

  public boolean isMinimumStats()
  {
    return minimumStats;
  }

  public void setMinimumStats(boolean minimumStats)
  {
    this.minimumStats = minimumStats;
  }

  public boolean isSumStats()
  {
    return sumStats;
  }

  public void setSumStats(boolean sumStats)
  {
    this.sumStats = sumStats;
  }

  public boolean isAverageStats()
  {
    return averageStats;
  }

  public void setAverageStats(boolean averageStats)
  {
    this.averageStats = averageStats;
  }

  //
  // reading and writing for reports
  //
  public void writeStats(BufferedWriter fp, int indent)
          throws IOException
  {
    // A null writer prints a message and writes nothing; no exception is raised.
    if (fp == null)
    {
      System.out.println("writeReportColumnStats: null writer!");
    }
    else
    {
      String prefix = RMAIO.fillString(indent, ' ').toString();
      RMAIO.fout(fp, prefix + REPORT_COLUMN_STATS_BEGIN);

      RMAIO.fout(fp, prefix + " MaximumStats=" + maximumStats);
      RMAIO.fout(fp, prefix + " MinimumStats=" + minimumStats);
      RMAIO.fout(fp, prefix + " SumStats=" + sumStats);
      RMAIO.fout(fp, prefix + " CountStats=" + countStats);
      RMAIO.fout(fp, prefix + " AverageStats=" + averageStats);
      RMAIO.fout(fp, prefix + REPORT_COLUMN_STATS_END);
    }
  }

  /**
   * Expects the begin marker to be consumed already, as readSummary does, and reads until the end
   * marker or end of stream. Flags without a line keep their values. A flag is true only for the
   * text true in any case, so a misspelled value reads as false.
   */
  public void readStats(BufferedReader fp)
          throws IOException
  {
    if (fp == null)
    {
      System.out.println("readReportColumnStats: null reader!");
    }
    else
    {
      String strLine;
      String type;
      String param;

      while (null != (strLine = fp.readLine()))
      {
        type = RMAIO.getType(strLine, "=");
        if (REPORT_COLUMN_STATS_END.equalsIgnoreCase(type))
        {
          break;
        }
        param = RMAIO.getParam(strLine, "=");

        if ("MaximumStats".equalsIgnoreCase(type))
        {
          maximumStats = "true".equalsIgnoreCase(param);
        }
        else if ("MinimumStats".equalsIgnoreCase(type))
        {
          minimumStats = "true".equalsIgnoreCase(param);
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
      }
    }
  }

  /**
   * A shallow copy is complete because every field is a boolean; null is returned only if
   * super.clone throws.
   */
  @Override
  public Object clone()
  {
    UserReportColumnStats obj = null;
    
    try
    {
      obj = (UserReportColumnStats) super.clone();
    }
    catch (CloneNotSupportedException ex)
    {
      System.out.println("UserReportColumnStats.clone: clone Error "+ex);
    }
    
    return obj;
  }
}
