package hec.rss.client.jfx;

/**
 * What the zones of a system storage plot are drawn in.
 */
public enum ZoneDisplayMode
{
    STORAGE, ELEV, PERCENT
}
