/*
 * Holds a report's title, header and footer text with their fonts, fills placeholder tokens in
 * that text from a run, and saves or restores it all as a text block. The getters give the raw
 * text with null shown as empty. The format methods pass the text through replaceTokens, which
 * fills in run, alternative, system, time-window, current-date and version values.
 * writeHeaderFooter splits multi-line text into one Key=line entry per line, and readHeaderFooter
 * joins repeated keys back with newlines.
 */
package hec.rss.client.reports;

import hec.model.RunTimeWindow;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;

import rma.util.RMAIO;
import rma.util.RMAUtil;

public class UserReportHeaderFooter  implements Cloneable 
{
  private String title;
  private String header;
  private String footer;
  private Font titleFont;
  private Font headerFont;
  private Font footerFont;

  public String getFooter()
  {
    if (footer == null)
    {
      return "";
    }
    else
    {
      return footer;
    }
  }

  public void setFooter(String footer)
  {
    this.footer = footer;
  }

  public String getHeader()
  {
    if (header == null)
    {
      return "";
    }
    else
    {
      return header;
    }
  }

  public void setHeader(String header)
  {
    this.header = header;
  }

  public String getTitle()
  {
    if (title == null)
    {
      return "";
    }
    else
    {
      return title;
    }
  }
  
   /**
    * The title, header and footer format methods share one rule: null text gives an empty string,
    * and otherwise replaceTokens fills in the run's values.
    */
   public String formatTitle(RssRun run)
  {
    if (title == null)
    {
      return "";
    }
    else
    {
      return replaceTokens(title, run);
    }
  }

  public String formatHeader(RssRun run)
  {
    if (header == null)
    {
      return "";
    }
    else
    {
      return replaceTokens(header, run);
    }
  }

  public String formatFooter(RssRun run)
  {
    if (footer == null)
    {
      return "";
    }
    else
    {
      return replaceTokens(footer, run);
    }
  }

