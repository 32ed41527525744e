// Stand-in for the maker's dBase file library (CodeBase): the list of fields a new dBase file gets.
package codebase;

import java.util.ArrayList;
import java.util.List;

public class Field4info {
    /** One field: name (up to 10 characters), type (C, N, F, D, L), width and decimals. */
    static final class Field {
        final String name;
        final char type;
        final int length;
        final int decimals;

        Field(String name, char type, int length, int decimals) {
            this.name = name;
            this.type = type;
            this.length = length;
            this.decimals = decimals;
        }
    }

    final List<Field> fields = new ArrayList<>();

    /** Adds a field. */
    public void add(String name, char type, int length, int decimals) throws Error4usage {
        if (name == null || name.isEmpty() || name.length() > 10) {
            throw new Error4usage("Bad field name: " + name);
        }
        char t = Character.toUpperCase(type);
        if ("CNFDL".indexOf(t) < 0) {
            throw new Error4usage("Bad field type: " + type);
        }
        if (length < 1 || length > 254 || decimals < 0 || decimals >= Math.max(1, length)) {
            throw new Error4usage("Bad field width for " + name);
        }
        fields.add(new Field(name.toUpperCase(), t, length, decimals));
    }
}
