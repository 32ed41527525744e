// Stand-in for the maker's map library: which layer selection row class goes with which glyph class.
package hec.map;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class LayerSelectionFactory {
    private static final Map<String, String> MAPPINGS = new HashMap<>();

    private LayerSelectionFactory() {
    }

    public static void addMapping(String glyphClass, String selectionClass) {
        MAPPINGS.put(glyphClass, selectionClass);
    }

    /** The row for the glyph (a plain one when no class is mapped). */
    static ManagerGlyphSelection create(JLayerSelectionParent parent, JFrame frame, MapPanel panel, MapGlyph glyph) {
        String cls = MAPPINGS.get(glyph.getClass().getName());
        if (cls != null) {
            try {
                return (ManagerGlyphSelection) Class.forName(cls)
                        .getConstructor(JLayerSelectionParent.class, JFrame.class, MapPanel.class, MapGlyph.class)
                        .newInstance(parent, frame, panel, glyph);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot make " + cls, e);
            }
        }
        return new ManagerGlyphSelection(parent, frame, panel, glyph, null);
    }
}
