/*
 * Holds the data for one reservoir table row: the reservoir, its candidate storage zones, the
 * chosen zone and a parameter value. These are exposed through plain getters and setters that do
 * no checking.
 */
package hec.rss.client;

import hec.data.ParamDouble;
import hec.rss.model.ReservoirElement;
import hec.rss.model.StorageZone;

import java.util.Vector;

/**
 * Holds a reservoir, its storage zones, a selected zone and a parameter value.
 */
public class ReverseReservoirTableRowItem {

    private ReservoirElement element;
    private StorageZone zone;
    private Vector<StorageZone> zones;
    private ParamDouble param;

    /**
     * Every argument is stored as given, so the zones vector is shared with the caller and not
     * copied.
     */
    ReverseReservoirTableRowItem(ReservoirElement element, Vector<StorageZone> zones, StorageZone zone, ParamDouble param) {
        this.zones = zones;
        this.element = element;
        this.zone = zone;
        this.param = param;
    }

    public void setZones(Vector<StorageZone> z) {
        zones = z;
    }

    public Vector<StorageZone> getZones() {
        return zones;
    }

    public void setElement(ReservoirElement r) {
        element = r;
    }

    public ReservoirElement getElement() {
        return element;
    }

    public void setZone(StorageZone z) {
        zone = z;
    }

    public StorageZone getZone() {
        return zone;
    }

    public void setParam(ParamDouble p) {
        param = p;
    }

    public ParamDouble getParam() {
        return param;
    }

}
