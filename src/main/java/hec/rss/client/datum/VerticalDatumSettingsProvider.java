package hec.rss.client.datum;

import hec.rss.model.VerticalDatumSettings;

/**
 * A location whose vertical datum settings the vertical datum editors edit.
 */
public interface VerticalDatumSettingsProvider
{
    String getLocationName();

    /** The kind of location, such as "Reservoir". */
    String getLocationTypeName();

    VerticalDatumSettings getVerticalDatumSettings();

    void setVerticalDatumSettings(VerticalDatumSettings settings);
}
