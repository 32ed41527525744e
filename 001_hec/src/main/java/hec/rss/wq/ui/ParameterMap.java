package hec.rss.wq.ui;

import java.util.HashMap;

/**
 * Values handed to data sources when they are read (the time window of the run, the WQ time,
 * station data), each stored under a typed key.
 */
public class ParameterMap extends HashMap<Object, Object> {

    /**
     * A key whose type says what is stored under it; keys compare by identity.
     */
    public static class Id<T> {
    }

    public <T> T getParameter(Id<T> id) {
        return (T) get(id);
    }

    public <T> T getValue(Id<T> id) {
        return getParameter(id);
    }

    public <T> void setParameter(Id<T> id, T value) {
        put(id, value);
    }

    public <T> void putParameter(Id<T> id, T value) {
        put(id, value);
    }
}
