// Stand-in for the maker's hec.data.ParameterString: a label whose %S stands for a parameter's units.
package hec.data;

import java.io.Serializable;

public class ParameterString implements Serializable {
    private final String _format;
    private final int _paramId;

    public ParameterString(String format, int paramId) {
        _format = format;
        _paramId = paramId;
    }

    /** The label with %S replaced by the parameter's units in a unit system. */
    public String renderString(int unitSystem) {
        return _format.replace("%S", Parameter.getUnitsStringForSystem(_paramId, unitSystem));
    }

    /** The label in English units. */
    @Override
    public String toString() {
        return renderString(1);
    }
}
