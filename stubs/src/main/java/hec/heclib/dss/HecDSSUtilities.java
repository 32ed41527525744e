// Stand-in for the maker's hec.heclib.dss.HecDSSUtilities: catalogs of a DSS file.
package hec.heclib.dss;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HecDSSUtilities extends HecDataManager {
    /** Writes the text record (its fullName the pathname); 0 on success. */
    public int writeText(hec.io.TextContainer text) {
        DssFile f = file();
        return f == null ? -1 : f.write(text);
    }

    /** Deletes the record of the pathname; 0 when it was deleted. */
    public int delete(String pathname) {
        DssFile f = file();
        return f != null && f.delete(pathname) ? 0 : -1;
    }

    /** The text record of the pathname, or null. */
    public hec.io.TextContainer readText(String pathname) {
        DssFile f = file();
        return f == null ? null : f.text(pathname);
    }

    /** The pathnames matching a pattern ("*" in a part matches anything), sorted when asked. */
    public String[] getCatalog(boolean sorted, String pattern) {
        DssFile f = file();
        if (f == null) {
            return new String[0];
        }
        List<String> names = new ArrayList<>();
        for (String name : f.pathnames()) {
            if (pattern == null || pattern.isEmpty() || DssFile.matches(name, pattern)) {
                names.add(name);
            }
        }
        if (sorted) {
            Collections.sort(names);
        }
        return names.toArray(new String[0]);
    }
}
