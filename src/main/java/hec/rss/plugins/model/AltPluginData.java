package hec.rss.plugins.model;

import hec.heclib.util.HecTime;
import hec.rss.compute.PriroVanComputeLauncher;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.model.reports.AlternativeInputReport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;

/**
 * A plug-in's data on an alternative: read and written in the alternative's file between its
 * "PlugIn:type" and "PlugInEnd" lines, and, when its compute is on, the compute of the runs of
 * that alternative.
 */
public interface AltPluginData extends Cloneable
{
    String getType();

    void setType(String type);

    void setAlt(RssAlt alt);

    void read(BufferedReader reader);

    void write(BufferedWriter writer);

    AltPluginData clone() throws CloneNotSupportedException;

    boolean useCompute();

    void setUseCompute(boolean useCompute);

    int compute(RssRun run);

    boolean writeReport(BufferedWriter writer, RssRun run) throws IOException;

    Vector getTSInputData(RssAlt alt, HecTime startTime);

    List<String> getCollectionNumbers(RssAlt alt, HecTime startTime);

    void outputReport(AlternativeInputReport report, Element element);

    PriroVanComputeLauncher getComputeLauncher();

    Vector getActiveTSProxies(Vector tsProxies, int type);
}
