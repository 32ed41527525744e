package hec.wqengineimpl.parameter;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import hec.wqenginecore.parameter.ParameterSettingValue;

import java.io.IOException;

/**
 * Deserializes a parameter value given either as a plain double or as an object
 * whose "type" (and for time series, "timeSeriesType") selects the concrete class.
 */
public class WQParameterValueDeserializer extends JsonDeserializer<ParameterSettingValue<?>> {

    @Override
    public ParameterSettingValue<?> deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        // Reads the whole value as a tree so its fields can be inspected before the concrete class
        // is chosen; the same tree is then bound with treeToValue.
        JsonNode node = jp.getCodec().readTree(jp);
        // Any JSON number, integer or floating-point, is read as a plain double value.
        if (node.isNumber()) {
            WQParameterSettingDoubleValue param = new WQParameterSettingDoubleValue();
            param.setValue(node.doubleValue());
            return param;
        } else if (node.isObject()) {
            JsonNode typeNode = node.get("type");
            // An object without a "type" field skips the switch and gets the NEGATIVE_INFINITY
            // fallback at the end.
            if (typeNode != null) {
                String type = typeNode.asText();
                switch (type) {
                    // if we have a type node, use that to determine how we should construct.
                    case "Table":
                        return jp.getCodec().treeToValue(node, WQParameterSettingSeasonalVariationValue.class);
                    case "Time Series": {
                        JsonNode timeSeriesTypeNode = node.get("timeSeriesType");
                        if (timeSeriesTypeNode != null) {
                            String timeSeriesType = timeSeriesTypeNode.asText();
                            switch (timeSeriesType) {
                                case "DSS":
                                    return jp.getCodec().treeToValue(node, WQParameterSettingDSSValue.class);
                                case "State Variable":
                                    return jp.getCodec().treeToValue(node, WQParameterSettingStateVariableValue.class);
                                default:
                                    // TODO: At this point we've been bitten by something that was serialized
                                    // but has not had a ParameterSettingValue subclass written to handle it.
                                    // - We _could_ default to _something_
                                    // - we could just die a really quick and fatal death.
                                    throw new IOException("Unknown timeSeriesType: " + timeSeriesType
                                            + ". Likely need to update " + getClass().getSimpleName() + " to handle this type.");
                            }
                        }
                        // A time series with no "timeSeriesType" field leaves the switch here and
                        // also gets the NEGATIVE_INFINITY fallback.
                        break;
                    }
                    case "Value":
                        return jp.getCodec().treeToValue(node, WQParameterSettingDoubleValue.class);
                    // An unrecognised type fails the whole read instead of falling back.
                    default:
                        throw new IOException("Unknown type: " + type);
                }
            }
        } else {
            throw new IOException("Unexpected format for value field: " + node);
        }

        //default if all else fails.
        return new WQParameterSettingDoubleValue(Double.NEGATIVE_INFINITY);
    }


}
