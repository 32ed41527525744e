/*
 * Writes a ParamDouble as a flat JSON object with four number fields: value, parameterId,
 * unitSystem and precision. ParamDoubleDeserializer reads them back by the same names.
 */
package hec.wqenginecore.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import hec.data.ParamDouble;

import java.io.IOException;

/**
 * Writes a parameter value as its value, parameter id, unit system and precision.
 */
public class ParamDoubleSerializer extends StdSerializer<ParamDouble> {
    public ParamDoubleSerializer() {
        super(ParamDouble.class);
    }

    @Override
    public void serialize(ParamDouble value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeStartObject();
        // These field names must match the ones ParamDoubleDeserializer reads. Renaming one side
        // alone breaks the round trip.
        gen.writeNumberField("value", value.getValue());
        gen.writeNumberField("parameterId", value.getParameterId());
        gen.writeNumberField("unitSystem", value.getUnitSystem());
        gen.writeNumberField("precision", value.getPrecision());
        gen.writeEndObject();
    }
}
