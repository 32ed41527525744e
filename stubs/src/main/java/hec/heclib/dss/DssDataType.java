// Stand-in for the maker's hec.heclib.dss.DssDataType: the data types of DSS time series.
package hec.heclib.dss;

public enum DssDataType {
    INST_VAL("INST-VAL"),
    PER_AVER("PER-AVER");

    private final String _text;

    DssDataType(String text) {
        _text = text;
    }

    @Override
    public String toString() {
        return _text;
    }
}
