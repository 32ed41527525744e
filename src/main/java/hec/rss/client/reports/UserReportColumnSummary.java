/*
 * Holds whether a column summary is shown, plus a list of UserReportColumnStats entries, and saves
 * them as a nested text block. writeSummary writes its own markers and asks each entry to write
 * its block one indent deeper. readSummary rebuilds the list by handing the reader to a new entry
 * whenever it meets a stats begin marker. clone copies the list and each entry, so the copy can be
 * edited apart from the original.
 */
package hec.rss.client.reports;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rma.util.RMAIO;

public class UserReportColumnSummary implements Cloneable
{
  public final static String REPORT_COLUMN_SUMMARY_BEGIN = "ReportColumnSummaryBegin";
  public final static String REPORT_COLUMN_SUMMARY_END = "ReportColumnSummaryEnd";

  private boolean showColumnSummary;
  /**
   * Raw List whose elements are cast to UserReportColumnStats when written or cloned; any other
   * element type fails there with ClassCastException.
   */
  private List stats = new ArrayList();

  public List getStats()
  {
    return stats;
  }

  /**
   * Copies the given elements into the owned list instead of keeping the caller's list. Passing
   * the owned list itself returns early, because clearing first would empty both; null leaves the
   * list empty.
   */
  public void setStats(List stats)
  {
    if (stats == this.stats)
    {
      return;
    }
    this.stats.clear();
    if (stats == null)
    {
      return;
    }
    this.stats.addAll(stats);
  }

  public boolean isShowColumnSummary()
  {
    return showColumnSummary;
  }

  public void setShowColumnSummary(boolean showColumnSummary)
  {
    this.showColumnSummary = showColumnSummary;
  }

  //
  // reading and writing for reports
  //
  public void writeSummary(BufferedWriter fp, int indent)
          throws IOException
  {
    if (fp == null)
    {
      System.out.println("writeReportColumnSummary: null writer!");
    }
    else
    {
      String prefix = RMAIO.fillString(indent, ' ').toString();
      RMAIO.fout(fp, prefix + REPORT_COLUMN_SUMMARY_BEGIN);
      RMAIO.fout(fp, prefix + " ShowColumnSummary=" + showColumnSummary);
      for (int i = 0; i < stats.size(); i++)
      {
        UserReportColumnStats stat = (UserReportColumnStats) stats.get(i);
        stat.writeStats(fp, indent+1);
      }

      RMAIO.fout(fp, prefix + REPORT_COLUMN_SUMMARY_END);
    }
  }

  public void readSummary(BufferedReader fp)
          throws IOException
  {
    if (fp == null)
    {
      System.out.println("readReportColumnSummary: null reader!");
    }
    else
    {
      String strLine;
      String type;
      String param;
      // Reading replaces the list, so entries held before the call are dropped.
      stats.clear();

      while (null != (strLine = fp.readLine()))
      {
        type = RMAIO.getType(strLine, "=");
        if (REPORT_COLUMN_SUMMARY_END.equalsIgnoreCase(type))
        {
          break;
        }
        param = RMAIO.getParam(strLine, "=");

        if ("ShowColumnSummary".equalsIgnoreCase(type))
        {
          showColumnSummary = "true".equalsIgnoreCase(param);
        }
        else if (UserReportColumnStats.REPORT_COLUMN_STATS_BEGIN.equalsIgnoreCase(type))
        {
          UserReportColumnStats userStats = new UserReportColumnStats();
          // The new entry consumes lines through its own end marker, then this loop resumes with
          // the next summary line.
          userStats.readStats(fp);
          stats.add(userStats);
        }
      }
    }
  }

  @Override
  public Object clone()
  {
    UserReportColumnSummary obj = null;
    
    try
    {
      obj = (UserReportColumnSummary) super.clone();
      // deep copy the stats
      obj.stats = new ArrayList();
      for (int i = 0; i < stats.size(); i++)
      {
        UserReportColumnStats theStat = (UserReportColumnStats) stats.get(i);
        UserReportColumnStats newStat = (UserReportColumnStats) theStat.clone();
        obj.stats.add(newStat);
      }
    }
    catch (CloneNotSupportedException ex)
    {
      System.out.println("UserReportColumnSummary.clone: Error:"+ex);
    }
    
    return obj;
  }
}
