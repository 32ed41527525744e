package hec.rss.model.dependencies;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.logging.Logger;

/**
 * A catalog of data objects collected via an AstVisitor
 */
public class AstCatalog {

    /**
     * Logs at FINEST the keys whose value is null when values are collected by type.
     */
    private static final Logger logger = Logger.getLogger(AstCatalog.class.getName());

    /**
     * Map of entries.
     **/
    private HashMap<Object, Object> entries = new LinkedHashMap<>();

    /**
     * Put the value in the map with the given key.
     **/
    public void put(Object key, Object value) {
        // Keys are mixed: "Name:x" strings from AstVisitor.getCatalogKey and the AST nodes
        // themselves. Putting an existing key replaces its value but keeps its first insertion
        // position.
        entries.put(key, value);
    }

    /**
     * Test whether or not the map entry associated with key has a value
     * and if it is an instance of type.
     */
    public boolean isInstanceOf(Object key, Class<?> type) {
        boolean result = false;
        Object value = entries.get(key);
        // Subclasses also match. A missing key and a key mapped to null both give false.
        if (null != value) result = type.isAssignableFrom(value.getClass());
        return result;
    }

    /**
     * Get the value associated with the key.
     */
    public Object get(Object key) {
        return entries.get(key);
    }

    /**
     * Get a collection of all the values of type in the map
     */
    public <T>Collection<T> getValuesOfType(Class<T> type) {
        // The LinkedHashSet keeps the order in which values were first put and keeps one value per
        // equals() group. A null type gives an empty collection.
        Collection<T> values = new LinkedHashSet<>();
        if (null != type) {
            for (Map.Entry<Object, Object> entry : entries.entrySet()) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                if (null != value) {
                    // this has a value, test the class
                    if (type.isAssignableFrom(value.getClass())) {
                        // This unchecked cast cannot fail, because isAssignableFrom was checked
                        // just above.
                        values.add((T) value);
                    }
                } else {
                    logger.finest("key:" + key + " had a null value.");
                }
            }
        }

        return values;
    }

}
