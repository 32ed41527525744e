/*
 * Keeps a plug-in section that no installed plug-in recognises, line by line. read copies every
 * line up to the end marker and picks up the Compute flag on the way; write puts back the header,
 * the kept lines and the end marker. The only line write may change is the Compute line, which is
 * rewritten when the flag was changed after reading. Its compute does nothing and returns 1, a
 * non-zero result, and its report and input queries return false, null or nothing.
 */
package hec.rss.plugins.model;

import hec.heclib.util.HecTime;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.model.reports.AlternativeInputReport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;

import rma.util.RMAIO;

/**
 * Holds the data of a plug-in type that no installed plug-in registered: its lines are kept as
 * read and written back unchanged, so the alternative loses nothing; it cannot compute.
 */
public class MissingAltPluginData extends AbstractAltPluginData
{
    /**
     * The raw lines between the header and the end marker, neither of them included; clone gives
     * each copy its own list, so edits to one never reach the other.
     */
    private List<String> _lines = new ArrayList<>();
    private boolean _useCompute;

    public void read(BufferedReader reader)
    {
        _lines.clear();
        try
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                // The end marker is consumed but not kept, because write adds it back; if the
                // input ends without one, the loop simply stops at end of input.
                if (line.startsWith("PlugInEnd"))
                {
                    break;
                }
                if (line.startsWith("Compute:"))
                {
                    // 8 is the length of "Compute:", so "Compute: true" gives true; the line is
                    // still kept so that write can put it back in the same place.
                    _useCompute = Boolean.parseBoolean(line.substring(8).trim());
                }
                _lines.add(line);
            }
        }
        catch (IOException e)
        {
            System.out.println("MissingAltPluginData: failed to read plugin data for " + getType() + " " + e);
        }
    }

    public void write(BufferedWriter writer)
    {
        RMAIO.fout(writer, "PlugIn:" + getType());
        for (String line : _lines)
        {
            // Only a Compute line whose flag disagrees with the current setting is rebuilt, so an
            // untouched section is written back line for line as it was read.
            if (line.startsWith("Compute:") && Boolean.parseBoolean(line.substring(8).trim()) != _useCompute)
            {
                line = "Compute:" + _useCompute;
            }
            RMAIO.fout(writer, line);
        }
        RMAIO.fout(writer, "PlugInEnd");
    }

    @Override
    public MissingAltPluginData clone() throws CloneNotSupportedException
    {
        MissingAltPluginData data = (MissingAltPluginData) super.clone();
        data._lines = new ArrayList<>(_lines);
        return data;
    }

    public boolean useCompute()
    {
        return _useCompute;
    }

    public void setUseCompute(boolean useCompute)
    {
        _useCompute = useCompute;
    }

    public int compute(RssRun run)
    {
        return 1;
    }

    public boolean writeReport(BufferedWriter writer, RssRun run) throws IOException
    {
        return false;
    }

    public Vector getTSInputData(RssAlt alt, HecTime startTime)
    {
        return null;
    }

    public List<String> getCollectionNumbers(RssAlt alt, HecTime startTime)
    {
        return null;
    }

    public void outputReport(AlternativeInputReport report, Element element)
    {
    }
}
