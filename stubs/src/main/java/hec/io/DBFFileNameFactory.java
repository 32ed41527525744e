// Stand-in for the maker's hec.io.DBFFileNameFactory: the workspace DBF file that holds the objects of a class.
package hec.io;

public final class DBFFileNameFactory {
    private DBFFileNameFactory() {
    }

    /** "rss/&lt;simple class name&gt;.dbf", or null for no class. */
    public static String getFileNameforClass(String className) {
        if (className == null || className.isEmpty()) {
            return null;
        }
        return "rss/" + className.substring(className.lastIndexOf('.') + 1) + ".dbf";
    }
}
