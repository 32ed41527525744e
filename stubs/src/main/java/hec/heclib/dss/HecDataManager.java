// Stand-in for the maker's hec.heclib.dss.HecDataManager: the DSS file a reader or writer works on.
package hec.heclib.dss;

public class HecDataManager {
    private static String programName = "";
    protected String _fileName;
    protected String _pathname;

    /** Names the program in the file's records. */
    public static void setProgramName(String name) {
        programName = name;
    }

    /** The DSS version of a file: this store writes version 7. */
    public static int getDssFileVersion(String fileName) {
        return 7;
    }

    /** Opens (creating when needed) a DSS file; returns 0. */
    public int setDSSFileName(String fileName) {
        _fileName = fileName;
        return DssFile.get(fileName).create() ? 0 : -1;
    }

    /** Opens a DSS file; with mustExist, returns -1 when there is no such file. */
    public int setDSSFileName(String fileName, boolean mustExist) {
        if (mustExist && !DssFile.get(fileName).exists()) {
            return -1;
        }
        return setDSSFileName(fileName);
    }

    public void setPathname(String pathname) {
        _pathname = pathname;
    }

    DssFile file() {
        return _fileName == null ? null : DssFile.get(_fileName);
    }

    /** Releases the file. */
    public void close() {
        _fileName = null;
    }
}
