/*
 * Adapts a ReservoirElement to the vertical datum settings provider interface. The name and
 * settings calls delegate straight to the wrapped reservoir, and the location type is always the
 * fixed text "Reservoir".
 */
package hec.rss.client;

import hec.rss.client.datum.VerticalDatumSettingsProvider;
import hec.rss.model.ReservoirElement;
import hec.rss.model.VerticalDatumSettings;

/**
 * Adapter class for connecting the reservoir to the vertical datum settings dialog 
 */
public class ReservoirElementVerticalDatumSettingsProvider implements VerticalDatumSettingsProvider
{
    /**
     * Set once in the constructor; every method reads or writes through it, so edits land on this
     * reservoir.
     */
    private final ReservoirElement reservoir;
    
    
    public ReservoirElementVerticalDatumSettingsProvider(ReservoirElement reservoir)
    {
        this.reservoir = reservoir;
    }
    
    @Override
    public String getLocationName()
    {
        return reservoir.getName();
    }
    
    @Override
    public String getLocationTypeName()
    {
        return "Reservoir";
    }
    
    @Override
    public void setVerticalDatumSettings(VerticalDatumSettings settings)
    {
        reservoir.setVerticalDatumSettings(settings);
    }
    
    @Override
    public VerticalDatumSettings getVerticalDatumSettings()
    {
        return reservoir.getVerticalDatumSettings();
    }
}
