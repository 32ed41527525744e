package hec.wqenginecore.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Reads the paths RelativePathSerializer writes: a relative path is resolved against the base, an
 * absolute one is kept, and an empty string reads as null.
 */
public class RelativePathDeserializer extends StdDeserializer<Path> {
    private final Path _basePath;

    public RelativePathDeserializer(Path basePath) {
        super(Path.class);
        _basePath = basePath;
    }

    @Override
    public Path deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        String text = p.getValueAsString();
        if (text == null || text.isEmpty()) {
            return null;
        }
        return _basePath.resolve(text);
    }
}
