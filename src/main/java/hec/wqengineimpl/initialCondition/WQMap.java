/*
 * Wraps a map so that Jackson writes and reads it as a list of key/value entries tagged with a
 * registered type name, while callers use the wrapped map through delegating methods. Type ids
 * come from TypeResolver, which finds this class through the nested Resolver registration.
 */
package hec.wqengineimpl.initialCondition;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.jackson.Entry;
import hec.wqenginecore.jackson.TypeResolver;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import rma.services.annotations.ServiceProvider;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQMap<K, V> {
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration {
        public Resolver() {
            super(WQMap.class);
        }
    }

    /**
     * Hidden from Jackson; its contents are serialized only through getEntries and setEntries.
     */
    @JsonIgnore
    private final Map<K, V> _map;

    public WQMap() {
        // The default LinkedHashMap keeps insertion order, so entries serialize in the order they
        // were put.
        this(new LinkedHashMap<>());
    }

    /**
     * The given map is stored as is, so later changes through either reference are seen by both.
     */
    public WQMap(Map<K, V> theMap) {
        this._map = theMap;
    }

    public List<Entry<K, V>> getEntries() {
        return Entry.fromMapEntries(_map.entrySet());
    }

    public void setEntries(Collection<Entry<K, V>> entries) {
        Entry.setEntries(_map, entries);
    }

    public Map<K, V> map() {
        return _map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance never equals a plain WQMap even
        // when the contents are the same.
        if (o == null || getClass() != o.getClass()) return false;
        WQMap<?, ?> wqMap = (WQMap<?, ?>) o;
        return Objects.equals(_map, wqMap._map);
    }

    @Override
    public int hashCode() {
        return _map != null ? _map.hashCode() : 0;
    }

    public void put(K constituentId, V source) {
        _map.put(constituentId, source);
    }

    public void putAll(WQMap<K, V> otherWQMap) {
        // A null argument is ignored rather than throwing, in both putAll overloads.
        if (otherWQMap != null) {
            putAll(otherWQMap.map());
        }
    }

    public void putAll(Map<K, V> otherMap) {
        if( otherMap != null) {
            _map.putAll(otherMap);
        }
    }

    public V get(K constituentId) {
        return _map.get(constituentId);
    }

    public void remove(K constituentId) {
        _map.remove(constituentId);
    }

    public V computeIfAbsent(K constituentId, Function<? super K, ? extends V> mappingFunction) {
        return _map.computeIfAbsent(constituentId, mappingFunction);
    }

    @JsonIgnore()
    public void clear() {
        _map.clear();
    }

    /**
     * Returns the live key view, so removing a key through it changes this map.
     */
    public Collection<K> keySet() {
        return _map.keySet();
    }

    public Set<Map.Entry<K, V>> entrySet() {
        return _map.entrySet();
    }

    /**
     * Ignored so that Jackson does not emit an "empty" property from this is-getter.
     */
    @JsonIgnore()
    public boolean isEmpty() {
        return _map.isEmpty();
    }
}
