// Stand-in for the maker's rma.util.RMAUtil: font text and the modified state of component trees.
package rma.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;

import rma.lang.Modifiable;

public final class RMAUtil {
    private RMAUtil() {
    }

    /** A font as "name-style-size", the form Font.decode reads. */
    public static String getFontString(Font font) {
        return font.getName() + "-" + font.getStyle() + "-" + font.getSize();
    }

    /** Whether any component below the container is Modifiable and modified. */
    public static boolean isChildrenModified(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof Modifiable && ((Modifiable) c).isModified()) {
                return true;
            }
            if (c instanceof Container && isChildrenModified((Container) c)) {
                return true;
            }
        }
        return false;
    }

    /** Marks every Modifiable component below the container unmodified. */
    public static void setChildrenUnmodified(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof Modifiable) {
                ((Modifiable) c).setModified(false);
            }
            if (c instanceof Container) {
                setChildrenUnmodified((Container) c);
            }
        }
    }

    /** Marks the nearest Modifiable container above the component modified. */
    public static void setParentModified(Component component) {
        for (Container p = component.getParent(); p != null; p = p.getParent()) {
            if (p instanceof Modifiable) {
                ((Modifiable) p).setModified(true);
                return;
            }
        }
    }

    public static void setWindowAlwaysOnTop(Window window, boolean onTop) {
        window.setAlwaysOnTop(onTop);
    }
}