  /**
   * Replaces %R, %A, %N, %L, %B, %E, %D and %V one after another in that order, so text inserted
   * for an earlier token is scanned by later replacements. With a null run the text comes back
   * unchanged. %A and %N stay in place when the run has no alternative, and %N also stays when the
   * alternative has no system.
   */
  public String replaceTokens(String text, RssRun run)
  {
    if (run == null)
    {
      return text;
    }

    String textResult = text;
    textResult = RMAIO.replace(textResult, "%R", run.getName()); // RunName
    String textAlt, textSys;
    RssAlt theAlt = run.getAlternative();
    if (theAlt != null)
    {
      // remove the prefix if it exists
      textAlt = theAlt.getName();
      // Only text after the first colon is kept, for example abc:Base gives Base; a name without a
      // colon is used whole.
      if (textAlt.indexOf(":") >= 0)
      {
        textAlt = textAlt.substring(textAlt.indexOf(":") + 1);
      }

      textResult = RMAIO.replace(textResult, "%A", textAlt); // AlternativeName

      RssSystem theSys = theAlt.getSystem();
      if (theSys != null)
      {
        // remove the prefix if it exists
        textSys = theSys.getName();
        if (textSys.indexOf(":") >= 0)
        {
          textSys = textSys.substring(textSys.indexOf(":") + 1);
        }

        textResult = RMAIO.replace(textResult, "%N", textSys); // SystemName
      }
    }

    // The beginning-of-day setting is made on this new RunTimeWindow, not on the object the run
    // returns.
    RunTimeWindow rw = new RunTimeWindow(run.getRunTimeWindow());
    rw.setShowTimeAsBeginningOfDay(true);
    textResult = RMAIO.replace(textResult, "%L", rw.getLookbackTimeString()); // RunLookback
    textResult = RMAIO.replace(textResult, "%B", rw.getStartTimeString()); // RunStartTime
    textResult = RMAIO.replace(textResult, "%E", rw.getEndTimeString()); // RunEndTime
    textResult = RMAIO.replace(textResult, "%D", new Date().toString()); // DateTime
    String[] version = RMAIO.getVersionStamp();
    // When the version stamp or its first entry is null, the token becomes "not available";
    // otherwise the first two entries are joined with a comma.
    if (version == null || version[0] == null)
    {
      textResult = RMAIO.replace(textResult, "%V", "not available"); // VersionNumber
    }
    else
    {
      textResult = RMAIO.replace(textResult, "%V", version[0] + ", " + version[1]); // VersionNumber
    }

    return textResult;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public Font getFooterFont()
  {
    return footerFont;
  }

  public void setFooterFont(Font footerFont)
  {
    this.footerFont = footerFont;
  }

  public Font getHeaderFont()
  {
    return headerFont;
  }

  public void setHeaderFont(Font headerFont)
  {
    this.headerFont = headerFont;
  }

  public Font getTitleFont()
  {
    return titleFont;
  }

  public void setTitleFont(Font titleFont)
  {
    this.titleFont = titleFont;
  }

  //
  // reading and writing for reports
  //
  public void writeHeaderFooter(BufferedWriter fp, int indent)
  {
    String prefix = RMAIO.fillString(indent, ' ').toString();
    RMAIO.fout(fp, prefix + "HeaderFooterBegin");

    // StringTokenizer skips empty pieces, so blank lines are lost: a title a\n\nb is written as
    // two Title lines and reads back as a\nb.
    StringTokenizer st = new StringTokenizer(getTitle(), "\n");
    while (st.hasMoreTokens())
    {
      RMAIO.fout(fp, prefix + " Title=" + st.nextToken());
    }
    st = new StringTokenizer(getHeader(), "\n");
    while (st.hasMoreTokens())
    {
      RMAIO.fout(fp, prefix + " Header=" + st.nextToken());
    }
    st = new StringTokenizer(getFooter(), "\n");
    while (st.hasMoreTokens())
    {
      RMAIO.fout(fp, prefix + " Footer=" + st.nextToken());
    }
    // Fonts are written only when set, through RMAUtil.getFontString, and read back with
    // Font.decode.
    if (titleFont != null)
    {
      RMAIO.fout(fp, prefix + " TitleFont=" + RMAUtil.getFontString(titleFont));
    }
    if (headerFont != null)
    {
      RMAIO.fout(fp, prefix + " HeaderFont=" + RMAUtil.getFontString(headerFont));
    }
    if (footerFont != null)
    {
      RMAIO.fout(fp, prefix + " FooterFont=" + RMAUtil.getFontString(footerFont));
    }

    RMAIO.fout(fp, prefix + "HeaderFooterEnd");
  }

  /**
   * Reads until HeaderFooterEnd or end of stream. The three text fields are reset to empty first,
   * so each repeated Title, Header or Footer line appends to what this block already gave. Fonts
   * are not reset and keep their values when the block has no font line.
   */
  public void readHeaderFooter(BufferedReader fp)
          throws IOException
  {
    String strLine;
    String type;
    String param;
    String tmpParam;

    title = "";
    header = "";
    footer = "";
    while (null != (strLine = fp.readLine()))
    {
      type = RMAIO.getType(strLine, "=");
      if ("HeaderFooterEnd".equalsIgnoreCase(type))
      {
        break;
      }
      param = RMAIO.getParam(strLine, "=");

      if ("Title".equalsIgnoreCase(type))
      {
        // An empty current value marks the first line for this key, so no leading newline is
        // added.
        tmpParam = getTitle();
        if (tmpParam.length() == 0)
        {
          setTitle(param);
        }
        else
        {
          setTitle(tmpParam + "\n" + param);
        }
      }
      else if ("Header".equalsIgnoreCase(type))
      {
        tmpParam = getHeader();
        if (tmpParam.length() == 0)
        {
          setHeader(param);
        }
        else
        {
          setHeader(tmpParam + "\n" + param);
        }
      }
      else if ("Footer".equalsIgnoreCase(type))
      {
        tmpParam = getFooter();
        if (tmpParam.length() == 0)
        {
          setFooter(param);
        }
        else
        {
          setFooter(tmpParam + "\n" + param);
        }
      }
      else if ("TitleFont".equalsIgnoreCase(type))
      {
        titleFont = Font.decode(param);
      }
      else if ("HeaderFont".equalsIgnoreCase(type))
      {
        headerFont = Font.decode(param);
      }
      else if ("FooterFont".equalsIgnoreCase(type))
      {
        footerFont = Font.decode(param);
      }
    }
  }

  /**
   * Shallow copy: the clone shares the Font objects with the original, and the text fields are
   * Strings.
   */
  @Override
  public Object clone()
  {
    UserReportHeaderFooter obj = null;
    
    try
    {
      obj = (UserReportHeaderFooter) super.clone();
    }
    catch (CloneNotSupportedException ex)
    {
      System.out.println("clone: Error:"+ex);
    }
    
    return obj;
  }
}
