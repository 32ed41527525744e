/*
 * Adapts a junction element to the vertical datum settings provider interface. The location name
 * comes from the element, and the type name is always "Junction". Datum settings are read and
 * written on the Junction obtained from the element's getFunction() result; a ClassCastException
 * occurs if the element is not an Element or its function is not a Junction.
 */
package hec.rss.client;

import hec.rss.client.datum.VerticalDatumSettingsProvider;
import hec.rss.model.Element;
import hec.rss.model.Junction;
import hec.rss.model.JunctionElement;
import hec.rss.model.VerticalDatumSettings;

public class JunctionElementVerticalDatumSettingsProvider implements VerticalDatumSettingsProvider {
    private final JunctionElement junctionElement;

    public JunctionElementVerticalDatumSettingsProvider(JunctionElement junctionElement) {
        this.junctionElement = junctionElement;
    }

    @Override
    public String getLocationName() {
        return junctionElement.getName();
    }

    @Override
    public String getLocationTypeName() {
        return "Junction";
    }

    @Override
    public void setVerticalDatumSettings(VerticalDatumSettings verticalDatumSettings) {
        ((Junction) ((Element) junctionElement).getFunction()).setVerticalDatumSettings(verticalDatumSettings);
    }

    @Override
    public VerticalDatumSettings getVerticalDatumSettings() {
        return ((Junction) ((Element) junctionElement).getFunction()).getVerticalDatumSettings();
    }
}
