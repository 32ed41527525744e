package hec.wqenginecore.jackson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * One key and value of a map, so that a map whose keys are objects is written to JSON as a list of
 * {"key": ..., "value": ...} objects.
 */
public class Entry<K, V> {
    private K _key;
    private V _value;

    public Entry() {
    }

    public Entry(K key, V value) {
        _key = key;
        _value = value;
    }

    public K getKey() {
        return _key;
    }

    public void setKey(K key) {
        _key = key;
    }

    public V getValue() {
        return _value;
    }

    public void setValue(V value) {
        _value = value;
    }

    public static <K, V> List<Entry<K, V>> fromMapEntries(Collection<Map.Entry<K, V>> mapEntries) {
        List<Entry<K, V>> entries = new ArrayList<>();
        for (Map.Entry<K, V> mapEntry : mapEntries) {
            entries.add(new Entry<>(mapEntry.getKey(), mapEntry.getValue()));
        }
        return entries;
    }

    public static <K, V> List<Entry<K, V>> fromMap(Map<K, V> map) {
        return fromMapEntries(map.entrySet());
    }

    /**
     * Replaces the map's contents with the entries; null leaves it empty.
     */
    public static <K, V> void setEntries(Map<K, V> map, Collection<Entry<K, V>> entries) {
        map.clear();
        if (entries != null) {
            for (Entry<K, V> entry : entries) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
