/*
 * Wraps a StateVariableRef as a time-series reference and looks each value up through the
 * referenced state variable only when asked. Every accessor goes through getStateVariable, so a
 * null reference or an unresolved variable gives null rather than an exception. The RssSystem
 * arguments are not used by this class's lookups. Equality and hashing depend only on the wrapped
 * reference, so two instances that wrap equal references can stand in for each other as map keys.
 */
package hec.rss.model.dependencies;

import hec.clientapp.model.TSRecordProxy;
import hec.model.TSRecord;
import hec.rss.model.RssModelVariableConstants;
import hec.rss.model.RssSystem;
import hec.rss.model.RssTSLocationObject;
import hec.rss.model.StateVariable;

import java.util.Objects;

public class StateVariableTsRef implements TsRef {

    /**
     * Type label that getType returns for every instance, including subclasses, since none of them
     * shown override getType.
     */
    public static final String TYPE = "State Variable";
    /**
     * Protected so the local-series subclass can reach the same variable. It may be null, and
     * setStateVarRef can replace it after construction.
     */
    protected StateVariableRef stateVarRef;

    public StateVariableTsRef(StateVariableRef stateVarRef) {
        this.stateVarRef = stateVarRef;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        // With a null reference the hash is 33 * 1 + 0 = 33.
        hash = 33 * hash + Objects.hashCode(this.stateVarRef);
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
        // Comparing exact classes keeps this from equalling a subclass instance, such as a
        // local-series reference, even when both wrap the same reference.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final StateVariableTsRef other = (StateVariableTsRef) obj;
        if (!Objects.equals(this.stateVarRef, other.stateVarRef)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return stateVarRef + ".getTimeSeries()";
    }

    @Override
    public TSRecordProxy getTsRecordProxy(RssSystem rssSystem) {
        TSRecordProxy tSRecordProxy = null;
        RssTSLocationObject rssTSLocationObject;
        if ( (rssTSLocationObject = getStateVariable() ) != null) {
            tSRecordProxy = rssTSLocationObject.getTSRecordProxy(RssModelVariableConstants.VID_STATE_VAR);
        }
        return tSRecordProxy;
    }

    @Override
    public TSRecord getTsRecord(RssSystem rssSystem) {
        TSRecord record = null;
        StateVariable stateVar;
        if ((stateVar = getStateVariable()) != null) {
            record = stateVar.getTimeSeries();
        }
        return record;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String getName() {
        String name = null;
        StateVariable stateVar;
        if ((stateVar = getStateVariable()) != null) {
            name = stateVar.getName();
        }
        return name;
    }

    private StateVariable getStateVariable() {
        StateVariable stateVar = null;
        if (stateVarRef != null) {
            stateVar = stateVarRef.getStateVariable();
        }
        return stateVar;
    }

    @Override
    public String getParamName(RssSystem rssSystem) {
        String paramName = null;
        StateVariable stateVar;
        if ((stateVar = getStateVariable()) != null) {
            paramName = stateVar.getParamName();
        }
        return paramName;
    }

    public void setStateVarRef(StateVariableRef stateVarRef) {
        this.stateVarRef = stateVarRef;
    }

}
