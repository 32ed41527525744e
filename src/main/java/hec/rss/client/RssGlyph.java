/*
 * Lets a glyph expose its junction data and read or replace its diversion data.
 */
package hec.rss.client;

public interface RssGlyph
{
    public void setDiversionData(RssSystemDPDiversionData dpd);
    public RssSystemDPJunctionData getJunctionData();
    public RssSystemDPDiversionData getDiversionData();

}
