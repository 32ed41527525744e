// Stand-in for the maker's map library: which glyph class draws which map object class (from mappings
// added here and from MapGlyphMappingProvider services).
package hec.map;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.openide.util.Lookup;

public class MapGlyphFactory {
    /** A service naming a glyph class for a map object class. */
    public interface MapGlyphMappingProvider {
        String getMapObjectInterfaceClass();

        String getMapGlyphClass();
    }

    private static final Map<String, String> MAPPINGS = new HashMap<>();

    static {
        MAPPINGS.put("hec.clientapp.model.StreamAlignment", "hec.map.streamAlignment.StreamAlignmentGlyph");
    }

    private MapGlyphFactory() {
    }

    public static void addMapping(String mapObjectClass, String glyphClass) {
        MAPPINGS.put(mapObjectClass, glyphClass);
    }

    private static String glyphClassFor(Class<?> c) {
        String g = MAPPINGS.get(c.getName());
        if (g == null) {
            for (MapGlyphMappingProvider p : Lookup.getDefault().lookupAll(MapGlyphMappingProvider.class)) {
                if (c.getName().equals(p.getMapObjectInterfaceClass())) {
                    return p.getMapGlyphClass();
                }
            }
        }
        return g;
    }

    /** Unmapped classes follow the naming rule a.b.model.X -> a.b.client.XGlyph, when that class exists. */
    private static String conventionalGlyphClass(Class<?> c) {
        String name = c.getName();
        if (!name.contains(".model.")) {
            return null;
        }
        String glyph = name.replace(".model.", ".client.") + "Glyph";
        try {
            Class.forName(glyph, false, c.getClassLoader());
            return glyph;
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /** A glyph for the object (its class's or a superclass's mapping), or null when none is mapped. */
    public static MapGlyph newMapGlyph(MapPanel panel, Object obj) {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            String glyphClass = glyphClassFor(c);
            if (glyphClass == null && c == obj.getClass()) {
                glyphClass = conventionalGlyphClass(c);
            }
            if (glyphClass == null) {
                continue;
            }
            try {
                for (Constructor<?> k : Class.forName(glyphClass).getConstructors()) {
                    Class<?>[] p = k.getParameterTypes();
                    if (p.length == 2 && p[0].isInstance(panel) && p[1].isInstance(obj)) {
                        return (MapGlyph) k.newInstance(panel, obj);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot make a " + glyphClass + " for " + obj.getClass().getName(), e);
            }
        }
        return null;
    }
}
