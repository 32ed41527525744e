/*
 * Immutable pair of a classified DSS version and the raw number it came from, so the raw value
 * survives even when the classification is UNKNOWN.
 */
package hec.clientapp.util;

public class DssDefaultFileVersionInfo {
    private final DssVersion _dssVersion;
    private final int _rawDssVersion;

    public DssDefaultFileVersionInfo(DssVersion dssVersion, int rawDssVersion) {
        _dssVersion = dssVersion;
        _rawDssVersion = rawDssVersion;
    }

    public DssVersion getDssVersion() {
        return _dssVersion;
    }

    public int getRawDssVersion() {
        return _rawDssVersion;
    }
}
