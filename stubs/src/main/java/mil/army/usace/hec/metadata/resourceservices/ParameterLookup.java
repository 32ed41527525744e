// Stands in for the maker's parameter lookup: the full name of a parameter id, from hec.data.Parameter.
package mil.army.usace.hec.metadata.resourceservices;

import hec.data.Parameter;

public final class ParameterLookup {
    private ParameterLookup() {
    }

    public static String getFullParamString(int parameterId) {
        return Parameter.getParamString(parameterId);
    }
}
