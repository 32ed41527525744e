/*
 * A flow element flagged as having a power plant, which hands out the power-related time series
 * proxies it holds.
 */
package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;

import java.util.Vector;

public class PowerPlantFlow extends AdjustableFlow {
    public PowerPlantFlow() {
        // Both constructors set the power-plant flag after the superclass has been constructed.
        setHasPowerPlant(true);
    }

    public PowerPlantFlow(Element element) {
        super(element);
        setHasPowerPlant(true);
    }

    @Override
    public void setupForSerialization() {
        super.setupForSerialization();
    }

    @Override
    public Vector getComputedTSRecordProxies(Vector arg) {
        // Appends to the caller's vector, creating a new one for null, and adds only the proxies
        // that exist, in the order checked.
        if (arg == null) {
            arg = new Vector();
        }
        TSRecordProxy ts;
        if ((ts = getTSRecordProxy(VID_PWR_PWRCAP)) != null) {
            arg.add(ts);
        }
        if ((ts = getTSRecordProxy(VID_PWR_ENGYGEN)) != null) {
            arg.add(ts);
        }
        if ((ts = getTSRecordProxy(VID_PWR_HDPWR)) != null) {
            arg.add(ts);
        }
        return arg;
    }
}
