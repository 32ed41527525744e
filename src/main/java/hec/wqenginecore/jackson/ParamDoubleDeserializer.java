/*
 * Reads a JSON object into a ParamDouble. The whole object is read as a tree, then its value,
 * parameterId, unitSystem and precision fields are passed to the ParamDouble constructor.
 */
package hec.wqenginecore.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import hec.data.ParamDouble;

import java.io.IOException;

/**
 * Reads the parameter values ParamDoubleSerializer writes.
 */
public class ParamDoubleDeserializer extends StdDeserializer<ParamDouble> {
    public ParamDoubleDeserializer() {
        super(ParamDouble.class);
    }

    @Override
    public ParamDouble deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        JsonNode node = p.getCodec().readTree(p);
        // All four fields must be present. node.get returns null for a missing field, and calling
        // asDouble or asInt on that null throws NullPointerException.
        return new ParamDouble(node.get("value").asDouble(), node.get("parameterId").asInt(),
                node.get("unitSystem").asInt(), node.get("precision").asInt());
    }
}
