// Stand-in for the maker's hec.io.AsciiSplitFileNameFactory: the workspace file that lists the objects of a class.
package hec.io;

public final class AsciiSplitFileNameFactory {
    private AsciiSplitFileNameFactory() {
    }

    /** "rss/&lt;simple class name&gt;/&lt;simple class name&gt;.txt", or null for no class. */
    public static String getFileNameforClass(String className) {
        if (className == null || className.isEmpty()) {
            return null;
        }
        String simple = className.substring(className.lastIndexOf('.') + 1);
        return "rss/" + simple + "/" + simple + ".txt";
    }
}
