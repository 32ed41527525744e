/*
 * Turns a JSON string into Units by passing the name to the Units constructor. A rejected name
 * goes to Jackson's problem handling rather than escaping as DataSetIllegalArgumentException.
 */
package hec.wqenginecore.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import hec.data.DataSetIllegalArgumentException;
import hec.data.Units;

import java.io.IOException;

/**
 * Reads units from their name; an unknown name fails the read.
 */
public class UnitsDeserializer extends StdDeserializer<Units> {
    public UnitsDeserializer() {
        super(Units.class);
    }

    @Override
    public Units deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        String name = p.getValueAsString();
        try {
            return new Units(name);
        } catch (DataSetIllegalArgumentException e) {
            // handleWeirdStringValue lets registered problem handlers supply a value. If none
            // does, it throws an exception carrying the Units message, and the read fails.
            return (Units) ctxt.handleWeirdStringValue(Units.class, name, e.getMessage());
        }
    }
}
