// Stand-in for the maker's rma.util.KeyValuePair: a key and its value.
package rma.util;

import java.io.Serializable;

public class KeyValuePair<K, V> implements Serializable {
    private final K _key;
    private final V _value;

    public KeyValuePair(K key, V value) {
        _key = key;
        _value = value;
    }

    public K getKey() {
        return _key;
    }

    public V getValue() {
        return _value;
    }

    @Override
    public String toString() {
        return String.valueOf(_key);
    }
}
