package hec.wqenginecore.jackson;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.deser.DeserializationProblemHandler;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Lets the listed types be read without polymorphism: when their JSON has no type id, or one that
 * no registration knows, the declared type itself is read.
 */
public class MissingTypeHandler extends DeserializationProblemHandler {
    private final List<Class<?>> _typesToIgnore;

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

    /** The declared type when it is one to ignore; null lets Jackson report the problem. */
    private JavaType ignored(JavaType baseType) {
        return _typesToIgnore.contains(baseType.getRawClass()) ? baseType : null;
    }
}
