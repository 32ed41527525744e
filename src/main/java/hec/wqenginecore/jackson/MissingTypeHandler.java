package hec.wqenginecore.jackson;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.deser.DeserializationProblemHandler;
import com.fasterxml.jackson.databind.deser.ValueInstantiator;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Handles values written without type information. A value declared as an interface, such as a
 * SubDomainRef map key, is written without a type id; it is read as the one registered
 * TypeResolver type that implements the interface. The listed types are read without polymorphism:
 * when their JSON has no type id, or one that no registration knows, the declared type itself is
 * read, and read into an instance they skip their type id.
 */
public class MissingTypeHandler extends DeserializationProblemHandler {
    private final List<Class<?>> _typesToIgnore;
    private Set<Class<?>> _registeredTypes;

    public MissingTypeHandler() {
        this(null);
    }

    public MissingTypeHandler(Class<?>[] typesToIgnore) {
        _typesToIgnore = typesToIgnore == null ? Collections.emptyList() : Arrays.asList(typesToIgnore);
    }

    @Override
    public JavaType handleMissingTypeId(DeserializationContext ctxt, JavaType baseType, TypeIdResolver idResolver,
            String failureMsg) {
        return ignored(baseType);
    }

    @Override
    public JavaType handleUnknownTypeId(DeserializationContext ctxt, JavaType baseType, String subTypeId,
            TypeIdResolver idResolver, String failureMsg) {
        return ignored(baseType);
    }

    /**
     * Reads an abstract type as its only registered implementation; with none or several, Jackson
     * reports the problem.
     */
    @Override
    public Object handleMissingInstantiator(DeserializationContext ctxt, Class<?> instClass, ValueInstantiator valueInsts,
            JsonParser p, String msg) throws IOException {
        List<Class<?>> implementations = registeredTypes().stream()
                .filter(type -> instClass.isAssignableFrom(type) && !type.isInterface())
                .collect(Collectors.toList());
        if (implementations.size() != 1) {
            return NOT_HANDLED;
        }
        JavaType type = ctxt.constructType(implementations.get(0));
        return ctxt.findNonContextualValueDeserializer(type).deserialize(p, ctxt);
    }

    /**
     * A type read without polymorphism, read into an instance of it (as a manager reads its file),
     * skips the type id it was written with.
     */
    @Override
    public boolean handleUnknownProperty(DeserializationContext ctxt, JsonParser p, JsonDeserializer<?> deserializer,
            Object beanOrClass, String propertyName) throws IOException {
        Class<?> c = beanOrClass instanceof Class ? (Class<?>) beanOrClass : beanOrClass.getClass();
        JsonTypeInfo info = c.getAnnotation(JsonTypeInfo.class);
        if (info == null || !_typesToIgnore.contains(c)
                || !propertyName.equals(info.property().isEmpty() ? info.use().getDefaultPropertyName() : info.property())) {
            return false;
        }
        p.skipChildren();
        return true;
    }

    /** The declared type when it is one to ignore; null lets Jackson report the problem. */
    private JavaType ignored(JavaType baseType) {
        return _typesToIgnore.contains(baseType.getRawClass()) ? baseType : null;
    }

    private Set<Class<?>> registeredTypes() {
        if (_registeredTypes == null) {
            _registeredTypes = new TypeResolver()._typeToId.keySet();
        }
        return _registeredTypes;
    }
}
