// Stand-in for the maker's hec.lang.DSSPathString: a DSS pathname as text, with access to its parts.
package hec.lang;

import hec.heclib.dss.DSSPathname;

import java.io.Serializable;

public class DSSPathString implements Serializable {
    private final DSSPathname _path = new DSSPathname();

    public DSSPathString() {
    }

    public DSSPathString(String pathname) {
        setPathname(pathname);
    }

    public void setPathname(String pathname) {
        _path.setPathname(pathname);
    }

    public String getPathname() {
        return _path.getPathname();
    }

    /** The pathname of six parts A to F. */
    public static String getPathname(String[] parts) {
        DSSPathname p = new DSSPathname();
        p.setParts(parts);
        return p.getPathname();
    }

    /** The six parts of a pathname, or null when it is not one. */
    public static String[] parsePathname(String pathname) {
        java.util.Vector<String> v = DSSPathname.parseDssPath(pathname);
        return v == null ? null : v.toArray(new String[0]);
    }

    /** Makes the parts fit a pathname: nulls become "" and slashes are removed. */
    public static void cleanPathParts(String[] parts) {
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i] == null ? "" : parts[i].replace("/", "").trim();
        }
    }

    public void setEPart(String part) {
        _path.setEPart(part);
    }

    public void setFPart(String part) {
        _path.setFPart(part);
    }

    public void setCPart(String part) {
        _path.setCPart(part);
    }

    public String getEPart() {
        return _path.getEPart();
    }

    public String getFPart() {
        return _path.getFPart();
    }

    @Override
    public String toString() {
        return getPathname();
    }
}
