/*
 * Maps short string type ids to Java classes for Jackson's polymorphic type handling, filling both
 * lookup maps once in the constructor from every TypeResolverRegistration that ServiceLoader
 * finds. Jackson passes the declared base type to init, then asks idFromValue for an id when
 * writing and typeFromId for a subtype when reading. The shown methods only read the maps after
 * construction. BaseRegistration builds a registration from a class and its simple name.
 */
package hec.wqenginecore.jackson;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.impl.TypeIdResolverBase;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

public class TypeResolver extends TypeIdResolverBase {
    Map<String, Class<?>> _idToTypeMap = new HashMap<>();
    Map<Class<?>, String> _typeToId = new HashMap<>();

    JavaType _superType;

    public TypeResolver() {
        // use Java ServiceLoader to register type ids
        ServiceLoader<TypeResolverRegistration> loader = ServiceLoader.load(TypeResolverRegistration.class);
        Iterator<TypeResolverRegistration> it = loader.iterator();

        while (it.hasNext()) {
            TypeResolverRegistration r = it.next();

            // A repeated id keeps only the last registered class here, while _typeToId keeps every
            // class, so two classes both registered as Foo both serialize as Foo but Foo reads
            // back as the later one.
            _idToTypeMap.put(r.getTypeId(), r.getTypeClass());
            _typeToId.put(r.getTypeClass(), r.getTypeId());
        }
    }

    @Override
    public void init(JavaType bt) {
        // typeFromId specializes from this base type, so init must run before any read.
        _superType = bt;
    }

    @Override
    public String idFromValue(Object o) {
        // The lookup uses the exact runtime class, so a subclass of a registered class gets no id
        // unless it is registered itself.
        return idFromValueAndType(o, o.getClass());
    }

    @Override
    public String idFromValueAndType(Object o, Class<?> aClass) {
        return _typeToId.get(aClass);
    }

    @Override
    public JsonTypeInfo.Id getMechanism() {
        return JsonTypeInfo.Id.NAME;
    }

    @Override
    public JavaType typeFromId(DatabindContext context, String id) throws IOException {
        Class<?> subType = _idToTypeMap.get(id);
        return context.constructSpecializedType(_superType, subType);
    }

    public boolean containsTypeId(String typeId) {
        return _idToTypeMap.containsKey(typeId);
    }

    public boolean containsTypeIds(Collection<String> typeIds) {
        // An empty collection gives true.
        return _idToTypeMap.keySet().containsAll(typeIds);
    }

    public boolean containsType(Class<?> clazz) {
        return _typeToId.containsKey(clazz);
    }

    public Class<?> getType(String id) {
        return _idToTypeMap.get(id);
    }

    public String getTypeId(Class<?> clazz) {
        return _typeToId.get(clazz);
    }

    public interface TypeResolverRegistration {
        Class<?> getTypeClass();
        String getTypeId();
    }

    public static abstract class BaseRegistration implements TypeResolverRegistration {
        private Class<?> _class;

        protected BaseRegistration() {
            // by default, the enclosing class is assumed to be the target type
            _class = this.getClass().getEnclosingClass();
        }

        protected BaseRegistration(Class<?> clazz) {
            _class = clazz;
        }

        protected void setClass(Class<?> clazz) {
            _class = clazz;
        }

        @Override
        public Class<?> getTypeClass() {
            return _class;
        }

        @Override
        public String getTypeId() {
            // The id drops the package, so pkg.Foo becomes Foo, and same-named classes in
            // different packages would share an id.
            return _class.getSimpleName();
        }
    }
}
