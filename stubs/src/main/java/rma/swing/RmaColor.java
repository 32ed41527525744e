// Stand-in for the maker's UI library: colors to and from strings ("r,g,b" or a color name).
package rma.swing;

import java.awt.Color;
import java.lang.reflect.Field;

public class RmaColor {
    private RmaColor() {
    }

    public static String color2String(Color c) {
        if (c == null) {
            return "";
        }
        String s = c.getRed() + "," + c.getGreen() + "," + c.getBlue();
        return c.getAlpha() == 255 ? s : s + "," + c.getAlpha();
    }

    /** Parses "r,g,b[,a]", "#rrggbb" or a java.awt.Color constant name; null when it can't. */
    public static Color parseColorString(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        s = s.trim();
        try {
            if (s.indexOf(',') > 0) {
                String[] p = s.split(",");
                int a = p.length > 3 ? Integer.parseInt(p[3].trim()) : 255;
                return new Color(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()),
                        Integer.parseInt(p[2].trim()), a);
            }
            if (s.startsWith("#")) {
                return Color.decode(s);
            }
            Field f = Color.class.getField(s);
            return (Color) f.get(null);
        } catch (RuntimeException | ReflectiveOperationException e) {
            return null;
        }
    }
}
