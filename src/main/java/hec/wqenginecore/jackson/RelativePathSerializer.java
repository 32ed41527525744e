/*
 * Writes a Path as a JSON string: relative to a fixed absolute base when the path lies under that
 * base, and as given otherwise. ObjectMapperUtil registers it with a matching deserializer only
 * when a non-empty base path is supplied.
 */
package hec.wqenginecore.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

public class RelativePathSerializer extends StdSerializer<Path> {
    private final Path _basePath;

    public RelativePathSerializer(Path basePath) {
        super(Path.class);

        // A null or relative base fails here, so serialize can rely on an absolute base.
        if (!Objects.nonNull(basePath)) {
            throw new IllegalArgumentException("Invalid base path in RelativePathSerializer: Base Paths cannot be null");
        }
        if (!basePath.isAbsolute()) {
            throw new IllegalArgumentException("Invalid base path in RelativePathSerializer: Base Paths must be absolute");
        }
        _basePath = basePath;
    }

    @Override
    public void serialize(Path pathVariable, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        // A null path and an empty path are both written as "" rather than as JSON null.
        if (pathVariable == null || pathVariable.toString().isEmpty()) {
            jsonGenerator.writeString("");
            return;
        }

        String relativePath = pathVariable.toString();
        // With base /data/proj, /data/proj/in/a.csv is written as in/a.csv, while /other/a.csv and
        // a relative in/a.csv are written unchanged. startsWith compares whole name elements, so
        // /data/project does not count as under /data/proj.
        if (pathVariable.isAbsolute() && pathVariable.startsWith(_basePath)) {
            relativePath = _basePath.relativize(pathVariable).toString();
        }
        jsonGenerator.writeString(relativePath);
    }
}
