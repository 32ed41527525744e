/*
 * Names the kinds of parameter value and converts them to and from their labels, with Jackson
 * writing each constant as its label and reading a label back through fromString.
 */
package hec.wqenginecore.parameter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum WQParameterType {
    Value(Fields.VALUE), Table(Fields.TABLE), TimeSeries(Fields.TIME_SERIES);

    private final String _type;

    WQParameterType(String type){
        _type = type;
    }

    @JsonValue
    public String toString(){
        return _type;
    }

    @JsonCreator
    public static WQParameterType fromString(String value){
        // Only the exact label matches, so "Time Series" gives TimeSeries, while "TimeSeries" or
        // "value" is rejected.
        for(WQParameterType type : values()){
            if(type._type.equals(value)){
                return type;
            }
        }

        // A null value never equals a label, so it also ends here.
        throw new IllegalArgumentException("Invalid WQParameterType: "+value);
    }
    /**
     * Holds the label strings as public constants so other code can refer to the exact spellings,
     * and its private constructor throws so the holder is never instantiated.
     */
    public static class Fields{
        public static final String VALUE = "Value";
        public static final String TABLE = "Table";
        public static final String TIME_SERIES = "Time Series";

        private Fields(){
            throw new AssertionError("Instantiating utility class...");
        }
    }
}
