/*
 * A state-variable series reference narrowed to one named local series of that variable. It
 * overrides the proxy lookup, the text form and equality so that they include the series name.
 * getTsRecord, getName and getParamName come unchanged from the parent, so they describe the
 * variable's getTimeSeries record, its name and its parameter name rather than the local series.
 */
package hec.rss.model.dependencies.matchers;

import hec.clientapp.model.TSRecordProxy;
import hec.model.TSRecord;
import hec.rss.model.RssSystem;
import hec.rss.model.StateVariable;
import hec.rss.model.dependencies.StateVariableRef;
import hec.rss.model.dependencies.StateVariableTsRef;

import java.util.Objects;

public class StateVariableLocalTsRef extends StateVariableTsRef {

    private final String seriesName;

    public StateVariableLocalTsRef(StateVariableRef stateVarRef, String seriesName) {
        super(stateVarRef);
        this.seriesName = seriesName;
    }

    @Override
    public TSRecordProxy getTsRecordProxy(RssSystem rssSystem) {
        TSRecordProxy tSRecordProxy = null;
        // Without a system the result is null. Otherwise the local record is fetched by series
        // name, and its name and variable id are turned into a proxy through the system.
        if (rssSystem != null) {
            StateVariable stateVar = stateVarRef.getStateVariable();
            TSRecord record = stateVar.localTimeSeriesGet(seriesName);
            tSRecordProxy = rssSystem.getTSRecordProxy(record.getName(), record.getVariableId());
        }
        return tSRecordProxy;
    }

    @Override
    public String toString() {
        return stateVarRef + ".localTimeSeriesGet(" + seriesName + ")";
    }

    @Override
    public int hashCode() {
        // The series name and the wrapped reference both feed the hash, to match equals, which
        // compares both.
        int hash = 5;
        hash = 11 * hash + Objects.hashCode(this.seriesName);
        hash = 11 * hash + Objects.hashCode(this.stateVarRef);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // The exact class checks in both classes keep a local reference from equalling a plain
        // state-variable reference on the same variable.
        final StateVariableLocalTsRef other = (StateVariableLocalTsRef) obj;
        if (!Objects.equals(this.stateVarRef, other.stateVarRef)) {
            return false;
        }
        if (!Objects.equals(this.seriesName, other.seriesName)) {
            return false;
        }
        return true;
    }
}
