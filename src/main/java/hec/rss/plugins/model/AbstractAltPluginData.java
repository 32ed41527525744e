package hec.rss.plugins.model;

import hec.rss.compute.PriroVanComputeLauncher;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Vector;

public abstract class AbstractAltPluginData implements AltPluginData
{
    protected RssAlt alt;
    private String type;

    public void setAlt(RssAlt alt)
    {
        this.alt = alt;
    }

    public RssAlt getAlt()
    {
        return alt;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    @Override
    public AbstractAltPluginData clone() throws CloneNotSupportedException
    {
        return (AbstractAltPluginData) super.clone();
    }

    /**
     * No launcher of its own: the run uses the default compute launcher.
     */
    public PriroVanComputeLauncher getComputeLauncher()
    {
        return null;
    }

    /**
     * Adds nothing to the run's report after the alternative's own lines.
     */
    public boolean writeReport(BufferedWriter writer, RssRun run) throws IOException
    {
        return true;
    }

    public Vector getActiveTSProxies(Vector tsProxies, int type)
    {
        return tsProxies;
    }
}
