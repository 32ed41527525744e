// Stand-in for the maker's plot library: the indent of nested property blocks written to files.
package hec.gfx2d;

public class PropertiesSerializer {
    private static int _recursion;

    private PropertiesSerializer() {
    }

    public static void incrementRecursion() {
        _recursion++;
    }

    public static void decrementRecursion() {
        if (_recursion > 0) {
            _recursion--;
        }
    }

    /** Two spaces a nesting level. */
    public static String getIndent() {
        return "  ".repeat(_recursion);
    }
}
