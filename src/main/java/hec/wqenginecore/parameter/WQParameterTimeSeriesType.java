/*
 * Names the time-series kinds and converts them to and from their labels, with Jackson writing
 * each constant as its label and reading a label back through fromString.
 */
package hec.wqenginecore.parameter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum WQParameterTimeSeriesType {
    DSS(Fields.DSS),
    StateVariable(Fields.STATE_VARIABLE);


    private final String _name;

    WQParameterTimeSeriesType(String name){
        _name = name;
    }

    @JsonValue
    public String toString(){
        return _name;
    }

    @JsonCreator
    public static WQParameterTimeSeriesType fromString(String value){
        for(WQParameterTimeSeriesType type : values()){
            if(type._name.equals(value)){
                return type;
            }
        }

        // Any unmatched value, including null, ends here instead of giving null.
        throw new IllegalArgumentException("Invalid WQParameterTimeSeriesType: "+value);
    }

    public static class Fields{
        public static final String DSS = "DSS";
        public static final String STATE_VARIABLE = "State Variable";

        /**
         * Throwing here stops instantiation even through reflection.
         */
        private Fields(){
            throw new AssertionError("Instantiating utility class...");
        }
    }
}
