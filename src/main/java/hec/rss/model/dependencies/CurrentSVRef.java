/*
 * Refers to the state variable bound to currentVariable in a script's environment. Two references
 * are equal when they wrap equal state variables, null included, and toString gives the script
 * name rather than the variable.
 */
package hec.rss.model.dependencies;

import hec.rss.model.StateVariable;

import java.util.Objects;

public class CurrentSVRef implements StateVariableRef {

    private final StateVariable stateVariable;


    public CurrentSVRef(StateVariable stateVariable) {
        this.stateVariable = stateVariable;
    }


    @Override
    public StateVariable getStateVariable() {
        return stateVariable;
    }

    @Override
    public String toString() {
        return  "currentVariable";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CurrentSVRef that = (CurrentSVRef) o;
        return Objects.equals(stateVariable, that.stateVariable);
    }

    @Override
    public int hashCode() {
        return Objects.hash(stateVariable);
    }
}
