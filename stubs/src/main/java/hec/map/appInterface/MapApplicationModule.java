// Stand-in for the maker's map library: an application module that acts on objects picked on the map.
package hec.map.appInterface;

import java.util.List;

import hec.appInterface.ApplicationModule;
import hec.lang.NamedType;
import hec.map.LocalPt;
import hec.map.MapGlyph;

public interface MapApplicationModule extends ApplicationModule {
    /** Shows the object's popup menu at the point; false when the module has none. */
    boolean objectPopupMenu(NamedType object, LocalPt point);

    /** Opens the object; false when the module does nothing with it. */
    boolean objectDoubleClick(NamedType object, LocalPt point);

    /**
     * Whether the user may edit the layer's data in this module (holds its write lock); modules
     * without locking let every layer be edited.
     */
    default boolean hasWriteLock(MapGlyph glyph) {
        return true;
    }

    /** The popup menu for several objects: that of the first. */
    default boolean objectPopupMenu(NamedType[] objects, LocalPt point) {
        return objects != null && objects.length > 0 && objectPopupMenu(objects[0], point);
    }

    /** The popup menu for several selections (MapGlyph.Selection or NamedType): that of the first. */
    default boolean objectPopupMenu(List<?> selections, LocalPt point) {
        if (selections == null || selections.isEmpty()) {
            return false;
        }
        Object first = selections.get(0);
        Object o = first instanceof MapGlyph.Selection ? ((MapGlyph.Selection) first).object : first;
        return o instanceof NamedType && objectPopupMenu((NamedType) o, point);
    }
}
