// Stand-in for the maker's hec.heclib.dss.CondensedReference: one entry of a condensed catalog (a record over all its blocks).
package hec.heclib.dss;

import java.io.Serializable;

/** The pathname of a record with its D part as a range, and the pathname of its first block. */
public class CondensedReference implements Serializable {
    private final String _nominalPathname;
    private final String _firstPathname;

    public CondensedReference(String nominalPathname, String firstPathname) {
        _nominalPathname = nominalPathname;
        _firstPathname = firstPathname;
    }

    public String getNominalPathname() {
        return _nominalPathname;
    }

    public String getFirstPathname() {
        return _firstPathname;
    }

    @Override
    public String toString() {
        return _nominalPathname;
    }
}
