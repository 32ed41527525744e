/*
 * DSS file versions paired with their version numbers; UNKNOWN uses -1.
 */
package hec.clientapp.util;

public enum DssVersion {
    SIX(6),
    SEVEN(7),
    UNKNOWN(-1);

    private final int _version;

    DssVersion(int version) {
        _version = version;
    }

    public int getVersionAsInt() {
        return _version;
    }
}
