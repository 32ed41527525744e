// Stand-in for the maker's dBase file library (CodeBase): the index tags a new dBase file gets (kept with the data file; no index file is written).
package codebase;

import java.util.ArrayList;
import java.util.List;

public class Tag4info {
    static final class Tag {
        final String name;
        final String expression;
        final String filter;
        final byte unique;
        final boolean descending;

        Tag(String name, String expression, String filter, byte unique, boolean descending) {
            this.name = name;
            this.expression = expression;
            this.filter = filter;
            this.unique = unique;
            this.descending = descending;
        }
    }

    final List<Tag> tags = new ArrayList<>();

    /** Adds a tag ordering the records by the expression (only those passing the filter). */
    public void add(String name, String expression, String filter, byte unique, boolean descending)
            throws Error4usage {
        if (name == null || name.isEmpty() || expression == null || expression.isEmpty()) {
            throw new Error4usage("A tag needs a name and an expression");
        }
        tags.add(new Tag(name, expression, filter, unique, descending));
    }
}
