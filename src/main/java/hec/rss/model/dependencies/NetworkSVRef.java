/*
 * Refers to a state variable by name within a specific RssSystem. It resolves the variable through
 * that system on each getStateVariable call and gives null when no system was given. Equality
 * includes the system as well as the name, so the same name in two different systems gives unequal
 * refs.
 */
package hec.rss.model.dependencies;

import hec.rss.model.RssSystem;
import hec.rss.model.StateVariable;

import java.util.Objects;

public class NetworkSVRef implements StateVariableRef {

    private final String stateVariableName;
    private final RssSystem system;

    public NetworkSVRef(RssSystem system, String name) {
        this.system = system;
        this.stateVariableName = name;
    }

    @Override
    public StateVariable getStateVariable() {
        StateVariable sv = null;
        if (system != null) {
            sv = this.system.getStateVariable(stateVariableName);
        }
        return sv;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        // The name is printed without quotes, for example network.getStateVariable(Storage).
        b.append("network.getStateVariable(").append(stateVariableName).append(')');
        return b.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final NetworkSVRef other = (NetworkSVRef) obj;
        if (!Objects.equals(this.stateVariableName, other.stateVariableName)) {
            return false;
        }
        return Objects.equals(this.system, other.system);
    }

    @Override
    public int hashCode() {
        int hash = Objects.hash(stateVariableName, system);
        return hash;
    }

}
