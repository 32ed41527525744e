package hec.rss.wq.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * Values handed to data sources when they are read (the time window of the run, the WQ time,
 * station data), each stored under a typed key.
 */
public class ParameterMap {

    /**
     * A key whose type says what is stored under it; keys compare by identity.
     */
    public static class Id<T> {
    }

    private final Map<Id<?>, Object> _values = new HashMap<>();

    public <T> T get(Id<T> id) {
        return (T) _values.get(id);
    }

    public <T> void put(Id<T> id, T value) {
        _values.put(id, value);
    }

    public <T> T getParameter(Id<T> id) {
        return get(id);
    }

    public <T> T getValue(Id<T> id) {
        return get(id);
    }

    public <T> void setParameter(Id<T> id, T value) {
        put(id, value);
    }

    public <T> void putParameter(Id<T> id, T value) {
        put(id, value);
    }
}
