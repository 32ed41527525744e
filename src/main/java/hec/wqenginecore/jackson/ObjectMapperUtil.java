package hec.wqenginecore.jackson;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;

import hec.data.ParamDouble;
import hec.data.Units;
import hec.io.PairedDataContainer;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.logging.Logger;

/**
 * Factory for configured ObjectMapper instances.
 */
public class ObjectMapperUtil {

    public static final Logger logger = Logger.getLogger(ObjectMapperUtil.class.getName());

    /**
     * Private Constructor
     */
    private ObjectMapperUtil() {
    }

    /**
     * Get an new ObjectMapper.
     *
     * @return a new ObjectMapper
     */
    public static ObjectMapper getNewObjectMapper() {
        // Uses a handler with no ignored types and registers no relative-path module, so Path
        // values use the default serializer.
        return getNewObjectMapper(new MissingTypeHandler());
    }

    /**
     * Get a new ObjectMapper.
     *
     * @param basePath the base path used to relativize file paths when writing
     * @return a new ObjectMapper
     */
    public static ObjectMapper getNewObjectMapper(String basePath) {
        return getNewObjectMapper(basePath, null);
    }

    /**
     * Get a new ObjectMapper.
     *
     * @param basePath      the base path used to relativize file paths when writing
     * @param typesToIgnore classes for the types to ignore for polymorphism
     * @return a new ObjectMapper
     */
    public static ObjectMapper getNewObjectMapper(String basePath, Class<?>[] typesToIgnore) {
        MissingTypeHandler handler = new MissingTypeHandler(typesToIgnore);
        ObjectMapper mapper = getNewObjectMapper(handler);
        // A null or empty base path skips the relative-path module. A non-absolute base path
        // throws IllegalArgumentException from RelativePathSerializer.
        if (basePath != null && !basePath.isEmpty()) {
            Path basepath = Paths.get(basePath);
            Module module = buildRelativePathModule(basepath);
            mapper.registerModule(module);
        }
        return mapper;
    }

    /**
     * Builds a fresh mapper on every call. Alphabetical property order and sorted map keys keep
     * the written JSON stable between runs, so files diff cleanly.
     */
    private static ObjectMapper getNewObjectMapper(MissingTypeHandler missingTypeHandler) {

        ObjectMapper mapper = new ObjectMapper();

        // sort properties and map entries by key
        mapper.setConfig(mapper.getSerializationConfig()
                .with(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY)
                .with(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS));

        // escape non-ASCII characters
        mapper.getFactory().configure(JsonGenerator.Feature.ESCAPE_NON_ASCII, true);

        // don't add attributes that are null
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        // make the output pretty when writing
        mapper.enable(SerializationFeature.INDENT_OUTPUT);

        // use underscore in all names
        mapper.setPropertyNamingStrategy(new UnderbarNamingStrategy());

        // register modules
        List<Module> foundModules = ObjectMapper.findModules();
        mapper.registerModules(foundModules);
        // Registered after the discovered modules so its Units and ParamDouble handlers take
        // precedence over any those modules supply.
        mapper.registerModule(buildUnitsModule());

        // add unknown handler
        if (missingTypeHandler != null) {
            // Only the no-arg and String overloads reach here, and both always pass a handler; the
            // null check covers direct calls.
            mapper.addHandler(missingTypeHandler);
        }

        // customize PairedDataContainer serialization through the mixin
        mapper.addMixIn(PairedDataContainer.class, PairedDataContainerMixin.class);

        return mapper;
    }

    protected static SimpleModule buildRelativePathModule(Path basepath) {
        SimpleModule simpleModule = new SimpleModule();
        simpleModule.addSerializer(Path.class, new RelativePathSerializer(basepath));
        simpleModule.addDeserializer(Path.class, new RelativePathDeserializer(basepath));
        return simpleModule;
    }

    protected static SimpleModule buildUnitsModule() {
        SimpleModule unitsModule = new SimpleModule();
        unitsModule.addDeserializer(Units.class, new UnitsDeserializer());
        unitsModule.addSerializer(Units.class, new UnitsSerializer());
        unitsModule.addDeserializer(ParamDouble.class, new ParamDoubleDeserializer());
        unitsModule.addSerializer(ParamDouble.class, new ParamDoubleSerializer());
        return unitsModule;
    }
}
