/*
 * Writes Units as a plain JSON string of its toString text, which UnitsDeserializer passes back to
 * the Units constructor.
 */
package hec.wqenginecore.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import hec.data.Units;

import java.io.IOException;

/**
 * Writes units as their name, e.g. "cfs".
 */
public class UnitsSerializer extends StdSerializer<Units> {
    public UnitsSerializer() {
        super(Units.class);
    }

    @Override
    public void serialize(Units units, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeString(units.toString());
    }
}
