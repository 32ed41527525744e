package hec.wqenginecore;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Names a state variable of the reservoir network by its name and index; a parameter can take its
 * time series from one.
 */
public class StateVariableIdentifier {
    private final String _name;
    private final int _index;

    @JsonCreator
    public StateVariableIdentifier(@JsonProperty("name") String name, @JsonProperty("index") int index) {
        _name = name;
        _index = index;
    }

    public String getName() {
        return _name;
    }

    public int getIndex() {
        return _index;
    }

    @Override
    public String toString() {
        return _name;
    }
}
