// Stand-in for the maker's plot library: a glyph of a plot was clicked.
package hec.gfx2d;

import java.util.EventObject;

public class ObjectSelectionEvent extends EventObject {
    public ObjectSelectionEvent(Object source) {
        super(source);
    }
}
