// Stand-in for the maker's plot library: which glyph class draws which data class.
package hec.gfx2d;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import hec.geometry.Scale;

public class G2dGlyphFactory {
    private static final Map<String, String> MAPPINGS = new HashMap<>();

    private G2dGlyphFactory() {
    }

    public static void addMapping(Class<?> dataClass, Class<?> glyphClass) {
        addMapping(dataClass.getName(), glyphClass.getName());
    }

    public static void addMapping(String dataClass, String glyphClass) {
        MAPPINGS.put(dataClass, glyphClass);
    }

    /** A glyph for the object: the mapped class of its class or a superclass, else a plain glyph. */
    static G2dGlyph createGlyph(Viewport viewport, G2dObject obj, Scale scale) {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            String glyphClass = MAPPINGS.get(c.getName());
            if (glyphClass == null) {
                continue;
            }
            try {
                for (Constructor<?> k : Class.forName(glyphClass).getConstructors()) {
                    Class<?>[] p = k.getParameterTypes();
                    if (p.length == 3 && p[0].isInstance(viewport) && p[1].isInstance(obj)
                            && p[2].isAssignableFrom(Scale.class)) {
                        return (G2dGlyph) k.newInstance(viewport, obj, scale);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot make a " + glyphClass + " for " + obj.getClass().getName(), e);
            }
        }
        if (obj instanceof TimeSeriesDataSet) {
            return new TimeSeriesGlyph(viewport, (TimeSeriesDataSet) obj, scale);
        }
        return new G2dGlyph(viewport, obj, scale);
    }
}
