// Stand-in for the maker's hec.heclib.dss.DSSPathname: a DSS pathname "/A/B/C/D/E/F/" and its parts.
package hec.heclib.dss;

import hec.heclib.util.Heclib;

import java.io.Serializable;
import java.util.Locale;
import java.util.Vector;

/**
 * Parts A to F of a DSS pathname. A collection member has an F part beginning "C:nnnnnn|", where
 * nnnnnn is its sequence number.
 */
public class DSSPathname implements Serializable {
    private final String[] _parts = {"", "", "", "", "", ""};
    private String _text;

    public DSSPathname() {
    }

    public DSSPathname(String pathname) {
        _text = pathname;
        setPathname(pathname);
    }

    /** The six parts of a pathname, or null when it is not one. */
    static String[] split(String pathname) {
        if (pathname == null) {
            return null;
        }
        String p = pathname.trim();
        if (!p.startsWith("/") || !p.endsWith("/") || p.length() < 7) {
            return null;
        }
        String[] parts = p.substring(1, p.length() - 1).split("/", -1);
        return parts.length == 6 ? parts : null;
    }

    /** Sets the parts from a pathname; returns 0, or -1 when it is not a pathname. */
    public int setPathname(String pathname) {
        String[] p = split(pathname);
        if (p == null) {
            return -1;
        }
        System.arraycopy(p, 0, _parts, 0, 6);
        return 0;
    }

    public String getPathname() {
        return "/" + String.join("/", _parts) + "/";
    }

    public String pathname() {
        return getPathname();
    }

    public String[] getParts() {
        return _parts.clone();
    }

    public void setParts(String[] parts) {
        for (int i = 0; i < 6; i++) {
            _parts[i] = parts[i] == null ? "" : parts[i];
        }
    }

    public String getAPart() {
        return _parts[0];
    }

    public String getBPart() {
        return _parts[1];
    }

    public String getCPart() {
        return _parts[2];
    }

    public String getDPart() {
        return _parts[3];
    }

    public String getEPart() {
        return _parts[4];
    }

    public String getFPart() {
        return _parts[5];
    }

    public String aPart() {
        return _parts[0];
    }

    public String bPart() {
        return _parts[1];
    }

    public String cPart() {
        return _parts[2];
    }

    public String dPart() {
        return _parts[3];
    }

    public String ePart() {
        return _parts[4];
    }

    public String fPart() {
        return _parts[5];
    }

    public void setAPart(String part) {
        _parts[0] = clean(part);
    }

    public void setBPart(String part) {
        _parts[1] = clean(part);
    }

    public void setCPart(String part) {
        _parts[2] = clean(part);
    }

    public void setDPart(String part) {
        _parts[3] = clean(part);
    }

    public void setEPart(String part) {
        _parts[4] = clean(part);
    }

    public void setFPart(String part) {
        _parts[5] = clean(part);
    }

    private static String clean(String part) {
        return part == null ? "" : part.replace("/", "");
    }

    /** Makes this pathname the member of a collection with a sequence number. */
    public void setCollectionSequence(int sequence) {
        setCollectionSequence(String.format("%06d", sequence));
    }

    public void setCollectionSequence(String sequence) {
        String f = _parts[5];
        if (isCollectionF(f)) {
            f = f.substring(f.indexOf('|') + 1);
        }
        _parts[5] = "C:" + sequence + "|" + f;
    }

    private static boolean isCollectionF(String f) {
        return f != null && f.toUpperCase(Locale.US).startsWith("C:") && f.indexOf('|') > 0;
    }

    /** The last name of the text this was made from, taken as a file path. */
    public String getFileNameOnly() {
        return _text == null ? "" : new java.io.File(_text).getName();
    }

    @Override
    public String toString() {
        return getPathname();
    }

    // ---- static helpers ----

    /** The six parts of a pathname, or null when it is not one. */
    public static Vector<String> parseDssPath(String pathname) {
        String[] p = split(pathname);
        if (p == null) {
            return null;
        }
        Vector<String> v = new Vector<>();
        for (String s : p) {
            v.add(s);
        }
        return v;
    }

    public static boolean isValidPathname(String pathname) {
        return split(pathname) != null;
    }

    public static boolean isaCollectionPath(String pathname) {
        String[] p = split(pathname);
        return p != null && isCollectionF(p[5]);
    }

    /** Whether two pathnames name the same record, ignoring case when asked. */
    public static boolean areSamePathnames(String a, String b, boolean ignoreCase) {
        if (a == null || b == null) {
            return a == b;
        }
        return ignoreCase ? a.trim().equalsIgnoreCase(b.trim()) : a.trim().equals(b.trim());
    }

    /** The E part of a regular interval given in seconds; status[0] is 0 when there is one. */
    public static String getRegularTsEPartFromInterval(int dssVersion, int intervalSeconds, int[] status) {
        return Heclib.intervalToEPart(intervalSeconds, status);
    }
}
