// Stand-in for the maker's hec.lang.LongContainer: a mutable long, usable as a map key.
package hec.lang;

import java.io.Serializable;

public class LongContainer implements Serializable {
    public long _value;

    public LongContainer() {
    }

    public LongContainer(long value) {
        _value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongContainer && ((LongContainer) o)._value == _value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(_value);
    }

    @Override
    public String toString() {
        return Long.toString(_value);
    }
}
