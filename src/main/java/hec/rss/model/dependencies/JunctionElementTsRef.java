/*
 * Refers to one named local-flow time series of a junction by pairing a JunctionElementRef with a
 * series name. The record and its parameter name are resolved against the RssSystem given at call
 * time. Each lookup returns null when the system, the junction or the series is absent, rather
 * than throwing. Proxy lookup always yields null.
 */
package hec.rss.model.dependencies;

import hec.clientapp.model.TSRecordProxy;
import hec.model.TSRecord;
import hec.rss.model.JunctionElement;
import hec.rss.model.RssSystem;

import java.util.Objects;

public class JunctionElementTsRef implements TsRef {

    public static final String TYPE = "External TimeSeries Junction";
    private JunctionElementRef junctionRef;
    private String seriesName;

    public JunctionElementTsRef(JunctionElementRef junctionRef, String seriesName) {
        this.junctionRef = junctionRef;
        this.seriesName = seriesName;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String getName() {
        // Joins the junction name and the series name with a hyphen, so junction "J1" and series
        // "Local" give "J1-Local". A null series name prints as "null".
        return junctionRef.getJunctionName() + "-" + seriesName;
    }

    @Override
    public String getParamName(RssSystem system) {
        String name = null;
        JunctionElement resolve = system == null ? null : junctionRef.resolve(system);
        TSRecord localFlowTimeSeries = resolve == null ? null : resolve.getLocalFlowTimeSeries(seriesName);
        if (localFlowTimeSeries != null) {
            name = localFlowTimeSeries.getParamName();
        }
        return name;
    }

    @Override
    public TSRecord getTsRecord(RssSystem system) {
        TSRecord ts = null;
        if (system != null) {
            JunctionElement resolve = junctionRef.resolve(system);
            if (resolve != null) {
                ts = resolve.getLocalFlowTimeSeries(seriesName);
            }
        }
        return ts;
    }

    @Override
    public TSRecordProxy getTsRecordProxy(RssSystem system) {
        // junction local flow series are not looked up through proxies
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final JunctionElementTsRef other = (JunctionElementTsRef) obj;
        if (!Objects.equals(this.junctionRef, other.junctionRef)) {
            return false;
        }
        return Objects.equals(this.seriesName, other.seriesName);
    }

    @Override
    public int hashCode() {
        int hash = Objects.hash(junctionRef, seriesName);
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        // Mirrors the Python expression, for example
        // network.findJunction("J1").getLocalFlowTimeSeries("Local").
        b.append(junctionRef)
        .append('.')
        .append("getLocalFlowTimeSeries(\"")
        .append(seriesName)
        .append("\")");
        return b.toString();

    }

}
